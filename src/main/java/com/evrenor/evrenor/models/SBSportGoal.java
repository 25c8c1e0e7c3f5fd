/*
 * Stores sport goals in the TSportGoal table, keyed by the combination of sportexerciseholder_id,
 * sportexerciseholder_date and sportexerciseholder_type_id, and reads them back. Goals enter
 * through parseSportGoal, which fills an object from a JSON response plus the caller's key and
 * saves it at once. doSaveToDB then inserts the row, or updates it if one with the same key
 * exists. Reads go through getSportGoalParam, which the getSportGoal overloads and both loading
 * constructors share. Each method that takes a Context opens the database through DBSBClass, hands
 * the work to the matching SQLiteDatabase overload, and closes the helper afterwards.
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

public class SBSportGoal implements Serializable
{
	/**
	 * Together with sportexerciseholder_date and sportexerciseholder_type_id, this is the key that
	 * every lookup, upsert and delete in this class matches on; the remaining fields hold the goal
	 * values.
	 */
	public int sportexerciseholder_id;
	public String sportexerciseholder_date;
	public int sportexerciseholder_type_id;
	public int sets_num;
	public int repeat_min;
	public int repeat_max;
	public int cardio_min;
	public int cardio_max;
	public double cals;
	
	/**
	 * These zero and empty values are the defaults that the loading constructors copy when no
	 * stored row matches the requested key.
	 */
	public SBSportGoal()
	{
		sportexerciseholder_id = 0;
		sportexerciseholder_date = "";
		sportexerciseholder_type_id = 0;
		sets_num = 0;
		repeat_min = 0;
		repeat_max = 0;
		cardio_min = 0;
		cardio_max = 0;
		cals = 0;
	}
	
	/**
	 * Loads the goal stored under the given key. If no row exists, it builds a goal with that key
	 * and zero targets, so a later doSaveToDB inserts it under the same key.
	 */
	public SBSportGoal(Context context, int sportexerciseholder_id, String sportexerciseholder_date, int sportexerciseholder_type_id)
	{
		SBSportGoal[] sbSportGoals	= SBSportGoal.getSportGoal(context, sportexerciseholder_id, sportexerciseholder_date, sportexerciseholder_type_id);
		if (sbSportGoals.length == 0)
		{
			SBSportGoal defaultGoal = new SBSportGoal();
			
			this.sportexerciseholder_id = sportexerciseholder_id;
			this.sportexerciseholder_date = sportexerciseholder_date;
			this.sportexerciseholder_type_id = sportexerciseholder_type_id;
			this.sets_num = defaultGoal.sets_num;
			this.repeat_min = defaultGoal.repeat_min;
			this.repeat_max = defaultGoal.repeat_max;
			this.cardio_min = defaultGoal.cardio_min;
			this.cardio_max = defaultGoal.cardio_max;
			this.cals = defaultGoal.cals;
		}
		else
		{
			// The date and type taken from the row equal the requested ones, because the query
			// matched on all three key columns. If several rows match, only the first one the
			// query returns is used.
			this.sportexerciseholder_id = sportexerciseholder_id;
			this.sportexerciseholder_date = sbSportGoals[0].sportexerciseholder_date;
			this.sportexerciseholder_type_id = sbSportGoals[0].sportexerciseholder_type_id;
			this.sets_num = sbSportGoals[0].sets_num;
			this.repeat_min = sbSportGoals[0].repeat_min;
			this.repeat_max = sbSportGoals[0].repeat_max;
			this.cardio_min = sbSportGoals[0].cardio_min;
			this.cardio_max = sbSportGoals[0].cardio_max;
			this.cals = sbSportGoals[0].cals;
		}
	}
	
	/**
	 * Works like the Context constructor but reads through a database the caller already has open,
	 * and leaves that database open.
	 */
	public SBSportGoal(SQLiteDatabase db, int sportexerciseholder_id, String sportexerciseholder_date, int sportexerciseholder_type_id)
	{
		SBSportGoal[] sbSportGoals	= SBSportGoal.getSportGoal(db, sportexerciseholder_id, sportexerciseholder_date, sportexerciseholder_type_id);
		if (sbSportGoals.length == 0)
		{
			SBSportGoal defaultGoal = new SBSportGoal();
			
			this.sportexerciseholder_id = sportexerciseholder_id;
			this.sportexerciseholder_date = sportexerciseholder_date;
			this.sportexerciseholder_type_id = sportexerciseholder_type_id;
			this.sets_num = defaultGoal.sets_num;
			this.repeat_min = defaultGoal.repeat_min;
			this.repeat_max = defaultGoal.repeat_max;
			this.cardio_min = defaultGoal.cardio_min;
			this.cardio_max = defaultGoal.cardio_max;
			this.cals = defaultGoal.cals;
		}
		else
		{
			this.sportexerciseholder_id = sportexerciseholder_id;
			this.sportexerciseholder_date = sbSportGoals[0].sportexerciseholder_date;
			this.sportexerciseholder_type_id = sbSportGoals[0].sportexerciseholder_type_id;
			this.sets_num = sbSportGoals[0].sets_num;
			this.repeat_min = sbSportGoals[0].repeat_min;
			this.repeat_max = sbSportGoals[0].repeat_max;
			this.cardio_min = sbSportGoals[0].cardio_min;
			this.cardio_max = sbSportGoals[0].cardio_max;
			this.cals = sbSportGoals[0].cals;
		}
	}
	
	/**
	 * Deletes the rows matching the full key by passing the table name, the where clause and its
	 * arguments to DBSBClass.doClearTable, then closes the helper.
	 */
	private static void doClearTable(Context context, int sportexerciseholder_id, String sportexerciseholder_date, int sportexerciseholder_type_id)
	{
		DBSBClass dbsbClass						= DBSBClass.getInstanse(context);
		SQLiteDatabase db						= dbsbClass.getWritableDatabase();
		DBSBClass.doClearTable(db, "TSportGoal", "sportexerciseholder_id = ? and sportexerciseholder_date = ? and sportexerciseholder_type_id = ?", 
													new String[] {String.valueOf(sportexerciseholder_id), 
																		 sportexerciseholder_date, 
																		 String.valueOf(sportexerciseholder_type_id)});
		dbsbClass.close();
	}
	
	/**
	 * Parses each element of a JSON array into a goal under the same key. Because parseSportGoal
	 * saves every goal it parses, each element's upsert overwrites the previous one in the
	 * database, while the returned array still holds all of them.
	 */
	public static SBSportGoal[] parseSportGoalArray(Context context, int sportexerciseholder_id, String sportexerciseholder_date, int sportexerciseholder_type_id, String response)
	{
		ArrayList<SBSportGoal> result = new ArrayList<SBSportGoal>();
		try
		{
			JSONArray jsArr = new JSONArray(response);
			SBSportGoal temp;
			for (int i = 0; i < jsArr.length(); i++)
			{
				temp = parseSportGoal(context, sportexerciseholder_id, sportexerciseholder_date, sportexerciseholder_type_id, jsArr.getJSONObject(i).toString());
				result.add(temp);
			}
		}
		catch (JSONException e)
		{
			// When an element is not an object, the loop stops and the goals parsed so far are
			// still returned, already saved. When the response is not an array, the result is
			// empty.
			e.printStackTrace();
		}
		return result.toArray(new SBSportGoal[result.size()]);
	}
	
	/**
	 * Fills the key from the arguments and the values from the JSON fields. It saves the result
	 * through the Context overload, which opens and closes the database for each call.
	 */
	public static SBSportGoal parseSportGoal(Context context, int sportexerciseholder_id, String sportexerciseholder_date, int sportexerciseholder_type_id, String response)
	{
		SBSportGoal result = new SBSportGoal();
		try
		{
			JSONObject js = new JSONObject(response);
			// The key is assigned only after the JSONObject has parsed. On malformed input the
			// returned goal therefore keeps every default, including key 0 and an empty date, and
			// nothing is saved.
			result.sportexerciseholder_id = sportexerciseholder_id;
			result.sportexerciseholder_date = sportexerciseholder_date;
			result.sportexerciseholder_type_id = sportexerciseholder_type_id;
			result.sets_num = SBJSONUtils.getInt(js, "sets_num");
			result.repeat_min = SBJSONUtils.getInt(js, "repeat_min");
			result.repeat_max = SBJSONUtils.getInt(js, "repeat_max");
			result.cardio_min = SBJSONUtils.getInt(js, "cardio_min");
			result.cardio_max = SBJSONUtils.getInt(js, "cardio_max");
			result.cals = SBJSONUtils.getDouble(js, "cals");
			doSaveToDB(context, result);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same as the Context version, but it saves through the supplied database and never opens or
	 * closes a connection.
	 */
	public static SBSportGoal parseSportGoal(SQLiteDatabase db, int sportexerciseholder_id, String sportexerciseholder_date, int sportexerciseholder_type_id, String response)
	{
		SBSportGoal result = new SBSportGoal();
		try
		{
			JSONObject js = new JSONObject(response);
			result.sportexerciseholder_id = sportexerciseholder_id;
			result.sportexerciseholder_date = sportexerciseholder_date;
			result.sportexerciseholder_type_id = sportexerciseholder_type_id;
			result.sets_num = SBJSONUtils.getInt(js, "sets_num");
			result.repeat_min = SBJSONUtils.getInt(js, "repeat_min");
			result.repeat_max = SBJSONUtils.getInt(js, "repeat_max");
			result.cardio_min = SBJSONUtils.getInt(js, "cardio_min");
			result.cardio_max = SBJSONUtils.getInt(js, "cardio_max");
			result.cals = SBJSONUtils.getDouble(js, "cals");
			doSaveToDB(db, result);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static void doSaveToDB(Context context, SBSportGoal sbSportGoal)
	{
		DBSBClass dbsbClass					= DBSBClass.getInstanse(context);
		SQLiteDatabase db					= dbsbClass.getWritableDatabase();
		
		doSaveToDB(db, sbSportGoal);
		
		dbsbClass.close();
	}
	
	/**
	 * Upserts by key: it counts the rows matching the three key columns, then inserts or updates.
	 * For example, id 5 and type 2 give the selection arguments {"5", date, "2"}.
	 */
	public static void doSaveToDB(SQLiteDatabase db, SBSportGoal sbSportGoal)
	{
		String selection					= "sportexerciseholder_id = ? and sportexerciseholder_date = ? and sportexerciseholder_type_id = ?";
		int sportexerciseholder_id 			= sbSportGoal.sportexerciseholder_id;
		String sportexerciseholder_date		= sbSportGoal.sportexerciseholder_date;
		int sportexerciseholder_type_id		= sbSportGoal.sportexerciseholder_type_id;
		
		String[] selections					= new String[] {String.valueOf(sportexerciseholder_id),
															sportexerciseholder_date,
															String.valueOf(sportexerciseholder_type_id)};
		ContentValues cv					= new ContentValues();
		
		cv.put("sportexerciseholder_id", sportexerciseholder_id);
		cv.put("sportexerciseholder_date", sportexerciseholder_date);
		cv.put("sportexerciseholder_type_id", sportexerciseholder_type_id);
		cv.put("sets_num", sbSportGoal.sets_num);
		cv.put("repeat_min", sbSportGoal.repeat_min);
		cv.put("repeat_max", sbSportGoal.repeat_max);
		cv.put("cardio_min", sbSportGoal.cardio_min);
		cv.put("cardio_max", sbSportGoal.cardio_max);
		cv.put("cals", sbSportGoal.cals);
		
		// The cursor is used only for its row count and is closed at the end, whichever branch
		// ran.
		Cursor c							= db.query("TSportGoal", null, selection, selections, null, null, null);
		if (c.getCount() == 0)
		{
			db.insert("TSportGoal", null, cv);
		}
		else
		{
			// All columns are rewritten, the key ones with the same values, so every row matching
			// the key ends up with identical goal values.
			db.update("TSportGoal", cv, selection, selections);
		}
		c.close();
	}
	
	/**
	 * Passing a null selection returns every row in the table.
	 */
	public static SBSportGoal[] getSportGoal(Context context)
	{	
		return getSportGoalParam(context, null, null);
	}
	
	public static SBSportGoal[] getSportGoal(Context context, int sportexerciseholder_id, String sportexerciseholder_date, int sportexerciseholder_type_id)
	{	
		return getSportGoalParam(context, "sportexerciseholder_id = ? and sportexerciseholder_date = ? and sportexerciseholder_type_id = ?", 
				 										  new String[] {String.valueOf(sportexerciseholder_id), 
		 																sportexerciseholder_date, 
		 																String.valueOf(sportexerciseholder_type_id)});
	}
	
	public static SBSportGoal[] getSportGoal(SQLiteDatabase db, int sportexerciseholder_id, String sportexerciseholder_date, int sportexerciseholder_type_id)
	{	
		return getSportGoalParam(db, "sportexerciseholder_id = ? and sportexerciseholder_date = ? and sportexerciseholder_type_id = ?", 
				 										  new String[] {String.valueOf(sportexerciseholder_id), 
		 																sportexerciseholder_date, 
		 																String.valueOf(sportexerciseholder_type_id)});
	}
	
	/**
	 * The array is fully built and its cursor closed before the helper is closed, so the returned
	 * objects hold no link to the connection.
	 */
	private static SBSportGoal[] getSportGoalParam(Context context, String selection, String[] selections)
	{
		DBSBClass dbsbClass						= DBSBClass.getInstanse(context);
		SQLiteDatabase db						= dbsbClass.getWritableDatabase();
		SBSportGoal[] sbSportGoals	            = getSportGoalParam(db, selection, selections);
		dbsbClass.close();
		
		return sbSportGoals;
	}
	
	private static SBSportGoal[] getSportGoalParam(SQLiteDatabase db, String selection, String[] selections)
	{
		ArrayList<SBSportGoal> result			= new ArrayList<SBSportGoal>();
		Cursor c								= db.query("TSportGoal", null, selection, selections, null, null, null);
		SBSportGoal sbSportGoal;
		// moveToFirst returns false on an empty result, so no match yields an empty array rather
		// than null.
		if (c.moveToFirst())
		{
			do
			{
				sbSportGoal = new SBSportGoal();
				// Columns are looked up by name on each row, so the column order of the table does
				// not matter.
				sbSportGoal.sportexerciseholder_id = c.getInt(c.getColumnIndex("sportexerciseholder_id"));
				sbSportGoal.sportexerciseholder_date = c.getString(c.getColumnIndex("sportexerciseholder_date"));
				sbSportGoal.sportexerciseholder_type_id = c.getInt(c.getColumnIndex("sportexerciseholder_type_id"));
				sbSportGoal.sets_num = c.getInt(c.getColumnIndex("sets_num"));
				sbSportGoal.repeat_min = c.getInt(c.getColumnIndex("repeat_min"));
				sbSportGoal.repeat_max = c.getInt(c.getColumnIndex("repeat_max"));
				sbSportGoal.cardio_min = c.getInt(c.getColumnIndex("cardio_min"));
				sbSportGoal.cardio_max = c.getInt(c.getColumnIndex("cardio_max"));
				sbSportGoal.cals = c.getDouble(c.getColumnIndex("cals"));
				result.add(sbSportGoal);
			} while (c.moveToNext());
		}
		c.close();
		
		return result.toArray(new SBSportGoal[result.size()]);
	}
}
