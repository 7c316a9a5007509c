/*
 * Shows one medal's large image and its earning rule, chosen by the "tag" string extra, and closes
 * when the OK image is tapped. A tag matching none of the six values leaves the layout's own image
 * and text.
 */
package org.oblevel.telua.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.oblevel.telua.R;

//显示勋章说明
public class ViewUserMedalActivity extends Activity {
	private ImageView medal_id_ImageView;
	private TextView medal_text_TextView;
	private ImageView medal_ok_ImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_user_medal);
		initView();
	}

	/**
	 * Each tag is checked in its own if; since the values differ, at most one branch runs.
	 */
	public void initView() {
		// 初始化完毕照片状态
		medal_ok_ImageView = (ImageView) findViewById(R.id.medal_ok);
		medal_ok_ImageView.setImageResource(R.drawable.medal_ok);
		// The OK image is the only control, and tapping it ends the activity.
		medal_ok_ImageView.setOnClickListener(new MedalOnClickListener());
		// 获取标签
		medal_id_ImageView = (ImageView) findViewById(R.id.medal_ids);
		medal_text_TextView = (TextView) findViewById(R.id.medal_text);
		// The starting intent must carry extras, and getExtras is called without a null check.
		String tag = this.getIntent().getExtras().getString("tag");
		// 如果是完美身份
		if ("identity".equals(tag)) {
			medal_id_ImageView.setImageResource(R.drawable.medal_identity_big);
			medal_text_TextView.setText("资料填写完整后即可获得此勋章");
		}
		// 如果是头脑风暴
		if ("momentum".equals(tag)) {
			medal_id_ImageView.setImageResource(R.drawable.medal_momentum_big);
			medal_text_TextView.setText("累计和好友通话时长达到200分钟即可获得此勋章");
		}
		// 如果是畅谈风格
		if ("style".equals(tag)) {
			medal_id_ImageView.setImageResource(R.drawable.medal_style_big);
			medal_text_TextView.setText("累计和好友发送了10条消息即可获得此勋章");
		}
		// 如果是交友达人
		if ("friends".equals(tag)) {
			medal_id_ImageView.setImageResource(R.drawable.medal_friends_big);
			medal_text_TextView.setText("添加5个好友即可获得此勋章");
		}
		// 如果是长久坚持
		if ("progress".equals(tag)) {
			medal_id_ImageView.setImageResource(R.drawable.medal_progress_big);
			medal_text_TextView.setText("连续5天登录有聊即可获得此勋章");
		}
		// 如果是孜孜不敝
		if ("perseverance".equals(tag)) {
			medal_id_ImageView
					.setImageResource(R.drawable.medal_perseverance_big);
			medal_text_TextView.setText("连续20天登录有聊即可获得此勋章");
		}
	}

	/**
	 * Finishing returns to whichever screen started this one.
	 */
	class MedalOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ViewUserMedalActivity.this.finish();
		}

	}

}
