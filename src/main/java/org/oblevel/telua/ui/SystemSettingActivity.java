/*
 * Settings screen that loads two notification checkboxes from the default shared preferences and
 * writes each change straight back. It also shows a four-row list where the row position picks an
 * action: the about screen, an update check, feedback, or shutdown and logout. The update path
 * runs network work on worker threads and posts the results to handler, so the dialogs and
 * myDialog are only touched on the UI thread. checkUpdate feeds updateVersion, which feeds
 * downloadAPK. downloadAPK stores the file name in filename, and the posted runnable later reads
 * it to build the install intent.
 */
package org.oblevel.telua.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.oblevel.util.Constants;
import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;
import com.oblevel.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.oblevel.telua.R;

/**
 * 系统设置
 */
public class SystemSettingActivity extends Activity
{
	private CheckBox	msgvoicecheckBox;		// 消息提示音
	private CheckBox	msgnotifycheckBox;		// 退出消息声音
	private CheckBox	phonecheckBox;			// 电话接听
	private ListView	otherListView;			// 详细设置
	private SimpleAdapter	mSchedule;
	/**
	 * Held in a field so a runnable posted after background work can dismiss it. The update-check
	 * dialog is dismissed right after updateVersion shows its prompt, before any download dialog
	 * replaces the reference.
	 */
	private ProgressDialog	myDialog;

