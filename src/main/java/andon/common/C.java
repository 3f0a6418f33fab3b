/*
 * Holds the app-wide state as public static fields that services, activities and the message queue
 * read and write directly: the current user and camera, connection, night-mode, upgrade and phone
 * flags, storage paths and the server return-code tables. It also carries stateless helpers for
 * validating input, parsing times, checking firmware versions, hashing user names and reading
 * foreground state. getCodeArray must run with a Context before getErrorStyle, because the code
 * tables stay null until it has loaded them.
 */
package andon.common;

import iBV.add.camera.Act5_2_2_Installation;
import iBV.camera.act.Act4_1_Homepage;
import iBV.database.CameraInfo;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;

/**
 * State shared by the whole app, and small helpers used everywhere.
 */
public class C {
	private static String TAG = "C ";

	// ---当前用户和摄像头---
	public static String currentUserName = "";
	/** MD5 of the password, as sent to the cloud. */
	public static String currentUserPWD = "";
	/** cmid (MAC) of the selected camera; "" when none. */
	public static String currentCameraMac = "";
	/** Camera that was current before an install took over; restored afterwards. */
	public static String currentConnectCameraMac;
	public static CameraInfo currentConnectCameraInfo;
	public static CameraInfo currentAddedCamera;
	/** Cameras of the account keyed by cmid; null until the list has been fetched. */
	public static HashMap<String, CameraInfo> cameraInfoList;
	/** Camera just installed over USB and the firmware it was updated to. */
	public static String addedCameraMac = "";
	public static String addCameraVersion = "";

	// ---服务和界面---
	public static MsgQueue msgQueue;
	public static ICameraOperator iCameraOperator;
	public static Act4_1_Homepage homePage;
	public static Act4_1_Homepage activity4_1;
	public static Act5_2_2_Installation act5_2_2_Installation;
	public static Bitmap lastBitmap;

	// ---摄像头连接---
	/** TCP socket id = TCP_CONNECT_INDEX * 10 + socket id; TUTK channel = socket id - 1. */
	public static final int CONTROL_SOCKET_ID = 1;
	public static final int VIDEO_SOCKET_ID = 2;
	public static final int AUDIO_SOCKET_ID = 3;
	/**
	 * With TCP_CONNECT_INDEX 2, the control, video and audio sockets are 21, 22 and 23 and the log
	 * socket is 7; with 0 they are 1, 2, 3 and 5.
	 */
	public static int TCP_CONNECT_INDEX = 0;
	/** Firmware-log socket id = TCP_CONNECT_INDEX + LOG_SOCKET_ID. */
	public static final int LOG_SOCKET_ID = 5;
	/** TCP port of a camera added over USB (no UDP reply has told it yet). */
	public static int cameraDefaultPort = 8000;
	/** "id" of command 150, taken from the phone's MAC at start. */
	public static int camConnectUserName;
	/** 0 LAN (TCP), 1 P2P (TUTK). */
	public static int currentCameraConnectState = 0;
	public static boolean isConnectSuccess = false;
	public static boolean isReceiveData = false;
	public static boolean isReconnectCamera = false;
	public static boolean isGetCameraStatus = false;
	public static boolean audioStat = false;
	public static boolean speakStat = false;
	public static int speakLevel = 0;
	/** Last camera Wi-Fi level in dBm. */
	public static int wifiLastSignalLev = 0;

	// ---夜间模式---
	public static boolean enterNight = false;
	public static boolean isEnter = false;
	public static boolean isNightModelShow = false;
	public static int nightMode = 0;
	/** Start of night mode, in seconds. */
	public static long nightModeTS = 0;

	// ---固件升级和安装---
	public static boolean isCameraupgrade = false;
	public static boolean isInstallUpdate = false;
	public static boolean isInstalling = false;
	public static boolean isSendWifiBroadcast = false;
	/** Broadcast sent by RuntimeEnvironmentService when Wi-Fi comes up. */
	public static String wifiAction = "andon.common.WIFI_CONNECTED";

	// ---手机状态---
	/** 0 none, 1 Wi-Fi, 2 mobile, 3 mobile down. */
	public static int currentNetworkStates = 0;
	public static boolean isHungup = true;
	public static int powerAlertDialogVal;
	public static boolean isFristLoginAccess_Power = false;
	public static boolean isFristLoginAccess_Visit = false;

	// ---云端---
	public static String GCMRegID = "debug";
	public static String STAT_NUM = "0";
	public static String productnum = "1";
	public static String Hardwareversion = "0.0.0.1";
	public static String testcode = "0";
	/** Put between the protocol code and the server code in error texts. */
	public static String deviceCode = "A";
	/** Day (yyyy-MM-dd) the optional app update was last offered. */
	public static String isAutoCheckVersion = "";
	public static Map<String, String> ticketTopics;

	// ---界面开关---
	public static boolean isShowAppAbout = false;
	public static boolean testCode = false;
	public static boolean finishActivty = true;

	// ---个人资料（拍照时暂存）---
	public static String setting_profile_babyBirthday = "";
	public static String setting_profile_userName = "";
	public static int setting_profile_isModifyBirthday = -1;
	public static boolean setting_profile_isTakePhoto = false;
	/** Baby birthday in seconds. */
	public static long birthday = 0;

