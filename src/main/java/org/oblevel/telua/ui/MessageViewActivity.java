/*
 * Shows one chat conversation: it loads the stored history between the signed-in user and one
 * friend, then fetches unread messages from the server, saves them locally and lists them.
 * Outgoing text is written as an XML header plus body to a socket writer held by MainTabActivity,
 * and shown at once as pending. Two broadcast receivers feed back into the screen: a status
 * broadcast stamps a pending message with its delivery time and stores it, and a new-message
 * broadcast goes through mHandler to updateMsg to pull and store fresh messages. The static ids
 * are filled in getDate before any query or request uses them.
 */
package org.oblevel.telua.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevel.adapter.MessageViewAdapter;
import com.oblevel.bean.MessageBean;
import com.oblevel.loading.IAsyncTaskCallback;
import com.oblevel.loading.Task;
import com.oblevel.provider.YouxunDB;
import com.oblevel.util.Constants;
import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;
import com.oblevel.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.oblevel.telua.R;

public class MessageViewActivity extends Activity {

	private static String userNickName;
	private static String friendId;
	private static String userId;
	private static String friendNickName;
	private static String res = "";
	private static String friendyxnumber;
	private ReceiveBroadCast receiveBroadCast;
	private ChatReceiveBroadCast chatreceiveBroad;
	/**
	 * Set to true by the unread fetchers only when the server returned a stream; the onCreate task
	 * reads it to choose between showing the list and disabling sending.
	 */
	private boolean flag = true;
	private boolean run = false;
	private ProgressDialog myDialog;

	private MessageViewAdapter msgAdapter;
	/**
	 * Backing list for the adapter, filled first with stored history in getDate and then with
	 * unread messages in getUnreadMsg, so older items come first.
	 */
	private List<MessageBean> msgContentList = new ArrayList<MessageBean>();

	private ListView msgListView;// 消息展示列表。
	private ImageView msgInsertButton;// 添加表情按钮。
	private EditText msgContentView;// 消息编辑框
	private Button msgSendButton;// 发送消息按钮。
	private ProgressDialog progressDialog;
	private TextView topNameView;

	private BufferedReader mBufferedReader = null;
	private PrintWriter mPrintWriter = null;

	private static int index_content;
	private static int index_uerid;
	private static int index_username;
	private static int index_friendname;
	private static int index_friendid;
	private static int index_msgtime;
	private ImageView msgCallButton;
	private static final String STATUS = "1";
	private static final String UNSTATUS = "0";

