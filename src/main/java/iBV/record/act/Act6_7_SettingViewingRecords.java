/*
 * Shows the visit records of the current camera by combining a local database cache with cloud
 * requests. On start, cached rows are turned into list items by turnDate and a request for the
 * newest 30 records is sent; the handler receives each result, keyed by msg.what, and either
 * replaces the cache (first load and pull refresh) or appends to it (load more). Load more first
 * pages 10 rows at a time out of the database, using the shown row count as the offset, and asks
 * the cloud for older records only while no request is pending, as tracked by the shared refresh
 * flag. Every database call is followed by close(), and onDestroy trims the cache back to 10 rows.
 */
package iBV.record.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import iBV.database.CamVisitRecordLog;
import iBV.database.CamVisitRecordLog.CamVisitInfo;
import iBV.database.DataBaseOperator;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.record.model.Act5_3_SleepListModel;
import iBV.record.model.Act6_7_SettingViewingRecordsModel;
import iBV.record.model.DragListView;
import iBV.record.model.DragListViewListener;
import iBV.setting.act.Act6_1_Setting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 查看访客记录
 */
public class Act6_7_SettingViewingRecords extends ControlActivity implements DragListViewListener{

	/**
	 * Used as the prefix of every log tag in this class.
	 */
	private String TAG = Act6_7_SettingViewingRecords.class.getSimpleName();
	
	// 返回按钮
	private Button btn_title_settin_viewing_records_left;

	// 滑动列表
	private DragListView lv_setting_viewing_records;

	private MyAdapter adapter;

	private ProgressDialog progressDialog;
	
	private Act5_3_SleepListModel sleepListModel;
	
	/**
	 * These three values are copied from C when the activity is constructed, so later changes in C
	 * are not seen by this instance.
	 */
	private String userName = C.currentUserName;
	private String userPwd = C.currentUserPWD;
	private String cameraMac = C.currentCameraMac;
    
	/** 云协议 */
	private CameraCloudProtocol cloudProtocol;
	
	private Act6_7_SettingViewingRecordsModel visitRecordModel;
	
	/**
	 * Holds whichever batch was last read from the database or the server, not the full list shown
	 * on screen.
	 */
	private List<CamVisitInfo> visitInfoList = new ArrayList<CamVisitInfo>();
	
	/**
	 * Total record count reported by the server; onLoadMore compares it with the local row count
	 * to decide whether anything is left to fetch.
	 */
	private int count;
	
	private int pageCount;
	
	private int pageNum;
	
	/**
	 * Filled by getVisitInfo and reused by onRefresh and onLoadMore; while it is empty,
	 * getVisitInfo sends no request.
	 */
	private String enr = "";

	/**
	 * Every call on this operator is followed by close(), so each query opens and releases its own
	 * connection.
	 */
	private DataBaseOperator baseOperator = new DataBaseOperator(this);
	
	private CamVisitRecordLog visitRecordLog = new CamVisitRecordLog();
	//刷新标志
	private boolean refresh = false;
	
	/**
	 * Backing list of the adapter; turnDate only appends to it and MyAdapter.Clear empties it.
	 */
	public List<ViewingRecordsVo> viewVoList= new ArrayList<ViewingRecordsVo>();
	/**
	 * Visit times are in seconds and are multiplied by 1000 before formatting; in an English
	 * locale, 14:07 on March 5 renders as "3/05 02:07PM".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("M/dd hh:mmaa");
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_viewing_records);
		putAndRemove(this);
		
		sleepListModel = new Act5_3_SleepListModel(this);
		
        cloudProtocol = new CameraCloudProtocol(this, userName,userPwd);
        
        visitRecordModel = new Act6_7_SettingViewingRecordsModel(this);
        
        // The cache is read before initView, but turnDate runs only after the adapter exists, so
        // the first cached rows are ready before the network result arrives.
        visitInfoList = baseOperator.selectVisitRecordInfoList(userName, cameraMac);
		baseOperator.close();
		
		initView();//初始化View
		
		if(null != visitInfoList && !visitInfoList.isEmpty()) {
			turnDate(visitInfoList);
		}
		
		//得到访客信息
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
		progressDialog.show();
		// The dialog stays up until the handler processes the reply, or until getVisitInfo finds
		// no value to send.
		getVisitInfo();
        
        
	}
	//初始化View
	private void initView(){
		// 返回按钮
		btn_title_settin_viewing_records_left = (Button) findViewById(R.id.btn_title_settin_viewing_records_left);
		// The title back button does the same as the hardware back key in onKeyDown: it opens
		// settings and finishes this screen.
		btn_title_settin_viewing_records_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 启动设置页
				startActivityForResult(new Intent(
						Act6_7_SettingViewingRecords.this,Act6_1_Setting.class), 6);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}
		});

		// 滑动列表
		lv_setting_viewing_records = (DragListView) findViewById(R.id.lv_setting_viewing_records);
		
		adapter = new MyAdapter(this, R.layout.list_view_records__item);
		
        lv_setting_viewing_records.setAdapter(adapter);
		
        // Enables the footer that triggers onLoadMore when the user drags past the end of the
        // list.
        lv_setting_viewing_records.setPullLoadEnable(true);
		
		lv_setting_viewing_records.setDragListViewListener(this);
		
	}
	
	class MyAdapter extends BaseAdapter {
        
		private LayoutInflater inflater;
		private int listviewItem;
		
		public MyAdapter(Context context,int listviewItem) {
			this.listviewItem = listviewItem;
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Does not call notifyDataSetChanged; each caller refills the list with turnDate and then
		 * notifies.
		 */
		public void Clear(){
			viewVoList.clear();
		}

