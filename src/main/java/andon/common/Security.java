/*
 * Hashes passwords for the server and reversibly encrypts the remembered password, both written
 * out through toHex. The length prefix written by EncodeXXTEA is what lets DecodeXXTEA drop the
 * zero padding.
 */
package andon.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Password helpers. EncodeMD5 is the hash sent to the server (lowercase hex of the UTF-8 bytes).
 * EncodeXXTEA / DecodeXXTEA keep the remembered password reversibly on the phone only (DB and the
 * "pwd" extra): block = 4-byte length (low byte first) + UTF-8 text, zero-padded to a multiple of 4
 * and at least 8 bytes, XXTEA-encrypted with a fixed local key, written as lowercase hex.
 * Null gives ""; text that does not decode gives "".
 */
public class Security {

	private static final byte[] LOCAL_KEY = { 0x31, 0x2F, 0x71, 0x4C, 0x58, 0x73, 0x52, 0x6E, 0x74, 0x37,
			0x39, 0x56, 0x63, 0x57, 0x23, 0x5B };

	public static String EncodeMD5(String text) {
		if (text == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String EncodeXXTEA(String text) {
		if (text == null) {
			return "";
		}
		try {
			byte[] utf8 = text.getBytes("UTF-8");
			int len = 4 + utf8.length;
			// Rounds up to whole 4-byte words: "abc" gives 7, then 8; "abcdef" gives 10, then 12;
			// "" gives 4, which is raised to 8 because XXTEA returns blocks under 8 bytes
			// unencrypted.
			len = (len + 3) / 4 * 4;
			if (len < 8) {
				len = 8;
			}
			byte[] block = new byte[len];
			System.arraycopy(ByteOperator.intTobyteArray(utf8.length), 0, block, 0, 4);
			System.arraycopy(utf8, 0, block, 4, utf8.length);
			return toHex(XXTEA.encrypt(block, LOCAL_KEY));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String DecodeXXTEA(String hex) {
		// Demands at least 16 hex chars in a multiple of 8, meaning at least 8 bytes in whole
		// words, the only shapes EncodeXXTEA produces.
		if (hex == null || hex.length() < 16 || hex.length() % 8 != 0) {
			return "";
		}
		try {
			byte[] block = new byte[hex.length() / 2];
			for (int i = 0; i < block.length; i++) {
				// A pair that is not hex throws NumberFormatException, caught below, so the result
				// is "".
				block[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			block = XXTEA.decrypt(block, LOCAL_KEY);
			int len = ByteOperator.byteArray4intL(block);
			// A wrong or corrupted input decrypts to arbitrary bytes; this check rejects a length
			// prefix that is negative or would run past the block.
			if (len < 0 || len > block.length - 4) {
				return "";
			}
			return new String(block, 4, len, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Character.forDigit gives lowercase digits, and the & 0x0F undoes sign extension of
			// negative bytes.
			sb.append(Character.forDigit((b[i] >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(b[i] & 0x0F, 16));
		}
		return sb.toString();
	}
}
