/*
 * Asks the cloud service to delete a camera, then reports the result to the caller's Handler as
 * one message with what 40215. deleteCamera builds the request parameters through
 * CameraCloudProtocol and posts them with HttpModel. The callback reposts after a 102 failure,
 * until the third failure. Any other reply is parsed by CameraCloudProtocolMsgReturn.DeleteCam.
 * param and httpModelCallBack are instance fields, so overlapping calls on one instance share
 * them.
 */
package iBV.setting.model;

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

public class Act6_1_SettingDeleteCameraModel{
	private String TAG = "Act6_1_SettingDeleteCameraModel";
	/**
	 * Counts HTTP failures. It lives on the instance and deleteCamera resets it on each call.
	 */
	private int			number				= 0;
	/**
	 * Kept on the instance so that each retry posts the same parameter map.
	 */
	private Map<String,String>	param;
	private HttpModelCallBack	httpModelCallBack;

	public void deleteCamera(final Context context,final Handler handler, String cmid, String enr)
	{
		// Resetting the count gives each call its own three attempts.
		number = 0;
		final HttpModel httpModel = HttpModel.getHttpModelInstance();
		// A single Message is filled in and sent at most once per call, from inside the callback.
		final Message message = new Message();
		message.what = 40215;
		CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(context, C.currentUserName, C.currentUserPWD);
		param = cameraCloudProtocol.DeleteCam(cmid, enr);
		httpModelCallBack = new HttpModelCallBack()
		{


			@Override
			public void returnMsg(Message msg)
			{
				Log.d(TAG, "MSG------"+msg.what);
				// 102: HTTP error, retried until the third failure
				if(msg.what == 102){
					number++;
					// Trace: the first failure sets number to 1 and reposts, the second sets it to
					// 2 and reposts, and the third sets it to 3 and sends arg1 102, so the request
					// is posted three times in all.
					if (number == 3)
					{
						message.arg1=102;
						message.obj=IbabyCommonModel.ErrorMessageByStyle(context,msg.arg1,
								msg.arg1, IbabyCommonModel.HTTPPROTOCOLCODE);
						handler.sendMessage(message);
					}else{
						httpModel.httpPostRequest(22,
								iBV.protocol.clould.CameraCloudProtocolUrl.deleteCam, param, httpModelCallBack);
					}
				}else{
					Log.d(TAG, "msg.obj--------"+msg.obj);
					number = 3;
					CameraCloudProtocolMsgReturn cpmr= new CameraCloudProtocolMsgReturn();
					float returnNum=cpmr.DeleteCam((String) msg.obj);
					Log.d(TAG, "returnNum--------"+returnNum);
					int type=C.getErrorStyle(returnNum);
					message.arg1=type;
					// The parsed float is truncated to an int for arg2; for example, 501.0 becomes
					// 501.
					message.arg2=(int)returnNum;
					Log.d(TAG, "type-----"+type);
					// When the style is 1, obj is left unset and only arg1 and arg2 carry the
					// result.
					if(type!=1){
						message.obj=IbabyCommonModel.ErrorMessageByStyle(context,message.arg2,
								message.arg1, IbabyCommonModel.HTTPPROTOCOLCODE);
					}
					handler.sendMessage(message);
				}
			}


		};
		httpModel.httpPostRequest(22,iBV.protocol.clould.CameraCloudProtocolUrl.deleteCam, param,
				httpModelCallBack);
	}

}
