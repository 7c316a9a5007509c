/*
 * Checks the exit row of the settings tab end to end. It logs seed user 12 in over HTTP and marks
 * SIP number 270021 registered, then clicks the last row of the settings list. It then expects the
 * number to stop answering OPTIONS, the engine, the next alarm and the on flag to be cleared, both
 * services to be stopped, the server to report the user offline and the screen to be finishing.
 */
package org.oblevel.telua.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.oblevel.telua.R;
import org.oblevel.telua.SipdroidEngineTest;
import org.oblevel.telua.SipdroidEngineTest.Phone;
import org.robolectric.RobolectricTestRunner;

/** The last row of the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingExitTest {

	/** Exit unregisters the SIP account (kamailio no longer finds it) and halts it, stops both services, calls exit.do and closes the screen. */
	@Test
	public void exitUnregistersStopsTheServicesAndLogsOut() throws Exception {
		MainTabActivity main = AppHost.main();
		Application app = main.getApplication();
		// seed user 12 logged in, its account registered
		get("userlogin.do?user_imsi=89860012345678900012&user_imei=861234567890012&user_cellid=1&user_lac=1"
				+ "&user_countryid=460&user_networkid=00");
		// This precondition means the later online 0 can only come from the exit request, not from
		// a user who was never online.
		assertTrue(get("userinfo.do?user_id=12").contains("<online>1</online>"));
		// The later offline check reads user 12, so the app side must act as that same id.
		MainTabActivity.setUserId("12");
		SipdroidEngineTest.registered(app, "270021");

		try (Phone phone = new Phone()) {
			// 200 here against 404 after the click is what shows the account was unregistered, not
			// merely never registered.
			assertEquals(200, phone.options("270021"));
			SystemSettingActivity settings = AppHost.child(main, SystemSettingActivity.class, new Intent());
			ListView rows = (ListView) settings.findViewById(R.id.system_other);
			// Position and id are both the last index, so the test does not depend on how many
			// rows come before the exit row.
			rows.performItemClick(null, rows.getCount() - 1, rows.getCount() - 1);

			assertEquals(404, phone.options("270021"));
			assertNull(Receiver.mSipdroidEngine);
			assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
			assertFalse(Sipdroid.on(app));
			List<String> stopped = new ArrayList<String>();
			// Each call takes one stopped-service intent off the queue and returns null when it is
			// empty, so the loop gathers them all without assuming their order.
			for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;)
				stopped.add(i.getComponent().getClassName());
			assertTrue(stopped.contains(RegisterService.class.getName()));
			assertTrue(stopped.contains(ObleVelService.class.getName()));
			// exit.do 在后台线程里发，不占主线程
			AppHost.waitUntil("exit.do", () -> {
				try {
					return get("userinfo.do?user_id=12").contains("<online>0</online>");
				} catch (Exception e) {
					// The condition lambda cannot throw checked exceptions, so a failed request
					// becomes an assertion failure.
					throw new AssertionError(e);
				}
			});
			assertTrue(settings.isFinishing());
		}
	}

	static String get(String request) throws Exception {
		// Performs a plain GET on a server path and decodes the whole body as UTF-8 text.
		return new String(new URL("http://www.app-server.example:7001/" + request).openStream().readAllBytes(), UTF_8);
	}
}
