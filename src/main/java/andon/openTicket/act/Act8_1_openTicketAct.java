/*
 * Runs a support-ticket flow for the current camera as a chain of Handler callbacks. onCreate
 * fills the topic list and, for error codes that need it, starts a firmware-log fetch. The submit
 * button checks the form and, once the fetch has ended, zips the phone logs and uploads them
 * through uploadLogHandler. Every upload outcome, or a skipped upload, leads to a token request;
 * ticketHandler uses the reply to build and post the ticket, and the posting result picks the
 * dialog. The flags isDownLoadLogFinished and isSubmit let whichever comes second, fetch end or
 * button press, start the upload.
 */
package andon.openTicket.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.R;
import andon.openTicket.model.ErrorLogManageModle;
import andon.openTicket.model.OpenTicketModle;
import andon.tcp.TCPModel;
import andon.uploadLog.model.CompressUtil;
import andon.uploadLog.model.LogTCPConnect;
import andon.uploadLog.model.LogTcpCommand;
import andon.uploadLog.model.RequireFirmwareLogModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Ticket form for a camera error code. The ticket is sent only after the phone log upload has
 * ended: by success, by running out of retries, or by being skipped for empty parameters. When the
 * error code needs a firmware log, the upload also waits for that download, at most 20 s. The screen ignores the
 * back key, so it closes only through the OK button of the success or failure dialog, which
 * returns result code 10.
 */
public class Act8_1_openTicketAct extends ControlActivity {
	
	/**
	 * Prefix for every log tag in this class; each method appends its own name to it.
	 */
	private final String TAG="Act7_1_openTicketAct  ";
	
	private Spinner sp_open_ticket_select;
	/**
	 * Backing list of the spinner adapter: the placeholder topic first, then topic names; items
	 * added later appear only after notifyDataSetChanged.
	 */
	private List<String> topics=new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private EditText et_open_ticket_email,et_open_ticket_subject,et_open_ticket_message;
	private Button btn_open_ticket_submit;
	
	private OpenTicketModle openTicketModel=new OpenTicketModle();
	/**
	 * Counts replies with code 1000 from addTicket; with the check below 2, the first such reply
	 * triggers one new token request and the second shows the failure dialog.
	 */
	private int reAddCount=0;
	private ProgressDialog progressDialog;
	/**
	 * selectedTopic is compared with defaultTopic to reject the placeholder; the email, topic key,
	 * subject and message are captured at submit and read later by ticketHandler when the ticket
	 * parameters are built.
	 */
	private String defaultTopic="",selectedTopic="",topicKey="",emailAddress="",subject="",message="";
	/**
	 * Fixed country value passed with every ticket.
	 */
	private String country="U.S.A";
	private String errorCode="";//错误码
	
