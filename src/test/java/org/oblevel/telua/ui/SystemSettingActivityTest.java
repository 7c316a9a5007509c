/*
 * Exercises the settings tab as a child of the main tab. Rows of the system_other list are tapped
 * by position: 0 is about, 1 is the update check and 2 is feedback. follow() checks the class of
 * the activity a tap started and builds it, and answer() waits out the update check's progress
 * dialog. setUp logs in as user 1 before each test. The update tests depend on the server offering
 * version 2.0 and on the package's own versionName.
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.oblevel.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.oblevel.telua.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab, about and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {
	private MainTabActivity main;

	@Before
	public void setUp() throws Exception {
		main = AppHost.main();
		MainTabActivity.setUserId("1");
	}

	private SystemSettingActivity settings() {
		// Each call builds a new child activity, so a second call reads the checkbox state back
		// from storage.
		return AppHost.child(main, SystemSettingActivity.class, new Intent());
	}

	private static void tapRow(Activity settings, int position) {
		ListView rows = (ListView) settings.findViewById(R.id.system_other);
		// Takes the row view from the adapter so the click carries a real view; the position
		// doubles as the id.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
	}

	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Consumes the next started intent; if the tap started nothing, getComponent below throws
		// a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The dialog that follows the progress dialog of the update check. */
	private static AlertDialog answer() {
		// The progress dialog is the latest dialog while the check runs; any other dialog is the
		// answer.
		AppHost.waitUntil("the answer", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The sound checkboxes persist; the about row opens the text and this app's version. */
	@Test
	public void soundSettingsPersistAndAboutShowsTheVersion() {
		SystemSettingActivity settings = settings();
		((CheckBox) settings.findViewById(R.id.msg_voice_checkBox)).performClick();
		((CheckBox) settings.findViewById(R.id.msg_notify_checkBox)).performClick();
		// A second instance must show both boxes checked, which proves the clicks were stored and
		// not only drawn.
		SystemSettingActivity again = settings();
		assertTrue(((CheckBox) again.findViewById(R.id.msg_voice_checkBox)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.msg_notify_checkBox)).isChecked());

		tapRow(settings, 0);
		AboutObleVelActivity about = follow(settings, AboutObleVelActivity.class);
		// Collects all text in the window, so the assertions do not depend on which view holds it.
		String texts = AppHost.texts(about.getWindow().getDecorView()).toString();
		assertTrue(texts, texts.contains("当前版本:1.0"));
		assertTrue(texts, texts.contains("有聊是一款集成了位置分享"));
		about.findViewById(R.id.about_ok).performClick();
		assertTrue(about.isFinishing());
	}

	/** The feedback row opens the form; empty text (after trim and '&' removal) is refused, text is sent. */
	@Test
	public void feedbackRefusesEmptyTextAndSendsText() {
		SystemSettingActivity settings = settings();
		tapRow(settings, 2);
		FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
		EditText text = (EditText) feedback.findViewById(R.id.feedback_oblevel_edittext);

		// Only spaces and ampersands: after trimming and removing '&', nothing is left, so the
		// form refuses the text.
		text.setText("  && ");
		feedback.findViewById(R.id.feedback_ok).performClick();
		assertEquals("请输入", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		// The '&' is removed but text remains, so this one is sent.
		text.setText("聊天列表 & 很好用");
		feedback.findViewById(R.id.feedback_ok).performClick();
		// The send is asynchronous; the screen closing marks the reply.
		AppHost.waitUntil("the reply", feedback::isFinishing);
		assertEquals("谢谢你对我们产品的支持", ShadowToast.getTextOfLatestToast());
	}

	/** getversion.do offers the newer version; accepting downloads it to the download folder and opens it. */
	@Test
	public void updateCheckOffersTheNewerVersionAndDownloadsIt() throws Exception {
		SystemSettingActivity settings = settings();
		tapRow(settings, 1);
		AlertDialog offer = answer();
		assertEquals("发现新版本 2.0，是否升级？", shadowOf(offer).getMessage().toString());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background and ends by starting the install intent.
		AppHost.waitUntil("the download", () -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = shadowOf(settings).getNextStartedActivity();
		File apk = new File(Util.getExternalStoragePath() + "/download/telua-2.0.apk");
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The downloaded file must match the file under stubs/apk byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/apk/telua-2.0.apk")), Files.readAllBytes(apk.toPath())));
	}

	/** When this app is the newest version, the check says so. */
	@Test
	public void updateCheckSaysCurrentWhenNothingIsNewer() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.0";
		SystemSettingActivity settings = settings();
		tapRow(settings, 1);
		assertEquals("已经是最新版本了", shadowOf(answer()).getMessage().toString());
		// Nothing was started, so no download or install happened.
		assertNull(shadowOf(settings).getNextStartedActivity());
	}
}
