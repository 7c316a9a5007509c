/*
 * Shows the current user's profile screen: loads the profile on a background thread, then fills
 * the text fields, four thumbnails, the header image and six medal icons on the UI thread. The
 * call order is initUserId, then initView, then update; update calls getInfo off the UI thread and
 * posts updateUI back through the handler. The edit button opens MySettingActivity with the
 * profile in extras and registers a one-shot receiver for Constants.EDIT_FLAG. When that broadcast
 * arrives, the receiver calls update again and unregisters itself. The loaded User is kept in a
 * static field that the fetch thread, updateUI and the edit listener all read.
 */
package org.oblevel.telua.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblevel.bean.User;
import com.oblevel.util.Constants;
import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;
import com.oblevel.util.Util;

import java.io.InputStream;

import org.oblevel.telua.R;

public class MySettingViewActivity extends Activity{
	private ImageButton myset_editbutton;
	private ProgressDialog progressDialog;
	private ReceiveBroadCast receiveBroadCast;
	private ImageView myset_imgView;
	
	private TextView myset_nickNameView;
	private TextView myset_secondNickNameView;
	private TextView myset_numberView;
	private ProgressBar myset_progressBar;
	private ProgressBar myset_progressBar1;
	private ProgressBar myset_progressBar2;
	private ProgressBar myset_progressBar3;
	private ImageView myset_viewphoto1;
	private ImageView myset_viewphoto2;
	private ImageView myset_viewphoto3;
	private ImageView myset_viewphoto4;
	private TextView myset_viewSex;
	private TextView myset_viewAge;
	private TextView myset_viewCity;
	private TextView myset_viewMarry;
	private TextView myset_viewDescription;
	private TextView myset_viewtarget;
	private ImageView myset_sexImageView;
	private ImageView myset_marryImageView;
	private TextView myset_ziliaoView;
	private TextView myset_notifly;
	
	private TextView myset_phoneNumber;
	private ImageView myset_medal_identity;
	private ImageView myset_medal_momentum;
	private ImageView myset_medal_style;
	private ImageView myset_medal_friends;
	private ImageView myset_medal_progress;
	private ImageView myset_medal_perseverance;
	
	private String myset_medalIdentity;
	private String myset_medalMomentum;
	private String myset_medalStyle;
	private String myset_medalFriends;
	private String myset_medalProgress;
	private String myset_medalPerseverance;
	
	/**
	 * Static, so it is shared by every instance. The fetch thread writes it, and updateUI and
	 * EditButtonListener read it on the UI thread.
	 */
	private static User user;
	
	/**
	 * Set to true only in getInfo when the server returns a stream, and never set back to false
	 * anywhere in this class.
	 */
	private static boolean run = false; // 线程运行标志
	
	/**
	 * Filled by initUserId and appended to the request in getInfo, so it must be set before update
	 * runs.
	 */
	private static String userId; // 用户ID
	
	/**
	 * Created when the activity is built on the main thread, so Runnables posted to it run on the
	 * UI thread. Background threads must go through it to touch views.
	 */
	Handler handler = new Handler();
	
