/*
 * Holds one user's stored account and preference values: user name, password, nickname,
 * userXXTPwd, photo, baby birthday, remark and three int flags, each behind a getter and setter.
 */
package iBV.database;

public class DB_UserInfo {
	/**
	 * Every string field starts as an empty string, so a new instance returns "" rather than null
	 * until a setter stores something else, including null.
	 */
	private String userName = new String("");
	private String userPwd = new String("");
	private String userNickName = new String("");
	private String userXXTPwd = new String("");
	private String userPhoto = new String("");
	private String babyBirthday = new String("");
	private String remark = new String("");
	/**
	 * isRememberPwd, isAutoLogin and isShowPrompt are ints, not booleans, and start at 0. This
	 * class does not fix which values callers use for on and off.
	 */
	private int isRememberPwd;
	private int isAutoLogin;
	private int isShowPrompt;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserXXTPwd() {
		return userXXTPwd;
	}

	public void setUserXXTPwd(String userXXTPwd) {
		this.userXXTPwd = userXXTPwd;
	}

	public int getIsRememberPwd() {
		return isRememberPwd;
	}

	public void setIsRememberPwd(int isRememberPwd) {
		this.isRememberPwd = isRememberPwd;
	}

	public int getIsAutoLogin() {
		return isAutoLogin;
	}

	public void setIsAutoLogin(int isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public int getIsShowPrompt() {
		return isShowPrompt;
	}

	public void setIsShowPrompt(int isShowPrompt) {
		this.isShowPrompt = isShowPrompt;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getBabyBirthday() {
		return babyBirthday;
	}

	public void setBabyBirthday(String babyBirthday) {
		this.babyBirthday = babyBirthday;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
