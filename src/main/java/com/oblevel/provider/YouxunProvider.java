/*
 * Keeps chat messages in one SQLite table and exposes it as a content provider. Every operation
 * ignores the path of the Uri it is given and goes straight to the table, passing projection,
 * selection, arguments and sort order through unchanged. The helper is built in onCreate, and the
 * database file is only opened on the first query or write.
 */
package com.oblevel.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.oblevel.provider.YouxunDB.MessageTable;

/**
 * 本地聊天记录：content://org.oblevel.telua/tablemessage
 */
public class YouxunProvider extends ContentProvider {
	private static final String TABLE = "tablemessage";
	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Database file youxun.db at schema version 1; the helper's onCreate runs only when the
		// file does not exist yet, so the CREATE TABLE below never runs again on an existing
		// install.
		dbHelper = new SQLiteOpenHelper(getContext(), "youxun.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The AUTOINCREMENT _ID gives 1, 2, 3 to the first inserts, and the user and
				// friend id columns are INTEGER, so a value inserted as "2" is read back as the
				// integer 2.
				db.execSQL("CREATE TABLE " + TABLE + " (" + MessageTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ MessageTable._MUID + " INTEGER, " + MessageTable._MUNAME + " TEXT, "
						+ MessageTable._MFID + " INTEGER, " + MessageTable._MFNAME + " TEXT, "
						+ MessageTable._MTIME + " TEXT, " + MessageTable._MCONTENT + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// groupBy and having are always null; only the caller's filter and order apply.
		return dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = dbHelper.getWritableDatabase().insert(TABLE, null, values);
		// The returned Uri is always built on MessageTable.URI whatever Uri came in; when the
		// insert fails, SQLiteDatabase.insert gives -1 and the Uri ends in /-1.
		return ContentUris.withAppendedId(MessageTable.URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
