/*
 * Stores the context in Receiver if none is stored yet, then disables wifi through Receiver only
 * when call_state is 0.
 */
package org.oblevel.telua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OwnWifi extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Receiver.mContext == null) {
			Receiver.mContext = context;
		}
		if (Receiver.call_state == 0) {
			Receiver.enable_wifi(false);
		}
	}
}
