/*
 * Moves recipe direction records between a JSON response, the SQLite table TRecipeDirection and
 * plain objects identified by a recipe id and an index. Parsing builds one object per JSON
 * element, stamps it with the caller's recipe id and saves it at once, so a parse also writes to
 * the database. Reads run a query with an optional where clause and copy each cursor row into a
 * new object. Most operations come in pairs: the Context overload gets a writable database from
 * DBSBClass, delegates to the SQLiteDatabase overload and then calls close on the helper, while
 * the SQLiteDatabase overload uses a database the caller already holds.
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
 * Serializable holder for one direction row; the defaults of 0 and an empty string are what
 * callers see when no stored row matches.
 */
public class SBRecipeDirection implements Serializable {
    public int recipe_id = 0;
    public int index = 0;
    public String ingredient = "";

    public SBRecipeDirection () {}

    /**
     * Copies index and ingredient from the first stored row for recipe_id; with no rows only
     * recipe_id is set. The query has no ORDER BY, so which row counts as first follows the
     * database's return order.
     */
    public SBRecipeDirection (Context context, int recipe_id) {
        SBRecipeDirection[] sbRecipeDirections = SBRecipeDirection.getRecipeDirection(context,
                recipe_id);
        if (sbRecipeDirections.length == 0) {
            this.recipe_id = recipe_id;
        } else {
            this.recipe_id = recipe_id;
            this.index = sbRecipeDirections[0].index;
            this.ingredient = sbRecipeDirections[0].ingredient;
        }
    }

    /**
     * Same lookup as the Context constructor, but it reads through a database the caller has
     * already opened.
     */
    public SBRecipeDirection (SQLiteDatabase db, int recipe_id) {
        SBRecipeDirection[] sbRecipeDirections = SBRecipeDirection.getRecipeDirection(db,
                recipe_id);
        if (sbRecipeDirections.length == 0) {
            this.recipe_id = recipe_id;
        } else {
            this.recipe_id = recipe_id;
            this.index = sbRecipeDirections[0].index;
            this.ingredient = sbRecipeDirections[0].ingredient;
        }
    }

    /**
     * Each array element is turned back into a string and handed to parseRecipeDirection, which
     * also saves it. A JSONException stops the loop and keeps what was parsed so far: for a
     * three-element array whose second element is not an object, the result holds one direction.
     */
    public static SBRecipeDirection[] parseRecipeDirectionArray(Context context, int recipe_id, String response) {
        ArrayList<SBRecipeDirection> result = new ArrayList<SBRecipeDirection>();
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i ++) {
                SBRecipeDirection item = SBRecipeDirection.parseRecipeDirection(context,
                        recipe_id, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBRecipeDirection[result.size()]);
    }

    /**
     * Same loop as the Context overload, but every element is saved through the given database.
     */
    public static SBRecipeDirection[] parseRecipeDirectionArray(SQLiteDatabase db, int recipe_id, String response) {
        ArrayList<SBRecipeDirection> result = new ArrayList<SBRecipeDirection>();
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i ++) {
                SBRecipeDirection item = SBRecipeDirection.parseRecipeDirection(db, recipe_id,
                        jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBRecipeDirection[result.size()]);
    }

