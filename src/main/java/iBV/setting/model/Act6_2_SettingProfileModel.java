/*
 * Sends profile-related requests to the cloud service and reports each result to the caller's
 * Handler as a single Message. Each request method does the same steps. It builds a Message with a
 * fixed what code and wraps reply parsing in an HttpModelCallBack. It then gets the POST fields
 * from a CameraCloudProtocol built with the name and password held in C, and passes them to the
 * shared HttpModel with an index and URL. When the callback runs, it sets arg1 to the error style
 * and arg2 to the server number, sets obj to the payload or the error text, and sends the Message.
 * The head-picture methods instead start a background thread that gives a Handler and a remote
 * path to ImageProcess.
 */
package iBV.setting.model;

import andon.common.C;
import andon.common.ImageProcess;
import andon.common.Log;
import andon.http.HttpModel;
import andon.http.HttpModelCallBack;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import iBV.common.model.IbabyCommonModel;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.util.Map;

public class Act6_2_SettingProfileModel {

	private static final String TAG = "Act6_2_SettingProfileModel";

	/**
	 * 更新用户信息到服务器上
	 * 
	 * @param context
	 * @param handler
	 * @param portraitPath
	 * @param nichengName
	 * @param sexID
	 * @param ageID
	 * @param birthday
	 *            为null时不发送请求；为0时返回消息的what为20030，否则为40030
	 */
	public void updateUserInfoRequest(final Context context,
			final Handler handler, String portraitPath, String nichengName,
			int sexID, int ageID, Long birthday) {
		Log.d("Act6_2_SettingProfileModelupdateUserInfoRequest", "start ");
		// A null birthday skips the whole request, so the caller's handler never receives a
		// Message for that call.
		if (birthday != null) {

			// The Message is created before the request so the anonymous callback can capture it
			// as a final local and fill it when the reply arrives.
			final Message updateUserMessage = new Message();

			if (birthday == 0) {
				updateUserMessage.what = 20030;
			} else {
				updateUserMessage.what = 40030;
			}

			try {
				HttpModelCallBack httpModelCallBack = new HttpModelCallBack() {

					// 回调的实际实现，在该回调里面解析服务器返回的数据
					@Override
					public void returnMsg(Message msg) {

						// A null msg, or any what other than 101 and 102, falls through both
						// branches, and no Message is sent.
						if (msg != null) {
							// 正确情况的返回消息
							if (msg.what == 101) {

								Log.d("Act6_2_SettingProfileModelUpdateUserInfoRequest msg.obj",
										(String) msg.obj);

								CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();

								// The same cpmr instance is read again below (cpmr.userinfo on
								// success), so this parse must run before that read.
								float returnedNum = cpmr
										.userInformation((String) msg.obj);
								// C.getErrorStyle maps the number to a category; style 1 is
								// treated as success below and every other style as an error.
								int errorStyle = C.getErrorStyle(returnedNum);

								updateUserMessage.arg1 = errorStyle;
								// The float is cast to int for arg2, so any fraction is dropped;
								// for example, 209.0 becomes 209.
								updateUserMessage.arg2 = (int) returnedNum;

								// errorStyle不为1时为错误，将错误信息放入消息体的obj里面
								if (errorStyle != 1) {
									String errorCode = IbabyCommonModel
											.ErrorMessageByStyle(
													context,
													returnedNum,
													errorStyle,
													IbabyCommonModel.HTTPPROTOCOLCODE);

									// updateUserInfoRetMsg returns an empty string for every
									// number, so the suffix step below is skipped and obj holds
									// only the ErrorMessageByStyle text.
									String errorMessage = updateUserInfoRetMsg(
											context, returnedNum);

									if (!"".equals(errorMessage)) {
										errorCode = errorCode + ":"
												+ errorMessage;
									}
									updateUserMessage.obj = errorCode;
									// 成功时将用户信息放入消息体的obj里面
								} else {
									updateUserMessage.obj = cpmr.userinfo;
								}
								// 将所有状态发送到handler
								handler.sendMessage(updateUserMessage);

								Log.d("Act6_2_SettingProfileModelUpdateUserInfoRequest sendMessage",
										"message has been send");

								// 连接失败的情况，将默认信息发送给调用方
							} else if (msg.what == 102) {
								// On a connection failure, arg1 holds 102 itself rather than an
								// error style, and arg2 takes the failure code from msg.arg1.
								updateUserMessage.arg1 = 102;
								updateUserMessage.arg2 = msg.arg1;
								updateUserMessage.obj = IbabyCommonModel
										.ErrorMessageByStyle(
												context,
												msg.arg1,
												102,
												IbabyCommonModel.HTTPPROTOCOLCODE);

								// 将所有状态发送到handler
								handler.sendMessage(updateUserMessage);
							}
						}
					}
				};

				// 取得协议字符串
				CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(
						context, C.currentUserName, C.currentUserPWD);
				// The index passed with each request differs per call: 3 here, 28 for the baby
				// edit and 29 for the baby download.
				int IndenIndex = 3;
				String url = iBV.protocol.clould.CameraCloudProtocolUrl.information;
				// Builds the POST fields from all five profile values; birthday is known to be
				// non-null at this point.
				Map<String, String> param = cameraCloudProtocol
						.userInformation(portraitPath, nichengName, sexID,
								ageID, birthday);

				// This method returns nothing to its caller; the only result is the Message that
				// the callback sends.
				HttpModel.getHttpModelInstance().httpPostRequest(IndenIndex,
						url, param, httpModelCallBack);

			} catch (Exception e) {
				// Exceptions thrown while building or submitting the request end up here; they are
				// only logged, and the handler gets no Message.
				e.printStackTrace();
				Log.e("Act6_2_SettingProfileModel LoginRequest",
						"catch exception");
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
	public String updateUserInfoRetMsg(Context context, float num) {

		// Hook for extra error text keyed by server number; an empty return means the caller
		// appends no ':' suffix.
		String errorMessage = "";

		return errorMessage;
	}

	/**
	 * 更新宝宝出生日期到服务器上
	 * 
	 * @param babyBirthday
	 * @param context
	 * @param handler
	 */
	public void updateBabyBirthdayRequest(String babyBirthday,
			final Context context, final Handler handler) {

		final Message updateBirthdayMessage = new Message();

		updateBirthdayMessage.what = 40280;

		try {
			HttpModelCallBack httpModelCallBack = new HttpModelCallBack() {

				// 回调的实际实现，在该回调里面解析服务器返回的数据
				@Override
				public void returnMsg(Message msg) {

					if (msg != null) {
						// 正确情况的返回消息
						if (msg.what == 101) {

							Log.d("Act6_2_SettingProfileModelupdateBabyBirthdayRequest msg.obj",
									(String) msg.obj);

							CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();

							float returnedNum = cpmr
									.BabyEdit((String) msg.obj);

							// Unlike the other requests here, a successful reply leaves obj null;
							// the handler learns of success from arg1 and reads the new value from
							// C.birthday.
							int errorStyle = C.getErrorStyle(returnedNum);
							updateBirthdayMessage.arg1 = errorStyle;
							updateBirthdayMessage.arg2 = (int) returnedNum;

							// errorStyle不为1时为错误，将错误信息放入消息体的obj里面
							if (errorStyle != 1) {
								String errorCode = IbabyCommonModel
										.ErrorMessageByStyle(context,
												returnedNum, errorStyle,
												IbabyCommonModel.HTTPPROTOCOLCODE);
								String errorMessage = updateBabyBirthdayRetMsg(
										context, returnedNum);

								if (!"".equals(errorMessage)) {
									errorCode = errorCode + ":" + errorMessage;
								}
								updateBirthdayMessage.obj = errorCode;
							}

							// Runs only for a successful reply. It runs before
							// sendMessage, so the handler already sees the new C.birthday. A
							// non-numeric babyBirthday throws here, and the handler is never
							// notified.
							if (errorStyle == 1) {
								C.birthday = Long.parseLong(babyBirthday);
							}

							// 将所有状态发送到handler
							handler.sendMessage(updateBirthdayMessage);

							Log.d("Act6_2_SettingProfileModelupdateBabyBirthdayRequest sendMessage",
									"message has been send");

							// 连接失败的情况，将默认信息发送给调用方
						} else if (msg.what == 102) {
							updateBirthdayMessage.arg1 = 102;
							updateBirthdayMessage.arg2 = msg.arg1;
							updateBirthdayMessage.obj = IbabyCommonModel
									.ErrorMessageByStyle(context, msg.arg1,
											102,
											IbabyCommonModel.HTTPPROTOCOLCODE);

							// 将所有状态发送到handler
							handler.sendMessage(updateBirthdayMessage);
						}
					}
				}
			};

			// 取得协议字符串
			CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(
					context, C.currentUserName, C.currentUserPWD);
			int IndenIndex = 28;
			String url = iBV.protocol.clould.CameraCloudProtocolUrl.babyEdit;
			Map<String, String> param = cameraCloudProtocol
					.BabyEdit(babyBirthday);

			HttpModel.getHttpModelInstance().httpPostRequest(IndenIndex, url,
					param, httpModelCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Act6_2_SettingProfileModel LoginRequest", "catch exception");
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
	public String updateBabyBirthdayRetMsg(Context context, float num) {

		String errorMessage = "";

		return errorMessage;
	}

	/**
	 * 从服务器上取得宝宝出生日期
	 */
	public void downloadBabyBirthdayRequest(final Context context,
			final Handler handler) {

		final Message updateBirthdayMessage = new Message();

		updateBirthdayMessage.what = 40290;

		try {
			HttpModelCallBack httpModelCallBack = new HttpModelCallBack() {

				// 回调的实际实现，在该回调里面解析服务器返回的数据
				@Override
				public void returnMsg(Message msg) {

					if (msg != null) {
						// 正确情况的返回消息
						if (msg.what == 101) {

							Log.d("Act6_2_SettingProfileModeldownloadBabyBirthdayRequest msg.obj",
									(String) msg.obj);

							CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
							float returnedNum = cpmr
									.BabyDownload((String) msg.obj);
							int errorStyle = C.getErrorStyle(returnedNum);
							updateBirthdayMessage.arg1 = errorStyle;
							updateBirthdayMessage.arg2 = (int) returnedNum;

							// errorStyle不为1时为错误，将错误信息放入消息体的obj里面
							if (errorStyle != 1) {
								String errorCode = IbabyCommonModel
										.ErrorMessageByStyle(context,
												returnedNum, errorStyle,
												IbabyCommonModel.HTTPPROTOCOLCODE);

								String errorMessage = downLoadBabyRetMsg(
										context, returnedNum);

								if (!"".equals(errorMessage)) {
									errorCode = errorCode + ":" + errorMessage;
								}
								updateBirthdayMessage.obj = errorCode;
								// 成功时将宝宝出生日期放入消息体的obj里面
							} else {
								// On success, obj carries cpmr.babybirthday as filled by
								// BabyDownload above; C.birthday is not changed here, unlike in
								// updateBabyBirthdayRequest.
								updateBirthdayMessage.obj = cpmr.babybirthday;
							}
							// 将所有状态发送到handler
							handler.sendMessage(updateBirthdayMessage);

							Log.d("Act6_2_SettingProfileModeldownloadBabyBirthdayRequest sendMessage",
									"message has been send");

						} else if (msg.what == 102) { // 连接失败的情况

							updateBirthdayMessage.arg1 = 102;
							updateBirthdayMessage.arg2 = msg.arg1;
							updateBirthdayMessage.obj = IbabyCommonModel
									.ErrorMessageByStyle(context, msg.arg1,
											102,
											IbabyCommonModel.HTTPPROTOCOLCODE);
							handler.sendMessage(updateBirthdayMessage);

						}
					}

				}
			};

			// 取得协议字符串
			CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(
					context, C.currentUserName, C.currentUserPWD);
			int IndenIndex = 29;
			String url = iBV.protocol.clould.CameraCloudProtocolUrl.babyDownload;
			// BabyDownload takes no arguments, so the request fields come only from what
			// CameraCloudProtocol was built with.
			Map<String, String> param = cameraCloudProtocol.BabyDownload();

			HttpModel.getHttpModelInstance().httpPostRequest(IndenIndex, url,
					param, httpModelCallBack);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Act6_2_SettingProfileModel updateUserInfoRequest",
					"catch exception");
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
	public String downLoadBabyRetMsg(Context context, float num) {

		String errorMessage = "";

		return errorMessage;
	}

	/**
	 * 从服务器上取得用户的头像，结果发送到handler
	 */
	public void downHeadPic(String headPicUrl, Handler handler) {
		// Each call starts a new thread, which hands the handler and URL to
		// ImageProcess.UploadImage; this method returns once the thread is started.
		SaveHeadPictureThread saveHeadPicture = new SaveHeadPictureThread(
				headPicUrl);
		// setHandler must come before start because run reads this.handler; starting first could
		// hand UploadImage a null handler.
		saveHeadPicture.setHandler(handler);
		saveHeadPicture.start();
	}

	/**
	 * 下载头像图片的线程
	 */
	public class SaveHeadPictureThread extends Thread {

		/**
		 * Set through setHandler after construction and read only inside run.
		 */
		private Handler handler;
		private String remotePicPath;

		public SaveHeadPictureThread(String remotePicPath) {
			this.remotePicPath = remotePicPath;
		}

		@Override
		public void run() {
			try {
				// Any exception from this call is only logged, so the handler may receive nothing
				// when the download fails.
				ImageProcess.UploadImage(this.handler, remotePicPath);

			} catch (Exception e) {
				Log.d("Act6_2_SettingProfileModelSaveHeadPictureThread run",
						e.getMessage());
			}
		}

		public Handler getHandler() {
			return handler;
		}

		public void setHandler(Handler handler) {
			this.handler = handler;
		}

	}

	/**
	 * 保存用户的头像
	 * 
	 * @param remotePicPath
	 *            用户头像的远程路径
	 * @param picName
	 *            保存的文件名
	 */
	public void downloadAndSaveHeandPic(final String remotePicPath,
			final String picName) {

		// A path that fails C.isStrNotNull starts no thread, and nothing is saved.
		if (C.isStrNotNull(remotePicPath)) {

			SaveHeadPictureThread saveHeadPicture = new SaveHeadPictureThread(
					remotePicPath);

			// new Handler() binds to the Looper of the calling thread, so this method must be
			// called on a thread with a Looper, and the save below runs there rather than on the
			// download thread.
			Handler imageHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// 在图片下载正常之后，将图片另存为事先定义的文件名中
					if (msg != null && msg.obj != null) {
						try {
							// An obj that is not a Bitmap throws ClassCastException here; it is
							// caught and logged below, and no file is written.
							Bitmap bitmap = (Bitmap) msg.obj;
							ImageProcess.SaveImageToPath(C.image_Path, picName,
									bitmap);
						} catch (Exception e) {
							Log.d("Act6_2_SettingProfileModeldownloadAndSaveHeandPic handleMessage",
									e.getMessage());
						}

					}
				}

			};
			saveHeadPicture.setHandler(imageHandler);
			saveHeadPicture.start();

		}
	}

}
