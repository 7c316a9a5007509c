/*
 * Drives another user's profile screen under Robolectric. The profile is opened either from user
 * 1's message list or from user 12's friend search. The tests check the fields, photos and medal
 * backgrounds it shows, and that the chat and call buttons hand off correctly. They also check
 * that the friend button flips between add and remove only when the server agrees, that the photo
 * viewer's matrix fits, zooms and drags as expected, and that the medal page works. The server's
 * friend state is read back through HttpUtil and ResolveXML. The private helpers at the end read
 * drawable resource ids and image matrices and dispatch synthetic one- or two-finger touches.
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblevel.bean.MessageBean;
import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.oblevel.telua.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewUserActivityTest {

	/** The profile by id: 张三 (seed user 2) from user 1's message list: userinfo.do fields, photos, medals; message and call. */
	@Test
	public void profileByIdShowsFieldsPhotosMedalsAndOpensChatAndCall() throws Exception {
		ViewUserActivity profile = profileOfUser2();
		// The expected values follow the order of the views listed below; the nickname appears
		// twice because view_nickName and view_second_nickName both show it.
		assertEquals(Arrays.asList("张三", "100002", "资料完整度:   100%", "张三", "男", "28", "北京", "单身", "交友", "周末一起打球"),
				Arrays.asList(AppHost.text(profile, R.id.view_nickName), AppHost.text(profile, R.id.view_number),
						AppHost.text(profile, R.id.view_ziliao), AppHost.text(profile, R.id.view_second_nickName),
						AppHost.text(profile, R.id.view_sex), AppHost.text(profile, R.id.view_age), AppHost.text(profile, R.id.view_city),
						AppHost.text(profile, R.id.view_marry), AppHost.text(profile, R.id.view_target),
						AppHost.text(profile, R.id.view_description)));
		// Only the first photo slot is expected to be filled; an empty slot is GONE rather than
		// shown blank.
		assertTrue(((ImageView) profile.findViewById(R.id.viewimg1)).getDrawable() != null);
		assertEquals(View.GONE, profile.findViewById(R.id.viewimg2).getVisibility());
		// 种子勋章 110000：identity、progress 已获得
		assertEquals(R.drawable.medal_identity, background(profile, R.id.medal_identity));
		assertEquals(R.drawable.medal_progress, background(profile, R.id.medal_progress));
		// An unearned medal keeps its medal_un… variant instead of the earned drawable.
		assertEquals(R.drawable.medal_unmomentum, background(profile, R.id.medal_momentum));
		// 消息列表来的（source 2）是好友：按钮为解除好友
		assertEquals(R.drawable.delete_friend, background(profile, R.id.friend_is_enabled));

		// The chat intent carries the viewer's own id as userid and the profile's id as friendid.
		profile.findViewById(R.id.msgBtn).performClick();
		Intent chat = AppHost.next();
		assertEquals(MessageViewActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", chat.getStringExtra("userid"));
		assertEquals("2", chat.getStringExtra("friendid"));
		assertEquals("张三", chat.getStringExtra("friendnickname"));

		// 呼叫交给 SIP 引擎：这里没有注册，引擎拒绝，出 notfast（号码为空时才是 empty）
		profile.findViewById(R.id.callBtn).performClick();
		// getLatestAlertDialog returns the most recent dialog, so this reads the refusal that the
		// call click produced.
		assertEquals(profile.getString(R.string.notfast),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The profile by full extras (search result), and the friend button turning over: add, then remove. */
	@Test
	public void friendButtonTurnsOverOnAddThenRemove() throws Exception {
		AppHost.device();
		MainTabActivity.setUserId("12");
		MainTabActivity.setNickName("郑浩");
		// The search screen is built on its own rather than inside the tab host; it reads the user
		// id and nickname set just above.
		FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
		((EditText) find.findViewById(R.id.find_firend_content)).setText("吴敏");
		find.findViewById(R.id.serchButton).performClick();
		final ListView list = (ListView) find.findViewById(R.id.find_friend_listView);
		// Waiting for exactly one hit makes position 0 below the searched user.
		AppHost.waitUntil("the search result", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// AppHost.next() gives the intent that the row click started, so the profile opens with
		// the search result's extras.
		final ViewUserActivity profile = Robolectric.buildActivity(ViewUserActivity.class, AppHost.next()).setup().get();
		// The finally block removes the 12–11 friendship, so a failure part-way does not leave the
		// pair as friends for later runs that share the server.
		try {
			assertEquals("吴敏", AppHost.text(profile, R.id.view_nickName));
			assertEquals("29", AppHost.text(profile, R.id.view_age));
			assertEquals(R.drawable.medal_perseverance, background(profile, R.id.medal_perseverance));
			final View button = profile.findViewById(R.id.friend_is_enabled);
			// The button stays hidden until whetherfriend.do has answered, so its background is
			// only meaningful after this wait.
			AppHost.waitUntil("whetherfriend.do", () -> button.getVisibility() == View.VISIBLE);
			assertEquals(R.drawable.add_friend, background(profile, R.id.friend_is_enabled));

			button.performClick();
			AppHost.waitUntil("addfriend.do", () -> "添加好友关系成功！".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(R.drawable.delete_friend, background(profile, R.id.friend_is_enabled));
			// The server is asked directly, so the flipped button is backed by server state and
			// not only by the screen.
			assertEquals("1", whetherFriend("12", "11"));

			// 服务器不答应（别处已解除）：按钮不翻
			HttpUtil.getDataFormServer("http://www.profile-host.example:7001/deletefriend.do?user_id=12&friend_id=11");
			// The friendship was just removed behind the screen's back, so the screen's own delete
			// is refused; the button must stay on remove and the retry toast must show.
			button.performClick();
			AppHost.waitUntil("the refusal", () -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(R.drawable.delete_friend, background(profile, R.id.friend_is_enabled));

			// Re-adding on the server lets the next tap's delete succeed.
			HttpUtil.getDataFormServer("http://www.profile-host.example:7001/addfriend.do?user_id=12&friend_id=11");
			button.performClick();
			AppHost.waitUntil("deletefriend.do", () -> "解除好友关系成功！".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(R.drawable.add_friend, background(profile, R.id.friend_is_enabled));
			assertEquals("0", whetherFriend("12", "11"));
		} finally {
			HttpUtil.getDataFormServer("http://www.profile-host.example:7001/deletefriend.do?user_id=12&friend_id=11");
		}
	}

	/** The tapped photo loads from the photo host, fits the screen; pinch-zoom and drag change its matrix. */
	@Test
	public void photoViewerFitsTheScreenThenZoomsAndDrags() throws Exception {
		ViewUserActivity profile = profileOfUser2();
		profile.findViewById(R.id.viewimg).performClick();
		ViewPhotoActivity viewer = Robolectric.buildActivity(ViewPhotoActivity.class, AppHost.next()).setup().get();
		final ImageView photo = (ImageView) viewer.findViewById(R.id.myview);
		AppHost.waitUntil("the big photo",
				() -> photo.getDrawable() != null && !ShadowDialog.getLatestDialog().isShowing());
		// 种子大图 480x640：按较小的比例缩放，居中
		DisplayMetrics dm = viewer.getResources().getDisplayMetrics();
		// The smaller of the two ratios makes the whole 480x640 photo fit. On a 320x480 screen
		// this is min(0.667, 0.75) = 0.667, giving an X offset of 0 and a Y offset of (480 −
		// 426.7) / 2 ≈ 26.7.
		float fit = Math.min(dm.widthPixels / 480f, dm.heightPixels / 640f);
		float[] v = values(photo);
		assertEquals(fit, v[Matrix.MSCALE_X], 0.001f);
		assertEquals((dm.widthPixels - 480 * fit) / 2, v[Matrix.MTRANS_X], 0.5f);
		assertEquals((dm.heightPixels - 640 * fit) / 2, v[Matrix.MTRANS_Y], 0.5f);

		// 两指张开放大，松手后回到原大（1:1）并居中
		touch(photo, MotionEvent.ACTION_DOWN, 100, 200);
		// The pointer index shifted into the action marks pointer 1 as the finger that just went
		// down; both pointers' coordinates are passed.
		touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 150, 250);
		// The finger spread triples, from about 70.7 to 212.1 pixels, so a scale that follows the
		// distance ratio lands near 3 × fit; the check leaves room at 2.5.
		touch(photo, MotionEvent.ACTION_MOVE, 50, 150, 200, 300);
		assertTrue(values(photo)[Matrix.MSCALE_X] > fit * 2.5f);
		touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 150, 200, 300);
		touch(photo, MotionEvent.ACTION_MOVE, 60, 160); // 抬起一指后剩下的手指还在动
		touch(photo, MotionEvent.ACTION_UP, 60, 160);
		v = values(photo);
		assertEquals(1f, v[Matrix.MSCALE_X], 0.001f);
		// At scale 1 this is the centred X offset. On a 320-wide screen it is (320 − 480) / 2 =
		// −80, so the photo overhangs both edges and can be dragged.
		float left = (dm.widthPixels - 480) / 2f;
		assertEquals(left, v[Matrix.MTRANS_X], 0.5f);

		// 向右拖 120 像素：图片左边在屏幕外，右移 120/6；再拖 60，再移 60/6
		touch(photo, MotionEvent.ACTION_DOWN, 100, 200);
		touch(photo, MotionEvent.ACTION_MOVE, 220, 200);
		// Offsets are measured from the centred position, so the second drag adds 10 to make 30
		// rather than restarting at left.
		assertEquals(left + 20, values(photo)[Matrix.MTRANS_X], 0.5f);
		touch(photo, MotionEvent.ACTION_MOVE, 280, 200);
		assertEquals(left + 30, values(photo)[Matrix.MTRANS_X], 0.5f);
		touch(photo, MotionEvent.ACTION_UP, 280, 200);

		// 两指收拢到适屏与原大之间（0.8），松手后居中
		touch(photo, MotionEvent.ACTION_DOWN, 100, 200);
		// The fingers start 100 pixels apart and close to 80, a ratio of 0.8 from scale 1.
		// ACTION_UP comes without a POINTER_UP, ending the gesture with both fingers still
		// recorded.
		touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
		touch(photo, MotionEvent.ACTION_MOVE, 110, 200, 190, 200);
		touch(photo, MotionEvent.ACTION_UP, 110, 200);
		// Only X is checked: after release the 0.8-scaled width is centred horizontally.
		assertEquals((dm.widthPixels - 480 * 0.8f) / 2, values(photo)[Matrix.MTRANS_X], 0.5f);
	}

	/** A tapped medal opens its page with the medal's picture and text; OK closes it. */
	@Test
	public void medalPageShowsTheTappedMedal() throws Exception {
		ViewUserActivity profile = profileOfUser2();
		profile.findViewById(R.id.medal_friends).performClick();
		ViewUserMedalActivity medal = Robolectric.buildActivity(ViewUserMedalActivity.class, AppHost.next()).setup().get();
		// getCreatedFromResId gives the resource the shown drawable was loaded from, proving that
		// the big picture matches the tapped medal.
		assertEquals(R.drawable.medal_friends_big,
				shadowOf(((ImageView) medal.findViewById(R.id.medal_ids)).getDrawable()).getCreatedFromResId());
		assertEquals("添加5个好友即可获得此勋章", AppHost.text(medal, R.id.medal_text));
		medal.findViewById(R.id.medal_ok).performClick();
		assertTrue(medal.isFinishing());
	}

	/** User 1 logged in; user 2's avatar tapped in the message list (third tab); its photos loaded. */
	private static ViewUserActivity profileOfUser2() throws Exception {
		MainTabActivity main = AppHost.main();
		MainTabActivity.setUserId("1");
		MainTabActivity.setNickName("小明");
		MessageActivity messages = AppHost.child(main, MessageActivity.class, new Intent());
		final ListView list = (ListView) messages.findViewById(R.id.msgListView);
		// The wait needs more than one conversation, and the scan below then finds user 2's row
		// wherever it sits in the list.
		AppHost.waitUntil("the conversations", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		int row = 0;
		while (!"2".equals(((MessageBean) list.getAdapter().getItem(row)).getUserId()))
			row++;
		// getView builds a fresh row, and clicking its avatar goes through the listener that the
		// adapter attaches, without needing the row to be on screen.
		list.getAdapter().getView(row, null, list).findViewById(R.id.msgImg_row).performClick();
		final ViewUserActivity profile = Robolectric.buildActivity(ViewUserActivity.class, AppHost.next()).setup().get();
		// Both the small photo and the big-photo trigger must be visible, or the callers' checks
		// and clicks would run before the photos load.
		AppHost.waitUntil("the profile and its photos",
				() -> profile.findViewById(R.id.viewimg1).getVisibility() == View.VISIBLE
						&& profile.findViewById(R.id.viewimg).getVisibility() == View.VISIBLE);
		return profile;
	}



	private static int background(Activity activity, int id) {
		// Returns the resource id the background drawable was created from, which Robolectric's
		// shadow records.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String whetherFriend(String user, String friend) {
		// Returns what ResolveXML.returnXML takes from whetherfriend.do's reply, which the test
		// compares with "1" or "0".
		return ResolveXML.returnXML(HttpUtil.getDataFormServer(
				"http://www.profile-host.example:7001/whetherfriend.do?user_id=" + user + "&friend_id=" + friend));
	}

	private static float[] values(ImageView view) {
		// Holds the nine entries of the 3x3 image matrix, indexed by Matrix constants such as
		// MSCALE_X and MTRANS_X.
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		return v;
	}

	/** A touch with one or two pointers (x0, y0, x1, y1). */
	private static void touch(View view, int action, float... xy) {
		// Coordinates come in x, y pairs, one pair per pointer; an odd trailing value would be
		// ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their indexes, so the pointer index in a POINTER_DOWN or
			// POINTER_UP action names the same finger.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time are both now, so each event stands alone with no gesture
		// duration.
		long now = SystemClock.uptimeMillis();
		// After the coordinates come metaState 0, buttonState 0, x and y precision 1, then device
		// id, edge flags, source and flags all 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
