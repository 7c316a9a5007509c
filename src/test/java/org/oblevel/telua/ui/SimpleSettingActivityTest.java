/*
 * Walks a first-time device through sign-up. A fresh SIM serial and device id make YouxunActivity
 * start SimpleSettingActivity, whose form is first checked for refused input and then submitted.
 * After the submit the test waits for the first tab to log in as the new user. It then reads the
 * stored record back through YouxunActivityTest's helpers and checks the saved number in
 * preferences and the SIP registration.
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.oblevel.telua.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SimpleSettingActivityTest {

	/**
	 * An unknown phone is sent to sign-up; an empty nickname or a short phone toasts and sends
	 * nothing; a filled form goes to register.do and the first tab then logs in as the new user.
	 */
	@Test
	public void unknownPhoneSignsUpThenLogsIn() throws Exception {
		MainTabActivity main = AppHost.main();
		// The current time makes both identifiers unique per run; for example, the SIM serial is
		// 8986000 followed by the millisecond count.
		long now = System.currentTimeMillis(); // a phone the server has not seen
		String sim = "8986000" + now, imei = "86" + now;
		ShadowTelephonyManager phone = shadowOf(
				RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
		phone.setSimSerialNumber(sim);
		phone.setDeviceId(imei);
		YouxunActivity first = AppHost.child(main, YouxunActivity.class, new Intent());
		// The first tab looks the device up and starts sign-up asynchronously, so the test waits
		// for a queued activity.
		AppHost.waitUntil("the sign-up screen", () -> shadowOf(first).peekNextStartedActivity() != null);
		SimpleSettingActivity form = Robolectric
				.buildActivity(SimpleSettingActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();

		// Kept to prove that neither refused submit opened a dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.simple_phonenumber)).setText("13766668888");
		form.findViewById(R.id.simple_button).performClick();
		assertEquals(form.getString(R.string.check_nickName), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.simple_nackname)).setText("新朋友");
		((EditText) form.findViewById(R.id.simple_phonenumber)).setText("1376666888");
		form.findViewById(R.id.simple_button).performClick();
		assertEquals(form.getString(R.string.check_phone), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());

		((EditText) form.findViewById(R.id.simple_phonenumber)).setText("13766668888");
		// The radio button, the button and the spinner choice set the sex, marry and purpose
		// fields checked in the saved record below.
		form.findViewById(R.id.simple_FRadioButton).performClick();
		form.findViewById(R.id.simple_FButton).performClick();
		((Spinner) form.findViewById(R.id.simple_target)).setSelection(2);
		// Idling lets the spinner's selection callback run before the submit.
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.simple_button).performClick();
		// Login is complete when the tab holds the new nickname and the nearby list has an
		// adapter.
		AppHost.waitUntil("the login as the new user", () -> "新朋友".equals(MainTabActivity.getNickName())
				&& YouxunActivityTest.nearby(first).getAdapter() != null);
		assertTrue(form.isFinishing());
		assertTrue(YouxunActivityTest.names(YouxunActivityTest.nearby(first)).contains("张三"));
		String saved = YouxunActivityTest.get("/userinfo.do?user_id=" + MainTabActivity.getCurrentUserId());
		for (String field : new String[] { "<sex>1</sex>", "<marry>1</marry>", "<purpose>聊天</purpose>",
				"<phonenumber>13766668888</phonenumber>" })
			assertTrue(saved, saved.contains(field));
		// Extracts the yxnumber digits; the regex needs the record on one line, because '.' does
		// not match line breaks.
		String number = saved.replaceAll(".*<yxnumber>(\\d+)</yxnumber>.*", "$1");
		// The assigned number must have been stored as the username preference.
		assertEquals(number, PreferenceManager.getDefaultSharedPreferences(first).getString("username", null));
		// Waits for the SIP engine to register with the new account.
		AppHost.waitUntil("the SIP registration", () -> Receiver.engine(first).isRegistered());
	}
}
