/*
 * Builds the datagrams of the log protocol: a 16-byte header made of the LOGT tag, the operation
 * code, the protocol version and the payload length, followed by the payload.
 */
package andon.uploadLog.model;

import andon.common.ByteOperator;
import andon.common.Log;

public class LogTcpCommand {

    private static final String TAG = "LogTcpCommand";
    /**
     * 20 seconds in milliseconds; used as both the delay and the period of the random-number retry
     * timer.
     */
    public static final int TIMEOUT =  1000 * 20;
    private static final byte[] logTcpHead = {'L', 'O', 'G', 'T'};

    protected static final byte[] protocolVersion = new byte[4]; // 协议版本号({0x01, 0x00, 0x00, 0x00})
    static {
        protocolVersion[0] = 1;
        protocolVersion[1] = 0;
        protocolVersion[2] = 0;
        protocolVersion[3] = 0;
    }

    /**
     * Each header field is four bytes: 0-3 hold LOGT, byte 4 the operation code with 5-7 zero,
     * 8-11 the version 1,0,0,0, and 12-15 the encoded dataLength. With dataLength 0 any data is
     * ignored and 16 bytes are returned. A positive dataLength with data yields 16 plus
     * data.length bytes, for example 32 for 16 random bytes. Any other input returns null, which
     * callers check before sending.
     */
    public static byte[] logDatagramCompose(byte mOperationCode, int dataLength, byte[] data) throws StringIndexOutOfBoundsException {

        byte[] datagram = null;
        byte[] operationCode = new byte[4];
        operationCode[0] = mOperationCode;
        if (dataLength == 0) {
            Log.e(TAG + ":datagramCompose", "Info: No data");
            datagram = new byte[16];
            ByteOperator.byteArrayCopy(datagram, 0, logTcpHead,0, 3);
            ByteOperator.byteArrayCopy(datagram, 4, operationCode, 0, 3);
            ByteOperator.byteArrayCopy(datagram, 8, protocolVersion, 0, 3);
            ByteOperator.byteArrayCopy(datagram, 12, ByteOperator.intTobyteArray(dataLength), 0, 3);
        } else if (dataLength > 0 && data != null) {
            Log.e(TAG + ":datagramCompose", "test-----");
            datagram = new byte[16 + data.length];
            ByteOperator.byteArrayCopy(datagram, 0, logTcpHead,0, 3);
            ByteOperator.byteArrayCopy(datagram, 4, operationCode, 0, 3);
            ByteOperator.byteArrayCopy(datagram, 8, protocolVersion, 0, 3);
            ByteOperator.byteArrayCopy(datagram, 12, ByteOperator.intTobyteArray(dataLength), 0, 3);
            ByteOperator.byteArrayCopy(datagram, 16, data, 0, data.length-1);
        }
        return datagram;
    }
}
