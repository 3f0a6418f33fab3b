/*
 * Reassembles framed camera protocol packets from raw TCP chunks on one channel and acts on each
 * complete packet. processData appends each chunk to a fixed 1 MiB buffer, finds the header magic
 * with searchHead, and reads the 23-byte header through CameraLocalProtocolMsgReturn to learn the
 * body length. Each whole frame goes to protocolControl, protocolVideo or protocolAudio, chosen by
 * the channel id given to the constructor. Those handlers run the handshake: answer 141 with an
 * XXTEA-derived 142, answer 143 with 150, and treat 151 as the channel result. Results reach the
 * owner's Handler, handlers registered in ProgramService.cameraCommandHandler, C.msgQueue, or
 * AudioDataProcess.
 */
package iBV.camera.model;

import andon.common.ByteOperator;
import andon.common.C;
import andon.common.Log;
import andon.common.ProgramService;
import andon.common.TimerClass;
import andon.common.XXTEA;
import andon.tcp.TCPModel;
import andon.uploadLog.model.RequireFirmwareLogModel;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import iBV.database.CameraInfo;
import iBV.protocol.local.CameraLocalProtocol;
import iBV.protocol.local.CameraLocalProtocolMsgReturn;
import iBV.protocol.local.CameraLocalProtocolMsgReturnInfo;

public class TCPDataProcess {

	private final String TAG = "TCPDataProcess ";
	/**
	 * Capacity of tempData. No chunk plus its unread leftover can exceed this; a larger backlog is
	 * dropped.
	 */
	final int DATA_SIZE = 1024 * 1024;
	/**
	 * Copy of the most recent complete frame, header included, handed to the per-channel handler.
	 */
	private byte[] processData;

	/**
	 * Reassembly buffer. Bytes from dataIndex up to dataLength are received but not yet consumed
	 * as a frame.
	 */
	private byte[] tempData;

	/**
	 * End of valid bytes in tempData. It is exclusive, so the next chunk is written here.
	 */
	private int dataLength = 0;
	/**
	 * Start of the unparsed region. It advances past each consumed frame, or 4 bytes past a header
	 * with a negative length.
	 */
	private int dataIndex = 0;
	
	/**
	 * Selects which protocol method handles frames. It also forms the send key C.TCP_CONNECT_INDEX
	 * * 10 + tcpID used for every reply.
	 */
	private int tcpID =-1;
	/**
	 * Secret used in the 141 exchange on the control channel when C.isInstallUpdate is set,
	 * instead of the camera's stored key.
	 */
	private final String updateKey = "1234567890123456";

	/**
	 * Receives channel status messages; msg.what is the channel's socket id and arg1 is a status
	 * code.
	 */
	Handler handler;

	/**
	 * Result of parsing the latest 23-byte header. processData reads its body length to decide
	 * whether a full frame is buffered.
	 */
	CameraLocalProtocolMsgReturnInfo camLocalProtocolReturnInfo;
	CameraLocalProtocolMsgReturn camReturnMsg = new CameraLocalProtocolMsgReturn();

	/**
	 * Allocates the 1 MiB buffer once per instance. Parsing state starts empty with dataLength and
	 * dataIndex at 0.
	 */
	public TCPDataProcess(Handler hadler,int tcpChannelID) {
		this.handler = hadler;
		this.tcpID=tcpChannelID;
		tempData = new byte[DATA_SIZE];
	}

