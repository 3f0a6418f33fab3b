/*
 * Persists an app's user settings and per-camera history, using one named SharedPreferences file
 * for simple keys and a database, reached through DataBaseClass, for user profiles, alarm, sleep
 * and visit records, friend photos and their comments. Each database method checks its arguments,
 * puts a new DataBaseClass into the shared dbControler field, builds SQL text or a bound query,
 * maps each cursor row onto a model object, then closes the cursor and calls close() in a finally
 * block. Record tables are keyed by user name plus camera id ("cmid" or "cameraID"). Inserts first
 * query for a matching row to avoid duplicates, and the "retain" deletes keep only the newest N
 * rows. Calls on one instance should not overlap, because each call replaces the helper that
 * another call's close() would shut.
 */
package iBV.database;

import andon.common.Log;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Every failure is caught and printed, so callers never see an exception from the guarded blocks.
 * They see a default value instead: null, false, 0, 1 or an empty string, depending on the method.
 */
public class DataBaseOperator implements IDateBaseOprationInterface
{
	/**
	 * Every preference getter and setter in this class opens this same file name, so all keys
	 * share one store.
	 */
	private static String sharedPrefrenceFileName = "ibabySharedData";
	
	/**
	 * Keys under which the logged-in user's name, stored password hash and selected camera id are
	 * kept as strings.
	 */
	private static String CURRENTUSERNAME = "currentUserName"; 
	private static String CURRENTUSERPWD = "currentUserPWD"; 
	private static String CURRENTCAMERACMID = "currentCameraCmid"; 
	
	private static String DISCONNECTALART = "disconnectAlart";
	private static String LOWPOWERALART = "lowPowerAlart";
	/**
	 * Keys for the two int settings read by getSettingFailure and getSettingBattery; both default
	 * to 1 when absent.
	 */
	private static String CONNECTFAILURE = "connectFailure";
	private static String LOWBATTERY = "lowBattery";
	
	/**
	 * Column names for TB_UserInfo. Code addresses them by index, so reordering this array changes
	 * which column each index means: 0 userName, 1 userPwd, 2 userNickName, 3 userXXTPwd, 4
	 * isRememberPwd, 5 isAutoLogin, 6 isShowPrompt, 7 userPhoto, 8 babyBirthday. The remark column
	 * is written by its literal name.
	 */
	private static String[] userInfoColumns = new String[] { 
		"userName", "userPwd",  "userNickName", "userXXTPwd",
		"isRememberPwd", "isAutoLogin", "isShowPrompt", 
		"userPhoto", "babyBirthday"
		};

	/**
	 * Index 0 (alarmTime) is the sort key for newest-first queries and the key that the
	 * retain-count delete compares on.
	 */
	private static String[] alarmRecordInfoColumns = new String[] {
		 "alarmTime", "alarmType", "filePath"
		};
 
	/**
	 * Index 0 is cmid, 1 userName, 2 endTime, 3 startTime; startTime (3) orders the queries and
	 * decides which rows a retain-count delete keeps.
	 */
	private static String[] sleepRecordInfoColumns = new String[] {
		"cmid","userName", "endTime", "startTime"
		};
 
	/**
	 * Index 0 cmid, 1 userName, 2 visitTime, 3 visitUserName; visitTime (2) orders the visit
	 * queries newest first.
	 */
	private static String[] visitRecordColumns = new String[] {
		"cmid","userName", "visitTime", "visitUserName"
	};

	/**
	 * Log tags are built by appending a method name directly to this prefix, for example
	 * "DataBaseOperatorgetCurrentUserInfo".
	 */
	private String TAG = "DataBaseOperator";

	private Context context;
	/**
	 * Shared helper reference. Nearly every database method overwrites it with a fresh instance
	 * before use and releases it through close() afterwards.
	 */
	private DataBaseClass dbControler = null;

	/**
	 * The context is kept both for opening the preferences file and for creating a new
	 * DataBaseClass on each database call.
	 */
	public DataBaseOperator(Context context)
	{
		this.context = context;
		dbControler = new DataBaseClass(context);
	}

