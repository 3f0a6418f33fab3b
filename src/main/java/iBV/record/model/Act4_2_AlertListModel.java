/*
 * Sends an alarm-log request through the shared HttpModel and reports the result to the caller's
 * Handler as a single Message. It also turns epoch-second timestamps into day labels and clock
 * times for display. requestAlarmRecord installs a callback that posts the same request again on a
 * what 102 reply, up to a third such reply. Any other reply is parsed by
 * CameraCloudProtocolMsgReturn.AlarmLog and classified by C.getErrorStyle. The outcome goes in the
 * Message: the error style in arg1, the return code in arg2, and the parsed log or error text in
 * obj.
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
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Builds the alarm record list request and formats alarm times. The retry counter lives on the
 * instance and restarts with every request this object sends.
 */
public class Act4_2_AlertListModel {
	private Context context;
	private HttpModelCallBack httpCallBack;

	private String TAG = "Act4_2_AlertListModel";
	/**
	 * Counts what 102 replies for the request in progress; it is reset before each send and set to
	 * 3 once a reply has been parsed.
	 */
	private int number = 0;

	public Act4_2_AlertListModel(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 请求报警记录
	 * 
	 * @param index
	 * @param handler
	 * @param indenIndex
	 * @param url
	 * @param parameter
	 */
	public void requestAlarmRecord(int index, final Handler handler,
			final int indenIndex, final String url,
			final Map<String, String> parameter) {
		final HttpModel httpModel = HttpModel.getHttpModelInstance();
		// Only one Message is built per request, and it is sent once at the end; what carries the
		// caller's index so its handler can tell requests apart.
		final Message message = new Message();
		message.what = index;
		number = 0;
		httpCallBack = new HttpModelCallBack() {

			@Override
			public void returnMsg(Message msg) {
				Log.d(TAG, "msg.what-----------" + msg.what);
				// The first two 102 replies post again with the same index, url and parameters.
				// The third sends the Message with arg1 102 and error text built from the reply's
				// arg1.
				if (msg.what == 102) {
					// 超时，最多请求三次
					number++;
					if (number == 3) {
						message.arg1 = 102;
						message.obj = IbabyCommonModel.ErrorMessageByStyle(
								context, msg.arg1, msg.arg1,
								IbabyCommonModel.HTTPPROTOCOLCODE);
						handler.sendMessage(message);
					} else {
						httpModel.httpPostRequest(indenIndex, url, parameter,
								httpCallBack);
					}
				} else {
					// 请求完成
					number = 3;
					CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
					// The reply body is read as a String and turned into a numeric code; arg2
					// keeps it cast to int, so any fraction is dropped.
					float returnNum = cpmr.AlarmLog((String) msg.obj);
					Log.i(TAG, "returnNum------" + returnNum);

					int type = C.getErrorStyle(returnNum);
					Log.i(TAG, "type------" + type);
					message.arg1 = type;
					message.arg2 = (int) returnNum;
					if (type == 1) {
						message.obj = cpmr.camAlarmLog;
					} else {
						// Code 228 shows the no-alarm-record text instead of the generic error
						// text chosen by style and code.
						if (message.arg2 == 228) {
							message.obj = context.getResources().getString(
									R.string.no_aler_trecord);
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
		httpModel.httpPostRequest(indenIndex, url, parameter, httpCallBack);
	}

	/**
	 * 计算报警日期
	 * 
	 * @param time
	 * @param time_now
	 * @return
	 */
	public String getDate(long time, long time_now) {

		// Both inputs are in seconds and are scaled to milliseconds; 0 in either means the current
		// time.
		long startTime = time == 0 ? System.currentTimeMillis() : time * 1000;
		long endTime = time_now == 0 ? System.currentTimeMillis()
				: time_now * 1000;

		Calendar create_calendar = Calendar.getInstance();
		create_calendar.setTimeInMillis(startTime);
		Calendar now_calendar = Calendar.getInstance();
		now_calendar.setTimeInMillis(endTime);
		// Year, month and day fields are subtracted separately with no borrowing. So the last day
		// of one month to the first of the next gives moth 1 and shows the date, not Yesterday. A
		// start later in the same month than the end gives a negative day and shows Today.
		int year = now_calendar.get(Calendar.YEAR)
				- create_calendar.get(Calendar.YEAR);
		int moth = (now_calendar.get(Calendar.MONTH) + 1)
				- (create_calendar.get(Calendar.MONTH) + 1);
		int day = now_calendar.get(Calendar.DATE)
				- create_calendar.get(Calendar.DATE);

		SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy");
		Date date = new Date(startTime);
		Log.e(TAG, "报警时间==" + startTime);
		String resultTime = "";
		// The first three branches give the same output: a "MMM dd,yyyy" date in the default
		// locale.
		if (year > 0) {
			resultTime = format.format(date);
		} else if (moth > 0) {
			resultTime = format.format(date);
		} else if (day > 1) {
			resultTime = format.format(date);
		} else if (day == 1) {
			resultTime = context.getResources().getString(R.string.Yesterday);
		} else {
			resultTime = context.getResources().getString(R.string.Today);
		}
		return resultTime;
	}

	/**
	 * 将月份转为英语
	 * 
	 * @param moth
	 * @return
	 */
	private String monthInEnglish(int moth) {
		// Maps 1 to 12 onto English month names; any other value returns an empty string.
		String month = "";
		switch (moth) {
		case 1:
			month = "January";
			break;
		case 2:
			month = "February";
			break;
		case 3:
			month = "March";
			break;
		case 4:
			month = "April";
			break;
		case 5:
			month = "May";
			break;
		case 6:
			month = "June";
			break;
		case 7:
			month = "July";
			break;
		case 8:
			month = "August";
			break;
		case 9:
			month = "September";
			break;
		case 10:
			month = "October";
			break;
		case 11:
			month = "November";
			break;
		case 12:
			month = "December";
			break;
		}
		return month;
	}

	/**
	 * 计算类型（声音/移动）
	 * 
	 * @param type
	 * @return
	 */
	public String getType(int type) {
		// Only 1 yields "Motion"; every other value, including 0 and negatives, yields "Sound".
		if (type == 1) {
			return "Motion";
		} else {
			return "Sound";
		}
	}

	/**
	 * 计算报警时间
	 * 
	 * @param time
	 * @return
	 */
	public String getTime(long time) {
		// Takes seconds, with 0 meaning now, and formats a 24-hour "HH:mm" clock time in the
		// device's default time zone.
		long startTime = time == 0 ? System.currentTimeMillis() : time * 1000;
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		format.format(new Date(startTime));
		return format.format(new Date(startTime));
	}
}
