/*
 * Shows an edited photo whose file path arrives in the "photoURL" intent extra, and lets the user
 * send that file to another app. onCreate reads the path and initView loads the image and wires
 * the two title buttons. The right button passes the path to toShare. The left button and the
 * hardware back key both return to Act4_4_Friends.
 */
package iBV.camera.act;

import andon.common.ControlActivity;
import andon.common.ImageProcess;
import andon.common.Log;
import andon.common.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

public class Act4_4_4_FriendsShare extends ControlActivity {
	private String TAG = "Act4_4_4_FriendsShare";
	private Button btn_title_friends_share_left;//点击返回进行图片分享界面
	private Button tv_title_friends_share_right;//点击显示分享对话框
	private ImageView iv_friends_share_photo;//显示修改之后的图片
	
	private String photoURL = "";//保存路径
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消标题  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_share);
		photoURL = getIntent().getStringExtra("photoURL");
		initView();
	}
	private void initView(){
		btn_title_friends_share_left = (Button) this.findViewById(R.id.btn_title_friends_share_left);
		tv_title_friends_share_right = (Button) this.findViewById(R.id.btn_title_friends_share_right);
		iv_friends_share_photo = (ImageView) this.findViewById(R.id.iv_friends_share_photo);
		
		Bitmap bitmap = ImageProcess.getImage(photoURL);
		// If no bitmap comes back, the view keeps whatever the layout defines.
		if(bitmap != null){
			iv_friends_share_photo.setImageBitmap(bitmap);
		}

		btn_title_friends_share_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Act4_4_4_FriendsShare.this,
						Act4_4_Friends.class);
				// Starts the list screen with request code 4, then finish() removes this screen so
				// the list replaces it rather than stacking on top.
				startActivityForResult(intent, 4);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				Act4_4_4_FriendsShare.this.finish();
			}
		});
		tv_title_friends_share_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toShare(photoURL);
			}
		});
		
	}
	public void toShare(String path){
		//path 文件的路径
		if(path == null || path.equals("")){
			Log.d(TAG+":toShare(String path)","文件路径为空  path="+path);
		}else{
			File file=new File(path);
			if(file != null){
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The generic image type with EXTRA_STREAM lets any app that accepts image streams
				// receive the file URI.
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(intent);
			}else{
				Log.d(TAG+":toShare(String path)","文件不存在  file="+file);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bol;
		// Back mirrors the left title button. Returning true consumes the key, so the default back
		// handling does not also run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(Act4_4_4_FriendsShare.this,
					Act4_4_Friends.class);
			startActivityForResult(intent, 4);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			Act4_4_4_FriendsShare.this.finish();
			bol = true;
		}else{
			bol = super.onKeyDown(keyCode, event);
		}
		return bol;
	}
}
