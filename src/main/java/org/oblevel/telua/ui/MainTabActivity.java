package org.oblevel.telua.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.oblevel.util.Constants;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.oblevel.telua.R;

/**
 * 主界面四个TAB页
 */
public class MainTabActivity extends TabActivity {

    private static final String TAB_TAG_YOUUXN = "tab_tag_youxuntab";
    private static final String TAB_TAG_MESSAGE = "tab_tag_message";
    private static final String TAB_TAG_INFO = "tab_tag_info";
    private static final String TAB_TAG_MORE = "tab_tag_more";
    
    private Intent mHomeIntent;
    private Intent mMessageIntent;
    private Intent mInfoIntent;
    private Intent mMoreIntent;
    
    private ImageView imgHomeview;     //优讯
    private ImageView imgMessageview;  //消息
    private ImageView imgMyinfoiew;    //我信息
    private ImageView imgSettingview;  //设置
    
    private TabHost mTabHost;
    
    private int click=0;                 //区分按的是哪个图标
    private static String userId;         //用户ID跨界面使用
    private static String nickName;       //当前用户昵称
    private static Socket mSocket;           //创建Socket
    private static BufferedReader mBufferedReader; //读数据
    private static PrintWriter mPrintWriter;   //写数据
    private static boolean flag = true;     //读取消息标识
    private static String mReturnMSG=null;  //接收服务器数据
    private static boolean loginStatu = false;  //登陆标识，true登陆，false未登陆
    private static String tag;
    