		@Override
		public int getCount() {
			return viewVoList.size();
		}

		@Override
		public Object getItem(int position) {
			return viewVoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(listviewItem, null);
				viewHolder.tv_view_records_name = (TextView) convertView
						.findViewById(R.id.tv_view_records_name);
				viewHolder.tv_view_records_time = (TextView) convertView
						.findViewById(R.id.tv_view_records_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				// Recycled rows are blanked before they are filled again.
				resetViewHolder(viewHolder);
			}

			viewHolder.tv_view_records_name.setText(viewVoList.get(position).getViewRecords_name());
			// getViewRecords_date is in seconds, so it is scaled to milliseconds for Date.
			viewHolder.tv_view_records_time.setText(sdf.format(new Date(viewVoList.get(position).getViewRecords_date() * 1000l)));
			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_view_records_name;
		TextView tv_view_records_time;
	}

	
	protected void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.tv_view_records_name.setText(null);
		viewHolder.tv_view_records_time.setText(null);
	}
	//获取访客信息
	private void getVisitInfo() {
		enr = sleepListModel.getCameraR();
		
		// Marks a request as pending so that onLoadMore does not start a second cloud request; the
		// handler clears it again.
		refresh = true;
        
		if(null == enr || enr.equals("")){
			
			if(progressDialog.isShowing()) {
		    	progressDialog.dismiss();
		    }
			
			refresh = false;
		}
		else {
            // Asks for records from time 0 up to the current time in seconds; the reply arrives as
            // msg.what 50670.
            Map<String, String> parameter = cloudProtocol.CamVisit(cameraMac, enr, 0L, System.currentTimeMillis()/1000L, 1, 30, 1);
		    visitRecordModel.getVisitInfo_Http(50670, handler, parameter);			
		}
		
	}
    
	/**
	 * Appends a page of older records to the cache without touching viewVoList; the 50671 branch
	 * of the handler then reads the next local page for display.
	 */
	private void getLoadData(CamVisitRecordLog visitRecordLog) {
		
        count = visitRecordLog.getCount();
		
		pageCount = visitRecordLog.getPagecount();
		
		pageNum = visitRecordLog.getPagenum();
		
		visitInfoList = visitRecordLog.getVisitInfoList();

		if(null != visitInfoList && !visitInfoList.isEmpty()) {
			
			baseOperator.insertVisitRecordInfoList(userName, cameraMac, visitInfoList);
         	baseOperator.close();
         	
		} else {
			if(progressDialog.isShowing()) {
		    	progressDialog.dismiss();
		    }
		}
		
    }
	 
    /**
     * Replaces the cached records with the server's newest set, but only when that set is
     * non-empty, so an empty reply leaves the old cache in place.
     */
    private void getRefreshData(CamVisitRecordLog visitRecordLog) {
	    
    	count = visitRecordLog.getCount();
		pageCount = visitRecordLog.getPagecount();
		pageNum = visitRecordLog.getPagenum();
		visitInfoList = visitRecordLog.getVisitInfoList();
		
		if(null != visitInfoList && !visitInfoList.isEmpty()) {
			
			// The delete runs before the insert so that rows already present are not stored twice.
			baseOperator.deleteVisitRecordInfoList(userName, cameraMac);
	    	baseOperator.close();
	    	
	    	baseOperator.insertVisitRecordInfoList(userName, cameraMac, visitInfoList);
			baseOperator.close();
			
			// Only the first 10 cached rows are kept for display, so a refresh shrinks the list
			// back to one page.
			visitInfoList = baseOperator.selectVisitRecordInfoList(userName, cameraMac, 0, 10);
			baseOperator.close();
			
		} else {
			if(progressDialog.isShowing()) {
		    	progressDialog.dismiss();
		    }
		}
	}
	 
	@Override
	protected void onDestroy() {
		
		int visitInfoCount = 0;
		// Counts the rows stored for this user and camera.
		visitInfoCount = baseOperator.getTableDataCount(userName, cameraMac, "TB_VisitRecord");
		baseOperator.close();
		Log.d(this.TAG+":onDestroy", "数据库中数量：" + visitInfoCount);
		
		// 本地只保留10条
		if(visitInfoCount > 10) {
			
			baseOperator.deleteVisitRecordInfoList(userName, cameraMac, 10);
			baseOperator.close();
		}
		
		super.onDestroy();
	}

	/**
	 * The handler is created on the thread that constructs the activity, so all list and dialog
	 * updates in handleMessage run there.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG + "handleMessage(Message msg)", msg.what + "=====" + msg.what);
			
			//首次获取访客信息
			if(msg.what == 50670) {
				
				Log.d(TAG + "handleMessage(Message msg)", "msg.arg1=====" + msg.arg1);
				
				// arg1 of 1 carries a CamVisitRecordLog in obj, 102 carries a message string, and
				// any other value also carries a string and hides the list footer.
				switch (msg.arg1) {
				case 1:
					
					visitRecordLog = (CamVisitRecordLog) msg.obj;
					
					//第一次加载数据
					getRefreshData(visitRecordLog);
					
					// The list is cleared after getRefreshData, so the items rebuilt by turnDate
					// reflect the new first page.
					adapter.Clear();
					
					turnDate(visitInfoList);
					
					adapter.notifyDataSetChanged();
					
					break;

				case 102:
					Toast t3 = Toast.makeText(Act6_7_SettingViewingRecords.this, (String) msg.obj, Toast.LENGTH_LONG);
					t3.show();
					break;
				default:
					lv_setting_viewing_records.hideFooter();
					
					Toast t = Toast.makeText(Act6_7_SettingViewingRecords.this, (String) msg.obj, Toast.LENGTH_LONG);
					t.show();
					break;
				}
			}
			
			//取出本地数据后，进行网络请求
			if(msg.what == 50671) {
				
				Log.d(TAG + "handleMessage(Message msg)", "msg.arg1=====" + msg.arg1);
				
				switch (msg.arg1) {
				case 1:
					
					visitRecordLog = (CamVisitRecordLog) msg.obj;
					
                    getLoadData(visitRecordLog);
                    //加载数据
                    if(progressDialog.isShowing()) {
                    	
                    	// The offset is the number of rows already shown; with 20 rows on screen,
                    	// this reads rows 20 to 29.
                    	visitInfoList = baseOperator.selectVisitRecordInfoList(userName, cameraMac, viewVoList.size(), 10);
    					baseOperator.close();
    					
    					turnDate(visitInfoList);
    					
    					adapter.notifyDataSetChanged();
    					
    					progressDialog.dismiss();
				    }
					
					break;

				case 102:
					Toast t3 = Toast.makeText(Act6_7_SettingViewingRecords.this, (String) msg.obj, Toast.LENGTH_LONG);
					t3.show();
					
					break;
				default:
					lv_setting_viewing_records.hideFooter();
					
					Toast t = Toast.makeText(Act6_7_SettingViewingRecords.this, (String) msg.obj, Toast.LENGTH_LONG);
					t.show();
					break;
				}
			}
			
			//下拉刷新
			if(msg.what == 50672) {
				
				Log.d(TAG + "handleMessage(Message msg)", "msg.arg1=====" + msg.arg1);
				
				switch (msg.arg1) {
				case 1:
					
					visitRecordLog = (CamVisitRecordLog) msg.obj;
					
					getRefreshData(visitRecordLog);
					
					adapter.Clear();
					
					turnDate(visitInfoList);
					
					adapter.notifyDataSetChanged();
					
					break;

				case 102:
					Toast t3 = Toast.makeText(Act6_7_SettingViewingRecords.this, (String) msg.obj, Toast.LENGTH_LONG);
					t3.show();
					break;
				default:
					lv_setting_viewing_records.hideFooter();
					
					Toast t = Toast.makeText(Act6_7_SettingViewingRecords.this, (String) msg.obj, Toast.LENGTH_LONG);
					t.show();
					break;
				}
			}
			// This runs after every message, whatever its what or arg1, so the dialog, the refresh
			// flag and both list indicators are always reset.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			//refresh改为false
			refresh = false;
			//关闭下拉刷新和滑动加载
			lv_setting_viewing_records.stopLoadMore();
			lv_setting_viewing_records.stopRefresh();
		}
		
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		
		refresh = true;
		// Sends the same newest-30 query as getVisitInfo, but tagged 50672 so the reply takes the
		// pull refresh branch.
		Map<String, String> parameter = cloudProtocol.CamVisit(cameraMac, enr, 0L, System.currentTimeMillis()/1000L, 1, 30, 1);
		visitRecordModel.getVisitInfo_Http(50672, handler, parameter);	
		
	}
	
	/**
	 * 滑动加载
	 */
	@Override
	public void onLoadMore() {
		
		// Serves the next page from the database first; the cloud is asked only for records older
		// than what is stored.
		visitInfoList = baseOperator.selectVisitRecordInfoList(userName, cameraMac, viewVoList.size(), 10);
		baseOperator.close();
		
		if(null != visitInfoList && !visitInfoList.isEmpty()) {

			
			turnDate(visitInfoList);
			
			adapter.notifyDataSetChanged();
			
			// While a request is pending, the local page is still shown but no second cloud
			// request is sent.
			if(!refresh) {
				refresh = true;
				int visitInfoCount = 0;
				visitInfoCount = baseOperator.getTableDataCount(userName, cameraMac, "TB_VisitRecord");

				baseOperator.close();
				
				// 以本地最后一条的时间为截止时间
				List<CamVisitInfo> viList = baseOperator.selectVisitRecordInfoList(userName, cameraMac, visitInfoCount-1, 1);
				long endTime = 0;
				if(viList != null && !viList.isEmpty()) {
					endTime = viList.get(0).getVisittime();
				}
				
	            Map<String, String> parameter = cloudProtocol.CamVisit(cameraMac, enr, 0L, endTime, 1, 10, 1);
	            visitRecordModel.getVisitInfo_Http(50671, handler, parameter);	
			}

			
			
		} 
		else {
			
			if(!refresh) {
                //可以请求
				//进比较本地数据库，加载完毕
				int visitInfoCount = 0;
				visitInfoCount = baseOperator.getTableDataCount(userName, cameraMac, "TB_VisitRecord");

				baseOperator.close();
				
				// When the server's total equals the stored row count, everything has been
				// downloaded and the indicators are simply stopped.
				if(count == visitInfoCount) {
					Log.d(this.TAG+":onLoadMore", "已经是最后一条");
					lv_setting_viewing_records.stopLoadMore();
					lv_setting_viewing_records.stopRefresh();
					
				} else {
					progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
					progressDialog.show();
					List<CamVisitInfo> viList = baseOperator.selectVisitRecordInfoList(userName, cameraMac, visitInfoCount-1, 1);
					long endTime = 0;
					if(viList != null && !viList.isEmpty()) {
						endTime = viList.get(0).getVisittime();
					}
					
					Map<String, String> parameter = cloudProtocol.CamVisit(cameraMac, enr, 0L, endTime, 1, 10, 1);
					visitRecordModel.getVisitInfo_Http(50671, handler, parameter);	
				}
			}
			else {
				// A request is already pending; the dialog shown here is what the 50671 success
				// branch checks before it appends the next local page.
				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
				progressDialog.show();
			}
		}
		
	}

	/**
	 * Appends one list item per record without clearing viewVoList, so callers that reload call
	 * adapter.Clear first.
	 */
	private void turnDate(List<CamVisitInfo> visitInfoList) {
		if (visitInfoList == null || visitInfoList.isEmpty()) {
			return;
		} 
			
			for (Iterator<CamVisitInfo> iterator = visitInfoList.iterator(); iterator.hasNext();) {
				ViewingRecordsVo viewVo = new ViewingRecordsVo();
				CamVisitInfo visitInfo = iterator.next();
				viewVo.setViewRecords_date(visitInfo.getVisittime());
				// 只显示"@"之前的部分
				String name = visitInfo.getVisitname();
				// For a visit name such as "guest@host", only "guest" is kept; a name without "@"
				// is shown whole.
				int i = name.indexOf("@");
				viewVo.setViewRecords_name(i >= 0 ? name.substring(0, i) : name);
				viewVoList.add(viewVo);
			}
		
	}
	
	/**
	 * Row model for the adapter: a display name and a visit time in seconds.
	 */
	class ViewingRecordsVo {
		
		public ViewingRecordsVo(){
			
		}
		
		public ViewingRecordsVo(String viewRecords_name, long viewRecords_date){
			this.viewRecords_name = viewRecords_name;
			this.viewRecords_date = viewRecords_date;
		}
		
		private String viewRecords_name;
		private long viewRecords_date;
		
		public String getViewRecords_name(){
			return viewRecords_name;
		}

		public void setViewRecords_name(String viewRecords_name){
			this.viewRecords_name = viewRecords_name;
		}
		public long getViewRecords_date(){
			return viewRecords_date;
		}

		public void setViewRecords_date(long viewRecords_date){
			this.viewRecords_date = viewRecords_date;
		}	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 启动设置页
			startActivityForResult(new Intent(this,Act6_1_Setting.class), 6);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			finish();
			
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
