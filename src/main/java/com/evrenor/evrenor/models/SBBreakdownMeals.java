/*
 * Moves meal breakdown records between JSON text, the TBreakdownMeals table and plain objects.
 * parseBreakdownMealsArray clears the table before it hands each array element to
 * parseBreakdownMeals, which fills an object and inserts it as a new row. After a parse, the table
 * holds what that parse stored on top of a cleared table. Reads go through getBreakdownMealsParam,
 * which turns each matching row into an object, and the Context constructor copies the first of
 * them. Each database method gets the DBSBClass instance and closes it once its own work is done.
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

public class SBBreakdownMeals implements Serializable {
    public String breakdownmeals_name;
    public double calories;
    public double carbohydrates;
    public double proteins;
    public double fats;
    public String suggestion;

    public SBBreakdownMeals() {
        breakdownmeals_name = "";
        calories = 0;
        carbohydrates = 0;
        proteins = 0;
        fats = 0;
        suggestion = "";
    }

    /**
     * Copies the first row from an unfiltered read, and the query gives no sort order. With an
     * empty table every field gets the same value the no-argument constructor sets.
     */
    public SBBreakdownMeals(Context context) {
        SBBreakdownMeals[] sbBreakdownMeals = getBreakdownMeals(context);
        if (sbBreakdownMeals.length == 0) {
            breakdownmeals_name = "";
            calories = 0;
            carbohydrates = 0;
            proteins = 0;
            fats = 0;
            suggestion = "";
        } else {
            breakdownmeals_name = sbBreakdownMeals[0].breakdownmeals_name;
            calories = sbBreakdownMeals[0].calories;
            carbohydrates = sbBreakdownMeals[0].carbohydrates;
            proteins = sbBreakdownMeals[0].proteins;
            fats = sbBreakdownMeals[0].fats;
            suggestion = sbBreakdownMeals[0].suggestion;
        }
    }

    /**
     * Passes no selection and no arguments to DBSBClass.doClearTable, so the clear isn't limited
     * to a date, unlike SBCalories.doClearTable.
     */
    private static void doClearTable(Context c) {
        DBSBClass db = DBSBClass.getInstanse(c);
        DBSBClass.doClearTable(db.getWritableDatabase(), "TBreakdownMeals", null, null);
        db.close();
    }

    public static SBBreakdownMeals[] parseBreakdownMealsArray(Context c, String s) {
        // The table is cleared before the JSON is checked. A malformed string therefore still
        // leaves the table emptied, and the method returns an empty array. For "[{...},{...},5]"
        // the first two elements are saved and returned, and the third throws and ends the loop.
        doClearTable(c);
        ArrayList<SBBreakdownMeals> al = new ArrayList<SBBreakdownMeals>();
        try {
            JSONArray jsArr = new JSONArray(s);
            for(int i = 0; i < jsArr.length(); i++) {
                // Each element is turned back into text because parseBreakdownMeals takes a
                // string. That call also inserts the row, so this loop is what refills the table.
                SBBreakdownMeals sbBreakdownMeals = parseBreakdownMeals(c, jsArr.getJSONObject(i).toString());
                al.add(sbBreakdownMeals);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SBBreakdownMeals[] result = new SBBreakdownMeals[al.size()];
        result = al.toArray(result);
        return result;
    }

    /**
     * Starts from the no-argument defaults. On a JSONException the partly filled object is still
     * returned and doSaveToDB is skipped, so nothing is stored for it. The JSON key "name" fills
     * breakdownmeals_name.
     */
    public static SBBreakdownMeals parseBreakdownMeals(Context c, String s) {
        SBBreakdownMeals sbBreakdownMeals = new SBBreakdownMeals();
        try {
            JSONObject js = new JSONObject(s);
            sbBreakdownMeals.breakdownmeals_name = SBJSONUtils.getString(js, "name");
            sbBreakdownMeals.calories = SBJSONUtils.getDouble(js, "calories");
            sbBreakdownMeals.carbohydrates = SBJSONUtils.getDouble(js, "carbohydrates");
            sbBreakdownMeals.proteins = SBJSONUtils.getDouble(js, "proteins");
            sbBreakdownMeals.fats = SBJSONUtils.getDouble(js, "fats");
            sbBreakdownMeals.suggestion = SBJSONUtils.getString(js, "suggestion");

            // Runs only after all six fields are read. Each call inserts a new row without
            // checking for duplicates, so calling this outside parseBreakdownMealsArray adds to
            // whatever rows the last clear left.
            doSaveToDB(c, sbBreakdownMeals);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sbBreakdownMeals;
    }

    /**
     * Column names match the JSON keys, with breakdownmeals_name stored under "name".
     */
    public static void doSaveToDB(Context c, SBBreakdownMeals sbBreakdownMeals) {
        DBSBClass db = DBSBClass.getInstanse(c);
        SQLiteDatabase sql = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", sbBreakdownMeals.breakdownmeals_name);
        cv.put("calories", sbBreakdownMeals.calories);
        cv.put("carbohydrates", sbBreakdownMeals.carbohydrates);
        cv.put("proteins", sbBreakdownMeals.proteins);
        cv.put("fats", sbBreakdownMeals.fats);
        cv.put("suggestion", sbBreakdownMeals.suggestion);
        sql.insert("TBreakdownMeals", null, cv);
        db.close();
    }

    public static SBBreakdownMeals[] getBreakdownMeals(Context c) {
        return getBreakdownMealsParam(c, null, null);
    }

    /**
     * Selects rows whose "date" column equals the text SBDateUtils.doubleToString gives for id.
     */
    public static SBBreakdownMeals[] getBreakdownMeals(Context c, double id) {
        return getBreakdownMealsParam(c, "date = ?", new String[] {SBDateUtils.doubleToString(id)});
    }

    /**
     * s and sa go to the query as the selection and its arguments, and null for both returns every
     * row. The result is never null and is empty when no row matches.
     */
    private static SBBreakdownMeals[] getBreakdownMealsParam(Context c, String s, String[] sa) {
        ArrayList<SBBreakdownMeals> al = new ArrayList<SBBreakdownMeals>();
        DBSBClass db = DBSBClass.getInstanse(c);
        SQLiteDatabase sql = db.getWritableDatabase();
        Cursor cs = sql.query("TBreakdownMeals", null, s, sa, null, null, null);
        // moveToFirst returns false on an empty cursor, which skips the do-while so no row is read
        // from a cursor that has none.
        if (cs.moveToFirst()) {
            do {
                SBBreakdownMeals sbBreakdownMeals = new SBBreakdownMeals();
                sbBreakdownMeals.breakdownmeals_name = cs.getString(cs.getColumnIndex("name"));
                sbBreakdownMeals.calories = cs.getDouble(cs.getColumnIndex("calories"));
                sbBreakdownMeals.carbohydrates = cs.getDouble(cs.getColumnIndex("carbohydrates"));
                sbBreakdownMeals.proteins = cs.getDouble(cs.getColumnIndex("proteins"));
                sbBreakdownMeals.fats = cs.getDouble(cs.getColumnIndex("fats"));
                sbBreakdownMeals.suggestion = cs.getString(cs.getColumnIndex("suggestion"));
                al.add(sbBreakdownMeals);
            } while (cs.moveToNext());
        }
        cs.close();
        db.close();

        SBBreakdownMeals[] result = new SBBreakdownMeals[al.size()];
        result = al.toArray(result);
        return result;
    }
}
