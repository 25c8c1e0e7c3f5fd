/*
 * Stores one water amount per day in the SQLite table TWaterFragment, keyed by the date string
 * from SBDateUtils.doubleToString. It follows the same save-while-parsing and read-back pattern as
 * SBWater. Each parsed item is written at once, reads go through getWaterFragmentParam, and each
 * database call opens the DBSBClass helper and closes it before returning.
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

public class SBWaterFragment implements Serializable{
    public double water_date;
    /**
     * amount is a double, read with getDouble from JSON and from the cursor.
     */
    public double amount;

    public SBWaterFragment() {
        water_date = 0.0;
        amount = 0;
    }


        /**
         * Copies amount from the first row for that date, or 0 when the date has no row.
         * water_date always comes from the argument.
         */
        public SBWaterFragment(Context context, double date) {
        SBWaterFragment[] sbWaterFragments = SBWaterFragment.getWaterFragment(context, date);
        if (sbWaterFragments.length == 0){
            this.water_date = date;
            this.amount = 0;
        }else {
            this.water_date = date;
            this.amount = sbWaterFragments[0].amount;
        }

    }

    /**
     * All elements share the date argument, so each save replaces the same row. For
     * [{"amount":250},{"amount":300}] the result holds both items but the table keeps 300. A parse
     * failure stops the loop and returns what was built so far.
     */
    public static SBWaterFragment[] parseWaterFragmentArray(Context context, double date, String response) {

        ArrayList<SBWaterFragment> result = new ArrayList<>();
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                SBWaterFragment item = parseWaterFragment(context, date, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBWaterFragment[result.size()]);
    }

    /**
     * The database is written only after "amount" is read. On failure the catch returns the item
     * as built so far, unsaved.
     */
    public static SBWaterFragment parseWaterFragment(Context context, double date, String response) {

        SBWaterFragment result = new SBWaterFragment();
        try {
            JSONObject js = new JSONObject(response);
            result.water_date = date;
            result.amount = SBJSONUtils.getDouble(js, "amount");
            doSaveToDB(context, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up the date first, then inserts a row when none matches or updates the matching rows,
     * so each call inserts at most one row.
     */
    public static void doSaveToDB(Context context, SBWaterFragment sbWaterFragment) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        String selection = "date = ?";
        String sDate = SBDateUtils.doubleToString(sbWaterFragment.water_date);
        String[] selections = {sDate};
        ContentValues cv = new ContentValues();
        cv.put("date", sDate);
        cv.put("amount", sbWaterFragment.amount);
        Cursor c = db.query("TWaterFragment", null, selection, selections, null, null, null);
        if (c.getCount() == 0) {
            db.insert("TWaterFragment", null, cv);
        } else {
            db.update("TWaterFragment", cv, selection, selections);
        }
        c.close();
        dbsbClass.close();
    }

    /**
     * No filter: returns every stored row in TWaterFragment.
     */
    public static SBWaterFragment[] getWaterFragment(Context context) {
        return getWaterFragmentParam(context, null, null);
    }

    public static SBWaterFragment[] getWaterFragment(Context context, double date) {
        return getWaterFragmentParam(context, "date = ?",
                new String[]{SBDateUtils.doubleToString(date)});
    }

    /**
     * Walks the cursor from its first row, turning the stored date string back into a double.
     * Returns an empty array when nothing matches.
     */
    private static SBWaterFragment[] getWaterFragmentParam(Context context, String selection, String[] selections) {
        ArrayList<SBWaterFragment> result = new ArrayList<>();
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        Cursor c = db.query("TWaterFragment", null, selection, selections, null, null, null);
        if (c.moveToFirst()) {
            do {
                SBWaterFragment sbWaterFragment = new SBWaterFragment();
                sbWaterFragment.water_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("date")));
                sbWaterFragment.amount = c.getDouble(c.getColumnIndex("amount"));
                result.add(sbWaterFragment);
            } while (c.moveToNext());
        }
        c.close();
        dbsbClass.close();
        return result.toArray(new SBWaterFragment[result.size()]);
    }
}
