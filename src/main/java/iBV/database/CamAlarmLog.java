/*
 * Models one page of camera alarm log results: total count, page count, page number and a list of
 * entries. Each entry holds a time, a type and file paths. Two static helpers join the paths into
 * one string with the separator ",<>#," and split that string back into a list.
 */
package iBV.database;

import andon.common.Log;

import java.util.ArrayList;

public class CamAlarmLog {
	private int count = 0;
	private int pagecount = 0;
	private int pagenum = 0;

	private static String seperateStr = ",<>#,";

	/**
	 * Null until setAlarmList is called; the getter hands back the stored list itself.
	 */
	private ArrayList<CamAlarmLogInfo> alarmList;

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

	public ArrayList<CamAlarmLogInfo> getAlarmList() {
		return alarmList;
	}

	public void setAlarmList(ArrayList<CamAlarmLogInfo> alarmList) {
		this.alarmList = alarmList;
	}

	public static class CamAlarmLogInfo {
		private long time = 0;
		private int type = 0;

		private ArrayList<String> filePath;

		public ArrayList<String> getFilePath() {
			return filePath;
		}

		public void setFilePath(ArrayList<String> filePath) {
			this.filePath = filePath;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		/**
		 * Puts the separator between items, not after the last: ["a","b"] gives "a,<>#,b", while a
		 * null or empty list gives "".
		 */
		public static String FilePathToString(
				ArrayList<String> alterPictureURL2) {
			String resultStr = new String();
			if (alterPictureURL2 != null) {
				try {
					if (alterPictureURL2.size() > 0) {
						for (int i = 0; i < alterPictureURL2.size() - 1; i++) {
							resultStr = resultStr + alterPictureURL2.get(i)
									+ seperateStr;
						}
						resultStr = resultStr
								+ alterPictureURL2.get(alterPictureURL2.size() - 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("CamAlarmLogInfo. FilePathToString", "filePath.size()="+alterPictureURL2.size());
				}
			}
			return resultStr;
		}

		public static ArrayList<String> FilePathToArray(String alterPictureURL) {
			ArrayList<String> result = null;
			if (alterPictureURL != null) {
				try {
					// Empty input returns null rather than an empty list, so an empty path list
					// round-trips to null. The separator holds no regex metacharacters, so split
					// matches it literally and drops trailing empty pieces. Paths must not contain
					// the separator, or they come back split.
					if (!"".equals(alterPictureURL)) {
						result = new ArrayList<String>();
						String[] alterPictureUrls = alterPictureURL
								.split(seperateStr);
						for (int i = 0; i < alterPictureUrls.length; i++) {
							result.add(alterPictureUrls[i]);
						}
					}
				} catch (Exception e) {
					e.getStackTrace();
					Log.e("CamAlarmLogInfo. FilePathToArray", alterPictureURL);
				}
			}
			return result;
		}
	}
}
