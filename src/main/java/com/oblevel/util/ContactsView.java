/*
 * View holder for one contact row: it wraps the row View, looks up the tag image and the name on
 * first request, and caches each so later calls skip findViewById.
 */
package com.oblevel.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.oblevel.telua.R;

public class ContactsView {

	private View baseView;
	private ImageView contactsImageTagView;
	private TextView contactsName;

	public ContactsView(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getContactsImageTagView() {
		if (contactsImageTagView == null) {
			contactsImageTagView = (ImageView) baseView.findViewById(R.id.contactsTagImg);
		}
		return contactsImageTagView;
	}

	public TextView getContactsName() {
		if (contactsName == null) {
			contactsName = (TextView) baseView.findViewById(R.id.contactsName);
		}
		return contactsName;
	}
}
