/*
 * Keeps the app's local SQLite file through SQLiteOpenHelper. It defines six tables (photo
 * comments, photos, sleep, visit, alarm and user records) as name, column and DDL string
 * constants, and wraps execSQL, query and rawQuery. Tables are built by dbCreate, which runs each
 * CREATE TABLE IF NOT EXISTS statement, and by onUpgrade, which drops all six and recreates them.
 * Each access method gets a handle from getReadableDatabase or getWritableDatabase and stores it
 * in the shared myDataBase field, which close() later checks. Write helpers catch SQLException and
 * report it as false; query helpers print the stack trace and return whatever cursor they got,
 * possibly null.
 */
package iBV.database;

import andon.common.Log;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseClass extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "iBabyView.DB";	// 数据库名称
	public static final String SQL_ADD_BASIC_DATA_STR = "";	// 基础添加数据SQL
	/**
	 * SQLiteOpenHelper calls onUpgrade when this number is above the version stored in an existing
	 * file, so raising it to 2 drops and rebuilds every table and loses all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;	// 数据库版本
	
	public static final String TB_FRIENDPHOTOCOMMENT = "TB_FriendPhotoComment";
	public static final String FRIENDPHOTOCOMMENT_ID = "ID";
	public static final String FRIENDPHOTOCOMMENT_PHOTOID = "photoID";
	public static final String FRIENDPHOTOCOMMENT_COMMENTUSERID = "commentUserID";
	public static final String FRIENDPHOTOCOMMENT_COMMENTTEXT = "commentText";
	public static final String FRIENDPHOTOCOMMENT_COMMENTTS = "commentTS";
	public static final String FRIENDPHOTOCOMMENT_REMARK = "remark";
	/**
	 * SQLite reads varchar(...) as TEXT affinity and int(...) as INTEGER affinity and does not
	 * enforce the sizes, so a 600-character comment is stored whole; AUTOINCREMENT keeps ID values
	 * from being reused after deletes.
	 */
	public static final String CREATE_TB_FRIENDPHOTOCOMMENT =
			" CREATE TABLE IF NOT EXISTS " + TB_FRIENDPHOTOCOMMENT + " (" +
			FRIENDPHOTOCOMMENT_ID + "   INTEGER PRIMARY KEY AUTOINCREMENT, " +
			FRIENDPHOTOCOMMENT_PHOTOID + " varchar(20,0), " +
			FRIENDPHOTOCOMMENT_COMMENTUSERID + " varchar(128,0), " +
			FRIENDPHOTOCOMMENT_COMMENTTEXT + " varchar(500,0), " +
			FRIENDPHOTOCOMMENT_COMMENTTS + " int(8,0) default 0, " +
			FRIENDPHOTOCOMMENT_REMARK + " varchar(500,0) );";	
	public static final String DROP_FRIENDPHOTOCOMMENT = "DROP TABLE " + TB_FRIENDPHOTOCOMMENT + " ; ";
	
	public static final String TB_FRIENDPHOTOINFO = "TB_FriendPhotoInfo";
	public static final String FRIENDPHOTOINFO_PHOTOID = "photoID";
	public static final String FRIENDPHOTOINFO_USRENAME = "usreName";
	public static final String FRIENDPHOTOINFO_CAMERAID = "cameraID";
	public static final String FRIENDPHOTOINFO_LOCALFILEPATH = "localFilePath";
	public static final String FRIENDPHOTOINFO_DESCRIPTION = "description";
	public static final String FRIENDPHOTOINFO_CREATTS = "creatTS";
	public static final String FRIENDPHOTOINFO_DESCRIPTIONTS = "descriptionTS";
	public static final String FRIENDPHOTOINFO_AYES = "ayes";
	/**
	 * photoID is the primary key, so inserting a second row with an existing photoID fails with a
	 * constraint error and the row must be updated instead.
	 */
	public static final String CREATE_TB_FRIENDPHOTOINFO =
			" CREATE TABLE IF NOT EXISTS " + TB_FRIENDPHOTOINFO + " (" +
			FRIENDPHOTOINFO_PHOTOID + " varchar(20,0), " +
			FRIENDPHOTOINFO_USRENAME + " varchar(128,0), " +
			FRIENDPHOTOINFO_CAMERAID + " varchar(20,0), " +
			FRIENDPHOTOINFO_LOCALFILEPATH + " varchar(300,0), " +
			FRIENDPHOTOINFO_DESCRIPTION + " varchar(500,0), " +
			FRIENDPHOTOINFO_CREATTS + " int(8,0) default 0, " +
			FRIENDPHOTOINFO_DESCRIPTIONTS + " int(8,0) default 0, " +
			FRIENDPHOTOINFO_AYES + " int(4,0) default 0," +
			"PRIMARY KEY(" + FRIENDPHOTOINFO_PHOTOID + "));";	  
	public static final String DROP_FRIENDPHOTOINFO = "DROP TABLE " + TB_FRIENDPHOTOINFO + " ; ";	
	
	
	public static final String TB_SLEEPRECORD = "TB_SleepRecord";
	public static final String SLEEPRECORD_CMID = "cmid";
	public static final String SLEEPRECORD_USERNAME = "userName";
	public static final String SLEEPRECORD_ENDTIME = "endTime";
	public static final String SLEEPRECORD_STARTTIME = "startTime";	
	/**
	 * This table has no key, and neither do the visit and alarm tables, so the same row can be
	 * stored any number of times.
	 */
	public static final String CREATE_TB_SLEEPRECORD =
			" CREATE TABLE IF NOT EXISTS " + TB_SLEEPRECORD + " (" +
			SLEEPRECORD_CMID + " varchar(20,0), " +
			SLEEPRECORD_USERNAME + " varchar(128,0), " +
			SLEEPRECORD_ENDTIME + " int(8,0) default 0, " +
			SLEEPRECORD_STARTTIME + " int(8,0) default 0 );";
	public static final String DROP_SLEEPRECORD = "DROP TABLE " + TB_SLEEPRECORD + " ; ";
	
	public static final String TB_VISITRECORD = "TB_VisitRecord";
	public static final String VISITRECORD_CMID = "cmid";
	public static final String VISITRECORD_USERNAME = "userName";
	public static final String VISITRECORD_VISITTIME = "visitTime";
	public static final String VISITRECORD_VISITUSERNAME = "visitUserName";	
	public static final String CREATE_TB_VISITRECORD =
			" CREATE TABLE IF NOT EXISTS " + TB_VISITRECORD + " (" +
			VISITRECORD_CMID + " varchar(20,0), " +
			VISITRECORD_USERNAME + " varchar(128,0), " +
			VISITRECORD_VISITTIME + " int(8,0) default 0, " +
			VISITRECORD_VISITUSERNAME + " varchar(128,0) );";
	public static final String DROP_VISITRECORD = "DROP TABLE " + TB_VISITRECORD + " ; ";
	
	public static final String TB_USERINFO = "TB_UserInfo";	// 用户信息表
	public static final String USERINFO_USERNAME = "userName";
	public static final String USERINFO_USERPWD = "userPwd";
	public static final String USERINFO_USERNICKNAME = "userNickName";
	public static final String USERINFO_USERXXTPWD = "userXXTPwd";
	public static final String USERINFO_ISREMEMBERPWD = "isRememberPwd";
	public static final String USERINFO_ISAUTOLOGIN = "isAutoLogin";
	public static final String USERINFO_ISSHOWPROMPT = "isShowPrompt";
	public static final String USERINFO_USERPHOTO = "userPhoto";
	public static final String USERINFO_BABYBIRTHDAY = "babyBirthday";
	public static final String USERINFO_REMARK = "remark";	
	/**
	 * userName is the key, so there is one row per user; isShowPrompt defaults to 1 while the
	 * other two flags default to 0.
	 */
	public static final String CREATE_TB_USERINFO =
			"CREATE TABLE IF NOT EXISTS " + TB_USERINFO + " (" +
			USERINFO_USERNAME + " varchar(128,0), " +
			USERINFO_USERPWD + " varchar(128,0), " +
			USERINFO_USERNICKNAME + " varchar(128,0) default '',"  +
			USERINFO_USERXXTPWD + " varchar(128,0),"  +
			USERINFO_ISREMEMBERPWD + " int(4,0) default 0, " +
			USERINFO_ISAUTOLOGIN + " int(4,0) default 0, " +
			USERINFO_ISSHOWPROMPT + " int(4,0) default 1, "+
			USERINFO_USERPHOTO + " varchar(200,0)," +
			USERINFO_BABYBIRTHDAY + " varchar(20,0)," +
			USERINFO_REMARK + " varchar(128,0), PRIMARY KEY(" +
			USERINFO_USERNAME + "));";
	public static final String DROP_USERINFO = "DROP TABLE " + TB_USERINFO + " ; ";
	
	public static final String TB_ALARMRECORD = "TB_AlarmRecord";
	public static final String ALARMRECORD_CMID = "cmid";
	public static final String ALARMRECORD_USERNAME = "userName";
	public static final String ALARMRECORD_FILEPATH = "filePath";
	public static final String ALARMRECORD_ALARMTYPE = "alarmType";	
	public static final String ALARMRECORD_ALARMTIME = "alarmTime";	
	public static final String CREATE_TB_ALARMRECORD =
			" CREATE TABLE IF NOT EXISTS " + TB_ALARMRECORD + " (" +
			ALARMRECORD_CMID + " varchar(20,0), " +
			ALARMRECORD_USERNAME + " varchar(128,0), " +
			ALARMRECORD_FILEPATH + " varchar(300,0), " +
			ALARMRECORD_ALARMTYPE + " int(4,0) default 1, " +
			ALARMRECORD_ALARMTIME + " int(8,0) default 0 );";
	public static final String DROP_ALARMRECORD = "DROP TABLE " + TB_ALARMRECORD + " ; ";
			
	
	public static final String TAG = "DataBaseClass";

	/**
	 * Holds the handle from the latest call; each method overwrites it, so close() only reaches
	 * the most recently opened handle.
	 */
	public SQLiteDatabase myDataBase;
	
	Context context;
	
	/**
	 * The superclass does not open the file here; it is opened on the first getReadableDatabase or
	 * getWritableDatabase call, and the null factory selects the default cursor type.
	 */
	public DataBaseClass(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once when the file is first created and executes no DDL, so the tables come from
		// dbCreate or an upgrade.
		Log.d(TAG, "onCreate()");
   }
	// 数据库升级
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping must come before the CREATE IF NOT EXISTS loop, or the old tables and their
		// rows would be kept; the result of dropTable is not checked, so recreation runs either
		// way.
		dropTable(db);
		for (String sql : new String[] {CREATE_TB_FRIENDPHOTOCOMMENT, CREATE_TB_FRIENDPHOTOINFO, CREATE_TB_SLEEPRECORD,
				CREATE_TB_VISITRECORD, CREATE_TB_USERINFO, CREATE_TB_ALARMRECORD}) {
			db.execSQL(sql);
		}
		// 更新数据
		if(!SQL_ADD_BASIC_DATA_STR.equals("")){
			addData(SQL_ADD_BASIC_DATA_STR);
		}
	}
	
	/**
	 * 表创建
	 * @param db
	 * @param sql
	 */
	public void tableCreat(SQLiteDatabase db, String sql){
   	 try {  
	 		db.execSQL(sql);  
	 	} catch (SQLException e) {  
		 	Log.d("log", sql);
		 	e.printStackTrace();  
     	}  
	}
   
   	/**
   	 * 添加数据
     * @param sql
     * @return
     */
    public Boolean addData(String sql){
	     // The result becomes true only once execSQL returns; the finally block closes the handle
	     // on success and on SQLException alike.
	     Boolean iResult = false;
	     myDataBase = this.getWritableDatabase();
	     try {  
	    	myDataBase.execSQL(sql);
	    	iResult = true;
	     } catch (SQLException e) {  
	         iResult = false;
	     }finally{
	         myDataBase.close();
	     }
	     
	     return iResult;
    }

    /**
     * 表删除
     * @param db
     * @return
     */
    public Boolean dropTable(SQLiteDatabase db){
    	 Boolean iResult = false;
	     try {
	 		// drop table
		 	db.execSQL(DROP_ALARMRECORD);
		 	db.execSQL(DROP_FRIENDPHOTOCOMMENT);
		 	db.execSQL(DROP_FRIENDPHOTOINFO);
		 	db.execSQL(DROP_SLEEPRECORD);
		 	db.execSQL(DROP_USERINFO);		 	
		 	db.execSQL(DROP_VISITRECORD);	

	    	iResult = true;
	     } catch (SQLException e) {  
	         iResult = false;
	     }
	     
	     return iResult;
	}
    
	/**
	 * IF NOT EXISTS lets repeat calls keep existing tables and rows; no exception is caught here,
	 * so a failing statement skips the rest and the close.
	 */
	public void dbCreate() 
	{			 
	     myDataBase = this.getReadableDatabase(); 
		
		// create table
	 	myDataBase.execSQL(CREATE_TB_FRIENDPHOTOCOMMENT);
	 	myDataBase.execSQL(CREATE_TB_FRIENDPHOTOINFO);
	 	myDataBase.execSQL(CREATE_TB_SLEEPRECORD);
	 	myDataBase.execSQL(CREATE_TB_VISITRECORD);		 	
	 	myDataBase.execSQL(CREATE_TB_USERINFO);	
	 	myDataBase.execSQL(CREATE_TB_ALARMRECORD);		 	
	 	
	 	myDataBase.close();
	}		

   	/**
   	 * 执行非查询SQL语句
     * @param sql
     * @return
     */
	public Boolean execNonSQL(String sql){
		Boolean result = false;
		myDataBase = this.getWritableDatabase();
		try {
			myDataBase.execSQL(sql);
			result = true;
		} catch (SQLException e) {
			return result;
		} finally {
			myDataBase.close();
		}
		
		return result;
	}

   	/**
   	 * 查
     * @param tableName
     * @param columns
     * @param conditionStr
     * @return
     */
    public Cursor execDataSQL(String tableName,String[] columns,String conditionStr){
       Cursor result = null;
       myDataBase = this.getReadableDatabase();
    	try {
    		result = myDataBase.query(tableName, columns, conditionStr, null, null, null,null);
    		result.getCount();
    		Log.d("----->", "======>");
    	} catch (SQLException e) { 
    		e.printStackTrace();  
    	} finally {
       		myDataBase.close();
    	}
    	
    	return result;
    }
    
    /**
     * Each ? in selection is bound in order from selectionArgs; limit is passed as text such as
     * "10".
     */
    public Cursor execDataSQL(String table, String[] columns, String selection,
    		String[] selectionArgs, String groupBy, String having,
    		String orderBy, String limit){
    	Cursor result = null;
    	myDataBase = this.getReadableDatabase();
    	try {
    		result = myDataBase.query(table,columns,selection,selectionArgs,groupBy, having, orderBy, limit);
    		Log.i("execDataSQL===result.count", result.getCount()+"");
    	} catch (SQLException e) { 
    		e.printStackTrace();  
    	}finally{
    		myDataBase.close();
    	}
    	
    	return result;
    }
    
    /**
     * 执行没有参数的sql语句，获取数据游标
     * @param sql
     * @return
     */
    public Cursor rawQuery(String sql){
    	Cursor cur = null;
    	try {
    		myDataBase = this.getReadableDatabase();
    		cur = myDataBase.rawQuery(sql, null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return cur;
    }
    
    /**
     * Passing null selectionArgs gives the same query as the one-argument form.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs){
    	Cursor cur = null;
    	try {
    		myDataBase = this.getReadableDatabase();    		
    		cur = myDataBase.rawQuery(sql, selectionArgs);
    		Log.i("cur=====", cur.toString() + "============" + cur.getCount());
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally{
       		myDataBase.close();
    	}
    	return cur;
    }
    
    
    @Override
	public void close() {
		if (myDataBase != null && myDataBase.isOpen()) {
			myDataBase.close();
		}
	}
    
    /**
     * Queries five of the tables and discards each cursor; every call logs the cursor and its row
     * count through rawQuery.
     */
    public void test(){
    	String sql = "select * from " + TB_FRIENDPHOTOCOMMENT + " ;";
 	   	rawQuery(sql, null);
 	   	
 	   	sql = "select * from " + TB_FRIENDPHOTOINFO + " ;";
 	   	rawQuery(sql, null);
 	   	
 	   	sql = "select * from " + TB_SLEEPRECORD + " ;";
 	   	rawQuery(sql, null);	   	
 		
 	   	sql = "select * from " + TB_USERINFO + " ;";
 	   	rawQuery(sql, null);
 	   	
 	   	sql = "select * from " + TB_VISITRECORD + " ;";
 	   	rawQuery(sql, null);	   	
 	   	
    }
}
