/*
 * Reaches the birthday page by registering a new address through Login and Registration. One test
 * sets a date by dragging the year wheel and pressing Next; the other tries Next with no date and
 * then skips. Host.cloud's stored birthday for the address shows what was sent: a seconds value
 * for the picked date, or null after a skip. drag() feeds the wheel a slow series of touch events
 * and pumps afterwards.
 */
package iBV.login.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import andon.common.R;
import andon.host.Host;
import iBV.camera.act.Act3_1_Synopsis;

/** The baby's birthday picked on the wheels and sent (babyadd.htm), or skipped. */
@RunWith(RobolectricTestRunner.class)
public class Act2_2_1_RegistrationInfoTest {

	private final Host host = new Host();

	/** Registers email through the screens, which opens the birthday page. */
	private Act2_2_1_RegistrationInfo birthdayScreen(String email) {
		host.start();
		host.waitForScreen(Act2_1_Login.class, 10000).findViewById(R.id.tx_login_register).performClick();
		host.pump();
		Act2_2_Registration reg = host.waitForScreen(Act2_2_Registration.class, 5000);
		((EditText) reg.findViewById(R.id.edt_registration_inputUserName)).setText(email);
		((EditText) reg.findViewById(R.id.edt_registration_inputPassword)).setText("secret1");
		((EditText) reg.findViewById(R.id.edt_registration_confirmPassword)).setText("secret1");
		((CheckBox) reg.findViewById(R.id.cb_registration_agreeTerm)).setChecked(true);
		reg.findViewById(R.id.btn_registration_register).performClick();
		// The ten-second wait covers the registration request that runs before the birthday page
		// opens.
		return host.waitForScreen(Act2_2_1_RegistrationInfo.class, 10000);
	}

	/** Drags a wheel down by rows items, slowly, as a finger would. */
	private void drag(View wheel, int rows) {
		host.waitFor("the wheels laid out", 5000, () -> wheel.getHeight() > 0);
		// The finger starts at the wheel's centre, and each step moves it a fifth of the wheel's
		// height, taken as one row.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, step = wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= rows; i++) {
			// Each move comes 500 ms after the last, so a 3-row drag moves for 1.5 s and releases
			// at 2 s.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * rows + 500, MotionEvent.ACTION_UP, x, y + step * rows, 0));
		host.pump();
	}

	@Test
	public void birthdayPickedOnTheWheelsIsSentThenSynopsisShows() {
		Act2_2_1_RegistrationInfo info = birthdayScreen("birthday.ok@example.com");
		EditText field = (EditText) info.findViewById(R.id.edt_registration_info_inputBirthday);
		field.performClick();
		host.pump();
		// Clicking the field shows the wheels, which set the date.
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_regisrtation_info_wheelView).getVisibility());
		drag(info.findViewById(R.id.wv_registration_info_year), 3);
		Calendar c = Calendar.getInstance();
		// Dragging the year wheel down 3 rows is expected to give today's day and month, three
		// years back.
		c.add(Calendar.YEAR, -3);
		host.waitFor("the picked date shown", 5000, () -> field.getText().toString()
				.equals(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(c.getTime())));
		info.findViewById(R.id.btn_registration_info_next).performClick();
		host.waitForScreen(Act3_1_Synopsis.class, 10000);
		// The expected value is the picked day at 00:00:01 local time. Integer division by 1000
		// drops the milliseconds that Calendar kept from the current time.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 1);
		assertEquals(Long.valueOf(c.getTimeInMillis() / 1000), Host.cloud.birthday("birthday.ok@example.com"));
	}

	@Test
	public void nextWithoutADateIsRefusedAndSkipGoesToSynopsis() {
		Act2_2_1_RegistrationInfo info = birthdayScreen("birthday.skip@example.com");
		info.findViewById(R.id.btn_registration_info_next).performClick();
		// The refusal toast is read at once, with no wait, and the page stays open until Skip is
		// pressed.
		assertEquals(info.getString(R.string.birthday_error), ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.btn_title_skip_registration_info).performClick();
		host.waitForScreen(Act3_1_Synopsis.class, 5000);
		// Null means the cloud holds no birthday for the address, so skipping sent none.
		assertNull(Host.cloud.birthday("birthday.skip@example.com"));
	}
}
