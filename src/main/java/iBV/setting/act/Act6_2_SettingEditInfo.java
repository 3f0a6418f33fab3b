/*
 * Lets the signed-in user edit a nickname, a baby birthday picked on three wheels, and a head
 * picture taken by camera or chosen from the gallery, then saves them to a server and to the local
 * user database. On start it shows the database copy, then asks the server for the latest profile
 * and birthday through act6_2_SettingProfileModel, whose replies come back as Messages to handler
 * and chain into the next request. Saving runs a similar chain: profile update, then add or update
 * of the birthday, then a local database write and a return to Act6_1_Setting. Edits made before
 * the camera opens are stashed in static fields of C so onCreate can restore them instead of
 * reloading, and goToPage6_1 clears them. Picture files pass through tempFile and cropFile in the
 * cache folder.
 */
package iBV.setting.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.ImageProcess;
import andon.common.Log;
import andon.common.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import iBV.database.DB_UserInfo;
import iBV.database.DataBaseOperator;
import iBV.database.UserInfo;
import iBV.login.model.Act2_2_1_RegistrationInfoModel;
import iBV.setting.model.Act6_2_SettingProfileModel;
import iBV.wheelView.NumericWheelAdapter;
import iBV.wheelView.OnWheelScrollListener;
import iBV.wheelView.StringWheelAdapter;
import iBV.wheelView.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @abstract: 编辑信息界面
 */
public class Act6_2_SettingEditInfo extends ControlActivity
{
	
	private static String TAG = "Act6_2_SettingEditInfo:";
	private Button btn_title_setting_edit_info_left;//左侧按钮
	private Button btn_title_setting_edit_info_right;//右侧按钮
	private ImageView iv_setting_edit_info_head;//头像控件
	private EditText et_setting_edit_info_birthday;//生日编辑框
	private EditText et_setting_edit_info_name;//昵称编辑框
	/**
	 * Holds the three date wheels; it is visible only while the birthday box has focus.
	 */
	private LinearLayout ll_wheelview;
	private LinearLayout ll_title_bg;
	private ProgressDialog progressDialog;//进度条
	/************头像获取和设置***************/
	private View takePictureView;//头像获取视图
	private Button btn_popup_friends_revise_choose;
	private Button btn_popup_friends_revise_takePhoto;
	private Button btn_popup_friends_revise_cancel;
	private PopupWindow mPopupWindow;
	/**
	 * Transparent drawable used as the background of every popup; built once in onCreate.
	 */
	private ColorDrawable dw;
	/**
	 * True between the start and the end of a wheel scroll.
	 */
	protected boolean timeScrolled = false;
	/**
	 * Square size of the head picture, used both as the crop output size and as the target size in
	 * getCropBitmap.
	 */
	private static int PIC_WIDTH = 100;
	private static int PIC_HEIGHT = 100;
	/******宝贝生日设置*****************/
	private String[] monthValues = {"Jan", "Feb", "Mar", "Apr","May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	private String default_date_pattern = "MMM,dd yyyy";
	private WheelView month;
	private WheelView year;
	private WheelView day;
	/**
	 * Month list used when the current year is selected; each refill writes only slots 0 through
	 * the allowed month.
	 */
	private String[] curMonthValues = new String[12];
	/**
	 * Selected date as year-month-day without zero padding, e.g. 2014-3-5; rebuilt by showDate and
	 * turned into seconds on save.
	 */
	private String birthday_show;
	/********输入法管理器       *****************/
	private InputMethodManager imm;
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the camera, gallery
	 * and crop results apart by them.
	 */
	private final int TAKE_PHOTO_WITH_DATA = 1;//启动相机拍照设置
	private final int PHOTO_PICKED_WITH_DATA = 2;//调系统图库
	private static final int PHOTO_CROP = 4;
	private final int RESIZE_REQUEST_CODE = 3;
	private String userNickName;//用户输入昵称
	/**
	 * Birthday as decimal seconds since the epoch, filled from the wheels on save or from the
	 * server reply; updateTextView multiplies it by 1000 to get milliseconds.
	 */
	private String birthday = "";//用户选择的日期
	private String picStr = "0";//待上传的头像的base64（调用网络接口）
	private boolean isEditPic = false;//判断是否编辑头像，去掉默认的onFocus弹窗
	/**
	 * Set on save when the profile request must be sent; while false, editUserProfile goes
	 * straight to the birthday step.
	 */
	private boolean isUserProfileModify = false;
	private DB_UserInfo localUserInfo = null;//保存userInfo信息,app启动时从本地数据库获取
	/**
	 * Profile from the last successful server reply; its name is compared with the typed nickname
	 * to detect a change.
	 */
	private UserInfo latestUserProfile = new UserInfo();
	/**
	 * Set when the birthday download fails with arg2 234; isModifyBirthday then picks the add
	 * path.
	 */
	private boolean hasNoBaby =false;
	/**
	 * Birthday action read by updateBabyBirthday: 0 adds, 1 updates, 2 only saves locally.
	 */
	private int isBabyBirthdayModify = 0;
	/**
	 * Latest cropped head picture; encoded into picStr when saving.
	 */
	private Bitmap pic = null;
	
	private Act6_2_SettingProfileModel act6_2_SettingProfileModel = new Act6_2_SettingProfileModel();//网络请求模型类
	private Act2_2_1_RegistrationInfoModel act2_2_1_RegistrationInfoModel = new Act2_2_1_RegistrationInfoModel();//宝贝Model
	
	/**
	 * Builds the views, then in portrait either restores the edits stashed before a camera shot or
	 * loads the profile; in landscape neither branch runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG + "onCreate" , "==============================");
		super.onCreate(savedInstanceState);
		//隐藏系统自己带的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		setContentView(R.layout.setting_edit_info);
		//加入该Activity的列表，可以一次性结束程序
		 putAndRemove(Act6_2_SettingEditInfo.this);
		String info = "Product Model: "
		       + Build.MODEL
		       + "," + Build.VERSION.SDK
		       + "," + Build.VERSION.RELEASE;
		Log.d("====手机型号===============", info);
		// Alpha 0 makes this drawable fully transparent.
		dw = new ColorDrawable(0);
		imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// init must come first, since both branches below write into its views and wheels.
		init();
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){ 
			Log.d("竖屏" , "竖屏=================================");
			// The flag is set when the camera returns a shot; the edits stashed before launching
			// it are put back here instead of reloading, so an activity created again keeps them.
			if(C.setting_profile_isTakePhoto ){
				Log.d("缓存头像存在","88888888888888888888");
				// Wheels are restored only for a stashed state above 0, i.e. 1 or 2 from
				// isModifyBirthday; with 0 or the -1 set by goToPage6_1 they keep their initial
				// setup.
				if(C.setting_profile_isModifyBirthday>0){
					birthday_show = C.setting_profile_babyBirthday;//生日按照日期换算成GMT时的显示值
					SetDateByWheel(C.setting_profile_babyBirthday);
					initWheelScroll();	
				}
				et_setting_edit_info_name.setText(C.setting_profile_userName);
				userNickName = C.setting_profile_userName;
				
				// localUserInfo is reloaded here because setLocalUserInfo writes through it later.
				String currentUserName = C.currentUserName;//从常量类获取当前用户名
				if(currentUserName!=null && !"".equals(currentUserName) ){
					DataBaseOperator dataBaseOperator = new DataBaseOperator(this);
					localUserInfo = dataBaseOperator.getCurrentUserInfo(currentUserName);
				}
				
			}else{
				initUserProfile();
			}
			
		} 
	}
	
	/**
	 * Every exit goes through here: picture files are deleted and the C stash is reset so the next
	 * onCreate loads from the database, then Act6_1_Setting starts and this activity finishes.
	 */
	private void goToPage6_1(){
		if (tempFile.exists()) {  
            tempFile.delete();  
        }  
		if(cropFile.exists()){
			cropFile.delete();
		}
		//返回前，清空缓存文件信息
    	C.setting_profile_babyBirthday="";//生日按照日期换算成GMT时的显示值
    	// -1 is below every value isModifyBirthday returns, so the >0 test in onCreate fails.
    	C.setting_profile_isModifyBirthday=-1;
    	C.setting_profile_isTakePhoto=false;
    	C.setting_profile_userName="";
		Intent intent6_1 = new Intent(Act6_2_SettingEditInfo.this,Act6_1_Setting.class);
		this.startActivityForResult(intent6_1,6); 
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);  
		this.finish();//关闭该界面
	}
	
	
	
