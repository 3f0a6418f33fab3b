/*
 * Shows one camera's sleep records as a list grouped by day, serving the first rows from the local
 * database and then replacing or extending them with pages fetched over HTTP. onCreate draws the
 * cached rows, then getSleepInfo requests a fresh page; the model posts the reply to the handler,
 * which stores it through DataBaseOperator and re-reads rows into the on-screen list.
 * Pull-to-refresh and pull-to-load-more from DragListView enter through onRefresh and onLoadMore,
 * and the refresh flag keeps a second network load from starting while one is in flight. turnDate
 * turns records into row maps in sleep_list, carrying per-day running totals across calls so
 * appended pages continue the last day's sum.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import iBV.add.camera.Act5_2_AddCamera;
import iBV.camera.model.MyListView;
import iBV.database.BabySleepRecordLog;
import iBV.database.CameraInfo;
import iBV.database.DataBaseOperator;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.record.model.Act5_3_SleepListModel;
import iBV.record.model.DragListView;
import iBV.record.model.DragListViewListener;
import iBV.setting.act.Act6_1_Setting;
import iBV.util.FlyInMenu;
import iBV.util.MyCameraListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Act5_3_SleepList extends ControlActivity implements DragListViewListener
{
    private String TAG = "Act5_3_SleepList";
    private DragListView lv_sleep_list;
    private List<Map<String, Object>> sleep_list = new ArrayList<Map<String, Object>>();

    private MyAdapter adapter;
    private Act5_3_SleepListModel sleepListModel;
    private ProgressDialog progressDialog;

    private CameraCloudProtocol cloudProtocol;
    /**
     * The code pairs every database call on this operator with close(), so each query, insert or
     * delete below is followed by one.
     */
    private DataBaseOperator baseOperator = new DataBaseOperator(Act5_3_SleepList.this);
    private BabySleepRecordLog babySleepRecordLog;
    /**
     * Holds the latest batch of records, which is either a page just parsed from the network or a
     * slice read back from the database.
     */
    private ArrayList<BabySleepRecordLog.BabySleepRecordDetail> sleepInfoList = new ArrayList<BabySleepRecordLog.BabySleepRecordDetail>();

    private String enr = "";
    private long TS;
    /**
     * Total record count reported by the last response; onLoadMore compares it with the local row
     * count to decide whether older records remain on the server.
     */
    private int count;
    private int pageCount;
    private int pageNum;

    // 表示是否正在刷新
    private boolean refresh = false;

    /**
     * Receives the replies that getSleepInfo_Http posts: what identifies the caller (50530 from
     * getSleepInfo, 50531 from onLoadMore, 50532 from onRefresh), arg1 is the status and obj
     * carries a BabySleepRecordLog on status 1 or a message string otherwise.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 首次加载网络数据
            if (msg.what == 50530)
            {
                // On status 1 the stored rows for this user and camera are replaced and the list
                // is rebuilt from the first ten rows read back.
                switch (msg.arg1)
                {
                    case 1:// 返回值为1时的操作
                        babySleepRecordLog = (BabySleepRecordLog) msg.obj;
                        getRefreshData(babySleepRecordLog);
                        if (sleepInfoList == null || sleepInfoList.isEmpty())
                        {
                            // An empty page leaves the database untouched but still empties the
                            // screen list.
                            adapter.Clear();
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            adapter.Clear();
                            // Clear runs before turnDate so the day-grouping state starts fresh
                            // and the first rebuilt row gets a date header.
                            turnDate(sleepInfoList);
                            adapter.notifyDataSetChanged();
                        }
                        break;

                    case 102:
                        Log.d(TAG + "handleMessage(Message msg)", msg.what + "=====" + msg.arg1);
                        String s = (String) msg.obj;
                        Toast toast = Toast.makeText(Act5_3_SleepList.this, s, Toast.LENGTH_LONG);
                        toast.show();
                        break;
                    default:		  		// 其它异常处理
                        // Any other status hides the list footer and shows obj, which is cast to
                        // String here.
                        lv_sleep_list.hideFooter();
                        String s1 = (String) msg.obj;
                        Toast toast1 = Toast.makeText(Act5_3_SleepList.this, s1, Toast.LENGTH_LONG);
                        toast1.show();
                }
            }
            // 加载更多数据
            if (msg.what == 50531)
            {
                // Replies to onLoadMore's network request, which appends a page instead of
                // replacing rows.
                switch (msg.arg1)
                {
                    case 1:// 返回值为1时的操作
                        babySleepRecordLog = (BabySleepRecordLog) msg.obj;
                        getLoadData(babySleepRecordLog);
                        // The dialog is only showing when the user was waiting on this request
                        // (onLoadMore found no local rows), so only then are the new rows read
                        // back and appended; after a background prefetch they stay in the database
                        // for the next scroll.
                        if (progressDialog.isShowing())
                        {
                            if (sleepInfoList == null || sleepInfoList.isEmpty())
                            {
                            }
                            else
                            {
                                //  加载更多，再次从数据库中读取
                                sleepInfoList = baseOperator.selectSleepRecordInfoList(C.currentUserName, C.currentCameraMac, sleep_list.size(), 10);
                                // The read at offset sleep_list.size() picks up right after the
                                // rows already on screen, so the freshly inserted page is appended
                                // without duplicates.
                                baseOperator.close();
                                turnDate(sleepInfoList);
                                adapter.notifyDataSetChanged();
                            }
                            progressDialog.dismiss();
                        }
                        break;
                    case 102:
                        Log.d(TAG + "handleMessage(Message msg)", msg.what + "=====" + msg.arg1);
                        String s = (String) msg.obj;
                        Toast toast = Toast.makeText(Act5_3_SleepList.this, s, Toast.LENGTH_LONG);
                        toast.show();
                        break;
                    default:		  		// 其它异常处理
                        lv_sleep_list.hideFooter();
                        String s1 = (String) msg.obj;
                        Toast toast1 = Toast.makeText(Act5_3_SleepList.this, s1, Toast.LENGTH_LONG);
                        toast1.show();
                }
            }
            // 刷新
            if (msg.what == 50532)
            {
                // Refresh replies follow the same path as the first load: replace stored rows,
                // then rebuild from the first ten.
                Log.d(TAG + "handleMessage(Message msg)", "msg.arg1=====" + msg.arg1);
                switch (msg.arg1)
                {
                    case 1:// 返回值为1时的操作
                        babySleepRecordLog = (BabySleepRecordLog) msg.obj;
                        getRefreshData(babySleepRecordLog);
                        if (sleepInfoList == null || sleepInfoList.isEmpty())
                        {
                            adapter.Clear();
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            adapter.Clear();
                            turnDate(sleepInfoList);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 102:
                        String s = (String) msg.obj;
                        Toast toast = Toast.makeText(Act5_3_SleepList.this, s, Toast.LENGTH_LONG);
                        toast.show();
                        break;
                    default:		  		// 其它异常处理
                        // Unlike the other two codes, an unknown status here shows no toast.
                        lv_sleep_list.hideFooter();
                }
            }

            // This tail runs for every message, whatever its code or status, so each reply ends
            // the in-flight state, closes any loading dialog and stops both pull animations.
            refresh = false;
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            lv_sleep_list.stopLoadMore();
            lv_sleep_list.stopRefresh();
        }
    };
    private Button btn_sleep_list_menu;
    public FlyInMenu menu_sleep_record_group;
    public View sleep_list_menu_top;
    private MyListView lv_sleep_record_sidebar_camera;
    private Button btn_sleep_record_sidebar_add;
    private Button btn_sleep_record_sidebar_sleep;
    private Button btn_sleep_record_sidebar_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sleep_record_main);
        putAndRemove(this);

        // 数据初始化
        sleepListModel = new Act5_3_SleepListModel(Act5_3_SleepList.this);
        cloudProtocol = new CameraCloudProtocol(Act5_3_SleepList.this, C.currentUserName, C.currentUserPWD);
        babySleepRecordLog = new BabySleepRecordLog();

        // Cached rows are drawn before any network call so the screen has content while the
        // request runs.
        sleepInfoList = baseOperator.selectSleepRecordInfoList(C.currentUserName, C.currentCameraMac);
        baseOperator.close();
        if (sleepInfoList == null || sleepInfoList.isEmpty())
        {
            // 无数据状态
        }
        else
        {
            // turnDate only fills sleep_list, so it can run before the adapter exists; the adapter
            // reads that same list once attached.
            turnDate(sleepInfoList);
        }

        // 页面控件初始化
        lv_sleep_list = (DragListView) findViewById(R.id.lv_sleep_list);

        adapter = new MyAdapter(Act5_3_SleepList.this);

        lv_sleep_list.setAdapter(adapter);
        // Enables the pull-up footer that triggers onLoadMore; this activity is registered as the
        // listener on the next line.
        lv_sleep_list.setPullLoadEnable(true);
        lv_sleep_list.setDragListViewListener(this);

        // Must follow the adapter setup, because the handler clears and notifies the adapter and
        // touches lv_sleep_list when the reply arrives.
        getSleepInfo();
        initView();
    }

    /**
     * Wires the slide-in side menu: a toggle button, a camera list and three navigation buttons.
     */
    private void initView()
    {
        menu_sleep_record_group = (FlyInMenu) findViewById(R.id.menu_sleep_record_group);
        sleep_list_menu_top = findViewById(R.id.menu_top);
        btn_sleep_list_menu = (Button) sleep_list_menu_top.findViewById(R.id.btn_menu_toggle);


        btn_sleep_list_menu.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                menu_sleep_record_group.animateToggle();

            }
        });

        lv_sleep_record_sidebar_camera = (MyListView) findViewById(R.id.lv_sleep_record_sidebar_camera);
        // The camera list is only filled when cameraInfoList has entries; otherwise the side list
        // stays without an adapter.
        if (C.cameraInfoList != null && C.cameraInfoList.size() > 0)
        {
            List<Map<String, Object>> camerList = new ArrayList<Map<String, Object>>();
            // 遍历 获取每个摄像头的cmid 名字 类型存为 map
            Iterator<Map.Entry<String, CameraInfo>> iterator = C.cameraInfoList.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map<String, Object> map = new HashMap<String, Object>();
                Map.Entry<String, CameraInfo> entry = iterator.next();
                // Each camera becomes a map with keys cmid, camtype and cname, the row format
                // handed to MyCameraListAdapter.
                map.put("cmid", C.cameraInfoList.get(entry.getKey()).getCmid());
                map.put("camtype", C.cameraInfoList.get(entry.getKey()).getCamtype());
                map.put("cname", C.cameraInfoList.get(entry.getKey()).getCamname());
                camerList.add(map);
            }
            // This local adapter shadows the field of the same name; the sleep list adapter is
            // left unchanged.
            MyCameraListAdapter adapter = new MyCameraListAdapter(this, camerList, sleep_list_menu_top, menu_sleep_record_group);
            lv_sleep_record_sidebar_camera.setAdapter(adapter);
        }


        btn_sleep_record_sidebar_add = (Button) findViewById(R.id.btn_sleep_record_sidebar_add);
        btn_sleep_record_sidebar_add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each side button detaches the menu's top view, drops the menu reference, opens
                // its target with a left slide and finishes this screen.
                menu_sleep_record_group.removeView(sleep_list_menu_top);
                menu_sleep_record_group = null;
                Intent cloudMainIntent = new Intent(Act5_3_SleepList.this, Act5_2_AddCamera.class);
                startActivity(cloudMainIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            }
        });

        btn_sleep_record_sidebar_sleep = (Button) findViewById(R.id.btn_sleep_record_sidebar_sleep);
        btn_sleep_record_sidebar_sleep.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                menu_sleep_record_group.removeView(sleep_list_menu_top);
                menu_sleep_record_group = null;
                // Restarting this same activity reloads the cached rows and makes a fresh first
                // request.
                Intent cloudMainIntent = new Intent(Act5_3_SleepList.this, Act5_3_SleepList.class);
                startActivity(cloudMainIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            }
        });

        btn_sleep_record_sidebar_setting = (Button) findViewById(R.id.btn_sleep_record_sidebar_setting);
        btn_sleep_record_sidebar_setting.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                menu_sleep_record_group.removeView(sleep_list_menu_top);
                menu_sleep_record_group = null;
                Intent cloudMainIntent = new Intent(Act5_3_SleepList.this, Act6_1_Setting.class);
                startActivityForResult(cloudMainIntent, 6);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            }
        });
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        ImageView iv_sleep_list_sign;
        TextView tv_sleep_list_date;
        TextView tv_sleep_list_time;
        TextView tv_sleep_list_start_end;
        TextView tv_sleep_list_total;
    }

    class SleepVo
    {
        private long sleep_timeStamp;
        private long sleep_startTime;
        private long sleep_endTime;

        public SleepVo(long sleep_timeStamp, long sleep_startTime, long sleep_endTime)
        {
            this.sleep_timeStamp = sleep_timeStamp;
            this.sleep_startTime = sleep_startTime;
            this.sleep_endTime = sleep_endTime;
        }

        public long getSleep_timeStamp()
        {
            return sleep_timeStamp;
        }

        public void setSleep_timeStamp(long sleep_timeStamp)
        {
            this.sleep_timeStamp = sleep_timeStamp;
        }

        public long getSleep_startTime()
        {
            return sleep_startTime;
        }

        public void setSleep_startTime(long sleep_startTime)
        {
            this.sleep_startTime = sleep_startTime;
        }

        public long getSleep_endTime()
        {
            return sleep_endTime;
        }

        public void setSleep_endTime(long sleep_endTime)
        {
            this.sleep_endTime = sleep_endTime;
        }
    }

    /**
     * Blanks a recycled row's image and texts before getView fills it, so no text from the row's
     * previous position remains visible.
     */
    protected void resetViewHolder(ViewHolder viewHolder)
    {
        viewHolder.iv_sleep_list_sign.setImageBitmap(null);
        viewHolder.tv_sleep_list_date.setText(null);
        viewHolder.tv_sleep_list_time.setText(null);
        viewHolder.tv_sleep_list_start_end.setText(null);
        viewHolder.tv_sleep_list_total.setText(null);

    }

    /**
     * Serves sleep_list directly; the list is filled by turnDate, and the owner calls
     * notifyDataSetChanged after each change.
     */
    class MyAdapter extends android.widget.BaseAdapter
    {
        private LayoutInflater inflater;
        private boolean mBusy = false;


        public void setFlagBusy(boolean busy)
        {
            this.mBusy = busy;
        }

        public MyAdapter(Context c)
        {
            this.inflater = LayoutInflater.from(c);
        }

        // 添加新的 刷新时
        public void Clear()
        {
            // Besides the rows, the day-grouping totals and the header index are reset, so the
            // next turnDate starts a new first group instead of adding to a stale total.
            sleep_list.clear();
            hour = 0;
            min = 0;
            tagString = "";
            tagIndex = 0;
        }

        @Override
        public int getCount()
        {
            // The count is read live from sleep_list, so appended rows appear after
            // notifyDataSetChanged without rebuilding the adapter.
            return sleep_list.size();
        }

        @Override
        public Object getItem(int arg0)
        {

            return sleep_list.get(arg0);
        }

        @Override
        public long getItemId(int arg0)
        {
            return arg0;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2)
        {
            View view = null;
            ViewHolder viewHolder = null;
            // A null convertView means a new row must be inflated; otherwise the holder stored in
            // its tag is reused.
            if (arg1 == null)
            {
                viewHolder = new ViewHolder();
                arg1 = inflater.inflate(R.layout.sleep_list_item, null);
                viewHolder.iv_sleep_list_sign = (ImageView) arg1.findViewById(R.id.iv_sleep_list_sign);
                viewHolder.tv_sleep_list_date = (TextView) arg1.findViewById(R.id.tv_sleep_list_date);
                viewHolder.tv_sleep_list_total = (TextView) arg1.findViewById(R.id.tv_sleep_list_total_duration);
                viewHolder.tv_sleep_list_time = (TextView) arg1.findViewById(R.id.tv_sleep_list_duration);
                viewHolder.tv_sleep_list_start_end = (TextView) arg1.findViewById(R.id.tv_sleep_list_start_end);

                arg1.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) arg1.getTag();
                resetViewHolder(viewHolder);
            }
            view = arg1;
            final Map<String, Object> item = (Map<String, Object>) sleep_list.get(arg0);
            // Only the first row of each day has a non-empty date, so only that row shows the date
            // and the day total; later rows of the same day hide both views.
            if (!item.get("date").equals(""))
            {
                Log.d("test", "date=" + item.get("date") + "     hoursum=" + item.get("hoursum"));
                viewHolder.tv_sleep_list_date.setVisibility(View.VISIBLE);
                viewHolder.tv_sleep_list_total.setVisibility(View.VISIBLE);
                viewHolder.tv_sleep_list_date.setText((String) item.get("date"));
                viewHolder.tv_sleep_list_total.setText((String) item.get("hoursum"));
            }
            else
            {
                viewHolder.tv_sleep_list_date.setVisibility(View.GONE);
                viewHolder.tv_sleep_list_total.setVisibility(View.GONE);
            }
            // Every row shows its own duration and its start-to-end times.
            viewHolder.tv_sleep_list_time.setText((String) item.get("hour"));
            viewHolder.tv_sleep_list_start_end.setText((String) item.get("startend"));

            return view;
        }

    }

    /**
     * Makes the first network request, marking refresh and showing a loading dialog that the
     * handler's tail dismisses.
     */
    private void getSleepInfo()
    {
        Log.d(TAG + "getSleepInfo()", "首次获取睡眠记录");
        refresh = true;
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
        progressDialog.show();
        // Without a non-empty enr no request is sent, so the dialog is closed and the refresh flag
        // cleared right here.
        enr = sleepListModel.getCameraR();
        if (enr != null && !enr.equals(""))
        {
            Map<String, String> parameter = null;
            // The fourth argument is the current time in seconds, the slot onLoadMore fills with
            // the oldest local end time.
            parameter = cloudProtocol.SleepDownload(C.currentCameraMac, enr, 0, System.currentTimeMillis() / 1000, 1, 30, 1);
            sleepListModel.getSleepInfo_Http(50530, handler, parameter);
        }
        else
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            refresh = false;
        }
    }

    /**
     * Stores one appended page: the response counters are kept and the records are inserted
     * without deleting existing rows.
     */
    private void getLoadData(BabySleepRecordLog babySleepRecordLog)
    {
        TS = babySleepRecordLog.getTS();
        count = babySleepRecordLog.getCount();
        pageCount = babySleepRecordLog.getPagecount();
        pageNum = babySleepRecordLog.getPagenum();

        sleepInfoList = babySleepRecordLog.getBabyRecord();
        if (sleepInfoList == null || sleepInfoList.isEmpty())
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        else
        {
            baseOperator.insertSleepRecordInfoList(C.currentUserName, C.currentCameraMac, sleepInfoList);
            baseOperator.close();
            Log.d(TAG + "getLoadData", "插入数据库中数量 == " + sleepInfoList.size());
        }
    }

    // 第一次从网络获取到院数据之后的处理

    private void getRefreshData(BabySleepRecordLog babySleepRecordLog)
    {
        // Same counters as getLoadData, but a non-empty page then replaces all stored rows for
        // this user and camera.
        TS = babySleepRecordLog.getTS();
        count = babySleepRecordLog.getCount();
        pageCount = babySleepRecordLog.getPagecount();
        pageNum = babySleepRecordLog.getPagenum();
        sleepInfoList = babySleepRecordLog.getBabyRecord();

        // An empty page keeps the old rows in the database and only closes the dialog.
        if (sleepInfoList == null || sleepInfoList.isEmpty())
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        else
        {
            // 首先清空这table里面的数据
            baseOperator.deleteSleepRecordInfoList(C.currentUserName, C.currentCameraMac);
            baseOperator.close();

            // Delete then insert, so the table holds exactly this page for the current user and
            // camera.
            baseOperator.insertSleepRecordInfoList(C.currentUserName, C.currentCameraMac, sleepInfoList);
            baseOperator.close();
            Log.d(TAG + "getRefreshData", "插入数据库中数量 == " + sleepInfoList.size());

            // Only the first ten rows are handed back for display even if the page held more; the
            // rest stay stored and are reached by onLoadMore's offset reads.
            sleepInfoList = baseOperator.selectSleepRecordInfoList(C.currentUserName, C.currentCameraMac, 0, 10);
            baseOperator.close();
        }
    }

    // 在销毁界面时， 数据库中存入10条数据

    @Override
    protected void onDestroy()
    {
        // Counts the stored rows first, so the delete with limit 10 is only called when more than
        // ten are present.
        int sleepInfoCount = baseOperator.getTableDataCount(C.currentUserName, C.currentCameraMac, "TB_SleepRecord");
        baseOperator.close();
        Log.d(TAG, "数据库中数量：" + sleepInfoCount);
        if (sleepInfoCount > 10)
        {
            baseOperator.deleteSleepRecordInfoList(C.currentUserName, C.currentCameraMac, 10);
            baseOperator.close();
        }
        super.onDestroy();
    }

    /**
     * Starts a network refresh with the same arguments as the first load; the reply arrives as
     * 50532 and rebuilds the list.
     */
    @Override
    public void onRefresh()
    {
        Log.d("test", "onRefresh()");
        refresh = true;
        int sleepInfoCount = baseOperator.getTableDataCount(C.currentUserName, C.currentCameraMac, "TB_SleepRecord");
        baseOperator.close();
        baseOperator.selectSleepRecordInfoList(C.currentUserName, C.currentCameraMac, sleepInfoCount - 1, 1);
        baseOperator.close();

        Map<String, String> parameter = null;
        // enr is the value saved by getSleepInfo and is not fetched again here.
        parameter = cloudProtocol.SleepDownload(C.currentCameraMac, enr, 0, System.currentTimeMillis() / 1000, 1, 30, 1);
        sleepListModel.getSleepInfo_Http(50532, handler, parameter);
    }

    // 上拉加载的逻辑
    // 先从本地读取 显示出来 ，如果显示完了，则请求网络
    // 请求网络时， 根据数据库中最后一条的endtime ，num 10  显示结束后进入下一次请求
    @Override
    public void onLoadMore()
    {
        // 每次拿十条的时候， 先判断本地有没有要展示了
        // 1.首先加载本地十条， 同时与屏幕上相连接
        Log.d("test", "onLoadMore() ");
        // Reads the next ten stored rows, offset by how many rows are already on screen; with 10
        // shown it asks for rows from offset 10.
        sleepInfoList = baseOperator.selectSleepRecordInfoList(C.currentUserName, C.currentCameraMac, sleep_list.size(), 10);
        baseOperator.close();
        // 在第一次拿完本地数据显示完全后，如果没有网络请求，将进行网络请求再次加载
        if (sleepInfoList == null || sleepInfoList.isEmpty())
        {
            // 如果没有请求过才进行网络请求
            if (!refresh)
            {
                int sleepInfoCount = baseOperator.getTableDataCount(C.currentUserName, C.currentCameraMac, "TB_SleepRecord");
                baseOperator.close();
                // When the server's count equals the local row count nothing older is left to
                // fetch, so the pull animations are just stopped.
                if (count == sleepInfoCount)
                {
                    Log.d(TAG + ":onLoadMore", "已经是最后一条");
                    lv_sleep_list.stopLoadMore();
                    lv_sleep_list.stopRefresh();
                }
                else
                {
                    // The user has nothing to see until this reply arrives, so a dialog is shown;
                    // the 50531 branch of the handler then reads and appends the new rows.
                    progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
                    progressDialog.show();
                    // Offset sleepInfoCount minus one with limit one reads the last stored row;
                    // with 25 rows it reads offset 24, whose end time starts the next page.
                    ArrayList<BabySleepRecordLog.BabySleepRecordDetail> sleepLogList = baseOperator.selectSleepRecordInfoList(C.currentUserName, C.currentCameraMac, sleepInfoCount - 1, 1);
                    long endTime = 0;
                    baseOperator.close();
                    if (sleepLogList == null || sleepLogList.isEmpty())
                    {
                        endTime = 0;
                    }
                    else
                    {
                        BabySleepRecordLog.BabySleepRecordDetail detail = sleepLogList.get(0);
                        // With no stored row endTime stays 0.
                        endTime = detail.getEndtime();
                    }
                    Log.e(TAG, "endTime=========" + endTime);
                    Map<String, String> parameter = null;
                    // Asks for records older than endTime; the reply comes back as 50531.
                    parameter = cloudProtocol.SleepDownload(C.currentCameraMac, enr, 0, endTime, 1, 10, 1);
                    sleepListModel.getSleepInfo_Http(50531, handler, parameter);
                }
            }
            else
            {
                // 正在请求时显示加载框
                progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
                // A request is already running, so only a dialog is shown; the handler's tail
                // dismisses it when that reply lands.
                progressDialog.show();
            }
        }
        else
        {
            // 加载数据
            turnDate(sleepInfoList);
            // Local rows were found and appended; the request below prefetches the next page into
            // the database so a later scroll can read it locally.
            adapter.notifyDataSetChanged();
            // 2.查看本地是否还有数据，有的话继续读取(放展示入队列)， 无的话进行网络请求
            // 先请求网络， 避免界面卡顿出现停滞时间
            // 如果有请求 则不需要进行请求
            if (!refresh)
            {
                // The flag is set before the request so a further scroll does not start a second
                // one before the reply clears it.
                refresh = true;
                int sleepInfoCount = baseOperator.getTableDataCount(C.currentUserName, C.currentCameraMac, "TB_SleepRecord");
                baseOperator.close();
                ArrayList<BabySleepRecordLog.BabySleepRecordDetail> sleepLogList = baseOperator.selectSleepRecordInfoList(C.currentUserName, C.currentCameraMac, sleepInfoCount - 1, 1);
                long endTime = 0;
                baseOperator.close();
                if (sleepLogList == null || sleepLogList.isEmpty())
                {
                    endTime = 0;
                }
                else
                {
                    BabySleepRecordLog.BabySleepRecordDetail detail = sleepLogList.get(0);
                    endTime = detail.getEndtime();
                }
                Log.e(TAG, "endTime=========" + endTime);
                Map<String, String> parameter = null;
                parameter = cloudProtocol.SleepDownload(C.currentCameraMac, enr, 0, endTime, 1, 10, 1);
                sleepListModel.getSleepInfo_Http(50531, handler, parameter);
            }
        }
    }

    /**
     * Twelve-hour clock with an AM/PM marker, for example 09:05 PM.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
    /**
     * Grouping state kept across turnDate calls: tagString is the current day's label, tagIndex
     * the position of that day's header row, and hour and min that day's running total.
     */
    private String tagString = "";
    private String date = "";
    private long hour = 0;
    private long min = 0;
    private int tagIndex = 0;

    /**
     * Appends one row map per record to sleep_list and writes each day's summed duration into that
     * day's first row under hoursum.
     */
    public void turnDate(ArrayList<BabySleepRecordLog.BabySleepRecordDetail> babySleepList)
    {
        if (babySleepList == null || babySleepList.isEmpty())
            return;

        int size = babySleepList.size();
        BabySleepRecordLog.BabySleepRecordDetail babySleepDetail = new BabySleepRecordLog.BabySleepRecordDetail();

        for (int i = 0; i < size; i++)
        {
            babySleepDetail = babySleepList.get(i);

            Map<String, Object> map = new HashMap<String, Object>();
            // The day label for each record comes from the model, computed from the record's start
            // time and the current time in seconds.
            date = sleepListModel.getDate(babySleepDetail.getStarttime(), System.currentTimeMillis() / 1000, Act5_3_SleepList.this);
            // A label different from the current one starts a new day; the first record of a later
            // day closes the previous day's total.
            if (!date.equals(tagString))
            {
                map.put("date", date);

                if (!tagString.equals(""))
                {
                    // Minutes are folded into hours before display; 1 h 50 m plus 0 h 40 m gives
                    // hour 1 and min 90, which becomes 2 h 30 m.
                    hour = hour + min / 60;
                    min = min % 60;

                    Log.d("test", String.valueOf(i) + "=== tagString =" + tagString);
                    sleep_list.get(tagIndex).put("hoursum", sleepListModel.showHour(hour, min, Act5_3_SleepList.this));
                    hour = 0;
                    min = 0;
                }
                // The new day's header is the row about to be added, whose index equals the
                // current list size.
                tagIndex = sleep_list.size();
                tagString = date;
            }
            else
            {
                map.put("date", "");
            }
            // 计算时长
            long time[] = sleepListModel.getCountHour(babySleepDetail.getStarttime(), babySleepDetail.getEndtime());
            // time holds hours in [0] and minutes in [1], both passed to showHour, and in [2] an
            // end time formatted below as milliseconds.
            map.put("hour", sleepListModel.showHour(time[0], time[1], Act5_3_SleepList.this));

            hour = hour + time[0];
            min = min + time[1];
            // Start times are multiplied by 1000 to make a Date, while time[2] is passed to Date
            // as it is.
            map.put("startend", sdf.format(new Date(babySleepDetail.getStarttime() * 1000)) + " - " + sdf.format(new Date(time[2])));

            // Every row starts with an empty day total; only the header row's value is overwritten
            // later.
            map.put("hoursum", "");
            sleep_list.add(map);
        }

        // The last day's total is written after the loop because no later date change closes it;
        // since hour and min are not reset here, a following call that adds rows of the same day
        // adds to this total and rewrites it.
        long h = hour + min / 60;
        long m = min % 60;

        // With records dated A, A, B the header rows are 0 and 2: row 0 gets A's total when B
        // starts, and row 2 gets B's total here.
        sleep_list.get(tagIndex).put("hoursum", sleepListModel.showHour(h, m, Act5_3_SleepList.this));
    }

    // 按back键切换侧边菜单
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back toggles the side menu and is consumed, so it never reaches the default handling
        // that would close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            menu_sleep_record_group.animateToggle();
            return true;// 返回true拦截事件不释放 Back键的动作
        }
        return super.onKeyDown(keyCode, event);
    }
}
