/*
 * Builds the request packets sent to a camera over the local protocol. Each m-numbered method
 * packs its arguments into a payload array at fixed offsets and passes it, with its numeric
 * operation code, to creatProtocol. creatProtocol copies the shared 23-byte header, writes the
 * operation code and payload length into that copy, and appends the payload. Most payloads begin
 * with the camera password in bytes 0-3, followed by one-byte or multi-byte fields. No method
 * keeps state between calls, so packets can be built in any order, and the static header array is
 * only read.
 */
package iBV.protocol.local;

import andon.common.ByteOperator;

public class CameraLocalProtocol {
	
	public static final String TAG = "CameraLocalProtocol ";

	/**
	 * Template copied to the front of every packet. Its 23 bytes fix the offsets used below:
	 * operation code at 4-5, payload length at 15-18 and payload from 23. Those fields are written
	 * into each copy, so this array itself is never changed.
	 */
	private static byte[] protocolHead = new byte[]{
		0x49,0x42,0x42,0x4D,
		0x00,0x00,0x01,
		0x00,0x00,0x00,0x00,
		0x00,0x00,0x00,0x00,
		0x00,0x00,
		0x00,0x00,0x00,0x00,
		0x00,0x00};

	
	/**
	 * Splits the low 16 bits of num into two bytes, low byte first: 0x1234 gives {0x34, 0x12}. Any
	 * higher bits are dropped.
	 */
	public static byte[] int16ToByteArray(int num)
	  {
	    byte[] byteArray = new byte[2];
	    byteArray[0] = ((byte)(0xFF & num));
	    byteArray[1] = ((byte)((0xFF00 & num) >> 8));
	    return byteArray;
	  }

	/**
	 * Same split as int16ToByteArray but high byte first, so 0x1234 gives {0x12, 0x34}.
	 */
	public static byte[] int16ToByteArrayH(int num)
	  {
	    byte[] byteArray = new byte[2];
	    byteArray[1] = ((byte)(0xFF & num));
	    byteArray[0] = ((byte)((0xFF00 & num) >> 8));
	    return byteArray;
	  }
	
	
	/**
	 * @param operationNum 操作码
	 * @param text 报文，可以为null
	 * @return 返回协议报文
	 */
	private static byte[] creatProtocol(int operationNum,byte[] text){
	  
	  byte[] cmd = null ;
	  // A null or empty payload gives a bare 23-byte packet, whose length field keeps the header's
	  // zeros.
	  if(text == null || text.length == 0)
	  {
		  cmd = new byte[protocolHead.length];
	  }else{
		  cmd = new byte[protocolHead.length+text.length];
	  }
	  
	  ByteOperator.byteArrayCopy(cmd, protocolHead);
	  
	  // The operation code is stored little-endian at offsets 4-5, replacing the header's zeros
	  // there. For example, 150 (0x96) gives 0x96 then 0x00, and codes above 65535 lose their
	  // upper bits.
	  byte[] bs = int16ToByteArray(operationNum);
	  ByteOperator.byteArrayCopy(cmd, 4, bs, 0, 1);
	  
	  // System.arraycopy places both code bytes at offsets 4 and 5.
	  System.arraycopy(bs, 0, cmd, 4, bs.length);
	  
	  if(text != null && text.length > 0){
		  // The payload length fills offsets 15-18 in the byte order ByteOperator.intTobyteArray
		  // produces. The payload itself starts right after the header, at 23.
		  bs = ByteOperator.intTobyteArray(text.length);
		  System.arraycopy(bs, 0, cmd, 15, 4);
		  System.arraycopy(text, 0, cmd, 23, text.length);
	  }
	  
	  return cmd;
	}
	/**
	 * @return 上电广播
	 */
	public static byte[] m100_searchCameraCommand(){
		return creatProtocol(100,null);
	}
	
	
	/**
	 * @return 返回摄像机版本号
	 */
	public static byte[] m102_requestCameraVersion(){
		return creatProtocol(102,null);
	}
	
	
	/**
	 * @return 连接验证请求消息
	 */
	public static byte[] m140_connectCameraRequest(){
		return creatProtocol(140,null);
	}

