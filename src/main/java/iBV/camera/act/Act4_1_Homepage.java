/*
 * Runs the camera home screen: it loads the user's camera list, chooses which camera to connect
 * to, checks firmware, and then offers audio, intercom, alert switches, screenshots and night
 * mode. Startup is a chain of messages on handler. actStart polls for the list and posts
 * HTTP_REQUEST_OVER, which starts a broadcast search. The search reply arrives as UDP_SEARCH_OVER,
 * which fixes the connect state and posts SET_CAMERA_STATUS_OVER, which runs the firmware check
 * and then connects. Most camera requests reply through a small Handler made for that call, where
 * what 1 means success and 2 failure. State lives in fields of C and in static fields here, so
 * flags and switch states outlast an instance that has finished, and most UI steps branch on
 * orientation because portrait and landscape inflate different views.
 */
package iBV.camera.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.ImageProcess;
import andon.common.Log;
import andon.common.MonitorControl;
import andon.common.PlayAlertSound;
import andon.common.R;
import andon.common.TimerClass;
import andon.http.HttpModel;
import andon.usb.USBConnectCamera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import iBV.add.camera.Act5_2_1_Prepare;
import iBV.add.camera.Act5_2_AddCamera;
import iBV.camera.act.Act4_4_3_FriendsEditPhoto;
import iBV.camera.model.Act4_1_HomepageModel;
import iBV.camera.model.Act4_4_FriendsModel;
import iBV.camera.model.Act7_2_FirmwareUpdateModel;
import iBV.camera.model.AudioDataProcess;
import iBV.camera.model.CameraConnectControl;
import iBV.camera.model.MyListView;
import iBV.camera.model.SpeakDataProcess;
import iBV.database.CameraInfo;
import iBV.database.CameraUDPInfo;
import iBV.database.DB_FriendPhotoInfo;
import iBV.database.DataBaseOperator;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.record.act.Act4_2_AlertList;
import iBV.record.act.Act5_3_SleepList;
import iBV.record.model.Act5_3_SleepListModel;
import iBV.setting.act.Act6_1_Setting;
import iBV.util.DragImageView;
import iBV.util.FlyInMenu;
import iBV.util.MyCameraListAdapter;
import iBV.util.MySlipSwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The screen registers itself in C.activity4_1 and C.homePage in onCreate. It finishes itself
 * whenever it opens another screen from the sidebar, the alert list or the album, so a return to
 * it always builds a fresh instance that reads its starting state back from the static fields
 * below.
 */
public class Act4_1_Homepage extends ControlActivity
{
    // 标记
    private static final String TAG = "Act4_1_Homepage ";

    /**
     * When true, the alert switch panel is hidden and the next warning click sends alertSearch;
     * when false, the panel is shown and the next click only hides it. It is static, so
     * initBtnStatus can restore the panel on a new instance.
     */
    private static Boolean flag_warning = true;
    /**
     * When true, the next intercom click calls startSpeak. It goes back to true whenever speaking
     * stops: in stopSpeak, startAudio, closeSpeak, onStop and closeCameraConnect.
     */
    private static Boolean flag_intercom = true;
    /**
     * When true, the next audio click calls startAudio. startSpeak sets it back to true because
     * opening the intercom also marks audio as off.
     */
    private static Boolean flag_audio = true;

    /**
     * Holds the raw reply bytes of the last successful alertSearch. alertSet edits bytes inside
     * this same array and sends it back, so a switch change only reaches the camera after a search
     * has filled it with exactly 35 bytes.
     */
    private static byte[] alertSearchData;
    /**
     * These are the last known or last requested switch states. A search reply sets them, a user
     * switch sets them, and a failed alertSet flips them back. initBtnStatus copies them onto the
     * switches.
     */
    static boolean motionChangeStatus;
    static boolean soundChangeStatus;
    /**
     * Set to true in onCreate and to false in onStop. Because of this, onStart rebuilds the
     * night-mode popup only on the first start of a fresh instance, not on later restarts of the
     * same one.
     */
    private static boolean isTimer = false;

    /**
     * Public, because the CAMERA_CONNECT_SUCCESS branch reaches this view through C.homePage as
     * well as directly.
     */
    public ImageView iv_homeage_signalIntensity;
    private RelativeLayout rl_homepage_slide;
    private RelativeLayout rl_homepage_loading;
    public ImageView iv_homepage_voiceMark;
    private TextView tv_homepage_name;

    private Button btn_homepage_nightMode;
    private Button btn_homepage_warning;
    private Button btn_homepage_audio;
    private Button btn_homepage_intercom;
    private Button btn_homepage_sidebar_add;
    private Button btn_homepage_sidebar_sleep;
    private Button btn_homepage_sidebar_setting;
    private Button btn_homepage_menu;
    private Button btn_printScreen;
    private Button btn_homepage_nocam_add;
    private ImageButton ibtn_homepage_alert;
    private ImageButton ibtn_homepage_album;
    public RelativeLayout rl_homepage_browse;
    public ImageView iv_browse_bg;
    public DragImageView lv_browse;
    private TextView tv_homepage_loading;
    /**
     * Holds the row maps given to MyCameraListAdapter, with keys cmid, camtype and cname.
     * initPortraitUI fills it only when the camera list already exists, while HTTP_REQUEST_OVER
     * builds its own local list.
     */
    private List<Map<String, Object>> camerList;
    private MyCameraListAdapter adapter;
    public FlyInMenu menu_homepage_group;
    private View view_homeage;

    @SuppressWarnings("rawtypes")
    private MyListView lv_homepage_sidebar_camera;

    /**
     * Several callers share this dialog: landscape startLoading and every camera request. Each
     * caller reuses it when it is already showing, so overlapping requests leave one dialog up,
     * and whichever reply comes first closes it.
     */
    private ProgressDialog proDia;

    private MySlipSwitch msBtn_motion;
    private MySlipSwitch msBtn_sound;

    /**
     * The guide masks and the night-mode screen share this single popup. showMasks dismisses any
     * popup that is showing before it replaces the reference, and dismissPopwindow closes whatever
     * popup is current.
     */
    private PopupWindow mPopupWindow;

    /**
     * Public so that code outside this class can post it to handler. Its only effect is
     * endLoading.
     */
    public final int CLOSE_PORGRESSDIALOG = 100;

    /**
     * The messages from 201 to 203 are the private steps of the startup chain. The messages from
     * 204 to 207 are public so other code can post them, and the switch matches 204 by its literal
     * value rather than by UPGRGADE_CAMERA.
     */
    private final int HTTP_REQUEST_OVER = 201;
    private final int UDP_SEARCH_OVER = 202;
    private final int SET_CAMERA_STATUS_OVER = 203;
    public static final int UPGRGADE_CAMERA = 204;
    public static final int CAMERA_CONNECT_SUCCESS = 205;
    public static final int CAMERA_CONNECT_FAILED = 206;
    public static final int CAMERA_RECONNECT_MSG = 207;

    /**
     * The screen density from DisplayMetrics, filled in onCreate and passed to the watermark
     * drawing in printScreen.
     */
    private float density = 0;// 屏幕密度
    private Act4_4_FriendsModel friendsModel; // 好友空间业务控制层

    // 标记夜间模式以前的音频状态
    static boolean audioState = false;
    // 标记夜间模式以前的对讲状态
    static boolean speakState = false;

    /**
     * initHandler builds this handler. onCreate calls initHandler before any code that posts to
     * it.
     */
    public Handler handler;

    private TextView txt_status;

    /**
     * The shared firmware model from getInstance. The back key reads its alertDialog, and the
     * reconnect watchdogs dismiss it.
     */
    private Act7_2_FirmwareUpdateModel updateModel = null;
    AlertDialog updateDialog;

    /**
     * The two watchdog timers in showDialog share these fields. connectNum counts ticks, and
     * connect set to false makes a running watchdog cancel itself on its next tick, which is what
     * case 204 does.
     */
    private boolean connect = true;
    private int connectNum = 0;
    /**
     * Caches the last hardware version read in getCameraVerson. It is returned unchanged when no
     * current camera can be found, and is an empty string until the first read.
     */
    private String verSon = "";

    /**
     * The reference is kept so that cameraConnectFaileProcess can see an open failure dialog and
     * avoid stacking a second one.
     */
    AlertDialog alertDialog;
    AlertDialog usbStorageDialog;
    AlertDialog alertDialogConnectFaile;
    /**
     * Created by the first quitNigthModel call and reused after that. dismissPopwindow closes it.
     */
    ProgressDialog quitProDialog;

    // 声明Handler
    Handler timeHanler = new Handler(new Handler.Callback()
    {
        // Only what 1 is acted on. That message comes from the 30-second timeout in
        // quitNigthModel, so the night screen closes even when the camera never answers.
        @Override
        public boolean handleMessage(android.os.Message msg)
        {
            if(msg.what == 1)
            {
                dismissPopwindow();
            }

            return false;
        }
    });

    private TextView timeText;
    // 定时器频率（每一秒执行一次）
    Timer timerEnd;

    /**
     * Elapsed night-mode time as hours, minutes and seconds. The timerEnd task adds one to time[2]
     * each second, and Timing's handler carries the overflow into the larger units.
     */
    int[] time = new int[3];

    /**
     * Returns true only when the language ends with "zh" and the country equals "cn" in any case.
     * For example, zh_CN gives true and zh_TW gives false. It decides whether turning the motion
     * switch on shows the USB storage notice.
     */
    private boolean isChinese()
    {
        Locale locale = getResources().getConfiguration().locale;
        return locale.getLanguage().endsWith("zh") && locale.getCountry().equalsIgnoreCase("cn");
    }

