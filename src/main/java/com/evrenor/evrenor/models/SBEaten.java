/*
 * Keeps one set of nutrition totals (cals, carbs, prots, fats) per food diary meal id, moving them
 * between JSON, the TEaten SQLite table and SBEaten objects. Parsing reads the four numbers from
 * JSON, stamps them with the meal id given by the caller and upserts the TEaten row for that id;
 * reading queries TEaten, optionally filtered by meal id. Each Context overload opens a writable
 * database through DBSBClass, delegates to the SQLiteDatabase overload and closes DBSBClass
 * afterwards.
 */
package com.evrenor.evrenor.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.utils.SBJSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SBEaten implements Serializable {
    // fooddiarymeal_id	cals carbs prots fats
    public int fooddiarymeal_id;
    public double cals;
    public double carbs;
    public double prots;
    public double fats;

    public SBEaten(){
        fooddiarymeal_id = 0;
        cals = 0.0;
        carbs = 0.0;
        prots = 0.0;
        fats = 0.0;
    }

    /**
     * Loads the totals for one meal id; when no row exists the object still carries the requested
     * id with all four values at 0.0, and when rows exist only the first is copied.
     */
    public SBEaten(Context context, int fooddiarymeal_id){
        SBEaten eatens[] = SBEaten.getEaten(context, fooddiarymeal_id);

        if (eatens.length == 0){
            this.fooddiarymeal_id = fooddiarymeal_id;
            cals = 0.0;
            carbs = 0.0;
            prots = 0.0;
            fats = 0.0;
        }
        else{
            this.fooddiarymeal_id = fooddiarymeal_id;
            cals = eatens[0].cals;
            carbs = eatens[0].carbs;
            prots = eatens[0].prots;
            fats = eatens[0].fats;
        }
    }
    /**
     * Same lookup against the caller's open database.
     */
    public SBEaten(SQLiteDatabase db, int fooddiarymeal_id){
        SBEaten eatens[] = SBEaten.getEaten(db, fooddiarymeal_id);

        if (eatens.length == 0){
            this.fooddiarymeal_id = fooddiarymeal_id;
            cals = 0.0;
            carbs = 0.0;
            prots = 0.0;
            fats = 0.0;
        }
        else{
            this.fooddiarymeal_id = fooddiarymeal_id;
            cals = eatens[0].cals;
            carbs = eatens[0].carbs;
            prots = eatens[0].prots;
            fats = eatens[0].fats;
        }
    }

    /**
     * Clears the TEaten rows of one meal id through a database opened from the context, then
     * closes DBSBClass.
     */
    private static void doClearTable(Context context, int fooddairymeal_id){
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        doClearTable(db, fooddairymeal_id);

        dbsbClass.close();
    }

    /**
     * Builds a where clause on fooddiarymeal_id and leaves the deletion itself to
     * DBSBClass.doClearTable.
     */
    private static void doClearTable(SQLiteDatabase db, int fooddairymeal_id){
        String whereClause = "fooddiarymeal_id = ?";
        String whileArgs[] = {String.valueOf(fooddairymeal_id)};

        DBSBClass.doClearTable(db, "TEaten", whereClause, whileArgs);
    }

    /**
     * No filter, so every TEaten row is returned.
     */
    public static SBEaten[] getEaten(Context context){
        return getEatenParam(context, null, null);
    }

    public static SBEaten[] getEaten(SQLiteDatabase db){
        return getEatenParam(db, null, null);
    }

    /**
     * Returns an array; it is empty when the meal has no stored totals.
     */
    public static SBEaten[] getEaten(Context context, int fooddiarymeal_id){
        String selection = "fooddiarymeal_id = ?";
        String[] selections = new String[]{String.valueOf(fooddiarymeal_id)};
        return getEatenParam(context, selection, selections);

    }

    public static SBEaten[] getEaten(SQLiteDatabase db, int fooddiarymeal_id){
        String selection = "fooddiarymeal_id = ?";
        String[] selections = new String[]{String.valueOf(fooddiarymeal_id)};
        return getEatenParam(db, selection, selections);

    }

    /**
     * Reads through a writable database and closes DBSBClass once the rows are copied into
     * objects.
     */
    private static SBEaten[] getEatenParam(Context context, String selection, String[] selections){
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        SBEaten result[] = getEatenParam(db, selection, selections);

        dbsbClass.close();

        return result;
    }

    /**
     * Copies each cursor row into a new SBEaten, reading the four totals as doubles; no rows gives
     * an empty array, not null.
     */
    private static SBEaten[] getEatenParam(SQLiteDatabase db, String selection, String[] selections){
        ArrayList<SBEaten> result = new ArrayList<SBEaten>();

        Cursor c = db.query("TEaten", null, selection, selections, null, null, null);
        if (c.moveToFirst()) {
            do {
                SBEaten eaten = new SBEaten();
                eaten.fooddiarymeal_id = c.getInt(c.getColumnIndex("fooddiarymeal_id"));
                eaten.cals = c.getDouble(c.getColumnIndex("cals"));
                eaten.carbs = c.getDouble(c.getColumnIndex("carbs"));
                eaten.prots = c.getDouble(c.getColumnIndex("prots"));
                eaten.fats = c.getDouble(c.getColumnIndex("fats"));

                result.add(eaten);
            } while (c.moveToNext());
        }
        c.close();

        return result.toArray(new SBEaten[result.size()]);
    }

    /**
     * Every element is stamped with the same meal id and saved under it, so each save after the
     * first updates that same row: for a two-element array with cals 100 then 250 the returned
     * array holds both, while TEaten keeps 250. A response that is not a JSON array returns an
     * empty array.
     */
    public static SBEaten[] parseEatenArray(Context context, int fooddairymeal_id, String response){
        ArrayList<SBEaten> result = new ArrayList<>();
        SBEaten eatenItem = null;
        JSONArray jsArr = null;
        JSONObject jsItem = null;

        try {
            jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++){
                jsItem = jsArr.getJSONObject(i);
                eatenItem = SBEaten.parseEaten(context, fooddairymeal_id, jsItem.toString());
                result.add(eatenItem);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBEaten[result.size()]);
    }

    /**
     * Same as the Context form, but every save goes through the caller's db.
     */
    public static SBEaten[] parseEatenArray(SQLiteDatabase db, int fooddairymeal_id, String response){
        ArrayList<SBEaten> result = new ArrayList<>();
        SBEaten eatenItem = null;
        JSONArray jsArr = null;
        JSONObject jsItem = null;

        try {
            jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++){
                jsItem = jsArr.getJSONObject(i);
                eatenItem = SBEaten.parseEaten(db, fooddairymeal_id, jsItem.toString());
                result.add(eatenItem);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBEaten[result.size()]);
    }

    /**
     * The meal id comes from the parameter, not from the JSON; on a JSONException the save is
     * skipped and the partly filled object is returned.
     */
    public static SBEaten parseEaten(Context context, int fooddairymeal_id, String response){
        SBEaten result = new SBEaten();
        JSONObject js = null;
        try {
            js = new JSONObject(response);
            result.fooddiarymeal_id = fooddairymeal_id;
            result.cals = SBJSONUtils.getDouble(js, "cals");
            result.carbs = SBJSONUtils.getDouble(js, "carbs");
            result.prots = SBJSONUtils.getDouble(js, "prots");
            result.fats = SBJSONUtils.getDouble(js, "fats");

            // Saved as soon as the four values are read, so a successful parse also writes TEaten.
            doSaveToDB(context, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same as the Context form, but writes through the caller's db.
     */
    public static SBEaten parseEaten(SQLiteDatabase db, int fooddairymeal_id, String response){
        SBEaten result = new SBEaten();
        JSONObject js = null;
        try {
            js = new JSONObject(response);
            result.fooddiarymeal_id = fooddairymeal_id;
            result.cals = SBJSONUtils.getDouble(js, "cals");
            result.carbs = SBJSONUtils.getDouble(js, "carbs");
            result.prots = SBJSONUtils.getDouble(js, "prots");
            result.fats = SBJSONUtils.getDouble(js, "fats");

            doSaveToDB(db, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Opens and closes a database for a single save; callers saving many entries can use the
     * SQLiteDatabase overload with one open handle.
     */
    public static void doSaveToDB(Context context, SBEaten eaten){
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        doSaveToDB(db, eaten);

        dbsbClass.close();
    }

    /**
     * Upserts keyed on fooddiarymeal_id: rows with that id are counted, then the values are
     * inserted if there are none or written over every matching row otherwise.
     */
    public static void doSaveToDB(SQLiteDatabase db, SBEaten eaten){
        String selection = "fooddiarymeal_id = ?";
        String[] selections = new String[]{String.valueOf(eaten.fooddiarymeal_id)};

        ContentValues cv = new ContentValues();
        cv.put("fooddiarymeal_id", eaten.fooddiarymeal_id);
        cv.put("cals", eaten.cals);
        cv.put("carbs", eaten.carbs);
        cv.put("prots", eaten.prots);
        cv.put("fats", eaten.fats);

        Cursor c = db.query("TEaten", null, selection, selections, null, null, null);
        if(c.getCount() == 0){
            db.insert("TEaten", null, cv);
        }
        else{
            db.update("TEaten", cv, selection, selections);
        }
        c.close();
    }
}
