/*
 * Receives broadcasts and only writes a debug log line.
 */
package org.oblevel.telua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MyBroadcastReceiver", "MyBroadcastReceiver receive");
	}

	
}
