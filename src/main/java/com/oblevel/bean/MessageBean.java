/*
 * Carries one chat or conversation row as plain strings, with a getter and setter per field and no
 * checking or conversion. Numbers such as the unread count and the ids stay as text, so callers
 * parse them themselves. friendName can be set but has no getter here, so this class cannot read
 * it back.
 */
package com.oblevel.bean;

public class MessageBean {
	private String userId;
	private String friendId;
	private String nickName;
	private String friendName;
	private String content;
	/**
	 * Holds either a time or one of the status words, so code that reads it cannot assume it
	 * parses as a timestamp.
	 */
	private String msgTime;        //  时间，未发出时为 待发 / 发送失败
	private String date;
	/**
	 * A String, not an int: an unset count stays null rather than zero.
	 */
	private String count;          //  未读消息数
	private String sex;
	private String url;            //  头像地址
	private String photosmall1;
	/**
	 * The accessor names follow this spelling, so renaming the field means renaming
	 * getVoiceLocaton and setVoiceLocaton too.
	 */
	private String voiceLocaton;   //  距离
	private String yxnumber;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPhotosmall1() {
		return photosmall1;
	}
	public void setPhotosmall1(String photosmall1) {
		this.photosmall1 = photosmall1;
	}
	public String getVoiceLocaton() {
		return voiceLocaton;
	}
	public void setVoiceLocaton(String voiceLocaton) {
		this.voiceLocaton = voiceLocaton;
	}
	public String getYxnumber() {
		return yxnumber;
	}
	public void setYxnumber(String yxnumber) {
		this.yxnumber = yxnumber;
	}
}
