/*
 * Searches the server for users matching typed text and opens a profile screen for a chosen
 * result. The search button filters the input with Util.StringAndFilter, clears the field and
 * hides the keyboard. It then calls serchResult, which runs a GET request on a worker thread and
 * posts the stream back through the handler. There the parsed list is stored in serchUserList and
 * bound to the ListView with a new adapter. The row click listener reads that same list by
 * position, so the list and the adapter must stay in step. Each click copies the user's fields
 * into a Bundle for ViewUserActivity.
 */
package org.oblevel.telua.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.oblevel.adapter.ImageAndTextListAdapter;
import com.oblevel.bean.User;
import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;
import com.oblevel.util.Util;

import java.io.InputStream;
import java.util.List;

import org.oblevel.telua.R;

public class FindFriendActivity extends Activity {
	
	private Button serchButton;//搜索按钮
	private EditText serchEditText;//输入框
	private ListView listView;//用户列表
	/**
	 * Read once in initView. It is sent as user_id in every search and passed on as "mid" when
	 * opening a profile.
	 */
	private String userId;//用户id
	private String content;//输入的内容
	/**
	 * Replaced on each successful search. Row clicks index into it, so it must be the list the
	 * current adapter was built from.
	 */
	private List<User> serchUserList;//搜索用户列表
	private ImageAndTextListAdapter serchUserAdapter = null;
    private ProgressDialog progressDialog;
    Handler handler = new Handler();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
			setContentView(R.layout.find_frind);
			initView();
	}
	
	private void initView() {
		serchButton=(Button)findViewById(R.id.serchButton);
		serchButton.setOnClickListener(new SerchButtonOnClickListener());
		serchEditText=(EditText)findViewById(R.id.find_firend_content);
		listView=(ListView)findViewById(R.id.find_friend_listView);
		userId=MainTabActivity.getCurrentUserId();
		listView.setSelector(android.R.color.black);
		listView.setOnItemClickListener(new listViewOnItemClickListener());
	}
	
	 /**
	 * 按钮监听类
	 */
	class SerchButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			// An empty result covers both blank input and input that the filter reduced to
			// nothing, matching the toast text.
			String content=Util.StringAndFilter(serchEditText.getText().toString().trim());
			if(content.length()>0){
				// Clearing the field is safe here because the local content already holds the text
				// for the request.
				serchEditText.setText("");
				serchResult(userId, content);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(serchEditText.getWindowToken(),0);  // 隐藏软键盘
			}else{
				displayToast("没有输入或输入不合法字符");
			}
		}
	}
	
	
	//服务器获取好友
	private void serchResult(String userId,String content){
		// The filtered text becomes the condition parameter next to the current user id.
		String httpUrl="http://www.app-server.example:7001/searchuser.do?user_id="+userId+"&condition="+content;
        Log.v("FindFriendActivity", httpUrl);
		// Shown before the worker starts. Both branches of the posted runnable dismiss it.
		progressDialog = ProgressDialog.show(FindFriendActivity.this, null,"正在加载信息......", true);
		new Thread() {
		   public void run() {
		      // Blocking network read off the main thread. A null stream is treated as a lost
		      // connection.
		      final InputStream is = HttpUtil.getDataFormServer(httpUrl);
		      handler.post(new Runnable(){
		            @Override
		            public void run() {
		            		if(is != null){
		            			// Parsing runs inside the posted runnable, so it happens on the
		            			// main thread.
		            			serchUserList = ResolveXML.getXmlSerchUsers(is);
		            			viewAllUserList();
		            			progressDialog.dismiss();
		            		}else{
		            			displayToast("连接中断");
		            			progressDialog.dismiss();
		            		}
		            }
		      });
		   }
		 }.start();	
	}
	
	/**
	 * 显示所有用户列表用户列表
	 */
   public void viewAllUserList(){
		 // A new adapter is built for every search, replacing the previous results. The ListView
		 // is passed in as well.
		 serchUserAdapter = new ImageAndTextListAdapter(FindFriendActivity.this,serchUserList,listView);
		 listView.setAdapter(serchUserAdapter);
		 System.out.println("1111111111111111111111");
   }
   
   
   
	 /**
	 * 列表点击事件类
	 */
	 class listViewOnItemClickListener implements OnItemClickListener{
	     /**
	      * arg2 is the clicked row position, used directly as the index into serchUserList.
	      */
	     public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
	    		Intent userIntent=new Intent();
	    		userIntent.setClass(FindFriendActivity.this, ViewUserActivity.class);
	    		Bundle userBundle=new Bundle();
	    		User vUser=serchUserList.get(arg2);
	    		userBundle.putString("mid", userId);
	    		// The numeric id is converted to text, since every extra is put as a String.
	    		userBundle.putString("fid", String.valueOf(vUser.getId()));
	    		// Key numbers run 1 to 4, while the getters run from no suffix to 3. For example,
	    		// photoSmall1 gets getPhotoSmall() and photoSmall4 gets getPhotoSmall3(). The
	    		// photoBig keys follow the same pattern.
	    		userBundle.putString("photoSmall1",vUser.getPhotoSmall());
	    		userBundle.putString("photoSmall2",vUser.getPhotoSmall1());
	    		userBundle.putString("photoSmall3",vUser.getPhotoSmall2());
	    		userBundle.putString("photoSmall4",vUser.getPhotoSmall3());
	    		userBundle.putString("photoBig1", vUser.getPhotoBig());
	    		userBundle.putString("photoBig2", vUser.getPhotoBig1());
	    		userBundle.putString("photoBig3", vUser.getPhotoBig2());
	    		userBundle.putString("photoBig4", vUser.getPhotoBig3());
	    		userBundle.putString("name",vUser.getNickName());
	    		userBundle.putString("number",vUser.getYxNumber());
	    		userBundle.putString("sex",vUser.getSex());
	    		userBundle.putString("age",vUser.getAge());
	    		userBundle.putString("city",vUser.getLivecity());
	    		userBundle.putString("marry",vUser.getMarry());
	    		userBundle.putString("online",vUser.getOnline());
	    		userBundle.putString("purpose",vUser.getPurpose());
	    		userBundle.putString("description",vUser.getDescription());
	    		// The viewer's own nickname, taken from MainTabActivity rather than from the
	    		// clicked user.
	    		userBundle.putString("userNickName",MainTabActivity.getNickName());
	    		userBundle.putString("source", "1");
	    		userBundle.putString("identity", vUser.getMedalIdentity());
	    		userBundle.putString("progress", vUser.getMedalProgress());
	    		userBundle.putString("perseverance",vUser.getMedalPerseverance());
	    		userBundle.putString("friends",vUser.getMedalFriends());
	    		userBundle.putString("momentum", vUser.getMedalMomentum());
	    		userBundle.putString("style", vUser.getMedalStyle());
	    		userBundle.putString("ziliao", vUser.getZiliao());
	    		userIntent.putExtras(userBundle);            	
	    		startActivity(userIntent);
	     }
	 }
	 
	 public void displayToast(String message) {
	    		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);//短时间显示 
    	   	    // Shown near the top, 350 pixels down.
    	   	    toast.setGravity(Gravity.TOP, 0, 350);
	    		toast.show();
	 }
	
}
