/*
 * Static values shared across the app: log tags, broadcast actions, server endpoints,
 * query-parameter fragments and emoticon resources. Most endpoints end in ? and every parameter
 * name ends in =, so a URL is formed by plain concatenation. For example, USER_INFO_HOST + USER_ID
 * + "7" gives HOST followed by userinfo.do?user_id=7. Nothing here encodes values, so any escaping
 * of parameter text is up to the caller.
 */
package com.oblevel.util;

import org.oblevel.telua.R;

/**
 * 接口地址
 * 类中存放系统中所用到的常量值
 * 
 */
public class Constants {

	/**
	 * These tags are passed to android.util.Log; HttpUtil logs its non-200 status message under
	 * HTTPUTIL_TAG.
	 */
	public static final String HTTPUTIL_TAG = "HttpUtil";
	public static final String MESSAGE_TAG = "MessageActivity";
	public static final String YOUXUNACTIVITY_TAG = "YouxunActivity";
	public static final String MYSET_INFO_TAG = "MessageActivity";
	public static final String MESSAGE_VIEW_TAG = "MessageActivity";
	public static final String MAIN_TAB_TAG = "MainTabActivity";
	public static final String SYSTEM_SETTING_TAG = "SystemSettingActivity";
	public static final String VIEW_USER_TAG = "ViewUserActivity";
	public static final String VIEW_PHOTO_TAG = "ViewPhotoActivity";
	public static final String SIMPLEACTIVITY_TAG = "SimpleSettingActivity";
	public static final String FIND_FRIEND_TAG = "FindFriendActivity";
	/**
	 * This is a literal with the same text as HOST, not derived from it, so changing HOST does not
	 * move image URLs.
	 */
	public static final String IMAGE_HOST = "http://www.chatapp.example:7001/";

	public static final String INTENT_FACE = "org.oblevel.telua.ui.expression";
	/**
	 * The prolog declares UTF-8, which matches the UTF-8 StringEntity that
	 * HttpUtil.getDataFormServerByPost sends, so a body that starts with this header agrees with
	 * its actual encoding.
	 */
	public static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * This is a literal rather than HOST plus a path, so it must be edited separately when the
	 * server base changes; the same holds for EXIT_HOST.
	 */
	public static final String LOGIN_HOST = "http://www.chatapp.example:7001/login.do?";

	// Socket连接信息
	public static final String SOCKET_SERVER_IP = "203.0.113.10";
	/**
	 * The socket target is a bare address and port, kept apart from HOST, so changing the HTTP
	 * base leaves the socket connection unchanged.
	 */
	public static final int SOCKET_SERVER_PORT = 54321;
	
	//广播
	public static final String MESSAGE_FLAG = "org.oblevel.telua.ui.messageFlag";
	/**
	 * Sender and receiver must use identical text for a broadcast to match. Unlike the others,
	 * EXIT_CALL_NOTIFY, VOICE_NOTIFY and EXIT_VOICE_NOTIFY carry no package prefix.
	 */
	public static final String MESSAGE_ADAPTER_FLAG = "org.oblevel.telua.ui.messageAdapterFlag";
	public static final String FRIEND_FLAG = "org.oblevel.telua.ui.friend";
	public static final String EDIT_FLAG = "org.oblevel.telua.ui.mysetFlag";
	public static final String UPDATE_MESSAGE_ICON = "org.oblevel.telua.ui.updademessageicon";
	public static final String UPDATE_MESSAGE_ICON_ONCE = "org.oblevel.telua.ui.updadeMsgIocnOnce";
	public static final String VOICE_INSERT_FLAG = "org.oblevel.telua.ui.voiceinsert";
	public static final String SIMPLEA_FLAG = "org.oblevel.telua.ui.broadCastFlag";
	public static final String EXIT_CALL_NOTIFY = "exitcallnotify";
	public static final String MESSAGE_STATUS_FLAG = "org.oblevel.telua.ui.msgStatusFlag";
	public static final String MESSAGE_RECEIVE_FLAG = "org.oblevel.telua.ui.msgReceiveFlag";
	public static final String VOICE_NOTIFY = "voicenotify";
	public static final String EXIT_VOICE_NOTIFY = "exitvoicenotify";

	///////////////////////// HOST ///////////////////////
	public static final String HOST = "http://www.chatapp.example:7001/";
	
