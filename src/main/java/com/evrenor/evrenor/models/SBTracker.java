/*
 * Stores tracker entries in the TTracker table, keyed by a date and a tracker id, and converts
 * between those rows, JSON objects and plain objects. The date is held as a double, and
 * SBDateUtils converts it to the string kept in the date column for both writes and lookups.
 * Parsing saves each entry immediately. Every method opens the database through DBSBClass and
 * closes it itself.
 */
package com.evrenor.evrenor.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBJSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SBTracker implements Serializable{
    /**
     * Taken from the caller rather than from JSON. SBDateUtils.doubleToString turns it into the
     * key string used in the date column.
     */
    public double tracker_date;
    public String tracker_id;
    /**
     * Written as a decimal string and parsed back with Long.parseLong on read.
     */
    public long integration_timestamp;
    public boolean is_default;
    public String integration_link;
    
    public SBTracker() {
        this.tracker_date = 0;
        this.tracker_id = "";
        this.integration_timestamp = 0;
        this.is_default = false;
        this.integration_link = "";
    }
    
    /**
     * Copies the first tracker stored for the date, which is whichever row the unordered query
     * returns first. If none exists, it keeps the date and sets empty defaults. Nothing is written
     * here.
     */
    public SBTracker(
            Context a_context, 
            double a_date)
    {
        SBTracker[] sbTrackerArray = SBTracker.getTracker(a_context, a_date);
        if (sbTrackerArray.length == 0) {
            this.tracker_date = a_date;
            this.tracker_id = "";
            this.integration_timestamp = 0;
            this.is_default = false;
            this.integration_link = "";
        } else {
            this.tracker_date = a_date;
            this.tracker_id = sbTrackerArray[0].tracker_id;
            this.integration_timestamp = sbTrackerArray[0].integration_timestamp;
            this.is_default = sbTrackerArray[0].is_default;
            this.integration_link = sbTrackerArray[0].integration_link;
        }
    }
    
    /**
     * Parses a JSON array of tracker objects for one date and saves each one through parseTracker.
     * It deletes nothing, so trackers already stored for the date but absent from the array stay
     * in the table. A JSONException stops the loop and returns the entries parsed so far.
     */
    public static SBTracker[] parseTrackerArray(Context a_context, 
                                                double a_date,
                                                String a_json) 
    {
        ArrayList<SBTracker> sbTrackerArrayList = new ArrayList<SBTracker>();

        try {
            JSONArray jsonArray = new JSONArray(a_json);
            for (int i = 0; i < jsonArray.length(); i++) {
                SBTracker sbTracker = SBTracker.parseTracker(a_context,
                        a_date,
                        jsonArray.getJSONObject(i).toString()
                );
                sbTrackerArrayList.add(sbTracker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sbTrackerArrayList.toArray(new SBTracker[sbTrackerArrayList.size()]);
    }

    /**
     * Fills one tracker from a JSON object, taking the date from the argument, then upserts it.
     * Unparsable text returns the defaults without saving.
     */
    public static SBTracker parseTracker(Context a_context, 
                                         double a_date, 
                                         String a_json) 
    {
        SBTracker sbTracker = new SBTracker();

        try {
            JSONObject jsonObject = new JSONObject(a_json);

            sbTracker.tracker_date = a_date;
            sbTracker.tracker_id = SBJSONUtils.getString(jsonObject, "tracker_id");
            sbTracker.integration_timestamp = SBJSONUtils.getLong(jsonObject, "integration_timestamp");
            sbTracker.is_default = SBJSONUtils.getBoolean(jsonObject, "is_default");
            sbTracker.integration_link = SBJSONUtils.getString(jsonObject, "integration_link");
            
            SBTracker.doSaveToDB(a_context, sbTracker);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sbTracker;
    }

    /**
     * Upserts by the date string and tracker id: a matching row is updated, otherwise a new one is
     * inserted. is_default is stored as 1 or 0 and the timestamp as text, matching how
     * getTrackerParam reads them back.
     */
    public static void doSaveToDB(Context a_context, SBTracker a_sbTracker) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(a_context);
        SQLiteDatabase sqLiteDatabase = dbsbClass.getWritableDatabase();
        String whereClause = "date = ? and tracker_id = ?";
        String date = SBDateUtils.doubleToString(a_sbTracker.tracker_date);
        String[] whereArgs = {date, a_sbTracker.tracker_id};
        
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", date);
        contentValues.put("tracker_id", a_sbTracker.tracker_id);
        contentValues.put("integration_timestamp", Long.toString(a_sbTracker.integration_timestamp));
        contentValues.put("is_default", a_sbTracker.is_default ? 1 : 0);
        contentValues.put("integration_link", a_sbTracker.integration_link);

        Cursor cursor = sqLiteDatabase.query("TTracker", null, whereClause, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            sqLiteDatabase.insert("TTracker", null, contentValues);
        } else {
            sqLiteDatabase.update("TTracker", contentValues, whereClause, whereArgs);
        }

        cursor.close();
        dbsbClass.close();
    }
    
    public static SBTracker[] getTracker(
            Context a_context) 
    {
        return getTrackerParam(a_context, null, null);
    }

    /**
     * Converts the date with the same SBDateUtils call used on save, so a lookup matches only
     * dates that convert to the identical string.
     */
    public static SBTracker[] getTracker(
            Context a_context, 
            double a_date) 
    {
        String whereClause = "date = ?";
        String[] whereArgs = {SBDateUtils.doubleToString(a_date)};
        return getTrackerParam(a_context, whereClause, whereArgs);
    }
    
    /**
     * Returns every matching row as a new object, or an empty array when none match. Rows come in
     * no set order, since the query passes no ordering.
     */
    private static SBTracker[] getTrackerParam(
            Context a_context, 
            String a_whereClause, 
            String[] a_whereArgs) 
    {
        ArrayList<SBTracker> sbTrackerArrayList = new ArrayList<SBTracker>();
        DBSBClass dbsbClass = DBSBClass.getInstanse(a_context);
        SQLiteDatabase sqLiteDatabase = dbsbClass.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("TTracker", null, a_whereClause, a_whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                SBTracker sbTracker = new SBTracker();
                
                sbTracker.tracker_date =  SBDateUtils.stringToDouble(cursor.getString(cursor.getColumnIndex("date")));
                sbTracker.tracker_id =  cursor.getString(cursor.getColumnIndex("tracker_id"));
                // Long.parseLong throws NumberFormatException if the stored text is null or not a
                // whole number.
                sbTracker.integration_timestamp =  Long.parseLong(cursor.getString(cursor.getColumnIndex("integration_timestamp")));
                // Any stored value other than 1 reads as false.
                sbTracker.is_default =  cursor.getInt(cursor.getColumnIndex("is_default")) == 1;
                sbTracker.integration_link =  cursor.getString(cursor.getColumnIndex("integration_link"));
                
                sbTrackerArrayList.add(sbTracker);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbsbClass.close();
        return sbTrackerArrayList.toArray(new SBTracker[sbTrackerArrayList.size()]);
    }
}
