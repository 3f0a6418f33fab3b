/*
 * Shows a fixed information page: onCreate hides the window title, inflates the layout and puts
 * two strings held in fields into a subject and a body TextView. Both the left title-bar button
 * and the back key start the settings activity with request code 6, play a slide-right transition
 * and finish this screen.
 */
package iBV.setting.act;

import andon.common.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/** 
 * This is setting information of Activity
 * 
 * 
 * */
public class Act6_10_SettingInformation extends Activity {

    /**
     * Left title-bar button; it works as a back button that leads to the settings screen.
     */
    private Button btn_title_settin_information_left;
    /**title of this page*/
    private String title = "Information";
    /**content of this title*/
    private String content = "Based in Sampletown, Exampleland, Example Devices, Inc. is an innovator of baby wellness products designed for use with your iPod touch, iPhone and iPad. We are currently developing a suite of Example devices and applications designed for use with the Apple iOS mobile your iPod touch, iPhone and iPad. In 2011, Example Devices introduced the Example monitor, which revolutionized modern parenting by extending the range of baby monitoring to anywhere an iOS device can be connected. Parents can take advantage of the two-way audio capability to care for and comfort baby from anywhere in the world.";
    private TextView tv_setting_infomation_subject;
    private TextView tv_setting_infomation_content;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // window feature is requested after the content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_information);
        
        btn_title_settin_information_left = (Button)findViewById(R.id.btn_title_settin_information_left);
        
        btn_title_settin_information_left.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Starts settings explicitly instead of just finishing, so leaving this page
                // always lands on the settings screen.
                startActivityForResult(new Intent(Act6_10_SettingInformation.this, Act6_1_Setting.class),
                        6);
                // Called right after startActivityForResult so the slide animation applies to this
                // switch instead of the default one.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
            
        });
        tv_setting_infomation_subject = (TextView)findViewById(R.id.tv_setting_infomation_subject);
        tv_setting_infomation_content = (TextView)findViewById(R.id.tv_setting_infomation_content);
        
        // Both texts come from the fields above, not from string resources.
        tv_setting_infomation_subject.setText(title);
        tv_setting_infomation_content.setText(content);
        
    }

    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(Act6_10_SettingInformation.this, Act6_1_Setting.class),
                6);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
        super.onBackPressed();
    }
    
    
    
}
