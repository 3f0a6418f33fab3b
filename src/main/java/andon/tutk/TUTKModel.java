package andon.tutk;

import andon.common.C;
import andon.common.Log;

import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton owning every TUTK connection, keyed by uid. mSessionCache holds the session id and
 * tutkCollection holds the client, callback and channels; both are filled together on success and
 * removed together on stop.
 */
public class TUTKModel {
	private final String TAG = "TUTKModel ";

	private static TUTKModel tutkModel = null;

	//call back message id
	public final static int TUTK_UID_CHECK_ERROR = 1;
	/**
	 * Error codes sent in arg2 of a TUTK_CREAT_FAILED message.
	 */
	public final static int TUTK_CONNECT_ERROR = 4;
	public final static int TUTK_OTHER_ERROR = 5;
	
	//call back message id
	public final static int TUTK_CREAT_SUCCESS = 901;//arg2:sessionID
	/**
	 * arg2 carries TUTK_UID_CHECK_ERROR, TUTK_CONNECT_ERROR or TUTK_OTHER_ERROR.
	 */
	public final static int TUTK_CREAT_FAILED = 902;
	/**
	 * Both channel messages carry the channelID in arg1.
	 */
	public final static int TUTK_CHANNEL_CREAT_SUCCESS = 903;//arg1:channelID
	public final static int TUTK_CHANNEL_CREAT_FAILED = 904;
	public final static int TUTK_RECEIVE_DATA = 905;
	public final static int TUTK_RECEIVE_DATA_TIMEOUT = 906;
	
	//store sessionID of all TUTK connection
	private HashMap<String, Integer> mSessionCache = new HashMap<String, Integer>();
	
	//store uid of every TUTK connection whose connect is still running
	private ConcurrentHashMap<String, Boolean> mPendingCache = new ConcurrentHashMap<String, Boolean>();
	
	//store client, callback and channels of all TUTK connection
	private Map<String, tutkInfo> tutkCollection =  new HashMap<String, tutkInfo>();     
	
	private TUTKModel() {
	}
	
	/**
	 * return tutk model instance, initializing the tutk lib on first use
	 * 
	 */
	public static TUTKModel getTutkModelInstance() {
		// The lib is initialized only here. If initTUTK() fails, no instance is made and null is
		// returned, so callers must handle null, and the next call tries the init again.
		if (tutkModel == null) {
			if (TUTKClient.initTUTK()) {
				Log.d("TUTKModel getTutkModelInstance", "initTUTK() success!");
				tutkModel = new TUTKModel();
			} else {
				Log.d("TUTKModel getTutkModelInstance", "initTUTK() failed!");
			}
		}

		return tutkModel;
	}
	
	
	/**
	 * connect to the tutk server in a background thread; the result is returned through the callback
	 * 
	 * @param uid
	 * @param callback
	 * @return false if a session for this uid already exists or is still connecting
	 */
	public boolean createTUTK( String uid ,
			TUTKModelCallBack callback) {
		Log.d("TUTKModel createTUTK", "uid:" + uid + "c.currentcameramac:"
				+ C.currentCameraMac);
		boolean bFlag = true;
		// A uid whose session already succeeded, or whose connect is still running, counts as
		// existing; the session cache is filled from the background thread after the connect returns.
		if (mSessionCache.get(uid) != null || mPendingCache.putIfAbsent(uid, Boolean.TRUE) != null) {
			Log.d("TUTKModel  createTUTK",
					"createTUTK mMessageCache.get(uid) is null!");
			bFlag = false;
		} else {

			
			final String UID = uid;
			final TUTKModelCallBack tutkCallback = callback;
			// This one client is stored with the session and later used for channels, sending and
			// stopping.
			final TUTKClient tutkClient = new TUTKClient(uid, tutkCallback);
			Thread thread = new Thread(new Runnable() {
				Message msg;
				@Override
				public void run() {
					// Blocking connect, run off the caller's thread. Results: -1 is a uid check
					// error, -2 a connect error, any other negative value some other error, and >=
					// 0 the session id.
					int isOK = tutkClient.createTUTK();
					msg = new Message();
					Log.d("TUTKModel createTUTK", "isOK:" + isOK);
					switch (isOK) {
					case -1:
						msg.what = TUTKModel.TUTK_CREAT_FAILED;
						msg.arg2 = TUTKModel.TUTK_UID_CHECK_ERROR;
						break;
					case -2:
						msg.what = TUTKModel.TUTK_CREAT_FAILED;
						msg.arg2 = TUTKModel.TUTK_CONNECT_ERROR;
						break;
					default:
						// Both maps get the uid only here, so createTUTKChannel, sendData and
						// stopTUTK find nothing until the connect has succeeded.
						if (isOK >= 0) {//get TUTK server session success!
							msg.what = TUTKModel.TUTK_CREAT_SUCCESS;
							msg.arg2 = isOK;//mTUTKSession
							//use uid as mark the session
							mSessionCache.put(UID, isOK);
							//store uid 
							tutkInfo tutkI = new tutkInfo();
							tutkI.setSession(isOK);
							tutkI.setTutkclient(tutkClient);
							tutkI.setTutkCallBack(tutkCallback);
							tutkCollection.put(UID, tutkI);
							
						} else {//get TUTK server session failed!
							msg.what = TUTKModel.TUTK_CREAT_FAILED;
							msg.arg2 = TUTKModel.TUTK_OTHER_ERROR;
						}
						break;
					}
					mPendingCache.remove(UID);
					// The callback runs on the "createTUTK thread", not on the caller's thread.
					tutkCallback.returnMsg(msg);
				}
			});
			thread.setName("createTUTK thread");
			thread.start();
		}
		return bFlag;
	}
	

