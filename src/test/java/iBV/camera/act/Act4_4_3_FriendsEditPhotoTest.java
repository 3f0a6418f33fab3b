/*
 * Checks the photo editor reached from the album's More popup. A new user and a 64 by 48 snapshot
 * are set up through Act4_4_FriendsTest's helpers, and the editor is opened with the photo path
 * and the age text as extras. An effect and a frame are then applied, and saving rewrites the same
 * file and returns to the album.
 */
package iBV.camera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import andon.common.R;
import andon.host.Host;
import iBV.database.DB_FriendPhotoInfo;
import iBV.util.HorizontalListView;

/** Beautifying a photo of the album: effects, frames, save over the photo, back to the album. */
@RunWith(RobolectricTestRunner.class)
public class Act4_4_3_FriendsEditPhotoTest {

	/** Taps item i of the effect/frame row. */
	private static void tap(HorizontalListView row, int i) {
		// The centre is taken in the row's coordinates, because the touch goes to the row and not
		// to the item.
		View item = row.getChildAt(i);
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point, 50 ms apart, form a tap on that item.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void effectsAndFramesChangeThePictureAndSaveWritesItAndReturns() throws Exception {
		Host host = new Host();
		Act4_1_Homepage home = Act4_4_FriendsTest.home(host, "edit");
		DB_FriendPhotoInfo photo = Act4_4_FriendsTest.snapshot(System.currentTimeMillis());
		File file = new File(photo.getLocalFilePath());
		// The file's bytes are kept so the save can be shown to have rewritten it.
		byte[] before = Files.readAllBytes(file.toPath());
		Act4_4_Friends album = Act4_4_FriendsTest.album(host, home);
		// the baby's age shown on the photo is the text the editor stamps on it
		String age = ((TextView) Act4_4_FriendsTest.row(album, 0).findViewById(R.id.tv_friends_item_name)).getText().toString();
		Act4_4_FriendsTest.more(host, album, 0, R.id.btn_popup_friends_more_beautify);
		Act4_4_3_FriendsEditPhoto edit = host.waitForScreen(Act4_4_3_FriendsEditPhoto.class, 5000);
		// The extras must match the file and the age text the album row showed.
		assertEquals(photo.getLocalFilePath(), edit.getIntent().getStringExtra("photoUrl"));
		assertEquals(age, edit.getIntent().getStringExtra("date"));

		ImageView picture = (ImageView) edit.findViewById(R.id.iv_friends_edit_photo_photo);
		HorizontalListView row = (HorizontalListView) edit.findViewById(R.id.gallery_friends_edit_photo_browse);
		// The row offers twelve effects when the editor opens.
		assertEquals(12, row.getChildCount());
		Bitmap original = ((BitmapDrawable) picture.getBackground()).getBitmap();
		tap(row, 3);
		// Bitmaps are compared by identity: a new bitmap object in RGB_565 shows that the effect
		// redrew the picture.
		Bitmap effect = ((BitmapDrawable) picture.getBackground()).getBitmap();
		// an effect is the photo redrawn through a colour matrix (legacy graphics keep no pixels)
		assertNotEquals(original, effect);
		assertEquals(Bitmap.Config.RGB_565, effect.getConfig());

		// The frame button swaps the row to ten frames; the pump lets the list lay them out before
		// they are counted.
		edit.findViewById(R.id.btn_friends_edit_photo_rahmen).performClick();
		host.pump();
		assertEquals(10, row.getChildCount());
		tap(row, 2);
		// The frame goes into the picture's drawable, while the effect stays in its background.
		assertEquals(R.drawable.friends_beautify_frame_cat, shadowOf(picture.getDrawable()).getCreatedFromResId());

		edit.findViewById(R.id.btn_title_friends_edit_phot_right).performClick();
		host.pump();
		host.waitForScreen(Act4_4_Friends.class, 5000);
		// written over the photo, at the photo's size
		byte[] after = Files.readAllBytes(file.toPath());
		// Comparing the whole byte arrays catches any rewrite, even one that keeps the file size.
		assertFalse(Arrays.equals(before, after));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(64, saved.getWidth());
		assertEquals(48, saved.getHeight());
	}
}
