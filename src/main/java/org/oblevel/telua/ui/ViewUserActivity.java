/*
 * Shows another user's profile page: nickname, number, sex, age, city, marital status, goals,
 * description, up to four photos, six medals, and buttons to message, call, and add or remove the
 * friendship. The profile arrives one of two ways. With intent extra flag "1" only a user id is
 * passed, so update() fetches the profile on a worker thread and updateUI() then copies it into
 * the fields. Otherwise getData() copies every field from the intent extras, and initView() and
 * initUserView() render them. Every network request and image download runs on a new Thread and
 * passes its result back through the shared handler, so views are touched only on the UI thread.
 */
package org.oblevel.telua.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevel.bean.User;
import com.oblevel.loading.IAsyncTaskCallback;
import com.oblevel.loading.Task;
import com.oblevel.util.Constants;
import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;
import com.oblevel.util.Util;

import java.io.InputStream;

import org.oblevel.telua.R;

/*
 * ViewUserActivity查看用户资料的类 
 */
public class ViewUserActivity extends Activity {

	/**
	 * Created while the activity is constructed on the UI thread, so every Runnable posted to it
	 * runs there; all background threads below use it to reach the views.
	 */
	Handler handler = new Handler();

	private String mid; // user自己的id
	private String fid; // friend的id
	private String photob1;// photo大头像
	private String photos1;// photo小头像
	private String photob2;// photo的大图片
	private String photos2;// photo的小图片
	private String photob3;// photo的大图片
	private String photos3;// photo的小图片
	private String photob4;// photo的大图片
	private String photos4;// photo的小图片
	private String friendName;// 用户昵称
	private String userNickName;
	private String number;
	private String sex;
	private String age;
	private String city;
	private String marry;
	private String purpose;
	private String description;
	private String source;
	private ImageButton sendMsgBtn;
	private ImageButton callBtn;
	private ProgressBar progressBar;
	private ProgressBar progressBar1;
	private ProgressBar progressBar2;
	private ProgressBar progressBar3;
	private ImageView viewphoto1;
	private ImageView viewphoto2;
	private ImageView viewphoto3;
	private ImageView viewphoto4;
	private ImageView userview_img;
	private ImageButton friendEnabled;
	private ImageView medal_identity;
	private String medalIdentity;
	private ImageView medal_momentum;
	private String medalMomentum;
	private ImageView medal_style;
	private String medalStyle;
	private ImageView medal_friends;
	private String medalFriends;
	private ImageView medal_progress;
	private String medalProgress;
	private ImageView medal_perseverance;
	private String medalPerseverance;
	/**
	 * Friendship as text: "1" means the two users are friends, and anything else, including null
	 * or the "" from a failed query, means they are not. Both the friend button's drawable and the
	 * choice between adding and deleting depend on it.
	 */
	private String isFriend;
	/**
	 * Profile completeness shown as a percentage; for example "80" is rendered after the label as
	 * 80%.
	 */
	private String ziliao;
	private ProgressDialog progressDialog;
	/**
	 * Static, so every instance shares one dialog reference; call_menu cancels whatever it holds
	 * before showing a new one.
	 */
	private static AlertDialog m_AlertDlg;
	/**
	 * user, userId and run are static: the loader thread in update() and getInfo() writes them,
	 * and the Runnable posted back to the UI thread reads them.
	 */
	private static User user;
	private static String userId;
	private static boolean run = false;
	public static final int ANDFRIEND = 1;
	public static final int DELFRIEND = 2;

	/**
	 * Loads the profile for userId. It shows an indeterminate progress dialog, then fetches and
	 * parses on a new thread and posts back to the UI thread. There, updateUI() runs only if the
	 * server answered and parsing produced a user, and the dialog is dismissed on both paths so it
	 * cannot stay up after a failed load.
	 */
	private void update() {
		progressDialog = ProgressDialog.show(ViewUserActivity.this, null,
				"正在加载信息......", true);
		new Thread() {

			public void run() {
				user = getInfo();
				handler.post(new Runnable() {
					public void run() {
						if (run == true && user != null) {
							updateUI();
							progressDialog.dismiss();
						} else {
							progressDialog.dismiss();
						}

					}
				});
			}

		}.start();
	}

