/*
 * Opens FindFriendActivity from the first tab's find button and checks the search. Blank input is
 * refused with a toast and leaves the list without an adapter. "10000" lists the server's matches
 * as User items in server order, and a tap starts ViewUserActivity with the user's id as "fid".
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.oblevel.bean.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.oblevel.telua.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindFriendActivityTest {

	/** Empty input toasts and searches nothing; searchuser.do lists the matches; a tap opens the profile. */
	@Test
	public void searchListsMatchesAndTapOpensProfile() throws Exception {
		YouxunActivity first = YouxunActivityTest.firstTab();
		first.findViewById(R.id.find_friend).performClick();
		FindFriendActivity find = Robolectric
				.buildActivity(FindFriendActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		EditText input = (EditText) find.findViewById(R.id.find_firend_content);
		ListView list = (ListView) find.findViewById(R.id.find_friend_listView);

		// A single space counts as no input, so trimming must happen before the check.
		input.setText(" ");
		find.findViewById(R.id.serchButton).performClick();
		assertEquals("没有输入或输入不合法字符", ShadowToast.getTextOfLatestToast());
		assertNull(list.getAdapter());

		input.setText("10000");
		find.findViewById(R.id.serchButton).performClick();
		// The search result arrives asynchronously; the adapter is set only when it comes.
		AppHost.waitUntil("the matches", () -> list.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((User) list.getAdapter().getItem(i)).getNickName());
		assertEquals(Arrays.asList("张三", "小红", "李四", "王芳", "刘洋", "陈静", "赵磊", "孙丽"), names);

		// Row 1 is the second match, 小红, whose id is "3".
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent profile = shadowOf(find).getNextStartedActivity();
		assertEquals(ViewUserActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("fid"));
		ViewUserActivity shown = Robolectric.buildActivity(ViewUserActivity.class, profile).setup().get();
		assertTrue(AppHost.texts(shown.getWindow().getDecorView()).contains("小红"));
	}
}
