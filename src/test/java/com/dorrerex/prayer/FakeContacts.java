package com.dorrerex.prayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's address book for tests: Robolectric has no contacts provider, so this answers
 * Android's ContactsContract queries (contacts, then a contact's mobile number) from a fixed list.
 */
public class FakeContacts extends ContentProvider
{
	/** Rows of {id, display name, mobile number or null}. */
	private static String[][] rows;
	/** How often the contact list was read. */
	public static int listQueries;

	public static void install(String[]... contacts)
	{
		rows = contacts;
		listQueries = 0;
		Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
	{
		MatrixCursor cursor = new MatrixCursor(projection);
		boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		listQueries += phones ? 0 : 1;
		for (String[] row : rows)
		{
			if (!phones)
				cursor.addRow(new Object[] {row[0], row[1], row[2] == null ? 0 : 1});
			else if (row[0].equals(args[0]) && row[2] != null)
				cursor.addRow(new Object[] {row[2]});
		}
		return cursor;
	}

	@Override
	public boolean onCreate() { return true; }
	@Override
	public String getType(Uri uri) { return null; }
	@Override
	public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override
	public int delete(Uri uri, String selection, String[] args) { return 0; }
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
