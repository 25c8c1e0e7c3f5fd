/*
 * Keeps recipes in the SQLite table TRecipe and maps them to and from JSON, while
 * SBRecipeDirection and SBRecipeIngredient store the directions and ingredients keyed on the
 * recipe id. parseRecipeArray hands each JSON element to parseRecipe. parseRecipe fills the scalar
 * fields, lets the two helper classes parse and store the nested arrays, reads those back, and
 * then upserts the TRecipe row with doSaveToDB. getRecipe and the constructors query TRecipe and
 * then load directions and ingredients for each recipe from the helper classes. Each operation has
 * a Context form that opens and closes the database via DBSBClass around an SQLiteDatabase form.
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

public class SBRecipe implements Serializable {
    /**
     * Read from the JSON key "id" and stored in the column id. It is the key that TRecipe rows are
     * matched on, and the key under which directions and ingredients are stored and looked up.
     */
    public int            recipe_id             = 0;
    public String         recipe_name           = "";
    public String         serving_info          = "";
    /**
     * Each duration is a number paired with a separate unit string. Both are stored and read
     * exactly as given, with no conversion between units.
     */
    public int            duration_prep_value   = 0;
    public int            duration_cook_value   = 0;
    public int            duration_ready_value  = 0;
    public String         duration_prep_unit    = "";
    public String         duration_cook_unit    = "";
    public String         duration_ready_unit   = "";

    /**
     * Not stored in TRecipe; these are filled from SBRecipeDirection and SBRecipeIngredient by
     * recipe id. They stay null when the JSON lacks the array, or when the constructors find no
     * TRecipe row for the id.
     */
    public SBRecipeDirection[] directions   = null;
    public SBRecipeIngredient[] ingredients = null;

	public SBRecipe(){
	}

	/**
	 * Loads the recipe with this id, including its directions and ingredients. With no matching
	 * row, the name, serving info and units are empty, the durations are 0 and both arrays are
	 * null; recipe_id is always the argument.
	 */
	public SBRecipe(Context context, int param_recipe_id){
		SBRecipe[] sbRecipe = SBRecipe.getRecipe(context, param_recipe_id);

		if( sbRecipe.length == 0 ){
			recipe_id = param_recipe_id;
			recipe_name = "";
			serving_info = "";
			duration_prep_value = 0;
			duration_cook_value = 0;
			duration_ready_value = 0;
			duration_prep_unit = "";
			duration_cook_unit = "";
			duration_ready_unit = "";
			directions = null;
			ingredients = null;
		} else {
			recipe_id = param_recipe_id;
			recipe_name = sbRecipe[0].recipe_name;
			serving_info = sbRecipe[0].serving_info;
			duration_prep_value = sbRecipe[0].duration_prep_value;
			duration_cook_value = sbRecipe[0].duration_cook_value;
			duration_ready_value = sbRecipe[0].duration_ready_value;
			duration_prep_unit = sbRecipe[0].duration_prep_unit;
			duration_cook_unit = sbRecipe[0].duration_cook_unit;
			duration_ready_unit = sbRecipe[0].duration_ready_unit;

			directions = sbRecipe[0].directions;
			ingredients = sbRecipe[0].ingredients;
		}
	}

	/**
	 * Same lookup as the Context form, on a database the caller keeps open.
	 */
	public SBRecipe(SQLiteDatabase db, int param_recipe_id){
		SBRecipe[] sbRecipe = SBRecipe.getRecipe(db, param_recipe_id);

		if( sbRecipe.length == 0 ){
			recipe_id = param_recipe_id;
			recipe_name = "";
			serving_info = "";
			duration_prep_value = 0;
			duration_cook_value = 0;
			duration_ready_value = 0;
			duration_prep_unit = "";
			duration_cook_unit = "";
			duration_ready_unit = "";
			directions = null;
			ingredients = null;
		} else {
			recipe_id = param_recipe_id;
			recipe_name = sbRecipe[0].recipe_name;
			serving_info = sbRecipe[0].serving_info;
			duration_prep_value = sbRecipe[0].duration_prep_value;
			duration_cook_value = sbRecipe[0].duration_cook_value;
			duration_ready_value = sbRecipe[0].duration_ready_value;
			duration_prep_unit = sbRecipe[0].duration_prep_unit;
			duration_cook_unit = sbRecipe[0].duration_cook_unit;
			duration_ready_unit = sbRecipe[0].duration_ready_unit;

			directions = sbRecipe[0].directions;
			ingredients = sbRecipe[0].ingredients;
		}
	}

	/**
	 * Parses a JSON array string of recipes and saves each one. Unlike products, existing TRecipe
	 * rows are not cleared first, so recipes absent from the response stay stored. If the text is
	 * not an array, or an element is not an object, the loop stops and only the recipes handled so
	 * far are returned.
	 */
	public static SBRecipe[] parseRecipeArray(Context context, String response){
		ArrayList<SBRecipe> result = new ArrayList<SBRecipe>();

		try {
			JSONArray js_arr = new JSONArray(response);

			for (int i = 0; i < js_arr.length(); i++) {
				JSONObject item = js_arr.getJSONObject(i);

				SBRecipe recipe = SBRecipe.parseRecipe(context, item.toString());

				result.add(recipe);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result.toArray(new SBRecipe[result.size()]);
	}

	/**
	 * Same loop as the Context form; every recipe is parsed and saved through the caller's open
	 * database.
	 */
	public static SBRecipe[] parseRecipeArray(SQLiteDatabase db, String response){
		ArrayList<SBRecipe> result = new ArrayList<SBRecipe>();

		try {
			JSONArray js_arr = new JSONArray(response);

			for (int i = 0; i < js_arr.length(); i++) {
				JSONObject item = js_arr.getJSONObject(i);

				SBRecipe recipe = SBRecipe.parseRecipe(db, item.toString());

				result.add(recipe);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result.toArray(new SBRecipe[result.size()]);
	}

	/**
	 * Builds and stores one recipe from a JSON object string. The id must be read before the
	 * nested arrays, because the helper classes store directions and ingredients under
	 * recipe.recipe_id. The stored lists are then read back, so the returned object holds what the
	 * database holds. If a step throws JSONException, the partly filled recipe is returned without
	 * its TRecipe row, though nested rows already saved remain.
	 */
	public static SBRecipe parseRecipe(Context context, String response) {
		SBRecipe recipe = new SBRecipe();

		try {
			JSONObject js = new JSONObject(response);

			recipe.recipe_id = SBJSONUtils.getInt(js, "id");
			recipe.recipe_name = SBJSONUtils.getString(js, "name");
			recipe.serving_info = SBJSONUtils.getString(js, "serving_info");
			recipe.duration_prep_value = SBJSONUtils.getInt(js, "duration_prep_value");
			recipe.duration_cook_value = SBJSONUtils.getInt(js, "duration_cook_value");
			recipe.duration_ready_value = SBJSONUtils.getInt(js, "duration_ready_value");
			recipe.duration_prep_unit = SBJSONUtils.getString(js, "duration_prep_unit");
			recipe.duration_cook_unit = SBJSONUtils.getString(js, "duration_cook_unit");
			recipe.duration_ready_unit = SBJSONUtils.getString(js, "duration_ready_unit");

			// parse directions ///////////////////////////////////
			JSONArray js_arr = SBJSONUtils.getJSONArray(js, "directions");

			// When getJSONArray returns null, directions become null and the helper is not called,
			// so any directions already stored for this id are left as they are.
			if( js_arr != null ){
				SBRecipeDirection.parseRecipeDirectionArray(context, recipe.recipe_id, js_arr.toString());

				recipe.directions = SBRecipeDirection.getRecipeDirection(context, recipe.recipe_id);
			} else {
				recipe.directions = null;
			}

			// parse ingredients ///////////////////////////////////
			js_arr = SBJSONUtils.getJSONArray(js, "ingredients");

			// Ingredients are handled the same way: with no array, the field is null and stored
			// ingredients for this id are untouched.
			if( js_arr != null ){
				SBRecipeIngredient.parseRecipeIngredientArray(context, recipe.recipe_id, js_arr.toString());

				recipe.ingredients = SBRecipeIngredient.getRecipeIngredient(context, recipe.recipe_id);
			} else {
				recipe.ingredients = null;
			}

			// save to sqlite  ///////////////////////////////////////
			SBRecipe.doSaveToDB(context, recipe);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return recipe;
	}

	/**
	 * Same steps as the Context form, but every helper call shares the caller's open database
	 * instead of opening its own.
	 */
	public static SBRecipe parseRecipe(SQLiteDatabase db, String response) {
		SBRecipe recipe = new SBRecipe();

		try {
			JSONObject js = new JSONObject(response);

			recipe.recipe_id = SBJSONUtils.getInt(js, "id");
			recipe.recipe_name = SBJSONUtils.getString(js, "name");
			recipe.serving_info = SBJSONUtils.getString(js, "serving_info");
			recipe.duration_prep_value = SBJSONUtils.getInt(js, "duration_prep_value");
			recipe.duration_cook_value = SBJSONUtils.getInt(js, "duration_cook_value");
			recipe.duration_ready_value = SBJSONUtils.getInt(js, "duration_ready_value");
			recipe.duration_prep_unit = SBJSONUtils.getString(js, "duration_prep_unit");
			recipe.duration_cook_unit = SBJSONUtils.getString(js, "duration_cook_unit");
			recipe.duration_ready_unit = SBJSONUtils.getString(js, "duration_ready_unit");

			// parse directions ///////////////////////////////////
			JSONArray js_arr = SBJSONUtils.getJSONArray(js, "directions");

			if( js_arr != null ){
				SBRecipeDirection.parseRecipeDirectionArray(db, recipe.recipe_id, js_arr.toString());

				recipe.directions = SBRecipeDirection.getRecipeDirection(db, recipe.recipe_id);
			} else {
				recipe.directions = null;
			}

			// parse ingredients ///////////////////////////////////
			js_arr = SBJSONUtils.getJSONArray(js, "ingredients");

			if( js_arr != null ){
				SBRecipeIngredient.parseRecipeIngredientArray(db, recipe.recipe_id, js_arr.toString());

				recipe.ingredients = SBRecipeIngredient.getRecipeIngredient(db, recipe.recipe_id);
			} else {
				recipe.ingredients = null;
			}

			// save to sqlite  ///////////////////////////////////////
			SBRecipe.doSaveToDB(db, recipe);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return recipe;
	}

	/**
	 * Context form of the upsert, opening the database around the write and closing it afterwards.
	 */
	public static void doSaveToDB(Context context, SBRecipe recipe){
		DBSBClass db = DBSBClass.getInstanse(context);

		SQLiteDatabase sldb = db.getWritableDatabase();

		doSaveToDB(sldb, recipe);

		db.close();
	}

	/**
	 * Inserts the TRecipe row when none has this id, otherwise updates it. Only the scalar columns
	 * are written here, because directions and ingredients are stored by their own classes during
	 * parsing. Example: saving recipe 7 twice leaves one row holding the values of the second
	 * save.
	 */
	public static void doSaveToDB(SQLiteDatabase db, SBRecipe recipe){
		String table_name = "TRecipe";

		String where_clause = "id = ?";
		String[] where_arg = {String.valueOf(recipe.recipe_id)};

		ContentValues cv =  new ContentValues();

		cv.put("id", recipe.recipe_id);
		cv.put("name", recipe.recipe_name);
		cv.put("serving_info", recipe.serving_info);
		cv.put("duration_prep_value", recipe.duration_prep_value);
		cv.put("duration_cook_value", recipe.duration_cook_value);
		cv.put("duration_ready_value", recipe.duration_ready_value);
		cv.put("duration_prep_unit", recipe.duration_prep_unit);
		cv.put("duration_cook_unit", recipe.duration_cook_unit);
		cv.put("duration_ready_unit", recipe.duration_ready_unit);

		Cursor cursor = db.query(table_name, null, where_clause, where_arg, null, null, null);

		if( cursor.getCount() == 0 ){
			db.insert(table_name, null, cv);
		} else {
			db.update(table_name, cv, where_clause, where_arg);
		}

		cursor.close();
	}

	/**
	 * A null selection returns every recipe, each loaded with its directions and ingredients.
	 */
	public static SBRecipe[] getRecipe(Context context) {
		return SBRecipe.getRecipeParam(context, null, null);
	}

	public static SBRecipe[] getRecipe(SQLiteDatabase db) {
		return SBRecipe.getRecipeParam(db, null, null);
	}

	public static SBRecipe[] getRecipe(Context context, int param_recipe_id){
		String where_clause = "id = ?";
		String[] where_arg = {String.valueOf(param_recipe_id)};

		return SBRecipe.getRecipeParam(context, where_clause, where_arg);
	}

	public static SBRecipe[] getRecipe(SQLiteDatabase db, int param_recipe_id){
		String where_clause = "id = ?";
		String[] where_arg = {String.valueOf(param_recipe_id)};

		return SBRecipe.getRecipeParam(db, where_clause, where_arg);
	}

	/**
	 * Returns one page of recipes chosen by ascending id. The subquery uses SQLite's LIMIT offset,
	 * count form, so offset 20 and limit 10 select the 21st to 30th ids. The outer query has no
	 * ORDER BY of its own.
	 */
	public static SBRecipe[] getRecipe(Context context, int offset, int limit){
		String where_clause = "id IN (SELECT id FROM TRecipe ORDER BY id LIMIT ?, ?)";
		String[] where_arg = {String.valueOf(offset), String.valueOf(limit)};

		return SBRecipe.getRecipeParam(context, where_clause, where_arg);
	}

	/**
	 * Same paging as the Context form, on a database the caller keeps open.
	 */
	public static SBRecipe[] getRecipe(SQLiteDatabase db, int offset, int limit){
		String where_clause = "id IN (SELECT id FROM TRecipe ORDER BY id LIMIT ?, ?)";
		String[] where_arg = {String.valueOf(offset), String.valueOf(limit)};

		return SBRecipe.getRecipeParam(db, where_clause, where_arg);
	}

	/**
	 * Closes the helper only after the rows, directions and ingredients have been copied into
	 * objects.
	 */
	private static SBRecipe[] getRecipeParam(Context context, String where_clause, String[] where_arg){
		DBSBClass db = DBSBClass.getInstanse(context);

		SQLiteDatabase sldb = db.getWritableDatabase();

		SBRecipe[] result = SBRecipe.getRecipeParam(sldb, where_clause, where_arg);

		db.close();

		return result;
	}

	/**
	 * For each TRecipe row, fills the scalar fields by column name and then loads directions and
	 * ingredients for that id. As a result, N recipes take 2N further lookups. An empty result
	 * gives an empty array, not null.
	 */
	private static SBRecipe[] getRecipeParam(SQLiteDatabase db, String where_clause, String[] where_arg){
		ArrayList<SBRecipe> result = new ArrayList<SBRecipe>();

		String table_name = "TRecipe";
		Cursor cursor = db.query(table_name, null, where_clause, where_arg, null, null, null);

		if( cursor.moveToFirst() ){
			do {
				SBRecipe sbRecipe = new SBRecipe();

				sbRecipe.recipe_id = cursor.getInt(cursor.getColumnIndex("id"));
				sbRecipe.recipe_name = cursor.getString(cursor.getColumnIndex("name"));
				sbRecipe.serving_info = cursor.getString(cursor.getColumnIndex("serving_info"));
				sbRecipe.duration_prep_value = cursor.getInt(cursor.getColumnIndex("duration_prep_value"));
				sbRecipe.duration_cook_value = cursor.getInt(cursor.getColumnIndex("duration_cook_value"));
				sbRecipe.duration_ready_value = cursor.getInt(cursor.getColumnIndex("duration_ready_value"));
				sbRecipe.duration_prep_unit = cursor.getString(cursor.getColumnIndex("duration_prep_unit"));
				sbRecipe.duration_cook_unit = cursor.getString(cursor.getColumnIndex("duration_cook_unit"));
				sbRecipe.duration_ready_unit = cursor.getString(cursor.getColumnIndex("duration_ready_unit"));

				// Both lookups reuse the same open database, which the Context form closes only
				// after this loop has finished.
				sbRecipe.directions = SBRecipeDirection.getRecipeDirection(db, sbRecipe.recipe_id);
				sbRecipe.ingredients = SBRecipeIngredient.getRecipeIngredient(db, sbRecipe.recipe_id);

				result.add(sbRecipe);
			} while( cursor.moveToNext() );
		}

		cursor.close();

		return result.toArray(new SBRecipe[result.size()]);
	}
}
