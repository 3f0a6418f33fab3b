/*
 * Requests a random value from the camera over the control socket and resends the request on a
 * 20-second timer until three sends have been made. The timer stops when the reply reaches the
 * static handler. requereRandom starts the timer and the handler's 2012 case cancels it, so the
 * static timer field must be set by requereRandom before a 2012 message is handled.
 */
package andon.uploadLog.model;

import andon.common.C;
import andon.common.Log;
import andon.tcp.TCPModel;

import android.os.Handler;
import android.os.Message;

import iBV.protocol.local.CameraLocalProtocol;

import java.util.Timer;
import java.util.TimerTask;

public class RequireFirmwareLogModel {
    private static final String TAG = "RequireFirmwareLogModel  ";
    private static Timer timer = null;
    private static LogTCPConnect logTcpConnect = new LogTCPConnect();
    /**
     * A 2012 message carries the random bytes in obj; it cancels the pending retries and logs
     * them, while every other code passes straight to the base handler.
     */
    public static Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2012: {
                    timer.cancel();
                    byte[] randomTemp = (byte[])msg.obj;
                    Log.d(TAG, "获取到随机数："+new String(randomTemp));
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Counts sends for this instance and is never reset. For example, the first send makes it 1,
     * the timer sends at 20 s and 40 s making it 3, and at 60 s the timer cancels itself.
     */
    private int reTryCount = 0;
    private Handler firmwareHandler = null;
    /** 请求随机数*/
    public void requereRandom(Handler mHandler) {
        Log.d(TAG+"requereRandom", "==============begin=================");
        firmwareHandler = mHandler;
        // The control socket id is TCP_CONNECT_INDEX times ten plus CONTROL_SOCKET_ID, unlike the
        // log socket id, which is their sum.
        boolean isOk = TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, CameraLocalProtocol.m2011_getRandom());
        Log.d(TAG+"requereRandom", "发送数据结果:"+isOk);
        reTryCount++;
        // A second request is built here only so its bytes can be logged.
        byte[] data = CameraLocalProtocol.m2011_getRandom();
        Log.d(TAG+"requereRandom", new String(data));
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(reTryCount<3) {
                    TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, CameraLocalProtocol.m2011_getRandom());
                    reTryCount++;
                    Log.d(TAG+"requereRandom", "==============定时器执行一次=================");
                } else {
                    timer.cancel();
                }
            }
        }, LogTcpCommand.TIMEOUT, LogTcpCommand.TIMEOUT);
        Log.d(TAG+"requereRandom", "==============end=================");
    }
}
