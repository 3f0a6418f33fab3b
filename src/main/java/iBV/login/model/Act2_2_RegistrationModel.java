/*
 * Registers a new account with an email and password over HTTP POST and reports the result to
 * registerHandler as a Message whose what is 20010. The anonymous callback parses the response
 * into a return number and error style. It puts both in arg1 and arg2 and builds error text in obj
 * when the style is not 1. RegisterRetMsg adds a specific reason for a known return number.
 * TestRegister posts a fixed message without a request.
 */
package iBV.login.model;

import andon.common.C;
import andon.common.Log;
import andon.common.R;
import andon.http.HttpModel;
import andon.http.HttpModelCallBack;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import iBV.common.model.IbabyCommonModel;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.util.Map;

public class Act2_2_RegistrationModel {
	
	private String TAG ="Act2_2_RegistrationModel";
	
	public Act2_2_RegistrationModel(){
		
	}
	
	public void RegisterRequest(Context context,String email,String password,Handler registerHandler){
		Log.d(TAG +"RegisterRequest","start");
		
		// Final so the callback, which runs after the request is issued, fills in and sends this
		// same instance.
		final Message registerMessage = new Message();
		// registration result message
		registerMessage.what= 20010;
		try {
			HttpModelCallBack httpModelCallBack = new HttpModelCallBack(){
				@Override
				public void returnMsg(Message msg) {					
					if(msg!=null){
						// 101: http response received, 102: no response
						if(msg.what==101){
							Log.d(TAG +"RegisterRequest msg.obj", (String)msg.obj);
							CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
							// Example: a parsed 201.0 gives arg2 201, and RegisterRetMsg then
							// appends the email-in-use text after a colon.
							float returnedNum  = cpmr.userRegister((String)msg.obj);
							Log.d("returnedNum", returnedNum+"");
							int styleNum = C.getErrorStyle(returnedNum);
							registerMessage.arg1 =styleNum;
							registerMessage.arg2 =(int)returnedNum;
							if(styleNum!=1){// 验证未通过就弹出错误信息
								String errorCode = IbabyCommonModel.ErrorMessageByStyle(context,returnedNum,styleNum,IbabyCommonModel.HTTPPROTOCOLCODE);
								String  errorMsg = RegisterRetMsg(context,returnedNum);
								if(!"".equals(errorMsg)){
									errorCode +=":"+errorMsg;
								}
								registerMessage.obj = errorCode;
							}
							registerHandler.sendMessage(registerMessage);
							Log.d(TAG +"RegisterRequest sendMessage", "message has been send");
						}else if(msg.what==102){
							registerMessage.arg1 =102;
							// No response: arg1 is 102 and arg2 takes the HTTP layer's code from
							// msg.arg1.
							registerMessage.arg2 =msg.arg1;
							registerMessage.obj = IbabyCommonModel.ErrorMessageByStyle(context,msg.arg1,102,IbabyCommonModel.HTTPPROTOCOLCODE);
							registerHandler.sendMessage(registerMessage);
						}
					}					
				}
			};		
			
			
			// The protocol object is built from the email alone; the password only reaches the
			// request through userRegister below.
			CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(context,email);
			int requestType = 1;
			String urlString = iBV.protocol.clould.CameraCloudProtocolUrl.register;
			Map<String,String> parmas = cameraCloudProtocol.userRegister(email,password);
			HttpModel.getHttpModelInstance()
						.httpPostRequest(requestType,
							urlString,
							parmas,
							httpModelCallBack);
		} catch (Exception e) {
			// Only logs, so a setup failure leaves the handler without any 20010 message.
			e.printStackTrace();
			Log.e(TAG + " RegisterRequest", "catch exception");
		}
	}
	
	/**
	 * Only 201 maps to text (email already in use); every other number gives "", which callers
	 * treat as nothing to append.
	 */
	public String RegisterRetMsg(Context context,float retNum){
		Log.d(TAG + "ForgetRetMessage", "start");
		String retMsg = "";
		if(retNum==201.0F){
			retMsg = context.getResources().getString(R.string.Email_already_in_use);
		}
		
		Log.d("errorMessage===>>", retMsg);
		return retMsg;		
	}


	/**
	 * Posts arg1 1 and arg2 100 without a request. RegisterRetMsg(100) returns "", so obj stays
	 * null and the generic text built above is not sent.
	 */
	public void TestRegister(Context context, String email, Handler mHandler) {
		Log.d("TestRegister start", "======================");	
		final Message loginMessage = new Message();
		loginMessage.what= 20010;
		loginMessage.arg1 =1;
		loginMessage.arg2 =100;
		String errorMessage = IbabyCommonModel.ErrorMessageByStyle(context,loginMessage.arg1,loginMessage.arg2,IbabyCommonModel.HTTPPROTOCOLCODE);
		String  errorMsg = RegisterRetMsg(context,loginMessage.arg2);
		if(!"".equals(errorMsg)){
			errorMessage +=":"+errorMsg;
			loginMessage.obj = errorMessage;
		}
		mHandler.sendMessage(loginMessage);
		Log.d("TestRegister end", "======================");
	}
	

	
}
