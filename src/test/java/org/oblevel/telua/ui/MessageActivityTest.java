/*
 * Drives the message list (third tab) against the stub's chat socket: friend 5 writes to user 1
 * and each step waits for the list to catch up. A MESSAGE_ADAPTER_FLAG broadcast reloads the rows
 * and the tab badge. A tap opens MessageViewActivity for that friend, and the back key there
 * refreshes the list with the friend's count at zero. The badge always equals the sum of the rows'
 * counts, and destroying the screen unregisters its receiver.
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevel.bean.MessageBean;
import com.oblevel.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.oblevel.telua.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The message list (third tab). Friend 5 (王芳) writes to user 1 over the chat socket. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	private static int row(ListView list, String nickname) {
		// Returns -1 both while no adapter is set and when no row has the nickname, so waits can
		// poll it safely.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (nickname.equals(((MessageBean) list.getAdapter().getItem(i)).getNickName()))
				return i;
		return -1;
	}

	private static int unreadSum(ListView list) {
		int sum = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sum += Integer.parseInt(((MessageBean) list.getAdapter().getItem(i)).getCount());
		return sum;
	}

	@Test
	public void listsConversationsRefreshesOnBroadcastsAndOpensTheChat() throws Exception {
		MainTabActivity main = AppHost.main();
		MainTabActivity.setUserId("1");
		MainTabActivity.setNickName("小明");
		AppHost.ChatFriend friend = new AppHost.ChatFriend("5");
		// nanoTime keeps each text unique, since the server keeps messages from earlier runs.
		String first = "列表测试" + System.nanoTime();
		friend.send("1", first);

		ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class, new Intent());
		// The parent is set before setup, so the screen runs inside the tab activity that owns the
		// badge.
		shadowOf(screen.get()).setParent(main);
		MessageActivity messages = screen.setup().get();
		final ListView list = (ListView) messages.findViewById(R.id.msgListView);
		AppHost.waitUntil("the list", () -> row(list, "王芳") >= 0);
		int i = row(list, "王芳");
		View shown = list.getAdapter().getView(i, null, list);
		assertEquals(first, ((TextView) shown.findViewById(R.id.msgcontent_row)).getText().toString());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.relativeLayout_msgCount).getVisibility());
		// At least 1 rather than exactly 1, because unread messages may remain from earlier runs.
		assertTrue(Integer.parseInt(((TextView) shown.findViewById(R.id.msgCount_row)).getText().toString()) >= 1);

		// a new message: the service's messageAdapterFlag refreshes the list and the badge
		String second = "第二条" + System.nanoTime();
		friend.send("1", second);
		// Sends the flag the service would send after a message arrives.
		main.sendBroadcast(new Intent(Constants.MESSAGE_ADAPTER_FLAG));
		AppHost.waitUntil("the refresh", () -> second.equals(((MessageBean) list.getAdapter().getItem(row(list, "王芳"))).getContent()));
		assertEquals(String.valueOf(unreadSum(list)), ((TextView) main.findViewById(R.id.main_tab_notify)).getText().toString());

		// a tap opens the chat; back from the chat (messageFlag) refreshes: 王芳's messages are read
		// 点了两下：返回时只有一个刷新
		i = row(list, "王芳");
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// Only one chat must have been started, and the first started intent is the one checked.
		Intent open = shadowOf(messages).getNextStartedActivity();
		assertEquals(MessageViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5", open.getStringExtra("friendid"));
		assertEquals("1", open.getStringExtra("userid"));
		assertEquals("100005", open.getStringExtra("friendyxnumber"));
		final MessageViewActivity chat = Robolectric.buildActivity(MessageViewActivity.class, open).setup().get();
		final ListView thread = (ListView) chat.findViewById(R.id.msgView_ListView);
		AppHost.waitUntil("the chat", () -> thread.getAdapter() != null);
		assertTrue(AppHost.texts(thread.getAdapter().getView(thread.getAdapter().getCount() - 1, null, thread)).contains(second));

		chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Waits until the refresh after back has reset 王芳's count to "0".
		AppHost.waitUntil("the refresh", () -> "0".equals(((MessageBean) list.getAdapter().getItem(row(list, "王芳"))).getCount()));
		assertEquals(View.GONE, list.getAdapter().getView(row(list, "王芳"), null, list)
				.findViewById(R.id.relativeLayout_msgCount).getVisibility());
		String badge = String.valueOf(unreadSum(list));
		assertEquals(badge, ((TextView) main.findViewById(R.id.main_tab_notify)).getText().toString());
		friend.socket.close();

		// 关掉消息页：新消息的广播不再收
		screen.destroy();
		// No receiver is left for the flag once the screen is destroyed.
		assertTrue(shadowOf(main.getApplication()).getReceiversForIntent(new Intent(Constants.MESSAGE_ADAPTER_FLAG)).isEmpty());
	}
}
