/*
 * Builds request payloads for a camera cloud service. Each public method picks a service
 * identifier ("sv") and an endpoint page name ("AppsIndex"), fills a common header and returns
 * string maps for a caller to send. Most account and camera methods start from composeHead, which
 * clears and refills the shared parameter map with credentials, device details and push settings.
 * They then either return that live map with extra fields added, or serialize it to JSON under
 * "headinfo" and put request-specific fields as JSON under "content". The firmware methods fill
 * the map with firmware fields only, and uploaLogInfo builds just a "content" object. Because
 * parameter is reused, any call wipes an earlier result that was the map itself, so callers must
 * use such a result before calling again on the same instance.
 */
package iBV.protocol.clould;

import andon.common.C;
import andon.common.Log;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraCloudProtocol {
	private final String TAG = "CameraCloudProtocol";

	/**
	 * Sent in every composed header under the key "ver".
	 */
	public static final String APPSVERSION = "iBV.start.act___1.0.0";
	
	/**
	 * Public, and read by composeHead as "un" and "pw" on every call, so changing them after
	 * construction changes the credentials of later requests; userRegister and userForget override
	 * them for one request only.
	 */
	public String username;
	public String password;

	/**
	 * Copied from C.STAT_NUM by both argument constructors and sent as "statNum"; it stays null
	 * when the no-argument constructor is used.
	 */
	private String statNum;
	
	/**
	 * Static, so the MAC read by whichever constructor ran last is sent as "mobileid" by every
	 * instance; until an argument constructor runs it holds the literal text "NULL".
	 */
	private static String phoneMac = "NULL";
	/**
	 * Device model, read once when the class loads.
	 */
	private static final String phoneModel = Build.MODEL;
	/**
	 * API level read at class load, giving text such as "Android 19" for level 19.
	 */
	private static final String system = "Android " + Build.VERSION.SDK_INT;
	/**
	 * Language code of the default locale at class load, for example "en"; a later locale change
	 * is not picked up by this field.
	 */
	private static final String localLanguage = Locale.getDefault().getLanguage();
	/**
	 * Sent in every composed header under the key "appsnum".
	 */
	private static final String appsNum = Uri.parse("YOUR_GOOGLE_API_KEY").toString();
	/**
	 * Sent in every composed header under the key "lt".
	 */
	private static final String userSource = "ibaby";
	/**
	 * Sent as "sc" in every composed header; the firmware and log methods put their own sc value
	 * instead of this one.
	 */
	private static final String sc = "YOUR_SERVICE_SECRET";
	/**
	 * Sent in every composed header under the key "pushtype".
	 */
	private static final String pushtype = "1";
	
	//getnewst
	private static final String getnewst = "getnewst.htm";
	
	//verify
	private static final String verify = "verify.htm";
	//getverifyinfo
	private static final String verifyInfo = "verifyinfo.htm";
	//register
	private static final String register = "register.htm";
	//forget
	private static final String forget = "forget.htm"; 

	// information
	private static final String information = "information.htm";
	
	//registcam
	private static final String registCam = "registcam.htm"; 
	//camlist
	private static final String camList = "camlist.htm";
	//pushset
	private static final String pushSet = "pushset.htm"; 
	//changecamname
	private static final String changeCamname = "changecamname.htm";
	//downloadfaq
	private static final String downloadFAQ = "downloadfaq.htm"; 
	//clearR
	private static final String clearR = "clearR.htm"; 
	//deletecam
	private static final String deleteCam = "deletecam.htm"; 
	//caminfo
	private static final String camInfo = "caminfo.htm";
	//delshareuser
	private static final String delShareUser = "delshareuser.htm";
	//camrelationship
	private static final String camRelationship = "camrelationship.htm";
	//sharecam
	private static final String shareCam = "sharecam.htm";
	// logincam
	private static final String loginCam = "logincam.htm";

	//uploadpic
	private static final String uploadPic = "uploadpic.htm";
	//downloadpic
	private static final String downloadPic = "downloadpic.htm";

	// changepassword
	private static final String changePassword = "changepassword.htm";

	//phonelist
	private static final String phoneList = "phonelist.htm";
	//stoppush
	private static final String stopPush = "stoppush.htm";

	//stopallpush
	private static final String stopallPush = "stopallpush.htm";

	//alarmlog
	private static final String alarmLog = "alarmlog.htm";
	//lastalarmlog
	private static final String lastAlarmLog = "lastalarmlog.htm";
	//modifiedring
	private static final String modifiedRing = "modifiedring.htm"; 

	//checkverson
	private static final String checkverson = "checkverson.htm"; 

	//downloadblock
	private static final String downloadblock = "downloadblock.htm"; 

	//sleepupload
	private static final String sleepUpload = "sleepupload.htm";
	// sleepdownload
	private static final String sleepDownload = "sleepdownload.htm";
	// camvisit
	private static final String camVisit = "camvisit.htm";

	// clearPushCount
	private static final String clearPushCount = "clearPushCount.htm";

	//timezoneupload
	private static final String timeZoneUpload = "TimeZoneUpload.htm";
	
	// timezonedownload
	private static final String timeZoneDownload = "TimeZoneDownload.htm";
	
	// alarmtypetoalarm
	private static final String alarmTypeToAlarm = "alarmtypetoalarm.htm";

	// CircleofFriends
	private static final String CircleofFriends = "CircleofFriends.htm";
	
	// Babyadd
	private static final String babyAdd = "babyadd.htm";

	// babyEdit
	private static final String babyEdit = "babyedit.htm";

	// babydownload
	private static final String babyDownload = "babydownload.htm";
	
	/**
	 * Shared working map: composeHead and the firmware methods clear it on each call, and several
	 * methods return it directly rather than a copy.
	 */
	public Map<String, String> parameter = new HashMap<String, String>();

	/**
	 * Leaves username, password and statNum null, so their keys carry null values; the string-map
	 * converter then drops those keys from the JSON header, because the toString call throws
	 * inside its try block.
	 */
	public CameraCloudProtocol() {
	}

	public CameraCloudProtocol(Context context,String username) {
		// Needs a Context that can supply the Wi-Fi service; the MAC comes from the current
		// connection info.
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Writes the static field through this, so the value changes for every instance, not only
		// this one.
		this.phoneMac = wm.getConnectionInfo().getMacAddress();
		this.username = username;
		this.statNum = C.STAT_NUM;
		// Starts each argument-built instance with its own empty map; every request method refills
		// it before use.
		this.parameter = new HashMap<String, String>();
	}
	
	/**
	 * Same as the two-argument constructor but also stores the password that composeHead sends as
	 * "pw".
	 */
	public CameraCloudProtocol(Context context,String username, String password) {
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		this.phoneMac = wm.getConnectionInfo().getMacAddress();
		this.username = username;
		this.password = password;
		this.statNum = C.STAT_NUM;
		this.parameter = new HashMap<String, String>();
	}
	
	/**
	 * Seconds since the epoch as decimal text, with milliseconds dropped by integer division, for
	 * example 12345678 ms gives "12345".
	 */
	private static String getTS() {
		return String.valueOf((System.currentTimeMillis()/1000));
	}
	
	/**
	 * Returns the MD5 digest of the text as lowercase hex, or "" if no MD5 implementation is
	 * available.
	 */
	public String encode(String plainText) {

		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		// Each char is cast to a byte, keeping only its low 8 bits: ASCII passes unchanged, while
		// 'é' (U+00E9) becomes 0xE9 and U+4E2D becomes 0x2D, so different non-ASCII strings can
		// hash the same.
		char[] charArray = plainText.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = md.digest(byteArray); // 生成密文

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking turns the signed byte into 0–255, so a byte of -1 gives 255 and prints as
			// "ff" rather than a negative value.
			int val = ((int) md5Bytes[i]) & 0xff;
			// Pads single hex digits so each byte takes two characters, for example 10 becomes
			// "0a"; the result is always 32 characters long.
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}

		return hexValue.toString();
	}
	
	/*
	 * fill the common request header fields
	 * */
	private void composeHead(String sv){
		// Clearing first removes fields added by the previous request (cmid, pic, newpassword and
		// so on), so each request carries only its own extras.
		this.parameter.clear();
		this.parameter.put("un", this.username);
		this.parameter.put("pw", this.password);
		this.parameter.put("lt", userSource);
		this.parameter.put("mobileid", this.phoneMac);
		this.parameter.put("sc", sc);
		// The service identifier passed in by each request method; the rest of the header is the
		// same for every request from one instance.
		this.parameter.put("sv", sv);
		// Read from C.GCMRegID at call time, so a value assigned there later appears in the next
		// request built.
		this.parameter.put("token", C.GCMRegID);
		this.parameter.put("ver", APPSVERSION);
		this.parameter.put("model", phoneModel);
		this.parameter.put("system", system);
		this.parameter.put("language", localLanguage);
		this.parameter.put("statNum", statNum);	//statNum
		this.parameter.put("appsnum", appsNum);
		this.parameter.put("pushtype", pushtype);
	}
	
	/*
	 * convert HashMap to JsonObj
	 * */
	private JSONObject hashMapConvertJsonObj(Map<String, String> info) {
		// Returns null for a null or empty map, and callers test for that before adding "headinfo"
		// or "content"; after composeHead the map is never empty, so headers are always produced.
		JSONObject jObject = null;
		
		if (info != null && info.size()>0) {
			jObject = new JSONObject();
			Iterator iter = info.entrySet().iterator();

			while (iter.hasNext()) {

				Map.Entry entry = (Map.Entry) iter.next();

				try {
					// A null value makes toString throw inside this try, so the exception is
					// printed and that key is left out of the JSON.
					jObject.put(entry.getKey().toString(), entry.getValue()
							.toString());

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return jObject;
	}
	/*
	 * convert HashMap to JsonObj
	 * */
	private JSONObject hashMapConvertJsonObj(HashMap<String, Object> info) {
		// Chosen for the HashMap<String,Object> content maps; unlike the string-map version, it
		// never drops a key because its value is null.
		JSONObject jObject = null;
		
		if (info != null && info.size()>0) {
			jObject = new JSONObject();
			Iterator iter = info.entrySet().iterator();

			while (iter.hasNext()) {

				Map.Entry entry = (Map.Entry) iter.next();

				// A null value is replaced with "" in the caller's own map, so a null name, for
				// example, is sent as "name":"".
				if (entry.getValue() == null) {
					Log.e("CameraCloudProtocol hashMapConvertJsonObj",
							"json value==null  key=" + entry.getKey().toString());
					entry.setValue("");
				}

				try {
					// Every value is stored as its toString text, so Integer 25 becomes "25" and a
					// long becomes its digits; all JSON values end up as strings.
					jObject.put(entry.getKey().toString(), entry.getValue()
							.toString());

				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e("CameraCloudProtocol hashMapConvertJsonObj",
							"exception 1: key=" + entry.getKey().toString());
					Log.e("CameraCloudProtocol hashMapConvertJsonObj",
							"exception 1: error=" + ex.getMessage());
					try {
						// If the first put fails, the key is still written with an empty value, so
						// the field stays present.
						jObject.put(entry.getKey().toString(), "");
					} catch (JSONException e) {
						Log.e("CameraCloudProtocol hashMapConvertJsonObj",
								"exception 2: error=" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
		
		return jObject;
	}
	
	/**
	 * 注册用户
	 * @param userName
	 * @param userPWD
	 * @return
	 */
	public Map<String, String> userRegister(String userName,String userPWD){
		// Service identifier for registration; TimeZoneUpload and TimeZoneDownload send the same
		// sv with a different AppsIndex.
		String svStr = "2205ef86f2704c10a7d30a2f26cc8731";
		this.composeHead(svStr);
		// The header's credentials are replaced by the arguments, leaving the username and
		// password fields of the instance unchanged.
		this.parameter.remove("un");
		this.parameter.remove("pw");
		this.parameter.put("un", userName);
		this.parameter.put("pw", userPWD);
		this.parameter.put("AppsIndex", register);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		// Serialized after AppsIndex is added, so the header JSON names the endpoint alongside the
		// common fields.
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		return returnValue;
	}

	
	/**
	 * 用户忘记密码找回
	 * @param userName
	 * @return
	 */
	public Map<String, String> userForget(String userName){
		String svStr = "d9268121952a4da6a198b0254b3eb89c";
		this.composeHead(svStr);
		this.parameter.remove("un");
		this.parameter.remove("pw");
		this.parameter.put("un", userName);
		// An empty password is sent as "pw":"" rather than leaving the key out.
		this.parameter.put("pw", "");
		this.parameter.put("AppsIndex", forget);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		return returnValue;
	}
	
	
	/**
	 * 用户基本信息同步
	 * @param pic
	 * @param name
	 * @param gander
	 * @param age
	 * @param ts
	 * @return
	 */
	public Map<String, String> userInformation(String pic ,String name, int gander, int age,long ts){
		String svStr = "78d4f4f5831c4db586e6d074088393ec";
		this.composeHead(svStr);
		// Uses the instance credentials; only the profile fields below go into "content".
		this.parameter.put("AppsIndex", information);

		
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		// Profile fields become the "content" JSON; gander and age are boxed ints that the
		// converter writes as their decimal text.
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("pic", pic);
		// Writes the nickname to the debug log each time.
		Log.d("用户昵称====》》", "=========="+name);
		contentValue.put("name", name);
		contentValue.put("gander", gander);
		contentValue.put("age", age);
		// A ts of 0 is sent as "0"; any other value is replaced by the current time in seconds
		// from getTS, so the argument's own value is used only when it is 0.
		if (ts == 0) {
			contentValue.put("TS", String.valueOf(ts));
			
		}else {
			contentValue.put("TS", getTS());
			
		}
		
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		
		return returnValue;
	}
	
	public Map<String, String> UserLogin(){
		String svStr = "4ef4e4a67e9145fcbbaa7c27ef0c67ba";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", verify);
		// log a copy with the password masked
		Map<String, String> logged = new HashMap<String, String>(this.parameter);
		logged.put("pw", "***");
		Log.d("CameraCloudProtocolUserLogin", logged.toString());
		
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		// Serialized from the unmasked map, so "headinfo" contains the real password.
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		return returnValue;
	}
	
	public Map<String, String> UserLoginInfo(){
		String svStr = "398a8d4bd4d34ea49d53d62350e3c08f";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", verifyInfo);
		// Returns the live shared map with no JSON conversion; the next call on this instance
		// clears it.
		return this.parameter;
	}
	
	/**
	 * 注册摄像头
	 * @param cmid
	 * @param enr
	 * @param camname
	 * @return
	 */
	public Map<String, String> RegistCam(String cmid,String enr,String camname){
		String svStr = "8eb587476001484ba5480cd05f719fc4";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", registCam);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		// Camera identifiers and the new name go in "content"; the header uses the instance
		// credentials.
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("enr", enr);
		contentValue.put("camname", camname);
		
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}
	/**
	 * 获取摄像头列表
	 * @return
	 */
	public Map<String, String> CamList(){
		// Header-only request: the result has just "headinfo" and never "content".
		String svStr = "9023f8104cbd432e8b9a86743360f416";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", camList);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		return returnValue;
	}
	/**
	 *设置摄像头推送
	 * @param cmid
	 * @param enr
	 * @param push
	 * @param repeat
	 * @return
	 */
	public Map<String, String> PushSet(String cmid,String enr,int push , int repeat){

		String svStr = "7fe9127918304a60ad2229b02fff55fe";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", pushSet);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("enr", enr);
		// push and repeat are turned into text before storing, so the JSON holds "1", not 1.
		contentValue.put("push", String.valueOf(push));
		contentValue.put("repeat", String.valueOf(repeat));
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}
	/**
	 * 修改摄像头名称
	 * @param cmid
	 * @param enr
	 * @param camname
	 * @return
	 */
	public Map<String, String> ChangeCamName(String cmid,String enr,String camname){
		String svStr = "fb4b2042075c43419030c7ba37da19ce";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", changeCamname);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("enr", enr);
		contentValue.put("camname", camname);
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		
		return returnValue;
	}
	
	public Map<String, String> CamInfo(String cmid,String enr){
		// Content holds only cmid and enr.
		String svStr = "3fe9918ae3e94f8db100b3a2908dc4c0";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", camInfo);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("enr", enr);
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}
	/**
	 * 分享摄像头
	 * @param cmid
	 * @param enr
	 * @param Shareduser
	 * @return
	 */
	public Map<String, String> ShareCam(String cmid,String enr,String Shareduser){
		String svStr = "4d9d9568942c4981ba8a8bb1b07b5ec2";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", shareCam);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("enr", enr);
		// The key is the mixed-case "Shareduser", spelled the same as in DelShareUser.
		contentValue.put("Shareduser", Shareduser);
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		
		return returnValue;
	}
	
	public Map<String, String> CamRelationship(String cmid,String enr){
		// Same content shape as CamInfo; only sv and AppsIndex differ.
		String svStr = "d8475648f69d42fdbadfad8697e5d673";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", camRelationship);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("enr", enr);
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		
		return returnValue;
	}
	/**
	 * 删除摄像头关联用户
	 * @param cmid
	 * @param enr
	 * @param Shareduser
	 * @return
	 */
	public Map<String, String> DelShareUser(String cmid,String enr,String Shareduser){
		// Content keys match ShareCam, so the same user string can be passed to both.
		String svStr = "edaa39c254eb4251a4464ea4f2eb8fdb";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", delShareUser);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("enr", enr);
		contentValue.put("Shareduser", Shareduser);
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		
		return returnValue;
	}
	
	/**
	 * 上传用户图片
	 * @param picname
	 * @param pic
	 * @param note
	 * @return
	 */
	public Map<String, String> UploadPic(String picname,String pic,String note){
		
		// Picture fields are added straight into the flat header map rather than a separate
		// content object, and the live map is returned.
		String svStr = "2ccbbe7ae73004f8291d441ce4812ee3";
		this.composeHead(svStr);
		this.parameter.put("picname", picname);
		this.parameter.put("pic", pic);
		this.parameter.put("note", note);
		this.parameter.put("AppsIndex", uploadPic);

		return this.parameter;
	}
	/**
	 * 下载用户图片
	 * @param pagenum
	 * @param pagecount
	 * @param picnorms
	 * @param order
	 * @param starttime
	 * @param endtime
	 * @return
	 */
	public Map<String, String> DownloadPic(int pagenum , int pagecount , int picnorms , int order,long starttime,long endtime){
		String svStr = "b5923774dc4b4603bea46410c2ccbbe7";
		this.composeHead(svStr);
		// Numbers are stored as decimal text, for example pagenum 2 becomes "2"; starttime and
		// endtime keep full long precision.
		this.parameter.put("pagenum", String.valueOf(pagenum));
		this.parameter.put("pagecount", String.valueOf(pagecount));
		this.parameter.put("picnorms", String.valueOf(picnorms));
		this.parameter.put("order", String.valueOf(order));
		this.parameter.put("starttime", String.valueOf(starttime));
		this.parameter.put("endtime", String.valueOf(endtime));
		this.parameter.put("AppsIndex", downloadPic);
		return this.parameter;
	}
	
	public Map<String, String> PhoneList(String cmid,String enr){
		// cmid and enr go into the flat header map, and the live map is returned.
		String svStr = "56g7d95573ui77176628c209e3b151ce";
		this.composeHead(svStr);
		this.parameter.put("cmid",cmid );
		this.parameter.put("enr",enr );
		this.parameter.put("AppsIndex", phoneList);
		return this.parameter;
	}

	/**
	 * 停止摄像头推送
	 * @return
	 */
	public Map<String, String> StopPush(){
		// Only the common header plus AppsIndex; returns the live map.
		String svStr = "92e7d9ae730047178588c233e3b231ce";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", stopPush);
		return this.parameter;
	}
	
	public Map<String, String> AlarmLog(String cmid,String enr,
			long timestart ,long timeend ,
			String pagenum ,String pagecount,
			int order){
		// Unlike DownloadPic, paging values arrive as strings and are stored unchanged, while the
		// time bounds and order are converted to text.
		String svStr = "ac497f9ded784455b7cbbbead612e234";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", alarmLog);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("enr", enr);
		contentValue.put("timestart", String.valueOf(timestart));
		contentValue.put("timeend", String.valueOf(timeend));
		contentValue.put("pagenum", pagenum);
		contentValue.put("pagecount", pagecount);
		contentValue.put("order", String.valueOf(order));
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}
	
	public Map<String, String> LastAlarmLog(String cmid,String enr){
		// Flat-map request, like PhoneList, with the same two camera fields.
		String svStr = "0f34b4bab6b447c988b08c9cef739a3d";
		this.composeHead(svStr);
		this.parameter.put("cmid",cmid );
		this.parameter.put("enr",enr );
		this.parameter.put("AppsIndex", lastAlarmLog);
		return this.parameter;
	}
	
	public Map<String, String> DownloadFAQ(){
		// Header-only flat-map request.
		String svStr = "7807fcbef1764bef82911551fc0c0bd2";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", downloadFAQ);
		return this.parameter;
	}
	
	public Map<String, String> ModifiedRing(String cmid,String enr,String ring){
		// ring is passed through as given, next to the camera identifiers.
		String svStr = "f6022370e0c24f489dff1ac7c2a02de9";
		this.composeHead(svStr);
		this.parameter.put("cmid",cmid );
		this.parameter.put("enr",enr );
		this.parameter.put("ring", ring);
		this.parameter.put("AppsIndex", modifiedRing);
		return this.parameter;
	}
	
	public Map<String, String> DeleteCam(String cmid,String enr){
		// Two-part result: common header in "headinfo", camera identifiers in "content".
		String svStr = "7035c993b8434356b7068a2138932858";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", deleteCam);

		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("enr", enr);
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		
		return returnValue;
	}
	
	public Map<String, String> ChangePassword(String newpassword){
		// The current password still comes from the password field via composeHead, and the new
		// one is added as "newpassword".
		String svStr = "1c37e38497d441ce88f856a773de92a7";
		this.composeHead(svStr);
		this.parameter.put("newpassword", newpassword);
		this.parameter.put("AppsIndex", changePassword);
		return this.parameter;
	}
	
	public Map<String, String> StopAllPush(){
		// Same shape as StopPush with a different sv and endpoint.
		String svStr = "a6e64c00a1f548f094812edb7b6c2936";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex",stopallPush );
		return this.parameter;
	}
	
	public Map<String, String> ClearR(String cmid){
		// Only cmid is added; no enr is sent.
		String svStr = "19125a7bdb054fa9a4eec60f39ac7f85";
		this.composeHead(svStr);
		this.parameter.put("cmid",  cmid);
		this.parameter.put("AppsIndex", clearR);
		return this.parameter;
	}
	
	public Map<String, String> LoginCam(String cmid,String enr){
		// Two-part result with cmid and enr in "content".
		String svStr = "23125a7bdb564fa9a3eec60f29ac0f95";
		this.composeHead(svStr);

		this.parameter.put("AppsIndex", loginCam);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("enr", enr);
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}
	
	public Map<String, String> BabyAdd(String babybirthday){
		String svStr = "a56bfb6eb95c4f8b9d8a55da279c6dee";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", babyAdd);

		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		// Declared as Map<String,String>, so the string-map converter runs: a null birthday drops
		// the key, whereas BabyEdit would send it as "".
		Map<String, String> contentValue = new HashMap<String, String>(); 
		contentValue.put("babybirthday", babybirthday);
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}
	
	public Map<String, String> BabyEdit(String babybirthday){
		String svStr = "b6a3ac0a34a74e3699386c5c1c3e208f";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", babyEdit);

		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		// HashMap<String,Object> here selects the other converter, so a null birthday is sent as
		// an empty string.
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("babybirthday", babybirthday);
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}
	

	public Map<String, String> BabyDownload(){
		// Header-only request returning just "headinfo".
		String svStr = "43c35923933248d58445c013d22766e6";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", babyDownload);

		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		return returnValue;
	}
	
	public Map<String, String> SleepUpload(String cmid,String EnR, long StartTime,long EndTime){
		String svStr = "c3c4043a283c44859cb501c6772206dc";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", sleepUpload);

		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		// The camera key is "EnR" here, not "enr"; the long times are written by the converter as
		// their decimal text.
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("EnR", EnR);
		contentValue.put("StartTime", StartTime);
		contentValue.put("EndTime", EndTime);
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}
	
	public Map<String, String> SleepDownload(String cmid,String enr,
			long StartTime,long EndTime,int order,int pagecount,int pagenum){
		// This sv is also used by uploaLogInfo.
		String svStr="f46e123be95942598700f8ee1b720006" ;
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", sleepDownload);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		// order, pagecount and pagenum are boxed ints, converted to text by the converter.
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("EnR", enr);
		contentValue.put("StartTime", StartTime);
		contentValue.put("EndTime", EndTime);
		contentValue.put("order", order);
		contentValue.put("pagecount", pagecount);
		contentValue.put("pagenum", pagenum);
		
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}

	public Map<String, String> CamVisit(String cmid,String enr,long StartTime,long EndTime,int order,int pagecount,int pagenum){
		// Same content layout as SleepDownload, including the "EnR" key; only sv and AppsIndex
		// differ.
		String svStr = "b76aea00b2734b65884b1364912a3828";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", camVisit);
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("EnR", enr);
		contentValue.put("StartTime", StartTime);
		contentValue.put("EndTime", EndTime);
		contentValue.put("order", order);
		contentValue.put("pagecount", pagecount);
		contentValue.put("pagenum", pagenum);
		
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}
	
	public Map<String, String> ClearPushCount(){
		// Header-only flat-map request; returns the live map.
		String svStr = "67cb30c9b6314fa2ad7182e789b66470";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", clearPushCount);
		return this.parameter;
	}
	
	public Map<String, String> TimeZoneUpload(String timezone){
		String svStr = "2205ef86f2704c10a7d30a2f26cc8731";
		this.composeHead(svStr);
		// The timezone string is sent as given in the flat map.
		this.parameter.put("timezone", timezone);
		this.parameter.put("AppsIndex", timeZoneUpload);
		return this.parameter;
	}
	
	public Map<String, String> TimeZoneDownload(String cmid,String enr){
		String svStr = "2205ef86f2704c10a7d30a2f26cc8731";
		this.composeHead(svStr);
		// Camera identifiers go into the flat map under the lowercase "enr" key.
		this.parameter.put("cmid", cmid);
		this.parameter.put("enr", enr);
		this.parameter.put("AppsIndex", timeZoneDownload);
		return this.parameter;
	}
	
	public Map<String, String> AlarmTypeToAlarm(String cmid,String enr,
			long timestart ,long timeend ,
			String pagenum ,String pagecount,
			int order,String alarmtype){
		// Same fields as AlarmLog plus "alarmtype", which is passed through as given.
		String svStr = "58c9875e2fff4c66b0fdd98ca54106bc";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", alarmTypeToAlarm);
		
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("cmid", cmid);
		contentValue.put("enr", enr);
		contentValue.put("timestart", String.valueOf(timestart));
		contentValue.put("timeend", String.valueOf(timeend));
		contentValue.put("pagenum", pagenum);
		contentValue.put("pagecount", pagecount);
		contentValue.put("order", String.valueOf(order));
		contentValue.put("alarmtype", alarmtype);
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}
	
	public Map<String, String> CircleofFriends(String pic,long ts){
		String svStr = "3d809b5656b1482380a927ed380dd59c";
		this.composeHead(svStr);
		this.parameter.put("AppsIndex", CircleofFriends);
		
		Map<String, String> returnValue = new HashMap<String, String>();
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(this.parameter);
		if (obj != null) {
			returnValue.put("headinfo", obj.toString());
		}
		
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		contentValue.put("pic", pic);
		// The timestamp comes from the argument, turned into text, and not from getTS.
		contentValue.put("time", String.valueOf(ts));
		
		obj = this.hashMapConvertJsonObj(contentValue);
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}
	
	/*
	 * 检查版本实现逻辑
	 * */
	public Map<String, String> CheckVerson(String version ,
			String productnum ,
			String productmodel ,
			String hardwareversion ,
			String testcode){
		// Logs the requested version before the map is rebuilt.
		Log.d("CameraCloudProtocolCheckVerson", "version==>>" + version);
		// Cleared directly instead of via composeHead, so no credentials or device details are
		// sent, only sc, sv and firmware fields.
		this.parameter.clear();
		
		String svStr = "9a81fee6f56549439ff68adf71ca5211";
		String scStr = "YOUR_FIRMWARE_SERVICE_SECRET";
		this.parameter.put("sc", scStr);
		this.parameter.put("sv", svStr);
		
		// The MAC comes from C.currentCameraMac, which must be set before this call.
		this.parameter.put("mac", C.currentCameraMac);
		this.parameter.put("version", version);
		// productnum and testcode come from C, while version and productmodel come from the
		// arguments.
		this.parameter.put("productnum", C.productnum);
		this.parameter.put("productmodel", productmodel);
		this.parameter.put("hardwareversion", "0.0.0.1");
		this.parameter.put("testcode", C.testcode);
		return this.parameter;
	}

	public Map<String, String> DownloadFirmware(String version ,String productnum,String productmodel,
			String hardwareversion ,String testcode ,int filetype ,int beginblock ,int endblock){
		// Same firmware-only layout as CheckVerson, with block range fields added.
		this.parameter.clear();
		
		String svStr = "ace761655f754e11843fcd408517db5d";
		String scStr = "YOUR_FIRMWARE_SERVICE_SECRET";
		this.parameter.put("sc", scStr);
		this.parameter.put("sv", svStr);
		this.parameter.put("mac", C.currentCameraMac);
		this.parameter.put("version", version);
		this.parameter.put("productnum", C.productnum);
		this.parameter.put("productmodel", productmodel);
		// Unlike CheckVerson, hardwareversion is read from C.Hardwareversion.
		this.parameter.put("hardwareversion", C.Hardwareversion);
		this.parameter.put("testcode", C.testcode);
		// filetype and the block bounds are sent as decimal text, for example beginblock 0 and
		// endblock 9 become "0" and "9".
		this.parameter.put("filetype", String.valueOf(filetype));
		this.parameter.put("beginblock", String.valueOf(beginblock));
		this.parameter.put("endblock", String.valueOf(endblock));
		return this.parameter;
	}
	
	public Map<String, String> GetNewst(String mac,String version,String productnum,String productmodel,String hardwareversion,String testcode){
		// Firmware-only map; here mac and productnum come from the arguments, not from C.
		this.parameter.clear();
		
		String svStr = "e91f56563a524a7284264d1099903a03";
		String scStr = "YOUR_FIRMWARE_SERVICE_SECRET";
		this.parameter.put("sc", scStr);
		this.parameter.put("sv", svStr);
		
		this.parameter.put("mac", mac);
		this.parameter.put("version", version);
		this.parameter.put("productnum", productnum);
		this.parameter.put("productmodel", productmodel);
		this.parameter.put("hardwareversion", "0.0.0.1");
		this.parameter.put("testcode", C.testcode);
		
		// Logs the whole request map each time.
		Log.d("CameraCloudProtocol", this.parameter.toString());
		return this.parameter;
	}
	
	public Map<String, String> uploaLogInfo(String uuid,String clientType,String clientHardwareModels,
			String ClientVersionNumber,String ClientSystemVersionNumber,String FileInfo){
		// Builds its own maps and never touches parameter, so it does not disturb a result
		// returned by another method.
		Map<String, String> returnValue = new HashMap<String, String>();
		HashMap<String, Object> contentValue = new HashMap<String, Object>(); 
		
		String svStr = "f46e123be95942598700f8ee1b720006";
		String scStr = "YOUR_LOG_SERVICE_SECRET";
		// sc and sv travel inside the content object, not a separate header.
		contentValue.put("sc", scStr);
		contentValue.put("sv", svStr);
		contentValue.put("UUID", uuid);
		contentValue.put("ClientType", clientType);
		contentValue.put("ClientHardwareModels", clientHardwareModels);
		contentValue.put("ClientVersionNumber", ClientVersionNumber);
		contentValue.put("ClientSystemVersionNumber", ClientSystemVersionNumber);
		contentValue.put("FileInfo", FileInfo);
		
		JSONObject obj = null;
		obj = this.hashMapConvertJsonObj(contentValue);
		// The result has only "content"; any null argument is sent as "".
		if (obj != null) {
			returnValue.put("content", obj.toString());
		}
		return returnValue;
	}
}
