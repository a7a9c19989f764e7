/*
 * Stand-in for the device's contacts provider (authority "contacts", the android.provider.Contacts.People
 * URIs), which Robolectric does not have: an in-memory SQLite database that answers people, people/<id>
 * and people/<id>/phones, contact_methods and photo, and takes inserts at the same URIs to fill it.
 */
package com.dornefen.hereiam;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, person INTEGER, number TEXT, isprimary INTEGER)");
		db.execSQL("CREATE TABLE contact_methods (_id INTEGER PRIMARY KEY, person INTEGER, kind INTEGER, "
				+ "data TEXT, isprimary INTEGER)");
		db.execSQL("CREATE TABLE photo (_id INTEGER PRIMARY KEY, person INTEGER, data BLOB)");
		return true;
	}

	// people and people/<id> are the people table; people/<id>/<directory> the directory's table.
	private static String table(List<String> path) {
		return path.size() < 3 ? "people" : path.get(2);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() > 1) {
			// Rows of the one person: its own row, or the rows of its directory.
			String own = (path.size() == 2 ? "_id" : "person") + " = ?";
			selection = selection == null ? own : own + " AND (" + selection + ")";
			int extra = selectionArgs == null ? 0 : selectionArgs.length;
			String[] args = new String[extra + 1];
			args[0] = path.get(1);
			if (extra > 0) System.arraycopy(selectionArgs, 0, args, 1, extra);
			selectionArgs = args;
		}
		return db.query(table(path), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		ContentValues row = new ContentValues(values);
		if (path.size() > 2) row.put("person", path.get(1));
		return ContentUris.withAppendedId(uri, db.insert(table(path), null, row));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * This deletes nothing and returns 0, unlike the device's contacts provider, which removes the
	 * matching rows. update below likewise changes nothing.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
