/*
 * Holds a picture URL and a time as plain strings, both null until set.
 */
package iBV.database;

public class CircleofFriendsDetail {
	private String picURL;
	private String time;

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String pic) {
		this.picURL = pic;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