	@Override
	public String getSharepreference(String key)
	{
		// Starts as an empty string, so a missing key and a failed read both return "".
		String valueStr = "";
		try
		{
			SharedPreferences sp = context.getSharedPreferences(sharedPrefrenceFileName,
					Context.MODE_APPEND);
			valueStr = sp.getString(key, "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return valueStr;
	}

	@Override
	public  boolean setSharepreference(String key, String value)
	{
		// Stores any string under any key in the shared preferences file.
		boolean result = false;
		SharedPreferences share ;
		try
		{
			share = context.getSharedPreferences(sharedPrefrenceFileName,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = share.edit();
			// The value is trimmed before storing, so " abc " is saved as "abc". A null value
			// throws here, which is caught and reported as false.
			editor.putString(key, value.trim());
			editor.commit();
			// Set once commit returns, whether or not commit itself reported success.
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public String getCurrentUserName()
	{
		// Stays null only when the read throws; a missing key yields "" from the default below.
		String userName = null;
		SharedPreferences share;
		try
		{
			share = context.getSharedPreferences(sharedPrefrenceFileName,
					Context.MODE_APPEND);
			userName = share.getString(CURRENTUSERNAME, "");
		}
		catch (Exception e)
		{
		 
			e.printStackTrace();
		}
		return userName;
	}

	@Override
	public boolean setCurrentUserName(String userName)
	{
		 
		boolean result = false;
		SharedPreferences share;
		try
		{
			share = context.getSharedPreferences(sharedPrefrenceFileName,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = share.edit();
			// The name is trimmed before storing; a null name throws and the method returns false.
			editor.putString(CURRENTUSERNAME, userName.trim());
			editor.commit();
			result = true;
		}
		catch (Exception e)
		{
		 
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getCurrentUserMD5PWD()
	{
		 
		// Null only if the read fails; an absent key returns "".
		String MD5PWD = null;
		SharedPreferences share;
		try
		{
			share = context.getSharedPreferences(sharedPrefrenceFileName,
					Context.MODE_APPEND);
			MD5PWD = share.getString(CURRENTUSERPWD, "");
		}
		catch (Exception e)
		{
		 
			e.printStackTrace();
		}
		return MD5PWD;
	}

	@Override
	public boolean setCurrentUserMD5PWD(String MD5PWD)
	{
	 
		boolean result = false;
		SharedPreferences share;
		try
		{
			share = context.getSharedPreferences(sharedPrefrenceFileName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			// Unlike the user name, the password hash is stored exactly as given, without
			// trimming.
			editor.putString(CURRENTUSERPWD, MD5PWD);
			editor.commit();
			result = true;
		}
		catch (Exception e)
		{
		 
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getCurrentUserCmid()
	{
		 
		// Null only on failure; "" when no camera id has been saved yet.
		String cmid = null;
		SharedPreferences share;
		try
		{
			share = context.getSharedPreferences(sharedPrefrenceFileName,
					Context.MODE_PRIVATE);
			cmid = share.getString(CURRENTCAMERACMID, "");
		}
		catch (Exception e)
		{
		 
			e.printStackTrace();
		}
		return cmid;
	}

	@Override
	public boolean setCurrentUserCmid(String cmid)
	{
		boolean result = false;
		SharedPreferences share;
		try
		{
			share = context.getSharedPreferences(sharedPrefrenceFileName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			// Stored untrimmed; a null cmid is passed to putString as is.
			editor.putString(CURRENTCAMERACMID, cmid);
			editor.commit();
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	// 获得当前登陆用户的ibaby信息
	@Override
	public DB_UserInfo getCurrentUserInfo(String userName)
	{
		DB_UserInfo userInfo = null;
		// Blank or null names skip the query entirely and return null.
		if (userName != null && !"".equals(userName))
		{
			// A new helper replaces the shared field; the finally block below closes it.
			dbControler = new DataBaseClass(context);
			// The trimmed name is bound as a parameter, so quotes in it need no escaping here.
			String str = "select * from TB_UserInfo where userName=? ";
			String[] selectionArgs = { userName.trim() };
			Cursor userCusor = null;
			try
			{
				userCusor = dbControler.rawQuery(str, selectionArgs);
				if (userCusor != null && userCusor.getCount() > 0)
				{
					// Only the first matching row is read; further rows with the same userName are
					// ignored.
					if (userCusor.moveToFirst())
					{
						userInfo = new DB_UserInfo();
						// Each value is read by column name, using the positional meanings of
						// userInfoColumns listed at the field.
						userInfo.setUserName(userCusor.getString(userCusor
								.getColumnIndex(userInfoColumns[0])));
						userInfo.setBabyBirthday(userCusor.getString(userCusor
								.getColumnIndex(userInfoColumns[8])));
						userInfo.setIsAutoLogin(userCusor.getInt(userCusor
								.getColumnIndex(userInfoColumns[5])));
						userInfo.setIsRememberPwd(userCusor.getInt(userCusor
								.getColumnIndex(userInfoColumns[4])));
						userInfo.setIsShowPrompt(userCusor.getInt(userCusor
								.getColumnIndex(userInfoColumns[6])));
						userInfo.setUserNickName(userCusor.getString(userCusor
								.getColumnIndex(userInfoColumns[2])));
						userInfo.setUserPhoto(userCusor.getString(userCusor
								.getColumnIndex(userInfoColumns[7])));
						userInfo.setUserPwd(userCusor.getString(userCusor
								.getColumnIndex(userInfoColumns[1])));
						userInfo.setUserXXTPwd(userCusor.getString(userCusor
								.getColumnIndex(userInfoColumns[3])));
					}
				}
			}
			catch (Exception e)
			{
				Log.i(TAG + "getCurrentUserInfo", "catch exception");
				e.printStackTrace();
			}
			finally
			{
				if (userCusor != null)
					userCusor.close();
				// Closes the helper created above. Callers that go on to use dbControler
				// afterwards get this same, now closed, reference unless they assign a new one.
				close();
			}
		}
		return userInfo;
	}

	@Override
	public Boolean setCurrentUserInfo(DB_UserInfo dbUserInfo)
	{
		// Returns false for a missing object or blank user name, and also when execNonSQL reports
		// failure or an exception is caught.
		Boolean result = false;
		StringBuilder insertStr = new StringBuilder();
		StringBuilder updateStr = new StringBuilder();
		// 参数判断
		if (dbUserInfo == null || dbUserInfo.getUserName() == null
				|| dbUserInfo.getUserName().equals(""))
		{
			Log.d(TAG + "setCurrentUserInfo", "parames is null");
			return result;
		}

		// A helper is created first, then the lookup below replaces the field with its own
		// instance and closes that one.
		dbControler = new DataBaseClass(context);
		try
		{
			// A non-null result means a row already exists for this user name, which switches the
			// method from insert to update.
			DB_UserInfo u = this.getCurrentUserInfo(dbUserInfo.getUserName());
			if (u == null) // 插入用户数据
			{
				// The insert gives no column list, so the ten values are matched by position:
				// userName, userPwd, userNickName, userXXTPwd, isRememberPwd, isAutoLogin,
				// isShowPrompt, userPhoto, babyBirthday, remark.
				insertStr.append("insert into ").append("TB_UserInfo")
						.append("  ");
				// Text values pass through nullProcess, which turns null into an empty string and
				// doubles quotes, so a nickname of O'Neil is written as 'O''Neil'.
				insertStr.append("values( '").append(nullProcess(dbUserInfo.getUserName()))
						.append("'  , '");
				insertStr.append(nullProcess(dbUserInfo.getUserPwd())).append("' , '")
						.append(nullProcess(dbUserInfo.getUserNickName())).append("' , '");
				insertStr.append(nullProcess(dbUserInfo.getUserXXTPwd())).append("' , ")
						.append(dbUserInfo.getIsRememberPwd()).append(" , ");
				insertStr.append(dbUserInfo.getIsAutoLogin()).append(" , ")
						.append(dbUserInfo.getIsShowPrompt()).append(" , '");
				insertStr.append(nullProcess(dbUserInfo.getUserPhoto())).append("' ,  '")
						.append(nullProcess(dbUserInfo.getBabyBirthday())).append("' , '");
				insertStr.append(nullProcess(dbUserInfo.getRemark())).append("' ) ");
				result = dbControler.execNonSQL(insertStr.toString());
				Log.i(TAG + "setCurrentUserInfo", insertStr.toString());
			}
			else
			// 更新用户数据
			{
				// Every column is rewritten, including userName, which is set to the same value
				// used in the where clause, so the row keeps its key.
				updateStr.append("update ").append("TB_UserInfo")
						.append(" set ");
				updateStr.append(userInfoColumns[0]).append("='")
						.append(nullProcess(dbUserInfo.getUserName())).append("', ");
				updateStr.append(userInfoColumns[8]).append("='")
						.append(nullProcess(dbUserInfo.getBabyBirthday())).append("', ");
				updateStr.append(userInfoColumns[5]).append("=")
						.append(dbUserInfo.getIsAutoLogin()).append(", ");
				updateStr.append(userInfoColumns[4]).append("=")
						.append(dbUserInfo.getIsRememberPwd()).append(", ");
				updateStr.append(userInfoColumns[6]).append("=")
						.append(dbUserInfo.getIsShowPrompt()).append(", ");
				// remark is not part of userInfoColumns, so it is named directly.
				updateStr.append("remark").append("='")
						.append(nullProcess(dbUserInfo.getRemark())).append("', ");
				updateStr.append(userInfoColumns[2]).append("='")
						.append(nullProcess(dbUserInfo.getUserNickName())).append("', ");
				updateStr.append(userInfoColumns[7]).append("='")
						.append(nullProcess(dbUserInfo.getUserPhoto())).append("', ");
				updateStr.append(userInfoColumns[1]).append("='")
						.append(nullProcess(dbUserInfo.getUserPwd())).append("', ");
				updateStr.append(userInfoColumns[3]).append("='")
						.append(nullProcess(dbUserInfo.getUserXXTPwd())).append("'   ");
				updateStr.append("where ").append(userInfoColumns[0]).append("='")
						.append(nullProcess(dbUserInfo.getUserName())).append("'");
				Log.i(TAG + "setCurrentUserInfo", updateStr.toString());
				result = dbControler.execNonSQL(updateStr.toString());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close();
		}
		return result;
	}

	@Override
	public DB_CameraInfo getCurrentCameraInfo(String userName, String mac)
	{
		// Always returns null; no camera record is read.
		return null;
	}

	@Override
	public Boolean setCurrentCameraInfo(DB_CameraInfo dbCamerainfo)
	{
		// Always returns null rather than TRUE or FALSE.
		return null;
	}

	// 获取所有的告警信息
	@Override
	public List<CamAlarmLog.CamAlarmLogInfo> selectAlarmRecordInfoList(String userName,
			String mac)
	{
		// The list stays null for blank arguments, for no matching rows and for a caught
		// exception, so callers must test for null and never receive an empty list.
		List<CamAlarmLog.CamAlarmLogInfo> camAlarmLogInfos = null;
		if (userName == null || "".equals(userName) || mac == null || "".equals(mac))
		{
			String msg = "userName=" + userName + ";mac=" + mac;
			Log.d(TAG + "selectAlarmRecordInfoList", msg);
		}
		else
		{
			// 参数构造
			String selection = "userName=? and cmid=?";
			// Both values are trimmed and bound as parameters.
			String[] selectionArgs = new String[] { userName.trim(), mac.trim() };
			// Newest alarm first, by its numeric time.
			String orderBy = "alarmTime desc";
			Cursor cursor = null;
			try
			{
				dbControler = new DataBaseClass(context);
				cursor = dbControler.execDataSQL("TB_AlarmRecord",
						alarmRecordInfoColumns, selection, selectionArgs, null, null, orderBy,
						 null);
				if (cursor != null && cursor.getCount() > 0)
				{
					// 处理元数据
					camAlarmLogInfos = new ArrayList<CamAlarmLog.CamAlarmLogInfo>();
					// A fresh cursor sits before the first row, so moveToNext visits every row
					// starting with the first.
					while (cursor.moveToNext())
					{
						CamAlarmLog.CamAlarmLogInfo c = new CamAlarmLog.CamAlarmLogInfo();

						// The alarm time is read as a long and boxed, then set on the info object
						// after the file paths.
						Long time = cursor.getLong(cursor
								.getColumnIndex(alarmRecordInfoColumns[0]));

						c.setType(cursor.getInt(cursor
								.getColumnIndex(alarmRecordInfoColumns[1])));

						String filePath = cursor.getString(cursor
								.getColumnIndex(alarmRecordInfoColumns[2]));
						// The stored column is one string; FilePathToArray splits it into the list
						// form, and insertAlarmRecordInfoList stores it with FilePathToString, so
						// the two must stay inverse to each other.
						ArrayList<String> path = CamAlarmLog.CamAlarmLogInfo
								.FilePathToArray(filePath);
						c.setFilePath(path);

						c.setTime(time);

						camAlarmLogInfos.add(c);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return camAlarmLogInfos;
	}

	@Override
	public List<CamAlarmLog.CamAlarmLogInfo> selectAlarmRecordInfoList(String userName,
			String mac, int start, int count)
	{
		// Same mapping as the unpaged version, but the query text is built by hand so that a limit
		// and offset can be appended.
		List<CamAlarmLog.CamAlarmLogInfo> camAlarmLogInfos = null;
		if (userName == null || "".equals(userName) || mac == null || "".equals(mac))
		{
			String msg = "userName=" + userName + ";mac=" + mac;
			Log.d(TAG + "selectAlarmRecordInfoList", msg);
		}
		else
		{
			// 参数构造
			StringBuilder selectSql = new StringBuilder();
			selectSql.append("select * from ").append("TB_AlarmRecord");
			// The trimmed user name and camera id are written into the query text as quoted
			// literals rather than bound.
			selectSql.append("  where ").append("userName").append(" ='")
					.append(userName.trim()).append("' ");
			selectSql.append("  and  ").append("cmid").append("='")
					.append(mac.trim()).append("'  ");
			selectSql.append(" order by ").append(alarmRecordInfoColumns[0]).append("  desc  ");
			// Paging applies only when both numbers are non-negative. For example start 20 and
			// count 10 gives "limit 10 offset 20", that is the 21st to 30th newest alarms. A
			// negative value in either returns all rows, and count 0 returns none, so the result
			// is null.
			if (start >= 0 && count >= 0)
				selectSql.append(" limit ").append(count).append("  offset ").append(start);
			Cursor cursor = null;
			try
			{
				dbControler = new DataBaseClass(context);
				cursor = dbControler.rawQuery(selectSql.toString());
				if (cursor != null && cursor.getCount() > 0)
				{
					// 处理元数据
					camAlarmLogInfos = new ArrayList<CamAlarmLog.CamAlarmLogInfo>();
					while (cursor.moveToNext())
					{
						CamAlarmLog.CamAlarmLogInfo c = new CamAlarmLog.CamAlarmLogInfo();

						Long time = cursor.getLong(cursor
								.getColumnIndex(alarmRecordInfoColumns[0]));

						c.setType(cursor.getInt(cursor
								.getColumnIndex(alarmRecordInfoColumns[1])));

						String filePath = cursor.getString(cursor
								.getColumnIndex(alarmRecordInfoColumns[2]));
						ArrayList<String> path = CamAlarmLog.CamAlarmLogInfo
								.FilePathToArray(filePath);
						c.setFilePath(path);

						c.setTime(time);

						camAlarmLogInfos.add(c);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return camAlarmLogInfos;
	} 

	// 插入告警信息
	@Override
	public Boolean insertAlarmRecordInfoList(String userName, String mac,
			List<CamAlarmLog.CamAlarmLogInfo> dbAlarmRecordInfo)
	{
		// Returns false only for blank arguments or an empty or null list.
		boolean result = false;
		if (userName == null || "".equals(userName) || mac == null || "".equals(mac)
				|| dbAlarmRecordInfo == null || dbAlarmRecordInfo.size() <= 0)
		{
			return result;
		}

		// One helper serves the whole loop and is closed once after it.
		dbControler = new DataBaseClass(context);
		for (CamAlarmLog.CamAlarmLogInfo cal : dbAlarmRecordInfo)
		{
			StringBuilder selectSb = new StringBuilder();
			selectSb.append("select * from ").append("TB_AlarmRecord")
					.append(" where  ");
			// A record counts as a duplicate when alarmTime, cmid, alarmType and userName all
			// match; filePath is not compared.
			selectSb.append(alarmRecordInfoColumns[0]).append("=? and ");
			selectSb.append("cmid").append("=? and ");
			selectSb.append(alarmRecordInfoColumns[1]).append("=? and ");
			selectSb.append("userName").append("=?  ");
			// Time and type are turned into strings by concatenation so they can be bound
			// alongside the two text keys.
			String[] selectionArgs = new String[] { cal.getTime() + "", mac.trim(),
					cal.getType() + "", userName.trim() };
			Log.i("selectSb", selectSb.toString());
			Cursor cursor = null;
			try
			{
				cursor = dbControler.rawQuery(selectSb.toString(), selectionArgs);
				// Inserts only when no matching row was found.
				if (cursor == null || cursor.getCount() <= 0)
				{
					// 保存该条记录
					String filePath = CamAlarmLog.CamAlarmLogInfo.FilePathToString(cal
							.getFilePath());
					StringBuilder insertSb = new StringBuilder();
					// Positional insert, so the values must follow the table's column order: cmid,
					// userName, filePath, alarmType, alarmTime.
					insertSb.append("insert into ").append("TB_AlarmRecord")
							.append("  values( '");
					insertSb.append(nullProcess(mac.trim())).append("', '")
							.append(nullProcess(userName.trim())).append("',  '");
					insertSb.append(nullProcess(filePath)).append("', ")
							.append(cal.getType()).append(", ").append(cal.getTime())
							.append(")");
					// The insert's own success flag is ignored.
					dbControler.execNonSQL(insertSb.toString());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// 数据库在所有记录处理完后才关闭
				if (cursor != null)
					cursor.close();
			}
		}
		
		close();
		// Reported as true even if some individual inserts failed, since those failures never
		// reach this point.
		result = true;
		return result;
	}

	// 删除告警信息
	@Override
	public boolean deleteAlarmRecordInfoList(String userName, String mac)
	{
		// Deletes every alarm for this user and camera; blank arguments return false without
		// touching the database.
		boolean result = false;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac))
		{
			StringBuilder sb = new StringBuilder();
			sb.append("delete from ").append("TB_AlarmRecord")
					.append(" where ");
			sb.append("userName").append("='").append(userName.trim())
					.append("' ");
			sb.append(" and ").append("cmid").append("='")
					.append(mac.trim()).append("' ");

			try
			{
				dbControler = new DataBaseClass(context);
				result = dbControler.execNonSQL(sb.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.d(TAG + "deleteAlarmRecordInfoList", sb.toString());
			}
			finally
			{
				close();
			}
		}
		return result;
	}

	// 删除告警信息
	@Override
	public boolean deleteAlarmRecordInfoList(String userName, String mac, int retainCount)
	{
		// Keeps the retainCount newest alarms and deletes the rest. retainCount 0 is allowed: the
		// subquery then returns nothing, "not in" is true for every row, and all of the user's
		// alarms for the camera are removed.
		boolean result = false;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac)
				&& retainCount >= 0)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("delete from ").append("TB_AlarmRecord")
					.append(" where ");
			sb.append("userName").append("='").append(userName.trim())
					.append("' ");
			sb.append(" and ").append("cmid").append("='")
					.append(mac.trim()).append("' ");
			// Rows are matched by alarmTime value, not by row identity. With retainCount 3 and
			// times 50, 40, 40, 30, 20, the kept set is {50, 40}, so both rows at 40 survive and
			// only 30 and 20 are deleted.
			sb.append(" and ").append(alarmRecordInfoColumns[0]).append("  not in ");
			sb.append("  ( select ").append(alarmRecordInfoColumns[0]).append(" from ");
			sb.append("TB_AlarmRecord").append(" ar where ar.");
			sb.append("userName").append("='").append(userName)
					.append("' ");
			sb.append(" and ar.").append("cmid").append("='")
					.append(mac).append("' order by ar.").append(alarmRecordInfoColumns[0])
					.append(" desc limit ");
			// The offset is always 0, so the kept set is always the newest retainCount times.
			sb.append(retainCount).append("  offset 0 )");

			try
			{
				dbControler = new DataBaseClass(context);
				result = dbControler.execNonSQL(sb.toString());
				Log.i("deleteSql=", sb.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.d(TAG + "deleteAlarmRecordInfoList", sb.toString());
			}
			finally
			{
				close();
			}
		}
		return result;
	}

	// 查询睡眠记录
	@Override
	public ArrayList<BabySleepRecordLog.BabySleepRecordDetail> selectSleepRecordInfoList(
			String userName, String mac)
	{
		// Returns null for blank arguments, no rows or an exception, as the alarm queries do.
		ArrayList<BabySleepRecordLog.BabySleepRecordDetail> list = null;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac))
		{
			String selection = "userName=? and cmid=?";
			String[] selectionArgs = new String[] { userName.trim(), mac.trim() };
			// Sessions are ordered by start time, latest first.
			String orderBy = "startTime desc";
			Cursor cursor = null;
			try
			{
				dbControler = new DataBaseClass(context);
				Log.i("selection", selection);
				cursor = dbControler.execDataSQL("TB_SleepRecord",
						sleepRecordInfoColumns, selection, selectionArgs, null, null,
						orderBy, null);
				// getCount is called here before the null check that follows.
				Log.i(TAG + "selectSleepRecordInfoList cursor", cursor.getCount() + "");
				if (cursor != null && cursor.getCount() > 0)
				{
					list = new ArrayList<BabySleepRecordLog.BabySleepRecordDetail>();
					BabySleepRecordLog.BabySleepRecordDetail brd;
					while (cursor.moveToNext())
					{
						brd = new BabySleepRecordLog.BabySleepRecordDetail();

						// Only cmid, endTime and startTime are copied; the userName column is not
						// set on the detail object.
						brd.setCmid(cursor.getString(cursor
								.getColumnIndex(sleepRecordInfoColumns[0])));

						brd.setEndtime(cursor.getLong(cursor
								.getColumnIndex(sleepRecordInfoColumns[2])));
						brd.setStarttime(cursor.getLong(cursor
								.getColumnIndex(sleepRecordInfoColumns[3])));
						list.add(brd);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return list;
	}

	// 查询睡眠记录
	@Override
	public ArrayList<BabySleepRecordLog.BabySleepRecordDetail> selectSleepRecordInfoList(
			String userName, String mac, int start, int count)
	{
		// Paged form; the camera id and user name are written into the query text as quoted
		// literals.
		ArrayList<BabySleepRecordLog.BabySleepRecordDetail> list = null;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac))
		{
			StringBuilder sb = new StringBuilder();
			sb.append("select * from ").append("TB_SleepRecord")
					.append(" where ");
			sb.append(sleepRecordInfoColumns[0]).append(" = '").append(mac.trim())
					.append("'  and ");
			sb.append(sleepRecordInfoColumns[1]).append(" = '").append(userName.trim())
					.append("' ");
			sb.append(" order by ").append(sleepRecordInfoColumns[3]).append(" desc ");
			// With start 0 and count 5, the five sessions with the latest start times come back; a
			// negative value in either returns everything.
			if (start >= 0 && count >= 0)
				sb.append(" limit ").append(count).append("  offset ").append(start);

			Cursor cursor = null;
			try
			{
				Log.i("sb.toString", sb.toString());
				dbControler = new DataBaseClass(context);
				cursor = dbControler.rawQuery(sb.toString());

				if (cursor != null && cursor.getCount() > 0)
				{
					list = new ArrayList<BabySleepRecordLog.BabySleepRecordDetail>();
					BabySleepRecordLog.BabySleepRecordDetail brd;
					while (cursor.moveToNext())
					{
						brd = new BabySleepRecordLog.BabySleepRecordDetail();

						brd.setCmid(cursor.getString(cursor
								.getColumnIndex(sleepRecordInfoColumns[0])));

						brd.setEndtime(cursor.getLong(cursor
								.getColumnIndex(sleepRecordInfoColumns[2])));
						brd.setStarttime(cursor.getLong(cursor
								.getColumnIndex(sleepRecordInfoColumns[3])));
						list.add(brd);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return list;
	}

	// 插入睡眠记录
	@Override
	public Boolean insertSleepRecordInfoList(String userName, String mac,
			ArrayList<BabySleepRecordLog.BabySleepRecordDetail> babyRecord)
	{
		// Returns false for blank arguments or an empty list, and also if any record throws, since
		// the catch sits outside the loop.
		boolean result = false;
		if (userName == null || "".equals(userName) || mac == null || "".equals(mac)
				|| babyRecord == null || babyRecord.size() <= 0)
			return result;

		dbControler = new DataBaseClass(context);
		Cursor c = null;
		try
		{
			for (BabySleepRecordLog.BabySleepRecordDetail babySleepRecordDetail : babyRecord)
			{

				StringBuilder selectSb = new StringBuilder();
				selectSb.append(" select * from ").append("TB_SleepRecord")
						.append(" where ");
				// A session is treated as already stored when cmid, userName, endTime and
				// startTime all match.
				selectSb.append(sleepRecordInfoColumns[0]).append("='").append(mac.trim())
						.append("'  and ");
				selectSb.append(sleepRecordInfoColumns[1]).append(" = '")
						.append(userName.trim()).append("'  and ");
				selectSb.append(sleepRecordInfoColumns[2]).append("=")
						.append(babySleepRecordDetail.getEndtime()).append("  and ");
				selectSb.append(sleepRecordInfoColumns[3]).append(" = ")
						.append(babySleepRecordDetail.getStarttime()).append(" ");
				Log.i("selectSb", selectSb.toString());
				c = dbControler.rawQuery(selectSb.toString());
				// Inserts when the cursor is null or has no rows.
				if (c == null || c.getCount() == 0)
				{
					StringBuilder insertSb = new StringBuilder();
					insertSb.append("insert into ")
							.append("TB_SleepRecord").append(" values ( '");
					// Positional insert in the order cmid, userName, endTime, startTime, the same
					// order as sleepRecordInfoColumns.
					insertSb.append(nullProcess(mac.trim())).append("' , '")
							.append(nullProcess(userName.trim())).append("' ,")
							.append(babySleepRecordDetail.getEndtime()).append(",");
					insertSb.append(babySleepRecordDetail.getStarttime()).append(")");
					Log.i("insertSb", insertSb.toString());
					dbControler.execNonSQL(insertSb.toString());
				}
				
				// The cursor is closed on every pass and set to null, so the finally block only
				// closes a cursor that was left open by an exception.
				if (c != null)
				{
					c.close();
					android.util.Log.d("关闭游标", c + ",关闭情况" + c.isClosed());
					c = null;
				}
			}
			// Reached only if every record was processed without an exception; rows inserted
			// before a failure are not undone here.
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
			{
				c.close();
				android.util.Log.d("关闭游标", c + ",关闭情况" + c.isClosed());
			}
				
			close();
		}
		return result;
	}

	// 删除所有睡眠记录
	@Override
	public Boolean deleteSleepRecordInfoList(String userName, String mac)
	{
		// Removes every sleep session stored for this user and camera.
		boolean result = false;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac))
		{
			StringBuilder deleteSql = new StringBuilder();
			deleteSql.append("delete from ").append("TB_SleepRecord")
					.append(" where ");
			deleteSql.append(sleepRecordInfoColumns[1]).append("= '")
					.append(userName.trim()).append("'  and ");
			deleteSql.append(sleepRecordInfoColumns[0]).append("= '")
					.append(mac.trim()).append("'  ");
			try
			{
				dbControler = new DataBaseClass(context);
				Log.i("delSql=", deleteSql.toString());
				result = dbControler.execNonSQL(deleteSql.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return result;
	}

	// 删除一部分睡眠记录
	@Override
	public Boolean deleteSleepRecordInfoList(String userName, String mac, int retainCount)
	{
		// Needs retainCount of at least 1; 0 or less returns false without running anything.
		boolean result = false;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac)
				&& retainCount > 0)
		{

			StringBuilder deleteSql = new StringBuilder();
			deleteSql.append("delete from ").append("TB_SleepRecord")
					.append(" where ");
			deleteSql.append(sleepRecordInfoColumns[1]).append("= '")
					.append(userName.trim()).append("'  and ");
			deleteSql.append(sleepRecordInfoColumns[0]).append("= '")
					.append(mac.trim()).append("'  and ");
			// Rows survive when their startTime is among the retainCount latest start times. With
			// retainCount 2 and start times 900, 800, 700, the row at 700 is deleted; any row
			// sharing a kept start time also stays.
			deleteSql.append(sleepRecordInfoColumns[3]).append("  not in ( select ");
			deleteSql.append(sleepRecordInfoColumns[3]).append(" from ")
					.append("TB_SleepRecord").append(" sr ");
			deleteSql.append(" where sr.").append(sleepRecordInfoColumns[0]).append(" ='")
					.append(mac.trim()).append("'  and sr.")
					.append(sleepRecordInfoColumns[1]).append(" ='").append(userName.trim())
					.append("'  ");
			deleteSql.append(" order by sr.").append(sleepRecordInfoColumns[3])
					.append(" desc limit ").append(retainCount).append(" offset 0 )");

			try
			{
				dbControler = new DataBaseClass(context);
				Log.i("delSql=", deleteSql.toString());
				result = dbControler.execNonSQL(deleteSql.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return result;
	}

	// 查询来访记录
	@Override
	public List<CamVisitRecordLog.CamVisitInfo> selectVisitRecordInfoList(String userName,
			String mac)
	{
		// Returns null for blank arguments, no rows or an exception.
		ArrayList<CamVisitRecordLog.CamVisitInfo> list = null;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac))
		{
			String selection = "userName=? and cmid=?";
			String[] selectionArgs = new String[] { userName.trim(), mac.trim() };
			String orderBy = "visitTime desc";
			Cursor cursor = null;
			try
			{
				dbControler = new DataBaseClass(context);
				Log.i("selection", selection);
				cursor = dbControler.execDataSQL("TB_VisitRecord",
						visitRecordColumns, selection, selectionArgs, null, null, orderBy,
						null);
				Log.i(TAG + "selectVisitRecordInfoList cursor", cursor.getCount() + "");
				if (cursor != null && cursor.getCount() > 0)
				{
					list = new ArrayList<CamVisitRecordLog.CamVisitInfo>();
					CamVisitRecordLog.CamVisitInfo cvi;
					while (cursor.moveToNext())
					{
						cvi = new CamVisitRecordLog.CamVisitInfo();

						// Only the visitor name (index 3) and visit time (index 2) are copied;
						// cmid and userName are not set on the info object.
						cvi.setVisitname(cursor.getString(cursor
								.getColumnIndex(visitRecordColumns[3])));

						cvi.setVisittime(cursor.getLong(cursor
								.getColumnIndex(visitRecordColumns[2])));
						list.add(cvi);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return list;
	}

	// 查询来访记录
	@Override
	public List<CamVisitRecordLog.CamVisitInfo> selectVisitRecordInfoList(String userName,
			String mac, int start, int count)
	{
		// Paged visit query, newest visitTime first, with the same non-negative rule for start and
		// count as the other paged queries.
		ArrayList<CamVisitRecordLog.CamVisitInfo> list = null;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac))
		{
			StringBuilder sb = new StringBuilder();
			sb.append("select * from ").append("TB_VisitRecord")
					.append(" where ");
			sb.append(visitRecordColumns[0]).append(" = '").append(mac.trim())
					.append("'  and ");
			sb.append(visitRecordColumns[1]).append(" = '").append(userName.trim())
					.append("' ");
			sb.append(" order by ").append(visitRecordColumns[2]).append(" desc ");
			if (start >= 0 && count >= 0)
				sb.append(" limit ").append(count).append("  offset ").append(start);

			Cursor cursor = null;
			try
			{
				Log.i("sb.toString", sb.toString());
				dbControler = new DataBaseClass(context);
				cursor = dbControler.rawQuery(sb.toString());
				if (cursor != null && cursor.getCount() > 0)
				{
					list = new ArrayList<CamVisitRecordLog.CamVisitInfo>();
					CamVisitRecordLog.CamVisitInfo cvi;
					while (cursor.moveToNext())
					{
						cvi = new CamVisitRecordLog.CamVisitInfo();

						cvi.setVisitname(cursor.getString(cursor
								.getColumnIndex(visitRecordColumns[3])));

						cvi.setVisittime(cursor.getLong(cursor
								.getColumnIndex(visitRecordColumns[2])));
						list.add(cvi);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return list;
	}

	// 插入来访记录
	@Override
	public Boolean insertVisitRecordInfoList(String userName, String mac,
			List<CamVisitRecordLog.CamVisitInfo> visitRecordInfo)
	{
		// Returns false for blank arguments or an empty or null list, and also when any record
		// throws, because the loop sits inside one try.
		boolean result = false;
		if (userName == null || "".equals(userName) || mac == null || "".equals(mac)
				|| visitRecordInfo == null || visitRecordInfo.size() <= 0)
			return result;

		dbControler = new DataBaseClass(context);
		Cursor c = null;
		try
		{
			for (CamVisitRecordLog.CamVisitInfo camVisitInfo : visitRecordInfo)
			{
				StringBuilder selectSb = new StringBuilder();
				selectSb.append(" select * from ").append("TB_VisitRecord")
						.append(" where ");
				// Text values here go through escapeSql, so names containing quotes still match
				// and insert correctly.
				selectSb.append(visitRecordColumns[0]).append("='").append(escapeSql(mac.trim()))
						.append("'  and ");
				selectSb.append(visitRecordColumns[1]).append(" = '")
						.append(escapeSql(userName.trim())).append("'  and ");
				selectSb.append(visitRecordColumns[2]).append("=")
						.append(camVisitInfo.getVisittime()).append("  and ");
				// The visitor name is trimmed before the comparison and the insert; a null visitor
				// name throws and ends the whole batch with false.
				selectSb.append(visitRecordColumns[3]).append(" = '")
						.append(escapeSql(camVisitInfo.getVisitname().trim())).append("' ");
				Log.i("selectSb", selectSb.toString());
				c = dbControler.rawQuery(selectSb.toString());
				Log.d("cursor", c.toString() + "");
				// A visit is a duplicate only when cmid, userName, visitTime and the trimmed
				// visitor name all match.
				if (c == null || c.getCount() == 0)
				{
					StringBuilder insertSb = new StringBuilder();
					// Positional insert in the order cmid, userName, visitTime, visitor name.
					insertSb.append("insert into ")
							.append("TB_VisitRecord").append(" values ( '");
					insertSb.append(nullProcess(mac.trim())).append("' , '")
							.append(nullProcess(userName.trim())).append("' ,")
							.append(camVisitInfo.getVisittime()).append(",'");
					insertSb.append(escapeSql(camVisitInfo.getVisitname().trim())).append("' )");
					Log.i("insertSb", insertSb.toString());
					dbControler.execNonSQL(insertSb.toString());
				}

				// Each cursor is closed before the next query replaces the variable.
				if (c != null)
				{
					c.close();
				}
			}
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
				c.close();
			close();
		}
		return result;
	}

	// 删除所有来访记录
	@Override
	public Boolean deleteVisitRecordInfoList(String userName, String mac)
	{
		boolean result = false;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac))
		{
			StringBuilder deleteSql = new StringBuilder();
			deleteSql.append("delete from ").append("TB_VisitRecord")
					.append(" where ");
			deleteSql.append(visitRecordColumns[1]).append("= '").append(userName.trim())
					.append("'  and ");
			deleteSql.append(visitRecordColumns[0]).append("= '").append(mac.trim())
					.append("'  ");
			try
			{
				dbControler = new DataBaseClass(context);
				Log.i("delSql=", deleteSql.toString());
				result = dbControler.execNonSQL(deleteSql.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return result;
	}

	// 删除部分来访记录
	@Override
	public Boolean deleteVisitRecordInfoList(String userName, String mac, int retainCount)
	{
		// Trims the visit history to the newest retainCount rows by reading them, deleting
		// everything, then inserting the saved rows again.
		boolean result = false;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac)
				&& retainCount > 0)
		{
			try
			{
				// Fetches rows 0 to retainCount-1 in newest-first order; for example, retainCount
				// 10 keeps the ten latest visits.
				List<CamVisitRecordLog.CamVisitInfo> cvInfos = this
						.selectVisitRecordInfoList(userName, mac, 0, retainCount);
				// When there are no visits the saved list is null, and insertVisitRecordInfoList
				// returns false for a null list, so this method reports false even though the
				// delete ran. Each of these inner calls opens and closes its own helper.
				if (this.deleteVisitRecordInfoList(userName, mac))
				{
					result = this.insertVisitRecordInfoList(userName, mac, cvInfos);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return result;
	}

	// 查找朋友圈
	@Override
	public List<DB_FriendPhotoInfo> selectFriendPhotoInfo(String userName, String mac)
	{
		List<DB_FriendPhotoInfo> fpis = null;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac))
		{
			// Photos for one user and camera, sorted by photoID cast to a number. Ids "9", "10"
			// and "100" therefore come back as 100, 10, 9 rather than in text order 9, 100, 10.
			StringBuilder selectSb = new StringBuilder();
			selectSb.append("select * from ").append("TB_FriendPhotoInfo")
					.append("  where ");
			selectSb.append("usreName").append("='").append(userName.trim())
					.append("'  and ");
			selectSb.append("cameraID").append("='").append(mac.trim()).append("' ");
			// 按照相片ID倒序排列
			selectSb.append(" order by cast(").append("photoID").append(" as long) desc ");
			dbControler = new DataBaseClass(context);
			Cursor cursor = null;

			try
			{
				cursor = dbControler.rawQuery(selectSb.toString());
				if (cursor != null && cursor.getCount() > 0)
				{
					fpis = new ArrayList<DB_FriendPhotoInfo>();
					while (cursor.moveToNext())
					{
						DB_FriendPhotoInfo fp = new DB_FriendPhotoInfo();
						// Every column is read by name; the table uses the column name usreName,
						// and that spelling must be used to match it.
						fp.setAyes(cursor.getInt(cursor.getColumnIndex("ayes")));
						fp.setCameraID(cursor.getString(cursor.getColumnIndex("cameraID")));
						fp.setCreatTS(cursor.getLong(cursor.getColumnIndex("creatTS")));
						fp.setDescription(cursor.getString(cursor.getColumnIndex("description")));
						fp.setDescriptionTS(cursor.getLong(cursor.getColumnIndex("descriptionTS")));
						fp.setLocalFilePath(cursor.getString(cursor.getColumnIndex("localFilePath")));
						fp.setPhotoID(cursor.getString(cursor.getColumnIndex("photoID")));
						fp.setUsreName(cursor.getString(cursor.getColumnIndex("usreName")));
						fpis.add(fp);
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return fpis;
	}

	// 查找朋友圈 by photoID
	@Override
	public DB_FriendPhotoInfo selectFriendPhotoInfo(String userName, String mac,
			String photoID)
	{
		// Returns the first photo matching user, camera and photoID, or null. photoID is not
		// checked, so a null id is written into the query as the text null.
		DB_FriendPhotoInfo fp = null;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac))
		{
			StringBuilder selectSb = new StringBuilder();
			selectSb.append("select * from ").append("TB_FriendPhotoInfo")
					.append("  where ");
			selectSb.append("usreName").append("='").append(userName.trim())
					.append("'  and ");
			selectSb.append("cameraID").append("='").append(mac.trim()).append("' and ");
			selectSb.append("photoID").append("='").append(photoID).append("'");
			dbControler = new DataBaseClass(context);
			Cursor cursor = null;
			try
			{
				Log.i("selectSb", selectSb.toString());
				cursor = dbControler.rawQuery(selectSb.toString());
				if (cursor != null && cursor.getCount() > 0)
				{
					// photoID is expected to identify at most one row; only the first is read.
					if (cursor.moveToFirst())
					{
						fp = new DB_FriendPhotoInfo();
						fp.setAyes(cursor.getInt(cursor.getColumnIndex("ayes")));
						fp.setCameraID(cursor.getString(cursor.getColumnIndex("cameraID")));
						fp.setCreatTS(cursor.getLong(cursor.getColumnIndex("creatTS")));
						fp.setDescription(cursor.getString(cursor.getColumnIndex("description")));
						fp.setDescriptionTS(cursor.getLong(cursor.getColumnIndex("descriptionTS")));
						fp.setLocalFilePath(cursor.getString(cursor.getColumnIndex("localFilePath")));
						fp.setPhotoID(cursor.getString(cursor.getColumnIndex("photoID")));
						fp.setUsreName(cursor.getString(cursor.getColumnIndex("usreName")));
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return fp;
	}
	
	@Override
	public List<DB_FriendPhotoInfo> selectFriendPhotoInfo(String userName, String mac,
			int start, int count)
	{
		// Same sort and mapping as the unpaged list; start 0 and count 20 returns the 20 highest
		// numeric photoIDs.
		List<DB_FriendPhotoInfo> fpis = null;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac))
		{
			StringBuilder selectSb = new StringBuilder();
			selectSb.append("select * from ").append("TB_FriendPhotoInfo")
					.append("  where ");
			selectSb.append("usreName").append("='").append(userName.trim())
					.append("'  and ");
			selectSb.append("cameraID").append("='").append(mac.trim()).append("' ");
			// 按照相片ID倒序排列
			selectSb.append(" order by cast(").append("photoID").append(" as long) desc ");
			if (start >= 0 && count >= 0)
				selectSb.append(" limit ").append(count).append(" offset ").append(start);
			dbControler = new DataBaseClass(context);
			Cursor cursor = null;
			try
			{
				Log.i("selectSb", selectSb.toString());
				cursor = dbControler.rawQuery(selectSb.toString());
				if (cursor != null && cursor.getCount() > 0)
				{
					fpis = new ArrayList<DB_FriendPhotoInfo>();
					while (cursor.moveToNext())
					{
						DB_FriendPhotoInfo fp = new DB_FriendPhotoInfo();
						fp.setAyes(cursor.getInt(cursor.getColumnIndex("ayes")));
						fp.setCameraID(cursor.getString(cursor.getColumnIndex("cameraID")));
						fp.setCreatTS(cursor.getLong(cursor.getColumnIndex("creatTS")));
						fp.setDescription(cursor.getString(cursor.getColumnIndex("description")));
						fp.setDescriptionTS(cursor.getLong(cursor.getColumnIndex("descriptionTS")));
						fp.setLocalFilePath(cursor.getString(cursor.getColumnIndex("localFilePath")));
						fp.setPhotoID(cursor.getString(cursor.getColumnIndex("photoID")));
						fp.setUsreName(cursor.getString(cursor.getColumnIndex("usreName")));
						fpis.add(fp);
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return fpis;
	}

	// 更新朋友圈
	@Override
	public Boolean updateFriendPhotoInfoList(DB_FriendPhotoInfo friendPhotoInfo)
	{
		// Requires a non-blank photoID, which is the only key used in the where clause.
		boolean result = false;
		if (friendPhotoInfo != null && friendPhotoInfo.getPhotoID() != null
				&& !"".equals(friendPhotoInfo.getPhotoID()))
		{

			StringBuilder updateSql = new StringBuilder();
			updateSql.append("update ").append("TB_FriendPhotoInfo")
					.append(" set ");
			// All other columns are overwritten with the object's values, including usreName and
			// cameraID, which are trimmed first.
			updateSql.append("ayes").append(" = ").append(friendPhotoInfo.getAyes())
					.append(",");
			updateSql.append("cameraID").append(" = '")
					.append(friendPhotoInfo.getCameraID().trim()).append("' ,");
			updateSql.append("creatTS").append(" = ")
					.append(friendPhotoInfo.getCreatTS()).append(",");
			// The description goes through escapeSql, which keeps null as null, and StringBuilder
			// appends that as the text null, so a null description is stored as 'null'.
			updateSql.append("description").append(" = '")
					.append(escapeSql(friendPhotoInfo.getDescription())).append("' ,");
			updateSql.append("descriptionTS").append(" = ")
					.append(friendPhotoInfo.getDescriptionTS()).append(",");
			updateSql.append("localFilePath").append(" = '")
					.append(friendPhotoInfo.getLocalFilePath()).append("', ");
			updateSql.append("usreName").append(" = '")
					.append(friendPhotoInfo.getUsreName().trim()).append("' ");
			// The trimmed photoID selects the row; if none matches, nothing changes and the result
			// is whatever execNonSQL reports.
			updateSql.append(" where ").append("photoID").append("='")
					.append(friendPhotoInfo.getPhotoID().trim()).append("' ");
			try
			{
				dbControler = new DataBaseClass(context);
				Log.i("updateSql", updateSql.toString());
				result = dbControler.execNonSQL(updateSql.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return result;
	}

	// 插入朋友圈
	@Override
	public Boolean insertFriendPhotoInfoList(DB_FriendPhotoInfo friendPhotoInfo)
	{
		// No existence check is made; callers choose between this and updateFriendPhotoInfoList.
		boolean result = false;
		if (friendPhotoInfo != null && friendPhotoInfo.getPhotoID() != null
				&& !"".equals(friendPhotoInfo.getPhotoID()))
		{

			StringBuilder insertStr = new StringBuilder();
			insertStr.append("insert into ").append("TB_FriendPhotoInfo")
					.append("  ");
			// Positional insert: photoID, usreName, cameraID, localFilePath, description,
			// descriptionTS, creatTS, ayes.
			insertStr.append("values( '").append(nullProcess(friendPhotoInfo.getPhotoID()))
					.append("'  , '");
			insertStr.append(nullProcess(friendPhotoInfo.getUsreName())).append("' , '")
					.append(nullProcess(friendPhotoInfo.getCameraID())).append("' , '");
			insertStr.append(nullProcess(friendPhotoInfo.getLocalFilePath()))
					.append("' , '")
					.append(nullProcess(friendPhotoInfo.getDescription())).append("' , ");
			// The two timestamps and ayes are appended as bare numbers.
			insertStr.append(friendPhotoInfo.getDescriptionTS()).append(" , ")
					.append(friendPhotoInfo.getCreatTS()).append(" , ");
			insertStr.append(friendPhotoInfo.getAyes()).append(" ) ");
			dbControler = new DataBaseClass(context);
			try
			{
				Log.i("insertStr", insertStr.toString());
				result = dbControler.execNonSQL(insertStr.toString());

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return result;
	}

	// 删除朋友圈 by photoID
	@Override
	public Boolean deleteFriendPhotoInfoList(String photoID)
	{
		// Deletes the photo row for this id; its comments in TB_FriendPhotoComment are left as
		// they are.
		boolean result = false;
		if (photoID != null && !"".equals(photoID))
		{
			String deleteSql = "delete from TB_FriendPhotoInfo"
					+ " where photoID='" + photoID + "' ";
			dbControler = new DataBaseClass(context);
			try
			{
				Log.i("deleteSql", deleteSql);
				result = dbControler.execNonSQL(deleteSql);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return result;
	}

	// 删除朋友圈 by cmid and userName
	@Override
	public Boolean deleteFriendPhotoInfoList(String userName, String mac)
	{
		// Removes all photos for one user and camera pair.
		boolean result = false;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac))
		{
			StringBuilder deletesSb = new StringBuilder();
			deletesSb.append("delete from ")
					.append("TB_FriendPhotoInfo").append(" where ");
			deletesSb.append("usreName").append(" ='").append(userName.trim())
					.append("'  and ");
			deletesSb.append("cameraID").append(" ='").append(mac.trim()).append("' ");
			dbControler = new DataBaseClass(context);
			try
			{
				Log.i("deletesSb", deletesSb.toString());
				result = dbControler.execNonSQL(deletesSb.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return result;
	}

	// 获取指定表的数据量
	@Override
	public int getTableDataCount(String userName, String mac, String tableName)
	{
		// Counts rows by fetching them all and taking the cursor's row count.
		int count = 0;
		if (userName != null && !"".equals(userName) && mac != null && !"".equals(mac)
				&& tableName != null && !"".equals(tableName))
		{
			StringBuilder sb = new StringBuilder();
			// Each supported table names its user and camera columns differently, so each gets its
			// own where clause. For any other table name the builder stays empty and an empty
			// string is what reaches rawQuery.
			if (tableName.equals("TB_AlarmRecord"))
			{
				sb.append("select * from ").append(tableName).append(" where ")
						.append("userName");
				sb.append("='").append(userName.trim()).append("'  and  ")
						.append("cmid").append("='");
				sb.append(mac.trim()).append("' ");
			}
			else if (tableName.equals("TB_FriendPhotoInfo"))
			{
				sb.append("select * from ").append(tableName).append(" where ")
						.append("usreName");
				sb.append("='").append(userName.trim()).append("'  and  ")
						.append("cameraID").append("='");
				sb.append(mac.trim()).append("' ");
			}
			else if (tableName.equals("TB_SleepRecord"))
			{
				sb.append("select * from ").append(tableName).append(" where ")
						.append(sleepRecordInfoColumns[1]);
				sb.append("='").append(userName.trim()).append("'  and  ")
						.append(sleepRecordInfoColumns[0]).append("='");
				sb.append(mac.trim()).append("' ");
			}
			else if (tableName.equals("TB_VisitRecord"))
			{
				sb.append("select * from ").append(tableName).append(" where ")
						.append(visitRecordColumns[1]);
				sb.append("='").append(userName.trim()).append("'  and  ")
						.append(visitRecordColumns[0]).append("='");
				sb.append(mac.trim()).append("' ");
			}

			dbControler = new DataBaseClass(context);
			Cursor cursor = null;
			try
			{
				Log.i("getTableDataCount", sb.toString());
				cursor = dbControler.rawQuery(sb.toString());
				if (cursor != null)
				{
					// Stays 0 if the query threw or returned no cursor.
					count = cursor.getCount();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return count;
	}

	// 查找评论 朋友圈
	@Override
	public List<DB_FriendPhotoComment> selectFriendPhotoCommentInfo(String photoID)
	{
		// Returns all comments for a photo, or null when there are none, the id is blank, or an
		// exception occurs.
		List<DB_FriendPhotoComment> list = null;
		if (photoID != null && !"".equals(photoID))
		{
			// Oldest comment first, the reverse of the newest-first ordering used elsewhere.
			String selectSql = "select * from TB_FriendPhotoComment"
					+ " where photoID='" + photoID
					+ "'  order by commentTS asc ";

			dbControler = new DataBaseClass(context);
			Cursor cursor = null;
			try
			{
				Log.i("selectFriendPhotoCommentInfo", selectSql.toString());
				cursor = dbControler.rawQuery(selectSql);
				if (cursor != null && cursor.getCount() > 0)
				{
					list = new ArrayList<DB_FriendPhotoComment>();
					while (cursor.moveToNext())
					{
						DB_FriendPhotoComment fpc = new DB_FriendPhotoComment();
						fpc.setCommentText(cursor.getString(cursor
								.getColumnIndex("commentText")));
						fpc.setCommentTS(cursor.getLong(cursor
								.getColumnIndex("commentTS")));
						fpc.setCommentUserID(cursor.getString(cursor
								.getColumnIndex("commentUserID")));
						// The numeric ID column is what the update and ID-based delete below use
						// as the key.
						fpc.setID(cursor.getInt(cursor
								.getColumnIndex("ID")));
						fpc.setPhotoID(cursor.getString(cursor
								.getColumnIndex("photoID")));
						fpc.setRemark(cursor.getString(cursor
								.getColumnIndex("remark")));
						list.add(fpc);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();

				close();
			}
		}
		return list;
	}

	// 更新评论 朋友圈
	@Override
	public Boolean updateFriendPhotoCommentInfoList(DB_FriendPhotoComment friendPhotoInfo)
	{
		boolean result = false;
		// Only a null object is rejected; the row is chosen by getID in the where clause.
		if (friendPhotoInfo != null)
		{

			StringBuilder updateStr = new StringBuilder();
			updateStr.append("update ").append("TB_FriendPhotoComment")
					.append(" set ");
			// Comment text and remark are escaped; a null value in either becomes the text null
			// after escapeSql.
			updateStr.append("commentText").append("='")
					.append(escapeSql(friendPhotoInfo.getCommentText())).append("' ,");
			updateStr.append("commentTS").append("=")
					.append(friendPhotoInfo.getCommentTS()).append(" ,");
			updateStr.append("commentUserID").append("='")
					.append(friendPhotoInfo.getCommentUserID()).append("' ,");
			updateStr.append("photoID").append("='")
					.append(friendPhotoInfo.getPhotoID()).append("' ,");
			updateStr.append("remark").append("='")
					.append(escapeSql(friendPhotoInfo.getRemark())).append("' ");
			// The int id is compared as a quoted literal, for example ID='42'.
			updateStr.append(" where ").append("ID").append("='")
					.append(friendPhotoInfo.getID()).append("' ");

			dbControler = new DataBaseClass(context);
			try
			{
				Log.i("updateFriendPhotoCommentInfoList", updateStr.toString());
				result = dbControler.execNonSQL(updateStr.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return result;
	}

	// 插入评论 朋友圈
	@Override
	public Boolean insertFriendPhotoCommentInfoList(DB_FriendPhotoComment friendPhotoInfo)
	{
		boolean result = false;
		// Only a null object is rejected before the insert.
		if (friendPhotoInfo != null)
		{
			StringBuilder insertSql = new StringBuilder();
			// Names its columns explicitly and leaves ID out, so the ID value comes from the
			// table's own definition.
			insertSql.append("insert into ").append("TB_FriendPhotoComment")
					.append(" (");
			insertSql.append("photoID").append(",")
					.append("commentUserID").append(",");
			insertSql.append("commentText").append(",")
					.append("commentTS").append(",");
			// photoID and commentUserID are trimmed before nullProcess, so a null in either throws
			// at this point, before the try block starts.
			insertSql.append("remark").append(") values ('")
					.append(nullProcess(friendPhotoInfo.getPhotoID().trim()))
					.append("','");
			insertSql.append(nullProcess(friendPhotoInfo.getCommentUserID().trim()))
					.append("','").append(nullProcess(friendPhotoInfo.getCommentText()))
					.append("',");
			insertSql.append(friendPhotoInfo.getCommentTS()).append(",'")
					.append(nullProcess(friendPhotoInfo.getRemark())).append("')");

			Log.i("insertSql", insertSql.toString());

			dbControler = new DataBaseClass(context);
			try
			{

				result = dbControler.execNonSQL(insertSql.toString());

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}

		return result;
	}

	// 删除评论 朋友圈 根据photoID删除
	@Override
	public Boolean deleteFriendPhotoCommentInfoList(String photoID)
	{
		// Deletes every comment attached to the given photo.
		boolean result = false;
		if (photoID != null && !"".equals(photoID))
		{
			StringBuilder deletesql = new StringBuilder();
			deletesql.append("delete from ")
					.append("TB_FriendPhotoComment").append(" where ");

			deletesql.append("photoID").append("='")
					.append(photoID.trim()).append("'");
			dbControler = new DataBaseClass(context);
			try
			{
				Log.i("deleteFriendPhotoCommentInfoList", deletesql.toString());
				result = dbControler.execNonSQL(deletesql.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return result;
	}
	
	// 删除评论 朋友圈 根据ID删除
	@Override
	public Boolean deleteFriendPhotoCommentInfoListByID(int ID)
	{
		// Deletes one comment by its numeric ID; any int is accepted and no match simply deletes
		// nothing.
		boolean result = false;

		StringBuilder deletesql = new StringBuilder();
		deletesql.append("delete from ").append("TB_FriendPhotoComment")
				.append(" where ");

		deletesql.append("ID").append("= ").append(ID).append("  ");
		dbControler = new DataBaseClass(context);
		try
		{
			Log.i("deleteFriendPhotoCommentInfoList", deletesql.toString());
			result = dbControler.execNonSQL(deletesql.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close();
		}
		return result;
	}
	
	// null 转为空串，并转义单引号
	private String nullProcess(String data)
	{
		// Gives "" for null and otherwise the escaped text, so it can always be wrapped in single
		// quotes; for example null becomes '' and it's becomes 'it''s'.
		String result = "";
		if(data != null)
			result = escapeSql(data);
		return result;
	}

	// 转义 SQL 字符串中的单引号，null 保持不变
	private String escapeSql(String data)
	{
		// Null is returned unchanged, so callers that append the result put the text null into the
		// SQL.
		if (data == null)
			return null;
		// Doubling a single quote is how a quote is written inside a quoted SQL string, so ab'c
		// becomes ab''c.
		return data.replace("'", "''");
	}

	@Override
	public int getSettingFailure()
	{
	
		// 1 is returned when the key is absent or the read fails.
		int settingFailure = 1;
		SharedPreferences share ;
		try
		{
			share = context.getSharedPreferences(sharedPrefrenceFileName,
					Context.MODE_APPEND);
			// getInt throws if the key holds a non-int value; that is caught and the default 1 is
			// kept.
			settingFailure = share.getInt(CONNECTFAILURE, 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return settingFailure;
	}

	@Override
	public Boolean setSettingFailure(int state)
	{
			boolean result = false;
			SharedPreferences share ;
			try
			{
				share = context.getSharedPreferences(sharedPrefrenceFileName,
						Context.MODE_APPEND);
				SharedPreferences.Editor editor = share.edit();
				// Stored as an int, which is the type that getSettingFailure reads back.
				editor.putInt(CONNECTFAILURE, state);
				editor.commit();
				result = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
	}

	@Override
	public int getSettingBattery()
	{
	
		// Defaults to 1, as the failure setting does.
		int settingBattery = 1;
		SharedPreferences share ;
		try
		{
			share = context.getSharedPreferences(sharedPrefrenceFileName,
					Context.MODE_APPEND);
			// 第二个参数为在没有读取到相应的数值时的默认值
			settingBattery = share.getInt(LOWBATTERY, 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return settingBattery;
	}

	@Override
	public Boolean setSettingBattery(int state)
	{
			boolean result = false;
			SharedPreferences share ;
			try
			{
				share = context.getSharedPreferences(sharedPrefrenceFileName,
						Context.MODE_APPEND);
				SharedPreferences.Editor editor = share.edit();
				// Written as an int under the low-battery key, matching the getInt read in
				// getSettingBattery.
				editor.putInt(LOWBATTERY, state);
				editor.commit();
				result = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
	}
	
	/**
	 * Closes whichever helper dbControler currently holds. Every database method calls this in its
	 * finally block, so a helper lasts only for one call.
	 */
	public void close()
	{
		dbControler.close();
	}

	//查找朋友圈 by userName
	@Override
	public List<DB_FriendPhotoInfo> selectFriendPhotoInfoByUserName(String userName)
	{
		// Like selectFriendPhotoInfo, but across every camera of the user, still sorted by numeric
		// photoID in descending order.
		List<DB_FriendPhotoInfo> fpis = null;
		if (userName != null && !"".equals(userName))
		{
			StringBuilder selectSb = new StringBuilder();
			selectSb.append("select * from ").append("TB_FriendPhotoInfo")
					.append("  where ");
			selectSb.append("usreName").append("='").append(userName.trim())
					.append("'  ");
			// 按照相片ID倒序排列
			selectSb.append(" order by cast(").append("photoID").append(" as long) desc ");
			dbControler = new DataBaseClass(context);
			Cursor cursor = null;
			try
			{
				cursor = dbControler.rawQuery(selectSb.toString());
				if (cursor != null && cursor.getCount() > 0)
				{
					fpis = new ArrayList<DB_FriendPhotoInfo>();
					while (cursor.moveToNext())
					{
						DB_FriendPhotoInfo fp = new DB_FriendPhotoInfo();
						fp.setAyes(cursor.getInt(cursor.getColumnIndex("ayes")));
						fp.setCameraID(cursor.getString(cursor.getColumnIndex("cameraID")));
						fp.setCreatTS(cursor.getLong(cursor.getColumnIndex("creatTS")));
						fp.setDescription(cursor.getString(cursor.getColumnIndex("description")));
						fp.setDescriptionTS(cursor.getLong(cursor.getColumnIndex("descriptionTS")));
						fp.setLocalFilePath(cursor.getString(cursor.getColumnIndex("localFilePath")));
						fp.setPhotoID(cursor.getString(cursor.getColumnIndex("photoID")));
						fp.setUsreName(cursor.getString(cursor.getColumnIndex("usreName")));
						fpis.add(fp);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return fpis;
	}

	//查找朋友圈 分页 by userName
	@Override
	public List<DB_FriendPhotoInfo> selectFriendPhotoInfoByUserName(String userName, int start,
			int count)
	{
		// Paged version of the by-user query; a negative start or count returns every row.
		List<DB_FriendPhotoInfo> fpis = null;
		if (userName != null && !"".equals(userName))
		{
			StringBuilder selectSb = new StringBuilder();
			selectSb.append("select * from ").append("TB_FriendPhotoInfo")
					.append("  where ");
			selectSb.append("usreName").append("='").append(userName.trim())
					.append("'   ");
			// 按照相片ID倒序排列
			selectSb.append(" order by cast(").append("photoID").append(" as long) desc ");
			if (start >= 0 && count >= 0)
				selectSb.append(" limit ").append(count).append(" offset ").append(start);
			dbControler = new DataBaseClass(context);
			Cursor cursor = null;
			try
			{
				Log.i("selectSb", selectSb.toString());
				cursor = dbControler.rawQuery(selectSb.toString());
				if (cursor != null && cursor.getCount() > 0)
				{
					fpis = new ArrayList<DB_FriendPhotoInfo>();
					while (cursor.moveToNext())
					{
						DB_FriendPhotoInfo fp = new DB_FriendPhotoInfo();
						fp.setAyes(cursor.getInt(cursor.getColumnIndex("ayes")));
						fp.setCameraID(cursor.getString(cursor.getColumnIndex("cameraID")));
						fp.setCreatTS(cursor.getLong(cursor.getColumnIndex("creatTS")));
						fp.setDescription(cursor.getString(cursor.getColumnIndex("description")));
						fp.setDescriptionTS(cursor.getLong(cursor.getColumnIndex("descriptionTS")));
						fp.setLocalFilePath(cursor.getString(cursor.getColumnIndex("localFilePath")));
						fp.setPhotoID(cursor.getString(cursor.getColumnIndex("photoID")));
						fp.setUsreName(cursor.getString(cursor.getColumnIndex("usreName")));
						fpis.add(fp);
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return fpis;
	}

	//删除朋友圈 by userName
	@Override
	public Boolean deleteFriendPhotoInfoListByUserName(String userName)
	{
		boolean result = false;
		// Deletes all photos of the user on every camera.
		if (userName != null && !"".equals(userName))
		{
			StringBuilder deletesSb = new StringBuilder();
			deletesSb.append("delete from ")
					.append("TB_FriendPhotoInfo").append(" where ");
			deletesSb.append("usreName").append(" ='").append(userName.trim())
					.append("'   ");
			dbControler = new DataBaseClass(context);
			try
			{
				Log.i("deletesSb", deletesSb.toString());
				result = dbControler.execNonSQL(deletesSb.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				close();
			}
		}
		return result;
	}
	
	// 按类型获取告警信息
	@Override
	public List<CamAlarmLog.CamAlarmLogInfo> selectAlarmRecordInfoListByType(String userName,
			String mac, String type)
	{
		// Returns null for blank arguments, no rows or an exception, the same as
		// selectAlarmRecordInfoList.
		List<CamAlarmLog.CamAlarmLogInfo> camAlarmLogInfos = null;
		if (userName == null || "".equals(userName) || mac == null || "".equals(mac) ||
				type == null || "".equals(type))
		{
			String msg = "userName=" + userName + ";mac=" + mac + ",type="+type;
			Log.d(TAG + "selectAlarmRecordInfoList", msg);
		}
		else
		{
			// 参数构造
			String selection = "userName=? and cmid=? and alarmType=?";
			// The type arrives as a string and is bound as the third parameter, matched against
			// the alarmType column.
			String[] selectionArgs = new String[] { userName.trim(), mac.trim(), type.trim()};
			String orderBy = "alarmTime desc";
			Cursor cursor = null;
			try
			{
				dbControler = new DataBaseClass(context);
				cursor = dbControler.execDataSQL("TB_AlarmRecord",
						alarmRecordInfoColumns, selection, selectionArgs, null, null, orderBy,
						 null);
				if (cursor != null && cursor.getCount() > 0)
				{
					// 处理元数据
					camAlarmLogInfos = new ArrayList<CamAlarmLog.CamAlarmLogInfo>();
					while (cursor.moveToNext())
					{
						CamAlarmLog.CamAlarmLogInfo c = new CamAlarmLog.CamAlarmLogInfo();

						Long time = cursor.getLong(cursor
								.getColumnIndex(alarmRecordInfoColumns[0]));

						c.setType(cursor.getInt(cursor
								.getColumnIndex(alarmRecordInfoColumns[1])));

						String filePath = cursor.getString(cursor
								.getColumnIndex(alarmRecordInfoColumns[2]));
						ArrayList<String> path = CamAlarmLog.CamAlarmLogInfo
								.FilePathToArray(filePath);
						c.setFilePath(path);

						c.setTime(time);

						camAlarmLogInfos.add(c);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				close();
			}
		}
		return camAlarmLogInfos;
	}
}
