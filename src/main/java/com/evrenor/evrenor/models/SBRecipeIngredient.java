/*
 * Moves recipe ingredient records between a JSON response, the SQLite table TRecipeIngredient and
 * plain objects identified by a recipe id and an index. Each parsed element takes the recipe id
 * passed by the caller and is saved as soon as it is built, so parsing also writes to storage.
 * Lookups query the table, optionally filtered by recipe id, and copy each row into a fresh
 * object. Nearly every operation has a Context overload, which gets a writable database from
 * DBSBClass, runs the SQLiteDatabase overload and then calls close on the helper, and an overload
 * that uses a database the caller supplies.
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
 * Serializable holder for one ingredient row; its defaults of 0 and an empty string remain when no
 * stored row is found.
 */
public class SBRecipeIngredient implements Serializable {
    public int recipe_id = 0;
    public int index = 0;
    public String ingredient = "";

    public SBRecipeIngredient () {}

    /**
     * Takes index and ingredient from the first row returned for recipe_id; when there is none,
     * only recipe_id is filled in. Without an ORDER BY, the chosen row depends on the database's
     * return order.
     */
    public SBRecipeIngredient (Context context, int recipe_id) {
        SBRecipeIngredient[] sbRecipeIngredients = SBRecipeIngredient.getRecipeIngredient(context,
                recipe_id);
        if (sbRecipeIngredients.length == 0) {
            this.recipe_id = recipe_id;
        } else {
            this.recipe_id = recipe_id;
            this.index = sbRecipeIngredients[0].index;
            this.ingredient = sbRecipeIngredients[0].ingredient;
        }
    }

    /**
     * Same lookup as the Context constructor, done on a database the caller already holds.
     */
    public SBRecipeIngredient (SQLiteDatabase db, int recipe_id) {
        SBRecipeIngredient[] sbRecipeIngredients = SBRecipeIngredient.getRecipeIngredient(db,
                recipe_id);
        if (sbRecipeIngredients.length == 0) {
            this.recipe_id = recipe_id;
        } else {
            this.recipe_id = recipe_id;
            this.index = sbRecipeIngredients[0].index;
            this.ingredient = sbRecipeIngredients[0].ingredient;
        }
    }

    /**
     * Every element is re-serialized and given to parseRecipeIngredient, which stores it as well.
     * A JSONException ends the loop, but the items built before it are still returned: for a
     * four-element array whose third element is not an object, the result has two ingredients.
     */
    public static SBRecipeIngredient[] parseRecipeIngredientArray(Context context, int recipe_id, String response) {
        ArrayList<SBRecipeIngredient> result = new ArrayList<SBRecipeIngredient>();
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i ++) {
                SBRecipeIngredient item = SBRecipeIngredient.parseRecipeIngredient(context, recipe_id,
                        jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBRecipeIngredient[result.size()]);
    }

    /**
     * Matches the Context overload, but each element is stored through the supplied database.
     */
    public static SBRecipeIngredient[] parseRecipeIngredientArray(SQLiteDatabase db, int recipe_id, String response) {
        ArrayList<SBRecipeIngredient> result = new ArrayList<SBRecipeIngredient>();
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i ++) {
                SBRecipeIngredient item = SBRecipeIngredient.parseRecipeIngredient(db,
                        recipe_id, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBRecipeIngredient[result.size()]);
    }

