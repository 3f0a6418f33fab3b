/*
 * Runs TCPConnectCamera's control-channel handshake twice against one CameraStandIn on localhost.
 * The first attempt uses a key the camera does not hold; the second uses the right key while the
 * camera reports an upgrade. Before each attempt, listed() rewrites the static C state the
 * connector reads. The test then counts which opcodes the camera received, to show that neither
 * attempt went past the control channel. stop() closes the singleton TCP model's sockets and the
 * timer's monitors before stopping the camera.
 */
package iBV.camera.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import andon.common.C;
import andon.common.TimerClass;
import andon.host.Host;
import andon.tcp.TCPModel;
import iBV.database.CameraInfo;
import standin.CameraStandIn;

/**
 * The handshake checks of the TCP connection: a camera that refuses the key, or that says it is
 * upgrading, gets no channel beyond the control one and no connection is made.
 */
@RunWith(RobolectricTestRunner.class)
public class TCPConnectCameraTest {

	private final Host host = new Host();
	private final CameraStandIn camera = new CameraStandIn("0A1B2C3D4E70", "K0A1B2C3D4E7001", "UID0A1B2C3D4E70XYZ",
			"M2", "1.0.0.5");

	@After
	public void stop() {
		TCPModel.getTcpModelInstance().closeAllTcpSocket();
		TimerClass.getTimerInstance().closeAllMonitor();
		camera.stop();
	}

	/** The camera as the cloud lists it, with the given key, found on the LAN. */
	private void listed(String secretKey) {
		CameraInfo info = new CameraInfo();
		info.setCmid("0A1B2C3D4E70");
		info.setCamtype("M2");
		info.setCurrentHardWareVerson("1.0.0.5");
		CameraInfo.RightInfo right = new CameraInfo.RightInfo();
		right.setSecretK(secretKey);
		ArrayList<CameraInfo.RightInfo> rights = new ArrayList<>();
		rights.add(right);
		info.setRightlist(rights);
		info.setIp("127.0.0.1");
		info.setPort(camera.getTcpPort());
		C.cameraInfoList = new HashMap<>();
		C.cameraInfoList.put("0A1B2C3D4E70", info);
		C.currentCameraMac = "0A1B2C3D4E70";
		// Resetting both connect flags means any success seen later can only come from this
		// attempt.
		C.currentCameraConnectState = 0;
		C.isConnectSuccess = false;
	}

	@Test
	public void wrongKeyOrUpgradingCameraGivesNoConnection() throws Exception {
		camera.start();

		listed("0000000000000000");
		TCPConnectCamera.getTCPConnectCamera().createTcpControlChannel();
		host.waitFor("the key refused", 5000, () -> camera.getAuthFailures() == 1);
		// The half-second sleep and the pump give any further message time to arrive and be
		// handled, so the zero count for 150 is not merely early.
		Thread.sleep(500);
		host.pump();
		assertEquals(1, camera.getReceivedCount(140));
		assertEquals(0, camera.getReceivedCount(150));
		assertFalse(C.isConnectSuccess);

		// The first attempt's sockets are closed, so the second attempt opens a fresh control
		// channel.
		TCPModel.getTcpModelInstance().closeAllTcpSocket();
		camera.setUpgrading(true);
		listed("K0A1B2C3D4E7001");
		TCPConnectCamera.getTCPConnectCamera().createTcpControlChannel();
		// Counts accumulate across both attempts, so a count of 2 means the second attempt's 140
		// has arrived.
		host.waitFor("the second 140", 5000, () -> camera.getReceivedCount(140) == 2);
		Thread.sleep(500);
		host.pump();
		assertEquals(1, camera.getReceivedCount(142));
		assertEquals(0, camera.getReceivedCount(150));
		// No control channel is left open on the camera after the upgrading answer.
		assertEquals(0, camera.getOpenChannels(CameraStandIn.CONTROL));
		assertFalse(C.isConnectSuccess);
	}
}
