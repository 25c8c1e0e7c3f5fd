/*
 * Maps meal plan entries between a JSON response, the TFoodMealPlan SQLite table and in-memory
 * objects. parseFoodMealPlanArray empties the rows for one date, then parseFoodMealPlan builds
 * each meal, stores its products through SBProduct and upserts the meal row keyed by id and date.
 * Every getFoodMealPlan overload filters by id, date or nothing through getFoodMealPlanParam,
 * which also loads each meal's products. Context variants take the DBSBClass instance, delegate to
 * the SQLiteDatabase variant and close the instance afterwards, while the db variants let one open
 * database serve several calls. The two lookup constructors copy the first matching row or fall
 * back to empty defaults.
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

/**
 * Plan de comidas del usuario
 */
public class SBFoodMealPlan implements Serializable {
    //Fecha
    public double meal_date = 0.0;
    //Id
    public int meal_id = 0;
    //Nombre
    public String meal_name = "";
    //Descripcion
    public String meal_description = "";
    //Start
    public String start = "";
    //End
    public String meal_end = "";
    //Slug
    public String slug = "";
    //Drink
    public boolean is_drink = false;
    //Small Icon
    public String small_icon = "";
    //Main Icon
    public String main_icon = "";
    //Productos
    public SBProduct[] products = null;
    /**
     * Not read from JSON, not written to TFoodMealPlan and not read back, so it stays false on
     * every object built in this class.
     */
    public boolean isAlarmActive;

    public SBFoodMealPlan(){
        super();
    }

    /**
     * Copies the first row returned for this date; if several meals share the date, the rest are
     * ignored. The date field always comes from the argument, and with no match every other field
     * keeps its empty default.
     */
    public SBFoodMealPlan(Context context, double mMealDate){
        super();
        SBFoodMealPlan[] dbMealsPlan = getFoodMealPlan(context,mMealDate);
        if(dbMealsPlan.length ==0){
            this.meal_date = mMealDate;
            this.meal_id = 0;
            this.meal_name = "";
            this.meal_description = "";
            this.start = "";
            this.meal_end = "";
            this.slug = "";
            this.is_drink = false;
            this.small_icon = "";
            this.main_icon="";
            this.products = null;
        }else{
            this.meal_date = mMealDate;
            this.meal_id = dbMealsPlan[0].meal_id;
            this.meal_name = dbMealsPlan[0].meal_name;
            this.meal_description = dbMealsPlan[0].meal_description;
            this.start = dbMealsPlan[0].start;
            this.meal_end = dbMealsPlan[0].meal_end;
            this.slug = dbMealsPlan[0].slug;
            this.is_drink = dbMealsPlan[0].is_drink;
            this.small_icon = dbMealsPlan[0].small_icon;
            this.main_icon = dbMealsPlan[0].main_icon;
            this.products = dbMealsPlan[0].products;
        }
    }

    /**
     * The table key is id plus date, so one id can match rows on several dates; only the first row
     * returned is copied, including its date, while with no match the date stays 0.
     */
    public SBFoodMealPlan(Context context, int mMealId){
        super();
        SBFoodMealPlan[] dbMealsPlan = getFoodMealPlan(context,mMealId);
        if(dbMealsPlan.length ==0){
            this.meal_date = 0;
            this.meal_id = mMealId;
            this.meal_name = "";
            this.meal_description = "";
            this.start = "";
            this.meal_end = "";
            this.slug = "";
            this.is_drink = false;
            this.small_icon = "";
            this.main_icon = "";
            this.products = null;
        }else{
            this.meal_date = dbMealsPlan[0].meal_date;
            this.meal_id = mMealId;
            this.meal_name = dbMealsPlan[0].meal_name;
            this.meal_description = dbMealsPlan[0].meal_description;
            this.start = dbMealsPlan[0].start;
            this.meal_end = dbMealsPlan[0].meal_end;
            this.slug = dbMealsPlan[0].slug;
            this.is_drink = dbMealsPlan[0].is_drink;
            this.small_icon = dbMealsPlan[0].small_icon;
            this.main_icon = dbMealsPlan[0].main_icon;
            this.products = dbMealsPlan[0].products;
        }
    }

    /**
     * Opens the shared database only for the delete and closes the instance right after.
     */
    private static void doClearTable(Context context, double mealDate){
        //Obtenemos el data base
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        SBFoodMealPlan.doClearTable(db, mealDate);
        //Cerramos la instancia
        dbsbClass.close();
    }

    /**
     * Deletes every row whose date column equals the string form of mealDate, so rows match only
     * when SBDateUtils.doubleToString gives the same text used when they were saved.
     */
    private static void doClearTable(SQLiteDatabase db, double mealDate){
        DBSBClass.doClearTable(db,"TFoodMealPlan","date = ?", new String[]{SBDateUtils.doubleToString(mealDate)});
    }

