/*
 * Keeps the food items of a meal in the SQLite table TProduct and maps them to and from JSON.
 * Server JSON goes through parseProductArray, which first deletes all rows of the given meal and
 * then calls parseProduct on each element; parseProduct fills one object and upserts it with
 * doSaveToDB. getProduct and the constructors read rows back into objects. Each operation has a
 * Context form and an SQLiteDatabase form: the Context form opens the database through DBSBClass,
 * delegates to the SQLiteDatabase form and closes it again, while the SQLiteDatabase form leaves
 * opening and closing to the caller.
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

public class SBProduct implements Serializable {
	public int meal_id = 0;
	/**
	 * Stored in the column product_id. Together with meal_id and food_type_id (column
	 * product_type_id) it forms the key that doSaveToDB matches on.
	 */
	public int food_id = 0;
	public int food_type_id = 0;
	public int amount = 0;
	public int recipe_id = 0;
	public String product_name = "";
	public double calories = 0.0;
	/**
	 * Stored as integer 1 or 0. When parsing JSON, any value above 0 counts as true; when reading
	 * a row back, only 1 counts as true, which matches what doSaveToDB writes.
	 */
	public boolean is_selected = false;
	public boolean is_eaten = false;
	public String product_info = "";

	public SBProduct() {
	}

	/**
	 * Copies the first TProduct row of the meal. With no row, every field keeps its default except
	 * meal_id, which is always the argument. A meal with several products still yields only the
	 * first row, in whatever order the query returns them.
	 */
	public SBProduct(Context context, int param_meal_id) {
		SBProduct[] sbProduct = SBProduct.getProduct(context, param_meal_id);

		if (sbProduct.length == 0) {
			meal_id = param_meal_id;
			food_id = 0;
			food_type_id = 0;
			amount = 0;
			recipe_id = 0;
			product_name = "";
			calories = 0.0;
			is_selected = false;
			is_eaten = false;
			product_info = "";
		} else {
			meal_id = param_meal_id;
			food_id = sbProduct[0].food_id;
			food_type_id = sbProduct[0].food_type_id;
			amount = sbProduct[0].amount;
			recipe_id = sbProduct[0].recipe_id;
			product_name = sbProduct[0].product_name;
			calories = sbProduct[0].calories;
			is_selected = sbProduct[0].is_selected;
			is_eaten = sbProduct[0].is_eaten;
			product_info = sbProduct[0].product_info;
		}
	}

	/**
	 * Same lookup as the Context form, but on a database the caller has opened and keeps open.
	 */
	public SBProduct(SQLiteDatabase db, int param_meal_id) {
		SBProduct[] sbProduct = SBProduct.getProduct(db, param_meal_id);

		if (sbProduct.length == 0) {
			meal_id = param_meal_id;
			food_id = 0;
			food_type_id = 0;
			amount = 0;
			recipe_id = 0;
			product_name = "";
			calories = 0.0;
			is_selected = false;
			is_eaten = false;
			product_info = "";
		} else {
			meal_id = param_meal_id;
			food_id = sbProduct[0].food_id;
			food_type_id = sbProduct[0].food_type_id;
			amount = sbProduct[0].amount;
			recipe_id = sbProduct[0].recipe_id;
			product_name = sbProduct[0].product_name;
			calories = sbProduct[0].calories;
			is_selected = sbProduct[0].is_selected;
			is_eaten = sbProduct[0].is_eaten;
			product_info = sbProduct[0].product_info;
		}
	}

	/**
	 * Deletes every TProduct row with this meal_id, opening the database before the delete and
	 * closing it after.
	 */
	private static void doClearTable(Context context, int param_meal_id) {
		DBSBClass db = DBSBClass.getInstanse(context);

		SQLiteDatabase sldb = db.getWritableDatabase();

		doClearTable(sldb, param_meal_id);

		db.close();
	}

	private static void doClearTable(SQLiteDatabase db, int param_meal_id) {
		String table_name = "TProduct";
		String where_clause = "meal_id = ?";
		String[] where_args = { String.valueOf(param_meal_id) };

		DBSBClass.doClearTable(db, table_name, where_clause, where_args);
	}

	/**
	 * Replaces the stored products of a meal with those in a JSON array string. The clear runs
	 * before parsing, so a response that is not a valid array still leaves the meal with no rows
	 * and returns an empty array. An element that fails midway stops the loop, and the products
	 * already saved are kept and returned. Example: an array of 3 objects for meal 5 removes the
	 * old meal 5 rows, then saves and returns 3 products.
	 */
	public static SBProduct[] parseProductArray(Context context, int param_meal_id, String response) {
		doClearTable(context, param_meal_id);

		ArrayList<SBProduct> result = new ArrayList<SBProduct>();

		try {
			JSONArray js_arr = new JSONArray(response);

			for (int i = 0; i < js_arr.length(); i++) {
				JSONObject item = js_arr.getJSONObject(i);

				// Each element is turned back into a string because parseProduct takes text. In
				// this form, every element opens and closes its own database connection.
				SBProduct product = SBProduct.parseProduct(context, param_meal_id, item.toString());

				result.add(product);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result.toArray(new SBProduct[result.size()]);
	}

	/**
	 * Same replace-then-parse sequence as the Context form, run on a database the caller keeps
	 * open.
	 */
	public static SBProduct[] parseProductArray(SQLiteDatabase db, int param_meal_id, String response) {
		doClearTable(db, param_meal_id);

		ArrayList<SBProduct> result = new ArrayList<SBProduct>();

		try {
			JSONArray js_arr = new JSONArray(response);

			for (int i = 0; i < js_arr.length(); i++) {
				JSONObject item = js_arr.getJSONObject(i);

				SBProduct product = SBProduct.parseProduct(db, param_meal_id, item.toString());

				result.add(product);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result.toArray(new SBProduct[result.size()]);
	}

	/**
	 * Builds one product for the given meal from a JSON object string and upserts it. meal_id
	 * comes from the argument, not from the JSON; the key "name" maps to product_name and "info"
	 * to product_info. If the text is not a JSON object, or an SBJSONUtils call throws
	 * JSONException, the partly filled object is returned without being saved.
	 */
	public static SBProduct parseProduct(Context context, int param_meal_id, String response) {
		SBProduct result = new SBProduct();

		try {
			JSONObject js = new JSONObject(response);

			result.meal_id = param_meal_id;
			result.food_type_id = SBJSONUtils.getInt(js, "food_type_id");
			result.food_id = SBJSONUtils.getInt(js, "food_id");
			result.amount = SBJSONUtils.getInt(js, "amount");
			result.recipe_id = SBJSONUtils.getInt(js, "recipe_id");
			result.product_name = SBJSONUtils.getString(js, "name");
			result.calories = SBJSONUtils.getDouble(js, "calories");
			result.is_selected = SBJSONUtils.getInt(js, "is_selected") > 0;
			result.is_eaten = SBJSONUtils.getInt(js, "is_eaten") > 0;
			result.product_info = SBJSONUtils.getString(js, "info");

			SBProduct.doSaveToDB(context, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same parsing as the Context form, but the save uses the caller's open database.
	 */
	public static SBProduct parseProduct(SQLiteDatabase db, int param_meal_id, String response) {
		SBProduct result = new SBProduct();

		try {
			JSONObject js = new JSONObject(response);

			result.meal_id = param_meal_id;
			result.food_type_id = SBJSONUtils.getInt(js, "food_type_id");
			result.food_id = SBJSONUtils.getInt(js, "food_id");
			result.amount = SBJSONUtils.getInt(js, "amount");
			result.recipe_id = SBJSONUtils.getInt(js, "recipe_id");
			result.product_name = SBJSONUtils.getString(js, "name");
			result.calories = SBJSONUtils.getDouble(js, "calories");
			result.is_selected = SBJSONUtils.getInt(js, "is_selected") > 0;
			result.is_eaten = SBJSONUtils.getInt(js, "is_eaten") > 0;
			result.product_info = SBJSONUtils.getString(js, "info");

			SBProduct.doSaveToDB(db, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Context form of the upsert, opening the database around the write and closing it afterwards.
	 */
	public static void doSaveToDB(Context context, SBProduct product) {
		DBSBClass db = DBSBClass.getInstanse(context);

		SQLiteDatabase sldb = db.getWritableDatabase();

		doSaveToDB(sldb, product);

		db.close();
	}

	/**
	 * Inserts the product when no row has the same meal_id, product_id and product_type_id;
	 * otherwise it updates all matching rows with every column, rewriting the key columns with the
	 * same values. Example: saving meal 5, food 12, type 2 twice leaves one row holding the values
	 * of the second save.
	 */
	public static void doSaveToDB(SQLiteDatabase db, SBProduct product) {
		String table_name = "TProduct";
		String where_clause = "meal_id = ? and product_id = ? and product_type_id = ?";
		String[] where_arg = { String.valueOf(product.meal_id), String.valueOf(product.food_id), String.valueOf(product.food_type_id) };

		ContentValues cv = new ContentValues();

		cv.put("meal_id", product.meal_id);

		cv.put("product_id", product.food_id);

		cv.put("product_type_id", product.food_type_id);

		cv.put("amount", product.amount);

		cv.put("recipe_id", product.recipe_id);

		cv.put("product_name", product.product_name);

		cv.put("calories", product.calories);

		cv.put("is_selected", (product.is_selected) ? 1 : 0);

		cv.put("is_eaten", (product.is_eaten) ? 1 : 0);

		cv.put("product_info", product.product_info);

		// Only the row count of this cursor is used, and the cursor is closed once the insert or
		// update is done.
		Cursor cursor = db.query(table_name, null, where_clause, where_arg, null, null, null);

		if (cursor.getCount() == 0) {
			db.insert(table_name, null, cv);
		} else {
			db.update(table_name, cv, where_clause, where_arg);
		}

		cursor.close();
	}

	/**
	 * A null selection and null arguments make the query return every TProduct row, across all
	 * meals.
	 */
	public static SBProduct[] getProduct(Context context) {
		return SBProduct.getProductParam(context, null, null);
	}

	public static SBProduct[] getProduct(Context context, int param_meal_id) {
		String where_clause = "meal_id = ?";
		String[] where_arg = { String.valueOf(param_meal_id) };

		return SBProduct.getProductParam(context, where_clause, where_arg);
	}

	public static SBProduct[] getProduct(SQLiteDatabase db, int param_meal_id) {
		String where_clause = "meal_id = ?";
		String[] where_arg = { String.valueOf(param_meal_id) };

		return SBProduct.getProductParam(db, where_clause, where_arg);
	}

	/**
	 * Reads all rows matching the selection into products. Columns are looked up by name, so their
	 * order in the table does not matter. An empty result gives an empty array, never null.
	 */
	private static SBProduct[] getProductParam(SQLiteDatabase db, String where_clause, String[] where_arg) {
		ArrayList<SBProduct> result = new ArrayList<SBProduct>();

		String table_name = "TProduct";
		Cursor cursor = db.query(table_name, null, where_clause, where_arg, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				SBProduct sbProduct = new SBProduct();

				sbProduct.meal_id = cursor.getInt(cursor.getColumnIndex("meal_id"));
				sbProduct.food_id = cursor.getInt(cursor.getColumnIndex("product_id"));
				sbProduct.food_type_id = cursor.getInt(cursor.getColumnIndex("product_type_id"));
				sbProduct.amount = cursor.getInt(cursor.getColumnIndex("amount"));
				sbProduct.recipe_id = cursor.getInt(cursor.getColumnIndex("recipe_id"));
				sbProduct.product_name = cursor.getString(cursor.getColumnIndex("product_name"));
				sbProduct.calories = cursor.getDouble(cursor.getColumnIndex("calories"));
				sbProduct.is_selected = (cursor.getInt(cursor.getColumnIndex("is_selected")) == 1) ? true : false;
				sbProduct.is_eaten = (cursor.getInt(cursor.getColumnIndex("is_eaten")) == 1) ? true : false;
				sbProduct.product_info = cursor.getString(cursor.getColumnIndex("product_info"));

				result.add(sbProduct);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return result.toArray(new SBProduct[result.size()]);
	}

	/**
	 * Closes the DBSBClass helper only after the rows have been copied into objects, so the
	 * returned array does not depend on the cursor.
	 */
	private static SBProduct[] getProductParam(Context context, String where_clause, String[] where_arg) {
		DBSBClass db = DBSBClass.getInstanse(context);

		SQLiteDatabase sldb = db.getWritableDatabase();

		SBProduct[] result = SBProduct.getProductParam(sldb, where_clause, where_arg);

		db.close();

		return result;
	}
}
