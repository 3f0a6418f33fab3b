/*
 * Turns the text responses of a camera cloud service into values on one instance of this class.
 * Most methods first call depose to read the common JSON envelope (Result, TS, ResultMessage,
 * ReturnValue, ReturnIndex) into shared fields. Methods for calls that carry data then parse
 * ReturnValue as a nested JSON object and store a model object on a field, and return the float
 * result code. Callers read that code and then the matching field. Every call overwrites the
 * shared envelope fields, and the firmware methods instead parse ampersand-separated key=value
 * text or a map of string lists.
 */
package iBV.protocol.clould;

import andon.common.Log;

import iBV.database.BabySleepRecordLog;
import iBV.database.CamAlarmLog;
import iBV.database.CamRelationShipInfo;
import iBV.database.CamRelationShipPhoneInfo;
import iBV.database.CamVisitRecordLog;
import iBV.database.CameraDetailInfo;
import iBV.database.CameraInfo;
import iBV.database.CircleofFriendsDetail;
import iBV.database.DownloadFirmwareInfo;
import iBV.database.InspectFirmwareInfo;
import iBV.database.ShareUserInfo;
import iBV.database.UserDownloadPic;
import iBV.database.UserInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CameraCloudProtocolMsgReturn {
	private static final String TAG = " CameraCloudProtocolMsgReturn ";
	public UserInfo userinfo;
	public HashMap<String,CameraInfo> camlist;
	public ArrayList<CamRelationShipInfo> camRelaInfoList;
	public CameraInfo camPushSetInfo;
	public CameraInfo camChangeCamNameInfo;
	public CameraDetailInfo camDetailInfo;
	public ShareUserInfo shareUser;
	public DownloadFirmwareInfo downloadFirmwareInfo;
	public int result;
	public long ts_return;
	/**
	 * Keeps 999 until some depose call gets as far as reading ResultMessage, so a caller that sees
	 * 999 knows no code has been parsed yet.
	 */
	public float resultMessage = 999;
	/**
	 * Raw nested JSON text from the envelope; depose turns an empty value into the string "-1",
	 * which the data methods check before parsing further.
	 */
	public String returnValue;
	public String  returnIndex;
	UserDownloadPic downLoadPicInfo;
	CamRelationShipPhoneInfo camRelaPhoneInfo;
	public CamAlarmLog camAlarmLog;
	CamAlarmLog.CamAlarmLogInfo camAlarmLogInfo;
	public String babybirthday;
	public BabySleepRecordLog babySleepRecordLog;
	public CamVisitRecordLog camvisitRecordLog;
	public CircleofFriendsDetail circleofFriendsDetail;
	String timeZone;
	public InspectFirmwareInfo inspectFirmwareInfo;//检查固件是否为最新
	public InspectFirmwareInfo inspectFirmwareInfo_new;
	/**
	 * Set only by registCam, from the raw ReturnValue of a successful registration.
	 */
	String enr;
	
	
	//解析返回包公共字段，ResultMessage为100或205时返回true
	private boolean depose(String s){
		// An empty response returns false and leaves every field as it was; s must not be null,
		// because equals is called before the try block.
		if(!s.equals("")){
			JSONTokener jsonTParser;
			JSONObject jsonObj;
			try {
				jsonTParser = new JSONTokener(s);  
				// The cast assumes the top-level value is a JSON object; any other kind throws
				// ClassCastException, which the general catch below turns into false.
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				result = jsonObj.getInt("Result");
				// The fields are assigned one by one, so an exception on a later key leaves the
				// earlier fields updated and the later ones holding values from the previous call;
				// a non-numeric TS or ResultMessage throws NumberFormatException, which the second
				// catch handles.
				ts_return = Long.parseLong(jsonObj.getString("TS"));
				resultMessage = Float.parseFloat(jsonObj.getString("ResultMessage"));
				returnValue = jsonObj.getString("ReturnValue");
				returnIndex = jsonObj.getString("ReturnIndex");
				// An empty ReturnValue becomes the sentinel "-1"; a real ReturnValue of "-1"
				// cannot be told apart from it.
				if(returnValue.equals("")){
					returnValue = String.valueOf(-1);
				}
			} catch (JSONException e) { 
				e.printStackTrace();
				Log.e(" CameraCloudProtocolMsgReturn :depose", "ERROR JSON decode:" + e.getMessage());
				return false;
			}catch (Exception e) {
				e.printStackTrace();
				Log.e(" CameraCloudProtocolMsgReturn :depose", "ERROR JSON decode:" + e.getMessage());
				return false;
			}
			
			// Only 100 and 205 count as success, for example ResultMessage "205" parses to 205.0f
			// and gives true; other codes still stay in resultMessage for callers to read.
			if(resultMessage==100||resultMessage==205)
				return true;
			else
				return false;
		}
		return false;
	}
	
	//用户注册接口返回包解包
	public float userRegister(String s){
		// The boolean from depose is ignored; the caller gets the parsed code, or the value left
		// over from an earlier call if parsing stopped before ResultMessage.
		depose(s);		
		return resultMessage;
	}
	//用户忘记密码接口返回包解包
	public float userForget(String s){
		depose(s);
		return resultMessage;
	}
	//用户信息接口返回包解包
	public float userInformation(String s){
		if(depose(s)){
			// userinfo is replaced only after a successful envelope; with an empty ReturnValue it
			// stays a new, unfilled UserInfo.
			userinfo = new UserInfo();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser;
			JSONObject jsonObj;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				userinfo.setTS(jsonObj.getString("TS"));
				// age and gander arrive as strings; non-numeric text throws NumberFormatException,
				// which the JSONException catch does not handle, so it reaches the caller.
				userinfo.setAge(Integer.parseInt(jsonObj.getString("age")));
				userinfo.setGander(Integer.parseInt(jsonObj.getString("gander")));
				String nicmName = "";
				try {
					// The nickname is URL-decoded as UTF-8, so "Tom+Lee" becomes "Tom Lee";
					// because getString is inside this inner try, a missing name key or a bad
					// escape leaves the name empty instead of failing the whole parse.
					nicmName = URLDecoder.decode(jsonObj.getString("name"),"UTF-8");
					Log.d("解码昵称===》》",jsonObj.getString("name") +"===解码后==>>" +nicmName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				userinfo.setName(nicmName);
				userinfo.setPic(jsonObj.getString("pic"));
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				// Returns 0 rather than the server code so callers can tell a decoding failure
				// apart, and userinfo may already hold some of the fields.
				return 0;
			}
		}
		return resultMessage;
	}
	//用户登录成功返回包解析
	// @return resultMessage 
	public float UserLogin(String s){
		depose(s);
		return resultMessage;
	}
	
	//用户登录后立即返回信息解包
	//return resultMessage
	public float UserLoginInfo(String s){
		depose(s);
		return resultMessage;
	}
	
	//摄像机注册接口返回包解包
	public float registCam(String s){
		if(depose(s)){
			// enr receives ReturnValue unparsed, which can be the "-1" sentinel when the server
			// sent none.
			enr = returnValue;	
		}
		return resultMessage;
	}
	
	//注册摄像机列表
	//@返回 成功解包后，cmid和摄像机的表
	public float CamList(String s){
		if(depose(s)){
			// A fresh map replaces the previous camera list on every successful envelope, so an
			// empty ReturnValue yields an empty map.
			camlist = new HashMap<String,CameraInfo>();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser,jsonTElement, rightElement;
			JSONObject jsonObj, jsonObjElement, rightObjElement;
			JSONArray jsonAParser,jsonParserRightArray;
			CameraInfo cameraInfo ;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				// camlist is read as a string and parsed again as a JSONArray; an empty array
				// returns at once with the empty map.
				jsonAParser = new JSONArray(jsonObj.getString("camlist"));
				if(jsonAParser == null || jsonAParser.length()<= 0)return resultMessage;
				for(int i = 0; i < jsonAParser.length();i++)
				{
					// Each element is turned back into JSON text with getString and tokenized
					// again as an object.
					jsonTElement = new JSONTokener(jsonAParser.getString(i));  
					jsonObjElement = (JSONObject)jsonTElement.nextValue();
					cameraInfo = new CameraInfo();
					cameraInfo.setBmid(jsonObjElement.getString("bmid"));
					String cmidStr = jsonObjElement.getString("cmid");
					cameraInfo.setCmid(cmidStr);
					cameraInfo.setEnr(jsonObjElement.getString("enr"));
					String camUserName = "";
					try {
						// The camera name is URL-decoded like the user nickname, and becomes empty
						// if decoding or the lookup fails.
						camUserName = URLDecoder.decode(jsonObjElement.getString("camname"),"UTF-8");
						Log.d("摄像头名称解码==》》",jsonObjElement.getString("camname") +"解码后==》》" + camUserName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cameraInfo.setCamname(camUserName);
					cameraInfo.setBindtype(Integer.parseInt(jsonObjElement.getString("bindtype")));
					cameraInfo.setOptuser(jsonObjElement.getString("optuser"));
					cameraInfo.setPush(Integer.parseInt(jsonObjElement.getString("push")));
					cameraInfo.setRepeat(Integer.parseInt(jsonObjElement.getString("repeat")));
					cameraInfo.setCamtype(jsonObjElement.getString("camtype"));
					
					cameraInfo.setConnecttype(Integer.parseInt(jsonObjElement.getString("connecttype")));
					cameraInfo.setConnectInfo(jsonObjElement.getString("connectInfo"));

					cameraInfo.setRole(jsonObjElement.getString("role"));
					cameraInfo.setCurrentHardWareVerson(jsonObjElement.getString("CurrentHardWareVerson"));
					
					
					// Every camera gets a non-null rights list, empty when rightlist has no
					// entries.
					jsonParserRightArray = new JSONArray(jsonObjElement.getString("rightlist"));
					ArrayList<CameraInfo.RightInfo> rightinfoList = new ArrayList<CameraInfo.RightInfo>();
					if(jsonParserRightArray == null || jsonParserRightArray.length()<= 0)
						cameraInfo.setRightlist(rightinfoList);
					else{
						for(int j = 0; j < jsonParserRightArray.length();j++){
							CameraInfo.RightInfo rightinfo = new CameraInfo.RightInfo();
							rightElement = new JSONTokener(jsonParserRightArray.getString(j));  
							rightObjElement = (JSONObject)rightElement.nextValue();  
							rightinfo.setHasAuth(Integer.parseInt(rightObjElement.getString("HasAuth")));
							rightinfo.setSecretK(rightObjElement.getString("SecretK"));
							rightinfo.setRqterType(rightObjElement.getString("RqterType"));
							rightinfo.setRightType(rightObjElement.getString("RightType"));
							rightinfoList.add(rightinfo);
						}
						cameraInfo.setRightlist(rightinfoList);
					}
					// Cameras are keyed by cmid, so a repeated cmid replaces the earlier entry,
					// and HashMap keeps no order from the response.
					camlist.put(cmidStr, cameraInfo);
				}
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				// On a JSON error, camlist keeps the cameras parsed before the failing element.
				return 0;
			}
		}
		return resultMessage;
	}
	
	//摄像头 推送设置
	//return cmid,enr,push,repeat,ts
	public float PushSet(String s){
		 if(depose(s)){
			 // camPushSetInfo is replaced before the sentinel check, so an empty ReturnValue
			 // leaves a blank CameraInfo.
			 camPushSetInfo = new CameraInfo();
			 if(returnValue.equals(String.valueOf(-1))){
					return resultMessage;
				}
			JSONTokener jsonTParser;
			JSONObject jsonObj;
			try {   
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				camPushSetInfo.setCmid(jsonObj.getString("cmid"));
				camPushSetInfo.setEnr(jsonObj.getString("enr"));
				camPushSetInfo.setPush(Integer.parseInt(jsonObj.getString("push")));
				camPushSetInfo.setRepeat(Integer.parseInt(jsonObj.getString("repeat")));
				camPushSetInfo.setTs(jsonObj.getString("ts"));
				
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		 }
		 return resultMessage;
	}
	
	//修改摄像头名称
	//return  cmid ，enr，camname，ts
	public float ChangeCamName(String s){
		if(depose(s)){
			camChangeCamNameInfo = new CameraInfo();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser;
			JSONObject jsonObj;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				camChangeCamNameInfo.setCmid(jsonObj.getString("cmid"));
				camChangeCamNameInfo.setEnr(jsonObj.getString("enr"));
				// The name is stored as received, with no URL decoding, unlike CamList.
				camChangeCamNameInfo.setCamname(jsonObj.getString("camname"));
				camChangeCamNameInfo.setTs(jsonObj.getString("ts"));
				
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		 }
		 return resultMessage;
	}
	
	//获取摄像头信息
	//cmid,type,regtime,hardverson,producttype,productno,hardwareversion,productiondate,ts
	public float CamInfo(String s){
		// Logs the whole raw response before parsing.
		Log.d(" CameraCloudProtocolMsgReturn CamInfo", "resultMs=" + s);
		if(depose(s)){
			camDetailInfo = new CameraDetailInfo();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser;
			JSONObject jsonObj;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				camDetailInfo.setCmid(jsonObj.getString("cmid"));
				camDetailInfo.setCamtype(jsonObj.getString("type"));
				camDetailInfo.setRegtime(jsonObj.getString("regtime"));
				// The hardverson key goes to CurrentHardWareVerson, which is a different value
				// from the hardwareversion key read below.
				camDetailInfo.setCurrentHardWareVerson(jsonObj.getString("hardverson"));
			
				camDetailInfo.setProducttype(jsonObj.getString("producttype"));
				camDetailInfo.setProductno(jsonObj.getString("productno"));
				camDetailInfo.setHardwareversion(jsonObj.getString("hardwareversion"));
				camDetailInfo.setProductiondate(jsonObj.getString("productiondate"));
				camDetailInfo.setTs(jsonObj.getString("ts"));
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		 }
		 return resultMessage;
	}
	
	//分享摄像头
	//return Shareduserid，Sharedusername
	public float ShareCam(String s){
		if(depose(s)){
			shareUser = new ShareUserInfo();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser;
			JSONObject jsonObj;
			try {   
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				shareUser.setShareduserid(jsonObj.getString("Shareduserid"));
				shareUser.setSharedusername(jsonObj.getString("Sharedusername"));
			}catch (JSONException e) {
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		 }
		 return resultMessage;
	}
	
	//摄像头关系查询接口返回包解包
	//bindtype：绑定类型，optuserid：分享用户id， sharetime：分享时间，un：用户名
	public float CamRelationship(String s){
		if(depose(s)){
			// The list is replaced on each successful envelope; an empty userslist array returns
			// with it empty.
			camRelaInfoList = new ArrayList<CamRelationShipInfo>();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser,jsonTElement;
			JSONObject jsonObj, jsonObjElement;
			JSONArray jsonAParser;
			CamRelationShipInfo cameraInfo ;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				jsonAParser = new JSONArray(jsonObj.getString("userslist"));
				if(jsonAParser == null || jsonAParser.length()<= 0)return resultMessage;
				for(int i = 0; i < jsonAParser.length();i++)
				{
					jsonTElement = new JSONTokener(jsonAParser.getString(i));  
					jsonObjElement = (JSONObject)jsonTElement.nextValue();
					cameraInfo = new CamRelationShipInfo();
					// bindtype is parsed to int; non-numeric text throws NumberFormatException
					// past the JSONException catch.
					cameraInfo.setBindType(Integer.parseInt(jsonObjElement.getString("bindtype")));
					cameraInfo.setOptUserId(jsonObjElement.getString("optuserid"));
					cameraInfo.setShareTime(jsonObjElement.getString("sharetime"));
					cameraInfo.setUn(jsonObjElement.getString("un"));
					camRelaInfoList.add(cameraInfo);
				}
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		}
		return resultMessage;
	}
	
	// 删除摄像机分享用户接口返回包解包
	//return resultMessage
	public float  DelShareUser(String s){
		depose(s);
		return  resultMessage;
	}
	
	//上传头像接口返回包解包
	//return resultMessage
	public float  UploadPic(String s){
		depose(s);
		return  resultMessage;
	}
	
	//下载头像接口返回包解包
	//return pagecount,pagenum,piclist
	public float  DownloadPic(String s){
		if(depose(s)){
			// Package-private field, filled only when the envelope succeeds.
			downLoadPicInfo = new UserDownloadPic();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser;
			JSONObject jsonObj;
			JSONArray jsonAParser;
			try {   
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				downLoadPicInfo.setPagecount(Integer.parseInt(jsonObj.getString("pagecount")));
				downLoadPicInfo.setPagenum(Integer.parseInt(jsonObj.getString("pagenum")));
				// piclist is parsed as an array of strings; the result always gets a list, empty
				// when the array is empty.
				jsonAParser = new JSONArray(jsonObj.getString("piclist"));
				ArrayList<String> picList = new ArrayList<String>();
				if(jsonAParser == null || jsonAParser.length()<= 0)
					downLoadPicInfo.setPiclist(picList);
				else{
					for(int i = 0; i < jsonAParser.length();i++){
						picList.add(jsonAParser.getString(i));
					}
					downLoadPicInfo.setPiclist(picList);
				}	
			}catch (JSONException e) {
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
			
		 }
		 return resultMessage;
	}
	
	//查看推送接口返回包解包
	//Cmid：摄像机id ， mac：手机mac地址， username：用户名， Phonemodel：手机型号， push：推送开关，repeat：重复推送
	public float  PhoneList(String s){
		if(depose(s)){
			camRelaPhoneInfo = new CamRelationShipPhoneInfo();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser;
			JSONObject jsonObj;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				// Keys are case-sensitive: this response uses "Cmid" and "Phonemodel", unlike the
				// lowercase cmid elsewhere.
				camRelaPhoneInfo.setCmid(jsonObj.getString("Cmid"));
				camRelaPhoneInfo.setMac(jsonObj.getString("mac"));
				camRelaPhoneInfo.setUsername(jsonObj.getString("username"));
				camRelaPhoneInfo.setPhonemodel(jsonObj.getString("Phonemodel"));
				camRelaPhoneInfo.setPush(Integer.parseInt(jsonObj.getString("push")));
				camRelaPhoneInfo.setRepeat(Integer.parseInt(jsonObj.getString("repeat")));
				
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		}	
		 return resultMessage;
	}
	
	//停止推送接口返回包解包
	//return resultMessage
	public float  StopPush(String s){
		depose(s);
		 return resultMessage;
	}
	
	//下载报警日志接口返回包解包
	//@return count,pagecount,pagenum，每条报警的时间，类型，照片url
	//注意：这里有封装一个类用于报警日志
	public float AlarmLog(String s){
		
		if(depose(s)){

			camAlarmLog = new CamAlarmLog();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser,jsonTElement;
			JSONObject jsonObj, jsonObjElement;
			JSONArray jsonAParser,jsonAParser1;
			CamAlarmLog.CamAlarmLogInfo cameraInfo ;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				camAlarmLog.setCount(Integer.parseInt(jsonObj.getString("count")));
				camAlarmLog.setPagecount(Integer.parseInt(jsonObj.getString("pagecount")));
				camAlarmLog.setPagenum(Integer.parseInt(jsonObj.getString("pagenum")));
				jsonAParser = new JSONArray(jsonObj.getString("alarmlist"));
				// An empty alarmlist returns before setAlarmList, so in that case camAlarmLog has
				// counts but its alarm list is never set.
				if(jsonAParser == null || jsonAParser.length()<= 0)return resultMessage;
				ArrayList<CamAlarmLog.CamAlarmLogInfo> alarmLogList = new ArrayList<CamAlarmLog.CamAlarmLogInfo>();
				for(int i = 0; i < jsonAParser.length();i++)
				{
					jsonTElement = new JSONTokener(jsonAParser.getString(i));  
					jsonObjElement = (JSONObject)jsonTElement.nextValue();
					 cameraInfo = new CamAlarmLog.CamAlarmLogInfo();
					 // time is parsed as a long and type as an int; bad numbers throw
					 // NumberFormatException, which is not caught here.
					 cameraInfo.setTime(Long.parseLong(jsonObjElement.getString("time")));
					 cameraInfo.setType(Integer.parseInt(jsonObjElement.getString("type")));
					 jsonAParser1 = new JSONArray(jsonObjElement.getString("filepath"));
					 // An entry's file path list is set only when filepath has items, so entries
					 // with no files never have setFilePath called.
					 if(jsonAParser1 != null && jsonAParser1.length() > 0){
						 ArrayList<String> alarmFilePath = new ArrayList<String>();
						 for(int j = 0; j < jsonAParser1.length();j++){
							 alarmFilePath.add(jsonAParser1.getString(j));
						 }
						 cameraInfo.setFilePath(alarmFilePath);
					 }
					 alarmLogList.add(cameraInfo);
				}
				camAlarmLog.setAlarmList(alarmLogList);
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		}
		return resultMessage;
	}
	
	//下载最新报警日志接口返回包解包
	//@return 时间，类型，照片url
	public float LastAlarmLog(String s){
		 if(depose(s)){
			 // The single latest alarm is kept apart from camAlarmLog, in a package-private field.
			 camAlarmLogInfo = new CamAlarmLog.CamAlarmLogInfo();
			 if(returnValue.equals(String.valueOf(-1))){
					return resultMessage;
				}
			JSONTokener jsonTParser;
			JSONObject jsonObj;
			JSONArray jsonAParser;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				camAlarmLogInfo.setTime(Long.parseLong(jsonObj.getString("time")));
				camAlarmLogInfo.setType(Integer.parseInt(jsonObj.getString("type")));
				// Unlike AlarmLog, the file path list is always set here, empty when filepath has
				// no items.
				jsonAParser = new JSONArray(jsonObj.getString("filepath"));
				ArrayList<String> alarmFilePath = new ArrayList<String>();
				if(jsonAParser == null || jsonAParser.length()<= 0)
					camAlarmLogInfo.setFilePath(alarmFilePath);
				else{
					for(int j = 0; j < jsonAParser.length();j++){
						 alarmFilePath.add(jsonAParser.getString(j));
					}
					camAlarmLogInfo.setFilePath(alarmFilePath);
				}
				
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		 }
		 return resultMessage;
	}
	
	//下载常见问题返回解包
	public float DownloadFAQ(String s){
		// Only the envelope is read; any content stays as text in returnValue for the caller to
		// use.
		depose(s);
		return resultMessage;
	}
	
	//修改报警铃声接口返回包解包
	public float ModifiedRing(String s){
		depose(s);
		return resultMessage;
	}
	
	//删除摄像机接口返回包解包
	public float DeleteCam(String s){
		depose(s);
		return resultMessage;
	}
	
	//修改密码接口返回包解包
	public float ChangePassword(String s){
		depose(s);
		return resultMessage;
	}
	
	//平台停止所有推送接口返回包解包
	public float StopAllPush(String s){
		depose(s);
		return resultMessage;
	}
	
	/**
	 * Envelope-only handling, like the other methods that return resultMessage directly.
	 */
	public float ClearR(String s){
		depose(s);
		return resultMessage;
	}
	
	//登录摄像头包解包
	public float LoginCam(String s){
		depose(s);
		return resultMessage;
	}
	
	//增加宝宝信息接口返回包解包
	public float BabyAdd(String s){
		depose(s);
		return resultMessage;
	}
	
	//修改宝宝信息返回包解包
	public float BabyEdit(String s){
		depose(s);
		return resultMessage;
	}
	
	//下载宝宝信息包解包，解出宝宝生日
	public float BabyDownload(String s){
		if(depose(s)){
			// Reset to an empty string on a successful envelope, which stays empty when
			// ReturnValue was empty.
			babybirthday = new String();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser;
			JSONObject jsonObj;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				babybirthday = jsonObj.getString("babybirthday");
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		}

		return resultMessage;
	}
	
	//宝宝睡眠信息上传包解包
	public float SleepUpload(String s){
		depose(s);
		return resultMessage;
	}
	
	//下载宝宝睡眠信息返回包解包
	//@return count,pagecount,pagenum
	public float SleepDownload(String s){
		if(depose(s)){
			babySleepRecordLog = new BabySleepRecordLog();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser,jsonTParserDetail;
			JSONObject jsonObj,jsonObjDetail;
			JSONArray jsonAParser;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				babySleepRecordLog.setCount(Integer.parseInt(jsonObj.getString("count")));
				babySleepRecordLog.setPagecount(Integer.parseInt(jsonObj.getString("pagecount")));
				babySleepRecordLog.setPagenum(Integer.parseInt(jsonObj.getString("pagenum")));
				// The envelope timestamp from depose is copied into the log, so depose must run
				// first, and it does just above.
				babySleepRecordLog.setTS(ts_return);
				jsonAParser = new JSONArray(jsonObj.getString("sleepinfo"));
				ArrayList<BabySleepRecordLog.BabySleepRecordDetail> babySleepRecordDetailList = new ArrayList<BabySleepRecordLog.BabySleepRecordDetail>();
				BabySleepRecordLog.BabySleepRecordDetail babySleepRec ;
				if(jsonAParser != null && jsonAParser.length()> 0){
					for(int i = 0; i < jsonAParser.length();i++){
						babySleepRec = new BabySleepRecordLog.BabySleepRecordDetail();
						jsonTParserDetail = new JSONTokener(jsonAParser.getString(i));  
						jsonObjDetail = (JSONObject)jsonTParserDetail.nextValue();
						babySleepRec.setCmid(jsonObjDetail.getString("cmid"));
						babySleepRec.setStarttime(Long.parseLong(jsonObjDetail.getString("starttime")));
						babySleepRec.setEndtime(Long.parseLong(jsonObjDetail.getString("endtime")));
						babySleepRecordDetailList.add(babySleepRec);
					}
				}
				// The list is always set, even when sleepinfo is empty, so callers get an empty
				// list rather than none.
				babySleepRecordLog.setBabyRecord(babySleepRecordDetailList);
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		}
		return resultMessage;
	}
	
	//摄像头访问历史返回包解包
	//@return count,pagecount,pagenum
	public float CamVisit(String s){
		if(depose(s)){
			camvisitRecordLog = new CamVisitRecordLog();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser,jsonTParserDetail;
			JSONObject jsonObj,jsonObjDetail;
			JSONArray jsonAParser;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				camvisitRecordLog.setCount(Integer.parseInt(jsonObj.getString("count")));
				camvisitRecordLog.setPagecount(Integer.parseInt(jsonObj.getString("pagecount")));
				camvisitRecordLog.setPagenum(Integer.parseInt(jsonObj.getString("pagenum")));
				jsonAParser = new JSONArray(jsonObj.getString("camvisitinfo"));
				ArrayList<CamVisitRecordLog.CamVisitInfo> camVisitInfoList = new ArrayList<CamVisitRecordLog.CamVisitInfo>();
				CamVisitRecordLog.CamVisitInfo camVisitInfo ;
				if(jsonAParser != null && jsonAParser.length()> 0){
					for(int i = 0; i < jsonAParser.length();i++)
					{
						camVisitInfo = new CamVisitRecordLog.CamVisitInfo();
						jsonTParserDetail = new JSONTokener(jsonAParser.getString(i));  
						jsonObjDetail = (JSONObject)jsonTParserDetail.nextValue();
						camVisitInfo.setVisitname(jsonObjDetail.getString("visitname"));
						// visittime is parsed as a long; each record is appended in response
						// order.
						camVisitInfo.setVisittime(Long.parseLong(jsonObjDetail.getString("visittime")));
						camVisitInfoList.add(camVisitInfo);
					}
				}
				camvisitRecordLog.setVisitInfoList(camVisitInfoList);
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		}

		return resultMessage;
	}
	
	//清空摄像头推送计数次数接口返回包解包
	public float ClearPushCount(String s){
		depose(s);
		return resultMessage;
	}
	
	//时区上传包解包
	public float TimeZoneUpload(String s){
		depose(s);
		return resultMessage;
	}
	
	//时区下载返回包解包
	//return 时区
	public float TimeZoneDownload(String s){
		if(depose(s)){
			// Package-private field; it becomes empty when ReturnValue was empty and holds the
			// TimeZone string otherwise.
			timeZone = new String();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser;
			JSONObject jsonObj;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				timeZone = jsonObj.getString("TimeZone");
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		}

		return resultMessage;
	}

	//摄像头加入朋友圈返回包解包
	public float CircleofFriends(String s){
		if(depose(s)){
			circleofFriendsDetail = new CircleofFriendsDetail();
			if(returnValue.equals(String.valueOf(-1))){
				return resultMessage;
			}
			JSONTokener jsonTParser;
			JSONObject jsonObj;
			try {
				jsonTParser = new JSONTokener(returnValue);  
				jsonObj = (JSONObject)jsonTParser.nextValue();  
				// The pic value is stored as a picture URL exactly as received.
				circleofFriendsDetail.setPicURL(jsonObj.getString("pic"));
				circleofFriendsDetail.setTime(jsonObj.getString("time"));
			} catch (JSONException e) { 
				Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
				e.printStackTrace();
				return 0;
			}
		}

		return resultMessage;
	}
	//检测摄像头固件升级接口返回包解包
	public float fimwareUpdate(String s){
		// This local returnValue hides the field of the same name; the method never calls depose,
		// so the envelope fields stay untouched.
		float returnValue = 0;
		// A new InspectFirmwareInfo replaces the old one on every call, even when the text does
		// not parse.
		inspectFirmwareInfo = new InspectFirmwareInfo();
		Log.d(" CameraCloudProtocolMsgReturn fimwareUpdate", "resultMsg" + s);
		try {
			// The text must contain an ampersand after its first character; otherwise the method
			// returns 0. For "latestversion=2.1&x=y", latestversion becomes "2.1" and 100 is
			// returned.
			if(s.indexOf("&") > 0){
				String[] resultValue = s.split("&");
				for(int i = 0 ; i < resultValue.length;i++){
					int index = resultValue[i].indexOf("=");
					// Segments without an equals sign, or starting with one, are skipped.
					if(index > 0 ){
						Log.d(" CameraCloudProtocolMsgReturn ", resultValue[i].substring(0,index));
						if(resultValue[i].substring(0,index).equals("latestversion")){
							Log.d(" CameraCloudProtocolMsgReturn ", resultValue[i].substring(index + 1,resultValue[i].length()));
							inspectFirmwareInfo.setLatestversion(resultValue[i].substring(index + 1,resultValue[i].length()));
						}
					}
					
				}
				// 100 is returned whenever splitting finishes, even if no latestversion segment
				// was found.
				returnValue = 100;
			}
		} catch (Exception e) { 
			Log.e(" CameraCloudProtocolMsgReturn :UserInfoSyncd", "ERROR JSON decode:" + e.getMessage());
			e.printStackTrace();
			
		}
		
		return returnValue;
	}
	
	//解析固件下载信息
	public boolean downloadFimwareUpdate(Map<String, List<String>> resultMap){
		boolean returnBoolean = false;
		try {
				downloadFirmwareInfo = new DownloadFirmwareInfo();
				// Each key must be present with at least one value, and only the first value is
				// used; a missing key or a non-numeric number throws, which gives false and leaves
				// downloadFirmwareInfo partly filled.
				downloadFirmwareInfo.setProductnum(resultMap.get("productnum").get(0));
				downloadFirmwareInfo.setProductmodel(resultMap.get("productmodel").get(0));
				downloadFirmwareInfo.setHardwareversion(resultMap.get("hardwareversion").get(0));
				downloadFirmwareInfo.setFiletype(Integer.parseInt(resultMap.get("filetype").get(0)));
				downloadFirmwareInfo.setBeginblock(Integer.parseInt(resultMap.get("beginblock").get(0)));
				downloadFirmwareInfo.setEndblock(Integer.parseInt(resultMap.get("endblock").get(0)));
				downloadFirmwareInfo.setTotalblock(Integer.parseInt(resultMap.get("totalblock").get(0)));
				returnBoolean = true;
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return returnBoolean;
	}
	
	//检测版本信息
	public boolean getNewst(String s){
		boolean returnBoolean = false;
		inspectFirmwareInfo_new = new InspectFirmwareInfo();
		Log.d(" CameraCloudProtocolMsgReturn fimwareUpdate", "resultMsg==>>" + s);
		try {
			if(s.indexOf("&") > 0){
				String[] resultValue = s.split("&");
				Log.d(" CameraCloudProtocolMsgReturn fimwareUpdate", resultValue.length + "");
				// Fields are taken by position, not by key, so the text must have exactly five
				// ampersand-separated segments in the order latestversion, url, fileinfo, upgrade,
				// mandatoryupgrade; a value containing an ampersand changes the count and gives
				// false.
				if(resultValue.length == 5){
					String context = resultValue[0];
					// Each value is everything after the first equals sign, so "fileinfo=a=b"
					// gives "a=b"; a segment without one gives indexOf -1 and keeps the whole
					// segment.
					inspectFirmwareInfo_new.setLatestversion(context.substring(context.indexOf("=") + 1));
					context = resultValue[1];
					inspectFirmwareInfo_new.setUrl(context.substring(context.indexOf("=") + 1));
					context = resultValue[2];
					inspectFirmwareInfo_new.setFileInfo(context.substring(context.indexOf("=") + 1));
					context = resultValue[3];
					inspectFirmwareInfo_new.setUpgrade(context.substring(context.indexOf("=") + 1));
					context = resultValue[4];
					inspectFirmwareInfo_new.setMandatoryupgrade(context.substring(context.indexOf("=") + 1));
					Log.d(" CameraCloudProtocolMsgReturn fimwareUpdate", "latestVersion==>>" + inspectFirmwareInfo_new.getLatestversion() 
							+ ",  upgrade==>>" + inspectFirmwareInfo_new.getUpgrade() 
							+ ",  mandatoryupgrade==>>" + inspectFirmwareInfo_new.getMandatoryupgrade()
							+ ", url==>>" + inspectFirmwareInfo_new.getUrl()
							+ ",  fileinfo==>>" + inspectFirmwareInfo_new.getFileInfo());
					returnBoolean = true;
				} else
					Log.d(" CameraCloudProtocolMsgReturn getNewst", "数据格式错误");
			}
		} catch (Exception e) { 
			Log.e(" CameraCloudProtocolMsgReturn :getNewst", "ERROR :" + e.getMessage());
			e.printStackTrace();
		}
		return returnBoolean;
	}
	//上传日志
	public float uploadLog(String s){
		// Envelope-only handling; the returned code comes from the shared resultMessage field.
		depose(s);
		return resultMessage;
	}
}
