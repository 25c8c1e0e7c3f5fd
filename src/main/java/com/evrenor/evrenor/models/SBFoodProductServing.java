/*
 * Keeps the nutrition figures of a food product's serving in the TFoodProductServing table and
 * moves them between a JSON response, the database and plain objects. Every delete, save and
 * filtered read selects rows by foodproduct_id, and that id always comes from the caller, never
 * from the JSON. For an array response, the code first checks that every element is an object,
 * then deletes the product's rows, then parses and upserts each element in turn and returns the
 * parsed objects. Reads, saves and clears each have a form that takes an open SQLiteDatabase and
 * leaves it open, and a Context form that opens the shared helper's writable database, delegates
 * to it and closes the helper.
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
 * Plain holder with public fields; Serializable, so an instance can be passed whole wherever Java
 * serialization is used.
 */
public class SBFoodProductServing implements Serializable {

    /**
     * Key for every query here: all selections use "foodproduct_id = ?" with this value as the
     * only argument.
     */
    public int foodproduct_id;
    /**
     * Each numeric field is written under the column of the same name through ContentValues and
     * read back with Cursor.getDouble, so a new field needs matching lines in doSaveToDB,
     * parseFoodProductServing and getFoodProductServingParam.
     */
    public double metric_amount_loose;
    public double metric_amount_gain;
    public String metric_unit;
    public double number_of_units;
    public String measurement_description;
    public double calories;
    public double carbohydrate;
    public double protein;
    public double fat;
    public double fats;
    public double saturated_fat;
    public double polyunsaturated_fat;
    public double monounsaturated_fat;
    public double cholesterol;
    public double sodium;
    public double potassium;
    public double fiber;
    public double sugar;
    public double vitamin_a;
    public double vitamin_c;
    public double calcium;
    public double iron;
    public String serving_descr;

    /**
     * Blank instance with zeros and empty strings rather than nulls; the parsers and the cursor
     * reader start from it and overwrite the fields they read.
     */
    public SBFoodProductServing() {
        super();

        this.foodproduct_id = 0;
        this.metric_amount_loose = 0;
        this.metric_amount_gain = 0;
        this.metric_unit = "";
        this.number_of_units = 0;
        this.measurement_description = "";
        this.calories = 0;
        this.carbohydrate = 0;
        this.protein = 0;
        this.fat = 0;
        this.fats = 0;
        this.saturated_fat = 0;
        this.polyunsaturated_fat = 0;
        this.monounsaturated_fat = 0;
        this.cholesterol = 0;
        this.sodium = 0;
        this.potassium = 0;
        this.fiber = 0;
        this.sugar = 0;
        this.vitamin_a = 0;
        this.vitamin_c = 0;
        this.calcium = 0;
        this.iron = 0;
        this.serving_descr = "";
    }

