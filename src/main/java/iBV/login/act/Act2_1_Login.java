/*
 * Drives the login screen. It prefills the user name from the local database, then either waits
 * for the login button or logs in automatically when the stored account has both remember-password
 * and auto-login set. Login runs three asynchronous requests whose replies all arrive on the
 * shared handler. A password reply triggers a profile request, a successful profile reply triggers
 * a birthday request, and an accepted birthday reply saves currentUserInfo to the database and
 * opens Act3_1_Synopsis or Act4_1_Homepage. The fields currentUserInfo, userProfile and
 * babyBirthday carry state between these steps, so each reply relies on the earlier ones having
 * filled them in.
 */
package iBV.login.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.MonitorControl;
import andon.common.PlayAlertSound;
import andon.common.R;
import andon.common.Security;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import iBV.camera.act.Act3_1_Synopsis;
import iBV.camera.act.Act4_1_Homepage;
import iBV.database.DB_UserInfo;
import iBV.database.DataBaseOperator;
import iBV.database.UserInfo;
import iBV.login.model.Act2_1LoginModel;
import iBV.setting.model.Act6_2_SettingProfileModel;
import iBV.setting.model.Act6_9_SettingVersionModel;
import iBV.util.MySlipSwitch;

public class Act2_1_Login extends ControlActivity{

	private final String TAG = "Act2_1_Login:==>";

	private EditText edt_login_userName;
	private EditText edt_login_password;
	private CheckBox cb_login_rememberPassword;
	private TextView tx_login_register;
	private MySlipSwitch mbtn_login_password_lock;
	private ImageView ibtn_login_forget_password;
	private Button btn_longin_logIn;

	/**
	 * Both hold the text read from the fields at click time; verifyLoginInput trims userName in
	 * place, and pwd is only validated and turned into its two encoded forms.
	 */
	private String userName;
	private String pwd;

	/**
	 * Set from the birthday reply. It stays null if no such reply succeeds, and becomes empty when
	 * the reply has arg1 2 and arg2 234.
	 */
	private String babyBirthday;

	private DataBaseOperator dbo;
	private ProgressDialog progressDialog;
	private Boolean islock = true;
	/**
	 * Counts arg2 204 replies for this activity instance; only the third one changes the password
	 * field, so later failures just show a toast.
	 */
	private int forgetPwd = 0;

	/**
	 * Loaded from the database for the stored current user name; stays null when no name is
	 * stored, which hasDefaultUser treats as no user.
	 */
	private DB_UserInfo defaultUserInfo;
	/**
	 * Built from defaultUserInfo in setCurrentUserInfo or from the fields on a button press; it is
	 * what loginReqest receives and what saveUserInfo writes back.
	 */
	private DB_UserInfo currentUserInfo = new DB_UserInfo();
	/**
	 * Filled only by a successful profile reply; while it is null, saveUserInfo leaves the photo
	 * and nickname as they were.
	 */
	private UserInfo userProfile;

	private Act2_1LoginModel act2_1LoginModel = new Act2_1LoginModel();
	private Act6_2_SettingProfileModel act6_2_SettingProfileModel = new Act6_2_SettingProfileModel();
	private Act6_9_SettingVersionModel act6_9_SettingVersionModel = new Act6_9_SettingVersionModel();

	/**
	 * Once true, saveUserInfo forces the prompt flag to 1, so the login ends on the synopsis page
	 * instead of the homepage.
	 */
	private boolean isNewUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		putAndRemove(this);

		MonitorControl.getMonitorControlInstance().reSet();
		// Cleared at every start of this screen and set true again only after the whole login
		// chain succeeds.
		C.isFristLoginAccess_Power = false;

		Log.d(TAG+"onCreate", "start");

		PlayAlertSound.getPlayAlertSountInstance(this).stop();

		initView();

		// Created before the lookups below; loginCallBack and saveUserInfo use the same instance
		// afterwards.
		dbo = new DataBaseOperator(getApplicationContext());

