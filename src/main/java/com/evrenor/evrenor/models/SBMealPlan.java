/*
 * Stores meal plan entries for dashboard dates in the local table TMealPlan and converts server
 * JSON into them. parseMealPlanArray hands each array element to parseMealPlan, which reads the
 * fields, including the meal id, name, start and end the entry belongs to, and saves it with
 * doSaveToDB. Unlike SBMeal, no rows are cleared before parsing. Reads go through
 * getMealPlanParam. Every database method here takes a Context, opens the writable database from
 * DBSBClass and closes the helper before returning.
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

public class SBMealPlan implements Serializable {
	public static final String TB_MealPlan = "TMealPlan";
	public static final String COL_dashboard_date = "date";
	public static final String COL_type_id = "type_id";
	public static final String COL_id = "id";
	public static final String COL_name = "name";
	public static final String COL_qty = "qty";
	public static final String COL_info = "info";
	public static final String COL_recipe_id = "recipe_id";
	public static final String COL_meal_id = "meal_id";
	public static final String COL_meal_name = "meal_name";
	public static final String COL_meal_start = "meal_start";
	public static final String COL_meal_end = "meal_end";
	public static final String COL_is_eaten = "is_eaten";
	
	/**
	 * Kept as a double but written and matched as SBDateUtils text; it is the only key doSaveToDB
	 * uses.
	 */
	public double dashboard_date;
	public int type_id;
	public int mealplan_id;
	public int meal_id;
	public String mealplan_name;
	public String info;
	public int qty;
	public boolean is_eaten;
	public int recipe_id;
	public String meal_name;
	public String meal_start;
	public String meal_end;
	
	public SBMealPlan() {
		dashboard_date = 0;
		type_id = 0;
		mealplan_id = 0;
		mealplan_id = 0;
		mealplan_name = "";
		info = "";
		qty = 0;
		is_eaten = false;
		recipe_id = 0;
		meal_id = 0;
		meal_name = "";
		meal_start = "";
		meal_end = "";
	}
	
	/**
	 * Empty plan carrying a date, built without any database access.
	 */
	public SBMealPlan(double date) {
		dashboard_date = date;
		type_id = 0;
		mealplan_id = 0;
		mealplan_id = 0;
		mealplan_name = "";
		info = "";
		qty = 0;
		is_eaten = false;
		recipe_id = 0;
		meal_id = 0;
		meal_name = "";
		meal_start = "";
		meal_end = "";
	}
	
	/**
	 * Copies the first stored plan for the date, or keeps an empty plan with the date when none is
	 * stored.
	 */
	public SBMealPlan(Context context, double date) {
		SBMealPlan[] sbMealPlans = SBMealPlan.getMealPlan(context, date);
		if(sbMealPlans.length == 0) {
			dashboard_date = date;
			type_id = 0;
			mealplan_id = 0;
			mealplan_id = 0;
			mealplan_name = "";
			info = "";
			qty = 0;
			is_eaten = false;
			recipe_id = 0;
			meal_id = 0;
			meal_name = "";
			meal_start = "";
			meal_end = "";
		}
		else {
			dashboard_date = date;
			type_id = sbMealPlans[0].type_id;
			mealplan_id = sbMealPlans[0].mealplan_id;
			mealplan_name = sbMealPlans[0].mealplan_name;
			info = sbMealPlans[0].info;
			qty = sbMealPlans[0].qty;
			is_eaten = sbMealPlans[0].is_eaten;
			recipe_id = sbMealPlans[0].recipe_id;
			meal_id = sbMealPlans[0].meal_id;
			meal_name = sbMealPlans[0].meal_name;
			meal_start = sbMealPlans[0].meal_start;
			meal_end = sbMealPlans[0].meal_end;
		}
	}
	
	/**
	 * Parses elements in order. Text that is not an array, or an element that is not an object,
	 * stops the loop and returns the plans parsed so far, each already saved by parseMealPlan.
	 * Existing rows for the date are not deleted first.
	 */
	public static SBMealPlan[] parseMealPlanArray(Context context, double date, String response) {
		ArrayList<SBMealPlan> result = new ArrayList<SBMealPlan>();
		try {
			JSONArray jsArr = new JSONArray(response);
			for(int i = 0; i < jsArr.length(); i++) {
				SBMealPlan item = SBMealPlan.parseMealPlan(context, date, jsArr.getJSONObject(i).toString());
				result.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return result.toArray(new SBMealPlan[result.size()]);
	}
	
	public static SBMealPlan parseMealPlan(Context context, double date, String response) {
		SBMealPlan result = new SBMealPlan();
		try {
			JSONObject js = new JSONObject(response);
			result.dashboard_date = date;
			result.type_id = SBJSONUtils.getInt(js, COL_type_id);
			// Read with the literal key "id", the same text as COL_id.
			result.mealplan_id = SBJSONUtils.getInt(js, "id");
			result.mealplan_name = SBJSONUtils.getString(js, COL_name);
			result.info = SBJSONUtils.getString(js, COL_info);
			result.is_eaten = SBJSONUtils.getBoolean(js, COL_is_eaten);
			
			result.qty = SBJSONUtils.getInt(js, COL_qty);
			result.recipe_id = SBJSONUtils.getInt(js, COL_recipe_id);

			//dành cho meal plan
			result.meal_id = SBJSONUtils.getInt(js, COL_meal_id);
			result.meal_name = SBJSONUtils.getString(js, COL_meal_name);
			result.meal_start = SBJSONUtils.getString(js, COL_meal_start);
			result.meal_end = SBJSONUtils.getString(js, COL_meal_end);
			
			// Saved only when no JSONException was raised above; otherwise the partly filled plan
			// is returned unsaved.
			SBMealPlan.doSaveToDB(context, result);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Upserts by date alone: if no row has this date text a row is inserted, otherwise every row
	 * with that date is overwritten with this plan. So when parseMealPlanArray receives three
	 * plans for one date, the first is inserted and the second and third each overwrite it,
	 * leaving the third plan's values in the table.
	 */
	public static void doSaveToDB(Context context, SBMealPlan sbMealPlan) {
		DBSBClass dbsbClass = DBSBClass.getInstanse(context);
		SQLiteDatabase db = dbsbClass.getWritableDatabase();
		
		String selection = COL_dashboard_date + " = ?";
		String sDate = SBDateUtils.doubleToString(sbMealPlan.dashboard_date);
		String[] selections = new String[]{sDate};
		ContentValues cv = new ContentValues();
		cv.put(COL_dashboard_date, sDate);
		cv.put(COL_type_id, sbMealPlan.type_id);
		cv.put(COL_id, sbMealPlan.mealplan_id);
		cv.put(COL_name, sbMealPlan.mealplan_name);
		cv.put(COL_qty, sbMealPlan.qty);
		cv.put(COL_info, sbMealPlan.info);
		// Stored as 1 or 0; getMealPlanParam reads only 1 as true.
		cv.put(COL_is_eaten, sbMealPlan.is_eaten ? 1 : 0);
		cv.put(COL_recipe_id, sbMealPlan.recipe_id);
		cv.put(COL_meal_id, sbMealPlan.meal_id);
		cv.put(COL_meal_name, sbMealPlan.meal_name);
		cv.put(COL_meal_start, sbMealPlan.meal_start);
		cv.put(COL_meal_end, sbMealPlan.meal_end);
		
		Cursor c = db.query(TB_MealPlan, null, selection, selections, null, null, null);
		if(c.getCount() == 0) {
			db.insert(TB_MealPlan, null, cv);
		}
		else {
			db.update(TB_MealPlan, cv, selection, selections);
		}
		c.close();
		
		dbsbClass.close();
	}
	
	/**
	 * No filter: every stored plan on every date.
	 */
	public static SBMealPlan[] getMealPlan(Context context) {
		return SBMealPlan.getMealPlanParam(context, null, null);
	}
	
	public static SBMealPlan[] getMealPlan(Context context, double date) {
		return SBMealPlan.getMealPlanParam(context, COL_dashboard_date + " = ?", new String[]{SBDateUtils.doubleToString(date)});
	}
	
	/**
	 * Reads every matching row into a plan, in cursor order, then closes the cursor and the helper
	 * before returning. No match gives an empty array.
	 */
	private static SBMealPlan[] getMealPlanParam(Context context, String selection, String[] selections) {
		ArrayList<SBMealPlan> result = new ArrayList<SBMealPlan>();
		DBSBClass dbsbClass = DBSBClass.getInstanse(context);
		SQLiteDatabase db = dbsbClass.getWritableDatabase();
		Cursor c = db.query(SBMealPlan.TB_MealPlan, null, selection, selections, null, null, null);
		if(c.moveToFirst()) {
			do {
				SBMealPlan sbMealPlan = new SBMealPlan();
				sbMealPlan.dashboard_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex(COL_dashboard_date)));
				sbMealPlan.type_id = c.getInt(c.getColumnIndex(COL_type_id));
				sbMealPlan.mealplan_id = c.getInt(c.getColumnIndex(COL_id));
				sbMealPlan.qty = c.getInt(c.getColumnIndex(COL_qty));
				sbMealPlan.mealplan_name = c.getString(c.getColumnIndex(COL_name));
				sbMealPlan.info = c.getString(c.getColumnIndex(COL_info));
				sbMealPlan.is_eaten = c.getInt(c.getColumnIndex(COL_is_eaten)) == 1;
				sbMealPlan.recipe_id = c.getInt(c.getColumnIndex(COL_recipe_id));
				sbMealPlan.meal_id = c.getInt(c.getColumnIndex(COL_meal_id));
				sbMealPlan.meal_name = c.getString(c.getColumnIndex(COL_meal_name));
				sbMealPlan.meal_start = c.getString(c.getColumnIndex(COL_meal_start));
				sbMealPlan.meal_end = c.getString(c.getColumnIndex(COL_meal_end));
				
				result.add(sbMealPlan);
			}while(c.moveToNext());
		}
		c.close();
		
		dbsbClass.close();
		return result.toArray(new SBMealPlan[result.size()]);
	}
}
