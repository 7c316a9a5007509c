/*
 * Places SIP calls through the Sipdroid dialer and the engine, with SipdroidEngineTest's Phone
 * acting as the remote end: it registers a number and reports the requests it receives.
 * registered() registers account 270011 and blanks the dns preference so the provider notice
 * leaves calls alone. The notice test keeps dns instead and expects the notice page to open and
 * the call to be cancelled. halt() resets the engine and dismisses the dialer's static dialog
 * after each test.
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.oblevel.telua.R;
import org.oblevel.telua.SipdroidEngineTest;
import org.oblevel.telua.SipdroidEngineTest.Phone;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The SIP call from the Sipdroid dialer and the provider notice at a call, through kamailio. */
@RunWith(RobolectricTestRunner.class)
public class SipdroidTest {

	/** The INVITE reaches the registered number, no refusal shows, and MainTabActivity brings the call screen back. */
	@Test
	public void callReachesTheNumberAndTheMainScreenBringsTheCallBack() throws Exception {
		Application app = registered();
		try (Phone phone = new Phone()) {
			phone.register("270012");
			Sipdroid dialer = Robolectric.buildActivity(Sipdroid.class).setup().get();
			((TextView) dialer.findViewById(R.id.txt_callee)).setText("270012");
			dialer.findViewById(R.id.call_button).performClick();
			// The first request the phone sees must be the INVITE to its own number.
			assertTrue(phone.next().startsWith("INVITE sip:270012@"));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// The test expects state 1 while the outgoing call is up.
			assertEquals(1, Receiver.call_state);

			// A main screen created during a call must start Sipdroid again; started() returns the
			// first started intent that names a component.
			Robolectric.buildActivity(MainTabActivity.class).setup();
			Intent top = SipdroidEngineTest.started(app, i -> i.getComponent() != null);
			assertEquals(Sipdroid.class.getName(), top.getComponent().getClassName());

			Receiver.engine(app).rejectcall();
			// Hanging up before the call is answered reaches the phone as CANCEL.
			assertTrue(phone.next().startsWith("CANCEL"));
		}
	}

	/** The call's refusals: an empty number shows R.string.empty; the call key on a number nobody registered, R.string.notfast. */
	@Test
	public void emptyOrUnknownNumberIsRefused() throws Exception {
		registered();
		Sipdroid dialer = Robolectric.buildActivity(Sipdroid.class).setup().get();
		// No number has been typed, so the dialer refuses with the empty message.
		dialer.findViewById(R.id.call_button).performClick();
		assertEquals(dialer.getString(R.string.empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		try (Phone phone = new Phone()) {
			// Leaves 270019 with no registration, so a call to it cannot reach anyone.
			phone.drop("270019");
		}
		((TextView) dialer.findViewById(R.id.txt_callee)).setText("270019");
		// Uses the call key instead of the button; the refusal leaves call_state at 0.
		dialer.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
		assertEquals(dialer.getString(R.string.notfast), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, Receiver.call_state);
	}

	/** The provider notice: with "dns" as on() leaves it, the notice line for this server opens its page after registration, and rejects a call. */
	@Test
	public void noticeLineOpensItsPageAndRejectsTheCall() throws Exception {
		final Application app = AppHost.device();
		SipdroidEngineTest.registered(app, "270011");
		final String page = "http://www.app-server.example:7001/notice.html";
		// The notice page opens once after registration, before any call is made.
		AppHost.waitUntil("the notice page after registration", () -> SipdroidEngineTest.opened(app, page));
		try (Phone phone = new Phone()) {
			phone.register("270013");
			Receiver.engine(app).call("270013");
			assertTrue(phone.next().startsWith("INVITE sip:270013@"));
			// The notice cancels the call right after the INVITE, and the page opens again.
			assertTrue(phone.next().startsWith("CANCEL"));
			AppHost.waitUntil("the notice page at the call", () -> SipdroidEngineTest.opened(app, page));
			assertEquals(0, Receiver.call_state);
		}
	}

	/** The account registered; "dns" then no longer names the server, so the notice list leaves calls alone. */
	static Application registered() throws Exception {
		Application app = AppHost.device();
		SipdroidEngineTest.registered(app, "270011");
		// Committed synchronously so that the next call already sees the empty value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dns", "").commit();
		return app;
	}

	@After
	public void halt() {
		SipdroidEngineTest.reset();
		// the dialer keeps its dialog in a static and cancels it at the next call: not across test environments
		if (ShadowAlertDialog.getLatestAlertDialog() != null)
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}
}
