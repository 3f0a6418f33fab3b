/*
 * Parses packets returned by the camera, using the header layout the request builder writes. That
 * layout is: marker bytes at 0-3, operation code at 4-5, reserved bytes at 7-14, text length at
 * 15-18, a reserved 32-bit value at 19-22 and the text from 23. checkData decides whether a buffer
 * holds a whole packet. processData runs checkData and, if it passes, fills a new
 * CameraLocalProtocolMsgReturnInfo with every field including the text. processHeadData fills all
 * fields but the text and skips the length checks; both replace the camReturnMsgInfo field on each
 * call and return it, or null on rejection.
 */
package iBV.protocol.local;

import andon.common.ByteOperator;

public class CameraLocalProtocolMsgReturn {
	private CameraLocalProtocolMsgReturnInfo camReturnMsgInfo;

	protected final byte[] protocolHead = new byte[]{0x49,0x42,0x42,0x4D};
	/**
	 * The smallest acceptable buffer: a header with no text.
	 */
	protected final int protocolMinLength = 23;
	protected final String TAG = CameraLocalProtocolMsgReturn.class.getSimpleName();
	protected final byte[] protocolVersion = new byte[]{0x01};

	public CameraLocalProtocolMsgReturn() {
	}

	/**
	 * Returns false for a buffer shorter than the header, a wrong marker, a negative length or a
	 * length larger than the bytes after the header. A 30-byte buffer accepts a length of up to 7,
	 * and trailing bytes beyond the length still pass. A null buffer throws NullPointerException.
	 */
	public Boolean checkData(byte[] data) {
		if (data.length < protocolMinLength)
			return false;
		
		if(!ByteOperator.byteArrayCompare(protocolHead,0,data,0,3)){  // 检测协议头                
			return false;
		}
		
		byte[] reciveDataLength = new byte[4];
        ByteOperator.byteArrayCopy(reciveDataLength, 0, data, 15, 18);
        // The length field is read from offsets 15-18 with byteArray4intL.
        int dataLength = ByteOperator.byteArray4intL(reciveDataLength);
        
        if (dataLength < 0) {
        	return false;
        }
        
        // 当buf.length小于记录的长度时，说明该包并未接收完成
        if (dataLength > data.length - protocolMinLength) {  // 检测数据长度
        	return false;
        }
        
        return true;
    }
	
	public CameraLocalProtocolMsgReturnInfo processData(byte[] data){
		 // A fresh result object is made on each call, so an object returned earlier is not
		 // altered.
		 camReturnMsgInfo = new CameraLocalProtocolMsgReturnInfo();
		
		if(checkData(data)){
			byte[] newReciveDataLength = new byte[4];
	        
	        /***********************取出协议码*****************************/
	        byte[] reciveData1 = new byte[2];
	        ByteOperator.byteArrayCopy(reciveData1, 0, data, 4, 5);
	        int operate = ByteOperator.byteArray2int(reciveData1);
	        camReturnMsgInfo.setProtocolNum(operate);
	        /***********************取出保留向关数据*****************************/
	        byte[] reciveData8 = new byte[8];
	        ByteOperator.byteArrayCopy(reciveData8, 0, data, 7, 14);
	        camReturnMsgInfo.setProtocolRetainString(reciveData8);
	        
	        /***********************取出保留向关INT32数据*****************************/
	        int reciveData320 = ByteOperator.byteArray4int(data, 19);
	        camReturnMsgInfo.setProtocolRetainINT32(reciveData320);
	        
	        /***********************计算出携带文传数据的长度*****************************/
	        
	        ByteOperator.byteArrayCopy(newReciveDataLength, 0, data, 15, 18);
	        int reciveDataLength = ByteOperator.byteArray4intL(newReciveDataLength);
	        camReturnMsgInfo.setProtocolTextLength(reciveDataLength);
	        /***********************取出附带数据数据*****************************/
	        if(reciveDataLength>0){
	        	byte[] protocolText = new byte[reciveDataLength];
	        	// The text is the reciveDataLength bytes starting at offset 23; checkData has
	        	// already ensured the buffer holds them.
	        	ByteOperator.byteArrayCopy(protocolText, 0, data, 23, reciveDataLength+23-1);
	        	camReturnMsgInfo.setProtocolText(protocolText);
	        }else{
	        	// A zero length gives a null text rather than an empty array.
	        	camReturnMsgInfo.setProtocolText(null);
	        }
		}else{
			// Rejected buffers give null, so callers must check the result before use.
			camReturnMsgInfo = null;
		}
		
		return camReturnMsgInfo;
	}
	
	
	/**
	 * Needs only the first 23 bytes, so a caller can learn the text length before the text
	 * arrives. The length is not checked here and may be negative.
	 */
	public CameraLocalProtocolMsgReturnInfo processHeadData(byte[] data){
		 camReturnMsgInfo = new CameraLocalProtocolMsgReturnInfo();
		
		if (data.length < protocolMinLength){
			camReturnMsgInfo = null;
			return camReturnMsgInfo;
		}
		
		if(!ByteOperator.byteArrayCompare(protocolHead,0,data,0,3)){  // 检测协议头                
			camReturnMsgInfo = null;
			return camReturnMsgInfo;
		}
			
		
			byte[] newReciveDataLength = new byte[4];
	        
	        /***********************计算出携带文传数据的长度*****************************/
	        int reciveDataLength;
	        ByteOperator.byteArrayCopy(newReciveDataLength, 0, data, 15, 18);
	        reciveDataLength = ByteOperator.byteArray4intL(newReciveDataLength);
	        camReturnMsgInfo.setProtocolTextLength(reciveDataLength);
	        
			/***********************取出协议码*****************************/
	        byte[] reciveData1 = new byte[2];
	        ByteOperator.byteArrayCopy(reciveData1, 0, data, 4, 5);
	        int operate = ByteOperator.byteArray2int(reciveData1);
	        camReturnMsgInfo.setProtocolNum(operate);
	        /***********************取出保留向关数据*****************************/
	        byte[] reciveData8 = new byte[8];
	        ByteOperator.byteArrayCopy(reciveData8, 0, data, 7, 14);
	        camReturnMsgInfo.setProtocolRetainString(reciveData8);
	        
	        /***********************取出保留向关INT32数据*****************************/
	        int reciveData320 = ByteOperator.byteArray4int(data, 19);
	        camReturnMsgInfo.setProtocolRetainINT32(reciveData320);
	        
		
		return camReturnMsgInfo;
	}

}
