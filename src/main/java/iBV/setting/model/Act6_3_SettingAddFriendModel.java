/*
 * Sends camera-sharing requests to the cloud service and reports each result to the caller's
 * Handler as one Message. Both request methods first check their string arguments with
 * C.isStrNotNull and do nothing if any check fails. They then build a Message with a fixed what
 * code and register an HttpModelCallBack that parses the reply and fills arg1, arg2 and obj. The
 * fields from CameraCloudProtocol are posted through the shared HttpModel. The companion RetMsg
 * methods turn selected server numbers into extra localized text, which is joined after the
 * generic error text with ':'.
 */
package iBV.setting.model;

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

public class Act6_3_SettingAddFriendModel {


	private static final String TAG = "Act6_3_SettingAddFriendModel";
	
	/**
	 * sharecamRequestRequest 共享摄影机请求
	 * @param context
	 * @param handler
	 * @param cmid 设备ID
	 * @param enr 认证码
	 * @param shareUser 对方（朋友）ID
	 */
	public void sharecamRequestRequest(final Context context, final Handler handler,
			String cmid, String enr, String shareUser) {	
		
		Log.d("Act6_3_SettingAddFriendModel Act6_3_SettingAddFriendModel","begin");
		// If any of the three strings fails C.isStrNotNull, no request is made and the handler
		// never receives a Message.
		if (C.isStrNotNull(cmid) && C.isStrNotNull(enr)
				&& C.isStrNotNull(shareUser)) {

			final Message sharecamMessage = new Message();
			sharecamMessage.what = 40110;

			try {
				HttpModelCallBack httpModelCallBack = new HttpModelCallBack() {

					// 回调的实际实现，在该回调里面解析服务器返回的数据
					@Override
					public void returnMsg(Message msg) {

						if (msg != null) {
							// 正确情况的返回消息
							if (msg.what == 101) {

								CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
								// ShareCam parses the reply text; on success the same instance's
								// shareUser field is placed in obj below.
								float returnedNum = cpmr
										.ShareCam((String) msg.obj);
								int errorStyle = C.getErrorStyle(returnedNum);
								sharecamMessage.arg1 = errorStyle;
								// arg2 holds the server number cast to int, so any fraction is
								// dropped.
								sharecamMessage.arg2 = (int) returnedNum;

								// errorStyle不为1时为错误，将错误信息放入消息体的obj里面
								if (errorStyle != 1) {
									String errorCode = IbabyCommonModel
											.ErrorMessageByStyle(
													context,
													returnedNum,
													errorStyle,
													IbabyCommonModel.HTTPPROTOCOLCODE);
									// Only 208 and 209 get extra text; for example, a return of
									// 209 gives the generic text, then ':' and the user_already_in
									// string.
									String errorMessage = sharecameraRetMsg(
											context, returnedNum);

									if (!"".equals(errorMessage)) {
										errorCode = errorCode + ":"
												+ errorMessage;
									}
									sharecamMessage.obj = errorCode;
									// 成功时将共享用户信息放入消息体的obj里面
								} else {
									sharecamMessage.obj = cpmr.shareUser;
								}

								// 将所有状态发送到handler
								handler.sendMessage(sharecamMessage);

								// 连接失败的情况，将默认信息发送给调用方
							} else if (msg.what == 102) {
								// On a connection failure, arg1 is 102 and arg2 is the failure
								// code taken from msg.arg1.
								sharecamMessage.arg1 = 102;
								sharecamMessage.arg2 = msg.arg1;
								sharecamMessage.obj = IbabyCommonModel
										.ErrorMessageByStyle(
												context,
												msg.arg1,
												102,
												IbabyCommonModel.HTTPPROTOCOLCODE);

								// 将所有状态发送到handler
								handler.sendMessage(sharecamMessage);
							}
						}
					}
				};

				// 取得协议字符串
				CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(
						context, C.currentUserName, C.currentUserPWD);
				// Sharing uses index 11, and the relationship query below uses 12.
				int IndenIndex = 11;
				String url = iBV.protocol.clould.CameraCloudProtocolUrl.shareCam;
				Map<String, String> param = cameraCloudProtocol.ShareCam(cmid,
						enr, shareUser);

				HttpModel.getHttpModelInstance().httpPostRequest(IndenIndex,
						url, param, httpModelCallBack);

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Act6_3_SettingAddFriendModel sharecamRequestRequest", "catch exception");
			}
		}

	}

