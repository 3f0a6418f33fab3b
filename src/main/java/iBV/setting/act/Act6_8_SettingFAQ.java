/*
 * Shows the FAQ web page full screen with a back button. Both that button and the system back key
 * open the settings screen and close this one.
 */
package iBV.setting.act;

import andon.common.ControlActivity;
import andon.common.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import iBV.protocol.clould.CameraCloudProtocolUrl;

/**
 * FAQ页面：在WebView中显示常见问题网页
 */
public class Act6_8_SettingFAQ extends ControlActivity {
	private Button btn_title_settin_faq_left;// 顶部返回
	private WebView myWebView;// 显示FAQ网页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_faq);
		putAndRemove(this);
		initView();
	}

	/**
	 * 组件初始化
	 */
	private void initView() {
		btn_title_settin_faq_left = (Button) findViewById(R.id.btn_title_settin_faq_left);
		btn_title_settin_faq_left.setOnClickListener(new View.OnClickListener() {// 返回设置列表界面
					@Override
					public void onClick(View v) {
						goBack();
					}
				});

		myWebView = (WebView) findViewById(R.id.myWebView);
		// Links on the page open inside this view rather than in a browser.
		myWebView.setWebViewClient(new WebViewClient());
		// The page loads once, when the views are set up in onCreate.
		myWebView.loadUrl(CameraCloudProtocolUrl.FAQ_PAGE);
	}

	/**
	 * 跳回设置首界面
	 */
	public void goBack() {
		Intent intent = new Intent(Act6_8_SettingFAQ.this, Act6_1_Setting.class);
		startActivityForResult(intent, 6);
		// Called right after starting the settings screen, so the slide animation applies to this
		// change of screen.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this activity first; goBack then still opens the settings
		// screen with the slide animation.
		goBack();
	}
}