	/**
	 * Opens an RDT channel on the uid's session and starts its receive thread. Returns true only
	 * when the channel is stored and the success message is sent. An unknown uid returns false and
	 * sends no message.
	 */
	public boolean createTUTKChannel(String uid,int channelID){
		boolean isNoError = false;
		Log.d("TUTKModel createTUTKChannel", "uid:"+uid+"channelID:"+channelID);
		if (mSessionCache.get(uid) != null) {
			final Integer tutkSession =	mSessionCache.get(uid);
			tutkInfo tutk =	tutkCollection.get(uid);
			//connect channel  and get rdtid
			Log.d("TUTKModel createTUTKChannel", "createTUTKChannel:"+uid+" channelID:"+channelID + " sessionID :" +tutkSession);
			// tutk is used without a null check; this relies on createTUTK filling mSessionCache
			// and tutkCollection together.
			int rdtID = tutk.getTutkclient().creatChannel(tutkSession,channelID);
			Log.d("TUTKModel createTUTKChannel", "createTUTKChannel:rdtID:"+rdtID);
			Message msg = new Message();
			
			// Any rdtID >= 0 is a valid channel; any negative value is a failure.
			if (rdtID >=0) {
				Log.d("TUTKModel createTUTKChannel", "rdtID:"+rdtID);
				try {
					
					
					Map<String, tutkChannelInfo>	channelList =	tutk.getChannelList();
					// The channel map is made on the first channel of a session. It is a
					// ConcurrentHashMap so the stop loops can remove entries while iterating its
					// keySet.
					if (channelList == null) {
						channelList  = new ConcurrentHashMap<String, tutkChannelInfo>();
					}
					
					
					//reciver data thread
					TUTKClient.receiveData receiveThread = tutk.getTutkclient().new receiveData(channelID,rdtID);
					receiveThread.setName("tutk receiveThread thread:"+channelID);
					receiveThread.start();
					
					tutkChannelInfo channelInfo = new tutkChannelInfo();
					channelInfo.setId(channelID);
					channelInfo.setRdtID(rdtID);
					channelInfo.setReceiveThread(receiveThread);
					Log.d("TUTKModel *************", "rdtID:"+rdtID);
					// Channels are keyed by rdtID as a string, e.g. rdtID 3 is stored under "3".
					channelList.put(rdtID+"", channelInfo );
					tutk.setChannelList(channelList) ;
					
					msg.what = TUTKModel.TUTK_CHANNEL_CREAT_SUCCESS;
					msg.arg1 = channelID;
					// Unlike createTUTK, this message is delivered on the caller's thread.
					tutk.getTutkCallBack().returnMsg(msg);
					
					isNoError = true;
				} catch (Exception e) {
					e.printStackTrace();
					
					msg.what = TUTKModel.TUTK_CHANNEL_CREAT_FAILED;
					msg.arg1 = channelID;
					tutk.getTutkCallBack().returnMsg(msg);
				}
				
			}
			else {	//creat rdtID and  connect to server failed!
				
				msg.what = TUTKModel.TUTK_CHANNEL_CREAT_FAILED;
				msg.arg1 = channelID;
				tutk.getTutkCallBack().returnMsg(msg);
				Log.d("TUTKModel createTUTKChannel", "rdtID<=0" +rdtID);
			}
		}else {
			Log.d("TUTKModel createTUTKChannel", "mSessionCache.get(uid)==null");
		}
		return isNoError;
	}
	
	
	
	
	
	
	
