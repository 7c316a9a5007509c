/*
 * Opens ContactsActivity for user 1 on the device AppHost prepares and waits until it shows one
 * text per AppHost.CONTACTS entry. It then checks the names in order and reads "fid" from each
 * row's HashMap item: contacts the server knows carry their friend id, and the others have none.
 */
package org.oblevel.telua.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone's contacts, those the server knows with their friend id (contacts_server:8080). */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	@Test
	public void listsThePhonesContactsAndGivesKnownOnesTheirFriendId() throws Exception {
		AppHost.device();
		final ContactsActivity contacts = Robolectric
				.buildActivity(ContactsActivity.class, new Intent().putExtra("userId", "1")).setup().get();
		// Counts every text in the window, so the wait relies on each contact showing exactly one
		// text.
		AppHost.waitUntil("the list", () -> AppHost.texts(contacts.getWindow().getDecorView()).size() == AppHost.CONTACTS.length);
		// The list is the first child of the content view.
		ListView list = (ListView) ((android.view.ViewGroup) contacts.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("[张三, 李四, 王五]", AppHost.texts(list).toString());

		ListAdapter adapter = list.getAdapter();
		List<Object> fids = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++)
			fids.add(((HashMap<?, ?>) adapter.getItem(i)).get("fid"));
		assertEquals("2", fids.get(0));
		assertEquals("4", fids.get(1));
		// The third contact is unknown to the server, so its map has no fid and get returns null.
		assertNull(fids.get(2));
	}
}