    /**
     * The recipe id is taken from the argument; only "index" and "ingredient" are read from the
     * JSON. Text that is not a JSON object leaves the default object, with recipe_id 0, index 0
     * and an empty ingredient, which is returned without being stored.
     */
    public static SBRecipeIngredient parseRecipeIngredient(Context context, int recipe_id, String response) {
        SBRecipeIngredient result = new SBRecipeIngredient();
        try {
            JSONObject js = new JSONObject(response);
            result.recipe_id                    = recipe_id;
            result.index                        = SBJSONUtils.getInt(js, "index");
            result.ingredient                   = SBJSONUtils.getString(js, "ingredient");
            // Because the save is inside the try, it happens only after the object string has
            // parsed.
            SBRecipeIngredient.doSaveToDB(context, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static SBRecipeIngredient parseRecipeIngredient(SQLiteDatabase db, int recipe_id, String response) {
        SBRecipeIngredient result = new SBRecipeIngredient();
        try {
            JSONObject js = new JSONObject(response);
            result.recipe_id                    = recipe_id;
            result.index                        = SBJSONUtils.getInt(js, "index");
            result.ingredient                   = SBJSONUtils.getString(js, "ingredient");
            SBRecipeIngredient.doSaveToDB(db, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * function for save SBRecipeIngredient to Database
     */
    public static void doSaveToDB (Context context, SBRecipeIngredient sbRecipeIngredient) {
        // Opens the database just for this save and calls close on the helper once the write is
        // done.
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db   = dbsbClass.getWritableDatabase();
        SBRecipeIngredient.doSaveToDB(db, sbRecipeIngredient);
        dbsbClass.close();
    }

    /**
     * function for save SBRecipeIngredient to Database
     */
    public static void doSaveToDB (SQLiteDatabase db, SBRecipeIngredient sbRecipeIngredient) {
        // Upsert keyed on (recipe_id, recipeingredient_index). Storing recipe 7 with index 1 twice
        // keeps a single row whose ingredient holds the value from the later call.
        String selection    = "recipe_id = ? and recipeingredient_index = ?";
        String[] selections = {String.valueOf(sbRecipeIngredient.recipe_id), String.valueOf(sbRecipeIngredient.index)};

        ContentValues cv = new ContentValues();
        cv.put("recipe_id",                     sbRecipeIngredient.recipe_id);
        cv.put("recipeingredient_index",        sbRecipeIngredient.index);
        cv.put("ingredient",                    sbRecipeIngredient.ingredient);

        // The query serves only to count matches; none means insert, otherwise every matching row
        // is updated with the same values.
        Cursor c = db.query("TRecipeIngredient", null, selection, selections, null, null, null);
        if (c.getCount() == 0) {
            db.insert("TRecipeIngredient", null, cv);
        } else {
            db.update("TRecipeIngredient", cv, selection, selections);
        }
        c.close();
    }

    // this function define all of getting recipe ingredient functions
    public static SBRecipeIngredient[] getRecipeIngredient (Context context) {
        // Null selection and arguments mean no where clause, so every stored ingredient is
        // returned.
        return SBRecipeIngredient.getRecipeIngredientParam(
                context,
                null,
                null);
    }

    public static SBRecipeIngredient[] getRecipeIngredient (SQLiteDatabase db) {
        return SBRecipeIngredient.getRecipeIngredientParam(
                db,
                null,
                null);
    }

    public static SBRecipeIngredient[] getRecipeIngredient (Context context,
                                                      int recipe_id) {
        // The recipe id is passed as a bound argument rather than being concatenated into the
        // where clause.
        return SBRecipeIngredient.getRecipeIngredientParam(
                context,
                "recipe_id = ?",
                new String[] {String.valueOf(recipe_id)});
    }

    public static SBRecipeIngredient[] getRecipeIngredient (SQLiteDatabase db,
                                                      int recipe_id) {
        return SBRecipeIngredient.getRecipeIngredientParam(
                db,
                "recipe_id = ?",
                new String[] {String.valueOf(recipe_id)});
    }

    /**
     * Gets a writable database for the read, delegates to the query overload, and calls close on
     * the helper before handing back the array.
     */
    private static SBRecipeIngredient[] getRecipeIngredientParam (Context context, String selection, String[] selections) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db   = dbsbClass.getWritableDatabase();
        SBRecipeIngredient[] sbRecipeIngredients = SBRecipeIngredient.getRecipeIngredientParam(db, selection, selections);
        dbsbClass.close();
        return sbRecipeIngredients;
    }

    private static SBRecipeIngredient[] getRecipeIngredientParam (SQLiteDatabase db, String selection, String[] selections) {
        ArrayList<SBRecipeIngredient> result = new ArrayList<SBRecipeIngredient>();
        Cursor c = db.query("TRecipeIngredient", null, selection, selections, null, null, null);
        // When the query matches nothing, moveToFirst returns false and the method returns an
        // empty array instead of null.
        if (c.moveToFirst()) {
            do {
                SBRecipeIngredient sbRecipeIngredient = new SBRecipeIngredient();
                // Columns are found by name on every row, so the code relies on the column names
                // and not on the table's column order.
                sbRecipeIngredient.recipe_id    = c.getInt(c.getColumnIndex("recipe_id"));
                sbRecipeIngredient.index        = c.getInt(c.getColumnIndex("recipeingredient_index"));
                sbRecipeIngredient.ingredient   = c.getString(c.getColumnIndex("ingredient"));
                result.add(sbRecipeIngredient);
            } while (c.moveToNext());
        }
        c.close();
        return result.toArray(new SBRecipeIngredient[result.size()]);
    }
}
