package org.oblevel.telua.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.oblevel.telua.UserAgentProfile;
import org.zoolu.tools.Random;

public class Checkin {
	static long hold;
	
	@SuppressWarnings("deprecation")
	static void url(final String opt,final boolean in_call) {
		(new Thread() {
			public void run() {
				try {
					URL url = new URL(opt);
					UserAgentProfile user_profile = null;
					if (!in_call)
						try {
							sleep(3000);
						} catch (InterruptedException e) {
						}
					BufferedReader in = new BufferedReader(
							new InputStreamReader(url.openStream()));
					while (true) {
						final String line = in.readLine();
						if (line == null)
							break;
						String lines[] = line.split(" ");
						if (lines.length == 2 && (lines[1].startsWith("http://") || lines[1].startsWith("https://"))) {
							if (user_profile == null)
								user_profile = Receiver.engine(Receiver.mContext).
										user_profile;
							if (!PreferenceManager.getDefaultSharedPreferences(Receiver.mContext)
									.getString("dns", "").equals(lines[0]) && 
									(user_profile == null || 
									user_profile.realm == null ||
									!user_profile.realm.contains(lines[0])))
								continue;
							if (in_call) {
								hold = SystemClock.elapsedRealtime();
								Receiver.engine(
									Receiver.mContext).rejectcall();
							}
							Intent intent = new Intent(
									Intent.ACTION_VIEW, Uri
											.parse(lines[1]));
							intent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Receiver.mContext.startActivity(intent);
						}
					}
					in.close();

				} catch (IOException e) {
				}
			}
		}).start();
	}
	
	public static void checkin(boolean in_call) {
		if (in_call &&
			SystemClock.elapsedRealtime() >= hold + 300000 &&
			/* randomize and perform call if 1 out of 5 */
			Random.nextInt(5) != 1)
				return;
		url("http://sipdroid.googlecode.com/svn/images/checkin",in_call);
	}
}