    String msgNum="0";  //消息的条数
    private RelativeLayout msgRelativeLayout; //消息提示最外层布局，、用于显示隐藏
    private static int focus=0;
    private static String friendName ;  //对好友进行操作时获取好友的名称
    private static String friendNumber; //对好友进行操作时获取好友的号码
    private static boolean receiver = false; //标记广播是否注册（注册前先判断）
    private ReceiveBroadCast receiveBroadCast;  //接收MessageActivity发来的消息数量广播
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_tab);
        
        //首页四个图标
        imgHomeview = (ImageView)findViewById(R.id.home_icon);
        imgMessageview = (ImageView)findViewById(R.id.message_icon);
        imgMyinfoiew = (ImageView)findViewById(R.id.myinfo_icon);
        imgSettingview = (ImageView)findViewById(R.id.setting_icon);
        
        //优讯
        imgHomeview.setOnClickListener(new HomeImgListener());
        //消息
        imgMessageview.setOnClickListener(new MessageImgListener());
        //个人信息
        imgMyinfoiew.setOnClickListener(new MyinfoImgListener());
        //设置
        imgSettingview.setOnClickListener(new SettingImgListener());
        
        //通知布局
        msgRelativeLayout = (RelativeLayout)findViewById(R.id.main_tab_notify_bg);
        
        prepareIntent();
        
        setupIntent();
        
        //注册
        register();
    }
    
    public void onResume(){
    	super.onResume();
    	
    	if(Receiver.call_state!=0){
    		Receiver.moveTop();
    	}
    }
    
    /**
     * 优讯图标监听
     * 
     *
     */
    class HomeImgListener implements View.OnClickListener{

        public void onClick(View v) {
            if(click != 0){
                click = 0;
                mTabHost.setCurrentTabByTag(TAB_TAG_YOUUXN);
                Log.v("MainTabActivity", TAB_TAG_YOUUXN);
                if(!"0".equals(msgNum)){
                msgRelativeLayout.setVisibility(View.VISIBLE);
                TextView tt=(TextView)findViewById(R.id.main_tab_notify); 
                tt.setText(msgNum);
                }
            }
        }
    }
    
    /**
     * 消息图标监听
     * 
     *
     */
    class MessageImgListener implements View.OnClickListener{

        public void onClick(View v) {
            if(click != 1){
                click = 1;
                mTabHost.setCurrentTabByTag(TAB_TAG_MESSAGE);
                Log.v("MainTabActivity", TAB_TAG_MESSAGE);
                
                if(!"0".equals(msgNum)){ 
                msgRelativeLayout.setVisibility(View.VISIBLE);
                TextView tt=(TextView)findViewById(R.id.main_tab_notify); 
                tt.setText(msgNum);
                }
            }
        }
    }
    
    /**
     * 我信息图标监听
     * 
     *
     */
    class MyinfoImgListener implements View.OnClickListener{

        public void onClick(View v) {
            if(click != 2){
                click = 2;
                mTabHost.setCurrentTabByTag(TAB_TAG_INFO);
                Log.v("MainTabActivity", TAB_TAG_INFO);
                
                if(!"0".equals(msgNum)){
                msgRelativeLayout.setVisibility(View.VISIBLE);
                TextView tt=(TextView)findViewById(R.id.main_tab_notify); 
                tt.setText(msgNum);
                }
            }
        }
    }
    
    /**
     * 设置图标监听
     * 
     *
     */
    class SettingImgListener implements View.OnClickListener{

        public void onClick(View v) {
            if(click != 3){
                click = 3;
                mTabHost.setCurrentTabByTag(TAB_TAG_MORE);
                Log.v("MainTabActivity", TAB_TAG_MORE);
                
                if(!"0".equals(msgNum)){
                msgRelativeLayout.setVisibility(View.VISIBLE);
                TextView tt=(TextView)findViewById(R.id.main_tab_notify); 
                tt.setText(msgNum);
                }
            }
        }
    }

    /**
     * 创建Intent
     */
    private void prepareIntent(){
    	mHomeIntent =new Intent(this, YouxunActivity.class);
        mMessageIntent = new Intent(this, MessageActivity.class);
        mInfoIntent = new Intent(this, MySettingViewActivity.class);
        mMoreIntent = new Intent(this, SystemSettingActivity.class);
    }
    
    /**
     * 创建切换
     */
    private void setupIntent(){
        this.mTabHost = getTabHost();
        mTabHost.addTab(buildTabSpec(TAB_TAG_YOUUXN, R.string.age, R.drawable.icon_1_n,mHomeIntent));
        mTabHost.addTab(buildTabSpec(TAB_TAG_INFO, R.string.main_my_info, R.drawable.icon_2_n,mInfoIntent));
        mTabHost.addTab(buildTabSpec(TAB_TAG_MESSAGE, R.string.main_message, R.drawable.icon_3_n,mMessageIntent));
        mTabHost.addTab(buildTabSpec(TAB_TAG_MORE, R.string.main_more, R.drawable.icon_4_n,mMoreIntent));
    }
    
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),getResources().getDrawable(resIcon)).setContent(content);
    }
    
    public static String getCurrentUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        MainTabActivity.userId = userId;
    }
    
    public static String getNickName() {
        return nickName;
    }

    public static void setNickName(String nickName) {
        MainTabActivity.nickName = nickName;
    }

    public static Socket getMSocket() {
        return mSocket;
    }

    public static void setMSocket(Socket socket) {
        mSocket = socket;
    }

    public static BufferedReader getMBufferedReader() {
        return mBufferedReader;
    }

    public static void setMBufferedReader(BufferedReader bufferedReader) {
        mBufferedReader = bufferedReader;
    }

    public static PrintWriter getMPrintWriter() {
        return mPrintWriter;
    }

    public static void setMPrintWriter(PrintWriter printWriter) {
        mPrintWriter = printWriter;
    }
    
    public static boolean isFlag() {
        return flag;
    }

    public static void setFlag(boolean flag) {
        MainTabActivity.flag = flag;
    }


    public static String getMReturnMSG() {
        return mReturnMSG;
    }

    public static void setMReturnMSG(String returnMSG) {
        mReturnMSG = returnMSG;
    }

    public static boolean isLoginStatu() {
        return loginStatu;
    }

    public static void setLoginStatu(boolean loginStatu) {
        MainTabActivity.loginStatu = loginStatu;
    }

    public static String getTag() {
        return tag;
    }

    public static void setTag(String tag) {
        MainTabActivity.tag = tag;
    }
   
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiveBroadCast);
    }

    /**
     * 注册广播
     */
    private void register(){
        receiveBroadCast=new ReceiveBroadCast();
        //注册广播，接收通知
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.UPDATE_MESSAGE_ICON);
        this.registerReceiver(receiveBroadCast, filter);
    }

    public static int getFocus() {
        return focus;
    }

    public static void setFocus(int focus) {
        MainTabActivity.focus = focus;
    }
    
    public static String getFriendName() {
        return friendName;
    }

    public static void setFriendName(String friendName) {
        MainTabActivity.friendName = friendName;
    }

    public static String getFriendNumber() {
        return friendNumber;
    }

    public static void setFriendNumber(String friendNumber) {
        MainTabActivity.friendNumber = friendNumber;
    }

    public static boolean isReceiver() {
        return receiver;
    }

    public static void setReceiver(boolean receiver) {
        MainTabActivity.receiver = receiver;
    }

    /**
     * 广播接收
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(Constants.UPDATE_MESSAGE_ICON)){
                Bundle bundle=intent.getExtras();
                //消息图标上的即时消息数量
                msgNum=bundle.getString("msgnum");
                 if(!"0".equals(msgNum)){
                     msgRelativeLayout.setVisibility(View.VISIBLE);
                     TextView tt=(TextView)findViewById(R.id.main_tab_notify);
                     tt.setText(msgNum);
                  }else{
                      msgRelativeLayout.setVisibility(View.GONE);
                  }

            }
            MainTabActivity.this.unregisterReceiver(receiveBroadCast);
            MainTabActivity.this.register();
            
        }
        
    }

}
