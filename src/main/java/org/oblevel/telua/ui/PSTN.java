/*
 * Activity with no visible screen: it takes the URI it was started with, dials it as a tel: call,
 * then finishes at once.
 */
package org.oblevel.telua.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class PSTN extends Activity {
	void callPSTN(String uri) {
		// Drops everything up to the first colon, so "tel:123" leaves "123". A URI with no colon,
		// or with nothing after it, places no call.
		int i = uri.indexOf(':');
		if (i >= 0) {
			uri = uri.substring(i + 1);
			if (!uri.equals("")) {
				// Appends "+" unless the "pref" preference, default "SIP", equals "PSTN". With the
				// default, "123" becomes "123+".
				uri = Uri.decode(uri)
						+ (PreferenceManager.getDefaultSharedPreferences(this)
						.getString("pref", "SIP").equals("PSTN") ? "" : "+");
				Intent pstnIntent = new Intent(Intent.ACTION_CALL,
						Uri.fromParts("tel", uri, null));
				pstnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pstnIntent);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent inIntent = getIntent();
		if (inIntent != null) {
			Uri uri = inIntent.getData();
			if (uri != null) {
				String u = uri.toString();
				callPSTN(u);
			}
		}
		// Finishes on every path, including when there is no intent or no data.
		finish();
		return;
	}
}