		// A null or empty name skips loading, leaving defaultUserInfo null.
		String un = dbo.getCurrentUserName();
		if(un != null && !"".equals(un))
		{
			edt_login_userName.setText(un);
			defaultUserInfo = act2_1LoginModel.getDefaultUserInfo(getApplicationContext(), dbo.getCurrentUserName());
		}

		// hasDefaultUser has already copied the stored record into currentUserInfo. Cases 1 and 3
		// only show the name. Case 2 decodes the XXTEA-stored password into the field and calls
		// login() without a button press.
		switch (hasDefaultUser()) {
		case 1:
			edt_login_userName.setText(defaultUserInfo.getUserName());
			break;
		case 2:
			edt_login_userName.setText(defaultUserInfo.getUserName());
			edt_login_password.setText(Security.DecodeXXTEA(defaultUserInfo.getUserXXTPwd()));
			login();
			break;
		case 3:
			edt_login_userName.setText(defaultUserInfo.getUserName());
			break;

		default:

			break;
		}
	}

	/**
	 * 1、初始化控件
	 * 2、添加listener
	 */
	private void initView()
	{
		edt_login_userName = (EditText) findViewById(R.id.edt_login_userName);
		edt_login_password = (EditText) findViewById(R.id.edt_login_password);
		cb_login_rememberPassword = (CheckBox) findViewById(R.id.cb_login_rememberPassword);
		// Starts checked, so unless the user unchecks it, a button login sets both
		// remember-password and auto-login to 1.
		cb_login_rememberPassword.setChecked(true);

		// 1. 密码显示切换控件
		mbtn_login_password_lock = (MySlipSwitch)findViewById(R.id.mbtn_login_password_lock);
		mbtn_login_password_lock.setImageResource(R.drawable.login_password_hide, R.drawable.login_password_show, R.drawable.login_password_switch);
		mbtn_login_password_lock.setSwitchState(true);

		mbtn_login_password_lock.setOnSwitchListener(new MySlipSwitch.OnSwitchListener()
		{
		@Override
		public void onSwitched(boolean isSwitchOn)
		{
			// State true masks the password and false shows it. In both cases the cursor is put
			// back at the end of the text after the transformation changes.
			if ( mbtn_login_password_lock.getSwitchState() )
			{
				edt_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edt_login_password.setSelection(edt_login_password.getText().length());
			}
			else
			{
				edt_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				edt_login_password.setSelection(edt_login_password.getText().length());
			}
		}
		});

		// 2. 忘记密码按钮
		ibtn_login_forget_password = (ImageView) findViewById(R.id.ibtn_login_forget_password);
		ibtn_login_forget_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG + "tx_login_forgetPassword onclick", "");
				Log.d(TAG+"go to page2.3", "");
				// finish() closes the login screen right after the forget-password screen starts.
				startActivityForResult(new Intent(getApplicationContext(),Act2_3_ForgetPassword.class), 2);
				overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
				finish();
			}
		});
		
		// 3. 注册按钮
		tx_login_register = (TextView) findViewById(R.id.tx_login_register);
		tx_login_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 给tv添加下划线代码
		tx_login_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG + "tx_login_register onclick", "click register button");
				// Passing 0 opens registration without carrying over the typed name or password.
				goToRegister(0);
			}
		});
		
		// 4. 登陆按钮
		btn_longin_logIn = (Button) findViewById(R.id.btn_longin_logIn);		
		btn_longin_logIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG + "btn_longin_logIn onclick", "");

				// Stored in fields rather than passed, because verifyLoginInput reads and trims
				// the fields directly.
				userName = edt_login_userName.getText().toString();
				pwd = edt_login_password.getText().toString();

				if (verifyLoginInput()) {
					currentUserInfo.setUserName(userName);
					// The password is kept in two forms: the XXTEA form, which onCreate can decode
					// back for auto-login, and the MD5 form, which becomes C.currentUserPWD and
					// the database's current password.
					currentUserInfo.setUserXXTPwd(Security.EncodeXXTEA(pwd));
					currentUserInfo.setUserPwd(Security.EncodeMD5(pwd));

					// Both flags follow the one checkbox: checked gives 1 and 1, unchecked gives 0
					// and 0.
					currentUserInfo.setIsRememberPwd((cb_login_rememberPassword.isChecked()) ? 1 : 0);
					currentUserInfo.setIsAutoLogin((!cb_login_rememberPassword.isChecked()) ? 0:1);

					login();
				}
			}
		});
	}


	/**
	 * 得到默认用户的登录状态
	 */
	public int hasDefaultUser() {

		Log.d(TAG + "HasDefaultUser", "start");
		// Result is 0 with no stored user, 1 when the password is not remembered, 2 when it is
		// remembered with auto-login, and 3 when it is remembered without auto-login.
		int has_def_user = 0;

		// A null record and a null or empty name both count as no user; the flags set here steer a
		// first login toward the synopsis page.
		if (defaultUserInfo == null
				|| (defaultUserInfo.getUserName() == null || ""
						.equals(defaultUserInfo.getUserName()))) {

			Log.d(TAG + "HasDefaultUser", "");
			// 如果没有用户则显示 关于
			C.isShowAppAbout = true;
			isNewUser = true;
		} else if (defaultUserInfo.getIsRememberPwd() == 1) {
			if (defaultUserInfo.getIsAutoLogin() == 1) {
				has_def_user = 2;
			} else {
				has_def_user = 3;
			}
		} else {
			has_def_user = 1;
		}

		Log.d(TAG + "HasDefaultUser", "end has_def_user=" + has_def_user);
		// Runs for every result, including 0, where setCurrentUserInfo does nothing because the
		// record is null.
		setCurrentUserInfo();
		return has_def_user;
	}

	/**
	 * 把默认用户的信息赋值给当前用户对象
	 */
	public void setCurrentUserInfo() {
		Log.d(TAG + "setCurrentUserInfo", "start");
		// Copies every stored field, both password forms included, so auto-login sends the saved
		// credentials. A later button press overwrites the name, both passwords and the two flags.
		if (defaultUserInfo != null) {
			currentUserInfo.setBabyBirthday(defaultUserInfo.getBabyBirthday());
			currentUserInfo.setIsAutoLogin(defaultUserInfo.getIsAutoLogin());
			currentUserInfo.setIsRememberPwd(defaultUserInfo.getIsRememberPwd());
			currentUserInfo.setIsShowPrompt(defaultUserInfo.getIsShowPrompt());
			Log.d("currentUserInfo.getIsShowPrompt()==", currentUserInfo.getIsShowPrompt()+"");
			currentUserInfo.setRemark(defaultUserInfo.getRemark());
			currentUserInfo.setUserName(defaultUserInfo.getUserName());
			currentUserInfo.setUserNickName(defaultUserInfo.getUserNickName());
			currentUserInfo.setUserPhoto(defaultUserInfo.getUserPhoto());
			currentUserInfo.setUserPwd(defaultUserInfo.getUserPwd());
			currentUserInfo.setUserXXTPwd(defaultUserInfo.getUserXXTPwd());
		}
	}

	/**
	 * 显示登录进度框并发起登录请求
	 */
	public void login() {
		Log.d(TAG + "login", "start");
		// The dialog stays up across all three requests. Only a failure branch or the final
		// birthday step dismisses it.
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.login_Loading));

		act2_1LoginModel.loginReqest(this, currentUserInfo, handler);
	}

	/**
	 * 控制后台返回信息
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {

			super.handleMessage(message);
			Log.d(TAG + "handlerMessage", "start");
			// A reply moves the chain forward only when its arg1 is 1. A failing reply dismisses
			// the dialog in the matching update method and leaves the user on this screen.
			if (message != null && message.what == 20040)
				loginCallBack(message); // 验证密码返回信息
			else if (message.what == 20030)
			{
				updateUserProfile(message); // 读取用户信息
				// The birthday request is sent only after a successful profile reply, so
				// userProfile is set by the time saveUserInfo runs.
				if(message.arg1==1){ // 服务器返回成功
					// 获取 baby birthday
					act6_2_SettingProfileModel.downloadBabyBirthdayRequest(Act2_1_Login.this, handler);
				}
			}
			else if (message.what == 40290)
			{
				updateBabyBirthday(message); // 获取 baby birthday
				// Continues on success or on arg2 234, which updateBabyBirthday has already turned
				// into an empty birthday with C.birthday 0.
				if(message.arg1==1 || message.arg2==234){
					// Must run before the branch below, because it recomputes C.isShowAppAbout
					// from the prompt flag.
					saveUserInfo();
					progressDialog.dismiss();

					// 此处判断如果是新用户则显示关于，老用户显示第四页
					C.isFristLoginAccess_Visit = true;
					C.isFristLoginAccess_Power = true;
					if (C.isShowAppAbout) {
						Log.d(TAG, "go to page3.1");
						startActivityForResult(new Intent(new Intent(getApplicationContext(),
										Act3_1_Synopsis.class)), 3);
						finish();
					} else {
						Log.d(TAG, "go to page4.1");
						startActivityForResult(new Intent(getApplicationContext(),Act4_1_Homepage.class), 4);
						finish();
					}
				}
			}
		}
	};

	/**
	 * 检查输入是否合法且符合逻辑
	 *
	 * @return
	 */
	public boolean verifyLoginInput() {
		Log.d(TAG + "VerifyLoginInput", "start");
		boolean verifySuccess = false;
		Log.d(TAG + "verifyLoginInput ", "用户输入的用户名==>>" + userName);
		// The trimmed value is stored back, so the trimmed name goes into currentUserInfo; the
		// password is not trimmed.
		userName = userName.trim();
		// The name is checked first. A bad name shows only the email message and the password is
		// not checked.
		if (C.varifyUserName(userName)) {
			if (C.checkPassword(pwd)) {
				verifySuccess = true;
			} else {
				Toast.makeText(this, R.string.check_email_and_pwd, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					R.string.incorrect_email,
					Toast.LENGTH_SHORT).show();
		}

		Log.d(TAG + "VerifyLoginInput", "verifySuccess=" + verifySuccess);
		return verifySuccess;
	}

	/**
	 * 跳转至注册界面
	 */
	public void goToRegister(int isRememberInfo) {
		Log.d(TAG+"GoToRegister", "start");
		Intent intent = new Intent(this, Act2_2_Registration.class);
		
		// Only 1 copies the typed values. Empty values are left out of the intent, and the
		// password travels XXTEA-encoded.
		if (isRememberInfo == 1) { //记忆住输入的用户名和密码
			userName = edt_login_userName.getText().toString();
			pwd = edt_login_password.getText().toString();
			if (userName != null && !"".equals(userName)) {
				intent.putExtra("userName", userName);
			}
			if (pwd != null && !"".equals(pwd)) {
				intent.putExtra("pwd", Security.EncodeXXTEA(pwd));
			}
		}
		
		// Added in every case, whether or not the typed values were carried over.
		intent.putExtra("resultCode", "login");
		
		Log.d(TAG+"GoToRegister", "go to page2.1");
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * 处理登录返回信息
	 *
	 * @param message
	 */
	public void loginCallBack(Message message) {
		Log.d(TAG + "LoginCallBack", "start");
		String errorMsg = (String) message.obj;
		Log.d(TAG+"LoginCallBack", "LoginCallBack message.arg1="+message.arg1);
		Log.d(TAG+"LoginCallBack", "LoginCallBack message.arg2="+message.arg2);
		
		// arg1 1 continues the chain, 2 is a login failure, 4 goes to the version model, and any
		// other value shows the server's error text.
		switch (message.arg1) {
		case 1:
			// With arg2 101, a dialog that cannot be cancelled is shown. Its only button opens the
			// store URL from Act6_9_SettingVersionModel and ends the process with System.exit, and
			// no profile request is sent.
			if (message.arg2 == 101)
			{
				// 提示有新版本，点击更新跳转到应用商店并退出程序
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.version_new_version);
				builder.setTitle(R.string.version_dialog_title);
				builder.setPositiveButton(R.string.version_dialog_btn_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Uri webpage = Uri.parse(Act6_9_SettingVersionModel.googlePlayStoreUrl);
						Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
						startActivity(webIntent);
						System.exit(0);
					}
				});
				AlertDialog adialog = builder.create();
				adialog.setCancelable(false);
				adialog.show();
				break;
			}
			// The shared name and MD5 password are set before the profile request, which is sent
			// with these fixed arguments.
			C.currentUserName = currentUserInfo.getUserName(); //如果登录成功，则保存用户名
			C.currentUserPWD = currentUserInfo.getUserPwd(); //登录密码
			act6_2_SettingProfileModel.updateUserInfoRequest(Act2_1_Login.this, handler, "0", "", 1, 29, 0L);
			break;

		case 2:
			progressDialog.dismiss();
			if (message.arg2 == 208)
			{
				// Passing 1 carries the typed name and password into registration.
				goToRegister(1); // 跳转注册
				break;
			}
			if (message.arg2 == 204)
			{
				// Every 204 reply clears the stored MD5 password and stores the typed name as the
				// current user, whatever the count.
				forgetPwd++;
				dbo.setCurrentUserMD5PWD("");
				dbo.setCurrentUserName(edt_login_userName.getText().toString());
				// Only at exactly three failures: the switch is hidden, and the field is cleared,
				// forced to masked input and given the forgotten-password hint.
				if (forgetPwd == 3)
				{
					ibtn_login_forget_password.setVisibility(View.VISIBLE);
					mbtn_login_password_lock.setVisibility(View.GONE);
					edt_login_password.setText("");
					edt_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					edt_login_password.setSelection(edt_login_password.getText().length());
					edt_login_password.setTextSize(16);
					edt_login_password.setHint(getResources().getString(R.string.login_forgetPassword));
					edt_login_password.setEnabled(true);
				}
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			}
			break;

		case 4:
			progressDialog.dismiss();
			// The dialog is dismissed before the version model takes arg2 and 0.
			act6_9_SettingVersionModel.appUpdateSelect(this, message.arg2, 0);
			break;
		default:
			progressDialog.dismiss();
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * 获取用户资料
	 * 成功，保存用户资料
	 * 失败，弹出失败提示
	 *
	 * @param updateUserMessage
	 */
	public void updateUserProfile(Message updateUserMessage) {
		Log.d(TAG+"UpdateUserProfile", "start");
		Log.d(TAG+"UpdateUserProfile", "UpdateUserProfile message.arg1="+updateUserMessage.arg1);
		Log.d(TAG+"UpdateUserProfile", "UpdateUserProfile message.arg2="+updateUserMessage.arg2);
		
		switch (updateUserMessage.arg1) {
		case 1: // 成功
			// On failure, any earlier value is kept, and no birthday request follows.
			userProfile = (UserInfo) updateUserMessage.obj;
			break;

		default: // 失败
			progressDialog.dismiss();
			Toast.makeText(this, (String) updateUserMessage.obj, Toast.LENGTH_LONG).show();
			break;
		}
	}


	/**
	 * 获取 baby 生日
	 * 成功，保存 baby birthday
	 * 失败，弹出失败提示
	 *
	 * @param message
	 */
	public void updateBabyBirthday(Message message) {
		Log.d(TAG + "UpdateBabyBirthday", "start");
		Log.d(TAG + "UpdateBabyBirthday", "UpdateBabyBirthday message.arg1="+ message.arg1);
		Log.d(TAG + "UpdateBabyBirthday", "UpdateBabyBirthday message.arg2="+ message.arg2);
		switch (message.arg1) {
		case 1:
			babyBirthday = (String) message.obj;
			// The birthday text must be an integer string: "123" gives 123, while non-numeric text
			// makes the Integer constructor throw NumberFormatException.
			C.birthday = new Integer(babyBirthday);
			Log.d(TAG + "UpdateBabyBirthday", babyBirthday);
			break;
		case 2:
			// Only arg2 234 is accepted quietly: the birthday becomes empty and the handler still
			// finishes the login. Any other arg2 shows a toast and the chain stops.
			if (message.arg2 != 234) { 
				progressDialog.dismiss();
				Toast.makeText(this, (String) message.obj, Toast.LENGTH_LONG).show();
			} else {
				babyBirthday = "";
			}
			C.birthday = 0;
			break;
		default:
			progressDialog.dismiss();
			Toast.makeText(this, (String) message.obj, Toast.LENGTH_LONG).show();
			C.birthday = 0;
			break;
		}
	}


	/**
	 * 保存用户信息,包括头像和昵称
	 */
	public void saveUserInfo() {
		Log.d(TAG + "SaveUserInfo", "start");
		
		// Writing the name and MD5 password first lets the next onCreate prefill this user.
		dbo.setCurrentUserMD5PWD(currentUserInfo.getUserPwd());
		dbo.setCurrentUserName(currentUserInfo.getUserName());
		// 设置C层的用户名和PWD
		C.currentUserName = currentUserInfo.getUserName();
		C.currentUserPWD = currentUserInfo.getUserPwd();

		// May be empty or null, depending on which birthday branch ran.
		currentUserInfo.setBabyBirthday(babyBirthday);
		// 根据用户名从数据库中读取保存的用户信息
		DB_UserInfo tempUserInfo = dbo.getCurrentUserInfo(currentUserInfo.getUserName());
		// A missing row or a row with an empty name marks a new user, which forces the prompt flag
		// to 1. Otherwise the flag copied from the stored record decides which page opens.
		if (tempUserInfo == null || "".equals(tempUserInfo.getUserName()))
			isNewUser = true;
		if (isNewUser)
			currentUserInfo.setIsShowPrompt(1);
		C.isShowAppAbout = currentUserInfo.getIsShowPrompt() == 1 ? true : false;

		if (userProfile != null) { // 用户资料不为空才保存头像和昵称
			// 获取用户资料，保存头像地址
			if (userProfile.getPic() != null && !"".equals(userProfile.getPic())) {
				// The image name comes from the user name plus ".png" under C.image_Path. The path
				// is stored right after the download is started.
				String imageName = C.getImageNameByUserName(C.currentUserName) + ".png";
				String localPicPath = C.image_Path + imageName;
				act6_2_SettingProfileModel.downloadAndSaveHeandPic(userProfile.getPic(), imageName);
				currentUserInfo.setUserPhoto(localPicPath);
			} else {
				currentUserInfo.setUserPhoto("");
			}
			// 把昵称赋值给公共登录用户对象
			Log.d("userProfile.getName()===", userProfile.getName());
			currentUserInfo.setUserNickName(userProfile.getName());
		}

		// 将用户信息更新至DB
		if (currentUserInfo.getIsRememberPwd() != 1) {
			currentUserInfo.setUserXXTPwd("");
		}
		dbo = new DataBaseOperator(getApplicationContext());
		dbo.setCurrentUserInfo(currentUserInfo);
	}


	/**
	 * 退出程序
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG+"onBackPressed", "  ");
		moveAll();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a still-visible dialog keeps it from being left attached to a window that is
		// going away.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
