/*
 * Decides whether RegisterService should run, based on four stored network preferences. The
 * service is stopped only when wlan, 3g, vpn and edge are all false; the defaults are true, true,
 * false, false. With nothing stored, wlan defaults to true, so the service is started.
 */
package org.oblevel.telua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class OneShotAlarm2 extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("wlan", true)
				&& !PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("3g", true)
				&& !PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("vpn", false)
				&& !PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("edge", false)) {
			context.stopService(new Intent(context, RegisterService.class));
		} else {
			context.startService(new Intent(context, RegisterService.class));
		}
	}
}
