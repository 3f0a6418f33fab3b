/*
 * Holds one relation record with an operating user id, un, an int bind type and a share time
 * string, each behind a getter and setter; fields are package-private.
 */
package iBV.database;

public class CamRelationShipInfo {
	String optUserId;
	String un;
	int bindType;
	String shareTime;

	public int getBindType() {
		return bindType;
	}

	public void setBindType(int bindType) {
		this.bindType = bindType;
	}

	public String getOptUserId() {
		return optUserId;
	}

	public void setOptUserId(String optUserId) {
		this.optUserId = optUserId;
	}

	public String getShareTime() {
		return shareTime;
	}

	public void setShareTime(String shareTime) {
		this.shareTime = shareTime;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
	}

}