    /**
     * Replaces the stored meals of one date with those in the response and returns them in the
     * order of the "meals" array.
     */
    public static SBFoodMealPlan[] parseFoodMealPlanArray(SQLiteDatabase db, double mealDate, String response){
        // Clearing first means a meal the response no longer lists disappears locally instead of
        // staying beside the upserted ones; it also runs when the JSON is invalid or has no
        // "meals" array, leaving the date empty and returning an empty array.
        SBFoodMealPlan.doClearTable(db, mealDate);
        ArrayList<SBFoodMealPlan> result = new ArrayList<>();
        try {
            JSONObject js = new JSONObject(response);
            JSONArray jsArr = SBJSONUtils.getJSONArray(js,"meals");
            if(jsArr != null){
                for(int i=0; i < jsArr.length(); i++){
                    // Each element is turned back into a string because parseFoodMealPlan takes
                    // its input as text.
                    String js_str = jsArr.getJSONObject(i).toString();
                    SBFoodMealPlan item = SBFoodMealPlan.parseFoodMealPlan(db, mealDate, js_str);
                    result.add(item);
                }
            }
        } catch (JSONException e) {
            // Meals parsed before the failing element are already saved and are still returned.
            e.printStackTrace();
        }
        return result.toArray(new SBFoodMealPlan[result.size()]);
    }

    /**
     * Parseo de los datos del object JSON pasado como String
     * @param response - Objeto JSON
     */

