/*
 * Moves food product records between server JSON, this object and the SQLite table
 * TSportFoodProduct. The parse methods build objects from JSON and write each one to the table at
 * once through doSaveToDB, which inserts or updates by the pair (date, id). Search results are
 * stored under date 0 after the old date-0 rows are cleared, and the text search reads only those
 * rows. The read overloads share one cursor-reading routine, and the two loading constructors copy
 * the first matching row or fall back to defaults. Each database method gets the DBSBClass
 * instance and closes it before returning.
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

public class SBSportFoodProduct implements Serializable {
	public int foodproduct_id;
	/**
	 * Saved as text through SBDateUtils.doubleToString and read back with stringToDouble; 0 marks
	 * cached search results.
	 */
	public double foodproduct_date;
	public String foodproduct_name;
	public String foodproduct_description;
	/**
	 * Booleans are stored as 1 or 0 integers, and any stored or JSON value other than 1 reads as
	 * false.
	 */
	public boolean is_drink;

	public double fat;
	public double carbohydrate;
	public double protein;

	public double calories;

	public String image;

	public boolean is_favorite;

	public boolean is_eaten;

	/**
	 * The eaten_* values are copied as given from JSON or the table; nothing here derives them
	 * from fat, carbohydrate or protein.
	 */
	public double eaten_qty;
	public double eaten_calories;
	public double eaten_fats;
	public double eaten_carbs;
	public double eaten_prots;

	/**
	 * Sets every field to zero, false or an empty string, so a parse that stops partway leaves the
	 * fields it has not reached at these values.
	 */
	public SBSportFoodProduct() {
		foodproduct_id = 0;
		foodproduct_date = 0;
		foodproduct_name = "";
		foodproduct_description = "";
		is_drink = false;

		fat = 0;
		carbohydrate = 0;
		protein = 0;

		calories = 0;

		image = "";

		is_favorite = false;

		is_eaten = false;

		eaten_qty = 0;
		eaten_calories = 0;
		eaten_fats = 0;
		eaten_carbs = 0;
		eaten_prots = 0;
	}

	/**
	 * Copies the first row stored for this date, in whatever order the query returns, since it has
	 * no ORDER BY; with no row it keeps only the requested date, with an id of 0.
	 */
	public SBSportFoodProduct(Context context, double date) {
		SBSportFoodProduct[] products = getSportFoodProduct(context, date);
		if (products.length == 0) {
			foodproduct_id = 0;
			foodproduct_date = date;
			foodproduct_name = "";
			foodproduct_description = "";
			is_drink = false;

			fat = 0;
			carbohydrate = 0;
			protein = 0;

			calories = 0;

			image = "";

			is_favorite = false;

			is_eaten = false;

			eaten_qty = 0;
			eaten_calories = 0;
			eaten_fats = 0;
			eaten_carbs = 0;
			eaten_prots = 0;
		} else {
			foodproduct_id = products[0].foodproduct_id;
			foodproduct_date = date;
			foodproduct_name = products[0].foodproduct_name;
			foodproduct_description = products[0].foodproduct_description;
			is_drink = products[0].is_drink;

			fat = products[0].fat;
			carbohydrate = products[0].carbohydrate;
			protein = products[0].protein;

			calories = products[0].calories;

			image = products[0].image;

			is_favorite = products[0].is_favorite;

			is_eaten = products[0].is_eaten;

			eaten_qty = products[0].eaten_qty;
			eaten_calories = products[0].eaten_calories;
			eaten_fats = products[0].eaten_fats;
			eaten_carbs = products[0].eaten_carbs;
			eaten_prots = products[0].eaten_prots;
		}
	}
	
	/**
	 * The table key is (date, id), so one id can have rows under several dates, the search cache
	 * included; which row is copied depends on the unordered query. With no match the id stays 0,
	 * not the requested id.
	 */
	public SBSportFoodProduct(Context context, int id) {
		SBSportFoodProduct[] products = getSportFoodProduct(context, id);
		if (products.length == 0) {
			foodproduct_id = 0;
			foodproduct_date = 0;
			foodproduct_name = "";
			foodproduct_description = "";
			is_drink = false;

			fat = 0;
			carbohydrate = 0;
			protein = 0;

			calories = 0;

			image = "";

			is_favorite = false;

			is_eaten = false;

			eaten_qty = 0;
			eaten_calories = 0;
			eaten_fats = 0;
			eaten_carbs = 0;
			eaten_prots = 0;
		} else {
			foodproduct_id = products[0].foodproduct_id;
			foodproduct_date = products[0].foodproduct_date;
			foodproduct_name = products[0].foodproduct_name;
			foodproduct_description = products[0].foodproduct_description;
			is_drink = products[0].is_drink;

			fat = products[0].fat;
			carbohydrate = products[0].carbohydrate;
			protein = products[0].protein;

			calories = products[0].calories;

			image = products[0].image;

			is_favorite = products[0].is_favorite;

			is_eaten = products[0].is_eaten;

			eaten_qty = products[0].eaten_qty;
			eaten_calories = products[0].eaten_calories;
			eaten_fats = products[0].eaten_fats;
			eaten_carbs = products[0].eaten_carbs;
			eaten_prots = products[0].eaten_prots;
		}
	}

	/**
	 * Deletes every row whose stored date text equals the converted date; called with 0 to drop
	 * the search cache.
	 */
	private static void doClearTable(Context cm, double date) {
		DBSBClass db = DBSBClass.getInstanse(cm);
		SQLiteDatabase dbw = db.getWritableDatabase();

		DBSBClass.doClearTable(dbw, "TSportFoodProduct",
				"date = ?", new String[] { SBDateUtils
						.doubleToString(date) });
		db.close();
	}

	/**
	 * Expects a top-level JSON array and saves each element under date 0. The cache is cleared
	 * before parsing, so malformed input still empties it. On a JSONException the products parsed
	 * before the error are returned and stay saved.
	 */
	public static SBSportFoodProduct[] parseSportFoodSearchArray(Context cm,
			String item) {
		// search results are cached under date 0
		doClearTable(cm, 0);

		ArrayList<SBSportFoodProduct> array = new ArrayList<SBSportFoodProduct>();

		try {
			JSONArray jsArr = new JSONArray(item);

			if (jsArr != null) {
				for (int i = 0; i < jsArr.length(); i++) {
					SBSportFoodProduct foodproduct = parseSportFoodProduct(cm, 0,
							jsArr.getJSONObject(i).toString());
					array.add(foodproduct);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return (SBSportFoodProduct[]) array
				.toArray(new SBSportFoodProduct[array.size()]);
	}

	/**
	 * Expects an object holding a "products" array. Existing rows for the date are not cleared
	 * first, so a product that no longer comes back keeps its old row.
	 */
	public static SBSportFoodProduct[] parseSportFoodProductArray(Context cm, double date,
			String item) {
		ArrayList<SBSportFoodProduct> array = new ArrayList<SBSportFoodProduct>();

		try {
			JSONObject obj = new JSONObject(item);
			// When no array is obtained the loop is skipped and an empty array is returned.
			JSONArray jsArr = SBJSONUtils.getJSONArray(obj, "products");

			if (jsArr != null) {
				for (int i = 0; i < jsArr.length(); i++) {
					SBSportFoodProduct foodproduct = parseSportFoodProduct(cm, date,
							jsArr.getJSONObject(i).toString());
					array.add(foodproduct);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return (SBSportFoodProduct[]) array
				.toArray(new SBSportFoodProduct[array.size()]);
	}

	/**
	 * The date comes from the argument, not the JSON. The object is saved only when every field
	 * parses; on a JSONException the partly filled object is returned without being saved.
	 */
	public static SBSportFoodProduct parseSportFoodProduct(Context cm, double date,
			String item) {
		SBSportFoodProduct result = new SBSportFoodProduct();

		try {
			JSONObject js = new JSONObject(item);

			result.foodproduct_id = SBJSONUtils.getInt(js, "id");
			result.foodproduct_date = date;
			result.foodproduct_name = SBJSONUtils.getString(js, "name");
			result.foodproduct_description = SBJSONUtils
					.getString(js, "description");
			// Only the value 1 counts as true, so is_drink 2 gives false.
			result.is_drink = SBJSONUtils.getInt(js, "is_drink") == 1;

			result.fat = SBJSONUtils.getDouble(js, "fat");
			result.carbohydrate = SBJSONUtils.getDouble(js, "carbohydrate");
			result.protein = SBJSONUtils.getDouble(js, "protein");

			result.calories = SBJSONUtils.getDouble(js, "calories");

			result.image = SBJSONUtils.getString(js, "image");

			result.is_favorite = SBJSONUtils.getInt(js, "is_favorite") == 1;

			result.is_eaten = SBJSONUtils.getInt(js, "is_eaten") == 1;

			result.eaten_qty = SBJSONUtils.getDouble(js, "eaten_qty");
			result.eaten_calories = SBJSONUtils.getDouble(js, "eaten_calories");
			result.eaten_fats = SBJSONUtils.getDouble(js, "eaten_fats");
			result.eaten_carbs = SBJSONUtils.getDouble(js, "eaten_carbs");
			result.eaten_prots = SBJSONUtils.getDouble(js, "eaten_prots");

			doSaveToDB(cm, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Inserts or updates: if no row matches the date text and id it inserts, otherwise it rewrites
	 * every matching row with all columns. Reads must convert the date the same way, or a saved
	 * row will not match.
	 */
	public static void doSaveToDB(Context cm, SBSportFoodProduct foodproduct) {
		DBSBClass db = DBSBClass.getInstanse(cm);
		SQLiteDatabase dbw = db.getWritableDatabase();

		// The same clause and params serve both the existence check and the update, so the two
		// always target the same rows.
		String where = "date = ?  and id = ?";
		String sDate = SBDateUtils.doubleToString(foodproduct.foodproduct_date);
		String[] params = { sDate,
				String.valueOf(foodproduct.foodproduct_id) };

		ContentValues cv = new ContentValues();
		cv.put("id", foodproduct.foodproduct_id);
		cv.put("date", sDate);
		cv.put("name", foodproduct.foodproduct_name);
		cv.put("description", foodproduct.foodproduct_description);
		cv.put("is_drink", foodproduct.is_drink ? 1 : 0);
		cv.put("fat", foodproduct.fat);
		cv.put("carbohydrate", foodproduct.carbohydrate);
		cv.put("protein", foodproduct.protein);
		cv.put("calories", foodproduct.calories);
		cv.put("image", foodproduct.image);
		cv.put("is_favorite", foodproduct.is_favorite ? 1 : 0);
		cv.put("is_eaten", foodproduct.is_eaten ? 1 : 0);
		cv.put("eaten_qty", foodproduct.eaten_qty);
		cv.put("eaten_calories", foodproduct.eaten_calories);
		cv.put("eaten_fats", foodproduct.eaten_fats);
		cv.put("eaten_carbs", foodproduct.eaten_carbs);
		cv.put("eaten_prots", foodproduct.eaten_prots);

		Cursor c = dbw.query("TSportFoodProduct", null, where,
				params, null, null, null);

		if (c.getCount() == 0) {
			dbw.insert("TSportFoodProduct", null, cv);
		} else {
			dbw.update("TSportFoodProduct", cv, where, params);
		}

		c.close();

		db.close();
	}

	/**
	 * Returns every row of every date, the search cache included.
	 */
	public static SBSportFoodProduct[] getSportFoodProduct(Context cm) {
		return getSportFoodProductParam(cm, null, null);
	}
	
	public static SBSportFoodProduct[] getSportFoodProduct(Context cm,
			double date) {
		return getSportFoodProductParam(cm, "date = ?",
				new String[] { SBDateUtils.doubleToString(date) });
	}
	
	public static SBSportFoodProduct[] getSportFoodProduct(Context cm,
			int id) {
		return getSportFoodProductParam(cm, "id = ?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Searches only the cached rows. The literal "0" must equal the text doubleToString(0)
	 * produced when they were saved, or nothing matches. The query is wrapped in % signs, so "ban"
	 * matches "Banana" under SQLite's LIKE, and a % or _ typed by the user acts as a wildcard.
	 */
	public static SBSportFoodProduct[] getSportFoodProduct(
			Context cm, String query) {
		return getSportFoodProductParam(cm, "date = ? and name like ?",
				new String[] { "0", "%" + query + "%" });
	}
	
	/**
	 * A null where clause returns all rows. Each column is looked up by name on every row, so a
	 * renamed column fails here at run time, not at compile time.
	 */
	private static SBSportFoodProduct[] getSportFoodProductParam(Context cm,
			String where, String[] params) {
		ArrayList<SBSportFoodProduct> result = new ArrayList<SBSportFoodProduct>();

		DBSBClass db = DBSBClass.getInstanse(cm);
		SQLiteDatabase dbw = db.getWritableDatabase();

		Cursor c = dbw.query("TSportFoodProduct", null, where,
				params, null, null, null);

		if (c.moveToFirst()) {
			do {
				SBSportFoodProduct foodproduct = new SBSportFoodProduct();

				foodproduct.foodproduct_id = c.getInt(c.getColumnIndex("id"));
				// Turns the stored date text back into the double form used by the callers.
				foodproduct.foodproduct_date = SBDateUtils.stringToDouble(c
						.getString(c.getColumnIndex("date")));
				foodproduct.foodproduct_description = c.getString(c
						.getColumnIndex("description"));
				foodproduct.foodproduct_name = c.getString(c
						.getColumnIndex("name"));
				foodproduct.is_drink = c.getInt(c
						.getColumnIndex("is_drink")) == 1;

				foodproduct.fat = c.getDouble(c.getColumnIndex("fat"));
				foodproduct.carbohydrate = c.getDouble(c.getColumnIndex("carbohydrate"));
				foodproduct.protein = c.getDouble(c.getColumnIndex("protein"));

				foodproduct.calories = c.getDouble(c.getColumnIndex("calories"));

				foodproduct.image = c.getString(c.getColumnIndex("image"));

				foodproduct.is_favorite = c.getInt(c
						.getColumnIndex("is_favorite")) == 1;

				foodproduct.is_eaten = c.getInt(c
						.getColumnIndex("is_eaten")) == 1;

				foodproduct.eaten_qty = c.getDouble(c.getColumnIndex("eaten_qty"));
				foodproduct.eaten_calories = c.getDouble(c.getColumnIndex("eaten_calories"));
				foodproduct.eaten_fats = c.getDouble(c.getColumnIndex("eaten_fats"));
				foodproduct.eaten_carbs = c.getDouble(c.getColumnIndex("eaten_carbs"));
				foodproduct.eaten_prots = c.getDouble(c.getColumnIndex("eaten_prots"));

				result.add(foodproduct);
			} while (c.moveToNext());
		}

		c.close();

		// Closes the helper after each query, so every call reopens the database.
		db.close();

		return (SBSportFoodProduct[]) result
				.toArray(new SBSportFoodProduct[result.size()]);
	}
}
