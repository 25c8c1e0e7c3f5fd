/*
 * Maps food types for one meal on one date between server JSON, the SQLite table TFoodType and
 * plain objects. JSON flows from parseFoodTypeArray through parseFoodType into doSaveToDB, which
 * inserts or updates a row per element. Reads go through getFoodType into getFoodTypeParam, which
 * turns cursor rows back into objects. Each operation has a Context overload and an SQLiteDatabase
 * overload. The Context overload opens the database through DBSBClass, delegates, then closes it.
 * The SQLiteDatabase overload works on a database the caller already holds open.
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

public class SBFoodType implements Serializable {
    /**
     * Server id of the food type. Together with meal_id and the date string, it forms the key that
     * doSaveToDB uses to find an existing row.
     */
    public int foodtype_id;
    public String foodtype_name;
    public String foodtype_description;
    public boolean is_drink;
    public String small_icon;
    public String medium_icon;
    public String main_icon;
    
    /**
     * meal_id and foodtype_date come from the caller, not from the JSON item. is_eaten is read
     * from the JSON or from the stored row.
     */
    public int meal_id;
    public boolean is_eaten;
    public double foodtype_date;
    
    /**
     * Empty defaults: zero ids and date, empty strings, false flags. They are also what a parse
     * keeps for any field it never reaches.
     */
    public SBFoodType() {
        foodtype_id = 0;
        foodtype_name = "";
        foodtype_description = "";
        is_drink = false;
        small_icon = "";
        medium_icon = "";
        main_icon = "";
        meal_id = 0;
        is_eaten = false;
        foodtype_date = 0;
    }
    
    /**
     * Loads the first stored row for this meal and date. If there is none, the result is an empty
     * food type that still carries the given meal_id and date. Only element 0 is used when several
     * rows match.
     */
    public SBFoodType(Context context, int meal_id, double date){
        SBFoodType sbFoodType[] = SBFoodType.getFoodType(context, meal_id, date);
        if(sbFoodType.length == 0){
            foodtype_id = 0;
            foodtype_name = "";
            foodtype_description = "";
            is_drink = false;
            small_icon = "";
            medium_icon = "";  
            main_icon = "";
            this.meal_id = meal_id;
            is_eaten = false;
            foodtype_date = date;
        }
        else{
            foodtype_id = sbFoodType[0].foodtype_id;
            foodtype_name = sbFoodType[0].foodtype_name;
            foodtype_description = sbFoodType[0].foodtype_description;
            is_drink = sbFoodType[0].is_drink;
            small_icon = sbFoodType[0].small_icon;
            medium_icon = sbFoodType[0].medium_icon;  
            main_icon = sbFoodType[0].main_icon;     
            this.meal_id = meal_id;
            is_eaten = sbFoodType[0].is_eaten;
            // The date comes from the argument rather than the row, so it matches the date used in
            // the lookup.
            foodtype_date = date;
        }
    }
    
    /**
     * Same lookup as the Context constructor, but it runs on an already open database and does not
     * close it.
     */
    public SBFoodType(SQLiteDatabase db, int meal_id, double date){
        SBFoodType sbFoodType[] = SBFoodType.getFoodType(db, meal_id, date);
        if(sbFoodType.length == 0){
            foodtype_id = 0;
            foodtype_name = "";
            foodtype_description = "";
            is_drink = false;
            small_icon = "";
            medium_icon = "";  
            main_icon = "";     
            this.meal_id = meal_id;
            is_eaten = false;
            foodtype_date = date;
        }
        else{
            foodtype_id = sbFoodType[0].foodtype_id;
            foodtype_name = sbFoodType[0].foodtype_name;
            foodtype_description = sbFoodType[0].foodtype_description;
            is_drink = sbFoodType[0].is_drink;
            small_icon = sbFoodType[0].small_icon;
            medium_icon = sbFoodType[0].medium_icon;  
            main_icon = sbFoodType[0].main_icon;     
            this.meal_id = meal_id;
            is_eaten = sbFoodType[0].is_eaten;
            foodtype_date = date;
        }
    }
    
    /**
     * Expects a JSON object whose "food_types" member is an array. It returns one parsed and
     * already saved SBFoodType per element, in array order.
     */
    public static SBFoodType[] parseFoodTypeArray(Context context, int meal_id, double date, String response){
        ArrayList<SBFoodType> result = new ArrayList<SBFoodType>();
        try {
            JSONObject js = new JSONObject(response);
            JSONArray jsArr = SBJSONUtils.getJSONArray(js, "food_types");
            // If the "food_types" lookup yields null, nothing is parsed and an empty array is
            // returned.
            if(jsArr != null){
                for(int i = 0; i < jsArr.length(); i++){
                    // Each element is turned back into a string and parsed again by parseFoodType.
                    // That call also writes the element to TFoodType before it is added here.
                    SBFoodType item = SBFoodType.parseFoodType(context, meal_id, date, jsArr.getJSONObject(i).toString());
                    result.add(item);
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the loop. Elements parsed before the failure stay in the
            // result and remain saved; later ones are dropped. Input that is not valid JSON gives
            // an empty array.
            e.printStackTrace();
        }
        return result.toArray(new SBFoodType[result.size()]);        
    }
    
    public static SBFoodType[] parseFoodTypeArray(SQLiteDatabase db, int meal_id, double date, String response){
        ArrayList<SBFoodType> result = new ArrayList<SBFoodType>();
        try {
            JSONObject js = new JSONObject(response);
            JSONArray jsArr = SBJSONUtils.getJSONArray(js, "food_types");
            if(jsArr != null){
                for(int i = 0; i < jsArr.length(); i++){
                    SBFoodType item = SBFoodType.parseFoodType(db, meal_id, date, jsArr.getJSONObject(i).toString());
                    result.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBFoodType[result.size()]);        
    }    

    /**
     * Fills a new SBFoodType from one JSON object, tagging it with the caller's meal_id and date,
     * then upserts it into TFoodType.
     */
    public static SBFoodType parseFoodType(Context context, int meal_id, double date, String response){
        SBFoodType result = new SBFoodType();
        try {
            JSONObject js = new JSONObject(response);
            result.foodtype_date = date;
            result.meal_id = meal_id;
            result.foodtype_id = SBJSONUtils.getInt(js, "id");
            result.foodtype_name = SBJSONUtils.getString(js, "name");
            result.foodtype_description = SBJSONUtils.getString(js, "description");
            int _is_drink = SBJSONUtils.getInt(js, "is_drink");
            // Only the integer 1 becomes true. For example, 0 or 2 both give false.
            result.is_drink = _is_drink == 1 ? true : false;
            result.small_icon = SBJSONUtils.getString(js, "small_icon");
            result.medium_icon = SBJSONUtils.getString(js, "medium_icon");
            result.main_icon = SBJSONUtils.getString(js, "main_icon");
            int _is_eaten = SBJSONUtils.getInt(js, "is_eaten");
            result.is_eaten = (_is_eaten == 1 ? true : false);
            // This line is reached only if every field was read without a JSONException. On
            // failure the partly filled object is still returned but not saved.
            SBFoodType.doSaveToDB(context, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;        
    }
    
    /**
     * Same as the Context version, but it saves through the given open database.
     */
    public static SBFoodType parseFoodType(SQLiteDatabase db, int meal_id, double date, String response){
        SBFoodType result = new SBFoodType();
        try {
            JSONObject js = new JSONObject(response);
            result.foodtype_date = date;
            result.meal_id = meal_id;
            result.foodtype_id = SBJSONUtils.getInt(js, "id");
            result.foodtype_name = SBJSONUtils.getString(js, "name");
            result.foodtype_description = SBJSONUtils.getString(js, "description");
            int _is_drink = SBJSONUtils.getInt(js, "is_drink");
            result.is_drink = _is_drink == 1 ? true : false;
            result.small_icon = SBJSONUtils.getString(js, "small_icon");
            result.medium_icon = SBJSONUtils.getString(js, "medium_icon");
            result.main_icon = SBJSONUtils.getString(js, "main_icon");
            int _is_eaten = SBJSONUtils.getInt(js, "is_eaten");
            result.is_eaten = (_is_eaten == 1 ? true : false);
            SBFoodType.doSaveToDB(db, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;        
    }    
    
    /**
     * Opens the writable database through DBSBClass, upserts, and closes it afterwards.
     */
    public static void doSaveToDB(Context context, SBFoodType sbFoodType){
        DBSBClass dbsb = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsb.getWritableDatabase();
        SBFoodType.doSaveToDB(db, sbFoodType);
        dbsb.close();
    }
    
    /**
     * Upserts one row keyed by date string, meal_id and id. For example, id 7 in meal 3 uses the
     * arguments {date string, "3", "7"}. Any existing row with that key is overwritten with every
     * column of cv.
     */
    public static void doSaveToDB(SQLiteDatabase db, SBFoodType sbFoodType){
        String selection = "date = ? and meal_id = ? and id = ?";
        // The date is stored and matched as the string from SBDateUtils.doubleToString. Reads and
        // writes must use the same conversion, or lookups will miss rows.
        String _date = SBDateUtils.doubleToString(sbFoodType.foodtype_date);
        String[] selections = {_date, String.valueOf(sbFoodType.meal_id), String.valueOf(sbFoodType.foodtype_id)};
        ContentValues cv = new ContentValues();
        cv.put("date", _date);
        cv.put("meal_id", sbFoodType.meal_id);
        cv.put("id", sbFoodType.foodtype_id);
        cv.put("name", sbFoodType.foodtype_name);
        cv.put("description", sbFoodType.foodtype_description);        
        cv.put("is_drink", sbFoodType.is_drink ? 1 : 0);
        cv.put("small_icon", sbFoodType.small_icon);
        cv.put("medium_icon", sbFoodType.medium_icon);
        cv.put("main_icon", sbFoodType.main_icon);
        cv.put("is_eaten", sbFoodType.is_eaten ? 1 : 0); 
        // Insert a new row or update the existing one for this date, meal and food type
        Cursor c = db.query("TFoodType", null, selection, selections, null, null, null);
        // With no matching row a new one is inserted. Otherwise every matching row is updated with
        // the same values.
        if(c.getCount() == 0){
            db.insert("TFoodType", null, cv);
        }
        else{
            db.update("TFoodType", cv, selection, selections);
        }
        c.close();
    }
    
    /**
     * A null selection returns every row in TFoodType.
     */
    public static SBFoodType[] getFoodType(Context context){
        return getFoodTypeParam(context, null, null);
    }
    
    public static SBFoodType[] getFoodType(SQLiteDatabase db){
        return getFoodTypeParam(db, null, null);
    }    
    
    /**
     * Returns all rows for one meal on one date, converting the date the same way doSaveToDB does.
     */
    public static SBFoodType[] getFoodType(Context context, int meal_id, double date){
        return getFoodTypeParam(context, "date = ? and meal_id = ?", new String[]{SBDateUtils.doubleToString(date), String.valueOf(meal_id)});
    }
    
    public static SBFoodType[] getFoodType(SQLiteDatabase db, int meal_id, double date){
        return getFoodTypeParam(db, "date = ? and meal_id = ?", new String[]{SBDateUtils.doubleToString(date), String.valueOf(meal_id)});
    }
    
    /**
     * Wraps the database-level query with opening and closing the database through DBSBClass.
     */
    private static SBFoodType[] getFoodTypeParam(Context context, String selection, String[] selections){
        DBSBClass dbsb = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsb.getWritableDatabase();
        SBFoodType[] result = SBFoodType.getFoodTypeParam(db, selection, selections);
        dbsb.close();
        return result;
    }
    
    private static SBFoodType[] getFoodTypeParam(SQLiteDatabase db, String selection, String[] selections){
        ArrayList<SBFoodType> result = new ArrayList<SBFoodType>();
        Cursor c = db.query("TFoodType", null, selection, selections, null, null, null);
        // moveToFirst is false for an empty result, so an empty array is returned without reading
        // any column.
        if(c.moveToFirst()){
            do{
                SBFoodType sbFoodType = new SBFoodType();
                
                // Converts the stored date string back to a double with the inverse of the
                // conversion used in doSaveToDB.
                sbFoodType.foodtype_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("date")));
                
                sbFoodType.foodtype_id = c.getInt(c.getColumnIndex("id"));
                sbFoodType.foodtype_name = c.getString(c.getColumnIndex("name"));
                sbFoodType.foodtype_description = c.getString(c.getColumnIndex("description"));
                sbFoodType.meal_id = c.getInt(c.getColumnIndex("meal_id"));
                sbFoodType.is_drink = c.getInt(c.getColumnIndex("is_drink")) == 1 ? true : false;
                sbFoodType.small_icon = c.getString(c.getColumnIndex("small_icon"));
                sbFoodType.medium_icon = c.getString(c.getColumnIndex("medium_icon"));
                sbFoodType.main_icon = c.getString(c.getColumnIndex("main_icon"));
                sbFoodType.is_eaten = c.getInt(c.getColumnIndex("is_eaten")) == 1 ? true : false;
                
                result.add(sbFoodType);
            }while(c.moveToNext());
        }
        // The cursor is closed once all rows have been copied into objects, so the returned array
        // does not depend on it.
        c.close();
        return result.toArray(new SBFoodType[result.size()]);
    }    
    
}
