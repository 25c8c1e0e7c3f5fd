/*
 * Caches a list of food search results, each with an id, a name and an image, in the TFoodSearch
 * table and reads them back. Parsing a JSON array response always empties the whole table first,
 * then parses each element and inserts it as a new row, so the table holds only the latest
 * response. A response that fails to parse part-way keeps the rows inserted before the failure.
 * Every operation has a Context form that opens and closes the shared helper and a form that works
 * on an open SQLiteDatabase.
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

/**
 * Holder for one search result; the fields map to the id, name and image keys in JSON and to the
 * columns of the same names.
 */
public class SBFoodSearch implements Serializable {

    public int foodsearch_id;
    public String foodsearch_name;
    public String foodsearch_image;

    /**
     * Blank result with id 0 and empty strings; the parsers and the cursor reader fill it.
     */
    public SBFoodSearch() {
        super();

        foodsearch_id = 0;
        foodsearch_name = "";
        foodsearch_image = "";
    }

    /**
     * Takes the first cached result, or blank values when the table is empty.
     */
    public SBFoodSearch(Context context) {
        super();

        SBFoodSearch[] sbFoodSearch = getFoodSearch(context);

        if (sbFoodSearch.length == 0) {
            foodsearch_id = 0;
            foodsearch_name = "";
            foodsearch_image = "";
        } else {
            foodsearch_id = sbFoodSearch[0].foodsearch_id;
            foodsearch_name = sbFoodSearch[0].foodsearch_name;
            foodsearch_image = sbFoodSearch[0].foodsearch_image;
        }
    }

    /**
     * Same as the Context constructor, on a database the caller keeps open.
     */
    public SBFoodSearch(SQLiteDatabase db) {
        super();

        SBFoodSearch[] sbFoodSearch = getFoodSearch(db);

        if (sbFoodSearch.length == 0) {
            foodsearch_id = 0;
            foodsearch_name = "";
            foodsearch_image = "";
        } else {
            foodsearch_id = sbFoodSearch[0].foodsearch_id;
            foodsearch_name = sbFoodSearch[0].foodsearch_name;
            foodsearch_image = sbFoodSearch[0].foodsearch_image;
        }
    }


    /**
     * Opens the helper, empties the table and closes the helper.
     */
    private static void doClearTable(Context context) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        doClearTable(db);

        dbsbClass.close();
    }

    /**
     * A null where-clause with no arguments removes every row in the table.
     */
    private static void doClearTable(SQLiteDatabase db) {
        DBSBClass.doClearTable(db, "TFoodSearch", null, null);
    }


    /**
     * The table is emptied before the response is even parsed, so a malformed response leaves the
     * table empty and returns an empty array.
     */
    public static SBFoodSearch[] parseFoodSearchArray(Context context, String response) {
        doClearTable(context);

        ArrayList<SBFoodSearch> result = new ArrayList<>();

        JSONArray jsArr;
        try {
            jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                // Each element goes through the Context parser, which opens and closes the helper
                // again to insert that one row.
                SBFoodSearch onj = parseFoodSearch(context, jsArr.getJSONObject(i).toString());
                result.add(onj);
            }

        } catch (JSONException e) {
            // Elements parsed before the failing one stay saved and stay in the returned array.
            e.printStackTrace();
        }

        return result.toArray(new SBFoodSearch[result.size()]);
    }

    /**
     * Same flow as the Context form, with every insert going to the open database.
     */
    public static SBFoodSearch[] parseFoodSearchArray(SQLiteDatabase db, String response) {
        doClearTable(db);

        ArrayList<SBFoodSearch> result = new ArrayList<>();

        JSONArray jsArr;
        try {
            jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                SBFoodSearch onj = parseFoodSearch(db, jsArr.getJSONObject(i).toString());
                result.add(onj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBFoodSearch[result.size()]);
    }

    /**
     * Reads the id, name and image keys from one JSON object, inserts the result and returns it;
     * text that is not an object yields the blank defaults and no insert.
     */
    public static SBFoodSearch parseFoodSearch(Context context, String response) {
        SBFoodSearch result = new SBFoodSearch();

        JSONObject js;
        try {
            js = new JSONObject(response);

            result.foodsearch_id = SBJSONUtils.getInt(js, "id");
            result.foodsearch_name = SBJSONUtils.getString(js, "name");
            result.foodsearch_image = SBJSONUtils.getString(js, "image");

            doSaveToDB(context, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static SBFoodSearch parseFoodSearch(SQLiteDatabase db, String response) {
        SBFoodSearch result = new SBFoodSearch();

        JSONObject js;
        try {
            js = new JSONObject(response);

            result.foodsearch_id = SBJSONUtils.getInt(js, "id");
            result.foodsearch_name = SBJSONUtils.getString(js, "name");
            result.foodsearch_image = SBJSONUtils.getString(js, "image");

            doSaveToDB(db, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Opens the helper's writable database, inserts and closes the helper.
     */
    public static void doSaveToDB(Context context, SBFoodSearch sbFoodSearch) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        doSaveToDB(db, sbFoodSearch);

        dbsbClass.close();

    }

    /**
     * Plain insert with no check for an existing id, so saving the same result twice writes two
     * rows unless the table rejects it.
     */
    public static void doSaveToDB(SQLiteDatabase db, SBFoodSearch sbFoodSearch) {

        ContentValues cv = new ContentValues();
        cv.put("id", sbFoodSearch.foodsearch_id);
        cv.put("name", sbFoodSearch.foodsearch_name);
        cv.put("image", sbFoodSearch.foodsearch_image);

        db.insert("TFoodSearch", null, cv);
    }


    /**
     * Returns every cached result, in the order the query returns them.
     */
    public static SBFoodSearch[] getFoodSearch(Context context) {
        return getFoodSearchParam(context, null, null);
    }

    public static SBFoodSearch[] getFoodSearch(SQLiteDatabase db) {
        return getFoodSearchParam(db, null, null);
    }

    /**
     * Reads through the open database, then closes the helper once the rows are copied into
     * objects.
     */
    private static SBFoodSearch[] getFoodSearchParam(Context context, String selection, String[] selections) {

        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        SBFoodSearch[] sbFoodSearches  = getFoodSearchParam(db, selection, selections);

        dbsbClass.close();

        return sbFoodSearches;
    }

    private static SBFoodSearch[] getFoodSearchParam(SQLiteDatabase db, String selection, String[] selections) {

        ArrayList<SBFoodSearch> result = new ArrayList<>();

        SBFoodSearch sbFoodSearch;

        Cursor c = db.query("TFoodSearch", null, selection, selections, null, null, null);
        // An empty table skips the loop and returns an empty array; the cursor is closed in both
        // cases.
        if (c.moveToFirst()) {
            do {
                sbFoodSearch = new SBFoodSearch();

                sbFoodSearch.foodsearch_id = c.getInt(c.getColumnIndex("id"));
                sbFoodSearch.foodsearch_name = c.getString(c.getColumnIndex("name"));
                sbFoodSearch.foodsearch_image = c.getString(c.getColumnIndex("image"));

                result.add(sbFoodSearch);
            } while (c.moveToNext());
        }

        c.close();

        return result.toArray(new SBFoodSearch[result.size()]);
    }
}
