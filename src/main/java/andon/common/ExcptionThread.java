/*
 * Installs the application object as the default handler for uncaught exceptions and prepares a
 * pending intent that relaunches the welcome screen. On the first crash it logs the cause and
 * stack, then shows a restart dialog from a fresh looper thread; choosing restart schedules the
 * pending intent and exits. The static flag makes any later crash log and exit at once.
 */
package andon.common;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.WindowManager;

public class ExcptionThread extends Application implements Thread.UncaughtExceptionHandler {
	public static final String TAG="ExcptionThread ";
	PendingIntent restartIntent;
	AlertDialog adl;
	/**
	 * Cleared by the dialog thread, so a crash after the dialog has started takes the
	 * immediate-exit path.
	 */
	private static boolean isFirstIn = true;
	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent = new Intent();
		intent.setClassName("andon.common", "iBV.start.act.Act1_1_Welcome");
		// Built at startup so the crash handler only has to hand it to AlarmManager. It opens the
		// welcome activity in a new task.
		restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 
                                               PendingIntent.FLAG_IMMUTABLE);
		// Set at application start, so it covers every thread with no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(this);
	} 
	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {	
		Log.d(TAG+"uncaughtException","=======>=======>=======>=======>=======>=======>=======>=======>=======>=======>=======>=======>=======>");		
		if (ex != null) {
		    Log.c("crash", "cause:"+ex.toString());
		    for(int i=0; i<ex.getStackTrace().length;i++)
		        Log.c("crash", "location "+i+":"+ex.getStackTrace()[i].toString());
		}
		else {
		    Log.c("crash", "throwable is null");
		}
		// A repeat crash skips the dialog and ends the process straight away.
		if(isFirstIn == false){
			Log.c("crash 2nd", "isFirstIn="+isFirstIn);
			Log.c("crash 2nd", "cause:"+ex.toString());
		    for(int i=0; i<ex.getStackTrace().length;i++)
		        Log.c("crash 2nd", "location "+i+":"+ex.getStackTrace()[i].toString());
			System.exit(0);
			return;
		}	
		// The crashed thread may be unable to run more UI work, so a new thread with its own
		// Looper hosts the dialog; Looper.prepare is needed because a dialog must be built on a
		// thread with a Looper.
		new Thread() { 
			@Override
			public void run() {
				isFirstIn = false;
				Looper.prepare();
			    adl = new AlertDialog.Builder(getApplicationContext()).setMessage(getString(R.string.onCrashDialogTitle))
			    		.setNegativeButton(getString(R.string.restartapp), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface v, int which) {
								if (adl != null && adl.isShowing()) {
									adl.dismiss();
								}
								// The RTC alarm fires the relaunch intent one second after the
								// click, outliving the process that System.exit ends next.
								AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				                mgr.set(
				                	AlarmManager.RTC, 
				                	System.currentTimeMillis()+1000, 
				                	restartIntent);
				                System.exit(0);
							}
						}).create();				
			    	// An overlay window type lets the dialog show from the application context, with
			    	// no activity attached. Android 8 and later take only the application overlay type.
			    	adl.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
			    			? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
			    			: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		            adl.show(); 
					// Blocks this thread, dispatching the dialog's events until the process exits.
					Looper.loop();
			}  
		}.start(); 
	}
}
