/*
 * Holds one comment row: its ID, the photo and commenting user IDs, the text, a timestamp and a
 * remark. Values pass through the getters and setters unchanged.
 */
package iBV.database;

/**
 * A row of TB_FriendPhotoComment.
 */
public class DB_FriendPhotoComment {
	/**
	 * ID is an int while photoID and commentUserID are Strings; none of the setters checks its
	 * value.
	 */
	private int ID;
	private String photoID;
	private String commentUserID;
	private String commentText;
	private long commentTS;
	private String remark;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getPhotoID() {
		return photoID;
	}

	public void setPhotoID(String photoID) {
		this.photoID = photoID;
	}

	public String getCommentUserID() {
		return commentUserID;
	}

	public void setCommentUserID(String commentUserID) {
		this.commentUserID = commentUserID;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public long getCommentTS() {
		return commentTS;
	}

	public void setCommentTS(long commentTS) {
		this.commentTS = commentTS;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