    /**
     * Loads the stored serving for the id through the Context read path, which opens and closes
     * the helper around the query.
     */
    public SBFoodProductServing(Context context, int foodproduct_id) {
        super();

        SBFoodProductServing[] sbFoodProductServing = getFoodProductServing(context, foodproduct_id);

        // No stored row gives zero values and empty strings, but the id is still the requested
        // one, so the object can be filled and saved under that product.
        if (sbFoodProductServing.length == 0) {
            this.foodproduct_id = foodproduct_id;
            this.metric_amount_loose = 0;
            this.metric_amount_gain = 0;
            this.metric_unit = "";
            this.number_of_units = 0;
            this.measurement_description = "";
            this.calories = 0;
            this.carbohydrate = 0;
            this.protein = 0;
            this.fat = 0;
            this.fats = 0;
            this.saturated_fat = 0;
            this.polyunsaturated_fat = 0;
            this.monounsaturated_fat = 0;
            this.cholesterol = 0;
            this.sodium = 0;
            this.potassium = 0;
            this.fiber = 0;
            this.sugar = 0;
            this.vitamin_a = 0;
            this.vitamin_c = 0;
            this.calcium = 0;
            this.iron = 0;
            this.serving_descr = "";
        } else {
            this.foodproduct_id = foodproduct_id;
            this.metric_amount_loose = sbFoodProductServing[0].metric_amount_loose;
            this.metric_amount_gain = sbFoodProductServing[0].metric_amount_gain;
            this.metric_unit = sbFoodProductServing[0].metric_unit;
            this.number_of_units = sbFoodProductServing[0].number_of_units;
            this.measurement_description = sbFoodProductServing[0].measurement_description;
            this.calories = sbFoodProductServing[0].calories;
            this.carbohydrate = sbFoodProductServing[0].carbohydrate;
            this.protein = sbFoodProductServing[0].protein;
            this.fat = sbFoodProductServing[0].fat;
            this.fats = sbFoodProductServing[0].fats;
            this.saturated_fat = sbFoodProductServing[0].saturated_fat;
            this.polyunsaturated_fat = sbFoodProductServing[0].polyunsaturated_fat;
            this.monounsaturated_fat = sbFoodProductServing[0].monounsaturated_fat;
            this.cholesterol = sbFoodProductServing[0].cholesterol;
            this.sodium = sbFoodProductServing[0].sodium;
            this.potassium = sbFoodProductServing[0].potassium;
            this.fiber = sbFoodProductServing[0].fiber;
            this.sugar = sbFoodProductServing[0].sugar;
            this.vitamin_a = sbFoodProductServing[0].vitamin_a;
            this.vitamin_c = sbFoodProductServing[0].vitamin_c;
            this.calcium = sbFoodProductServing[0].calcium;
            this.iron = sbFoodProductServing[0].iron;
            this.serving_descr = sbFoodProductServing[0].serving_descr;
        }
    }

    /**
     * Same load as the Context constructor, but on a database the caller already holds open;
     * nothing is closed here.
     */
    public SBFoodProductServing(SQLiteDatabase db, int foodproduct_id) {
        super();

        SBFoodProductServing[] sbFoodProductServing = getFoodProductServing(db, foodproduct_id);

        if (sbFoodProductServing.length == 0) {
            this.foodproduct_id = foodproduct_id;
            this.metric_amount_loose = 0;
            this.metric_amount_gain = 0;
            this.metric_unit = "";
            this.number_of_units = 0;
            this.measurement_description = "";
            this.calories = 0;
            this.carbohydrate = 0;
            this.protein = 0;
            this.fat = 0;
            this.fats = 0;
            this.saturated_fat = 0;
            this.polyunsaturated_fat = 0;
            this.monounsaturated_fat = 0;
            this.cholesterol = 0;
            this.sodium = 0;
            this.potassium = 0;
            this.fiber = 0;
            this.sugar = 0;
            this.vitamin_a = 0;
            this.vitamin_c = 0;
            this.calcium = 0;
            this.iron = 0;
            this.serving_descr = "";
        } else {
            this.foodproduct_id = foodproduct_id;
            this.metric_amount_loose = sbFoodProductServing[0].metric_amount_loose;
            this.metric_amount_gain = sbFoodProductServing[0].metric_amount_gain;
            this.metric_unit = sbFoodProductServing[0].metric_unit;
            this.number_of_units = sbFoodProductServing[0].number_of_units;
            this.measurement_description = sbFoodProductServing[0].measurement_description;
            this.calories = sbFoodProductServing[0].calories;
            this.carbohydrate = sbFoodProductServing[0].carbohydrate;
            this.protein = sbFoodProductServing[0].protein;
            this.fat = sbFoodProductServing[0].fat;
            this.fats = sbFoodProductServing[0].fats;
            this.saturated_fat = sbFoodProductServing[0].saturated_fat;
            this.polyunsaturated_fat = sbFoodProductServing[0].polyunsaturated_fat;
            this.monounsaturated_fat = sbFoodProductServing[0].monounsaturated_fat;
            this.cholesterol = sbFoodProductServing[0].cholesterol;
            this.sodium = sbFoodProductServing[0].sodium;
            this.potassium = sbFoodProductServing[0].potassium;
            this.fiber = sbFoodProductServing[0].fiber;
            this.sugar = sbFoodProductServing[0].sugar;
            this.vitamin_a = sbFoodProductServing[0].vitamin_a;
            this.vitamin_c = sbFoodProductServing[0].vitamin_c;
            this.calcium = sbFoodProductServing[0].calcium;
            this.iron = sbFoodProductServing[0].iron;
            this.serving_descr = sbFoodProductServing[0].serving_descr;
        }

    }

