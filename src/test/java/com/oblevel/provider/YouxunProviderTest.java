/*
 * Uses the provider through a ContentResolver, as the app does. It inserts three rows, then
 * queries one conversation in both directions with bound arguments, and checks the returned Uris,
 * the projected column order, the number of rows and their order.
 */
package com.oblevel.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.oblevel.provider.YouxunDB.MessageTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message store as the manifest declares it, used the way MessageViewActivity uses it. */
@RunWith(RobolectricTestRunner.class)
public class YouxunProviderTest {

	private static Uri insert(ContentResolver resolver, String user, String friend, String content) {
		ContentValues values = new ContentValues();
		values.put("msgcontent", content);
		values.put("userid", user);
		values.put("friendid", friend);
		// A fixed time that the assertions never read.
		values.put("msgtime", "2024-05-01 15:00:00");
		return resolver.insert(MessageTable.URI, values);
	}

	/** insert answers .../tablemessage/ROWID; query honours projection, selection and its arguments. */
	@Test
	public void insertAnswersTheRowAndQueryTakesProjectionSelectionAndArgs() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri first = insert(resolver, "1", "2", "你好");
		Uri second = insert(resolver, "2", "1", "在吗(se)");
		insert(resolver, "1", "3", "别的会话");
		// On a fresh database the first row is id 1; for the second Uri, path segment 1 is the row
		// id.
		assertEquals("content://org.oblevel.telua/tablemessage/1", first.toString());
		assertEquals("2", second.getPathSegments().get(1));

		Cursor cursor = resolver.query(MessageTable.URI, new String[] { "msgcontent", "userid" },
				"(userid=? and friendid=?) or ( userid=? and friendid=?)", new String[] { "1", "2", "2", "1" }, null);
		assertArrayEquals(new String[] { "msgcontent", "userid" }, cursor.getColumnNames());
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("你好", cursor.getString(0));
		cursor.moveToNext();
		assertEquals("在吗(se)", cursor.getString(0));
		// The userid column is INTEGER, so the "2" that was inserted reads back as the int 2.
		assertEquals(2, cursor.getInt(1));
		cursor.close();
	}
}
