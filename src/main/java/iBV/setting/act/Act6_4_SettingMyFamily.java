/*
 * Lists the users the current camera is shared with and lets the user remove one. onCreate reads
 * the camera id and enr from C, then initView builds the list and requests the relationships; the
 * handler appends names to infos, which backs MyAdapter. Two shared flags drive every row: flag is
 * edit mode, toggled by the right title button, which shows a mark icon per row, and isScroll
 * records that a row's HorizontalScrollView is slid to show its delete action. Every bind with
 * isScroll false scrolls the row back to 0, so clearing isScroll and notifying closes all open
 * rows. A delete tap stores the name and position, and the handler removes that position on
 * success.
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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import iBV.database.CamRelationShipInfo;
import iBV.setting.model.Act6_3_SettingAddFriendModel;
import iBV.setting.model.Act6_4_SettingMyFamilyModel;

import java.util.ArrayList;
import java.util.List;

/** 
 * This is of setting family activity
 * 
 * 
 * */
public class Act6_4_SettingMyFamily extends ControlActivity {

	private Button btn_title_settin_add_friend_left;
	/**
	 * Backing list of MyAdapter; filled by the handler and shrunk after a successful delete.
	 */
	private List<String> infos = new ArrayList<String>();
	private ListView lv_setting_my_family_member;
	private MyAdapter adapter;
	private Button btn_title_setting_add_friend_right;
	private ProgressDialog progressDialog;
	private ArrayList<CamRelationShipInfo> camRelaInfoList;
	/**
	 * Screen metrics; the width makes each row's content part exactly one screen wide.
	 */
	private DisplayMetrics dm;
	/**
	 * Edit mode: when true each row shows its mark icon and the right button shows the done image.
	 */
	private Boolean flag = false;
	/**
	 * One value for the whole list, not per row; true means some row has been slid open.
	 */
	private Boolean isScroll = false;
	private Act6_4_SettingMyFamilyModel act6_4_SettingMyFamilyModel = new Act6_4_SettingMyFamilyModel();
	private Act6_3_SettingAddFriendModel act6_3_SettingAddFriendModel = new Act6_3_SettingAddFriendModel();

	/**
	 * Set when a delete action is tapped and read by the handler on success; a second tap before
	 * the reply overwrites both values.
	 */
	private String delSharedUser = "";

	private String cmid = "";
	private String enr = "";

