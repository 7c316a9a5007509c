/*
 * Collects free-text feedback from the current user and submits it to the server. The OK button
 * trims the input, strips '&', rejects an empty result, then shows a blocking progress dialog. A
 * worker thread sends the text through submitFeedback, and the reply is posted back to the main
 * thread through the shared handler. There it decides which toast to show, closes the screen and
 * dismisses the dialog. The back button just closes the screen.
 */
package org.oblevel.telua.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;

import java.io.InputStream;

import org.oblevel.telua.R;

public class FeedbackActivity extends Activity {
	private EditText feedbackEditText;//意见输入框
	private ImageView okImageView;//确定按钮
	private ImageView backImageView;//返回按钮
	private String fedback;//意见
	private ProgressDialog myDialog;
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker thread run
	 * where toasts, finish() and dialog dismissal are allowed.
	 */
	Handler handler = new Handler(); 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		setContentView(R.layout.oblevel_feedback);
		initView();
	}
	
	private void initView() {
		feedbackEditText=(EditText)findViewById(R.id.feedback_oblevel_edittext);
		okImageView=(ImageView)findViewById(R.id.feedback_ok);
		backImageView=(ImageView)findViewById(R.id.feedback_back);
		okImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Every '&' is removed before the text goes into submitFeedbackXML, e.g. " a&b "
				// becomes "ab".
				fedback=feedbackEditText.getText().toString().trim().replaceAll("&", "");
				// Input of only spaces and '&' reduces to "" and gets the prompt instead of a
				// request.
				if("".equals(fedback)||fedback.length()<0){
					displayToast("请输入");
				}else{
					// The indeterminate dialog stays up until the posted runnable dismisses it
					// after the reply arrives.
					myDialog = ProgressDialog.show(FeedbackActivity.this, null,"正在加载信息......", true);
					new Thread() {
						public void run() {
							final String result = submitFeedback(MainTabActivity.getCurrentUserId(), fedback);
							handler.post(new Runnable(){
								@Override
								public void run() {
									// Only the reply "1" counts as success; the "" returned for a
									// missing stream, or any other reply, shows the network error.
									// Both branches close the screen.
									if("1".equals(result)){
										displayToast("谢谢你对我们产品的支持");
										finish();
									}else{
										displayToast("网络异常,请稍后再试");
										finish();
									}
									myDialog.dismiss();
								}
							});
						}
					}.start();
				}
			}
		});
		backImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	//提交意见
	private String submitFeedback(String userid,String feedback){
		String res="";
		String httpUrl="http://www.app-server.example:7001/getfeedback.do";//提交意见连接
        Log.v("MessageActivity", httpUrl);
        String outXml=ResolveXML.submitFeedbackXML(userid, feedback);
        Log.v("MessageActivity", outXml);
        InputStream is=HttpUtil.getDataFormServerByPost(outXml, httpUrl);
		// A null stream means no reply was obtained, so the empty default is returned.
		if (is != null) {
		  	res=ResolveXML.returnXML(is);
		  	return res;
		}
		return res;
	}
	
	public void displayToast(String message) {
    		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
    		// Shown near the top, 320 pixels down.
    		toast.setGravity(Gravity.TOP, 0, 320);
    		toast.show();
	}
	
}
