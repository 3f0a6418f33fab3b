/*
 * Turns timestamps into localized age strings, posts a friends-feed request and hands the parsed
 * picture URL to a caller's Handler, saves bitmaps to the media store, and deletes a photo's rows
 * from the local database. The constructor keeps the Context, a DataBaseOperator and the Resources
 * for the other methods to use. The HTTP callback reads its error strings from res, deletePhoto
 * uses dataOperator, and saveImgToLoacl uses the context's content resolver. getDateTime calls
 * getMonthDays to borrow days when the day-of-month difference is negative.
 */
package iBV.camera.model;

import andon.common.C;
import andon.common.Log;
import andon.common.R;
import andon.http.HttpModel;
import andon.http.HttpModelCallBack;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import iBV.database.DataBaseOperator;
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.util.Calendar;
import java.util.Map;

public class Act4_4_FriendsModel {
	private String TAG = "Act4_4_FriendsModel";
	private Context context;
	private DataBaseOperator dataOperator ;
	private Resources res;
	
	public Act4_4_FriendsModel(Context context){
		this.context = context;
		dataOperator = new DataBaseOperator(context);
		res = context.getResources();
	}
	
	/**
	 * Subtracts each calendar field of createTime from the current time separately, then reports
	 * the first positive one, from year down to second, with a singular or plural unit; a zero
	 * createTime counts as now. Fields are not carried, so 10:59:50 and 11:00:05 on the same day
	 * give hour = 1 and return "1" plus the hour string. A negative field gives way to the next
	 * smaller one, and when none is positive the bare second string is returned.
	 */
	public String getDate(long createTime,Context context) {
		if (createTime == 0 ) {
			createTime = (long) System.currentTimeMillis();
		}
		long nowTime = System.currentTimeMillis();
		
		Calendar create_calendar = Calendar.getInstance();
		create_calendar.setTimeInMillis(createTime);
		Calendar now_calendar = Calendar.getInstance();
		now_calendar.setTimeInMillis(nowTime);
		
		int year = now_calendar.get(Calendar.YEAR) - create_calendar.get(Calendar.YEAR);
		int moth = now_calendar.get(Calendar.MONTH) - create_calendar.get(Calendar.MONTH); 
		int day = now_calendar.get(Calendar.DATE) - create_calendar.get(Calendar.DATE);
		
		int hour = now_calendar.get(Calendar.HOUR_OF_DAY) - create_calendar.get(Calendar.HOUR_OF_DAY);
		int min = now_calendar.get(Calendar.MINUTE) - create_calendar.get(Calendar.MINUTE);
		int sec = now_calendar.get(Calendar.SECOND) - create_calendar.get(Calendar.SECOND);
		
		    String str ;
			if (year > 0) {
				if (year>1) {
					str = year+context.getResources().getString(R.string.years);
				}else {
					str = year+context.getResources().getString(R.string.year);
				}
			}else {
				if (moth > 0) {
					if (moth>1) {
						str = moth+context.getResources().getString(R.string.moths);
					}else {
						str = moth+context.getResources().getString(R.string.moth);
					}
					
				}else {
					if (day > 0) {
						if (day>1) {
							str = day+context.getResources().getString(R.string.days);
						}else {
							str = day+context.getResources().getString(R.string.day);
						}
						
					}else {
						if (hour > 0 ) {
							if (hour>1) {
								str = hour+context.getResources().getString(R.string.hours);
							}else {
								str = hour+context.getResources().getString(R.string.hour);
							}
							
						}else {
							if (min > 0) {
								if (min>1) {
									str = min+context.getResources().getString(R.string.mins);
								}else {
									str = min+context.getResources().getString(R.string.min);
								}
								
							}else {
								if (sec >0) {
									if (sec>1) {
										str = sec+context.getResources().getString(R.string.secs);
									}else {
										str = sec+context.getResources().getString(R.string.sec);
									}
									
								}else {
									str = context.getResources().getString(R.string.second);
								}
							}
						}
					}
				}
			}
		    return str;
	}
	
	
	
