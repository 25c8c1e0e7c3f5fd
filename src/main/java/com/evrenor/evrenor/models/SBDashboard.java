/*
 * Keeps one dashboard per day in the TDashboard table, with the day's date turned into text as the
 * key. parseDashboard reads a JSON string and hands each nested section to its own model's parser.
 * It then fills each field from that model and upserts the scalar fields through doSaveToDB.
 * getDashboardParam loads rows and rebuilds each row's nested sections from their models by the
 * same date. The (Context, date) constructor uses it to copy the first matching row, or falls back
 * to defaults when none exists.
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

public class SBDashboard implements Serializable {
    public double date = 0;
    public SBMealPlan meal_plan = null;
    public SBWorkout[] workout = null;
    public SBTrainingDays[] training_days = null;
    public String custom_activity = "";
    public SBWater water = null;
    public SBCalories[] calories = null;
    public String tracker = "";
    public double health_sync_timestamp = 0;
    public String last_measurement_date = "";
    /**
     * Epoch milliseconds, as the default built from System.currentTimeMillis() below shows; the
     * no-argument constructor leaves it at 0.
     */
    public long next_measurement_timestamp;


    public SBDashboard() {
    }


    /**
     * Reads stored rows for this date instead of parsing anything; when several rows share the
     * date only the first is copied, and nested sections are assigned by reference, not copied.
     */
    public SBDashboard(Context context, double date) {
        SBDashboard[] dashboards = getDashboard(context, date);

        if (dashboards.length == 0) {
            this.date = date;
            meal_plan = null;
            workout = null;
            training_days = null;
            custom_activity = "";
            water = null;
            calories = null;
            tracker = "";
            health_sync_timestamp = 0;
            last_measurement_date = "";
            // Fourteen days ahead: 3600 * 24 * 14 * 1000 = 1,209,600,000 ms, which still fits in
            // an int before it is added to the long time, so the product does not overflow.
            next_measurement_timestamp = System.currentTimeMillis() + 3600 * 24 * 14 * 1000;

        } else {
            this.date = dashboards[0].date;
            meal_plan = dashboards[0].meal_plan;
            workout = dashboards[0].workout;
            training_days = dashboards[0].training_days;
            custom_activity = dashboards[0].custom_activity;
            water = dashboards[0].water;
            calories = dashboards[0].calories;
            tracker = dashboards[0].tracker;
            health_sync_timestamp = dashboards[0].health_sync_timestamp;
            last_measurement_date = dashboards[0].last_measurement_date;
            next_measurement_timestamp = dashboards[0].next_measurement_timestamp;
        }
    }


    /**
     * The date comes from the caller, not from the JSON, and keys every nested parse and the save.
     * On a JSONException the fields set so far stay in the returned object, but doSaveToDB at the
     * end of the try is skipped, so no row is upserted.
     */
    public static SBDashboard parseDashboard(Context context, double date, String stringResult) {

        SBDashboard result = new SBDashboard();

        try {
            JSONObject js = new JSONObject(stringResult);

            result.date = date;

            JSONObject jsMealPlan = SBJSONUtils.getJSONObject(js, "meal_plan");

            if (jsMealPlan != null) {
                // Each nested parse runs before the call that fills the field, so the field is
                // built only after the parse has run; when meal_plan or water is absent no
                // clearing call is made, unlike the array sections below.
                SBMealPlan.parseMealPlan(context, date, jsMealPlan.toString());
                result.meal_plan = new SBMealPlan(context, date);

            } else {
                result.meal_plan = null;
            }

            JSONArray jsWorkout = SBJSONUtils.getJSONArray(js, "workout");

            if (jsWorkout != null) {

                SBWorkout.parseWorkoutArray(context, date, jsWorkout.toString());
                result.workout = SBWorkout.getWorkout(context, date);
            } else {
                // An absent workout array calls SBWorkout.doClearTable for this date before
                // nulling the field; training_days and calories follow the same pattern.
                SBWorkout.doClearTable(context, date);
                result.workout = null;
            }

            JSONArray jsTrainingDays = SBJSONUtils.getJSONArray(js, "training_days");

            if (jsTrainingDays != null) {

                SBTrainingDays.parseTrainingDaysArray(context, date, jsTrainingDays.toString());
                result.training_days = SBTrainingDays.getTrainingDays(context, date);
            } else {
                SBTrainingDays.doClearTable(context, date);
                result.training_days = null;

            }


            // custom_activity, tracker and last_measurement_date use SBJSONUtils.getString with no
            // default argument, while health_sync_timestamp passes 0 as its fallback.
            result.custom_activity = SBJSONUtils.getString(js, "custom_activity");

            JSONObject jsWater = SBJSONUtils.getJSONObject(js, "water");

            if (jsWater != null) {
                SBWater.parseWater(context, date, jsWater.toString());
                result.water = new SBWater(context, date);

            } else {
                result.water = null;
            }

            JSONArray jsCalories = SBJSONUtils.getJSONArray(js, "calories");

            if (jsCalories != null) {
                SBCalories.parseCaloriesArray(context, date, jsCalories.toString());
                result.calories = SBCalories.getCalories(context, date);

            } else {
                SBCalories.doClearTable(context, date);
                result.calories = null;

            }

            result.tracker = SBJSONUtils.getString(js, "tracker");

            result.health_sync_timestamp = SBJSONUtils.getDouble(js, "health_sync_timestamp", 0);

            result.last_measurement_date = SBJSONUtils.getString(js, "last_measurement_date");

            result.next_measurement_timestamp = SBJSONUtils.getLong(js, "next_measurement_timestamp");

            SBDashboard.doSaveToDB(context, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Upserts on date: it queries rows with the same date text, inserts when there are none and
     * otherwise updates every matching row with the same values. The date is converted once and
     * used both as the stored value and the where argument, so getDashboard(context, date) finds
     * the row when SBDateUtils.doubleToString gives the same text for the same double.
     */
    public static void doSaveToDB(Context context, SBDashboard dashboard) {

        DBSBClass dbsb = DBSBClass.getInstanse(context);
        SQLiteDatabase database = dbsb.getWritableDatabase();

        String where = "date = ?";

        String date = SBDateUtils.doubleToString(dashboard.date);

        String[] args = {date};

        ContentValues cv = new ContentValues();

        cv.put("date", date);

        // Of the nested sections only meal_plan is passed to its own save from here; workout,
        // training_days, water and calories have no column in this table.
        if (dashboard.meal_plan != null) {
            SBMealPlan.doSaveToDB(context, dashboard.meal_plan);

        }

        cv.put("custom_activity", dashboard.custom_activity);
        cv.put("tracker", dashboard.tracker);
        cv.put("health_sync_timestamp", dashboard.health_sync_timestamp);
        cv.put("last_measurement_date", dashboard.last_measurement_date);
        cv.put("next_measurement_timestamp", dashboard.next_measurement_timestamp);


        Cursor c = database.query("TDashboard", null, where, args, null, null, null);


        if (c.getCount() == 0) {
            database.insert("TDashboard", null, cv);
        } else {
            database.update("TDashboard", cv, where, args);

        }
        c.close();
        dbsb.close();
    }


    //====================== GETTER =====================//
    public static SBDashboard[] getDashboard(Context context) {
        // A null where and null args make SQLiteDatabase.query return every row of TDashboard.
        return getDashboardParam(context, null, null);
    }


    public static SBDashboard[] getDashboard(Context context, double date) {

        String where = "date = ?";
        String[] args = {SBDateUtils.doubleToString(date)};

        return getDashboardParam(context, where, args);
    }


    /**
     * Returns an empty array, never null, when no row matches. health_sync_timestamp is read as
     * text and parsed with SBDateUtils.stringToDouble, while next_measurement_timestamp is read
     * with getLong.
     */
    private static SBDashboard[] getDashboardParam(Context context, String where, String[] args) {
        ArrayList<SBDashboard> result = new ArrayList<SBDashboard>();

        DBSBClass dbsb = DBSBClass.getInstanse(context);
        SQLiteDatabase database = dbsb.getWritableDatabase();

        Cursor c = database.query("TDashboard", null, where, args, null, null, null);


        if (c.moveToFirst()) {
            do {

                SBDashboard item = new SBDashboard();

                // The date must be set first because every nested lookup below is keyed on
                // item.date.
                item.date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("date")));

                item.meal_plan = new SBMealPlan(context, item.date);
                item.workout = SBWorkout.getWorkout(context, item.date);
                item.training_days = SBTrainingDays.getTrainingDays(context, item.date);
                item.custom_activity = c.getString(c.getColumnIndex("custom_activity"));
                item.water = new SBWater(context, item.date);
                item.calories = SBCalories.getCalories(context, item.date);
                item.tracker = c.getString(c.getColumnIndex("tracker"));
                item.health_sync_timestamp = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("health_sync_timestamp")));
                item.last_measurement_date = c.getString(c.getColumnIndex("last_measurement_date"));
                item.next_measurement_timestamp = c.getLong(c.getColumnIndex("next_measurement_timestamp"));

                result.add(item);

            } while (c.moveToNext());
        }
        c.close();
        dbsb.close();

        return result.toArray(new SBDashboard[result.size()]);
    }
}
