/*
 * Lets the user edit a profile that arrives in the launching Intent's extras, and saves it to a
 * server. onCreate reads the extras and downloads up to four existing photos on a background
 * thread, then posts to the UI thread to fill the form and reveal the photo slots. Tapping a slot
 * stores its index in click and opens an image picker; onActivityResult shows a thumbnail and
 * records the picked Uri and the original size under keys "1" to "4" in map and mapSize. On save,
 * the form is validated, every recorded photo is uploaded in turn, and the User is posted only if
 * all uploads returned "1".
 */
package org.oblevel.telua.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevel.bean.User;
import com.oblevel.util.Constants;
import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;
import com.oblevel.util.Util;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.oblevel.telua.R;

public class MySettingActivity extends Activity {

	private ImageButton myphoto;// 添加头像
	private ImageButton myphoto1;
	private ImageButton myphoto2;
	private ImageButton myphoto3;
	private ProgressBar progressBar; // 添加相片进度条
	private ProgressBar progressBar1;
	private ProgressBar progressBar2;
	private ProgressBar progressBar3;
	private ProgressDialog myDialog;
	private Button saveButton;// 保存按钮
	private TextView mytopnickName;
	private TextView mynumberView;// 兑换号码
	private EditText mynickNameView;// 昵称
	private EditText myageView;// 年龄
	private EditText mycityView;// 常用城市
	private EditText mydescriptionView;// 交友宣言
	private EditText myshowTargetView;// 交友目的值
	private EditText myphoneNumber;// 手机号码
	private RadioGroup mymarryView;// 婚姻状况单选钮
	private RadioGroup mysexView;
	private Spinner myset_target = null;
	private ArrayAdapter<String> adapter;
	private List<String> list;
	/**
	 * Slot index 1 to 4 set by a photo button just before it opens the picker; all four use
	 * request code 1, so this value alone tells onActivityResult which slot the result is for, and
	 * any other value makes the result ignored.
	 */
	private static int click;
	private Uri currImageURI, currImageURI1, currImageURI2, currImageURI3;
	private Bitmap bmap1, bmap2, bmap3, bmap4;
	/**
	 * Static, so they are shared by every instance; myTargetValue is written both by the spinner
	 * listener and on save.
	 */
	private static String myTargetValue, myPhoneNumberValue;

	private String myuserId;
	private String mynickName;
	private String mysex;
	private String myage;
	private String mycity;
	private String mypurpose;
	private String mydescription;
	private String mymarry;
	private String myyxnumber;
	private User user;// 个人信息
	private String phonenumber;
	/**
	 * Slot key ("1" to "4") to the Uri picked in this session; only these slots are uploaded, and
	 * picking again for a slot replaces its entry.
	 */
	private HashMap<String, Uri> map = new HashMap<String, Uri>();
	/**
	 * Same keys as map, holding the picked image's original width and height; uploadFile uses them
	 * to choose a decode sample size.
	 */
	private HashMap<String, Integer[]> mapSize = new HashMap<String, Integer[]>();
	private String photos1;
	private String photos2;
	private String photos3;
	private String photos4;
	
