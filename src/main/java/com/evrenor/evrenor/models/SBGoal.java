/*
 * Holds per-meal nutrition limits: calories, carbohydrates, proteins and fats. It moves them
 * between server JSON, the SQLite table TGoal and plain objects. parseGoalArray hands each JSON
 * element to parseGoal, which stores it with doSaveToDB. getGoal reads rows back through
 * getGoalParam. Every operation has a Context overload, which opens and closes the database via
 * DBSBClass, and an SQLiteDatabase overload that uses a database the caller already holds open.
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

public class SBGoal implements Serializable {
    /**
     * Meal id, and the only key column of TGoal, so a meal has at most one goal row written by
     * doSaveToDB.
     */
    public int fooddiarymeal_id;
    public double max_cals;
    public double max_carbs;
    public double max_prots;
    public double max_fats;
    
    public SBGoal() {
        fooddiarymeal_id = 0;   
        max_cals = 0;
        max_carbs = 0;
        max_prots = 0;
        max_fats = 0;
    }    
    
    /**
     * Loads the stored goal for this meal. If none exists, all limits are zero while the meal id
     * is still set.
     */
    public SBGoal(Context context, int meal_id){
        SBGoal sbGoals[] = SBGoal.getGoal(context, meal_id);
        if(sbGoals.length == 0){
            fooddiarymeal_id = meal_id;
            max_cals = 0;
            max_carbs = 0;
            max_prots = 0;
            max_fats = 0;
        }
        else{                
            fooddiarymeal_id = meal_id;
            max_cals = sbGoals[0].max_cals;
            max_carbs = sbGoals[0].max_carbs;
            max_prots = sbGoals[0].max_prots;
            max_fats = sbGoals[0].max_fats;
        }         
    }
    
    /**
     * Same as the Context constructor, using an already open database that it leaves open.
     */
    public SBGoal(SQLiteDatabase db, int meal_id){
        SBGoal sbGoals[] = SBGoal.getGoal(db, meal_id);
        if(sbGoals.length == 0){
            fooddiarymeal_id = meal_id;
            max_cals = 0;
            max_carbs = 0;
            max_prots = 0;
            max_fats = 0;
        }
        else{                
            fooddiarymeal_id = meal_id;
            max_cals = sbGoals[0].max_cals;
            max_carbs = sbGoals[0].max_carbs;
            max_prots = sbGoals[0].max_prots;
            max_fats = sbGoals[0].max_fats;
        }        
    }
    
    /**
     * Opens the database, removes this meal's TGoal rows, and closes the database.
     */
    private static void doClearTable(Context context, int meal_id){
        DBSBClass dbsb = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsb.getWritableDatabase();
        SBGoal.doClearTable(db, meal_id);
        dbsb.close();
    }
    
    /**
     * Delegates to DBSBClass.doClearTable with table TGoal and the filter fooddiarymeal_id =
     * meal_id.
     */
    private static void doClearTable(SQLiteDatabase db, int meal_id){
        DBSBClass.doClearTable(db, "TGoal", "fooddiarymeal_id = ?", new String[]{String.valueOf(meal_id)});
    }

    /**
     * Expects a top-level JSON array. Every element is saved under the same meal_id, so each save
     * overwrites the previous one. With three elements, the returned array holds three goals but
     * TGoal keeps only the last.
     */
    public static SBGoal[] parseGoalArray(Context context, int meal_id, String response){
        ArrayList<SBGoal> result = new ArrayList<SBGoal>();
        try {
            JSONArray jsArr = new JSONArray(response);
            for(int i = 0; i < jsArr.length(); i++){
                SBGoal item = SBGoal.parseGoal(context, meal_id, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            // A JSONException keeps the goals parsed so far and drops the rest. Input that is not
            // an array gives an empty result.
            e.printStackTrace();
        }
        return result.toArray(new SBGoal[result.size()]);        
    }

    public static SBGoal[] parseGoalArray(SQLiteDatabase db, int meal_id, String response){
        ArrayList<SBGoal> result = new ArrayList<SBGoal>();
        try {
            JSONArray jsArr = new JSONArray(response);
            for(int i = 0; i < jsArr.length(); i++){
                SBGoal item = SBGoal.parseGoal(db, meal_id, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBGoal[result.size()]);        
    }    
    
    /**
     * Reads the four limits as doubles and tags them with the caller's meal_id. The save runs only
     * if all four reads finish without a JSONException.
     */
    public static SBGoal parseGoal(Context context, int meal_id, String response){
        SBGoal result = new SBGoal();
        try {
            JSONObject js = new JSONObject(response);
            result.fooddiarymeal_id = meal_id;
            result.max_cals = SBJSONUtils.getDouble(js, "max_cals");
            result.max_carbs = SBJSONUtils.getDouble(js, "max_carbs");
            result.max_prots = SBJSONUtils.getDouble(js, "max_prots");
            result.max_fats = SBJSONUtils.getDouble(js, "max_fats");
            SBGoal.doSaveToDB(context, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;        
    }
    
    /**
     * Same as the Context version, but it saves through the given open database.
     */
    public static SBGoal parseGoal(SQLiteDatabase db, int meal_id, String response){
        SBGoal result = new SBGoal();
        try {
            JSONObject js = new JSONObject(response);
            result.fooddiarymeal_id = meal_id;
            result.max_cals = SBJSONUtils.getDouble(js, "max_cals");
            result.max_carbs = SBJSONUtils.getDouble(js, "max_carbs");
            result.max_prots = SBJSONUtils.getDouble(js, "max_prots");
            result.max_fats = SBJSONUtils.getDouble(js, "max_fats");
            SBGoal.doSaveToDB(db, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;        
    }    
    
    public static void doSaveToDB(Context context, SBGoal sbGoal){
        DBSBClass dbsb = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsb.getWritableDatabase();
        SBGoal.doSaveToDB(db, sbGoal);
        dbsb.close();
    }
    
    /**
     * Upsert keyed by fooddiarymeal_id alone: a new row if the meal has none, otherwise every
     * column is replaced.
     */
    public static void doSaveToDB(SQLiteDatabase db, SBGoal sbGoal){
        String selection = "fooddiarymeal_id = ?";
        String[] selections = {String.valueOf(sbGoal.fooddiarymeal_id)};
        ContentValues cv = new ContentValues();
        cv.put("fooddiarymeal_id", sbGoal.fooddiarymeal_id);
        cv.put("max_cals", sbGoal.max_cals);
        cv.put("max_carbs", sbGoal.max_carbs);
        cv.put("max_prots", sbGoal.max_prots);
        cv.put("max_fats", sbGoal.max_fats);
        // Insert a new row or update the existing one for this meal
        Cursor c = db.query("TGoal", null, selection, selections, null, null, null);
        if(c.getCount() == 0){
            db.insert("TGoal", null, cv);
        }
        else{
            db.update("TGoal", cv, selection, selections);
        }
        c.close();
    }
    
    /**
     * A null selection returns every goal row, one per meal that has been saved.
     */
    public static SBGoal[] getGoal(Context context){
        return getGoalParam(context, null, null);
    }
    
    public static SBGoal[] getGoal(SQLiteDatabase db){
        return getGoalParam(db, null, null);
    }    
    
    public static SBGoal[] getGoal(Context context, int meal_id){
        return getGoalParam(context, "fooddiarymeal_id = ?", new String[]{String.valueOf(meal_id)});
    }
    
    public static SBGoal[] getGoal(SQLiteDatabase db, int meal_id){
        return getGoalParam(db, "fooddiarymeal_id = ?", new String[]{String.valueOf(meal_id)});
    }

    private static SBGoal[] getGoalParam(Context context, String selection, String[] selections){
        DBSBClass dbsb = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsb.getWritableDatabase();
        SBGoal[] result = SBGoal.getGoalParam(db, selection, selections);
        dbsb.close();
        return result;
    }
    
    /**
     * Builds one SBGoal per cursor row. An empty table or filter gives an empty array, and the
     * cursor is closed before returning.
     */
    private static SBGoal[] getGoalParam(SQLiteDatabase db, String selection, String[] selections){
        ArrayList<SBGoal> result = new ArrayList<SBGoal>();
        Cursor c = db.query("TGoal", null, selection, selections, null, null, null);
        if(c.moveToFirst()){
            do{
                SBGoal sbGoal = new SBGoal();
                sbGoal.fooddiarymeal_id = c.getInt(c.getColumnIndex("fooddiarymeal_id"));
                sbGoal.max_cals = c.getDouble(c.getColumnIndex("max_cals"));
                sbGoal.max_carbs = c.getDouble(c.getColumnIndex("max_carbs"));
                sbGoal.max_prots = c.getDouble(c.getColumnIndex("max_prots"));
                sbGoal.max_fats = c.getDouble(c.getColumnIndex("max_fats"));
                result.add(sbGoal);
            }while(c.moveToNext());
        }
        c.close();
        return result.toArray(new SBGoal[result.size()]);
    }    
    
}
