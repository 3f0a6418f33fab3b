/*
 * Packs bytes into little-endian words, runs the XXTEA mixing rounds over the whole block in
 * place, and unpacks the words again, so the output length is the input length rounded up to 4.
 * Both public methods return the input array itself when it is null or shorter than 8 bytes.
 */
package andon.common;

/**
 * XXTEA (corrected Block TEA) on raw blocks, no length field: bytes are packed into 32-bit words
 * low byte first, the key is the first 16 bytes (zero-padded when shorter). Data shorter than 8
 * bytes is returned unchanged; a length that is not a multiple of 4 is padded with zeros.
 * The camera handshake (141 -> 142) answers with
 * reverse(decrypt(reverse(challenge), reverse(secretK bytes))).
 */
public class XXTEA {

	private static final int DELTA = 0x9E3779B9;

	public static byte[] encrypt(byte[] data, byte[] key) {
		if (data == null || data.length < 8) {
			return data;
		}
		return toByteArray(encrypt(toIntArray(data), toKey(key)));
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		if (data == null || data.length < 8) {
			return data;
		}
		return toByteArray(decrypt(toIntArray(data), toKey(key)));
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}

	private static int[] encrypt(int[] v, int[] k) {
		int n = v.length;
		// More rounds for short blocks: 2 words give 6 + 26 = 32 rounds, 4 words give 19, and 53
		// or more words give 6.
		int rounds = 6 + 52 / n;
		int sum = 0;
		int z = v[n - 1];
		int y;
		while (rounds-- > 0) {
			sum += DELTA;
			int e = (sum >>> 2) & 3;
			int p;
			for (p = 0; p < n - 1; p++) {
				y = v[p + 1];
				z = v[p] += mx(sum, y, z, p, e, k);
			}
			y = v[0];
			// After the loop p equals n - 1, so the last word's key choice uses p = n - 1.
			z = v[n - 1] += mx(sum, y, z, p, e, k);
		}
		return v;
	}

	private static int[] decrypt(int[] v, int[] k) {
		int n = v.length;
		int rounds = 6 + 52 / n;
		// Starts sum at the value encryption ended with and steps it back each round, undoing the
		// rounds in reverse; int overflow wraps the same way in both directions.
		int sum = rounds * DELTA;
		int y = v[0];
		int z;
		while (rounds-- > 0) {
			int e = (sum >>> 2) & 3;
			int p;
			for (p = n - 1; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= mx(sum, y, z, p, e, k);
			}
			z = v[n - 1];
			y = v[0] -= mx(sum, y, z, p, e, k);
			sum -= DELTA;
		}
		return v;
	}

	private static int[] toKey(byte[] key) {
		byte[] k16 = new byte[16];
		if (key != null) {
			// Keys longer than 16 bytes are cut to their first 16, and shorter ones are padded
			// with zeros.
			System.arraycopy(key, 0, k16, 0, Math.min(16, key.length));
		}
		return toIntArray(k16);
	}

	private static int[] toIntArray(byte[] b) {
		int n = (b.length + 3) / 4;
		int[] v = new int[n];
		for (int i = 0; i < b.length; i++) {
			// Byte i lands in word i / 4 at bit 8 * (i % 4): byte 5 fills bits 8..15 of word 1.
			v[i >>> 2] |= (b[i] & 0xFF) << ((i & 3) << 3);
		}
		return v;
	}

	private static byte[] toByteArray(int[] v) {
		byte[] b = new byte[v.length * 4];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
		}
		return b;
	}
}
