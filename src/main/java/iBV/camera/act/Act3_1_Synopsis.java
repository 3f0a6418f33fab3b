/*
 * Welcome screen shown before the homepage: it loads the camera list through C.iCameraOperator
 * when created, and its single button opens Act4_1_Homepage. The button also stores 0 in the
 * current user's IsShowPrompt field and closes this screen.
 */
package iBV.camera.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import iBV.database.DB_UserInfo;
import iBV.database.DataBaseOperator;

/**
 * 
 * 预览界面 当我们点击"Start using"按钮时我们将跳转到主页Act4_1_Homepage界面
 * 
 */
public class Act3_1_Synopsis extends ControlActivity{
	String TAG = "Act3_1_Synopsis ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消显示标题  
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.synopsis);
		
		// 添加activity到activityhelper
		putAndRemove(this);
		
		init();
		
		// 从数据库中取出所有摄像机
		C.iCameraOperator.getCameraInfoList();
	}
	
	
	/**
	 *  查询默认组件，并为其添加响应事件
	 */
	private void init() {
		//1.Start using button
		ImageButton btn_synopsis_startUsing = (ImageButton) findViewById(R.id.btn_synopsis_startUsing);
		btn_synopsis_startUsing.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The homepage is started before the user record is changed; the database
				// connection is opened, updated and closed in this handler alone.
				Act3_1_Synopsis.this.startActivityForResult(new Intent(Act3_1_Synopsis.this,Act4_1_Homepage.class),4);
				
				DataBaseOperator db=new DataBaseOperator(Act3_1_Synopsis.this);
				DB_UserInfo db_u=db.getCurrentUserInfo(C.currentUserName);
				// Reads the record for C.currentUserName, changes only IsShowPrompt and writes the
				// whole record back.
				db_u.setIsShowPrompt(0);
				db.setCurrentUserInfo(db_u);
				db.close();
				
				Act3_1_Synopsis.this.finish();
			}
		});
	}
}
