/*
 * Builds the byte frames the phone writes to the camera. Each public method fills a payload, if
 * the request has one, and passes it to createFrame, which puts the magic, the protocol number and
 * the payload length in front of it. putString and utf8 lay out the two string fields of the Wi-Fi
 * request.
 */
package iBV.usb.protocol;

import java.io.UnsupportedEncodingException;

/**
 * Requests the phone sends to the camera over the USB accessory link. Each request has an odd
 * number and the camera answers with the next even number (1 -> 2, 3 -> 4, 5 -> 6, 7 -> 8,
 * 11 -> 12).
 * <p>
 * Frame (both directions), integers low byte first:
 * <pre>
 * offset 0-3  magic "USBM" (0x55 0x53 0x42 0x4D)
 * offset 4-5  protocol number, u16
 * offset 6-9  payload length n, u32
 * offset 10   payload, n bytes
 * </pre>
 * A string field in a payload is a u16 byte count followed by that many UTF-8 bytes.
 * <p>
 * Payloads:
 * <pre>
 * 1  start communication   (none)
 * 2  reply                  result u8 (0 = accepted)
 * 3  set Wi-Fi              type u8 (4 = WPA with password, 5 = other), ssid string, password string
 * 4  reply                  result u8 (0 = accepted)
 * 5  network state request  (none)
 * 6  reply                  state u8 (0..7; 6 and above = the camera is on the network)
 * 7  register info request  (none)
 * 8  reply                  mac string (12 hex characters), enr string, uid string
 * 11 camera info request    (none)
 * 12 reply                  firmware version, hardware version, product model, product type,
 *                           local IP address: 5 strings
 * </pre>
 * Each frame is written with a single write, and the reader takes each read as one frame.
 */
public class USBProtocolEntity {

	/**
	 * USBReturnedMsg checks replies against these same four bytes, so both directions share them.
	 */
	public static final byte[] MAGIC = { 0x55, 0x53, 0x42, 0x4D };
	/**
	 * Four magic bytes, two for the number and four for the length; the payload starts at this
	 * offset.
	 */
	public static final int HEAD_LENGTH = 10;

	public static byte[] m01_startCommunication() {
		return createFrame(1, null);
	}

	/**
	 * @param ssid Wi-Fi name without quotes
	 * @param password Wi-Fi password, may be empty
	 * @param type 4 WPA with password, 5 other
	 */
	public static byte[] m03_setWifi(String ssid, String password, int type) {
		// A null ssid or password becomes an empty array, so its field is sent as a zero count
		// with no bytes after it.
		byte[] s = utf8(ssid);
		byte[] p = utf8(password);
		// One type byte, then a two-byte count plus the bytes of each string. For ssid "ab" and an
		// empty password that is 1 + 2 + 2 + 2 + 0 = 7 bytes.
		byte[] payload = new byte[1 + 2 + s.length + 2 + p.length];
		payload[0] = (byte) type;
		// putString returns the offset just past the ssid, which is where the password field
		// starts.
		int off = putString(payload, 1, s);
		putString(payload, off, p);
		return createFrame(3, payload);
	}

	public static byte[] m05_networkRequest() {
		return createFrame(5, null);
	}

	public static byte[] m07_registerInfoRequest() {
		return createFrame(7, null);
	}

	public static byte[] m11_cameraInfoRequest() {
		return createFrame(11, null);
	}

	/**
	 * A null payload and an empty array both give a 10-byte frame with length 0.
	 */
	private static byte[] createFrame(int protocolNum, byte[] payload) {
		int n = (payload == null) ? 0 : payload.length;
		byte[] frame = new byte[HEAD_LENGTH + n];
		System.arraycopy(MAGIC, 0, frame, 0, 4);
		// Low byte first. Protocol 3 with a 300-byte payload gives 03 00 at offsets 4-5 and 2C 01
		// 00 00 at offsets 6-9.
		frame[4] = (byte) (protocolNum & 0xFF);
		frame[5] = (byte) ((protocolNum >> 8) & 0xFF);
		frame[6] = (byte) (n & 0xFF);
		frame[7] = (byte) ((n >> 8) & 0xFF);
		frame[8] = (byte) ((n >> 16) & 0xFF);
		frame[9] = (byte) ((n >> 24) & 0xFF);
		if (n > 0) {
			System.arraycopy(payload, 0, frame, HEAD_LENGTH, n);
		}
		return frame;
	}

	/**
	 * Writes the two-byte count low byte first, then the bytes, and returns the next free offset.
	 * The caller must have sized dst for both.
	 */
	private static int putString(byte[] dst, int off, byte[] s) {
		dst[off] = (byte) (s.length & 0xFF);
		dst[off + 1] = (byte) ((s.length >> 8) & 0xFF);
		System.arraycopy(s, 0, dst, off + 2, s.length);
		return off + 2 + s.length;
	}

	private static byte[] utf8(String s) {
		if (s == null) {
			return new byte[0];
		}
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform charset when UTF-8 is not available.
			return s.getBytes();
		}
	}
}
