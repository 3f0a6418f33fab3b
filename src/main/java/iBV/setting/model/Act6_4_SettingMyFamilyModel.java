/*
 * Asks the cloud service to remove a user from a camera's sharing and reports the outcome to a
 * Handler as one Message with what 40130. The callback sets arg1 to the error style, or to 102 on
 * a connection failure, and sets arg2 to the server or failure number. On an error, obj gets the
 * error text, while a successful reply leaves obj null. delshareuserRetMsg adds a permission
 * message for one server number.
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

public class Act6_4_SettingMyFamilyModel {

	private final String TAG = "Act6_4_SettingMyFamilyModel: ";

	/**
	 * DelshareuserRequest 删除共享用户
	 * @param context
	 * @param handler
	 * @param shareUser	分享的（朋友）ID
	 * @param cmid		设备的ID
	 * @param enr	认证码
	 */
	public void delshareuserRequest(final Context context, final Handler handler,
			String shareUser,String cmid,String enr) {
		
		Log.d("Act6_4_SettingMyFamilyModel: DelshareuserRequest","start ");
		
		// Unlike the add-friend requests, no argument check is made here, so empty or null values
		// go straight to the protocol call.
		final Message delShareUserMessage = new Message();
		delShareUserMessage.what = 40130;

		try {
			HttpModelCallBack httpModelCallBack = new HttpModelCallBack() {

				// 回调的实际实现，在该回调里面解析服务器返回的数据
				@Override
				public void returnMsg(Message msg) {

					if (msg != null) {
						// 正确情况的返回消息
						if (msg.what == 101) {

							CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
							float returnedNum = cpmr
									.DelShareUser((String) msg.obj);
							int errorStyle = C.getErrorStyle(returnedNum);
							delShareUserMessage.arg1 = errorStyle;
							delShareUserMessage.arg2 = (int) returnedNum;

							// errorStyle不为1时为错误，将错误信息放入消息体的obj里面
							if (errorStyle != 1) {
								String errorCode = IbabyCommonModel
										.ErrorMessageByStyle(
												context,
												returnedNum,
												errorStyle,
												IbabyCommonModel.HTTPPROTOCOLCODE);
								String errorMessage = delshareuserRetMsg(
										context, returnedNum);

								if (!"".equals(errorMessage)) {
									errorCode = errorCode + ":"
											+ errorMessage;
								}
								// On success obj stays null, so the handler can tell the outcome
								// only from arg1 and arg2.
								delShareUserMessage.obj = errorCode;
							}
							// 将所有状态发送到handler
							handler.sendMessage(delShareUserMessage);

							// 连接失败的情况，将默认信息发送给调用方
						} else if (msg.what == 102) {
							delShareUserMessage.arg1 = 102;
							delShareUserMessage.arg2 = msg.arg1;
							delShareUserMessage.obj = IbabyCommonModel
									.ErrorMessageByStyle(
											context,
											msg.arg1,
											102,
											IbabyCommonModel.HTTPPROTOCOLCODE);
							handler.sendMessage(delShareUserMessage);
						}
					}

				}
			};

			// 取得协议字符串
			CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(
					context, C.currentUserName, C.currentUserPWD);
			int IndenIndex = 13;
			String url = iBV.protocol.clould.CameraCloudProtocolUrl.delShareUser;
			// The protocol takes the arguments in a different order from this method's own: cmid,
			// enr, then shareUser.
			Map<String, String> param = cameraCloudProtocol.DelShareUser(cmid,enr,shareUser);

			HttpModel.getHttpModelInstance().httpPostRequest(IndenIndex, url,
					param, httpModelCallBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Act6_4_SettingMyFamilyModel: " + " DelshareuserRequest", "catch exception");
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
	public String delshareuserRetMsg(Context context, float num) {

		String errorMessage = "";

		// Only 218 (compared as the float 218.0) gets extra text, which the caller above appends
		// after ':' to the generic error text.
		if (num == 218) {
			errorMessage = context.getResources().getString(
					R.string.have_no_permission);
		}

		return errorMessage;
	}
	
}
