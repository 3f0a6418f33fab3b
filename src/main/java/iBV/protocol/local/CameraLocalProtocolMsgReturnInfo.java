/*
 * Holds the fields parsed from one camera reply; CameraLocalProtocolMsgReturn fills it through the
 * setters, and the getters hand back the stored arrays themselves.
 */
package iBV.protocol.local;

public class CameraLocalProtocolMsgReturnInfo {
	
	private int protocolNum;
	/**
	 * The eight reserved bytes taken from offsets 7-14 of the reply.
	 */
	private byte[] protocolRetainString;
	private int protocolRetainINT32;
	/**
	 * The reply text; null when the length field is zero or when only the header was parsed.
	 */
	private byte[] protocolText;
	/**
	 * The length field from offsets 15-18, set even when the text is not.
	 */
	private int protocolTextLength;
	
	
	public CameraLocalProtocolMsgReturnInfo(){
		
	}
	
	
	public int getProtocolNum() {
		return protocolNum;
	}
	public void setProtocolNum(int protocolNum) {
		this.protocolNum = protocolNum;
	}
	
	public byte[] getProtocolRetainString() {
		return protocolRetainString;
	}
	
	public void setProtocolRetainString(byte[] protocolRetainString) {
		this.protocolRetainString = protocolRetainString;
	}
	
	public int getProtocolRetainINT32() {
		return protocolRetainINT32;
	}
	
	public void setProtocolRetainINT32(int protocolRetainINT32) {
		this.protocolRetainINT32 = protocolRetainINT32;
	}
	
	public byte[] getProtocolText() {
		return protocolText;
	}
	
	public void setProtocolText(byte[] protocolText) {
		this.protocolText = protocolText;
	}


	public int getProtocolTextLength() {
		return protocolTextLength;
	}


	public void setProtocolTextLength(int protocolTextLength) {
		this.protocolTextLength = protocolTextLength;
	}

}
