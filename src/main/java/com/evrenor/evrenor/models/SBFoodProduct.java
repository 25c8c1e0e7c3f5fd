/*
 * Moves food product records between a server JSON response, the TFoodProduct SQLite table and
 * in-memory objects. Parsing walks a "products" array, builds one object per element, hands its
 * nested serving to SBFoodProductServing and then upserts the product row keyed by meal_id and id.
 * Reads go through one private query helper that turns cursor rows into objects and reloads each
 * serving by product id. Most operations come in pairs: the Context form gets the database from
 * DBSBClass, calls the SQLiteDatabase form and closes the helper, while the database form leaves
 * the connection open so a caller can group several calls in one transaction.
 */
package com.evrenor.evrenor.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBJSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SBFoodProduct implements Serializable {
    /**
     * Blank record with zero numbers, empty strings and no serving; parseFoodProduct and the query
     * helper start from it and overwrite the fields they read.
     */
    public SBFoodProduct() {
        meal_id = 0;
        foodproduct_id = 0;
        foodproduct_date = 0;
        foodproduct_name = "";
        foodproduct_description = "";
        type_id = 0;
        category_id = 0;
        recipe_id = 0;
        is_drink = false;
        glycemic_index = 0;
        image = "";
        serving = null;
        serving_descr = "";
        is_favorite = false;
        is_eaten = false;

        eaten_qty = 0;
        eaten_calories = 0;
        eaten_fats = 0;
        eaten_carbs = 0;
        eaten_prots = 0;
    }

    /**
     * Copies the first stored row that matches meal, date and type; the query has no ORDER BY, so
     * with several matches the pick follows SQLite's row order. When nothing matches, only meal_id
     * and date take the arguments and type_id stays 0 rather than typeid.
     */
    public SBFoodProduct(Context context, int mealid, double date, int typeid) {
        SBFoodProduct[] sbFoodProducts = getFoodProduct(context, mealid, date, typeid);
        if (sbFoodProducts.length == 0) {
            foodproduct_id = 0;
            meal_id = mealid;
            foodproduct_date = date;
            foodproduct_name = "";
            foodproduct_description = "";
            type_id = 0;
            category_id = 0;
            recipe_id = 0;
            is_drink = false;
            glycemic_index = 0;
            image = "";
            serving = null;
            serving_descr = "";
            is_favorite = false;
            is_eaten = false;

            eaten_qty = 0;
            eaten_calories = 0;
            eaten_fats = 0;
            eaten_carbs = 0;
            eaten_prots = 0;
        } else {
            meal_id = mealid;
            foodproduct_id = sbFoodProducts[0].foodproduct_id;
            // The date comes from the argument, which matched the row's stored date string in the
            // query anyway.
            foodproduct_date = date;
            foodproduct_name = sbFoodProducts[0].foodproduct_name;
            foodproduct_description = sbFoodProducts[0].foodproduct_description;
            type_id = sbFoodProducts[0].type_id;
            category_id = sbFoodProducts[0].category_id;
            recipe_id = sbFoodProducts[0].recipe_id;
            is_drink = sbFoodProducts[0].is_drink;
            glycemic_index = sbFoodProducts[0].glycemic_index;
            image = sbFoodProducts[0].image;

            serving = sbFoodProducts[0].serving;
            serving_descr = sbFoodProducts[0].serving_descr;
            is_favorite = sbFoodProducts[0].is_favorite;
            is_eaten = sbFoodProducts[0].is_eaten;

            eaten_qty = sbFoodProducts[0].eaten_qty;
            eaten_calories = sbFoodProducts[0].eaten_calories;
            eaten_fats = sbFoodProducts[0].eaten_fats;
            eaten_carbs = sbFoodProducts[0].eaten_carbs;
            eaten_prots = sbFoodProducts[0].eaten_prots;
        }
    }
    /**
     * Same lookup as the Context constructor but on an already open database, which is not closed
     * here.
     */
    public SBFoodProduct(SQLiteDatabase db, int mealid, double date, int typeid) {
        SBFoodProduct[] sbFoodProducts = getFoodProduct(db, mealid, date, typeid);
        if (sbFoodProducts.length == 0) {
            foodproduct_id = 0;
            meal_id = mealid;
            foodproduct_date = date;
            foodproduct_name = "";
            foodproduct_description = "";
            type_id = 0;
            category_id = 0;
            recipe_id = 0;
            is_drink = false;
            glycemic_index = 0;
            image = "";
            serving = null;
            serving_descr = "";
            is_favorite = false;
            is_eaten = false;

            eaten_qty = 0;
            eaten_calories = 0;
            eaten_fats = 0;
            eaten_carbs = 0;
            eaten_prots = 0;
        } else {
            meal_id = mealid;
            foodproduct_id = sbFoodProducts[0].foodproduct_id;
            foodproduct_date = date;
            foodproduct_name = sbFoodProducts[0].foodproduct_name;
            foodproduct_description = sbFoodProducts[0].foodproduct_description;
            type_id = sbFoodProducts[0].type_id;
            category_id = sbFoodProducts[0].category_id;
            recipe_id = sbFoodProducts[0].recipe_id;
            is_drink = sbFoodProducts[0].is_drink;
            glycemic_index = sbFoodProducts[0].glycemic_index;
            image = sbFoodProducts[0].image;

            serving = sbFoodProducts[0].serving;
            serving_descr = sbFoodProducts[0].serving_descr;
            is_favorite = sbFoodProducts[0].is_favorite;
            is_eaten = sbFoodProducts[0].is_eaten;

            eaten_qty = sbFoodProducts[0].eaten_qty;
            eaten_calories = sbFoodProducts[0].eaten_calories;
            eaten_fats = sbFoodProducts[0].eaten_fats;
            eaten_carbs = sbFoodProducts[0].eaten_carbs;
            eaten_prots = sbFoodProducts[0].eaten_prots;
        }
    }


    /**
     * Together with foodproduct_id this forms the key doSaveToDB uses to choose between insert and
     * update.
     */
    public int meal_id;
    public int foodproduct_id;
    /**
     * Written to the table as text through SBDateUtils.doubleToString, and date filters compare
     * that text, so reads and writes must convert a value to the identical string.
     */
    public double foodproduct_date;
    public String foodproduct_name;
    public String foodproduct_description;
    public int type_id;
    public int category_id;
    public int recipe_id;
    /**
     * Stored as the integer 1 or 0; on read only exactly 1 becomes true.
     */
    public boolean is_drink;
    public int glycemic_index;
    public String image;

    /**
     * Not a column of TFoodProduct: it is saved through SBFoodProductServing under the product id
     * and rebuilt from that table on every read.
     */
    public SBFoodProductServing serving;
    public String serving_descr;
    public boolean is_favorite;
    public boolean is_eaten;

    /**
     * The eaten_* values are REAL columns copied as given; nothing here derives them from the
     * serving or quantity.
     */
    public double eaten_qty;
    public double eaten_calories;
    public double eaten_fats;
    public double eaten_carbs;
    public double eaten_prots;


    /**
     * Deletes every TFoodProduct row belonging to one meal, whatever its date or type.
     */
    private static void doClearTable(Context context, int mealId) {
        DBSBClass dbSB = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbSB.getWritableDatabase();
        doClearTable(db, mealId);
        dbSB.close();
    }
    private static void doClearTable(SQLiteDatabase db, int mealId) {
        DBSBClass.doClearTable(db, "TFoodProduct", "meal_id = ?", new String[]{String.valueOf(mealId)});
    }

    /**
     * Runs the whole parse in one transaction so all row writes are committed together. A
     * JSONException is caught inside, so setTransactionSuccessful still runs and items parsed
     * before the bad element are committed and returned; any other exception skips it and
     * endTransaction rolls the writes back.
     */
    public static SBFoodProduct[] parseFoodProductArray(Context context, int meal_id, double date, String response) {
        ArrayList<SBFoodProduct> result = new ArrayList<>();
        DBSBClass dbSB = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbSB.getWritableDatabase();
        try {
            db.beginTransaction();
            try {
                JSONObject jsObj = new JSONObject(response);
                JSONArray jsArr = SBJSONUtils.getJSONArray(jsObj, "products");
                // A response without a "products" array yields an empty array rather than an
                // error.
                if (jsArr != null) {
                    for (int i = 0; i < jsArr.length(); i++) {
                        // Each element is turned back into a string and parsed again by
                        // parseFoodProduct, which also saves it.
                        SBFoodProduct item = parseFoodProduct(db, meal_id, date, jsArr.getJSONObject(i).toString());
                        result.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        dbSB.close();
        return result.toArray(new SBFoodProduct[result.size()]);
    }
    /**
     * Starts no transaction; the caller owns it and the connection, and a JSONException leaves the
     * items parsed so far in the result.
     */
    public static SBFoodProduct[] parseFoodProductArray(SQLiteDatabase db, int meal_id, double date, String response) {
        ArrayList<SBFoodProduct> result = new ArrayList<>();
        try {
            JSONObject jsObj = new JSONObject(response);
            JSONArray jsArr = SBJSONUtils.getJSONArray(jsObj, "products");
            if (jsArr != null) {
                for (int i = 0; i < jsArr.length(); i++) {
                    SBFoodProduct item = parseFoodProduct(db, meal_id, date, jsArr.getJSONObject(i).toString());
                    result.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBFoodProduct[result.size()]);
    }
    /**
     * Builds one product from a JSON object, saves its serving, then saves the product row.
     * meal_id and date come from the arguments, not from the JSON. If parsing throws, the partly
     * filled object is still returned but doSaveToDB is never reached, so nothing for it is
     * written.
     */
    public static SBFoodProduct parseFoodProduct(SQLiteDatabase db, int meal_id, double date, String response) {
        // Start time for the elapsed milliseconds logged at four points below.
        long currentMs = System.currentTimeMillis();

        SBFoodProduct result = new SBFoodProduct();
        try {
            JSONObject top = new JSONObject(response);
            result.meal_id = meal_id;
            result.foodproduct_id = SBJSONUtils.getInt(top, "id");
            result.foodproduct_date = date;
            result.foodproduct_name = SBJSONUtils.getString(top, "name");
            result.foodproduct_description = SBJSONUtils.getString(top, "description");
            result.type_id = SBJSONUtils.getInt(top, "type_id");
            result.category_id = SBJSONUtils.getInt(top, "category_id");
            result.recipe_id = SBJSONUtils.getInt(top, "recipe_id");
            // Flags arrive as numbers: "is_drink": 1 gives true, and 0 or any other value gives
            // false.
            result.is_drink = SBJSONUtils.getInt(top, "is_drink") == 1;
            result.glycemic_index = SBJSONUtils.getInt(top, "glycemic_index");

            String img = SBJSONUtils.getString(top, "image");
            result.image = img;

            JSONObject jsonObject = SBJSONUtils.getJSONObject(top, "serving");

            Log.d("LOAD PRODUCTS", "SERVING BEGIN - " + Long.toString(System.currentTimeMillis() - currentMs));
            // Without a "serving" object the field stays null; rows read back later always get a
            // serving object instead.
            if (jsonObject != null) {
                // The serving is linked only by product id, so the same product in several meals
                // shares one serving entry.
                result.serving = SBFoodProductServing.parseFoodProductServing(db, result.foodproduct_id, jsonObject.toString());
            } else {
                result.serving = null;
            }
            Log.d("LOAD PRODUCTS", "SERVING END - " + Long.toString(System.currentTimeMillis() - currentMs));

            result.serving_descr = SBJSONUtils.getString(top, "serving_descr");
            result.is_favorite = SBJSONUtils.getInt(top,"is_favorite") == 1;
            result.is_eaten = SBJSONUtils.getInt(top, "is_eaten") == 1;
            result.eaten_qty = SBJSONUtils.getDouble(top, "eaten_qty");
            result.eaten_calories = SBJSONUtils.getDouble(top, "eaten_calories");
            result.eaten_fats = SBJSONUtils.getDouble(top, "eaten_fats");
            result.eaten_carbs = SBJSONUtils.getDouble(top, "eaten_carbs");
            result.eaten_prots = SBJSONUtils.getDouble(top, "eaten_prots");


            Log.d("LOAD PRODUCTS", "SAVE BEGIN - " + Long.toString(System.currentTimeMillis() - currentMs));
            // Runs after every field, including the serving, has been read, so the row is written
            // only when the whole object parsed.
            doSaveToDB(db, result);
            Log.d("LOAD PRODUCTS", "SAVE END - " + Long.toString(System.currentTimeMillis() - currentMs));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Upsert by meal_id and id: it counts existing matching rows, inserts when there are none and
     * otherwise updates every matching row with the same values. The check and the write are two
     * statements, so atomicity depends on the caller's transaction. The serving is not written
     * here.
     */
    public static void doSaveToDB(SQLiteDatabase db, SBFoodProduct sbFoodProduct) {
        String selection = "meal_id = ? and id = ?";
        String[] selections = new String[]{String.valueOf(sbFoodProduct.meal_id), String.valueOf(sbFoodProduct.foodproduct_id)};
        ContentValues cv = new ContentValues();
        cv.put("meal_id", sbFoodProduct.meal_id);
        cv.put("id", sbFoodProduct.foodproduct_id);
        // Stored as text so equality filters on date can match the string produced by the same
        // conversion.
        cv.put("date", SBDateUtils.doubleToString(sbFoodProduct.foodproduct_date));
        cv.put("name", sbFoodProduct.foodproduct_name);
        cv.put("description", sbFoodProduct.foodproduct_description);
        cv.put("type_id", sbFoodProduct.type_id);
        cv.put("category_id", sbFoodProduct.category_id);
        cv.put("recipe_id", sbFoodProduct.recipe_id);
        cv.put("is_drink", sbFoodProduct.is_drink ? 1 : 0);
        cv.put("glycemic_index", sbFoodProduct.glycemic_index);
        cv.put("image", sbFoodProduct.image);
        cv.put("serving_descr", sbFoodProduct.serving_descr);
        cv.put("is_favorite", sbFoodProduct.is_favorite ? 1 : 0);
        cv.put("is_eaten", sbFoodProduct.is_eaten ? 1 : 0);
        cv.put("eaten_qty", sbFoodProduct.eaten_qty);
        cv.put("eaten_calories", sbFoodProduct.eaten_calories);
        cv.put("eaten_fats", sbFoodProduct.eaten_fats);
        cv.put("eaten_carbs", sbFoodProduct.eaten_carbs);
        cv.put("eaten_prots", sbFoodProduct.eaten_prots);

        // Insert a new row or update the existing one for this meal and product
        Cursor c = db.query("TFoodProduct", null, selection, selections, null, null, null);
        // getCount forces the query to run; the rows themselves are never read, only whether any
        // exist.
        if (c.getCount() == 0) {
            db.insert("TFoodProduct", null, cv);
        } else {
            db.update("TFoodProduct", cv, selection, selections);
        }
        c.close();
    }
    /**
     * Opens the database, saves one product outside any transaction and closes the helper.
     */
    public static void doSaveToDB(Context context, SBFoodProduct sbFoodProduct) {
        DBSBClass dbSB = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbSB.getWritableDatabase();
        doSaveToDB(db, sbFoodProduct);
        dbSB.close();
    }

    /**
     * Null selection and arguments return every row of the table, across all meals and dates.
     */
    public static SBFoodProduct[] getFoodProduct(Context context) {
        return getFoodProductParam(context, null, null);
    }
    public static SBFoodProduct[] getFoodProduct(SQLiteDatabase db) {
        return getFoodProductParam(db, null, null);
    }
    public static SBFoodProduct[] getFoodProduct(Context context, int mealid, double date, int typeid) {
        // The date is converted with the same doubleToString used on save; a value that formats
        // differently from the stored text will match no row.
        return getFoodProductParam(context, "meal_id = ? and date = ? and type_id = ?", new String[]{String.valueOf(mealid), SBDateUtils.doubleToString(date), Integer.toString(typeid)});
    }
    public static SBFoodProduct[] getFoodProduct(SQLiteDatabase db, int mealid, double date, int typeid) {
        return getFoodProductParam(db, "meal_id = ? and date = ? and type_id = ?", new String[]{String.valueOf(mealid), SBDateUtils.doubleToString(date), Integer.toString(typeid)});
    }
    /**
     * Searches by product id only, across all meals, and returns the first row found, or null when
     * none exists.
     */
    public static SBFoodProduct getFoodProduct(Context context, int foodproductId) {
        SBFoodProduct[] array = getFoodProductParam(context, "id = ?", new String[]{Integer.toString(foodproductId)});
        SBFoodProduct item = null;
        if (array != null && array.length > 0) { item = array[0]; }
        return item;
    }
    /**
     * Opens the writable database even for reading and closes the helper after the rows are copied
     * into objects.
     */
    private static SBFoodProduct[] getFoodProductParam(Context context, String selection, String[] selectionargs) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        SBFoodProduct[] sbFoodProducts = getFoodProductParam(db, selection, selectionargs);
        dbsbClass.close();
        return sbFoodProducts;
    }
    /**
     * Copies each cursor row into a new object; with no match the result is an empty array, never
     * null. Columns are looked up by name on every row, and a name missing from the table would
     * give index -1.
     */
    private static SBFoodProduct[] getFoodProductParam(SQLiteDatabase db, String selection, String[] selectionArgs) {
        ArrayList<SBFoodProduct> result = new ArrayList<>();
        Cursor c = db.query("TFoodProduct", null, selection, selectionArgs, null, null, null);
        if (c.moveToFirst()) {
            do {
                SBFoodProduct sbFoodProduct = new SBFoodProduct();
                sbFoodProduct.meal_id = c.getInt(c.getColumnIndex("meal_id"));
                sbFoodProduct.foodproduct_id = c.getInt(c.getColumnIndex("id"));
                sbFoodProduct.foodproduct_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("date")));
                sbFoodProduct.foodproduct_description = c.getString(c.getColumnIndex("description"));
                sbFoodProduct.foodproduct_name = c.getString(c.getColumnIndex("name"));
                sbFoodProduct.type_id = c.getInt(c.getColumnIndex("type_id"));
                sbFoodProduct.category_id = c.getInt(c.getColumnIndex("category_id"));
                sbFoodProduct.recipe_id = c.getInt(c.getColumnIndex("recipe_id"));
                sbFoodProduct.is_drink = c.getInt(c.getColumnIndex("is_drink")) == 1;
                sbFoodProduct.glycemic_index = c.getInt(c.getColumnIndex("glycemic_index"));
                // Each row triggers a further serving lookup by product id, so reading N products
                // runs N extra queries on the same connection.
                sbFoodProduct.serving = new SBFoodProductServing(db, sbFoodProduct.foodproduct_id);
                sbFoodProduct.serving_descr = c.getString(c.getColumnIndex("serving_descr"));
                sbFoodProduct.is_favorite = c.getInt(c.getColumnIndex("is_favorite")) == 1;
                sbFoodProduct.is_eaten = c.getInt(c.getColumnIndex("is_eaten")) == 1;
                sbFoodProduct.eaten_qty = c.getDouble(c.getColumnIndex("eaten_qty"));
                sbFoodProduct.eaten_calories = c.getDouble(c.getColumnIndex("eaten_calories"));
                sbFoodProduct.eaten_fats = c.getDouble(c.getColumnIndex("eaten_fats"));
                sbFoodProduct.eaten_carbs = c.getDouble(c.getColumnIndex("eaten_carbs"));
                sbFoodProduct.eaten_prots = c.getDouble(c.getColumnIndex("eaten_prots"));
                sbFoodProduct.image = c.getString(c.getColumnIndex("image"));
                result.add(sbFoodProduct);
            } while (c.moveToNext());
        }
        c.close();
        return result.toArray(new SBFoodProduct[result.size()]);
    }
}