	/**
	 * Built when the activity is constructed on the main thread, so the runnables posted from
	 * worker threads run there and may touch views.
	 */
	Handler handler = new Handler();
	/**
	 * Shared result of the upload loop: set to "1" before uploading, then replaced by each
	 * upload's reply, so the first reply other than "1" ends the loop and becomes the save result.
	 */
	private String re = "0";// 用于返回保存结果

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myset);
		initView();

		// Shown before the worker starts and dismissed only by the posted runnable, after the form
		// and photos are filled in.
		myDialog = ProgressDialog.show(MySettingActivity.this, null,
				"正在加载信息......", true);
		new Thread() {
			public void run() {
				// Only copies Intent extras into fields; updateUI reads those fields later on the
				// UI thread, after handler.post.
				getUserInfo();

				// A URL is fetched only when it is non-null and non-empty, so a missing photo
				// leaves its bitmap null and its slot untouched.
				if (!"".equals(photos1) && photos1 != null) {

					bmap1 = Util.getURLBitmap(photos1);
				}

				if (!"".equals(photos2) && photos2 != null) {

					bmap2 = Util.getURLBitmap(photos2);
				}

				if (!"".equals(photos3) && photos3 != null) {

					bmap3 = Util.getURLBitmap(photos3);
				}

				if (!"".equals(photos4) && photos4 != null) {

					bmap4 = Util.getURLBitmap(photos4);
				}
				handler.post(new Runnable() {
					public void run() {

						updateUI();
						// Each filled slot shows its image and reveals the next slot as an empty
						// picker. With only photos1 and photos2 set: myphoto shows bmap1, myphoto1
						// shows bmap2, and myphoto2 becomes visible and empty for adding.
						if (!"".equals(photos1) && photos1 != null) {

							myphoto.setImageBitmap(bmap1);
							myphoto1.setVisibility(View.VISIBLE);
						}
						if (!"".equals(photos2) && photos2 != null) {
							myphoto1.setVisibility(View.VISIBLE);
							myphoto1.setImageBitmap(bmap2);
							myphoto2.setVisibility(View.VISIBLE);
						}
						if (!"".equals(photos3) && photos3 != null) {
							myphoto2.setVisibility(View.VISIBLE);
							myphoto2.setImageBitmap(bmap3);
							myphoto3.setVisibility(View.VISIBLE);
						}
						if (!"".equals(photos4) && photos4 != null) {
							myphoto3.setVisibility(View.VISIBLE);
							myphoto3.setImageBitmap(bmap4);
						}
						myDialog.dismiss();
					}
				});
			}
		}.start();
		saveButton.setOnClickListener(new SaveButtonListener());

		myphoto.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
				click = 1;
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);

				/* 取得相片后返回本画面 */
				MySettingActivity.this.startActivityForResult(intent, 1);
			}
		});
		myphoto1.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				click = 2;
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				MySettingActivity.this.startActivityForResult(intent, 1);
			}
		});
		myphoto2.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				click = 3;
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				MySettingActivity.this.startActivityForResult(intent, 1);
			}
		});
		myphoto3.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				click = 4;
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				MySettingActivity.this.startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Performs the upload synchronously, so it is called only from the save worker thread; returns
	 * the server's reply, or "" when nothing was sent or the upload failed.
	 */
	public String commit(Uri uri, String id, String imgid, Integer[] bitmapWH) {

		return uploadFile(uri, id, imgid, bitmapWH);
	}

	private void initView() {

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar1 = (ProgressBar) findViewById(R.id.progress_bar1);
		progressBar2 = (ProgressBar) findViewById(R.id.progress_bar2);
		progressBar3 = (ProgressBar) findViewById(R.id.progress_bar3);

		saveButton = (Button) findViewById(R.id.saveBtn);

		myphoto = (ImageButton) findViewById(R.id.myphoto);// 添加头像按钮
		myphoto1 = (ImageButton) findViewById(R.id.myphoto1);// 添加头像按钮
		myphoto2 = (ImageButton) findViewById(R.id.myphoto2);// 添加头像 按钮
		myphoto3 = (ImageButton) findViewById(R.id.myphoto3);// 添加头像按钮
		mynumberView = (TextView) findViewById(R.id.my_number);
		mynickNameView = (EditText) findViewById(R.id.my_nickname);
		myageView = (EditText) findViewById(R.id.myage);
		mycityView = (EditText) findViewById(R.id.mycity);
		mydescriptionView = (EditText) findViewById(R.id.mydescription);
		mymarryView = (RadioGroup) findViewById(R.id.marryRadioGroup);
		mysexView = (RadioGroup) findViewById(R.id.sexRadioGroup);

		mytopnickName = (TextView) findViewById(R.id.myset_top_nickName);
		myshowTargetView = (EditText) findViewById(R.id.myset_showTarget);
		myphoneNumber = (EditText) findViewById(R.id.my_phoneNumber);

		// The target text can't be typed into; it changes only through the spinner listener and
		// updateUI.
		myshowTargetView.setCursorVisible(false);
		myshowTargetView.setFocusable(false);
		myshowTargetView.setFocusableInTouchMode(false);

		myset_target = (Spinner) findViewById(R.id.myset_target);
		initListSpinner();

	}

	/**
	 * Throws a NullPointerException if the Intent carries no extras; any missing key leaves its
	 * field null.
	 */
	public void getUserInfo() {

		Bundle mysetBundle = this.getIntent().getExtras();
		myuserId = mysetBundle.getString("userid");
		mynickName = mysetBundle.getString("userNickName");
		myyxnumber = mysetBundle.getString("number");
		mysex = mysetBundle.getString("sex");
		myage = mysetBundle.getString("age");
		mycity = mysetBundle.getString("city");
		mymarry = mysetBundle.getString("marry");
		mypurpose = mysetBundle.getString("purpose");
		mydescription = mysetBundle.getString("description");
		mycity = mysetBundle.getString("city");
		phonenumber = mysetBundle.getString("phonenumber");
		photos1 = mysetBundle.getString("photoSmall1");
		photos2 = mysetBundle.getString("photoSmall2");
		photos3 = mysetBundle.getString("photoSmall3");
		photos4 = mysetBundle.getString("photoSmall4");
	}

	/**
	 * Turns coded values into radio labels and checks the matching button. Sex "1" checks the
	 * button whose text is "女", and any other value, null included, checks "男"; marry works the
	 * same way with "非单身" and "单身". Both fields are overwritten with the label.
	 */
	public void updateUI() {
		mytopnickName.setText(mynickName);

		if ("1".equals(mysex)) {
			mysex = "女";
		} else {
			mysex = "男";
		}
		int n = mysexView.getChildCount();
		for (int i = 0; i < n; i++) {

			RadioButton radio = (RadioButton) mysexView.getChildAt(i);
			if (radio.getText().equals(mysex)) {
				radio.setChecked(true);
			} else {
				radio.setChecked(false);
			}
		}

		mynumberView.setText(myyxnumber);
		mynickNameView.setText(mynickName);
		myageView.setText(myage);
		mycityView.setText(mycity);
		System.out.println("phonenumber===>>>" + phonenumber);
		myphoneNumber.setText(phonenumber);
		if ("1".equals(mymarry)) {
			mymarry = "非单身";
		} else {
			mymarry = "单身";
		}

		int m = mymarryView.getChildCount();
		for (int i = 0; i < m; i++) {

			RadioButton marryradio = (RadioButton) mymarryView.getChildAt(i);
			if (marryradio.getText().equals(mymarry)) {
				marryradio.setChecked(true);
			} else {
				marryradio.setChecked(false);
			}
		}
		mydescriptionView.setText(mydescription);
		// The text is set straight from mypurpose, so a value that isn't in the spinner list is
		// still shown.
		myshowTargetView.setText(mypurpose);
		myset_target.setSelection(adapter.getPosition(mypurpose));
	}

	/**
	 * Fills the target spinner with five choices from string resources. Picking one copies its
	 * text into myshowTargetView and myTargetValue, which is what the save button later reads.
	 */
	public void initListSpinner() {

		list = new ArrayList<String>();
		list.add(getString(R.string.suiyi));
		list.add(getString(R.string.jiaoyou));
		list.add(getString(R.string.liaotian));
		list.add(getString(R.string.yuehui));
		list.add(getString(R.string.jiaohuan));

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		myset_target.setAdapter(adapter);
		myset_target.setPrompt(getString(R.string.target));

		// 设置选择事件
		myset_target.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				myshowTargetView.setText(adapter.getItem(arg2));
				myTargetValue = myshowTargetView.getText().toString();

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// Returns false so touches are not consumed and the view's own handling still runs; the
		// focus listener below does nothing.
		myshowTargetView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		myshowTargetView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}

		});
	}

	/**
	 * Accepts exactly 11 digits that start with 13, 15 or 18; for example "13812345678" matches,
	 * while "12345678901" and "1381234567" do not.
	 */
	public boolean checkPhone(String phone) {
		Pattern pattern = Pattern.compile("^^(13|15|18)\\d{9}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	/**
	 * Reads the media DATA column from the first row of the query; the cursor comes from
	 * managedQuery and is therefore tied to the activity's lifecycle. It throws if the Uri has no
	 * such column or no rows.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Only RESULT_OK is handled. A stream that doesn't decode to an image throws
	 * FileNotFoundException, which is caught and logged, so the slot keeps its old image and
	 * nothing is added to map or mapSize.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			try {
				if (click == 1) {

					currImageURI = data.getData();
					ContentResolver cr = this.getContentResolver();

					Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(currImageURI));
					if (bitmap == null)
						throw new FileNotFoundException(currImageURI + " is no picture");
					// The thumbnail and the size are taken before recycle, since a recycled bitmap
					// can no longer be read.
					Bitmap newBitmap = Util.zoomBitmap(bitmap, 90, 90);
					myphoto.setImageBitmap(newBitmap);
					Integer[] bitmapWH = new Integer[] { bitmap.getWidth(),bitmap.getHeight() };

					mapSize.put("1", bitmapWH);

					if (!bitmap.isRecycled()) {
						bitmap.recycle();

					}
					// The next slot is revealed only after a successful pick, so slots open one at
					// a time.
					myphoto1.setVisibility(View.VISIBLE);
					map.put("1", currImageURI);

				} else if (click == 2) {
					currImageURI1 = data.getData();
					ContentResolver cr = this.getContentResolver();
					Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(currImageURI1));
					if (bitmap == null)
						throw new FileNotFoundException(currImageURI1 + " is no picture");
					Integer[] bitmapWH = new Integer[] { bitmap.getWidth(),
							bitmap.getHeight() };
					mapSize.put("2", bitmapWH);
					Bitmap newBitmap = Util.zoomBitmap(bitmap, 90, 90);
					myphoto1.setImageBitmap(newBitmap);
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					myphoto2.setVisibility(View.VISIBLE);
					map.put("2", currImageURI1);

				} else if (click == 3) {
					currImageURI2 = data.getData();
					ContentResolver cr = this.getContentResolver();
					Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(currImageURI2));
					if (bitmap == null)
						throw new FileNotFoundException(currImageURI2 + " is no picture");
					Integer[] bitmapWH = new Integer[] { bitmap.getWidth(),
							bitmap.getHeight() };
					mapSize.put("3", bitmapWH);

					Bitmap newBitmap = Util.zoomBitmap(bitmap, 90, 90);
					myphoto2.setImageBitmap(newBitmap);
					if (!bitmap.isRecycled()) {
						bitmap.recycle();

					}
					myphoto3.setVisibility(View.VISIBLE);
					map.put("3", currImageURI2);

				} else if (click == 4) {

					currImageURI3 = data.getData();
					ContentResolver cr = this.getContentResolver();
					Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(currImageURI3));
					if (bitmap == null)
						throw new FileNotFoundException(currImageURI3 + " is no picture");
					Integer[] bitmapWH = new Integer[] { bitmap.getWidth(),
							bitmap.getHeight() };
					mapSize.put("4", bitmapWH);
					Bitmap newBitmap = Util.zoomBitmap(bitmap, 90, 90);
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					// Slot 4 is the last one, so there is no further slot to reveal.
					myphoto3.setImageBitmap(newBitmap);
					map.put("4", currImageURI3);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns "" without any request when uri is null or imgid is empty, and also when any step
	 * throws. Otherwise it re-reads the picked image, shrinks it, writes it as a JPEG at quality
	 * 80 to a fixed temporary file, and streams that file as the POST body.
	 */
	private String uploadFile(Uri uri, String userId, String imgid,
			Integer[] bitmapWH) {
		String res = "";
		if ("".equals(uri) || uri == null || "".equals(imgid)) {

		} else {
			String actionUrl = "http://www.app-server.example:7001/uploadphoto.do?user_id="
					+ userId + "&" + "img_id=" + imgid;
			Log.v("MessageActivity", actionUrl);
			try {
				URL url1 = new URL(actionUrl);
				HttpURLConnection con = (HttpURLConnection) url1.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");

				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type", "text/plain");

				DataOutputStream ds = new DataOutputStream(con.getOutputStream());

				InputStream isImg = getContentResolver().openInputStream(uri);

				BitmapFactory.Options options = new BitmapFactory.Options();

				System.out.println("bitmapWH[0]=====" + bitmapWH[0]);
				System.out.println("bitmapWH[1]=====" + bitmapWH[1]);

				// Subsampling is applied only to images wider than 600 or taller than 800, and the
				// factor comes from height alone. For example, 1200x1600 gives 1600 / 600 = 2, so
				// it decodes at about 600x800. For 700x500, 500 / 600 gives 0, which BitmapFactory
				// treats as 1.
				if (bitmapWH[0] > 600 || bitmapWH[1] > 800) {

					System.out.println("4444444444444444444");
					options.inJustDecodeBounds = false;
					int be = bitmapWH[1] / 600;

					System.out.println("options.inSampleSize===111>>>" + be);
					options.inSampleSize = be;
					System.out.println("options.inSampleSize===>>" + be);
				}
				Bitmap bm = BitmapFactory.decodeStream(isImg, null, options);

				System.out.println(options.outHeight);
				System.out.println("going  here  ");
				// The decoded image is then scaled by Util.zoomBitmap with 800 and 600, whatever
				// its decoded size.
				Bitmap newBitmap = Util.zoomBitmap(bm, 800, 600);

				System.out.println("going  here  111111111111");
				if (!bm.isRecycled()) {
					bm.recycle();
				}
				// The same file is overwritten on every upload; uploads run one after another on
				// the save thread, so one never overwrites another's file mid-send.
				String path = "/sdcard/temp.jpg";
				BufferedOutputStream bfs = new BufferedOutputStream(
						new FileOutputStream(new File(path)));
				newBitmap.compress(CompressFormat.JPEG, 80, bfs);
				bfs.flush();
				bfs.close();

				FileInputStream fStream = new FileInputStream(path);

				// The body is the raw JPEG bytes, copied in 1024-byte chunks with no multipart
				// framing, under the text/plain content type set above.
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				while ((length = fStream.read(buffer)) != -1) {

					ds.write(buffer, 0, length);
				}

				fStream.close();
				ds.flush();
				ds.close();

				// Reading the response completes the request; ResolveXML.returnXML turns the reply
				// into the code that the caller compares with "1".
				res = ResolveXML.returnXML(con.getInputStream());

			} catch (Exception e) {

				Log.v("file", "file create error");
			}
		}
		return res;
	}

	public void displayToast(String message) {

		Toast toast = Toast.makeText(MySettingActivity.this, message,
				Toast.LENGTH_SHORT);
		// Anchored to the top and pushed 280 pixels down.
		toast.setGravity(Gravity.TOP, 0, 280);
		toast.show();
	}

	/**
	 * Serializes the user to XML and posts it through HttpUtil; a null response stream yields "",
	 * which the caller treats as a failure.
	 */
	private static String saveUser(User vuser) {

		String res = "";
		String httpUrl = "http://www.app-server.example:7001/updateuser.do?";
		Log.v("MessageActivity", httpUrl);
		String outXml = ResolveXML.saveUserXML(vuser);
		InputStream is = HttpUtil.getDataFormServerByPost(outXml, httpUrl);
		if (is != null) {
			res = ResolveXML.returnXML(is);
		}
		return res;
	}

	/**
	 * Collects the form and validates it in this order: nickname, age, phone present, phone at
	 * least 11 characters. The first failure shows a toast and stops; otherwise it builds a User
	 * and saves it on a worker thread.
	 */
	class SaveButtonListener implements OnClickListener {
		private String mynickNameValue, mysexValue, myageValue, mycityValue,
				mymarryValue, mydescriptionValue;

		public void onClick(View v) {
			mynickNameValue = Util.StringAndFilter(mynickNameView.getText().toString().trim());
			// Only a checked button sets the value, so with none checked mymarryValue keeps its
			// previous value (null on the first click). "非单身" maps to "1" and any other label to
			// "0".
			int marrylen = mymarryView.getChildCount();
			for (int i = 0; i < marrylen; i++) {
				RadioButton marryradio = (RadioButton) mymarryView
						.getChildAt(i);

				if (marryradio.isChecked()) {
					mymarryValue = marryradio.getText().toString();
					if ("非单身".equals(mymarryValue)) {
						mymarryValue = "1";
					} else {
						mymarryValue = "0";
					}
				}
			}

			int sexlen = mysexView.getChildCount();
			for (int i = 0; i < sexlen; i++) {
				RadioButton sexradio = (RadioButton) mysexView.getChildAt(i);
				if (sexradio.isChecked()) {
					mysexValue = sexradio.getText().toString();
				}
				// The label is converted inside the loop, so after a conversion later iterations
				// see "1" or "0" and leave it unchanged.
				if ("女".equals(mysexValue)) {
					mysexValue = "1";
				}
				if ("男".equals(mysexValue)) {
					mysexValue = "0";
				}
			}

			myageValue = myageView.getText().toString().trim();
			mycityValue = Util.StringFilter(mycityView.getText().toString()
					.trim());
			mydescriptionValue = Util.StringAndFilter(mydescriptionView
					.getText().toString().trim());
			myTargetValue = myshowTargetView.getText().toString();
			myPhoneNumberValue = myphoneNumber.getText().toString();

			if ("".equals(mynickNameValue)) {

				displayToast("请填写昵称!");
			} else if (myageValue == null || "".equals(myageValue)) {

				displayToast("请填写年龄");
			}

			else if (myPhoneNumberValue == null
					|| "".equals(myPhoneNumberValue)) {

				displayToast("请填写手机号码");
			} else if (myPhoneNumberValue.length() < 11) {

				displayToast("手机号码不正确");
				
			} else {
				// The User is built in a field before the thread starts, so the worker can read
				// it.
				user = new User();
				user.setId(myuserId);
				user.setNickName(mynickNameValue);
				user.setSex(mysexValue);
				user.setAge(myageValue);
				user.setLivecity(mycityValue);
				user.setMarry(mymarryValue);
				user.setDescription(mydescriptionValue);
				user.setPurpose(myTargetValue);
				user.setPhoneNumber(myPhoneNumberValue);
				myDialog = ProgressDialog.show(MySettingActivity.this, null,
						"正在加载信息......", true);
				new Thread() {

					public void run() {

						// get images&save
						final Iterator it = map.keySet().iterator();

						// 有一张照片没传上就不再保存，提示失败
						re = "1";

						// Uploads follow the HashMap's unspecified key order and stop at the first
						// reply other than "1". If no photo was picked, the loop doesn't run, re
						// stays "1", and the profile is saved directly.
						while (it.hasNext() && "1".equals(re)) {

							Object key = it.next();
							String val = commit(map.get(key), myuserId,
									key.toString(), mapSize.get(key));

							re = val;

						}
						// res is the profile save result only when every upload succeeded;
						// otherwise it is the failing upload's reply.
						final String res = "1".equals(re) ? saveUser(user) : re;
						handler.post(new Runnable() {

							public void run() {

								// Success

								if ("1".equals(res)) {

									displayToast("信息保存成功");

									Intent intent = new Intent();
									Bundle mysetBundle = new Bundle();
									mysetBundle.putString("num", "");
									// The EDIT_FLAG broadcast lets listeners elsewhere in the app
									// know the profile changed before this screen closes.
									intent.setAction(Constants.EDIT_FLAG);
									sendBroadcast(intent);
									MySettingActivity.this.finish();
									System.gc();
									myDialog.dismiss();

								} else {

									// On failure the screen stays open with the form intact, so
									// the user can retry; photos already uploaded stay in map and
									// are sent again.
									displayToast("信息保存失败，稍后再试！");
									myDialog.dismiss();
								}
							}

						});
					}
				}.start();

			}
		}
	}
}
