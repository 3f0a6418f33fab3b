/*
 * Starts GCM push registration. startGCMServer looks for the Google GCM service class among up to
 * 30 running services. If it is absent, it calls regNotification, and when that succeeds, a timer
 * repeats registration every 10 seconds while C.GCMRegID is still "debug". regNotification stores
 * the registration id in C.GCMRegID and uses "debug" whenever the id is empty, which is the marker
 * the timer checks.
 */
package andon.common;

import android.app.ActivityManager;
import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Notification {
	private String TAG="Notification ";
	Context context;
	
	public Notification(Context context){
		this.context=context;
	}
	
	public void startGCMServer(){

	    ActivityManager mActivityManager = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(30);
		boolean isOK=GCMServiceIsStart(mServiceList,"com.google.android.gms.gcm.GCMService");
    	
		Log.d(TAG+"startGCMServer","isOK:"+isOK+" size():"+mServiceList.size());
		if(!isOK)
		{
			boolean val=regNotification();
			Log.d(TAG+"startGCMServer","val:"+val);
			// False only when the device or manifest check threw, so no retry timer is started.
			if(val==false)
			{
				Log.d(TAG+"startGCMServer","GCMRegID:推送服务不可用~");
			}
			else
			{
				final Timer timer = new Timer(); 
				TimerTask timerTask = new TimerTask() { 
					int i=0;
					@Override
					public void run() {
						Log.d(TAG+"startGCMServer","GCMRegID:"+C.GCMRegID);
						if(C.GCMRegID.equals("debug"))
						{
							regNotification();
							i++;
						}
						else
						{
							timer.cancel();
							i=0;
						}
					}   
		        }; 
		        // First run after 1 ms, then every 10000 ms; the task cancels the timer once
		        // C.GCMRegID is no longer "debug".
		        timer.schedule(timerTask,1, 10000);	
			}
		}		
	}
	
	public boolean regNotification()
	{
		try{
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
		}catch(Exception ex){
			return false;
		}
		
		final String regId = GCMRegistrar.getRegistrationId(context);
		
	    // Sets the shared id before any registration attempt, so the timer sees "debug" until a
	    // real id is stored.
	    C.GCMRegID=regId.equals("")?"debug":regId;
	    
		if (regId.equals("")) 
		{
		    	// GCMRegistrar delivers the new id asynchronously, so the id read right after may
		    	// still be empty and is then stored as "debug" for the timer to retry.
		    	GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		    	
				String rid= GCMRegistrar.getRegistrationId(context);
		    	Log.v(TAG, "new device:"+GCMRegistrar.isRegistered(context)+ GCMRegistrar.getRegistrationId(context));
		    	
		    	rid=rid.equals("")?"debug":rid;
				C.GCMRegID=rid;
		    	
		    	GCMRegistrar.setRegisteredOnServer(context, true);
		    	
		}
		else 
		{
		    	Log.v(TAG, "Already registered 1");
		    	
			    if (GCMRegistrar.isRegisteredOnServer(context)) 
			    {
			    	Log.v(TAG, "Already registered 2 ");
			    } 
			    else 
			    {
			    	GCMRegistrar.setRegisteredOnServer(context, true);
			    	Log.v(TAG, "Already registered 3");
				}
	    }
		return true;
	}
	
	private boolean GCMServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList, String className){
		boolean res=false;
		for (int i = 0; i < mServiceList.size(); i++) 
		{
	        if (className.equals(mServiceList.get(i).service.getClassName()))  
	        {
	        	res=true;
	        	break;
	        }
		}
		return res;
	}
	
	/**
	 * Joins every running service's class name, one per line.
	 */
	private String getServiceClassName(List<ActivityManager.RunningServiceInfo> mServiceList){
		
		String res="";
		for (int i = 0; i < mServiceList.size(); i++) 
		{
			res+=mServiceList.get(i).service.getClassName()+" \n"; 
		}
		return res;
	}

}
