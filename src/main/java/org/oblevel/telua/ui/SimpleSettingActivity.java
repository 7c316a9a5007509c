/*
 * Collects a nickname, sex, marital status, purpose and phone number, checks them, and posts them
 * as XML together with the device identifiers to a registration service. onCreate binds the views,
 * reads imsi and imei from the launching intent and fills the purpose spinner, in that order,
 * because later steps use the bound views. The click listener turns the radio choices into "0"/"1"
 * codes, checks the input, and runs simpleSubmit through a Task. On a "1" reply it broadcasts
 * Constants.SIMPLEA_FLAG and finishes. Static fields carry the collected values between the
 * listener, the spinner callback and simpleSubmit.
 */
package org.oblevel.telua.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.oblevel.loading.IAsyncTaskCallback;
import com.oblevel.loading.Task;
import com.oblevel.util.Constants;
import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;
import com.oblevel.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.oblevel.telua.R;

public class SimpleSettingActivity extends Activity {
	private Button simple_button;
	private Spinner simple_target;
	private RadioGroup simple_sex, simple_marry;
	private EditText simple_showTarget, simple_nickName, simple_phonenumber;
	/**
	 * Static, so these values are shared by every instance of the activity and outlive it;
	 * showTarget is written only by the spinner callback and is read when the request is built.
	 */
	private static String nickName, showTarget, imsi, imei, phoneNmber , age;
	private List<String> list;
	private ArrayAdapter<String> adapter;
	private ProgressDialog progressDialog;
	/**
	 * Codes sent for sex and marital status; they keep the previous click's values when no radio
	 * button is checked.
	 */
	String simplemysexValue;
	String simplemymarryValue;
	public static final String ENCODING = "UTF-8";

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simple_seting);
		// Views must be bound first: initListSpinner and the click listener below dereference the
		// fields that getVive fills.
		getVive();
		getDate();
		initListSpinner();
		simple_button.setOnClickListener(new submitListener());
		
	}

	public void getVive() {
		simple_nickName = (EditText) findViewById(R.id.simple_nackname);
		simple_sex = (RadioGroup) findViewById(R.id.simple_sexRadioGroup);
		simple_marry = (RadioGroup) findViewById(R.id.simple_marryRadioGroup);
		simple_target = (Spinner) findViewById(R.id.simple_target);
		simple_button = (Button) findViewById(R.id.simple_button);
		simple_showTarget = (EditText) findViewById(R.id.simple_showTarget);
		simple_phonenumber = (EditText)findViewById(R.id.simple_phonenumber);
		// The purpose field is display-only; it is filled from the spinner selection and cannot be
		// focused for typing.
		simple_showTarget.setCursorVisible(false);
		simple_showTarget.setFocusable(false);
		simple_showTarget.setFocusableInTouchMode(false);
		// Turns the three notification preferences on every time this screen is created,
		// overwriting any earlier value.
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		edit.putBoolean(Constants.VOICE_NOTIFY, true);
		edit.putBoolean(Constants.EXIT_CALL_NOTIFY, true);
		edit.putBoolean(Constants.EXIT_VOICE_NOTIFY, true);
		edit.commit();
	}

	public void getDate() {
			// Precondition: the launching intent must carry extras, because getExtras returns null
			// otherwise and the next line throws; a missing key only leaves imsi or imei null.
			Bundle simpleSetBundle = getIntent().getExtras();
			imsi = simpleSetBundle.getString("imsi");
			imei = simpleSetBundle.getString("imei");
	}

	/**
	 * Reads a whole asset as UTF-8 text, sizing the buffer from available(); any failure is
	 * printed and yields the empty string, which the caller treats as no value.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			in.close();
			result = EncodingUtils.getString(buffer, ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	class submitListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The nickname passes through Util.StringFilter before the emptiness check, so input
			// that filters down to empty is rejected.
			nickName =Util.StringFilter(simple_nickName.getText().toString());
			phoneNmber = simple_phonenumber.getText().toString();
			int sexlen = simple_sex.getChildCount();
			for (int i = 0; i < sexlen; i++) {
				RadioButton sexradio = (RadioButton) simple_sex.getChildAt(i);
				if (sexradio.isChecked()) {
					simplemysexValue = sexradio.getText().toString();
				}
				// The label-to-code mapping runs on every iteration, so once the checked button's
				// text is captured it becomes "1" for 女 or "0" for 男; any other label is sent
				// unchanged.
				if("女".equals(simplemysexValue)){
					simplemysexValue = "1";
				}
				if("男".equals(simplemysexValue)){
					simplemysexValue = "0";
				}
			}
			int marrylen = simple_marry.getChildCount();
			for (int i = 0; i < marrylen; i++) {
				RadioButton marryradio = (RadioButton) simple_marry.getChildAt(i);
				if (marryradio.isChecked()) {
					simplemymarryValue = marryradio.getText().toString();
					// Only a checked button labelled 非单身 yields "1"; any other checked label
					// yields "0".
					if("非单身".equals(simplemymarryValue)){
						simplemymarryValue = "1";
					}else{
						simplemymarryValue = "0";
					}
				}
			}
			if (nickName != null && !"".equals(nickName)) {
				if (phoneNmber != null && !"".equals(phoneNmber)) {
					// Only the length is checked: a 10-character entry shows check_phone, while 11
					// or more characters of any kind proceed.
					if (phoneNmber.length()<11){
						displayToast(getString(R.string.check_phone));
					}else {
						progressDialog = ProgressDialog.show(
								SimpleSettingActivity.this, null,
								getString(R.string.loading), true);
						Task task = new Task();
						task.setCallback(new IAsyncTaskCallback() {
							// Filled in start() and read in success(), so the service reply
							// travels through this field rather than through the result argument.
							String res;

							@Override
							public void start() {
								res = simpleSubmit(nickName, simplemysexValue,
										simplemymarryValue, showTarget,
										phoneNmber);
								Log.v("SimpleSettingActivity", "res====>>"
										+ res);
							}

							@Override
							public void success(Object result) {
								// The reply "1" means saved; an empty reply from a failed request,
								// or any other text, takes the failure branch. The progress dialog
								// is dismissed in both branches.
								if ("1".equals(res)) {
									displayToast("信息保存成功");
									Intent intent = new Intent();
									// Announces the saved profile to receivers registered for
									// Constants.SIMPLEA_FLAG before the screen closes.
									intent.setAction(Constants.SIMPLEA_FLAG);
									sendBroadcast(intent);
									finish();
								}else {
									displayToast("信息保存失败，稍后再试！");
								}
								
								progressDialog.dismiss();
							}
						});
						task.execute();
					}
				}else {
					displayToast(getString(R.string.check_phone));
				}
			}else {
				displayToast(getString(R.string.check_nickName));
			}
			
			
		}
	}
	

	// post 方式发送数据
		public String simpleSubmit(String nickeName, String userSex,
				String userMarry, String userPurpose,String userMobilephone) {
			String res = "";
			// The key.ini asset supplies the promotion code; when the asset is missing or empty, a
			// fixed default code is sent instead.
			String promotion = getFromAssets("key.ini");
			if ("".equals(promotion)) {
				promotion = "00000000";
			}
			String httpUrl = "http://www.service-host.example:7001/register.do?";
			Log.v("SimpleSettingActivity", httpUrl);
			// Builds the request body from the form values plus the static imsi and imei read in
			// getDate and the purpose chosen in the spinner.
			String outXml = ResolveXML.saveSimpleUserXML(nickeName, userSex, userMarry,
					showTarget, imsi, imei, Constants.DEFAULT_USER_OS, "",promotion, userMobilephone);
			System.out.println("outXml====="+outXml);
			// 发送请求
			InputStream is = HttpUtil.getDataFormServerByPost(outXml, httpUrl);
			// With no response stream the method returns the empty string, which the caller
			// reports as a failure.
			if (is != null) {
				res = ResolveXML.returnXML(is);
				System.out.println("11111111111111111111111111111111");
			}
			return res;
		}
		public void showDialog(String mess) {
			// Confirming the dialog closes the whole activity, not just the dialog.
			new AlertDialog.Builder(this).setMessage(mess).setNegativeButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					}).show();
		}
		public boolean checkPhone(String phone){
			 Pattern pattern = Pattern.compile("^^(13|15|18)\\d{9}$"); 
		     Matcher matcher = pattern.matcher(phone); 
		     return matcher.matches();
		}
		public void displayToast(String message) {
			Toast toast = Toast.makeText(SimpleSettingActivity.this, message,
					Toast.LENGTH_SHORT);
			// Places the toast at the top of the screen, shifted 220 pixels down.
			toast.setGravity(Gravity.TOP, 0, 220);
			toast.show();
		}
	public void initListSpinner() {
		// Five fixed purpose options; the spinner position indexes this list through the adapter.
		list = new ArrayList<String>();
		list.add(getString(R.string.suiyi));
		list.add(getString(R.string.jiaoyou));
		list.add(getString(R.string.liaotian));
		list.add(getString(R.string.yuehui));
		list.add(getString(R.string.jiaohuan));
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		simple_target.setAdapter(adapter);
		simple_target.setPrompt(getString(R.string.target));
		simple_target.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the chosen option into the read-only field and into the static showTarget
				// that simpleSubmit sends.
				simple_showTarget.setText(adapter.getItem(position));
				showTarget = simple_showTarget.getText().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		simple_showTarget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the field's default handling
				// still runs.
				return false;
			}
		});
		simple_showTarget.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