	/**
	 * Call once per received chunk, in arrival order, because frames may span chunks and unread
	 * bytes are kept between calls. The type argument is not read. Every complete frame in the
	 * buffer is dispatched before the method returns.
	 */
	public void processData(byte[] data, int type) {

	
		// Unread bytes remain from earlier calls, so the new chunk must go after them rather than
		// overwrite them.
		if (dataLength > dataIndex
				) {
			// Appends in place when the chunk fits strictly in the free tail. A chunk that exactly
			// fills the rest takes the compaction path instead.
			if (DATA_SIZE - dataLength> data.length)
			{
				System.arraycopy(data, 0, tempData, dataLength, data.length);
				dataLength += data.length;
			} else {
				Log.d(TAG, "dataLength:" + dataLength
						+ " dataIndex:" + dataIndex + " tempData:"
						+ tempData.length);
				// If the leftover plus the new chunk cannot fit even after shifting, the leftover
				// is discarded and only the new chunk is kept.
				if (dataLength - dataIndex + data.length > DATA_SIZE) {
					dataIndex = 0;
					System.arraycopy(data, 0, tempData, 0, data.length);
					dataLength = data.length;

					Log.d(TAG + "processData:", "大数据丢弃！");
				} else {

					// Compaction moves the unread region to offset 0 through a temporary copy.
					// Example: dataLength 1,000,000, dataIndex 999,000, chunk 50,000: free space
					// 48,576 is too small, 1,000 + 50,000 fits, so 1,000 bytes shift to the front
					// and dataLength becomes 51,000.
					byte[] subByte = new byte[dataLength - dataIndex];
					System.arraycopy(tempData, dataIndex, subByte, 0,
							dataLength - dataIndex);
					System.arraycopy(subByte, 0, tempData, 0,
							dataLength - dataIndex);
					dataLength = subByte.length;
					dataIndex = 0;

					System.arraycopy(data, 0, tempData, dataLength, data.length);
					dataLength += data.length;
					Log.d(TAG + "processData:", "数据前移！");
				}
			}
		} else {
			// Nothing is pending, so the chunk is written from the start of the buffer.
			dataIndex = 0;
			System.arraycopy(data, 0, tempData, 0, data.length);
			dataLength = data.length;
		}

		// Loops while frames keep completing. It stops when no magic is found, the header is
		// incomplete, or the body has not fully arrived; the partial frame stays buffered for the
		// next call.
		boolean isNext = false;
		int headindex;
		do {
			// When no magic is found, dataIndex does not move, so the same bytes are rescanned
			// after the next chunk is appended.
			headindex = searchHead(tempData, dataIndex, dataLength);
			if (headindex != -1) {
				dataIndex = headindex;

				// A header is 23 bytes, so a partial header waits for more data.
				if (dataLength - headindex >= 23) {
					byte[] headB = new byte[23];
					System.arraycopy(tempData, headindex, headB, 0, 23);
					
					camLocalProtocolReturnInfo = camReturnMsg
							.processHeadData(headB);

					// A negative body length means a bad header. The scan resumes 4 bytes past
					// this magic to look for the next one.
					if (camLocalProtocolReturnInfo.getProtocolTextLength() < 0) {
						dataIndex = headindex + 4;
						isNext = true;
					} else if (camLocalProtocolReturnInfo.getProtocolTextLength() <= dataLength
							- dataIndex - 23) {
						processData = new byte[camLocalProtocolReturnInfo
								.getProtocolTextLength() + 23];
						System.arraycopy(tempData, dataIndex, processData, 0,
								camLocalProtocolReturnInfo
										.getProtocolTextLength() + 23);

						// Only the method matching this channel's id runs. An id matching none of
						// the three consumes the frame silently.
						if (tcpID==C.CONTROL_SOCKET_ID)
						protocolControl(processData);
						if (tcpID==C.VIDEO_SOCKET_ID)
						protocolVideo(processData);
						if (tcpID==C.AUDIO_SOCKET_ID)
						protocolAudio(processData);


						// Skips the consumed frame: 23 header bytes plus the body.
						dataIndex = dataIndex
								+ 23
								+ camLocalProtocolReturnInfo
										.getProtocolTextLength();
						isNext = true;
					} else {
						isNext = false;
					}
				} else {
					isNext = false;
				}
			}
			else
				isNext=false;
		} while (isNext);
	}

	/**
	 * Returns the offset of the first magic at or after startIndex, or -1. A magic starting in the
	 * last four bytes before endindex is not matched, so those bytes are retried on a later call.
	 */
	public int searchHead(byte[] data, int startIndex, int endindex) {
		int index = -1;
		// packet header magic "IBBM"
		for (int i = startIndex; i < endindex - 4; i++) {
			if (data[i] == 73 && data[i + 1] == 66 && data[i + 2] == 66
					&& data[i + 3] == 77) {
				return i;
			}
		}
		return index;
	}

