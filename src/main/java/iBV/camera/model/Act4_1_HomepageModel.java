/*
 * Uploads sleep data by HTTP POST with up to three attempts and reports the outcome to the
 * caller's Handler. It also turns a seconds timestamp into an hours/minutes/seconds gap from now.
 * setSleepInfo_Http builds one Message whose what is the caller's index, and its callback fills
 * arg1, arg2 and obj before sending it. The request state lives in instance fields, so only one
 * upload per instance should run at a time.
 */
package iBV.camera.model;

import andon.common.C;
import andon.common.Log;
import andon.http.HttpModel;
import andon.http.HttpModelCallBack;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import iBV.common.model.IbabyCommonModel;
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.util.Calendar;
import java.util.Map;

public class Act4_1_HomepageModel { 
	private HttpModel httpModel;
	private HttpModelCallBack httpCallBack;
	private String TAG ="Act4_1_HomepageModel";
	/**
	 * Attempt counter shared with the callback; the value 3 marks the upload as finished.
	 */
	private int number = 0;
	/**
	 * 上传睡眠信息，结果通过handler返回
	 * @param context
	 * @param index
	 * @param handler
	 * @param parameter
	 */	
	public void setSleepInfo_Http(final Context context, int index,final Handler handler,final Map<String, String> parameter){
		
		final String url = iBV.protocol.clould.CameraCloudProtocolUrl.sleepUpload;
		
		httpModel = HttpModel.getHttpModelInstance();
		number = 0;
		
		/**
		判断请求是否成功，不成功最多执行三次
		*/
		final Message message = new Message();
		message.what = index;
		// Kept in a field because each retry posts with this same callback from inside itself.
		httpCallBack = new HttpModelCallBack(){

			@Override
			public void returnMsg(Message msg) {
				Log.d(TAG+":returnMsg(Message msg)", "msg.what = "+msg.what);
				// 101 is handled as a reply from the server; any other value counts as a failed
				// attempt.
				if(msg.what == 101){
					
					CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
					float returnNum = cpmr.SleepUpload((String)msg.obj);
					Log.d(TAG+":returnMsg(Message msg)", "returnNum"+returnNum);
					int type = C.getErrorStyle(returnNum);//获取当前系列返回值是否成功（包括错误和成功）
					Log.d(TAG+":returnMsg(Message msg)", "type"+type);
					// arg1 holds the style from C.getErrorStyle and arg2 the truncated return
					// value. obj gets an error text only when the style is not 1.
					message.arg1 = type;
					message.arg2 = (int)returnNum;
					if(type != 1){
						message.obj = IbabyCommonModel.ErrorMessageByStyle(context, message.arg2,message.arg1,IbabyCommonModel.HTTPPROTOCOLCODE);	
					}
					number = 3;
					handler.sendMessage(message);
				}else{
					number++;
					
					
					// Trace: the first post fails, number becomes 1 and the request is reposted;
					// the second fails and number becomes 2; the third fails and number becomes 3.
					// So at most three posts go out before arg1 = 102 is reported, with arg2 left
					// at 0.
					if(number == 3){
						message.arg1 = 102;
						message.obj = IbabyCommonModel.ErrorMessageByStyle(context, message.arg1,message.arg1,IbabyCommonModel.HTTPPROTOCOLCODE);
						handler.sendMessage(message);
					}else{
						httpModel.httpPostRequest(30,url, parameter, httpCallBack);
					}					
				}				
			}						
		};
		
		
		httpModel.httpPostRequest(30,url, parameter, httpCallBack);
	}
	/**
	 * 获取当前时间距离上一次时间
	 * @param ts
	 * @return   int[] 返回对象   0  小时     1   分钟       2  秒
	 */
	public int[] getTime(long ts){
		int[] returnTime = new int[3];
		ts = ts * 1000;
		long nowTime = System.currentTimeMillis();
		// A timestamp later than now skips the block and yields {0, 0, 0}.
		if(nowTime >= ts){
			Calendar  ts_Calendar = Calendar.getInstance(); 
	
			ts_Calendar.setTimeInMillis(ts); 
			Calendar  now_Calendar = Calendar.getInstance(); 
			now_Calendar.setTimeInMillis(nowTime); 
			
			// Only clock fields are subtracted, with borrows fixing negatives. For ts 10:59:50 and
			// now 12:00:10: hour 2, min -59, sec -40; the seconds borrow gives sec 20 and min -60;
			// the minutes borrow gives min 0 and hour 1, so the result is {1, 0, 20}.
			int hour = now_Calendar.get(Calendar.HOUR_OF_DAY)-ts_Calendar.get(Calendar.HOUR_OF_DAY);
			
			int min = now_Calendar.get(Calendar.MINUTE)-ts_Calendar.get(Calendar.MINUTE);
			int sec = now_Calendar.get(Calendar.SECOND)-ts_Calendar.get(Calendar.SECOND);
			
			Log.d(TAG, " now_Calendar   day="+now_Calendar.get(Calendar.HOUR_OF_DAY)+"   min="+now_Calendar.get(Calendar.MINUTE)+"  sec="+now_Calendar.get(Calendar.SECOND));
			Log.d(TAG, " ts_Calendar   day="+ts_Calendar.get(Calendar.HOUR_OF_DAY)+"   min="+ts_Calendar.get(Calendar.MINUTE)+"  sec="+ts_Calendar.get(Calendar.SECOND));
			Log.d(TAG+"getTime==", "ts ="+ts+" nowTime ="+nowTime+"   hour==="+hour+"   min===="+min+"   sec==="+ sec); 
			if(sec<0){
				sec =sec+60;
				min--;
			} 	
			returnTime[2] = sec;
			if(min<0){
				min = min+60;
				hour--;
			}
			returnTime[1] = min;
			// Whole days are not counted. A negative hour, as when ts falls on an earlier day at a
			// later clock hour, becomes 0.
			if(hour<0){
				hour=0;
			}
			returnTime[0] = hour;
		}
		
		return returnTime;
	}

}
