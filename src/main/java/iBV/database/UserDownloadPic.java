/*
 * A write-only holder: it has setters but no getters, so its three fields can only be stored, and
 * piclist stays null until setPiclist.
 */
package iBV.database;

import java.util.ArrayList;

/**
 * One page of a user's pictures (downloadpic reply). Only filled; nothing reads it yet.
 */
public class UserDownloadPic {
	private int pagecount;
	private int pagenum;
	private ArrayList<String> piclist;

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public void setPagenum(int pagenum) {
		this.pagenum = pagenum;
	}

	public void setPiclist(ArrayList<String> piclist) {
		this.piclist = piclist;
	}
}
