/*
 * Tests the chat between user 1 and friend 6 over the stub's chat socket. With ObleVelService
 * logged in, the chat shows an unread message with its emoticon. A sent message shows as pending
 * until acknowledged, then carries a timestamp and is stored on the server. The friend's reply is
 * appended, and reopening the chat shows the same last rows. A separate test sends through a
 * closed socket, which marks the message failed and re-enables input.
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevel.util.Constants;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.oblevel.telua.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The chat between user 1 (小明) and friend 6 (刘洋), over the stub's chat socket. */
@RunWith(RobolectricTestRunner.class)
public class MessageViewActivityTest {

	/** The chat as MessageActivity's tap opens it (MessageActivityTest checks those extras). */
	private static MessageViewActivity open() {
		return opened().get();
	}

	/** The chat with 刘洋 (seed user 6) as user 1 opens it, its list shown. */
	private static ActivityController<MessageViewActivity> opened() {
		Intent intent = new Intent().putExtra("friendnickname", "刘洋").putExtra("userid", "1").putExtra("friendid", "6")
				.putExtra("userNickName", "小明").putExtra("friendyxnumber", "100006");
		ActivityController<MessageViewActivity> opened = Robolectric.buildActivity(MessageViewActivity.class, intent).setup();
		// Setup alone does not load the history; the adapter appears only once it has arrived.
		AppHost.waitUntil("the chat", () -> list(opened.get()).getAdapter() != null);
		return opened;
	}

	private static ListView list(MessageViewActivity chat) {
		return (ListView) chat.findViewById(R.id.msgView_ListView);
	}

	/** Each row as "nickname|time|content". */
	private static List<String> rows(MessageViewActivity chat) {
		ListView list = list(chat);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(String.join("|", AppHost.texts(list.getAdapter().getView(i, null, list))));
		return rows;
	}

	private static String last(List<String> rows) {
		return rows.get(rows.size() - 1);
	}

	private static void type(MessageViewActivity chat, String text) {
		((EditText) chat.findViewById(R.id.msgContent)).setText(text);
		chat.findViewById(R.id.msgButton).performClick();
	}

	@Test
	public void unreadShowsSendIsAcknowledgedFriendsMessageArrivesAndHistoryStays() throws Exception {
		AppHost.main();
		MainTabActivity.setUserId("1");
		AppHost.ChatFriend friend = new AppHost.ChatFriend("6");
		// The chat shows "(se)" as an image span whose text is U+FFFC, which is why the shown text
		// replaces it.
		String unread = "未读" + System.nanoTime() + "(se)";
		friend.send("1", unread);
		ObleVelService service = Robolectric.buildService(ObleVelService.class).create().get();
		// The chat relies on the service's reader thread to deliver messages, so it must be logged
		// in first.
		AppHost.waitUntil("the login", () -> service.mStrMSG != null); // set by the reader thread, which starts after login

		MessageViewActivity chat = open();
		assertEquals("刘洋", ((TextView) chat.findViewById(R.id.msgNickName)).getText().toString());
		String shown = last(rows(chat));
		assertTrue(shown, shown.startsWith("刘洋|") && shown.endsWith(unread.replace("(se)", "\uFFFC")));

		String mine = "回复" + System.nanoTime();
		type(chat, mine);
		// Until the server acknowledges, the time column shows 待发 (pending).
		assertEquals("小明|待发|" + mine, last(rows(chat)));
		// The friend's socket receives the message as XML carrying the sender id.
		assertTrue(friend.in.readLine().contains("<senderid>1</senderid>"));
		// The acknowledgement replaces the pending marker with a yyyy-MM-dd HH:mm:ss time.
		AppHost.waitUntil("the acknowledgement", () -> last(rows(chat)).matches("小明\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|" + mine));
		// The server's history seen from friend 6's side proves the message was stored.
		try (InputStream toFriend = new URL("http://127.0.0.1:7001/chatmessages.do?user_id=6&friend_id=1").openStream()) {
			assertTrue(new String(toFriend.readAllBytes(), "UTF-8").contains("<content>" + mine + "</content>"));
		}

		String reply = "好的" + System.nanoTime();
		friend.send("1", reply);
		AppHost.waitUntil("the friend's message", () -> last(rows(chat)).endsWith("|" + reply));

		List<String> before = rows(chat);
		MessageViewActivity again = open();
		// The last three rows are the unread message, the sent one and the reply; a reopened chat
		// must show them identically from history.
		assertEquals(before.subList(before.size() - 3, before.size()), rows(again).subList(rows(again).size() - 3, rows(again).size()));
		friend.socket.close();
	}

	@Test
	public void aClosedSocketMarksTheMessageFailed() throws Exception {
		AppHost.device();
		MainTabActivity.setUserId("1");
		// The constructor throws if nothing listens on 54321; connecting and then closing gives a
		// socket on which every write fails.
		Socket closed = new Socket("127.0.0.1", 54321);
		closed.close();
		MainTabActivity.setMSocket(closed);
		ActivityController<MessageViewActivity> screen = opened();
		MessageViewActivity chat = screen.get();

		type(chat, "发不出去");
		// On failure the row shows 发送失败 (failed), the input is cleared and the button is enabled
		// again.
		assertEquals("小明|发送失败|发不出去", last(rows(chat)));
		assertEquals("", ((EditText) chat.findViewById(R.id.msgContent)).getText().toString());
		assertTrue(chat.findViewById(R.id.msgButton).isEnabled());

		// 不经返回键关掉的聊天也注销它的两个广播
		screen.destroy();
		assertTrue(shadowOf(chat.getApplication()).getReceiversForIntent(new Intent(Constants.MESSAGE_STATUS_FLAG)).isEmpty());
		assertTrue(shadowOf(chat.getApplication()).getReceiversForIntent(new Intent(Constants.MESSAGE_RECEIVE_FLAG)).isEmpty());
	}
}
