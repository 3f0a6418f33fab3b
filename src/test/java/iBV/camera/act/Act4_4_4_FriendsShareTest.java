/*
 * Opens the share screen for one album photo through Act4_4_FriendsTest's helpers. It checks that
 * the photo is displayed, that the right title button starts an ACTION_SEND for the file, and that
 * the left one returns to the album.
 */
package iBV.camera.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import andon.common.R;
import andon.host.Host;
import iBV.database.DB_FriendPhotoInfo;

/** Sharing a photo of the album: shown, sent with ACTION_SEND, back to the album. */
@RunWith(RobolectricTestRunner.class)
public class Act4_4_4_FriendsShareTest {

	@Test
	public void shareShowsThePhotoAndSendsItWithActionSend() {
		Host host = new Host();
		Act4_1_Homepage home = Act4_4_FriendsTest.home(host, "share");
		DB_FriendPhotoInfo photo = Act4_4_FriendsTest.snapshot(System.currentTimeMillis());
		Act4_4_Friends album = Act4_4_FriendsTest.album(host, home);
		Act4_4_FriendsTest.more(host, album, 0, R.id.btn_popup_friends_more_share);
		Act4_4_4_FriendsShare share = host.waitForScreen(Act4_4_4_FriendsShare.class, 5000);
		ImageView shown = (ImageView) share.findViewById(R.id.iv_friends_share_photo);
		// 64 is the snapshot's width, so the shown bitmap is the album photo itself.
		assertEquals(64, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		share.findViewById(R.id.btn_title_friends_share_right).performClick();
		// The send intent is read from the shadow application's queue of started activities, with
		// no app needed to receive it.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		// The stream extra must be the file URI of the photo's local path.
		assertEquals(Uri.fromFile(new File(photo.getLocalFilePath())), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		share.findViewById(R.id.btn_title_friends_share_left).performClick();
		host.pump();
		host.waitForScreen(Act4_4_Friends.class, 5000);
	}
}
