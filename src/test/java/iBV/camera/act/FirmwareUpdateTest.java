package iBV.camera.act;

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
 * Job 15: Home offers a newer firmware (checkverson), downloads it in blocks (downloadblock),
 * uploads it to the camera (242/244), which installs it (247) and restarts (240); the dialog's OK
 * button then reconnects the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

	private final Host host = new Host();
	private CameraStandIn camera;

	@After
	public void leave() {
		Host.cloud.clearFirmware();
		Act4_1_Homepage.closeCameraConnect();
		camera.stop();
	}

	/** Logs in as a new user of this phone, opens Home from Synopsis and passes the guide. */
	private Act4_1_Homepage home(String email) {
		C.cameraInfoList = null;
		Act4_1_Homepage home = host.home(email);
		host.passGuide();
		return home;
	}

	@Test
	public void newerFirmwareIsDownloadedInBlocksInstalledAndTheCameraReconnected() throws Exception {
		String mac = "F1A2B3C4D5E6", key = "KF1A2B3C4D5E6012", uid = "UIDF1A2B3C4D5E6";
		Host.cloud.addAccount("firmware@example.com", "secret1");
		Host.cloud.addCamera("firmware@example.com", mac, "Nursery", "M2", key, uid, "1.0.0.1");
		camera = new CameraStandIn(mac, key, uid, "M2", "1.0.0.1");
		camera.setPorts(10000, 0, 0, 0);
		camera.start();
		byte[] image = CameraStandIn.firmwareImage("1.3.0.0", 150000); // three 64 KiB blocks
		Host.cloud.setFirmware("1.3.0.0", image);
		Act4_1_Homepage home = home("firmware@example.com");

		host.waitFor("the update offer", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.update_dialog_message), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor("the firmware installed and the camera restarted", 60000, () -> camera.getRestartCount() == 1);
		assertEquals(image.length, camera.getFirmwareBytesReceived());
		assertEquals("1.3.0.0", camera.getFirmwareVersion());

		// The progress dialog offers OK two minutes after the restart; OK reconnects.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		View ok = progress.findViewById(R.id.btn_dialog_update);
		host.waitFor("the OK button", 150000, () -> ok.getVisibility() == View.VISIBLE);
		ok.performClick();
		host.waitFor("the reconnection", 30000, () -> camera.getOpenChannels(CameraStandIn.VIDEO) == 1);
		assertFalse(progress.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