	/**
	 * Handles frames on the control channel: the auth handshake, channel setup, and forwarding of
	 * command replies.
	 */
	private void protocolControl(byte[] data) {
		// Every control frame, even one that later fails to parse, goes to the timer singleton's
		// alive monitor.
		TimerClass.getTimerInstance().startAliveMonitor();
		CameraLocalProtocolMsgReturnInfo cameraReturnInfo = camReturnMsg
				.processData(data);

		if (cameraReturnInfo == null) {
			return;
		}
		// The command number read from the parsed frame selects the branch below. A null parse
		// result was already dropped above.
		final int num = cameraReturnInfo.getProtocolNum();
		Log.i(TAG + "Control", "tcp receive===>command control:" + num);
		
		if (num ==157)
		Log.i(TAG + "Control", "tcp receive===>157 command data:"+ ByteOperator.byteArrayToHexString(data));
		switch (num) {
		// The camera's auth challenge. Byte 0 equal to 1 means 16 encrypted bytes follow at
		// offsets 1..16, which is why 17 bytes are required. Any other byte 0 posts arg1 5, logged
		// as an upgrade.
		case 141:
			Log.i(TAG + "Control", "receive data:"
					+ ByteOperator.byteArrayToHexString(cameraReturnInfo
							.getProtocolText()));
			if (cameraReturnInfo.getProtocolText().length >= 17) {
				if (cameraReturnInfo.getProtocolText()[0] == 1) {

					byte[] cameraEnrB=new byte[16];
					System.arraycopy(cameraReturnInfo.getProtocolText(), 1, cameraEnrB, 0, 16);

					String cameraSecretk = "";
					// With C.isInstallUpdate set, updateKey is used. Otherwise the secret comes
					// from the first RightInfo of the current camera. An absent or empty list
					// leaves the key empty, and the else branch below posts arg1 4.
					if (C.isInstallUpdate) {
						cameraSecretk = updateKey;
					} else {
						if (C.cameraInfoList.get(C.currentCameraMac)
								.getRightlist() != null
								&& C.cameraInfoList.get(C.currentCameraMac)
										.getRightlist().size() > 0)
							cameraSecretk = ((CameraInfo.RightInfo) C.cameraInfoList
									.get(C.currentCameraMac).getRightlist()
									.get(0)).getSecretK();
					}
					
					if (!cameraSecretk.equals("")) {
						byte[] r = null;
						byte[] r16=null,r1=null;
						// Both the key bytes and the ciphertext are byte-reversed before
						// XXTEA.decrypt, and the plaintext is reversed back. If this throws, r
						// stays null and is still passed to the 142 builder.
						try {
							byte[] cameraSecretkB = cameraSecretk.getBytes();
							r16 = ByteOperator.reverseByteArray(cameraSecretkB);
							r1 = ByteOperator.reverseByteArray(cameraEnrB);
							r = ByteOperator.reverseByteArray(XXTEA
									.decrypt(r1, r16));
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						// Sends the decrypted value back as command 142 on this channel's send
						// key; the send result is only logged.
						byte[] data142 = CameraLocalProtocol
								.m142_connectCameraAuthRequest(r);

						Log.i(TAG + "Control", "send command 142 data:"
								+ ByteOperator.byteArrayToHexString(data142));

						Log.i(TAG + "Control",
								"sendData 142 status:"
										+ TCPModel.getTcpModelInstance()
												.sendData(
														C.TCP_CONNECT_INDEX
																* 10 + tcpID,
														data142));
					} else {
						Message msg = new Message();
						msg.what = C.CONTROL_SOCKET_ID;
						msg.arg1 = 4;
						handler.sendMessage(msg);

						Log.i(TAG + "Control", "command 141 failed");
					}
				} else {
					Message msg = new Message();
					msg.what = C.CONTROL_SOCKET_ID;
					msg.arg1 = 5;
					handler.sendMessage(msg);
					Log.i(TAG + "Control", "command 141 upgrade now");
				}
			}
			break;
		// Auth result. Byte 0 equal to 1 means success, so the channel-creation request 150 is
		// sent; any other value posts arg1 4 to the owner handler.
		case 143:
			Log.i(TAG + "Control", "command 143:"
					+ ByteOperator.byteArrayToHexString(cameraReturnInfo
							.getProtocolText()));
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 1) {
				break;
			}
			if (cameraReturnInfo.getProtocolText()[0] == 1) {
				// Requests channel creation with the fixed value 1234, the current user name, and
				// this channel's tcpID as the channel type.
				byte[] data150 = CameraLocalProtocol
						.m150_creatCameraChannel(1234,
										C.camConnectUserName,tcpID);

				Log.i(TAG + "Control", "send command 150 data:"
						+ ByteOperator.byteArrayToHexString(data150));

				Log.i(TAG + "Control",
						"sendData 150 status:"
								+ TCPModel.getTcpModelInstance()
										.sendData(
												C.TCP_CONNECT_INDEX * 10 + tcpID,
												data150));
			} else {
				Message msg = new Message();
				msg.what = C.CONTROL_SOCKET_ID;
				msg.arg1 = 4;
				handler.sendMessage(msg);

				Log.i(TAG + "Control", "command 143 failed");
			}
			break;
		// Channel-creation result, read from text byte 5, so at least 6 bytes are required.
		case 151:
			Log.i(TAG + "Control", "command 151:"
					+ ByteOperator.byteArrayToHexString(cameraReturnInfo
							.getProtocolText()));
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 6) {
				break;
			}
			if (cameraReturnInfo.getProtocolText()[5] == 1) {


				// Follow-up queries and the arg1 1 success message happen only when this instance
				// is the control channel.
				if (tcpID==C.CONTROL_SOCKET_ID)
				{
					// Query 1102 is sent only when C.isSendNightModelCommand accepts the camera's
					// hardware version. Query 1200 is always sent after it.
					if (C.isSendNightModelCommand(C.cameraInfoList
							.get(C.currentCameraMac).getCurrentHardWareVerson()))
					{
						byte[] data1102 = CameraLocalProtocol.m1102_queryCameraRecordTime(1234);

						Log.i(TAG + "Control", "send command 1102 data:"+ ByteOperator.byteArrayToHexString(data1102));

						Log.i(TAG + "Control", "sendData 1102 status:"+ TCPModel.getTcpModelInstance().sendData(
										C.TCP_CONNECT_INDEX * 10 + tcpID,
										data1102));
					}
					byte[] data1200 = CameraLocalProtocol
							.m1200_queryCameraWifiLevel(1234, 1, 5);

					Log.i(TAG + "Control", "send command 1200 data:"
							+ ByteOperator.byteArrayToHexString(data1200));

					Log.i(TAG + "Control", "sendData 1200 status:"
							+ TCPModel.getTcpModelInstance().sendData(
									C.TCP_CONNECT_INDEX * 10 + tcpID, data1200));
					
					Message msg = new Message();
					msg.what = C.CONTROL_SOCKET_ID;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			} else {
				Log.i(TAG + "protocolControl", "command 151 failed");

				// Channel creation failed: arg1 2 tells the owner handler.
				Message msg = new Message();
				msg.what = C.CONTROL_SOCKET_ID;
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}
			break;

		case 157:
			Log.i(TAG + "Control", "command 157:"
					+ ByteOperator.byteArrayToHexString(cameraReturnInfo
							.getProtocolText()));
			// The length check has an empty body, so a 157 frame is only logged.
			if (cameraReturnInfo.getProtocolText().length < 6) {
			}
			break;

		// This and the following cases share one pattern. If the body passes the minimum-length
		// check, the raw text is posted as msg.obj to the handler registered for that command
		// number. With no handler registered, the reply is dropped.
		case 161:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 5) {
				break;
			}
			Handler handler161 = ProgramService.cameraCommandHandler
					.get(161);
			if (handler161 != null) {
				Message msg161 = new Message();
				msg161.obj = cameraReturnInfo.getProtocolText();
				handler161.sendMessage(msg161);
				Log.i(TAG + "Control",
						"command 161 handler161.sendMessage(msg161)");
			}
			break;
		case 163:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 5) {
				break;
			}
			Handler handler163 = ProgramService.cameraCommandHandler
					.get(163);
			if (handler163 != null) {
				Message msg163 = new Message();
				msg163.obj = cameraReturnInfo.getProtocolText();
				handler163.sendMessage(msg163);
				Log.i(TAG + "Control",
						"command 163 handler163.sendMessage(msg163)");
			}
			break;
		case 171:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 5) {
				break;
			}
			Handler handler171 = ProgramService.cameraCommandHandler
					.get(171);
			if (handler171 != null) {
				Message msg171 = new Message();
				msg171.obj = cameraReturnInfo.getProtocolText();
				handler171.sendMessage(msg171);
				Log.i(TAG + "Control",
						"command 171 handler171.sendMessage(msg171)");
			}
			break;
		case 173:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 5) {
				break;
			}
			Handler handler173 = ProgramService.cameraCommandHandler
					.get(173);
			if (handler173 != null) {
				Message msg173 = new Message();
				msg173.obj = cameraReturnInfo.getProtocolText();
				handler173.sendMessage(msg173);
				Log.i(TAG + "Control",
						"command 173 handler173.sendMessage(msg173)");
			}
			break;
		case 181:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 5) {
				break;
			}
			Handler handler181 = ProgramService.cameraCommandHandler
					.get(181);
			if (handler181 != null) {
				Message msg181 = new Message();
				msg181.obj = cameraReturnInfo.getProtocolText();
				handler181.sendMessage(msg181);
				Log.i(TAG + "Control",
						"command 181 handler181.sendMessage(msg181)");
			}
			break;
		case 183:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 5) {
				break;
			}
			Handler handler183 = ProgramService.cameraCommandHandler
					.get(183);
			if (handler183 != null) {
				Message msg183 = new Message();
				msg183.obj = cameraReturnInfo.getProtocolText();
				handler183.sendMessage(msg183);
				Log.i(TAG + "Control",
						"command 183 handler183.sendMessage(msg183)");
			}
			break;
		case 241:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 5) {
				break;
			}
			Handler handler241 = ProgramService.cameraCommandHandler
					.get(241);
			if (handler241 != null) {
				Message msg241 = new Message();
				msg241.obj = cameraReturnInfo.getProtocolText();
				handler241.sendMessage(msg241);
				Log.i(TAG + "Control",
						"command 241 handler241.sendMessage(msg241)");
			}
			break;
		case 243:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 5) {
				break;
			}
			Handler handler243 = ProgramService.cameraCommandHandler
					.get(243);
			if (handler243 != null) {
				Message msg243 = new Message();
				msg243.obj = cameraReturnInfo.getProtocolText();
				handler243.sendMessage(msg243);
				Log.i(TAG + "Control",
						"command 243 handler243.sendMessage(msg243)");
			}
			break;
		case 245:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 5) {
				break;
			}
			Handler handler245 = ProgramService.cameraCommandHandler
					.get(245);
			if (handler245 != null) {
				Message msg245 = new Message();
				msg245.obj = cameraReturnInfo.getProtocolText();
				handler245.sendMessage(msg245);
				Log.i(TAG + "Control",
						"command 245 handler245.sendMessage(msg245)");
			}
			break;
		case 247:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 5) {
				break;
			}
			Handler handler247 = ProgramService.cameraCommandHandler
					.get(247);
			if (handler247 != null) {
				Message msg247 = new Message();
				msg247.obj = cameraReturnInfo.getProtocolText();
				handler247.sendMessage(msg247);
				Log.i(TAG + "Control",
						"command 247 handler247.sendMessage(msg247)");
			}
			break;
		// Same forwarding, but the body must hold at least 6 bytes and it is hex-logged once sent.
		case 307:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 6) {
				break;
			}
			Handler handler307 = ProgramService.cameraCommandHandler
					.get(307);
			if (handler307 != null) {
				Message msg307 = new Message();
				msg307.obj = cameraReturnInfo.getProtocolText();
				handler307.sendMessage(msg307);
				Log.i(TAG + "Control",
						"command 307 handler307.sendMessage(msg307)"
								+ ByteOperator
										.byteArrayToHexString(cameraReturnInfo
												.getProtocolText()));
			}
			break;
		// Same forwarding with a minimum of 11 body bytes.
		case 402:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 11) {
				break;
			}
			Handler handler402 = ProgramService.cameraCommandHandler
					.get(402);
			if (handler402 != null) {
				Message msg402 = new Message();
				msg402.obj = cameraReturnInfo.getProtocolText();
				handler402.sendMessage(msg402);
				Log.i(TAG + "Control",
						"command 402 handler402.sendMessage(msg402)");
			}
			break;
		// Same forwarding with a minimum of 12 body bytes.
		case 404:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 12) {
				break;
			}
			Handler handler404 = ProgramService.cameraCommandHandler
					.get(404);
			if (handler404 != null) {
				Message msg404 = new Message();
				msg404.obj = cameraReturnInfo.getProtocolText();
				handler404.sendMessage(msg404);
				Log.i(TAG + "Control",
						"command 404 handler404.sendMessage(msg404)");
			}
			break;
		case 504:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 6) {
				break;
			}
			Handler handler504 = ProgramService.cameraCommandHandler
					.get(504);
			if (handler504 != null) {
				Message msg504 = new Message();
				msg504.obj = cameraReturnInfo.getProtocolText();
				handler504.sendMessage(msg504);
				Log.i(TAG + "Control",
						"command 504 handler504.sendMessage(msg504)");
			}
			break;
		// Same forwarding with a minimum of 35 body bytes.
		case 601:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 35) {
				break;
			}
			Handler handler601 = ProgramService.cameraCommandHandler
					.get(601);
			if (handler601 != null) {
				Message msg601 = new Message();
				msg601.obj = cameraReturnInfo.getProtocolText();
				handler601.sendMessage(msg601);
				Log.i(TAG + "Control",
						"command 601 handler601.sendMessage(msg601)");
			}
			break;
		case 603:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 5) {
				break;
			}
			Handler handler603 = ProgramService.cameraCommandHandler
					.get(603);
			if (handler603 != null) {
				Message msg603 = new Message();
				msg603.obj = cameraReturnInfo.getProtocolText();
				handler603.sendMessage(msg603);
				Log.i(TAG + "Control",
						"command 603 handler603.sendMessage(msg603):"
								+ ByteOperator
										.byteArrayToHexString(cameraReturnInfo
												.getProtocolText()));
			}
			break;

		// Alert event. Text byte 5 is the status and byte 4 the type; both go to C.msgQueue as
		// what 40007 with arg1 the type and arg2 the status.
		case 605:
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 6) {
				break;
			}

			int alertStatus = cameraReturnInfo.getProtocolText()[5];
			int alertType = cameraReturnInfo.getProtocolText()[4];

			Log.i(TAG + "Control", "command 605 alertStatus:"
					+ ((alertStatus == 1) ? "开始" : "结束") + "  alertType: "
					+ ((alertType == 1) ? " 移动" : "声音"));

			Message alertMsg = new Message();
			alertMsg.what = 40007;
			alertMsg.arg1 = alertType;
			alertMsg.arg2 = alertStatus;
			C.msgQueue.sendMessage(alertMsg);
			break;



		// Reply with a status in byte 4 and a 4-byte value in bytes 5..8, converted by
		// ByteOperator.byteArray4intL; 9 bytes are the minimum.
		case 1101:

			if (cameraReturnInfo.getProtocolText().length >= 9) {
				final int status = cameraReturnInfo.getProtocolText()[4];
				byte[] timeVal = new byte[4];
				System.arraycopy(cameraReturnInfo.getProtocolText(), 5,
						timeVal, 0, 4);
				final int ts = ByteOperator.byteArray4intL(timeVal);

				Handler handler1101 = ProgramService.cameraCommandHandler
						.get(1101);

				// With no handler registered for 1101, C.msgQueue gets what 40006, arg1 2, arg2
				// the status and obj the boxed value. A registered handler gets the status, the
				// value and the raw text instead.
				if (handler1101 == null) {

					Log.i(TAG
							+ "Control",
							"command 1101: 夜间模式响应! TS:"
									+ ts
									+ " status:"
									+ status
									+ "  (status== 1?进入:退出) :"
									+ "  没有预处理命令，调用定义的夜间模式方法！");


					Message msg = new Message();
					msg.what = 40006;
					msg.arg1 = 2;
					msg.arg2 = status;
					msg.obj = ts;
					Log.i(TAG
							+ "Control",
							"command 1101: 夜间模式响应! TS:"
									+ ts
									+ " status:"
									+ status
									+ "  (status== 1?进入:退出) :"
									+ "  没有预处理命令，调用定义的夜间模式方法！");
					C.msgQueue.sendMessage(msg);

				} else {

					Log.i(TAG
							+ "Control",
							"command 1101: 夜间模式响应! TS:"
									+ ts
									+ " status:"
									+ status
									+ "  (status== 1?进入:退出) :"
									+ "  不调用夜间模式方法！");

					Message msg = new Message();
					msg.arg1 = status;
					msg.arg2 = ts;
					msg.obj = cameraReturnInfo.getProtocolText();
					handler1101.sendMessage(msg);
				}
			}
			break;

		// Same layout as 1101, but the message is only stored in TCPConnectCamera.nightMessage,
		// with arg1 1, and is not sent here.
		case 1103:
			Log.i(TAG + "Control", "command 1103:"
					+ ByteOperator.byteArrayToHexString(cameraReturnInfo
							.getProtocolText()));

			if (cameraReturnInfo.getProtocolText().length >= 9) {
				final int status = cameraReturnInfo.getProtocolText()[4];
				byte[] timeVal = new byte[4];
				System.arraycopy(cameraReturnInfo.getProtocolText(), 5,
						timeVal, 0, 4);
				final int ts = ByteOperator.byteArray4intL(timeVal);

				TCPConnectCamera.nightMessage = new Message();
				TCPConnectCamera.nightMessage.what = 40006;
				TCPConnectCamera.nightMessage.arg1 = 1;
				TCPConnectCamera.nightMessage.arg2 = status;
				TCPConnectCamera.nightMessage.obj = ts;

			}
			break;

		// Text byte 11 is posted to C.msgQueue as what 40011. Bytes arrive signed, so values above
		// 127 become negative.
		case 1201:

			if (cameraReturnInfo.getProtocolText().length >= 13) {
				final int value = cameraReturnInfo.getProtocolText()[11];

				Message msg = new Message();
				msg.what = 40011;
				msg.arg1 = value;
				C.msgQueue.sendMessage(msg);
			}
			break;
		// Both 2012 and 8210 go to RequireFirmwareLogModel.handler as what 2012, so its receiver
		// cannot tell them apart; each needs 16 body bytes.
		case 2012:
			Log.d(TAG + "Control", "收到消息2012");
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 16) {
				break;
			}
			Handler handler2012 = RequireFirmwareLogModel.handler;
			if (handler2012 != null) {
				Message msg2012 = new Message();
				msg2012.what = 2012;
				msg2012.obj = cameraReturnInfo.getProtocolText();
				handler2012.sendMessage(msg2012);
				Log.i(TAG + "Control",
						"command 2012 handler2012.sendMessage(msg2012)");
			}
			break;
		case 8210:
			Log.d(TAG + "Control", "===================收到消息8210=================");
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 16) {
				break;
			}
			Handler handler8210 = RequireFirmwareLogModel.handler;
			if (handler8210 != null) {
				Message msg2012 = new Message();
				msg2012.what = 2012;
				msg2012.obj = cameraReturnInfo.getProtocolText();
				handler8210.sendMessage(msg2012);
				Log.i(TAG + "Control",
						"command 2012 handler2012.sendMessage(msg2012)");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Handles frames on the video channel: the same 141/143 handshake, the 151 result, and image
	 * frames under 400.
	 */
	private void protocolVideo(byte[] data) {
		CameraLocalProtocolMsgReturnInfo cameraReturnInfo = camReturnMsg
				.processData(data);
		if (cameraReturnInfo == null) {
			return;
		}

		int num = cameraReturnInfo.getProtocolNum();
		switch (num) {
		case 141:
			Log.i(TAG + "Video", "receive data:"
					+ ByteOperator.byteArrayToHexString(cameraReturnInfo
							.getProtocolText()));
			if (cameraReturnInfo.getProtocolText().length >= 17) {
				if (cameraReturnInfo.getProtocolText()[0] == 1) {

					byte[] cameraEnrB=new byte[16];
					System.arraycopy(cameraReturnInfo.getProtocolText(), 1, cameraEnrB, 0, 16);

					// Unlike the control channel, the video channel never uses updateKey. It
					// always needs the camera's first RightInfo secret and fails with arg1 4 when
					// the list is absent or empty.
					if (C.cameraInfoList.get(C.currentCameraMac).getRightlist() == null
							|| C.cameraInfoList.get(C.currentCameraMac).getRightlist().size() == 0) {
						Message msg = new Message();
						msg.what = C.VIDEO_SOCKET_ID;
						msg.arg1 = 4;
						handler.sendMessage(msg);
						Log.i(TAG + "Video", "command 141 failed");
						break;
					}
					String cameraSecretk = ((CameraInfo.RightInfo) C.cameraInfoList
							.get(C.currentCameraMac).getRightlist().get(0))
							.getSecretK();

					byte[] r = null;
					byte[] r16=null;
					byte[] r1=null;
					
					// Same reversed-XXTEA derivation as the control channel. The debug logs here
					// read r and r16, so an exception before they are set leaves r null for the
					// 142 request.
					try {
						byte[] cameraSecretkB = cameraSecretk.getBytes();
						r16 = ByteOperator.reverseByteArray(cameraSecretkB);
						r1 = ByteOperator
								.reverseByteArray(cameraEnrB);
						byte[] xxteaValB=XXTEA
								.decrypt(r1, r16);
						r= ByteOperator.reverseByteArray(xxteaValB);
						
						Log.i(TAG + "Video",
								"cameraEnrB:"
										+ ByteOperator
												.byteArrayToHexString(cameraEnrB)
										+ "\n xxteaValB:"
										+ ByteOperator
												.byteArrayToHexString(xxteaValB));
						
						Log.i("r1", ByteOperator
								.byteArrayToHexString(r1) +"  length=" + r16.length);
						Log.i("r", ByteOperator
								.byteArrayToHexString(r) +"  length=" + r16.length);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					byte[] data142 = CameraLocalProtocol
							.m142_connectCameraAuthRequest(r);

					Log.i(TAG + "Video", "send command 142 data:"
							+ ByteOperator.byteArrayToHexString(data142));

					Log.i(TAG + "Video",
							"sendData 142 status:"
									+ TCPModel.getTcpModelInstance().sendData(
											C.TCP_CONNECT_INDEX * 10 + tcpID,
											data142));
				} else {

					Message msg = new Message();
					msg.what = C.VIDEO_SOCKET_ID;
					msg.arg1 = 5;
					handler.sendMessage(msg);

					Log.i(TAG + "Video", "command 141 upgrade now");

				}
			}

			break;
		case 143:
			Log.i(TAG + "Video", "command 143:"
					+ ByteOperator.byteArrayToHexString(cameraReturnInfo
							.getProtocolText()));
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 1) {
				break;
			}

			if (cameraReturnInfo.getProtocolText()[0] == 1) {
				Log.i(TAG + "Video", "command 143 pass send 150 command"
						+ " data password: 1234" + " userName :"
						+ C.camConnectUserName + " type:"
						+ C.CONTROL_SOCKET_ID);

				// Requests the channel with C.VIDEO_SOCKET_ID as its type. The log line above
				// prints C.CONTROL_SOCKET_ID instead.
				byte[] data150 = CameraLocalProtocol
						.m150_creatCameraChannel(1234,
								C.camConnectUserName, C.VIDEO_SOCKET_ID);

				Log.i(TAG + "Video", "send command 150 data:"
						+ ByteOperator.byteArrayToHexString(data150));
				Log.i(TAG + "Video",
						"sendData 150 status:"
								+ TCPModel.getTcpModelInstance().sendData(
										C.TCP_CONNECT_INDEX * 10 + tcpID,
										data150));
			} else {
				Message msg = new Message();
				msg.what = C.VIDEO_SOCKET_ID;
				msg.arg1 = 4;
				handler.sendMessage(msg);

				Log.i(TAG + "Video", "command 143 failed");
			}
			break;
		case 151:
			Log.i(TAG + "protocolVideo", "command 151:"
					+ ByteOperator.byteArrayToHexString(cameraReturnInfo
							.getProtocolText()));
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 6) {
				break;
			}
			if (cameraReturnInfo.getProtocolText()[5] == 1) {
				// TCPConnectCamera.isReceiveFirstVideoData is static and shared, so the arg1 1
				// success message goes out only while the flag is still false.
				if (!TCPConnectCamera.isReceiveFirstVideoData) {

					TCPConnectCamera.isReceiveFirstVideoData = true;

					Message msg = new Message();
					msg.what = C.VIDEO_SOCKET_ID;
					msg.arg1 = 1;
					handler.sendMessage(msg);

					Log.i(TAG + "Video", "video channel create success!");
				}
			} else {

				Message msg = new Message();
				msg.what = C.VIDEO_SOCKET_ID;
				msg.arg1 = 2;
				handler.sendMessage(msg);

				Log.i(TAG + "Video", "video channel create failed!");
			}
			break;

		case 400:
			// The first image frame counts as a successful channel creation when no 151 success
			// was seen.
			if (!TCPConnectCamera.isReceiveFirstVideoData) {

				TCPConnectCamera.isReceiveFirstVideoData = true;

				Message msg = new Message();
				msg.what = C.VIDEO_SOCKET_ID;
				msg.arg1 = 1;
				handler.sendMessage(msg);

				Log.i(TAG + "video", "收到视频数据发送创建成功消息");
			}
			// Returns instead of breaking; both leave the switch with nothing further to do.
			if (cameraReturnInfo.getProtocolText() == null) {
				Log.d(TAG + "Video",
						"cameraReturnInfo.getProtocolText() is null! getProtocolTextLength:"
								+ cameraReturnInfo.getProtocolTextLength());
				return;
			}
			int textLength = cameraReturnInfo.getProtocolTextLength();


			// The body holds a 9-byte prefix, then the image. The declared length must be at least
			// 9 and not exceed the bytes actually present.
			if (textLength >= 9
					&& textLength <= cameraReturnInfo.getProtocolText().length) {
				byte[] imageTSByte = new byte[4];
				System.arraycopy(cameraReturnInfo.getProtocolText(), 0,
						imageTSByte, 0, 4);

				// Image bytes run from offset 9 to the declared length. Example: textLength 5,009
				// gives a 5,000-byte image.
				byte[] imageByte = new byte[textLength - 9];
				System.arraycopy(cameraReturnInfo.getProtocolText(), 9,
						imageByte, 0, textLength - 9);

				// Bytes 5..8 are copied out, as are bytes 0..3 above, but neither copy is read in
				// this method.
				byte[] imagelength_B = new byte[4];
				System.arraycopy(cameraReturnInfo.getProtocolText(), 5,
						imagelength_B, 0, 4);

				// The decoded bitmap replaces C.lastBitmap; the decoder returns null for bytes it
				// cannot decode. C.msgQueue is then told with what 40001.
				C.lastBitmap = BitmapFactory.decodeByteArray(imageByte, 0,
						imageByte.length);


				Message msg = new Message();
				msg.what = 40001;
				C.msgQueue.sendMessage(msg);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Handles frames on the audio channel: the handshake as for video, the 151 result, and audio
	 * frames under 304.
	 */
	public void protocolAudio(byte[] data) {
		CameraLocalProtocolMsgReturnInfo cameraReturnInfo = camReturnMsg
				.processData(data);
		if (cameraReturnInfo == null) {
			return;
		}

		int num = cameraReturnInfo.getProtocolNum();
		switch (num) {
		// Same challenge handling as the video channel, posting with C.AUDIO_SOCKET_ID as
		// msg.what.
		case 141:
			Log.i(TAG + "Audio", "receive data:"
					+ ByteOperator.byteArrayToHexString(cameraReturnInfo
							.getProtocolText()));
			if (cameraReturnInfo.getProtocolText().length >= 17) {
				if (cameraReturnInfo.getProtocolText()[0] == 1) {

					byte[] cameraEnrB=new byte[16];
					System.arraycopy(cameraReturnInfo.getProtocolText(), 1, cameraEnrB, 0, 16);

					if (C.cameraInfoList.get(C.currentCameraMac).getRightlist() == null
							|| C.cameraInfoList.get(C.currentCameraMac).getRightlist().size() == 0) {
						Message msg = new Message();
						msg.what = C.AUDIO_SOCKET_ID;
						msg.arg1 = 4;
						handler.sendMessage(msg);
						Log.i(TAG + "Audio", "command 141 failed");
						break;
					}
					String cameraSecretk = ((CameraInfo.RightInfo) C.cameraInfoList
							.get(C.currentCameraMac).getRightlist().get(0))
							.getSecretK();

					byte[] r = null;
					byte[] r16=null;
					byte[] r1=null;
					
					try {
						byte[] cameraSecretkB = cameraSecretk.getBytes();
						r16 = ByteOperator.reverseByteArray(cameraSecretkB);
						r1 = ByteOperator
								.reverseByteArray(cameraEnrB);
						byte[] xxteaValB=XXTEA
								.decrypt(r1, r16);
						r= ByteOperator.reverseByteArray(xxteaValB);
						
						Log.i(TAG + "Audio",
								"cameraEnrB:"
										+ ByteOperator
												.byteArrayToHexString(cameraEnrB)
										+ "\n xxteaValB:"
										+ ByteOperator
												.byteArrayToHexString(xxteaValB));
						
						Log.i("r1", ByteOperator
								.byteArrayToHexString(r1) +"  length=" + r16.length);
						Log.i("r", ByteOperator
								.byteArrayToHexString(r) +"  length=" + r16.length);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					byte[] data142 = CameraLocalProtocol
							.m142_connectCameraAuthRequest(r);

					Log.i(TAG + "Audio", "send command 142 data:"
							+ ByteOperator.byteArrayToHexString(data142));

					Log.i(TAG + "Audio",
							"sendData 142 status:"
									+ TCPModel.getTcpModelInstance().sendData(
											C.TCP_CONNECT_INDEX * 10 + tcpID,
											data142));
				} else {

					Message msg = new Message();
					msg.what = C.AUDIO_SOCKET_ID;
					msg.arg1 = 5;
					handler.sendMessage(msg);

					Log.i(TAG + "Audio", "command 141 upgrade now");

				}
			}

			break;
		case 143:
			Log.i(TAG + "Audio", "command 143:"
					+ ByteOperator.byteArrayToHexString(cameraReturnInfo
							.getProtocolText()));
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 1) {
				break;
			}

			if (cameraReturnInfo.getProtocolText()[0] == 1) {
				Log.i(TAG + "Audio", "command 143 pass send 150 command"
						+ " data password: 1234" + " userName :"
						+ C.camConnectUserName + " type:"
						+ C.CONTROL_SOCKET_ID);

				// Requests the channel with C.AUDIO_SOCKET_ID as its type; the send result is not
				// logged here.
				byte[] data150 = CameraLocalProtocol
						.m150_creatCameraChannel(1234,
								C.camConnectUserName, C.AUDIO_SOCKET_ID);

				TCPModel.getTcpModelInstance().sendData(
						C.TCP_CONNECT_INDEX * 10 + tcpID, data150);
			} else {
				Message msg = new Message();
				msg.what = C.AUDIO_SOCKET_ID;
				msg.arg1 = 4;
				handler.sendMessage(msg);

				Log.i(TAG + "protocolAudio", "command 143 failed");
			}
			break;
		case 151:
			Log.i(TAG + "Audio", "command 151:"
					+ ByteOperator.byteArrayToHexString(cameraReturnInfo
							.getProtocolText()));
			if (cameraReturnInfo.getProtocolText() == null
					|| cameraReturnInfo.getProtocolText().length < 6) {
				break;
			}
			if (cameraReturnInfo.getProtocolText()[5] == 1) {
				// Uses the shared static flag TCPConnectCamera.isReceiveFirstAudioData, so success
				// is reported once while it is false.
				if (!TCPConnectCamera.isReceiveFirstAudioData) {

					TCPConnectCamera.isReceiveFirstAudioData = true;

					Message msg = new Message();
					msg.what = C.AUDIO_SOCKET_ID;
					msg.arg1 = 1;
					handler.sendMessage(msg);

					Log.i(TAG + "Audio", "video channel create success!");
				}
			} else {

				Message msg = new Message();
				msg.what = C.AUDIO_SOCKET_ID;
				msg.arg1 = 2;
				handler.sendMessage(msg);

				Log.i(TAG + "Audio", "video channel create failed!");
			}
			break;
		case 304:
			// The first audio frame counts as a successful channel creation.
			if (!TCPConnectCamera.isReceiveFirstAudioData) {

				TCPConnectCamera.isReceiveFirstAudioData = true;

				Message msg = new Message();
				msg.what = C.AUDIO_SOCKET_ID;
				msg.arg1 = 1;
				handler.sendMessage(msg);

				Log.i(TAG + "Audio", "收到音频数据发送创建成功消息");
			}

			// Audio samples occupy bytes 17..176 of the body, so both the declared length and the
			// actual array must reach 177 (17 + 160).
			if (cameraReturnInfo.getProtocolTextLength() >= 177
					&& cameraReturnInfo.getProtocolText() != null
					&& cameraReturnInfo.getProtocolText().length >= 177) {
				final byte[] audioByte = new byte[160];
				System.arraycopy(cameraReturnInfo.getProtocolText(), 17,
						audioByte, 0, 160);
				final AudioDataProcess capAudio = AudioDataProcess
						.getAudioDataProcessInstance();
				// Every valid frame replaces the audio array in the AudioDataProcess singleton
				// with the new 160 bytes.
				capAudio.setAudioDataArray(audioByte);
			}
			break;
		default:
			break;
		}

	}

}
