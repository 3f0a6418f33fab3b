/*
 * Declares a storage contract for an implementing class: the current user's name, MD5 password,
 * cmid and key-value settings, camera info, and insert, update, select and delete operations for
 * friend photos and comments and for sleep, visit and alarm records. Record operations take
 * userName and cmid, matching the userName and cmid columns of the sleep, visit and alarm tables
 * defined in DataBaseClass. Several lookups are overloaded with a variant that adds int startTS
 * and endTS bounds.
 */
package iBV.database;

import java.util.ArrayList;
import java.util.List;

public interface IDateBaseOprationInterface {
	
	
	/*************************** user ***********************************/
	 public DB_UserInfo getCurrentUserInfo(String userName);
	 /**
	  * Returns a Boolean wrapper, as most setters and record methods here do; unboxing a null
	  * result into boolean throws NullPointerException, so callers should check it first.
	  */
	 public Boolean setCurrentUserInfo(DB_UserInfo userInfo);
	 public String getCurrentUserName();
	 public boolean setCurrentUserName(String userName);
	 public String getCurrentUserMD5PWD();
	 public boolean setCurrentUserMD5PWD(String userPWD);
	 public String getCurrentUserCmid();
	 public boolean setCurrentUserCmid(String cmid);
	 public String getSharepreference(String key);
	 public boolean setSharepreference(String key, String value);
	/*************************** user ***********************************/	
	 
	/*************************** camera ***********************************/	
	 public DB_CameraInfo getCurrentCameraInfo(String userName, String cmid);  
	 public Boolean setCurrentCameraInfo(DB_CameraInfo cameraInfo);
	/*************************** camera ***********************************/	
	 /******************* SharedPreferences Seting */
	 public int getSettingFailure();
	 public Boolean setSettingFailure(int value);
	 public int getSettingBattery();
	 public Boolean setSettingBattery(int value);
	 /******************* SharedPreferences Seting */
	 public Boolean insertAlarmRecordInfoList(String userName, String cmid, List<CamAlarmLog.CamAlarmLogInfo> tblUserInfoList);
	 public Boolean insertSleepRecordInfoList(String userName, String cmid, ArrayList<BabySleepRecordLog.BabySleepRecordDetail> tblUserInfoList);
	 public Boolean insertVisitRecordInfoList(String userName, String cmid, List<CamVisitRecordLog.CamVisitInfo> tblUserInfoList);
	 /**
	  * Despite the List in their names, the insert and update methods for comments and photos each
	  * take a single object.
	  */
	 public Boolean insertFriendPhotoCommentInfoList(DB_FriendPhotoComment comment);
	 public Boolean updateFriendPhotoCommentInfoList(DB_FriendPhotoComment comment);
	 public Boolean insertFriendPhotoInfoList(DB_FriendPhotoInfo photoInfo);
	 public Boolean updateFriendPhotoInfoList(DB_FriendPhotoInfo photoInfo);
	 /**
	  * 照片评论删除处理
	  * @param photoID：指定删除照片ID
	  * @return boolean
	 */
	 public Boolean deleteFriendPhotoCommentInfoList(String photoID);
	 /**
	  * 照片评论删除处理
	  * @param ID：指定删除评论ID
	  * @return boolean
	 */
	 public Boolean deleteFriendPhotoCommentInfoListByID(int ID);
	 /**
	  * 相片删除处理
	  * @param photoID：指定删除照片ID
	  * @param userName：用户名称
	  * @return boolean
	 */
	 public Boolean deleteFriendPhotoInfoList(String photoID, String userName);
	 
	 /**
	  * 相片删除处理
	  * @param photoID：指定删除照片ID
	  * @return boolean
	  */
	 public Boolean deleteFriendPhotoInfoList(String photoID);
	 
	 /**
	  * 相片删除处理
	  *@param userName 指定删除照片的用户名
	  * @return boolean
	 */
	 public Boolean deleteFriendPhotoInfoListByUserName(String userName);
	 /**
	  * 查询相片信息
	  * @param photoID：指定照片ID
	  * @param userName：用户名称
	  * @param cameraID：摄像头ID
	  * @return DB_FriendPhotoInfo
	 */
	 public DB_FriendPhotoInfo selectFriendPhotoInfo(String photoID, String userName, String cameraID);
	 public List<DB_FriendPhotoInfo> selectFriendPhotoInfo(String photoID, String userName);
	 public List<DB_FriendPhotoInfo> selectFriendPhotoInfo(String photoID, String userName, int startTS, int endTS);
	 
	 /**
	  * 查询相片信息
	  * @param userName：用户名称
	  * @return List<DB_FriendPhotoInfo>
	  */
	 public List<DB_FriendPhotoInfo> selectFriendPhotoInfoByUserName(String userName);
	 public List<DB_FriendPhotoInfo> selectFriendPhotoInfoByUserName(String userName, int startTS, int endTS);
	 
	 /**
	  * 查询照片评论信息
	  * @param photoID：指定照片ID
	  * @return List<DB_FriendPhotoComment>
	 */
	 public List<DB_FriendPhotoComment> selectFriendPhotoCommentInfo(String photoID);
	 public Boolean deleteSleepRecordInfoList(String userName, String cmid);
	 /**
	  * The third int parameter, timeFlag, is the only thing that separates this overload from the
	  * two-argument form.
	  */
	 public Boolean deleteSleepRecordInfoList(String userName, String cmid, int timeFlag);
	 public ArrayList<BabySleepRecordLog.BabySleepRecordDetail> selectSleepRecordInfoList(String userName, String cmid);
	 public ArrayList<BabySleepRecordLog.BabySleepRecordDetail> selectSleepRecordInfoList(String userName, String cmid, int startTS, int endTS);
	 public Boolean deleteVisitRecordInfoList(String userName, String cmid);
	 public Boolean deleteVisitRecordInfoList(String userName, String cmid, int visitTime);
	 public List<CamVisitRecordLog.CamVisitInfo> selectVisitRecordInfoList(String userName, String cmid);
	 public List<CamVisitRecordLog.CamVisitInfo> selectVisitRecordInfoList(String userName, String cmid, int startTS, int endTS);
	 public List<CamAlarmLog.CamAlarmLogInfo> selectAlarmRecordInfoList(String userName, String cmid);
	 public List<CamAlarmLog.CamAlarmLogInfo> selectAlarmRecordInfoList(String userName, String cmid, int startTS, int endTS);
	 /**
	  * alarmType is passed as a String here.
	  */
	 public List<CamAlarmLog.CamAlarmLogInfo> selectAlarmRecordInfoListByType(String userName, String cmid, String alarmType);
	 /**
	  * Unlike most removal methods here, both alarm overloads return primitive boolean, so no null
	  * check is needed; the three-argument form takes an int named filePath.
	  */
	 public boolean deleteAlarmRecordInfoList(String userName, String cmid, int filePath);
	 public boolean deleteAlarmRecordInfoList(String userName, String cmid);
	 /**
	  * Returns a primitive int; the SQL text and its parameter are passed as separate strings.
	  */
	 public int getTableDataCount(String tableName, String strSQL, String strPara);
}
