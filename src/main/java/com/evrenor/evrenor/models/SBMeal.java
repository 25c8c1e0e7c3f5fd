/*
 * Keeps food-diary meals in the local SQLite table TFoodDiaryMeal, keyed by meal id together with
 * date, and turns server JSON into those rows. Parsing runs from parseMealArray, which first
 * deletes the given date's rows, through parseMeal. parseMeal reads each object's fields, passes
 * any nested goal and eaten objects to SBGoal and SBEaten, and then upserts the meal with
 * doSaveToDB. Reading goes through getMealParam, which rebuilds meals from cursor rows and
 * attaches goal and eaten by meal id. Most operations come in pairs: a Context form that opens the
 * database from DBSBClass, calls the SQLiteDatabase form and closes the helper, and a
 * SQLiteDatabase form that works on a database the caller holds.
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

public class SBMeal implements Serializable {
	public static final String TB_FoodDiary_Meal = "TFoodDiaryMeal";
	public static final String COL_id = "id";
	public static final String COL_date = "date";
	public static final String COL_name = "name";
	public static final String COL_description = "description";
	public static final String COL_start = "start";
	public static final String COL_end = "end";
	public static final String COL_slug = "slug";
	public static final String COL_is_drink = "is_drink";
	public static final String COL_small_icon = "small_icon";
	public static final String COL_main_icon = "main_icon";
	
	/**
	 * Dates are held as double but converted to text with SBDateUtils on every write and query, so
	 * a lookup matches only when both sides format to the same string.
	 */
	public double meal_date;
	public int meal_id;
	public String meal_name;
	public String meal_description;
	public String start;
	public String meal_end;
	public String slug;
	public boolean is_drink;
	public String small_icon;
	public String main_icon;
	
	/**
	 * Set by parseMeal only when the JSON yields a goal object, and set on every meal by
	 * getMealParam; null after the no-arg constructor and in results from getMealDistinct.
	 */
	public SBGoal goal;
	public SBEaten eaten;
	
	public SBMeal() {
		this.meal_date = 0;
		this.meal_id = 0;
		this.meal_name = "";
		this.meal_description = "";
		this.start = "";
		this.meal_end = "";
		this.slug = "";
		this.is_drink = false;
		this.small_icon = "";
		this.main_icon = "";
		
		this.goal = null;
		this.eaten = null;
	}
	
	/**
	 * Copies the first stored meal for this date, in the row order SQLite returns for an unsorted
	 * query. When no row exists, the meal keeps the requested date with id 0 and empty text.
	 */
	public SBMeal(Context context, double meal_date) {
		SBMeal[] sbMeals = SBMeal.getMeal(context, meal_date);
		if(sbMeals.length == 0) {
			this.meal_date = meal_date;
			this.meal_id = 0;
			this.meal_name = "";
			this.meal_description = "";
			this.start = "";
			this.meal_end = "";
			this.slug = "";
			this.is_drink = false;
			this.small_icon = "";
			this.main_icon = "";
			
			this.goal = null;
			this.eaten = null;
		}
		else {
			this.meal_date = meal_date;
			this.meal_id = sbMeals[0].meal_id;
			this.meal_name = sbMeals[0].meal_name;
			this.meal_description = sbMeals[0].meal_description;
			this.start = sbMeals[0].start;
			this.meal_end = sbMeals[0].meal_end;
			this.slug = sbMeals[0].slug;
			this.is_drink = sbMeals[0].is_drink;
			this.small_icon = sbMeals[0].small_icon;
			this.main_icon = sbMeals[0].main_icon;
			
			this.goal = sbMeals[0].goal;
			this.eaten = sbMeals[0].eaten;
		}
	}
	
	/**
	 * Same lookup as the Context form, run on a database the caller keeps open.
	 */
	public SBMeal(SQLiteDatabase db, double meal_date) {
		SBMeal[] sbMeals = SBMeal.getMeal(db, meal_date);
		if(sbMeals.length == 0) {
			this.meal_date = meal_date;
			this.meal_id = 0;
			this.meal_name = "";
			this.meal_description = "";
			this.start = "";
			this.meal_end = "";
			this.slug = "";
			this.is_drink = false;
			this.small_icon = "";
			this.main_icon = "";
			
			this.goal = null;
			this.eaten = null;
		}
		else {
			this.meal_date = meal_date;
			this.meal_id = sbMeals[0].meal_id;
			this.meal_name = sbMeals[0].meal_name;
			this.meal_description = sbMeals[0].meal_description;
			this.start = sbMeals[0].start;
			this.meal_end = sbMeals[0].meal_end;
			this.slug = sbMeals[0].slug;
			this.is_drink = sbMeals[0].is_drink;
			this.small_icon = sbMeals[0].small_icon;
			this.main_icon = sbMeals[0].main_icon;
			
			this.goal = sbMeals[0].goal;
			this.eaten = sbMeals[0].eaten;
		}
	}
	
	/**
	 * Looks up by id alone, so when the meal is stored on several dates the first returned row
	 * decides meal_date and every other field. With no row, meal_date stays 0.
	 */
	public SBMeal(Context context, int meal_id) {
		SBMeal[] sbMeals = SBMeal.getMeal(context, meal_id);
		if(sbMeals.length == 0) {
			this.meal_id = meal_id;
			this.meal_date = 0;
			this.meal_name = "";
			this.meal_description = "";
			this.start = "";
			this.meal_end = "";
			this.slug = "";
			this.is_drink = false;
			this.small_icon = "";
			this.main_icon = "";
			
			this.goal = null;
			this.eaten = null;
		}
		else {
			this.meal_date = sbMeals[0].meal_date;
			this.meal_id = meal_id;
			this.meal_name = sbMeals[0].meal_name;
			this.meal_description = sbMeals[0].meal_description;
			this.start = sbMeals[0].start;
			this.meal_end = sbMeals[0].meal_end;
			this.slug = sbMeals[0].slug;
			this.is_drink = sbMeals[0].is_drink;
			this.small_icon = sbMeals[0].small_icon;
			this.main_icon = sbMeals[0].main_icon;
			
			this.goal = sbMeals[0].goal;
			this.eaten = sbMeals[0].eaten;
		}
	}
	
	/**
	 * Same lookup by id as the Context form, on a caller-held database.
	 */
	public SBMeal(SQLiteDatabase db, int meal_id) {
		SBMeal[] sbMeals = SBMeal.getMeal(db, meal_id);
		if(sbMeals.length == 0) {
			this.meal_id = meal_id;
			this.meal_date = 0;
			this.meal_name = "";
			this.meal_description = "";
			this.start = "";
			this.meal_end = "";
			this.slug = "";
			this.is_drink = false;
			this.small_icon = "";
			this.main_icon = "";
			
			this.goal = null;
			this.eaten = null;
		}
		else {
			this.meal_date = sbMeals[0].meal_date;
			this.meal_id = meal_id;
			this.meal_name = sbMeals[0].meal_name;
			this.meal_description = sbMeals[0].meal_description;
			this.start = sbMeals[0].start;
			this.meal_end = sbMeals[0].meal_end;
			this.slug = sbMeals[0].slug;
			this.is_drink = sbMeals[0].is_drink;
			this.small_icon = sbMeals[0].small_icon;
			this.main_icon = sbMeals[0].main_icon;
			
			this.goal = sbMeals[0].goal;
			this.eaten = sbMeals[0].eaten;
		}
	}
	
	/**
	 * Opens the shared helper's writable database for a single delete, then closes the helper.
	 */
	private static void doClearTable(Context context, double date) {
		DBSBClass dbsbClass = DBSBClass.getInstanse(context);
		SQLiteDatabase db = dbsbClass.getWritableDatabase();
		SBMeal.doClearTable(db, date);
		
		dbsbClass.close();
	}
	
	/**
	 * Deletes every meal row whose stored date text equals the formatted date; only the meal table
	 * is touched here.
	 */
	private static void doClearTable(SQLiteDatabase db, double date) {
		DBSBClass.doClearTable(db, TB_FoodDiary_Meal, COL_date + " = ?", new String[]{SBDateUtils.doubleToString(date)});
	}
	
	/**
	 * Replaces the day's meals with those in a JSON array. Rows for the date are deleted before
	 * parsing, so if the text is not a valid array the day ends up empty and an empty array is
	 * returned. If a later element is not an object, the loop stops and the meals parsed before it
	 * are kept and returned.
	 */
	public static SBMeal[] parseMealArray(Context context, double date, String response) {
		SBMeal.doClearTable(context, date);
		ArrayList<SBMeal> result = new ArrayList<SBMeal>();
		try {
			JSONArray jsArr = new JSONArray(response);
			for(int i = 0; i < jsArr.length(); i++) {
				// Each element is turned back into text because parseMeal takes a string;
				// parseMeal also writes the row, so nothing is saved here.
				SBMeal item = SBMeal.parseMeal(context, date, jsArr.getJSONObject(i).toString());
				result.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result.toArray(new SBMeal[result.size()]);
	}
	
	/**
	 * Same flow as the Context form, so the delete and every save share the one database passed
	 * in.
	 */
	public static SBMeal[] parseMealArray(SQLiteDatabase db, double date, String response) {
		SBMeal.doClearTable(db, date);
		ArrayList<SBMeal> result = new ArrayList<SBMeal>();
		try {
			JSONArray jsArr = new JSONArray(response);
			for(int i = 0; i < jsArr.length(); i++) {
				SBMeal item = SBMeal.parseMeal(db, date, jsArr.getJSONObject(i).toString());
				result.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result.toArray(new SBMeal[result.size()]);
	}

	/**
	 * Builds a meal from one JSON object and stores it under the given date, not a date from the
	 * JSON. Steps run in order: plain fields, then goal, then eaten, then the meal row. For
	 * example, an object with id 3 and a goal object, parsed for date d, hands the goal to SBGoal
	 * under meal id 3, then inserts or updates the row with id 3 and the text of d. If the text is
	 * not a JSON object, nothing is saved and the empty meal is returned.
	 */
	public static SBMeal parseMeal(Context context, double meal_date, String response) {
		SBMeal result = new SBMeal();
		try {
			JSONObject js = new JSONObject(response);
			result.meal_date = meal_date;
			result.meal_id = SBJSONUtils.getInt(js, SBMeal.COL_id);
			result.meal_name = SBJSONUtils.getString(js, SBMeal.COL_name);
			result.meal_description = SBJSONUtils.getString(js, SBMeal.COL_description);
			result.start = SBJSONUtils.getString(js, SBMeal.COL_start);
			result.meal_end = SBJSONUtils.getString(js, SBMeal.COL_end);
			result.slug = SBJSONUtils.getString(js, SBMeal.COL_slug);
			result.is_drink = SBJSONUtils.getBoolean(js, SBMeal.COL_is_drink);
			result.small_icon = SBJSONUtils.getString(js, SBMeal.COL_small_icon);
			result.main_icon = SBJSONUtils.getString(js, SBMeal.COL_main_icon);
			
			// Goal data is handed to SBGoal keyed by meal id only, not by date, and result.goal is
			// then constructed from the same id.
			JSONObject jsGoal = SBJSONUtils.getJSONObject(js, "goal");
			if(jsGoal != null) {
				SBGoal.parseGoal(context, result.meal_id, jsGoal.toString());
				result.goal = new SBGoal(context, result.meal_id);
			}
			else {
				result.goal = null;
			}
			
			JSONObject jsEaten = SBJSONUtils.getJSONObject(js, "eaten");
			if(jsEaten != null) {
				SBEaten.parseEaten(context, result.meal_id, jsEaten.toString());
				result.eaten = new SBEaten(context, result.meal_id);
			}
			else {
				result.eaten = null;
			}
			
			// Runs last, after goal and eaten, and only when no JSONException was raised earlier
			// in the block.
			SBMeal.doSaveToDB(context, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same steps as the Context form, on one held-open database.
	 */
	public static SBMeal parseMeal(SQLiteDatabase db, double meal_date, String response) {
		SBMeal result = new SBMeal();
		try {
			JSONObject js = new JSONObject(response);
			result.meal_date = meal_date;
			result.meal_id = SBJSONUtils.getInt(js, SBMeal.COL_id);
			result.meal_name = SBJSONUtils.getString(js, SBMeal.COL_name);
			result.meal_description = SBJSONUtils.getString(js, SBMeal.COL_description);
			result.start = SBJSONUtils.getString(js, SBMeal.COL_start);
			result.meal_end = SBJSONUtils.getString(js, SBMeal.COL_end);
			result.slug = SBJSONUtils.getString(js, SBMeal.COL_slug);
			result.is_drink = SBJSONUtils.getBoolean(js, SBMeal.COL_is_drink);
			result.small_icon = SBJSONUtils.getString(js, SBMeal.COL_small_icon);
			result.main_icon = SBJSONUtils.getString(js, SBMeal.COL_main_icon);
			
			JSONObject jsGoal = SBJSONUtils.getJSONObject(js, "goal");
			if(jsGoal != null) {
				SBGoal.parseGoal(db, result.meal_id, jsGoal.toString());
				result.goal = new SBGoal(db, result.meal_id);
			}
			else {
				result.goal = null;
			}
			
			JSONObject jsEaten = SBJSONUtils.getJSONObject(js, "eaten");
			if(jsEaten != null) {
				SBEaten.parseEaten(db, result.meal_id, jsEaten.toString());
				result.eaten = new SBEaten(db, result.meal_id);
			}
			else {
				result.eaten = null;
			}
			
			SBMeal.doSaveToDB(db, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Opens the helper for a single upsert. parseMeal(Context) calls this once per meal, so an
	 * array of n meals opens and closes the helper n times.
	 */
	public static void doSaveToDB(Context context, SBMeal sbMeals) {
		DBSBClass dbsbClass = DBSBClass.getInstanse(context);
		SQLiteDatabase db = dbsbClass.getWritableDatabase();

		SBMeal.doSaveToDB(db, sbMeals);
		
		dbsbClass.close();
	}
	
	/**
	 * Upserts one meal keyed by id together with date text, so the same meal id on two dates gives
	 * two rows. It counts matching rows first: with none it inserts, otherwise every matching row
	 * is updated with all columns.
	 */
	public static void doSaveToDB(SQLiteDatabase db, SBMeal sbMeals) {
		String selection = COL_id + " = ? and " + COL_date + " = ?";
		int meal_id = sbMeals.meal_id;
		String[] selections = new String[]{String.valueOf(meal_id), SBDateUtils.doubleToString(sbMeals.meal_date)};
		
		ContentValues cv = new ContentValues();
		cv.put(SBMeal.COL_id, meal_id);
		cv.put(SBMeal.COL_date, SBDateUtils.doubleToString(sbMeals.meal_date));
		cv.put(SBMeal.COL_name, sbMeals.meal_name);
		cv.put(SBMeal.COL_description, sbMeals.meal_description);
		cv.put(SBMeal.COL_start, sbMeals.start);
		cv.put(SBMeal.COL_end, sbMeals.meal_end);
		cv.put(SBMeal.COL_slug, sbMeals.slug);
		// SQLite has no boolean type, so is_drink is stored as 1 or 0; getMealParam reads only 1
		// as true.
		cv.put(SBMeal.COL_is_drink, sbMeals.is_drink ? 1 : 0);
		cv.put(SBMeal.COL_small_icon, sbMeals.small_icon);
		cv.put(SBMeal.COL_main_icon, sbMeals.main_icon);
		
		Cursor c = db.query(SBMeal.TB_FoodDiary_Meal, null, selection, selections, null, null, null);
		if(c.getCount() == 0) {
			db.insert(SBMeal.TB_FoodDiary_Meal, null, cv);
		}
		else {
			db.update(SBMeal.TB_FoodDiary_Meal, cv, selection, selections);
		}
		c.close();
	}
	
	/**
	 * No filter: every stored meal on every date.
	 */
	public static SBMeal[] getMeal(Context context) {
		return SBMeal.getMealParam(context, null, null);
	}
	
	public static SBMeal[] getMeal(SQLiteDatabase db) {
		return SBMeal.getMealParam(db, null, null);
	}
	
	public static SBMeal[] getMeal(Context context, int meal_id) {
		return SBMeal.getMealParam(context, COL_id + " = ?", new String[]{String.valueOf(meal_id)});
	}
	
	public static SBMeal[] getMeal(SQLiteDatabase db, int meal_id) {
		return SBMeal.getMealParam(db, COL_id + " = ?", new String[]{String.valueOf(meal_id)});
	}
	
	/**
	 * Filters on id and date together, the same pair doSaveToDB matches on.
	 */
	public static SBMeal[] getMeal(Context context, int meal_id, double meal_date) {
		return SBMeal.getMealParam(context, COL_id + " = ? and " + COL_date + " = ?", new String[]{String.valueOf(meal_id), SBDateUtils.doubleToString(meal_date)});
	}
	
	public static SBMeal[] getMeal(SQLiteDatabase db, int meal_id, double meal_date) {
		return SBMeal.getMealParam(db, COL_id + " = ? and " + COL_date + " = ?", new String[]{String.valueOf(meal_id), SBDateUtils.doubleToString(meal_date)});
	}
	
	/**
	 * Every meal stored for one date, compared as formatted date text.
	 */
	public static SBMeal[] getMeal(Context context, double date) {
		return SBMeal.getMealParam(context, COL_date + " = ?", new String[]{SBDateUtils.doubleToString(date)});
	}
	
	public static SBMeal[] getMeal(SQLiteDatabase db, double date) {
		return SBMeal.getMealParam(db, COL_date + " = ?", new String[]{SBDateUtils.doubleToString(date)});
	}
	
	private static SBMeal[] getMealParam(Context context, String selection, String[] selections) {
		DBSBClass dbsbClass = DBSBClass.getInstanse(context);
		SQLiteDatabase db = dbsbClass.getWritableDatabase();
		
		SBMeal[] sbMeals = getMealParam(db, selection, selections);
		
		dbsbClass.close();
		return sbMeals;
	}
	
	/**
	 * Rebuilds one meal per cursor row, in query order. Goal and eaten are constructed for every
	 * row from the meal id alone, so meals that share an id on different dates are given goal and
	 * eaten built from the same id.
	 */
	private static SBMeal[] getMealParam(SQLiteDatabase db, String selection, String[] selections) {
		ArrayList<SBMeal> result = new ArrayList<SBMeal>();

		Cursor c = db.query(SBMeal.TB_FoodDiary_Meal, null, selection, selections, null, null, null);
		
		if(c.moveToFirst()) {
			do {
				SBMeal sbMeal = new SBMeal();
				// The date column holds text, converted back to a double with SBDateUtils.
				sbMeal.meal_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex(COL_date)));
				sbMeal.meal_id = c.getInt(c.getColumnIndex(COL_id));
				sbMeal.meal_name = c.getString(c.getColumnIndex(COL_name));
				sbMeal.meal_description = c.getString(c.getColumnIndex(COL_description));
				sbMeal.start = c.getString(c.getColumnIndex(COL_start));
				sbMeal.meal_end = c.getString(c.getColumnIndex(COL_end));
				sbMeal.slug = c.getString(c.getColumnIndex(COL_slug));
				sbMeal.is_drink = c.getInt(c.getColumnIndex(COL_is_drink)) == 1;
				sbMeal.small_icon = c.getString(c.getColumnIndex(COL_small_icon));
				sbMeal.main_icon = c.getString(c.getColumnIndex(COL_main_icon));

				//goal
				sbMeal.goal = new SBGoal(db, sbMeal.meal_id);

				//eaten
				sbMeal.eaten = new SBEaten(db, sbMeal.meal_id);
				
				result.add(sbMeal);
			}while(c.moveToNext());
		}
		c.close();
		// No matching rows gives an empty array rather than null.
		return result.toArray(new SBMeal[result.size()]);
	}
	
	/**
	 * Opens the helper, delegates, and closes the helper before returning.
	 */
	public static SBMeal[] getMealDistinct(Context context) {
		DBSBClass dbsbClass = DBSBClass.getInstanse(context);
		SQLiteDatabase db = dbsbClass.getWritableDatabase();

		SBMeal[] sbMeals = SBMeal.getMealDistinct(db);
		
		dbsbClass.close();
		return sbMeals;
	}
	
	/**
	 * Lists each distinct id and name pair across all dates, one meal per pair. Other fields keep
	 * the no-arg defaults, and goal and eaten stay null. A meal whose name differs between dates
	 * appears once for each name.
	 */
	public static SBMeal[] getMealDistinct(SQLiteDatabase db) {
		ArrayList<SBMeal> result = new ArrayList<SBMeal>();
		
		Cursor c = db.query(true, SBMeal.TB_FoodDiary_Meal, new String[]{COL_id, COL_name}, null, null, null, null, null, null);
		
		if(c.moveToFirst()) {
			do {
				SBMeal sbMeal = new SBMeal();
				sbMeal.meal_id = c.getInt(c.getColumnIndex(COL_id));
				sbMeal.meal_name = c.getString(c.getColumnIndex(COL_name));
				
				result.add(sbMeal);
			}while(c.moveToNext());
		}
		c.close();
		
		return result.toArray(new SBMeal[result.size()]);
	}
}
