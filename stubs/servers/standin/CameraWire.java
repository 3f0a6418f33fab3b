// Stands in for the baby-monitor camera's firmware codecs, for the camera stand-in
// (CameraStandIn): the "IBBM" frame of its local protocol, the XXTEA block cipher of its
// handshake, its IMA-ADPCM sound encoder, and the pictures and tone it streams. Written from the
// wire formats, independent of the app's own classes. All integers are little-endian except the
// TCP port in the search reply (big-endian, the order the app reads it in).
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

final class CameraWire {

	static final int HEAD = 23;
	static final int PASSWORD = 1234;

	private CameraWire() {
	}

	/** One frame: "IBBM", opcode u16 LE @4, 0x01 @6, payload length u32 LE @15, payload @23. */
	static byte[] frame(int op, byte[] payload) {
		int n = payload == null ? 0 : payload.length;
		byte[] f = new byte[HEAD + n];
		f[0] = 'I';
		f[1] = 'B';
		f[2] = 'B';
		f[3] = 'M';
		f[4] = (byte) op;
		f[5] = (byte) (op >> 8);
		f[6] = 1;
		putInt(f, 15, n);
		if (n > 0) {
			System.arraycopy(payload, 0, f, HEAD, n);
		}
		return f;
	}

	/** A received frame. */
	static final class Frame {
		final int op;
		final byte[] p;

		Frame(int op, byte[] p) {
			this.op = op;
			this.p = p;
		}
	}

	/** Reads one frame; null at the end of the stream. Throws on bytes that are not a frame. */
	static Frame readFrame(DataInputStream in) throws IOException {
		byte[] h = new byte[HEAD];
		int first = in.read();
		if (first < 0) {
			return null;
		}
		h[0] = (byte) first;
		in.readFully(h, 1, HEAD - 1);
		if (h[0] != 'I' || h[1] != 'B' || h[2] != 'B' || h[3] != 'M') {
			throw new IOException("not an IBBM frame");
		}
		int len = getInt(h, 15);
		if (len < 0 || len > (4 << 20)) {
			throw new IOException("bad frame length " + len);
		}
		byte[] p = new byte[len];
		in.readFully(p);
		return new Frame((h[4] & 0xFF) | ((h[5] & 0xFF) << 8), p);
	}

	/** A reply payload: the password (u32 LE) followed by the given bytes. */
	static byte[] withPassword(int... bytes) {
		byte[] p = new byte[4 + bytes.length];
		putInt(p, 0, PASSWORD);
		for (int i = 0; i < bytes.length; i++) {
			p[4 + i] = (byte) bytes[i];
		}
		return p;
	}

	static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	static int getInt(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
	}

	/** Reads one '\n'-terminated ASCII line byte by byte (nothing beyond it is consumed). */
	static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (sb.length() > 200) {
				return null;
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return c == -1 ? null : sb.toString();
	}

	static byte[] reverse(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = b[b.length - 1 - i];
		}
		return r;
	}

	/**
	 * The answer the camera expects to its challenge:
	 * reverse(XXTEA-decrypt(reverse(challenge), reverse(key bytes))).
	 */
	static byte[] expectedAnswer(byte[] challenge, String key) {
		return reverse(xxteaDecrypt(reverse(challenge), reverse(key.getBytes())));
	}

	/** XXTEA (corrected block TEA) decryption; words little-endian, key zero-padded to 16 bytes. */
	static byte[] xxteaDecrypt(byte[] data, byte[] key) {
		int n = data.length / 4;
		int[] v = new int[n];
		int[] k = new int[4];
		byte[] k16 = Arrays.copyOf(key, 16);
		for (int i = 0; i < n; i++) {
			v[i] = getInt(data, i * 4);
		}
		for (int i = 0; i < 4; i++) {
			k[i] = getInt(k16, i * 4);
		}
		final int delta = 0x9E3779B9;
		int rounds = 6 + 52 / n;
		int sum = rounds * delta;
		int y = v[0];
		int z;
		while (rounds-- > 0) {
			int e = (sum >>> 2) & 3;
			int p;
			for (p = n - 1; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
			}
			z = v[n - 1];
			y = v[0] -= (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
			sum -= delta;
		}
		byte[] out = new byte[n * 4];
		for (int i = 0; i < n; i++) {
			putInt(out, i * 4, v[i]);
		}
		return out;
	}

	/**
	 * The camera's IMA-ADPCM encoder: 4-bit codes, two per byte, high nibble first; one
	 * predictor/step state carried across packets of a stream.
	 */
	static final class Adpcm {
		private static final int[] ADJUST = { -1, -1, -1, -1, 2, 4, 6, 8 };
		private static final int[] STEP = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37,
				41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
				337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878,
				2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493,
				10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };
		private int predicted;
		private int index;

		/** pcm.length samples in, pcm.length / 2 bytes out. */
		byte[] encode(short[] pcm) {
			byte[] out = new byte[pcm.length / 2];
			for (int n = 0; n < pcm.length; n++) {
				int diff = pcm[n] - predicted;
				int sign = diff < 0 ? 8 : 0;
				diff = Math.abs(diff);
				int step = STEP[index];
				int code = Math.min(7, 4 * diff / step);
				int d = code * step / 4 + step / 8;
				predicted = Math.max(-32768, Math.min(32767, predicted + (sign != 0 ? -d : d)));
				index = Math.max(0, Math.min(88, index + ADJUST[code]));
				if ((n & 1) == 0) {
					out[n >> 1] = (byte) ((code | sign) << 4);
				} else {
					out[n >> 1] |= (byte) (code | sign);
				}
			}
			return out;
		}
	}

	/** 320 samples (40 ms at 8 kHz) of a 440 Hz tone, starting at sample number start. */
	static short[] tone(long start) {
		short[] s = new short[320];
		for (int i = 0; i < s.length; i++) {
			s[i] = (short) (6000 * Math.sin(2 * Math.PI * 440 * (start + i) / 8000.0));
		}
		return s;
	}

	/**
	 * A JPEG picture for frame number count: the background colour turns with the count and is
	 * lighter with brightness (1-10), a bar moves across, and the count is drawn in binary as 16
	 * squares along the bottom.
	 */
	static byte[] picture(int count, int brightness, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		float light = 0.3f + 0.07f * Math.max(0, Math.min(10, brightness));
		g.setColor(Color.getHSBColor((count % 60) / 60f, 0.6f, light));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillRect((count * w / 40) % w, h / 6, w / 20, h / 2);
		int sq = w / 20;
		for (int bit = 0; bit < 16; bit++) {
			g.setColor(((count >> bit) & 1) != 0 ? Color.WHITE : Color.BLACK);
			g.fillRect(sq / 4 + (15 - bit) * (sq + sq / 5), h - sq - sq / 4, sq, sq);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