	/**
	 * Each endpoint is HOST plus a path, fixed when the class loads. FRIENDS_HOST,
	 * IMPORT_DATA_HOST, FEEDBACK_HOST and SIP_HOST end without ?, unlike the rest.
	 */
	public static final String REG_HOST = HOST +"isreg.do?";
	public static final String FRIENDS_HOST = HOST + "comparenumber.do";
	public static final String USER_IMAGE_HOST = HOST + "uploadphoto.do?";
	public static final String USER_EDIT_HOST = HOST + "updateuser.do?";
	public static final String LOGIN_USER_HOST = HOST +"userlogin.do?";
	public static final String SIMPLESBMIT_HOST = HOST +"register.do?";
	public static final String GET_FRIENDNAME_HOST = HOST +"getname.do?";
	public static final String SERCH_USER_HOST = HOST +"searchuser.do?";
	public static final String ADD_FRIENDS_HOST = HOST +"addfriend.do?";
	public static final String IMPORT_DATA_HOST = HOST + "importdata.do";
	public static final String USER_INFO_HOST = HOST+"userinfo.do?";
	public static final String CONTACT_FRIEND_HOST = HOST +"contactfriends.do?";
	public static final String IS_FRIENDS_HOST = HOST +"whetherfriend.do?";
	public static final String VOICE_HOST = HOST +"sendchat.do?";
	public static final String VOICE_LIST_HOST = HOST +"chatsquarelist.do?";
	public static final String DELETE_FRIENDS_HOST = HOST +"deletefriend.do?";
	public static final String FEEDBACK_HOST = HOST +"getfeedback.do";
	public static final String MESSAGE_HOST = HOST +"chatmessagelist.do?";
	public static final String UNREADE_MESSAGE_HOST = HOST +"chatmessages.do?";
	public static final String VOICE_LIST_PAGE_HOST = HOST +"chatsquarepagelist.do?";
	public static final String ALL_USERS_HOST = HOST +"alluser.do?";
	public static final String CHECK_UPDATE_HOST = HOST + "getversion.do?" ;
	public static final String SIP_HOST = HOST + "getsip.do";
	
	public static final String EXIT_HOST = "http://www.chatapp.example:7001/exit.do?";
	
	/**
	 * 地址连接参数
	 */
	public static final String FRIEND_NUMBER = "yx_number=";
	/**
	 * Each value follows its name directly, and pairs are joined with AND. For example,
	 * FRIEND_NUMBER + "12" + AND + USER_ID + "3" yields yx_number=12&user_id=3.
	 */
	public static final String NUMBER = "number=";
	public static final String USER_ID = "user_id=";
	public static final String CONTENT = "condition=";
	public static final String VOICE_CONTENT = "content=";
	public static final String FRIEND_ID = "friend_id=";
	public static final String AND = "&";
	public static final String USER_SEX = "user_sex=";  //性别
	public static final String USER_AGE = "user_age="; // 年龄
	public static final String USER_LIVECITY = "user_livecity="; // 地点
	public static final String USER_OS = "user_os="; // 操作系统
	public static final String USER_CELLID = "user_cellid="; // CellId
	public static final String USER_NETWORKID = "user_networkid="; // 网络ID
	public static final String USER_COUNTRYID = "user_countryid="; // 地区ID
	public static final String USER_LAC = "user_lac="; // Lac
	public static final String USER_MOBILEPHONE = "user_mobilephone="; // 移动手机号
	public static final String USER_IMEI = "user_imei="; // Imei
	public static final String USER_IMSI = "user_imsi="; // Imsi
	public static final String USER_DESC = "user_description="; // 个人描述
	public static final String USER_MARRY = "user_marry="; // 婚否
	public static final String USER_NICKNAME = "user_nickname="; // 昵称
	public static final String USER_IMG = "img_id=";
	public static final String DEFAULT_USER_OS = "2";
	public static final String USER_PURPOSE = "user_purpose=";
	public static final String USER_PAGR = "page=";
	
	public static final String KEY = "key.ini";
	
	/**
	 * Drawables img1 to img32 give 32 entries. final fixes only the array reference, so an element
	 * can still be reassigned for every reader.
	 */
	public static final Integer[] mImageIds = { R.drawable.img1, R.drawable.img2,
		R.drawable.img3, R.drawable.img4, R.drawable.img5, R.drawable.img6,
		R.drawable.img7, R.drawable.img8, R.drawable.img9, R.drawable.img10,
		R.drawable.img11, R.drawable.img12, R.drawable.img13,
		R.drawable.img14, R.drawable.img15, R.drawable.img16,
		R.drawable.img17, R.drawable.img18, R.drawable.img19,
		R.drawable.img20, R.drawable.img21, R.drawable.img22,
		R.drawable.img23, R.drawable.img24, R.drawable.img25,
		R.drawable.img26, R.drawable.img27, R.drawable.img28,
		R.drawable.img29, R.drawable.img30, R.drawable.img31,R.drawable.img32};
	
	/**
	 * There are also 32 text tags here. The tag at index i shares its index with mImageIds[i], so
	 * adding or removing one means editing both arrays at the same position.
	 */
	public static final String[] mImageTags = { ":)","(pz)", "(se)", "(fd)", "(dy)",
		     "(ll)", "(hx)", ":-#", ":(", "(ku)", ":$", 
		     "(zk)", "+o(", 
		"(tx)", "(ka)", "(by)", "(/fd)", "(dm)",
		"(yw)", "(xu)",  ":s",  "(lh)",  "(sa)",   "(kl)", "(zhh)",
		"(yhh)",
		"(hq)", "(bs)", "(wq)", "(zs)", "(/hx)", "(qq)"
		};

	
}