    /**
     * recipe_id comes from the caller, not from the JSON. If the response is not a JSON object,
     * the exception is printed and an unsaved object with recipe_id 0, index 0 and an empty
     * ingredient is returned.
     */
    public static SBRecipeDirection parseRecipeDirection(Context context, int recipe_id, String response) {
        SBRecipeDirection result = new SBRecipeDirection();
        try {
            JSONObject js = new JSONObject(response);
            result.recipe_id                = recipe_id;
            result.index                    = SBJSONUtils.getInt(js, "index");
            result.ingredient               = SBJSONUtils.getString(js, "ingredient");
            // The save sits inside the try, so it runs only after the object string has parsed.
            SBRecipeDirection.doSaveToDB(context, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static SBRecipeDirection parseRecipeDirection(SQLiteDatabase db, int recipe_id, String response) {
        SBRecipeDirection result = new SBRecipeDirection();
        try {
            JSONObject js = new JSONObject(response);
            result.recipe_id                = recipe_id;
            result.index                    = SBJSONUtils.getInt(js, "index");
            result.ingredient               = SBJSONUtils.getString(js, "ingredient");
            SBRecipeDirection.doSaveToDB(db, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * function for save SBRecipeDirection to Database
     */
    public static void doSaveToDB (Context context, SBRecipeDirection sbRecipeDirection) {
        // Opens the database only for this one save and calls close on the helper once the save
        // returns.
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db   = dbsbClass.getWritableDatabase();
        SBRecipeDirection.doSaveToDB(db, sbRecipeDirection);
        dbsbClass.close();
    }

    /**
     * function for save SBRecipeDirection to Database
     */
    public static void doSaveToDB (SQLiteDatabase db, SBRecipeDirection sbRecipeDirection) {
        // Upsert keyed on the pair (recipe_id, recipedirection_index). Saving recipe 5 with index
        // 2 twice leaves one row, and the second call overwrites its ingredient.
        String selection    = "recipe_id = ? and recipedirection_index = ?";
        String[] selections = {String.valueOf(sbRecipeDirection.recipe_id), String.valueOf(sbRecipeDirection.index)};

        ContentValues cv = new ContentValues();
        cv.put("recipe_id",                 sbRecipeDirection.recipe_id);
        cv.put("recipedirection_index",     sbRecipeDirection.index);
        cv.put("ingredient",                sbRecipeDirection.ingredient);

        // The cursor is used only for its row count: zero means insert, otherwise update every row
        // matching the pair.
        Cursor c = db.query("TRecipeDirection", null, selection, selections, null, null, null);
        if (c.getCount() == 0) {
            db.insert("TRecipeDirection", null, cv);
        } else {
            db.update("TRecipeDirection", cv, selection, selections);
        }
        c.close();
    }

    // this function define all of getting recipe direction functions
    public static SBRecipeDirection[] getRecipeDirection (Context context) {
        // A null selection and null arguments make the query return every row in the table.
        return SBRecipeDirection.getRecipeDirectionParam(
                context,
                null,
                null);
    }

    public static SBRecipeDirection[] getRecipeDirection (SQLiteDatabase db) {
        return SBRecipeDirection.getRecipeDirectionParam(
                db,
                null,
                null);
    }

    public static SBRecipeDirection[] getRecipeDirection (Context context,
                                                 int recipe_id) {
        // The id is bound as a string argument instead of being concatenated into the where
        // clause.
        return SBRecipeDirection.getRecipeDirectionParam(
                context,
                "recipe_id = ?",
                new String[] {String.valueOf(recipe_id)});
    }

    public static SBRecipeDirection[] getRecipeDirection (SQLiteDatabase db,
                                                 int recipe_id) {
        return SBRecipeDirection.getRecipeDirectionParam(
                db,
                "recipe_id = ?",
                new String[] {String.valueOf(recipe_id)});
    }

    /**
     * Opens a writable database for this read, runs the query overload, then calls close on the
     * helper before returning the array.
     */
    private static SBRecipeDirection[] getRecipeDirectionParam (Context context, String selection, String[] selections) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db   = dbsbClass.getWritableDatabase();
        SBRecipeDirection[] sbRecipeDirections = SBRecipeDirection.getRecipeDirectionParam(db, selection, selections);
        dbsbClass.close();
        return sbRecipeDirections;
    }

    private static SBRecipeDirection[] getRecipeDirectionParam (SQLiteDatabase db, String selection, String[] selections) {
        ArrayList<SBRecipeDirection> result = new ArrayList<SBRecipeDirection>();
        Cursor c = db.query("TRecipeDirection", null, selection, selections, null, null, null);
        // moveToFirst is false on an empty cursor, so no matches give an empty array, not null.
        if (c.moveToFirst()) {
            do {
                SBRecipeDirection sbRecipeDirection = new SBRecipeDirection();
                // Columns are looked up by name, so this code depends on the table's column names,
                // not on their order.
                sbRecipeDirection.recipe_id     = c.getInt(c.getColumnIndex("recipe_id"));
                sbRecipeDirection.index         = c.getInt(c.getColumnIndex("recipedirection_index"));
                sbRecipeDirection.ingredient    = c.getString(c.getColumnIndex("ingredient"));
                result.add(sbRecipeDirection);
            } while (c.moveToNext());
        }
        c.close();
        return result.toArray(new SBRecipeDirection[result.size()]);
    }
}
