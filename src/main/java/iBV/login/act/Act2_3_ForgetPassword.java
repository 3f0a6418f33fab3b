/*
 * Lets the user ask for a password reset by e-mail address. init prefills the address box with the
 * stored current user name and wires the buttons; the send button checks the address with
 * C.varifyUserName, shows a progress dialog and passes the address to Act2_3_ForgetPasswordModel
 * together with handler. The handler closes that dialog on any reply, then either shows a
 * confirmation dialog whose OK button returns to the login screen or shows the error text from the
 * message. The back button and the back key also lead to the login screen through goBack.
 */
package iBV.login.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import iBV.database.DataBaseOperator;
import iBV.login.model.Act2_3_ForgetPasswordModel;

public class Act2_3_ForgetPassword extends ControlActivity {

    private final String TAG = "Act2_3_ForgetPassword";
    private View title_forget_password;
    private LinearLayout ll_title_bg;
    private ProgressDialog progressDialog;

    private Button btn_title_back_forgetPassword;
    private Button btn_title_send_forgetPassword;
    private EditText edt_forget_password_inputEmail;

    private Act2_3_ForgetPasswordModel act2_3_ForgetPasswordModel;

    /**
     * Holds the last address submitted; it is set just before validation on each send click.
     */
    private String email;

    /**
     * Created on the main thread, so the model's reply is handled there and may touch views;
     * messages with any other what value are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
            Log.d("Act2_3_ForgetPassword" + "handlerMessage", "start");
            // 20020: response of the forgotten-password request
            if (msg != null && msg.what == 20020) {
                Log.d("message.arg1", msg.arg1 + "");
                Log.d("message.arg2", msg.arg2 + "");
                // arg1 1 leads to the success dialog; any other value is an error whose text is
                // read from obj as a String.
                switch (msg.arg1) {
                    case 1:
                        // The send click creates the progress dialog before starting the request,
                        // so it already exists when a reply for that request arrives.
                        progressDialog.dismiss();
                        Log.d("Act2_3_ForgetPassword" + "go to page2.1", "");
                        popPwdSendSuccessDialog();

                        break;
                    default:
                        progressDialog.dismiss();
                        Toast.makeText(Act2_3_ForgetPassword.this, (String) msg.obj,
                                Toast.LENGTH_LONG).show();

                        Log.d("errorMessage", (String) msg.obj);
                        break;
                }
            }
        }
    };

    public Act2_3_ForgetPassword() {
        super();
        this.act2_3_ForgetPasswordModel = new Act2_3_ForgetPasswordModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.forget_password);

        putAndRemove(this);
        Log.d("Act2_3_ForgetPassword" + "onCreate", "start");
        init();
    }

    private void init() {
        this.btn_title_back_forgetPassword = (Button) this
                .findViewById(R.id.btn_title_back_forgetPassword);
        this.edt_forget_password_inputEmail = (EditText) this
                .findViewById(R.id.edt_forget_password_inputEmail);
        // The user name is the e-mail address; prefill it with the current user
        DataBaseOperator dbo = new DataBaseOperator(this);
        String userName = dbo.getCurrentUserName();
        // An empty or missing stored name leaves the box blank for the user to fill in.
        if (C.isStrNotNull(userName)) {
            this.edt_forget_password_inputEmail.setText(userName);
        }
        this.btn_title_back_forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        this.btn_title_send_forgetPassword = (Button) this
                .findViewById(R.id.btn_title_send_forgetPassword);
        this.btn_title_send_forgetPassword
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("Act2_3_ForgetPassword" + "btn_title_right onClick", "");

                        email = edt_forget_password_inputEmail.getText().toString();
                        // An invalid address only shows a toast and sends nothing, so no progress
                        // dialog is opened.
                        if (varifyEmail(email)) {

                            progressDialog = ProgressDialog.show(
                                    Act2_3_ForgetPassword.this, null,
                                    getResources().getString(R.string.email_sending));

                            act2_3_ForgetPasswordModel.ForgetPwdRequest(
                                    Act2_3_ForgetPassword.this, email, handler);
                        }
                    }
                });

    }

    /**
     * Applies the same rule used for user names at registration, since the user name is the
     * address; unlike registration, the address is not trimmed first.
     */
    public boolean varifyEmail(String email) {
        Log.d("Act2_3_ForgetPassword" + "varifyEmail", "start");
        boolean isEmailRight = false;

        if (C.varifyUserName(email)) {
            isEmailRight = true;
        } else {
            Toast.makeText(this, R.string.email_invalid, Toast.LENGTH_SHORT)
                    .show();
        }
        Log.d("Act2_3_ForgetPassword" + "VarifyEmail", "isEmailRight=="
                + isEmailRight);
        return isEmailRight;
    }


    @Override
    public void onBackPressed() {

        // The default back action finishes this activity, and goBack still opens the login screen
        // after it.
        super.onBackPressed();
        Log.d("Act2_3_ForgetPassword" + "onBackPressed", "  ");
        goBack();
    }

    /**
     * Opens a new login screen and finishes this one, so the two do not stack up.
     */
    public void goBack() {

        startActivityForResult(new Intent(Act2_3_ForgetPassword.this,
                        Act2_1_Login.class), 2);
                this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);

                this.finish();

    }

    /**
     * The OK button repeats goBack's steps: open the login screen with the slide-right animation,
     * then finish. The dialog itself stays cancelable with the back key, which leaves the user on
     * this screen.
     */
    public void popPwdSendSuccessDialog() {
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
        dialogbuilder.setTitle(R.string.Retrieve_Password);
        dialogbuilder.setMessage(R.string.email_send_success);
        dialogbuilder.setPositiveButton(R.string.retrieve_pwd_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        startActivityForResult(new Intent(Act2_3_ForgetPassword.this,
                                Act2_1_Login.class), 2);
                        Act2_3_ForgetPassword.this.overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);

                        Act2_3_ForgetPassword.this.finish();

                    }
                });
        dialogbuilder.create().show();

    }
}