	private int delPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_my_family);
		putAndRemove(this);

		cmid = C.currentCameraMac;
		if (C.isStrNotNull(cmid)) {
			enr = C.cameraInfoList.get(cmid).getEnr();
		}

		// cmid and enr are set before initView because initView sends the first request with them.
		initView();
	}

	private void initView() {
		btn_title_settin_add_friend_left = (Button) findViewById(R.id.btn_title_settin_add_friend_left);
		btn_title_settin_add_friend_left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				goBack();
			}
			
		});
		
		btn_title_setting_add_friend_right = (Button) findViewById(R.id.btn_title_setting_add_friend_right);
		btn_title_setting_add_friend_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no row open, each tap flips edit mode and rebinds the rows to show or hide
				// the marks. With a row open, leaving edit mode also closes it; entering edit mode
				// only changes the button image, so the marks appear at the next rebind.
				if (!isScroll) {
					if (flag) {
						flag = false;
						btn_title_setting_add_friend_right
								.setBackgroundResource(R.drawable.title_edit_selector);
						adapter.notifyDataSetChanged();
					} else {

						flag = true;
						btn_title_setting_add_friend_right
								.setBackgroundResource(R.drawable.title_done_selector);
						adapter.notifyDataSetChanged();
					}
				} else {

					if (flag) {
						flag = false;
						btn_title_setting_add_friend_right
								.setBackgroundResource(R.drawable.title_edit_selector);
						isScroll = false;
						adapter.notifyDataSetChanged();
					} else {

						flag = true;
						btn_title_setting_add_friend_right
								.setBackgroundResource(R.drawable.title_done_selector);
					}
				}
			}
		});

		lv_setting_my_family_member = (ListView) findViewById(R.id.lv_setting_my_family_member);

		dm = new DisplayMetrics();
		// dm must be filled before the adapter is created, because getView reads dm.widthPixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		adapter = new MyAdapter();
		lv_setting_my_family_member.setAdapter(adapter);

		// Dismissed by the handler when the relationship reply arrives.
		progressDialog = ProgressDialog.show(this, null,
				this.getResources().getString(R.string.loading));
		act6_3_SettingAddFriendModel.camrelationshipRequest(this, handler, cmid,
				enr);

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply list positions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Viewholder holder;
			// Holder and delete listener are created only for a freshly inflated row; a recycled
			// row reuses them.
			if (convertView == null) {
				convertView = View.inflate(Act6_4_SettingMyFamily.this,
						R.layout.member_list_item, null);
				holder = new Viewholder();

				holder.rl_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_family_content);
				holder.iv_mark = (ImageView) convertView
						.findViewById(R.id.iv_member_list_item_mark);
				holder.ll_action = (LinearLayout) convertView
						.findViewById(R.id.ll_family_action);

				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_member_list_item_name);
				holder.tv_del = (TextView) convertView
						.findViewById(R.id.tv_family_del);
				holder.hs = (HorizontalScrollView) convertView
						.findViewById(R.id.hs_family_item);

				// the content part fills the screen width so the delete action starts hidden
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rl_content
						.getLayoutParams();
				params.width = dm.widthPixels;
				convertView.setTag(holder);
				holder.tv_del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The name is read from the row at click time, so after recycling it
						// matches the item currently shown.
						delSharedUser = holder.tv_name.getText().toString();
						// Names are compared with the signed-in user name, and deleting that entry
						// only shows a toast.
						if (!delSharedUser.equals(C.currentUserName)) {
							// indexOf gives the first entry with this name, so duplicate names
							// resolve to the earliest one.
							delPosition = infos.indexOf(delSharedUser);
							progressDialog = ProgressDialog
									.show(Act6_4_SettingMyFamily.this,
											null,
											getResources()
													.getString(
															R.string.family_members_deleting));
							act6_4_SettingMyFamilyModel.delshareuserRequest(
									Act6_4_SettingMyFamily.this, handler,
									delSharedUser, cmid, enr);
						} else {
							Toast.makeText(Act6_4_SettingMyFamily.this,
									R.string.not_deleting_self, 1).show();
						}

					}
				});
			} else {
				holder = (Viewholder) convertView.getTag();
			}
			holder.tv_name.setText(getItem(position).toString());

			// The mark listener is attached again on every bind in edit mode.
			if (!flag) {
				holder.iv_mark.setVisibility(View.GONE);
			} else {
				holder.iv_mark.setVisibility(View.VISIBLE);
				holder.iv_mark.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// First tap slides this row open; the next clears isScroll and rebinds,
						// which scrolls every row back to 0.
						if (!isScroll) {
							// The content part is one screen wide, so scrolling by its width
							// brings ll_action fully into view.
							holder.hs.smoothScrollTo(
									holder.rl_content.getWidth(), 0);
							isScroll = true;
						} else {
							isScroll = false;
							adapter.notifyDataSetChanged();
						}
					}
				});
			}

			Log.i("ww", "isScroll -----" + String.valueOf(isScroll));
			// Runs on every bind, which is how notifyDataSetChanged closes rows.
			if (!isScroll) {
				holder.hs.smoothScrollTo(0, 0);
			}
			// a horizontal swipe of at least 200px reveals or hides the delete action
			convertView.setOnTouchListener(new View.OnTouchListener() {
				int downX;
				int upX;
				int moveX;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = (int) event.getX();

						// A touch down while a row is open or in edit mode clears isScroll and
						// rebinds the list.
						if (isScroll || flag) {
							isScroll = false;
							adapter.notifyDataSetChanged();
						}

						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:

						upX = (int) event.getX();
						// Horizontal travel under 200px closes rows; e.g. down at 300 and up at
						// 150 gives 150, so everything is rebound closed, while 600 to 100 gives
						// 500 and takes the snap branch.
						if (Math.abs(downX - upX) < 200) {
							Log.i("ww", "Math.abs(downX - upX) < 5");
							Log.i("ww", "flag----" + String.valueOf(flag));
							isScroll = false;
							adapter.notifyDataSetChanged();
						} else {
							isScroll = true;
							Log.i("ww", "Math.abs(downX - upX) > 5");
							// Snaps to the nearer end: with an action width of 180, a scroll of
							// 120 snaps back to 0 and a scroll of 200 snaps fully open.
							int x = holder.hs.getScrollX();
							int width = holder.ll_action.getWidth();
							Log.i("ww", "x------" + x + "---width----" + width);
							if (x < width) {
								holder.hs.scrollTo(0, 0);
								holder.hs.invalidate();
								Log.i("ww", "x < width");
							} else {
								holder.hs
										.scrollTo(holder.rl_content.getWidth(),
												0);
								holder.hs.invalidate();
								Log.i("ww", "else");
							}
						}

						break;
					}
					// Returning false leaves the event unconsumed.
					return false;
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's subviews so findViewById runs only when a row is inflated.
		 */
		final class Viewholder {
			RelativeLayout rl_content;
			ImageView iv_mark;
			LinearLayout ll_action;
			TextView tv_name, tv_del;
			HorizontalScrollView hs;

		}
	}

	/**
	 * Default-constructed on the UI thread, so branches may update views and the adapter directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != msg) {
				// 40120: users the camera is shared with
				if (msg.what == 40120) {
					switch (msg.arg1) {
					case 1:
						camRelaInfoList = (ArrayList<CamRelationShipInfo>) msg.obj;
						if (null != camRelaInfoList && camRelaInfoList.size() > 0) {
							for (CamRelationShipInfo camRelationShipInfo : camRelaInfoList) {
								// Appends to infos; a null or empty result leaves the list
								// unchanged.
								infos.add(camRelationShipInfo.getUn());
							}
							adapter.notifyDataSetChanged();
						}
						progressDialog.dismiss();
						break;
					default:
						progressDialog.dismiss();
						Toast.makeText(Act6_4_SettingMyFamily.this,
								(String) msg.obj, Toast.LENGTH_LONG).show();
						break;
					}
				// 40130: result of removing a shared user
				} else if (msg.what == 40130) {
					switch (msg.arg1) {
					case 1:
						Log.d("=====delSharedUser", delSharedUser);
						Log.d("=====delPosition",
								String.valueOf(delPosition));
						// Removes by the position saved at tap time, and clears isScroll so every
						// rebuilt row starts closed.
						infos.remove(delPosition);
						isScroll = false;
						// Invalidating makes the list rebuild its rows from infos.
						adapter.notifyDataSetInvalidated();
						lv_setting_my_family_member.invalidate();
						progressDialog.dismiss();
						break;
					default:
						progressDialog.dismiss();
						Toast.makeText(Act6_4_SettingMyFamily.this,
								(String) msg.obj, Toast.LENGTH_LONG).show();
						break;
					}
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
		
	}
	
	/**
	 * Starts settings with request code 6, slides right and finishes this screen; used by the left
	 * button and the back key.
	 */
	public void goBack(){
		startActivityForResult(new Intent(Act6_4_SettingMyFamily.this,
				Act6_1_Setting.class), 6);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}
}
