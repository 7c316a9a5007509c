/*
 * Drives the profile tab and its edit screen under Robolectric against running servers.
 * myProfile() logs in as user 1 and loads MySettingViewActivity into the static view field.
 * editor() clicks that view's edit button and builds MySettingActivity from the intent the click
 * queued. The tests then click widgets and wait, through AppHost, for toasts or view text. The
 * Gallery provider is registered under the MediaStore authority and answers the photo pick, so the
 * picked file can only be read as content; the save test writes the original user back in a
 * finally block because server state outlives the test.
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblevel.bean.User;
import com.oblevel.util.Constants;
import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.oblevel.telua.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MySettingViewActivityTest {
	/**
	 * The user-info query for user 1. It is read before and after a save so the test can compare
	 * server fields and later write the original record back.
	 */
	static final String USERINFO = "http://www.userinfo-server.example:7001/userinfo.do?user_id=1";
	/**
	 * Shared by editor(), background() and the refresh waits, so myProfile() must run first; each
	 * call to myProfile() replaces it.
	 */
	static MySettingViewActivity view;

	/** The second tab shows the logged-in user (seed user 1) from userinfo.do; a medal opens its page; edit opens the edit screen. */
	@Test
	public void myProfileShowsTheLoggedInUserAndOpensMedalAndEdit() throws Exception {
		myProfile();
		assertEquals("小明", AppHost.text(view, R.id.myset_view_nickName));
		assertEquals("100001", AppHost.text(view, R.id.myset_view_number));
		assertEquals("13800000001", AppHost.text(view, R.id.myset_view_phoneNumber));
		assertEquals("喜欢旅行和摄影", AppHost.text(view, R.id.myset_view_description));
		// 种子勋章 100100：identity、friends 已获得
		assertEquals(R.drawable.medal_identity, background(R.id.myset_medal_identity));
		assertEquals(R.drawable.medal_friends, background(R.id.myset_medal_friends));
		// The style medal is not earned, so its slot shows medal_unstyle instead of a medal
		// drawable.
		assertEquals(R.drawable.medal_unstyle, background(R.id.myset_medal_style));

		view.findViewById(R.id.myset_medal_style).performClick();
		// AppHost.next() yields the activity the click started; its tag extra carries the clicked
		// medal, here style.
		Intent medal = AppHost.next();
		assertEquals(ViewUserMedalActivity.class.getName(), medal.getComponent().getClassName());
		assertEquals("style", medal.getStringExtra("tag"));

		view.findViewById(R.id.myset_editbutton).performClick();
		Intent edit = AppHost.next();
		assertEquals(MySettingActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("1", edit.getStringExtra("userid"));
		assertEquals("13800000001", edit.getStringExtra("phonenumber"));
		// 又点一次编辑：保存的广播来时只有一个接收者
		view.findViewById(R.id.myset_editbutton).performClick();
		view.sendBroadcast(new Intent(Constants.EDIT_FLAG));
		// The wait ends only when no receiver is left for EDIT_FLAG. If the second edit click had
		// registered a second receiver, one would remain after the broadcast and the wait would
		// time out.
		AppHost.waitUntil("the refresh", () -> shadowOf(view.getApplication())
				.getReceiversForIntent(new Intent(Constants.EDIT_FLAG)).isEmpty());
	}

	/** A picked photo goes to uploadphoto.do, the fields to updateuser.do, and my profile refreshes. */
	@Test
	public void editUploadsThePhotoSavesTheFieldsAndRefreshesMyProfile() throws Exception {
		// Snapshot of the server record, used to choose a new age and to restore every field in
		// the finally block.
		User before = ResolveXML.getXmlUserInfo(HttpUtil.getDataFormServer(USERINFO));
		try {
			MySettingActivity edit = editor();
			File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
			// A blank 480 by 640 JPEG on disk is the picture Gallery serves for any URI.
			ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "jpg", picture);
			Gallery.path = picture.getPath();
			Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

			edit.findViewById(R.id.myphoto1).performClick();
			// The photo slot starts a GET_CONTENT pick for a result; receiveResult hands a media
			// URI back as the picked photo.
			Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			// One more than the stored age (for example 25 becomes 26), so the save shows as a
			// change; getAge() must hold an integer string.
			String age = String.valueOf(Integer.parseInt(before.getAge()) + 1);
			((EditText) edit.findViewById(R.id.myage)).setText(age);
			edit.findViewById(R.id.saveBtn).performClick();
			// The save finishes asynchronously, so the test polls for the success toast, which
			// covers both the upload and the field update.
			AppHost.waitUntil("the save", () -> "信息保存成功".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(edit.isFinishing());

			User after = ResolveXML.getXmlUserInfo(HttpUtil.getDataFormServer(USERINFO));
			assertEquals(age, after.getAge());
			assertEquals("小明", after.getNickName());
			assertEquals("聊天", after.getPurpose());
			// A new upload changes the stored big-photo reference for slot 1.
			assertNotEquals(before.getPhotoBig1(), after.getPhotoBig1());
			// The profile tab opened by myProfile() is still alive and must reload after the save
			// to show the new age.
			AppHost.waitUntil("my profile refreshed", () -> age.equals(AppHost.text(view, R.id.myset_view_age)));
		} finally {
			// Posts the original record back so later tests see the seed values even when an
			// assertion above failed.
			HttpUtil.getDataFormServerByPost(ResolveXML.saveUserXML(before),
					"http://www.app-server.example:7001/updateuser.do?");
		}
	}

	/** A picked picture that is gone before the save makes the save fail, not succeed. */
	@Test
	public void editReportsAFailedUpload() throws Exception {
		MySettingActivity edit = editor();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		// Gallery points at the file before the file is written; the file is created only after
		// the form is built and is deleted before the save.
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Uri picked = Uri.parse("content://media/external/images/media/8");
		ImageView slot = (ImageView) edit.findViewById(R.id.myphoto1);
		// Kept so the test can prove that the pick replaced the slot's drawable.
		Drawable shown = slot.getDrawable();
		ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		slot.performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picked));
		// The pick itself succeeded, so the later failure comes from the upload and not from the
		// pick.
		assertNotSame(shown, slot.getDrawable());
		// Without the file, Gallery.openFile throws at save time, which must show as the failure
		// toast.
		picture.delete();
		edit.findViewById(R.id.saveBtn).performClick();
		AppHost.waitUntil("the save", () -> "信息保存失败，稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		// A failed save leaves the edit screen open for another try.
		assertFalse(edit.isFinishing());
	}

	/** The edit screen's checks: empty nickname, empty age, empty phone and a short phone each give their toast and save nothing. */
	@Test
	public void editRefusesEmptyNicknameAgeOrPhoneAndAShortPhone() throws Exception {
		MySettingActivity edit = editor();
		// Each row holds nickname, age, phone and the expected toast; the last phone has ten
		// digits, one short of eleven.
		String[][] cases = { { "", "25", "13800000001", "请填写昵称!" }, { "小明", "", "13800000001", "请填写年龄" },
				{ "小明", "25", "", "请填写手机号码" }, { "小明", "25", "1380000000", "手机号码不正确" } };
		for (String[] c : cases) {
			((EditText) edit.findViewById(R.id.my_nickname)).setText(c[0]);
			((EditText) edit.findViewById(R.id.myage)).setText(c[1]);
			((EditText) edit.findViewById(R.id.my_phoneNumber)).setText(c[2]);
			edit.findViewById(R.id.saveBtn).performClick();
			// Checked right after the click, with no wait, because a refused form toasts before
			// any request is made.
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// No case reached a successful save, so the screen is still open.
		assertFalse(edit.isFinishing());
	}

	/** Logged in as seed user 1 (as login leaves it), the second tab with its user loaded. */
	private static void myProfile() throws Exception {
		MainTabActivity main = AppHost.main();
		// Set before the child is created so that the profile loads user 1.
		MainTabActivity.setUserId("1");
		view = AppHost.child(main, MySettingViewActivity.class, new Intent());
		// Profile data arrives asynchronously; a non-empty nickname means the user is loaded.
		AppHost.waitUntil("my profile", () -> AppHost.text(view, R.id.myset_view_nickName).length() > 0);
	}

	/** The edit screen as my profile's edit button opens it, its fields filled. */
	private static MySettingActivity editor() throws Exception {
		myProfile();
		view.findViewById(R.id.myset_editbutton).performClick();
		// Builds the edit screen from the intent the edit click queued, which carries userid and
		// phonenumber.
		final MySettingActivity edit = Robolectric.buildActivity(MySettingActivity.class, AppHost.next()).setup().get();
		// The form fills itself asynchronously; waiting on the nickname keeps tests from typing
		// into fields that a late load would overwrite.
		AppHost.waitUntil("the edit form", () -> AppHost.text(edit, R.id.my_nickname).length() > 0);
		return edit;
	}



	/**
	 * Returns the resource id a view's background was created from, so the medal assertions can
	 * compare R.drawable ids.
	 */
	private static int background(int id) {
		return shadowOf(view.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Stand-in for a picture provider that gives no file path (no DATA column), as document providers do: every picture is the file at path, read as content. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; tests set it before
		 * setupContentProvider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only DISPLAY_NAME is offered and there is no DATA column, so a caller gets no file
			// path and has to read the stream.
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { new File(path).getName() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the file at path read-only for every URI; a missing file throws
			// FileNotFoundException, which the failed-upload test relies on.
			return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