	private boolean exitcallnotify;
	private boolean exitvoicenotify;
	private boolean voicenotify;
	/**
	 * Set by downloadAPK on the worker thread to the last URL path segment, then read on the UI
	 * thread to find the saved APK.
	 */
	private String filename;
	/**
	 * Created during construction on the main thread, so runnables posted here from worker threads
	 * run on the main looper.
	 */
	Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.system_set);

		getView();
		// Tag "1" is set on entry; the back key and the exit row both reset it to "0" before
		// leaving.
		MainTabActivity.setTag("1");
	}

	private void getView()
	{
		msgvoicecheckBox = (CheckBox) findViewById(R.id.msg_voice_checkBox);
		msgnotifycheckBox = (CheckBox) findViewById(R.id.msg_notify_checkBox);
		otherListView = (ListView) findViewById(R.id.system_other);
		otherListView.setSelector(R.drawable.message_view_onclick);

		// Row order defines the positions the click listener switches on: 0 is about, 1 is the
		// update check, 2 is feedback, and any other position exits. Reordering these maps changes
		// that dispatch.
		ArrayList<HashMap<String, Object>> systemList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> aboutMap = new HashMap<String, Object>();
		aboutMap.put("systemImg", R.drawable.system_about);
		aboutMap.put("systemTitle", "关于有聊");
		systemList.add(aboutMap);
		HashMap<String, Object> versionMap = new HashMap<String, Object>();
		versionMap.put("systemImg", R.drawable.system_version);
		versionMap.put("systemTitle", "获取最新版本");
		systemList.add(versionMap);
		HashMap<String, Object> problemMap = new HashMap<String, Object>();
		problemMap.put("systemImg", R.drawable.system_problem);
		problemMap.put("systemTitle", "问题反馈");
		systemList.add(problemMap);
		HashMap<String, Object> exitMap = new HashMap<String, Object>();
		exitMap.put("systemImg", R.drawable.system_exit);
		exitMap.put("systemTitle", "退出有聊");
		systemList.add(exitMap);
		// Each map's systemImg and systemTitle values bind to the row's image and title views by
		// matching array index.
		mSchedule = new SimpleAdapter(this, systemList, R.layout.system_set_other_row, new String[] { "systemImg", "systemTitle" }, new int[] {
				R.id.system_other_img, R.id.system_other_title });
		otherListView.setAdapter(mSchedule);

		// 获取设置中保存的东西
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Both flags default to false when never saved. The checked states are set before the
		// listeners are attached, so loading them does not trigger a write back.
		voicenotify = settings.getBoolean(Constants.VOICE_NOTIFY, false);
		msgvoicecheckBox.setChecked(voicenotify);
		exitvoicenotify = settings.getBoolean(Constants.EXIT_VOICE_NOTIFY, false);
		msgnotifycheckBox.setChecked(exitvoicenotify);

		msgvoicecheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			// checkBox点击事件处理消息声音
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SystemSettingActivity.this);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(Constants.VOICE_NOTIFY, isChecked);
				Log.v("SystemSettingActivity", "voicenotify====" + isChecked);
				// commit writes synchronously, so a later read of the same key sees this value.
				editor.commit();
			}
		});
		msgnotifycheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			// checkBox点击事件处理退出程序声音也接收消息声音
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SystemSettingActivity.this);
				SharedPreferences.Editor editor = settings.edit();
				// The exit row reads this key again from preferences instead of using the field,
				// and it decides whether ObleVelService keeps running.
				editor.putBoolean(Constants.EXIT_VOICE_NOTIFY, isChecked);
				Log.v("SystemSettingActivity", "exitvoicenotify====" + isChecked);
				editor.commit();
			}
		});

		// listview点击事件处理
		otherListView.setOnItemClickListener(new otherListViewOnItemClickListener());
	}

	// listView点击事件处理类
	class otherListViewOnItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (position == 0)
			{
				Intent identityIntent = new Intent();
				identityIntent.setClass(SystemSettingActivity.this, AboutObleVelActivity.class);
				startActivity(identityIntent);
			}
			else if (position == 1)
			{
				// Shown before the worker starts and dismissed in the posted runnable, whichever
				// branch runs.
				myDialog = ProgressDialog.show(SystemSettingActivity.this, null, "正在加载信息......", true);
				new Thread()
				{
					public void run()
					{
						// checkUpdate does network I/O, so it runs off the UI thread; res is final
						// so the posted runnable can read it.
						final String[] res = checkUpdate();
						handler.post(new Runnable()
						{
							public void run()
							{
								// Only a non-null result whose first element is "1" counts as an
								// update, with res[1] shown as the note and res[2] used as the
								// download path. A null result from a failed request shows the
								// up-to-date message.
								if (res != null && "1".equals(res[0]))
									updateVersion(SystemSettingActivity.this, res[1], res[2]);
								else
									new AlertDialog.Builder(SystemSettingActivity.this)
											.setMessage("已经是最新版本了")
											.setCancelable(false)
											.setNegativeButton("确定", new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int id)
												{
												}
											}).show();
								myDialog.dismiss();
							}
						});
					}
				}.start();
			}
			else if (position == 2)
			{
				Intent problemIntent = new Intent();
				problemIntent.setClass(SystemSettingActivity.this, FeedbackActivity.class);
				startActivity(problemIntent);
			}
			else
			{
				// Exit unregisters first, then halts the engine, clears Receiver.mSipdroidEngine
				// and stops RegisterService, in that order.
				Receiver.reRegister(0);
				Receiver.engine(SystemSettingActivity.this).unregister();
				try
				{
					// Blocks the UI thread for 2000 ms between unregister and halt; an interrupt
					// only ends the wait early.
					Thread.sleep(2000);				
				}
				catch (InterruptedException e){}
				
				Sipdroid.on(SystemSettingActivity.this, false);
				Receiver.pos(true);
				Receiver.engine(SystemSettingActivity.this).halt();
				Receiver.mSipdroidEngine=null;
				stopService(new Intent(SystemSettingActivity.this, RegisterService.class));
				
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SystemSettingActivity.this);
				// When the saved flag is false, ObleVelService is stopped as well; otherwise it is
				// left running.
				exitvoicenotify = settings.getBoolean(Constants.EXIT_VOICE_NOTIFY, false);
				if (!exitvoicenotify)
				{ // 确认要退出有聊后是否继续接收消息声音
					MainTabActivity.setFlag(false);// 为了停止最后一个通知图片,接收镜状态栏里的声音
					stopService(new Intent(SystemSettingActivity.this, ObleVelService.class));
				}
				MainTabActivity.setTag("0");// 退出时不需要保持登陆
				logout();// 退出
			}
		}
	}

	/**
	 * Returns null when HttpUtil yields no stream; otherwise it returns what
	 * ResolveXML.getUpdateXml parses, which the caller indexes from 0 to 2. If getVersion returns
	 * null, the query carries the text "null".
	 */
	private String[] checkUpdate()
	{
		String[] res = null;

		String httpUrl = "http://www.app-server.example:7001/getversion.do?number=" + getVersion();
		Log.v("SystemSettingActivity", getVersion() + "");
		Log.v("SystemSettingActivity", httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null)
		{
			res = ResolveXML.getUpdateXml(is);
		}
		return res;
	}

	/**
	 * Reads versionName of this app's own package; on NameNotFoundException it logs the trace and
	 * returns null.
	 */
	private String getVersion()
	{
		String pName = getPackageName();
		String versionName = null;
		try
		{
			PackageInfo pinfo = getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
			versionName = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return versionName;
	}

	private void updateVersion(Context c, String note, final String path)
	{
		Util.showMsgAlertDialog(c, "软件升级", note, "现在升级", "以后再说", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				setResult(RESULT_OK);// 确定按钮事件
				myDialog = ProgressDialog.show(SystemSettingActivity.this, null, "正在下载......", true);
				new Thread()
				{
					public void run()
					{
						// The path from the update reply is appended to the server base to form
						// the download URL.
						final int res = downloadAPK("http://www.app-server.example:7001/" + path);
						handler.post(new Runnable()
						{
							public void run()
							{
								if (res == 1)
								{
									// Rebuilds the same path downloadAPK wrote to, using filename
									// from that call, and hands it to the installer through
									// ACTION_VIEW with the APK MIME type.
									Uri uri = Uri.fromFile(new File(Util.getExternalStoragePath() + "/download/" + filename));
									System.out.println("apk========>>>>>" + Util.getExternalStoragePath() + "/download/" + filename);
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(uri, "application/vnd.android.package-archive");
									startActivity(intent);
								}
								else
									new AlertDialog.Builder(SystemSettingActivity.this).setMessage("下载异常，稍后再试").setCancelable(false)
											.setNegativeButton("确定", new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int id)
												{
												}
											}).show();
								myDialog.dismiss();
							}
						});
					}
				}.start();
			} // end onClick
		}, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
	}

	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent)
	{
		// The menu key does nothing in the switch, and both cases still reach super.onKeyDown
		// afterwards.
		switch (kCode)
		{
		case KeyEvent.KEYCODE_MENU:
		break;
		case KeyEvent.KEYCODE_BACK:// 返回键
		{
			// Back resets the tag, sets tab focus to 1 and finishes this screen.
			MainTabActivity.setTag("0");// 退出时不需要保持登陆
			MainTabActivity.setFocus(1);
			finish();
		}
		break;
		
		}
		return super.onKeyDown(kCode, kEvent);
	}

	/**
	 * 
	 * @description 封装一个下载apk的方法
	 * @param u 下载地址
	 * @return 成功返回1，失败返回0
	 */
	private int downloadAPK(String u)
	{
		int res = 0;
		// 获取下载文件名称
		int index = u.lastIndexOf("/");
		// Example: for a URL ending in "/apk/app.apk", index is the last slash and filename
		// becomes "app.apk", saved under the download folder of external storage.
		filename = u.substring(index + 1);
		String w = Util.getExternalStoragePath() + "/download/" + filename;
		try
		{
			// 打开连接
			URL url = new URL(u);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Any IOException from opening, reading or writing skips the rest of the block and
			// leaves res at 0, so the caller shows the retry message.
			InputStream in = con.getInputStream();

			File fileOut = new File(w);
			FileOutputStream out = new FileOutputStream(fileOut);
			byte[] bytes = new byte[1024];
			int c;
			// Copies in 1024-byte chunks, writing only the c bytes each read returned, until read
			// gives -1.
			while ((c = in.read(bytes)) != -1)
			{
				out.write(bytes, 0, c);
			}
			in.close();
			out.close();
			res = 1;
			System.out.println("lode  ok");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return res;
	}
	
	
	private void logout()
	{
		// The exit request is fire-and-forget: its response is ignored, and finish runs without
		// waiting for the thread.
		final String httpUrl = "http://www.app-server.example:7001/exit.do?user_id=" + MainTabActivity.getCurrentUserId();
		Log.v("SystemSettingActivity", httpUrl);
		new Thread()
		{
			public void run()
			{
				HttpUtil.getDataFormServer(httpUrl);
			}
		}.start();
		this.finish();
	}
}
