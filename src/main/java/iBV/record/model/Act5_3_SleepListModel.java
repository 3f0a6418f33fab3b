/*
 * Reads the current camera's enr from the shared camera map in C and downloads sleep records with
 * the same three-attempt POST-and-Handler scheme as the other record models. It also turns pairs
 * of epoch-second timestamps into relative-date labels and sleep durations. getCountHour returns
 * hours, minutes and an end time in milliseconds, and showHour turns the first two into text.
 * getCameraR stores the last CameraInfo it found and its enr in fields, so later calls can return
 * that earlier value.
 */
package iBV.record.model;

import andon.common.C;
import andon.common.Log;
import andon.common.R;
import andon.http.HttpModel;
import andon.http.HttpModelCallBack;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import iBV.common.model.IbabyCommonModel;
import iBV.database.CameraInfo;
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Act5_3_SleepListModel {
	private HttpModelCallBack httpCallBack;
	private Context context;
	private String TAG = "Act5_3_SleepListModel:";
	private Map<String, CameraInfo> cameraInfoMap = new HashMap<String, CameraInfo>();
	private String cameraMac = "";
	/**
	 * Starts as an empty non-null CameraInfo and afterwards holds whatever the latest lookup
	 * returned.
	 */
	private CameraInfo cameraInfo = new CameraInfo();
	private String enr = "";
	private int number = 0;

	public Act5_3_SleepListModel(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 获取当前摄像头的enr
	 * 
	 * @return
	 */
	public String getCameraR() {
		// These are read again on every call. If the map is null or empty, cameraInfo keeps its
		// earlier value and that object's enr is returned. If the MAC is missing, get gives null
		// and the previously stored enr is returned, which is empty before any success.
		cameraInfoMap = C.cameraInfoList;
		cameraMac = C.currentCameraMac;
		if (cameraInfoMap != null && !cameraInfoMap.isEmpty()) {
			cameraInfo = cameraInfoMap.get(cameraMac);
		}
		if (cameraInfo == null) {
			Log.d(TAG + "getCameraR()", "没有找到摄像头：  cameraMac" + cameraMac);
			return enr;
		} else {
			enr = cameraInfo.getEnr();
			return enr;
		}
	}

	/**
	 * 获取睡眠记录
	 * 
	 * @param what
	 * @param handler
	 * @param parameter
	 */
	public void getSleepInfo_Http(int what, final Handler handler,
			final Map<String, String> parameter) {
		final HttpModel httpModel = HttpModel.getHttpModelInstance();
		final Message message = new Message();
		message.what = what;
		// Both the first request and every retry use index 31 and the sleepDownload URL; only the
		// parameters come from the caller.
		number = 0;
		httpCallBack = new HttpModelCallBack() {

			@Override
			public void returnMsg(Message msg) {
				Log.d(TAG + ":returnMsg(Message msg)", "msg.what =" + msg.what);
				// The first two 102 replies post again. The third sends arg1 102 with error text
				// built from the reply's arg1.
				if (msg.what == 102) {
					// 回复：请求超时，最多请求三次
					number++;
					if (number == 3) {
						message.arg1 = 102;
						message.obj = IbabyCommonModel.ErrorMessageByStyle(
								context, msg.arg1, msg.arg1,
								IbabyCommonModel.HTTPPROTOCOLCODE);
						handler.sendMessage(message);
					} else {
						httpModel
								.httpPostRequest(
										31,
										iBV.protocol.clould.CameraCloudProtocolUrl.sleepDownload,
										parameter, httpCallBack);

					}
				} else {
					// 请求完成
					number = 3;
					CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
					float returnNum = cpmr.SleepDownload((String) msg.obj);
					int type = C.getErrorStyle(returnNum);// 错误类型
					Log.d(TAG, "返回类型" + type);
					message.arg1 = type;
					message.arg2 = (int) returnNum;
					if (type == 1) {
						message.obj = cpmr.babySleepRecordLog;
					} else {
						// Code 237 shows the no-sleep-record text; other failures get error text
						// chosen by code and style.
						if (message.arg2 == 237) {
							message.obj = context.getResources().getString(
									R.string.no_sleep_record);
						} else {
							message.obj = IbabyCommonModel.ErrorMessageByStyle(
									context, message.arg2, message.arg1,
									IbabyCommonModel.HTTPPROTOCOLCODE);
						}
					}
					handler.sendMessage(message);
				}

			}
		};
		httpModel.httpPostRequest(31,
				iBV.protocol.clould.CameraCloudProtocolUrl.sleepDownload, parameter, httpCallBack);
	}

	/**
	 * 计算日期
	 * 
	 * @param time
	 * @param time_now
	 * @return
	 */
	public String getDate(long time, long time_now, Context context) {
		// Strings come from the context passed in here, not the one held by the instance.
		long startTime = time == 0 ? System.currentTimeMillis() : time * 1000;
		long endTime = time_now == 0 ? System.currentTimeMillis()
				: time_now * 1000;

		Calendar create_calendar = Calendar.getInstance();
		create_calendar.setTimeInMillis(startTime);
		Calendar now_calendar = Calendar.getInstance();
		now_calendar.setTimeInMillis(endTime);
		int year = now_calendar.get(Calendar.YEAR)
				- create_calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, but only the difference is used, so the offset cancels.
		int moth = now_calendar.get(Calendar.MONTH)
				- create_calendar.get(Calendar.MONTH);
		int day = now_calendar.get(Calendar.DATE)
				- create_calendar.get(Calendar.DATE);
		// Borrows like a date difference, so Mar 31 to Apr 1 is 0 months and 1 day.
		if (day < 0) { day += create_calendar.getActualMaximum(Calendar.DAY_OF_MONTH); moth--; }
		if (moth < 0) { moth += 12; year--; }
		Log.e(TAG, "开始时间==" + startTime + " 目前时间===" + endTime + "    year="
				+ year + "    moth" + moth + "   day" + day);

		String resultTime = "";
		// This checks years, then months, then days of the difference, and the first positive one
		// decides the text. For example, 23:00 one day to 01:00 the next gives day 1, so it reads
		// "Yesterday".
		if (year > 0) {
			// The count is prefixed to the resource text, with the plural string above 1. For
			// example, year 2 gives "2" followed by years_ago.
			if (year > 1) {
				resultTime = year
						+ context.getResources().getString(R.string.years_ago);
			} else {
				resultTime = year
						+ context.getResources().getString(R.string.year_ago);
			}
		} else if (moth > 0) {
			if (moth > 1) {
				resultTime = moth
						+ context.getResources()
								.getString(R.string.moths_ago);
			} else {
				resultTime = moth
						+ context.getResources().getString(R.string.moth_ago);
			}
		} else if (day > 0) {
			if (day == 1) {
				resultTime = context.getResources().getString(
						R.string.Yesterday);
			} else {
				resultTime = day
						+ context.getResources().getString(R.string.days_ago);
			}
		} else {
			resultTime = context.getResources().getString(R.string.Today);
		}

		return resultTime;
	}

	/**
	 * 计算睡眠时间
	 * 
	 * @param time
	 * @param time_now
	 */
	public long[] getCountHour(long time, long time_now) {
		Log.d(TAG + ":getCountHour", "startTime = " + time + "===========endTime = " + time_now + "=======差=" + (time_now - time));

		// Slot 0 holds hours, slot 1 minutes, and slot 2 the start time plus those hours and
		// minutes in milliseconds.
		long[] hour_min = new long[3];
		long startTime = time == 0 ? System.currentTimeMillis() : time * 1000;
		long endTime = time_now == 0 ? System.currentTimeMillis()
				: time_now * 1000;
		long etween = endTime - startTime;

		Calendar create_calendar = Calendar.getInstance();
		create_calendar.setTimeInMillis(startTime);
		Calendar now_calendar = Calendar.getInstance();
		now_calendar.setTimeInMillis(endTime);
		// This subtracts clock fields and borrows downward. For example, 01:10:50 to 03:05:20
		// gives hour 2, min -5, sec -30. That becomes sec 30, min -6, then min 54, hour 1. An end
		// past midnight adds a day's hours: 22:30 to 06:30 gives -16 + 24 = 8.
		int hour = now_calendar.get(Calendar.HOUR_OF_DAY)
				- create_calendar.get(Calendar.HOUR_OF_DAY);
		// Only the hour, minute and second fields are compared; calendar dates count only through
		// this 24-hour wrap.
		if (hour < 0) hour += 24;
		int min = now_calendar.get(Calendar.MINUTE)
				- create_calendar.get(Calendar.MINUTE);
		int sec = now_calendar.get(Calendar.SECOND)
				- create_calendar.get(Calendar.SECOND);
		if (sec <0) {
			sec = sec + 60;
			min--;
		}
		// Minutes borrow only when an hour is available. With hour 0 and min -5, for example from
		// 03:10 to 03:05, min stays negative and is stored as 0 below.
		if (min < 0) {
			if (hour > 0) {
				min = min + 60;
				hour--;
			}
		}

		Log.d(TAG, "hour == " + hour);
		Log.d(TAG, "min == " + min);
		Log.d(TAG, "sec == " + sec);
		if (hour > 0) {
			hour_min[0] = hour;
		} else {
			hour_min[0] = 0;
		}
		if (min > 0) {
			hour_min[1] = min;
		} else {
			hour_min[1] = 0;
		}
		// 超过45秒按一分钟计
		if(sec > 45){
			// Rounding uses the seconds after borrowing. 1h 20m 50s gives hours 1 and minutes 21.
			hour_min[1] = hour_min[1] + 1;
		}
		// The end time is rebuilt from the rounded values, so it can differ from endTime by the
		// dropped or added seconds. For 1h 21m it is start + 4,860,000 ms.
		hour_min[2] = startTime + hour_min[0]*60*60*1000 + hour_min[1]*60*1000;
		Log.d(TAG, "StartTime=====>>" + startTime +"   endTime===>>" + hour_min[2]);
		return hour_min;
	}

	/**
	 * Picks singular or plural resource text for each unit. Hour 1 and min 2 gives "1" + hour_and
	 * + "2" + mins. If neither value is positive, the result is an empty string.
	 */
	public String showHour(long hour, long min, Context context) {
		String hour_min_text = "";
		if (hour > 0 && min > 0) {
			if (hour > 1 && min > 1) {
				hour_min_text = hour
						+ context.getResources().getString(R.string.hours_and)
						+ min
						+ context.getResources().getString(R.string.mins);
			} else if (hour > 1) {
				hour_min_text = hour
						+ context.getResources().getString(R.string.hours_and)
						+ min
						+ context.getResources().getString(R.string.min);
			} else if (min > 1) {
				hour_min_text = hour
						+ context.getResources().getString(R.string.hour_and)
						+ min
						+ context.getResources().getString(R.string.mins);
			} else {
				hour_min_text = hour
						+ context.getResources().getString(R.string.hour_and)
						+ min
						+ context.getResources().getString(R.string.min);
			}
		} else if (hour > 0) {
			if (hour > 1) {
				hour_min_text = hour
						+ context.getResources().getString(R.string.hours);
			} else {
				hour_min_text = hour
						+ context.getResources().getString(R.string.hour);
			}
		} else if (min > 0) {
			if (min > 1) {
				hour_min_text = min
						+ context.getResources().getString(R.string.mins);
			} else {
				hour_min_text = min
						+ context.getResources().getString(R.string.min);
			}
		}
		return hour_min_text;
	}
}
