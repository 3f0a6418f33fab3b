/*
 * Second stage of reading a reply: takes the entity built by USBReturnedMsg and picks out its
 * fields by protocol number. Replies 2, 4 and 6 carry one unsigned byte; replies 8 and 12 carry a
 * run of counted strings, read by readStrings. Callers look values up with the key constants
 * below. A null map means the reply can't be used.
 */
package iBV.usb.protocol;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the payload of a camera reply (2, 4, 6, 8, 12; format in USBProtocolEntity) into named
 * values. Results are Integer, the other values String.
 */
public class USBReturnedMsgDecode {

	public static final String M02_RESULT = "M02_RESULT";
	public static final String M04_RESTLT = "M04_RESTLT";
	public static final String M06_RESULT = "M06_RESULT";
	public static final String M08_MAC = "M08_MAC";
	public static final String M08_R = "M08_R";
	public static final String M08_UID = "M08_UID";
	public static final String M12_FIRMWARE_VERSION = "M12_FIRMWARE_VERSION";
	public static final String M12_HARDWARE_VERSION = "M12_HARDWARE_VERSION";
	public static final String M12_PRODUCT_MODEL = "M12_PRODUCT_MODEL";
	public static final String M12_PRODUCT_TYPE = "M12_PRODUCT_TYPE";
	public static final String M12_LOCAL_ADDRESS = "M12_LOCAL_ADDRESS";

	/**
	 * Null for another protocol number or a payload too short for its fields.
	 */
	public static Map<String, Object> decodeUSBReturnMsg(USBReturnedMsgEntity entity) {
		if (entity == null || entity.getProtocolText() == null) {
			return null;
		}
		byte[] p = entity.getProtocolText();
		// A fresh map on every call, holding only the keys of the one reply decoded.
		Map<String, Object> result = new HashMap<String, Object>();
		switch (entity.getProtocolNum()) {
		case 2:
			if (p.length < 1) {
				return null;
			}
			// The mask gives 0..255, so a byte 0xFF reads as 255, not -1. Bytes after the first
			// are ignored.
			result.put(M02_RESULT, Integer.valueOf(p[0] & 0xFF));
			return result;
		case 4:
			if (p.length < 1) {
				return null;
			}
			result.put(M04_RESTLT, Integer.valueOf(p[0] & 0xFF));
			return result;
		case 6:
			if (p.length < 1) {
				return null;
			}
			result.put(M06_RESULT, Integer.valueOf(p[0] & 0xFF));
			return result;
		case 8: {
			// The whole reply fails when any of the three strings runs past the end of the
			// payload.
			String[] s = readStrings(p, 3);
			if (s == null) {
				return null;
			}
			result.put(M08_MAC, s[0]);
			result.put(M08_R, s[1]);
			result.put(M08_UID, s[2]);
			return result;
		}
		case 12: {
			String[] s = readStrings(p, 5);
			if (s == null) {
				return null;
			}
			result.put(M12_FIRMWARE_VERSION, s[0]);
			result.put(M12_HARDWARE_VERSION, s[1]);
			result.put(M12_PRODUCT_MODEL, s[2]);
			result.put(M12_PRODUCT_TYPE, s[3]);
			result.put(M12_LOCAL_ADDRESS, s[4]);
			return result;
		}
		default:
			return null;
		}
	}

	/**
	 * Reads count strings from the start of p, each a two-byte count, low byte first, followed by
	 * its bytes. Example: 02 00 61 62 01 00 63 with count 2 gives "ab" and "c". Returns null when
	 * a count or its bytes would run past the end. Bytes left after the last string are ignored.
	 */
	private static String[] readStrings(byte[] p, int count) {
		String[] s = new String[count];
		int off = 0;
		for (int i = 0; i < count; i++) {
			if (off + 2 > p.length) {
				return null;
			}
			int len = (p[off] & 0xFF) | ((p[off + 1] & 0xFF) << 8);
			off += 2;
			if (off + len > p.length) {
				return null;
			}
			try {
				s[i] = new String(p, off, len, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				s[i] = new String(p, off, len);
			}
			off += len;
		}
		return s;
	}
}
