/*
 * Shows a fixed disclaimer text and carries the user's half-typed registration input away from the
 * registration screen and back again. onCreate inflates the layout, wires the back button and sets
 * the text in init, then copies the userName, pwd and repwd extras into fields. goBack, reached
 * from the title button or the system back key, packs those same three values plus a resultCode of
 * "registrationState" into an intent for Act2_2_Registration, which uses that code to refill its
 * inputs, and then finishes this screen.
 */
package iBV.login.act;

import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Act2_2_2_RegistrationState extends ControlActivity {

    private final String TAG = "Act2_2_2_RegistrationState";

    private LinearLayout ll_title_bg;
    private View title_registration_state;
    private Button btn_title_back_registration_state;
    private Button btn_title_right;
    private TextView disclaimerTxt;
    private String disclaimerHtml;

    /**
     * Empty defaults cover a start without any bundle; when a bundle is present but a key was left
     * out, getString returns null and replaces the default.
     */
    private String userName="",pwd="",repwd="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.registration_state);
        putAndRemove(this);

        Log.d("Act2_2_2_RegistrationState"+"onCreate", "start");

        // init has to run first so the views exist; the extras below are only held so goBack can
        // hand them back.
        init();

        // Keep what the user had typed so it can be handed back to the registration page
         Bundle bundle=this.getIntent().getExtras();
	        if(bundle!=null)
	        {
                    this.userName=bundle.getString("userName");
                    this.pwd=bundle.getString("pwd");
                    this.repwd=bundle.getString("repwd");
            }
    }

    private void init() {
        Log.d("Act2_2_2_RegistrationState" + "init", "start");


        btn_title_back_registration_state = (Button) this
                .findViewById(R.id.btn_title_back_registration_state);

        btn_title_back_registration_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        this.disclaimerTxt= (TextView) this
                .findViewById(R.id.content_registration_state);

        // Plain text with newline breaks, set as-is on the TextView; despite the field name, no
        // HTML parsing is applied.
        this.disclaimerHtml= "Disclaimer" +
                "\n" +
                "Acme Monitor Application is operated and provided by Acme Corp.\n" +
                "By choosing to install and use the App, you expressly acknowledge and agree that you are entering into a legal agreement with Acme Corp. Acme is responsible for addressing any questions, comments or claims relating to the App.\n" +
                "This product is designed for baby monitoring. The manufacturer and distributor are not responsible for any legal liability caused by negligence.\n" +
                "The alert list can store up to 100 records and 300 images. Once 100 is met, new records will override the oldest saved.";

         this.disclaimerTxt.setText(disclaimerHtml);




    }

    @Override
    public void onBackPressed() {
        // The default back action finishes this activity, and goBack then still opens the
        // registration screen so its input is refilled.
        super.onBackPressed();

        Log.d("Act2_2_2_RegistrationState" + "onBackPressed", "  ");
        goBack();
    }

    public void goBack() {


        Intent intent = new Intent(Act2_2_2_RegistrationState.this,
                Act2_2_Registration.class);
        intent.putExtra("userName", userName);
        intent.putExtra("pwd", pwd);
        intent.putExtra("repwd", repwd);
        // Act2_2_Registration compares against this exact string to decide which extras to refill
        // its fields from.
        intent.putExtra("resultCode", "registrationState");
        startActivityForResult(intent, 2);
        this.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);

        // Finishing keeps this screen off the back stack, so the two screens replace each other
        // instead of piling up.
        this.finish();
    }

}
