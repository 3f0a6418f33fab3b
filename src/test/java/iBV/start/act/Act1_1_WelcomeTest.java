/*
 * One Robolectric test of a cold start. Host.start() must reach Login, and the camera service must
 * bind so that C.iCameraOperator is set. The iBabyView.DB database must exist, C.msgQueue must be
 * created, and the screen must show Log in.
 */
package iBV.start.act;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import andon.common.C;
import andon.host.Host;
import iBV.login.act.Act2_1_Login;

@RunWith(RobolectricTestRunner.class)
public class Act1_1_WelcomeTest {

	@Test
	public void startReachesLoginWithServicesBoundAndDatabaseCreated() {
		Host host = new Host();
		host.start();
		Act2_1_Login login = host.waitForScreen(Act2_1_Login.class, 10000);
		host.waitFor("the camera service bound", 5000, () -> C.iCameraOperator != null);
		File db = login.getDatabasePath("iBabyView.DB");
		assertTrue(db.getPath(), db.exists());
		assertNotNull(C.msgQueue);
		assertTrue(host.screen(), host.screen().contains("Log in"));
	}
}
