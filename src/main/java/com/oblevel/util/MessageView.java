/*
 * Lazy view holder for one message-list row: it wraps the row View and resolves each child by id
 * on first access, then returns the cached reference. Keeping one holder per row avoids repeated
 * searches of the view tree. An id missing from baseView leaves its field null, so the lookup runs
 * again on the next call.
 */
package com.oblevel.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.oblevel.telua.R;

public class MessageView {

	private View baseView;
	private ImageView MsgImageView;
	private TextView msgNickName;
	private TextView msgLocation;
	private TextView msgCount;
	private TextView msgContent;
	private TextView msgTime;
    private RelativeLayout relativeLayout_msgCount;

	public MessageView(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getMsgImageView() {
		if (MsgImageView == null) {
			MsgImageView = (ImageView) baseView.findViewById(R.id.msgImg_row);
		}
		return MsgImageView;
	}

	public TextView getMsgNickName() {
		if (msgNickName == null) {
			msgNickName = (TextView) baseView.findViewById(R.id.msgnickname_row);
		}
		return msgNickName;
	}

	public TextView getMsgLocation() {
		if (msgLocation == null) {
			msgLocation = (TextView) baseView.findViewById(R.id.msg_location);
		}
		return msgLocation;
	}
	
	public TextView getMsgCount() {
		if (msgCount == null) {
			msgCount = (TextView) baseView.findViewById(R.id.msgCount_row);
		}
		return msgCount;
	}

	public TextView getMsgContent() {
		if (msgContent == null) {
			msgContent = (TextView) baseView.findViewById(R.id.msgcontent_row);
		}
		return msgContent;
	}

	public TextView getMsgTime() {
		if (msgTime == null) {
			msgTime = (TextView) baseView.findViewById(R.id.msgtime_row);
		}
		return msgTime;
	}
	
	/**
	 * This looks up a different id from getMsgCount, so the count's TextView and its surrounding
	 * RelativeLayout are resolved and cached separately.
	 */
	public RelativeLayout getMsgCountRelativeLayout() {
		if (relativeLayout_msgCount == null) {
			relativeLayout_msgCount = (RelativeLayout) baseView.findViewById(R.id.relativeLayout_msgCount);
		}
		return relativeLayout_msgCount;
	}

}