	/**
	 * Reports back through one Message whose what is index, so a shared Handler can tell calls
	 * apart. On a 101 reply, arg1 is the type from C.getErrorStyle, arg2 is the parsed return
	 * number truncated to int, and obj is the picture URL when type is 1 or an error string
	 * otherwise. Any other reply sends arg1 102, arg2 the reply's what, and the error_102 string.
	 */
	public void getFrontImage_Http(final int index, final Handler handler,Map<String, String> parameter) {
		HttpModel httpModel = HttpModel.getHttpModelInstance();
		final Message message = new Message();
		message.what = index;
		HttpModelCallBack httpCallBack = new HttpModelCallBack() {
			public void returnMsg(Message msg) {
				if (msg.what == 101) {//返回正常
					CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
					float returnNum = cpmr.CircleofFriends((String) msg.obj);
					int type = C.getErrorStyle(returnNum);
					Log.d("getFrontImage_Http", "type="+type);
					if (type == 1) {
						String picUrl = cpmr.circleofFriendsDetail.getPicURL();
							message.obj = picUrl;
						
					} else {//判断错误类型
						message.obj = res.getString(R.string.error_style_2);
					}
					message.arg1 = type;
					message.arg2 = (int) returnNum;
					handler.sendMessage(message);
					
				} else {
					message.arg1 = 102;
					message.arg2 = msg.what;
					message.obj = res.getString(R.string.error_102);
					handler.sendMessage(message);
				}
			}
		};
		
		
		httpModel.httpPostRequest(38, iBV.protocol.clould.CameraCloudProtocolUrl.CircleofFriends,parameter,httpCallBack);
	}
	
	
	//保存图片到手机
		public boolean saveImgToLoacl(Bitmap bitmap) {
			// Returns true only when insertImage gives back a non-empty URI string; a null bitmap
			// or a failed insert returns false. After a successful insert, an ACTION_MEDIA_MOUNTED
			// broadcast carries that URI, and any exception from it is swallowed so the result
			// stays true.
			boolean result = false;
			if(bitmap != null) {
				String url = MediaStore.Images.Media.insertImage(
						context.getContentResolver(), bitmap, "", "");
				if (url == null || url.equals("")) {
					result = false;
				} else {
					result = true;
					try {
						// 最后通知图库更新
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse(url));
						context.sendBroadcast(intent);
					} catch (Exception e) {
					}
				}
			}
			return result;
		}
	
	
					
		/**
		 * Removes the photo's comment rows before the photo row and closes the operator after each
		 * call. A null or empty id touches nothing and returns false; any other id returns true.
		 */
		public boolean deletePhoto(String photoID) {	
			Log.e(TAG, photoID);
			if (photoID != null && !photoID.equals("")) {
				dataOperator.deleteFriendPhotoCommentInfoList(photoID);
				dataOperator.close();
				dataOperator.deleteFriendPhotoInfoList(photoID);
				dataOperator.close();
				return true;
			}else {
				return false;
			}
		}
		
		
		/**
		 * Gives the age at createTime of someone born at birthday as years, months and days; a
		 * zero createTime means now, and a zero birthday returns the empty string. Equal year,
		 * month and date fields return "1" plus the day string. Example: born on day 20 of January
		 * in year Y with createTime on day 5 of March in Y+1 gives 1, 2, -15. The day borrow adds
		 * 31 and lowers the month to 1, giving 1 year, 1 month, 16 days.
		 */
		public String getDateTime(long birthday,long createTime,Context context){
			String str = "";
			Log.d(TAG+":getDateTime", "birthday=="+birthday+"  , createTime=="+createTime);
			if (createTime == 0) createTime = System.currentTimeMillis();
			if (birthday != 0) {
				Calendar create_calendar = Calendar.getInstance();
				create_calendar.setTimeInMillis(createTime);
				Calendar birth_calendar = Calendar.getInstance();
				birth_calendar.setTimeInMillis(birthday);
				
				int year = create_calendar.get(Calendar.YEAR) - birth_calendar.get(Calendar.YEAR);
				int moth = create_calendar.get(Calendar.MONTH) - birth_calendar.get(Calendar.MONTH); 
				int day = create_calendar.get(Calendar.DATE) - birth_calendar.get(Calendar.DATE);
				
				Log.e(TAG, year+"==="+moth+"===="+day);
				
				
				if (year == 0 && moth == 0 && day == 0) {
					str = 1+context.getResources().getString(R.string.day);
					Log.d(TAG+":getDateTime000", "return String ="+str);
					return str;
				}
				if (day < 0) {
					// Calendar.MONTH is zero-based while getMonthDays expects 1 to 12, hence the
					// +1; the borrowed length is that of the birth month.
					day = day + getMonthDays(birth_calendar.get(Calendar.YEAR), birth_calendar.get(Calendar.MONTH)+1);//生日加1月等于这个月的最大天
					moth = moth - 1;
				}
				Log.e(TAG, ">>>>>>day: "+year+"==="+moth+"===="+day);
				if (moth < 0 && year >0) {
					moth = moth+12;
					year = year -1;
				}
				Log.e(TAG, ">>>>>>month: "+year+"==="+moth+"===="+day);
				if (year > 0) {
						if (year>1) {
							str+= year+context.getResources().getString(R.string.years);
						}else {
							str+= year+context.getResources().getString(R.string.year);
						}
				}
				
				// Unlike the year, the month part is always appended, so a zero month shows as "0"
				// plus the singular month string.
				if (moth > 1) {
					str+= moth+context.getResources().getString(R.string.moths);
				}else {
					str+= moth+context.getResources().getString(R.string.moth);
				}
			
				if (day > 1) {
					str+= day+context.getResources().getString(R.string.days);
				}else {
					str+= day+context.getResources().getString(R.string.day);
				}
				
				Log.e(TAG, year+"==="+moth+"===="+day);
				Log.d(TAG+":getDateTime", "return String ="+str);
	
			}
			
			
			return str;
		}
		
		
		
		
		
		//获得每个月的天数 ,参数year为 年份,  month为 月份
		private int getMonthDays(int year,int month){
			
			// Takes a 1-based month and returns its length. February follows the Gregorian leap
			// rule: years divisible by 4 get 29 days, except those divisible by 100 but not by
			// 400. Any month outside 1 to 12 returns 0.
			int days = 0;
			switch (month) {
			case 1:
				days = 31;
				break;
			case 3:
				days = 31;
				break;
			case 5:
				days = 31;
				break;
			case 7:
				days = 31;
				break;
			case 8:
				days = 31;
				break;
			case 10:				
				days = 31;
				break;
				
			case 12:
				days = 31;
				break;

			case 4:
				days = 30;
				break;
			case 6:
				days = 30;
				break;
			case 9:
				days = 30;
				break;
			case 11:				
				days = 30;
				break;
				
			case 2:
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
					days = 29;
				}else {
					days = 28;
				}
				
				break;
			}
			
			
			return days;
		}
	
		
}
