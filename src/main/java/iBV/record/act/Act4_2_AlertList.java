/*
 * Shows one camera's alarm records in a pull-to-refresh list. The list is filled first from the
 * local alarm table and then from the cloud server, can be filtered by alarm type, and lets the
 * user open a record's snapshots in a full-screen pager and save one with a date stamp. Requests
 * go through cloudProtocol and alertListModel with code 50242, and the shared Handler writes each
 * reply into the database and rebuilds list_aler through turnDate, which MyBaseAdapter renders.
 * The flags isFirst, isUpdate and isRefresh are set by whatever starts a request and cleared by
 * the Handler after every message, and typeTag picks the unfiltered or the type-filtered endpoint
 * for refresh and load-more. onDestroy cancels pending work, drops the in-memory caches and trims
 * the table.
 */
package iBV.record.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.ImageProcess;
import andon.common.Log;
import andon.common.R;
import andon.http.HttpModel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import iBV.camera.act.Act4_1_Homepage;
import iBV.camera.act.Act4_4_3_FriendsEditPhoto;
import iBV.camera.model.Act4_4_FriendsModel;
import iBV.database.CamAlarmLog;
import iBV.database.DB_FriendPhotoInfo;
import iBV.database.DataBaseOperator;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.record.model.Act4_2_AlertListModel;
import iBV.record.model.Act5_3_SleepListModel;
import iBV.record.model.DragListView;
import iBV.record.model.DragListViewListener;
import iBV.util.AsyncImageLoader;
import iBV.util.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Act4_2_AlertList extends ControlActivity {

	private String TAG = "Act4_2_AlertList";
	
	private Button btn_title_back_alert_list;
	private Button btn_title_sort_alert_list;
	
	private DragListView lv_alert_list_detail;
	/**
	 * Holds the sort popup. Because this field has the same name as its class, a call written as
	 * PopupWindow.isShowing() or PopupWindow.dismiss() in this class resolves to this field and
	 * not to the type.
	 */
	private PopupWindow PopupWindow;

	private Act4_2_AlertListModel alertListModel;
	private DataBaseOperator operator;
	private CameraCloudProtocol cloudProtocol;
	private Act5_3_SleepListModel sleepListModel;
	/**
	 * Rows shown by the list, each a map with the keys date, url, type, time and ts. The adapter
	 * is given this same list object, so it is cleared and appended in place and not replaced, and
	 * a notifyDataSetChanged call is needed after each change.
	 */
	private List<Map<String, Object>> list_aler;
	private MyBaseAdapter myBaseAdapter;
	private ColorDrawable dw;
	private Display display;
	/**
	 * Parameters of the most recent request. In onLoadMore's filtered branch, filterType must
	 * assign this before requestAlarmRecord reads it.
	 */
	private Map<String, String> alarmLog_parameter;
	
	/**
	 * Filled by both inquiryDatabase overloads and by onLoadMore, then passed to turnDate. The
	 * Handler declares a local variable with the same name, and that local does not touch this
	 * field.
	 */
	private List<CamAlarmLog.CamAlarmLogInfo> selectAlarmRecordInfoList;
	/**
	 * Scratch values written by turnDate for each record. temp keeps the last date label that was
	 * shown and carries over between turnDate calls.
	 */
	private String date, type, time;
	private Long ts;
	private String temp;
	/**
	 * Set only in requestServer from sleepListModel.getCameraR(). Refresh, sort and load-more
	 * requests reuse it, so it stays "" until requestServer finds a value.
	 */
	private String enr = "";
	/**
	 * True while a server request is outstanding. onLoadMore checks it so that it does not start a
	 * second request, and it shows the loading dialog instead.
	 */
	private boolean isRefresh = false;
	/**
	 * When true, the next successful reply replaces both the cache table and the list instead of
	 * only adding to the table.
	 */
	private boolean isFirst = false;
	/**
	 * Set by pull-to-refresh. The Handler turns it into isFirst after wiping the table.
	 */
	private boolean isUpdate = false;
	/**
	 * getView overwrites these three fields for every row it draws, so they only ever refer to the
	 * bars of the row drawn last.
	 */
	ProgressBar pb_alert_list_child_waiting1;	
	ProgressBar pb_alert_list_child_waiting2;	
	ProgressBar pb_alert_list_child_waiting3;
	
	View alert_sort_layout;
	/**
	 * "" means unfiltered requests. "all", "sound" and "motion" select the filtered endpoint with
	 * type codes "0", "2" and "1".
	 */
	private String typeTag = "";
	private int[] images = new int[]{R.drawable.alert_list_child_photo, R.drawable.alert_list_child_photo, R.drawable.alert_list_child_photo};
	ImageView imageView;
	private List<View> views;
	private ViewPager viewPager;
	private ViewPagerAdapter vpAdapter;
	PopupWindow showPopupWindow;
	View layout;
	/**
	 * Maps a row position to the list of three drawables for that row. Each slot starts as a
	 * placeholder and is replaced once its image loads. showImageDialag reads this map to build
	 * the viewer pages.
	 */
	private Map<Integer, Object>  pic_map = new HashMap<Integer, Object>();
	/**
	 * Static, so a single loading dialog is shared by every instance of this activity. onDestroy
	 * nulls it, which makes the next instance create a dialog of its own.
	 */
	private static ProgressDialog proDia;
	private static Timer timer;
	/**
	 * 60 * 1000 = 60000 ms. This is how long a load-more timer waits before it closes the loading
	 * dialog when no reply has come.
	 */
	private static final int outTime = 60*1000;
	/**
	 * Screen density from onCreate, passed to createBitmap when the date stamp is drawn on a saved
	 * picture.
	 */
	private float density;
	
	/**
	 * Receives every alarm-request reply. Any message first closes the loading dialog and cancels
	 * the timeout timer, whatever its code.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			if (proDia != null && proDia.isShowing()) {
				Log.e(TAG, "handler 关闭loading 11111111" + proDia.toString());
				proDia.dismiss();
				if (timer != null) {
					timer.cancel();
				}
			}
			
			// Only replies with code 50242 change the list. Any other message still resets the
			// flags and stops the list's refresh and load-more indicators further down.
			if (msg.what == 50242) {
				switch (msg.arg1) {

				// arg1 1 means success, and obj carries the CamAlarmLog with the records.
				case 1:
					CamAlarmLog camAlarmLog = (CamAlarmLog) msg.obj;
					ArrayList<CamAlarmLog.CamAlarmLogInfo> alarmList = camAlarmLog.getAlarmList();

					// A pull-to-refresh reply wipes the table and the list and then goes through
					// the same first-page path as an initial load.
					if (isUpdate) {
						operator.deleteAlarmRecordInfoList(C.currentUserName, C.currentCameraMac);
						if (list_aler != null) {
							list_aler.clear();
						}
						isFirst = true;
						isUpdate = false;
					}
					// First-page path: the table is replaced by the reply and the list shows only
					// its first 10 rows. For example, a reply with 25 records leaves 25 rows in
					// the table and shows rows 0 to 9, and load-more reveals the rest later.
					if (isFirst) {
						Log.d(TAG, "isFirst--------" + isFirst);
						
						// First page: replace the cached records with the server result
						operator.deleteAlarmRecordInfoList(C.currentUserName, C.currentCameraMac);
						if (list_aler != null) {
							list_aler.clear();
						}
						// Resetting temp means the first row of the rebuilt list gets a date
						// label, unless that label is itself "".
						date = "";
						type = "";
						time = "";
						temp = "";
						ts = 0L;
						operator.insertAlarmRecordInfoList(C.currentUserName, C.currentCameraMac, alarmList);
						List<CamAlarmLog.CamAlarmLogInfo> selectAlarmRecordInfoList = operator
								.selectAlarmRecordInfoList(C.currentUserName, C.currentCameraMac, 0, 10);
						Log.i(TAG, "第一次请求后查询的数据库数据------" + selectAlarmRecordInfoList.toString());
						if (selectAlarmRecordInfoList != null) {
							Log.i(TAG, "这次应该是10条-----" + selectAlarmRecordInfoList.size());
							turnDate(selectAlarmRecordInfoList);
							myBaseAdapter.notifyDataSetChanged();
						} else {
							myBaseAdapter.notifyDataSetChanged();
						}
						// Scrolls back to the top because the list content was replaced.
						lv_alert_list_detail.setSelection(0);
					} else {
						
						// Replies to later pages only go into the table. They become visible when
						// the next load-more reads them from the database.
						operator.insertAlarmRecordInfoList(C.currentUserName, C.currentCameraMac, alarmList);
					}
					
					break;
				// arg1 2 carries an error text in obj. When arg2 is 228 and the reply answers a
				// first-page request, the rows currently shown are removed.
				case 2:
					lv_alert_list_detail.hideFooter();
					
					Toast.makeText(Act4_2_AlertList.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					
					if (msg.arg2 == 228) {
						
						if (isFirst) {
							if (list_aler != null) {
								list_aler.clear();
								myBaseAdapter.notifyDataSetChanged();
							}
						}
					}
					lv_alert_list_detail.hideFooter();
					Toast.makeText(Act4_2_AlertList.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				// obj must be a String in every non-success case, because it is cast to one for
				// the toast.
				case 4:
					Toast.makeText(Act4_2_AlertList.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					lv_alert_list_detail.hideFooter();
					break;
					
				case 102:

					Log.d(TAG, msg.what + "=====" + msg.arg1);
					Toast.makeText(Act4_2_AlertList.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					lv_alert_list_detail.hideFooter();

					break;
				default:
					lv_alert_list_detail.hideFooter();
					Toast.makeText(Act4_2_AlertList.this, (String) msg.obj, Toast.LENGTH_LONG).show();

					break;
				}
			}
			// Clearing both flags after every message lets the next load-more start a new server
			// request.
			isRefresh = false;
			isFirst = false;
			Log.e(TAG, "isRefresh==" + isRefresh);
			if (proDia != null && proDia.isShowing()) {
				Log.e(TAG, "handler 关闭loading 22222222");
				proDia.dismiss();
			}
			// Ends the list's footer and header animations whatever the outcome was.
			lv_alert_list_detail.stopLoadMore();
			lv_alert_list_detail.stopRefresh();
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// by default.
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_list);
		putAndRemove(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density  = dm.density;
		initUI();

		// A transparent background drawable used for the sort popup.
		dw = new ColorDrawable(0);
		display = this.getWindowManager().getDefaultDisplay();

		cloudProtocol = new CameraCloudProtocol(this, C.currentUserName, C.currentUserPWD);
		alertListModel = new Act4_2_AlertListModel(this);
		operator = new DataBaseOperator(this);
		sleepListModel = new Act5_3_SleepListModel(this);
		list_aler = new ArrayList<Map<String, Object>>();
		myBaseAdapter = new MyBaseAdapter(this, list_aler, lv_alert_list_detail);
		lv_alert_list_detail.setAdapter(myBaseAdapter);

		// The two branches differ only in whether cached records are displayed before the server
		// request goes out.
		if (inquiryDatabase()) {
			turnDate(selectAlarmRecordInfoList);
			myBaseAdapter.notifyDataSetChanged();
			requestServer();
		} else {
			requestServer();
		}

	}

	/**
	 * Starts a first-page request, so the reply replaces the cache. It shows the loading dialog
	 * first and reuses the static dialog if one exists.
	 */
	private void requestServer() {
		
		isFirst = true;
		isRefresh = true;
		
		if (proDia == null) {
			proDia = ProgressDialog.show(Act4_2_AlertList.this, null, getResources().getString(R.string.loading));
			Log.e(TAG, "requestServer 新建loading对象 " + proDia.toString());
			proDia.show();
		} else {
			if (!proDia.isShowing()) {
				proDia.show();
				Log.e(TAG, "requestServer 显示loading " + proDia.toString());
			}
		}

		// enr is read here and then reused by every later request. Without it no request is sent.
		enr = sleepListModel.getCameraR();
		if (enr != null && !enr.equals("")) {
			// Asks for records from time 0 up to the current time in seconds.
			alarmLog_parameter = cloudProtocol.AlarmLog(C.currentCameraMac, enr, 0, System.currentTimeMillis() / 1000, "1", "30", 1);
			Log.d(TAG, "第一次请求服务器的参数alarmLog_parameter-------"+alarmLog_parameter.toString());
			alertListModel.requestAlarmRecord(50242, handler, 18, iBV.protocol.clould.CameraCloudProtocolUrl.alarmLog, alarmLog_parameter);

		} else {
			if (proDia != null && proDia.isShowing()) {
				proDia.dismiss();
				Log.e(TAG, "requestServer r为空 关闭loading ");
			}
			// With no enr, isRefresh is cleared here, but isFirst stays true until the Handler
			// next runs.
			isRefresh = false;
		}
	}

	/**
	 * Loads every cached record for the current user and camera into the field. It returns true
	 * only when at least one record exists.
	 */
	private Boolean inquiryDatabase() {

		selectAlarmRecordInfoList = operator.selectAlarmRecordInfoList(C.currentUserName, C.currentCameraMac);
		if (selectAlarmRecordInfoList != null && !selectAlarmRecordInfoList.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same as the other overload, but limited to one type code. Callers pass "2" for sound and "1"
	 * for motion.
	 */
	private Boolean inquiryDatabase(String type) {

		selectAlarmRecordInfoList = operator.selectAlarmRecordInfoListByType(C.currentUserName, C.currentCameraMac, type);
		if (selectAlarmRecordInfoList != null && !selectAlarmRecordInfoList.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/** Appends the records to list_aler; the date is only shown on the first row of each day. */
	private void turnDate(List<CamAlarmLog.CamAlarmLogInfo> selectAlarmRecordInfoList) {
		// Because temp carries over, grouping continues across calls. With temp null and three
		// records labelled A, A and B, the rows get the labels "A", "" and "B". A later page that
		// starts on day B then shows "" on its first row.
		for (int i = 0; i < selectAlarmRecordInfoList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			date = alertListModel.getDate(selectAlarmRecordInfoList.get(i).getTime(), (System.currentTimeMillis() / 1000));
			type = alertListModel.getType(selectAlarmRecordInfoList.get(i).getType());
			time = alertListModel.getTime(selectAlarmRecordInfoList.get(i).getTime());
			ts = selectAlarmRecordInfoList.get(i).getTime();
			// The date label from getDate must not be null, because equals is called on it.
			if (!date.equals(temp)) {
				map.put("date", date);
				temp = date;
			} else {
				map.put("date", "");
			}
			Log.e(TAG, "date" + date + "     type" + type + "    time" + time + "    url=" + selectAlarmRecordInfoList.get(i).getFilePath());
			// The adapter later casts this value to ArrayList<String>, so getFilePath must return
			// one, or null.
			map.put("url", selectAlarmRecordInfoList.get(i).getFilePath());
			map.put("type", type);
			map.put("time", time);
			map.put("ts", ts);
			// list_aler is null only after onDestroy has run.
			if (list_aler != null) {
				list_aler.add(map);
			}
			Log.d(TAG, "date----"+date+"----type----"+type+"-----time----"+time+"=========ts=="+ ts);
		}
		if (list_aler != null) {
			Log.e(TAG, "turnDate---list_aler.size()------" + list_aler.size());
		}
	}

	private void initUI() {

		lv_alert_list_detail = (DragListView) findViewById(R.id.lv_alert_list_detail);
		// Turns on the footer that triggers onLoadMore.
		lv_alert_list_detail.setPullLoadEnable(true);
		lv_alert_list_detail.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				
				// Drops image loads that have not started yet, so the refreshed rows do not wait
				// behind loads for rows that are about to be discarded.
				myBaseAdapter.asyncImageLoader.executor.getQueue().clear();

				isRefresh = true;
				// isUpdate makes the Handler wipe the cache before it stores the reply.
				isUpdate = true;

				// An empty typeTag uses the unfiltered endpoint, and any filter uses the type
				// endpoint with its code.
				if (typeTag.equals("")) {
					alarmLog_parameter = cloudProtocol.AlarmLog(C.currentCameraMac, enr, 0, System.currentTimeMillis() / 1000, "1", "30", 1);
					alertListModel.requestAlarmRecord(50242, handler, 18, iBV.protocol.clould.CameraCloudProtocolUrl.alarmLog, alarmLog_parameter);			
				} else {	
					if (typeTag.equals("all")) {
						alarmLog_parameter = cloudProtocol.AlarmTypeToAlarm(C.currentCameraMac, enr, 0, System.currentTimeMillis() / 1000, "1", "30", 1, "0");
					} else if (typeTag.equals("sound")) {
						alarmLog_parameter = cloudProtocol.AlarmTypeToAlarm(C.currentCameraMac, enr, 0, System.currentTimeMillis() / 1000, "1", "30", 1, "2");
					} else if (typeTag.equals("motion")) {
						alarmLog_parameter = cloudProtocol.AlarmTypeToAlarm(C.currentCameraMac, enr, 0, System.currentTimeMillis() / 1000, "1", "30", 1, "1");
					}
					alertListModel.requestAlarmRecord(50242, handler, 36, iBV.protocol.clould.CameraCloudProtocolUrl.alarmTypeToAlarm, alarmLog_parameter);
				}
			}

			@Override
			public void onLoadMore() {

				// Defaults to the current time and is replaced by the time of the last cached row.
				// With 25 rows in the table, the row at offset 24 is read.
				long lastTS = System.currentTimeMillis() / 1000;
				int tableDataCount = operator.getTableDataCount(C.currentUserName, C.currentCameraMac, "TB_AlarmRecord");
				List<CamAlarmLog.CamAlarmLogInfo> selectAlarmRecordInfoList2 = operator.selectAlarmRecordInfoList(C.currentUserName, C.currentCameraMac, tableDataCount - 1, 1);
				if (selectAlarmRecordInfoList2 != null && selectAlarmRecordInfoList2.size() > 0) {
					lastTS = selectAlarmRecordInfoList2.get(0).getTime();
					Log.w(TAG, "数据库最后一条数据--时间戳----" + selectAlarmRecordInfoList2.get(0).getTime());
				}
				Log.w(TAG, "onLoadMore---报警总条数 -------- " + (tableDataCount));
				if (list_aler != null) {
					Log.w(TAG, "当前显示的条数 list_aler.size()-------- " + list_aler.size());
				}
				int listAlerSize = 0;
				if (list_aler != null) {
					listAlerSize = list_aler.size();
				}
				// If the table holds more rows than are shown, the next 10 are revealed and the
				// following server page is requested, unless a request is already pending.
				// Otherwise the list has reached its end, or it is still waiting for a reply.
				if (tableDataCount > listAlerSize) {
					Log.e(TAG, "----数据库有数据   -start selectAlarmRecord------");

					// Show the next 10 cached records, then fetch the following page from the server
					selectAlarmRecordInfoList = operator.selectAlarmRecordInfoList(C.currentUserName, C.currentCameraMac, listAlerSize, 10);
					Log.d(TAG, "onLoadMore---从数据库中取出10条----"+selectAlarmRecordInfoList.toString());
					if (selectAlarmRecordInfoList != null && !selectAlarmRecordInfoList.isEmpty()) {
						turnDate(selectAlarmRecordInfoList);
						Log.d(TAG, "加载后的显示的数据--------"+listAlerSize);
						myBaseAdapter.notifyDataSetChanged();
					}
					Log.e(TAG, "isRefresh==" + isRefresh);
					// Only one server request at a time: when one is pending, the else branch
					// shows the loading dialog with a timeout instead.
					if (!isRefresh) {
						isRefresh = true;
						Log.w(TAG, "加载时请求前的开始时间戳-------"+selectAlarmRecordInfoList2.get(0).getTime());
						if (typeTag.equals("")) {
							// The server page number comes from the cached row count at 10 rows
							// per page: 30 cached rows give page "4", and 35 also give "4" because
							// integer division drops the remainder. The start time is the last
							// cached row's time (seconds), and the end is 0.
							alarmLog_parameter = cloudProtocol.AlarmLog(C.currentCameraMac, enr, selectAlarmRecordInfoList2.get(0).getTime(), 0, ""+(tableDataCount / 10 + 1)+"", "10", 1);
							alertListModel.requestAlarmRecord(50242, handler, 18, iBV.protocol.clould.CameraCloudProtocolUrl.alarmLog, alarmLog_parameter);
						} else {
							// lastTS here is the same last-row time that the unfiltered branch
							// reads from selectAlarmRecordInfoList2.
							filterType(tableDataCount, lastTS, 0);	
							alertListModel.requestAlarmRecord(50242, handler, 36, iBV.protocol.clould.CameraCloudProtocolUrl.alarmTypeToAlarm, alarmLog_parameter);
						}
						
					} else {
						if (proDia == null) {
							proDia = ProgressDialog.show(Act4_2_AlertList.this, null, getResources().getString(R.string.loading));
							Log.e(TAG, "onLoadMore加载 创建loading 对象  111111");
							proDia.show();
						} else {
							if (!proDia.isShowing()) {
								proDia.show();
								Log.e(TAG, "onLoadMore加载 显示loading  111111");
							}
						}
						// A new Timer is created on each call and replaces the static reference.
						// The Handler cancels only the timer that this field refers to.
						timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								if (proDia != null) {
									proDia.dismiss();
								}
							}
						};
						timer.schedule(task, outTime);
					}
				} else {
					// The table has nothing beyond what is shown. The indicators stop at once
					// unless a reply is still expected.
					if (!isRefresh) {
						Log.d(TAG + ":onLoadMore", "已经是最后一条");
						lv_alert_list_detail.stopLoadMore();
						lv_alert_list_detail.stopRefresh();
					} else {

						if (proDia == null) {
							proDia = ProgressDialog.show(Act4_2_AlertList.this, null, getResources().getString(R.string.loading));
							Log.e(TAG, "onLoadMore加载 新建loading对象 222222222");
							proDia.show();
						} else {
							if (!proDia.isShowing()) {
								proDia.show();
								Log.e(TAG, "onLoadMore加载 显示loading 22222222");
							}
						}
						timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								if (proDia != null) {
									proDia.dismiss();
								}
							}
						};
						timer.schedule(task, outTime);
					}
				}
			}
		});

		btn_title_back_alert_list = (Button) findViewById(R.id.btn_title_back_alert_list);
		// Opens the homepage with request code 4, plays the slide-out animation and finishes this
		// screen.
		btn_title_back_alert_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivityForResult(new Intent(Act4_2_AlertList.this, Act4_1_Homepage.class),4);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}
		});

		btn_title_sort_alert_list = (Button) findViewById(R.id.btn_title_sort_alert_list);
		btn_title_sort_alert_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// initSortPop must run first, because it inflates alert_sort_layout and wires its
				// buttons before the popup wraps that layout.
				initSortPop();
				PopupWindow = new PopupWindow(alert_sort_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				PopupWindow.setBackgroundDrawable(dw);
				// A focusable popup shown below the sort button, moved 80 px to the left.
				PopupWindow.showAsDropDown(btn_title_sort_alert_list, -80, 0);
			}

		});
	}
	/**
	 * Builds filtered parameters for a load-more, using the same page formula as the unfiltered
	 * branch. A typeTag other than the three names leaves alarmLog_parameter unchanged.
	 */
	protected void filterType(int tableDataCount, long startTS, long endTS) {
		if (typeTag.equals("all")) {
			alarmLog_parameter = cloudProtocol.AlarmTypeToAlarm(C.currentCameraMac, enr, startTS, endTS, ""+(tableDataCount / 10 + 1)+"", "10", 1, "0");						
		} else if (typeTag.equals("sound")) {
			alarmLog_parameter = cloudProtocol.AlarmTypeToAlarm(C.currentCameraMac, enr, startTS, endTS, ""+(tableDataCount / 10 + 1)+"", "10", 1, "2");						
		} else if (typeTag.equals("motion")) {
			alarmLog_parameter = cloudProtocol.AlarmTypeToAlarm(C.currentCameraMac, enr, startTS, endTS, ""+(tableDataCount / 10 + 1)+"", "10", 1, "1");						
		}
		
	}

	protected void initSortPop() {
		// A fresh layout is inflated on every sort click, so each popup gets new buttons and
		// listeners.
		alert_sort_layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_alert_sort, null);

		ImageButton ibtn_popup_alert_sort_all = (ImageButton) alert_sort_layout.findViewById(R.id.ibtn_popup_alert_sort_all);
		ibtn_popup_alert_sort_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The PopupWindow field is assigned right after initSortPop returns, so it is set
				// before any of these buttons can be clicked.
				if (PopupWindow.isShowing()) {
					PopupWindow.dismiss();
				}
				myBaseAdapter.asyncImageLoader.executor.getQueue().clear();
				if (proDia == null) {
					proDia = ProgressDialog.show(Act4_2_AlertList.this, null, getResources().getString(R.string.loading));
					Log.e(TAG, "onclick All按钮 创建loading对象");
					proDia.show();
				} else {
					if (!proDia.isShowing()) {
						proDia.show();
						Log.e(TAG, "onclick All按钮 显示loading对象");
					}
				}
				// Unlike sound and motion, "all" does not clear the list or read the cache. The
				// rows are replaced when the first-page reply arrives.
				isFirst = true;
				typeTag = "all";
				alarmLog_parameter = cloudProtocol.AlarmTypeToAlarm(C.currentCameraMac, enr, 0, System.currentTimeMillis() / 1000, "1", "30", 1, "0");						

				alertListModel.requestAlarmRecord(50242, handler, 36, iBV.protocol.clould.CameraCloudProtocolUrl.alarmTypeToAlarm, alarmLog_parameter);
			}
		});

		ImageButton ibtn_popup_alert_sort_sound = (ImageButton) alert_sort_layout.findViewById(R.id.ibtn_popup_alert_sort_sound);
		ibtn_popup_alert_sort_sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PopupWindow.isShowing()) {
					PopupWindow.dismiss();
				}
				myBaseAdapter.asyncImageLoader.executor.getQueue().clear();
				if (proDia == null) {
					proDia = ProgressDialog.show(Act4_2_AlertList.this, null, getResources().getString(R.string.loading));
					Log.e(TAG, "onclick sound 按钮 创建loading对象");
					proDia.show();
				} else {
					if (!proDia.isShowing()) {
						proDia.show();
						Log.e(TAG, "onclick sound 按钮 显示loading对象");
					}
				}
				isFirst = true;
				typeTag = "sound";
				// The cached records of type "2" are shown immediately, while the server request
				// for that type is in flight.
				list_aler.clear();
				if (inquiryDatabase("2")) {
					turnDate(selectAlarmRecordInfoList);	
				}
				myBaseAdapter.notifyDataSetChanged();
				alarmLog_parameter = cloudProtocol.AlarmTypeToAlarm(C.currentCameraMac, enr, 0, System.currentTimeMillis() / 1000, "1", "30", 1, "2");						

				alertListModel.requestAlarmRecord(50242, handler, 36, iBV.protocol.clould.CameraCloudProtocolUrl.alarmTypeToAlarm, alarmLog_parameter);

			}
		});

		ImageButton ibtn_popup_alert_sort_motion = (ImageButton) alert_sort_layout.findViewById(R.id.ibtn_popup_alert_sort_motion);
		ibtn_popup_alert_sort_motion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PopupWindow.isShowing()) {
					PopupWindow.dismiss();
				}
				myBaseAdapter.asyncImageLoader.executor.getQueue().clear();
				if (proDia == null) {
					proDia = ProgressDialog.show(Act4_2_AlertList.this, null, getResources().getString(R.string.loading));
					Log.e(TAG, "onclick motion 按钮 创建loading对象");
					proDia.show();
				} else {
					if (!proDia.isShowing()) {
						proDia.show();
						Log.e(TAG, "onclick motion按钮 显示loading对象");
					}
				}
				isFirst = true;
				typeTag = "motion";
				// The list is cleared and refilled with cached type "1" records before the server
				// reply replaces them.
				list_aler.clear();
				boolean database = inquiryDatabase("1");
				if (database) {
					turnDate(selectAlarmRecordInfoList);
				}
				myBaseAdapter.notifyDataSetChanged();
				alarmLog_parameter = cloudProtocol.AlarmTypeToAlarm(C.currentCameraMac, enr, 0, System.currentTimeMillis() / 1000, "1", "30", 1, "1");						
				alertListModel.requestAlarmRecord(50242, handler, 36, iBV.protocol.clould.CameraCloudProtocolUrl.alarmTypeToAlarm, alarmLog_parameter);

			}
		});
	}

	/**
	 * Renders list_aler. The listView reference lets image callbacks find views by their tag after
	 * the row has been drawn.
	 */
	class MyBaseAdapter extends BaseAdapter {

		private Context context;
		public List<Map<String, Object>> list;
		public AsyncImageLoader asyncImageLoader;
		public DragListView listView;

		public MyBaseAdapter(Context c, List<Map<String, Object>> list, DragListView listView) {
			this.context = c;
			this.list = list;
			asyncImageLoader = new AsyncImageLoader();
			this.listView = listView;
		}

		@Override
		public int getCount() {
			// Throws once onDestroy has nulled list.
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			pb_alert_list_child_waiting1 = null;
			pb_alert_list_child_waiting2 = null;
			pb_alert_list_child_waiting3 = null;
			
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.alert_list_item, parent, false);
			}

			RelativeLayout rl_alert_list_child_bg = (RelativeLayout) ViewHolder.get(convertView, R.id.rl_alert_list_child_bg);
			// Compares ignoring case: "Sound" gets the sound background, and every other type gets
			// the motion one.
			if (list.get(position).get("type").toString().equalsIgnoreCase("Sound")) {
				rl_alert_list_child_bg.setBackgroundResource(R.drawable.alert_list_child_sound_bg);
			} else {
				rl_alert_list_child_bg.setBackgroundResource(R.drawable.alert_list_child_motion_bg);
			}
			
			TextView date = (TextView) ViewHolder.get(convertView,	R.id.tv_alert_list_item_date);
			LinearLayout ll_alert_list_child = (LinearLayout) ViewHolder.get(convertView, R.id.ll_alert_list_child);
			TextView type = (TextView) ViewHolder.get(convertView, R.id.tv_alert_list_child_type);
			TextView time = (TextView) ViewHolder.get(convertView, R.id.tv_alert_list_child_time);
			ImageView iv_alert_list_child_photo1 = (ImageView) ViewHolder.get(convertView, R.id.iv_alert_list_child_photo1);
			ImageView iv_alert_list_child_photo2 = (ImageView) ViewHolder.get(convertView, R.id.iv_alert_list_child_photo2);
			ImageView iv_alert_list_child_photo3 = (ImageView) ViewHolder.get(convertView, R.id.iv_alert_list_child_photo3);
			pb_alert_list_child_waiting1 = (ProgressBar) ViewHolder.get(convertView, R.id.pb_alert_list_child_waiting1);			
			pb_alert_list_child_waiting2 = (ProgressBar) ViewHolder.get(convertView, R.id.pb_alert_list_child_waiting2);			
			pb_alert_list_child_waiting3 = (ProgressBar) ViewHolder.get(convertView, R.id.pb_alert_list_child_waiting3);						
						
			pb_alert_list_child_waiting1.setVisibility(View.VISIBLE);
			pb_alert_list_child_waiting2.setVisibility(View.VISIBLE);
			pb_alert_list_child_waiting3.setVisibility(View.VISIBLE);
			iv_alert_list_child_photo1.setBackgroundDrawable(null);
			iv_alert_list_child_photo2.setBackgroundDrawable(null);
			iv_alert_list_child_photo3.setBackgroundDrawable(null);
			iv_alert_list_child_photo1.setEnabled(false);
			iv_alert_list_child_photo2.setEnabled(false);
			iv_alert_list_child_photo3.setEnabled(false);
			

			// Only the first row of each day carries a date label. Other rows hide the date
			// header.
			if (!list.get(position).get("date").equals("")) {
				ll_alert_list_child.setVisibility(View.VISIBLE);
				date.setVisibility(View.VISIBLE);
				date.setText(list.get(position).get("date").toString());
				type.setText(list.get(position).get("type").toString());
				time.setText(list.get(position).get("time").toString());
			} else {
				ll_alert_list_child.setVisibility(View.VISIBLE);
				date.setVisibility(View.GONE);
				type.setText(list.get(position).get("type").toString());
				time.setText(list.get(position).get("time").toString());
			}
			
			// Unchecked cast, so the map's "url" value must be an ArrayList of strings or null.
			final ArrayList<String> url = (ArrayList<String>) list.get(position).get("url");

			// Image views are tagged with their URL and progress bars with URL + "_" so the async callback can find them
			if (url != null && url.size() >= 1 && url.get(0) != null && !url.get(0).equals("")) {
				
				iv_alert_list_child_photo1.setTag(url.get(0));
				pb_alert_list_child_waiting1.setTag(url.get(0)+"_");	

			} else {
				iv_alert_list_child_photo1.setTag("");
				pb_alert_list_child_waiting1.setTag("");
				iv_alert_list_child_photo1.setBackgroundDrawable(getResources().getDrawable(R.drawable.loadfailed));
				pb_alert_list_child_waiting1.setVisibility(View.GONE);
			}

			if (url != null && url.size() >= 2 && url.get(1) != null && !url.get(1).equals("")) {
				
				iv_alert_list_child_photo2.setTag(url.get(1));
				pb_alert_list_child_waiting2.setTag(url.get(1)+"_");

			} else {
				iv_alert_list_child_photo2.setTag("");
				pb_alert_list_child_waiting2.setTag("");
				iv_alert_list_child_photo2.setBackgroundDrawable(getResources().getDrawable(R.drawable.loadfailed));
				pb_alert_list_child_waiting2.setVisibility(View.GONE);
			}
			if (url != null && url.size() >= 3 && url.get(2) != null && !url.get(2).equals("")) {
				
				iv_alert_list_child_photo3.setTag(url.get(2));
				pb_alert_list_child_waiting3.setTag(url.get(2)+"_");

			} else {
				iv_alert_list_child_photo3.setTag("");
				pb_alert_list_child_waiting3.setTag("");
				iv_alert_list_child_photo3.setBackgroundDrawable(getResources().getDrawable(R.drawable.loadfailed));
				pb_alert_list_child_waiting3.setVisibility(View.GONE);
			}
			
			// One placeholder per slot. Slots are replaced by loaded images, and this list is
			// stored for the row at the end of getView.
			final List<Drawable> pic = new ArrayList<Drawable>();
			pic.add(getResources().getDrawable(R.drawable.loadfailed02));
			pic.add(getResources().getDrawable(R.drawable.loadfailed02));
			pic.add(getResources().getDrawable(R.drawable.loadfailed02));
			
			Drawable loadDrawable;
			if (null != iv_alert_list_child_photo1.getTag() && !iv_alert_list_child_photo1.getTag().equals("")) {
				
				// A non-null return is used at once. Otherwise the callback delivers the image
				// later and finds its view by URL tag. If the view has since been recycled for
				// another URL, the lookup fails and nothing is drawn into the wrong row.
				loadDrawable = asyncImageLoader.loadDrawable(context,iv_alert_list_child_photo1.getTag().toString(), position,new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl, int position) {
								ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
								
								if (imageViewByTag != null) {
									if (imageDrawable != null) {
										imageViewByTag.setBackgroundDrawable(imageDrawable);
										// If the row has been drawn again since this load began,
										// pic_map already holds a newer list for the position, and
										// that newer list receives the image.
										if (pic_map.get(position) != null) {
											((List<Drawable>)pic_map.get(position)).set(0, imageDrawable);
										} else {
											pic.set(0, imageDrawable);
										}
										imageViewByTag.setEnabled(true);
									} else {
										imageViewByTag.setBackgroundResource(R.drawable.loadfailed);									
									}
									// Bars are tagged with the URL plus "_", so this lookup cannot
									// return the image view.
									ProgressBar bar = (ProgressBar) listView.findViewWithTag(imageUrl+"_");
									if (bar != null) {
										bar.setVisibility(View.GONE);
									}
											
								}
							}
						});
				if (null != loadDrawable) {
					pb_alert_list_child_waiting1.setVisibility(View.GONE);
					iv_alert_list_child_photo1.setEnabled(true);
					iv_alert_list_child_photo1.setBackgroundDrawable(loadDrawable);
					pic.set(0, loadDrawable);
				}
			}
			
			if (null != iv_alert_list_child_photo2.getTag() && !iv_alert_list_child_photo2.getTag().equals("")) {
				
				loadDrawable = asyncImageLoader.loadDrawable(context,iv_alert_list_child_photo2.getTag().toString(), position,new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl, int position) {
								ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
								
								if (imageViewByTag != null) {
									if (imageDrawable != null) {
										imageViewByTag.setBackgroundDrawable(imageDrawable);
										if (pic_map.get(position) != null) {
											((List<Drawable>)pic_map.get(position)).set(1, imageDrawable);
										} else {
											pic.set(1, imageDrawable);
										}
										imageViewByTag.setEnabled(true);
									} else {
										imageViewByTag.setBackgroundResource(R.drawable.loadfailed);									
									}
									ProgressBar bar = (ProgressBar) listView.findViewWithTag(imageUrl+"_");
									if (bar != null) {
										bar.setVisibility(View.GONE);
									}
											
								}
							}
						});
				if (null != loadDrawable) {
					pb_alert_list_child_waiting2.setVisibility(View.GONE);
					iv_alert_list_child_photo2.setEnabled(true);
					iv_alert_list_child_photo2.setBackgroundDrawable(loadDrawable);
					pic.set(1, loadDrawable);
				}
			}

			if (null != iv_alert_list_child_photo3.getTag() && !iv_alert_list_child_photo3.getTag().equals("")) {
				
				loadDrawable = asyncImageLoader.loadDrawable(context,iv_alert_list_child_photo3.getTag().toString(), position,new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl, int position) {
								ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
								
								if (imageViewByTag != null) {
									if (imageDrawable != null) {
										imageViewByTag.setBackgroundDrawable(imageDrawable);
										if (pic_map.get(position) != null) {
											((List<Drawable>)pic_map.get(position)).set(2, imageDrawable);
										} else {
											pic.set(2, imageDrawable);
										}
										imageViewByTag.setEnabled(true);
									} else {
										imageViewByTag.setBackgroundResource(R.drawable.loadfailed);									
									}
									ProgressBar bar = (ProgressBar) listView.findViewWithTag(imageUrl+"_");
									if (bar != null) {
										bar.setVisibility(View.GONE);
									}
											
								}
							}
						});
				if (null != loadDrawable) {
					pb_alert_list_child_waiting3.setVisibility(View.GONE);
					iv_alert_list_child_photo3.setEnabled(true);
					iv_alert_list_child_photo3.setBackgroundDrawable(loadDrawable);
					pic.set(2, loadDrawable);
				}
			}
			
			
			// Each redraw replaces the row's entry, so the viewer always reads the most recent
			// list for the position.
			pic_map.put(position, pic);

			// Opens the viewer on slot 0 of this row, passing the record's timestamp in seconds as
			// a string.
			iv_alert_list_child_photo1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {	
					if (null != pic_map.get(position)) {

						showImageDialag(0, position, list.get(position).get("ts").toString());
					}
				}
			});

			iv_alert_list_child_photo2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {	
					if (null != pic_map.get(position)) {

						showImageDialag(1, position, list.get(position).get("ts").toString());
					}
				}
			});

			iv_alert_list_child_photo3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (null != pic_map.get(position)) {

						showImageDialag(2, position, list.get(position).get("ts").toString());
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * d must be a BitmapDrawable because it is cast to one. The new view is also stored in the
	 * imageView field, which showImageDialag uses to set the picture.
	 */
	private ImageView addImageView(Drawable d) {

		BitmapDrawable db = (BitmapDrawable) d;
		Bitmap bmp = db.getBitmap();
		imageView = new ImageView(this);
		imageView.setPadding(10, 0, 0, 0);
		return imageView;
	}
	
	/**
	 * The top of the visible frame, which is the height taken by the status bar. It is used as top
	 * padding so the viewer starts below the status bar.
	 */
	private int getStatusBarHeight() {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	/**
	 * Shared by showImageDialag and its save button: set first to the opening page, then
	 * overwritten with the page shown when save is pressed.
	 */
	int picNum = 0;
	private void showImageDialag(int index, final int position, final String time) {

		// The layout is inflated again on each open, so every viewer gets fresh pages and a fresh
		// save listener.
		layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_check, null);
		layout.setPadding(0, getStatusBarHeight(), 0, 0);
		views = new ArrayList<View>();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		final List<Drawable> pic;
		pic = (List<Drawable>) pic_map.get(position);
		// An index beyond the list is clamped to the last picture. picNum is the page the viewer
		// opens on; the save button writes the page shown when it is pressed.
		if (index >= pic.size()) {
			picNum = pic.size()-1;
		} else {
			picNum = index;
		}
		// Placeholders count as pictures, so every row opens with three pages, even when only some
		// images have loaded.
		for (int i = 0; i < pic.size(); i++) {
			if (pic.get(i) != null) {
				ImageView iv = addImageView(pic.get(i));
				iv.setId(i);
				iv.setLayoutParams(params);
				// imageView is the same view that addImageView just returned.
				imageView.setImageDrawable(pic.get(i));
				views.add(iv);
			}
		}

		viewPager = (ViewPager) layout.findViewById(R.id.vp_popup_alert_check);

		Log.i("ww", "viewPager.getCurrentItem()========="+viewPager.getCurrentItem());
		vpAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(vpAdapter);

		// The page is selected only after the adapter is attached, so the pager can jump to it.
		viewPager.setCurrentItem(picNum);
		vpAdapter.notifyDataSetChanged();

		Button save_alert_check = (Button) layout.findViewById(R.id.btn_title_save_alert_check);
		save_alert_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				picNum = viewPager.getCurrentItem();
				// The cast requires the page's drawable to be a BitmapDrawable. The placeholders
				// come from resources, and the loaded images come from AsyncImageLoader.
				BitmapDrawable db = (BitmapDrawable) pic.get(picNum);
				Bitmap bmp = db.getBitmap();
				
				// The record time is in seconds and is converted to milliseconds: "1700" becomes
				// 1700000.
				Long ts = Long.parseLong(time)*1000L;
				String str = new Act4_4_FriendsModel(Act4_2_AlertList.this).getDateTime(C.birthday*1000L, ts, Act4_2_AlertList.this);
				Act4_4_3_FriendsEditPhoto createBitmap = new Act4_4_3_FriendsEditPhoto();
				
				bmp = createBitmap.createBitmap(bmp, str, density);
				Log.d(TAG, "bmp.getHeigth==" + bmp.getHeight() + "     bmp.getWidth==" + bmp.getWidth());			
				ts = System.currentTimeMillis();
				// The file name is the current time in milliseconds followed by the page index.
				// For example, 123456 and page 2 give "1234562". The same name plus ".png" is
				// recorded as the local path, while the photo ID omits the page digit.
				boolean isSaveSucces = ImageProcess.SaveImageToPath(C.image_Path, ts.toString() + picNum, bmp);
				if (isSaveSucces) {
					Toast.makeText(Act4_2_AlertList.this,getResources().getString(R.string.save_Image_Success), Toast.LENGTH_LONG).show();
					Log.d(TAG, "save_alert_check.setOnClickListener==保存图片成功     ts====" + ts);
					DB_FriendPhotoInfo photoInfo = new DB_FriendPhotoInfo();
					photoInfo.setAyes(0);
					photoInfo.setCameraID(C.currentCameraMac);
					photoInfo.setCreatTS(ts);
					photoInfo.setDescription("");
					photoInfo.setDescriptionTS(ts);
					photoInfo.setLocalFilePath(C.image_Path + ts.toString() + picNum + ".png");
					photoInfo.setUsreName(C.currentUserName);
					photoInfo.setPhotoID(ts.toString());
					// A separate DataBaseOperator is opened and closed here, so the activity's
					// operator is not involved.
					DataBaseOperator dbOperator = new DataBaseOperator(Act4_2_AlertList.this);
					dbOperator.insertFriendPhotoInfoList(photoInfo);
					dbOperator.close();
				}
			}
		});

		// A full-screen focusable popup. Tapping any page closes it through the click listener set
		// in instantiateItem.
		showPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		showPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		View alert_list = findViewById(R.id.alert_list);
		showPopupWindow.showAtLocation(alert_list, Gravity.CENTER, 0, 0);

	}

	/**
	 * Pages come from a fixed list of views built in showImageDialag. Each page is added to the
	 * pager when it is instantiated and removed by position when it is destroyed.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		public List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(views.get(position), 0);
			// A tap on any page closes the viewer popup.
			views.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.w(TAG,"instantiateItem-------"+"onClick----");
					if (showPopupWindow.isShowing()) {
						showPopupWindow.dismiss();
					}
				}
			});

			return views.get(position);
		}

		@Override
		public int getCount() {
			// Returns 0 when views is null.
			return views != null ? views.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			Log.i("ww", "isViewFromObject");
			// instantiateItem returns the page view itself, so identity comparison is enough.
			return arg0 == arg1;
		}

	}

	@Override
	protected void onDestroy() {
		
		HttpModel.getHttpModelInstance().cancelRequest(50242);
		if(myBaseAdapter != null && myBaseAdapter.asyncImageLoader != null && myBaseAdapter.asyncImageLoader.executor != null) { 
			myBaseAdapter.asyncImageLoader.executor.shutdownNow();
			try {
				// Waits at most one microsecond, so in practice this does not block.
				myBaseAdapter.asyncImageLoader.executor.awaitTermination(1, TimeUnit.MICROSECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			SystemClock.sleep(100);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if (myBaseAdapter != null) {
			if (myBaseAdapter.list != null) {
				// This is the same object as list_aler, so list_aler is already empty when it is
				// checked below.
				myBaseAdapter.list.clear();
				myBaseAdapter.list = null;
			}
			System.gc();
		}
		
		if (myBaseAdapter != null) {
			if (myBaseAdapter.asyncImageLoader != null) {
				if (myBaseAdapter.asyncImageLoader.imageCache != null) {
					myBaseAdapter.asyncImageLoader.imageCache.clear();
					myBaseAdapter.asyncImageLoader.imageCache = null;
					System.gc();
				}
			}
		}
		// The static dialog and timer are released so that a later instance creates its own dialog
		// and does not reuse this one.
		if (proDia != null) {
			if (proDia != null && proDia.isShowing()) {
				proDia.dismiss();
			}
			Log.e(TAG, "onDestroy 关闭loading");
			if (timer != null) {
				timer.cancel();
			}
			timer = null;
			proDia = null;
		}
		if(list_aler != null) {
			list_aler.clear();
			list_aler = null;
			System.gc();
		}
		
		if(selectAlarmRecordInfoList != null) {
			selectAlarmRecordInfoList.clear();
			selectAlarmRecordInfoList = null;
			System.gc();
		}
		
		if(alarmLog_parameter != null) {
			alarmLog_parameter.clear();
			alarmLog_parameter = null;
			System.gc();
		}
		
		if(pic_map != null) {
			pic_map.clear();
			pic_map = null;
			System.gc();
		}
		
		// vpAdapter.views is the same list as views, so clearing it also empties views.
		if (vpAdapter != null && vpAdapter.views != null) {
			vpAdapter.views.clear();
			vpAdapter = null;
			System.gc();
		}
		
		if(views != null) {
			views.clear();
			views = null;
			System.gc();
		}
		
		if (images != null && images.length > 0) {
			images = null;
			System.gc();
		}
		
		// Keep only the newest 10 alarm records in the local cache
		int alertInfoCount = 0;
		alertInfoCount = operator.getTableDataCount(C.currentUserName, C.currentCameraMac, "TB_AlarmRecord");
		operator.close();
		Log.d(TAG,"数据库中数量："+alertInfoCount);
		// With 25 cached rows, the delete call runs with a keep count of 10. With 10 or fewer
		// rows, nothing is deleted.
		if (alertInfoCount > 10) {
			operator.deleteAlarmRecordInfoList(C.currentUserName, C.currentCameraMac, 10);
			operator.close();
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, Act4_1_Homepage.class));
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}
}
