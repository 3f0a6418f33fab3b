/*
 * Reassembles a byte stream from one TUTK channel into frames and acts on each frame by its
 * command number. Each frame starts with the marker IBBM, has a 23-byte header, and has a body
 * whose length the header gives. processData appends each chunk to a 2 MiB buffer, searchHead
 * finds the next marker, and each complete frame is copied out and passed to protocolControl,
 * protocolVideo or protocolAudio, chosen by the channel index given to the constructor. A 141
 * reply leads to sending 142, a 143 reply leads to sending 150, and a 151 reply reports the
 * channel result to the constructor's Handler; other replies go to handlers in
 * ProgramService.cameraCommandHandler, to C.msgQueue or into static fields. dataLength and
 * dataIndex carry over between calls, so chunks for one instance must arrive in stream order, and
 * nothing here is synchronized.
 */
package iBV.camera.model;

import andon.common.ByteOperator;
import andon.common.C;
import andon.common.Log;
import andon.common.ProgramService;
import andon.common.TimerClass;
import andon.common.XXTEA;
import andon.tutk.TUTKModel;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import iBV.database.CameraInfo;
import iBV.protocol.local.CameraLocalProtocol;
import iBV.protocol.local.CameraLocalProtocolMsgReturn;
import iBV.protocol.local.CameraLocalProtocolMsgReturnInfo;

/**
 * One instance serves one channel and keeps its own buffer and parse position; camera details are
 * always read from the shared C.cameraInfoList entry at C.currentCameraMac.
 */
public class TUTKDataProcess {
    /**
     * Holds the most recent complete frame, header plus body, as a fresh array for each frame. It
     * shares its name with the processData method but is only a field.
     */
    private byte[] processData;
    private final String TAG = "TUTKDataProcess ";
    /**
     * Reassembly buffer: the unconsumed bytes lie from dataIndex up to dataLength.
     */
    private byte[] tempData;
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, the most tempData can hold; processData compares against
     * it to choose between appending, shifting and discarding.
     */
    final int DATA_SIZE = 2 * 1024 * 1024;
    Handler handler;
    /**
     * End of the valid bytes in tempData; the next chunk is appended at this offset.
     */
    private int dataLength = 0;
    /**
     * Start of the bytes not yet consumed. Once it reaches dataLength, every buffered frame has
     * been handled and the next call rewrites the buffer from offset 0.
     */
    private int dataIndex = 0;
    /**
     * Selects the dispatcher: it is compared with each socket ID minus one, the same index this
     * class passes to sendData.
     */
    private int tcpID = -1;
    /**
     * One parser, reused on every call, reads both the 23-byte headers and the full frames.
     */
    CameraLocalProtocolMsgReturn camReturnMsg;
    /**
     * Header of the frame examined last; each pass of the parse loop replaces it.
     */
    CameraLocalProtocolMsgReturnInfo camLocalProtocolReturnInfo;
    final CameraLocalProtocol camPro;


    /**
     * Allocates the 2 MiB buffer once. The Handler receives handshake results with what set to the
     * channel's socket ID. Frames are dispatched only if tcpChannelID equals one of the socket IDs
     * minus one.
     */
    public TUTKDataProcess(Handler hadler, int tcpChannelID) {
        camReturnMsg = new CameraLocalProtocolMsgReturn();
        camPro = new CameraLocalProtocol();
        handler = hadler;
        tcpID = tcpChannelID;
        tempData = new byte[DATA_SIZE];
    }

