/*
 * A plain holder for one page of viewing records: the paging counts plus a list of CamVisitInfo
 * entries, each a viewer name and a time. The setters store what they are given unchanged.
 */
package iBV.database;

import java.util.ArrayList;

/**
 * One page of a camera's viewing records (camvisit.htm). visitInfoList starts empty.
 */
public class CamVisitRecordLog {
	private int count;
	private int pagecount;
	private int pagenum;
	/**
	 * Starts as an empty list, so getVisitInfoList is non-null until setVisitInfoList stores
	 * another list, which may be null. The getter returns the live list.
	 */
	private ArrayList<CamVisitInfo> visitInfoList = new ArrayList<CamVisitInfo>();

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

	public ArrayList<CamVisitInfo> getVisitInfoList() {
		return visitInfoList;
	}

	public void setVisitInfoList(ArrayList<CamVisitInfo> visitInfoList) {
		this.visitInfoList = visitInfoList;
	}

	/**
	 * Who viewed the camera and when (visittime in seconds).
	 */
	public static class CamVisitInfo {
		private String visitname;
		private long visittime;

		public String getVisitname() {
			return visitname;
		}

		public void setVisitname(String visitname) {
			this.visitname = visitname;
		}

		public long getVisittime() {
			return visittime;
		}

		public void setVisittime(long visittime) {
			this.visittime = visittime;
		}
	}
}
