/*
 * Drives a camera firmware upgrade. It asks the cloud service whether a newer version exists,
 * downloads the image in byte ranges, saves it under C.firmware_Path and hands the bytes to the
 * camera, with progress shown in a dialog. One shared instance holds the state between steps: the
 * selected camera, latestversion, the request and response offsets, retry counters and the
 * assembled firmware_byte array. firmwareUpdate sets cameraInfo, which DownloadFirmvare and the
 * file-name helpers read, and showeProgress creates the bars and resets the offsets before a
 * download. progress_handler keeps requesting ranges until the last block arrives, then reports
 * arg1 1 to the caller's handler; install results come back through its 40323 case.
 */
package iBV.camera.model;

import andon.common.ByteOperator;
import andon.common.C;
import andon.common.Log;
import andon.common.R;
import andon.http.HttpModel;
import andon.http.HttpModelCallBack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import iBV.common.model.IbabyCommonModel;
import iBV.database.CameraInfo;
import iBV.database.DownloadFirmwareInfo;
import iBV.database.InspectFirmwareInfo;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Act7_2_FirmwareUpdateModel {
	private String TAG = Act7_2_FirmwareUpdateModel.class.getSimpleName();
	/**
	 * Lazily created singleton, so every field below is shared by all screens that call
	 * getInstance.
	 */
	private static Act7_2_FirmwareUpdateModel updateModel = null;
	private Context context = null;
	/**
	 * Context given to showeProgress; tryAgin builds its dialog from this one, while context is
	 * overwritten by firmwareUpdate and DownloadFirmvare.
	 */
	private Context dialgContext;
	private CameraInfo cameraInfo;
	/**
	 * Set by either version check's callback, then used as the version to download, in the saved
	 * file name, and as the camera's new version once the upgrade succeeds.
	 */
	public String latestversion;
	private Handler handler;
	private Handler downHandler;
	public AlertDialog alertDialog;
	/**
	 * Counts retries accepted in tryAgin; once it reaches 2, a failure in the 40323 case shows an
	 * error instead of offering another retry, and it returns to 0 on success or give-up.
	 */
	public int updateNum = 0;
	
	private ProgressBar loadBar;//下载进度条
	private ProgressBar updateBar;//升级进度条
	private Button btn;
	private View ProgressBarview;
	
	//请求服务器分段
	private int sendStep = 65536;
	/**
	 * Requested byte range, with the end exclusive, since each next begin is the previous response
	 * end. With sendStep 65536 and a total of 150000, the ranges are 0-65536, 65536-131072, then
	 * 131072-150000.
	 */
	private int request_beginblock = 0;
	private int request_endblock = request_beginblock+sendStep;
	/**
	 * Copied from each accepted response head; progress_handler reads them to place the body bytes
	 * and to choose the next range.
	 */
	private int respond_totalblock = 0;
	private int respond_beginblock = 0;
	private int respond_endblock = 0;
	private DownloadFirmwareInfo dFirmwareInfo = new DownloadFirmwareInfo(); 
	/**
	 * Incremented on every failed range, and reset only in showeProgress, so it counts failures
	 * across the whole download; at 3 the download is abandoned.
	 */
	private int downLodadNumber = 0;
	/**
	 * Whole firmware image, allocated at the total size when the first good range arrives; install
	 * falls back to buffer when this is still null.
	 */
	byte[] firmware_byte = null;
	
	//升级指令
	public static final int START_UPDATE_CODE = 60007;
	//重启摄像头指令
	public static final int RESTART_CAMERA_CMD = 60241;
	public static final int SEND_UPDATE_FILE_RATE = 60245;
	
	//判断是否需要升级
	public static final int GETNEWST = 60003;
	/***
	 * 单例化
	 * @return
	 */
	public static synchronized Act7_2_FirmwareUpdateModel getInstance(){
		// synchronized makes concurrent first calls share one instance.
		if (updateModel == null) {
			updateModel = new Act7_2_FirmwareUpdateModel();
		}
		return updateModel;
	}
	
	private Act7_2_FirmwareUpdateModel(){}
		
	/**
	 * 相机升级
	 * @param context
	 */
	public void firmwareUpdate(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
		Map<String,CameraInfo> camerInfoList = C.cameraInfoList;		
		if(camerInfoList!=null && !camerInfoList.isEmpty()){
			// If no entry matches the current MAC, no request is sent and the handler never
			// receives a message.
			cameraInfo = camerInfoList.get(C.currentCameraMac);
			Log.d(TAG+"firmwareUpdate", "C.currentCameraMac==>>"+C.currentCameraMac);
			if(cameraInfo!=null){
				Log.d(TAG+"firmwareUpdate", "cameraInfo.getCurrentHardWareVerson()==>>"+cameraInfo.getCurrentHardWareVerson());
				Log.d(TAG, "firmwareUpdate 摄像头 ");
				checkVerson(handler);
			}else{
				Log.d(TAG+":firmwareUpdate", "没有摄像头信息==="+C.currentCameraMac);
			}
		}else{
			Log.d(TAG+":firmwareUpdate", "摄像头列表为空");
		}		
	}
	
	/**
	 * 检查是否存在升级
	 * @param handler
	 */
	public void checkVerson(final Handler handler){
		HttpModel httpModel = HttpModel.getHttpModelInstance();
		CameraCloudProtocol cProtocol = new CameraCloudProtocol(context,C.currentUserName,C.currentUserPWD);
		// Parameters are the current version, product number, camera type, hardware version and an
		// empty string.
		Map<String,String> parameter =  cProtocol.CheckVerson(
				cameraInfo.getCurrentHardWareVerson(), 
				C.productnum, 
				cameraInfo.getCamtype(), 
				C.Hardwareversion, 
				"");
		
		Log.d(TAG, "cameraInfo.getCurrentHardWareVerson()==>>"+cameraInfo.getCurrentHardWareVerson());
		HttpModelCallBack checkverson_httpCallBack = new HttpModelCallBack() {
			public void returnMsg(Message msg) {
				// Only msg.what 101 is parsed; any other value, or an error type other than 1, is
				// reported as arg1 2.
				if(msg.what == 101){
					CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
					float check_returnNum = cpmr.fimwareUpdate((String)msg.obj);
					int type = C.getErrorStyle(check_returnNum);
					if(type==1){//没有错误
						InspectFirmwareInfo inspectFirmwareInfo = cpmr.inspectFirmwareInfo;
						latestversion = inspectFirmwareInfo.getLatestversion();
						// Compares four-part versions from index 0, so this is true only when the
						// latest version is strictly higher.
						Boolean isUpdate = isUpgradeHardware(cameraInfo.getCurrentHardWareVerson(), latestversion, 4, 0);
						Log.d(TAG, "isUpdate = "+isUpdate);
						// The reply carries only arg1, with 1 meaning an upgrade is available and
						// 2 otherwise; what stays 0.
						Message message = new Message();
						if(isUpdate){
							C.isCameraupgrade=true;
							message.arg1 = 1;
							handler.sendMessage(message);//需要升级
						}else{
							C.isCameraupgrade=false;
							message.arg1 = 2;
							handler.sendMessage(message);//不需要升级
						}
					}else{
						Log.d("type!=1,type="+type, "msg.what=="+msg.what);
						Message message = new Message();
						C.isCameraupgrade=false;
						message.arg1 = 2;
						handler.sendMessage(message);//不需要升级
					}
				}else{
					Log.d("msg.what!=101", "msg.what=="+msg.what);
					Message message = new Message();
					C.isCameraupgrade=false;
					message.arg1 = 2;
					handler.sendMessage(message);//不需要升级
				}
				
			}
		};
		
		httpModel.httpPostRequest(39,
				iBV.protocol.clould.CameraCloudProtocolUrl.checkVerson,
				parameter,		
				checkverson_httpCallBack);
	}
	
	/***
	 * 获取相机是否需要升级，自动检测更新
	 * @param handler
	 * @param context
	 */
	public void checkVersion_new(final Handler handler,final Context context,
			String productNum,final CameraInfo camera){
		// Unlike checkVerson, the camera comes in as a parameter and the cameraInfo field is left
		// untouched.
		HttpModel httpModel = HttpModel.getHttpModelInstance();
		CameraCloudProtocol cProtocol = new CameraCloudProtocol(context,C.currentUserName,C.currentUserPWD);
		Map<String,String> parameter =  cProtocol.GetNewst(
				camera.getCmid(), 
				camera.getCurrentHardWareVerson(),
				productNum,
				camera.getCamtype(),
				camera.getCurrentHardWareVerson(),
				"");
		
		HttpModelCallBack checkverson_httpCallBack = new HttpModelCallBack() {
			public void returnMsg(Message msg) {
				// Defaults are set before parsing, so every outcome sends exactly one GETNEWST
				// message: arg1 1 with the InspectFirmwareInfo in obj when newer, arg2 1 when
				// checked and not newer, and arg1 2 with arg2 0 when the request or parse fails.
				C.isCameraupgrade=false;
				Message message = new Message();
				message.what = GETNEWST;
				message.arg1 = 2;
				message.arg2 = 0;
				if(msg.what == 101){
					CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
					boolean check_return = cpmr.getNewst((String)msg.obj);
					if(check_return){
						InspectFirmwareInfo inspectFirmwareInfo = cpmr.inspectFirmwareInfo_new;
						latestversion = inspectFirmwareInfo.getLatestversion();
						Boolean isUpdate = isUpgradeHardware(camera.getCurrentHardWareVerson(), latestversion, 4, 0);
						Log.d(TAG, "isUpdate = "+isUpdate);
						if(isUpdate){
							C.isCameraupgrade=true;
							message.arg1 = 1;//摄像头升级
							message.obj = inspectFirmwareInfo;
						}else{
							message.arg2 = 1;//摄像头不需要升级
							Log.d(TAG, "版本比较后，发现不需要升级");
						}
					}else{
						Log.d(TAG, "网站返回数据有误");
					}
						
				}else{
					Log.d("msg.what!=101", "msg.what=="+msg.what);
				}
				handler.sendMessage(message);
			}
		};
		
		httpModel.httpPostRequest(41,iBV.protocol.clould.CameraCloudProtocolUrl.getnewst,
				parameter,		
				checkverson_httpCallBack);
	}
	
	/***
	 * 下载固件
	 * @param handler
	 */
	public void DownloadFirmvare(final Context context,Handler handler){
		// Kept so that progress_handler can reissue DownloadFirmvare with the same caller handler
		// when it retries or fetches the next range.
		downHandler  = handler;
		// One message per request, with what 40322; it goes to progress_handler, not to the
		// caller.
		final Message downMessage = new Message();
		this.context = context;
		downMessage.what = 40322;
		CameraCloudProtocol cProtocol = new CameraCloudProtocol(context,C.currentUserName,C.currentUserPWD);
		
		int filetype = 0;//0表示摄像机升级
		FrimwareHttp httpModel = FrimwareHttp.getHttpModelInstance();
		// Asks for the range from request_beginblock to request_endblock of latestversion;
		// filetype 0 marks a camera upgrade.
		Map<String,String> parameter =  cProtocol.DownloadFirmware(latestversion, 
				 C.productnum, 
				 cameraInfo.getCamtype(), 
				 C.Hardwareversion, 
				 "",
				 filetype,
				 request_beginblock,
				 request_endblock);
		
		HttpModelCallBack httpCallBack = new HttpModelCallBack() {
			public void returnMsg(Message msg) {
				if(msg.what == 101){
					Map<String,Object> returnValue = new HashMap<String,Object>();
					returnValue = (Map<String,Object>)msg.obj;
					// A response is accepted only when head and body have the expected types and
					// the range passes isBlockRangeValid; anything else counts as a failure.
					if(returnValue!=null && !returnValue.isEmpty()
							&& returnValue.get("head") instanceof DownloadFirmwareInfo
							&& returnValue.get("body") instanceof byte[]
							&& isBlockRangeValid((DownloadFirmwareInfo)returnValue.get("head"))){	
						dFirmwareInfo = (DownloadFirmwareInfo)returnValue.get("head");
						respond_totalblock = dFirmwareInfo.getTotalblock();
						respond_endblock = dFirmwareInfo.getEndblock();
						respond_beginblock = dFirmwareInfo.getBeginblock();	
						// arg1 carries the total, used to size firmware_byte; arg2 carries the
						// end, which progress_handler treats as success when nonzero.
						downMessage.arg1 =  respond_totalblock;
						downMessage.arg2 = respond_endblock;
						downMessage.obj = (byte[])returnValue.get("body");
						Log.e(TAG, "下载========"+ByteOperator.byteArrayToHexString((byte[])returnValue.get("body"),10));							
						// Percent done: end 65536 of total 150000 gives 43; multiplying as long
						// keeps end*100 from overflowing int.
						updateProgress((long)respond_endblock * 100 / respond_totalblock);//下载进度
						progress_handler.sendMessage(downMessage);
					}else{
						// Failure message: arg1 102 plus the running failure count in arg2.
						downMessage.arg1 = 102;
						downMessage.arg2 = ++downLodadNumber;
						downMessage.obj = context.getResources().getString(R.string.error_102);
						progress_handler.sendMessage(downMessage);
					}
						
				}else{
					downMessage.arg1 = 102;
					downMessage.arg2 = ++downLodadNumber;
					downMessage.obj = context.getResources().getString(R.string.error_102);
					progress_handler.sendMessage(downMessage);
				}
			}
		};
		
		httpModel.httpPostRequest(40,iBV.protocol.clould.CameraCloudProtocolUrl.downloadblock,
				parameter,		
				httpCallBack);
	}
	
	/**
	 * Rejects a total of zero or less, which would also divide by zero in the progress percent, as
	 * well as a negative begin, begin after end, or end past total; for example, total 100 with
	 * begin 50 and end 120 fails.
	 */
	private boolean isBlockRangeValid(DownloadFirmwareInfo info){
		int total = info.getTotalblock();
		int begin = info.getBeginblock();
		int end = info.getEndblock();
		return total > 0 && begin >= 0 && begin <= end && end <= total;
	}
	
	/**
	 * Asks the camera to start upgrading; a reply with arg1 1 goes on to install, and any other
	 * reply closes the dialog, reconnects the camera and clears the flag and retry count.
	 */
	public void startUpdate(){
		// Built on the calling thread's Looper, so startUpdate must run on a thread that has one,
		// such as the UI thread.
		Handler  startUpdate = new Handler(){
			public void handleMessage(Message msg) {
				Log.d(TAG+":startUpdate", "msg.arg1==="+msg.arg1+"   msg.what"+msg.what);
				if(msg.arg1 == 1){
					Log.d(TAG+":startUpdate", "摄像头升级");
					install();
				}else{
					Log.d(TAG+":startUpdate", "摄像头无法升级");
					if(alertDialog!=null && alertDialog.isShowing())
						alertDialog.dismiss();
					//连接相机
					CameraConnectControl.getCameraConnectControlInstance().camConnect(C.currentCameraMac);
					C.isCameraupgrade = false;
					updateNum = 0;
				}
			};
		};
		//相机状态查询
		C.iCameraOperator.cameraStartUpdate(startUpdate);
	}
	
	public void install(){
		// Prefers downloaded bytes; if nothing was downloaded, it uses the buffer last read by
		// getBytes.
		if(firmware_byte == null){
			firmware_byte = buffer;
		}
		// Upgrade progress goes to progress_handler, whose 40323 case handles arg1 1 as success, 2
		// as failure and 102 as timeout.
		C.iCameraOperator.upgradeCameraState(firmware_byte,progress_handler);
	}

	public void showeProgress(Context context){
		dialgContext = context;
		// Each update shown starts its download from block 0, or its local file, with a fresh buffer.
		request_beginblock = 0;
		request_endblock = sendStep;
		downLodadNumber = 0;
		firmware_byte = null;
		buffer = null;
		// A fresh layout on every call, so updateProgress and updateButton act on the most recent
		// dialog's views.
		ProgressBarview = LayoutInflater.from(context).inflate(R.layout.firmvare_update, null);//创建对象  
		loadBar = (ProgressBar)ProgressBarview.findViewById(R.id.pb_dialog_load);
		updateBar = (ProgressBar)ProgressBarview.findViewById(R.id.pb_dialog_update);
		btn = (Button)ProgressBarview.findViewById(R.id.btn_dialog_update);
		loadBar.setVisibility(View.VISIBLE);
		loadBar.setProgress(0);
		// The dialog cannot be closed by touching outside it or by pressing back; only code
		// dismisses it.
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setView(ProgressBarview, 0, 0, 0, 0);
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
	// 点空白区域不让别隐藏
		alertDialog.setCancelable(false);
	}
	
	/**
	 * count is a percent from 0 to 100, computed by the download steps.
	 */
	public void updateProgress(long count){
		Log.d(TAG+":updateProgress", "count==="+count);
		loadBar.setProgress((int) count);
		loadBar.postInvalidate();
	}
	
	/**
	 * Switches the dialog from the download bar to the upgrade bar.
	 */
	public void updateProgress(){
		loadBar.setVisibility(View.GONE);
		updateBar.setVisibility(View.VISIBLE);
		loadBar.postInvalidate();
		updateBar.postInvalidate();
	}
	
	/**
	 * Final state after a restart: both bars are hidden and the button, when tapped, closes the
	 * dialog and reconnects the camera.
	 */
	public void updateButton(){
		loadBar.setVisibility(View.GONE);
		updateBar.setVisibility(View.GONE);
		btn.setVisibility(View.VISIBLE);
		loadBar.postInvalidate();
		updateBar.postInvalidate();
		btn.postInvalidate();
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(alertDialog != null && alertDialog.isShowing()){
					alertDialog.dismiss();
				}
				//连接相机
				CameraConnectControl.getCameraConnectControlInstance().camConnect(C.currentCameraMac);
			}
		});
	}
	
	//升级失败重连
	private void tryAgin(){		
		Log.d(TAG, "tryAgin===begin=");
		// Yes restarts the upgrade handshake; No closes both dialogs, shows a timeout error,
		// resets the retry count, then cancels and reopens the camera connection.
		AlertDialog alertDilog = new AlertDialog.Builder(dialgContext)  
		 .setMessage(dialgContext.getResources().getString(R.string.connectionFail))  
		 .setPositiveButton(dialgContext.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {  
		     @Override  
		     public void onClick(DialogInterface dialog, int which) {
		    	 startUpdate();
		    	 // Counted after each accepted retry; together with the updateNum<2 checks, this
		    	 // offers at most two retries.
		    	 updateNum ++;
		    	 dialog.dismiss();
		     }  
		 })
		  .setNegativeButton(dialgContext.getResources().getString(R.string.No),  new DialogInterface.OnClickListener() {  
		     @Override  
		     public void onClick(DialogInterface dialog, int which) {
		    	 dialog.dismiss();
		    	 if(alertDialog != null && alertDialog.isShowing()){
		 			alertDialog.dismiss();
		 		}
		    	 // The message is the error text for code 102 with the timeout string appended.
		    	 String string = IbabyCommonModel.ErrorMessageByStyle(context, 102.0F, 
		 				102,IbabyCommonModel.UDPPROTOCOLCODE);
		 		string += context.getResources().getString(R.string.TimeOut);
		 		Toast toast = Toast.makeText(context, string, 
		 				1);
		 		toast.show();
		 		updateNum = 0;
		 		//相机断开连接
		 		CameraConnectControl.getCameraConnectControlInstance().camConnectCancle();
		 		//连接相机
		 		CameraConnectControl.getCameraConnectControlInstance().camConnect(C.currentCameraMac);
		     }   
		 }).create();
		 alertDilog.show();
	}
	
	/**
	 * Created when the singleton is constructed, on that thread's Looper; it receives both
	 * download messages (40322) and upgrade messages (40323).
	 */
	Handler progress_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40322:
				if(msg.arg1 == 102){
					// Retries the same range, since the request offsets are unchanged after a
					// failure; the third failure (arg2 3) abandons the download.
					if(msg.arg2<3){
						//继续下载
						DownloadFirmvare(context,downHandler);
					}else{//下载失败
						request_endblock = respond_totalblock;//结束下载
						if(alertDialog != null && alertDialog.isShowing()){
							alertDialog.dismiss();
						}
						String string = context.getResources().getString(R.string.error_style_0)+
						":605005";
						Toast toast = Toast.makeText(context, string, 
								1);
						toast.show();
						// Tells the caller the download failed with arg1 2.
						Message message = new Message();
						message.arg1 = 2;
						downHandler.sendMessage(message);
					} 
				}else{
					// arg2 holds the response end block, so an accepted response ending at 0 is
					// handled as an exit.
					if(msg.arg2 == 0){//退出
						request_endblock = respond_totalblock;//结束下载
						if(alertDialog != null && alertDialog.isShowing()){
							alertDialog.dismiss();
						}
						String string = context.getResources().getString(R.string.error_style_0)+
						":605005";
						Toast toast = Toast.makeText(context, string, 
								1);
						toast.show();
						Message message = new Message();
						message.arg1 = 2;
						downHandler.sendMessage(message);
					}else{//成功
						//对数据进行复制
						if(firmware_byte == null){
							Log.d(TAG, "msg.arg1="+msg.arg1);
							// Sized once from the total in arg1; later ranges write into the same
							// array.
							firmware_byte = new byte[msg.arg1];
						}
						byte[] bytefail = (byte[]) msg.obj;
						Log.d(TAG,"copy:"+firmware_byte.length+"===="+respond_beginblock+"====="+bytefail.length);
						// Clamps the copy to the space left: with a buffer of 150000, begin 131072
						// and a 20000-byte body, it copies 18928 bytes; no space gives 0.
						int copyLength = Math.max(0, Math.min(bytefail.length, firmware_byte.length - respond_beginblock));
						if(copyLength > 0)
							System.arraycopy(bytefail, 0, firmware_byte,respond_beginblock,copyLength);
						// The download is complete when the response end equals the total.
						if(respond_totalblock == respond_endblock){//下载完成
							// The image is saved and the caller notified only while the dialog is
							// still showing; otherwise the bytes stay in memory and no message is
							// sent.
							if(alertDialog != null&&alertDialog.isShowing()){//下载完成，自动升级
								//升级前对文件夹进行处理
								removeFrimwareFaile();
								// Saved as version_camtype.img, the form getFrimwareFaile parses.
								getFile(firmware_byte,C.firmware_Path,
										latestversion+"_"+cameraInfo.getCamtype()+".img");
								Message message = new Message();
								message.arg1 = 1;
								downHandler.sendMessage(message);
							}
						}else{
							// Requests a full sendStep if more than that remains, otherwise
							// exactly the rest up to the total.
							if((respond_totalblock - respond_endblock)>sendStep){
								request_beginblock = respond_endblock;
								request_endblock = request_beginblock+sendStep;
							}else{
								request_beginblock = respond_endblock;
								request_endblock = respond_totalblock;
							}
							DownloadFirmvare(context,downHandler);
							// Progress is the percent of bytes before the newly requested range.
							updateProgress((long)((request_beginblock *100 / respond_totalblock)));
						}
					}
				}
				break;

			case 40323:
			{
				Log.d(TAG,"progress_handler  :msg.what=40323,msg.arg1="+msg.arg1+",updateNum="+updateNum);
				if(msg.arg1 == 102){//超时提醒			
					if(updateNum<2){//重新尝试连接
						tryAgin();
					}else{
						if(alertDialog != null&&alertDialog.isShowing()){
							alertDialog.dismiss();				
						}
						String string = context.getResources().getString(R.string.error_style_0)+
						":605001";
						Toast toast = Toast.makeText(context, string, 1);
						toast.show();		
						updateNum = 0;
					}
		 			
		 		}
				//升级完成，重启摄像头
		 		if(msg.arg1 == 1){						 			
		 			updateNum = 0;
		 			// Records the new version on the current camera's entry, which must exist.
		 			C.cameraInfoList.get(C.currentCameraMac).setCurrentHardWareVerson(latestversion);
		 			Log.d(TAG,"升级成功，重启摄像头");
		 			// The restart reply goes to handler1.
		 			C.iCameraOperator.reStartcamera(handler1);
		 		}
		 		if(msg.arg1 == 2){//升级失败
		 			if(updateNum<2){//重新尝试连接
						tryAgin();
					}else{
						if(alertDialog != null&&alertDialog.isShowing()){
							alertDialog.dismiss();				
						}
						String string = context.getResources().getString(R.string.error_style_0)+
						":605001";
						Toast toast = Toast.makeText(context, string, 1);
						toast.show();		
						updateNum = 0;
					}
		 		}
			}
				break;
			default:
				break;
			}
		};
	};
	
	Handler handler1 = new Handler(){
		public void handleMessage(Message msg) {
			Log.d(TAG, "=====247返回=======");
			if(msg.arg1 == 100){//摄像头重新启动完成
				C.isCameraupgrade = false;
				Log.d(TAG+":handler1", "重启摄像头成功");
				//摄像头重启后，继续连接
				final Handler reStartHandler = new Handler(){
		 			public void handleMessage(android.os.Message msg) {
		 				Log.d(TAG+":reStartHandler", "重新连接");
		 				updateButton();
		 			};
		 		};
		 		//实体化一个计时器
		 		final Timer timer = new Timer();
		 		// Fires once after two minutes, posts one message and cancels the timer, so the
		 		// 10-second period never repeats.
		 		final TimerTask task = new TimerTask() {
					@Override
					public void run() {
						reStartHandler.sendEmptyMessage(1);
						timer.cancel();
					}
				};
				//2分钟后通知重新连接
				timer.schedule(task, 2*60*1000,10*1000);
			}else{
				//摄像头重启有问题，提示
				if(alertDialog != null&&alertDialog.isShowing()){
					alertDialog.dismiss();
				}
			}
	 			
		}
	};

	/**
	 * Last file contents read by getBytes; install uses it when nothing was downloaded, and
	 * showeProgress clears it.
	 */
	private byte[] buffer =	null;
	/**
	 * 	将文件读取为字节数组
	 * @param filePath	文件路径
	 * @param fileName	文件名称
	 * @return
	 */
	public byte[] getBytes(String filePath,String fileName)
	{

		// Reads in 1000-byte chunks; on a missing file or a read error, the exception is printed
		// and the earlier buffer value is returned unchanged.
		try {

			File file = new File(filePath,fileName);

			FileInputStream fis = new FileInputStream(file);

			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);

			byte[] b = new byte[1000];

			int n;

			while ((n = fis.read(b)) != -1) {

				bos.write(b, 0, n);
			}

			fis.close();

			bos.close();

			// Also kept in the field so that install can use it later.
			buffer = bos.toByteArray();
			
			Log.e(TAG, "读出=========="+ByteOperator.byteArrayToHexString(buffer,10));

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}

		return buffer;

	}
	
	/**
	 * Creates the folder if needed and overwrites the file; errors are printed, and both streams
	 * are closed in finally.
	 */
	public void getFile(byte[] bfile, String filePath,String fileName) { 
    	BufferedOutputStream bos = null; 
    	FileOutputStream fos = null; 
    	Log.e(TAG, "写入=========="+ByteOperator.byteArrayToHexString(bfile,10));
    	File file = null; 
    	try { 
    		File dir = new File(filePath); 
    		if(!dir.exists()){//判断文件目录是否存在 
    			dir.mkdirs(); 
    		} 
    		file = new File(filePath,fileName);      //文件路径（路径+文件名） 
    		fos = new FileOutputStream(file);       //文件输出流 
    		bos = new BufferedOutputStream(fos);     //缓冲输出流 
    		bos.write(bfile);    //将字节数组写入文件 
    	} catch (Exception e) { 
    		e.printStackTrace(); 
    	} finally{ 
    		if(bos != null){ 
    			try { 
    				bos.close(); 
    			} catch (IOException e1) { 
    				e1.printStackTrace(); 
    			} 
    		} 
    		if(fos != null){ 
    			try { 
    				fos.close(); 
    			} catch (IOException e1) { 
    				e1.printStackTrace(); 
    			} 
    		} 
    	} 
	} 
   
	public String getFrimwareFaile(){
		 File filePath = new File(C.firmware_Path);
		 File[] fileList = filePath.listFiles();
		 String fileName ="";
		 if(fileList != null && fileList.length>0){
			 String localNam  = fileList[0].getName().replace(".img", "");
			 if(localNam.endsWith(cameraInfo.getCamtype())){}//对比机型
			 int index = localNam.indexOf("_");
			 localNam = localNam.substring(0, index);
			 Log.d(TAG, "localNam==="+localNam+" latestversion===="+latestversion);
			 if(localNam.equals(latestversion)){
				 Log.d(TAG+"111111111", "localNam==="+localNam+" latestversion===="+latestversion);
				 fileName =localNam+"_"+cameraInfo.getCamtype();
			 }else{//比较版本
				 if(isUpgradeHardware(latestversion, localNam, 4, 0)){
					 fileName =localNam+"_"+cameraInfo.getCamtype();
				 }
			 }
		 }
		return fileName;
	}
	/***
	 * 删除文件夹下所有文件
	 */
	public void removeFrimwareFaile(){
		   // Deletes only the folder's direct entries; each delete result is ignored.
		   File filePath = new File( C.firmware_Path );
		   File[] fileList = filePath.listFiles();
		   if(fileList == null){
			   return;
		   }
		   for(int i=0;i<fileList.length;i ++)  
		   { 
			   fileList[i].delete();
		   }  
	}
	
	/***
	 * 判断当前硬件只是否比新硬件版本低
	 * @param nowHardWareVerson 当前硬件版本信息
	 * @param newHardWareVerson 最新硬件版本信息
	 * @param length 例如 1.0.0.1的长度 1.0.0一样的长度3
	 * @param count 开始计数标志
	 * @return true 当前硬件版本低   false 当前硬件版本不需要升级
	 */
	public boolean isUpgradeHardware(String nowHardWareVerson,String newHardWareVerson,int length,int count){
		boolean isUpdate = false;
		try{
			String arrayNow[] = nowHardWareVerson.split("\\.");
			String arrayNew[] = newHardWareVerson.split("\\.");
			if(arrayNow.length == length&&arrayNew.length == length
					&&length != count){
				int now_int = Integer.parseInt(arrayNow[count]);
				int new_int = Integer.parseInt(arrayNew[count]);
				if(now_int <= new_int){
					if(now_int == new_int){
						isUpdate = isUpgradeHardware(nowHardWareVerson, 
								newHardWareVerson,
								length,
								count+1);
					}else if(now_int < new_int){
						isUpdate = true;
					}
				}else{//当前版本比新版本高
					isUpdate = false;
				}
			}else{//版本信息有问题
				isUpdate = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isUpdate;
	}
	/***
	 * 发送升级文件  判断指令是否发送成功
	 * @param handler
	 * @param filePath 文件路径
	 * @param fileName 文件名称
	 * @return
	 */
	public boolean sendUpdateFile(Handler handler,String filePath,String fileName){
		// true means the bytes were read and handed to the camera operator, not that the camera
		// accepted them.
		boolean result = false;
		if(C.isStrNotNull(fileName) && C.isStrNotNull(filePath)){
			byte[] m_buffer = getBytes(filePath,fileName);
			if(m_buffer != null){
				C.iCameraOperator.sendUpdateFileToCamera(m_buffer,handler);
				result = true;
			}
		}
		return result;
	}
}
