/*
 * Drives the account sign-up screen: it collects a user name and two password entries, checks them
 * locally, sends the request through Act2_2_RegistrationModel and reacts to the reply delivered to
 * handler. onCreate refills the inputs from extras, depending on whether the login screen or the
 * disclaimer screen started it. The register button stores the typed values in the userName, pwd
 * and rePwd fields, which validateRegistInfo then checks and trims and which saveUserInfo later
 * persists, so those fields must be set before either runs. On success the credentials are saved
 * to the database and to static fields in C before moving on to Act2_2_1_RegistrationInfo.
 */
package iBV.login.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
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
import android.widget.TextView;
import android.widget.Toast;

import iBV.database.DB_UserInfo;
import iBV.database.DataBaseOperator;
import iBV.login.model.Act2_2_RegistrationModel;
import iBV.setting.model.Act6_9_SettingVersionModel;
import iBV.util.MySlipSwitch;

import java.util.Timer;
import java.util.TimerTask;

public class Act2_2_Registration extends ControlActivity {

    private final String TAG = "Act2_2_Registration==>";

    private ProgressDialog progressDialog;
    private View title;
    private Button btn_title_back_registration;
    private Button btn_registration_register;

    private EditText edt_registration_userName;
    private EditText edt_registration_inputPassword;
    private EditText edt_registration_confirmPassword;

    private MySlipSwitch mbtn_registration_password_lock;
    private Boolean islock = true;

    private TextView tx_registration_checkTerm;
    private CheckBox cb_registration_agreeTerm;

    /**
     * Set on each register click from the inputs; userName is replaced by its trimmed form in
     * validateRegistInfo, and saveUserInfo reads all three after the server replies.
     */
    private String userName;
    private String pwd;
    private String rePwd;
    private Act2_2_RegistrationModel act2_2_RegistrationModel;
    private Act6_9_SettingVersionModel act6_9_SettingVersionModel;

    /**
     * Both models are built once per activity instance; handler uses the version model for update
     * prompts when the reply's arg1 is 4.
     */
    public Act2_2_Registration() {
        super();
        this.act2_2_RegistrationModel = new Act2_2_RegistrationModel();
        this.act6_9_SettingVersionModel = new Act6_9_SettingVersionModel();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.registration);