	/**
	 * Returns true only when sendTutkData reports success. It returns false when the uid has no
	 * session, no tutkInfo, no channel map or no channel with this channel id.
	 */
	public boolean sendData(String uid, int channelID, byte[] data) {
		boolean isSendSucc = false;
		if (mSessionCache.get(uid) != null) {

			tutkInfo tutkInfo1 = tutkCollection.get(uid);
			if (tutkInfo1 != null) {
				Map<String, tutkChannelInfo>	channelInfo = tutkInfo1.getChannelList();
				if (channelInfo != null) {//channel is exist!
					int rdtid = -1;
					for (tutkChannelInfo info : channelInfo.values()) {
						if (info.getId() == channelID) {
							rdtid = info.getRdtID();
							break;
						}
					}
					if (rdtid >= 0) {
						boolean b = tutkInfo1.getTutkclient().sendTutkData(
								rdtid, data);
						if (b) {
							isSendSucc = true;
						}
					}
				}
			}
		}
		return isSendSucc;
	}
	
	
	
	
	/**
	 * close the tutk session of this uid and all of its channels
	 * @param uid
	 * @return
	 */
	public boolean stopTUTK(String uid ){
		 // Order: close the session first, then stop each receive thread and destroy its RDT
		 // channel. An unknown uid returns false. A cached session without a tutkInfo has its
		 // stale cache entry dropped and also returns false.
		 boolean flag = true;
		Integer sessionID = mSessionCache.get(uid);
		if (sessionID != null) {
			
			tutkInfo tutkInfo1 = tutkCollection.get(uid);
			if (tutkInfo1 != null) {
				TUTKClient tutkclient =	tutkInfo1.getTutkclient();
				
				// stop tutk session
				boolean	isStop = tutkclient.stopTutk(sessionID);
				if (isStop) {
					Log.d("TUTKModel stopTUTK", "IOTC_Session_Close: success");
				}
				
				//close all rdt channels
				// receive channel and datas
				Map<String, tutkChannelInfo>	channelInfo = tutkInfo1.getChannelList();
				if (channelInfo != null) {
					Iterator<String> tutkCollectionIterator = channelInfo.keySet().iterator();
					while (tutkCollectionIterator.hasNext()) {
						String rdtID = tutkCollectionIterator.next();
						Log.d("TUTKModel stopTUTK", "    stop rdt:"+rdtID);
						tutkChannelInfo channelinfo = channelInfo.get(rdtID);
						//close receiveThread
						TUTKClient.receiveData receiveThread = channelinfo.getReceiveThread() ;
						if (receiveThread != null) {
							// The flag ends the receive loop, and the interrupt wakes the thread
							// if it is waiting.
							receiveThread.setStop(true);
							receiveThread.interrupt();
						}
						channelinfo.setReceiveThread(null);
						
						//close rdt connection
						boolean isok = tutkclient.closeChannel(channelinfo.getRdtID());
						if (isok) {
							Log.d("TUTKModel stopTUTK", "RDT_Destroy: success");
							// -1 marks the channel as closed, and only after a successful destroy.
							// On a failed destroy the old ids are kept, but the entry is still
							// removed.
							channelinfo.setId(-1);
							channelinfo.setRdtID(-1);
						}else {
							Log.d("TUTKModel stopTUTK", "RDT_Destroy: failed");
						}
						
						//remove channel
						channelInfo.remove(rdtID);
					}
				}
				
				//remove TUTK session
				tutkCollection.remove(uid);
				mSessionCache.remove(uid);
			}
			else {
				mSessionCache.remove(uid);
				flag = false;
			}
		}
		else {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Runs the same teardown as stopTUTK for every uid. It keeps going after a failure and returns
	 * false if any uid lacked a tutkInfo. Both maps are cleared at the end regardless.
	 */
	public boolean stopAllTUTK(){
		boolean flag = true;
		Log.i("TUTKModel stopAllTUTK", "stop All tutk !");
		// Nothing is removed from mSessionCache inside the loop, only by clear() afterwards, so
		// this iterator stays valid.
		Iterator<String> itCache = mSessionCache.keySet().iterator();
		while (itCache.hasNext()) {
			String uid = itCache.next();
			Integer sessionID = mSessionCache.get(uid);
			if (sessionID != null) {
				
				tutkInfo tutkInfo1 = tutkCollection.get(uid);
				if (tutkInfo1 != null) {
					TUTKClient tutkclient =	tutkInfo1.getTutkclient();
					
					// stop tutk session
					boolean	isStop = tutkclient.stopTutk(sessionID);
					if (isStop) {
						Log.d("TUTKModel stopTUTK", "IOTC_Session_Close: success");
					}
					
					//close all rdt channels
					// receive channel and datas
					Map<String, tutkChannelInfo>	channelInfo = tutkInfo1.getChannelList();
					if (channelInfo != null) {
						Iterator<String> tutkCollectionIterator = channelInfo.keySet().iterator();
						while (tutkCollectionIterator.hasNext()) {
							String rdtID = tutkCollectionIterator.next();
							Log.d("TUTKModel stopTUTK", "    stop rdt:"+rdtID);
							tutkChannelInfo channelinfo = channelInfo.get(rdtID);
							//close receiveThread
							TUTKClient.receiveData receiveThread = channelinfo.getReceiveThread() ;
							if (receiveThread != null) {
								receiveThread.setStop(true);
								receiveThread.interrupt();
							}
							channelinfo.setReceiveThread(null);
							
							//close rdt connection
							boolean isok = tutkclient.closeChannel(channelinfo.getRdtID());
							if (isok) {
								Log.d("TUTKModel stopTUTK", "RDT_Destroy: success");
								channelinfo.setId(-1);
								channelinfo.setRdtID(-1);
							}else {
								Log.d("TUTKModel stopTUTK", "RDT_Destroy: failed");
							}
							
							//remove channel
							channelInfo.remove(rdtID);
						}
					}
					
				}
				else {
					flag = false;
				}
			}
			else {
				flag = false;
			}
		}
		//remove All TUTK session
		tutkCollection.clear();
		mSessionCache.clear();
		
		
		return flag;
	}
	
	@Override
	protected void finalize() throws Throwable {
		
		// The static instance is reset only if destroyTutk() succeeds, so the next
		// getTutkModelInstance() initializes the lib again.
		boolean ret = TUTKClient.destroyTutk();
		if (ret) {
			Log.d("TUTKModel finalize", "destroyTutk() success!");
			tutkModel = null;
		} else {
			Log.d("TUTKModel finalize", "destroyTutk() failed!");
		}

		super.finalize();
	}
	
	
	
	/**
	 * Per-uid record. channelList stays null until the first channel is created.
	 */
	public class tutkInfo {
		TUTKClient tutkclient;
		TUTKModelCallBack tutkCallBack;//this callback is used to return message
		int session;
		Map<String, tutkChannelInfo> channelList;// this list is used to store all channel of different connection
		
		public TUTKModelCallBack getTutkCallBack() {
			return tutkCallBack;
		}

		public void setTutkCallBack(TUTKModelCallBack tutkCallBack) {
			this.tutkCallBack = tutkCallBack;
		}

		public int getSession() {
			return session;
		}
		
		public void setSession(int session) {
			this.session = session;
		}

		public TUTKClient getTutkclient() {
			return tutkclient;
		}
		public void setTutkclient(TUTKClient tutkclient) {
			this.tutkclient = tutkclient;
		}

		public Map<String, tutkChannelInfo> getChannelList() {
			return channelList;
		}

		public void setChannelList(Map<String, tutkChannelInfo> channelList) {
			this.channelList = channelList;
		}
	}
	
	
	/**
	 * id is the caller's channelID and rdtID is what creatChannel returned; both become -1 after a
	 * successful close.
	 */
	public class tutkChannelInfo {
		int id;
		int rdtID;
		TUTKClient.receiveData 	receiveThread;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getRdtID() {
			return rdtID;
		}
		public void setRdtID(int rdtID) {
			this.rdtID = rdtID;
		}
		public TUTKClient.receiveData getReceiveThread() {
			return receiveThread;
		}
		public void setReceiveThread(TUTKClient.receiveData receiveThread) {
			this.receiveThread = receiveThread;
		}
	}
}
