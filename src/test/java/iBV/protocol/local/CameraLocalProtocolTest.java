/*
 * Builds camera frames with CameraLocalProtocol and reads them back through
 * CameraLocalProtocolMsgReturn, so the writer and the reader are checked against each other.
 * checkData gates a frame and processData splits it into a protocol number and a text. The
 * handshake case checks the challenge answer against pinned bytes and confirms that an m142 frame
 * carries that answer unchanged as its text.
 */
package iBV.protocol.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import andon.common.ByteOperator;
import andon.common.XXTEA;

public class CameraLocalProtocolTest {

	@Test
	public void frameBuiltByTheProtocolReadsBack() {
		// The text is read back as a 4-byte int, one byte, and another 4-byte int, all decoded
		// with ByteOperator.byteArray4intL, so the arguments keep their order and width in the
		// frame.
		byte[] frame = CameraLocalProtocol.m1100_setCameraNightModle(1234, 1, 1700000000);
		CameraLocalProtocolMsgReturn reader = new CameraLocalProtocolMsgReturn();
		assertTrue(reader.checkData(frame));
		CameraLocalProtocolMsgReturnInfo info = reader.processData(frame);
		assertEquals(1100, info.getProtocolNum());
		// Everything in the frame except the text takes 23 bytes, so a frame whose text holds just
		// the nine bytes read below is 32 bytes long.
		assertEquals(frame.length - 23, info.getProtocolTextLength());
		byte[] text = info.getProtocolText();
		assertEquals(1234, ByteOperator.byteArray4intL(Arrays.copyOfRange(text, 0, 4)));
		assertEquals(1, text[4]);
		assertEquals(1700000000, ByteOperator.byteArray4intL(Arrays.copyOfRange(text, 5, 9)));
	}

	@Test
	public void truncatedOrForeignFramesAreRefused() {
		byte[] frame = CameraLocalProtocol.m156_keepCameraAlive(1234, 1, 1);
		CameraLocalProtocolMsgReturn reader = new CameraLocalProtocolMsgReturn();
		// Losing only the last byte is enough for checkData to refuse the frame, and so is
		// changing only the first byte.
		assertFalse(reader.checkData(Arrays.copyOf(frame, frame.length - 1)));
		frame[0] = 'X';
		assertFalse(reader.checkData(frame));
	}

	@Test
	public void handshakeAnswerForAKnownKeyAndChallenge() {
		byte[] challenge = new byte[16];
		for (int i = 0; i < 16; i++) {
			challenge[i] = (byte) (i + 1);
		}
		// The key's 16 ASCII bytes give the same length as the 16-byte challenge, which runs 1 to
		// 16.
		byte[] key = "1234567890abcdef".getBytes();
		// As TCPDataProcess answers a 141: rev(XXTEA.decrypt(rev(challenge), rev(key)))
		byte[] answer = ByteOperator.reverseByteArray(XXTEA.decrypt(
				ByteOperator.reverseByteArray(challenge), ByteOperator.reverseByteArray(key)));
		// These bytes are pinned so that any change in XXTEA, or in the reversals around it, fails
		// here and not on a live camera.
		byte[] expected = {(byte) 0x99, 0x2F, 0x11, 0x36, (byte) 0xBC, 0x50, 0x20, (byte) 0xE2,
				0x28, (byte) 0xA7, (byte) 0xA9, 0x06, 0x18, (byte) 0xE1, 0x60, (byte) 0xD3};
		assertArrayEquals(expected, answer);
		// The frame's text must be exactly the answer, with no padding or reordering by the m142
		// builder.
		byte[] frame = CameraLocalProtocol.m142_connectCameraAuthRequest(answer);
		assertArrayEquals(answer, new CameraLocalProtocolMsgReturn().processData(frame).getProtocolText());
	}
}
