/*
 * Tests ExpressionActivity's two ways of returning a pick. Opened for result by the chat's face
 * button, it finishes with the tapped index, and the chat appends the matching tag to its input.
 * Opened with facetag "voice", it broadcasts the index instead. tap builds a row through the
 * adapter and clicks it, so no layout pass is needed.
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.oblevel.util.Constants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.oblevel.telua.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The emoticon picker, as the chat and the voice square open it. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionActivityTest {

	private static GridView tap(ExpressionActivity faces, int position) {
		GridView grid = (GridView) faces.findViewById(R.id.gridview);
		// The row view comes from the adapter and the position also serves as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return grid;
	}

	/** The chat's face button opens the grid of Constants.mImageIds; the tapped index comes back and its tag is inserted. */
	@Test
	public void chatFaceButtonInsertsTheTappedEmoticon() throws Exception {
		AppHost.device();
		Intent open = new Intent().putExtra("friendnickname", "赵磊").putExtra("userid", "1").putExtra("friendid", "8")
				.putExtra("userNickName", "小明").putExtra("friendyxnumber", "100008");
		MessageViewActivity chat = Robolectric.buildActivity(MessageViewActivity.class, open).setup().get();
		((EditText) chat.findViewById(R.id.msgContent)).setText("哈哈");
		chat.findViewById(R.id.insertButton).performClick();

		// The picker intent is resolved against the manifest, so the check holds whether it names
		// the class or not.
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(pick.intent, 0);
		assertEquals(ExpressionActivity.class.getName(), found.get(0).activityInfo.name);
		// A copy is passed so the recorded intent stays unchanged for receiveResult.
		ExpressionActivity faces = Robolectric.buildActivity(ExpressionActivity.class, new Intent(pick.intent)).setup().get();
		GridView grid = tap(faces, 12);
		assertEquals(Constants.mImageIds.length, grid.getAdapter().getCount());
		assertEquals(Constants.mImageIds[12], grid.getAdapter().getItem(12));
		assertTrue(faces.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(faces).getResultCode());

		// The result is delivered by hand, because separately built activities are not linked by
		// Robolectric.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(faces).getResultIntent());
		// The tag is appended after the existing text, never replacing it.
		assertEquals("哈哈" + Constants.mImageTags[12], ((EditText) chat.findViewById(R.id.msgContent)).getText().toString());
	}

	/** From the voice square (facetag "voice") the index goes out as the voiceinsert broadcast. */
	@Test
	public void voiceSquareGetsTheIndexByBroadcast() throws Exception {
		AppHost.device();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ExpressionActivity.class).putExtra("facetag", "voice");
		ExpressionActivity faces = Robolectric.buildActivity(ExpressionActivity.class, open).setup().get();
		tap(faces, 5);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent is the one the tap made.
		Intent insert = sent.get(sent.size() - 1);
		assertEquals(Constants.VOICE_INSERT_FLAG, insert.getAction());
		// The index goes out as a String extra, not an int.
		assertEquals("5", insert.getStringExtra("IMAGEID"));
		assertTrue(faces.isFinishing());
	}
}
