/*
 * Exercises the first tab after login against the local server. The tab's nearby-user list is
 * checked along with its paging footer, and login must also start the chat service, fill the SIP
 * settings and send the unread badge. The friends view must group friends and contact matches, and
 * the voice square must take posts and insert emoticons. firstTab opens the tab and waits for the
 * list. nearby and voiceList find the lists among the tab layout's children, and names reads the
 * rows above the footer. dragToEnd scrolls with synthetic touches to make the footer load the next
 * page, and get calls server paths directly to set up or check state.
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.oblevel.bean.MessageBean;
import com.oblevel.bean.User;
import com.oblevel.util.Constants;
import com.oblevel.util.ResolveXML;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.oblevel.telua.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YouxunActivityTest {

	/** The login fills the nearby list, its footer loads the next page, chat service, SIP account and badge follow. */
	@Test
	public void loginFillsNearbyListAndStartsChatSipAndBadge() throws Exception {
		// The replaceAll keeps only the digits inside msgnum: a reply containing
		// <msgnum>3</msgnum> becomes "3". Without a match it returns the whole reply, and the
		// badge check then fails.
		String unread = get("/userlogin.do?user_imsi=" + AppHost.SIM_SERIAL + "&user_imei=" + AppHost.IMEI)
				.replaceAll(".*<msgnum>(\\d+)</msgnum>.*", "$1");
		// 回复里没有 result：result 是 null，不是 page 的值
		assertNull(ResolveXML.getXmlAll(new ByteArrayInputStream("<response><page>2</page></response>".getBytes("UTF-8")))
				.get("result"));
		YouxunActivity first = firstTab();
		ListView list = nearby(first);
		// The first page holds five users, and one footer remains while more pages exist.
		assertEquals(Arrays.asList("张三", "小红", "李四", "王芳", "刘洋"), names(list));
		assertEquals(1, list.getFooterViewsCount());

		// The first service the tab started must be the chat service.
		assertEquals(ObleVelService.class.getName(), shadowOf(first).getNextStartedService().getComponent().getClassName());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first);
		assertEquals("100001", prefs.getString("username", null));
		assertEquals("pw100001", prefs.getString("password", null));
		assertEquals("127.0.0.1", prefs.getString("server", null));
		// Registration finishes after login returns, so it is waited for rather than asserted at
		// once.
		AppHost.waitUntil("the SIP registration", () -> Receiver.engine(first).isRegistered());
		Intent badge = null;
		// Only the last UPDATE_MESSAGE_ICON broadcast counts. If none was sent, badge stays null
		// and the check below fails.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (Constants.UPDATE_MESSAGE_ICON.equals(sent.getAction()))
				badge = sent;
		assertEquals(unread, badge.getStringExtra("msgnum"));

		// Dragging to the end makes the footer fetch page two, which appends five more names after
		// the first five.
		dragToEnd(list);
		AppHost.waitUntil("the second page", () -> names(list).size() == 10);
		assertEquals(Arrays.asList("陈静", "赵磊", "孙丽", "周杰", "吴敏"), names(list).subList(5, 10));

		// 头像打开资料，资料的消息按钮打开聊天：聊天里自己的一行用自己的昵称
		list.getAdapter().getView(0, null, list).findViewById(R.id.img).performClick();
		// Opening the profile from the avatar and pressing its message button must pass the
		// logged-in user's own nickname to the chat.
		Robolectric.buildActivity(ViewUserActivity.class, AppHost.next()).setup().get().findViewById(R.id.msgBtn).performClick();
		assertEquals("小明", AppHost.next().getStringExtra("userNickName"));
	}

	/** Paging to the last page: at page "-1" the footer goes, in the nearby list and in the voice square. */
	@Test
	public void footerGoesAtTheLastPage() throws Exception {
		YouxunActivity first = firstTab();
		ListView list = nearby(first);
		// shown is captured before each drag, so every pass must add at least one row; the loop
		// ends when the footer is removed.
		while (list.getFooterViewsCount() > 0) {
			int shown = names(list).size();
			dragToEnd(list);
			AppHost.waitUntil("the next page", () -> names(list).size() > shown);
		}
		assertEquals(Arrays.asList("张三", "小红", "李四", "王芳", "刘洋", "陈静", "赵磊", "孙丽", "周杰", "吴敏", "郑浩"),
				names(list).subList(0, 11));

		first.findViewById(R.id.voiceBtn).performClick();
		ListView voice = voiceList(first);
		AppHost.waitUntil("the voice square", () -> voice.getAdapter() != null);
		// The voice list counts rows the same way as the nearby list, by subtracting the footer
		// from getCount.
		while (voice.getFooterViewsCount() > 0) {
			int shown = voice.getCount() - voice.getFooterViewsCount();
			dragToEnd(voice);
			AppHost.waitUntil("the next page", () -> voice.getCount() - voice.getFooterViewsCount() > shown);
		}
		// The last post after full paging must be the oldest seeded one.
		assertEquals("早上好 :)", ((MessageBean) voice.getAdapter().getItem(voice.getCount() - 1)).getContent());
	}

	/** The contacts go to comparenumber.do; friends and matched contacts are grouped; a tap opens the chat. */
	@Test
	public void friendsButtonGroupsFriendsAndContacts() throws Exception {
		get("/addfriend.do?user_id=1&friend_id=2");
		get("/deletefriend.do?user_id=1&friend_id=4");
		// The two direct calls above make user 1 a friend of user 2 but not of user 4, so user 4's
		// number lands in the contacts group.
		YouxunActivity first = firstTab();
		first.findViewById(R.id.friendsBtn).performClick();
		ExpandableListView friends = first.getExpandableListView();
		AppHost.waitUntil("the friend groups", () -> friends.getExpandableListAdapter() != null);
		ExpandableListAdapter groups = friends.getExpandableListAdapter();
		// phoneNumber is a private static field, hence the reflection and get(null). It holds the
		// contacts as ";name,number" entries with a leading separator.
		Field sent = YouxunActivity.class.getDeclaredField("phoneNumber");
		sent.setAccessible(true);
		assertEquals(";张三,13800000002;李四,13800000004;王五,13912345678", sent.get(null));
		assertEquals("我的好友(" + groups.getChildrenCount(0) + ")", groups.getGroup(0));
		// Of the three numbers only user 4's is both known and not yet a friend, so the contacts
		// group has one entry.
		assertEquals("通讯录好友(1)", groups.getGroup(1));
		assertEquals("李四", ((User) groups.getChild(1, 0)).getNickName());
		List<String> mine = new ArrayList<String>();
		for (int i = 0; i < groups.getChildrenCount(0); i++)
			mine.add(((User) groups.getChild(0, i)).getNickName());
		assertTrue(mine.contains("张三"));

		friends.expandGroup(0);
		AppHost.waitUntil("the friends shown", () -> friends.getChildCount() > 1);
		// In an expanded list, flat position 1 is the first child of group 0 (position 0 is the
		// group header), which is why the chat's friendid is compared with child 0.
		friends.performItemClick(friends.getChildAt(1), 1, 0);
		Intent chat = shadowOf(first).getNextStartedActivity();
		assertEquals(MessageViewActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(((User) groups.getChild(0, 0)).getId(), chat.getStringExtra("friendid"));
		// The avatar in a friend row starts an activity whose intent carries the logged-in user's
		// nickname.
		friends.getChildAt(1).findViewById(R.id.img).performClick();
		assertEquals("小明", shadowOf(first).getNextStartedActivity().getStringExtra("userNickName"));
	}

	/** The voice square lists posts; a typed post is sent and shown on top; empty input toasts; the face button inserts a tag. */
	@Test
	public void voiceSquarePostsAndInsertsEmoticon() throws Exception {
		YouxunActivity first = firstTab();
		first.findViewById(R.id.voiceBtn).performClick();
		ListView voice = voiceList(first);
		AppHost.waitUntil("the voice square", () -> voice.getAdapter() != null);
		// The first page of the voice square shows five posts above the footer.
		assertEquals(5, voice.getCount() - voice.getFooterViewsCount());

		EditText input = (EditText) first.findViewById(R.id.voice_content);
		// Blank input only toasts and sends nothing.
		input.setText("   ");
		first.findViewById(R.id.voice_sub_btn).performClick();
		assertEquals("没有输入或输入不合法字符", ShadowToast.getTextOfLatestToast());

		// nanoTime makes the text unique, so the server-side contains check cannot match an older
		// post.
		String text = "广场测试" + System.nanoTime();
		input.setText(text);
		first.findViewById(R.id.voice_sub_btn).performClick();
		AppHost.waitUntil("the post on top", () -> text.equals(((MessageBean) voice.getAdapter().getItem(0)).getContent()));
		assertEquals(MainTabActivity.getNickName(), ((MessageBean) voice.getAdapter().getItem(0)).getNickName());
		assertTrue(get("/chatsquarepagelist.do?user_id=1&page=1").contains(text));

		first.findViewById(R.id.voice_insert_face).performClick();
		Intent faces = shadowOf(first).getNextStartedActivity();
		ExpressionActivity picker = Robolectric.buildActivity(ExpressionActivity.class, faces).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// equals, not endsWith, so this also shows that sending the post cleared the input.
		AppHost.waitUntil("the emoticon tag", () -> input.getText().toString().equals(Constants.mImageTags[2]));
	}

	static YouxunActivity firstTab() throws Exception {
		YouxunActivity first = AppHost.child(AppHost.main(), YouxunActivity.class, new Intent());
		// The nearby list's adapter is set only after the login reply arrives, so callers get a
		// filled list.
		AppHost.waitUntil("the nearby list", () -> nearby(first).getAdapter() != null);
		return first;
	}

	static ListView nearby(YouxunActivity first) {
		ViewGroup main = (ViewGroup) first.findViewById(R.id.main_linearlayout);
		// Only a child whose class is exactly ListView matches, so subclasses are skipped; the
		// method returns null if there is none.
		for (int i = 0; i < main.getChildCount(); i++)
			if (main.getChildAt(i).getClass() == ListView.class)
				return (ListView) main.getChildAt(i);
		return null;
	}

	static ListView voiceList(YouxunActivity first) {
		// The voice list is taken to be child 1 of the layout once the voice button has been
		// pressed.
		return (ListView) ((ViewGroup) first.findViewById(R.id.main_linearlayout)).getChildAt(1);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Footer rows are left out, so the count is the number of loaded users.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
			names.add(((User) list.getAdapter().getItem(i)).getNickName());
		return names;
	}

	/** The finger drags the list up, slowly, until its last row shows, and lets go. */
	static void dragToEnd(ListView list) {
		do {
			long t = SystemClock.uptimeMillis();
			// Each pass presses 10 pixels above the bottom and moves up 30 pixels every 100 ms,
			// ten times: 300 pixels over one second, released at 1100 ms.
			float x = list.getWidth() / 2f, y = list.getHeight() - 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - 300, 0));
		} while (list.getLastVisiblePosition() < list.getCount() - 1);
	}

	static String get(String path) throws Exception {
		// The stream is closed after the body is read and decoded as UTF-8.
		try (InputStream in = new URL("http://127.0.0.1:7001" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