	//初始化各控件
	private void init()
	{
		btn_title_setting_edit_info_left = (Button) this.findViewById(R.id.btn_title_setting_edit_info_left);
		btn_title_setting_edit_info_left.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				 //返回设置界面
				goToPage6_1();
				
			}
			
		});
		btn_title_setting_edit_info_right = (Button) this.findViewById(R.id.btn_title_setting_edit_info_right);
		btn_title_setting_edit_info_right.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				Log.d(TAG + "btn_title_setting_edit_info_left_right onclick" , "page6.2 右侧按钮被点击");
				// Nickname and birthday are read at tap time so the checks below see the current
				// input.
				userNickName = et_setting_edit_info_name.getText().toString();
				// With no selected date, birthday keeps its previous value.
				if(birthday_show!=null && !"".equals(birthday_show)){
					// Example: 2014-3-5 becomes "2014-3-5 00:00:01"; the C.getTS result divided by
					// 1000 is kept as a decimal string, matching how birthday is read back as
					// seconds elsewhere.
					Long babyBirthday = C.getTS(birthday_show+" 00:00:01")/1000 ;
					birthday = babyBirthday.toString();
				}
				
				if(verifyUserProfile() ){//验证当前编辑框中信息正确性
					// Without a camera shot, a new picture (case 0) sends the picture, and a
					// nickname change (case 1) sends the profile only; case 2 leaves
					// isUserProfileModify as it was.
					if(!C.setting_profile_isTakePhoto){
						switch(isModifyUserInfo()){
						case 0:picStr = ImageProcess.PicPathToBase64(pic);
						isUserProfileModify = true;
							break;//头像信息修改
						case 1:{isUserProfileModify = true;}//其他信息修改
							break;
						case 2:break;//信息未修改
						}
						isBabyBirthdayModify = isModifyBirthday();//验证生日
					}else{
						// After a camera shot the picture is always sent, and the birthday state
						// stashed before the camera opened decides between add (0) and update (any
						// other value, 2 included).
						picStr = ImageProcess.PicPathToBase64(pic);
						isUserProfileModify = true;
						if(C.setting_profile_isModifyBirthday==0){
							isBabyBirthdayModify = 0;
						}else{
							isBabyBirthdayModify = 1;
						}
						
					}
					// Shows the saving dialog and starts the request chain that handler finishes.
					editUserProfile();//提交用户修改后的信息至服务器
				}
				
			}
			
		});
		
		iv_setting_edit_info_head = (ImageView) this.findViewById(R.id.iv_setting_edit_info_head);
		// Focus and click both open the picture popup unless one is already showing; each opening
		// inflates a new popup view and rebinds its buttons.
		iv_setting_edit_info_head.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){//获取焦点
					Log.d("头像获取焦点" , "====================="+mPopupWindow);
					if(mPopupWindow != null)
					{
						if(!mPopupWindow.isShowing()){
							takePictureView = showPopupWindow(R.layout.popup_friends_revise);
							initMPopWindowButtons();
							/*1.显示弹窗*//*2.弹窗设置*/
						}
					}else{
						
						takePictureView = showPopupWindow(R.layout.popup_friends_revise);
						initMPopWindowButtons();
					}
				}else{
					Log.d("头像shiqu焦点", "====================");
				}
			}
		});
		iv_setting_edit_info_head.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Log.d(TAG + "iv_setting_edit_info_head onclikd" , "点击头像");
				
				if(mPopupWindow != null)
				{
					if(!mPopupWindow.isShowing()){
						takePictureView = showPopupWindow(R.layout.popup_friends_revise);
						initMPopWindowButtons();
						/*1.显示弹窗*//*2.弹窗设置*/
					}
				}else{
					
					takePictureView = showPopupWindow(R.layout.popup_friends_revise);
					initMPopWindowButtons();
				}
				
			}
			
		});
		
		ll_wheelview = (LinearLayout) this.findViewById(R.id.ll_wheelview);
		et_setting_edit_info_birthday = (EditText) this.findViewById(R.id.et_setting_edit_info_birthday);
		// TYPE_NULL keeps the soft keyboard away; the date comes only from the wheels.
		et_setting_edit_info_birthday.setInputType(InputType.TYPE_NULL);
		et_setting_edit_info_birthday.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the wheels appear and the current wheel date is written into
				// the box; on losing focus they are hidden.
				if(!et_setting_edit_info_birthday.hasFocus())
				{
					Log.d(TAG+"et_setting_edit_info_birthday onFocusChange" , "生日输入框失去焦点");
					  ll_wheelview.setVisibility(View.INVISIBLE);
				}
				else 
				{
					Log.d(TAG+"et_setting_edit_info_birthday onFocusChange" , "生日输入框获得焦点");
					ll_wheelview.setVisibility(View.VISIBLE);
					showDate();
				}
			}
			
		});
		
		et_setting_edit_info_name = (EditText) this.findViewById(R.id.et_setting_edit_info_name);
		et_setting_edit_info_name.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Log.d("昵称获得取焦点" , "==========================>>");
		            imm.showSoftInput(v,  0);	
				}
				else{
					Log.d("昵称失去取焦点" , "==========================>>");
		            imm.hideSoftInputFromWindow(et_setting_edit_info_name.getWindowToken(), 0); 
				}
			}
		});
		//初始化日期选择框
		invalidateDateWheel();
		
	}
	
	/**
	 * @在指定位置弹窗
	 */
	private View showPopupWindow(int layout)
	{
		// Each call builds a new PopupWindow and overwrites mPopupWindow, so only the latest one
		// can be dismissed through the field.
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View view = inflater.inflate(layout, null);
		  mPopupWindow = new PopupWindow(
	                view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);  
	        
	        mPopupWindow.setFocusable(true);
	        mPopupWindow.setTouchable(true);
	        mPopupWindow.setOutsideTouchable(true);
	        // With a background drawable set, the focusable popup can be closed by touches outside
	        // it.
	        mPopupWindow.setBackgroundDrawable(dw);
	        mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	        
		// initMPopWindowButtons needs the returned view to find the buttons.
		return view;
	}

	
	/**
	 * @方法说明：
	 * <pre>
	 * 	生日选择框初始化
	 * </pre>
	 */
	public void invalidateDateWheel() {
		/**
		 * @用户生日输入框月、日、年
		 */
		Log.d(TAG+ "invalidateDateWheel start" , "初始化日期滚轮开始");
		// A wheel index maps to a value by offset: month index + 1, day index + 1, year index +
		// 1970.
		month = (WheelView) this.findViewById(R.id.wv_registration_info_month);
		day = (WheelView) this.findViewById(R.id.wv_registration_info_day);
		year = (WheelView) this.findViewById(R.id.wv_registration_info_year);
			
		// One listener serves all three wheels; when any scroll ends, the ranges are refit to the
		// new selection before the box is refreshed.
		OnWheelScrollListener listener = new OnWheelScrollListener(){
				public void onScrollingStarted(WheelView wheel){
					timeScrolled = true;
				}
				public void onScrollingFinished(WheelView wheel){		
					initWheelScroll();
					timeScrolled = false;
					showDate();
				}
		};
		day.addScrollingListener(listener);
		month.addScrollingListener(listener);
		year.addScrollingListener(listener);
			
		month.setLabel("");
		month.setCyclic(false);
        month.setAdapter(new StringWheelAdapter(monthValues));		
		day.setLabel("");
		day.setCyclic(false);
		//设置日滚轴
		day.setAdapter(new NumericWheelAdapter(1, 31,"%02d"));
		Calendar c = Calendar.getInstance(); 
		int curyear = c.get(Calendar.YEAR);
		// Years run from 1970 to the current year, so index 0 is 1970.
		year.setAdapter(new NumericWheelAdapter(1970, curyear,"%04d"));
		year.setLabel("");
		year.setCyclic(false);
	}//end of invalidateDateWheel 
	
	
	/**
	 * @方法说明：
	 * <pre>
	 * 	设置日期滚轮显示值
	 * </pre>
	 */
    //设置滚轴信息
	public void SetDateByWheel(String date_to_show){
		// Null or empty input selects today: years up to now, months Jan through the current
		// month, days 1 through today, each wheel on its last item.
		Log.d(TAG+ "SetDateByWheel start" , "设置滚轮默认日期："+date_to_show);
			if(date_to_show==null || "".equals(date_to_show)){
		Calendar c = Calendar.getInstance(); 
		int curyear = c.get(Calendar.YEAR);
		int curmonth = c.get(Calendar.MONTH);
		int curDay = c.get(Calendar.DAY_OF_MONTH);
		year.setAdapter(new NumericWheelAdapter(1970, curyear,"%04d"));
		Log.d("curyear",curyear + "===");
		year.setCurrentItem(curyear-1970);
		
		// Example: in March curmonth is 2, so slots 0 to 2 get Jan, Feb and Mar.
		for(int i = 0;i<=curmonth;i++){
			curMonthValues[i]=monthValues[i];
		}
		month.setAdapter(new StringWheelAdapter(curMonthValues));
		
		month.setCurrentItem(curmonth);
			
		day.setAdapter(new NumericWheelAdapter(1,curDay,"%02d"));
		day.setCurrentItem(curDay-1);
			}else{
				month.setAdapter(new StringWheelAdapter(monthValues));
				day.setAdapter(new NumericWheelAdapter(1, 31,"%02d"));
				// Non-empty input must be year-month-day with numeric parts, e.g. 2014-03-05 gives
				// day index 4, month index 2 and year index 44; other shapes throw.
				String[] dateString = date_to_show.split("-");

			
				day.setCurrentItem(Integer.parseInt(dateString[2])-1);
				month.setCurrentItem(Integer.parseInt(dateString[1])-1);
				year.setCurrentItem(Integer.parseInt(dateString[0])-1970);
				// Writes the restored date into the birthday box and birthday_show.
				showDate();
			
			}
	}
	
	/**
	 * @方法说明：
	 * <pre>
	 * 	滚轮动态设置
	 * </pre>
	 */
	public void initWheelScroll(){
            // Refits the month and day wheels to the selected year and month so no future date and
            // no day past the end of a month can be picked.
            Calendar c = Calendar.getInstance();
                             int curday = c.get(Calendar.DAY_OF_MONTH);
                             int curmonth = c.get(Calendar.MONTH);
                             int curyear = c.get(Calendar.YEAR);
      	Log.d("year.getCurrentItem()", year.getCurrentItem()+"");
      	Log.d("month.getCurrentItem()", month.getCurrentItem()+"");
      	Log.d("day.getCurrentItem()", day.getCurrentItem()+"");
           
    	// In the current year the month list covers Jan up to the lower of today's month and the
    	// selection, and the selection is clamped to today's month.
    	if(year.getCurrentItem()==curyear-1970){
    		int monthCount = curmonth;
    		if(month.getCurrentItem()>curmonth)
    			monthCount = curmonth;
    		else 
    			monthCount = month.getCurrentItem();
    		for(int i=0;i<=monthCount;i++){
    			curMonthValues[i] = monthValues[i];
    		}
    		month.setAdapter(new StringWheelAdapter(curMonthValues));
    		month.setCurrentItem(month.getCurrentItem()>curmonth?curmonth:month.getCurrentItem());
    	}else{
    		month.setAdapter(new StringWheelAdapter(monthValues));
    	}
    	Log.d("month.getCurrentItem", month.getCurrentItem()+"");                

     	// Months are zero-based: 0, 2, 4, 6, 7, 9 and 11 have 31 days, 3, 5, 8 and 10 have 30, and
     	// 1 is February.
     	switch(month.getCurrentItem()){
    		case 0:
    		case 2:
    		case 4:
    		case 6:
    		case 7:
    		case 9:
    		case 11:
    			day.setAdapter(new NumericWheelAdapter(1, 31,"%02d"));
    			// Only when year and month are today's is the day list cut to today, e.g. on June
    			// 15 the days become 1 to 15 and a chosen day 20 drops to index 14.
    			if(year.getCurrentItem()!=(curyear-1970)||curmonth!=month.getCurrentItem());
    			else{
    				day.setAdapter(new NumericWheelAdapter(1, curday,"%02d"));
    				day.setCurrentItem(day.getCurrentItem()>curday-1?curday-1:day.getCurrentItem());
    			}
    		break;
    		case 3:
    		case 5:
    		case 8:
    		case 10:
    			day.setAdapter(new NumericWheelAdapter(1, 30,"%02d"));
    			// Clamping keeps a day-31 pick inside a 30-day month, e.g. index 30 becomes 29.
    			day.setCurrentItem(day.getCurrentItem()>29?29:day.getCurrentItem());
    			if(year.getCurrentItem()!=(curyear-1970)||curmonth!=month.getCurrentItem());
    			else{
    				day.setAdapter(new NumericWheelAdapter(1, curday,"%02d"));
    				day.setCurrentItem(day.getCurrentItem()>curday-1?curday-1:day.getCurrentItem());
    			}
    		break;
    		case 1:
    			// Every year divisible by 4 gets 29 days here, e.g. 2012 at year index 42.
    			if((year.getCurrentItem()+1970)%4==0){
    				day.setAdapter(new NumericWheelAdapter(1, 29,"%02d"));
    				day.setCurrentItem(day.getCurrentItem()>28?28:day.getCurrentItem());
    			}
    			else{
    				day.setAdapter(new NumericWheelAdapter(1, 28,"%02d"));
    				day.setCurrentItem(day.getCurrentItem()>27?27:day.getCurrentItem());
    			}
    			if(year.getCurrentItem()!=(curyear-1970)||curmonth!=month.getCurrentItem());
    			else{
    				day.setAdapter(new NumericWheelAdapter(1, curday,"%02d"));
    				day.setCurrentItem(day.getCurrentItem()>curday-1?curday-1:day.getCurrentItem());
    			}
    		break;
    	}     	     	 	            
    }
	
	
	/**
	 * @方法说明：
	 * <pre>
	 * 显示选择的日期
	 * </pre>
	 */
	public void showDate(){
		// Builds birthday_show from the wheels and shows it in English, e.g. indexes 44, 2 and 4
		// give 2014-3-5 and "Mar 05, 2014"; the yyyy-MM-dd parser accepts the unpadded month and
		// day.
		Log.d("showDate", "start   show Date");
		 int year_to_show = year.getCurrentItem()+1970;
		 int month_to_show = month.getCurrentItem()+1;
		 int day_to_show = day.getCurrentItem()+1;
		 birthday_show = year_to_show+"-"+month_to_show+"-"+day_to_show;//用来显示账户生日
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		  SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy",
		    Locale.ENGLISH);

		  Date showDate = null;
		  try {
		   showDate = sdf.parse(birthday_show);
		  } catch (ParseException e) {
		   e.printStackTrace();
		  }
		 et_setting_edit_info_birthday.setText(sdf1.format(showDate));
	}
	
	
	
	/**
	 * @从系统图库选择头像
	 */
	private void pickPhotoFromGallery() {
		// The result comes back under PHOTO_PICKED_WITH_DATA with the picked image's Uri in data.
		try{
	        Intent intent = new Intent(Intent.ACTION_PICK);
	        intent.setType("image/*");
	        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		}catch(Exception e){
			Log.d("从图库选择头像出现异常", "从图库选择头像出现异常!!!!"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	  /**
	   * Holds the camera's full image, or the thumbnail written by getCameraPath; deleted by
	   * goToPage6_1.
	   */
	  File tempFile = new File(new File(C.cache_Path),  
              "temp_head_pic.png");
	  
	  /**
	   * Crop output target that getCropBitmap reads; deleted by goToPage6_1.
	   */
	  File cropFile = new File(new File(C.cache_Path),  
              "crop_head_pic.png");
	
	/**
	 * @从相机拍摄照片 
	 */
	private void pickPhotoFromCamera() {
		try{
		    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		    cameraIntent.putExtra("orientation", 0);
		    // Without EXTRA_OUTPUT the camera returns only a small bitmap in the result extras,
		    // which doCropPhoto then saves; with it, the full image goes to tempFile.
		    if(C.isSaveThumbnail()){
		    	Log.d("保存缩略图===》》", "=======保存缩略图======");
		    }else{
		    	Log.d("保存原始图===》》", "=======保存原图======");
		    	cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));    
		    }
		    startActivityForResult(cameraIntent, TAKE_PHOTO_WITH_DATA);
		}catch(Exception e){
			Log.d("拍照设置头像出现异常", "拍照选择头像出现异常!!!!"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * @返回信息
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        // A cancelled or failed picker leaves everything as it was.
        if (resultCode != RESULT_OK)
        {
            return;//结果码不是成功时直接返回
        }
        switch (requestCode) {
	        case TAKE_PHOTO_WITH_DATA:
	        	Log.d(TAG + "TAKE_PHOTO_WITH_DATA" , "============================");
	        	// Marks that a shot was taken, so onCreate and the save button use the stashed
	        	// edits.
	        	C.setting_profile_isTakePhoto=true;
	        	
	        	doCropPhoto(this,data);
	            break;
		    case PHOTO_PICKED_WITH_DATA:
		    	Log.d(TAG + "PHOTO_PICKED_WITH_DATA" , "==========================");
		    	doCropPhoto(this,data);
	            break;
	        case PHOTO_CROP:
	        	Log.d(TAG + "PHOTO_CROP" , "==========================data==>>"+data);
	        	// The crop result is read from cropFile; null means no readable picture and shows
	        	// an error toast.
	        	Bitmap bitmap = getCropBitmap(this,data);
	        	if(bitmap!=null){
	        		 showPic(bitmap);
	        	}else{
	        		Log.e(TAG + ":裁剪图片返回", " 照片为空");
					Toast.makeText(this, getResources().getString(R.string.userinfo_takephoneError),Toast.LENGTH_SHORT).show();
	        	}
	           
	            break;
		    default:break;
        }
    }
	
	/**
	 * Stores the picture for upload and sets isEditPic, which makes isModifyUserInfo report a
	 * picture change.
	 */
	private void showPic(Bitmap photo){
		Log.d(TAG + "showPic:", "begin");
	    pic = photo;
	    iv_setting_edit_info_head.setBackgroundDrawable(null);
    	iv_setting_edit_info_head.setImageBitmap(pic);
    	iv_setting_edit_info_head.postInvalidate();
	    isEditPic = true;//防止一进入就弹弹窗
		Log.d(TAG + "showPic:", "end");
	}
	
	/**
	 * Shows today on the wheels, then the database copy of nickname, picture and birthday, then
	 * asks the server for fresh data under a loading dialog that the reply chain closes.
	 */
	public void initUserProfile(){
		Log.d(TAG + "initUserProfile" , "start");
		 DataBaseOperator dataBaseOperator = new DataBaseOperator(this);
			//设置用户默认生日
		SetDateByWheel(null);
		
		String currentUserName = C.currentUserName;//从常量类获取当前用户名
		if(currentUserName!=null && !"".equals(currentUserName)){
			Log.d(TAG + " initUserProfile" , "currentUserName=="+currentUserName);
			localUserInfo = dataBaseOperator.getCurrentUserInfo(currentUserName);
			/**根据用户名从数据库中查询出其余信息（生日、昵称、头像）**/
			String userNickName = localUserInfo.getUserNickName();
			String photoStr = localUserInfo.getUserPhoto();
			String local_birthday = localUserInfo.getBabyBirthday();
			
			Log.d(TAG + "initUserProfile" , "userNickName=="+userNickName+",photoStr=="+photoStr+",birthday=="+local_birthday);
			/*****************************************显示昵称*************************************************************/
			if (userNickName != null && !"".equals(userNickName)) {
				et_setting_edit_info_name.setText(userNickName);//显示用户昵称
			}
			
			/*****************************************显示头像*************************************************************/
			if (photoStr != null && !"".equals(photoStr) && !"0".equals(photoStr)){
				// photoStr is the stored image path passed to ImageProcess.getImage; "0" counts as
				// no picture.
				Bitmap bitmap = ImageProcess.getImage(photoStr);
				if(bitmap!=null){
		    		iv_setting_edit_info_head.setBackgroundDrawable(null);
		    		iv_setting_edit_info_head.setImageBitmap(bitmap);
		    	}
			}
			
			/*****************************************显示生日*************************************************************/
			if(local_birthday!=null && !"".equals(local_birthday)){
				// The stored birthday is in seconds; times 1000 gives milliseconds, formatted as
				// yyyy-MM-dd for SetDateByWheel.
				Long dateLong = Long.parseLong(local_birthday);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(dateLong*1000);
				Date date=calendar.getTime();
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
				SetDateByWheel(df.format(date));
				
			}
		
		}
		// Refits the ranges to whichever date the branches above set.
		initWheelScroll();
		///////////////////////同时请求网络获取最新信息////////////////////////////////////////////////////////////////////
		progressDialog = ProgressDialog.show(Act6_2_SettingEditInfo.this, null, this.getResources().getString(R.string.loading));//弹出启动Dialog
		// The save path in editUserProfile calls the same method with the picture, the nickname
		// and 1L; handler tells the two flows apart by message code.
		act6_2_SettingProfileModel.updateUserInfoRequest(Act6_2_SettingEditInfo.this, handler, "", "", 1, 29, 0L);
	}
	
	/**
	 * 处理网络请求的返回结果
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG + "handlerMessage" , "start");
			// On load, the profile reply (20030) starts the birthday download, whose reply (40290)
			// leads to setLocalUserInfo(0); on save, the profile reply (40030) leads to
			// updateBabyBirthday, and the add or edit reply (40270, 40280) saves locally and
			// leaves.
			if(msg!=null){
				if (msg.what == 20030) {//用户信息请求返回
					getUpdatedUserInfo(msg);
					if(msg.arg1 == 1){
				    	act6_2_SettingProfileModel.downloadBabyBirthdayRequest(Act6_2_SettingEditInfo.this, handler);
				    }
				}
				else if(msg.what == 40290){//下载宝贝生日请求
					getBabyBirthday(msg);
					
					// A missing baby (arg2 234) still continues, so the profile and picture are
					// saved and shown.
					if(msg.arg1 == 1||msg.arg2==234){
						setLocalUserInfo(0);
					}
				}
				
				else if(msg.what == 40030){//接收更新用户信息，为了保存在本地
					getUpdatedUserInfo(msg);
					if(msg.arg1 == 1){
						updateBabyBirthday();
					}
				}
				else if(msg.what == 40280){//修改宝贝生日
					editBabyBirthday(msg);
					if(msg.arg1 == 1){
						setLocalUserInfo(1);
						// The dialog here is the saving one opened by editUserProfile.
						progressDialog.dismiss();
						goToPage6_1();
					}
				}
				else if(msg.what == 40270){//添加宝贝生日
					addBabyBirthday(msg);
					if(msg.arg1 == 1){
						setLocalUserInfo(1);
						progressDialog.dismiss();
						goToPage6_1();
					}
				}
			}
		}
		
	};
	
	
	/**
	 * arg1 1 carries the UserInfo in obj; 2 carries text plus a code that the model turns into a
	 * message; any other value carries text only. Only the failure branches close the dialog, so
	 * on success it stays open for the next step.
	 */
	private void getUpdatedUserInfo(Message message){
		Log.d(TAG + " getUpdatedUserInfo" , "start");
		Log.d(TAG + "getUpdatedUserInfo" , "message.arg1=="+message.arg1+",message.arg2=="+message.arg2);
		
		String errorMsg = "";
		switch (message.arg1){
		case 1:
			latestUserProfile = (UserInfo) message.obj;
			if(latestUserProfile!=null){
				Log.d(TAG + "getUpdatedUserInfo" , "latestUserProfile !=null***********************");
			}
			break;
		case 2:errorMsg += (String) message.obj + ":" + act6_2_SettingProfileModel.updateUserInfoRetMsg(this, message.arg2);
				progressDialog.dismiss();
				Toast.makeText(Act6_2_SettingEditInfo.this, errorMsg, Toast.LENGTH_LONG).show();
			break;
		default:
			progressDialog.dismiss();
			Toast.makeText(Act6_2_SettingEditInfo.this, (String) message.obj, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * On arg1 1 obj is the birthday as seconds text and replaces birthday; arg1 2 with arg2 234
	 * only sets hasNoBaby and keeps the dialog open.
	 */
	private void getBabyBirthday(Message message)
	{
		Log.d(TAG + "GetBabyBirthday" , "start");
		Log.d(TAG + "GetBabyBirthday" , "message.arg1=="+message.arg1+",message.arg2=="+message.arg2+",message.obj=="+message.obj.toString());
		
		String errorMsg ="";
		switch(message.arg1)
		{
		case 1:
			birthday = (String)message.obj;
			break;
		case 2:
			if(message.arg2 == 234){
				hasNoBaby = true;
			}else{
				errorMsg += (String)message.obj + ":" + act6_2_SettingProfileModel.downLoadBabyRetMsg(this, message.arg2);
				progressDialog.dismiss();
				Toast.makeText(Act6_2_SettingEditInfo.this, errorMsg, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			progressDialog.dismiss();
			Toast.makeText(Act6_2_SettingEditInfo.this, (String)message.obj, Toast.LENGTH_LONG).show();
		}
	
		
	}
	
	
	/**
	 * flag 0 is the load path: the server picture is fetched for display through imageHanlder,
	 * which then refreshes and closes the dialog. flag 1 is the save path: the picture is
	 * downloaded to disk only if a new one was chosen. In both, the stored photo path becomes
	 * C.image_Path plus a name derived from the user name and ".png", and the record is written
	 * back to the database.
	 */
	private void setLocalUserInfo(int flag){
		Log.d(TAG + "setLocalUserInfo" , "start");
		if(latestUserProfile!=null){
			Log.d(TAG + "setLocalUserInfo" , "latestUserProfile !=null***********************");
			String userPic = latestUserProfile.getPic();
			if(userPic!=null && !"".equals(userPic)){
				String imageName = C.getImageNameByUserName(C.currentUserName)+".png";
				String localPicPath = C.image_Path+imageName;
				
				localUserInfo.setUserPhoto(localPicPath);//更新本地头像路径
				
				if(flag==0){//获取头像
					act6_2_SettingProfileModel.downHeadPic(userPic,imageHanlder);
				}else{//保存头像到本地
					if(isEditPic){
					act6_2_SettingProfileModel.downloadAndSaveHeandPic(userPic,imageName);
					}
				}
			}
			
			if(latestUserProfile.getName()!=null && !"".equals(latestUserProfile.getName())){
				localUserInfo.setUserNickName(latestUserProfile.getName());
			}
			
		}
		// An empty birthday still overwrites the stored one; only null is skipped.
		if(birthday!=null){
			localUserInfo.setBabyBirthday(birthday);
		}
		
		/**更新用户信息包括头像保存到数据库**/
		 DataBaseOperator dataBaseOperator = new DataBaseOperator(Act6_2_SettingEditInfo.this);
		 dataBaseOperator.setCurrentUserInfo(localUserInfo);
		 
		 //没有头像需要下载时，直接刷新界面
		 if(flag==0 && latestUserProfile!=null && !C.isStrNotNull(latestUserProfile.getPic())){
			 	updateTextView();
				progressDialog.dismiss();
		 }
	}
	
	/**
	 * Runs after downHeadPic; a null obj keeps the current picture but still refreshes the fields
	 * and closes the loading dialog.
	 */
	Handler imageHanlder = new Handler(){
		public void  handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg!=null && msg.obj!=null){
				Bitmap bitmap = (Bitmap) msg.obj;
				iv_setting_edit_info_head.setBackgroundDrawable(null);
				iv_setting_edit_info_head.setImageBitmap(bitmap);
			}
			updateTextView();
			progressDialog.dismiss();
		}
	
	};
	
	
	/**
	 * Moves the wheels to the server birthday (seconds times 1000 into a Calendar) and puts the
	 * saved nickname in the box; an empty birthday leaves the wheels alone.
	 */
	private void updateTextView(){
		Log.d(TAG + "updateView" , "start");
		
		if(birthday!=null && !"".equals(birthday)){
			Long dateLong = Long.parseLong(birthday);
			Log.d("dateLong=======",dateLong.toString());
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateLong*1000);
			Date date=calendar.getTime();
			
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
			SetDateByWheel(df.format(date));
			initWheelScroll();
		}
		
		
		if(localUserInfo.getUserNickName()!=null && !"".equals(localUserInfo.getUserNickName())){
			et_setting_edit_info_name.setText(localUserInfo.getUserNickName());//显示用户昵称
		}
		
	
	}
	
	
	private void updateBabyBirthday(){
		Log.d(TAG + "updateBabyBirthday" , "start   isBabyBirthdayModify== "+isBabyBirthdayModify);
		switch(isBabyBirthdayModify){
		case 0://添加宝贝生日
			// Case 0 with no birthday has nothing to add, so it saves locally and leaves like case
			// 2.
			if (birthday != null && !"".equals(birthday)) 
			{
				act2_2_1_RegistrationInfoModel.addBabyBirthdyRequest(Act6_2_SettingEditInfo.this, birthday, handler);
			}
			else// 用户的宝贝生日是空
			{
				//本地保存头像和信息，返回6_1
				setLocalUserInfo(1);
				progressDialog.dismiss();
				goToPage6_1();
			}
			break;
		case 1://修改宝贝生日
			// The reply reaches handler, which saves locally and leaves on success.
			act6_2_SettingProfileModel.updateBabyBirthdayRequest(birthday, Act6_2_SettingEditInfo.this, handler);
			break;
		case 2://生日未修改，保存本地信息后返回6_1
			setLocalUserInfo(1);
			progressDialog.dismiss();
			goToPage6_1();
			break;
		}
	}
	
	
	/**
	 * Handles only failures; success is followed up in handler.
	 */
	private void editBabyBirthday(Message message){
		Log.d(TAG + "editBabyBirthday" , "start");
		Log.d(TAG + "editBabyBirthday" , "message.arg1=="+message.arg1+",message.arg2=="+message.arg2);
		
		String errorMsg = "";
		
		switch(message.arg1)
		{
		case 1:
			break;
		case 2:
			errorMsg += (String)message.obj + ":" + act6_2_SettingProfileModel.updateBabyBirthdayRetMsg(Act6_2_SettingEditInfo.this, message.arg2);
			progressDialog.dismiss();
			Toast.makeText(Act6_2_SettingEditInfo.this, errorMsg, Toast.LENGTH_LONG).show();
			break;
		default:
			progressDialog.dismiss();
			Toast.makeText(Act6_2_SettingEditInfo.this, (String)message.obj, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Same pattern as editBabyBirthday, with the error text taken from the registration model.
	 */
	public void  addBabyBirthday(Message message){
		Log.d(TAG + "addBabyBirthday" , "start");
		Log.d(TAG + "addBabyBirthday" , "message.arg1=="+message.arg1+",message.arg2=="+message.arg2);
		
		String errorMsg = "";
		
		switch(message.arg1)
		{
		case 1:
			break;
		case 2:
			errorMsg += (String)message.obj + ":" + act2_2_1_RegistrationInfoModel.addBabyRetMsg(Act6_2_SettingEditInfo.this, message.arg2);
			progressDialog.dismiss();
			Toast.makeText(Act6_2_SettingEditInfo.this, errorMsg, Toast.LENGTH_LONG).show();
			break;
		default:
			progressDialog.dismiss();
			Toast.makeText(Act6_2_SettingEditInfo.this, (String)message.obj, Toast.LENGTH_LONG).show();
		};
	}
	
	
	
	/**
	 * @验证昵称是否完整
	 * 
	 */	
	private boolean verifyUserProfile()
	{
		// Accepts a nickname of 1 to 499 characters; anything else shows a toast and blocks the
		// save.
		Log.d(TAG + "verifyUserProfile" , "start");
		boolean flag = false;
		if(userNickName==null || "".equals(userNickName) ||userNickName.length()>=500)
    	{
    	Toast.makeText(Act6_2_SettingEditInfo.this,R.string.nickNameWrong,Toast.LENGTH_LONG).show();
    	}
    	else{
    		flag = true;
    	}
		
		Log.d(TAG + "verifyUserProfile" , "flag=="+flag);
		return flag;
		
	}
	
	/**
	 * @判断上传的信息是否更改过
	 * @return 0:头像信息修改，1其他信息修改，2：信息未修改
	 */
	private int isModifyUserInfo(){
		// A new picture wins over a name change: 0 whenever isEditPic is set; otherwise 2 if the
		// nickname equals the server name and 1 if not, e.g. a null server name gives 1.
		Log.d(TAG + "isModifyUserInfo" , "start");
		int isModify = 0;
		if(isEditPic){//whether pic is modify
			
		}else {
			if(userNickName.equals(latestUserProfile.getName())){// whether userProfile is modify
				isModify =2;//信息未修改
			}else{//其他信息修改
				isModify = 1;
			}
		}
		Log.d(TAG + "isModifyUserInfo" , "isModify==="+isModify);
		return isModify;
	}
	
	/**
	 * @判断上传的生日信息是否更改过
	 * @return 0:原来没有生日，1其他信息修改，2：信息未修改
	 */
	private int isModifyBirthday(){
		// hasNoBaby forces 0 (add); otherwise an exact string match with the database birthday
		// gives 2, and anything else gives 1.
		Log.d(TAG + "isModifyBirthday" , "==================start=====================");
		int babyBirthdayState =0;
		if(hasNoBaby){
			babyBirthdayState =0;//原先宝贝生日为null
		}else{//有本地生日数据
			if(birthday.equals(localUserInfo.getBabyBirthday())){
				babyBirthdayState = 2;//信息未修改
			}
			else
			{
				babyBirthdayState =1;//第二种情况,信息修改过
			}
		}
		
		Log.d(TAG + "isModifyBirthday" , "babyBirthdayState==="+babyBirthdayState);
		return babyBirthdayState;
	}
	
	
	/**
	 * Opens the saving dialog that later steps close; with a profile change the profile request
	 * goes first and updateBabyBirthday follows its reply, otherwise the birthday step starts at
	 * once.
	 */
	private void editUserProfile(){
		Log.d(TAG + "editUserProfile" , "start");
		progressDialog = ProgressDialog.show(Act6_2_SettingEditInfo.this, null,  this.getResources().getString(R.string.saving));//弹出启动Dialog
		if(isUserProfileModify){
			Log.d("发送用户信息修改请求", "==========================");
			act6_2_SettingProfileModel.updateUserInfoRequest(Act6_2_SettingEditInfo.this, handler,picStr,userNickName,1,29,1L);
		}else{
			Log.d("用户信息没修改，仅仅修改宝贝了生日", "===================");
			updateBabyBirthday();
		}

		
	}
	
	
	@Override
	public void onBackPressed() {
		// Back leaves the same way as the left title button, clearing the stash and the picture
		// files.
		super.onBackPressed();
    	goToPage6_1();
    	
	}
	
	@Override
	protected void onDestroy() {
		Log.d("Act6-2" , "onDestroy() start");
		
		// The dialog and popup are closed so neither window outlives the activity.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
		
		super.onDestroy();
	};
	
	 /**
	  * Binds the buttons of the latest inflated popup, so takePictureView must be set by
	  * showPopupWindow first. Each button turns off the head view's focusability so its focus
	  * listener does not reopen the popup.
	  */
	 public void initMPopWindowButtons()
	    {
		 btn_popup_friends_revise_choose = (Button) takePictureView.findViewById(R.id.btn_popup_friends_revise_choose);
			btn_popup_friends_revise_choose.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					Log.d(TAG + "btn_popup_friends_revise_choose onclick" , "从图库选择头像");
					mPopupWindow.dismiss();
					iv_setting_edit_info_head.setFocusable(false);
					pickPhotoFromGallery();
					//1.关闭弹窗	//调用系统从图库选择相片
					
				}
				
			});
			
			btn_popup_friends_revise_takePhoto = (Button) takePictureView.findViewById(R.id.btn_popup_friends_revise_takePhoto);
			btn_popup_friends_revise_takePhoto.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					//用camera拍摄照片
					Log.d(TAG + "btn_popup_friends_revise_takePhoto onclik" , "拍摄头像");
					mPopupWindow.dismiss();
					//将拍照之前的编辑项保存在C.java静态类中
					/**保存用户本地输入的用户名、生日**/
					C.setting_profile_babyBirthday = birthday_show;//生日按照日期换算成GMT时的显示值
					C.setting_profile_userName = et_setting_edit_info_name.getText().toString();
					// The birthday state is taken only before the first shot; later shots keep
					// that value.
					if(!C.setting_profile_isTakePhoto){
						C.setting_profile_isModifyBirthday = isModifyBirthday();
					}
		        	Log.d("拍照前保存在C里的数据", "C.setting_profile_babyBirthday===>>"+C.setting_profile_babyBirthday+",C.setting_profile_isModifyBirthday=>"+C.setting_profile_isModifyBirthday+",C.setting_profile_userName==>"+C.setting_profile_userName);
		        	iv_setting_edit_info_head.setFocusable(false);
					pickPhotoFromCamera();
					//1.关闭弹窗	//调用相机拍照
					
				}
				
			});
			
			btn_popup_friends_revise_cancel = (Button) takePictureView.findViewById(R.id.btn_popup_friends_revise_cancel);
			btn_popup_friends_revise_cancel.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					Log.d(TAG + "btn_popup_friends_revise_cancel onclick" , "取消头像设置弹框");
					iv_setting_edit_info_head.setFocusable(false);
					mPopupWindow.dismiss();
					//1.关闭弹窗
					
				}
				
			});
	    }
	 
	    /**
	     * The source is chosen in order: a Uri in the result (gallery), else the camera thumbnail
	     * saved to tempFile, else the full image already in tempFile. The crop asks for a 1:1,
	     * 100x100 picture written to cropFile, with the result returning as PHOTO_CROP through the
	     * given activity.
	     */
	    public void doCropPhoto( Activity context,Intent data) {  
	    	 try {   
	            Log.d(TAG + "doCropPhoto" , "begin============data=>"+data);
	            Uri uri;
	            Uri url_camera = null;  
	            Uri cropUri = Uri.fromFile(cropFile) ;
	            if(data!=null&&data.getData()!=null){
	            	uri = data.getData();  
		        }else if(C.isSaveThumbnail()){
		        	Log.d("获取缩略图==》》", "======缩略图========");
		        	url_camera = Uri.fromFile(getCameraPath(data));	        	  
		        	uri = url_camera;
		        }else{
		        	Log.d("获取原始图==》》", "======原始图========");
		        	url_camera = Uri.fromFile(tempFile);	
		        	Log.d("原始图路径===》》", "=========="+url_camera);
		        	uri = url_camera;
		        }
	          
	              
	            Intent intent = new Intent("com.android.camera.action.CROP"); 
	            intent.setDataAndType(uri, "image/*");  
	            // crop为true是设置在开启的intent中设置显示的view可以剪裁  
	            intent.putExtra("crop", true); 
	          //剪裁后输出分辨率，该分辨率不能大于剪裁之前分辨率
	            intent.putExtra("aspectX", 1);  
	            intent.putExtra("aspectY", 1); 
	            intent.putExtra("outputX", PIC_WIDTH);  
	            intent.putExtra("outputY", PIC_HEIGHT); 
	            intent.putExtra("noFaceDetection", true);  
	           
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri); 
	            
	            context.startActivityForResult(intent, PHOTO_CROP);   
	        } catch (Exception e) {  
	        	Log.d("====e", e.getMessage());
	        	e.printStackTrace(); 
	        }  
	    }  
	    
	    /**
	     * Writes the thumbnail bitmap from the extras key "data" as JPEG at full quality into
	     * tempFile and returns that file.
	     */
	    private   File getCameraPath(Intent data){
	    	  Bitmap myBitmap = (Bitmap)data.getExtras().get("data"); 
	    	  FileOutputStream fos = null;
	    		try {
	    			fos = new FileOutputStream(tempFile);
	    		} catch (FileNotFoundException e) {
	    			e.printStackTrace();
	    		} 
	    		myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	    		return tempFile;
	    }
	    
	    /**
	     * Reads the crop output from cropFile rather than from data, returns null if it cannot be
	     * read, and passes the 100x100 target size to ImageProcess.uriToBitmap.
	     */
	    public Bitmap  getCropBitmap(Activity activity,Intent data){
	    	Log.d(TAG + "getCropBitmap" , "===========start===========");
		    Uri imageuri = Uri.fromFile(cropFile);
		    Bitmap result =null;
		    Log.d("data.getData()==>>", (data != null ? data.getData() : null)+"================");
		    if(imageuri == null)
		    {		    	 
		    	 String str = data.getAction();
		    	 imageuri = Uri.parse(str);
		    }
			try {
				Bitmap bitmap = MediaStore.Images.Media .getBitmap(getContentResolver(), imageuri);

				 result =  ImageProcess.uriToBitmap(getContentResolver(), bitmap, true, PIC_WIDTH,PIC_HEIGHT);
				 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

	    	return result;
	    }
	    
}