    /**
     * Adds one chunk to the buffer, then pulls out and dispatches as many complete frames as the
     * buffer holds. An unfinished frame stays buffered from dataIndex on, so the next call can
     * complete it.
     */
    public void processData(byte[] data) {
        //将所有的数据放到缓冲区
        if (dataLength > dataIndex) {
            //如果剩余空间可以放进去，就放进去
            int tempLefetLength = DATA_SIZE - dataLength;
            // The test is strictly greater, so a chunk that would exactly fill the free space
            // takes the shift-or-discard path instead of being appended.
            if (tempLefetLength > data.length) {
                System.arraycopy(data, 0, tempData, dataLength, data.length);
                dataLength += data.length;
            } else {
                Log.d(TAG, "dataLength:" + dataLength + " dataIndex:" + dataIndex + " tempData:" + tempData.length);
                // Even after shifting, the unconsumed bytes plus the chunk would not fit. The
                // buffered bytes, including any partial frame, are dropped and the chunk alone
                // starts a fresh buffer.
                if (dataLength - dataIndex + data.length > DATA_SIZE) {
                    dataIndex = 0;
                    System.arraycopy(data, 0, tempData, 0, data.length);
                    dataLength = data.length;
                    Log.d(TAG + "processData:", "大数据丢弃！");
                } else {
                    // Moves the unconsumed tail to offset 0 through a temporary copy, then appends
                    // the chunk. Example: dataLength 1,000, dataIndex 900 and a 2,097,000-byte
                    // chunk give 100 + 2,097,000 = 2,097,100 bytes, which fits, so dataLength ends
                    // at 2,097,100 and dataIndex at 0.
                    byte[] subByte = new byte[dataLength - dataIndex];
                    System.arraycopy(tempData, dataIndex, subByte, 0, dataLength - dataIndex);
                    System.arraycopy(subByte, 0, tempData, 0, dataLength - dataIndex);
                    dataLength = subByte.length;
                    dataIndex = 0;
                    System.arraycopy(data, 0, tempData, dataLength, data.length);
                    dataLength += data.length;
                    Log.d(TAG + "processData:", "数据前移！");
                }
            }
        } else {
            // Everything before has been consumed because dataIndex has reached dataLength, so the
            // chunk simply overwrites the buffer from the start.
            dataIndex = 0;
            System.arraycopy(data, 0, tempData, 0, data.length);
            dataLength = data.length;
        }
        // The loop repeats while each pass consumes something, either a whole frame or a rejected
        // marker. It stops when no marker remains or when the frame at the marker is still
        // incomplete.
        boolean isNext = false;
        do {
            isNext = false;
            int headindex = searchHead(tempData, dataIndex, dataLength);
            if (headindex != -1) {
                // Bytes before the marker are skipped for good. If the frame is still short,
                // dataIndex stays on the marker so the next call resumes there.
                dataIndex = headindex;
                //判断全部数据是否大于head头
                if (dataLength - headindex >= 23) {
                    // The header is the 23 bytes starting at the marker itself; with fewer than 23
                    // buffered bytes the loop ends and waits for more data.
                    byte headB[] = new byte[23];
                    //提取数据头部
                    System.arraycopy(tempData, headindex, headB, 0, 23);
                    //获取数据头部信息结构体
                    camLocalProtocolReturnInfo = camReturnMsg.processHeadData(headB);
                    // A negative body length rejects this header. Only the 4 marker bytes are
                    // skipped, so the next search starts just past this marker instead of finding
                    // it again.
                    if (camLocalProtocolReturnInfo.getProtocolTextLength() < 0) {
                        dataIndex = headindex + 4;
                        isNext = true;
                    } else if (camLocalProtocolReturnInfo.getProtocolTextLength() <= dataLength - dataIndex - 23) {
                        // Each frame is copied into a new array, so a dispatcher holds its own
                        // bytes even after later chunks overwrite tempData.
                        processData = new byte[23 + camLocalProtocolReturnInfo.getProtocolTextLength()];
                        System.arraycopy(tempData, dataIndex, processData, 0, 23 + camLocalProtocolReturnInfo.getProtocolTextLength());
                        // Each dispatcher whose socket ID minus one equals tcpID receives the
                        // frame. If none matches, the frame is still consumed but not acted on.
                        if (tcpID == C.CONTROL_SOCKET_ID - 1) {
                            protocolControl(processData);
                        }
                        if (tcpID == C.VIDEO_SOCKET_ID - 1) {
                            protocolVideo(processData);
                        }
                        if (tcpID == C.AUDIO_SOCKET_ID - 1) {
                            protocolAudio(processData);
                        }
                        // Moves past the frame; in the example above dataIndex becomes 83 and the
                        // next pass searches from there.
                        dataIndex = dataIndex + 23 + camLocalProtocolReturnInfo.getProtocolTextLength();
                        isNext = true;
                    }
                }
            }
        } while (isNext);
    }