	// ---路径，Log设置前五个---
	public static String rootPath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
			? Environment.getExternalStorageDirectory().getPath() + "/iBabyView/"
			: "data/data/andon.common/iBabyView/";
	/**
	 * These five paths are not assigned in this class and stay null until something sets them.
	 */
	public static String image_Path;
	public static String alarm_Path;
	public static String log_path;
	public static String firmware_Path;
	public static String cache_Path;
	/** Ticket folder: log.zip is built here from ticket_log_path. */
	public static String tikcet_path = rootPath + "ticket/";
	/**
	 * Both ticket paths are built from rootPath once, at class initialization, so a later change
	 * to rootPath does not move them.
	 */
	public static String ticket_log_path = tikcet_path + "log/";

	// ---服务器返回码，由getCodeArray载入---
	private static int[] successCode;
	/**
	 * errorCode, errorString and errorDialog are parallel: the entry at index i of each belongs to
	 * the same code, so the three resources must list them in the same order and length.
	 */
	private static int[] errorCode;
	private static String[] errorString;
	private static int[] errorDialog;

	public static boolean isStrNotNull(String str) {
		// Null and "" both count as empty; a string of spaces counts as filled.
		return str != null && !str.equals("");
	}

	public static boolean varifyUserName(String userName) {
		if (userName == null) {
			return false;
		}
		return Pattern.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}", userName);
	}

	/**
	 * 6 to 16 characters.
	 */
	public static boolean checkPassword(String pwd) {
		// Length is counted in UTF-16 chars; the content is not checked.
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 16;
	}

	/**
	 * "yyyy-M-d HH:mm:ss" in the phone's time zone to milliseconds; 0 if it does not parse.
	 */
	public static long getTS(String time) {
		long ts = 0;
		try {
			// M and d accept one or two digits, so months and days with or without a leading zero
			// both parse.
			ts = new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			// Failure is only logged; a return of 0 is the caller's only sign that the text did
			// not parse.
			e.printStackTrace();
		}
		return ts;
	}

	/**
	 * Loads the server return codes: R.array.success, and errorCode with errorString and
	 * errorDialog at the same positions.
	 */
	public static void getCodeArray(Context context) {
		Resources res = context.getResources();
		// getErrorStyle loops over these arrays, so it needs this method to have run first.
		successCode = res.getIntArray(R.array.success);
		errorCode = res.getIntArray(R.array.errorCode);
		errorString = res.getStringArray(R.array.errorString);
		errorDialog = res.getIntArray(R.array.errorDialog);
	}

	/**
	 * 1 for a success code, the errorDialog value of a listed error code (2 the server refused
	 * the request, 4 the app must be updated), 0 for any other code (999 = no readable reply).
	 */
	public static int getErrorStyle(float resultMessage) {
		// Success codes are checked first, so a code listed in both tables counts as success;
		// resultMessage is a float compared with int codes, so a fractional value never matches
		// and ends at 0.
		for (int i = 0; i < successCode.length; i++) {
			if (resultMessage == successCode[i]) {
				return 1;
			}
		}
		for (int i = 0; i < errorCode.length; i++) {
			if (resultMessage == errorCode[i]) {
				Log.d(TAG + "getErrorStyle", resultMessage + " " + errorString[i]);
				// If a code appears twice in errorCode, the first entry's dialog style wins.
				return errorDialog[i];
			}
		}
		return 0;
	}

	/**
	 * True while this app's process is the foreground one.
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses may return null, and then the app counts as not in the
		// foreground.
		if (processes != null) {
			String packageName = context.getPackageName();
			for (RunningAppProcessInfo process : processes) {
				if (packageName.equals(process.processName)) {
					// Only the first process named like the package is consulted; any importance
					// other than foreground, such as visible, gives false.
					return process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * Night mode (1100/1102) needs camera firmware a.b.c.d of 1.0.0.0 or later.
	 */
	public static boolean isSendNightModelCommand(String version) {
		if (!isStrNotNull(version)) {
			return false;
		}
		String[] parts = version.split("\\.");
		if (parts.length != 4) {
			return false;
		}
		try {
			int major = Integer.parseInt(parts[0]);
			for (int i = 1; i < parts.length; i++) {
				Integer.parseInt(parts[i]);
			}
			return major >= 1;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The camera's own log goes with a ticket when the camera refused or failed the firmware
	 * upload (605002, 605001).
	 */
	public static boolean isRequireFirmwareLog(String errorCode) {
		// Takes the code as a String; a null code gives false.
		return "605001".equals(errorCode) || "605002".equals(errorCode);
	}

	/**
	 * Key of a ticket topic from its shown text; null if unknown.
	 */
	public static String findTopicKey(String topic) {
		if (ticketTopics != null) {
			Iterator<String> iterator = ticketTopics.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// A linear search that returns the first key whose text equals topic; if two keys
				// share a text, the map's iteration order decides.
				if (ticketTopics.get(key).equals(topic)) {
					return key;
				}
			}
		}
		return null;
	}

	/**
	 * File name (without ".png") of a user's head picture: lowercase hex MD5 of the user name.
	 */
	public static String getImageNameByUserName(String userName) {
		StringBuffer name = new StringBuffer();
		try {
			// A null userName throws inside the try, and the method then returns an empty string.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(userName.getBytes("UTF-8"));
			for (int i = 0; i < md5.length; i++) {
				int val = md5[i] & 0xff;
				// Integer.toHexString drops a leading zero, so it is added back: byte 0x0a becomes
				// "0a", keeping the name at 32 characters.
				if (val < 16) {
					name.append("0");
				}
				name.append(Integer.toHexString(val));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name.toString();
	}

	/**
	 * The camera app can only write the full picture to shared storage; without it, take the
	 * thumbnail it returns instead.
	 */
	public static boolean isSaveThumbnail() {
		// True exactly when external storage is not mounted, the same test that sends rootPath to
		// the internal fallback.
		return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
