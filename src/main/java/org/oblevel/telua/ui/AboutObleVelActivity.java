package org.oblevel.telua.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.oblevel.telua.R;

public class AboutObleVelActivity extends Activity{

	private TextView aboutTextView;
	private TextView aboutTextView1;
	private TextView aboutTextView2;
	private TextView aboutTextViewqq;
	private TextView aboutTextViewsian;
	
	private TextView versionTextView;
	
    private ImageView okImageView;
    
    private ImageView aboutImageView;
    
    private String versionName;
    private int versionCode;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.about_oblevel);
		
		aboutTextView = (TextView) findViewById(R.id.about_oblevel_text);
		aboutTextView.setText("有聊是一款集成了位置分享、文字聊天和实时语音通话功能的聚合交友服务软件。在这里，您可以尽情与朋友聊天，分享照片，联络感情。");
		
		
		versionTextView = (TextView) findViewById(R.id.about_oblevel_version);
		String pName = getPackageName();
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(pName,
					PackageManager.GET_CONFIGURATIONS);
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionTextView.setText("当前版本:"+versionName);
		
		aboutTextView1 = (TextView) findViewById(R.id.about_oblevel_desc);
		aboutTextView1.setText("Copyright @2011 www.talkmate.example ");
		
		aboutTextView2 = (TextView) findViewById(R.id.about_oblevel_desc1);
		aboutTextView2.setText("All Rights Reserved");
		
		aboutTextViewqq = (TextView) findViewById(R.id.about_oblevel_qq);
		aboutTextViewqq.setText("QQ群:10000000");
		
		aboutTextViewsian = (TextView) findViewById(R.id.about_oblevel_sina);
		aboutTextViewsian.setText("t.sina.com.cn/talkmateofficial");
		
		okImageView = (ImageView) findViewById(R.id.about_ok);
		okImageView.setImageResource(R.drawable.medal_ok);
		okImageView.setOnClickListener(new AboutOnClickListener());
		

        aboutImageView = (ImageView) findViewById(R.id.oblevel_logo);
        aboutImageView.setImageResource(R.drawable.icon90);
        
	}
	
	class AboutOnClickListener implements View.OnClickListener{
        public void onClick(View v) {
            AboutObleVelActivity.this.finish();
		}
    }

}