    /**
     * Returns the offset of the first IBBM marker found from startIndex on, or -1 if there is
     * none. The bound endindex - 4 keeps every i + 3 access below endindex.
     */
    public int searchHead(byte[] data, int startIndex, int endindex) {
        int index = -1;
        for (int i = startIndex; i < endindex - 4; i++) {
            if (data[i] == 'I' && data[i + 1] == 'B' && data[i + 2] == 'B' && data[i + 3] == 'M') {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Handles control-channel frames: parses the frame with processData, then acts on the command
     * number. Command numbers without a case are ignored; a frame that fails to parse (null
     * result) is ignored entirely.
     */
    private void protocolControl(byte[] data) {
        CameraLocalProtocolMsgReturnInfo cameraReturnInfo = camReturnMsg.processData(data);
        if (cameraReturnInfo != null) {

            int num = cameraReturnInfo.getProtocolNum();
            Log.i(TAG + "protocolControl" + tcpID, "tutk receive===>command control:" + num + "thread name" + Thread.currentThread().getName());
            // Every parsed control frame, whatever its command, restarts the alive monitor; frames
            // that fail to parse do not.
            TimerClass.getTimerInstance().startAliveMonitor();
            switch (num) {
                case 141:
                    //判断设备状态
                    Log.i(TAG + "protocolControl" + tcpID, "receive data:" + ByteOperator.byteArrayToHexString(cameraReturnInfo.getProtocolText()));
                    // Body layout: byte 0 is a status flag and bytes 1 to 16 are the 16 bytes to
                    // decrypt, so at least 17 bytes are needed. Shorter bodies are ignored and no
                    // message is sent.
                    if (cameraReturnInfo.getProtocolText().length >= 17) {
                        if (cameraReturnInfo.getProtocolText()[0] == 1) {
                            byte[] cameraEnrB = new byte[16];
                            System.arraycopy(cameraReturnInfo.getProtocolText(), 1, cameraEnrB, 0, 16);
                            String cameraSecretk = "";
                            // The key is the SecretK of the current camera's first RightInfo. If
                            // the camera list or the right list is missing or empty, cameraSecretk
                            // keeps its initial value and the branch that reports arg1 4 runs.
                            if (C.cameraInfoList != null
                                    && C.cameraInfoList.size() > 0
                                    && C.cameraInfoList.get(C.currentCameraMac).getRightlist() != null && C.cameraInfoList.get(C.currentCameraMac).getRightlist().size() > 0) {
                                cameraSecretk = ((CameraInfo.RightInfo) C.cameraInfoList.get(C.currentCameraMac).getRightlist().get(0)).getSecretK();
                            }
                            if (!cameraSecretk.equals("")) {
                                byte[] r = null;
                                try {
                                    // The key bytes and the 16 received bytes are each reversed
                                    // before XXTEA.decrypt, and the output is reversed back;
                                    // changing any of the three reversals changes the 142 payload.
                                    // getBytes uses the platform default charset.
                                    byte[] cameraSecretkB = cameraSecretk.getBytes();
                                    byte[] r16 = ByteOperator.reverseByteArray(cameraSecretkB);
                                    byte[] r1 = ByteOperator.reverseByteArray(cameraEnrB);
                                    byte[] xxteaValB = XXTEA.decrypt(r1, r16);
                                    r = ByteOperator.reverseByteArray(xxteaValB);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                byte[] data142 = CameraLocalProtocol.m142_connectCameraAuthRequest(r);
                                Log.i(TAG + "protocolControl" + tcpID, "send command 142 data:" + ByteOperator.byteArrayToHexString(data142));
                                // The send result is only logged; the handshake continues when the
                                // camera's 143 reply reaches this method.
                                Log.i(TAG + "protocolControl" + tcpID, "sendData 142 status:" + TUTKModel.getTutkModelInstance().sendData(C.cameraInfoList.get(C.currentCameraMac).getConnectInfo(), C.CONTROL_SOCKET_ID - 1, data142));
                            } else {
                                // No key available: reports arg1 4 under the control socket ID,
                                // the same code used when 143 is rejected.
                                Message msg = new Message();
                                msg.what = C.CONTROL_SOCKET_ID;
                                msg.arg1 = 4;
                                handler.sendMessage(msg);
                                Log.i(TAG + "Control", "command 141 failed");
                            }
                        } else {
                            // Status flag other than 1: reports arg1 5, which the log calls an
                            // upgrade state.
                            Message msg = new Message();
                            msg.what = C.CONTROL_SOCKET_ID;
                            msg.arg1 = 5;
                            handler.sendMessage(msg);
                            Log.i(TAG + "protocolControl" + tcpID, "command 141 upgrade now");
                        }
                    }
                    break;
                case 143:
                    Log.i(TAG + "protocolControl" + tcpID, "command 143:" + ByteOperator.byteArrayToHexString(cameraReturnInfo.getProtocolText()));
                    // 143 passes when body byte 0 is 1. The control channel then requests its
                    // channel with command 150, using the fixed value 1234, C.camConnectUserName
                    // and the control socket ID.
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 1 && cameraReturnInfo.getProtocolText()[0] == 1) {
                        byte[] data150 = CameraLocalProtocol.m150_creatCameraChannel(1234, C.camConnectUserName, C.CONTROL_SOCKET_ID);
                        TUTKModel.getTutkModelInstance().sendData(C.cameraInfoList.get(C.currentCameraMac).getConnectInfo(), C.CONTROL_SOCKET_ID - 1, data150);
                        Log.i(TAG + "protocolControl" + tcpID, "send command 150 data:" + ByteOperator.byteArrayToHexString(data150));
                    } else {
                        Message msg = new Message();
                        msg.what = C.CONTROL_SOCKET_ID;
                        msg.arg1 = 4;
                        handler.sendMessage(msg);
                        Log.i(TAG + "protocolControl" + tcpID, "command 143 failed");
                    }
                    break;
                case 151:
                    Log.i(TAG + "protocolControl" + tcpID, "command 151:" + ByteOperator.byteArrayToHexString(cameraReturnInfo.getProtocolText()));
                    // 151 succeeds when body byte 5 is 1. The control path then sends 1200, plus
                    // 1102 first when C.isSendNightModelCommand returns true for the camera's
                    // hardware version, and reports arg1 1; on failure it reports arg1 2.
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 6 && cameraReturnInfo.getProtocolText()[5] == 1) {
                        //按硬件版本决定是否发送1102命令
                        if (C.isSendNightModelCommand(C.cameraInfoList.get(C.currentCameraMac).getCurrentHardWareVerson())) {
                            byte[] data1102 = CameraLocalProtocol.m1102_queryCameraRecordTime(1234);
                            Log.i(TAG + "protocolControl" + tcpID, "send command 1102 data:" + ByteOperator.byteArrayToHexString(data1102));
                            Log.i(TAG + "protocolControl" + tcpID, "sendData 1102 status:" + TUTKModel.getTutkModelInstance().sendData(C.cameraInfoList.get(C.currentCameraMac).getConnectInfo(), C.CONTROL_SOCKET_ID - 1, data1102));
                        }
                        byte[] data1200 = CameraLocalProtocol.m1200_queryCameraWifiLevel(1234, 1, 5);
                        Log.i(TAG + "protocolControl" + tcpID, "send command 1200 data:" + ByteOperator.byteArrayToHexString(data1200));
                        Log.i(TAG + "protocolControl" + tcpID, "sendData 1200 status:" + TUTKModel.getTutkModelInstance().sendData(C.cameraInfoList.get(C.currentCameraMac).getConnectInfo(), C.CONTROL_SOCKET_ID - 1, data1200));
                        Message msg = new Message();
                        msg.what = C.CONTROL_SOCKET_ID;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    } else {
                        Log.i(TAG + "protocolControl", "command 151 failed");
                        Message msg = new Message();
                        msg.what = C.CONTROL_SOCKET_ID;
                        msg.arg1 = 2;
                        handler.sendMessage(msg);
                    }
                    break;

                // This case and the following ones up to 603, except 157, forward the raw body as
                // msg.obj to the Handler registered under the same command number. Each first
                // checks a per-command minimum body length of 5, 6, 11, 12 or 35 bytes; if no
                // Handler is registered or the body is shorter, the reply is dropped.
                case 161:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 5) {
                        Handler handler161 = ProgramService.cameraCommandHandler.get(161);
                        if (handler161 != null) {
                            Message msg161 = new Message();
                            msg161.obj = cameraReturnInfo.getProtocolText();
                            handler161.sendMessage(msg161);
                            Log.i(TAG + "protocolControl", "command 161 handler161.sendMessage(msg161)");
                        }
                    }
                    break;
                case 163:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 5) {
                        Handler handler163 = ProgramService.cameraCommandHandler.get(163);
                        if (handler163 != null) {
                            Message msg163 = new Message();
                            msg163.obj = cameraReturnInfo.getProtocolText();
                            handler163.sendMessage(msg163);
                            Log.i(TAG + "protocolControl", "command 163 handler163.sendMessage(msg163)");
                        }
                    }
                    break;
                case 307:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 6) {
                        Handler handler307 = ProgramService.cameraCommandHandler.get(307);
                        if (handler307 != null) {
                            Message msg307 = new Message();
                            msg307.obj = cameraReturnInfo.getProtocolText();
                            handler307.sendMessage(msg307);
                            Log.i(TAG + "protocolControl", "command 307 handler307.sendMessage(msg307)");
                        }
                    }
                    break;

                case 157:
                    Log.i(TAG + "protocolControl", "command 157:" + ByteOperator.byteArrayToHexString(cameraReturnInfo.getProtocolText()));
                    if (cameraReturnInfo.getProtocolText().length >= 6) {
                        byte WarningType = cameraReturnInfo.getProtocolText()[4];
                        byte WarningLevel = cameraReturnInfo.getProtocolText()[5];
                    }
                    break;
                case 171:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 5) {
                        Handler handler171 = ProgramService.cameraCommandHandler.get(171);
                        if (handler171 != null) {
                            Message msg171 = new Message();
                            msg171.obj = cameraReturnInfo.getProtocolText();
                            handler171.sendMessage(msg171);
                            Log.i(TAG + "protocolControl", "command 171 handler171.sendMessage(msg171)");
                        }
                    }
                    break;
                case 173:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 5) {
                        Handler handler173 = ProgramService.cameraCommandHandler.get(173);
                        if (handler173 != null) {
                            Message msg173 = new Message();
                            msg173.obj = cameraReturnInfo.getProtocolText();
                            handler173.sendMessage(msg173);
                            Log.i(TAG + "protocolControl", "command 173 handler173.sendMessage(msg173)");
                        }
                    }
                    break;
                case 181:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 5) {
                        Handler handler181 = ProgramService.cameraCommandHandler.get(181);
                        if (handler181 != null) {
                            Message msg181 = new Message();
                            msg181.obj = cameraReturnInfo.getProtocolText();
                            handler181.sendMessage(msg181);
                            Log.i(TAG + "protocolControl", "command 181 handler181.sendMessage(msg181)");
                        }
                    }
                    break;
                case 183:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 5) {
                        Handler handler183 = ProgramService.cameraCommandHandler.get(183);
                        if (handler183 != null) {
                            Message msg183 = new Message();
                            msg183.obj = cameraReturnInfo.getProtocolText();
                            handler183.sendMessage(msg183);
                            Log.i(TAG + "protocolControl", "command 183 handler183.sendMessage(msg183)");
                        }
                    }
                    break;
                case 241:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 5) {
                        Handler handler241 = ProgramService.cameraCommandHandler.get(241);
                        if (handler241 != null) {
                            Message msg241 = new Message();
                            msg241.obj = cameraReturnInfo.getProtocolText();
                            handler241.sendMessage(msg241);
                            Log.i(TAG + "protocolControl", "command 241 handler241.sendMessage(msg241)");
                        }
                    }
                    break;
                case 243:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 5) {
                        Handler handler243 = ProgramService.cameraCommandHandler.get(243);
                        if (handler243 != null) {
                            Message msg243 = new Message();
                            msg243.obj = cameraReturnInfo.getProtocolText();
                            handler243.sendMessage(msg243);
                            Log.i(TAG + "protocolControl", "command 243 handler243.sendMessage(msg243)");
                        }
                    }
                    break;
                case 245:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 5) {
                        Handler handler245 = ProgramService.cameraCommandHandler.get(245);
                        if (handler245 != null) {
                            Message msg245 = new Message();
                            msg245.obj = cameraReturnInfo.getProtocolText();
                            handler245.sendMessage(msg245);
                            Log.i(TAG + "protocolControl", "command 245 handler245.sendMessage(msg245)");
                        }
                    }
                    break;
                case 247:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 5) {
                        Handler handler247 = ProgramService.cameraCommandHandler.get(247);
                        if (handler247 != null) {
                            Message msg247 = new Message();
                            msg247.obj = cameraReturnInfo.getProtocolText();
                            handler247.sendMessage(msg247);
                            Log.i(TAG + "protocolControl", "command 247 handler247.sendMessage(msg247)");
                        }
                    }
                    break;
                case 402:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 11) {
                        Handler handler402 = ProgramService.cameraCommandHandler.get(402);
                        if (handler402 != null) {
                            Message msg402 = new Message();
                            msg402.obj = cameraReturnInfo.getProtocolText();
                            handler402.sendMessage(msg402);
                            Log.i(TAG + "protocolControl", "command 402 handler402.sendMessage(msg402)");
                        }
                    }
                    break;
                case 404:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 12) {
                        Handler handler404 = ProgramService.cameraCommandHandler.get(404);
                        if (handler404 != null) {
                            Message msg404 = new Message();
                            msg404.obj = cameraReturnInfo.getProtocolText();
                            handler404.sendMessage(msg404);
                            Log.i(TAG + "protocolControl", "command 404 handler404.sendMessage(msg404)");
                        }
                    }
                    break;
                case 504:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 6) {
                        Handler handler504 = ProgramService.cameraCommandHandler.get(504);
                        if (handler504 != null) {
                            Message msg504 = new Message();
                            msg504.obj = cameraReturnInfo.getProtocolText();
                            handler504.sendMessage(msg504);
                            Log.i(TAG + "protocolControl", "command 504 handler504.sendMessage(msg504)");
                        }
                    }
                    break;

                case 601:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 35) {
                        Handler handler601 = ProgramService.cameraCommandHandler.get(601);
                        if (handler601 != null) {
                            Message msg601 = new Message();
                            msg601.obj = cameraReturnInfo.getProtocolText();
                            handler601.sendMessage(msg601);
                            Log.i(TAG + "protocolControl", "command 601 handler601.sendMessage(msg601)");
                        }
                    }
                    break;
                case 603:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 5) {
                        Handler handler603 = ProgramService.cameraCommandHandler.get(603);
                        if (handler603 != null) {
                            Message msg603 = new Message();
                            msg603.obj = cameraReturnInfo.getProtocolText();
                            handler603.sendMessage(msg603);
                            Log.i(TAG + "Control", "command 603 handler603.sendMessage(msg603):" + ByteOperator.byteArrayToHexString(cameraReturnInfo.getProtocolText()));
                        }
                    }
                    break;

                case 605:
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 6) {
                        // Byte 4 goes out as arg1 and byte 5 as arg2 in message 40007 to
                        // C.msgQueue. The int casts sign-extend, so a byte of 0x80 or above
                        // arrives as a negative value.
                        int Result = (int) cameraReturnInfo.getProtocolText()[5];
                        int cmd = (int) cameraReturnInfo.getProtocolText()[4];
                        Message alertMsg = new Message();
                        alertMsg.what = 40007;
                        alertMsg.arg1 = cmd;
                        alertMsg.arg2 = Result;
                        C.msgQueue.sendMessage(alertMsg);

                    }
                    break;
                case 1101:
                    // 1101 body: byte 4 is the status and bytes 5 to 8 a 4-byte timestamp
                    // converted by ByteOperator.byteArray4intL, hence the 9-byte minimum.
                    if (cameraReturnInfo.getProtocolText().length >= 9) {
                        int status = (int) cameraReturnInfo.getProtocolText()[4];
                        byte timeStamp[] = new byte[4];
                        System.arraycopy(cameraReturnInfo.getProtocolText(), 5, timeStamp, 0, 4);
                        int nightMode_TimeStamp = ByteOperator.byteArray4intL(timeStamp);

                        // A Handler registered for 1101 takes precedence and receives status,
                        // timestamp and body. Only when none is registered does message 40006 with
                        // arg1 2 go to C.msgQueue, with the timestamp boxed as an Integer in obj.
                        Handler handler1101 = ProgramService.cameraCommandHandler.get(1101);
                        if (handler1101 == null) {
                            Log.i(TAG + "Control", "command 1101: 夜间模式响应! TS:" + nightMode_TimeStamp + " status:" + status + "  (status== 1?进入:退出) :  没有预处理命令，调用定义的夜间模式方法！");
                            Message msg = new Message();
                            msg.what = 40006;
                            msg.arg1 = 2;
                            msg.arg2 = status;
                            msg.obj = nightMode_TimeStamp;
                            Log.i(TAG + "Control", "command 1101: 夜间模式响应! TS:" + nightMode_TimeStamp + " status:" + status + "  (status== 1?进入:退出) :  没有预处理命令，调用定义的夜间模式方法！");
                            C.msgQueue.sendMessage(msg);
                        } else {
                            Log.i(TAG + "Control", "command 1101: 夜间模式响应! TS:" + nightMode_TimeStamp + " status:" + status + "  (status== 1?进入:退出) :  不调用夜间模式方法！");
                            Message msg = new Message();
                            msg.arg1 = status;
                            msg.arg2 = nightMode_TimeStamp;
                            msg.obj = cameraReturnInfo.getProtocolText();
                            handler1101.sendMessage(msg);
                        }

                    }
                    break;
                case 1103:
                    Log.i(TAG + "Control", "command 1103:" + ByteOperator.byteArrayToHexString(cameraReturnInfo.getProtocolText()));
                    if (cameraReturnInfo.getProtocolText().length >= 9) {
                        int status = (int) cameraReturnInfo.getProtocolText()[4];
                        byte timeStamp[] = new byte[4];
                        System.arraycopy(cameraReturnInfo.getProtocolText(), 5, timeStamp, 0, 4);
                        int nightMode_TimeStamp = ByteOperator.byteArray4intL(timeStamp);
                        // Same body layout as 1101, but the resulting 40006 message with arg1 1 is
                        // only stored in the static TUTKConnectCamera.nightMessage, replacing any
                        // earlier one; nothing is sent from here.
                        TUTKConnectCamera.nightMessage = new Message();
                        TUTKConnectCamera.nightMessage.what = 40006;
                        TUTKConnectCamera.nightMessage.arg1 = 1;
                        TUTKConnectCamera.nightMessage.arg2 = status;
                        TUTKConnectCamera.nightMessage.obj = nightMode_TimeStamp;
                    }
                    break;
                case 1201:
                    // Only body byte 11 is read, as the level posted in message 40011; the guard
                    // requires 13 bytes.
                    if (cameraReturnInfo.getProtocolText().length >= 13) {
                        int level = (int) cameraReturnInfo.getProtocolText()[11];
                        Message msg1201 = new Message();
                        msg1201.what = 40011;
                        msg1201.arg1 = level;
                        C.msgQueue.sendMessage(msg1201);
                    }
                    break;

            }

        }
    }

    /**
     * Handles video-channel frames. Every parsed frame restarts the video monitor; command 400
     * carries image data and is left out of the per-frame log.
     */
    private void protocolVideo(byte[] data) {
        CameraLocalProtocolMsgReturnInfo cameraReturnInfo = camReturnMsg.processData(data);
        if (cameraReturnInfo != null) {
            TimerClass.getTimerInstance().startVideoMonitor();

            int num = cameraReturnInfo.getProtocolNum();
            if (num != 400) {
                Log.i(TAG + "protocolvideo" + tcpID, "tutk receive===>command control:" + num + "thread name" + Thread.currentThread().getName());
            }
            switch (num) {
                case 141:
                    //判断设备状态
                    Log.i(TAG + "protocolVideo", "receive data:" + ByteOperator.byteArrayToHexString(cameraReturnInfo.getProtocolText()));
                    if (cameraReturnInfo.getProtocolText().length >= 17) {
                        if (cameraReturnInfo.getProtocolText()[0] == 1) {
                            byte[] cameraEnrB = new byte[16];
                            System.arraycopy(cameraReturnInfo.getProtocolText(), 1, cameraEnrB, 0, 16);
                            // Same key lookup and reversed XXTEA decryption as the control path,
                            // but the intermediate bytes are logged and the 142 request goes out
                            // on the video channel index.
                            String cameraSecretk = ((CameraInfo.RightInfo) C.cameraInfoList.get(C.currentCameraMac).getRightlist().get(0)).getSecretK();
                            byte[] r = null;
                            try {
                                byte[] cameraSecretkB = cameraSecretk.getBytes();
                                byte[] r16 = ByteOperator.reverseByteArray(cameraSecretkB);
                                byte[] r1 = ByteOperator.reverseByteArray(cameraEnrB);
                                byte[] xxteaValB = XXTEA.decrypt(r1, r16);
                                r = ByteOperator.reverseByteArray(xxteaValB);

                                Log.i(TAG + "protocolVideo", "cameraEnrB:" + ByteOperator.byteArrayToHexString(cameraEnrB) + "\n xxteaValB:" + ByteOperator.byteArrayToHexString(xxteaValB));
                                Log.i("r1", ByteOperator.byteArrayToHexString(r1) + "  length=" + r16.length);
                                Log.i("r", ByteOperator.byteArrayToHexString(r) + "  length=" + r16.length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            byte[] data142 = CameraLocalProtocol.m142_connectCameraAuthRequest(r);
                            Log.i(TAG + "protocolVideo", "send command 142 data:" + ByteOperator.byteArrayToHexString(data142));
                            Log.i(TAG + "protocolVideo", "sendData 142 status:" + TUTKModel.getTutkModelInstance().sendData(C.cameraInfoList.get(C.currentCameraMac).getConnectInfo(), C.VIDEO_SOCKET_ID - 1, data142));
                        } else {
                            Message msg = new Message();
                            msg.what = C.VIDEO_SOCKET_ID;
                            msg.arg1 = 5;
                            handler.sendMessage(msg);
                            Log.i(TAG + "protocolVideo", "command 141 upgrade now");
                        }
                    }
                    break;
                case 143:
                    Log.i(TAG + "protocolVideo", "command 143:" + ByteOperator.byteArrayToHexString(cameraReturnInfo.getProtocolText()));
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 1 && cameraReturnInfo.getProtocolText()[0] == 1) {
                        Log.i(TAG + "protocolVideo", "command 143 pass send 150 command data password: 1234 userName :" + C.camConnectUserName + " type:" + (C.CONTROL_SOCKET_ID - 1));
                        // The 150 request names the video socket ID and is sent on the video
                        // channel index.
                        byte[] data150 = CameraLocalProtocol.m150_creatCameraChannel(1234, C.camConnectUserName, C.VIDEO_SOCKET_ID);
                        Log.i(TAG + "protocolVideo", "send command 150 data:" + ByteOperator.byteArrayToHexString(data150));
                        Log.i(TAG + "protocolVideo", "sendData 150 status:" + TUTKModel.getTutkModelInstance().sendData(C.cameraInfoList.get(C.currentCameraMac).getConnectInfo(), C.VIDEO_SOCKET_ID - 1, data150));
                    } else {
                        Message msg = new Message();
                        msg.what = C.VIDEO_SOCKET_ID;
                        msg.arg1 = 4;
                        handler.sendMessage(msg);
                        Log.i(TAG + "protocolVideo", "command 143 failed");
                    }
                    break;
                case 151:
                    Log.i(TAG + "protocolVideo", "command 151:" + ByteOperator.byteArrayToHexString(cameraReturnInfo.getProtocolText()));
                    // On the video channel, 151 sends nothing further; it only reports arg1 1 or 2
                    // to the Handler.
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 6 && cameraReturnInfo.getProtocolText()[5] == 1) {
                        Message msg = new Message();
                        msg.what = C.VIDEO_SOCKET_ID;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                        Log.i(TAG + "protocolVideo", "video channel create success!");
                    } else {
                        Message msg = new Message();
                        msg.what = C.VIDEO_SOCKET_ID;
                        msg.arg1 = 2;
                        handler.sendMessage(msg);
                        Log.i(TAG + "protocolVideo", "video channel create failed!");
                    }
                    break;
                case 400:
                    int protocolTextLength = cameraReturnInfo.getProtocolTextLength();
                    // 400 body: bytes 5 to 8 are copied into imagelength_B and the image starts at
                    // byte 9. The declared body length must equal the array length. Example: a
                    // 1,009-byte body yields a 1,000-byte image.
                    if (protocolTextLength >= 9 && protocolTextLength == cameraReturnInfo.getProtocolText().length) {
                        byte imageByte[] = new byte[protocolTextLength - 9];
                        System.arraycopy(cameraReturnInfo.getProtocolText(), 9, imageByte, 0, protocolTextLength - 9);
                        byte[] imagelength_B = new byte[4];
                        System.arraycopy(cameraReturnInfo.getProtocolText(), 5, imagelength_B, 0, 4);

                        // BitmapFactory.decodeByteArray returns null for data it cannot decode;
                        // that result is stored in C.lastBitmap either way before message 40001 is
                        // posted.
                        C.lastBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                        Message msg = new Message();
                        msg.what = 40001;
                        C.msgQueue.sendMessage(msg);

                    }
                    break;
            }
        }
    }

    /**
     * Handles audio-channel frames. Unlike the other two dispatchers, it restarts its monitor
     * before parsing, so even a frame that processData rejects counts as activity.
     */
    public void protocolAudio(byte[] data) {
        TimerClass.getTimerInstance().startAudioMonitor();
        CameraLocalProtocolMsgReturnInfo cameraReturnInfo = camReturnMsg.processData(data);
        if (cameraReturnInfo != null) {
            int num = cameraReturnInfo.getProtocolNum();
            switch (num) {
                case 141:
                    //判断设备状态
                    Log.i(TAG + "protocolAudio", "receive data:" + ByteOperator.byteArrayToHexString(cameraReturnInfo.getProtocolText()));
                    if (cameraReturnInfo.getProtocolText().length >= 17) {
                        if (cameraReturnInfo.getProtocolText()[0] == 1) {
                            byte[] cameraEnrB = new byte[16];
                            System.arraycopy(cameraReturnInfo.getProtocolText(), 1, cameraEnrB, 0, 16);
                            String cameraSecretk = ((CameraInfo.RightInfo) C.cameraInfoList.get(C.currentCameraMac).getRightlist().get(0)).getSecretK();
                            byte[] r = null;
                            try {
                                byte[] cameraSecretkB = cameraSecretk.getBytes();
                                byte[] r16 = ByteOperator.reverseByteArray(cameraSecretkB);
                                byte[] r1 = ByteOperator.reverseByteArray(cameraEnrB);
                                byte[] xxteaValB = XXTEA.decrypt(r1, r16);
                                r = ByteOperator.reverseByteArray(xxteaValB);

                                Log.i(TAG + "protocolAudio", "cameraEnrB:" + ByteOperator.byteArrayToHexString(cameraEnrB) + "\n xxteaValB:" + ByteOperator.byteArrayToHexString(xxteaValB));
                                Log.i("r1", ByteOperator.byteArrayToHexString(r1) + "  length=" + r16.length);
                                Log.i("r", ByteOperator.byteArrayToHexString(r) + "  length=" + r16.length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Uses the same reversed XXTEA decryption as the control path, with
                            // the 142 request sent on the audio channel index.
                            byte[] data142 = CameraLocalProtocol.m142_connectCameraAuthRequest(r);
                            Log.i(TAG + "protocolAudio", "send command 142 data:" + ByteOperator.byteArrayToHexString(data142));
                            Log.i(TAG + "protocolAudio", "sendData 142 status:" + TUTKModel.getTutkModelInstance().sendData(C.cameraInfoList.get(C.currentCameraMac).getConnectInfo(), C.AUDIO_SOCKET_ID - 1, data142));
                        } else {
                            Message msg = new Message();
                            msg.what = C.AUDIO_SOCKET_ID;
                            msg.arg1 = 5;
                            handler.sendMessage(msg);
                            Log.i(TAG + "protocolAudio", "command 141 upgrade now");
                        }
                    }
                    break;
                case 143:
                    Log.i(TAG + "protocolAudio", "command 143:" + ByteOperator.byteArrayToHexString(cameraReturnInfo.getProtocolText()));
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 1 && cameraReturnInfo.getProtocolText()[0] == 1) {
                        Log.i(TAG + "protocolAudio", "command 143 pass send 150 command data password: 1234 userName :" + C.camConnectUserName + " type:" + (C.CONTROL_SOCKET_ID - 1));
                        // Requests the audio channel with the audio socket ID, sent on the audio
                        // channel index; the send result is not logged.
                        byte[] data150 = CameraLocalProtocol.m150_creatCameraChannel(1234, C.camConnectUserName, C.AUDIO_SOCKET_ID);
                        TUTKModel.getTutkModelInstance().sendData(C.cameraInfoList.get(C.currentCameraMac).getConnectInfo(), C.AUDIO_SOCKET_ID - 1, data150);
                    } else {
                        Message msg = new Message();
                        msg.what = C.AUDIO_SOCKET_ID;
                        msg.arg1 = 4;
                        handler.sendMessage(msg);
                        Log.i(TAG + "protocolAudio", "command 143 failed");
                    }
                    break;
                case 151:
                    Log.i(TAG + "protocolAudio", "command 151:" + ByteOperator.byteArrayToHexString(cameraReturnInfo.getProtocolText()));
                    // On success, command 306 with 1234, 1 and 2 is sent on the control channel
                    // index, not the audio one, before arg1 1 is reported under the audio socket
                    // ID.
                    if (cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 6 && cameraReturnInfo.getProtocolText()[5] == 1) {
                        //发送语音
                        new CameraLocalProtocol();
                        byte startAudioData[] = CameraLocalProtocol.m306_transfCameraAudioDataRequest(1234, 1, 2);
                        Log.i(TAG + "startCameraSpeak", "send 306 data:" + ByteOperator.byteArrayToHexString(startAudioData));
                        String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
                        TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, startAudioData);
                        //语音播放
                        Message msg = new Message();
                        msg.what = C.AUDIO_SOCKET_ID;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                        Log.i(TAG + "protocolAudio", "video channel create success!");
                    } else {
                        Message msg = new Message();
                        msg.what = C.AUDIO_SOCKET_ID;
                        msg.arg1 = 2;
                        handler.sendMessage(msg);
                        Log.i(TAG + "protocolAudio", "video channel create failed!");
                    }
                    break;
                case 304:
                    // 304 body: 160 audio bytes start at offset 17, so both the declared length
                    // and the array must reach 17 + 160 = 177. Bytes past 177 are ignored, and
                    // each frame hands a fresh 160-byte array to the AudioDataProcess instance.
                    if (cameraReturnInfo.getProtocolTextLength() >= 177 && cameraReturnInfo.getProtocolText() != null && cameraReturnInfo.getProtocolText().length >= 177) {
                        byte audioByte[] = new byte[160];
                        System.arraycopy(cameraReturnInfo.getProtocolText(), 17, audioByte, 0, 160);
                        //将数据放到Audio的模块里面
                        AudioDataProcess.getAudioDataProcessInstance().setAudioDataArray(audioByte);
                    }
                    break;
            }
        }

    }
}
