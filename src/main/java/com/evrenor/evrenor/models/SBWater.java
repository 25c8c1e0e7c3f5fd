/*
 * Keeps one day's water target and intake in the SQLite table TWater, one row per date string from
 * SBDateUtils.doubleToString. Parsing a server array saves each item as it goes, and the Context
 * constructor and getWater read rows back. doSaveToDB and getWaterParam each open the DBSBClass
 * helper and close it before returning.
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

public class SBWater implements Serializable{
    public double dashboard_date;
    public int planned;
    public int value;

    public SBWater() {
        dashboard_date = 0.0;
        planned = 0;
        value = 0;
    }


        /**
         * Takes the first row stored for that date, or zeros when there is none. dashboard_date is
         * always the argument, not the value read back.
         */
        public SBWater(Context context, double date) {
        SBWater[] sbWaters = SBWater.getWater(context, date);
        if (sbWaters.length == 0){
            this.dashboard_date = date;
            this.planned = 0;
            this.value = 0;
        }else {
            this.dashboard_date = date;
            this.planned = sbWaters[0].planned;
            this.value = sbWaters[0].value;
        }

    }

    /**
     * Every element is saved under the same date. For [{"value":2},{"value":5}] the returned array
     * holds both items, but TWater ends with value 5 for that date. On a JSONException the catch
     * returns the items built before it.
     */
    public static SBWater[] parseWaterArray(Context context, double date, String response) {

        ArrayList<SBWater> result = new ArrayList<>();
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                SBWater item = parseWater(context, date, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBWater[result.size()]);
    }

    /**
     * Saves to TWater only after both fields are read. If parsing fails, the catch returns the
     * item as built so far, unsaved.
     */
    public static SBWater parseWater(Context context, double date, String response) {

        SBWater result = new SBWater();
        try {
            JSONObject js = new JSONObject(response);
            result.dashboard_date = date;
            result.planned = SBJSONUtils.getInt(js, "planned");
            result.value = SBJSONUtils.getInt(js, "value");
            doSaveToDB(context, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Upserts by date: a query finds rows matching the date string, then inserts when there are
     * none or updates all matching rows otherwise.
     */
    public static void doSaveToDB(Context context, SBWater sbWater) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        String selection = "date = ?";
        String sDate = SBDateUtils.doubleToString(sbWater.dashboard_date);
        String[] selections = {sDate};
        ContentValues cv = new ContentValues();
        cv.put("date", sDate);
        cv.put("planned", sbWater.planned);
        cv.put("value", sbWater.value);
        // Only the row count of this query is used; its columns are never read.
        Cursor c = db.query("TWater", null, selection, selections, null, null, null);
        if (c.getCount() == 0) {
            db.insert("TWater", null, cv);
        } else {
            db.update("TWater", cv, selection, selections);
        }
        c.close();
        dbsbClass.close();
    }

    /**
     * A null selection and null arguments return every row in TWater.
     */
    public static SBWater[] getWater(Context context) {
        return getWaterParam(context, null, null);
    }

    public static SBWater[] getWater(Context context, double date) {
        return getWaterParam(context, "date = ?",
                new String[]{SBDateUtils.doubleToString(date)});
    }

    /**
     * Queries through getWritableDatabase and converts each stored date string back to a double.
     * No match gives an empty array, never null.
     */
    private static SBWater[] getWaterParam(Context context, String selection, String[] selections) {
        ArrayList<SBWater> result = new ArrayList<>();
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        Cursor c = db.query("TWater", null, selection, selections, null, null, null);
        if (c.moveToFirst()) {
            do {
                SBWater sbWater = new SBWater();
                sbWater.dashboard_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("date")));
                sbWater.planned = c.getInt(c.getColumnIndex("planned"));
                sbWater.value = c.getInt(c.getColumnIndex("value"));
                result.add(sbWater);
            } while (c.moveToNext());
        }
        c.close();
        dbsbClass.close();
        return result.toArray(new SBWater[result.size()]);
    }
}
