/*
 * Caches the workouts of one day in the local SQLite table TWorkout and turns server JSON into
 * SBWorkout objects. parseWorkoutArray first deletes the rows for the given day, then parseWorkout
 * builds each item and inserts it through doSaveToDB, so a fresh response takes the place of that
 * day's cached rows. getWorkout reads rows back, for every day or for one day, and the date-taking
 * constructor copies the first row found for a day. Dates are held as seconds in dashboard_date
 * but stored through SBDateUtils as a year-month-day string, so all times within one local day
 * share the same rows. Each database method gets the helper from DBSBClass.getInstanse, opens a
 * writable database and closes the helper before returning.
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

public class SBWorkout implements Serializable {

    /**
     * Seconds since the epoch, since SBDateUtils multiplies by 1000 to get milliseconds; only its
     * local calendar day is written to the table, and values read back hold the start of that day.
     */
    public double   dashboard_date;
    public int      id;
    public String   workout_name;
    public int      workout_time;

    public SBWorkout () {
        this.dashboard_date = 0d;
        this.id = 0;
        this.workout_name = "";
        this.workout_time = 0;
    }

    /**
     * Copies the first stored row for the day of date; with no rows it keeps id 0 and an empty
     * name. In both cases dashboard_date keeps the passed value, not the day start read from the
     * table.
     */
    public SBWorkout (Context context, double date) {
        SBWorkout[] tempWorkoutArray = SBWorkout.getWorkout(context, date);
        if (tempWorkoutArray.length == 0) {
            this.dashboard_date = date;
            this.id = 0;
            this.workout_name = "";
            this.workout_time = 0;
        } else {
            this.dashboard_date = date;
            this.id = tempWorkoutArray[0].id;
            this.workout_name = tempWorkoutArray[0].workout_name;
            this.workout_time = tempWorkoutArray[0].workout_time;
        }
    }

    /**
     * Deletes every TWorkout row whose date column equals the day string of date, so any seconds
     * value within the same local day clears the same rows.
     */
    public static void doClearTable (Context context, double date) {
        DBSBClass tDBHelper = DBSBClass.getInstanse(context);
        SQLiteDatabase db = tDBHelper.getWritableDatabase();
        DBSBClass.doClearTable(db,
                "TWorkout",
                "date = ?",
                new String[]{SBDateUtils.doubleToString(date)});
        tDBHelper.close();
    }

    // Парсим массив JSON с тренировками
    public static SBWorkout[] parseWorkoutArray (Context context, double date, String response) {
        // The day's rows are deleted before parsing starts, so a malformed response still leaves
        // the day empty. If element i is not an object, the loop stops there and the items before
        // it stay saved and are returned.
        SBWorkout.doClearTable(context, date);
        ArrayList<SBWorkout> result = new ArrayList<SBWorkout>();
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                String objStr = jsArr.getJSONObject(i).toString();
                SBWorkout item = parseWorkout(context, date, objStr);
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty array, never null, comes back when response is not a JSON array.
        return result.toArray(new SBWorkout[result.size()]);
    }

    // Парсим тренировку JSON
    public static SBWorkout parseWorkout (Context context, double date, String response) {
        SBWorkout result = new SBWorkout();
        try {
            // Only this constructor can throw here, because SBJSONUtils catches its own errors;
            // when it throws, the default object is returned and nothing is saved.
            JSONObject js = new JSONObject(response);
            result.dashboard_date = date;
            // Missing or null keys fall back to SBJSONUtils defaults: id and time become -1, name
            // an empty string.
            result.id = SBJSONUtils.getInt(js, "id");
            result.workout_name = SBJSONUtils.getString(js, "name");
            result.workout_time = SBJSONUtils.getInt(js, "time");
            // Сохранение тренировки в базе
            SBWorkout.doSaveToDB(context, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses a plain insert with no delete first; parseWorkoutArray clears the day beforehand so
     * that a re-fetch replaces the old rows rather than adding to them.
     */
    public static void doSaveToDB (Context context, SBWorkout sbWorkout) {
        DBSBClass tempDBSBClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = tempDBSBClass.getWritableDatabase();

        // The date column holds the day string, not seconds, which is why lookups and deletes
        // match by whole day.
        String sDate = SBDateUtils.doubleToString(sbWorkout.dashboard_date);
        String[] selectionArgs = new String[] {sDate};

        ContentValues cv = new ContentValues();
        cv.put("date", sDate);
        cv.put("id", sbWorkout.id);
        cv.put("name", sbWorkout.workout_name);
        cv.put("time", sbWorkout.workout_time);

        db.insert("TWorkout", null, cv);

        tempDBSBClass.close();
    }

    public static SBWorkout[] getWorkout (Context context) {
        // A null selection and null arguments make the query return every row in the table.
        return getWorkoutParam(context, null, null);
    }

    public static SBWorkout[] getWorkout (Context context, double date) {
        return getWorkoutParam(context, "date = ?", new String[]{SBDateUtils.doubleToString(date)});
    }

    /**
     * Builds one SBWorkout per row in cursor order; no rows gives an empty array.
     */
    private static SBWorkout[] getWorkoutParam (Context context, String selection, String[] selectionArgs) {
        ArrayList<SBWorkout> result = new ArrayList<SBWorkout>();
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        Cursor cursor = db.query("TWorkout", null, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                SBWorkout sbWorkout = new SBWorkout();
                // The day string becomes the seconds of that day's local midnight, so a midday
                // value saved earlier reads back as the day's start; an unparsable string gives 0.
                sbWorkout.dashboard_date = SBDateUtils.stringToDouble(cursor.getString(cursor.getColumnIndex("date")));
                sbWorkout.id = cursor.getInt(cursor.getColumnIndex("id"));
                sbWorkout.workout_name = cursor.getString(cursor.getColumnIndex("name"));
                sbWorkout.workout_time = cursor.getInt(cursor.getColumnIndex("time"));
                result.add(sbWorkout);
            } while(cursor.moveToNext());
        }
        cursor.close();

        dbsbClass.close();

        return result.toArray(new SBWorkout[result.size()]);
    }
}