	/**
	 * 用于返回错误代码
	 * 
	 * @param context
	 * @param num
	 *            错误对应的代码
	 * @return 错误代码对应的信息
	 */
	public String sharecameraRetMsg(Context context, float num) {

		String errorMessage = "";
		// num is a float, so this compares with 209.0; a value such as 209.5 matches neither
		// branch and yields an empty string.
		if (num == 209) {
			errorMessage = context.getResources().getString(
					R.string.user_already_in);
		} else if (num == 208) {
			errorMessage = context.getResources().getString(
					R.string.Incorrect_username);
		}

		return errorMessage;
	}
	
	/**
	 * camrelationshipRequest 获取多方关系请求
	 * @param context
	 * @param handler
	 * @param cmid 设备ID
	 * @param enr 认证码
	 */
	public void camrelationshipRequest(final Context context, final Handler handler,
			String cmid,String enr) {
		
		Log.d("Act6_3_SettingAddFriendModel camrelationshipRequest","begin");
		// Both cmid and enr must pass C.isStrNotNull, otherwise nothing is sent and the handler
		// gets no Message.
		if (C.isStrNotNull(cmid) && C.isStrNotNull(enr)) {

			final Message camrelationshipMessage = new Message();
			camrelationshipMessage.what = 40120;

			try {
				HttpModelCallBack httpModelCallBack = new HttpModelCallBack() {

					// 回调的实际实现，在该回调里面解析服务器返回的数据
					@Override
					public void returnMsg(Message msg) {

						if (msg != null) {
							// 正确情况的返回消息
							if (msg.what == 101) {

								CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
								float returnedNum = cpmr.CamRelationship((String) msg.obj);
								int errorStyle = C.getErrorStyle(returnedNum);
								camrelationshipMessage.arg1 = errorStyle;
								camrelationshipMessage.arg2 = (int) returnedNum;

								// errorStyle不为1时为错误，将错误信息放入消息体的obj里面
								if (errorStyle != 1) {
									String errorCode = IbabyCommonModel
											.ErrorMessageByStyle(
													context,
													returnedNum,
													errorStyle,
													IbabyCommonModel.HTTPPROTOCOLCODE);
									String errorMessage = camrelationshipRetMsg(
											context, returnedNum);

									if (!"".equals(errorMessage)) {
										errorCode = errorCode + ":"
												+ errorMessage;
									}
									camrelationshipMessage.obj = errorCode;
									// 成功时将关系列表放入消息体的obj里面
								} else {
									// On success, obj is cpmr.camRelaInfoList, filled by the
									// CamRelationship parse above on the same instance.
									camrelationshipMessage.obj = cpmr.camRelaInfoList;
								}

								// 将所有状态发送到handler
								handler.sendMessage(camrelationshipMessage);

								// 连接失败的情况，将默认信息发送给调用方
							} else if (msg.what == 102) {
								camrelationshipMessage.arg1 = 102;
								camrelationshipMessage.arg2 = msg.arg1;
								camrelationshipMessage.obj = IbabyCommonModel
										.ErrorMessageByStyle(
												context,
												msg.arg1,
												102,
												IbabyCommonModel.HTTPPROTOCOLCODE);

								// 将所有状态发送到handler
								handler.sendMessage(camrelationshipMessage);
							}
						}
					}
				};

				// 取得协议字符串
				CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(
						context, C.currentUserName, C.currentUserPWD);
				int IndenIndex = 12;
				String url = iBV.protocol.clould.CameraCloudProtocolUrl.camRelationship;
				Map<String, String> param = cameraCloudProtocol.CamRelationship(cmid, enr);

				HttpModel.getHttpModelInstance().httpPostRequest(IndenIndex,
						url, param, httpModelCallBack);

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Act6_3_SettingAddFriendModel camrelationshipRequest", "catch exception");
			}
		}

	}

	/**
	 * 用于返回错误代码
	 * 
	 * @param context
	 * @param num
	 *            错误对应的代码
	 * @return 错误代码对应的信息
	 */
	public String camrelationshipRetMsg(Context context, float num) {

		// Returns an empty string for every number, so relationship errors carry only the
		// ErrorMessageByStyle text.
		String errorMessage = "";
		
		return errorMessage;
	}
	
}
