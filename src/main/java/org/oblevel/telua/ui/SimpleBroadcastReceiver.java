/*
 * Accepts any broadcast sent to it and only writes a debug log line; it changes no state.
 */
package org.oblevel.telua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SimpleBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SimpleSettingActivity", "SimpleBroadcastReceiver receive");
		return;
	}
}