        putAndRemove(this);
        Log.d(TAG + "onCreate", "start");
        init();
        // The bundle is read after init so the EditText fields already exist when they are
        // refilled.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String resultCode = bundle.getString("resultCode");
            // Without a recognised resultCode the fields stay empty; the two sources differ in how
            // the password arrives.
            if (C.isStrNotNull(resultCode)) {
                if (resultCode.equals("login")) {
                    String userName = bundle.getString("userName");
                    if (userName != null && !"".equals(userName)) {
                        this.edt_registration_userName.setText(userName);

                        Log.d(TAG + "onCreate", "userName===" + userName);
                    }
                    // Coming from the login page the password arrives XXTEA-encoded
                    String xxtpwd = bundle.getString("pwd");
                    if (xxtpwd != null && !"".equals(xxtpwd)) {
                        // Decoded once and put into both password boxes, so the pair already
                        // matches when the user submits.
                        String pwd=Security.DecodeXXTEA(xxtpwd);
                        this.edt_registration_inputPassword.setText(pwd);
                        this.edt_registration_confirmPassword.setText(pwd);
                        Log.d(TAG + "onCreate", "xxtpwd restored");
                    }
                } else if (resultCode.equals("registrationState")) {

                    String userName = bundle.getString("userName");
                    if (userName != null && !"".equals(userName)) {
                        this.edt_registration_userName.setText(userName);
                    }

                    String pwd = bundle.getString("pwd");
                    if (pwd != null && !"".equals(pwd)) {
                        this.edt_registration_inputPassword.setText(pwd);
                    }

                    String repwd = bundle.getString("repwd");
                    if (C.isStrNotNull(repwd)) {
                        this.edt_registration_confirmPassword.setText(repwd);
                    }
                }
            }

        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Log.d("onBackPressed", "===");
        goBack();
    }

    /**
     * Created while the activity is being constructed on the main thread, so replies are handled
     * there and can show dialogs and toasts directly; arg1 picks the outcome, arg2 carries a
     * sub-code and obj holds error text.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Log.d(TAG + "handlerMessage", "start");
            // 20010: response of the registration request
            if (msg != null && msg.what == 20010) {
                Log.d("message.arg1", msg.arg1 + "");
                Log.d("message.arg2", msg.arg2 + "");

                // arg1 1 is treated as success, 4 passes arg2 on to appUpdateSelect, and any other
                // value shows obj as an error.
                switch (msg.arg1) {
                    case 1:

                            // 101: a newer app version must be installed first
                            if (msg.arg2 == 101) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        Act2_2_Registration.this);
                                builder.setMessage(R.string.version_new_version);
                                builder.setTitle(R.string.version_dialog_title);
                                builder.setPositiveButton(
                                        R.string.version_dialog_btn_update,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                                // The credentials are saved before the process ends,
                                                // so they are already in the database on the next
                                                // start.
                                                saveUserInfo();
                                                Uri uri = Uri.parse(Act6_9_SettingVersionModel.googlePlayStoreUrl);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                                System.exit(0);
                                            }
                                        });


                                AlertDialog adialog = builder.create();
                                // Not cancelable, so the update button is the only way to close
                                // this dialog.
                                adialog.setCancelable(false);
                                adialog.show();
                            } else {
                                // Saving before the toast stores the credentials even if the user
                                // leaves during the delay below.
                                saveUserInfo();
                                progressDialog.dismiss();
                                Toast toast = Toast.makeText(
                                        Act2_2_Registration.this,
                                        R.string.register_success,
                                        Toast.LENGTH_SHORT);
                                toast.setGravity(android.view.Gravity.CENTER, 0, 0);
                                toast.show();
                                // The 2500 ms delay gives the success toast time to show before
                                // the info screen replaces this one; the task runs on the Timer's
                                // own thread.
                                java.util.Timer timer = new java.util.Timer();
                                TimerTask tast = new TimerTask() {
                                    public void run() {
                                        Log.d(TAG + "go to page2.2.1", "");
                                        Intent intent = new Intent(
                                                Act2_2_Registration.this,
                                                Act2_2_1_RegistrationInfo.class);
                                        // Finishing right after the start removes the filled-in
                                        // form, so back does not return to it.
                                        startActivityForResult(intent, 2);
                                        Act2_2_Registration.this.finish();
                                    }
                                };
                                timer.schedule(tast, 2500);
                        }

                        break;
                    case 4:
                        act6_9_SettingVersionModel.appUpdateSelect(
                                Act2_2_Registration.this, msg.arg2, 0);
                        progressDialog.dismiss();
                        break;
                    default:
                        progressDialog.dismiss();
                        // obj is cast to String, so for any arg1 other than 1 or 4 the model has
                        // to put the message text there.
                        Toast.makeText(Act2_2_Registration.this, (String) msg.obj,
                                Toast.LENGTH_LONG).show();

                        Log.d("errorMessage", (String) msg.obj);
                        break;
                }
            }
        }
    };

    private void init() {


        this.btn_title_back_registration = (Button) this
                .findViewById(R.id.btn_title_back_registration);
        this.btn_title_back_registration
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        goBack();
                    }
                });

        this.btn_registration_register = (Button) this
                .findViewById(R.id.btn_registration_register);

        this.edt_registration_userName = (EditText) this
                .findViewById(R.id.edt_registration_inputUserName);
        this.edt_registration_inputPassword = (EditText) this
                .findViewById(R.id.edt_registration_inputPassword);
        this.edt_registration_confirmPassword = (EditText) this
                .findViewById(R.id.edt_registration_confirmPassword);


        this.mbtn_registration_password_lock = (MySlipSwitch) this
                .findViewById(R.id.mbtn_registration_password_lock);

        this.mbtn_registration_password_lock.setImageResource(
                R.drawable.login_password_hide, R.drawable.login_password_show,
                R.drawable.login_password_switch);
        // Starts switched on, which the listener below treats as masked.
        this.mbtn_registration_password_lock.setSwitchState(true);
        // Switch on hides the passwords, switch off shows them in clear text
        this.mbtn_registration_password_lock
                .setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
                    @Override
                    public void onSwitched(boolean isSwitchOn) {

                        // Reads the switch's current state rather than the isSwitchOn argument;
                        // both fields are always changed together, so they never disagree.
                        if (mbtn_registration_password_lock.getSwitchState()) {
                            edt_registration_inputPassword
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                            edt_registration_confirmPassword
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());

                            // The cursor is put back at the end of each field after the change, so
                            // typing continues after the last character.
                            edt_registration_inputPassword.setSelection(edt_registration_inputPassword
                                    .getText().length());
                            edt_registration_confirmPassword
                                    .setSelection(edt_registration_confirmPassword
                                            .getText().length());
                        } else {
                            edt_registration_inputPassword
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                            edt_registration_confirmPassword
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());

                            edt_registration_inputPassword.setSelection(edt_registration_inputPassword
                                    .getText().length());
                            edt_registration_confirmPassword
                                    .setSelection(edt_registration_confirmPassword
                                            .getText().length());
                        }

                    }
                });


        this.tx_registration_checkTerm = (TextView) this
                .findViewById(R.id.tx_registration_checkTerm);
        // setFlags replaces all paint flags with underline alone, which draws the terms link
        // underlined.
        this.tx_registration_checkTerm.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);
        this.tx_registration_checkTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Act2_2_Registration.this,
                        Act2_2_2_RegistrationState.class);
                // Only non-empty inputs are attached; the disclaimer screen hands them back
                // unchanged under resultCode "registrationState" so this form can be refilled.
                String userName = edt_registration_userName.getText().toString();
                if (C.isStrNotNull(userName)) {
                    intent.putExtra("userName", userName);
                }
                String pwd = edt_registration_inputPassword.getText().toString();
                if (C.isStrNotNull(pwd)) {
                    intent.putExtra("pwd", pwd);
                }
                String repwd = edt_registration_confirmPassword.getText()
                        .toString();
                if (C.isStrNotNull(repwd)) {
                    intent.putExtra("repwd", repwd);
                }

                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                // This screen is finished, so its input survives only through these extras and the
                // disclaimer screen's goBack.
                finish();
            }
        });

        this.cb_registration_agreeTerm = (CheckBox) this
                .findViewById(R.id.cb_registration_agreeTerm);
        this.btn_registration_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d(TAG + "btn_registration_register onClick", "");

                // Kept in fields rather than locals because validateRegistInfo and later
                // saveUserInfo read them from there.
                userName = edt_registration_userName.getText().toString();
                pwd = edt_registration_inputPassword.getText().toString();
                rePwd = edt_registration_confirmPassword.getText().toString();

                if (validateRegistInfo()) {

                    progressDialog = ProgressDialog.show(
                            Act2_2_Registration.this, null,
                            getResources().getString(R.string.registering));

                    // Only the MD5 hash of the password is sent; the progress dialog stays up
                    // until handler gets the reply.
                    String md5Pwd = Security.EncodeMD5(pwd);
                    act2_2_RegistrationModel.RegisterRequest(
                            Act2_2_Registration.this, userName, md5Pwd, handler);
                }
            }
        });

    }


    /**
     * Must run after a register click has set userName and pwd. It stores the MD5 hash alongside
     * an XXTEA-encoded copy, the same encoding onCreate decodes when the login screen supplies the
     * password. The current user is also set in the C statics, and the record is flagged for
     * auto-login, prompts and a remembered password.
     */
    public void saveUserInfo() {
        Log.d(TAG + "SaveUserInfo", "start");
        DataBaseOperator dbo = new DataBaseOperator(this.getApplicationContext());
        String md5Pwd = Security.EncodeMD5(pwd);
        String userXXTPwd= Security.EncodeXXTEA(pwd);
        dbo.setCurrentUserMD5PWD(md5Pwd);
        dbo.setCurrentUserName(userName);

        C.currentUserName = userName;
        C.currentUserPWD = md5Pwd;
        C.isShowAppAbout=true;

        DB_UserInfo userInfo = new DB_UserInfo();
        userInfo.setUserName(userName);
        userInfo.setUserPwd(md5Pwd);
        userInfo.setUserXXTPwd(userXXTPwd);
        userInfo.setIsAutoLogin(1);
        userInfo.setIsShowPrompt(1);
        userInfo.setIsRememberPwd(1);
        dbo.setCurrentUserInfo(userInfo);


    }

    /**
     * Checks in a fixed order and stops at the first failure, showing one toast for it: name
     * present, trimmed name passing C.varifyUserName with 5 to 128 characters, password present,
     * C.checkPassword, both entries equal, terms box ticked. Example: "  abcd " trims to "abcd",
     * which has 4 characters, so the user-name error shows even when everything else is valid. The
     * trim is written back to userName, so the request and the saved record use the trimmed name;
     * passwords are not trimmed.
     */
    public boolean validateRegistInfo() {
        Log.d(TAG + "validateRegistInfo", "start");
        boolean flag = false;
        Log.d(TAG + "注册时输入的用户名", userName);
        if (userName == null || "".equals(userName)) {
            Toast toast = Toast.makeText(this, R.string.userName_not_nul,
                    Toast.LENGTH_LONG);
            toast.show();
            Log.d("userName is null", "111111111");
        } else {
            userName = userName.trim();
            Log.d(TAG + "trim()过的用户名", userName);
            if (C.varifyUserName(userName)
                    && userName.length() >= 5 && userName.length() <= 128) {
                if (pwd == null || "".equals(pwd)) {
                    Toast toast = Toast.makeText(this, R.string.pwd_not_null,
                            Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    if (C.checkPassword(pwd)) {
                        // rePwd is compared exactly and untrimmed, so a trailing space in only one
                        // box fails the match.
                        if (!pwd.equals(rePwd)) {
                            Toast toast = Toast.makeText(this,
                                    R.string.both_pwd_not_match,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            if (!this.cb_registration_agreeTerm.isChecked()) {
                                Toast toast = Toast.makeText(this,
                                        R.string.not_accept_terms, Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                flag = true;
                            }
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.pwd_length_error,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }

                }

            } else {
                Toast toast = Toast.makeText(this, R.string.user_name_wrong,
                        Toast.LENGTH_LONG);
                toast.show();
                Log.d("userName is not validate", "22222222222222");
            }
        }

        Log.d(TAG + "validateRegistInfo", "flag====" + flag);
        return flag;
    }

    /**
     * Always starts a new login screen, then finishes this one; reached from both the title button
     * and the back key.
     */
    public void goBack() {



        startActivityForResult(new Intent(Act2_2_Registration.this,
                Act2_1_Login.class), 2);
        this.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);

        this.finish();

    }

}
