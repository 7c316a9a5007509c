/*
 * Renders contact rows from HashMap items, showing only the contactsName value, and while
 * rendering links each contact to the comList entries by phone number. Matching writes into the
 * item's own map, so a contact gains its fid only once its row has been drawn.
 */
package com.oblevel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevel.util.ContactsView;

import java.util.HashMap;
import java.util.List;

import org.oblevel.telua.R;

public class ContactsListAdapter extends ArrayAdapter {
	
	private ListView listView;
	private List list;
	
	public ContactsListAdapter(Activity activity,List texts,ListView listView,List comList) {
		super(activity, 0, texts);
		this.listView = listView;
		this.list = comList;
	}

	public @Override
	View getView(int position, View convertView, ViewGroup parent) {

		Activity activity = (Activity) getContext();
		LayoutInflater inflater = activity.getLayoutInflater();

		View rowView = inflater.inflate(R.layout.contacts_row, null);

		ContactsView contactsView = new ContactsView(rowView);
		rowView.setTag(contactsView);

		// Items are raw HashMaps; a missing key yields null, and a null number never matches.
		HashMap map=(HashMap) getItem(position);
		String contactsName = (String) map.get("contactsName");
		String contactsNumber = (String) map.get("contactsNumber");
		
		contactsView.getContactsImageTagView();
		
		// copy the friend id of a matching number onto this contact
		if (list != null && list.size() > 0 ) {
			// Every entry is scanned, so when several share the number the last one's fid wins.
			for (int i=0;i<list.size();i++) {
				HashMap mp = (HashMap)list.get(i);
				String number = (String)mp.get("contactsNumber");
				if (contactsNumber != null && number != null) {
					if (contactsNumber.equals(number)) {
						map.put("fid", mp.get("fid"));
					}
				}
			}
		}		
		
		

		TextView contactsNameView = contactsView.getContactsName();
		contactsNameView.setText(contactsName);
						
		return rowView;
		
	}  
}
