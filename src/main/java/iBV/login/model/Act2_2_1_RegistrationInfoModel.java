/*
 * Sends a baby-add request carrying a birthday and reports the result to registerHandler as a
 * Message whose what is 40270. The request is signed with the user name and password held in C's
 * static fields, not with parameters. The callback maps HTTP result 101 to a parsed return number
 * and error style, and maps 102 to a no-response error. Error text comes from ErrorMessageByStyle
 * plus addBabyRetMsg.
 */
package iBV.login.model;

import andon.common.C;
import andon.common.Log;
import andon.http.HttpModel;
import andon.http.HttpModelCallBack;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import iBV.common.model.IbabyCommonModel;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.util.Map;

public class Act2_2_1_RegistrationInfoModel {
	
	private String TAG ="Act2_2_1_RegistrationInfoModel";
	
	public Act2_2_1_RegistrationInfoModel(){
	}
	
	public void addBabyBirthdyRequest(Context context,final String birthday,Handler registerHandler){
		Log.d(TAG +"AddBabyBirthdyRequest","start");
		
		// Final so the callback, which runs after the request is issued, can fill in and send this
		// instance.
		final Message addBabyBirthdayMessage = new Message();
		// add baby birthday result message
		addBabyBirthdayMessage.what= 40270;
		try {
			HttpModelCallBack httpModelCallBack = new HttpModelCallBack(){
				@Override
				public void returnMsg(Message msg) {
					if(msg!=null){
						// 101: http response received, 102: no response
						if(msg.what==101){
							Log.d(TAG +"RegisterRequest msg.obj", (String)msg.obj);
							CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
							// The return number is parsed from the response text; arg2 keeps its
							// int cast.
							float returnedNum  = cpmr.BabyAdd((String)msg.obj);
							Log.d("returnedNum", returnedNum+"");
							int styleNum = C.getErrorStyle(returnedNum);
							addBabyBirthdayMessage.arg1 =styleNum;
							addBabyBirthdayMessage.arg2 =(int)returnedNum;
							if(styleNum!=1){// 验证未通过就弹出错误信息
								String errorCode = IbabyCommonModel.ErrorMessageByStyle(context,returnedNum,styleNum,IbabyCommonModel.HTTPPROTOCOLCODE);
								String  errorMsg = addBabyRetMsg(context,returnedNum);
								if(!"".equals(errorMsg)){
									errorCode +=":"+errorMsg;
								}
								addBabyBirthdayMessage.obj = errorCode;
							}
							registerHandler.sendMessage(addBabyBirthdayMessage);
							Log.d(TAG +"AddBabyBirthdayRequest sendMessage", "message has been send");
						}else if(msg.what==102){
							addBabyBirthdayMessage.arg1 =102;
							addBabyBirthdayMessage.arg2 =msg.arg1;
							// The HTTP layer's code arrives in msg.arg1 and is moved to arg2,
							// while arg1 becomes 102.
							addBabyBirthdayMessage.obj = IbabyCommonModel.ErrorMessageByStyle(context,msg.arg1,102,IbabyCommonModel.HTTPPROTOCOLCODE);
							registerHandler.sendMessage(addBabyBirthdayMessage);
						}
					}			
				}
			};			
			
			// C.currentUserName and C.currentUserPWD must already hold the active account when
			// this runs, since they are read here rather than passed in.
			CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(context,C.currentUserName,C.currentUserPWD);
			int requestType = 27;
			String urlString = iBV.protocol.clould.CameraCloudProtocolUrl.babyAdd;
			Map<String,String> parmas = cameraCloudProtocol.BabyAdd(birthday);
			HttpModel.getHttpModelInstance()
			.httpPostRequest(requestType,
					urlString,
					parmas,
					httpModelCallBack);

		} catch (Exception e) {
			// The catch only logs, so when setup fails the handler never gets a 40270 message.
			e.printStackTrace();
			Log.e(TAG + " AddBabyBirthdayRequest", "catch exception");
		}
	}
	
	

	/**
	 * Returns "" for every number, so the suffix check in the callback never appends anything and
	 * obj carries only the generic text.
	 */
	public String addBabyRetMsg(Context context,float retNum){
		Log.d(TAG + "AddBabyRetMsg", "start");
		String retMsg = "";
		return retMsg;	
	}
	
}
