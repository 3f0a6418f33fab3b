/*
 * Carries one reply frame from USBReturnedMsg, which fills it, to USBReturnedMsgDecode, which
 * reads its number and payload.
 */
package iBV.usb.protocol;

/**
 * One frame read from the camera over USB: its protocol number and payload (see
 * USBProtocolEntity for the format).
 */
public class USBReturnedMsgEntity {
	private int protocolNum;
	/**
	 * As filled by USBReturnedMsg, a copy of the payload bytes that is never null;
	 * decodeUSBReturnMsg still checks for null.
	 */
	private byte[] protocolText;

	public int getProtocolNum() {
		return protocolNum;
	}

	public void setProtocolNum(int protocolNum) {
		this.protocolNum = protocolNum;
	}

	/**
	 * The payload, an empty array when there is none.
	 */
	public byte[] getProtocolText() {
		return protocolText;
	}

	public void setProtocolText(byte[] protocolText) {
		this.protocolText = protocolText;
	}
}
