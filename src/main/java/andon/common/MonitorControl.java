/*
 * Holds two shared flags saying whether video and audio monitoring are on, through one lazily
 * created instance. The start methods switch to exactly one medium, the close methods clear one
 * flag, and reSet turns both back on. Each change first logs the old values through Log.d, which
 * writes only when Log's detail flag is on.
 */
package andon.common;

public class MonitorControl{
	
	String TAG="MonitorControl ";
	private boolean isMonitorVideo=true ;
	private boolean isMonitorAudio=true;
	
	private static MonitorControl monitorControl;
	private MonitorControl(){
		this.isMonitorVideo = true;
		this.isMonitorAudio = true;
	}
	
	public boolean isMonitorVideo() {
		return isMonitorVideo;
	}

	public void setMonitorVideo(boolean isMonitorVideo) {
		this.isMonitorVideo = isMonitorVideo;
	}

	public boolean isMonitorAudio() {
		return isMonitorAudio;
	}

	public void setMonitorAudio(boolean isMonitorAudio) {
		this.isMonitorAudio = isMonitorAudio;
	}

	/**
	 * Creates the instance on first call without locking; every later call returns that same
	 * object.
	 */
	public static MonitorControl getMonitorControlInstance(){
		if(monitorControl==null)
			monitorControl=new MonitorControl();
		return monitorControl;	
	}
	
	public void reSet(){
    	Log.d(TAG+"reSet","====================>isMonitorVideo:"+isMonitorVideo+ "  isMonitorAudio:"+isMonitorAudio);
		this.isMonitorVideo = true;
		this.isMonitorAudio = true;
	}
	
	/**
	 * Turns video on and audio off together, so the two start methods are mutually exclusive
	 * modes.
	 */
	public void startMonitorVideo(){
    	Log.d(TAG+"startMonitorVideo","====================>isMonitorVideo:"+isMonitorVideo+ "  isMonitorAudio:"+isMonitorAudio);
		this.isMonitorVideo = true;
		this.isMonitorAudio = false;
	}
	
	public void startMonitorAudio(){
    	Log.d(TAG+"startMonitorAudio","====================>isMonitorVideo:"+isMonitorVideo+ "  isMonitorAudio:"+isMonitorAudio);	
		this.isMonitorVideo = false;
		this.isMonitorAudio = true;
	}
	
	/**
	 * Clears only the video flag, leaving audio as it was.
	 */
	public void closeMonitorVideo(){
    	Log.d(TAG+"closeMonitorVideo","====================>isMonitorVideo:"+isMonitorVideo+ "  isMonitorAudio:"+isMonitorAudio);
		this.isMonitorVideo = false;	
	}
	
	public void closeMonitorAudio(){
    	Log.d(TAG+"closeMonitorAudio","====================>isMonitorVideo:"+isMonitorVideo+ "  isMonitorAudio:"+isMonitorAudio);
		this.isMonitorAudio = false;
	}

}
