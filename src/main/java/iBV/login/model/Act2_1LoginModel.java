/*
 * Sends a login request to the cloud over HTTP POST and reports the outcome to the caller's
 * Handler as one Message whose what is 20040. The anonymous callback turns the HTTP layer's result
 * (101 with response text, 102 with a code in arg1) into arg1 = error style, arg2 = returned
 * number, and obj = error text whenever the style is not 1. loginRetMsg supplies the extra text
 * appended to that error. getDefaultUserInfo reads a stored user from the local database. The Test
 * methods post fixed messages to a handler without making any request.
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
import iBV.database.DB_UserInfo;
import iBV.database.DataBaseOperator;
import iBV.database.UserInfo;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.util.Map;

public class Act2_1LoginModel {
	
	/**
	 * The tag is joined directly to a method name with no separator, so log tags read like
	 * "iBV.login.modelLoginReqest".
	 */
	private String TAG = "iBV.login.model";
	
	public Act2_1LoginModel(){
	}
	
	public void loginReqest(Context context,DB_UserInfo userInfo,Handler loginHander){
		Log.d(TAG +"LoginReqest","start ");		
		// The message is final so the callback, which runs after httpPostRequest is issued, fills
		// in and sends this same instance; the catch block reuses it too.
		final Message loginMessage = new Message();
		// login result message
		loginMessage.what= 20040;
		try {
			
			HttpModelCallBack httpModelCallBack = new HttpModelCallBack(){
				@Override
				public void returnMsg(Message msg) {
					if(msg!=null){
						// 101: http response received, 102: no response
						if(msg.what==101){
							Log.d(TAG +"LoginReqest msg.obj", (String)msg.obj);
							CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
							// The parsed result is a float but arg2 holds it cast to int, so 204.0
							// becomes 204.
							float returnedNum  = cpmr.UserLogin((String)msg.obj);
							int styleNum = C.getErrorStyle(returnedNum);
							loginMessage.arg1 =styleNum;
							loginMessage.arg2 =(int)returnedNum;
							// When the style is 1 nothing is put in obj, so the handler gets obj
							// == null along with arg1 1.
							if(styleNum!=1){// 验证未通过就弹出错误信息
								String errorCode = IbabyCommonModel.ErrorMessageByStyle(context,returnedNum,styleNum,IbabyCommonModel.HTTPPROTOCOLCODE);
								String  errorMsg = loginRetMsg(context,returnedNum);
								// Only a non-empty specific message is appended, giving text of
								// the form "generic:specific"; for any number other than 204 the
								// generic text stands alone.
								if(!"".equals(errorMsg)){
									errorCode +=":"+errorMsg;
								}
								loginMessage.obj = errorCode;
							}
							loginHander.sendMessage(loginMessage);
							Log.d(TAG +"RegisterRequest sendMessage", "message has been send");
						}else if(msg.what==102){
							// For no response, arg1 is forced to 102 and arg2 carries the code the
							// HTTP layer put in its own arg1.
							loginMessage.arg1 =102;
							loginMessage.arg2 =msg.arg1;
							loginMessage.obj = IbabyCommonModel.ErrorMessageByStyle(context,msg.arg1,102,IbabyCommonModel.HTTPPROTOCOLCODE);
							loginHander.sendMessage(loginMessage);
						}
					}			
				}
			};			
			
			// A null user name or password throws here. The catch below logs it and sends a
			// "no response" message to the handler.
			CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(context,userInfo.getUserName().trim(),userInfo.getUserPwd().trim());
			int requestType = 4;
			String urlString = iBV.protocol.clould.CameraCloudProtocolUrl.verify;
			Map<String,String> parmas = cameraCloudProtocol.UserLogin();
			HttpModel.getHttpModelInstance()
						.httpPostRequest(requestType,
							urlString,
							parmas,
							httpModelCallBack);			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + " LoginRequest", "catch exception");
			// Unless the callback already ran, arg2 has not been set here, so ErrorMessageByStyle
			// is passed the Message default of 0.
			loginMessage.arg1 =102;
			loginMessage.obj = IbabyCommonModel.ErrorMessageByStyle(context,loginMessage.arg2,102,IbabyCommonModel.HTTPPROTOCOLCODE);
			loginHander.sendMessage(loginMessage);
		}
	}
	
	/**
	 * Returns the incorrect email or password string for 204 and "" for every other value; callers
	 * test for "" to decide whether to append.
	 */
	public String loginRetMsg(Context context,float retNum){
		Log.d(TAG + "LoginRetMsg", "start");
		String retMsg = "";				
		if(retNum==204.0F){
			retMsg = context.getResources().getString(R.string.email_or_pwd_incorrect);
		}
			
		return retMsg;
	}
	
	/**
	 * The exception is only printed, so a failed lookup and a missing user both come back as null
	 * and callers must check for it.
	 */
	public DB_UserInfo getDefaultUserInfo(Context context,String userName){
		Log.d(TAG + "GetDefaultUserInfo", "start");
		DB_UserInfo db_userInfo =null;
		try {
			DataBaseOperator operator = new DataBaseOperator(context);
			db_userInfo = operator.getCurrentUserInfo(userName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db_userInfo;
	}
	
	
	/**
	 * Posts arg1 1 and arg2 101 with no request. loginRetMsg(101) returns "", so obj is never set
	 * and the computed error text is not sent.
	 */
	public void TestLogin(Context context,DB_UserInfo userInfo, Handler loginHander) {
		Log.d("TestLogin start", "======================");	
		final Message loginMessage = new Message();
		loginMessage.what= 20040;
		
		loginMessage.arg1 =1;
		loginMessage.arg2 =101;
		String errorMessage = IbabyCommonModel.ErrorMessageByStyle(context,204.0F,2,IbabyCommonModel.HTTPPROTOCOLCODE);
		String  errorMsg = loginRetMsg(context,101.0F);
		if(!"".equals(errorMsg)){
			errorMessage +=":"+errorMsg;
			loginMessage.obj = errorMessage;
		}
		loginHander.sendMessage(loginMessage);

		Log.d("TestLogin end", "======================");

	}
	

	/**
	 * Posts what 20030 with a new, empty UserInfo as obj; context and userName are not read.
	 */
	public void TestUpdateUserProfile(Context context,String userName, Handler handler) {
		Log.d("TestLogin start", "======================");	
		final Message loginMessage = new Message();
		loginMessage.what= 20030;
		loginMessage.arg1 =1;
		loginMessage.arg2 =100;
		UserInfo userInfo = new UserInfo();
		loginMessage.obj = userInfo;
		handler.sendMessage(loginMessage);
		Log.d("TestUpdateUserProfile end", "======================");

	}
	

	/**
	 * Posts what 40290 with arg1 1, arg2 100 and an empty string in obj.
	 */
	public void TestUpdateBirthday(Context context,Handler handler) {
		Log.d("TestLogin start", "======================");	
		final Message loginMessage = new Message();
		loginMessage.what= 40290;
		loginMessage.arg1 =1;
		loginMessage.arg2 =100;
		loginMessage.obj = "";
		handler.sendMessage(loginMessage);
		Log.d("TestUpdateBirthday end", "======================");

	}
	
}
