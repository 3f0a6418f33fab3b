/*
 * Feeds TCPDataProcess, for the control socket, byte arrays built by frame() and join(). The main
 * looper is then idled so the handlers in ProgramService.cameraCommandHandler record each
 * delivered payload as op:bytes in replies. delivered() drains that list, so each assertion sees
 * only what the latest reads produced. The handlers for 307 and 603 are registered again before
 * each further delivery. forget() removes them afterwards because the map is static.
 */
package iBV.camera.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.os.Handler;
import android.os.Looper;
import andon.common.C;
import andon.common.ProgramService;
import andon.common.TimerClass;

/**
 * The control channel's reassembly: camera frames arrive in reads of any size, split anywhere or
 * several to a read, and a stray "IBBM" with a length no frame can have is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class TCPDataProcessTest {

	private final List<String> replies = new ArrayList<>();

	@After
	public void forget() {
		ProgramService.cameraCommandHandler.remove(307);
		ProgramService.cameraCommandHandler.remove(603);
		TimerClass.getTimerInstance().closeAliveMonitor();
	}

	/** A frame as the camera sends it: "IBBM", opcode LE, 0x01, length LE at 15, payload at 23. */
	private static byte[] frame(int op, byte... payload) {
		byte[] f = new byte[23 + payload.length];
		f[0] = 'I';
		f[1] = 'B';
		f[2] = 'B';
		f[3] = 'M';
		f[4] = (byte) op;
		f[5] = (byte) (op >> 8);
		f[6] = 1;
		// Only the low length byte is written, so frame() suits payloads of up to 255 bytes. Bytes
		// 7 to 14 and 16 to 22 stay zero.
		f[15] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 23, payload.length);
		return f;
	}

	private static byte[] join(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts) {
			n += p.length;
		}
		byte[] all = new byte[n];
		// n is reused: the first loop totals the lengths, and here it restarts as the write
		// offset.
		n = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, all, n, p.length);
			n += p.length;
		}
		return all;
	}

	private void listen(int op) {
		ProgramService.cameraCommandHandler.put(op, new Handler(Looper.getMainLooper(), msg -> {
			replies.add(op + ":" + Arrays.toString((byte[]) msg.obj));
			return true;
		}));
	}

	private List<String> delivered() {
		ShadowLooper.idleMainLooper();
		List<String> r = new ArrayList<>(replies);
		replies.clear();
		return r;
	}

	@Test
	public void framesAreReassembledAcrossAndWithinReads() {
		listen(307);
		listen(603);
		TCPDataProcess control = new TCPDataProcess(new Handler(Looper.getMainLooper()), C.CONTROL_SOCKET_ID);
		// 0xD2 prints as -46 because Java bytes are signed: 210 - 256. This frame is 23 + 6 = 29
		// bytes, and the alert is 23 + 5 = 28.
		byte[] listen = frame(307, new byte[] { (byte) 0xD2, 4, 0, 0, 1, 2 });
		byte[] alert = frame(603, new byte[] { (byte) 0xD2, 4, 0, 0, 1 });

		// One frame in three reads, the first ending inside the header.
		control.processData(Arrays.copyOfRange(listen, 0, 10), 0);
		control.processData(Arrays.copyOfRange(listen, 10, 25), 0);
		assertEquals(List.of(), delivered());
		control.processData(Arrays.copyOfRange(listen, 25, listen.length), 0);
		assertEquals(List.of("307:[-46, 4, 0, 0, 1, 2]"), delivered());

		// Two frames and the start of a third in one read, the rest in the next.
		listen(307);
		// 28 + 29 + 5 = 62 bytes. The trailing five are the marker and the low opcode byte of
		// another alert, which must be kept until the next read completes it.
		byte[] both = join(alert, listen, Arrays.copyOfRange(alert, 0, 5));
		control.processData(both, 0);
		assertEquals(List.of("603:[-46, 4, 0, 0, 1]", "307:[-46, 4, 0, 0, 1, 2]"), delivered());
		listen(603);
		control.processData(Arrays.copyOfRange(alert, 5, alert.length), 0);
		assertEquals(List.of("603:[-46, 4, 0, 0, 1]"), delivered());

		// Noise, then a stray "IBBM" whose length is negative, then a real frame.
		byte[] stray = frame(307);
		// Bytes 15 to 18 all set to 0xFF read as -1 in little-endian, a length no frame can have.
		stray[15] = stray[16] = stray[17] = stray[18] = (byte) 0xFF;
		listen(307);
		// Three noise bytes come before the stray marker. Only the real frame after the marker is
		// delivered; the stray one is not, even though it also carries opcode 307.
		control.processData(join(new byte[] { 1, 2, 3 }, stray, listen), 0);
		assertEquals(List.of("307:[-46, 4, 0, 0, 1, 2]"), delivered());
	}
}