	/**
	 * Photo URLs copied from user in updateUI; the download threads read these fields.
	 */
	private String photos1;
	private String photos2;
	private String photos3;
	private String photos4;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myset_view);
		// Must run before update, because getInfo builds its request from userId.
		initUserId();
		// Views have to be bound before update, because the posted callback uses myset_editbutton
		// and updateUI uses the other views.
		initView();
		update();	
		// Paired with onKeyDown, which sets the tag back to "0" when this screen is left with
		// back.
		MainTabActivity.setTag("1");
	}
	
	/**
	 * Shows a modal progress dialog, fetches the profile on a new thread and posts the result to
	 * the UI thread. The dialog is dismissed on both the success path and the failure path.
	 */
	private void update() {
		progressDialog = ProgressDialog.show(MySettingViewActivity.this, null, "正在加载信息......", true);
		new Thread(){
			public void run(){
				// Blocking network and parse call, so it stays off the UI thread.
				user = getInfo();
				handler.post(new Runnable() {
					public void run() {
						// Both run and user must be set; on failure the edit button is disabled so
						// its listener never reads a null user.
						if (run && user != null) {
							updateUI();
							progressDialog.dismiss();
						} else {
							myset_editbutton.setEnabled(false);
							progressDialog.dismiss();
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Binds the static views and the edit listener once. The medal views are bound later in
	 * updateUI.
	 */
	private void initView(){
		myset_nickNameView = (TextView)findViewById(R.id.myset_view_nickName);
		myset_imgView = (ImageView)findViewById(R.id.myset_view_img);
		
		myset_secondNickNameView = (TextView)findViewById(R.id.myset_second_nickName);
		myset_numberView = (TextView)findViewById(R.id.myset_view_number);
		myset_progressBar = (ProgressBar)findViewById(R.id.myset_progress_bar);
		myset_progressBar1 = (ProgressBar)findViewById(R.id.myset_progress_bar1);
		myset_progressBar2 = (ProgressBar)findViewById(R.id.myset_progress_bar2);
		myset_progressBar3 = (ProgressBar)findViewById(R.id.myset_progress_bar3);
		
		myset_viewphoto1 = (ImageView)findViewById(R.id.myset_viewimg);
		myset_viewphoto2 = (ImageView)findViewById(R.id.myset_viewimg1);
		myset_viewphoto3 = (ImageView)findViewById(R.id.myset_viewimg2);
		myset_viewphoto4 = (ImageView)findViewById(R.id.myset_viewimg3);
		
		myset_viewSex = (TextView)findViewById(R.id.myset_view_sex);
		myset_viewAge = (TextView)findViewById(R.id.myset_view_age);
		myset_viewCity = (TextView)findViewById(R.id.myset_view_city);
		myset_viewMarry = (TextView)findViewById(R.id.myset_view_marry);
		myset_viewDescription = (TextView)findViewById(R.id.myset_view_description);
		myset_viewtarget = (TextView)findViewById(R.id.myset_view_target);
		
		myset_editbutton = (ImageButton)findViewById(R.id.myset_editbutton);
		myset_editbutton.setOnClickListener(new EditButtonListener());
		
		myset_sexImageView = (ImageView)findViewById(R.id.myset_sex_choose_img);
		myset_marryImageView = (ImageView)findViewById(R.id.myset_marry_choose_img);
		
		myset_ziliaoView = (TextView)findViewById(R.id.myset_view_ziliao);
		
		myset_phoneNumber = (TextView)findViewById(R.id.myset_view_phoneNumber);
		
		myset_notifly= (TextView)findViewById(R.id.myset_view_nitifly);

	}
	
	/**
	 * Runs on the UI thread. It starts up to five download threads: the first photo is downloaded
	 * twice, once for the header image and once for its thumbnail.
	 */
	private void updateUI(){
		photos1 = user.getPhotoSmall();
		photos2 = user.getPhotoSmall1();
		photos3 = user.getPhotoSmall2();
		photos4 = user.getPhotoSmall3();
		
		// If there is no first photo (null or empty), the notice view is shown and the header
		// image is left unchanged.
		if("".equals(photos1) || photos1 == null){
			myset_notifly.setVisibility(View.VISIBLE);
		}else{
			myset_notifly.setVisibility(View.GONE);
			new Thread() {
				public void run() {
					final Bitmap bmap = Util.getURLBitmap(photos1);
					handler.post(new Runnable() {
						public void run() {
							myset_imgView.setImageBitmap(bmap);					
						}
					});				
				}	
			}.start();
		}
		
		// Each thumbnail follows the same pattern: show its spinner, download on a thread, then
		// post a swap that hides the spinner and shows the image. Empty or null URLs leave that
		// slot untouched.
		if(!"".equals(photos1) && photos1 != null){
			myset_progressBar.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					final Bitmap bmap = Util.getURLBitmap(photos1);
					handler.post(new Runnable() {
						public void run() {
							myset_viewphoto1.setImageBitmap(bmap);
							myset_progressBar.setVisibility(View.GONE);
							myset_viewphoto1.setVisibility(View.VISIBLE);
						}
					});

				}
			}.start();
		}		
		if(!"".equals(photos2) && photos2 != null){
			myset_progressBar1.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					final Bitmap bmap = Util.getURLBitmap(photos2);
					handler.post(new Runnable() {
						public void run() {
							myset_viewphoto2.setImageBitmap(bmap);
							myset_progressBar1.setVisibility(View.GONE);
							myset_viewphoto2.setVisibility(View.VISIBLE);
						}
					});

				}
			}.start();
		}
		if(!"".equals(photos3) && photos3 != null){
			myset_progressBar2.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					final Bitmap bmap = Util.getURLBitmap(photos3);
					handler.post(new Runnable() {
						public void run() {
							myset_viewphoto3.setImageBitmap(bmap);
							myset_progressBar2.setVisibility(View.GONE);
							myset_viewphoto3.setVisibility(View.VISIBLE);
						}
					});

				}
			}.start();
		}
		if(!"".equals(photos4) && photos4 != null){
			myset_progressBar3.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					final Bitmap bmap = Util.getURLBitmap(photos4);
					handler.post(new Runnable() {
						public void run() {
							myset_viewphoto4.setImageBitmap(bmap);
							myset_progressBar3.setVisibility(View.GONE);
							myset_viewphoto4.setVisibility(View.VISIBLE);
						}
					});

				}
			}.start();
		}
		

		
		myset_nickNameView.setText(user.getNickName());
		myset_secondNickNameView.setText(user.getNickName());
		myset_numberView.setText(user.getYxNumber());
		// For example, if getZiliao returns "80", the label ends with "80%".
		myset_ziliaoView.setText("资料完整度:   " + user.getZiliao() + "%");
		myset_numberView.setText(user.getYxNumber());
		myset_phoneNumber.setText(user.getPhoneNumber());
		// Only "0" selects the first label and icon; any other value, including null, selects the
		// second.
		if("0".equals(user.getSex())){
			myset_viewSex.setText("男");
			myset_sexImageView.setImageResource(R.drawable.view_user_m);
		}else{
			myset_viewSex.setText("女");
			myset_sexImageView.setImageResource(R.drawable.view_uer_f);
		}
		myset_viewAge.setText(user.getAge());
		myset_viewCity.setText(user.getLivecity());
		// Same rule as sex: only "0" picks the first label and icon, and anything else picks the
		// second.
		if("0".equals(user.getMarry())){
			myset_viewMarry.setText("单身");
			myset_marryImageView.setImageResource(R.drawable.view_user_unmarry);
		}else{
			myset_viewMarry.setText("非单身");
			myset_marryImageView.setImageResource(R.drawable.view_user_marry);
		}
		myset_viewDescription.setText(user.getDescription());
		myset_viewtarget.setText(user.getPurpose());
		
		/**
		 * 显示勋章
		 */
		myset_medalIdentity = user.getMedalIdentity();
		myset_medalMomentum = user.getMedalMomentum();
		myset_medalStyle = user.getMedalStyle();
		myset_medalFriends = user.getMedalFriends();
		myset_medalProgress = user.getMedalProgress();
		myset_medalPerseverance = user.getMedalPerseverance();
		
		/**
		 * identity勋章显示
		 */
		myset_medal_identity = (ImageView)findViewById(R.id.myset_medal_identity);
		// A medal counts as earned only when its flag is exactly "1"; null or any other value
		// shows the unearned drawable.
		if("1".equals(myset_medalIdentity)){
			myset_medal_identity.setBackgroundResource(R.drawable.medal_identity);
		}else{
			myset_medal_identity.setBackgroundResource(R.drawable.medal_unidentity);
		}
		// Opens ViewUserMedalActivity with a "tag" extra naming the medal; the other five medals
		// pass momentum, style, friends, progress and perseverance.
		myset_medal_identity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("tag", "identity");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(MySettingViewActivity.this, ViewUserMedalActivity.class);
				startActivity(identityIntent);
			}
		});
		
		/**
		 * momentum勋章显示
		 */
		myset_medal_momentum = (ImageView)findViewById(R.id.myset_medal_momentum);
		if("1".equals(myset_medalMomentum)){
			myset_medal_momentum.setBackgroundResource(R.drawable.medal_momentum);
		}else{
			myset_medal_momentum.setBackgroundResource(R.drawable.medal_unmomentum);
		}
		myset_medal_momentum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("tag", "momentum");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(MySettingViewActivity.this, ViewUserMedalActivity.class);
				startActivity(identityIntent);
			}
		});
		
		/**
		 * style勋章显示
		 */
		myset_medal_style = (ImageView)findViewById(R.id.myset_medal_style);
		if("1".equals(myset_medalStyle)){
			myset_medal_style.setBackgroundResource(R.drawable.medal_style);
		}else{
			myset_medal_style.setBackgroundResource(R.drawable.medal_unstyle);
		}
		myset_medal_style.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("tag", "style");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(MySettingViewActivity.this, ViewUserMedalActivity.class);
				startActivity(identityIntent);
			}
		});
		
		/**
		 * friends勋章显示
		 */
		myset_medal_friends = (ImageView)findViewById(R.id.myset_medal_friends);
		if("1".equals(myset_medalFriends)){
			myset_medal_friends.setBackgroundResource(R.drawable.medal_friends);
		}else{
			myset_medal_friends.setBackgroundResource(R.drawable.medal_unfriends);
		}
		myset_medal_friends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("tag", "friends");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(MySettingViewActivity.this, ViewUserMedalActivity.class);
				startActivity(identityIntent);
			}
		});
		
		/**
		 * progress勋章显示
		 */
		myset_medal_progress = (ImageView)findViewById(R.id.myset_medal_progress);
		if("1".equals(myset_medalProgress)){
			myset_medal_progress.setBackgroundResource(R.drawable.medal_progress);
		}else{
			myset_medal_progress.setBackgroundResource(R.drawable.medal_unprogress);
		}
		myset_medal_progress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("tag", "progress");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(MySettingViewActivity.this, ViewUserMedalActivity.class);
				startActivity(identityIntent);
			}
		});
		
		/**
		 * perseverance勋章显示
		 */
		myset_medal_perseverance = (ImageView)findViewById(R.id.myset_medal_perseverance);
		if("1".equals(myset_medalPerseverance)){
			myset_medal_perseverance.setBackgroundResource(R.drawable.medal_perseverance);
		}else{
			myset_medal_perseverance.setBackgroundResource(R.drawable.medal_unperseverance);
		}
		myset_medal_perseverance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("tag", "perseverance");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(MySettingViewActivity.this, ViewUserMedalActivity.class);
				startActivity(identityIntent);
			}
		});
	}
	
	/**
	 * On back, resets MainTabActivity's tag to "0" and its focus to 1 before finishing. Other keys
	 * pass straight through.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			MainTabActivity.setTag("0");
			MainTabActivity.setFocus(1);
			finish();
			break;
		default:
			break;
		}
		// Reached for every key, including back after finish, so the default key handling still
		// runs.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Blocking call; update invokes it on a worker thread. It returns null when the server gives
	 * no stream.
	 */
	public User getInfo() {
		User user = null;
		String httpUrl = "http://www.userinfo-server.example:7001/userinfo.do?user_id=" + userId;
		Log.v("YouxunActivity", httpUrl);
		// A null stream leaves user null and run unchanged, which update treats as a failure.
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			// Set before parsing, so run is true even if the parse step produces nothing.
			run = true;
			user = ResolveXML.getXmlUserInfo(is);
			Log.v("YouxunActivity", "userid=====" + user.getId());
		}
		return user;
	}
	
	/**
	 * Copies the current user id from MainTabActivity into the static userId.
	 */
	public void initUserId(){
		userId = MainTabActivity.getCurrentUserId();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver can still be registered if the edit screen never broadcast; the null check
		// avoids unregistering twice, which the platform rejects.
		super.onDestroy();
		if (receiveBroadCast != null)
			unregisterReceiver(receiveBroadCast);
	}

	/**
	 * Registers a fresh EDIT_FLAG receiver and then launches the edit screen with the loaded
	 * profile.
	 */
	class EditButtonListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Drops any receiver left from an earlier click so only one is registered at a time.
			if (receiveBroadCast != null)
				unregisterReceiver(receiveBroadCast);
			receiveBroadCast = new ReceiveBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constants.EDIT_FLAG);
			// Registered before startActivity so a broadcast from the edit screen cannot arrive
			// before the receiver exists.
			registerReceiver(receiveBroadCast, filter);
			Intent mysetIntent = new Intent(MySettingViewActivity.this,
					MySettingActivity.class);
			Bundle mysetBundle = new Bundle();
			mysetBundle.putString("userid", user.getId());
			mysetBundle.putString("userNickName", user.getNickName());
			mysetBundle.putString("number", user.getYxNumber());
			mysetBundle.putString("sex", user.getSex());
			mysetBundle.putString("age", user.getAge());
			mysetBundle.putString("city", user.getLivecity());
			mysetBundle.putString("marry", user.getMarry());
			mysetBundle.putString("purpose", user.getPurpose());
			mysetBundle.putString("phonenumber", user.getPhoneNumber());
			mysetBundle.putString("description", user.getDescription());
			// The keys are numbered from 1, so photoSmall1 carries getPhotoSmall and photoSmall4
			// carries getPhotoSmall3.
			mysetBundle.putString("photoSmall1", user.getPhotoSmall());
			mysetBundle.putString("photoSmall2", user.getPhotoSmall1());
			mysetBundle.putString("photoSmall3", user.getPhotoSmall2());
			mysetBundle.putString("photoSmall4", user.getPhotoSmall3());
			mysetIntent.putExtras(mysetBundle);
			startActivity(mysetIntent);
		}	
	}
	
	/**
	 * One-shot listener: it reloads the profile on EDIT_FLAG and then removes itself.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver{
		
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Constants.EDIT_FLAG)){
				update();
			}
			// Unregisters after any delivery, and clearing the field stops onDestroy and the next
			// edit click from unregistering it again.
			unregisterReceiver(receiveBroadCast);		
			receiveBroadCast = null;
		}
	}
}
