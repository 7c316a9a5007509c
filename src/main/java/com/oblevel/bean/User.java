/*
 * Plain data holder for one user record: every property, including counts, coordinates, age and
 * dates, is a String with a public getter and setter and no checks. Callers own any parsing,
 * validation and null handling. A new instance has every field null and is filled one setter at a
 * time. Nothing links the fields, so setting a photo, location or medal value never changes
 * another.
 */
package com.oblevel.bean;

public class User {
	private String id;
	private String yxNumber;
	private String nickName;
	private String password;
	private String sex;
	/**
	 * Age is text, not a number, so any comparison or arithmetic needs parsing by the caller, and
	 * a non-numeric value is stored exactly as given.
	 */
	private String age;
	private String marry;
	private String description;
	private String livecity;
	
	/**
	 * RegDate, Online and OnlineDate begin with a capital letter, yet their accessors are
	 * getRegDate, getOnline and getOnlineDate, so JavaBeans-style tools see the properties as
	 * regDate, online and onlineDate rather than as the field names.
	 */
	private String RegDate;
	private String Online;           //  是否在线
	/**
	 * Four big/small photo pairs: the unnumbered pair plus 1 to 3. Each of the eight slots is set
	 * on its own, so a big value can be present while its small partner is still null.
	 */
	private String photoBig;
	private String photoSmall;
	private String photoBig1;
	private String photoSmall1;
	private String photoBig2;
	private String photoSmall2;
	private String photoBig3;
	private String photoSmall3;
	
	/**
	 * Kept as a String like the other flags, so its set and unset values are whatever text the
	 * caller stores.
	 */
	private String isCalled;        //  被叫标志
	private String OnlineDate;

	private String location;         //   地点
	/**
	 * Coordinates stay as text; turning them into numbers, and handling empty or malformed values,
	 * is left to the caller.
	 */
	private String longitude;      //   经度
	private String latitude;        //   纬度
	private String deviceId;
	private String phoneNumber;
	/**
	 * The unread count is held as text, so changing it means parsing the number and writing back a
	 * new String.
	 */
	private String unMsgnum;         //   未读消息数
	
	
	private String page;
	private String purpose;
	
	/**
	 * Six independent medal values, each null until its setter is called; no order or total across
	 * them is enforced.
	 */
	private String medalIdentity;
    private String medalMomentum;
    private String medalStyle;
    private String medalFriends;
    private String medalProgress;
    private String medalPerseverance;
    
    private String ziliao;

	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getYxNumber() {
		return yxNumber;
	}
	public void setYxNumber(String yxNumber) {
		this.yxNumber = yxNumber;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getMarry() {
		return marry;
	}
	public void setMarry(String marry) {
		this.marry = marry;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLivecity() {
		return livecity;
	}
	public void setLivecity(String livecity) {
		this.livecity = livecity;
	}
	public String getRegDate() {
		return RegDate;
	}
	/**
	 * The parameter differs from the field RegDate only in case, so no this qualifier is needed. A
	 * parameter also named RegDate would shadow the field and turn this line into a
	 * self-assignment.
	 */
	public void setRegDate(String regDate) {
		RegDate = regDate;
	}
	public String getOnline() {
		return Online;
	}
	/**
	 * Same pattern as setRegDate: the lowercase parameter leaves the capitalised field Online
	 * visible.
	 */
	public void setOnline(String online) {
		Online = online;
	}
	public String getPhotoBig() {
		return photoBig;
	}
	public void setPhotoBig(String photoBig) {
		this.photoBig = photoBig;
	}
	public String getPhotoSmall() {
		return photoSmall;
	}
	public void setPhotoSmall(String photoSmall) {
		this.photoSmall = photoSmall;
	}
	public String getPhotoBig1() {
		return photoBig1;
	}
	public void setPhotoBig1(String photoBig1) {
		this.photoBig1 = photoBig1;
	}
	public String getPhotoSmall1() {
		return photoSmall1;
	}
	public void setPhotoSmall1(String photoSmall1) {
		this.photoSmall1 = photoSmall1;
	}
	public String getPhotoBig2() {
		return photoBig2;
	}
	public void setPhotoBig2(String photoBig2) {
		this.photoBig2 = photoBig2;
	}
	public String getPhotoSmall2() {
		return photoSmall2;
	}
	public void setPhotoSmall2(String photoSmall2) {
		this.photoSmall2 = photoSmall2;
	}
	public String getPhotoBig3() {
		return photoBig3;
	}
	public void setPhotoBig3(String photoBig3) {
		this.photoBig3 = photoBig3;
	}
	public String getPhotoSmall3() {
		return photoSmall3;
	}
	public void setPhotoSmall3(String photoSmall3) {
		this.photoSmall3 = photoSmall3;
	}
	public String getIsCalled() {
		return isCalled;
	}
	public void setIsCalled(String isCalled) {
		this.isCalled = isCalled;
	}
	public String getOnlineDate() {
		return OnlineDate;
	}
	public void setOnlineDate(String onlineDate) {
		OnlineDate = onlineDate;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getPurpose() {
		return purpose;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	public String getMedalIdentity() {
		return medalIdentity;
	}
	public void setMedalIdentity(String medalIdentity) {
		this.medalIdentity = medalIdentity;
	}
	public String getMedalMomentum() {
		return medalMomentum;
	}
	public void setMedalMomentum(String medalMomentum) {
		this.medalMomentum = medalMomentum;
	}
	public String getMedalStyle() {
		return medalStyle;
	}
	public void setMedalStyle(String medalStyle) {
		this.medalStyle = medalStyle;
	}
	public String getMedalFriends() {
		return medalFriends;
	}
	public void setMedalFriends(String medalFriends) {
		this.medalFriends = medalFriends;
	}
	public String getMedalProgress() {
		return medalProgress;
	}
	public void setMedalProgress(String medalProgress) {
		this.medalProgress = medalProgress;
	}
	public String getMedalPerseverance() {
		return medalPerseverance;
	}
	public void setMedalPerseverance(String medalPerseverance) {
		this.medalPerseverance = medalPerseverance;
	}
	public String getZiliao() {
		return ziliao;
	}
	public void setZiliao(String ziliao) {
		this.ziliao = ziliao;
	}
	public String getUnMsgnum() {
		return unMsgnum;
	}
	public void setUnMsgnum(String unMsgnum) {
		this.unMsgnum = unMsgnum;
	}
	
	
}
