/*
 * Moves sport-course records between JSON responses, this object and the TSportCourse SQLite
 * table, where each row is keyed by a date string plus an id. Nearly every operation has two
 * overloads: one taking a Context, which opens the database through DBSBClass.getInstanse and
 * closes it afterwards, and one taking an open SQLiteDatabase that it leaves open for the caller.
 * Parsing a JSON array first deletes that date's rows, then parses each element and upserts it
 * through doSaveToDB, so the stored rows for the date follow the latest response. Reads go through
 * getSportCourseParam, which builds one object per row, and the date constructors keep only the
 * first row returned. Dates are turned into text with SBDateUtils both for the stored column and
 * for query arguments.
 */
package com.evrenor.evrenor.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBImageUtils;
import com.evrenor.evrenor.utils.SBJSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SBSportCourse implements Serializable {
    public int sportcourse_id;
    /**
     * Stored as the text from SBDateUtils.doubleToString, so a "date = ?" match needs the same
     * value to convert to the same string on save and on query.
     */
    public double sportcourse_date;
    public String sportcourse_name;
    public double sportcourse_time;
    public String sportcourse_icon;
    public String image_path;
    public int weight;
    public double goal;
    public double burned;

    /**
     * parseSportCourse starts from this object, so any field not reached before a JSONException
     * keeps these zero or empty values.
     */
    public SBSportCourse() {
        this.sportcourse_id = 0;
        this.sportcourse_date = 0;
        this.sportcourse_name = "";
        this.sportcourse_time = 0;
        this.sportcourse_icon = "";
        this.image_path = "";
        this.weight = 0;
        this.goal = 0;
        this.burned = 0;
    }

    /**
     * Loads the first stored row for the date, or builds an empty course with id 0 for that date
     * when there is none. No ordering is requested, so with several rows the one kept is whichever
     * the query returns first; the date always comes from the argument.
     */
    public SBSportCourse(Context context, double date) {
        SBSportCourse[] sbSportCourses = getSportCourse(context, date);
        if (sbSportCourses.length == 0) {
            this.sportcourse_id = 0;
            this.sportcourse_date = date;
            this.sportcourse_name = "";
            this.sportcourse_time = 0;
            this.sportcourse_icon = "";
            this.image_path = "";
            this.weight = 0;
            this.goal = 0;
            this.burned = 0;
        } else {
            this.sportcourse_id = sbSportCourses[0].sportcourse_id;
            this.sportcourse_date = date;
            this.sportcourse_name = sbSportCourses[0].sportcourse_name;
            this.sportcourse_time = sbSportCourses[0].sportcourse_time;
            this.sportcourse_icon = sbSportCourses[0].sportcourse_icon;
            this.image_path = sbSportCourses[0].image_path;
            this.weight = sbSportCourses[0].weight;
            this.goal = sbSportCourses[0].goal;
            this.burned = sbSportCourses[0].burned;
        }
    }

    /**
     * Same lookup as the Context constructor, but on the caller's open database, which is not
     * closed here.
     */
    public SBSportCourse(SQLiteDatabase db, double date) {
        SBSportCourse[] sbSportCourses = getSportCourse(db, date);
        if (sbSportCourses.length == 0) {
            this.sportcourse_id = 0;
            this.sportcourse_date = date;
            this.sportcourse_name = "";
            this.sportcourse_time = 0;
            this.sportcourse_icon = "";
            this.image_path = "";
            this.weight = 0;
            this.goal = 0;
            this.burned = 0;
        } else {
            this.sportcourse_id = sbSportCourses[0].sportcourse_id;
            this.sportcourse_date = date;
            this.sportcourse_name = sbSportCourses[0].sportcourse_name;
            this.sportcourse_time = sbSportCourses[0].sportcourse_time;
            this.sportcourse_icon = sbSportCourses[0].sportcourse_icon;
            this.image_path = sbSportCourses[0].image_path;
            this.weight = sbSportCourses[0].weight;
            this.goal = sbSportCourses[0].goal;
            this.burned = sbSportCourses[0].burned;
        }
    }

    /**
     * The date's rows are cleared once, then each element goes through parseSportCourse and is saved.
     * On a JSONException the elements parsed so far are returned, and the result is empty if the
     * top-level array is malformed.
     */
    public static SBSportCourse[] parseSportCourseArray(Context context, double date, String response) {
        // The delete runs before the try, so a malformed response still removes the date's stored
        // rows and then returns an empty array.
        doClearTable(context, date);
        ArrayList<SBSportCourse> result = new ArrayList<>();
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i ++) {
                // Each element is turned back into a string and parsed again by parseSportCourse,
                // which also writes it, so elements are saved one by one as they are read.
                SBSportCourse item = parseSportCourse(context, date, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBSportCourse[result.size()]);
    }

    /**
     * Same steps as the Context overload on the caller's database; no transaction is opened here,
     * so if parsing stops partway the delete and the earlier saves remain.
     */
    public static SBSportCourse[] parseSportCourseArray(SQLiteDatabase db, double date, String response) {
        doClearTable(db, date);
        ArrayList<SBSportCourse> result = new ArrayList<>();
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i ++) {
                SBSportCourse item = parseSportCourse(db, date, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBSportCourse[result.size()]);
    }

    public static void doClearTable(Context context, double date) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        // The date is compared as the string from doubleToString, the same form doSaveToDB writes
        // into the date column.
        DBSBClass.doClearTable(db, "TSportCourse", "date = ?", new String[] { SBDateUtils.doubleToString(date) });
        dbsbClass.close();
    }

    public static void doClearTable(SQLiteDatabase db, double date) {
        DBSBClass.doClearTable(db, "TSportCourse", "date = ?", new String[] { SBDateUtils.doubleToString(date) });
    }

    public static SBSportCourse parseSportCourse(Context context, double date, String response) {
        SBSportCourse result = new SBSportCourse();
        try {
            // The course date comes from the argument, not from the JSON, so all elements of one
            // response share it.
            JSONObject js = new JSONObject(response);
            result.sportcourse_date = date;
            result.sportcourse_id = SBJSONUtils.getInt(js, "id");
            result.sportcourse_name = SBJSONUtils.getString(js, "name");
            result.sportcourse_time = SBJSONUtils.getDouble(js, "time");
            // Icon and image path are expanded to full URLs before saving, so the table stores the
            // expanded form and reads return it unchanged.
            result.sportcourse_icon = SBImageUtils.getFullImageUrl(SBJSONUtils.getString(js, "icon"));
            result.image_path = SBImageUtils.getFullImageUrl(SBJSONUtils.getString(js, "image_path"));
            result.weight = SBJSONUtils.getInt(js, "weight");
            result.goal = SBJSONUtils.getDouble(js, "goal");
            result.burned = SBJSONUtils.getDouble(js, "burned");
            // Reached only when every field parsed; after a JSONException the partly filled object
            // is still returned but is never saved.
            doSaveToDB(context, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static SBSportCourse parseSportCourse(SQLiteDatabase db, double date, String response) {
        SBSportCourse result = new SBSportCourse();
        try {
            JSONObject js = new JSONObject(response);
            result.sportcourse_date = date;
            result.sportcourse_id = SBJSONUtils.getInt(js, "id");
            result.sportcourse_name = SBJSONUtils.getString(js, "name");
            result.sportcourse_time = SBJSONUtils.getDouble(js, "time");
            result.sportcourse_icon = SBImageUtils.getFullImageUrl(SBJSONUtils.getString(js, "icon"));
            result.image_path = SBImageUtils.getFullImageUrl(SBJSONUtils.getString(js, "image_path"));
            result.weight = SBJSONUtils.getInt(js, "weight");
            result.goal = SBJSONUtils.getDouble(js, "goal");
            result.burned = SBJSONUtils.getDouble(js, "burned");
            doSaveToDB(db, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Opens the helper for a single upsert and closes it again, so calling this in a loop reopens
     * the database each time.
     */
    public static void doSaveToDB(Context context, SBSportCourse sbSportCourse) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        doSaveToDB(db, sbSportCourse);
        dbsbClass.close();
    }

    public static void doSaveToDB(SQLiteDatabase db, SBSportCourse sbSportCourse) {
        // The date and id pair identifies a row, so one id can appear once per date.
        String selection = "date = ? and id = ?";
        String sDate = SBDateUtils.doubleToString(sbSportCourse.sportcourse_date);
        String[] selections = new String[] { sDate, String.valueOf(sbSportCourse.sportcourse_id) };
        ContentValues cv = new ContentValues();
        cv.put("date", sDate);
        cv.put("id", sbSportCourse.sportcourse_id);
        cv.put("name", sbSportCourse.sportcourse_name);
        cv.put("time", sbSportCourse.sportcourse_time);
        cv.put("icon", sbSportCourse.sportcourse_icon);
        cv.put("image_path", sbSportCourse.image_path);
        cv.put("weight", sbSportCourse.weight);
        cv.put("goal", sbSportCourse.goal);
        cv.put("burned", sbSportCourse.burned);
        // The cursor is used only for its row count to choose insert or update; saving id 5 for
        // the same date twice updates the first row instead of adding a second.
        Cursor c = db.query("TSportCourse", null, selection, selections, null, null, null);
        if (c.getCount() == 0) {
            db.insert("TSportCourse", null, cv);
        } else {
            db.update("TSportCourse", cv, selection, selections);
        }
        c.close();
    }

    /**
     * No selection is given, so this returns rows for every date.
     */
    public static SBSportCourse[] getSportCourse(Context context) {
        return getSportCourseParam(context, null, null);
    }

    public static SBSportCourse[] getSportCourse(Context context, double date) {
        return getSportCourseParam(context, "date = ?", new String[] { SBDateUtils.doubleToString(date) });
    }

    public static SBSportCourse[] getSportCourse(SQLiteDatabase db, double date) {
        return getSportCourseParam(db, "date = ?", new String[] { SBDateUtils.doubleToString(date) });
    }

    /**
     * Opens a writable database even though it only reads, and closes it once the array is built;
     * the returned objects hold copied values and need no open database.
     */
    private static SBSportCourse[] getSportCourseParam(Context context, String selection, String[] selections) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        SBSportCourse[] sbSportCourses = getSportCourseParam(db, selection, selections);
        dbsbClass.close();
        return sbSportCourses;
    }

    private static SBSportCourse[] getSportCourseParam(SQLiteDatabase db, String selection, String[] selections) {
        ArrayList<SBSportCourse> result = new ArrayList<>();
        Cursor c = db.query("TSportCourse", null, selection, selections, null, null, null);
        // With no matching rows moveToFirst is false and the result is an empty array, not null.
        if (c.moveToFirst()) {
            do {
                SBSportCourse sbSportCourse = new SBSportCourse();
                // The text date is read back with stringToDouble, the reverse of the conversion
                // used when saving.
                sbSportCourse.sportcourse_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("date")));
                // Column indexes are looked up by name for each row, so these names must match the
                // keys doSaveToDB puts into ContentValues.
                sbSportCourse.sportcourse_id = c.getInt(c.getColumnIndex("id"));
                sbSportCourse.sportcourse_name = c.getString(c.getColumnIndex("name"));
                sbSportCourse.sportcourse_time = c.getDouble(c.getColumnIndex("time"));
                sbSportCourse.sportcourse_icon = c.getString(c.getColumnIndex("icon"));
                sbSportCourse.image_path = c.getString(c.getColumnIndex("image_path"));
                sbSportCourse.weight = c.getInt(c.getColumnIndex("weight"));
                sbSportCourse.goal = c.getDouble(c.getColumnIndex("goal"));
                sbSportCourse.burned = c.getDouble(c.getColumnIndex("burned"));
                result.add(sbSportCourse);
            } while (c.moveToNext());
        }
        c.close();
        return result.toArray(new SBSportCourse[result.size()]);
    }
}
