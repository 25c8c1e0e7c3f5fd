/*
 * Keeps one TCalendar row per date, each with three boolean flags. parseJSON reads a JSON object
 * and passes it to doSaveToDB, which looks up that date's row and updates it or inserts a new one,
 * so parsing the same date again overwrites it instead of adding a row. Dates are stored as text
 * from SBDateUtils.doubleToString and read back with stringToDouble, and lookups by date match
 * only when they use the same conversion. Flags are stored as 1 or 0.
 */
package com.evrenor.evrenor.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBJSONUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SBCalendar {
    public double date;
    public boolean is_food;
    public boolean is_training;
    public boolean is_measurement;

    public SBCalendar() {
        date = 0;
        is_food = false;
        is_measurement = false;
        is_training = false;
    }

    /**
     * Copies the first row for date d. When no row exists, date stays 0 rather than d, unlike the
     * SBCalories constructor, which keeps the requested date.
     */
    public SBCalendar(Context c, Double d) {
        SBCalendar[] sbCalendars = getCalendar(c, d);
        if (sbCalendars.length == 0) {
            date = 0;
            is_food = false;
            is_measurement = false;
            is_training = false;
        } else {
            date = sbCalendars[0].date;
            is_food = sbCalendars[0].is_food;
            is_measurement = sbCalendars[0].is_measurement;
            is_training = sbCalendars[0].is_training;
        }
    }

    /**
     * The object is returned even after a JSONException. In that case doSaveToDB is skipped, and
     * any fields not yet read keep their defaults.
     */
    public static SBCalendar parseJSON(Context c, String s) {
        SBCalendar sbCalendar = new SBCalendar();
        try {
            JSONObject js = new JSONObject(s);
            sbCalendar.date = SBJSONUtils.getDouble(js, "date");
            sbCalendar.is_food = SBJSONUtils.getBoolean(js, "is_food");
            sbCalendar.is_training = SBJSONUtils.getBoolean(js, "is_training");
            sbCalendar.is_measurement = SBJSONUtils.getBoolean(js, "is_measurement");

            doSaveToDB(c, sbCalendar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sbCalendar;
    }

    public static void doSaveToDB(Context c, SBCalendar sbCalendar) {
        DBSBClass db = DBSBClass.getInstanse(c);
        SQLiteDatabase sql = db.getWritableDatabase();

        // The same selection serves both the lookup and the update, so both refer to the row for
        // this date's text form.
        String selection = "date = ?";
        String[] selectionArgs = {SBDateUtils.doubleToString(sbCalendar.date)};

        ContentValues cv = new ContentValues();
        cv.put("date", SBDateUtils.doubleToString(sbCalendar.date));
        // Booleans are stored as 1 or 0 because getCalendarsParam tests for == 1, and any other
        // stored integer would read back as false.
        cv.put("is_food", sbCalendar.is_food ? 1 : 0);
        cv.put("is_training", sbCalendar.is_training ? 1 : 0);
        cv.put("is_measurement", sbCalendar.is_measurement ? 1 : 0);

        // The cursor is used only for its row count. The first save for a date inserts a row. A
        // second save for that date, say with is_food now true, updates the same row, so
        // getCalendar still returns a single row.
        Cursor cs = sql.query("TCalendar", null, selection, selectionArgs, null, null, null);
        if (cs.getCount() == 0) {
            sql.insert("TCalendar", null, cv);
        } else {
            sql.update("TCalendar", cv, selection, selectionArgs);
        }
        cs.close();
        db.close();
    }

    public static SBCalendar[] getCalendars(Context c) {
        return getCalendarsParam(c, null, null);
    }

    public static SBCalendar[] getCalendar(Context c, Double d) {
        return getCalendarsParam(c, "date = ?", new String[] {SBDateUtils.doubleToString(d)});
    }

    /**
     * Works like the other models' param readers: null selection returns every row, and the
     * returned array is empty rather than null when nothing matches.
     */
    private static SBCalendar[] getCalendarsParam(Context c, String s, String[] sa) {
        ArrayList<SBCalendar> al = new ArrayList<SBCalendar>();
        DBSBClass db = DBSBClass.getInstanse(c);
        SQLiteDatabase sql = db.getWritableDatabase();
        Cursor cs = sql.query("TCalendar", null, s, sa, null, null, null);
        if (cs.moveToFirst()) {
            do {
                SBCalendar sbCalendar = new SBCalendar();
                // Turns the stored text back into the double form that callers pass to
                // getCalendar.
                sbCalendar.date = SBDateUtils.stringToDouble(cs.getString(cs.getColumnIndex("date")));
                sbCalendar.is_training = (cs.getInt(cs.getColumnIndex("is_training")) == 1);
                sbCalendar.is_measurement = (cs.getInt(cs.getColumnIndex("is_measurement")) == 1);
                sbCalendar.is_food = (cs.getInt(cs.getColumnIndex("is_food")) == 1);
                al.add(sbCalendar);
            } while (cs.moveToNext());
        }
        cs.close();
        db.close();

        SBCalendar[] result = new SBCalendar[al.size()];
        result = al.toArray(result);
        return result;
    }
}
