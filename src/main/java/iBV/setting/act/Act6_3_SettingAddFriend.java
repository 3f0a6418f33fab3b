/*
 * Shares the current camera with another user by name and lists the users it is already shared
 * with. onCreate registers the activity through putAndRemove, builds the views, then initData
 * reads the camera id and its enr value from C and asks the model for the camera's relationships,
 * with a progress dialog shown meanwhile. Both model requests get the handler, whose branches
 * treat arg1 of 1 as success with the payload in obj; any other arg1 means obj is an error text
 * shown in a toast. userNameList is the adapter's backing list, so the handler edits it in place
 * and then calls notifyDataSetChanged.
 */
package iBV.setting.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import iBV.database.CamRelationShipInfo;
import iBV.database.ShareUserInfo;
import iBV.setting.model.Act6_3_SettingAddFriendModel;

import java.util.ArrayList;

/** 
 * This is setting add friend of Activity
 * 
 * 
 * */
public class Act6_3_SettingAddFriend extends ControlActivity {

	private static final String TAG = "Act6_3_SettingAddFriend:";
	private Button btn_title_add_friend_left;
	private EditText edt_setting_add_friend;
	/**
	 * The name last typed in the edit box, sent along with the share request.
	 */
	private String newUserName = "";
	private ListView lv_setting_add_userlist;
	private Button btn_title_add_friend_right;
	/**
	 * Wraps userNameList itself, so the list must be changed in place, never replaced, for the
	 * view to follow it.
	 */
	private ArrayAdapter<String> adapter;
	private ProgressDialog progressDialog;
	private ShareUserInfo shareUser;
	private ArrayList<CamRelationShipInfo> camRelaInfoList;
	/**
	 * Stays empty when there is no current camera; the empty id and enr are then passed to the
	 * requests unchanged.
	 */
	private String cmid = "";
	private String enr = "";
	private ArrayList<String> userNameList = new ArrayList<String>();
	private Act6_3_SettingAddFriendModel act6_3_SettingAddFriendModel = new Act6_3_SettingAddFriendModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_add_friend);
		putAndRemove(this);
		initView();
		initData();

	}

	private void initData() {
		cmid = C.currentCameraMac;
		// enr is looked up only for a non-empty id, and C.cameraInfoList must then hold an entry
		// for that id.
		if (C.isStrNotNull(cmid)) {
			enr = C.cameraInfoList.get(cmid).getEnr();
		}

		// Kept in a field so the handler can dismiss it once the reply arrives.
		progressDialog = ProgressDialog.show(Act6_3_SettingAddFriend.this,
				null, getResources().getString(R.string.loading));
		// The handler is passed in so the result comes back to this activity's message queue.
		act6_3_SettingAddFriendModel.camrelationshipRequest(
				Act6_3_SettingAddFriend.this, handler, cmid, enr);
		Log.d(TAG + "initData", "end");
	}

	private void initView() {
		Log.d(TAG + "initView", "begin");
		btn_title_add_friend_left = (Button) findViewById(R.id.btn_title_add_friend_left);
		btn_title_add_friend_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				goToPage6_1();

			}
		});

		edt_setting_add_friend = (EditText) findViewById(R.id.edt_setting_add_friend);

		lv_setting_add_userlist = (ListView) findViewById(R.id.lv_setting_add_userlist);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, userNameList);
		lv_setting_add_userlist.setAdapter(adapter);

		btn_title_add_friend_right = (Button) findViewById(R.id.btn_title_add_friend_right);
		btn_title_add_friend_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				newUserName = edt_setting_add_friend.getText().toString();
				// A name that fails C.varifyUserName sends no request and only shows a toast.
				if (C.varifyUserName(newUserName)) {
					// Overwrites the field; the handler dismisses whichever dialog is current.
					progressDialog = ProgressDialog.show(
							Act6_3_SettingAddFriend.this, null, getResources()
									.getString(R.string.add_friends_sharing));
					act6_3_SettingAddFriendModel.sharecamRequestRequest(
							Act6_3_SettingAddFriend.this, handler, cmid, enr,
							newUserName);
				} else {
					Toast.makeText(Act6_3_SettingAddFriend.this,
							R.string.Incorrect_username, 1).show();
				}
			}
		});

		Log.d(TAG + "initView", "end");

	}

	/**
	 * Built with the default constructor on the thread that creates the activity, so messages are
	 * handled on the UI thread and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG + "handleMessage", "begin");
			super.handleMessage(msg);
			if (null != msg) {
				// 40110: result of sharing the camera with a new user
				if (msg.what == 40110) {
					switch (msg.arg1) {
					case 1:

						shareUser = (ShareUserInfo) msg.obj;
						if (null != shareUser) {
							// put the newly shared user at the top of the list
							if (userNameList.size() > 0) {
								ArrayList<String> tempList = new ArrayList<String>();
								tempList.add(shareUser.getSharedusername());
								for (String un : userNameList) {
									tempList.add(un);
								}
								userNameList.clear();
								for (String un : tempList) {
									userNameList.add(un);
								}
							} else {
								userNameList.add(shareUser.getSharedusername());
							}
							adapter.notifyDataSetChanged();
						}
						// Dismissed even when obj was null and nothing was added.
						progressDialog.dismiss();
						break;

					default:
						progressDialog.dismiss();
						// For any failure code obj is cast to String and shown as the error
						// message.
						Toast.makeText(Act6_3_SettingAddFriend.this,
								(String) msg.obj, Toast.LENGTH_LONG).show();
						break;
					}

				// 40120: users the camera is already shared with
				}else if(msg.what == 40120){
					switch(msg.arg1){
					case 1:
						camRelaInfoList = (ArrayList<CamRelationShipInfo>)msg.obj;
						// Names are appended to whatever the list already holds; a null or empty
						// result leaves it unchanged.
						if(null!=camRelaInfoList&&camRelaInfoList.size()>0){
							for(CamRelationShipInfo camRelationShipInfo:camRelaInfoList){
								userNameList.add(camRelationShipInfo.getUn());
							}
							adapter.notifyDataSetChanged();
						}
						progressDialog.dismiss();
						break;
					default:
			    		progressDialog.dismiss();
			    		Toast.makeText(Act6_3_SettingAddFriend.this,(String)msg.obj,Toast.LENGTH_LONG).show();
			    		break;
					}
				}
			}
		}
	};
	/**
	 * redirect to setting page
	 * */
	public void goToPage6_1() {
		// Opens settings with request code 6 and finishes this screen, so it is not left on the
		// back stack.
		startActivityForResult(new Intent(Act6_3_SettingAddFriend.this,
				Act6_1_Setting.class), 6);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// The back key goes to settings by the same path as the left title button.
		goToPage6_1();
	}

}
