package com.callalix.om.telolet.om;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's media store, registered for the "media" authority. Robolectric's own
 * fake refuses a delete by selection, so this provider keeps its rows in one SQLite table with the
 * columns that saveringtone writes, and passes selections and their arguments through as given.
 */
public class MediaStoreStub extends ContentProvider
{
	SQLiteDatabase db;
	@Override
	public boolean onCreate() {
		// Rows live in memory and vanish with the provider; the device's media store keeps them.
		db=SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT, artist TEXT,"
				+" is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
		return true;
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("media",projection,selection,selectionArgs,null,null,sortOrder);
	}
	/** The stored mime type of the row that the uri names. */
	@Override
	public String getType(Uri uri) {
		return DatabaseUtils.stringForQuery(db,"SELECT mime_type FROM media WHERE _id=?",new String[]{uri.getLastPathSegment()});
	}
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri,db.insert("media",null,values));
	}
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("media",selection,selectionArgs);
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("media",values,selection,selectionArgs);
	}
}
