/*
 * Sends explicit broadcasts and starts activities the way the system would, then checks the
 * effects on Wi-Fi, started intents and the log. send() targets a single receiver class and idles
 * the main looper so onReceive has run before the assertions. Receiver.call_state is static state
 * shared with other tests, so the Wi-Fi test sets it before each broadcast.
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** PSTN, own Wi-Fi and the logging receivers: the manifest's parts, reached as the system reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/** OwnWifi leaves Wi-Fi on while a call is up and switches it off when none is. */
	@Test
	public void ownWifiSwitchesWifiOffOnlyWithNoCallUp() throws Exception {
		Application app = AppHost.device();
		WifiManager wifi = app.getSystemService(WifiManager.class);
		wifi.setWifiEnabled(true);
		// The test sets state 2 and expects Wi-Fi to stay on, as it should while a call is up.
		Receiver.call_state = 2;
		send(app, OwnWifi.class);
		assertTrue(wifi.isWifiEnabled());
		// State 0 means no call, so the same broadcast now switches Wi-Fi off.
		Receiver.call_state = 0;
		send(app, OwnWifi.class);
		assertFalse(wifi.isWifiEnabled());
	}

	/** PSTN started with a URI dials tel: with its number and closes. */
	@Test
	public void pstnDialsTheNumberOfItsUri() throws Exception {
		AppHost.device();
		PSTN pstn = Robolectric.buildActivity(PSTN.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tel:13800000002")))
				.setup().get();
		Intent call = shadowOf(pstn).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel", call.getData().getScheme());
		// the engine's "+" marker follows the number while "pref" is not PSTN
		assertTrue(call.getData().getSchemeSpecificPart().startsWith("13800000002"));
		assertTrue(pstn.isFinishing());
	}

	/** The three logging receivers are declared and receive without error. */
	@Test
	public void loggingReceiversAreDeclaredAndReceive() throws Exception {
		Application app = AppHost.device();
		for (Class<?> c : new Class<?>[] { MyBroadcastReceiver.class, SimpleBroadcastReceiver.class, TestReceiver.class }) {
			// Throws if the receiver is not declared in the manifest, so the loop fails on a
			// missing entry.
			app.getPackageManager().getReceiverInfo(new ComponentName(app, c), 0);
			send(app, c);
		}
		assertEquals("MyBroadcastReceiver receive", ShadowLog.getLogsForTag("MyBroadcastReceiver").get(0).msg);
		// SimpleBroadcastReceiver logs under the SimpleSettingActivity tag, not under its own
		// name.
		assertEquals("SimpleBroadcastReceiver receive", ShadowLog.getLogsForTag("SimpleSettingActivity").get(0).msg);
	}

	static void send(Application app, Class<?> receiver) {
		app.sendBroadcast(new Intent(app, receiver));
		// Broadcast delivery is queued on the main looper; idling it runs onReceive before the
		// caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
