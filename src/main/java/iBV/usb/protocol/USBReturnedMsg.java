/*
 * Parses the bytes of one read into a USBReturnedMsgEntity for USBReturnedMsgDecode. It checks the
 * length and the magic, reads the number and the length low byte first, then copies the payload
 * out.
 */
package iBV.usb.protocol;

/**
 * Reads one frame (format in USBProtocolEntity) from the bytes of one USB read.
 */
public class USBReturnedMsg {

	/**
	 * Null when the bytes are not a whole frame: shorter than the 10-byte head, another magic, or
	 * fewer bytes than the length field says. Bytes after the frame are ignored.
	 */
	public static USBReturnedMsgEntity analyticalUSBProtocol(byte[] data) {
		if (data == null || data.length < USBProtocolEntity.HEAD_LENGTH) {
			return null;
		}
		for (int i = 0; i < 4; i++) {
			if (data[i] != USBProtocolEntity.MAGIC[i]) {
				return null;
			}
		}
		int num = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);
		// Read as a long so that a length with its top bit set stays positive and fails the check
		// below, instead of turning negative.
		long n = (data[6] & 0xFF) | ((data[7] & 0xFF) << 8) | ((data[8] & 0xFF) << 16)
				| ((long) (data[9] & 0xFF) << 24);
		// Example: a 12-byte read whose head says 5 leaves only 2 bytes after the head, so the
		// frame is rejected.
		if (n > data.length - USBProtocolEntity.HEAD_LENGTH) {
			return null;
		}
		// The cast cannot overflow, because here n is at most data.length - 10.
		byte[] payload = new byte[(int) n];
		System.arraycopy(data, USBProtocolEntity.HEAD_LENGTH, payload, 0, (int) n);
		USBReturnedMsgEntity entity = new USBReturnedMsgEntity();
		entity.setProtocolNum(num);
		entity.setProtocolText(payload);
		return entity;
	}
}
