/*
 * Broadcast receiver whose onReceive and static test method both do nothing.
 */
package org.oblevel.telua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
    
    public static void test(){
    	
    }

}
