/*
 * Each test opens the form through Host after seeding the shared C state and Host.cloud, fills its
 * fields, submits, and reads the outcome from toasts, result dialogs and the cloud's ticket list.
 * Host.cloud is static and outlives each test, so ticket counts are compared against a baseline
 * taken in the same test.
 */
package andon.openTicket.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import andon.common.C;
import andon.common.Log;
import andon.common.R;
import andon.host.Host;
import iBV.database.CameraInfo;

/**
 * The support ticket form, opened as Installation opens it after a failed step (the whole flow, from the
 * start: Act5_2_2_InstallationTest): without the camera's firmware log, its input checks and the
 * service's error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class Act8_1_openTicketActTest {

	private final Host host = new Host();

	@Test
	public void ticketIsFiledWhenTheFirmwareLogCannotBeHad() {
		// The camera has no LAN address, so its firmware log cannot be fetched.
		Act8_1_openTicketAct form = open("nolog@example.com", "0A1B2C3D4E82", null, "605002");
		// Baseline count; the test expects exactly one more ticket afterwards.
		int filed = Host.cloud.tickets().size();
		fill(form, 1, "nolog@example.com", "Update failed", "No log");
		form.findViewById(R.id.btn_open_ticket_submit).performClick();
		// Runs twenty seconds of main-looper time so the submission, including the failed log
		// fetch, can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

		assertEquals(form.getString(R.string.ticket_add_success_msg), shadowOf(waitForDialog()).getMessage().toString());
		assertEquals(filed + 1, Host.cloud.tickets().size());
	}

	@Test
	public void inputChecksShowTheirMessages() {
		Act8_1_openTicketAct form = open("checks@example.com", "0A1B2C3D4E83", "127.0.0.1", "605000");
		int filed = Host.cloud.tickets().size();
		// Each case breaks one rule; topic index 0 is the entry before the loaded topics, so it
		// yields the topic message.
		String[][] cases = { // topic, e-mail, subject, message → message shown
				{ "0", "checks@example.com", "s", "m", form.getString(R.string.ticket_topic_notEmpty) },
				{ "1", "not-an-address", "s", "m", form.getString(R.string.ticket_email_notEmpty) },
				{ "1", "checks@example.com", "", "m", form.getString(R.string.ticket_subject_notEmpty) },
				{ "1", "checks@example.com", "s", "", form.getString(R.string.ticket_message_notEmpty) } };
		for (String[] c : cases) {
			fill(form, Integer.parseInt(c[0]), c[1], c[2], c[3]);
			form.findViewById(R.id.btn_open_ticket_submit).performClick();
			host.pump();
			// The failing case's fields label the assertion.
			assertEquals(c[1] + "/" + c[2] + "/" + c[3], c[4], ShadowToast.getTextOfLatestToast());
		}
		// No invalid form reached the service.
		assertEquals(filed, Host.cloud.tickets().size());
	}

	@Test
	public void serverErrorCodesShowTheirMessages() {
		int filed = Host.cloud.tickets().size();
		Act8_1_openTicketAct form = open("codes@example.com", "0A1B2C3D4E84", "127.0.0.1", "605000");
		fill(form, 1, "codes@example.com", "Install", "Camera not found");
		// The codes are expected to answer successive submissions in order: 1001, 1002 and 1003
		// for the three entries of shown, then both 1000s for the final submit.
		Host.cloud.failTickets("1001", "1002", "1003", "1000", "1000");
		String[] shown = { form.getString(R.string.ticket_email_notEmpty), form.getString(R.string.ticket_topic_notEmpty),
				form.getString(R.string.ticket_message_notEmpty) };
		for (String s : shown) {
			// Cleared so the wait below only sees the toast of this submit.
			ShadowToast.reset();
			form.findViewById(R.id.btn_open_ticket_submit).performClick();
			host.waitFor(s, 10000, () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(s, ShadowToast.getTextOfLatestToast());
			// the form is usable again: the loading dialog is gone and the user can correct the field
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// 1000: a new token and one resend; a second 1000 fails.
		form.findViewById(R.id.btn_open_ticket_submit).performClick();
		assertEquals(form.getString(R.string.ticket_add_failed), shadowOf(waitForDialog()).getMessage().toString());

		// A fresh form for code 1004, which the test expects to end in the failed dialog after one
		// submit.
		form = open("codes@example.com", "0A1B2C3D4E84", "127.0.0.1", "605000");
		fill(form, 1, "codes@example.com", "Install", "Camera not found");
		Host.cloud.failTickets("1004");
		form.findViewById(R.id.btn_open_ticket_submit).performClick();
		assertEquals(form.getString(R.string.ticket_add_failed), shadowOf(waitForDialog()).getMessage().toString());
		// Neither form filed a ticket.
		assertEquals(filed, Host.cloud.tickets().size());
	}

	/** Opens the form as Installation does after a failed step, for the camera being added. */
	private Act8_1_openTicketAct open(String user, String mac, String ip, String errorCode) {
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Log.getInstance(app); // as Act1_1_Welcome does at the start
		C.getCodeArray(app);
		// Topic 7 is added before the form loads its topics, and C.ticketTopics is cleared so the
		// form does not start from a list an earlier form left.
		Host.cloud.addTopic("7", "Camera installation");
		C.ticketTopics = null;
		C.currentUserName = user;
		// Registers the camera as the app's current one: a new C.cameraInfoList holding only this
		// MAC, which C.currentCameraMac names; ip may be null, as in the first test.
		CameraInfo camera = new CameraInfo();
		camera.setCmid(mac);
		camera.setCamtype("M2");
		camera.setCurrentHardWareVerson("1.0.0.1");
		camera.setIp(ip);
		C.cameraInfoList = new HashMap<String, CameraInfo>();
		C.cameraInfoList.put(mac, camera);
		C.currentCameraMac = mac;
		// Forgets earlier dialogs so waitForDialog only sees ones this form shows.
		ShadowAlertDialog.reset();
		Intent intent = new Intent(app, Act8_1_openTicketAct.class);
		intent.putExtra("errorCode", errorCode);
		Act8_1_openTicketAct form = (Act8_1_openTicketAct) host.launch(intent);
		Spinner topics = form.findViewById(R.id.sp_open_ticket_select);
		// More than one entry means the service's topics have arrived after the first entry.
		host.waitFor("the topics", 10000, () -> topics.getCount() > 1);
		return form;
	}

	private void fill(Act8_1_openTicketAct form, int topic, String email, String subject, String message) {
		((Spinner) form.findViewById(R.id.sp_open_ticket_select)).setSelection(topic);
		((EditText) form.findViewById(R.id.et_open_ticket_email)).setText(email);
		((EditText) form.findViewById(R.id.et_open_ticket_subject)).setText(subject);
		((EditText) form.findViewById(R.id.et_open_ticket_message)).setText(message);
		// Pumped so the selection and text are applied before the caller submits.
		host.pump();
	}

	private AlertDialog waitForDialog() {
		// ProgressDialog extends AlertDialog, so the loading dialog is skipped and only the
		// outcome dialog ends the wait.
		host.waitFor("the result dialog", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
