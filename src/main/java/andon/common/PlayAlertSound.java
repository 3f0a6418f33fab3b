/*
 * Plays a looping alert sound from a raw resource through one shared MediaPlayer, created on the
 * first getter call using the application context. play pauses the player if it is running and
 * then starts it only when C.isHungup is true; stop pauses it. Exceptions from prepare are
 * swallowed, so the player keeps whatever state create left it in.
 */
package andon.common;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/*
 * Helper class to play the alert sound
 */
public class PlayAlertSound extends Activity {
	
	public MediaPlayer mPlayer = null;
	public static PlayAlertSound playAlertSound;
	
	private PlayAlertSound(Context context){
		
		mPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.ethnic);
		mPlayer.setLooping(true);
		try {
			mPlayer.prepare();
		} catch (IllegalStateException e1) {
			return ;
		} catch (IOException e1) {
			return ;
		} catch (Exception e){
			return ;
		}
	}
	
	public static PlayAlertSound getPlayAlertSountInstance(Context context){
		if(playAlertSound == null)
			playAlertSound = new PlayAlertSound(context);
		return playAlertSound;
	}
	
	/**
	 * Pausing first means a running sound stays paused when C.isHungup is false.
	 */
	public void play(){
		if(mPlayer.isPlaying()){
			mPlayer.pause();
		}
		if(C.isHungup)
			mPlayer.start();
	}
	
	public void stop(){
		if(mPlayer.isPlaying())
			mPlayer.pause();
	}
	

}
