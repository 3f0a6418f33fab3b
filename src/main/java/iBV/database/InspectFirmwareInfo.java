/*
 * A plain holder for the result of an update check. Every field is a String stored as given, so
 * the reader must parse versions and flags itself.
 */
package iBV.database;

/**
 * The newest firmware the update server offers (checkverson.ashx / getnewst.ashx).
 */
public class InspectFirmwareInfo {
	private String latestversion;
	private String url;
	private String fileInfo;
	/**
	 * upgrade and mandatoryupgrade are kept as text, not booleans, so comparing them needs the
	 * exact form the server sends.
	 */
	private String upgrade;
	private String mandatoryupgrade;

	public String getLatestversion() {
		return latestversion;
	}

	public void setLatestversion(String latestversion) {
		this.latestversion = latestversion;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(String fileInfo) {
		this.fileInfo = fileInfo;
	}

	public String getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}

	public String getMandatoryupgrade() {
		return mandatoryupgrade;
	}

	public void setMandatoryupgrade(String mandatoryupgrade) {
		this.mandatoryupgrade = mandatoryupgrade;
	}
}
