package org.oblevel.telua.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.oblevel.adapter.MessageListAdapter;
import com.oblevel.bean.MessageBean;
import com.oblevel.loading.IAsyncTaskCallback;
import com.oblevel.loading.Task;
import com.oblevel.util.Constants;
import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;
import com.oblevel.util.Util;

import java.io.InputStream;
import java.util.List;

import org.oblevel.telua.R;

public class MessageActivity extends Activity{

	private ListView msgListView;
	private List<MessageBean> msgList;
	private ReceiveBroadMsgCast receiveBroadMsgCast;
	static ReceiveBroadAdapterCast receiveBroadAdapterCast;
	private ProgressDialog progressDialog;
	private static MessageListAdapter msgAdapter;
	private String userId;
	private String userNickName;
    private boolean  run=false;
	Handler handler = new Handler(); 
	
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
	     setContentView(R.layout.message_list);
	     
	     msgListView=(ListView)findViewById(R.id.msgListView);
	     msgListView.setSelector(android.R.color.black);
	     
	     MainTabActivity.setTag("2");
	     
	     userId =MainTabActivity.getCurrentUserId();//获取登陆成功返回的当前用户id 
	     userNickName =MainTabActivity.getNickName();
		
		 progressDialog=ProgressDialog.show(this, null, getString(R.string.loading), true);
		 
		 //从服务器获取消息列表信息
		 Task task=new Task();
		 task.setCallback(new IAsyncTaskCallback(){
				public void start(){
					getMsgFromServer(userId);
				}
				public void success(Object result){
					if(run){
						setListView();	
						progressDialog.dismiss();
					}else{
						progressDialog.dismiss();
						displayToast(getString(R.string.connection));
					}
				}
		 });
		 task.execute();
		 