    /**
     * Deletes only this product's rows; the id goes in as a bound argument, so, for example, id 42
     * becomes the argument "42".
     */
    private static void doClearTable(SQLiteDatabase db, int foodproduct_id) {
        DBSBClass.doClearTable(db, "TFoodProductServing", "foodproduct_id = ?", new String[] {String.valueOf(foodproduct_id)});
    }

    /**
     * Context form: opens the helper's writable database, deletes the product's rows and closes
     * the helper afterwards.
     */
    private static void doClearTable(Context context, int foodproduct_id) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        DBSBClass.doClearTable(db, "TFoodProductServing", "foodproduct_id = ?", new String[] {String.valueOf(foodproduct_id)});

        dbsbClass.close();
    }

    /**
     * Returns one parsed object per array element, or an empty array when the response is not a
     * JSON array of objects. Each element is saved as it is parsed.
     */
    public static SBFoodProductServing[] parseFoodProductServingArray(SQLiteDatabase db, int foodproduct_id, String response) {
        ArrayList<SBFoodProductServing> result = new ArrayList<>();

        JSONArray jsArr;
        try {
            jsArr = new JSONArray(response);
            // getJSONObject throws for an element that is not an object. For example,
            // [{"calories":1}, 5] fails at index 1, which sends control to the catch.
            for (int i = 0; i < jsArr.length(); i++) {
                jsArr.getJSONObject(i);
            }
            // Deletes every stored row for this product only once the whole response is a JSON
            // array of objects.
            doClearTable(db, foodproduct_id);
            for (int i = 0; i < jsArr.length(); i++) {
                // Each element is turned back into text and parsed again by the single-object
                // parser, which also saves it. The first loop already checked every element, so no
                // JSONException is expected here.
                SBFoodProductServing onj = parseFoodProductServing(db, foodproduct_id, jsArr.getJSONObject(i).toString());
                result.add(onj);
            }

        } catch (JSONException e) {
            // A malformed response or element ends here before anything is deleted or saved, so
            // the stored rows stay and the result is empty.
            e.printStackTrace();
        }

        // Sized to the list, so the caller gets an array of length 0 rather than null when nothing
        // was parsed.
        return result.toArray(new SBFoodProductServing[result.size()]);
    }

    /**
     * Fills a blank instance from one JSON object, saves it and returns it. If the text is not a
     * JSON object, the result keeps the blank defaults, including foodproduct_id 0, and nothing is
     * saved.
     */
    public static SBFoodProductServing parseFoodProductServing(SQLiteDatabase db, int foodproduct_id, String response) {
        SBFoodProductServing result = new SBFoodProductServing();

        JSONObject js;
        try {
            js = new JSONObject(response);

            // The product id is taken from the argument, so JSON elements need no id key, and
            // every element parsed for a product is saved under that product.
            result.foodproduct_id = foodproduct_id;
            result.metric_amount_loose = SBJSONUtils.getDouble(js, "metric_amount_loose");
            result.metric_amount_gain = SBJSONUtils.getDouble(js, "metric_amount_gain");
            result.metric_unit = SBJSONUtils.getString(js, "metric_unit");
            result.number_of_units = SBJSONUtils.getDouble(js, "number_of_units");
            result.measurement_description = SBJSONUtils.getString(js, "measurement_description");
            result.calories = SBJSONUtils.getDouble(js, "calories");
            result.carbohydrate = SBJSONUtils.getDouble(js, "carbohydrate");
            result.protein = SBJSONUtils.getDouble(js, "protein");
            result.fat = SBJSONUtils.getDouble(js, "fat");
            result.fats = SBJSONUtils.getDouble(js, "fats");
            result.saturated_fat = SBJSONUtils.getDouble(js, "saturated_fat");
            result.polyunsaturated_fat = SBJSONUtils.getDouble(js, "polyunsaturated_fat");
            result.monounsaturated_fat = SBJSONUtils.getDouble(js, "monounsaturated_fat");
            result.cholesterol = SBJSONUtils.getDouble(js, "cholesterol");
            result.sodium = SBJSONUtils.getDouble(js, "sodium");
            result.potassium = SBJSONUtils.getDouble(js, "potassium");
            result.fiber = SBJSONUtils.getDouble(js, "fiber");
            result.sugar = SBJSONUtils.getDouble(js, "sugar");
            result.vitamin_a = SBJSONUtils.getDouble(js, "vitamin_a");
            result.vitamin_c = SBJSONUtils.getDouble(js, "vitamin_c");
            result.calcium = SBJSONUtils.getDouble(js, "calcium");
            result.iron = SBJSONUtils.getDouble(js, "iron");
            result.serving_descr = SBJSONUtils.getString(js, "serving_descr");

            // Saving happens only after every field has been read without an exception; an
            // exception skips the save but still returns the partly filled object.
            doSaveToDB(db, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Upsert keyed on foodproduct_id alone: all columns are written from the object whether or not
     * a row exists.
     */
    public static void doSaveToDB(SQLiteDatabase db, SBFoodProductServing sbFoodProductServing) {

        String selection = "foodproduct_id = ?";
        String[] selections = {String.valueOf(sbFoodProductServing.foodproduct_id)};

        ContentValues cv = new ContentValues();
        cv.put("foodproduct_id", sbFoodProductServing.foodproduct_id);
        cv.put("metric_amount_loose", sbFoodProductServing.metric_amount_loose);
        cv.put("metric_amount_gain", sbFoodProductServing.metric_amount_gain);
        cv.put("metric_unit", sbFoodProductServing.metric_unit);
        cv.put("number_of_units", sbFoodProductServing.number_of_units);
        cv.put("measurement_description", sbFoodProductServing.measurement_description);
        cv.put("calories", sbFoodProductServing.calories);
        cv.put("carbohydrate", sbFoodProductServing.carbohydrate);
        cv.put("protein", sbFoodProductServing.protein);
        cv.put("fat", sbFoodProductServing.fat);
        cv.put("fats", sbFoodProductServing.fats);
        cv.put("saturated_fat", sbFoodProductServing.saturated_fat);
        cv.put("polyunsaturated_fat", sbFoodProductServing.polyunsaturated_fat);
        cv.put("monounsaturated_fat", sbFoodProductServing.monounsaturated_fat);
        cv.put("cholesterol", sbFoodProductServing.cholesterol);
        cv.put("sodium", sbFoodProductServing.sodium);
        cv.put("potassium", sbFoodProductServing.potassium);
        cv.put("fiber", sbFoodProductServing.fiber);
        cv.put("sugar", sbFoodProductServing.sugar);
        cv.put("vitamin_a", sbFoodProductServing.vitamin_a);
        cv.put("vitamin_c", sbFoodProductServing.vitamin_c);
        cv.put("calcium", sbFoodProductServing.calcium);
        cv.put("iron", sbFoodProductServing.iron);
        cv.put("serving_descr", sbFoodProductServing.serving_descr);

        // Opens a cursor only to count the matching rows. Zero rows means insert a new row;
        // otherwise update overwrites every row with this id, so saving two different servings for
        // one product leaves the second one's values in place.
        Cursor c = db.query("TFoodProductServing", null, selection, selections, null, null, null);
        if (c.getCount() == 0) db.insert("TFoodProductServing", null, cv); else db.update("TFoodProductServing", cv, selection, selections);
        // Closes the counting cursor; the insert or update above does not need it.
        c.close();
    }

    /**
     * Context form: opens the helper's writable database, upserts and closes the helper.
     */
    public static void doSaveToDB(Context context, SBFoodProductServing sbFoodProductServing) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        doSaveToDB(db, sbFoodProductServing);

        dbsbClass.close();
    }

    /**
     * A null selection with null arguments returns every row in the table, for all products.
     */
    public static SBFoodProductServing[] getFoodProductServing(Context context) {
        return getFoodProductServingParam(context, null, null);
    }

    /**
     * Same unfiltered read on a database the caller keeps open.
     */
    public static SBFoodProductServing[] getFoodProductServing(SQLiteDatabase db) {
        return getFoodProductServingParam(db, null, null);
    }

    /**
     * Rows for one product only, opening and closing the helper around the query.
     */
    public static SBFoodProductServing[] getFoodProductServing(Context context, int foodproduct_id) {
        return getFoodProductServingParam(context, "foodproduct_id = ?", new String[] {String.valueOf(foodproduct_id)});
    }

    /**
     * Same filtered read on an open database, which is left open.
     */
    public static SBFoodProductServing[] getFoodProductServing(SQLiteDatabase db, int foodproduct_id) {
        return getFoodProductServingParam(db, "foodproduct_id = ?", new String[] {String.valueOf(foodproduct_id)});
    }

    /**
     * Opens the database, reads every matching row into new objects and only then closes the
     * helper, so the returned objects hold no cursor or database reference.
     */
    private static SBFoodProductServing[] getFoodProductServingParam(Context context, String selection, String[] selections) {

        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        SBFoodProductServing[] sbFoodProductServings  = getFoodProductServingParam(db, selection, selections);

        dbsbClass.close();

        return sbFoodProductServings;
    }

    /**
     * Maps each cursor row to a new instance, column by column, in the order the query returns the
     * rows; no ordering is requested.
     */
    private static SBFoodProductServing[] getFoodProductServingParam(SQLiteDatabase db, String selection, String[] selections) {

        ArrayList<SBFoodProductServing> result = new ArrayList<>();

        SBFoodProductServing sbFoodProductServing;
        Cursor c = db.query("TFoodProductServing", null, selection, selections, null, null, null);
        // moveToFirst is false for an empty result, so the loop is skipped and an empty array is
        // returned.
        if (c.moveToFirst()) {
            do {
                sbFoodProductServing = new SBFoodProductServing();

                // Columns are looked up by name for each row, so the code depends on column names
                // matching the field names, not on column order.
                sbFoodProductServing.foodproduct_id = c.getInt(c.getColumnIndex("foodproduct_id"));
                sbFoodProductServing.metric_amount_loose = c.getDouble(c.getColumnIndex("metric_amount_loose"));
                sbFoodProductServing.metric_amount_gain = c.getDouble(c.getColumnIndex("metric_amount_gain"));
                sbFoodProductServing.metric_unit = c.getString(c.getColumnIndex("metric_unit"));
                sbFoodProductServing.number_of_units = c.getDouble(c.getColumnIndex("number_of_units"));
                sbFoodProductServing.measurement_description = c.getString(c.getColumnIndex("measurement_description"));
                sbFoodProductServing.calories = c.getDouble(c.getColumnIndex("calories"));
                sbFoodProductServing.carbohydrate = c.getDouble(c.getColumnIndex("carbohydrate"));
                sbFoodProductServing.protein = c.getDouble(c.getColumnIndex("protein"));
                sbFoodProductServing.fat = c.getDouble(c.getColumnIndex("fat"));
                sbFoodProductServing.fats = c.getDouble(c.getColumnIndex("fats"));
                sbFoodProductServing.saturated_fat = c.getDouble(c.getColumnIndex("saturated_fat"));
                sbFoodProductServing.polyunsaturated_fat = c.getDouble(c.getColumnIndex("polyunsaturated_fat"));
                sbFoodProductServing.monounsaturated_fat = c.getDouble(c.getColumnIndex("monounsaturated_fat"));
                sbFoodProductServing.cholesterol = c.getDouble(c.getColumnIndex("cholesterol"));
                sbFoodProductServing.sodium = c.getDouble(c.getColumnIndex("sodium"));
                sbFoodProductServing.potassium = c.getDouble(c.getColumnIndex("potassium"));
                sbFoodProductServing.fiber = c.getDouble(c.getColumnIndex("fiber"));
                sbFoodProductServing.sugar = c.getDouble(c.getColumnIndex("sugar"));
                sbFoodProductServing.vitamin_a = c.getDouble(c.getColumnIndex("vitamin_a"));
                sbFoodProductServing.vitamin_c = c.getDouble(c.getColumnIndex("vitamin_c"));
                sbFoodProductServing.calcium = c.getDouble(c.getColumnIndex("calcium"));
                sbFoodProductServing.iron = c.getDouble(c.getColumnIndex("iron"));
                sbFoodProductServing.serving_descr = c.getString(c.getColumnIndex("serving_descr"));

                result.add(sbFoodProductServing);
            } while (c.moveToNext());
        }

        // The cursor is closed after the last row has been copied and before the array is built.
        c.close();

        return result.toArray(new SBFoodProductServing[result.size()]);
    }

}
