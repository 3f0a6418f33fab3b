/*
 * ShareUserInfo extends UserInfo with a shared user's id and name, each kept in a plain field with
 * a getter and setter.
 */
package iBV.database;

public class ShareUserInfo extends UserInfo{
	String Shareduserid;
	String Sharedusername;
	
	
	
	public String getSharedusername() {
		return Sharedusername;
	}
	public void setSharedusername(String sharedusername) {
		Sharedusername = sharedusername;
	}
	public String getShareduserid() {
		return Shareduserid;
	}
	public void setShareduserid(String shareduserid) {
		Shareduserid = shareduserid;
	}
	
	

}
