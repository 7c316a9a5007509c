package org.oblevel.telua.ui;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevel.adapter.ImageAndTextListAdapter;
import com.oblevel.adapter.VoiceListAdapter;
import com.oblevel.bean.MessageBean;
import com.oblevel.bean.User;
import com.oblevel.loading.IAsyncTaskCallback;
import com.oblevel.loading.Task;
import com.oblevel.util.AsyncImageLoader;
import com.oblevel.util.Constants;
import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;
import com.oblevel.util.Util;
import com.oblevel.util.ViewCache;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.oblevel.telua.R;

public class YouxunActivity extends ExpandableListActivity {
	public static Context mContext;
	private static String page;
	private static String voice_page;
	// ===imsi=
	private static String imsi;
	private static int cellId;
	private static int lac;
	// ====cache====
	private static List<User> allUsersList;
	private static User user;
	private static String countryId;
	private static String networkId;
	private static boolean run = false;
	private static String imei;
	private static String phoneNumber;
	private static String opr;
	private static int focus;
	TelephonyManager telephonyManager;
	PhoneStateListener celllistener;
	private ExpandableListView expandableListView;
	// ===load next page==
	private View footerview;
	private ProgressBar footerprogress;
	private TextView footertextview;

	// ===ProgressDialog
	private ProgressDialog progressDialog;
	private ImageButton allButton, friendsButton, voiceButton;
	private ListView allUserlistView, voiceUserListView;
	private LinearLayout main_linearlayout;
	private ImageAndTextListAdapter allUsersAdapter;
	private VoiceListAdapter voiceListAdapter;
	private boolean voiceloding = false;
	private boolean loding = false;
	private ArrayList<String> groups;
	private ArrayList<List<User>> childs;
	private SimpleExpandableListAdapter simpleExpandableListAdapter;
	private MyExpandableListAdapter adapter;
	private ArrayList sipList;
	private List<User> compareContactList;
	private List<User> friendsList;
	private ReceiveBroadCast receiveBroadCast;
	private FriendReceiveBroadCast friendReceiveBroadCast;
	private VoiceInsterReceiveBroadCast voiceInsterReceiveBroadCast;
	private EditText voiceContent;
	private List<MessageBean> voiceList;
	// ===find friends===
	private ImageButton findFriendButton;
	// ===handler===
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youxun);
		getView();
		page = "1";
		voice_page = "1";
		imsi = "";
		countryId = "";
		networkId = "";
		getMobileInfo();
		checkReg();
		MainTabActivity.setTag("1");
		focus = MainTabActivity.getFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		telephonyManager.listen(celllistener, PhoneStateListener.LISTEN_NONE);
		if (voiceInsterReceiveBroadCast != null)
			unregisterReceiver(voiceInsterReceiveBroadCast);
		if (friendReceiveBroadCast != null)
			unregisterReceiver(friendReceiveBroadCast);
	}

	// =========sip login===============================
	public void sipLogin() {
		String sipServer = (String) sipList.get(0);
		String sipPort = (String) sipList.get(1);
		String stunServer = (String) sipList.get(2);
		String stunPort = (String) sipList.get(3);
		Sipdroid.loginSip(this, true, sipServer, sipPort, stunServer, stunPort);
		if (!Receiver.engine(this).isRegistered()) {
			Receiver.engine(this).register();
		}
	}

	// ========================================初始化声波分享页面UI=======================
	public void initVoiceUI() {
		/* 发声页面顶部title菜单 */
		LinearLayout voiceLinearLayout = (LinearLayout) LayoutInflater.from(
				YouxunActivity.this).inflate(R.layout.voice_title, null);
		/* 列表部分 */
		voiceUserListView = new ListView(this);
		/* footerview */
		footerview = LayoutInflater.from(this).inflate(
				R.layout.main_listview_footerview, null);
		footertextview = (TextView) footerview
				.findViewById(R.id.footer_textView);
		footerprogress = (ProgressBar) footerview
				.findViewById(R.id.footer_progress);
		if (!"-1".equals(voice_page)) {
			voiceUserListView.addFooterView(footerview);
		}
		/* 组合页面 */
		main_linearlayout.addView(voiceLinearLayout);
		main_linearlayout.addView(voiceUserListView);

		/* ===声波分享页面顶部title菜单=== */
		/* 发送按钮 */
		ImageButton voiceSubButtom = (ImageButton) voiceLinearLayout
				.findViewById(R.id.voice_sub_btn);
		/* 分享内容 */
		voiceContent = (EditText) voiceLinearLayout
				.findViewById(R.id.voice_content);
		/* 插入表情 */
		ImageButton insertFaceButton = (ImageButton) voiceLinearLayout
				.findViewById(R.id.voice_insert_face);

		voiceSubButtom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = Util.StringAndFilter(voiceContent
						.getText().toString().trim());

				if (content.trim().length() > 0) {
					voiceContent.setText("");
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(voiceContent.getWindowToken(),
							0);

					new Thread() {
						public void run() {
							final String res = sendChat(content.trim());
							handler.post(new Runnable() {
								@Override
								public void run() {
									// 声波分享
									if (res != null && !"0".equals(res)) {
										updateVoiceListView(res, content);
									} else {
										displayToast("发送失败");
										voiceContent.setText("");
									}
								}
							});
						}
					}.start();
				} else {
					displayToast("没有输入或输入不合法字符");
				}
			}

		});
		/* 设置按键 */
		voiceSubButtom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.voice_submit_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.voice_submit);
				}
				return false;
			}
		});
		/* 表情插入 */
		insertFaceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (voiceInsterReceiveBroadCast != null)
					unregisterReceiver(voiceInsterReceiveBroadCast);
				voiceInsterReceiveBroadCast = new VoiceInsterReceiveBroadCast();
				IntentFilter filter = new IntentFilter();
				filter.addAction(Constants.VOICE_INSERT_FLAG);
				YouxunActivity.this.registerReceiver(
						voiceInsterReceiveBroadCast, filter);
				// 参数定义
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("facetag", "voice");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(YouxunActivity.this,
						ExpressionActivity.class);
				YouxunActivity.this.startActivity(identityIntent);

			}

		});

	}

	// ==========================发送words到服务器===============================
	public String sendChat(String content) {
		String res = null;
		String httpUrl = "http://www.chatsvc.example:7001/sendchat.do?user_id="
				+ user.getId() + "&content=" + content;
		Log.v("YouxunActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			res = ResolveXML.returnXML(is);
		}
		return res;
	}

	// ===========================发声保存成功后更新页面的信息===================
	public void updateVoiceListView(String voiceTime, String content) {
		MessageBean mb = new MessageBean();
		mb.setUserId(MainTabActivity.getCurrentUserId());
		mb.setUrl(user.getPhotoSmall());
		mb.setNickName(user.getNickName());
		mb.setContent(content);
		mb.setMsgTime(voiceTime);
		mb.setVoiceLocaton("0.0km");
		voiceListAdapter.addItem(mb);
	}

	// =========================得到声波分享数据==============================
	public boolean getVoiceData() {
		boolean res = false;
		String httpUrl = "http://www.chatsvc.example:7001/chatsquarepagelist.do?user_id="
				+ user.getId() + "&page=" + voice_page;
		Log.v("YouxunActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			HashMap map = ResolveXML.getXmlVoiceList(is);
			voiceList = (List<MessageBean>) map.get("user");
			voice_page = (String) map.get("page");
			System.out.println(voice_page);
			res = true;
			run = true;
		} else {
			voice_page = "-1";
			run = false;
		}
		return res;
	}

	// =====================init 声波分享列表===============================
	public void initVoiceListView() {
		/* 初始化适配器 */
		voiceListAdapter = new VoiceListAdapter(YouxunActivity.this,
				voiceUserListView, voiceList);
		/* 填充适配器 */
		voiceUserListView.setAdapter(voiceListAdapter);
		/* 设置点击事件 */
		voiceUserListView
				.setOnItemClickListener(new VoiceUserListViewOnItemClickListener());
		/* 设置滚动事件 */
		voiceUserListView
				.setOnScrollListener(new VoiceListOnScrollListener());
	}

	// =====================add more VoiceList item==========================
	private void loadNextVoiceListItem() {
		if (!voiceloding) {
			voiceloding = true;
			new Thread() {
				public void run() {
					final boolean res = getVoiceData();
					handler.post(new Runnable() {
						public void run() {
							if (res) {
								/* 填充适配器 */
								voiceListAdapter.add(voiceList);
								/* 已加载少于一页数据 */
								if ("-1".equals(voice_page)) {
									voiceUserListView
											.removeFooterView(footerview);

								}
								voiceloding = false;
							} else {
								voiceUserListView.removeFooterView(footerview);
								voiceloding = true;
							}
						}
					});
				}
			}.start();
		}
	}

	// ========================================初始化好友适配器=======================
	public void initExpandableListAdapter() {
		adapter = new MyExpandableListAdapter(YouxunActivity.this,
				expandableListView);
		setListAdapter(adapter);
	}

	/* load others user........ */
	private void loadNextListItem() {
		if (!loding) {
			loding = true;
			new Thread() {
				public void run() {
					final boolean res = getAllUsers(user.getId());
					handler.post(new Runnable() {
						public void run() {
							if (res) {
								User user = null;
								for (int i = 0; i < allUsersList.size(); i++) {
									user = allUsersList.get(i);
									allUsersAdapter.add(user);
								}
								/* 通知更新列表数据 */
								allUsersAdapter.notifyDataSetChanged();
								/* 已加载少于一页数据 */
								if ("-1".equals(page)) {
									allUserlistView.removeFooterView(footerview);
								}
								loding = false;
							} else {
								allUserlistView.removeFooterView(footerview);
								loding = true;
							}
						}
					});
				}
			}.start();
		}
	}

	public void viewAllUserList() {
		allUsersAdapter = new ImageAndTextListAdapter(this, allUsersList,
				allUserlistView);
		Log.v("YouxunActivity", "page===>>" + page);
		if (!"-1".equals(page)) {
			allUserlistView.addFooterView(footerview);
		}
		allUserlistView.setAdapter(allUsersAdapter);

		allUserlistView
				.setOnItemClickListener(new AllUserlistViewOnItemClickListener());

	}

	private String setLoginInfo() {
		String res = null;
		run = false;
		String httpUrl = "http://www.chatsvc.example:7001/isreg.do?user_imsi="
				+ imsi + "&user_imei=" + imei;
		Log.v("YouxunActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			run = true;
			res = ResolveXML.returnXML(is);
			Log.v("YouxunActivity", "res=" + res);
			if ("1".equals(res)) {
				receiveBroadCast = new ReceiveBroadCast();
				IntentFilter filter = new IntentFilter();
				filter.addAction(Constants.SIMPLEA_FLAG);
				YouxunActivity.this.registerReceiver(receiveBroadCast, filter);
				Intent simpleSetIntent = new Intent(YouxunActivity.this,
						SimpleSettingActivity.class);
				Bundle simpleSetBundle = new Bundle();
				simpleSetBundle.putString("imsi", imsi);
				simpleSetBundle.putString("imei", imei);
				simpleSetIntent.putExtras(simpleSetBundle);
				startActivity(simpleSetIntent);
			} else

			{
				loginAndReturnAll();
			}
		}
		return res;
	}

	// ==========登陆获取联系人操作========
	public void loginAndReturnAll() {
		user = login();
		run = false;
		if (user != null) {
			setUserId();
			getAllUsers(user.getId());
			run = true;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("msgnum", user.getUnMsgnum());
			intent.putExtras(bundle);
			intent.setAction(Constants.UPDATE_MESSAGE_ICON);
			YouxunActivity.this.sendBroadcast(intent);
		}
	}

	// ==========login sorcet up=========
	public void loginScoket() {
		startService(new Intent(YouxunActivity.this, ObleVelService.class));

	}

	// ===========登陆操作整合===================
	private String loginUser() {
		String res = null;
		run = false;
		String httpUrl = "http://www.chatsvc.example:7001/userlogin.do?user_imsi="
				+ imsi + "&user_imei=" + imei + "&user_cellid=" + cellId
				+ "&user_lac=" + lac + "&user_countryid=" + countryId
				+ "&user_networkid=" + networkId;
		Log.v("YouxunActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			run = true;
			HashMap map = ResolveXML.getXmlAll(is);
			if (map != null) {
				res = (String) map.get("result");
				if ("0".equals(res)) {
					page = (String) map.get("page");
					sipList = (ArrayList) map.get("sip");
					allUsersList = (List) map.get("user");
					user = (User) map.get("myself");
					setUserId();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("msgnum", user.getUnMsgnum());
					intent.putExtras(bundle);
					intent.setAction(Constants.UPDATE_MESSAGE_ICON);
					YouxunActivity.this.sendBroadcast(intent);
				} else {
					receiveBroadCast = new ReceiveBroadCast();
					IntentFilter filter = new IntentFilter();
					filter.addAction(Constants.SIMPLEA_FLAG);
					YouxunActivity.this.registerReceiver(receiveBroadCast,
							filter);
					Intent simpleSetIntent = new Intent(YouxunActivity.this,
							SimpleSettingActivity.class);
					Bundle simpleSetBundle = new Bundle();
					simpleSetBundle.putString("imsi", imsi);
					simpleSetBundle.putString("imei", imei);
					simpleSetIntent.putExtras(simpleSetBundle);
					startActivity(simpleSetIntent);
				}
			}

		}
		return res;
	}

	/*******************************************************************************
	 * Custom detect net work function function:
	 ******************************************************************************/
	public void checkReg() {
		progressDialog = ProgressDialog.show(getParent(), null,
				getString(R.string.loading), true);
		Task task = new Task();
		task.setCallback(new IAsyncTaskCallback() {
			String res;

			@Override
			public void start() {
				res = loginUser();
			}

			@Override
			public void success(Object result) {
				if (run && "0".equals(res)) {
					viewAllUserList();
					loginScoket();
					getConfig();
					sipLogin();
					progressDialog.dismiss();
				} else if (run && !("0".equals(res))) {
					progressDialog.dismiss();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							YouxunActivity.this);
					builder.setMessage("请检查网络")
							.setCancelable(false)
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											YouxunActivity.this.finish();
										}
									});
					builder.show();
					progressDialog.dismiss();
				}

			}
		});
		task.execute();

	}

	// ===========getPhone configure information========================
	private void getConfig() {
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(YouxunActivity.this).edit();
		edit.putString("username", user.getYxNumber());
		edit.putString("password", user.getPassword());
		edit.commit();
	}

	// ==========login
	public User login() {
		String httpUrl = "http://www.chatsvc.example:7001/login.do?user_imsi="
				+ imsi + "&user_imei=" + imei + "&user_cellid=" + cellId
				+ "&user_lac=" + lac + "&user_networkid=" + networkId
				+ "&user_countryid=" + countryId;
		Log.v("YouxunActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			user = ResolveXML.getXmlLocalUser(is);
		}
		return user;
	}

	// =======others user
	public boolean getAllUsers(String userId) {
		boolean res = false;
		String httpUrl = "http://www.chatsvc.example:7001/alluser.do?user_id="
				+ userId + "&page=" + page;
		Log.v("YouxunActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			HashMap hashMap = ResolveXML.getXmlAllUsers(is);
			allUsersList = (List<User>) hashMap.get("user");
			page = (String) hashMap.get("page");
			System.out.println("page====>>>>" + page);
			res = true;
			run = true;
		} else {
			page = "-1";
			run = false;
		}
		return res;
	}

	public void getView() {
		main_linearlayout = (LinearLayout) findViewById(R.id.main_linearlayout);
		allButton = (ImageButton) findViewById(R.id.nearBtn);
		friendsButton = (ImageButton) findViewById(R.id.friendsBtn);
		voiceButton = (ImageButton) findViewById(R.id.voiceBtn);
		allButton.setImageDrawable(getResources().getDrawable(
				R.drawable.neardown));
		allButton.setOnClickListener(new AllButtonListener());

		// `````````` friend tab
		friendsButton.setOnClickListener(new FriendsButtonListener());

		// ```````````voice tab
		voiceButton.setOnClickListener(new VoiceButtonListener());

		// `````````` all who around user list
		initListView();
		// ````````` friends list
		expandableListView = getExpandableListView();
		expandableListView.setSelector(android.R.color.black);
		expandableListView
				.setOnChildClickListener(new ExpandableListViewOnChildClickListener());

		findFriendButton = (ImageButton) findViewById(R.id.find_friend);
		findFriendButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.find_friend_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.find_friend);
				}
				return false;
			}
		});
		findFriendButton.setOnClickListener(new FindFriendButtonListener());
	}

	public void initListView() {
		allUserlistView = new ListView(this);
		allUserlistView.setDrawSelectorOnTop(false);
		allUserlistView.setCacheColorHint(0);
		allUserlistView.setOnScrollListener(new MyOnScrollListener());
		main_linearlayout.addView(allUserlistView);
		allUserlistView.setSelector(android.R.color.black);

		// ===onload=====
		footerview = LayoutInflater.from(this).inflate(
				R.layout.main_listview_footerview, null);
		footertextview = (TextView) footerview
				.findViewById(R.id.footer_textView);
		footerprogress = (ProgressBar) footerview
				.findViewById(R.id.footer_progress);
	}

	public void displayToast(String str) {
		Toast toast = Toast.makeText(YouxunActivity.this, str,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 350);
		toast.show();
	}

	/*
	 * 获取IMSI、CellID、LAC
	 */
	private void getMobileInfo() {
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imsi = telephonyManager.getSimSerialNumber();
		imei = telephonyManager.getDeviceId();
		opr = telephonyManager.getNetworkOperator();
		if ((opr != null) && !"".equals(opr)) {
			countryId = opr.substring(0, 3);
			networkId = opr.substring(3);
		}
		String simopr = telephonyManager.getSimOperator();
		if ((simopr != null) && !"".equals(simopr)) {
			countryId = simopr.substring(0, 3);
			networkId = simopr.substring(3);
		}
		celllistener = new PhoneStateListener() {
			/*
			 * 重写监听电话状态类的获取基站更改的方法
			 */
			@Override
			public void onCellLocationChanged(CellLocation location) {
				super.onCellLocationChanged(location);
				if (location instanceof GsmCellLocation) {
					// 获取位置信息
					GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
					if (gsmCellLocation != null) {
						cellId = gsmCellLocation.getCid();
						lac = gsmCellLocation.getLac();
					}
				} else if (location instanceof CdmaCellLocation) {
					CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
					if (cdmaCellLocation != null) {
						cellId = cdmaCellLocation.getBaseStationId();
						lac = cdmaCellLocation.getNetworkId();
					}
				}
			}
		};
		telephonyManager.listen(celllistener, PhoneStateListener.LISTEN_CELL_LOCATION);
		Log.v("YouxunActivity", "imsi=" + imsi);
		Log.v("YouxunActivity", "cellId=" + cellId);
		Log.v("YouxunActivity", "lac=" + lac);
		Log.v("YouxunActivity", "countryId=" + countryId);
		Log.v("YouxunActivity", "networkId=" + networkId);
		Log.v("YouxunActivity", "imei=" + imei);

	}

	/*
	 * get the lastest location information
	 */
	public Location getLocation(Context context) {
		Location location = null;
		LocationManager locMan = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		location = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locMan
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	public void setUserId() {
		MainTabActivity.setUserId(user.getId());
		System.out.println();
		MainTabActivity.setNickName(user.getNickName());
	}

	public void initialOther() {
		groups = new ArrayList<String>();
		childs = new ArrayList<List<User>>();

	}

	public void addItemByValue(HashMap map, String n) {
		groups.add(n);
		childs.add(friendsList);
		childs.add(compareContactList);
	}

	private void inportData() {
		new Thread() {
			public void run() {

			}
		}.start();
	}

	// ===== others method =====
	public int initFriendData() {
		int res = 0;
		run = false;
		if (("".equals(phoneNumber)) || phoneNumber == null) {
			phoneNumber = GetContactInfo();
			System.out.println("going here " + phoneNumber);
		}
		InputStream is = HttpUtil
				.getDataFormServerByPost(
						ResolveXML.setPhoneNumberListXML(user.getId(),
								phoneNumber),
						"http://www.chatsvc.example:7001/comparenumber.do");
		if (is != null) {
			run = true;
			initialOther();
			HashMap map = ResolveXML.getXmlFriendsUsers(is);
			compareContactList = (List<User>) map.get("contact");
			if (compareContactList == null) {
				compareContactList = new ArrayList<User>();
			}
			friendsList = (List<User>) map.get("friend");
			if (friendsList == null) {
				friendsList = new ArrayList<User>();
			}
			int friendSize = friendsList.size();
			int contactSize = compareContactList.size();
			addItemByValue(map, "我的好友(" + friendSize + ")");
			addItemByValue(map, "通讯录好友(" + contactSize + ")");
			res = 1;
		}
		return res;
	}

	// ===================如果是第一次================
	private String GetContactInfo() {
		phoneNumber = "";
		Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI, null,
				null, null, null);
		while (cursor.moveToNext()) {
			String phone = null;
			String contactId = cursor.getString(cursor
					.getColumnIndex(Contacts._ID));
			String name = cursor.getString(cursor
					.getColumnIndex(Contacts.DISPLAY_NAME));
			if ((name != null) && !("null".equals(name))) {
				name = Util.StringPhoneFilter(name);
			}
			Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null,
					Phone.CONTACT_ID + " = " + contactId, null, null);
			while (phones.moveToNext()) {
				phone = phones.getString(phones
						.getColumnIndex(Phone.NUMBER));
				if ((phone != null) && !("null".equals(phone))) {
					phone = Util.StringFilter(phone);
				}
			}
			phoneNumber = phoneNumber + ";" + name + "," + phone;
			phones.close();
		}
		cursor.close();
		return phoneNumber;
	}

	public boolean onKeyDown(int kCode, KeyEvent kEvent) {
		boolean handled;
		switch (kCode) {
		// ==========返回键=========
		case KeyEvent.KEYCODE_BACK:
			MainTabActivity.setTag("0");
			MainTabActivity.setFocus(1);
			page = "-1";
			run = false;
			finish();
		default:
			handled = super.onKeyDown(kCode, kEvent);
			break;

		// ========上下左右按键====
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			handled = true;
			break;
		// ====回车键==
		case KeyEvent.KEYCODE_DPAD_CENTER:
			handled = true;
			break;
		}
		return handled;
	}

	public void logout() {
	}

	// ====BroadCast Recieve======
	public class FriendReceiveBroadCast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.FRIEND_FLAG)) {
				Task task = new Task();
				task.setCallback(new IAsyncTaskCallback() {
					int res;

					@Override
					public void start() {
						res = initFriendData();
					}

					@Override
					public void success(Object result) {
						if (run && (res == 1)) {
							initExpandableListAdapter();
						}
					}
				});
				task.execute();
			}
			unregisterReceiver(friendReceiveBroadCast);
			friendReceiveBroadCast = null;
		}
	}

	public class VoiceInsterReceiveBroadCast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.VOICE_INSERT_FLAG)) {
				int imageId = Integer.parseInt(intent.getStringExtra("IMAGEID"));
				voiceContent.getText().append(Constants.mImageTags[imageId]);
			}
			unregisterReceiver(voiceInsterReceiveBroadCast);
			voiceInsterReceiveBroadCast = null;
		}
	}

	class ReceiveBroadCast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.SIMPLEA_FLAG)) {
				Task task = new Task();
				task.setCallback(new IAsyncTaskCallback() {
					@Override
					public void start() {
						loginUser();
					}

					@Override
					public void success(Object result) {
						viewAllUserList();
						allButton.setImageDrawable(getResources().getDrawable(
								R.drawable.neardown));
						getConfig();
						sipLogin();
						loginScoket();
					}
				});
				task.execute();
			}

			unregisterReceiver(receiveBroadCast);
		}
	}

	// ======================group and child=========================
	class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;
		Context mContext;
		private AsyncImageLoader asyncImageLoader;
		private ExpandableListView expandableListView;

		public MyExpandableListAdapter(Context c,
				ExpandableListView expandableListView) {
			this.expandableListView = expandableListView;
			mInflater = LayoutInflater.from(c);
			mContext = c;
			asyncImageLoader = new AsyncImageLoader();
		}

		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final int mGroupPosition = groupPosition;
			View rowView = convertView;
			ViewCache viewCache;
			// ==快速滚动========
			if (rowView == null) {
				// 获取listview中的一行
				rowView = mInflater.inflate(R.layout.user_row, null);
				// 获取list中的元素
				viewCache = new ViewCache(rowView);
				rowView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) rowView.getTag();
			}
			User user = childs.get(groupPosition).get(childPosition);
			// 异步加载图片==头像======
			ImageView imageView = viewCache.getImageView();
			String imageUrl = user.getPhotoSmall();
			imageView.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) expandableListView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage == null) {
				if ("0".equals(user.getSex())) {
					imageView
							.setImageResource(R.drawable.default_image_m);
				} else {
					imageView
							.setImageResource(R.drawable.default_image_f);
				}

			} else {

				imageView.setImageDrawable(cachedImage);
			}
			// 设置昵称
			TextView nickName = viewCache.getNickName();
			String vnickName = user.getNickName();
			nickName.setText(vnickName);
			// 设置用户的描述
			TextView description = viewCache.getDescription();
			String vdescription = user.getDescription();
			description.setText(vdescription);
			// 设置用户的本地
			TextView location = viewCache.getLocation();
			String vlocation = user.getLocation();
			location.setText(vlocation);

			// 设置是否在线
			ImageView onlineImageView = viewCache.getImgOnline();

			if ("1".equals(user.getOnline())) {
				onlineImageView.setImageResource(R.drawable.online);
			} else {
				onlineImageView.setImageResource(R.drawable.unonline);
			}
			// 用户年龄
			TextView age = viewCache.getAge();
			age.setText(user.getAge() + "岁");
			// 性别是男还是女
			ImageView imgsex = viewCache.getImgSex();
			if ("0".equals(user.getSex())) {
				imgsex.setImageResource(R.drawable.img_sex_m);
			} else {
				imgsex.setImageResource(R.drawable.img_sex_f);
			}

			// 点击某一个头像的时候
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle userBundle = new Bundle();
					intent.putExtra("flag", "0");
					if (mGroupPosition == 0) {
						// 设置我的好友的广播接收
						MainTabActivity.setTag("10");
						if (friendReceiveBroadCast != null)
							unregisterReceiver(friendReceiveBroadCast);
						friendReceiveBroadCast = new FriendReceiveBroadCast();
						IntentFilter filter = new IntentFilter();
						filter.addAction(Constants.FRIEND_FLAG);
						YouxunActivity.this.registerReceiver(
								friendReceiveBroadCast, filter);
						userBundle.putString("source", "2");
					} else {
						userBundle.putString("source", "3");
					}
					userBundle.putString("mid", MainTabActivity.getCurrentUserId());
					userBundle.putString("fid", user.getId());
					userBundle.putString("photoSmall1", user.getPhotoSmall());
					userBundle.putString("photoSmall2", user.getPhotoSmall1());
					userBundle.putString("photoSmall3", user.getPhotoSmall2());
					userBundle.putString("photoSmall4", user.getPhotoSmall3());
					userBundle.putString("photoBig1", user.getPhotoBig());
					userBundle.putString("photoBig2", user.getPhotoBig1());
					userBundle.putString("photoBig3", user.getPhotoBig2());
					userBundle.putString("photoBig4", user.getPhotoBig3());
					userBundle.putString("name", user.getNickName());
					userBundle.putString("number", user.getYxNumber());
					userBundle.putString("sex", user.getSex());
					userBundle.putString("age", user.getAge());
					userBundle.putString("city", user.getLivecity());
					userBundle.putString("marry", user.getMarry());
					userBundle.putString("online", user.getOnline());
					userBundle.putString("purpose", user.getPurpose());
					userBundle.putString("description", user.getDescription());
					userBundle.putString("userNickName", MainTabActivity.getNickName());

					userBundle.putString("identity", user.getMedalIdentity());
					userBundle.putString("progress", user.getMedalProgress());
					userBundle.putString("perseverance",
							user.getMedalPerseverance());
					userBundle.putString("friends", user.getMedalFriends());
					userBundle.putString("momentum", user.getMedalMomentum());
					userBundle.putString("style", user.getMedalStyle());
					userBundle.putString("ziliao", user.getZiliao());
					intent.putExtras(userBundle);
					intent.setClass(mContext, ViewUserActivity.class);
					mContext.startActivity(intent);
				}
			});
			return rowView;
		}

		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			TextView textView;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.group, null);
				textView = (TextView) convertView.findViewById(R.id.groupTo);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			textView.setText(getGroup(groupPosition).toString());
			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	// ======================listener==================
	class AllButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			if (focus != 1) {
				focus = 1;
				allButton.setImageDrawable(getResources().getDrawable(
						R.drawable.neardown));
				friendsButton.setImageDrawable(getResources().getDrawable(
						R.drawable.newup));
				voiceButton.setImageDrawable(getResources().getDrawable(
						R.drawable.favup));
				main_linearlayout.removeAllViews();
				initListView();
				progressDialog = ProgressDialog.show(YouxunActivity.this,
						null, "正在加载信息......", true);
				Task task = new Task();
				task.setCallback(new IAsyncTaskCallback() {
					@Override
					public void start() {
						page = "1";
						getAllUsers(user.getId());
					}

					@Override
					public void success(Object result) {
						if (run) {
							viewAllUserList();
							progressDialog.dismiss();
						} else {
							displayToast(getString(R.string.connection));
							progressDialog.dismiss();
						}
					}
				});
				task.execute();
			}
		}
	}

	class ExpandableListViewOnChildClickListener implements
			ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			if (groupPosition == 0) {
				Intent frendIntent = new Intent();
				Bundle frendBundle = new Bundle();
				User fUser = friendsList.get(childPosition);
				frendBundle.putString("userid", user.getId());
				frendBundle.putString("friendid", fUser.getId());
				frendBundle.putString("friendnickname", fUser.getNickName());
				frendBundle.putString("userNickName", user.getNickName());

				frendBundle.putString("friendyxnumber", fUser.getYxNumber());
				frendIntent.putExtras(frendBundle);
				frendIntent.setClass(YouxunActivity.this,
						MessageViewActivity.class);
				YouxunActivity.this.startActivity(frendIntent);
			}

			if (groupPosition == 1) {
				User cUser = compareContactList.get(childPosition);
				Intent contactIntent = new Intent();
				contactIntent.setClass(YouxunActivity.this,
						ViewUserActivity.class);
				Bundle contactBundle = new Bundle();
				contactBundle.putString("userid", user.getId());
				contactBundle.putString("friendid", cUser.getId());
				contactBundle.putString("friendnickname", cUser.getNickName());
				contactBundle.putString("userNickName", user.getNickName());
				contactBundle.putString("friendyxnumber", cUser.getYxNumber());
				contactIntent.putExtras(contactBundle);
				contactIntent.setClass(YouxunActivity.this,
						MessageViewActivity.class);
				YouxunActivity.this.startActivity(contactIntent);
			}

			return false;
		}
	}

	class FriendsButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			if (focus != 2) {
				focus = 2;
				friendsButton.setImageDrawable(getResources().getDrawable(
						R.drawable.newdown));
				voiceButton.setImageDrawable(getResources().getDrawable(
						R.drawable.favup));
				allButton.setImageDrawable(getResources().getDrawable(
						R.drawable.nearup));
				allUsersAdapter.clear();
				main_linearlayout.removeAllViews();
				main_linearlayout.addView(expandableListView);

				// ====初始化内容===
				progressDialog = ProgressDialog.show(YouxunActivity.this,
						null, "正在加载信息......", true);

				// ===多线程===中的任务
				Task task = new Task();
				task.setCallback(new IAsyncTaskCallback() {
					int res;

					@Override
					public void start() {
						res = initFriendData();
					}

					@Override
					public void success(Object result) {
						if (run && res == 1) {
							initExpandableListAdapter();
							progressDialog.dismiss();
						} else {
							progressDialog.dismiss();
						}

					}
				});
				task.execute();
			}
		}
	}

	class VoiceButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			if (focus != 3) {
				focus = 3;
				voiceButton.setImageDrawable(getResources().getDrawable(
						R.drawable.favdown));
				allButton.setImageDrawable(getResources().getDrawable(
						R.drawable.nearup));
				friendsButton.setImageDrawable(getResources().getDrawable(
						R.drawable.newup));
				allUsersAdapter.clear();
				main_linearlayout.removeAllViews();
				initVoiceUI();
				progressDialog = ProgressDialog.show(YouxunActivity.this,
						null, "正在加载信息......", true);
				Task task = new Task();
				task.setCallback(new IAsyncTaskCallback() {
					@Override
					public void start() {
						voice_page = "1";
						getVoiceData();
					}

					@Override
					public void success(Object result) {
						if (run) {
							initVoiceListView();
							progressDialog.dismiss();
						} else {
							progressDialog.dismiss();
						}
					}
				});
				task.execute();
			}

		}

	}

	class FindFriendButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent findIntent = new Intent();
			findIntent.setClass(YouxunActivity.this, FindFriendActivity.class);
			YouxunActivity.this.startActivity(findIntent);
		}
	}

	class VoiceListOnScrollListener implements AbsListView.OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!"-1".equals(voice_page) && !voiceloding) {
						loadNextVoiceListItem();
						Log.v("YouxunActivity", voice_page);
						Log.v("YouxunActivity", "loadNextVoiceListItem");
					}
				}

			}
		}
	}

	class MyOnScrollListener implements AbsListView.OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!"-1".equals(page) && !loding) {
						loadNextListItem();
						Log.v("YouxunActivity", "loadNextListItem");
					}
				}

			}
		}
	}

	class VoiceUserListViewOnItemClickListener implements
			AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MessageBean msgBean = (MessageBean) voiceListAdapter.getItem(position);
			if (!msgBean.getUserId().equals(MainTabActivity.getCurrentUserId())) {
				Intent msgIntent = new Intent();
				msgIntent.setClass(YouxunActivity.this,
						MessageViewActivity.class);
				Bundle msgViewBundle = new Bundle();
				msgViewBundle
						.putString("friendnickname", msgBean.getNickName());
				msgViewBundle.putString("userid", MainTabActivity.getCurrentUserId());
				msgViewBundle.putString("friendid", msgBean.getUserId());
				msgViewBundle.putString("userNickName",
						MainTabActivity.getNickName());
				msgViewBundle.putString("friendyxnumber", msgBean.getYxnumber());
				msgIntent.putExtras(msgViewBundle);
				YouxunActivity.this.startActivity(msgIntent);
			}
		}

	}

	// ======================all who around list widget=========================
	class AllUserlistViewOnItemClickListener implements
			AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent userIntent = new Intent();
			userIntent.setClass(YouxunActivity.this, MessageViewActivity.class);
			Bundle userBundle = new Bundle();
			User vUser = allUsersAdapter.getItem(position);
			userBundle.putString("userid", user.getId());
			userBundle.putString("friendid", vUser.getId());
			userBundle.putString("friendnickname", vUser.getNickName());
			userBundle.putString("userNickName", user.getNickName());
			userBundle.putString("friendyxnumber", vUser.getYxNumber());
			userIntent.putExtras(userBundle);
			YouxunActivity.this.startActivity(userIntent);
		}
	}

}
