/*
 * Decides whether to show an app-update prompt, and builds dialogs that open the store page in
 * googlePlayStoreUrl. appUpdateSelect takes a status value and a check flag. Value 501 shows a
 * forced-update dialog that cannot be cancelled. Value 101 shows the optional dialog either on
 * demand (flag 1) or at most once per calendar day (flag 0), which it tracks through the shared
 * date string C.isAutoCheckVersion. comareVersion compares dotted version strings of up to three
 * parts as numbers, and chooseUpdateDialog offers update and later buttons.
 */
package iBV.setting.model;

import andon.common.C;
import andon.common.Log;
import andon.common.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Act6_9_SettingVersionModel {

	/**
	 * The update button of every dialog here opens this URL with an ACTION_VIEW intent.
	 */
	public static String googlePlayStoreUrl = "https://play.google.com/store/apps/details?id=andon.common";

	/**
	 *	检查版本更新
	 */
	public void appUpdateSelect( final Context context ,int values,int checkflag){
			// Values other than 101 and 501, and flags other than 0 and 1 under value 101, show no
			// dialog.
			if(values == 101){
				if(checkflag == 0 ){
					SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
					Date currdate = new  Date();
					String currdateStr = df1.format(currdate);
					// When no date is stored yet, the dialog shows at once and today's yyyy-MM-dd
					// string is recorded.
					if(!C.isStrNotNull(C.isAutoCheckVersion)){
						popChooseUpdateDialog(context);
						C.isAutoCheckVersion = currdateStr;
					}else{
						try{
							// Both dates are parsed from day-only strings, so the time of day is
							// ignored. A stored day earlier than today shows the dialog and
							// records today; a second call on the same day finds the dates equal
							// and shows nothing.
							Date showDate = df1.parse(C.isAutoCheckVersion);
							Date currDate = df1.parse(currdateStr);
							Calendar showCan = Calendar.getInstance();
							showCan.setTime(showDate);
							Calendar currCan = Calendar.getInstance();
							currCan.setTime(currDate);
							if(currCan.after(showCan)){
						    	popChooseUpdateDialog(context);
						    	C.isAutoCheckVersion = currdateStr;
							}
						}catch(ParseException e){
							// If the stored date cannot be parsed, the error is only printed, no
							// dialog is shown and the stored value stays unchanged.
							e.printStackTrace();
						}

					}
				}else if(checkflag == 1){
					popChooseUpdateDialog(context);
				}
			}else if(values == 501){
				popForcedUpdateDialog(context);
			}
		
	}

	//弹出对话框
	public void popChooseUpdateDialog( final Context context) {
		// This builder sets only a positive button, so the dialog stays cancelable by default.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(R.string.version_new_version);
		dialog.setTitle(R.string.version_dialog_title);

		dialog.setPositiveButton(R.string.version_dialog_btn_update,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri webpage = Uri.parse(googlePlayStoreUrl);
						Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
						context.startActivity(webIntent);
					}
				});

		dialog.create().show();
	}
	/*Dialog-Forcedupdate*/
	public void popForcedUpdateDialog( final Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context); 
		dialog.setMessage(R.string.version_dialog_forceUpdate);
		// With setCancelable(false), back presses and outside touches cannot close the dialog, so
		// the update button is the only way out.
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.version_dialog_btn_update,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri webpage = Uri.parse(googlePlayStoreUrl);
						Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
						context.startActivity(webIntent);
					}
				});
		dialog.create().show();
	}
	/**
	 * 对比apk版本号和GooglePlay版本号
	 * @param gpVer Google版本号
	 * @param appVer 本地apk版本号
	 * @return Boolean true->需要更新(gpVer>appVer) false->不需要更新(gpVer<=appVer)
	 */
	public static boolean comareVersion(String gpVer,String appVer) {
		// Returns false for an empty input or for more than three parts. Shorter versions are
		// padded with "0", so "2.1" is compared as 2.1.0.
		boolean result = false;
		if (!C.isStrNotNull(gpVer) || !C.isStrNotNull(appVer))
			return result;
		Log.i("comareVersion", "gpVer:" + gpVer + "\nappVer:" + appVer);
		String[] gpVerArray = new String[] { "0", "0", "0" };
		String[] appVerArray = new String[] { "0", "0", "0" };
		String[] tempGp = gpVer.split("\\.");
		String[] tempApp = appVer.split("\\.");
		if (tempApp.length > 3 || tempGp.length > 3)
			return result;
		for (int i = 0; i < tempGp.length; i++) {
			gpVerArray[i] = tempGp[i];
		}
		for (int j = 0; j < tempApp.length; j++) {
			appVerArray[j] = tempApp[j];
		}
		if (gpVerArray.length == 3 && appVerArray.length == 3) {
			// Parts are compared left to right as integers. For gpVer 1.10.0 and appVer 1.9.5 the
			// result is true at the second part, since 10 > 9. Equal versions fall through and
			// stay false, and a non-numeric part makes Integer.parseInt throw
			// NumberFormatException.
			if (Integer.parseInt(gpVerArray[0]) > Integer.parseInt(appVerArray[0])) {
				result = true;
			}else if(Integer.parseInt(gpVerArray[0]) < Integer.parseInt(appVerArray[0])){
				result = false;
			} else if (Integer.parseInt(gpVerArray[1]) > Integer.parseInt(appVerArray[1])) {
				result = true;
			}else if(Integer.parseInt(gpVerArray[1]) < Integer.parseInt(appVerArray[1])){
				result = false;
			} else if (Integer.parseInt(gpVerArray[2]) > Integer.parseInt(appVerArray[2]))
				result = true;
		}
		return result;
	}
	
	public void chooseUpdateDialog(final Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(R.string.version_new_version);
		dialog.setTitle(R.string.version_dialog_title);
		// In this dialog the update action sits on the negative button, while the positive "later"
		// button only dismisses the dialog.
		dialog.setNegativeButton(R.string.version_dialog_btn_update,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri webpage = Uri.parse(googlePlayStoreUrl);
						Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
						context.startActivity(webIntent);
					}
				});

		dialog.setPositiveButton(R.string.version_dialog_btn_later,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}
}
