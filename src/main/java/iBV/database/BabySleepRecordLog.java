/*
 * A plain holder that the reply's parser fills field by field. No value is checked or derived, so
 * count, pagecount and pagenum hold whatever the reply said.
 */
package iBV.database;

import java.util.ArrayList;

/**
 * One page of sleep records (sleepdownload.htm); TS is the reply's server time. babyRecord starts
 * empty.
 */
public class BabySleepRecordLog {
	private int count;
	private int pagecount;
	private int pagenum;
	private long TS;
	/**
	 * setBabyRecord replaces this list with the caller's own object, which may be null.
	 * getBabyRecord returns the live list, so adding to it changes this page.
	 */
	private ArrayList<BabySleepRecordDetail> babyRecord = new ArrayList<BabySleepRecordDetail>();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public int getPagenum() {
		return pagenum;
	}

	public void setPagenum(int pagenum) {
		this.pagenum = pagenum;
	}

	public long getTS() {
		return TS;
	}

	public void setTS(long tS) {
		TS = tS;
	}

	public ArrayList<BabySleepRecordDetail> getBabyRecord() {
		return babyRecord;
	}

	public void setBabyRecord(ArrayList<BabySleepRecordDetail> babyRecord) {
		this.babyRecord = babyRecord;
	}

	/**
	 * One night-mode period of a camera (times in seconds).
	 */
	public static class BabySleepRecordDetail {
		private String cmid;
		/**
		 * starttime and endtime are stored as given; nothing here checks that endtime is not
		 * before starttime.
		 */
		private long starttime;
		private long endtime;

		public String getCmid() {
			return cmid;
		}

		public void setCmid(String cmid) {
			this.cmid = cmid;
		}

		public long getStarttime() {
			return starttime;
		}

		public void setStarttime(long starttime) {
			this.starttime = starttime;
		}

		public long getEndtime() {
			return endtime;
		}

		public void setEndtime(long endtime) {
			this.endtime = endtime;
		}
	}
}
