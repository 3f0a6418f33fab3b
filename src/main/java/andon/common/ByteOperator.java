/*
 * Converts ints to and from byte arrays in both byte orders, dumps bytes as hex for logs, and
 * copies or compares byte ranges. Every method is static and keeps no state, so callers may use
 * them in any order.
 */
package andon.common;

/**
 * Byte helpers for the camera frames. Integers in the IBBM header (opcode, payload length) and in
 * the payloads are little-endian: intTobyteArray writes low byte first and byteArray4intL /
 * byteArray2int read them back. byteArray4int is the big-endian reader (network order; the port in
 * the UDP search reply and the INT32 at header offset 19).
 * End indexes of byteArrayCopy and byteArrayCompare are inclusive.
 */
public class ByteOperator {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Hex dump, two upper-case digits per byte separated by spaces; "null" for a null array.
	 */
	public static String byteArrayToHexString(byte[] b) {
		if (b == null) {
			return "null";
		}
		return byteArrayToHexString(b, b.length);
	}

	/**
	 * Hex dump of the first count bytes (all of them when there are fewer); "null" for a null
	 * array.
	 */
	public static String byteArrayToHexString(byte[] b, int count) {
		if (b == null) {
			return "null";
		}
		// Clamps count to the array: a negative count gives "", and a count past the end dumps the
		// whole array, so 10 on two bytes {0x0A, 0xFF} still gives "0A FF".
		int n = Math.max(0, Math.min(count, b.length));
		StringBuilder sb = new StringBuilder(n * 3);
		for (int i = 0; i < n; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// A shift on a negative byte sign-extends, so the & 0x0F keeps the index in 0..15;
			// (byte) 0xFF gives 15 and 15, printed "FF".
			sb.append(HEX[(b[i] >> 4) & 0x0F]);
			sb.append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Copies all of src into dst from index 0.
	 */
	public static void byteArrayCopy(byte[] dst, byte[] src) {
		System.arraycopy(src, 0, dst, 0, src.length);
	}

	/**
	 * Copies src[srcFrom..srcTo] (srcTo inclusive) into dst from dstOff. Nothing is copied when
	 * srcTo < srcFrom.
	 */
	public static void byteArrayCopy(byte[] dst, int dstOff, byte[] src, int srcFrom, int srcTo) {
		// Inclusive end, so srcFrom 2 and srcTo 5 copy 4 bytes into dst[dstOff..dstOff+3].
		int len = srcTo - srcFrom + 1;
		if (len <= 0) {
			return;
		}
		System.arraycopy(src, srcFrom, dst, dstOff, len);
	}

	/**
	 * True when the bytes b[bOff..end] (end inclusive) equal the same number of bytes of a from
	 * aOff; false when either array is too short.
	 */
	public static boolean byteArrayCompare(byte[] a, int aOff, byte[] b, int bOff, int end) {
		// The length comes from b's range: bOff 3 and end 6 compare 4 bytes, b[3..6] against
		// a[aOff..aOff+3].
		int len = end - bOff + 1;
		if (len <= 0 || a.length < aOff + len || b.length < bOff + len) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			if (a[aOff + i] != b[bOff + i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 4 bytes, low byte first.
	 */
	public static byte[] intTobyteArray(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) (value & 0xFF);
		b[1] = (byte) ((value >> 8) & 0xFF);
		b[2] = (byte) ((value >> 16) & 0xFF);
		b[3] = (byte) ((value >> 24) & 0xFF);
		return b;
	}

	/**
	 * Reads b[0..3] low byte first.
	 */
	public static int byteArray4intL(byte[] b) {
		// The & 0xFF strips sign extension so each byte enters as 0..255; bytes 0x40, 0x1F, 0, 0
		// give 8000.
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
	}

	/**
	 * Reads b[off..off+3] high byte first.
	 */
	public static int byteArray4int(byte[] b, int off) {
		// The same shifts in reverse order: bytes 0x00, 0x00, 0x1F, 0x40 at off give 8000.
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8)
				| (b[off + 3] & 0xFF);
	}

	/**
	 * Reads b[0..1] low byte first as an unsigned 16-bit value.
	 */
	public static int byteArray2int(byte[] b) {
		// Bytes 0x40, 0x1F give 8000; the result is never negative because both bytes are masked.
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8);
	}

	/**
	 * A reversed copy; the input is left untouched.
	 */
	public static byte[] reverseByteArray(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = b[b.length - 1 - i];
		}
		return r;
	}
}
