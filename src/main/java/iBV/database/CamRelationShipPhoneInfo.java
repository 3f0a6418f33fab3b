/*
 * Holds one record of Cmid, mac, username, phone model and the int values push and repeat, each
 * behind a plain getter and setter.
 */
package iBV.database;

public class CamRelationShipPhoneInfo {
	private String Cmid;
	private String mac;
	private String username;
	private String Phonemodel;
	private int push;
	private int repeat;

	/**
	 * The empty constructor leaves every string null and push and repeat at 0 until the setters
	 * run.
	 */
	public CamRelationShipPhoneInfo() {
	}

	public String getCmid() {
		return Cmid;
	}

	public void setCmid(String cmid) {
		Cmid = cmid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhonemodel() {
		return Phonemodel;
	}

	public void setPhonemodel(String phonemodel) {
		Phonemodel = phonemodel;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
}
