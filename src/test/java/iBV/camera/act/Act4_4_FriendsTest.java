/*
 * Holds the album helpers shared with the edit and share tests, plus one test that walks the
 * album. home() makes a unique user and logs in, snapshot() writes a PNG and its photo row the way
 * Home would, and album() opens the album from Home. row() and more() reach a photo's list row and
 * its popup buttons. snapshot() reads C.currentUserName, so it must run after home().
 */
package iBV.camera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import andon.common.C;
import andon.common.ImageProcess;
import andon.common.R;
import andon.host.Host;
import iBV.database.DB_FriendPhotoComment;
import iBV.database.DB_FriendPhotoInfo;
import iBV.database.DataBaseOperator;

/** The album opened from Home: photos, like, comment, save to the gallery, delete, cover. */
@RunWith(RobolectricTestRunner.class)
public class Act4_4_FriendsTest {

	/**
	 * Starts at the low 32 bits of the clock, and incrementAndGet gives each home() call a new
	 * suffix, so repeated calls in one run never reuse an email on the static Host.cloud.
	 */
	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() & 0xFFFFFFFFL);

	/** A new user (with a birthday) logs in from the start, passes the synopsis and reaches Home. */
	static Act4_1_Homepage home(Host host, String name) {
		String email = name + NEXT.incrementAndGet() + "@example.com";
		Host.cloud.addAccount(email, "secret1");
		Host.cloud.setBirthday(email, 1400000000L);
		return host.home(email);
	}

	/** Puts a photo in the album the way Home's snapshot does (printScreen): C.image_Path + ts.png and its DB row. */
	static DB_FriendPhotoInfo snapshot(long ts) {
		Context app = RuntimeEnvironment.getApplication();
		// The write must succeed, and the 64 by 48 bitmap gives the size the edit and share tests
		// check.
		assertTrue(ImageProcess.SaveImageToPath(C.image_Path, ts + ".png", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		DB_FriendPhotoInfo photo = new DB_FriendPhotoInfo();
		photo.setAyes(0);
		// The photo row names a fixed camera ID, and no camera is registered for it.
		photo.setCameraID("A0B1C2D3E4F5");
		photo.setCreatTS(ts);
		photo.setDescription("");
		photo.setDescriptionTS(ts);
		photo.setLocalFilePath(C.image_Path + ts + ".png");
		photo.setUsreName(C.currentUserName);
		// The ID is the timestamp as text, so two snapshots need different times; the test's older
		// and newer photos are 60000 ms apart.
		photo.setPhotoID(String.valueOf(ts));
		new DataBaseOperator(app).insertFriendPhotoInfoList(photo);
		return photo;
	}

	/** Home's album button, with the given photos in place: the album screen. */
	static Act4_4_Friends album(Host host, Act4_1_Homepage home) {
		home.findViewById(R.id.ibtn_homepage_album).performClick();
		// The pump lets the click start the album screen before it is waited for.
		host.pump();
		return host.waitForScreen(Act4_4_Friends.class, 5000);
	}

	/** The list row of the photo at position (the cover header is row 0). */
	static View row(Act4_4_Friends album, int position) {
		ListView list = (ListView) album.findViewById(R.id.lv_friends_list);
		// Adds one for the cover header and subtracts the first visible position to turn an
		// adapter position into a child index: photo 0, with the list scrolled to its top, is
		// child 1.
		return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
	}

	/** Taps "More" on a photo and then a button of the popup. */
	static void more(Host host, Act4_4_Friends album, int position, int button) {
		row(album, position).findViewById(R.id.btn_friends_item_more).performClick();
		// The latest popup is the one the More click opened, and it must be showing before its
		// button is pressed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		host.pump();
	}

	@Test
	public void albumListsPhotosLikesCommentsSavesDeletesAndShowsTheCover() {
		Host host = new Host();
		// The gallery stream is taken before the album is used; the save step later only needs it
		// to have received bytes.
		ByteArrayOutputStream gallery = host.gallery();
		Act4_1_Homepage home = home(host, "album");
		// Set after home() because it is keyed on C.currentUserName, the user just logged in; the
		// 120 by 90 size tells this cover apart from any other image.
		Host.cloud.setCover(C.currentUserName, Host.jpeg(120, 90));
		long now = System.currentTimeMillis();
		DB_FriendPhotoInfo older = snapshot(now - 60000);
		DB_FriendPhotoInfo newer = snapshot(now);

		Act4_4_Friends album = album(host, home);
		DataBaseOperator db = new DataBaseOperator(album);
		ListView list = (ListView) album.findViewById(R.id.lv_friends_list);
		// Three entries: the cover header and the two photos.
		assertEquals(3, list.getAdapter().getCount());
		// Entry 1, the first photo, is the newer one, so the list runs newest first.
		assertEquals(newer.getPhotoID(), ((DB_FriendPhotoInfo) list.getAdapter().getItem(1)).getPhotoID());
		ImageView shownPhoto = (ImageView) row(album, 0).findViewById(R.id.iv_friends_item_photo);
		assertEquals(64, ((BitmapDrawable) shownPhoto.getDrawable()).getBitmap().getWidth());
		// the cover from CircleofFriends.htm
		ImageView cover = (ImageView) album.findViewById(R.id.friend_list_head);
		// The cover arrives later, so polling for a 120-wide bitmap waits for the one set on the
		// cloud.
		host.waitFor("the cover", 10000, () -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 120);

		// like
		row(album, 0).findViewById(R.id.btn_friends_item_like).performClick();
		host.pump();
		// The like is stored in the database as well as shown on the row.
		assertEquals(1, db.selectFriendPhotoInfoByUserName(C.currentUserName).get(0).getAyes());
		assertEquals("1", ((TextView) row(album, 0).findViewById(R.id.tv_friends_item_likeCount)).getText().toString());

		// comment
		row(album, 0).findViewById(R.id.btn_friends_item_comment).performClick();
		EditText edit = (EditText) album.findViewById(R.id.edt_friends_editText);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("Cute");
		// The comment is submitted through the editor's send action, as the keyboard would do it.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.pump();
		List<DB_FriendPhotoComment> comments = db.selectFriendPhotoCommentInfo(newer.getPhotoID());
		assertEquals("Cute", comments.get(0).getCommentText());
		String shown = host.screen();
		// The comment appears on screen prefixed by the user name.
		assertTrue(shown, shown.contains(C.currentUserName + ": Cute"));

		// save to the gallery
		more(host, album, 0, R.id.btn_popup_friends_more_save);
		// A toast confirms the save, and the gallery stream must have received the image.
		assertEquals("Image saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(gallery.size() > 0);

		// delete: asked first, then the photo, its comments and its file are gone
		more(host, album, 0, R.id.btn_popup_friends_more_delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Delete asks first, and only the positive button removes anything.
		assertEquals("Delete this photo?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		List<DB_FriendPhotoInfo> left = db.selectFriendPhotoInfoByUserName(C.currentUserName);
		assertEquals(1, left.size());
		assertEquals(older.getPhotoID(), left.get(0).getPhotoID());
		// With no comments left, selectFriendPhotoCommentInfo gives null rather than an empty
		// list.
		assertNull(db.selectFriendPhotoCommentInfo(newer.getPhotoID()));
		assertFalse(new File(newer.getLocalFilePath()).exists());
		// The adapter drops to the header plus the older photo.
		assertEquals(2, list.getAdapter().getCount());

		// back to Home
		album.findViewById(R.id.btn_title_back_friends).performClick();
		host.pump();
		// The title's back button returns to Home.
		host.waitForScreen(Act4_1_Homepage.class, 5000);
	}
}