	private static AlertDialog m_AlertDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_view);
		// 将标签置为“3”，用于在MainTabActivity中判断用户点击tabhost的标签
		MainTabActivity.setTag("3");
		// getDate must run before the task starts, because getUnreadMsg and getMsgCursor read the
		// static userId and friendId it sets.
		getDate();
		getView();

		chatreceiveBroad = new ChatReceiveBroadCast();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(Constants.MESSAGE_RECEIVE_FLAG);
		registerReceiver(chatreceiveBroad, filter1);

		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.MESSAGE_STATUS_FLAG);
		registerReceiver(receiveBroadCast, filter);
		// The dialog is dismissed in both branches of success, so it closes whether or not the
		// server answered.
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.loading),true);
		Task task = new Task();
		task.setCallback(new IAsyncTaskCallback() {
			public void start() {
				// A null stream leaves run false, so success disables the send button and shows
				// the connection toast instead of building the list.
				getUnreadMsg(userId, friendId);
			}

			public void success(Object result) {
				if (run) {

					initListView();
				
					progressDialog.dismiss();
				} else {
					
					progressDialog.dismiss();
					msgSendButton.setEnabled(false);
					displayToast(getString(R.string.connection));
				}
			}
		});
		task.execute();

		msgInsertButton.setOnClickListener(new InsertButtonOnClickListener());
		msgSendButton.setOnClickListener(new SendButtonOnClickListener());

	}

	/**
	 * check the server it whether to linking
	 */
	public Boolean isServerClose(Socket socket) {
		// Sending one byte of urgent data throws if the connection is broken, which is reported as
		// closed (true); any exception, including a null socket, counts as closed.
		try {
			socket.sendUrgentData(0);// 发送1个字节的数据，　对方没有开启. 对方已经关闭
										// 就会抛出异常
			return false;
		} catch (Exception se) {
			se.printStackTrace();
			return true;
		}
	}

	// 获取未读信息
	private void getUnreadMsg(String id, String friendid) {
		// The friend and user ids are appended to the query as they are, with no encoding.
		String httpUrl = "http://msg.example:7001/chatmessages.do?user_id=" + id + "&friend_id="
				+ friendid;
		Log.v("YouxunActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			run = true;
			// Unread messages are stored before being appended, so they show after the history
			// that was loaded from the same table.
			List unreadList = ResolveXML.getUnreadMsgXmlList(is);
			addMsg(unreadList);
			msgContentList.addAll(unreadList);
		}
	}

	// 获取未读信息
	private List getUnreadMsgForChat(String id, String friendid) {
		// Stays null when the server gives no stream, which updateMsg treats as nothing to add.
		List<MessageBean> unreadList = null;
		String httpUrl = "http://msg.example:7001/chatmessages.do?user_id=" + id + "&friend_id="
				+ friendid;
		Log.v("YouxunActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			run = true;
			unreadList = ResolveXML.getUnreadMsgXmlList(is);
		}
		return unreadList;
	}

	// 获取当前的日期和时间
	public static String getStringDate() {
		// The 14-digit year-to-second stamp doubles as the message id; two sends in the same
		// second share an id, and sendMsg then updates only the newest one.
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	// 发送消息时的xml
	public String sendMsgXml(String senderid, String receiverid, int msglength,
			String date) {
		// The header ends with a newline so the message text, written right after it by the send
		// listener, starts on its own line; msglength is the length of the text before '&' is
		// replaced.
		StringBuffer data = new StringBuffer();
		data.append(Constants.XML_HEAD);
		data.append("<request tag=\"chat\">");
		data.append("<senderid>").append(senderid).append("</senderid>");
		data.append("<receiverid>").append(receiverid).append("</receiverid>");
		data.append("<msglength>").append(msglength).append("</msglength>");
		data.append("<msgtype>").append("text").append("</msgtype>");
		data.append("<msgid>").append(date).append("</msgid>");
		data.append("</request>");
		data.append("\n");
		return data.toString();
	}

	/**
	 * 该方法用于初始化ListView，并加载适配器
	 */
	public void initListView() {

		msgAdapter = new MessageViewAdapter(this, msgListView, msgContentList,
				userId, userNickName, friendNickName);
		msgListView.setAdapter(msgAdapter);
		// With an empty list this selects position -1.
		msgListView.setSelection(msgAdapter.getCount() - 1);

	}

	private boolean isServiceRun(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
				.getRunningServices(30);

		// Only the first 30 running services are checked, so a match beyond them is reported as
		// not running.
		for (ActivityManager.RunningServiceInfo service : mServiceList) {
			if (service.service.getClassName().equals(
					"org.sipdroid.sipua.ui.ObleVelService")) {
				return true;
			}
		}

		return false;
	}

	private void sendMsg(String msgtime, String msgid) {
		List l = msgAdapter.getList();
		// Scans from the newest item back, since the acknowledged message is most likely recent;
		// items without a date (history, failed sends) are skipped.
		for (int i = l.size() - 1; i >= 0; i--) {
			MessageBean msgb = (MessageBean) l.get(i);
			if (msgb.getDate() == null) {
				continue;
			}
			// Example: a pending item with date equal to the acknowledged msgid gets its pending
			// marker replaced by msgtime, the list redraws, and only then is the item written to
			// the local database.
			if (msgid.equals(msgb.getDate())) {
				MessageBean mm = (MessageBean) msgAdapter.getItem(i);
				mm.setMsgTime(msgtime);
				msgAdapter.notifyDataSetChanged();
				addMsg(mm);
				break;
			}
		}
	}

	private void updateMsg() {
		Task task = new Task();
		task.setCallback(new IAsyncTaskCallback() {
			List<MessageBean> unreadList;

			public void start() {
				// The unread list is kept in the callback so that success can use what start
				// fetched.
				unreadList = getUnreadMsgForChat(userId, friendId);
			}

			public void success(Object result) {
				if (unreadList != null) {
					// 将更新的数据添加到本地数据库
					msgAdapter.add(unreadList);
					msgListView.setSelection(msgAdapter.getCount() - 1);
					addMsg(unreadList);

					// 根据用户是否把声音提醒设置成启用/不启用来决定是否播放消息到来声音。
					boolean voicenotify = PreferenceManager
							.getDefaultSharedPreferences(MessageViewActivity.this).getBoolean(Constants.VOICE_NOTIFY, false);
					if (voicenotify) {
						Util.play(MessageViewActivity.this);
					}
				}
			}
		});
		task.execute();
	}

	Cursor msgCursor = null;

	private void getDate() {
		Bundle msgViewBundle = getIntent().getExtras();
		userId = msgViewBundle.getString("userid");
		friendId = msgViewBundle.getString("friendid");
		friendNickName = msgViewBundle.getString("friendnickname");
		userNickName = msgViewBundle.getString("userNickName");
		friendyxnumber = msgViewBundle.getString("friendyxnumber");
		// 给mainTabactiity赋值主要上用于与聊天好友的重新命名。
		MainTabActivity.setFriendName(friendNickName);
		// 从本地数据库中取历史消息
		try {
			// The query matches both directions of the conversation, so messages sent and received
			// are merged in the order the provider returns them.
			msgCursor = getMsgCursor(this);
			if (msgCursor == null) {

			} else {
				// Column indexes are looked up once; getColumnIndexOrThrow fails if the provider
				// omits any of the requested columns.
				index_content = msgCursor.getColumnIndexOrThrow(YouxunDB.MessageTable._MCONTENT);
				index_uerid = msgCursor.getColumnIndexOrThrow(YouxunDB.MessageTable._MUID);
				index_friendid = msgCursor.getColumnIndexOrThrow(YouxunDB.MessageTable._MFID);
				index_username = msgCursor.getColumnIndexOrThrow(YouxunDB.MessageTable._MUNAME);
				index_friendname = msgCursor
						.getColumnIndexOrThrow(YouxunDB.MessageTable._MFNAME);
				index_msgtime = msgCursor.getColumnIndexOrThrow(YouxunDB.MessageTable._MTIME);
				msgCursor.moveToFirst();
				// moveToFirst before the loop and moveToNext at its end walk each row exactly
				// once.
				for (int i = 0; i < msgCursor.getCount(); i++) {
					MessageBean mBean = new MessageBean();
					mBean.setContent(msgCursor.getString(index_content));
					mBean.setFriendId(String.valueOf(msgCursor
							.getInt(index_friendid)));
					mBean.setUserId(String
							.valueOf(msgCursor.getInt(index_uerid)));
					mBean.setNickName(msgCursor.getString(index_username));
					mBean.setFriendName(msgCursor.getString(index_friendname));
					mBean.setMsgTime(msgCursor.getString(index_msgtime));
					msgContentList.add(mBean);

					msgCursor.moveToNext();
				}

			}
		} finally {
			// The cursor is always closed here, even when reading a row throws.
			if (msgCursor != null)
				msgCursor.close();
		}
	}

	private void getView() {
		msgSendButton = (Button) this.findViewById(R.id.msgButton);
		msgInsertButton = (ImageView) this.findViewById(R.id.insertButton);
		msgListView = (ListView) this.findViewById(R.id.msgView_ListView);
		msgListView.setSelector(R.drawable.message_view_onclick);
		topNameView = (TextView) this.findViewById(R.id.msgNickName);
		topNameView.setText(this.friendNickName);
		msgContentView = (EditText) this
				.findViewById(R.id.msgContent);

		msgCallButton=(ImageView)findViewById(R.id.msg_call_button);
		msgCallButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the pressed image is swapped back on ACTION_UP.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//need improve 这里都是写死的代码，需要改进。
					v.setBackgroundResource(R.drawable.msg_call_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.msg_call);
				}
				return false;
			}
		});
		msgCallButton.setOnClickListener(new MsgCallButtonListener());
	}
	void call_menu() {
		String target = friendyxnumber;
		Log.e("number======>", friendyxnumber);
		if (m_AlertDlg != null)
			m_AlertDlg.cancel();
		// An empty number shows a notice instead of calling; a call that returns false shows the
		// other notice, and any previous dialog is cancelled first so only one is shown.
		if (target.length() == 0) {
			m_AlertDlg = new AlertDialog.Builder(this)
					.setMessage(R.string.empty).setTitle(R.string.app_name)
					.setIcon(R.drawable.icon22).setCancelable(true).show();
		} else {

			if (!Receiver.engine(this).call(target)) {
				m_AlertDlg = new AlertDialog.Builder(this)
						.setMessage(R.string.notfast).setTitle(R.string.app_name)
						.setIcon(R.drawable.icon22).setCancelable(true).show();

			}
		}
	}

	private void initRegister() {
		// Registers another receiver for new-message broadcasts and replaces the reference in
		// chatreceiveBroad.
		chatreceiveBroad = new ChatReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.MESSAGE_RECEIVE_FLAG);
		registerReceiver(chatreceiveBroad, filter);
	}

	// 添加表情按钮监听器
	class InsertButtonOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(Constants.INTENT_FACE);
			Bundle bundle = new Bundle();
			bundle.putString("facetag", "msg");
			intent.putExtras(bundle);
			// Request code 1 is what onActivityResult matches to append the picked face tag.
			startActivityForResult(intent, 1);
		}
	}

	// 发送消息按钮监听器
	class SendButtonOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			try {
				// Text that is empty after trimming is ignored with no feedback.
				if (msgContentView.getText().toString().trim().length() > 0) {
					System.out.println("MainTabActivity.getMSocket())===>>>"+isServerClose(MainTabActivity.getMSocket()));
				
					// When the socket check reports closed, the text is shown with a failure
					// marker but is neither sent nor saved, and it carries no date so a later
					// status broadcast cannot match it.
					if (isServerClose(MainTabActivity.getMSocket())) {
						List<MessageBean> list = new ArrayList<MessageBean>();

						MessageBean msgbean = new MessageBean();
						msgbean.setNickName(userNickName);
						msgbean.setUserId(friendId);
						msgbean.setFriendId(userId);
						msgbean.setContent(msgContentView.getText().toString());
						msgbean.setMsgTime("发送失败");
						list.add(msgbean);
						msgAdapter.add(list);
						msgContentView.setText("");
						msgListView.setSelection(msgAdapter.getCount() - 1);
						msgSendButton.setEnabled(true);

					} else {
						// 控制只能发送一条消息
						msgSendButton.setEnabled(false);
						// 将输入的消息添加到 消息list中
						String date = getStringDate();
						mPrintWriter = MainTabActivity.getMPrintWriter();
						String xml = sendMsgXml(userId, friendId,
								msgContentView.getText().toString().length(),
								date);
						// Every '&' in the body becomes '@' before sending, while the pending item
						// keeps the original text.
						mPrintWriter
								.println(xml
										+ msgContentView.getText().toString()
												.replaceAll("&", "@"));
						mPrintWriter.flush();

						List<MessageBean> list = new ArrayList<MessageBean>();

						MessageBean msgbean = new MessageBean();
						msgbean.setNickName(userNickName);
						msgbean.setUserId(friendId);
						msgbean.setFriendId(userId);
						msgbean.setContent(msgContentView.getText().toString());
						msgbean.setMsgTime("待发");
						// The pending item keeps the same stamp that was sent as msgid, which is
						// how ReceiveBroadCast and sendMsg find it later.
						msgbean.setDate(date);
						list.add(msgbean);
						msgAdapter.add(list);

						msgContentView.setText("");
						msgListView.setSelection(msgAdapter.getCount() - 1);
						msgSendButton.setEnabled(true);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								msgContentView.getWindowToken(), 0);
					}
				}

			} catch (Exception e) {
				// Any failure while sending, including a null writer, is only logged, and the
				// button is not re-enabled when the failure happens after it was disabled.
				Log.e("MessageActivity", e.toString());
			}

		}
	}

	// 处理表情选中后的返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case (1): {
			if (data != null) {
				// The returned IMAGEID string is parsed as an index into Constants.mImageTags and
				// that tag is appended to the input text.
				int imageId = Integer.parseInt(data.getStringExtra("IMAGEID"));
				msgContentView.getText().append(Constants.mImageTags[imageId]);

			}
			break;
		}
		default:

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the two receivers registered in onCreate.
		unregisterReceiver(receiveBroadCast);
		unregisterReceiver(chatreceiveBroad);
	}

	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {
		switch (kCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back sends MESSAGE_FLAG and sets the tab tag to "2", then breaks to the default
			// handling, so the usual back behaviour still runs.
			Intent intent = new Intent();
			intent.setAction(Constants.MESSAGE_FLAG);
			sendBroadcast(intent);
			MainTabActivity.setTag("2");
			break;
		// 方向键被消费，不交给父类处理
		case KeyEvent.KEYCODE_DPAD_LEFT:

			// Each direction key returns true, so it is consumed here and never reaches the
			// default handling.
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:

			return true;
		case KeyEvent.KEYCODE_DPAD_UP:

			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:

			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:

			return true;
		}
		return super.onKeyDown(kCode, kEvent);
	}

	/**
	 * 提示Toast
	 */
	public void displayToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		// Placed at the top, shifted 320 pixels down.
		toast.setGravity(Gravity.TOP, 0, 320);
		toast.show();
	}

	// 将信息添加到本地数据库
	public void addMsg(List beans) {

		// Only content, user id, friend id and time are stored; the name columns read in getDate
		// are not written here.
		for (int i = 0; i < beans.size(); i++) {
			MessageBean bean = (MessageBean) beans.get(i);
			ContentValues values = new ContentValues();
			values.put(YouxunDB.MessageTable._MCONTENT, bean.getContent());
			values.put(YouxunDB.MessageTable._MUID, bean.getUserId());
			values.put(YouxunDB.MessageTable._MFID, bean.getFriendId());
			values.put(YouxunDB.MessageTable._MTIME, bean.getMsgTime());

			Uri u = getContentResolver().insert(
					YouxunDB.MessageTable.URI, values);
			// The row id is the second path segment of the returned uri; for a path of
			// /messages/15 that gives "15".
			String rowid = u.getPathSegments().get(1);
			long id = Long.valueOf(rowid);
			Log.v("MessageActivity", "addMsg row id = " + id);
		}
	}

	// 将信息添加到本地数据库
	public void addMsg(MessageBean bean) {

		ContentValues values = new ContentValues();
		values.put(YouxunDB.MessageTable._MCONTENT, bean.getContent());
		values.put(YouxunDB.MessageTable._MUID, bean.getUserId());
		values.put(YouxunDB.MessageTable._MFID, bean.getFriendId());
		values.put(YouxunDB.MessageTable._MTIME, bean.getMsgTime());

		// Same insert as the list version, for a single message that was acknowledged through
		// sendMsg.
		Uri u = getContentResolver().insert(YouxunDB.MessageTable.URI, values);
		String rowid = u.getPathSegments().get(1);
		long id = Long.valueOf(rowid);
		Log.v("MessageActivity", "addMsg row id = " + id);

	}

	// 处理数据库源接口方法
	public static Cursor query(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		ContentResolver resolver;
		Cursor cursor = null;
		try {
			resolver = context.getContentResolver();
			// A missing resolver or an UnsupportedOperationException from the query gives null
			// instead of a cursor.
			cursor = resolver == null ? null : resolver.query(uri, projection,
					selection, selectionArgs, sortOrder);
		} catch (UnsupportedOperationException ex) {
			return null;
		}
		return cursor;
	}

	// 根据userid和friendid去查询 需要显示的历史聊天记录
	public static Cursor getMsgCursor(Context context) {
		
		String[] cols = new String[] { 
				YouxunDB.MessageTable._MCONTENT,
				YouxunDB.MessageTable._MUID,
				YouxunDB.MessageTable._MUNAME,
				YouxunDB.MessageTable._MFID,
				YouxunDB.MessageTable._MFNAME,
				YouxunDB.MessageTable._MTIME };
		
		// The four arguments fill the placeholders in order, user then friend and friend then
		// user, to match either sender.
		String where = "(userid=? and friendid=?) or ( userid=? and friendid=?)";
		String[] whereArgs = new String[] { String.valueOf(userId),
				String.valueOf(friendId), String.valueOf(friendId),
				String.valueOf(userId) };
		Cursor cursor = query(context, YouxunDB.MessageTable.URI, cols,
				where, whereArgs, null);
		if (cursor != null && cursor.getCount() > 0) {

		}
		return cursor;
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// The update is started through the handler so the adapter is always changed on
				// the thread that created the handler; any exception from it is ignored.
				updateMsg();

			} catch (Exception e) {
			}
		}
	};

	public class ChatReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts that carry a friendid trigger a refresh, and the refresh pulls every
			// unread message for this conversation, not just the one announced.
			if (intent.getAction().equals(Constants.MESSAGE_RECEIVE_FLAG)) {
				Bundle recBundle = intent.getExtras();
				String frienId = recBundle.getString("friendid");
				// 判断该跳转是不是因为有新消息到来 如果是，将新消息显示在listView中。
				if (frienId != null) {
					Message msg = mHandler.obtainMessage();
					mHandler.sendMessage(msg);

				} else {
					Log.e("friendid", "friendid  null");
				}
			}

		}

	}

	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.MESSAGE_STATUS_FLAG)) {
				Bundle extras = intent.getExtras();
				String msgtime = extras.getString("msgtime");
				String msgid = extras.getString("msgid");
				// An empty or missing msgtime is logged and ignored, so the matching item stays
				// pending.
				if (!"".equals(msgtime) && msgtime != null) {
					sendMsg(msgtime, msgid);
				} else {
					Log.e("MessageViewActivity", "msgtime is  null ...");
				}
			}
		}
	}
	class MsgCallButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			// The log line runs after call_menu returns, whether or not a call was started.
			call_menu();
			Log.e("call Me "," run sipcall!");
		}
	}


}
