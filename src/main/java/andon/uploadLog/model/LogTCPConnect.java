/*
 * Downloads a firmware log over its own TCP socket and saves it as firmwareLog.txt under
 * C.ticket_log_path, reporting the outcome to a caller-supplied Handler as DOWN_* messages.
 * createLogTcpConnect resets the download state, opens the socket through TCPModel and registers a
 * callback that drives the exchange. On connect the callback sends an 'H' datagram carrying the
 * random bytes. An 'I' reply with '0' at byte 17 triggers an 'F' request, and a 'G' reply
 * announces the total size. Every later packet is raw log data appended to logData. The callback
 * works on the instance fields, so a second createLogTcpConnect call resets the state of any
 * download in progress.
 */
package andon.uploadLog.model;

import andon.common.ByteOperator;
import andon.common.C;
import andon.common.Log;
import andon.tcp.TCPModel;
import andon.tcp.TCPModelCallBack;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogTCPConnect
{
    public static final int DOWN_SUCCESS = 60100;
    public static final int DOWN_FAILED = 60101;
    /**
     * Equals 60103; sent when the authentication reply does not carry '0' at byte 17.
     */
    public final static int DOWN_AUTHOR_FAILED = DOWN_FAILED + 2; // 验证失败
    private final String TAG = "LogTCPConnect  ";
    public final static int port= 22306;
    /**
     * Counts socket creation attempts: the first create sets it to 1, and each failure report
     * retries while it is below 3, giving three attempts in all.
     */
    private int tryNum =0; 
    private int index;
    /**
     * False during the handshake, true from the 'G' reply until all totalLength bytes have
     * arrived; it decides whether a packet is parsed as a command reply or copied as log data.
     */
    private boolean isReadData= false; 
    private String ip;
    /**
     * Bytes of log data stored so far; together with totalLength it detects when the buffer below
     * is full.
     */
    private int currentLength = 0;
    private byte[] logData = null;
    private int totalLength = 0;
    private String firmwareFileName = "firmwareLog.txt";
    /**
     * Receives DOWN_SUCCESS, DOWN_FAILED or DOWN_AUTHOR_FAILED; set on each createLogTcpConnect
     * call.
     */
    private Handler downLoadLogHandler= null;
    
    /**
     * 				创建TCP连接,获取log文件，并在成功后，保存至文件夹中
     * @param random 前端传入的随机数
     * @param ip tcp log模块的ip
     * @return 创建是否成功
     */
    public boolean createLogTcpConnect(final byte[] random, final String ip, final Handler handler) {
            Log.d("LogTCPConnect  createLogTcpConnect", "==============begin=======================");
            boolean isCreateSuccess= false; 
            // Without random bytes or an ip, nothing is opened and false is returned; otherwise
            // all download state is reset first so a new call starts over.
            if(random != null && C.isStrNotNull(ip)) { 
                downLoadLogHandler = handler; 
                currentLength = 0;
                isReadData = false;
                tryNum = 0;
                // The same socket id is used to create the socket and to send on it, so the
                // callback's replies go out over the log socket.
                index = C.TCP_CONNECT_INDEX + C.LOG_SOCKET_ID;
                this.ip = ip;
                TCPModelCallBack tcpModelCallBack = new TCPModelCallBack(){ 
                        @Override 
                        public boolean returnMsg(Message msg) { 
                            //接收到数据
                            if(msg.what==109)
                            { 
                                //--接收到的数据包
                                byte[] receiveData = (byte[])msg.obj; 
                                Log.d(TAG, "receiveData.length==>>"+receiveData.length);
                                // Packets before the 'G' reply are command replies, identified by
                                // the opcode byte at offset 4, where logDatagramCompose places the
                                // operation code.
                                if(!isReadData) {
                                    //--判断是哪类数据
                                    if(receiveData.length > 4 && receiveData[4] == 'I') {
                                        // Byte 17 equal to '0' means the device accepted the
                                        // random bytes; only then is the 'F' log request, a bare
                                        // 16-byte header, sent.
                                        if(receiveData.length > 17 && receiveData[17] == '0') {
                                            Log.d(TAG, "tcp log 线程认证成功");
                                            byte[] data = LogTcpCommand.logDatagramCompose((byte) 'F', 0, null);
                                            if(data!=null) { 
                                                TCPModel.getTcpModelInstance().sendData(index, data); 
                                                Log.d(TAG, "发送了获取log请求");
                                            } 
                                        } else {
                                            Log.d(TAG, "tcp log 线程认证失败");
                                            downLoadLogHandler.sendEmptyMessage(DOWN_AUTHOR_FAILED);
                                        }
                                    } else if(receiveData.length > 27 && receiveData[4] == 'G') {
                                        Log.d(TAG, "收到获取log的回复");
                                        byte[] totalBlockB = new byte[4];
                                        ByteOperator.byteArrayCopy(totalBlockB, 0, receiveData, 24, 27);
                                        totalLength = ByteOperator.byteArray4intL(totalBlockB);
                                        Log.d(TAG, ",  totalLength==>>"+totalLength+", currentLength==>>"+currentLength);
                                        if(totalLength > 0) {
                                            // A very large announced size can exhaust memory, so
                                            // the allocation failure is reported as DOWN_FAILED
                                            // and the state cleared instead of the error escaping
                                            // the callback.
                                            try {
                                                logData = new byte[totalLength];
                                                isReadData = true;
                                            } catch (OutOfMemoryError e) {
                                                logData = null;
                                                totalLength = 0;
                                                downLoadLogHandler.sendEmptyMessage(DOWN_FAILED);
                                            }
                                        } else {
                                            // A zero or negative size means there is no log: an
                                            // empty file is written and the result reported at
                                            // once, without entering the data phase.
                                            logData = new byte[0];
                                            if(writeFile(C.ticket_log_path, firmwareFileName, logData)) {
                                                downLoadLogHandler.sendEmptyMessage(DOWN_SUCCESS);
                                            } else {
                                                downLoadLogHandler.sendEmptyMessage(DOWN_FAILED);
                                            }
                                        }
                                    }
                                } else {
                                    Log.d(TAG, "收到log数据");
                                    // Example: with totalLength 1000, packets of 600 and 400 bytes
                                    // give currentLength 600 and then 1000, which completes the
                                    // file; a 500-byte packet after the first would give 1100 and
                                    // be ignored, leaving currentLength at 600.
                                    int tempLength = receiveData.length + currentLength;
                                    Log.d(TAG, "tempLength==>>"+tempLength);
                                    if(tempLength <=totalLength ) {
                                        ByteOperator.byteArrayCopy(logData, currentLength, receiveData, 0, receiveData.length-1);
                                        currentLength = tempLength;
                                        Log.d(TAG, "又读取了"+receiveData.length + "字节");
                                        Log.d(TAG, "currentLength==>>"+currentLength);
                                        if(currentLength == totalLength) {
                                            //--读取完毕
                                            Log.d(TAG, "读取完毕，开始写入文件");
                                            // Cleared before writing so any later packet is parsed
                                            // as a command reply again.
                                            isReadData = false;
                                            if(writeFile(C.ticket_log_path, firmwareFileName, logData)) {
                                                //--写入成功
                                                downLoadLogHandler.sendEmptyMessage(DOWN_SUCCESS);
                                            }
                                        }
                                    } 
                                }
                            }
                               /*--如果接收到连接socket成功的指令*/ 
                               if(msg.what==104) 
                               { 
                                   Log.i("LogTCPConnect  createLogTcpConnect", "tcp control create success"); 
                                   // The random bytes go out as the 'H' authentication payload
                                   // with a declared length of 16.
                                   byte[] data = LogTcpCommand.logDatagramCompose((byte) 'H', 16, random);
                                       if(data!=null) { 
                                           TCPModel.getTcpModelInstance().sendData(index, data); 
                                           Log.i("LogTCPConnect  createLogTcpConnect", "发送了认证请求"); 
                                       } 
                               } 
                               /*--如果接收到连接socket失败的指令*/ 
                               if(msg.what==105){ 
                                   Log.i("LogTCPConnect  createLogTcpConnect", "tcp control create failed"); 
                                   // Retries pass this same callback, so they share the handling
                                   // and the tryNum count.
                                   if(tryNum < 3) {
                                       //--socket创建失败，重试
                                       TCPModel.getTcpModelInstance().createTCPSocket(index, ip, port, this);
                                       tryNum++;
                                   } else {
                                       //--最大失败次数
                                       downLoadLogHandler.sendEmptyMessage(DOWN_FAILED);
                                   }
                               } 
                               return true; 
                        } 
                }; 
                // Only the result of the first socket creation is returned; retries and the final
                // outcome arrive later through the handler.
                isCreateSuccess = TCPModel.getTcpModelInstance().createTCPSocket(index, ip, port, tcpModelCallBack); 
                tryNum++;
                Log.d("LogTCPConnect  createLogTcpConnect", "create  control socket is "+isCreateSuccess+" control socket ID:"+index);
            } else {
                Log.d("LogTCPConnect  createLogTcpConnect", "参数含有空值");
            }
            return isCreateSuccess; 
    } 
    
    /** 写文件 */
    public boolean writeFile(String filePath, String fileName, byte[] fileData) {
        boolean isWriteSuccess = false;
        if (C.isStrNotNull(filePath) && C.isStrNotNull(fileName) && fileData != null) {
            Log.d(TAG + "writeFile", "filePath==>"+filePath+", fileName==>>"+fileName);
            File file;
            //--判断文件夹是否存在
            File fileDir = new File(filePath);
            if(!fileDir.exists()) {
                Log.d(TAG + "writeFile", "文件夹不存在，需要创建");
                fileDir.mkdirs();
            }
            // Checked again after mkdirs because the creation can fail or the path can name a
            // plain file.
            if(fileDir.exists() && fileDir.isDirectory()) { 
                //--文件夹存在，判断log文件是否存在
                Log.d(TAG + "writeFile", "文件夹存在");
                file = new File(filePath, fileName);
                if(!file.exists()) {
                    Log.d(TAG + "writeFile", "log文件不存在,需要创建");
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Checked again because createNewFile can fail, and its exception is only printed.
                if(file.exists()) {
                    Log.d(TAG + "writeFile", "文件存在，开始写入");
                    FileOutputStream outputStream = null;
                    try {
                        // Opened without append, so any earlier log is replaced.
                        outputStream = new FileOutputStream(file);
                        outputStream.write(fileData);
                        outputStream.flush();
                        isWriteSuccess = true;
                        outputStream.close();
                        Log.d(TAG + "writeFile", "文件写入完毕！");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.d(TAG + "writeFile", "参数有空值");
        }
        return isWriteSuccess;
    }
}
