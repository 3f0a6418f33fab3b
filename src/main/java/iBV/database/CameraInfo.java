/*
 * Holds the state of one camera entry: ids, name, type, bind type, push and repeat values, address
 * and port, connection type and info, role, current hardware version and a list of rights. Fields
 * are package-private, so CameraDetailInfo and other iBV.database classes can read them without
 * the accessors. The nested RightInfo holds one right with an auth flag and three strings.
 */
package iBV.database;

import java.util.ArrayList;

public class CameraInfo {

	String optuser;
	String ts;
	String cmid;
	String bmid;
	String enr;
	String camname;
	String camtype;
	/**
	 * Int fields start at 0 and strings at null until set, since no constructor or initializer
	 * assigns them.
	 */
	int bindtype;
	int push;
	int repeat;

	/**
	 * ip and port sit apart from connecttype and connectInfo, and no code here ties them together,
	 * so callers update each pair themselves.
	 */
	String ip;
	int port;

	int connecttype;
	String connectInfo;
	String role;
	String CurrentHardWareVerson;

	/**
	 * Null until setRightlist. The setter stores the given list reference, so later changes to
	 * that list show through getRightlist.
	 */
	ArrayList<RightInfo> rightlist;

	public String getBmid() {
		return bmid;
	}

	public void setBmid(String bmid) {
		this.bmid = bmid;
	}

	public String getCmid() {
		return cmid;
	}

	public void setCmid(String cmid) {
		this.cmid = cmid;
	}

	public String getEnr() {
		return enr;
	}

	public void setEnr(String enr) {
		this.enr = enr;
	}

	public String getCamname() {
		return camname;
	}

	public void setCamname(String camname) {
		this.camname = camname;
	}

	public int getBindtype() {
		return bindtype;
	}

	public void setBindtype(int bindtype) {
		this.bindtype = bindtype;
	}

	public String getOptuser() {
		return optuser;
	}

	public void setOptuser(String optuser) {
		this.optuser = optuser;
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

	public String getCamtype() {
		return camtype;
	}

	public void setCamtype(String camtype) {
		this.camtype = camtype;
	}

	public int getConnecttype() {
		return connecttype;
	}

	public void setConnecttype(int connecttype) {
		this.connecttype = connecttype;
	}

	public String getConnectInfo() {
		return connectInfo;
	}

	public void setConnectInfo(String connectInfo) {
		this.connectInfo = connectInfo;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getCurrentHardWareVerson() {
		return CurrentHardWareVerson;
	}

	public void setCurrentHardWareVerson(String currentHardWareVerson) {
		CurrentHardWareVerson = currentHardWareVerson;
	}

	public ArrayList<RightInfo> getRightlist() {
		return rightlist;
	}

	public void setRightlist(ArrayList<RightInfo> rightlist) {
		this.rightlist = rightlist;
	}

	public static class RightInfo {

		/**
		 * Unlike CameraInfo's fields, these start with defaults: HasAuth is 0 and the strings are
		 * empty. The getters return null only if a setter was passed null.
		 */
		private int HasAuth = 0;
		private String SecretK = "";
		private String RqterType = "";
		private String RightType = "";

		public int getHasAuth() {
			return HasAuth;
		}

		public void setHasAuth(int hasAuth) {
			HasAuth = hasAuth;
		}

		public String getSecretK() {
			return SecretK;
		}

		public void setSecretK(String secretK) {
			SecretK = secretK;
		}

		public String getRqterType() {
			return RqterType;
		}

		public void setRqterType(String rqterType) {
			RqterType = rqterType;
		}

		public String getRightType() {
			return RightType;
		}

		public void setRightType(String rightType) {
			RightType = rightType;
		}
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
