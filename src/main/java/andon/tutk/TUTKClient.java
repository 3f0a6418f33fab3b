/*
 * Wraps the IOTC and RDT libraries for one device UID. initTUTK must succeed before createTUTK
 * opens a session by UID. creatChannel opens an RDT channel on that session, and sendTutkData,
 * closeChannel and the receiveData thread use the channel's ID. stopTutk closes the session,
 * destroyTutk shuts both libraries down with RDT first, and receiveData returns its results
 * through TUTKModelCallBack.
 */
package andon.tutk;

import andon.common.Log;

import android.os.Message;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_SInfo;

public class TUTKClient {

	private final String TAG = "TUTKClient ";
	private int sessionID = -1;
	private String uid;

	protected St_SInfo m_stSInfo = new St_SInfo();

	private static int init_Flag = -13;

	private TUTKModelCallBack callback;

	/**
	 * Primary and secondary host addresses passed to IOTC_Initialize.
	 */
	private static final String P2PHOSTNAMEPRIMARY = "50.19.254.134";
	private static final String P2PHOSTNAMESECONDARY = "122.248.234.207";

	public TUTKClient(String uid, TUTKModelCallBack callback) {
		this.uid = uid;
		this.callback = callback;
	}

	/**
	 * Accepts any non-null UID of at least 20 characters; only the length is checked, not the
	 * content.
	 */
	private Boolean TUTK_CheckUID(String uid) {
		Boolean returnVal = true;

		if (uid == null) {
			returnVal = false;
			Log.e(TAG + " TUTK_CheckUID:", "uid is null");
		} else if (uid.length() < 20) {
			returnVal = false;
			Log.e(TAG + " TUTK_CheckUID:", "uid length <20");
		} else {
			// do nothing
		}

		return returnVal;
	}

	protected static boolean initTUTK() {
		boolean returnVal = false;

		// The local port is derived from the clock and falls in 10000..19999; for a time ending in
		// 12345 ms it is 2345 + 10000 = 12345.
		int port = (int) (System.currentTimeMillis() % 10000 + 10000);
		int initVal = IOTCAPIs.IOTC_Initialize(port, P2PHOSTNAMEPRIMARY,
				P2PHOSTNAMESECONDARY, null, null);
		// RDT is initialized only after IOTC succeeds, and a negative result from either gives
		// false.
		if (initVal >= 0) {
			int rdt_initVal = RDTAPIs.RDT_Initialize();
			if (rdt_initVal >= 0) {
				returnVal = true;
			} else {
				returnVal = false;
			}
		} else {
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * Returns -1 for a rejected UID, -2 when IOTC_Connect_ByUID returns a negative code, and
	 * otherwise the session ID, which may be 0; the ID is also kept in the field.
	 */
	public int createTUTK() {
		int returnVal = 0;
		if (!TUTK_CheckUID(uid)) {
			Log.e(TAG + " creatTUTK", " UID:" + uid + " ERROR!");
			returnVal = -1;
		} else {
			sessionID = IOTCAPIs.IOTC_Connect_ByUID(uid);
			Log.i(TAG + " creatTUTK", "sessionID :" + sessionID);
			if (sessionID < 0) {
				returnVal = -2;
			} else {
				returnVal = sessionID;
			}
		}
		return returnVal;
	}

	protected int creatChannel(int sessionID, int channelID) {
		// Returns RDT_Create's result unchanged, so a negative value means no channel was made.
		int nRDT_ID = RDTAPIs.RDT_Create(sessionID, 50000, channelID);
		return nRDT_ID;
	}

	protected boolean sendTutkData(int rdtid, byte[] data) {
		boolean isOK = false;
		// Null data returns false without writing, and a negative count from RDT_Write also gives
		// false.
		if (data != null && data.length >= 0) {
			int writeLength = RDTAPIs.RDT_Write(rdtid, data, data.length);
			if (writeLength >= 0) {
				isOK = true;
			} else {
				isOK = false;
			}
		}
		return isOK;
	}

	protected boolean closeChannel(int rdtid) {
		boolean isOK = false;
		// Negative IDs are rejected without calling RDT_Destroy.
		if (rdtid >= 0) {
			int re = RDTAPIs.RDT_Destroy(rdtid);
			if (re >= 0) {
				isOK = true;
			} else {
				isOK = false;
			}
		} else {
			isOK = false;
		}
		return isOK;
	}

	protected boolean stopTutk(int sessionID) {
		boolean returnVal = false;
		// A negative session ID means no session exists, so IOTC_Connect_Stop is called instead of
		// closing one, and false is returned.
		if (sessionID < 0) {
			IOTCAPIs.IOTC_Connect_Stop();
			returnVal = false;
		} else {
			IOTCAPIs.IOTC_Session_Close(sessionID);
			returnVal = true;
		}
		return returnVal;
	}

	protected static boolean destroyTutk() {
		boolean returnVal = false;
		try {
			// RDT is deinitialized before IOTC, the reverse of the order used in initTUTK.
			RDTAPIs.RDT_DeInitialize();
			IOTCAPIs.IOTC_DeInitialize();
			returnVal = true;
		} catch (Exception e) {
			e.printStackTrace();
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * Reads from one RDT channel on its own thread until it is stopped or a read returns no data.
	 */
	public class receiveData extends Thread {
		private boolean isStop = false;
		byte[] cRecvBuf = new byte[1024];
		int bufMaxSize = 1024;
		int rdt_id;
		int channel_id;

		public receiveData(int channel_id, int rdt_id) {
			this.rdt_id = rdt_id;
			this.channel_id = channel_id;
		}

		public boolean isStop() {
			return isStop;
		}

		public void setStop(boolean isStop) {
			this.isStop = isStop;
		}

		@Override
		public void run() {
			while (!isStop) {
				int cRead = RDTAPIs.RDT_Read(rdt_id, cRecvBuf, bufMaxSize,
						30000);
				// Each read waits up to 30000 ms; a positive count is copied into an exact-size
				// array and sent as what 905, with the channel ID in arg1.
				if (cRead > 0) {
					byte[] rData = new byte[cRead];
					System.arraycopy(cRecvBuf, 0, rData, 0, cRead);
					Message msg = new Message();
					msg.what = 905;
					msg.arg1 = channel_id;
					msg.obj = rData;
					callback.returnMsg(msg);
				} else {
					Message msg = new Message();
					msg.what = 906;
					callback.returnMsg(msg);
					Log.d(TAG + "receiveData", "time out:" + channel_id);
					isStop = true;
				}
			}
		}
	}
}
