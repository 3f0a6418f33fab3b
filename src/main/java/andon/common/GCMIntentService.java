/*
 * Runs each push intent on the IntentService worker thread, turns the "message" extra into a
 * GCM_PUST_MSG Message through C.msgQueue.analysisPushMessage, and posts it to that queue. Pushes
 * without the extra, or arriving before C.msgQueue exists, are logged and dropped.
 */
package andon.common;

import android.app.IntentService;
import android.content.Intent;
import android.os.Message;

/**
 * Receives the push messages GCM delivers (action com.google.android.c2dm.intent.RECEIVE, the
 * payload in the extra "message") and hands their alert text to C.msgQueue as 801, which posts the
 * notification while the app is in the background.
 */
public class GCMIntentService extends IntentService {

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String message = intent == null ? null : intent.getStringExtra("message");
		Log.d("GCMIntentService onHandleIntent", "push message:" + message);
		if (message == null || C.msgQueue == null) {
			return;
		}
		Message msg = new Message();
		msg.what = MsgQueue.GCM_PUST_MSG;
		msg.obj = C.msgQueue.analysisPushMessage(message);
		C.msgQueue.sendMessage(msg);
	}
}
