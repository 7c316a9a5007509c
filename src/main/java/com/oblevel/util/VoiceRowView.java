/*
 * Wraps one voice row view and fetches its image and four text views by id on first request. Each
 * result is kept in a field and returned on later calls, so the row is searched once per view.
 */
package com.oblevel.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.oblevel.telua.R;

public class VoiceRowView {
    private ImageView voiceImg;
	/**
	 * Root searched by every getter; set once in the constructor.
	 */
	private View baseView;
	private TextView voiceUserName;
	private TextView voiceContent;
	private TextView voiceTime;
	private TextView voicelocation;
	public VoiceRowView(View baseView) {
		this.baseView = baseView;
	}
	
	public TextView getVoiceUserName() {
		if (voiceUserName == null) {
			voiceUserName = (TextView) baseView.findViewById(R.id.voice_username);
		}
		return voiceUserName;
	}
	
	public TextView getVoiceContent() {
		if (voiceContent == null) {
			voiceContent = (TextView) baseView.findViewById(R.id.voice_content);
		}
		return voiceContent;
	}
	
	public TextView getVoiceLocation() {
		if (voicelocation == null) {
			voicelocation = (TextView) baseView.findViewById(R.id.voice_location);
		}
		return voicelocation;
	}
	
	public TextView getVoiceTime() {
		if (voiceTime == null) {
			voiceTime = (TextView) baseView.findViewById(R.id.voice_time);
		}
		return voiceTime;
	}
	
	public ImageView getVoiceImg() {
		// A null result is not cached, so a missing view is looked up again on each call.
		if (voiceImg == null) {
			voiceImg = (ImageView) baseView.findViewById(R.id.voice_img);
		}
		return voiceImg;
	}
	
	

}
