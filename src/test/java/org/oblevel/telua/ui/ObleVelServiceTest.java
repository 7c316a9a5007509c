package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.oblevel.util.Constants;
import com.oblevel.util.ResolveXML;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The chat connection of user 1; friend 7 (陈静) writes over the stub's chat socket. */
@RunWith(RobolectricTestRunner.class)
public class ObleVelServiceTest {

	/**
	 * Waits until a broadcast with the action has been sent, then returns the newest one; if none
	 * arrives, AppHost.waitUntil times out.
	 */
	private static Intent broadcast(Application app, String action) {
		AppHost.waitUntil(action, () -> find(app, action) != null);
		return find(app, action);
	}

	private static Intent find(Application app, String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Scans from the end so a repeated action yields its latest intent, not one left over from
		// an earlier step.
		for (int i = sent.size() - 1; i >= 0; i--)
			if (action.equals(sent.get(i).getAction()))
				return sent.get(i);
		return null;
	}

	/** Server lines become broadcasts by the screen shown (tag): ack and friend's message in the chat, list refresh elsewhere, notification when away. */
	@Test
	public void serverLinesBecomeBroadcastsOrANotification() throws Exception {
		Application app = AppHost.device();
		MainTabActivity.setUserId("1");
		ServiceController<ObleVelService> service = Robolectric.buildService(ObleVelService.class).create();
		// the reader thread keeps the last line in mStrMSG: it starts after the login reply, and the first beat is answered
		AppHost.waitUntil("the login", () -> service.get().mStrMSG != null);

		// Tag 3 marks the chat screen as shown, so replies become chat broadcasts.
		MainTabActivity.setTag("3");
		// Sends message id 4711 over the service's own writer; the server's acknowledgement
		// returns as MESSAGE_STATUS_FLAG with that id.
		MainTabActivity.getMPrintWriter().println(new MessageViewActivity().sendMsgXml("1", "7", 2, "4711") + "你好");
		Intent ack = broadcast(app, Constants.MESSAGE_STATUS_FLAG);
		assertEquals("4711", ack.getStringExtra("msgid"));
		assertEquals(19, ack.getStringExtra("msgtime").length());

		AppHost.ChatFriend friend = new AppHost.ChatFriend("7");
		friend.send("1", "在吗");
		assertEquals("7", broadcast(app, Constants.MESSAGE_RECEIVE_FLAG).getStringExtra("friendid"));

		// Tag 2 marks the message list as shown, so a friend's line only triggers a list refresh.
		MainTabActivity.setTag("2");
		friend.send("1", "看消息列表");
		broadcast(app, Constants.MESSAGE_ADAPTER_FLAG);

		// With tag 0 no chat screen is shown, so the message must raise a notification instead.
		MainTabActivity.setTag("0");
		friend.send("1", "人呢");
		ShadowNotificationManager notices = shadowOf(
				(NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
		AppHost.waitUntil("the notification", () -> notices.size() == 1);
		Notification notice = notices.getAllNotifications().get(0);
		assertEquals("有聊", notice.tickerText.toString());
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// Closing the friend socket and destroying the service stop the reader thread before the
		// next test.
		friend.socket.close();
		service.destroy();
	}

	/** The address comes from the chat_server setting; the service logs in with loginUserXML (retrying until the reply is a login) and then beats its user id; a dropped connection is reconnected once; a stopped service closes it. */
	@Test
	public void logsInAtTheSetAddressAndBeats() throws Exception {
		Application app = AppHost.device();
		MainTabActivity.setUserId("1");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("chat_server", "127.0.0.2").commit();
		try (ServerSocket server = new ServerSocket(54321, 1, InetAddress.getByName("127.0.0.2"))) {
			// Bounds every accept so that a service which never connects fails the test instead of
			// hanging it.
			server.setSoTimeout(20000);
			ServiceController<ObleVelService> service = Robolectric.buildService(ObleVelService.class).create();
			// 登录回复不是 login：计时器照旧，十秒后再连
			Socket refused = server.accept();
			// Reads the first login line and answers with a chat-tagged reply, which the service
			// must not accept as a login.
			new BufferedReader(new InputStreamReader(refused.getInputStream(), "UTF-8")).readLine();
			new PrintWriter(refused.getOutputStream(), true).println("<response tag=\"chat\"><result>0</result></response>");
			// The retry must arrive within the 20-second accept timeout.
			Socket client = server.accept();
			refused.close();
			client.setSoTimeout(20000);
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			// The retried connection must open with the same login XML; trim drops the line end so
			// the string matches what readLine returns.
			assertEquals(ResolveXML.loginUserXML("1").trim(), in.readLine());
			PrintWriter out = new PrintWriter(client.getOutputStream(), true);
			out.println("<response tag=\"login\"><result>1</result></response>");
			String beat;
			// Skips empty lines until the first beat, which must be the user id alone.
			while ((beat = in.readLine()).isEmpty())
				;
			assertEquals("1", beat);
			// 连接被重置：读线程只重连一次，不是每次读失败都重连
			client.setSoLinger(true, 0);
			client.close();
			Socket again = server.accept();
			server.setSoTimeout(3000);
			// Any second connection within three seconds would mean the reader reconnects on every
			// failed read.
			assertThrows(SocketTimeoutException.class, server::accept);
			// 服务器正常关掉连接：读线程重连一次，不空转
			new PrintWriter(again.getOutputStream(), true).println("<response tag=\"login\"><result>1</result></response>");
			// A normal close gives the reader end of stream, after which exactly one new
			// connection is expected.
			again.close();
			server.setSoTimeout(20000);
			Socket last = server.accept();
			last.setSoTimeout(20000);
			BufferedReader lastIn = new BufferedReader(new InputStreamReader(last.getInputStream(), "UTF-8"));
			lastIn.readLine();
			new PrintWriter(last.getOutputStream(), true).println("<response tag=\"login\"><result>1</result></response>");
			// 服务停下：连接关掉，不再重连
			last.setSoTimeout(5000);
			service.destroy();
			// Drains until the service closes its side; null means the connection has ended.
			while (lastIn.readLine() != null)
				;
			server.setSoTimeout(3000);
			// A destroyed service must not connect again.
			assertThrows(SocketTimeoutException.class, server::accept);
		}
	}
}