		 System.out.println("isReceiver==="+MainTabActivity.isReceiver());
		 if(!MainTabActivity.isReceiver()){
	     register();
		 }
	}
	
	/**
	 * 设置listView显示
	 */
	public void setListView(){
		//配置适配器
		msgAdapter=new MessageListAdapter(this,msgList,msgListView);
		msgListView.setAdapter(msgAdapter);
	    //每一项的点击事件
	     msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent msgIntent = new Intent();
						msgIntent.setClass(MessageActivity.this, MessageViewActivity.class);
					    Bundle  msgViewBundle = new Bundle();
						MessageBean msgBean=msgList.get(position);
						
						//传递给聊天详细界面的参数
					    msgViewBundle.putString("friendnickname", msgBean.getNickName()); //好友昵称
					    msgViewBundle.putString("userid",userId);  //当前登陆账号userId
					    msgViewBundle.putString("friendid",msgBean.getUserId());  //好友userId
					    msgViewBundle.putString("userNickName", userNickName);//当前登陆账号昵称
					    msgViewBundle.putString("friendyxnumber", msgBean.getYxnumber());
					    msgIntent.putExtras(msgViewBundle);  
					    
						//注册广播，接收通知刷新MainTabActivity数据
						if(receiveBroadMsgCast!=null)
							unregisterReceiver(receiveBroadMsgCast);
					    receiveBroadMsgCast=new ReceiveBroadMsgCast();
						IntentFilter filter = new IntentFilter();
						filter.addAction(Constants.MESSAGE_FLAG);
						MessageActivity.this.registerReceiver(receiveBroadMsgCast, filter);
						
					    startActivity(msgIntent);
						
					}
			});

	}
	
	/**
	 * 注册广播
	 */
	private void register(){
		receiveBroadAdapterCast=new ReceiveBroadAdapterCast();
		//注册广播，接收新消息通知刷新数据列表
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.MESSAGE_ADAPTER_FLAG);
		this.registerReceiver(receiveBroadAdapterCast, filter);
	    MainTabActivity.setReceiver(true);
	}
	
	/**
	 * 从服务器获取数据
	 * @param id
	 */
	private void getMsgFromServer(String id){
		 String httpUrl = "http://www.chat-service.example:7001/chatmessagelist.do?user_id="+id;//获取即时消息列表的URL   生产
		Log.v("YouxunActivity", httpUrl);
	    InputStream  is=HttpUtil.getDataFormServer(httpUrl);
	    if(is!=null){
	    	run=true;
		    //解析XML文件
		    msgList=ResolveXML.getMsgXmlList(is);
	    }
	}
	
	public void displayToast(String text){
		 Toast toast=Toast.makeText(this, text, Toast.LENGTH_SHORT);
		 
		 toast.setGravity(Gravity.TOP, 0, 320);
		 toast.show();
	}
	
	protected void onDestroy(){
		super.onDestroy();
		unregister();
		if(receiveBroadMsgCast!=null)
			unregisterReceiver(receiveBroadMsgCast);
		msgAdapter=null;
	}

	/**
	 * 注销
	 */
	public void unregister(){
		
		if(receiveBroadAdapterCast != null){
			this.unregisterReceiver(receiveBroadAdapterCast);
			MainTabActivity.setReceiver(false);
		}
	}
	
	 /**
     * 用于关闭Activity
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	
            	MainTabActivity.setTag("0");
      	       MainTabActivity.setFocus(1);
            	
                finish();
  
                break;
        }
        return super.onKeyDown(keyCode, event);

    }
    
    public class ReceiveBroadMsgCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(Constants.MESSAGE_FLAG)){

				progressDialog=ProgressDialog.show(MessageActivity.this, null, "正在加载信息......", true);
				
				Thread thread = new Thread() {

					public void run() {
						String httpUrl = "http://www.chat-service.example:7001/chatmessagelist.do?user_id="+userId;//获取即时消息列表的URL   生产
						Log.v("YouxunActivity", httpUrl);
					    final InputStream  is=HttpUtil.getDataFormServer(httpUrl);
					    
					    //更新页面显示不能在子线程中，用handler.post通知主线程
					    handler.post(new Runnable() {
							public void run() {
								
								if(is!=null){
							    	run=true;
								    //解析XML文件
								    msgList=ResolveXML.getMsgXmlList(is);
							     
								    MessageListAdapter msgAdapter=MessageActivity.msgAdapter;
		    	    			    //更新适配器,动态加载
									msgAdapter.clear();
									
									int msgnumber=0;
									for(int i=0;i<msgList.size();i++){
										msgAdapter.add(msgList.get(i));
										MessageBean msgbean=msgList.get(i);
										int count=Integer.parseInt(msgbean.getCount());
						    			  msgnumber+=count;
									}
									
									//更新图标上的信件数
					    			Intent intent=new Intent();
					    			Bundle bundle=new Bundle();
					    		    bundle.putString("msgnum",msgnumber+""); 
					    		    
					    	        intent.putExtras(bundle);//进行打包,发送给MainTabActivity
					    			intent.setAction(Constants.UPDATE_MESSAGE_ICON);
					    			sendBroadcast(intent);	
						    	
								}
								progressDialog.dismiss();
							} 
						});
					}
				};
				thread.start();
			}
			 unregisterReceiver(receiveBroadMsgCast);
			 receiveBroadMsgCast=null;
		}
    	
    }
    
    /**
     * 刷新消息列表的广播
     *
     */
    class ReceiveBroadAdapterCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(Constants.MESSAGE_ADAPTER_FLAG)){
				Thread thread = new Thread() {

					public void run() {
						
						String httpUrl = "http://www.chat-service.example:7001/chatmessagelist.do?user_id="+userId;//获取即时消息列表的URL   生产
						Log.v("YouxunActivity", httpUrl);
					    final InputStream  is=HttpUtil.getDataFormServer(httpUrl);
					    //更新页面显示不能在子线程中，用handler.post通知主线程
					    handler.post(new Runnable() {
							public void run() {
								
								if(is!=null&&MessageActivity.msgAdapter!=null){//首次加载失败时还没有适配器
							    	run=true;
								    //解析XML文件
								    msgList=ResolveXML.getMsgXmlList(is);
								    //更新适配器
								    MessageListAdapter msgAdapter=MessageActivity.msgAdapter;
								    //更新适配器,动态加载
									msgAdapter.clear();
									//大图标上的数量及消息
									int msgnumber=0;
									for(int i=0;i<msgList.size();i++){
										msgAdapter.add(msgList.get(i));
										MessageBean msgbean=msgList.get(i);
										int count=Integer.parseInt(msgbean.getCount());
						    			  msgnumber+=count;
									}
									
									//更新图标上的信件数
					    			Intent intent=new Intent();
					    			Bundle bundle=new Bundle();
					    		    bundle.putString("msgnum",msgnumber+""); 
					    		    
					    	        intent.putExtras(bundle);//进行打包,发送给MainTabActivity
					    			intent.setAction(Constants.UPDATE_MESSAGE_ICON);
					    			sendBroadcast(intent);

					    			SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(MessageActivity.this);
									boolean  voicenotify=settings.getBoolean(Constants.VOICE_NOTIFY, false);
									if(voicenotify){
										 Util.play(MessageActivity.this);
									}
				    			   
								}
								
							} 
						});
					}
				};
				
			   thread.start();
			}
		}
    }
 
}
