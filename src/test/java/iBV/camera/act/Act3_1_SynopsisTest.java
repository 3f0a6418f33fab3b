/*
 * Runs a login end to end through Host. It registers an account and one camera on the shared
 * cloud, logs in, and waits for the Synopsis screen and for C.cameraInfoList to hold that camera.
 * It then presses Start using and checks that Home opens and that the user's prompt flag is stored
 * as 0.
 */
package iBV.camera.act;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import andon.common.C;
import andon.common.R;
import andon.host.Host;
import iBV.database.DataBaseOperator;

/** Synopsis, shown to a new user after login, loads the camera list; Start using opens Home. */
@RunWith(RobolectricTestRunner.class)
public class Act3_1_SynopsisTest {

	@Test
	public void synopsisLoadsTheCameraListAndStartUsingOpensHome() {
		Host host = new Host();
		Host.cloud.addAccount("synopsis@example.com", "secret1");
		Host.cloud.addCamera("synopsis@example.com", "0A1B2C3D4E51", "Nursery", "M2", "0123456789abcdef", "UIDSYNOPSIS1",
				"1.0.0");
		host.logIn("synopsis@example.com", "secret1");
		Act3_1_Synopsis synopsis = host.waitForScreen(Act3_1_Synopsis.class, 10000);
		// The list fills after the screen appears, so the key is polled for up to 10 s instead of
		// being read at once.
		host.waitFor("the camera list", 10000,
				() -> C.cameraInfoList != null && C.cameraInfoList.containsKey("0A1B2C3D4E51"));
		assertEquals("Nursery", C.cameraInfoList.get("0A1B2C3D4E51").getCamname());
		synopsis.findViewById(R.id.btn_synopsis_startUsing).performClick();
		host.pump();
		host.waitForScreen(Act4_1_Homepage.class, 10000);
		assertEquals(0, new DataBaseOperator(synopsis).getCurrentUserInfo("synopsis@example.com").getIsShowPrompt());
	}
}
