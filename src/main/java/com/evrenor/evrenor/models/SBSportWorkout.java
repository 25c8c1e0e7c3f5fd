/*
 * Converts one workout record, keyed by exercise id, date string and type id, between JSON
 * responses, the TSportWorkout table and objects in memory. Parsing a JSON object fills the
 * fields, hands any "sets" array to SBSportWorkoutSet, reads those sets back from the database,
 * then inserts or updates the workout row. Reading queries TSportWorkout and, for each row found,
 * loads the sets stored under the same key. Several operations come in pairs: a Context form that
 * opens the database through DBSBClass and closes it afterward, and a SQLiteDatabase form that
 * works on the caller's open database.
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

public class SBSportWorkout implements Serializable{
	
	public int set_num = -2;
	
	public float set_value = -2.0f;
	
	public int set_bm_min = -2;
	
	public int set_bm_max = -2;
	
	/**
	 * Together with the date and type id, this forms the key used to match TSportWorkout rows and
	 * their sets.
	 */
	public int sportexerciseholder_id = 0;
	
	public String sportexerciseholder_date = null;
	
	public int sportexerciseholder_type_id = 0;
	
	public int sets_completed = 0;
	
	/**
	 * Read from the JSON key "time" and stored in the column sportworkout_time.
	 */
	public double sportworkout_time = 0d;
	
	public int cardio_min = 0;
	
	public int cardio_max = 0;
	
	/**
	 * Read from the JSON key "weight" and stored in the column sportworkout_weight.
	 */
	public int sportworkout_weight = 0;
	
	/**
	 * Null when a parsed response has no "sets" array. Otherwise it holds the sets loaded from the
	 * database for this workout's key.
	 */
	public SBSportWorkoutSet[] sets = null;
	
	/**
	 * Used by the parsers and the row reader, which assign every field directly after
	 * construction.
	 */
	public SBSportWorkout() {
		
	}
	
	/**
	 * Copies the first stored match for the key. When no row matches, it keeps the given key with
	 * zero values, so a later doSaveToDB inserts a new row. The database is opened and closed
	 * inside the lookup.
	 */
	public SBSportWorkout(Context context, int epercise_id, String exercise_date, int type_id){
		SBSportWorkout[] exerciseworkouts = SBSportWorkout.getSportWorkout(context, epercise_id, exercise_date, type_id);
		if (exerciseworkouts.length == 0) {
			sportexerciseholder_id = epercise_id;
			sportexerciseholder_date = exercise_date;
			sportexerciseholder_type_id = type_id;

			sets_completed = 0;
			// The float literal is widened to the double field.
			sportworkout_time = 0.0f;
			cardio_min = 0;
			cardio_max = 0;
			sportworkout_weight = 0;
			sets = null;
		} else {
			sportexerciseholder_id = exerciseworkouts[0].sportexerciseholder_id;
			sportexerciseholder_date = exerciseworkouts[0].sportexerciseholder_date;
			sportexerciseholder_type_id = exerciseworkouts[0].sportexerciseholder_type_id;
			
			sets_completed = exerciseworkouts[0].sets_completed;
			sportworkout_time = exerciseworkouts[0].sportworkout_time;
			cardio_min = exerciseworkouts[0].cardio_min;
			cardio_max = exerciseworkouts[0].cardio_max;
			sportworkout_weight = exerciseworkouts[0].sportworkout_weight;
			// The sets array reference is shared with the loaded object, not copied.
			sets = exerciseworkouts[0].sets;
		}	
	}
	
	/**
	 * Same as the Context constructor, but it queries the caller's database and leaves it open.
	 */
	public SBSportWorkout(SQLiteDatabase sqlDatabase, int epercise_id, String exercise_date, int type_id){
		SBSportWorkout[] exerciseworkouts = SBSportWorkout.getSportWorkout(sqlDatabase, epercise_id, exercise_date, type_id);
		if (exerciseworkouts.length == 0) {
			sportexerciseholder_id = epercise_id;
			sportexerciseholder_date = exercise_date;
			sportexerciseholder_type_id = type_id;

			sets_completed = 0;
			sportworkout_time = 0.0f;
			cardio_min = 0;
			cardio_max = 0;
			sportworkout_weight = 0;
			sets = null;
		} else {
			sportexerciseholder_id = exerciseworkouts[0].sportexerciseholder_id;
			sportexerciseholder_date = exerciseworkouts[0].sportexerciseholder_date;
			sportexerciseholder_type_id = exerciseworkouts[0].sportexerciseholder_type_id;
			
			sets_completed = exerciseworkouts[0].sets_completed;
			sportworkout_time = exerciseworkouts[0].sportworkout_time;
			cardio_min = exerciseworkouts[0].cardio_min;
			cardio_max = exerciseworkouts[0].cardio_max;
			sportworkout_weight = exerciseworkouts[0].sportworkout_weight;
			sets = exerciseworkouts[0].sets;
		}	
	}
	
	/**
	 * Each element goes through parseSportWorkout, so each one is also written to the database
	 * under the same key. With two elements, both write the same row and the second element's
	 * values remain stored, yet the returned array holds two objects. Text that is not a JSON
	 * array yields an empty array. A failure partway returns the elements parsed before it.
	 */
	public static SBSportWorkout[] parseSportWorkoutArray(Context context, int epercise_id, String exercise_date, int type_id, String response){
		ArrayList<SBSportWorkout> sbExerciseWorkoutList = new ArrayList<SBSportWorkout>();
		try {
			JSONArray jsArr = new JSONArray(response);
			for (int i = 0; i < jsArr.length(); i++) {
				JSONObject object = jsArr.getJSONObject(i);
				// The element is turned back into text because parseSportWorkout takes a string.
				SBSportWorkout exerciseWorkout = SBSportWorkout.parseSportWorkout(context, epercise_id, exercise_date, type_id, object.toString());
				sbExerciseWorkoutList.add(exerciseWorkout);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return sbExerciseWorkoutList.toArray(new SBSportWorkout[sbExerciseWorkoutList.size()]);
	}
	
	/**
	 * The key comes from the parameters, not from the JSON, so the response only supplies the
	 * counters, time, weight and sets.
	 */
	public static SBSportWorkout parseSportWorkout(Context context, int epercise_id, String exercise_date, int type_id, String response){
		SBSportWorkout exerciseWorkout = new SBSportWorkout();
		try {
			JSONObject js = new JSONObject(response);
			
			exerciseWorkout.sportexerciseholder_id = epercise_id;
			exerciseWorkout.sportexerciseholder_date = exercise_date;
			exerciseWorkout.sportexerciseholder_type_id = type_id;
			
			exerciseWorkout.sets_completed = SBJSONUtils.getInt(js, "sets_completed");
			exerciseWorkout.sportworkout_time = SBJSONUtils.getDouble(js, "time");
			exerciseWorkout.cardio_min = SBJSONUtils.getInt(js, "cardio_min");
			exerciseWorkout.cardio_max = SBJSONUtils.getInt(js, "cardio_max");
			exerciseWorkout.sportworkout_weight = SBJSONUtils.getInt(js, "weight");
			
			JSONArray jsArr = SBJSONUtils.getJSONArray(js, "sets");
			if(jsArr != null) {
				// the parsed sets are stored in the database, then read back from there
				SBSportWorkoutSet.parseSportWorkoutSetArray(context, epercise_id, exercise_date, type_id, jsArr.toString());
				exerciseWorkout.sets = SBSportWorkoutSet.getSportWorkoutSet(context, epercise_id, exercise_date, type_id);
			} else {
				// Without a "sets" array, nothing is done to sets already stored for this key, and
				// the field stays null.
				exerciseWorkout.sets = null;
			}
			
			// A JSONException thrown earlier skips this save, and the caller gets the object as
			// filled up to that point.
			SBSportWorkout.doSaveToDB(context, exerciseWorkout);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return exerciseWorkout;

	}
	
	/**
	 * Same as the Context overload, but every read and write goes through the caller's open
	 * database.
	 */
	public static SBSportWorkout parseSportWorkout(SQLiteDatabase sqlDatabase, int epercise_id, String exercise_date, int type_id, String response){
		SBSportWorkout exerciseWorkout = new SBSportWorkout();
		try {
			JSONObject js = new JSONObject(response);
			
			exerciseWorkout.sportexerciseholder_id = epercise_id;
			exerciseWorkout.sportexerciseholder_date = exercise_date;
			exerciseWorkout.sportexerciseholder_type_id = type_id;
			
			exerciseWorkout.sets_completed = SBJSONUtils.getInt(js, "sets_completed");
			exerciseWorkout.sportworkout_time = SBJSONUtils.getDouble(js, "time");
			exerciseWorkout.cardio_min = SBJSONUtils.getInt(js, "cardio_min");
			exerciseWorkout.cardio_max = SBJSONUtils.getInt(js, "cardio_max");
			exerciseWorkout.sportworkout_weight = SBJSONUtils.getInt(js, "weight");
			
			JSONArray jsArr = SBJSONUtils.getJSONArray(js, "sets");
			if(jsArr != null) {
				// the parsed sets are stored in the database, then read back from there
				SBSportWorkoutSet.parseSportWorkoutSetArray(sqlDatabase, epercise_id, exercise_date, type_id, jsArr.toString());
				exerciseWorkout.sets = SBSportWorkoutSet.getSportWorkoutSet(sqlDatabase, epercise_id, exercise_date, type_id);
			} else {
				exerciseWorkout.sets = null;
			}
			
			SBSportWorkout.doSaveToDB(sqlDatabase, exerciseWorkout);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return exerciseWorkout;

	}

	/**
	 * Opens a writable database, delegates to the SQLiteDatabase overload, then closes it through
	 * DBSBClass.
	 */
	public static long doSaveToDB(Context context, SBSportWorkout exerciseWorkout) {

		DBSBClass classDb = DBSBClass.getInstanse(context);
		SQLiteDatabase sqlDatabase = classDb.getWritableDatabase();

		long ret_id = SBSportWorkout.doSaveToDB(sqlDatabase, exerciseWorkout);
		classDb.close();
		return ret_id;
	}

	/**
	 * Only the workout columns are written here. Sets are stored by SBSportWorkoutSet during
	 * parsing. The return value has two meanings: a new key yields the inserted row id, for
	 * example 5, or -1 if the insert fails. An existing key yields the number of rows updated, for
	 * example 1.
	 */
	public static long doSaveToDB(SQLiteDatabase sqlDatabase, SBSportWorkout exerciseWorkout) {

		String whereClause = "sportexerciseholder_id = ? and sportexerciseholder_date = ? and sportexerciseholder_type_id = ?";
		String[] whereArgs = new String[] { String.valueOf(exerciseWorkout.sportexerciseholder_id), exerciseWorkout.sportexerciseholder_date, String.valueOf(exerciseWorkout.sportexerciseholder_type_id)};

        ContentValues values = new ContentValues();

        values.put("sportexerciseholder_type_id", exerciseWorkout.sportexerciseholder_type_id);
        values.put("sportexerciseholder_date", exerciseWorkout.sportexerciseholder_date);
        values.put("sportexerciseholder_id", exerciseWorkout.sportexerciseholder_id);
        values.put("sets_completed", exerciseWorkout.sets_completed);
        values.put("sportworkout_time", exerciseWorkout.sportworkout_time);
        values.put("cardio_min", exerciseWorkout.cardio_min);
        values.put("cardio_max", exerciseWorkout.cardio_max);
        values.put("sportworkout_weight", exerciseWorkout.sportworkout_weight);

		// The cursor is used only to decide between insert and update. Its rows are never read.
		Cursor c = sqlDatabase.query("TSportWorkout", null, whereClause, whereArgs, null, null, null);
		long ret_id = 0;
		if (c.getCount() == 0) {
			ret_id = sqlDatabase.insert("TSportWorkout", null, values);
		} else {
			ret_id = sqlDatabase.update("TSportWorkout", values, whereClause, whereArgs);
		}
		c.close();
		return ret_id;
	}

	/**
	 * Null selection and arguments return every stored workout.
	 */
	public static SBSportWorkout[] getSportWorkout(Context context){
		return getSportWorkoutParam(context, null, null);

	}

	public static SBSportWorkout[] getSportWorkout(Context context, int epercise_id, String exercise_date, int type_id){
		String selection = "sportexerciseholder_id = ? and sportexerciseholder_date = ? and sportexerciseholder_type_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(epercise_id), exercise_date, String.valueOf(type_id)};
		return getSportWorkoutParam(context, selection, selectionArgs);
	}
	
	public static SBSportWorkout[] getSportWorkout(SQLiteDatabase sqlDatabase, int epercise_id, String exercise_date, int type_id){
		String selection = "sportexerciseholder_id = ? and sportexerciseholder_date = ? and sportexerciseholder_type_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(epercise_id), exercise_date, String.valueOf(type_id)};
		return getSportWorkoutParam(sqlDatabase, selection, selectionArgs);
	}

	private static SBSportWorkout[] getSportWorkoutParam(Context context, String selection, String[] selectionArgs){
		DBSBClass classDb = DBSBClass.getInstanse(context);
		SQLiteDatabase sqlDatabase = classDb.getWritableDatabase();
		SBSportWorkout[] sbSportWorkouts = SBSportWorkout.getSportWorkoutParam(sqlDatabase, selection, selectionArgs);
		classDb.close();
		
		return sbSportWorkouts;
	}
	
	private static SBSportWorkout[] getSportWorkoutParam(SQLiteDatabase sqlDatabase, String selection, String[] selectionArgs){
		ArrayList<SBSportWorkout> sbSportWorkoutList = new ArrayList<SBSportWorkout>();
		// No orderBy is given, so the row order, and with it the "first" match the constructors
		// copy, is whatever SQLite returns.
		Cursor c = sqlDatabase.query("TSportWorkout", null, selection, selectionArgs, null, null, null);
		if (c.moveToFirst()) {
			do {

				SBSportWorkout sbSportWorkout = new SBSportWorkout();

				sbSportWorkout.sportexerciseholder_id = c.getInt(c.getColumnIndex("sportexerciseholder_id"));
				sbSportWorkout.sportexerciseholder_date = c.getString(c.getColumnIndex("sportexerciseholder_date"));
				sbSportWorkout.sportexerciseholder_type_id = c.getInt(c.getColumnIndex("sportexerciseholder_type_id"));
				sbSportWorkout.sets_completed = c.getInt(c.getColumnIndex("sets_completed"));
				sbSportWorkout.sportworkout_time = c.getDouble(c.getColumnIndex("sportworkout_time"));
				sbSportWorkout.cardio_max = c.getInt(c.getColumnIndex("cardio_max"));
				sbSportWorkout.cardio_min = c.getInt(c.getColumnIndex("cardio_min"));
				sbSportWorkout.sportworkout_weight = c.getInt(c.getColumnIndex("sportworkout_weight"));
				// Each row triggers its own set lookup, so N matching rows cost N further queries
				// on the same database.
				sbSportWorkout.sets = SBSportWorkoutSet.getSportWorkoutSet(sqlDatabase, sbSportWorkout.sportexerciseholder_id, sbSportWorkout.sportexerciseholder_date, sbSportWorkout.sportexerciseholder_type_id);

				sbSportWorkoutList.add(sbSportWorkout);
			} while (c.moveToNext());
		}
		// Only the cursor is closed here. The database stays open for the caller or for the
		// Context wrapper to close.
		c.close();
		
		return sbSportWorkoutList.toArray(new SBSportWorkout[sbSportWorkoutList.size()]);
	}
}
