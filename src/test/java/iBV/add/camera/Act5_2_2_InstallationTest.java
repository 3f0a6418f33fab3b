package iBV.add.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import andon.common.C;
import andon.common.R;
import andon.host.Host;
import andon.openTicket.act.Act8_1_openTicketAct;
import iBV.camera.act.Act4_1_Homepage;
import iBV.login.act.Act2_1_Login;
import standin.CameraStandIn;
import standin.CloudStandIn;

/**
 * Adding a camera over USB (Add camera → Prepare → Installation: Wi-Fi over USB, firmware,
 * restart, cloud registration), the ways the installation stops (wrong model, no Wi-Fi, the
 * cable pulled too early), and the support ticket a failed firmware upload offers.
 */
@RunWith(RobolectricTestRunner.class)
public class Act5_2_2_InstallationTest {

	private final Host host = new Host();
	private CameraStandIn camera;

	@After
	public void stopCamera() {
		Host.cloud.clearFirmware();
		if (camera != null) {
			camera.stop();
		}
	}

	/**
	 * A factory-new camera the service knows but nobody owns, on the TCP port the app gives a
	 * camera added over USB and the firmware-log port (its TUTK service, unused here, on any free port).
	 */
	private void newCamera(String mac, String model) throws Exception {
		String key = ("K" + mac + "0123456789").substring(0, 16), uid = "UID" + mac;
		Host.cloud.addDevice(mac, model, key, uid, "1.0.0.1");
		camera = new CameraStandIn(mac, key, uid, model, "1.0.0.1");
		camera.setPorts(10000, C.cameraDefaultPort, 0, 22306);
		camera.start();
	}

	/** From the start: a new user logs in, passes Synopsis, and taps Add on Home without cameras. */
	private void addCameraFromHome(String email) {
		Host.cloud.addAccount(email, "secret1");
		host.home(email).findViewById(R.id.btn_homepage_nocam_add).performClick();
		host.waitForScreen(Act5_2_AddCamera.class, 10000);
	}

	/** Starts the app and opens Add camera as Home does. */
	private void addCameraLaunched() {
		host.start();
		Activity login = host.waitForScreen(Act2_1_Login.class, 10000);
		host.launch(new Intent(login, Act5_2_AddCamera.class).putExtra("typeError", "0"));
	}

	/** On Add camera: picks the model and taps Done. */
	private <T extends Activity> T choose(int modelButton, Class<T> next) {
		Activity add = host.waitForScreen(Act5_2_AddCamera.class, 5000);
		add.findViewById(modelButton).performClick();
		add.findViewById(R.id.btn_title_add_camera_done).performClick();
		return host.waitForScreen(next, 5000);
	}

	private void setUp(Activity prepare, int setupButton) {
		prepare.findViewById(setupButton).performClick();
		host.waitForScreen(Act5_2_2_Installation.class, 5000);
	}

