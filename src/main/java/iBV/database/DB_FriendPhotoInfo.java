/*
 * Holds one photo record: photo id, user name, camera id, local file path, description, creation
 * and description timestamps, and an int ayes, each behind a getter and setter.
 */
package iBV.database;

public class DB_FriendPhotoInfo {
	/**
	 * String fields start as empty strings rather than null, so a fresh record's getters return ""
	 * for them.
	 */
	private String photoID = new String("");
	private String usreName = new String("");
	private String cameraID = new String("");
	private String localFilePath = new String("");
	private String description = new String("");
	/**
	 * The timestamps are boxed Long and start null, so unboxing them to long before the setters
	 * run throws NullPointerException; ayes starts at 0.
	 */
	private Long creatTS;
	private Long descriptionTS;
	private int ayes;
	
	public String getPhotoID() {
		return photoID;
	}
	public void setPhotoID(String photoID) {
		this.photoID = photoID;
	}
	public String getUsreName() {
		return usreName;
	}
	public void setUsreName(String usreName) {
		this.usreName = usreName;
	}
	public String getCameraID() {
		return cameraID;
	}
	public void setCameraID(String cameraID) {
		this.cameraID = cameraID;
	}
	public String getLocalFilePath() {
		return localFilePath;
	}
	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Long getCreatTS() {
		return creatTS;
	}
	public void setCreatTS(Long creatTS) {
		this.creatTS = creatTS;
	}
	public Long getDescriptionTS() {
		return descriptionTS;
	}
	public void setDescriptionTS(Long descriptionTS) {
		this.descriptionTS = descriptionTS;
	}
	public int getAyes() {
		return ayes;
	}
	public void setAyes(int ayes) {
		this.ayes = ayes;
	}
	
}
