/*
 * Passes an incoming alarm broadcast to the engine obtained from Receiver by calling its expire
 * method.
 */
package org.oblevel.telua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OneShotAlarm extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Receiver.engine(context).expire();
	}
}