	/** The Wi-Fi share popup, once the camera has answered the start of communication. */
	private Dialog wifiPopup() {
		host.waitFor("the Wi-Fi popup", 15000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_wifi_share_password) != null);
		return ShadowDialog.getLatestDialog();
	}

	private void share(Dialog popup, String password) {
		((EditText) popup.findViewById(R.id.et_dialog_wifi_share_password)).setText(password);
		popup.findViewById(R.id.btn_dialog_wifi_share_allow).performClick();
		String unplugNow = host.current().getString(R.string.installation_progress_content3_2);
		host.waitFor("the unplug step", 15000, () -> unplugNow.equals(((TextView) host.current()
				.findViewById(R.id.tv_istallation_progress_content_line2)).getText().toString()));
	}

	private void tapOk(String message) {
		host.waitFor("the dialog " + message, 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
	}

	@Test
	public void pluggedCameraGetsTheWifiNewFirmwareAndIsRegisteredToTheUser() throws Exception {
		newCamera("A1B2C3D4E5F6", "M2");
		byte[] image = CameraStandIn.firmwareImage("1.2.0.0", 100000);
		Host.cloud.setFirmware("1.2.0.0", image);
		addCameraFromHome("usb.add@example.com");
		host.setWifi("HomeNet", true);
		host.plugUsb(camera, "M2");
		setUp(host.waitForScreen(Act5_2_1_Prepare.class, 10000), R.id.btn_prepare_m2_setup);
		Dialog popup = wifiPopup();
		assertEquals(host.current().getString(R.string.popup_wifi_share_title) + "(\"HomeNet\")",
				((TextView) popup.findViewById(R.id.tv_dialog_wifi_share_message)).getText().toString());
		popup.findViewById(R.id.btn_dialog_wifi_share_allow).performClick(); // WPA: no password, no sharing
		assertTrue(popup.isShowing());
		share(popup, "wifi-pass");
		assertArrayEquals(new String[] { "HomeNet", "wifi-pass", "4" }, camera.getWifi());

		host.unplugUsb();
		Act4_1_Homepage home = host.waitForScreen(Act4_1_Homepage.class, 150000);
		assertEquals(image.length, camera.getFirmwareBytesReceived());
		assertEquals("1.2.0.0", camera.getFirmwareVersion());
		assertEquals(1, camera.getRestartCount());
		assertEquals("usb.add@example.com", Host.cloud.owner("A1B2C3D4E5F6"));
		ListView sidebar = (ListView) home.findViewById(R.id.lv_homepage_sidebar_camera);
		host.waitFor("the camera on Home", 10000, () -> sidebar.getAdapter() != null && sidebar.getAdapter().getCount() == 1);
		View row = sidebar.getAdapter().getView(0, null, sidebar);
		assertEquals("camera", ((TextView) row.findViewById(R.id.tv_sidebar_camera_name)).getText().toString());
	}

	/**
	 * The camera stops taking the firmware halfway; Yes on the ticket offer opens the ticket
	 * form, which fetches the camera's firmware log, uploads it with the app's log and files the ticket.
	 */
	@Test
	public void failedUploadOffersATicketFiledWithTheCamerasFirmwareLog() throws Exception {
		newCamera("A1B2C3D4E5F9", "M2");
		camera.setUploadLimit(3 * 65536);
		Host.cloud.setFirmware("1.2.0.0", CameraStandIn.firmwareImage("1.2.0.0", 400000));
		Host.cloud.addTopic("7", "Camera installation");
		C.ticketTopics = null;
		addCameraFromHome("usb.ticket@example.com");
		host.setWifi("HomeNet", true);
		host.plugUsb(camera, "M2");
		setUp(host.waitForScreen(Act5_2_1_Prepare.class, 10000), R.id.btn_prepare_m2_setup);
		share(wifiPopup(), "wifi-pass");
		host.unplugUsb();
		host.waitFor("the ticket offer", 60000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ticket_error_yes) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(3 * 65536, camera.getFirmwareBytesReceived());
		assertTrue(((TextView) offer.findViewById(R.id.tv_dialog_ticket_error_message)).getText().toString()
				.startsWith("[error code-605001]"));
		offer.findViewById(R.id.btn_dialog_ticket_error_yes).performClick();

		Act8_1_openTicketAct form = host.waitForScreen(Act8_1_openTicketAct.class, 5000);
		Spinner topics = form.findViewById(R.id.sp_open_ticket_select);
		host.waitFor("the topics", 10000, () -> topics.getCount() > 1);
		assertEquals("Camera installation", topics.getItemAtPosition(1));
		topics.setSelection(1);
		((EditText) form.findViewById(R.id.et_open_ticket_email)).setText("usb.ticket@example.com");
		((EditText) form.findViewById(R.id.et_open_ticket_subject)).setText("Update failed");
		((EditText) form.findViewById(R.id.et_open_ticket_message)).setText("It stopped halfway");
		ShadowAlertDialog.reset();
		form.findViewById(R.id.btn_open_ticket_submit).performClick();
		host.waitFor("the ticket filed", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.ticket_add_success_msg), shadowOf(done).getMessage().toString());
		Map<String, String> ticket = Host.cloud.lastTicket();
		assertEquals("7", ticket.get("topicId"));
		assertTrue(ticket.get("message"), ticket.get("message").startsWith("It stopped halfway\nLog File upLoad Time"));
		CloudStandIn.UploadedLog log = Host.cloud.uploadedLogs().get(Host.cloud.uploadedLogs().size() - 1);
		assertEquals("A1B2C3D4E5F9", log.fields().get("UUID"));
		assertTrue(zipEntry(log.file(), "firmwareLog.txt").contains("with the install key"));

		// OK goes back to the installation, which checks the firmware again (none newer now) and
		// registers the camera.
		Host.cloud.clearFirmware();
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitForScreen(Act4_1_Homepage.class, 20000);
		assertEquals("usb.ticket@example.com", Host.cloud.owner("A1B2C3D4E5F9"));
	}

	@Test
	public void wrongModelOrACablePulledTooEarlyStopsTheInstallation() throws Exception {
		newCamera("A1B2C3D4E5F7", "M2");
		addCameraLaunched();
		host.setWifi("HomeNet", true);
		String typeError = host.current().getString(R.string.typeError);
		// M3S chosen, an M2 plugged in while the installation searches
		setUp(choose(R.id.ibtn_add_camera_m3s, Act5_2_1_Prepare.class), R.id.btn_prepare_m3s_setup);
		host.plugUsb(camera, "M2");
		tapOk(typeError);
		// M3S chosen with the M2 plugged in: Prepare says so at once
		choose(R.id.ibtn_add_camera_m3s, Act5_2_1_Prepare.class);
		tapOk(typeError);
		// M2: the cable is pulled before the camera has its Wi-Fi
		setUp(choose(R.id.ibtn_add_camera_m2, Act5_2_1_Prepare.class), R.id.btn_prepare_m2_setup);
		wifiPopup();
		host.unplugUsb();
		host.waitForScreen(Act5_2_1_Prepare.class, 5000);
		assertEquals(host.current().getString(R.string.usbConnectFailed), ShadowToast.getTextOfLatestToast());
		assertNull(camera.getWifi());
	}

	@Test
	public void withoutWifiTheInstallationWaitsForItThenSharesIt() throws Exception {
		newCamera("A1B2C3D4E5F8", "M3S");
		addCameraLaunched();
		// Add camera left with the back key: a camera plugged in, out and in again then opens nothing.
		host.current().onBackPressed();
		host.pump();
		host.plugUsb(camera, "M3S");
		host.unplugUsb();
		host.plugUsb(camera, "M3S");
		host.settle(3000); // longer than Add camera's 2 s search
		assertTrue(host.screen(), host.current() instanceof Act2_1_Login);
		host.unplugUsb();
		host.launch(new Intent(host.current(), Act5_2_AddCamera.class).putExtra("typeError", "0"));
		host.setWifi(null, false);
		host.plugUsb(camera, "M3S");
		setUp(host.waitForScreen(Act5_2_1_Prepare.class, 10000), R.id.btn_prepare_m3s_setup);
		tapOk(host.current().getString(R.string.dia_not_wifi));
		host.setWifi("CafeNet", false);
		share(wifiPopup(), "");
		assertArrayEquals(new String[] { "CafeNet", "", "5" }, camera.getWifi());
		host.current().findViewById(R.id.btn_installation_title_cancel).performClick();
		host.waitForScreen(Act5_2_1_Prepare.class, 5000);
		host.unplugUsb();
	}

	private static String zipEntry(byte[] zip, String name) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (e.getName().equals(name)) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		return "";
	}
}
