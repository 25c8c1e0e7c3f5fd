/*
 * Stores calorie figures in TCalories under a dashboard date, and a date can hold several rows.
 * parseCaloriesArray deletes only date d's rows and then inserts one row per array element through
 * parseCalories, so refreshing one date leaves other dates alone. The date always comes from the
 * caller, never from the JSON. Reads go through getCaloriesParam, and the Context constructor
 * takes the first row for a date. planned, value and percent are read with getInt both from JSON
 * and from the cursor, even though the fields are doubles.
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

public class SBCalories implements Serializable {
    public double dashboard_date;
    public double planned;
    public double value;
    public double percent;
    public boolean is_fitness;

    public SBCalories() {
        dashboard_date = 0;
        planned = 0;
        value = 0;
        percent = 0;
        is_fitness = false;
    }

    /**
     * Sets dashboard_date to d even when no row exists, so the object carries the requested date
     * with zero figures.
     */
    public SBCalories(Context c, double d) {
        SBCalories[] sbCalories = getCalories(c, d);
        if (sbCalories.length == 0) {
            dashboard_date = d;
            planned = 0;
            value = 0;
            percent = 0;
            is_fitness = false;
        } else {
            dashboard_date = d;
            planned = sbCalories[0].planned;
            value = sbCalories[0].value;
            percent = sbCalories[0].percent;
            is_fitness = sbCalories[0].is_fitness;
        }
    }

    /**
     * The clear is limited to rows whose date text equals SBDateUtils.doubleToString(d).
     */
    public static void doClearTable(Context c, double d) {
        DBSBClass db = DBSBClass.getInstanse(c);
        SQLiteDatabase sql = db.getWritableDatabase();
        DBSBClass.doClearTable(sql, "TCalories", "date = ?", new String[] {SBDateUtils.doubleToString(d)});
        db.close();
    }

    public static SBCalories[] parseCaloriesArray(Context c, double d, String s) {
        // The clear runs before parsing, so a malformed string leaves date d with no rows and
        // returns an empty array. If a bad element appears partway through, the elements before it
        // are stored and returned, and the ones after it are dropped.
        doClearTable(c, d);
        ArrayList<SBCalories> al = new ArrayList<SBCalories>();

        try {
            JSONArray js = new JSONArray(s);
            for (int i = 0; i < js.length(); i++) {
                SBCalories sbCalories = parseCalories(c, d, js.getJSONObject(i).toString());
                al.add(sbCalories);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SBCalories[] result = new SBCalories[al.size()];
        result = al.toArray(result);
        return result;
    }

    public static SBCalories parseCalories(Context c, double d, String s) {
        SBCalories sbCalories = new SBCalories();

        try {
            JSONObject js = new JSONObject(s);
            // The date is set from the parameter d before any JSON is read, so every row from one
            // array shares the same date.
            sbCalories.dashboard_date = d;
            sbCalories.planned = SBJSONUtils.getInt(js, "planned");
            sbCalories.value = SBJSONUtils.getInt(js, "value");
            sbCalories.percent = SBJSONUtils.getInt(js, "percent");
            // Stored as 1 or 0 by doSaveToDB and read back as true only for 1.
            sbCalories.is_fitness = SBJSONUtils.getBoolean(js,"is_fitness");

            doSaveToDB(c, sbCalories);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sbCalories;
    }

    /**
     * Inserts without first looking for an existing row, unlike SBCalendar.doSaveToDB. Saving
     * twice for one date gives two rows, and getCalories(c, d) returns both.
     */
    public static void doSaveToDB(Context c, SBCalories sbCalories) {
        DBSBClass db = DBSBClass.getInstanse(c);
        SQLiteDatabase sql = db.getWritableDatabase();
        String[] selectionArgs = {SBDateUtils.doubleToString(sbCalories.dashboard_date)};

        ContentValues cv = new ContentValues();
        // The date is stored as text, so reads by date must format it the same way to match.
        cv.put("date", SBDateUtils.doubleToString(sbCalories.dashboard_date));
        cv.put("planned", sbCalories.planned);
        cv.put("value", sbCalories.value);
        cv.put("percent", sbCalories.percent);
        cv.put("is_fitness", sbCalories.is_fitness ? 1 : 0);
        sql.insert("TCalories", null, cv);

        db.close();
    }

    public static SBCalories[] getCalories(Context c) {
        return getCaloriesParam(c, null, null);
    }

    public static SBCalories[] getCalories(Context c, double d) {
        return getCaloriesParam(c, "date = ?", new String[] {SBDateUtils.doubleToString(d)});
    }

    /**
     * Passing null for both s and sa returns all rows for all dates. The query gives no ordering,
     * and the result is an empty array when nothing matches.
     */
    private static SBCalories[] getCaloriesParam(Context c, String s, String[] sa) {
        ArrayList<SBCalories> al = new ArrayList<SBCalories>();
        DBSBClass db = DBSBClass.getInstanse(c);
        SQLiteDatabase sql = db.getWritableDatabase();
        Cursor cs = sql.query("TCalories", null, s, sa, null, null, null);
        if (cs.moveToFirst()) {
            do {
                SBCalories sbCalories = new SBCalories();
                sbCalories.dashboard_date = SBDateUtils.stringToDouble(cs.getString(cs.getColumnIndex("date")));
                // Read with getInt to match how parseCalories reads these values from JSON.
                sbCalories.planned = cs.getInt(cs.getColumnIndex("planned"));
                sbCalories.value = cs.getInt(cs.getColumnIndex("value"));
                sbCalories.percent = cs.getInt(cs.getColumnIndex("percent"));
                sbCalories.is_fitness = (cs.getInt(cs.getColumnIndex("is_fitness")) == 1);
                al.add(sbCalories);
            } while (cs.moveToNext());
        }
        cs.close();
        db.close();

        SBCalories[] result = new SBCalories[al.size()];
        result = al.toArray(result);
        return result;
    }
}