	/**
	 * Requests the profile for the static userId and parses it with ResolveXML. It sets run to
	 * true when a stream came back, and to false when HttpUtil returned null, in which case null
	 * is returned. It runs on the worker thread started by update(), so it must not touch views.
	 */
	public User getInfo() {
		User user = null;
		String httpUrl = "http://www.profile-host.example:7001/userinfo.do?user_id="
				+ userId;
		Log.v("YouxunActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			run = true;
			user = ResolveXML.getXmlUserInfo(is);
			Log.v("YouxunActivity", "userid=====" + user.getId());
		} else {
			run = false;
		}
		return user;
	}

	/**
	 * initPhotoViews() must run first on both paths, because initUserView() and updateUI() use the
	 * photo views and progress bars it looks up. Flag "1" means only a user id and a source
	 * arrive, so the rest is fetched; any other flag, including none, expects the full profile in
	 * the extras.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.view_user);
		initPhotoViews();
		Intent intent = this.getIntent();
		String flag = intent.getStringExtra("flag");
		if ("1".equals(flag)) {
			userId = intent.getStringExtra("userid");
			source = intent.getStringExtra("source");
			System.out.println("source===>>>" + source);
			// Returns at once; updateUI() fills the views later, once the fetch completes.
			update();
		} else {
			getData();
			// initView() runs before initUserView(), so the sex-based placeholder header image it
			// sets appears first and is replaced when the photos1 download posts its bitmap.
			initView();
			initUserView();
		}

	}

	/**
	 * Renders the profile held in the fields that getData() filled. It starts one download thread
	 * per non-empty small-photo URL, wires each thumbnail to open ViewPhotoActivity with the
	 * matching big-photo URL, and fills the text views.
	 */
	private void initUserView() {

		// photos1 is downloaded twice, once for the header image and once for the first thumbnail,
		// and each download posts its own bitmap.
		if (!"".equals(photos1) && photos1 != null) {
			new Thread() {
				public void run() {
					final Bitmap bmap = Util.getURLBitmap(photos1);
					handler.post(new Runnable() {

						@Override
						public void run() {
							userview_img.setImageBitmap(bmap);

						}

					});
				}
			}.start();
		}

		if (!"".equals(photos1) && photos1 != null) {
			// The spinner stays visible, and the thumbnail appears only when the download's
			// Runnable runs; a slot with no URL keeps whatever state the layout gives it.
			progressBar.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					final Bitmap bmap = Util.getURLBitmap(photos1);
					handler.post(new Runnable() {

						@Override
						public void run() {

							viewphoto1.setImageBitmap(bmap);
							progressBar.setVisibility(View.GONE);
							viewphoto1.setVisibility(View.VISIBLE);
						}

					});
				}
			}.start();
		}

		if (!"".equals(photos2) && photos2 != null) {
			progressBar1.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {

					final Bitmap bmap = Util.getURLBitmap(photos2);
					handler.post(new Runnable() {

						@Override
						public void run() {

							viewphoto2.setImageBitmap(bmap);
							progressBar1.setVisibility(View.GONE);
							viewphoto2.setVisibility(View.VISIBLE);
						}

					});
				}
			}.start();
		}
		if (!"".equals(photos3) && photos3 != null) {
			progressBar2.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {

					final Bitmap bmap = Util.getURLBitmap(photos3);
					handler.post(new Runnable() {

						@Override
						public void run() {

							viewphoto3.setImageBitmap(bmap);
							progressBar2.setVisibility(View.GONE);
							viewphoto3.setVisibility(View.VISIBLE);
						}

					});
				}
			}.start();
		}
		if (!"".equals(photos4) && photos4 != null) {
			progressBar3.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {

					final Bitmap bmap = Util.getURLBitmap(photos4);
					handler.post(new Runnable() {

						@Override
						public void run() {

							viewphoto4.setImageBitmap(bmap);
							progressBar3.setVisibility(View.GONE);
							viewphoto4.setVisibility(View.VISIBLE);

						}

					});
				}
			}.start();
		}

		// Only the first thumbnail checks that a photo URL exists before opening; the other three
		// listeners pass their big-photo URL without that check.
		viewphoto1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!"".equals(photos1) && photos1 != null) {
					System.out.println("photos1=====>>>" + photos1);

					Intent viewIntent = new Intent(ViewUserActivity.this,
							ViewPhotoActivity.class);
					Bundle b = new Bundle();
					b.putString("photobig", photob1);
					viewIntent.putExtras(b);
					startActivity(viewIntent);

				}

			}

		});

		viewphoto2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent viewIntent = new Intent(ViewUserActivity.this,
						ViewPhotoActivity.class);
				Bundle b = new Bundle();
				b.putString("photobig", photob2);
				viewIntent.putExtras(b);
				startActivity(viewIntent);

			}

		});

		viewphoto3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent viewIntent = new Intent(ViewUserActivity.this,
						ViewPhotoActivity.class);
				Bundle b = new Bundle();
				b.putString("photobig", photob3);
				viewIntent.putExtras(b);
				startActivity(viewIntent);

			}

		});
		viewphoto4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent viewIntent = new Intent(ViewUserActivity.this,
						ViewPhotoActivity.class);
				Bundle b = new Bundle();
				b.putString("photobig", photob4);
				viewIntent.putExtras(b);
				startActivity(viewIntent);

			}

		});

		TextView viewName = (TextView) this
				.findViewById(R.id.view_nickName);
		TextView secondviewName = (TextView) this
				.findViewById(R.id.view_second_nickName);
		TextView viewNumber = (TextView) this.findViewById(R.id.view_number);
		TextView ziliaoView = (TextView) this.findViewById(R.id.view_ziliao);
		// For example, ziliao "80" is shown as the label followed by 80%.
		ziliaoView.setText("资料完整度:   " + ziliao + "%");
		TextView viewSex = (TextView) this.findViewById(R.id.view_sex);
		TextView viewAge = (TextView) this.findViewById(R.id.view_age);
		TextView viewCity = (TextView) this.findViewById(R.id.view_city);
		TextView viewMarry = (TextView) this.findViewById(R.id.view_marry);
		TextView viewDescription = (TextView) this
				.findViewById(R.id.view_description);
		TextView viewTarget = (TextView) this.findViewById(R.id.view_target);
		ImageView sexImageView = (ImageView) findViewById(R.id.sex_choose_img);
		ImageView marryImageView = (ImageView) findViewById(R.id.marry_choose_img);

		viewName.setText(friendName);
		secondviewName.setText(friendName);
		viewNumber.setText(number);
		// Sex "0" selects the male text and icon; any other value, including null, selects female.
		if ("0".equals(sex)) {
			viewSex.setText("男");
			sexImageView.setImageResource(R.drawable.view_user_m);
		} else {
			viewSex.setText("女");
			sexImageView.setImageResource(R.drawable.view_uer_f);
		}

		viewAge.setText(age);
		viewCity.setText(city);
		// Marry "0" shows single; any other value, including null, shows not single.
		if ("0".equals(marry)) {
			viewMarry.setText("单身");
			marryImageView.setImageResource(R.drawable.view_user_unmarry);
		} else {
			viewMarry.setText("非单身");
			marryImageView.setImageResource(R.drawable.view_user_marry);
		}

		viewTarget.setText(purpose);
		viewDescription.setText(description);

	}

	/**
	 * Asks the server whether mid and fid are friends and returns the parsed reply, which callers
	 * compare with "1". It returns "" when no stream came back, and callers treat that as not
	 * friends. The call blocks, so it is made only from a background thread.
	 */
	private String IsFriend() {
		String result = "";
		String httpUrl = "http://www.profile-host.example:7001/whetherfriend.do?user_id="
				+ mid + "&friend_id=" + fid;
		Log.v("ViewUserActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			result = ResolveXML.returnXML(is);
		}
		return result;
	}

	/**
	 * Sends the removal request for mid and fid and returns the parsed reply, where "1" means
	 * success, or "" if the request produced no stream.
	 */
	private String deleteFriend() {
		String result = "";
		String httpUrl = "http://www.profile-host.example:7001/deletefriend.do?user_id="
				+ mid + "&friend_id=" + fid;
		Log.v("ViewUserActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			result = ResolveXML.returnXML(is);
		}
		return result;
	}

	/**
	 * Sends the add request for mid and fid; the reply is read the same way as in deleteFriend(),
	 * with "1" meaning success and "" meaning no stream.
	 */
	private String addFriend() {
		String result = "";
		String httpUrl = "http://www.profile-host.example:7001/addfriend.do?user_id=" + mid
				+ "&friend_id=" + fid;
		Log.v("ViewUserActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			result = ResolveXML.returnXML(is);
		}
		return result;
	}

	/**
	 * Toggles the friendship through a Task with an IAsyncTaskCallback. start() picks
	 * deleteFriend() or addFriend() from the current isFriend and keeps the reply in res.
	 * success() reads res, not its own result argument, to decide the outcome.
	 */
	class FriendEnabledOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Task task = new Task();
			task.setCallback(new IAsyncTaskCallback() {
				String res;

				public void start() {
					// The choice uses isFriend as it stands when the task starts; for example,
					// isFriend "1" sends deleteFriend().
					res = "1".equals(isFriend) ? deleteFriend() : addFriend();
				}

				public void success(Object result) {
					// success() tests isFriend again to know which request was sent, since start()
					// left it unchanged. For example, with isFriend "0", if addFriend() returns
					// "1", isFriend becomes "1" and the button shows the delete drawable; a reply
					// of "" leaves isFriend at "0" and only shows the retry toast.
					if ("1".equals(isFriend)) {
						if ("1".equals(res)) {
							displayToast("解除好友关系成功！");
							isFriend = "0";
							friendEnabled.setBackgroundResource(R.drawable.add_friend);
						} else {
							displayToast("请稍后再试");
						}
						friendEnabled.setVisibility(View.VISIBLE);

					} else {
						if ("1".equals(res)) {
							displayToast("添加好友关系成功！");
							isFriend = "1";
							friendEnabled.setBackgroundResource(R.drawable.delete_friend);
						} else {
							displayToast("请稍后再试");
						}
						friendEnabled.setVisibility(View.VISIBLE);

					}
				}
			});
			task.execute();
		}

	}

	/**
	 * Sets up the friend button, the medals and the call and message buttons from the fields. It
	 * needs fid, source, sex and the medal fields to be set first, which is why updateUI() calls
	 * it only at its end.
	 */
	private void initView() {
		friendEnabled = (ImageButton) findViewById(R.id.friend_is_enabled);
		friendEnabled.setOnClickListener(new FriendEnabledOnClickListener());

		// Source "1" checks the relationship on the server, but the check is skipped when fid is
		// the current user's own id, so the friend button is not set up on one's own profile.
		if ("1".equals(source)
				&& !MainTabActivity.getCurrentUserId().equals(fid)) {
			// 也就是单单判断好友关系时
			new Thread() {
				public void run() {
					// Assigned on the background thread and read on the UI thread after the post,
					// so the click listener sees the server's answer.
					isFriend = IsFriend();
					handler.post(new Runnable() {

						@Override
						public void run() {
							if ("1".equals(isFriend)) {
								// 是好友，点亮解除好友关系button!不是好友的话，就要设置按钮
								friendEnabled
										.setBackgroundResource(R.drawable.delete_friend);
								friendEnabled.setVisibility(View.VISIBLE);
							} else {
								// 添加好友关系button
								friendEnabled
										.setBackgroundResource(R.drawable.add_friend);
								friendEnabled.setVisibility(View.VISIBLE);
							}
						}

					});
				}
			}.start();

		} else if ("2".equals(source)) {
			// Source "2" assumes the viewed user is already a friend and shows the delete button
			// without asking the server, except when fid is "1", where the button is left as laid
			// out. Any other source runs neither branch.
			if ("1".equals(fid)) {

			} else {
				isFriend = "1";
				friendEnabled.setVisibility(View.VISIBLE);
				friendEnabled.setBackgroundResource(R.drawable.delete_friend);
			}

		}

		// medal
		medal_identity = (ImageView) findViewById(R.id.medal_identity);
		// Each medal field set to "1" shows the earned drawable, and any other value shows the
		// unearned one. Every medal opens ViewUserMedalActivity with a tag naming that medal.
		if ("1".equals(medalIdentity)) {
			medal_identity
					.setBackgroundResource(R.drawable.medal_identity);
		} else {
			medal_identity
					.setBackgroundResource(R.drawable.medal_unidentity);
		}

		medal_identity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("tag", "identity");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(ViewUserActivity.this,
						ViewUserMedalActivity.class);
				startActivity(identityIntent);
			}

		});

		medal_momentum = (ImageView) findViewById(R.id.medal_momentum);
		if ("1".equals(medalMomentum)) {
			medal_momentum
					.setBackgroundResource(R.drawable.medal_momentum);
		} else {
			medal_momentum
					.setBackgroundResource(R.drawable.medal_unmomentum);
		}

		medal_momentum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("tag", "momentum");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(ViewUserActivity.this,
						ViewUserMedalActivity.class);
				startActivity(identityIntent);
			}

		});

		medal_style = (ImageView) findViewById(R.id.medal_style);
		if ("1".equals(medalStyle)) {
			medal_style
					.setBackgroundResource(R.drawable.medal_style);
		} else {
			medal_style
					.setBackgroundResource(R.drawable.medal_unstyle);
		}

		medal_style.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("tag", "style");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(ViewUserActivity.this,
						ViewUserMedalActivity.class);
				startActivity(identityIntent);
			}

		});
		medal_friends = (ImageView) findViewById(R.id.medal_friends);
		if ("1".equals(medalFriends)) {
			medal_friends
					.setBackgroundResource(R.drawable.medal_friends);
		} else {
			medal_friends
					.setBackgroundResource(R.drawable.medal_unfriends);
		}

		medal_friends.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("tag", "friends");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(ViewUserActivity.this,
						ViewUserMedalActivity.class);
				startActivity(identityIntent);
			}

		});
		medal_progress = (ImageView) findViewById(R.id.medal_progress);
		if ("1".equals(medalProgress)) {
			medal_progress
					.setBackgroundResource(R.drawable.medal_progress);
		} else {
			medal_progress
					.setBackgroundResource(R.drawable.medal_unprogress);
		}

		medal_progress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("tag", "progress");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(ViewUserActivity.this,
						ViewUserMedalActivity.class);
				startActivity(identityIntent);
			}

		});

		medal_perseverance = (ImageView) findViewById(R.id.medal_perseverance);
		if ("1".equals(medalPerseverance)) {
			medal_perseverance
					.setBackgroundResource(R.drawable.medal_perseverance);
		} else {
			medal_perseverance
					.setBackgroundResource(R.drawable.medal_unperseverance);
		}

		medal_perseverance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent identityIntent = new Intent();
				Bundle identityBundle = new Bundle();
				identityBundle.putString("tag", "perseverance");
				identityIntent.putExtras(identityBundle);
				identityIntent.setClass(ViewUserActivity.this,
						ViewUserMedalActivity.class);
				startActivity(identityIntent);
			}

		});
		callBtn = (ImageButton) findViewById(R.id.callBtn);
		callBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Swaps between the pressed and normal backgrounds. Returning false leaves the
				// event unconsumed, so the click listener set further down still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.view_call_button_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.view_call_button);
				}

				return false;
			}

		});

		sendMsgBtn = (ImageButton) findViewById(R.id.msgBtn);
		sendMsgBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.view_msg_button_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.view_msg_button);
				}

				return false;
			}

		});

		// On one's own profile the call and message buttons keep only their touch effect and get
		// no click listener.
		if (MainTabActivity.getCurrentUserId().equals(fid)) {
			// do nothing 是自己时
		} else {

			callBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					call_menu();
					Log.e("call Me ", " run sipcall!");

				}

			});

			sendMsgBtn.setOnClickListener(new OnClickListener() {
				// send message do!

				@Override
				public void onClick(View v) {

					// Passes both sides of the conversation: the viewed user under the friend
					// keys, and the current user as userid and userNickName.
					Intent msgIntent = new Intent();
					msgIntent.setClass(ViewUserActivity.this,
							MessageViewActivity.class);
					Bundle msgViewBundle = new Bundle();
					msgViewBundle.putString("friendnickname", friendName);
					msgViewBundle.putString("userid", mid);
					msgViewBundle.putString("friendid", fid);
					msgViewBundle.putString("userNickName", userNickName);
					msgViewBundle.putString("friendyxnumber", number);
					msgIntent.putExtras(msgViewBundle);
					startActivity(msgIntent);

				}

			});

		}

		// Placeholder header image chosen by sex; a later photos1 download replaces it.
		if ("0".equals(sex)) {
			userview_img.setImageResource(R.drawable.default_image_m);
		} else {
			userview_img.setImageResource(R.drawable.default_image_f);
		}

	}

	/**
	 * Looks up the header image, the four thumbnails and their spinners; progressBar,
	 * progressBar1, progressBar2 and progressBar3 pair in order with viewphoto1 to viewphoto4.
	 */
	private void initPhotoViews() {
		userview_img = (ImageView) findViewById(R.id.userview_img);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar1 = (ProgressBar) findViewById(R.id.progress_bar1);
		progressBar2 = (ProgressBar) findViewById(R.id.progress_bar2);
		progressBar3 = (ProgressBar) findViewById(R.id.progress_bar3);
		viewphoto1 = (ImageView) findViewById(R.id.viewimg);
		viewphoto2 = (ImageView) findViewById(R.id.viewimg1);
		viewphoto3 = (ImageView) findViewById(R.id.viewimg2);
		viewphoto4 = (ImageView) findViewById(R.id.viewimg3);

	}

	/**
	 * Copies the fetched static user into the same fields getData() fills, renders them, then
	 * calls initView(). It runs on the UI thread from update()'s posted Runnable, so the download
	 * Runnables it posts run after it returns, which is after initView() has set the placeholder
	 * header image.
	 */
	private void updateUI() {
		// mid and userNickName come from the logged-in session, not from the fetched user.
		mid = MainTabActivity.getCurrentUserId();
		number = user.getYxNumber();
		fid = user.getId();
		userNickName = MainTabActivity.getNickName();
		photos1 = user.getPhotoSmall();
		photos2 = user.getPhotoSmall1();
		photos3 = user.getPhotoSmall2();
		photos4 = user.getPhotoSmall3();
		if (!"".equals(photos1) && photos1 != null) {
			new Thread() {
				public void run() {
					final Bitmap bmap = Util.getURLBitmap(photos1);
					handler.post(new Runnable() {

						@Override
						public void run() {
							userview_img.setImageBitmap(bmap);

						}

					});
				}
			}.start();
		}

		if (!"".equals(photos1) && photos1 != null) {
			progressBar.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					final Bitmap bmap = Util.getURLBitmap(photos1);
					handler.post(new Runnable() {

						@Override
						public void run() {
							viewphoto1.setImageBitmap(bmap);
							progressBar.setVisibility(View.GONE);
							viewphoto1.setVisibility(View.VISIBLE);
						}

					});
				}
			}.start();
		}

		if (!"".equals(photos2) && photos2 != null) {
			progressBar1.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {

					final Bitmap bmap = Util.getURLBitmap(photos2);
					handler.post(new Runnable() {

						@Override
						public void run() {

							viewphoto2.setImageBitmap(bmap);
							progressBar1.setVisibility(View.GONE);
							viewphoto2.setVisibility(View.VISIBLE);
						}

					});
				}
			}.start();
		}
		if (!"".equals(photos3) && photos3 != null) {
			progressBar2.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {

					final Bitmap bmap = Util.getURLBitmap(photos3);
					handler.post(new Runnable() {

						@Override
						public void run() {

							viewphoto3.setImageBitmap(bmap);
							progressBar2.setVisibility(View.GONE);
							viewphoto3.setVisibility(View.VISIBLE);
						}

					});
				}
			}.start();
		}
		if (!"".equals(photos4) && photos4 != null) {
			progressBar3.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {

					final Bitmap bmap = Util.getURLBitmap(photos4);
					handler.post(new Runnable() {

						@Override
						public void run() {

							viewphoto4.setImageBitmap(bmap);
							progressBar3.setVisibility(View.GONE);
							viewphoto4.setVisibility(View.VISIBLE);

						}

					});
				}
			}.start();
		}

		// These listeners read photob1 to photob4 only when clicked, so assigning those fields
		// further down is still in time.
		viewphoto1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!"".equals(photos1) && photos1 != null) {

					Intent viewIntent = new Intent(ViewUserActivity.this,
							ViewPhotoActivity.class);
					Bundle b = new Bundle();
					b.putString("photobig", photob1);
					viewIntent.putExtras(b);
					startActivity(viewIntent);

				}

			}

		});

		viewphoto2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent viewIntent = new Intent(ViewUserActivity.this,
						ViewPhotoActivity.class);
				Bundle b = new Bundle();
				b.putString("photobig", photob2);
				viewIntent.putExtras(b);
				startActivity(viewIntent);

			}

		});

		viewphoto3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent viewIntent = new Intent(ViewUserActivity.this,
						ViewPhotoActivity.class);
				Bundle b = new Bundle();
				b.putString("photobig", photob3);
				viewIntent.putExtras(b);
				startActivity(viewIntent);

			}

		});
		viewphoto4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent viewIntent = new Intent(ViewUserActivity.this,
						ViewPhotoActivity.class);
				Bundle b = new Bundle();
				b.putString("photobig", photob4);
				viewIntent.putExtras(b);
				startActivity(viewIntent);

			}

		});

		photob1 = user.getPhotoBig();
		photob2 = user.getPhotoBig1();
		photob3 = user.getPhotoBig2();
		photob4 = user.getPhotoBig3();
		friendName = user.getNickName();
		sex = user.getSex();
		ziliao = user.getZiliao();
		age = user.getAge();
		city = user.getLivecity();
		marry = user.getMarry();
		description = user.getDescription();
		purpose = user.getPurpose();
		medalIdentity = user.getMedalIdentity();
		medalMomentum = user.getMedalMomentum();
		medalStyle = user.getMedalStyle();
		medalFriends = user.getMedalFriends();
		medalProgress = user.getMedalProgress();
		medalPerseverance = user.getMedalPerseverance();

		TextView viewName = (TextView) this
				.findViewById(R.id.view_nickName);
		TextView secondviewName = (TextView) this
				.findViewById(R.id.view_second_nickName);
		TextView viewNumber = (TextView) this.findViewById(R.id.view_number);
		TextView ziliaoView = (TextView) this.findViewById(R.id.view_ziliao);
		ziliaoView.setText("资料完整度:   " + ziliao + "%");
		TextView viewSex = (TextView) this.findViewById(R.id.view_sex);
		TextView viewAge = (TextView) this.findViewById(R.id.view_age);
		TextView viewCity = (TextView) this.findViewById(R.id.view_city);
		TextView viewMarry = (TextView) this.findViewById(R.id.view_marry);
		TextView viewDescription = (TextView) this
				.findViewById(R.id.view_description);
		TextView viewTarget = (TextView) this.findViewById(R.id.view_target);
		ImageView sexImageView = (ImageView) findViewById(R.id.sex_choose_img);
		ImageView marryImageView = (ImageView) findViewById(R.id.marry_choose_img);

		viewName.setText(friendName);
		secondviewName.setText(friendName);
		viewNumber.setText(number);

		if ("0".equals(sex)) {
			viewSex.setText("男");
			sexImageView.setImageResource(R.drawable.view_user_m);
		} else {
			viewSex.setText("女");
			sexImageView.setImageResource(R.drawable.view_uer_f);
		}

		viewAge.setText(age);
		viewCity.setText(city);
		if ("0".equals(marry)) {
			viewMarry.setText("单身");
			marryImageView.setImageResource(R.drawable.view_user_unmarry);
		} else {
			viewMarry.setText("非单身");
			marryImageView.setImageResource(R.drawable.view_user_marry);
		}

		viewTarget.setText(purpose);
		viewDescription.setText(description);

		// Must come last, because initView() reads sex, source, fid and the medal fields; the
		// fields other than source are set above, and source came from the intent in onCreate.
		initView();
	}

	/**
	 * Copies the full profile from the launching intent's extras. Keys such as photoBig1 map to
	 * photob1, and the medal keys are bare words such as identity. Any key that is missing leaves
	 * its field null.
	 */
	private void getData() {
		Bundle b = this.getIntent().getExtras();
		mid = b.getString("mid");
		fid = b.getString("fid");
		photob1 = b.getString("photoBig1");
		photos1 = b.getString("photoSmall1");
		photob2 = b.getString("photoBig2");
		photos2 = b.getString("photoSmall2");
		photob3 = b.getString("photoBig3");
		photos3 = b.getString("photoSmall3");
		photob4 = b.getString("photoBig4");
		photos4 = b.getString("photoSmall4");
		friendName = b.getString("name");
		userNickName = b.getString("userNickName");
		number = b.getString("number");
		sex = b.getString("sex");
		age = b.getString("age");
		city = b.getString("city");
		marry = b.getString("marry");
		purpose = b.getString("purpose");
		description = b.getString("description");
		source = b.getString("source");
		medalIdentity = b.getString("identity");
		medalMomentum = b.getString("momentum");
		medalStyle = b.getString("style");
		medalFriends = b.getString("friends");
		medalProgress = b.getString("progress");
		medalPerseverance = b.getString("perseverance");
		ziliao = b.getString("ziliao");
		MainTabActivity.setFriendName(friendName); // 填入消息列表用，需要好友昵称

	}

	/**
	 * Shows a short toast anchored to the top of the screen and pushed down by a y offset of 320
	 * pixels.
	 */
	public void displayToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 320);
		toast.show();
	}

	/**
	 * Returns the named version of the app.
	 * 
	 * @return the version of this app as a String.
	 */
	public static String getVersion() {
		// Uses Receiver.mContext; when that is null, the overload below returns "Unknown".
		return getVersion(Receiver.mContext);
	}

	/**
	 * Returns the named version of the app.
	 * 
	 * @param context
	 *            context to enable access to the package.
	 * @return the version of this app as a String.
	 */
	public static String getVersion(Context context) {

		// Fallback returned for a null context, or when the package lookup throws
		// NameNotFoundException.
		String versionName = "Unknown";
		if (context == null)
			return versionName;

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}

	/**
	 * The call key starts a call only when number is non-empty; otherwise it falls through to
	 * default handling. Back sends a Constants.FRIEND_FLAG broadcast only when MainTabActivity's
	 * tag is "10", then resets the tag to "1" so the broadcast goes out once, and finishes the
	 * activity. Both handled keys return true to consume the event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			if (number != null && number.length() != 0) {
				call_menu();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		case KeyEvent.KEYCODE_BACK:
			if ("10".equals(MainTabActivity.getTag())) {
				Intent intent = new Intent();
				// 指定action
				intent.setAction(Constants.FRIEND_FLAG);
				sendBroadcast(intent);
				MainTabActivity.setTag("1");
			}
			finish();
			return true;
		default:
			break;

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancels any earlier dialog first. It shows R.string.empty when the number is empty;
	 * otherwise it asks Receiver.engine(this) to call the number and shows R.string.notfast only
	 * when call() returns false, so nothing is shown when the call starts.
	 */
	void call_menu() {
		String target = number;
		Log.e("number======>", number);
		if (m_AlertDlg != null)
			m_AlertDlg.cancel();

		if (target.length() == 0) {
			m_AlertDlg = new AlertDialog.Builder(this).setMessage(
					R.string.empty).setTitle(R.string.app_name).setIcon(
					R.drawable.icon22).setCancelable(true).show();
		} else {
			if (!Receiver.engine(this).call(target)) {
				m_AlertDlg = new AlertDialog.Builder(this).setMessage(
						R.string.notfast).setTitle(R.string.app_name)
						.setIcon(R.drawable.icon22).setCancelable(true).show();
			}
		}
	}
}
