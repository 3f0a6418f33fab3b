/*
 * Lets the user pick a birthday on three wheels (year, month, day), shows it in the text field,
 * and sends it through Act2_2_1_RegistrationInfoModel. Tapping the field shows the wheels and
 * calls SetDateByWheel, which fills them with today's date and calls showDate. showDate is what
 * sets the birthday string. Each scroll re-limits months and days so no date after today can be
 * picked, then calls showDate again. The Next button converts birthday to a timestamp and sends it
 * with handler; handler dismisses the progress dialog and either opens Act3_1_Synopsis or toasts
 * msg.obj.
 */
package iBV.login.act;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import iBV.camera.act.Act3_1_Synopsis;
import iBV.login.model.Act2_2_1_RegistrationInfoModel;
import iBV.wheelView.NumericWheelAdapter;
import iBV.wheelView.OnWheelScrollListener;
import iBV.wheelView.StringWheelAdapter;
import iBV.wheelView.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选择birthday界面(upload)
 */
public class Act2_2_1_RegistrationInfo extends ControlActivity {
	private Button btn_registration_info_next, btn_title_skip_registration_info;
	private ImageButton ibtn_registration_userHead;
	private EditText edt_registration_info_inputBirthday;
	private LinearLayout ll_regisrtation_info_wheelView;
	private ProgressDialog progressDialog;
	/**
	 * Holds "year-month-day" without zero padding, e.g. "2024-3-5". It stays null until showDate
	 * runs, so Next shows the error toast until the wheels have been opened.
	 */
	private String birthday;

