/*
 * A ContentProvider backed by an in-memory SQLite database, with calendars and events tables whose
 * columns are named after CalendarContract. query, insert, update and delete each map the first
 * path segment of the URI to a table and pass the selection and its arguments on unchanged.
 * onCreate seeds two visible calendars in a fixed order, a read-only one with id 1 and then an
 * owner-access one with id WRITABLE_CALENDAR_ID.
 */
package com.evrenor.evrenor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

/**
 * Test stand-in for the device's calendar provider (CalendarContract), registered from the tests:
 * an in-memory calendars table (one visible read-only calendar, then one visible writable one)
 * and an events table.
 */
public class CalendarStandIn extends ContentProvider {
    /**
     * Id of the owner-access calendar. Tests can compare the calendar id of stored events with it.
     */
    static final long WRITABLE_CALENDAR_ID = 2;

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so its rows last only as long as this provider
        // instance.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE calendars (" + Calendars._ID + " INTEGER PRIMARY KEY, " + Calendars.ACCOUNT_NAME + " TEXT, "
                + Calendars.OWNER_ACCOUNT + " TEXT, " + Calendars.VISIBLE + " INTEGER, " + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER)");
        // Inserted in this order, so a query ordered by _ID returns the read-only calendar before
        // the writable one.
        addCalendar(1, "holidays@calendar", Calendars.CAL_ACCESS_READ);
        addCalendar(WRITABLE_CALENDAR_ID, "me@example.org", Calendars.CAL_ACCESS_OWNER);
        // DELETED defaults to 0, so an event inserted without that column counts as not deleted.
        mDb.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY, " + Events.CALENDAR_ID + " INTEGER, "
                + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, " + Events.TITLE + " TEXT, " + Events.DESCRIPTION + " TEXT, "
                + Events.AVAILABILITY + " INTEGER, " + Events.EVENT_TIMEZONE + " TEXT, " + Events.CUSTOM_APP_PACKAGE + " TEXT, "
                + Events.CUSTOM_APP_URI + " TEXT, " + Events.DELETED + " INTEGER DEFAULT 0)");
        return true;
    }

    /**
     * The same account string fills both the account and owner columns, and every seeded calendar
     * is visible.
     */
    private void addCalendar(long id, String account, int accessLevel) {
        ContentValues cv = new ContentValues();
        cv.put(Calendars._ID, id);
        cv.put(Calendars.ACCOUNT_NAME, account);
        cv.put(Calendars.OWNER_ACCOUNT, account);
        cv.put(Calendars.VISIBLE, 1);
        cv.put(Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        mDb.insert("calendars", null, cv);
    }

    /** "calendars" or "events", the first path segment of the content URI. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the given URI, so an insert into .../events returns
        // .../events/<new id>.
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
