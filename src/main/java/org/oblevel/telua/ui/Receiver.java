/*
 * Static link between the SIP engine and Android. It holds one shared context and engine, the call
 * state that the engine and the screens both read, and helpers for Wi-Fi, raising the call screen,
 * scheduling re-registration and reporting position. The first context given to engine() is kept
 * for every helper, so engine() has to run before them or mContext is null.
 */
package org.oblevel.telua.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.URL;

import org.oblevel.telua.SipdroidEngine;

public class Receiver {
	public static Context mContext;
	public static int call_state; // 0 没有通话, 1 呼出中, 2 通话中
	public static SipdroidEngine mSipdroidEngine;

	/**
	 * Makes the engine once; later calls return the same engine whatever context they pass.
	 */
	public static synchronized SipdroidEngine engine(Context context) {
		if (mContext == null)
			mContext = context;
		if (mSipdroidEngine == null)
			mSipdroidEngine = new SipdroidEngine(mContext);
		return mSipdroidEngine;
	}

	public static void enable_wifi(boolean enable) {
		((WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.setWifiEnabled(enable);
	}

	// 把通话界面 (Sipdroid) 提到最前
	public static void moveTop() {
		Intent intent = new Intent(mContext, Sipdroid.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mContext.startActivity(intent);
	}

	// renew_time 秒后由 OneShotAlarm 续订注册, 0 取消
	public static void reRegister(int renew_time) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Same request code and the same explicit Intent each time, so a new alarm replaces the
		// previous one and cancel matches it. Example: 3240 sets the alarm 3 240 000 ms ahead on
		// the elapsed clock, waking the device.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0,
				new Intent(mContext, OneShotAlarm.class), 0);
		if (renew_time == 0)
			am.cancel(sender);
		else
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + renew_time * 1000L, sender);
	}

	// 位置上报 (settings_pos / settings_posurl): 打开 "pos" 且填了 "posurl" 时,
	// 把本号码的最后位置报给该地址; off 为 true (退出) 时只报号码, 表示下线
	public static void pos(boolean off) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (!settings.getBoolean("pos", false) || settings.getString("posurl", "").length() == 0)
			return;
		String url = settings.getString("posurl", "") + "?user="
				+ Uri.encode(settings.getString("username", ""));
		if (!off) {
			Location loc = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null)
				url += "&lat=" + loc.getLatitude() + "&lon=" + loc.getLongitude();
		}
		final String u = url;
		(new Thread() {
			public void run() {
				try {
					new URL(u).openStream().close();
				} catch (IOException e) {
				}
			}
		}).start();
	}
}
