/*
 * Contract constants for the message table: a content URI and column names, with _ID and _COUNT
 * inherited from BaseColumns.
 */
package com.oblevel.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class YouxunDB {
	public static class MessageTable implements BaseColumns {

		public static final Uri URI = Uri
				.parse("content://org.oblevel.telua/tablemessage");
		public static final String _MUNAME = "username";
		public static final String _MFNAME = "friendname";
		public static final String _MFID = "friendid";
		public static final String _MUID = "userid";
		public static final String _MTIME = "msgtime";
		public static final String _MCONTENT = "msgcontent";
		/**
		 * Only a space follows the column, with no ASC or DESC, so SQL sorts by msgtime ascending.
		 */
		public static final String DEFAULT_SORT_ORDER = _MTIME + " ";

	}
}
