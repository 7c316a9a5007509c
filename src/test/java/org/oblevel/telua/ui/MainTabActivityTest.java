/*
 * Checks that the manifest's launcher is MainTabActivity and that its bottom bar has the expected
 * height at xhdpi. The four tab specs, looked up by tag, each carry a label and an icon. The
 * unread badge is driven by the UPDATE_MESSAGE_ICON broadcast's "msgnum": a count above zero shows
 * it with that number, and "0" hides it.
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.oblevel.telua.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	/** The manifest's launcher shows four tabs with label and icon; the badge follows the broadcast. */
	@Test
	public void launcherShowsFourTabsAndTheBadgeFollowsTheBroadcast() throws Exception {
		AppHost.device();
		// Resolving a launcher intent limited to this package checks the manifest's intent filter
		// rather than naming the class.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		assertEquals(MainTabActivity.class.getName(), found.get(0).activityInfo.name);
		// 高密度屏（2 倍）：底栏 80dp 高，是 160 像素
		RuntimeEnvironment.setQualifiers("xhdpi");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The home icon's parent is the bottom bar whose height is measured.
		assertEquals(160, ((View) main.findViewById(R.id.home_icon).getParent()).getMeasuredHeight());

		ShadowTabHost tabs = shadowOf(main.getTabHost());
		String[] tags = { "tab_tag_youxuntab", "tab_tag_info", "tab_tag_message", "tab_tag_more" };
		// Labels pair with tags by index.
		int[] labels = { R.string.age, R.string.main_my_info, R.string.main_message, R.string.main_more };
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = tabs.getSpecByTag(tags[i]);
			assertEquals(main.getString(labels[i]), shadowOf(spec).getIndicatorLabel());
			assertNotNull(shadowOf(spec).getIndicatorIcon());
		}

		View badge = main.findViewById(R.id.main_tab_notify_bg);
		main.sendBroadcast(new Intent(com.oblevel.util.Constants.UPDATE_MESSAGE_ICON).putExtra("msgnum", "3"));
		// Each broadcast is delivered only when the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", ((TextView) main.findViewById(R.id.main_tab_notify)).getText().toString());
		main.sendBroadcast(new Intent(com.oblevel.util.Constants.UPDATE_MESSAGE_ICON).putExtra("msgnum", "0"));
		shadowOf(Looper.getMainLooper()).idle();
		// "0" gives GONE, which takes the badge out of layout rather than just hiding it.
		assertEquals(View.GONE, badge.getVisibility());
	}
}