	private final String TAG = "Act2_2_1_RegistrationInfo==>";
	// Scrolling flag
	protected boolean timeScrolled = false;
	private WheelView month;
	private WheelView day;
	private WheelView year;
	private String monthValues[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	/**
	 * Month names for the current year, filled only up to the current month index, so later slots
	 * stay null.
	 */
	private String curMonthValues[] = new String[12];
	private String default_date_pattern="MMM,dd yyyy";

	private Act2_2_1_RegistrationInfoModel act2_2_1_RegistrationInfoModel = new Act2_2_1_RegistrationInfoModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration_info);
		putAndRemove(this);
		Log.d("Act2_2_1_RegistrationInfo==>onCreate", "start");
		init();
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		Log.d("Act2_2_1_RegistrationInfo==>init", "start");
		btn_title_skip_registration_info = (Button) findViewById(R.id.btn_title_skip_registration_info);
		btn_title_skip_registration_info
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Skipping opens the same screen as a successful upload, without sending a
						// birthday.
						startActivityForResult(new Intent(
								Act2_2_1_RegistrationInfo.this,
								Act3_1_Synopsis.class), 3);
						finish();

					}
				});

		btn_registration_info_next = (Button) findViewById(R.id.btn_registration_info_next);
		btn_registration_info_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("Act2_2_1_RegistrationInfo==>btn_registration_info_next onclick", "start");
				// Guards against pressing Next before showDate has set birthday.
				if (birthday != null && !"".equals(birthday)) {
					progressDialog = ProgressDialog.show(
							Act2_2_1_RegistrationInfo.this, null, "");
					// Appends a time just after midnight to the date string; the value from
					// C.getTS is divided by 1000, and the model gets the result as a decimal
					// string.
					Long babyBirthday = C.getTS(birthday + " 00:00:01") / 1000;
					Log.d("Act2_2_1_RegistrationInfo==>btn_registration_info_next onclick", "babyBirthday="+babyBirthday);
					act2_2_1_RegistrationInfoModel.addBabyBirthdyRequest(
							Act2_2_1_RegistrationInfo.this,
							babyBirthday.toString(), handler);
				} else {
					Toast.makeText(Act2_2_1_RegistrationInfo.this,
							R.string.birthday_error, Toast.LENGTH_LONG).show();
				}

			}
		});
		

		ll_regisrtation_info_wheelView = (LinearLayout) findViewById(R.id.ll_regisrtation_info_wheelView);
		edt_registration_info_inputBirthday = (EditText) findViewById(R.id.edt_registration_info_inputBirthday);
		edt_registration_info_inputBirthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("Act2_2_1_RegistrationInfo==>edt_registration_info_inputBirthday onclick", "start");
				// The wheel panel is shown and rebuilt on every tap of the field.
				ll_regisrtation_info_wheelView.setVisibility(View.VISIBLE);
				SetDateByWheel();
				
			}
		});

	}

	/**
	 * 选择日期模块
	 */
	public void SetDateByWheel() {
		OnWheelScrollListener dayListener;
		// The year, month and day fields are assigned here, and showDate reads all three, so this
		// method must run before any showDate call.
		month = (WheelView) findViewById(R.id.wv_registration_info_month);
		month.setLabel("");
		month.setCyclic(false);
		day = (WheelView) findViewById(R.id.wv_registration_info_day);
		day.setLabel("");
		day.setCyclic(false);
		Calendar c = Calendar.getInstance();
		int curyear = c.get(Calendar.YEAR);
		int curmonth = c.get(Calendar.MONTH);
		int curDay = c.get(Calendar.DAY_OF_MONTH);
		year = (WheelView) findViewById(R.id.wv_registration_info_year);
		// Index i on this wheel is year 1970 + i, which is why every index/year conversion below
		// adds or subtracts 1970.
		year.setAdapter(new NumericWheelAdapter(1970, curyear, "%04d"));
		year.setLabel("");
		// Offers only months up to now: in March (curmonth 2) the wheel shows Jan to Mar.
		for (int i = 0; i <= curmonth; i++) {
			curMonthValues[i] = monthValues[i];
		}
		month.setAdapter(new StringWheelAdapter(curMonthValues));
		month.setCurrentItem(curmonth);
		// The day wheel starts limited to 1..today, because the wheels open on the current month.
		day.setAdapter(new NumericWheelAdapter(1, curDay, "%02d"));
		day.setCurrentItem(curDay - 1);

		// 获取系统日期
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Splitting "yyyy-MM-dd" gives year, month and day strings; each is turned into a
		// zero-based wheel index.
		String[] dateString = df.format(date).split("-");
		// 设置系统日期
		day.setCurrentItem(Integer.parseInt(dateString[2]) - 1);
		month.setCurrentItem(Integer.parseInt(dateString[1]) - 1);
		year.setCurrentItem(Integer.parseInt(dateString[0]) - 1970);

		Log.d("day=", "" + (Integer.parseInt(dateString[2]) - 1));
		Log.d("month=", "" + (Integer.parseInt(dateString[1]) - 1));
		Log.d("year=", "" + (Integer.parseInt(dateString[0]) - 1970));
		showDate();

		// One listener is shared by all three wheels, so scrolling any of them re-checks the whole
		// date.
		dayListener = new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
				
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				//获取系统日期
				Calendar c = Calendar.getInstance();
				int curday = c.get(Calendar.DAY_OF_MONTH);
				int curmonth = c.get(Calendar.MONTH);
				int curyear = c.get(Calendar.YEAR);
				//比系统日期大的，都直接改为系统日期
				if(year.getCurrentItem()==(curyear-1970)){
					int monthCount;
					// Keeps the month index at most curmonth; e.g. selected index 7 with curmonth
					// 2 gives 2.
					monthCount=(month.getCurrentItem()>curmonth)?curmonth:month.getCurrentItem();
					for(int i=0;i<=monthCount;i++){
						curMonthValues[i] = monthValues[i];
					}
					month.setAdapter(new StringWheelAdapter(curMonthValues));
					// Moves the selection back onto the shortened list if it pointed past the
					// current month.
					month.setCurrentItem((month.getCurrentItem()>curmonth)?curmonth:month.getCurrentItem());
				}else{
					month.setAdapter(new StringWheelAdapter(monthValues));
				}
				
				
				Log.d("month.getCurrentItem", month.getCurrentItem()+"");
				// Sets the day range for the chosen month index: 31 days for 0, 2, 4, 6, 7, 9 and
				// 11, 30 days for 3, 5, 8 and 10, and 28 or 29 for 1. In the current month of the
				// current year the range is then cut to 1..today.
				switch (month.getCurrentItem()) {
				case 0:
					// Months with 31 days need no clamp, since no day index can go past 30.
					day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
					//年月日拖动时
					if (year.getCurrentItem() == curyear - 1970
							&& curmonth == month.getCurrentItem()) {
						day.setAdapter(new NumericWheelAdapter(1, curday, "%02d"));
						// Clamps to today: on the 15th (curday 15), a selected index of 19 (day
						// 20) becomes 14.
						day.setCurrentItem((day.getCurrentItem() > curday-1)?curday-1:day.getCurrentItem());
					}
					break;
				case 2:
					day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
					if (year.getCurrentItem() == curyear - 1970
							&& curmonth == month.getCurrentItem()) {
						day.setAdapter(new NumericWheelAdapter(1, curday, "%02d"));
						day.setCurrentItem( (day.getCurrentItem() > curday-1)?curday-1:day.getCurrentItem());
					}
					break;
				case 4:
					day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
					if (year.getCurrentItem() == curyear - 1970
							&& curmonth == month.getCurrentItem()) {
						day.setAdapter(new NumericWheelAdapter(1, curday, "%02d"));
						day.setCurrentItem((day.getCurrentItem() > curday-1)?curday-1:day.getCurrentItem());
					}
					break;
				case 6:
					day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
					if (year.getCurrentItem() == curyear - 1970
							&& curmonth == month.getCurrentItem()) {
						day.setAdapter(new NumericWheelAdapter(1, curday, "%02d"));
						day.setCurrentItem((day.getCurrentItem() > curday-1)?curday-1:day.getCurrentItem());
					}
					break;
				case 7:
					day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
					if (year.getCurrentItem() == curyear - 1970
							&& curmonth == month.getCurrentItem()) {
						day.setAdapter(new NumericWheelAdapter(1, curday, "%02d"));
						day.setCurrentItem((day.getCurrentItem() > curday-1)?curday-1:day.getCurrentItem());
					}
					break;
				case 9:
					day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
					if (year.getCurrentItem() == curyear - 1970
							&& curmonth == month.getCurrentItem()) {
						day.setAdapter(new NumericWheelAdapter(1, curday, "%02d"));
						day.setCurrentItem((day.getCurrentItem() > curday-1)?curday-1:day.getCurrentItem());
					}
					break;
				case 11:
					day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
					if (year.getCurrentItem() == curyear - 1970
							&& curmonth == month.getCurrentItem()) {
						day.setAdapter(new NumericWheelAdapter(1, curday, "%02d"));
						day.setCurrentItem( (day.getCurrentItem() > curday-1)?curday-1:day.getCurrentItem());
					}
					break;
				case 1:

					// Any year divisible by 4 counts as leap here; e.g. 2024 (index 54) gives 29
					// days.
					if ((year.getCurrentItem() + 1970) % 4 == 0) { // 闰年二月只有29天
						// If day 30 or 31 was selected (index 29 or 30), it drops to index 28,
						// i.e. the 29th.
						day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
						//解决大于实际天数bug
						day.setCurrentItem((day.getCurrentItem() > 28)?28:day.getCurrentItem());

					} else {
						day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
						day.setCurrentItem((day.getCurrentItem() > 27)?27:day.getCurrentItem());
					}
					// Runs after the February range is set, so the cut to today wins when it is
					// smaller.
					if (year.getCurrentItem() == curyear - 1970
							&& curmonth == month.getCurrentItem()) {
						day.setAdapter(new NumericWheelAdapter(1, curday, "%02d"));
						day.setCurrentItem((day.getCurrentItem() > curday-1)?curday-1:day.getCurrentItem());
					}
					break;
				case 3:
					// Day 31 (index 30) becomes index 29, the 30th.
					day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
					day.setCurrentItem((day.getCurrentItem() > 29)?29:day.getCurrentItem());

					if (year.getCurrentItem() == curyear - 1970
							&& curmonth == month.getCurrentItem()) {
						day.setAdapter(new NumericWheelAdapter(1, curday, "%02d"));
						day.setCurrentItem( (day.getCurrentItem() > curday-1)?curday-1:day.getCurrentItem());
					}
					break;
				case 5:
					day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
					day.setCurrentItem((day.getCurrentItem() > 29)?29:day.getCurrentItem());

					if (year.getCurrentItem() == curyear - 1970
							&& curmonth == month.getCurrentItem()) {
						day.setAdapter(new NumericWheelAdapter(1, curday, "%02d"));
						day.setCurrentItem((day.getCurrentItem() > curday-1)?curday-1:day.getCurrentItem());
					}
					break;
				case 8:
					day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
					day.setCurrentItem((day.getCurrentItem() > 29)?29:day.getCurrentItem());

					if (year.getCurrentItem() == curyear - 1970
							&& curmonth == month.getCurrentItem()) {
						day.setAdapter(new NumericWheelAdapter(1, curday, "%02d"));
						day.setCurrentItem( (day.getCurrentItem() > curday-1)?curday-1:day.getCurrentItem());
					}
					break;
				case 10:
					day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
					day.setCurrentItem((day.getCurrentItem() > 29)?29:day.getCurrentItem());

					if (year.getCurrentItem() == curyear - 1970
							&& curmonth == month.getCurrentItem()) {
						day.setAdapter(new NumericWheelAdapter(1, curday, "%02d"));
						day.setCurrentItem((day.getCurrentItem() > curday-1)?curday-1:day.getCurrentItem());
					}
					break;

				default:
					break;
				}

				// Writes the adjusted wheel positions to birthday and the text field.
				showDate();

			}

		};

		// Listeners are added each time the field is tapped, since that tap calls this method
		// again.
		day.addScrollingListener(dayListener);
		month.addScrollingListener(dayListener);
		year.addScrollingListener(dayListener);

	}

	/**
	 * Displays selected date in EditText
	 */
	public void showDate() {

		
		Log.d("showDate", "start   show Date");

		// Turns zero-based wheel indexes into calendar numbers: indexes 54, 2 and 4 give 2024, 3
		// and 5.
		int selectedYear = year.getCurrentItem() + 1970;
		int selectedMonth = month.getCurrentItem() + 1;
		int selectedDay = day.getCurrentItem() + 1;
		
		Log.d("selectedYear",String.valueOf(selectedYear));
		Log.d("selectedMonth",String.valueOf(selectedMonth));
		Log.d("selectedDay",String.valueOf(selectedDay));
		
		// Not zero-padded; the "yyyy-MM-dd" parser below still reads single-digit months and days.
		birthday = selectedYear+"-"+selectedMonth+"-"+selectedDay;
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy",
				Locale.ENGLISH);
		Date date_show = null;
		try {
			// A ParseException is only printed; date_show then stays null and is still passed to
			// format.
			date_show = sdf.parse(birthday);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Shows the date in English, e.g. "Mar 05, 2024", whatever the device locale.
		edt_registration_info_inputBirthday.setText(sdf1.format(date_show));

	}

	@Override
	public void onBackPressed() {
		Log.d("Act2_2_1_RegistrationInfo==>onBackPressed", "  ");
		moveAll();
	}
	
	
	
	/**
	 * Gets the reply to addBabyBirthdyRequest; progressDialog must already exist, as it does after
	 * a Next click with a birthday set.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("Act2_2_1_RegistrationInfo==>handlerMessage", "start");
			// Messages with any other what value are ignored, and the progress dialog stays open.
			if (msg != null && msg.what == 40270) {
				Log.d("message.arg1", msg.arg1+"");
				Log.d("message.arg2", msg.arg2+"");
				switch (msg.arg1) {

				// arg1 of 1 is the success path: it sets the two first-login flags on C and opens
				// Act3_1_Synopsis.
				case 1:
					progressDialog.dismiss();
					Log.d("Act2_2_1_RegistrationInfo==>", "go to page3.1");
					C.isFristLoginAccess_Visit = true;
					C.isFristLoginAccess_Power = true;
					startActivityForResult(
							new Intent(Act2_2_1_RegistrationInfo.this,
									Act3_1_Synopsis.class), 3);

					finish();
					break;
				// Any other arg1 is treated as failure, with msg.obj used as the message text.
				default:
					progressDialog.dismiss();
					Toast.makeText(Act2_2_1_RegistrationInfo.this,
							(String) msg.obj, Toast.LENGTH_LONG).show();
					Log.d("errorMessage", (String) msg.obj);
					break;
				}
			}
		}
	};
}