	//Log
	private boolean isDownLoadLogFinished=false;//log是否下载完成
	/**
	 * Set at submit so that requireFirmwareLogHandler starts the log upload itself when the fetch
	 * ends after the button press.
	 */
	private boolean isSubmit=false;//是否点击提交
	private ErrorLogManageModle errorLogManageModle=new ErrorLogManageModle();
	/**
	 * Number of upLoadLog calls made; the first call leaves it at 1 and uploadLogHandler retries
	 * while it is below 3, so at most three attempts are made.
	 */
	private int uploadCount=0;
	/**
	 * uuid is the camera MAC; the model and version are filled from the camera info in onCreate,
	 * and fileInfo is rebuilt by getLogToUpload before each first upload.
	 */
	private String uuid="",clientType="icamera",clientHardwareModels="";
	private String clientVersionNumber="",clientSystemVersionNumber="android",fileInfo="";
	private RequireFirmwareLogModel requireFirmwareLogModel=new RequireFirmwareLogModel();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_ticket);
		Log.d(TAG+"onCreate","********************begin*****************************");
		// The extras are read without a null check, so this screen must be started with an
		// "errorCode" extra; an empty code leaves the form without topics or listeners.
		errorCode=this.getIntent().getExtras().getString("errorCode");
		uuid=C.currentCameraMac;
		clientHardwareModels=C.cameraInfoList.get(C.currentCameraMac).getCamtype();
		clientVersionNumber=C.cameraInfoList.get(C.currentCameraMac).getCurrentHardWareVerson();
		if (C.isStrNotNull(errorCode)) {
			defaultTopic=getResources().getString(R.string.ticket_select_topic);
			topics.add(defaultTopic);
			// Uses the cached topic names when present; otherwise asks openTicketModel for them,
			// and ticketHandler appends the reply once the view exists.
			if (C.ticketTopics!=null&&C.ticketTopics.size()>0) {
				Iterator<String> iterator=C.ticketTopics.keySet().iterator();
				while (iterator.hasNext()) {
					topics.add(C.ticketTopics.get(iterator.next()));
				}
			}else {
				openTicketModel.getTopic(ticketHandler);
			}
			// The adapter created here wraps the same topics list, so names added later by
			// ticketHandler reach the spinner.
			initView();
			
			if (C.isRequireFirmwareLog(errorCode)) {
				Log.d(TAG+"","需要下载固件log");
				
				Log.d(TAG, "开始认证");
				
				LogTCPConnect	logTcpConnect=new LogTCPConnect();
				
				String cameraIp=C.cameraInfoList.get(C.currentCameraMac).getIp();
				 // Connection results are delivered to requireFirmwareLogHandler, which also
				 // receives the deadline message posted next; whichever arrives first ends the
				 // wait.
				 logTcpConnect.createLogTcpConnect("FFFFFFFFFFFFFFFF".getBytes(), cameraIp,requireFirmwareLogHandler);
				// Gives up on the firmware log after 20 s (no address, socket busy, no answer).
				requireFirmwareLogHandler.sendEmptyMessageDelayed(LogTCPConnect.DOWN_FAILED, LogTcpCommand.TIMEOUT);
			}else {
				Log.d(TAG+"onCreate","不需要下载固件log");
				// No firmware log is needed, so a submit may upload the phone log at once.
				isDownLoadLogFinished=true;
			}
			
		}
	}

	public void initView(){
		sp_open_ticket_select=(Spinner) findViewById(R.id.sp_open_ticket_select);
		adapter=new ArrayAdapter<String>(Act8_1_openTicketAct.this, android.R.layout.simple_spinner_item, topics);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_open_ticket_select.setAdapter(adapter);
		sp_open_ticket_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//记录选中的主题
				selectedTopic=(String)parent.getItemAtPosition(position).toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		et_open_ticket_email=(EditText) findViewById(R.id.et_open_ticket_email);
		et_open_ticket_subject=(EditText) findViewById(R.id.et_open_ticket_subject);
		et_open_ticket_message=(EditText) findViewById(R.id.et_open_ticket_message);
		btn_open_ticket_submit=(Button) findViewById(R.id.btn_open_ticket_submit);
		btn_open_ticket_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//数据校验
				if (!selectedTopic.equals(defaultTopic)) {
					emailAddress=et_open_ticket_email.getText().toString();
					if (C.varifyUserName(emailAddress)) {
						subject=et_open_ticket_subject.getText().toString();
						if (C.isStrNotNull(subject)) {
							message=et_open_ticket_message.getText().toString();
							if (C.isStrNotNull(message)) {
								
								topicKey=C.findTopicKey(selectedTopic);
								// Set before the download check so that a fetch ending later still
								// starts the upload.
								isSubmit=true;
								// Stays up through the upload and token steps until ticketHandler
								// closes it.
								progressDialog=ProgressDialog.show(Act8_1_openTicketAct.this, null, getResources().getString(R.string.login_Loading));
								
								//提交工单
								if (isDownLoadLogFinished) {
									Log.d(TAG+"btn_open_ticket_submit","固件log下载完毕，开始上传log");
									//获取上传日志信息
									getLogToUpload();
									
									// getLogToUpload must run first because it sets fileInfo;
									// upLoadLog returns false when a parameter is empty, and the
									// ticket is then started here right away without the log.
									boolean result=errorLogManageModle.upLoadLog(Act8_1_openTicketAct.this, uploadLogHandler, uuid, clientType, clientHardwareModels, clientVersionNumber, clientSystemVersionNumber, fileInfo);
									uploadCount++;
									Log.d(TAG+"btn_open_ticket_submit","result===>>"+result);
									//如果参数含有空值，不上传
									if (!result) {
										Log.d(TAG+"btn_open_ticket_submit","log上传参数含空值，没有上传,开始传ticket");
										openTicketModel.getToken(ticketHandler);
									}
								}else {
									// Nothing more happens here; requireFirmwareLogHandler runs
									// the upload when the fetch ends, with the progress dialog
									// still shown.
									Log.d(TAG+"btn_open_ticket_submit","固件log下载尚未完成，等待下载");
								}
								
							}else {
								Toast.makeText(Act8_1_openTicketAct.this, getResources().getString(R.string.ticket_message_notEmpty), Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(Act8_1_openTicketAct.this, getResources().getString(R.string.ticket_subject_notEmpty), Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(Act8_1_openTicketAct.this, getResources().getString(R.string.ticket_email_notEmpty), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(Act8_1_openTicketAct.this, getResources().getString(R.string.ticket_topic_notEmpty), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * 点击返回键不处理
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	Handler ticketHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "msg.what==>"+msg.what+",  msg.arg1==>>"+msg.arg1);
			// A non-empty string in reply 70001 with arg1 101 is passed as the first argument of
			// getAddTicketsParames together with the saved form fields; an empty string or a null
			// parameter map ends in the failure dialog.
			if (msg.what==70001&&msg.arg1==101) {
				String result=(String) msg.obj;
				
				if (C.isStrNotNull(result)) {
					Map<String, String>parames=openTicketModel.getAddTicketsParames(result, country, C.currentUserName, emailAddress, topicKey, subject, message, null);
					if (parames!=null) {
						openTicketModel.addTicket(ticketHandler, parames);
					}else {
						showTicketFailed();
					}
				}else {
					showTicketFailed();
				}
				Log.d(TAG, "result===>>"+result);
			}else if (msg.what==70001) {
				// Any other 70001 reply fails the ticket.
				showTicketFailed();
			}else if (msg.what==70003&&msg.arg1==101) {
				@SuppressWarnings("unchecked")
				Map<String ,String> tempTopics=(Map<String, String>) msg.obj;
				// A non-empty topic map is cached in C.ticketTopics and its values are appended
				// after the placeholder; an empty map changes nothing.
				if (!tempTopics.isEmpty()) {
					C.ticketTopics=tempTopics;
					Iterator<String > iterator=tempTopics.keySet().iterator();
					while (iterator.hasNext()) {
						topics.add(tempTopics.get(iterator.next()));
					}
					adapter.notifyDataSetChanged();
				}
				
			}else if (msg.what==70002) {
				//添加ticket成功或失败
				if (msg.arg1==201) {
					//添加成功，返回ticketId键值
					String tid=(String) msg.obj;
					
					//清除失败计数
					reAddCount=0;
					
					// The ticket id is only logged; the caller learns the result through the
					// dialog's result extras.
					Log.d("TAG", "ticket上传成功，ticketId===>>"+tid);
					if (progressDialog!=null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					//弹出成功对话框
					showSuccessDialog();
				}else if (msg.arg1==202) {
					
					//添加失败,解析code码
					int code=msg.arg2;
					Log.d(TAG, "code===>>"+code);
					// Codes 1001 to 1003 only close the progress dialog and show a toast, leaving
					// the form open for another submit; 1000 may retry, and 1004, any other
					// positive code or a code of 0 or below show the failure dialog.
					if (code>0) {
						switch (code) {
						case 1001:
							//邮箱为空
							Toast.makeText(Act8_1_openTicketAct.this, 
									getResources().getString(R.string.ticket_email_notEmpty), 
									Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
							break;
						case 1002:
							//主题为空
							Toast.makeText(Act8_1_openTicketAct.this, 
									getResources().getString(R.string.ticket_topic_notEmpty), 
									Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
							break;
						case 1003:
							//消息为空
							Toast.makeText(Act8_1_openTicketAct.this, 
									getResources().getString(R.string.ticket_message_notEmpty), 
									Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
							break;
						case 1000:
							//上传失败,重新获取令牌重传
							reAddCount++;
							// Example: first 1000 reply raises reAddCount to 1 and requests a new
							// token; a second raises it to 2 and shows the failure dialog.
							if (reAddCount<2) {
								Log.d(TAG+"ticketHandler","ticket上传失败，重传");
								openTicketModel.getToken(ticketHandler);
							}else {
								//提示失败
								Log.d(TAG+"ticketHandler","ticket上传三次失败，提示失败");
								showTicketFailed();
							}
							
							break;
						case 1004:
							//添加失败
							showTicketFailed();
							break;
						default:
							showTicketFailed();
							break;
						}
					}else {
						showTicketFailed();
					}
				}
			}
			
		}
	};
	/**
	 * 固件log下载结束后调用
	 */
	Handler requireFirmwareLogHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG+"requireFirmwareLogHandler","固件完成下载");
			// Only the first outcome counts (a late one after the 20 s deadline is dropped).
			if (isDownLoadLogFinished) {
				return;
			}
			// Set on every outcome, including download failure, failed authentication and the
			// deadline, so the ticket is never held back by the firmware log.
			isDownLoadLogFinished=true;
			// The log socket is closed on every outcome, the deadline included, once the first
			// result arrives.
			TCPModel.getTcpModelInstance().closeTcpSocket(C.TCP_CONNECT_INDEX+C.LOG_SOCKET_ID);
			//如果点击提交，上传log
			if (isSubmit) {
				//获取上传日志信息
				getLogToUpload();
				// Same path as the submit button: fresh zip, upload, and a direct token request
				// when upLoadLog refuses empty parameters; before a submit only the flag above is
				// set and the button starts the upload later.
				boolean result=errorLogManageModle.upLoadLog(Act8_1_openTicketAct.this, uploadLogHandler, uuid, clientType, clientHardwareModels, clientVersionNumber, clientSystemVersionNumber, fileInfo);
				uploadCount++;
				//如果上传参数含有空值，不上传
				if (!result) {
					openTicketModel.getToken(ticketHandler);
				}
				// The outcome code only chooses a log line; every outcome has already led to the
				// upload above.
				switch (msg.what) {
				case 60100:
					Log.d(TAG+"requireFirmwareLogHandler","固件log下载成功");
					break;
				case 60101:
					Log.d(TAG+"requireFirmwareLogHandler","固件log下载失败");
					break;
				case 60103:
					Log.d(TAG+"requireFirmwareLogHandler","固件log线程认证失败");
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Both dialogs return result code 10; the ticketResult extra tells the caller whether the
	 * ticket was added and errorCode echoes the code this screen was opened with.
	 */
	private void showSuccessDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(Act8_1_openTicketAct.this);
		builder.setTitle(R.string.ticket_add_success_title);
		builder.setMessage(R.string.ticket_add_success_msg);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent();
				intent.putExtra("ticketResult", true);
				intent.putExtra("errorCode", errorCode);
				setResult(10, intent);
				finish();
			}
		});
		builder.show();
	}
	private void showFailedDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(Act8_1_openTicketAct.this);
		builder.setMessage(R.string.ticket_add_failed);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent();
				intent.putExtra("ticketResult", false);
				intent.putExtra("errorCode", errorCode);
				setResult(10, intent);
				finish();
			}
		});
		builder.show();
	}
	
	/**
	 * Used by the failure paths of ticketHandler; the progress dialog may be absent or already
	 * closed, hence both checks.
	 */
	private void showTicketFailed() {
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		showFailedDialog();
	}
	
	@Override
	protected void onDestroy() {
		// Removes the zip and copied logs under the ticket folder if the screen closes before an
		// upload outcome deleted them.
		deleteLog(C.tikcet_path);
		super.onDestroy();
	}
	
	/**
	 * log上传Handler
	 */
	Handler uploadLogHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 of 1 marks a successful upload; any other value is a failed attempt.
			if (msg.what==60009) {
				if (msg.arg1==1) {
					Log.d(TAG+"uploadLogHandler","上传成功");
					deleteLog(C.tikcet_path);
					// obj holds a time in seconds; multiplying by 1000 gives the milliseconds Date
					// expects, e.g. 90 becomes 90000.
					Long upLoadTime=(Long) msg.obj;
					// 12-hour clock with an AM/PM marker.
					SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
					Date dt=new Date(upLoadTime*1000);
					String sDateTime=sdf.format(dt);
					String dateStr="\n"+"Log File upLoad Time："+sDateTime;
					// Added to the message field so the ticket built later in ticketHandler
					// carries the upload time.
					message=message+dateStr;
					//获取ticket token
					openTicketModel.getToken(ticketHandler);
				}else {
					// Example: the first call left uploadCount at 1; failures raise it to 2 and 3
					// with a retry each, and the failure at 3 gives up.
					if (uploadCount<3) {
						uploadCount++;
						//没上传成功继续上传2次
						errorLogManageModle.upLoadLog(Act8_1_openTicketAct.this, uploadLogHandler, uuid, clientType, clientHardwareModels, clientVersionNumber, clientSystemVersionNumber, fileInfo);
					}else {
						Log.d(TAG+"uploadLogHandler","上传失败"+msg.arg2);
						// After the last failed attempt the log files are removed and the ticket
						// is still sent, without an upload time.
						deleteLog(C.tikcet_path);
						
						openTicketModel.getToken(ticketHandler);
					}
				}
				
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 获取ticket日志信息
	 * 压缩日志文件并获取上传参数
	 */
	private void getLogToUpload(){
		//复制log到ticket文件夹
		errorLogManageModle.dirCopy(C.log_path, C.ticket_log_path);
		//压缩文件
		CompressUtil.zipFile(C.ticket_log_path, "*", C.tikcet_path+"log.zip");
		//获取上传参数
		fileInfo=errorLogManageModle.getBase64TikcetLogFileInfo(C.tikcet_path+"log.zip");
	}
	
	/**
	 * Recursive: deletes every file below filePath but leaves the folders themselves, filePath
	 * included, in place.
	 */
	private void deleteLog(String filePath) {
		if (C.isStrNotNull(filePath)) {
			Log.d(TAG+"deleteLog", "filePath====>>"+filePath);
			File file=new File(filePath);
			if (file.exists()) {
				Log.d(TAG+"deleteLog", "file存在");
				//判断是否为文件夹,如果不是执行删除操作
				if (file.isDirectory()) {
					Log.d(TAG+"deleteLog", "file为文件夹");
					String[] files=file.list();
					String tempPath;
					for (int i = 0; i < files.length; i++) {
						//删除文件
						if (filePath.endsWith(File.separator)) {
							tempPath=filePath+files[i];
						}else {
							tempPath=filePath+File.separator+files[i];
						}
						Log.d(TAG+"deleteLog", "tempPath==>>"+tempPath);
						deleteLog(tempPath);
					}
				}else {
					Log.d(TAG+"deleteLog", "删除");
					file.delete();
				}
			}
		}
	}
}