    public static SBFoodMealPlan parseFoodMealPlan(SQLiteDatabase db, double meal_date, String response){
        String sURL;
        SBFoodMealPlan result = new SBFoodMealPlan();
        try {
            JSONObject js = new JSONObject(response);
            result.meal_date = meal_date;
            result.meal_id = SBJSONUtils.getInt(js, "id");
            result.meal_name = SBJSONUtils.getString(js, "name");
            result.meal_description = SBJSONUtils.getString(js, "description");
            result.start = SBJSONUtils.getString(js, "start");
            result.meal_end = SBJSONUtils.getString(js, "end");
            result.slug = SBJSONUtils.getString(js, "slug");
            // Any positive value counts as a drink, for example 2 gives true; saving writes back
            // 1, which the reader at getFoodMealPlanParam turns into true again.
            result.is_drink = (SBJSONUtils.getInt(js, "is_drink") > 0);
            sURL = SBJSONUtils.getString(js, "small_icon");
            result.small_icon = sURL;
            sURL = SBJSONUtils.getString(js, "main_icon");
            result.main_icon = sURL;
            JSONArray jsProducts = SBJSONUtils.getJSONArray(js, "products");
            if(jsProducts != null){
                // Products are stored under the meal id alone, not the date, and then read back
                // from the database, so result.products reflects the stored rows rather than the
                // raw JSON.
                SBProduct.parseProductArray(db,result.meal_id, jsProducts.toString());
                result.products = SBProduct.getProduct(db, result.meal_id);
            }else{
                result.products = null;
            }
            // Reached only when no JSONException occurred above; a failed parse returns a partly
            // filled object that was never saved, and the array parser still adds it to its
            // result.
            SBFoodMealPlan.doSaveToDB(db, result);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Context wrapper for the upsert; it closes the shared instance when done.
     */
    public static void doSaveToDB(Context context, SBFoodMealPlan sbFoodMealPlans){
        //Obtenemos el data base
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        SBFoodMealPlan.doSaveToDB(db, sbFoodMealPlans);
        //Cerramos la instancia
        dbsbClass.close();

    }

    /**
     * Upsert keyed by id and date: a query counts matching rows, then the row is inserted when
     * none exists or every matching row is updated with the same values.
     */
    public static void doSaveToDB(SQLiteDatabase db, SBFoodMealPlan sbFoodMealPlans){
        String selection = "id = ? and date = ?";
        String[] selections = new String[]{
                String.valueOf(sbFoodMealPlans.meal_id),
                SBDateUtils.doubleToString(sbFoodMealPlans.meal_date)
        };
        ContentValues cv = new ContentValues();
        cv.put("id",sbFoodMealPlans.meal_id);
        cv.put("date", SBDateUtils.doubleToString(sbFoodMealPlans.meal_date));
        cv.put("name", sbFoodMealPlans.meal_name);
        cv.put("description", sbFoodMealPlans.meal_description);
        cv.put("start", sbFoodMealPlans.start);
        cv.put("end", sbFoodMealPlans.meal_end);
        cv.put("slug", sbFoodMealPlans.slug);
        cv.put("is_drink", (sbFoodMealPlans.is_drink ? 1 : 0));
        cv.put("small_icon", sbFoodMealPlans.small_icon);
        cv.put("main_icon", sbFoodMealPlans.main_icon);
        // All columns are fetched only to learn whether the key already exists; the cursor must be
        // closed on both paths.
        Cursor c = db.query("TFoodMealPlan", null,selection ,selections,null,null,null);
        if(c.getCount() == 0){
            db.insert("TFoodMealPlan",null,cv);
        }else{
            db.update("TFoodMealPlan",cv,selection ,selections);
        }
        c.close();
    }

    /**
     * A null selection returns every stored meal of every date.
     */
    public static SBFoodMealPlan[] getFoodMealPlan(Context context){
        return getFoodMealPlanParam(context,null,null);
    }

    public static SBFoodMealPlan[] getFoodMealPlan(Context context, int mealId){
        return getFoodMealPlanParam(context,"id = ?", new String[]{String.valueOf(mealId)});
    }

    public static SBFoodMealPlan[] getFoodMealPlan(SQLiteDatabase db, int mealId){
        return getFoodMealPlanParam(db,"id = ?", new String[]{String.valueOf(mealId)});
    }

    public static SBFoodMealPlan[] getFoodMealPlan(Context context, double mealDate){
        return getFoodMealPlanParam(context,"date = ?", new String[]{SBDateUtils.doubleToString(mealDate)});
    }

    public static SBFoodMealPlan[] getFoodMealPlan(SQLiteDatabase db, double mealDate){
        return getFoodMealPlanParam(db,"date = ?", new String[]{SBDateUtils.doubleToString(mealDate)});
    }

    private static SBFoodMealPlan[] getFoodMealPlanParam(Context context, String selection, String[] selections){
        //Obtenemos el data base
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        SBFoodMealPlan[] sbFoodMealPlans = getFoodMealPlanParam(db, selection, selections);
        //Cerramos la instancia
        dbsbClass.close();
        return sbFoodMealPlans;
    }

    /**
     * Builds one object per cursor row in query order and returns an empty array when nothing
     * matches.
     */
    private static SBFoodMealPlan[] getFoodMealPlanParam(SQLiteDatabase db, String selection, String[] selections){
        ArrayList<SBFoodMealPlan> result = new ArrayList<>();

        Cursor c = db.query("TFoodMealPlan",null,selection,selections,null,null,null);
        if (c.moveToFirst()) {
            do {
                SBFoodMealPlan sbFoodMealPlan = new SBFoodMealPlan();

                // Stored dates are text, so they are converted back with the counterpart of the
                // conversion used when saving.
                sbFoodMealPlan.meal_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("date")));
                sbFoodMealPlan.meal_id = c.getInt(c.getColumnIndex("id"));
                sbFoodMealPlan.meal_name = c.getString(c.getColumnIndex("name"));
                sbFoodMealPlan.meal_description = c.getString(c.getColumnIndex("description"));
                sbFoodMealPlan.start = c.getString(c.getColumnIndex("start"));
                sbFoodMealPlan.meal_end = c.getString(c.getColumnIndex("end"));
                sbFoodMealPlan.slug = c.getString(c.getColumnIndex("slug"));
                // Only the stored value 1 means a drink, matching the 1 or 0 written by
                // doSaveToDB.
                sbFoodMealPlan.is_drink = (c.getInt(c.getColumnIndex("is_drink")) == 1);
                sbFoodMealPlan.small_icon = c.getString(c.getColumnIndex("small_icon"));
                sbFoodMealPlan.main_icon = c.getString(c.getColumnIndex("main_icon"));
                // Runs one product query per meal, using the same open database as the meal query.
                sbFoodMealPlan.products = SBProduct.getProduct(db, sbFoodMealPlan.meal_id);
                result.add(sbFoodMealPlan);
            } while (c.moveToNext());
        }
        c.close();
        return result.toArray(new SBFoodMealPlan[result.size()]);
    }

    /**
     * An eaten product wins at once; otherwise the last selected product wins; otherwise the first
     * product. Example: [A selected, B eaten] gives B, and [A selected, C selected] gives C.
     * Requires products to be non-null: with null the loop throws NullPointerException, and with
     * an empty array the fallback throws ArrayIndexOutOfBoundsException.
     */
    public SBProduct getCurrentRecipe(){
        SBProduct result = null;
        for(SBProduct product: this.products){
            if(product.is_eaten) {
                result = product;
                break;
            }
            // No break here, so a later selected product overrides an earlier one, while a later
            // eaten product still takes precedence.
            if(product.is_selected)
                result = product;
        }
        if(result == null)
            result = this.products[0];
        return result;
    }
}