    /**
     * Clears proDia and builds the handler that runs the startup chain and the connection events.
     * Every branch returns true, so each message counts as handled.
     */
    private void initHandler()
    {
        proDia = null;
        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case CLOSE_PORGRESSDIALOG:
                        endLoading();
                        break;

                    case HTTP_REQUEST_OVER:// 获取所有列表项
                        // An empty or missing list hides the signal icon and the preview, ends
                        // loading and stops the chain here: no search and no connection starts.
                        if((C.cameraInfoList == null) || (C.cameraInfoList.size() <= 0))
                        {
                            iv_homeage_signalIntensity.setVisibility(View.GONE);
                            iv_browse_bg.setVisibility(View.GONE);
                            lv_browse.setVisibility(View.GONE);

                            Log.d(TAG, "show no camera page!");

                            endLoading();
                        }
                        else
                        {
                            // 显示列表
                            @SuppressWarnings("rawtypes")
							List<Map<String, Object>> camerList = new ArrayList();

                            @SuppressWarnings({"rawtypes", "unchecked", "rawtypes"})
							Iterator<Map.Entry<String, CameraInfo>> iterator = C.cameraInfoList.entrySet().iterator();
                            // Builds one row map per camera entry. Rows are read back from
                            // C.cameraInfoList by key, in the order the map's iterator gives them.
                            while(iterator.hasNext())
                            {
                                @SuppressWarnings("rawtypes")
								Map<String, Object> map = new HashMap();

                                @SuppressWarnings({"rawtypes", "unchecked"})
								Map.Entry entry = (Map.Entry)iterator.next();

                                map.put("cmid", C.cameraInfoList.get(entry.getKey()).getCmid());
                                map.put("camtype", C.cameraInfoList.get(entry.getKey()).getCamtype());
                                map.put("cname", C.cameraInfoList.get(entry.getKey()).getCamname());

                                camerList.add(map);
                            }

                            // Only the portrait layout has the sidebar camera list, so the adapter
                            // is built in portrait only. The list view is looked up again if the
                            // field is still null.
                            if(getResources().getConfiguration().orientation == 1)
                            {
                                adapter = new MyCameraListAdapter(Act4_1_Homepage.this, camerList, view_homeage,
                                    menu_homepage_group);

                                if(lv_homepage_sidebar_camera == null)
                                {
                                    Log.d(TAG + " test", "lv_homepage_sidebar_camera is null!");
                                    lv_homepage_sidebar_camera = (MyListView)findViewById(R.id.lv_homepage_sidebar_camera);
                                }

                                if(adapter != null)
                                {
                                    lv_homepage_sidebar_camera.setAdapter(adapter);
                                }

                                Log.w("ww", "camerList-----" + camerList);
                            }

                            // 首次启动app,显示相关介绍页面
                            if(C.isShowAppAbout)
                            {
                                // On first use the loading view is ended and the guide masks are
                                // shown 200 ms later. The connection starts only after the last
                                // mask is tapped, in showPrompt.
                                endLoading();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run()
                                    {
                                        showPrompt();
                                    }
                                }, 200);
                                Log.d(TAG, "show guide page!");

                            }
                            else
                            {
                                // Without the guide, the chain goes straight on to the broadcast
                                // search, whose reply comes back as UDP_SEARCH_OVER.
                                Log.d(TAG, "start connect camera!");
                                // 广播搜索当前用户名下摄像头
                                startConnectCamera();
                            }
                        }
                        break;

                    case UDP_SEARCH_OVER:// 广播搜索当前用户名下摄像头设备MAC地址
                        // msg.obj is the map from MAC to CameraUDPInfo that searchCamera gave to
                        // udphandler, which passes it on unchanged.
                        @SuppressWarnings("unchecked")
                        HashMap<String, CameraUDPInfo> cameraUDPList = (HashMap<String, CameraUDPInfo>)msg.obj;
                        Log.d(TAG + " handler", "udp search over! udp size:" + cameraUDPList.size() + "C.currentCameraMac:"
                            + C.currentCameraMac);

                        // setCameraConnectStatus picks the current camera and its connect state,
                        // then posts SET_CAMERA_STATUS_OVER itself.
                        setCameraConnectStatus(cameraUDPList);
                        Log.d(TAG + " handler", "udp search over! udp size:" + cameraUDPList.size() + "C.currentCameraMac:"
                            + C.currentCameraMac);
                        break;

                    case SET_CAMERA_STATUS_OVER:// 设置摄像头状态(服务器返回在线列表后,更改C.cameraList状态)
                        // 设置摄像头名字
                        if(getResources().getConfiguration().orientation == 1)
                        {
                            if(tv_homepage_name != null)
                            {
                                // The name hint is only set when the current MAC is non-empty and
                                // maps to a known camera, so a cleared selection leaves the old
                                // hint in place.
                                if((C.cameraInfoList != null) && (!C.currentCameraMac.equals(""))
                                    && (C.cameraInfoList.get(C.currentCameraMac) != null))
                                {
                                    tv_homepage_name.setHint(C.cameraInfoList.get(C.currentCameraMac).getCamname());
                                }
                            }

                            // 显示摄像头连接状态，是TCP直连还是Tutk连接
                            if(C.testCode)
                            {
                                TextView status = (TextView)findViewById(R.id.tv_homepage_name_status);
                                if(status != null)
                                {
                                    // State 0, which is set when the search found the camera, is
                                    // shown as "TCP". Any other state gets the second label.
                                    status.setHint(C.currentCameraConnectState == 0 ? "TCP" : "Tutk");
                                }
                                else
                                {
                                    Log.d(TAG, "TextView status == null");
                                }
                            }

                            if((C.cameraInfoList != null) && (C.cameraInfoList.size() > 0)
                                && (!C.currentCameraMac.equals("")) && (C.cameraInfoList.get(C.currentCameraMac) != null))
                            {
                                // The sleep list button is only enabled once a current camera
                                // exists in the list. initBtnStatus keeps the same rule on resume.
                                btn_homepage_sidebar_sleep.setEnabled(true);
                            }
                        }

                        // The same cancelRequest(39) call is also made in onCreate and onDestroy.
                        HttpModel.getHttpModelInstance().cancelRequest(39);

                        // 获取摄像头版本列表监听接口
                        Handler handler = new Handler()
                        {
                            // This local handler hides the field of the same name and receives the
                            // reply of firmwareUpdate. A direct connection (state 0) that needs an
                            // upgrade shows the upgrade dialog; every other case connects at once
                            // and clears the upgrade flag.
                            @Override
                            public void handleMessage(Message msg)
                            {
                                Log.d(TAG, "msg.arg1===" + msg.arg1);

                                // 需要升级且为直连时显示升级对话框，否则直接连接摄像头
                                if(C.isCameraupgrade && C.currentCameraConnectState == 0)
                                {
                                    showDialog();
                                }
                                else
                                {
                                    CameraConnectControl.getCameraConnectControlInstance().camConnect(C.currentCameraMac);
                                    C.isCameraupgrade = false;
                                }
                            }
                        };

                        // 获取版本信息
                        Log.d(TAG, "SET_CAMERA_STATUS_OVER ： 获取最新版本信息");

                        // The connection itself therefore waits until the firmware check replies.
                        updateModel.firmwareUpdate(Act4_1_Homepage.this, handler);

                        break;

                    // Before startUpdate, the upgrade clears its flag, sets connect to false so
                    // any reconnect watchdog stops on its next tick, closes the alive monitor and
                    // cancels the pending connection.
                    case 204:
                        // 摄像头升级
                        Log.d(TAG,"摄像头升级开始======");
                        C.isCameraupgrade = false;
                        connect = false;
                        TimerClass.getTimerInstance().closeAliveMonitor();
                        CameraConnectControl.getCameraConnectControlInstance().camConnectCancle();
                        updateModel.startUpdate();
                        break;

                    // Shows the strongest signal icon on a fresh connect. onResume later picks the
                    // icon from C.wifiLastSignalLev instead.
                    case CAMERA_CONNECT_SUCCESS:// 摄像头连接成功
                        iv_homeage_signalIntensity.setVisibility(View.VISIBLE);
                        C.homePage.iv_homeage_signalIntensity.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.homepage_signal3));

                        endLoading();
                        break;

                    // endLoading runs first so the orientation lock and the disabled buttons are
                    // released before the failure dialog locks the orientation again.
                    case CAMERA_CONNECT_FAILED:
                        endLoading();
                        cameraConnectFaileProcess();
                        break;

                    // endLoading is called and then startLoading, so the overlay text changes to
                    // the reconnect message and the buttons stay disabled until the next success
                    // or failure.
                    case CAMERA_RECONNECT_MSG:
                        iv_homeage_signalIntensity.setVisibility(View.INVISIBLE);
                        endLoading();
                        startLoading(getResources().getString(R.string.camera_reconnect_msg));
                        break;

                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Locks the current orientation, restores the audio and intercom states saved before night
     * mode, shows a single failure dialog, and may play the failure alarm. "Search" retries
     * through actStart only while still disconnected; "cancel" tears down the connection and opens
     * the menu.
     */
    private void cameraConnectFaileProcess()
    {
        // Orientation 2 is landscape and 1 is portrait, and setRequestedOrientation 0 and 1 lock
        // those same modes. Both dialog buttons release the lock with -1.
        if(getResources().getConfiguration().orientation == 2)
        {
            setRequestedOrientation(0);
        }

        if(getResources().getConfiguration().orientation == 1)
        {
            setRequestedOrientation(1);
        }

        // 如果摄像头连接失败时，夜间模式下连接失败，摄像头状态应为，不发送声音，进入夜间模式，连接失败，取消夜间模式，恢复声音状态
        if(C.isNightModelShow)
        {
            // The connection is gone, so the saved states are only set locally and the local audio
            // or speak process is stopped or started. No request is sent to the camera.
            C.audioStat = audioState;
            if(!C.audioStat)
            {
                AudioDataProcess.getAudioDataProcessInstance().stop();
            }
            C.speakStat = speakState;
            if(C.speakStat)
            {
                SpeakDataProcess.getSpeakDataProcessInstance().start();
            }
            dismissPopwindow();
        }

        // A failure reported while the dialog is still open adds no second dialog. The alarm below
        // still plays again.
        if((alertDialogConnectFaile != null) && (alertDialogConnectFaile.isShowing()))
        {
            Log.d(TAG + "cameraConnectFaileProcess", "过滤掉要重复打开的断线提示框！");
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msgStr = getResources().getString(R.string.camera_connect_feiled_msg);
            builder.setMessage(msgStr);

            builder.setPositiveButton(getResources().getString(R.string.dialog_search),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            setRequestedOrientation(-1);

                            PlayAlertSound.getPlayAlertSountInstance(Act4_1_Homepage.this).stop();

                            // If a reconnect succeeded while the dialog was up, tapping "search"
                            // only releases the orientation and stops the alarm.
                            if(!C.isConnectSuccess)
                            {
                                actStart();
                            }
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                            setRequestedOrientation(-1);

                            PlayAlertSound.getPlayAlertSountInstance(Act4_1_Homepage.this).stop();

                            dialog.dismiss();// 关闭dialog

                            // Teardown order: cancel the pending connect, close every monitor
                            // timer, then disconnect the camera.
                            CameraConnectControl.getCameraConnectControlInstance().camConnectCancle();

                            TimerClass.getTimerInstance().closeAllMonitor();

                            C.iCameraOperator.disconnectCamera();

                            menu_homepage_group.animateToggle();

                        }
                    });

            alertDialogConnectFaile = builder.create();
            alertDialogConnectFaile.show();
        }

        // The failure alarm plays only when the stored setting equals 1. The database is opened
        // and closed around the read.
        DataBaseOperator db = new DataBaseOperator(this);

        int isOpen = db.getSettingFailure();

        Log.d(TAG + "cameraConnectFaileProcess", "断线开关是否打开  如果为1是打开，isOpen:" + isOpen);

        if(isOpen == 1)
        {
            Log.d(TAG + "cameraConnectFaileProcess", "断线开关是否打开  如果为1是打开，isOpen:" + isOpen);
            PlayAlertSound.getPlayAlertSountInstance(this).play();
        }

        db.close();

    }

    /**
     * Sets the static references and the handler, inflates the layout for the current orientation,
     * wires the buttons, and starts the connection chain only when no camera is connected yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before any setContentView call, because Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏

        // Clears any stale upgrade request. isTimer lets this instance's first onStart rebuild the
        // night popup.
        C.isCameraupgrade = false;
        isTimer = true;

        HttpModel.getHttpModelInstance().cancelRequest(39);

        Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>onCreate<<<<<<<<<<<<<<<<<<<<<" + toString());

        // showDialog and showUSBDialog build their dialogs on C.activity4_1, so it must point at
        // this instance before either one can run.
        C.activity4_1 = Act4_1_Homepage.this;// 当前CameraList

        updateModel = Act7_2_FirmwareUpdateModel.getInstance();

        // The handler must exist before actStart, or anything else, posts to it.
        initHandler();

        setContentView(R.layout.homeage_main);// 初始化用于未连接时显示

        putAndRemove(this);

        // These lookups read the first layout. Portrait repeats them in initPortraitUI after the
        // orientation layout replaces it.
        menu_homepage_group = (FlyInMenu)findViewById(R.id.menu_homepage_group);
        view_homeage = findViewById(R.id.menu_top);

        friendsModel = new Act4_4_FriendsModel(Act4_1_Homepage.this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;

        camerList = new ArrayList();

        // Only the views of the inflated layout get fields, so views that belong only to portrait
        // stay null in landscape. The null checks further down depend on that.
        if(getResources().getConfiguration().orientation == 2)
        {
            setContentView(R.layout.homeage_main_land);// 调到摄像头主页面
            initLandUI();
        }

        if(getResources().getConfiguration().orientation == 1)
        {
            setContentView(R.layout.homeage_main);// 调到摄像头主页面
            initPortraitUI();
        }

        // 设置按钮点击事件
        onClickEvent();

        // 按钮状态的初始化
        if(C.isConnectSuccess)
        {
            // When already connected, for example when coming back from another screen, only the
            // camera name is refreshed and the chain is not restarted.
            if(getResources().getConfiguration().orientation == 1)
            {
                if((C.cameraInfoList != null) && (C.cameraInfoList.size() > 0)
                    && (!C.currentCameraMac.equals("")) && (C.cameraInfoList.get(C.currentCameraMac) != null))
                {
                    tv_homepage_name.setHint(C.cameraInfoList.get(C.currentCameraMac).getCamname());
                }
            }
        }
        else
        {
            actStart();
        }

        // C.homePage is set last, after all views are bound. closeSpeak, closeCameraConnect and
        // onDestroy clear it.
        C.homePage = this;
    }

    /**
     * Refreshes every screen part that may have changed while away: the button states, the alert
     * badge, the album thumbnail, the name, the preview image and the signal icon. It also runs a
     * night-mode switch that was requested while away.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        initBtnStatus();

        if(getResources().getConfiguration().orientation == 1)
        {
            DataBaseOperator dba = new DataBaseOperator(this);

            // The stored value is a count of unseen alerts for the current MAC. A count above 0
            // shows the "new" badge. A value that is not a number is printed and leaves the badge
            // unchanged.
            String val = dba.getSharepreference(C.currentCameraMac);

            Log.d(TAG, "new alertRecord count:===1==================>" + val);

            if((val != null) && (!val.equals("")))
            {
                try
                {
                    int valI = Integer.parseInt(val);

                    Log.d(TAG, "new alertRecord count:===2==================>" + val);

                    if(valI > 0)
                    {
                        ibtn_homepage_alert.setBackgroundResource(R.drawable.homepage_alerlist_new);
                    }
                    else
                    {
                        ibtn_homepage_alert.setBackgroundResource(R.drawable.homepage_alerlist);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                if(ibtn_homepage_alert != null)
                {
                    ibtn_homepage_alert.setBackgroundResource(R.drawable.homepage_alerlist);
                }
            }
            dba.close();

            // The album button shows the first photo row returned for the current user, and only
            // when its file decodes to a bitmap.
            DataBaseOperator db = new DataBaseOperator(this);
            List<DB_FriendPhotoInfo> phoneInfoList = db.selectFriendPhotoInfoByUserName(C.currentUserName);
            if((phoneInfoList != null) && (phoneInfoList.size() > 0))
            {
                DB_FriendPhotoInfo phoneinfo = phoneInfoList.get(0);
                if(phoneinfo != null)
                {
                    String url = phoneinfo.getLocalFilePath();
                    Bitmap bitMap = ImageProcess.getImage(url);
                    if(bitMap != null)
                    {
                        Drawable phoneDrawable = new BitmapDrawable(bitMap);
                        ibtn_homepage_album.setBackgroundDrawable(phoneDrawable);
                    }
                }
            }
            db.close();

            if((C.cameraInfoList != null) && (C.cameraInfoList.size() > 0) && (!C.currentCameraMac.equals(""))
                && (C.cameraInfoList.get(C.currentCameraMac) != null))
            {
                tv_homepage_name.setHint(C.cameraInfoList.get(C.currentCameraMac).getCamname());

                if(C.testCode)
                {
                    TextView status = (TextView)findViewById(R.id.tv_homepage_name_status);
                    status.setHint(C.currentCameraConnectState == 0 ? "TCP" : "Tutk");
                }
            }
        }

        // The last live frame is preferred. Otherwise the cached file cache_Path + MAC + ".png" is
        // used, for example "…/AB12.png" when the MAC is "AB12". The placeholder image is shown
        // when neither exists.
        Bitmap bitMap = null;
        if(C.lastBitmap != null)
        {
            bitMap = C.lastBitmap;
        }
        else
        {
            bitMap = ImageProcess.getImage(C.cache_Path + C.currentCameraMac + ".png");
        }
        if(bitMap != null)
        {
            iv_browse_bg.setImageBitmap(bitMap);
        }
        else
        {
            iv_browse_bg.setImageResource(R.drawable.alert_list_child_photo);
        }

        if(C.isConnectSuccess)
        {

            Drawable drawable = null;
            // Picks the signal icon by range: below -70 gives icon 1, -70 up to -61 gives icon 2,
            // and -60 or above gives icon 3. For example, -65 gives homepage_signal2.
            if(C.wifiLastSignalLev < -70)
            {
                drawable = getResources().getDrawable(R.drawable.homepage_signal1);
            }
            else if((C.wifiLastSignalLev >= -70) && (C.wifiLastSignalLev < -60))
            {
                drawable = getResources().getDrawable(R.drawable.homepage_signal2);
            }
            else if(C.wifiLastSignalLev >= -60)
            {
                drawable = getResources().getDrawable(R.drawable.homepage_signal3);
            }

            if((iv_homeage_signalIntensity != null) && (drawable != null))
            {
                iv_homeage_signalIntensity.setVisibility(View.VISIBLE);
                iv_homeage_signalIntensity.setBackgroundDrawable(drawable);
            }

        }

        Log.e(TAG, "onresume=============");

        if(C.enterNight)
        {
            // A Timer thread cannot touch views, so the task only posts to this main-thread
            // handler after 300 ms. nightProcess then clears C.enterNight, so the switch runs
            // once.
            @SuppressWarnings("unchecked")
            final Handler handler = new Handler(new Handler.Callback()
            {

                @Override
                public boolean handleMessage(Message msg)
                {
                    nightProcess(C.nightMode, // 方式0主动，其他被动
                            C.nightModeTS, // 开始时间
                            C.isEnter); // 进入还是退出，进入为true
                    return false;
                }
            });
            Timer timer = new Timer();

            TimerTask timerTask = new TimerTask() {

                @Override
                public void run()
                {
                    handler.sendEmptyMessage(1);
                }
            };

            // 延时三百毫秒
            timer.schedule(timerTask, 300);

        }

    }

    /**
     * Copies the speak and audio states from C, the panel flag and the stored switch states onto
     * the current views. Each background is chosen by orientation because each layout has its own
     * drawables.
     */
    private void initBtnStatus()
    {
        if(C.speakStat)
        {
            if(getResources().getConfiguration().orientation == 2)
            {
                iv_homepage_voiceMark.setVisibility(View.VISIBLE);
                btn_homepage_intercom.setBackgroundResource(R.drawable.homepage_land_intercom_no_selector);
            }

            if(getResources().getConfiguration().orientation == 1)
            {
                iv_homepage_voiceMark.setVisibility(View.VISIBLE);
                btn_homepage_intercom.setBackgroundResource(R.drawable.homepage_intercom_no_selector);
            }

        }
        else
        {
            if(getResources().getConfiguration().orientation == 2)
            {
                iv_homepage_voiceMark.setVisibility(View.INVISIBLE);
                btn_homepage_intercom.setBackgroundResource(R.drawable.homepage_land_intercom_yes_selector);
            }

            if(getResources().getConfiguration().orientation == 1)
            {
                iv_homepage_voiceMark.setVisibility(View.INVISIBLE);
                btn_homepage_intercom.setBackgroundResource(R.drawable.homepage_intercom_yes_selector);
            }

        }

        if(C.audioStat)
        {
            if(getResources().getConfiguration().orientation == 2)
            {
                btn_homepage_audio.setBackgroundResource(R.drawable.homepage_land_audio_yes_selector);
            }

            if(getResources().getConfiguration().orientation == 1)
            {
                btn_homepage_audio.setBackgroundResource(R.drawable.homepage_audio_yes_selector);
            }

        }
        else
        {
            if(getResources().getConfiguration().orientation == 2)
            {
                btn_homepage_audio.setBackgroundResource(R.drawable.homepage_land_audio_no_selector);
            }

            if(getResources().getConfiguration().orientation == 1)
            {
                btn_homepage_audio.setBackgroundResource(R.drawable.homepage_audio_no_selector);
            }

        }

        // flag_warning false means the alert panel was open, so it is reopened.
        if(!flag_warning)
        {
            rl_homepage_slide.setVisibility(View.VISIBLE);
        }
        else
        {
            rl_homepage_slide.setVisibility(View.INVISIBLE);
        }

        msBtn_motion.updateSwitchState(motionChangeStatus);
        msBtn_sound.updateSwitchState(soundChangeStatus);

        // Only the portrait layout has the sleep button. It stays disabled until a current camera
        // exists in the list.
        if(getResources().getConfiguration().orientation == 1)
        {
            // 竖屏才有摄像头列表，若摄像头列表为空时，不接受点击事件
            if((C.cameraInfoList != null) && (C.cameraInfoList.size() > 0)
                && (!C.currentCameraMac.equals("")) && (C.cameraInfoList.get(C.currentCameraMac) != null))
            {
                if(btn_homepage_sidebar_sleep != null)
                {
                    btn_homepage_sidebar_sleep.setEnabled(true);
                }

            }
            else
            {
                if(btn_homepage_sidebar_sleep != null)
                {
                    btn_homepage_sidebar_sleep.setEnabled(false);
                }
            }
        }

    }

    /**
     * Binds the landscape views. This layout has no sidebar, alert button, album button, name
     * label or loading overlay, so those fields stay null.
     */
    @SuppressWarnings("deprecation")
    private void initLandUI()
    {
        lv_browse = (DragImageView)this.findViewById(R.id.lv_land_browse);

        ViewTreeObserver vto = lv_browse.getViewTreeObserver();
        // Runs before every frame and passes the measured size to DragImageView. Returning true
        // lets the frame draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw()
            {
                int width = lv_browse.getMeasuredWidth();
                int height = lv_browse.getMeasuredHeight();

                lv_browse.setScreen_W(width);
                lv_browse.setScreen_H(height);

                return true;
            }
        });

        lv_browse.setScaleType(ImageView.ScaleType.CENTER_CROP);
        lv_browse.setmActivity(this);

        iv_homeage_signalIntensity = (ImageView)this.findViewById(R.id.iv_homeage_land_signalIntensity);
        rl_homepage_slide = (RelativeLayout)this.findViewById(R.id.rl_homepage_land_slide);
        iv_homepage_voiceMark = (ImageView)this.findViewById(R.id.iv_homepage_land_voiceMark);
        rl_homepage_browse = (RelativeLayout)this.findViewById(R.id.rl_homepage_land_browse);
        iv_browse_bg = (ImageView)this.findViewById(R.id.iv_browse_bg_land);

        btn_homepage_nightMode = (Button)this.findViewById(R.id.btn_homepage_land_nightMode);
        btn_homepage_warning = (Button)this.findViewById(R.id.btn_homepage_land_warning);
        btn_homepage_audio = (Button)this.findViewById(R.id.btn_homepage_land_audio);
        btn_homepage_intercom = (Button)this.findViewById(R.id.btn_homepage_land_intercom);

        // Both switches use the same on, off and thumb images.
        msBtn_sound = (MySlipSwitch)this.findViewById(R.id.msb_homepage_land_sound);
        msBtn_sound.setImageResource(R.drawable.setting_all_bluetooth_btn_bg_on,
            R.drawable.setting_all_bluetooth_btn_bg_off, R.drawable.setting_all_bluetooth_btn);

        msBtn_motion = (MySlipSwitch)this.findViewById(R.id.msb_homepage_land_motion);
        msBtn_motion.setImageResource(R.drawable.setting_all_bluetooth_btn_bg_on,
            R.drawable.setting_all_bluetooth_btn_bg_off, R.drawable.setting_all_bluetooth_btn);

        btn_printScreen = (Button)this.findViewById(R.id.btn_homepage_land_screenshot);
        btn_homepage_nocam_add = (Button)this.findViewById(R.id.btn_homepage_land_nocam_add);

    }

    /**
     * Binds the portrait views. Most controls live inside view_homeage, the top view of the fly-in
     * menu, so they are looked up on it rather than on the activity.
     */
    private void initPortraitUI()
    {
        menu_homepage_group = (FlyInMenu)findViewById(R.id.menu_homepage_group);
        view_homeage = findViewById(R.id.menu_top);

        lv_homepage_sidebar_camera = (MyListView)this.findViewById(R.id.lv_homepage_sidebar_camera);

        // Rows are built here only when the list already exists. On a fresh start
        // HTTP_REQUEST_OVER builds the adapter later.
        if((C.cameraInfoList != null) && (C.cameraInfoList.size() > 0))
        {

            @SuppressWarnings({"rawtypes", "unchecked", "rawtypes"})
			Iterator<Map.Entry<String, CameraInfo>> iterator = C.cameraInfoList.entrySet().iterator();
            while(iterator.hasNext())
            {
                @SuppressWarnings({"rawtypes", "rawtypes"})
				Map<String, Object> map = new HashMap();

                @SuppressWarnings({"unchecked", "rawtypes"})
				Map.Entry entry = (Map.Entry)iterator.next();
                Log.d("ww", "C.cameraInfoList.get(entry.getKey()).getCamtype()-----"
                    + C.cameraInfoList.get(entry.getKey()).getCamtype());
                map.put("cmid", C.cameraInfoList.get(entry.getKey()).getCmid());
                map.put("camtype", C.cameraInfoList.get(entry.getKey()).getCamtype());
                map.put("cname", C.cameraInfoList.get(entry.getKey()).getCamname());

                camerList.add(map);

            }

            adapter = new MyCameraListAdapter(Act4_1_Homepage.this, camerList, view_homeage, menu_homepage_group);
            lv_homepage_sidebar_camera.setAdapter(adapter);

        }

        btn_homepage_sidebar_add = (Button)this.findViewById(R.id.btn_homepage_sidebar_add);
        // Removes the top view and sets menu_homepage_group to null, so this instance must finish
        // afterwards. addCamera closes the camera connection before opening the add screen.
        btn_homepage_sidebar_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "点击添加摄像头");

                // 隐藏view_homeage
                menu_homepage_group.removeView(view_homeage);
                menu_homepage_group = null;

                addCamera();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);// 屏幕向左滑出效果

                closeSpeak();
                finish();

            }
        });

        btn_homepage_sidebar_sleep = (Button)this.findViewById(R.id.btn_homepage_sidebar_sleep);
        btn_homepage_sidebar_sleep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                // 隐藏view_homeage
                menu_homepage_group.removeView(view_homeage);
                menu_homepage_group = null;

                // Each sidebar target is opened for a result, then this screen stops speaking and
                // finishes.
                startActivityForResult(new Intent(Act4_1_Homepage.this, Act5_3_SleepList.class), 5);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);// 屏幕向左滑出效果

                closeSpeak();
                finish();

            }
        });

        btn_homepage_sidebar_setting = (Button)this.findViewById(R.id.btn_homepage_sidebar_setting);
        btn_homepage_sidebar_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                // 隐藏view_homeage
                menu_homepage_group.removeView(view_homeage);
                menu_homepage_group = null;

                // 启动摄像头设置界面activity
                startActivityForResult(new Intent(Act4_1_Homepage.this, Act6_1_Setting.class), 6);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);// 屏幕向左滑出效果

                closeSpeak();
                finish();
            }
        });

        btn_homepage_menu = (Button)view_homeage.findViewById(R.id.btn_menu_toggle);
        btn_printScreen = (Button)view_homeage.findViewById(R.id.btn_homepage_screenshot);
        // The adapter is refreshed before the menu opens so the list marks the current selection.
        btn_homepage_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                if((C.currentCameraMac != null) && (adapter != null))
                {
                    adapter.notifyDataSetChanged();
                }
                menu_homepage_group.animateToggle();
            }
        });

        // 添加摄像头的按钮
        btn_homepage_nocam_add = (Button)view_homeage.findViewById(R.id.btn_homepage_nocam_add);

        msBtn_sound = (MySlipSwitch)view_homeage.findViewById(R.id.msb_homepage_sound);
        msBtn_sound.setImageResource(R.drawable.setting_all_bluetooth_btn_bg_on,
            R.drawable.setting_all_bluetooth_btn_bg_off, R.drawable.setting_all_bluetooth_btn);

        msBtn_motion = (MySlipSwitch)view_homeage.findViewById(R.id.msb_homepage_motion);
        msBtn_motion.setImageResource(R.drawable.setting_all_bluetooth_btn_bg_on,
            R.drawable.setting_all_bluetooth_btn_bg_off, R.drawable.setting_all_bluetooth_btn);

        ibtn_homepage_alert = (ImageButton)view_homeage.findViewById(R.id.ibtn_homepage_alert);

        ibtn_homepage_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ibtn_homepage_alert.setBackgroundResource(R.drawable.homepage_alerlist);

                // With no current camera, the click only resets the icon. Otherwise the unseen
                // count for this MAC is set to "0" and the alert list opens.
                if((C.currentCameraMac != null) && (!C.currentCameraMac.equals("")))
                {
                    DataBaseOperator db = new DataBaseOperator(Act4_1_Homepage.this);

                    db.setSharepreference(C.currentCameraMac, "0");

                    db.close();

                    ibtn_homepage_alert.setBackgroundResource(R.drawable.homepage_alerlist);

                    startActivityForResult(new Intent(Act4_1_Homepage.this, Act4_2_AlertList.class), 4);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);// 屏幕向左滑出效果

                    closeSpeak();
                    finish();
                }

            }
        });

        iv_homeage_signalIntensity = (ImageView)view_homeage.findViewById(R.id.iv_homeage_signalIntensity);
        rl_homepage_slide = (RelativeLayout)view_homeage.findViewById(R.id.rl_homepage_slide);
        iv_homepage_voiceMark = (ImageView)view_homeage.findViewById(R.id.iv_homepage_voiceMark);
        rl_homepage_browse = (RelativeLayout)view_homeage.findViewById(R.id.rl_homepage_browse);
        iv_browse_bg = (ImageView)view_homeage.findViewById(R.id.iv_browse_bg);
        lv_browse = (DragImageView)view_homeage.findViewById(R.id.lv_browse);

        // Portrait measures the container rl_homepage_browse, while landscape measures the image
        // view itself.
        ViewTreeObserver vto = rl_homepage_browse.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw()
            {
                int width = rl_homepage_browse.getMeasuredWidth();
                int height = rl_homepage_browse.getMeasuredHeight();

                lv_browse.setScreen_W(width);
                lv_browse.setScreen_H(height);

                return true;
            }
        });

        lv_browse.setmActivity(this);

        rl_homepage_loading = (RelativeLayout)view_homeage.findViewById(R.id.rl_homepage_loading);
        tv_homepage_loading = (TextView)view_homeage.findViewById(R.id.tv_homepage_loading);

        btn_homepage_nightMode = (Button)view_homeage.findViewById(R.id.btn_homepage_nightMode);
        btn_homepage_warning = (Button)view_homeage.findViewById(R.id.btn_homepage_warning);
        btn_homepage_audio = (Button)view_homeage.findViewById(R.id.btn_homepage_audio);
        btn_homepage_intercom = (Button)view_homeage.findViewById(R.id.btn_homepage_intercom);
        ibtn_homepage_album = (ImageButton)view_homeage.findViewById(R.id.ibtn_homepage_album);
        // Opens the friends screen with request code 4, the same code the alert list uses.
        ibtn_homepage_album.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                startActivityForResult(new Intent(Act4_1_Homepage.this, Act4_4_Friends.class), 4);

                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);// 屏幕向左滑出效果

                closeSpeak();
                finish();
            }
        });

        tv_homepage_name = (TextView)view_homeage.findViewById(R.id.tv_homepage_name);

    }

    /**
     * Shows three full-screen guide masks in sequence, each opened by a tap on the one before. The
     * last tap shows loading, starts the broadcast search and clears C.isShowAppAbout so the guide
     * is not shown again.
     */
    private void showPrompt()
    {
        View view_homeage_masks1 = showMasks(R.layout.homeage_masks1).findViewById(R.id.view_homeage_masks1);
        view_homeage_masks1.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mPopupWindow.dismiss();

                View view_homeage_masks2 = showMasks(R.layout.homeage_masks2).findViewById(R.id.view_homeage_masks2);
                view_homeage_masks2.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        mPopupWindow.dismiss();

                        View view_homeage_masks3 = showMasks(R.layout.homeage_masks3).findViewById(R.id.view_homeage_masks3);
                        view_homeage_masks3.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                mPopupWindow.dismiss();

                                startLoading(getResources().getString(R.string.loading));
                                // 广播搜索当前用户名下摄像头
                                startConnectCamera();

                                C.isShowAppAbout = false;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Wires the buttons and switches that exist in both layouts. It must run after initLandUI or
     * initPortraitUI has bound them.
     */
    private void onClickEvent()
    {

        btn_homepage_nocam_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // addCamera itself closes the connection and stops any speaking, so no closeSpeak
                // call is needed here.
                addCamera();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);// 屏幕向左滑出效果

                finish();
            }
        });

        btn_homepage_nightMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                enterNight();
            }
        });

        // 设置报警扫描
        btn_homepage_warning.setOnClickListener(new View.OnClickListener() {

            // An open panel is closed locally. A closed panel is opened only when alertSearch
            // succeeds, because that reply also fills the switch states.
            @Override
            public void onClick(View v)
            {
                // 点击一次获取开关信息，再点击一次关闭设置
                if(!flag_warning)
                {
                    rl_homepage_slide.setVisibility(View.INVISIBLE);
                    flag_warning = true;
                }
                else
                {
                    // 查询当前摄像头的移动、声音报警开关
                    alertSearch();
                }
            }
        });

        // 点击音频获取
        btn_homepage_audio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The flag decides which request is sent. The flag itself changes only after the
                // camera's success reply.
                if(flag_audio)
                {
                    // 如果对讲打开，先关闭对讲
                    startAudio();
                }
                else
                {
                    stopAudio();
                }
            }
        });

        // Turning the switch on in zh-CN also shows the USB storage notice. The new state is saved
        // before alertSet, which writes it into the reply bytes.
        msBtn_motion.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {

            public void onSwitched(boolean isSwitchOn)
            {

                if(isSwitchOn)
                {
                    if(isChinese())
                    {
                        showUSBDialog();
                    }
                }

                motionChangeStatus = isSwitchOn;

                alertSet(true);

            }
        });

        msBtn_sound.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {

            public void onSwitched(boolean isSwitchOn)
            {
                soundChangeStatus = isSwitchOn;
                alertSet(false);
            }
        });

        // 点击说话
        btn_homepage_intercom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if(flag_intercom)
                {
                    startSpeak();
                }
                else
                {
                    stopSpeak();
                }
            }
        });

        // 屏幕截取，并保存到后台获取路径下，具有一定的封面作用
        btn_printScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                printScreen();
            }
        });
    }

    /**
     * Saves the last frame as "<ts>.png" in C.image_Path, draws a date watermark on it, saves
     * again under the same name, and records the file as a friend photo. It needs a live frame and
     * a connection.
     */
    private void printScreen()
    {
        if((C.lastBitmap != null) && (C.isConnectSuccess))
        {
            // 保存到本地某个路径下，要求有好友相册，有摄像头封面设置
            Long ts = System.currentTimeMillis();
            // The first save exists so the file can be read back through ImageProcess.getImage.
            // Its result is overwritten by the second save.
            boolean isSave = ImageProcess.SaveImageToPath(C.image_Path, ts + ".png", C.lastBitmap);
            Bitmap image = ImageProcess.getImage(C.image_Path + ts + ".png");
            // C.birthday is multiplied by 1000L as a long, so the product cannot overflow int
            // before getDateTime uses it with ts.
            if(image != null)
            {
                // 截屏存入好友相册
                String str = friendsModel.getDateTime(C.birthday * 1000L, ts, this);

                // 添加拍摄日期水印
                Bitmap bm = new Act4_4_3_FriendsEditPhoto().createBitmap(image, str, density);

                // 保存到指定路径
                isSave = ImageProcess.SaveImageToPath(C.image_Path, ts + ".png", bm);

                // The album thumbnail uses the image read back before the watermark. The database
                // row points at the watermarked file and uses ts as both photo ID and times.
                if(isSave)// 保存成功执行如下操作
                {
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        // 顺便更改截屏背景图，竖屏才有
                        Drawable drawable = new BitmapDrawable(image);
                        ibtn_homepage_album.setBackgroundDrawable(drawable);
                    }

                    DB_FriendPhotoInfo photoInfo = new DB_FriendPhotoInfo();
                    photoInfo.setAyes(0);
                    photoInfo.setCameraID(C.currentCameraMac);
                    photoInfo.setCreatTS(ts);
                    photoInfo.setDescription("");
                    photoInfo.setDescriptionTS(ts);
                    photoInfo.setLocalFilePath(C.image_Path + ts.toString() + ".png");
                    photoInfo.setUsreName(C.currentUserName);
                    photoInfo.setPhotoID(ts.toString());// 截屏图片时间戳为ID

                    DataBaseOperator db = new DataBaseOperator(this);
                    db.insertFriendPhotoInfoList(photoInfo);
                    db.close();
                }
                else
                {
                    Log.d(TAG + "printScreen", "保存图片失败！");
                }
            }
        }
        else
        {
            Log.d(TAG + "printScreen", "获取图片失败！");
        }
    }

    /**
     * Inflates the layout into a full-screen, focusable popup and returns the root view so callers
     * can bind its views. Any popup that is showing is dismissed first, because mPopupWindow holds
     * only one.
     */
    private View showMasks(int resource)
    {
        if((mPopupWindow != null) && (mPopupWindow.isShowing()))
            mPopupWindow.dismiss();

        View layout = null;

        LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = mLayoutInflater.inflate(resource, null);
        mPopupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        mPopupWindow.setAnimationStyle(R.style.night_model_anim_style); // 设置动画
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // The popup is anchored to its own root view.
        mPopupWindow.showAsDropDown(layout);

        return layout;

    }

    /**
     * Back cancels the pending connection and calls moveAll only when neither upgrade dialog is
     * showing. In every case the key goes on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {

            boolean dialogshow = false;
            if(updateDialog != null && updateDialog.isShowing())
            {
                dialogshow = true;
            }
            boolean alertdialogshow = false;
            if(updateModel.alertDialog != null && updateModel.alertDialog.isShowing())
            {
                alertdialogshow = true;
            }
            Log.d(TAG, "dialogshow==" + dialogshow + "   ===alertdialogshow" + alertdialogshow);

            if(!(dialogshow || alertdialogshow))
            {

                CameraConnectControl.getCameraConnectControlInstance().camConnectCancle();

                moveAll();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows loading and asks for the camera list only when the guide is not pending and the list
     * is empty. The polling in isGetCameraListSucess then goes on in every case.
     */
    public void actStart()
    {
        startLoading(getResources().getString(R.string.loading));

        Log.d(TAG + "actStart", "C.isSkipAppAbout:" + C.isShowAppAbout);

        // 获取当前用户摄像头的信息列表-http请求（由于每次进入应用，都需要重新获取当前摄像头信息，用于显示在线和未在线的不同列表，所以还是每次都获取服务器信息）
        if((!C.isShowAppAbout) && ((C.cameraInfoList == null) || (C.cameraInfoList.size() <= 0)))
        {
            Log.d(TAG + "connectCamera", "Thread name ========>:" + Thread.currentThread().getName());

            if(C.iCameraOperator != null)
            {
                C.iCameraOperator.getCameraInfoList();
            }
        }

        isGetCameraListSucess();
    }

    /**
     * Polls on a Timer thread. It posts HTTP_REQUEST_OVER and stops when C.isGetCameraStatus is
     * false or the list is non-empty.
     */
    public void isGetCameraListSucess()
    {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run()
            {
                if(!C.isGetCameraStatus || (C.cameraInfoList != null && C.cameraInfoList.size() > 0))
                {
                    handler.sendEmptyMessage(HTTP_REQUEST_OVER);
                    timer.cancel();
                }
            }

        };
        // The first check runs after 5 ms and then every 100 ms. A list that arrives at 320 ms is
        // seen at the 405 ms check.
        timer.schedule(timerTask, 5, 100);
    }

    /**
     * Passes the search result straight into the startup chain. A new Message is built because the
     * received one belongs to the search reply.
     */
    public void startConnectCamera()
    {
        Handler udphandler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                Message m = new Message();
                m.what = UDP_SEARCH_OVER;
                m.obj = msg.obj;
                handler.sendMessage(m);
                return false;
            }
        });

        C.iCameraOperator.searchCamera(udphandler);
    }

    // 初始化摄像头的连接状态(局域网搜索到的摄像头直连，否则通过Tutk连接)
    public void setCameraConnectStatus(HashMap<String, CameraUDPInfo> udpList)
    {
        // Chooses C.currentCameraMac and C.currentCameraConnectState, where 0 means found by the
        // search and 1 means not found. For example, with no current MAC and search results {X not
        // in list, Y in list}, Y becomes current with state 0 and takes its IP and port. With no
        // match, the first listed camera is used with state 1.
        boolean isStop = true;
        DataBaseOperator dbOPer = new DataBaseOperator(this);

        Log.d(TAG, "setCameraConnectStatus====1===> C.currentCameraMac:" + C.currentCameraMac);

        // 如果摄像头列表里找不到当前摄像头，则清空当前摄像头记录
        if((C.currentCameraMac != null) && (!C.currentCameraMac.equals("")))
        {
            Log.d(TAG, "setCameraConnectStatus====2===> C.currentCameraMac:" + C.currentCameraMac);

            // A remembered camera that is no longer in the list is forgotten both in memory and in
            // the database, so one is chosen below.
            if(C.cameraInfoList.get(C.currentCameraMac) == null)
            {
                Log.d(TAG, "setCameraConnectStatus====3===> C.currentCameraMac:" + C.currentCameraMac);
                // 数据库中的上次连接摄像头在摄像头列表中查找不到，修改C.currentCameraMac为"",
                // 数据库相应设置"";
                C.currentCameraMac = "";
                dbOPer.setCurrentUserCmid("");
            }
        }

        // 首先尝试udp直接连接
        if((C.currentCameraMac != null) && (!C.currentCameraMac.equals("")))
        {
            Log.d(TAG, "setCameraConnectStatus====5===> C.currentCameraMac:" + C.currentCameraMac);
            // A remembered camera found by the search gets state 0 and the IP and port from the
            // search. Otherwise it keeps the selection with state 1.
            if(udpList != null && udpList.size() > 0 && udpList.get(C.currentCameraMac) != null)
            {
                C.currentCameraConnectState = 0;
                C.cameraInfoList.get(C.currentCameraMac).setIp(udpList.get(C.currentCameraMac).getIp());
                C.cameraInfoList.get(C.currentCameraMac).setPort(udpList.get(C.currentCameraMac).getPort());
                Log.d(TAG, "setCameraConnectStatus====51===> C.currentCameraMac:" + C.currentCameraMac + " ip:"
                    + udpList.get(C.currentCameraMac).getIp() + " port:" + udpList.get(C.currentCameraMac).getPort());
            }
            else
            {
                Log.d(TAG, "setCameraConnectStatus====52===> C.currentCameraMac:" + C.currentCameraMac);
                C.currentCameraConnectState = 1;
            }
        }
        else
        {
            Log.d(TAG, "setCameraConnectStatus====6===> C.currentCameraMac:" + C.currentCameraMac);
            // The selection was empty, so the first search result that is also in the list is
            // chosen and saved as the user's current camera.
            if(udpList != null && udpList.size() > 0)
            {
                @SuppressWarnings("unchecked")
				Iterator<String> itera = udpList.keySet().iterator();

                isStop = true;

                // isStop ends the loop at the first match. When the loop finds none, isStop stays
                // true.
                while((itera.hasNext()) && (isStop))
                {
                    String mac = itera.next();
                    if(C.cameraInfoList.get(mac) != null)
                    {
                        C.currentCameraMac = mac;
                        C.currentCameraConnectState = 0;

                        CameraInfo cameraInfo = (CameraInfo)C.cameraInfoList.get(mac);
                        cameraInfo.setIp(udpList.get(mac).getIp());
                        cameraInfo.setPort(udpList.get(mac).getPort());

                        dbOPer.setCurrentUserCmid(mac);

                        isStop = false;
                    }
                }
                Log.d(TAG, "setCameraConnectStatus====61===>isStop:" + isStop + "  C.currentCameraMac:"
                    + C.currentCameraMac + "  C.currentCameraConnectState:" + C.currentCameraConnectState);
                // No search result is one of the user's cameras, so the first camera in the list
                // is taken with state 1.
                if(isStop)
                {
                    @SuppressWarnings("unchecked")
    				Iterator<String> ite = C.cameraInfoList.keySet().iterator();
                    if(ite.hasNext())
                    {
                        String macSTR = ite.next();
                        Log.d(TAG + "setCameraConnectStatus", "isStop:" + 1 + " ite.next():" + macSTR);
                        C.currentCameraMac = macSTR;
                        dbOPer.setCurrentUserCmid(C.currentCameraMac);
                        C.currentCameraConnectState = 1;
                    }
                }
                Log.d(TAG, "setCameraConnectStatus====62===>isStop:" + isStop + "  C.currentCameraMac:"
                    + C.currentCameraMac + "  C.currentCameraConnectState:" + C.currentCameraConnectState);
            }
            else
            {
                // With an empty search, the first camera in the list is taken with state 1. An
                // empty list leaves the MAC empty and the state as it was.
                @SuppressWarnings("unchecked")
				Iterator<String> ite = C.cameraInfoList.keySet().iterator();
                if(ite.hasNext())
                {
                    String macSTR = ite.next();
                    Log.d(TAG + "setCameraConnectStatus", "isStop:" + 2 + " ite.next():" + macSTR);
                    C.currentCameraMac = macSTR;
                    dbOPer.setCurrentUserCmid(C.currentCameraMac);// 把数据库该用户名下的最后摄像头记录更改
                    C.currentCameraConnectState = 1;
                }
                Log.d(TAG, "setCameraConnectStatus====63===>C.currentCameraMac:" + C.currentCameraMac
                    + "  C.currentCameraConnectState:" + C.currentCameraConnectState);
            }
        }

        dbOPer.close();

        Log.d(TAG, "setCameraConnectStatus====end===>C.currentCameraMac:" + C.currentCameraMac
            + "  C.currentCameraConnectState:" + C.currentCameraConnectState);

        // Posting, instead of calling directly, lets the next chain step run as its own handler
        // message.
        handler.sendEmptyMessage(SET_CAMERA_STATUS_OVER);// 设置完成，处理

    }

    /**
     * Returns the current camera's hardware version and caches it in verSon. When no current
     * camera is found, it returns the cached value, which starts out empty.
     */
    public String getCameraVerson()
    {
        // 首先获取摄像头版本信息
        Map<String, CameraInfo> cameraInfoList = C.cameraInfoList;

        CameraInfo cameraInfo = null;

        if((cameraInfoList != null) && (!cameraInfoList.isEmpty()))
        {

            cameraInfo = cameraInfoList.get(C.currentCameraMac);
        }

        if(cameraInfo == null)
        {
            Log.d(TAG + ":getCameraVerson()",
                "\u9365\u8f70\u6b22\u9417\u581f\u6e70\u9359\u8702\u8d1f\u7ecc\ufffdverSon=" + verSon);
            return verSon;
        }
        verSon = cameraInfo.getCurrentHardWareVerson();

        Log.d(TAG + ":getCameraVerson()", "\u9365\u8f70\u6b22\u9417\u581f\u6e70\u9359\ufffdverSon=" + verSon);

        return verSon;
    }

    /**
     * Opens the night-mode popup for the current orientation and starts a one-second timer that
     * updates the elapsed-time label. A non-zero start time is turned into hours, minutes and
     * seconds by getTime. Zero counts up from 00:00:00. The end button leaves night mode actively.
     */
    public void Timing(long nigthTime)
    {
        timerEnd = new Timer();

        Log.d(TAG + ":timing", "时间===" + nigthTime);

        if(nigthTime != 0)
        {
            Act4_1_HomepageModel homepageModel = new Act4_1_HomepageModel();
            time = homepageModel.getTime(nigthTime);
        }
        else
        {
            time[0] = 0;
            time[1] = 0;
            time[2] = 0;
        }

        View layout = null;

        // Orientation 2 uses the landscape popup layout. layout stays null for any other value.
        if(getResources().getConfiguration().orientation == 2)
        {
            layout = showMasks(R.layout.popup_night_mode_2);
        }

        else if(getResources().getConfiguration().orientation == 1)
        {
            layout = showMasks(R.layout.popup_night_mode);
        }

        // 初始化按钮
        Button btn_night_mode_end = (Button)layout.findViewById(R.id.btn_night_mode_end);

        StringBuffer timeString = new StringBuffer();

        timeText = (TextView)layout.findViewById(R.id.tv_night_mode_time);

        @SuppressWarnings("unchecked")
		Handler handler = new Handler(new Handler.Callback()
        {

            @Override
            public boolean handleMessage(Message msg)
            {
                // Carries overflow before formatting. time {0,0,60} becomes {0,1,0} and shows
                // "00:01:00", and {0,60,0} becomes {1,0,0}.
                timeString.setLength(0);// 重置为0

                if(time[2] > 59)
                {
                    time[1]++;
                    time[2] = 60 - time[2];
                }

                if(time[1] > 59)
                {
                    time[0]++;
                    time[1] = 60 - time[1];
                }

                // Each field gets a leading zero below 10, so {1,5,9} shows "01:05:09".
                if(time[0] < 10)
                {
                    timeString.append("0" + time[0] + ":");
                }
                else
                {
                    timeString.append(time[0] + ":");
                }

                if(time[1] < 10)
                {
                    timeString.append("0" + time[1] + ":");
                }
                else
                {
                    timeString.append(time[1] + ":");
                }

                if(time[2] < 10)
                {
                    timeString.append("0" + time[2]);
                }
                else
                {
                    timeString.append("" + time[2]);
                }

                timeText.setText(timeString.toString());
                timeText.postInvalidate();
                return false;
            }
        });

        // The message is posted before the increment, so the first tick shows the starting value.
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run()
            {
                handler.sendEmptyMessage(1);
                time[2]++;
            }
        };

        // The first tick comes at once and then one every 1000 ms, until dismissPopwindow or
        // quitNigthModel cancels timerEnd.
        timerEnd.schedule(timerTask, 0, 1000);

        // 结束夜间模式按钮
        btn_night_mode_end.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Mode 0 with the current time in seconds goes through nightProcess to
                // quitNigthModel, which asks the camera to leave night mode.
                nightProcess(0, // 方式0主动，其他被动
                        System.currentTimeMillis() / 1000, // 当前时间
                        false); // 退出
            }
        });

    }

    /**
     * Asks the camera to leave night mode behind a progress dialog, with a 30-second timeout that
     * closes the night screen. On success it either restores the screen locally or, for a session
     * longer than 45 seconds, uploads the sleep record first. On failure it shows a toast and
     * leaves the night screen open.
     */
    public void quitNigthModel(final long endTime)
    {
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // 退出夜间模式超时

                Log.d(TAG, "退出夜间模式超时");

                // On timeout the timer cancels itself, and the popup is closed on the main thread
                // through timeHanler.
                timer.cancel();

                timeHanler.sendEmptyMessage(1);
            }
        };
        @SuppressWarnings("unchecked")
		Handler nighthandler = new Handler(new Handler.Callback()
        {

            @Override
            public boolean handleMessage(Message msg)
            {
                // Any reply, success or failure, cancels the timeout.
                timer.cancel();// 返回则取消定时

                if(msg.what == 1)
                {
                    timerEnd.cancel();// 取消夜间页面定时器计时

                    Log.d(TAG, "成功关闭夜间模式");

                    Log.i(TAG, "开始时间 startTime = " + C.nightModeTS + "   结束时间 endTime = " + endTime + "  时间见差=="
                            + (C.nightModeTS - endTime));

                    // 夜间模式时长不超过45秒或时间无效时不上传
                    if(((endTime - C.nightModeTS) <= 45L) || (endTime == 0) || (C.nightModeTS == 0))
                    {
                        // Short or unknown sessions are not uploaded. For example, a start of 1000
                        // and an end of 1040 give 40 seconds, which is 45 or less, so the screen
                        // is restored at once, while an end of 1046 uploads.
                        quitNigth();
                        dismissPopwindow();
                    }
                    else
                    {
                        // 夜间模式睡眠上传功能
                        Act5_3_SleepListModel model = new Act5_3_SleepListModel(Act4_1_Homepage.this);
                        String cameraR = model.getCameraR();// 获取摄像头辨识码

                        // 夜间睡眠资料上传
                        CameraCloudProtocol cProtocol = new CameraCloudProtocol(Act4_1_Homepage.this, C.currentUserName, C.currentUserPWD);
                        Map<String, String> parameter = cProtocol.SleepUpload(C.currentCameraMac, cameraR,
                            C.nightModeTS, endTime);
                        Act4_1_HomepageModel homepageModel = new Act4_1_HomepageModel();
                        // sleepHandler checks for what 30430, and it restores audio and intercom
                        // and closes the screen after the upload reply.
                        homepageModel.setSleepInfo_Http(Act4_1_Homepage.this, 30430,
                            sleepHandler, parameter);
                    }

                }
                else
                {
                    Log.d(TAG, "关闭夜间模式失败");

                    Toast.makeText(Act4_1_Homepage.this, getResources().getString(R.string.connectionFail), 1).show();

                    if(msg.arg1 == 2)
                    {
                        Log.d(TAG + "", "关闭夜间模式失败====>关闭超时");
                    }
                    else if(msg.arg1 == 1)
                    {
                        Log.d(TAG + "", "关闭夜间模式失败====>摄像头返回失败");
                    }
                }
                return false;
            }
        });

        // A reused dialog is reshown after endLoading, so the loading overlay does not stay up
        // under it.
        if(quitProDialog == null)
        {
            quitProDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
        }
        else
        {
            endLoading();
            quitProDialog.show();
        }
        C.iCameraOperator.closeNightModel(nighthandler);
        // 定时30s
        timer.schedule(timerTask, 30000);
    }

    /**
     * Brings back the audio and intercom states saved when night mode began. Audio is closed if it
     * was off before, and the intercom is reopened if it was on before, each through a camera
     * request. initBtnStatus refreshes the buttons after each reply.
     */
    private void quitNigth()
    {

        Log.e(TAG + ":quitNigth()", "audioState===" + audioState + "speakState===" + speakState);

        // 如果之前音频是关的，目前应该关闭
        if(!audioState)
        {
            @SuppressWarnings("unchecked")
            Handler handler = new Handler(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    if(msg.what == 1)
                    {
                        C.audioStat = false;

                        AudioDataProcess.getAudioDataProcessInstance().stop();
                    }
                    else if(msg.what == 2)
                    {

                        if(msg.arg1 == 1)
                        {
                            Log.e(TAG + ":quitNigth()", "关闭audio失败");
                        }
                        else
                        {
                            Log.e(TAG + ":quitNigth()", "关闭audio超时");
                        }
                    }
                    ;

                    // The buttons are refreshed after failures as well, so they show whatever C
                    // now holds.
                    initBtnStatus();

                    return false;
                }
            });

            C.iCameraOperator.stopCameraAudio(handler);
        }

        // 如果之前对讲是开的，目前应该打开
        if(speakState)
        {
            @SuppressWarnings("unchecked")
            Handler handler = new Handler(new Handler.Callback()
            {

                @Override
                public boolean handleMessage(Message msg)
                {
                    if(msg.what == 1)
                    {
                        C.speakStat = true;

                        SpeakDataProcess.getSpeakDataProcessInstance().start();
                    }
                    else if(msg.what == 2)
                    {
                        if(msg.arg1 == 1)
                        {
                            Log.e(TAG + ":quitNigth()", "打开speak失败");
                        }
                        else
                        {
                            Log.e(TAG + ":quitNigth()", "打开speak超时");
                        }
                    }
                    ;
                    initBtnStatus();

                    return false;
                }
            });

            C.iCameraOperator.startCameraSpeak(handler);
        }

    }

    // 点击音频，打开音频
    public void startAudio()
    {
        // Asks the camera to open audio. On success it marks audio on and intercom off, starts
        // local audio, stops local speak, and turns the audio monitor on and the video monitor
        // off. Failure only shows a toast.
        if((proDia == null) || (!proDia.isShowing()))
        {
            proDia = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
        }

        @SuppressWarnings("unchecked")
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg)
            {
                if(msg.what == 1)
                {
                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }
                    Log.i(TAG, "audio open success!");

                    // 改变音频和对讲标注
                    C.audioStat = true;
                    flag_audio = false;

                    iv_homepage_voiceMark.setVisibility(View.INVISIBLE);

                    if(getResources().getConfiguration().orientation == 2)
                    {
                        btn_homepage_audio.setBackgroundResource(R.drawable.homepage_land_audio_yes_selector);
                    }

                    if(getResources().getConfiguration().orientation == 1)
                    {
                        btn_homepage_audio.setBackgroundResource(R.drawable.homepage_audio_yes_selector);
                    }

                    // Audio and the intercom are kept apart, so opening audio marks the intercom
                    // closed and stops its local process. No stop request for speaking goes to the
                    // camera here.
                    C.speakStat = false;// 打开音频,关闭对讲

                    if(getResources().getConfiguration().orientation == 2)
                    {
                        iv_homepage_voiceMark.setVisibility(View.INVISIBLE);
                        btn_homepage_intercom.setBackgroundResource(R.drawable.homepage_land_intercom_yes_selector);
                    }

                    if(getResources().getConfiguration().orientation == 1)
                    {
                        iv_homepage_voiceMark.setVisibility(View.INVISIBLE);
                        btn_homepage_intercom.setBackgroundResource(R.drawable.homepage_intercom_yes_selector);
                    }

                    flag_intercom = true;

                    SpeakDataProcess.getSpeakDataProcessInstance().stop();

                    AudioDataProcess.getAudioDataProcessInstance().start();

                    Log.i(TAG, "audio open success!");

                    MonitorControl.getMonitorControlInstance().startMonitorAudio();

                    MonitorControl.getMonitorControlInstance().closeMonitorVideo();

                }

                if(msg.what == 2)
                {
                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }
                    Log.i(TAG, "audio open failed!");

                    Toast.makeText(Act4_1_Homepage.this, getResources().getString(R.string.speak_open_failed),
                        Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        });

        C.iCameraOperator.startCameraAudio(handler);
    }

    // 点击音频，关闭音频
    public void stopAudio()
    {
        // Asks the camera to close audio. On success it marks audio off, stops local audio, and
        // turns the video monitor back on in place of the audio monitor.
        if((proDia == null) || (!proDia.isShowing()))
        {
            proDia = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
        }

        @SuppressWarnings("unchecked")
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg)
            {
                if(msg.what == 1)
                {
                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }

                    // 改变音频和对讲标注
                    C.audioStat = false;
                    flag_audio = true;

                    if(getResources().getConfiguration().orientation == 2)
                    {
                        btn_homepage_audio.setBackgroundResource(R.drawable.homepage_land_audio_no_selector);
                    }

                    if(getResources().getConfiguration().orientation == 1)
                    {
                        btn_homepage_audio.setBackgroundResource(R.drawable.homepage_audio_no_selector);
                    }

                    // 关闭音频
                    AudioDataProcess.getAudioDataProcessInstance().stop();

                    Log.i(TAG, "audio close success!");

                    MonitorControl.getMonitorControlInstance().closeMonitorAudio();

                    MonitorControl.getMonitorControlInstance().startMonitorVideo();

                }
                if(msg.what == 2)
                {
                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }
                    Log.i(TAG, "audio close failed!");
                    Toast.makeText(Act4_1_Homepage.this, getResources().getString(R.string.speak_open_failed),
                        Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        C.iCameraOperator.stopCameraAudio(handler);
    }

    /**
     * Asks the camera to start the intercom. On success it starts local speak, shows the voice
     * mark, marks audio off and stops local audio, and turns the audio monitor on and the video
     * monitor off.
     */
    public void startSpeak()
    {
        if((proDia == null) || (!proDia.isShowing()))
        {
            proDia = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
        }

        @SuppressWarnings("unchecked")
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg)
            {
                if(msg.what == 1)
                {
                    SpeakDataProcess.getSpeakDataProcessInstance().start();

                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }
                    Log.i(TAG, "speak open success!");

                    // 语音标注
                    if(getResources().getConfiguration().orientation == 2)
                    {
                        iv_homepage_voiceMark.setVisibility(View.VISIBLE);
                        btn_homepage_intercom.setBackgroundResource(R.drawable.homepage_land_intercom_no_selector);
                    }

                    if(getResources().getConfiguration().orientation == 1)
                    {
                        iv_homepage_voiceMark.setVisibility(View.VISIBLE);
                        btn_homepage_intercom.setBackgroundResource(R.drawable.homepage_intercom_no_selector);
                    }

                    flag_intercom = false;

                    // 打开对讲的同时关闭音频
                    C.audioStat = false;
                    flag_audio = true;
                    C.speakStat = true;

                    if(getResources().getConfiguration().orientation == 2)
                    {
                        btn_homepage_audio.setBackgroundResource(R.drawable.homepage_land_audio_no_selector);
                    }

                    if(getResources().getConfiguration().orientation == 1)
                    {
                        btn_homepage_audio.setBackgroundResource(R.drawable.homepage_audio_no_selector);
                    }

                    AudioDataProcess.getAudioDataProcessInstance().stop();

                    MonitorControl.getMonitorControlInstance().startMonitorAudio();

                    MonitorControl.getMonitorControlInstance().closeMonitorVideo();

                }
                if(msg.what == 2)
                {
                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }
                    Log.i(TAG, "speak open failed!");
                    Toast.makeText(Act4_1_Homepage.this, getResources().getString(R.string.speak_open_failed),
                        Toast.LENGTH_SHORT).show();

                    Log.i(TAG, "speak open failed!show toast!");
                }
                return false;
            }
        });

        C.iCameraOperator.startCameraSpeak(handler);
    }

    // 关闭对讲
    public void stopSpeak()
    {
        // Asks the camera to stop the intercom. On success it hides the voice mark, stops local
        // speak, and turns the video monitor back on in place of the audio monitor.
        if((proDia == null) || (!proDia.isShowing()))
        {
            proDia = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
        }

        @SuppressWarnings("unchecked")
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg)
            {
                if(msg.what == 1)
                {
                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }
                    Log.i(TAG, "speak close success!");

                    // 改变音频和对讲标注
                    C.speakStat = false;

                    if(getResources().getConfiguration().orientation == 2)
                    {
                        iv_homepage_voiceMark.setVisibility(View.INVISIBLE);
                        btn_homepage_intercom.setBackgroundResource(R.drawable.homepage_land_intercom_yes_selector);
                    }

                    if(getResources().getConfiguration().orientation == 1)
                    {
                        iv_homepage_voiceMark.setVisibility(View.INVISIBLE);
                        btn_homepage_intercom.setBackgroundResource(R.drawable.homepage_intercom_yes_selector);
                    }

                    flag_intercom = true;

                    // 关闭对讲
                    SpeakDataProcess.getSpeakDataProcessInstance().stop();

                    MonitorControl.getMonitorControlInstance().closeMonitorAudio();

                    MonitorControl.getMonitorControlInstance().startMonitorVideo();
                }
                if(msg.what == 2)
                {
                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }
                    Log.i(TAG, "speak close failed!");
                    Toast.makeText(Act4_1_Homepage.this, getResources().getString(R.string.speak_open_failed),
                        Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        C.iCameraOperator.stopCameraSpeak(handler);
    }

    // 控制摄像头转动
    public void cameraRotate(int horizontal, int vertical)
    {
        // Sends a rotate request only when the current camera's type is "m3s" in any case, so
        // "M3S" counts too. Other types ignore the call, and a failed request is only logged.
        String m3sTagStr = "m3s";

        Log.d(TAG + "cameraRotate", "camera Type=====>:"
            + C.cameraInfoList.get(C.currentCameraMac).getCamtype().toLowerCase());

        if(C.cameraInfoList.get(C.currentCameraMac).getCamtype().toLowerCase().equals(m3sTagStr.toLowerCase()))
        {

            @SuppressWarnings("unchecked")
            Handler handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg)
                {
                    if(msg.what == 2)
                    {
                        Log.i(TAG, "camera rolate request failed!");
                    }
                    return false;
                }
            });

            C.iCameraOperator.cameraRoundRequest(handler, horizontal, vertical);
        }

    }

    // 获取报警设置参数
    public void alertSearch()
    {
        // Reads the motion and sound alert settings from the camera. On success it sets both
        // switches, keeps the raw reply for alertSet, and opens the panel. arg1 and arg2 equal to
        // 1 mean on.
        if((proDia == null) || (!proDia.isShowing()))
        {
            proDia = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
        }

        @SuppressWarnings("unchecked")
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg)
            {
                if(msg.what == 1)
                {

                    Log.i(TAG, "cameraAlertSearch  success!" + "msg.arg1:" + msg.arg1 + "    msg.arg2:" + msg.arg2);

                    motionChangeStatus = (msg.arg1 == 1);
                    soundChangeStatus = (msg.arg2 == 1);

                    msBtn_motion.updateSwitchState(msg.arg1 == 1);
                    msBtn_sound.updateSwitchState(msg.arg2 == 1);
                    // The reply bytes are kept by reference and edited in place by later alertSet
                    // calls.
                    alertSearchData = (byte[])msg.obj;

                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }

                    rl_homepage_slide.setVisibility(View.VISIBLE);

                    flag_warning = false;

                }

                if(msg.what == 2)
                {
                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }
                    Log.i(TAG, "cameraAlertSearch open failed!");
                    Toast.makeText(Act4_1_Homepage.this, getResources().getString(R.string.connectionFail),
                        Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        C.iCameraOperator.cameraAlertSearch(handler);
    }

    /**
     * Asks the camera to enter night mode and, on success, runs nightProcess as an active entry at
     * the current time. The local proDia hides the field, so this dialog is separate from the
     * shared one.
     */
    public void enterNight()
    {

        final ProgressDialog proDia = ProgressDialog.show(this, null, getResources().getString(R.string.loading));

        @SuppressWarnings("unchecked")
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg)
            {
                if(msg.what == 1)
                {

                    // nightProcess case 0 then overwrites C.nightModeTS with the local time passed
                    // here.
                    C.nightModeTS = msg.arg2;
                    C.nightMode = 0;

                    // 当前为进入
                    nightProcess(C.nightMode, // 方式0主动，其他被动
                            System.currentTimeMillis() / 1000, // 当前时间
                            true); // 进入

                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }

                }
                if(msg.what == 2)
                {
                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }

                    Log.d("Act4_1_Homepage enterNight", "打开夜间模式失败");

                    Log.i(TAG, "nightM0odel open failed!");

                    if(msg.arg1 == 1)
                    {
                        Log.d("Act4_1_Homepage enterNight", "打开夜间模式===摄像头回失败");
                    }
                    else if(msg.arg1 == 2)
                    {
                        Log.d("Act4_1_Homepage enterNight", "打开夜间模式==超时失败或者通讯失败");
                    }
                }
                return false;
            }
        });

        C.iCameraOperator.startNigthModel(handler);

    }

    /**
     * Writes both switch states into the stored search reply and sends it to the camera. When the
     * send fails, or when there is no 35-byte reply to edit, the switch named by isMotionAlert is
     * put back and its stored state flipped. For example, turning motion on then failing shows it
     * off again with motionChangeStatus false.
     */
    public void alertSet(final boolean isMotionAlert)
    {
        if((proDia == null) || (!proDia.isShowing()))
        {
            proDia = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
        }

        @SuppressWarnings("unchecked")
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg)
            {
                if(msg.what == 1)
                {
                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }

                    Log.d(TAG, "报警开关设置成功！");
                }

                if(msg.what == 2)
                {

                    if((proDia != null) && (proDia.isShowing()))
                    {
                        proDia.dismiss();
                    }

                    // Only the switch the user moved is put back, because the other one was not
                    // changed.
                    if(isMotionAlert)
                    {
                        // 设置失败后，仍然显示原来的状态，但是其对象的status值更改为最终状态，避免不能动
                        msBtn_motion.updateSwitchState(!motionChangeStatus);
                        motionChangeStatus = !motionChangeStatus;
                    }
                    else
                    {
                        msBtn_sound.updateSwitchState(!soundChangeStatus);
                        soundChangeStatus = !soundChangeStatus;
                    }

                    Log.d(TAG, "报警开关设置失败！" + msg.arg2);
                }
                return false;
            }
        });

        // Offsets 4 and 5 take the motion setting and offsets 22 and 23 the sound setting: 0x01
        // when on, 0x02 when off, and 0x08 in the following byte.
        if((alertSearchData != null) && (alertSearchData.length == 35))
        {
            if(motionChangeStatus)
            {
                alertSearchData[4] = 0x01;
            }
            else
            {
                alertSearchData[4] = 0x02;
            }
            alertSearchData[5] = 0x08;

            if(soundChangeStatus)
            {
                alertSearchData[22] = 0x01;
            }
            else
            {
                alertSearchData[22] = 0x02;
            }
            alertSearchData[23] = 0x08;

            C.iCameraOperator.cameraAlertSet(handler, alertSearchData);
        }
        else
        {
            // Without search data nothing is sent, and the switch is put back at once.
            if((proDia != null) && (proDia.isShowing()))
            {
                proDia.dismiss();
            }

            if(isMotionAlert)
            {
                // 设置失败后，仍然显示原来的状态，但是其对象的status值更改为最终状态，避免不能动
                msBtn_motion.updateSwitchState(!motionChangeStatus);
                motionChangeStatus = !motionChangeStatus;
            }
            else
            {
                msBtn_sound.updateSwitchState(!soundChangeStatus);
                soundChangeStatus = !soundChangeStatus;
            }

            Log.i(TAG, "cameraAlertSet open failed!");
        }
    }

    /**
     * 移动侦测报警类型为1，声音侦测报警类型为2,电量报警类型为3
     *
     * @param alertType
     */
    public void playAlertMusice(int alertType)
    {

        // 电量报警或摄像头未连接时，不显示这些提醒
        if((alertType == 3) || (!C.isConnectSuccess))
        {
            // Alert type 3, or any alert while disconnected, returns here with no badge, no count,
            // no dialog and no sound.
            return;
        }

        // Portrait shows the "new" badge, and the unseen count for the MAC goes up. An empty value
        // becomes "1", "3" becomes "4", and a value that is not a number is printed and left as it
        // was.
        if((C.currentCameraMac != null) && (!C.currentCameraMac.equals("")))
        {
            if((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                && (ibtn_homepage_alert != null))
            {
                ibtn_homepage_alert.setBackgroundResource(R.drawable.homepage_alerlist_new);
            }

            DataBaseOperator db = new DataBaseOperator(this);

            String val = db.getSharepreference(C.currentCameraMac);

            if((val != null) && (!val.equals("")))
            {
                try
                {
                    int valI = Integer.parseInt(val);

                    valI++;

                    db.setSharepreference(C.currentCameraMac, valI + "");
                }
                catch(Exception es)
                {
                    es.printStackTrace();
                }
            }
            else
            {
                db.setSharepreference(C.currentCameraMac, "1");
            }

            Log.d(TAG, "new alertRecord count:===3==================>" + db.getSharepreference(C.currentCameraMac));

            db.close();

        }

        // The orientation is locked while the dialog is up, and both the OK and cancel paths
        // release it with -1.
        if(getResources().getConfiguration().orientation == 2)
        {
            setRequestedOrientation(0);
        }

        if(getResources().getConfiguration().orientation == 1)
        {
            setRequestedOrientation(1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Any sound that is still playing is stopped first, so the play at the end starts it again
        // for this alert.
        PlayAlertSound.getPlayAlertSountInstance(this).stop();

        String msgStr;
        switch (alertType)
        {
            case 1:
                msgStr = getResources().getString(R.string.motion_alert);
                builder.setMessage(msgStr);

                break;

            case 2:
                msgStr = getResources().getString(R.string.sound_alert);
                builder.setMessage(msgStr);

                break;

            case 3:
                msgStr = getResources().getString(R.string.power_alert);
                builder.setMessage(msgStr);

                break;

            default:
                break;
        }

        builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PlayAlertSound.getPlayAlertSountInstance(Act4_1_Homepage.this).stop();

                setRequestedOrientation(-1);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                PlayAlertSound.getPlayAlertSountInstance(Act4_1_Homepage.this).stop();

                setRequestedOrientation(-1);

            }
        });

        alertDialog = builder.create();

        // A new dialog is built on each alert, so several can be open at once. The isShowing check
        // only applies to the one just created.
        if((alertDialog != null) && (!alertDialog.isShowing()))
        {
            alertDialog.show();

        }

        Log.d(
                TAG + " 接收到报警通知：",
                (alertType == 1 ? " 移动报警" : "声音报警") + "调用打开声音？");

        PlayAlertSound.getPlayAlertSountInstance(this).play();// 调用AlertPaly进行声音播放
    }

    /**
     * @Description: 关闭夜间模式浮窗，恢复视频监控并关闭音频监控
     */
    private void dismissPopwindow()
    {
        // timerEnd is only cancelled when a popup is showing. The progress dialog and the monitor
        // switch-back run in every case.
        if((mPopupWindow != null) && (mPopupWindow.isShowing()))// 防止dialog一直显示不消失
        {
            if(timerEnd != null)
            {
                timerEnd.cancel();
            }

            mPopupWindow.dismiss();
        }

        if((quitProDialog != null) && (quitProDialog.isShowing()))
        {
            quitProDialog.dismiss();
        }

        C.isNightModelShow = false;// 夜间模式不显示了

        MonitorControl.getMonitorControlInstance().startMonitorVideo();

        MonitorControl.getMonitorControlInstance().closeMonitorAudio();

    }

    /**
     * @Description: 切换夜间模式
     */
    public void nightProcess(int nightModel, // 方式0主动，其他被动
            long ts, // 当前时间
            boolean isEnter)
    {
        // Clearing C.enterNight first makes a pending switch requested by onResume run only once,
        // even when the version check below returns early.
        C.enterNight = false;// 取反，不保存状态

        Log.d(TAG, "进入方式0主动，其他被动 =====> nightModel:" + nightModel);
        Log.d(TAG, "当前时间=====》 ts:" + ts);
        Log.d(TAG, "进入还是退出，进入为true====> isEnter:" + isEnter);

        String verSon = getCameraVerson();

        Log.d(TAG, "版本号===========> verSon:" + verSon);
        // 判断摄像头版本号是否支持此功能
        if(!C.isSendNightModelCommand(verSon))
        {
            // Cameras whose version fails C.isSendNightModelCommand get no night-mode change at
            // all, not even the exit path.
            return;
        }

        // Entry is ignored while the night screen is already showing, so a repeated entry does not
        // save the states twice.
        if(isEnter && (!C.isNightModelShow))
        {

            MonitorControl.getMonitorControlInstance().startMonitorAudio();

            MonitorControl.getMonitorControlInstance().closeMonitorVideo();

            Log.e(TAG + ":nightProcess", "audioState===" + C.audioStat + "    speakState===" + C.speakStat);

            C.isNightModelShow = true;

            // 首先判断当前状态是主动进入还是被动进入
            switch (nightModel)
            {
                // Only an active entry (mode 0) saves and stops the intercom and counts from zero.
                // Other modes count from the given start time and keep the intercom as it is.
                case 0:
                    C.nightModeTS = ts;

                    // 关闭对讲
                    speakState = C.speakStat;

                    if(C.speakStat)
                    {
                        C.speakStat = false;

                        @SuppressWarnings("unchecked")
                        Handler handler = new Handler(new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg)
                            {
                                if(msg.what == 1)
                                {
                                    SpeakDataProcess.getSpeakDataProcessInstance().stop();
                                }
                                else if(msg.what == 2)
                                {
                                    if(msg.arg1 == 1)
                                    {
                                        Log.e(TAG + ":nightProcess", "关闭speak失败");
                                    }
                                    else
                                    {
                                        Log.e(TAG + ":nightProcess", "关闭speak超时");
                                    }
                                }
                                ;
                                return false;
                            }
                        });

                        C.iCameraOperator.stopCameraSpeak(handler);
                    }
                    Timing(0l);
                    break;
                case 1:
                    C.nightModeTS = ts;
                    Timing(ts);
                    break;
                case 2:
                    C.nightModeTS = ts;
                    Timing(ts);
                    break;
                default:
                    C.nightModeTS = ts;
                    Timing(ts);
                    break;
            }

            // 暂存音频状态，夜间模式下打开音频
            audioState = C.audioStat;// 暂存状态
            // C.audioStat is set to true before the camera replies, so the value saved in
            // audioState is what quitNigth restores later, whether or not the open succeeds.
            if(!C.audioStat)
            {
                // 状态更改，避免在退出时恢复时随音频状态恢复
                C.audioStat = true;

                @SuppressWarnings("unchecked")
                Handler handler = new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg)
                    {
                        if(msg.what == 1)
                        {
                            AudioDataProcess.getAudioDataProcessInstance().start();
                        }
                        else if(msg.what == 2)
                        {
                            if(msg.arg1 == 1)
                            {
                                Log.e(TAG + ":nightProcess", "打开audio失败");
                            }
                            else
                            {
                                Log.e(TAG + ":nightProcess", "打开audio超时");
                            }
                        }
                        ;
                        return false;
                    }
                });

                C.iCameraOperator.startCameraAudio(handler);
            }

        }// 退出夜间模式
        else if(!isEnter)
        {
            // An active exit asks the camera and waits for its reply. A passive exit restores the
            // states and closes the screen at once.
            if(nightModel == 0)
            { // 主动退出，控制摄像头做退出工作
                Log.d(TAG, "主动退出");

                quitNigthModel(ts);
            }
            else
            {

                Log.d(TAG, "被动退出");

                // 被动退出时，直接退出夜间模式并恢复音频状态
                quitNigth();
                dismissPopwindow();
            }
        }
    }

    /**
     * When night mode was showing as this fresh instance starts, the popup is rebuilt 100 ms later
     * and counts from C.nightModeTS. The Timer only posts, so the views are built on the main
     * thread.
     */
    @Override
    protected void onStart()
    {
        Log.e(TAG, ">>>>>>>>>>>>>>.onStart<<<<<<<<<<<<<<<<");

        @SuppressWarnings("unchecked")
        final Handler handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                Timing(C.nightModeTS);
                return false;
            }
        });

        Timer timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };

        if(C.isNightModelShow && isTimer)
        {
            timer.schedule(timerTask, 100);
        }

        super.onStart();
    }

    /**
     * Stops the intercom before the screen is left: it sends a stop request whose reply is
     * ignored, stops local speak and resets the flags. It always clears C.homePage.
     */
    private void closeSpeak()
    {
        if(C.speakStat)
        {
            Log.d(TAG, "close speak");

            @SuppressWarnings("unchecked")
            Handler handler = new Handler(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    return false;
                }
            });

            C.iCameraOperator.stopCameraSpeak(handler);

            SpeakDataProcess.getSpeakDataProcessInstance().stop();
            C.speakStat = false;
            flag_intercom = true;
        }

        C.homePage = null;
    }

    /**
     * Disables the controls that need a connection while loading runs. Null checks cover the views
     * that the current layout does not have.
     */
    private void disableAllButtons()
    {
        // 开启/退出夜间模式
        if(btn_homepage_nightMode != null)
        {
            btn_homepage_nightMode.setEnabled(false);
        }

        // 开启/退出报警提醒
        if(btn_homepage_warning != null)
        {
            btn_homepage_warning.setEnabled(false);
        }

        // 打开/关闭音频
        if(btn_homepage_audio != null)
        {
            btn_homepage_audio.setEnabled(false);
        }

        // 打开/关闭对讲
        if(btn_homepage_intercom != null)
        {
            btn_homepage_intercom.setEnabled(false);
        }

        // 截取屏幕图片
        if(btn_printScreen != null)
        {
            btn_printScreen.setEnabled(false);
        }

        // Only portrait has the alert button.
        if(getResources().getConfiguration().orientation == 1)
        {
            if(ibtn_homepage_alert != null)
            {
                ibtn_homepage_alert.setEnabled(false);
            }
        }
    }

    private void enableAllButtons()
    {
        // 开启/退出夜间模式
        if(btn_homepage_nightMode != null)
        {
            btn_homepage_nightMode.setEnabled(true);
        }

        // 开启/退出报警提醒
        if(btn_homepage_warning != null)
        {
            btn_homepage_warning.setEnabled(true);
        }

        // 打开/关闭音频
        if(btn_homepage_audio != null)
        {
            btn_homepage_audio.setEnabled(true);
        }

        // 打开/关闭对讲
        if(btn_homepage_intercom != null)
        {
            btn_homepage_intercom.setEnabled(true);
        }

        // 截取屏幕图片
        if(btn_printScreen != null)
        {
            btn_printScreen.setEnabled(true);
        }

        if(getResources().getConfiguration().orientation == 1)
        {
            if(ibtn_homepage_alert != null)
            {
                ibtn_homepage_alert.setEnabled(true);
            }
        }
    }

    /**
     * Landscape shows a progress dialog, replacing any that is open. Portrait shows the overlay
     * inside the top view. Both lock the current orientation and disable the buttons until
     * endLoading.
     */
    private void startLoading(String str)
    {
        if(getResources().getConfiguration().orientation == 2)
        {
            setRequestedOrientation(0);

            if((proDia != null) && (proDia.isShowing()))
            {
                proDia.dismiss();
            }
            proDia = ProgressDialog.show(this, null, str);
        }

        if(getResources().getConfiguration().orientation == 1)
        {
            setRequestedOrientation(1);

            if(rl_homepage_loading != null)
            {
                rl_homepage_loading.setVisibility(View.VISIBLE);
                tv_homepage_loading.setText(str);
            }
        }

        disableAllButtons();
    }

    /**
     * Undoes startLoading: releases the orientation lock, hides the dialog or overlay for the
     * current orientation, and enables the buttons again.
     */
    private void endLoading()
    {
        setRequestedOrientation(-1);

        Log.d(TAG, "endLoading");

        if(getResources().getConfiguration().orientation == 2)
        {
            if((proDia != null) && (proDia.isShowing()))
            {
                proDia.dismiss();
            }

        }

        if(getResources().getConfiguration().orientation == 1)
        {
            if(rl_homepage_loading != null)
            {
                rl_homepage_loading.setVisibility(View.GONE);
            }
        }

        enableAllButtons();
    }

    @Override
    protected void onStop()
    {
        Boolean isForeground = C.isRunningForeground(this);
        Log.d(TAG + "onStop", "@@@@@@@@@@@@@@@@@@@@@@onStop@@@@@@" + isForeground + "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");

        // The intercom is stopped only when the app has left the foreground, so moving to another
        // screen of the app keeps it. The flag is reset either way.
        if(!isForeground)
        {
            // 关闭对讲
            Log.d(TAG, "close speak:" + C.speakStat);

            if(C.speakStat)
            {

                @SuppressWarnings("unchecked")
                Handler handler = new Handler(new Handler.Callback()
                {
                    @Override
                    public boolean handleMessage(Message msg)
                    {
                        return false;
                    }
                });

                C.iCameraOperator.stopCameraSpeak(handler);

                SpeakDataProcess.getSpeakDataProcessInstance().stop();
                C.speakStat = false;
            }

            flag_intercom = true;
        }

        // From now on onStart no longer rebuilds the night popup for this instance.
        isTimer = false;
        super.onStop();
    }

    /**
     * Dialogs and the popup are dismissed so none outlives the window, and C.homePage is cleared
     * when it is this screen.
     */
    @Override
    protected void onDestroy()
    {
        if(updateDialog != null)
        {
            if(updateDialog.isShowing())
            {
                Log.d(TAG, "onDestroy" + updateDialog.toString());

                updateDialog.dismiss();
            }

            updateDialog = null;
        }

        // The same clearing of the upgrade flag and cancelRequest(39) also run in onCreate.
        C.isCameraupgrade = false;
        if (C.homePage == this) C.homePage = null;
        HttpModel.getHttpModelInstance().cancelRequest(39);

        if((proDia != null) && (proDia.isShowing()))
        {
            proDia.dismiss();
        }

        if((mPopupWindow != null) && (mPopupWindow.isShowing()))
        {
            mPopupWindow.dismiss();
        }

        Log.d(TAG, "===onDestroy========" + toString());

        super.onDestroy();
    }

    /**
     * Builds a dialog that cannot be cancelled and offers the firmware upgrade. It returns true
     * once the dialog is built, even when the activity is finishing and the dialog is not shown.
     * Every path that does not upgrade still connects and clears the upgrade flag, so the screen
     * never waits with no connection attempt.
     */
    public boolean showDialog()
    {
        Log.d(TAG, "showDialog()");

        boolean isTrue = false;

        try
        {
            // The dialog context is C.activity4_1, which onCreate points at the current instance.
            updateDialog = new AlertDialog.Builder(C.activity4_1)
                .setTitle(getResources().getString(R.string.update_dialog_title))
                .setMessage(C.activity4_1.getResources().getString(R.string.update_dialog_message))
                .setPositiveButton(C.activity4_1.getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();// 关闭dialog

                            String name;
                            File dir = null;

                            // The upgrade runs only over a direct connection (state 0). Other
                            // states connect at once.
                            if(C.currentCameraConnectState == 0)
                            {
                                updateModel.showeProgress(C.activity4_1);

                                name = updateModel.getFrimwareFaile();
                                Log.d(TAG, "升级文件名字" + name);

                                // An empty firmware name leaves dir null, which takes the download
                                // branch below.
                                if(!name.equals(""))
                                {
                                    dir = new File(C.firmware_Path, name + ".img");
                                }

                                if((dir == null) || (!dir.exists()))
                                {
                                    // 文件下载
                                    Handler downHandler = new Handler()
                                    {
                                        @Override
                                        public void handleMessage(Message msg)
                                        {
                                            // arg1 equal to 1 means the download finished. The
                                            // progress is then set to full and the reconnect
                                            // attempts begin.
                                            if(msg.arg1 == 1)
                                            {
                                                Log.d(TAG, "downHandler ===   文件下载成功");

                                                updateModel.updateProgress(100L);

                                                updateModel.updateProgress();

                                                connect = true;
                                                connectNum = 0;
                                                // Reconnect watchdog, first tick at 20 s, then every
                                                // 20 s. Ticks 1 and 2, at 20 s and 40 s, cancel and
                                                // retry; tick 3 at 60 s gives up, closes the
                                                // progress dialog, shows the error toast and stops.
                                                // A tick finding connect false stops silently.
                                                final Timer timer = new Timer();
                                                TimerTask task = new TimerTask()
                                                {
                                                    @Override
                                                    public void run() {
                                                        connectNum++;
                                                        if (connect) {
                                                            if (connectNum < 3)
                                                            {
                                                                // 摄像头升级完成后重新连接摄像头
                                                                CameraConnectControl.
                                                                    getCameraConnectControlInstance()
                                                                    .camConnectCancle();
                                                                CameraConnectControl.
                                                                    getCameraConnectControlInstance()
                                                                    .camConnect(C.currentCameraMac);
                                                            }
                                                            else
                                                            {
                                                                connect = false;
                                                                updateModel.alertDialog.dismiss();
                                                                if (timer != null)
                                                                    timer.cancel();
                                                                // Toast只能在主线程显示
                                                                runOnUiThread(new Runnable()
                                                                {
                                                                    @Override
                                                                    public void run()
                                                                    {
                                                                        Toast.makeText(
                                                                            Act4_1_Homepage.this,
                                                                            getResources().
                                                                            getString(R.string.error_style_0) + "605000",
                                                                            Toast.LENGTH_LONG).show();
                                                                    }
                                                                });
                                                            }
                                                        } else {
                                                            if (timer != null)
                                                                timer.cancel();
                                                        }
                                                    }
                                                };
                                                timer.schedule(task, 20000L, 20000L);

                                                // 摄像头升级完成后重新连接摄像头
                                                CameraConnectControl.getCameraConnectControlInstance().
                                                    camConnect(C.currentCameraMac);
                                            }
                                            else
                                            {
                                                Log.d(TAG, "downHandler ===   文件下载出错");

                                                if((updateModel.alertDialog != null)
                                                    && (updateModel.alertDialog.isShowing()))
                                                {
                                                    updateModel.alertDialog.dismiss();
                                                }

                                                // 下载失败，直接重新连接摄像头
                                                C.isCameraupgrade = false;

                                                // A failed download gives up the upgrade and
                                                // connects normally.
                                                CameraConnectControl.getCameraConnectControlInstance()
                                                    .camConnect(C.currentCameraMac);

                                            }
                                        }
                                    };

                                    updateModel.DownloadFirmvare(C.activity4_1, downHandler);
                                }
                                else
                                {
                                    Log.d(TAG, "升级文件名字" + name);

                                    // The firmware file already exists, so its bytes are loaded
                                    // directly and the same progress and watchdog steps follow.
                                    updateModel.getBytes(C.firmware_Path, name + ".img");

                                    updateModel.updateProgress(100L);

                                    updateModel.updateProgress();

                                    connect = true;
                                    connectNum = 0;
                                    // Same watchdog for the local file.
                                    final Timer timer = new Timer();
                                    TimerTask task = new TimerTask()
                                    {
                                        @Override
                                        public void run() {
                                            connectNum++;
                                            if (connect) {
                                                if (connectNum < 3)
                                                {
                                                    // 摄像头升级完成后重新连接摄像头
                                                    CameraConnectControl.
                                                        getCameraConnectControlInstance()
                                                        .camConnectCancle();
                                                    CameraConnectControl.
                                                        getCameraConnectControlInstance()
                                                        .camConnect(C.currentCameraMac);
                                                }
                                                else
                                                {
                                                    connect = false;
                                                    updateModel.alertDialog.dismiss();
                                                    if (timer != null)
                                                        timer.cancel();
                                                    // Toast只能在主线程显示
                                                    runOnUiThread(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            Toast.makeText(Act4_1_Homepage.this,
                                                                getResources().getString(R.string.error_style_0) + "605000",
                                                                Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }
                                            } else {
                                                if (timer != null)
                                                    timer.cancel();
                                            }
                                        }
                                    };
                                    timer.schedule(task, 20000L, 20000L);

                                    // 摄像头升级完成后重新连接摄像头
                                    CameraConnectControl.getCameraConnectControlInstance().camConnect(C.currentCameraMac);
                                }
                            }
                            else
                            {
                                // 非直连时不升级，直接连接摄像头
                                CameraConnectControl.getCameraConnectControlInstance().camConnect(C.currentCameraMac);
                                C.isCameraupgrade = false;
                            }
                        }
                    }).create();// 创建

            // The dialog ignores outside touches and the back key, so only OK closes it.
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.setCancelable(false);

            // A finishing activity skips the dialog and connects at once.
            if(!C.activity4_1.isFinishing())
            {
                Log.d(TAG, "activity show" + toString());
                Log.d(TAG, "activity show" + C.activity4_1.toString());

                updateDialog.show();
            }
            else
            {
                Log.d(TAG, "activity isFinishing" + toString());
                Log.d(TAG, "activity show" + C.activity4_1.toString());

                CameraConnectControl.getCameraConnectControlInstance().camConnect(C.currentCameraMac);
                C.isCameraupgrade = false;
            }

            isTrue = true;
        }
        catch(Exception e)
        {
            // Any exception while building the dialog still starts the connection and clears the
            // upgrade flag.
            CameraConnectControl.getCameraConnectControlInstance().camConnect(C.currentCameraMac);
            C.isCameraupgrade = false;
        }

        return isTrue;
    }

    /**
     * Shows a notice that can be cancelled. It returns false and logs the message when building or
     * showing it throws.
     */
    public boolean showUSBDialog()
    {
        Log.d(TAG, "showUSBDialog()");

        boolean isTrue = false;

        try
        {
            usbStorageDialog = new AlertDialog.Builder(C.activity4_1)
                .setMessage(C.activity4_1.getResources().getString(R.string.usb_storage_alert))
                .setPositiveButton(C.activity4_1.getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();// 关闭dialog
                        }
                    }).create();// 创建

            usbStorageDialog.setCanceledOnTouchOutside(true);
            usbStorageDialog.setCancelable(true);

            usbStorageDialog.show();

            isTrue = true;
        }
        catch(Exception e)
        {
            isTrue = false;

            e.printStackTrace();

            Log.e(TAG, "usbStorageDialog Exception: " + e.getMessage());
        }

        return isTrue;
    }

    /**
     * Closes the current connection, then opens the prepare screen when a USB accessory is found,
     * passing its camera model. Otherwise it opens the add-camera screen with typeError "0".
     */
    private void addCamera()
    {
        closeCameraConnect();

        boolean isFoundUSB = USBConnectCamera.getUsbConnectCameraInstance().searchUSBAccessory();
        if(isFoundUSB)
        {
            Log.d(TAG, "监测到摄像头");

            Intent intent5_2_1 = new Intent();
            intent5_2_1.setClass(this, Act5_2_1_Prepare.class);
            // 增加额外参数cameraModel
            intent5_2_1.putExtra("cameraModel", USBConnectCamera.currentCameraModel);
            Log.d(TAG, "USBConnectCamera.currentCameraModel====>>" + USBConnectCamera.currentCameraModel);

            startActivity(intent5_2_1);
        }
        else
        {
            Log.d(TAG, "没有监测到摄像头");

            Intent intent5_2 = new Intent();
            intent5_2.setClass(this, Act5_2_AddCamera.class);
            intent5_2.putExtra("typeError", "0");

            startActivity(intent5_2);
        }
    }

    @Override
    protected void onPause()
    {
        Log.d(TAG, "===onPause=====");

        super.onPause();
    }

    /**
     * Static, so it can run without an instance. It disconnects, cancels the pending connect,
     * closes the alive, audio, send-alive and video timers, clears the connection flags, stops
     * local audio and speak, and drops the last frame.
     */
    public static void closeCameraConnect()
    {
        Log.d(TAG + "closeCameraConnect", "==========begin============");

        C.iCameraOperator.disconnectCamera();
        C.homePage = null;

        CameraConnectControl.getCameraConnectControlInstance().camConnectCancle();

        TimerClass.getTimerInstance().closeAliveMonitor();

        TimerClass.getTimerInstance().closeAudioMonitor();

        TimerClass.getTimerInstance().closeSendAlive();

        TimerClass.getTimerInstance().closeVideoMonitor();

        C.isReconnectCamera = false;
        C.isReceiveData = false;
        C.isConnectSuccess = false;

        // Local audio and speak are stopped without any camera request, because the camera was
        // already disconnected above.
        if(C.audioStat)
        {
            AudioDataProcess.getAudioDataProcessInstance().stop();
            C.audioStat = false;
            flag_audio = true;
        }

        if(C.speakStat)
        {
            SpeakDataProcess.getSpeakDataProcessInstance().stop();
            C.speakStat = false;
            flag_intercom = true;
        }

        // The last frame is dropped, so the preview falls back to the cached file or the
        // placeholder image.
        C.lastBitmap = null;

        Log.d(TAG + "closeCameraConnect", "==========end============");

    }

    /**
     * Receives the sleep-upload reply. Only what 30430 is examined: arg1 1 is success, and any
     * other value shows msg.obj followed by the failure text.
     */
    Handler sleepHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 30430)
            {
                Toast toast;
                switch (msg.arg1)
                {
                    case 1:
                        Log.d(TAG + ":sleepHandler", "成功上传睡眠记录");
                        break;
                    default:
                        toast = Toast.makeText(Act4_1_Homepage.this, (String)msg.obj
                            + getResources().getString(R.string.failed), 1);
                        toast.show();
                        break;
                }
            }

            // The screen is restored whatever the reply was, so a failed upload still leaves night
            // mode.
            quitNigth();
            dismissPopwindow();

        }
    };
}