	/**
	 * @param enr 验证码16位
	 * @return 连接验证回复
	 */
	public static byte[] m142_connectCameraAuthRequest(byte[] enr){
		// The authentication reply must carry exactly 16 bytes; any other length returns null
		// instead of a packet. A null array throws NullPointerException on this length check.
		if(enr.length!=16){
			return null;
		}
		return creatProtocol(142,enr);
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @param id video id，幂等性唯一
	 * @param type 音视频类型（1表示视频，2表示音频，3表示同时支持音视频）
	 * @return 创建音视频通道
	 */
	public static byte[] m150_creatCameraChannel(int passWord,int id,int type){
		// The 9-byte payload holds the password at 0-3, the id at 4-7 and the media type at 8.
		byte[] bs = new byte[9];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		byte[] idByte = ByteOperator.intTobyteArray(id);
		ByteOperator.byteArrayCopy(bs, 4, idByte, 0, 3);
		// A type outside 1-3 matches no case, so byte 8 stays zero and is still sent.
		switch(type){
		case 1:
			bs[8]=0x01;
			break;
		case 2:
			bs[8]=0x02;
			break;
		case 3:
			bs[8]=0x03;
			break;
		}
		return creatProtocol(150,bs);
		
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @param type 音视频类型（1表示视频，2表示音频，3表示音视频）
	 * @return 关闭视频和音频流通道 
	 */
	public static byte[] m152_closeCameraChannel(int passWord,int type){
		// Password at 0-3 and media type at 4; an unmatched type leaves byte 4 at zero.
		byte[] bs = new byte[5];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		switch(type){
		case 1:
			bs[4]=0x01;
			break;
		case 2:
			bs[4]=0x02;
			break;
		case 3:
			bs[4]=0x03;
			break;
		}
		return creatProtocol(152,bs);
		
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @param isKeepVideo 是否保持视频流的连接 1表示音视频 2表示不保持
	 * @param isKeepAudio 是否保持音频流的连接 1表示音视频 2表示不保持
	 * @return 保持视频流和音频流连接 
	 */
	public static byte[] m156_keepCameraAlive(int passWord,int isKeepVideo,int isKeepAudio){
		// The video flag goes to byte 4 and the audio flag to byte 5. Any value other than 1 or 2
		// leaves its byte at zero.
		byte[] bs = new byte[6];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		switch(isKeepVideo){
		case 1:
			bs[4]=0x01;
			break;
		case 2:
			bs[4]=0x02;
		}
		switch(isKeepAudio){
		case 1:
			bs[5]=0x01;
			break;
		case 2:
			bs[5]=0x02;
		}
		return creatProtocol(156,bs);
		
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @return 查询Camera的network状态灯开关信息 
	 */
	public static byte[] m160_queryCameraNetworkStatusLight(int passWord){
		// A password-only payload of four bytes. The other query requests and the restart and
		// factory-reset requests use the same layout.
		byte[] bs = new byte[4];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		return creatProtocol(160,bs);
		
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @return 设置Camera的network状态灯开关信息 
	 */
	public static byte[] m162_setCameraNetworkStatusLight(int passWord,int status){
		byte[] bs = new byte[5];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		// Status 1 or 2 goes to byte 4, and any other value sends zero there. The power-light and
		// night-light setters below use the same layout.
		switch(status){
		case 1:
			bs[4]=0x01;
			break;
		case 2:
			bs[4]=0x02;
			break;
		}
		return creatProtocol(162,bs);
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @return 查询Camera的power状态灯开关信息 
	 */
	public static byte[] m170_queryCameraPowerLight(int passWord){
		byte[] bs = new byte[4];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		return creatProtocol(170,bs);
		
	}
	
	/**
	 * @param status 1为开，2为关
	 * @param passWord 摄像机密码
	 * @return 设置Camera的power状态灯开关信息 
	 */
	public static byte[] m172_setCameraPowerLight(int passWord,int status){
		byte[] bs = new byte[5];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		switch(status){
		case 1:
			bs[4]=0x01;
			break;
		case 2:
			bs[4]=0x02;
			break;
		}
		return creatProtocol(172,bs);
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @return 查询Camera的night灯开关信息 
	 */
	public static byte[] m180_queryCameraNightLight(int passWord){
		byte[] bs = new byte[4];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		return creatProtocol(180,bs);
		
	}
	
	/**
	 * @param status 1为开，2为关
	 * @param passWord 摄像机密码
	 * @return 设置Camera的night灯开关信息 
	 */
	public static byte[] m182_setCameraNightLight(int passWord,int status){
		byte[] bs = new byte[5];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		switch(status){
		case 1:
			bs[4]=0x01;
			break;
		case 2:
			bs[4]=0x02;
			break;
		}
		return creatProtocol(182,bs);
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @return 重启Camera 
	 */
	public static byte[] m240_restartCameraRequest(int passWord){
		byte[] bs = new byte[4];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		return creatProtocol(240,bs);
		
	}
	
	/**
	 * @return 摄像机升级 
	 */
	public static byte[] m242_updateCamera() {
		return creatProtocol(242,null);
	}
	
	/**
	 * @param packgeNum 包序号 3byte
	 * @param dataCmd 升级文件数据
	 * @return 摄像机升级文件传输 
	 */
	public static byte[] m244_setCameraNightLight(int passWord,int packgeNum,byte[] dataCmd) {
		// The payload is 8 bytes longer than the chunk: password at 0-3, packet number at 4-7 and
		// chunk data from offset 8. A 512-byte chunk gives a 520-byte payload and a 543-byte
		// packet. A null dataCmd throws NullPointerException.
		byte[] bs = new byte[dataCmd.length+8];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		byte[] numByte = ByteOperator.intTobyteArray(packgeNum);
		ByteOperator.byteArrayCopy(bs, 4, numByte, 0, 3);
		ByteOperator.byteArrayCopy(bs, 8, dataCmd, 0, dataCmd.length-1);
		return creatProtocol(244,bs);
	}
	
	/**
	 * @return 取消摄像机升级
	 */
	public static byte[] m248_cancleUpdateCamera() {
		return creatProtocol(248,null);
	}
	
	/**
	 * @return 查询摄像机硬件版本
	 */
	public static byte[] m251_queryCamerahardwareVersion() {
		return creatProtocol(251,null);
	}
	
	/**
	 *@return 摄像机硬件版本升级 
	 */
	public static byte[] m253_factoryUpdataCameraHardwareVersion() {
		return creatProtocol(253,null);
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @return 重置设置项目到出厂设置 
	 */
	public static byte[] m260_resetCameraFactoryValue(int passWord) {
		byte[] bs = new byte[4];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		return creatProtocol(260,bs);
	}
	
	
	/**
	 * @param passWord 摄像机密码
	 * @return 发送音频数据 
	 */
	public static byte[] m305_transfCameraAudioData(int passWord,int timeStamp,int packgeNum,int audioCodecType,byte[] audioData) {
		// Payload layout: password 0-3, timestamp 4-7, packet number 8-11, codec byte 12, audio
		// length 13-16, audio from 17. For 160 audio bytes, the header length field holds 177
		// while bytes 13-16 hold 160.
		byte[] bs = new byte[audioData.length+17];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		pwdByte = ByteOperator.intTobyteArray(timeStamp);
		ByteOperator.byteArrayCopy(bs, 4, pwdByte, 0, 3);
		pwdByte = ByteOperator.intTobyteArray(packgeNum);
		ByteOperator.byteArrayCopy(bs, 8, pwdByte, 0, 3);
		// The cast keeps only the low 8 bits of the codec type.
		bs[12] = (byte) audioCodecType;
		pwdByte = ByteOperator.intTobyteArray(audioData.length);
		ByteOperator.byteArrayCopy(bs, 13, pwdByte, 0, 3);
		ByteOperator.byteArrayCopy(bs, 17, audioData, 0, audioData.length-1);
		return creatProtocol(305,bs);
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @param audioCodecType 音频编解码类型
	 * @param speakType 发言类型
	 * @return 发送音频数据请求
	 */
	public static byte[] m306_transfCameraAudioDataRequest(int passWord,int audioCodecType,int speakType){
		// Codec and speak type are each cut to one byte, at offsets 4 and 5.
		byte[] bs = new byte[6];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		bs[4]=(byte) audioCodecType;
		bs[5]=(byte) speakType;
		return creatProtocol(306,bs);
	}
	
	
	/**
	 * @param passWord 摄像机密码
	 * @param tfps 帧率
	 * @param bright 亮度
	 * @param contrast 对比度
	 * @param resolution 分辨率
	 * @param flipLR 左右翻转
	 * @param flipUD 上下翻转
	 * @param qcif 是否qcif
	 * @return 请求设置摄像机视频参数
	 */
	public static byte[] m401_setCameraVideoParam(int passWord,int tfps,int bright,int contrast,int resolution,int flipLR,int flipUD,int qcif){
		// The seven settings take one byte each, at offsets 4 through 10 in parameter order.
		// Values above 255 keep only their low 8 bits, so 300 is sent as 44.
		byte[] bs = new byte[11];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		bs[4] = (byte) tfps;
		bs[5] = (byte) bright;
		bs[6] = (byte) contrast;
		bs[7] = (byte) resolution;
		bs[8] = (byte) flipLR;
		bs[9] = (byte) flipUD;
		bs[10] = (byte) qcif;
		return creatProtocol(401,bs);
	}
	
	
	/**
	 * @param passWord 摄像机密码
	 * @return 请求查询摄像机视频参数
	 */
	public static byte[] m403_queryCameraVideoValueRequest(int passWord){
		byte[] bs = new byte[4];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		return creatProtocol(403,bs);
	}
		
	/**
	 * @param passWord 摄像机密码
	 * @return 静态云台旋转请求
	 */
	public static byte[] m500_roundCameraeRequest(int passWord,int hor,int ver){
		// Horizontal and vertical values are sent as 16-bit little-endian numbers, at offsets 4-5
		// and 6-7.
		byte[] bs = new byte[8];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		pwdByte = int16ToByteArray(hor);
		ByteOperator.byteArrayCopy(bs,4, pwdByte, 0, 1);
		pwdByte = int16ToByteArray(ver);
		ByteOperator.byteArrayCopy(bs,6, pwdByte, 0, 1);
		return creatProtocol(500,bs);
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @param isAdd 0为减，1为加
	 * @return 焦距调节请求
	 */
	public static byte[] m501_middleCameraeRequest(int passWord,int isAdd){
		byte[] bs = new byte[5];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		// The flag is cut to 8 bits and stored in byte 4 with no range check.
		bs[4] = (byte) isAdd;
		return creatProtocol(501,bs);
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @param direction 0为上,1为下,2为左,3为右
	 * @param count 调节幅度
	 * @return 云台调节请求
	 */
	public static byte[] m502_middleCameraeRequest(int passWord,int direction,int count){
		byte[] bs = new byte[6];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		// Direction and amplitude go to bytes 4 and 5, each cut to one byte.
		bs[4] = (byte) direction;
		bs[5] = (byte) count;
		return creatProtocol(502,bs);
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @return 云台旋转
	 */
	public static byte[] m503_roundCameraeRequest(int passWord,int XAxle, int XSpeedLevel , int YAxle ,int YSpeedLevel){
		// The 10-byte payload holds the password at 0-3, X axis at 4-5, X speed at 6, Y axis at
		// 7-8 and Y speed at 9. Axis values are 16-bit little-endian.
		byte[] bs = new byte[10];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		pwdByte = int16ToByteArrayMinus(XAxle);
		ByteOperator.byteArrayCopy(bs,4, pwdByte, 0, 1);
		bs[6]=(byte) XSpeedLevel;
		pwdByte = int16ToByteArrayMinus(YAxle);
		ByteOperator.byteArrayCopy(bs,7, pwdByte, 0, 1);
		bs[9]=(byte) YSpeedLevel;
		return creatProtocol(503,bs);
	}
	
	/**
	 * Takes the low 16 bits of value as two's complement, low byte first. For example, -2 gives
	 * {0xFE, 0xFF} and 300 gives {0x2C, 0x01}.
	 */
	public static byte[] int16ToByteArrayMinus(int value){
		byte[] result = new byte[2];
		result[0] = (byte) value;
		result[1] =(byte) (value>>8);
		return result;
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @return 查询摄像机报警是否开启
	 */
	public static byte[] m600_queryCameraAlarmRequest(int passWord){
		byte[] bs = new byte[4];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		return creatProtocol(600,bs);
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @return 设置/关闭 摄像机报警
	 */
	public static byte[] m602_setCameraAlarmRequest(int passWord,byte[] command){
		
		// The caller supplies the whole 35-byte alarm payload. A null array or any other length
		// returns null rather than a packet.
		if((command==null)||command.length!=35){
			return null;
		}
		// The password is written into the first four bytes of the caller's own array, so this
		// call changes that array and those bytes need not be set beforehand.
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(command, 0, pwdByte, 0, 3);
		return creatProtocol(602,command);
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @return 查看摄像机当前电池电量
	 */
	public static byte[] m1000_queryCameraPowerLevel(int passWord){
		byte[] bs = new byte[4];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		return creatProtocol(1000,bs);
	}
	
	
	/**
	 * @param passWord 摄像机密码
	 * @param isOpen 是否启用  0表示不启用，1表示启用
	 * @param START_DATE_TIME 启用夜模式时候的时间
	 * @return 设置夜模式
	 */
	public static byte[] m1100_setCameraNightModle(int passWord,int isOpen,int START_DATE_TIME){
		// Payload holds the password at 0-3, the enable flag at 4 and the start time at 5-8.
		byte[] bs = new byte[9];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		bs[4] = (byte) isOpen;
		pwdByte = ByteOperator.intTobyteArray(START_DATE_TIME);
		ByteOperator.byteArrayCopy(bs, 5, pwdByte, 0, 3);
		return creatProtocol(1100,bs);
	}
	
	
	/**
	 * @param passWord 摄像机密码
	 * @return 查询摄像机当前存储区剩余空间是否可以存储指定的时间
	 */
	public static byte[] m1102_queryCameraRecordTime(int passWord){
		byte[] bs = new byte[4];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		return creatProtocol(1102,bs);
	}
	
	
	/**
	 * @param passWord 摄像机密码
	 * @param CONDITION 条件
	 * @param THRESHOLD 阀值
	 * @return 查询摄像机当前wifi强度
	 */
	public static byte[] m1200_queryCameraWifiLevel(int passWord,int CONDITION,int THRESHOLD){
		// The condition byte sits at 4 and the 32-bit threshold at 5-8, after the password.
		byte[] bs = new byte[9];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		bs[4] = (byte) CONDITION;
		pwdByte = ByteOperator.intTobyteArray(THRESHOLD);
		ByteOperator.byteArrayCopy(bs, 5, pwdByte, 0, 3);
		return creatProtocol(1200,bs);
	}
	
	/**
	 * @param passWord 摄像机密码
	 * @param type 1为CLOSE关闭，2为OPEN开启
	 * @param channelType 1为AUDIO音频，2为VIDEO视频，3为AUDIO_VIDEO同时开关音视频
	 */
	public static byte[] m2001_openAndCloseCameraChannelRequest(int passWord,int type,int channelType){
		// The open/close flag goes to byte 4 and the channel kind to byte 5, sent as given with no
		// range check.
		byte[] bs = new byte[6];
		byte[] pwdByte = ByteOperator.intTobyteArray(passWord);
		ByteOperator.byteArrayCopy(bs, 0, pwdByte, 0, 3);
		bs[4]= (byte) type;
		bs[5]= (byte) channelType;
		return creatProtocol(2001,bs);
	}
	
	public static byte[] m2011_getRandom(){
		// A header-only request, like the search, version, connect and upgrade-control packets.
		return creatProtocol(2011,null);
	}
}
