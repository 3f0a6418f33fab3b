/*
 * Holds one visit record: cmid, user name, visit time and visiting user name, each behind a getter
 * and setter.
 */
package iBV.database;

public class DB_VisitRecordInfo {
	private String cmid = new String("");;
	private String userName = new String("");;
	/**
	 * visitTime is a boxed Long that starts null while the strings start empty, so unboxing it
	 * before setVisitTime throws NullPointerException.
	 */
	private Long visitTime;
	private String visitUserName = new String("");;
	
	public String getCmid() {
		return cmid;
	}
	public void setCmid(String cmid) {
		this.cmid = cmid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Long getVisitTime() {
		return visitTime;
	}
	public void setVisitTime(Long visitTime) {
		this.visitTime = visitTime;
	}
	public String getVisitUserName() {
		return visitUserName;
	}
	public void setVisitUserName(String visitUserName) {
		this.visitUserName = visitUserName;
	}


}
