/*
 * Drives one firmware update end to end through Home, against two CameraStandIn cameras and the
 * Host cloud. The cloud is given a newer image and Home's offer is accepted. The test waits until
 * the camera has received every byte, reports the new version and has restarted. It then presses
 * the progress dialog's OK and waits for the video channel and C.isConnectSuccess before
 * switching, in the same session, to the second camera, which gets a different image. leave()
 * clears the cloud's firmware and closes the connection and both cameras, because Host.cloud and C
 * are static and would carry into the next test.
 */
package iBV.camera.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import andon.common.C;
import andon.common.R;
import andon.host.Host;
import standin.CameraStandIn;

/**
 * Home offers a newer firmware (checkverson), downloads it in blocks (downloadblock),
 * uploads it to the camera (242/244), which installs it (247) and restarts (240); the dialog's OK
 * button then reconnects the camera. A second camera updated in the same session gets its own image.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

	private final Host host = new Host();
	private CameraStandIn camera, porch;

	@After
	public void leave() {
		Host.cloud.clearFirmware();
		Act4_1_Homepage.closeCameraConnect();
		camera.stop();
		porch.stop();
	}

	/** Logs in as a new user of this phone, opens Home from Synopsis and passes the guide. */
	private Act4_1_Homepage home(String email) {
		// Clearing the static camera list means no list from an earlier test is left in C when
		// Home opens.
		C.cameraInfoList = null;
		Act4_1_Homepage home = host.home(email);
		host.passGuide();
		return home;
	}

	/** A camera of the user's on this machine, at firmware 1.0.0.1. */
	private static CameraStandIn camera(String mac, String name) throws Exception {
		// For mac F1A2B3C4D5E6 this gives key KF1A2B3C4D5E6012 and uid UIDF1A2B3C4D5E6. The same
		// values go to both the cloud and the camera, so the app's listing matches the camera.
		String key = "K" + mac + "012", uid = "UID" + mac;
		Host.cloud.addCamera("firmware@example.com", mac, name, "M2", key, uid, "1.0.0.1");
		CameraStandIn c = new CameraStandIn(mac, key, uid, "M2", "1.0.0.1");
		c.setPorts(10000, 0, 0, 0);
		c.start();
		return c;
	}

	/** Waits for Home's update offer and accepts it. */
	private void acceptOffer(Act4_1_Homepage home) {
		// The wait allows up to 20 seconds for a dialog that is showing. The latest dialog is then
		// taken to be the offer, so the message check fails if some other dialog came last.
		host.waitFor("the update offer", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.update_dialog_message), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void newerFirmwareIsDownloadedInBlocksInstalledAndTheCameraReconnected() throws Exception {
		Host.cloud.addAccount("firmware@example.com", "secret1");
		camera = camera("F1A2B3C4D5E6", "Nursery");
		porch = camera("F1A2B3C4D5E7", "Back porch");
		porch.setLanVisible(false); // Home starts on the nursery camera, the one on the LAN
		// 150000 bytes need three 64 KiB blocks: two blocks hold only 131072 bytes, and three hold
		// 196608.
		byte[] image = CameraStandIn.firmwareImage("1.3.0.0", 150000); // three 64 KiB blocks
		Host.cloud.setFirmware("1.3.0.0", image);
		Act4_1_Homepage home = home("firmware@example.com");

		acceptOffer(home);
		// The wait ends at the first restart. The checks after it show that every byte of the
		// image arrived and that the camera reports the new version.
		host.waitFor("the firmware installed and the camera restarted", 60000, () -> camera.getRestartCount() == 1);
		assertEquals(image.length, camera.getFirmwareBytesReceived());
		assertEquals("1.3.0.0", camera.getFirmwareVersion());

		// The progress dialog offers OK two minutes after the restart; OK reconnects.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		View ok = progress.findViewById(R.id.btn_dialog_update);
		// 150 seconds covers the two-minute delay after the restart, with some margin.
		host.waitFor("the OK button", 150000, () -> ok.getVisibility() == View.VISIBLE);
		ok.performClick();
		// All channels up, so the app's reconnect timer is done before the user switches camera.
		host.waitFor("the reconnection", 30000, () -> camera.getOpenChannels(CameraStandIn.VIDEO) == 1
				&& C.isConnectSuccess);
		// OK has closed the progress dialog, and the reconnection showed no toast.
		assertFalse(progress.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Same session: the user switches to the porch camera, for which the cloud now offers 1.5.0.3.
		byte[] second = CameraStandIn.firmwareImage("1.5.0.3", 210000);
		// Replacing the cloud's firmware makes the next offer 1.5.0.3. At 210000 bytes this image
		// is past 196608, so it needs four 64 KiB blocks.
		Host.cloud.setFirmware("1.5.0.3", second);
		porch.setLanVisible(true);
		acceptOffer(host.switchCamera(home, "Back porch", 2));
		host.waitFor("the second image installed", 60000, () -> porch.getRestartCount() == 1);
		// Comparing the whole installed image, not only the version string, shows the porch
		// received the second image rather than the first.
		assertArrayEquals(second, porch.getInstalledImage());
		assertEquals("1.5.0.3", porch.getFirmwareVersion());
	}
}
