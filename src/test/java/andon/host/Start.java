/*
 * Has no assertions: it starts the app through Host, waits for the login screen, and prints what
 * Host then reports as current.
 */
package andon.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import iBV.login.act.Act2_1_Login;

/** The start: runs the app from its launcher under Robolectric and prints the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Host host = new Host();
		host.start();
		host.waitForScreen(Act2_1_Login.class, 10000);
		System.out.println("SCREEN " + host.screen());
	}
}
