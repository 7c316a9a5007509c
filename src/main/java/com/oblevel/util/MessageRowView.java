/*
 * Lazy view holder for one message row: each getter calls findViewById on the wrapped row the
 * first time and caches the result, so reusing the holder avoids repeated tree searches. It
 * exposes three TextViews and three LinearLayouts. A lookup that returns null is not cached and is
 * retried on every call.
 */
package com.oblevel.util;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.oblevel.telua.R;

public class MessageRowView {

	private View baseView;
	private TextView msgTime;
	private TextView msgnickname;
	private TextView msgcontent;
	private LinearLayout upLinearLayout;
	private LinearLayout middleLinearLayout;
	private LinearLayout downLinearLayout;

	/**
	 * baseView must be the inflated row that holds these ids; it is never replaced after
	 * construction.
	 */
	public MessageRowView(View baseView) {
		this.baseView = baseView;
	}

	public TextView getMsgTime() {
		if (msgTime == null) {
			msgTime = (TextView) baseView.findViewById(R.id.msgtime);
		}
		return msgTime;
	}

	public TextView getMsgNickname() {
		if (msgnickname == null) {
			msgnickname = (TextView) baseView.findViewById(R.id.msgnickname);
		}
		return msgnickname;
	}
	
	public TextView getMsgContent() {
		if (msgcontent == null) {
			msgcontent = (TextView) baseView.findViewById(R.id.msgcontent);
		}
		return msgcontent;
	}
		
	public LinearLayout getUpLinearLayout() {
		if (upLinearLayout == null) {
			upLinearLayout = (LinearLayout) baseView.findViewById(R.id.msg_view_up);
		}
		return upLinearLayout;
	}

	public LinearLayout getMiddleLinearLayout() {
		if (middleLinearLayout == null) {
			middleLinearLayout = (LinearLayout) baseView.findViewById(R.id.msg_view_middle);
		}
		return middleLinearLayout;
	}
	
	public LinearLayout getDownLinearLayout() {
		if (downLinearLayout == null) {
			downLinearLayout = (LinearLayout) baseView.findViewById(R.id.msg_view_down);
		}
		return downLinearLayout;
	}

}
