/*
 * Keeps a chat-server socket open from a background service and logs the current user in over it.
 * onCreate starts a Timer that tries every 10 seconds to connect, publishes the socket, reader and
 * writer through MainTabActivity's static setters, sends a login line and reads one reply. A
 * "login" reply cancels the timer and starts a receive thread and a heartbeat thread. The two
 * threads share number: each beat raises it, each received line resets it, and after four
 * unanswered beats the socket is closed, so the blocked read fails and the receive thread restarts
 * the timer. MainTabActivity.setFlag marks whether the service is running and gates both the
 * receive loop and reconnection.
 */
package org.oblevel.telua.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.oblevel.util.Constants;
import com.oblevel.util.ResolveXML;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.oblevel.telua.R;

public class ObleVelService extends Service {
	/**
	 * Latest socket opened by NewSocket, kept static and also handed to MainTabActivity.
	 */
	static Socket mSocket = null;
	int notification_id = 19172439;
	/**
	 * Reconnect timer; replaced by timeSocket, cancelled after a login reply and in onDestroy.
	 */
	Timer timer;

	/**
	 * Last line read by the receive thread; it is passed to setMReturnMSG when no reader is
	 * published.
	 */
	String mStrMSG;
	private Thread mThread;
	NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timeSocket();
		MainTabActivity.setFlag(true);
	}

	// 重新连接socket
	private void timeSocket() {
		// A cancelled Timer cannot be rescheduled, so the old one is stopped and a fresh one
		// built, keeping a single retry schedule.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		// First attempt runs at once, then every 10,000 ms until a "login" reply cancels the
		// timer.
		timer.schedule(new NewSocket(), 0, 10000);
		System.out.println("resave  conn");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the receive loop at its next check and stops it from restarting
		// the timer.
		MainTabActivity.setFlag(false);
		heartbeatFlag = false;
		// Not null here, because onCreate always creates the timer.
		timer.cancel();
		if (MainTabActivity.getMSocket() != null)
			closeScoket();
	}

	// 关闭socket
	private void closeScoket() {
		try {
			// Closing the socket also makes a receive thread blocked in readLine fail, so it
			// leaves through its IOException branch.
			MainTabActivity.getMSocket().close();
			MainTabActivity.getMBufferedReader().close();
			MainTabActivity.getMPrintWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Volatile because the service, receive and heartbeat threads all write it and the heartbeat
	 * loop reads it.
	 */
	private volatile boolean heartbeatFlag = true;

	/**
	 * One connect-and-login attempt per timer tick.
	 */
	class NewSocket extends TimerTask {

		@Override
		public void run() {
			try {
				// Host comes from the "chat_server" preference, with a built-in default; the port
				// comes from Constants.
				mSocket = new Socket(android.preference.PreferenceManager.getDefaultSharedPreferences(ObleVelService.this).getString("chat_server", "203.0.113.29"), Constants.SOCKET_SERVER_PORT);
				System.out
						.println("mSocket====----------------------------->>>>>>>>>>>>>"
								+ mSocket);
				// Replaces any earlier socket, reader and writer; every other read and write goes
				// through these static getters.
				MainTabActivity.setMSocket(mSocket);
				MainTabActivity.setMBufferedReader(new BufferedReader(
						new InputStreamReader(mSocket.getInputStream(), "UTF-8")));
				MainTabActivity.setMPrintWriter(new PrintWriter(mSocket
						.getOutputStream(), true));
				MainTabActivity.getMPrintWriter().println(
						ResolveXML.loginUserXML(MainTabActivity.getCurrentUserId()));
				MainTabActivity.getMPrintWriter().flush();
				if (MainTabActivity.getMBufferedReader() != null) {
					// Blocks for one reply line; anything but a "login" status leaves the timer
					// running, so the next tick connects again.
					String mStrMSG = MainTabActivity.getMBufferedReader()
							.readLine();
					if (mStrMSG != null) {
						String status = ResolveXML.getXml(mStrMSG);
						System.out.println("mStrMSG===>>>" + mStrMSG);
						System.out.println("status===>>>" + status);
						if ("login".equals(status)) {
							// Cancelling from inside its own task stops later ticks while this run
							// finishes.
							timer.cancel();
							// 开始接受信息

							mThread = new Thread(mRunnable);
							// The receive thread starts first; mThread is reused, so afterwards it
							// only references the heartbeat thread.
							mThread.start();
							// 开始登录 心跳
							heartbeatFlag = true;
							// The flag is set again before starting, because an earlier disconnect
							// left it false.
							mThread = new Thread(heartbeatRunnable);
							mThread.start();
						}
					}

				}
				Date currentTime = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String dateString = formatter.format(currentTime);
				Log.e("timer", "===========" + dateString);

			} catch (ConnectException e) {
				try {
					if (mSocket != null) {
						mSocket.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Log.e("YouxunActivity", "ConnectException  " + e.toString());
			} catch (UnknownHostException e) {
				Log.e("YouxunActivity", "UnknownHostException  " + e.toString());
			} catch (IOException e) {
				Log.e("YouxunActivity", "IOException  " + e.toString());
			} catch (Exception e) {
				// Every exception is caught because an exception escaping a TimerTask would end
				// the Timer thread and stop all retries.
				Log.e("YouxunActivity", e.toString());
			}
		}

	}

	// 接收线程
	private Runnable mRunnable = new Runnable() {
		// Reads lines while the service is flagged running and dispatches each one by the status
		// ResolveXML.getXml returns.
		public void run() {

			while (MainTabActivity.isFlag()) {

				try {
					if (MainTabActivity.getMBufferedReader() != null) {

						// readLine blocks; null means the server closed the stream, and the
						// EOFException sends that case down the same reconnect path as other I/O
						// errors.
						if ((mStrMSG = MainTabActivity.getMBufferedReader()
								.readLine()) != null) {
							// Any line counts as a sign of life, so the heartbeat miss count
							// restarts from zero.
							number = 0;
							String status = ResolveXML.getXml(mStrMSG);
							System.out.println("status===>>>" + status);

							// 接受登陆消息
							if ("login".equals(status)) {
								// 将登陆状态修改为true 说明登陆成功
								MainTabActivity.setLoginStatu(true);
							}
							// 接受聊天信息
							else if ("chat".equals(status)) {

								// 当前界面是聊天界面时
								if ("3".equals(MainTabActivity.getTag())) {

									// Only used when the tag is "3"; str[0] of "1" yields a status
									// broadcast carrying msgtime from str[1] and msgid from
									// str[2].
									String[] str = ResolveXML
											.getChatXml(mStrMSG);
									// 修改按钮状态
									if ("1".equals(str[0])) {
										Intent intent = new Intent();
										intent.setAction(Constants.MESSAGE_STATUS_FLAG);
										Bundle bundle = new Bundle();
										bundle.putString("msgtime", str[1]);
										bundle.putString("msgid", str[2]);
										intent.putExtras(bundle);
										sendBroadcast(intent);
										System.out.println("msgid=======>>>"
												+ str[2]);
									}
								}
							}
							// 接受常规消息
							else if ("msg".equals(status)) {
								System.out.println("msg  come here ");
								System.out.println("msg  come here "+MainTabActivity.getTag());
								// 当前界面不是聊天界面时
								if ("0".equals(MainTabActivity.getTag())) {
									// Tag "0": posts a sounding, auto-cancelling notification
									// whose tap opens MainTabActivity.
									NotificationManager notificationManager = 
											(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
									Notification notify = new Notification(R.drawable.icon22,
											"有聊", System.currentTimeMillis());
									Intent intent = new Intent(ObleVelService.this,MainTabActivity.class);
									PendingIntent contentIntent = PendingIntent.getActivity(ObleVelService.this, 0,intent, 0);
									notify.setLatestEventInfo(getApplicationContext(), "新消息", "", contentIntent);
									notify.flags|=Notification.FLAG_AUTO_CANCEL;
									notify.defaults|=Notification.DEFAULT_SOUND;
									// The fixed id 1 makes each new message replace the previous
									// notification.
									notificationManager.notify(1, notify);

									// 当前界面是聊天界面时
								} else if ("3".equals(MainTabActivity.getTag())) {
									// Tag "3": the friend id parsed from the line goes out in a
									// MESSAGE_RECEIVE_FLAG broadcast.
									String fid = ResolveXML.getChatReturnXml(mStrMSG);// 接受消息的好友id
									System.out.println("fid===..MESSAGE_RECEIVE_FLAG"
											+ fid);
									// 接收消息修改按钮状态
									Intent intent = new Intent();
									intent.setAction(Constants.MESSAGE_RECEIVE_FLAG);
									Bundle bundle = new Bundle();
									bundle.putString("friendid", fid);
									intent.putExtras(bundle);
									sendBroadcast(intent);
								}
								// 通知messageadapter 中会话使用
								else {
									// Any other tag gets a MESSAGE_ADAPTER_FLAG broadcast with no
									// extras.
									Intent intent = new Intent();
									intent.setAction(Constants.MESSAGE_ADAPTER_FLAG);
									sendBroadcast(intent);
									System.out.println("33333333333333333333");
								}
							} else {
								System.out.println("sha ye meiyou ");
								System.out.println("mStrMSG===>>>" + mStrMSG);
								number = 0;
								System.out.println("sha ye meiyou=======>>> "
										+ number);
							}
						} else {
							throw new java.io.EOFException("closed by the server");
						}

					} else {
						// With no reader published, the loop hands over the last line and checks
						// again without blocking.
						MainTabActivity.setMReturnMSG(mStrMSG);
					}

				} catch (IOException e) {
					// Ends this thread after stopping the heartbeat; the timer restarts only while
					// the service is flagged running, and new threads start after the next login.
					Log.e("MessageActivity", e.toString());
					number = 0;
					heartbeatFlag = false;
					if (MainTabActivity.isFlag())
						timeSocket();
					break;
				}
			}
		}
	};
	/**
	 * Heartbeats sent since the last received line, shared by the receive and heartbeat threads,
	 * hence volatile.
	 */
	volatile int number = 0;
	// 心跳线程
	private Runnable heartbeatRunnable = new Runnable() {
		public void run() {

			while (heartbeatFlag) {

				// Counts 0 to 3 send a beat; at 4 the connection is dropped. With no reply, beats
				// go out at 0, 20, 40 and 60 s, and the close follows at 80 s.
				if (number < 4) {
					number++;
					System.out.println("number====>>>>" + number);
					// The beat is the user id plus "\n", and println appends another line
					// separator.
					MainTabActivity.getMPrintWriter().println(
							MainTabActivity.getCurrentUserId() + "\n");
					MainTabActivity.getMPrintWriter().flush();

					Date currentTime = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String dateString = formatter.format(currentTime);
					Log.e("Thread", "===========" + dateString);
					try {
						// 20-second interval; an interrupt is only printed and the loop goes on.
						Thread.sleep(20000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					heartbeatFlag = false;
					number = 0;
					// 关掉连接，由接收线程重连，旧的接收线程随之结束
					closeScoket();
					break;
				}
			}

		}
	};
}
