/*
 * Stores, per dashboard date, a list of training day numbers parsed from a JSON array, and reads
 * them back. parseTrainingDaysArray first clears the rows for that date through
 * DBSBClass.doClearTable. It then parses each element with parseTrainingDays, which inserts one
 * row, so a later call for the same date replaces the earlier list. The date double is written to
 * the text column "date" with SBDateUtils.doubleToString and read back with stringToDouble. Saving
 * and lookup therefore depend on that conversion giving the same text each time.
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

public class SBTrainingDays implements Serializable
{
	public double dashboard_date;
	public int    day_num;

	public SBTrainingDays()
	{
		this.dashboard_date = 0;
		this.day_num = 0;
	}

	/**
	 * dashboard_date always comes from the argument. day_num is taken from the first row stored
	 * for that date, or is 0 when none exists, so only one of a date's day numbers is visible
	 * here.
	 */
	public SBTrainingDays(Context context, double dashboard_date)
	{
		SBTrainingDays[] objs = SBTrainingDays.getTrainingDays(context, dashboard_date);
		if (objs.length == 0)
		{
			this.dashboard_date = dashboard_date;
			this.day_num = 0;
		}
		else
		{
			this.dashboard_date = dashboard_date;
			this.day_num = objs[0].day_num;
		}
	}

	// DB
	public static void doClearTable(Context context, double dashboard_date)
	{
		DBSBClass obj = DBSBClass.getInstanse(context);
		SQLiteDatabase db = obj.getWritableDatabase();

		String sClause = "date = ?";
		String[] scArgs = new String[]{SBDateUtils.doubleToString(dashboard_date)};

		DBSBClass.doClearTable(db, "TTrainingDays", sClause, scArgs);

		obj.close();
	}

	/**
	 * Example: an array of three objects for date D clears D's old rows and inserts three new
	 * ones, one per day_num. On a JSONException the clear has already happened, so D keeps only
	 * the elements parsed before the error.
	 */
	public static SBTrainingDays[] parseTrainingDaysArray(Context context, double dashboard_date, final String result)
	{
		SBTrainingDays.doClearTable(context, dashboard_date);

		ArrayList<SBTrainingDays> list = new ArrayList<SBTrainingDays>();

		try
		{
			JSONArray jsArr = new JSONArray(result);
			for (int i = 0; i < jsArr.length(); i++)
			{
				SBTrainingDays obj = SBTrainingDays.parseTrainingDays(context, dashboard_date, jsArr.getJSONObject(i).toString());
				list.add(obj);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return list.toArray(new SBTrainingDays[list.size()]);
	}

	/**
	 * Inserts without clearing, so calling it directly rather than through parseTrainingDaysArray
	 * adds a row even if the same day_num is already stored for the date.
	 */
	public static SBTrainingDays parseTrainingDays(Context context, double dashboard_date, final String result)
	{
		SBTrainingDays objResult = new SBTrainingDays();
		try
		{
			JSONObject obj = new JSONObject(result);

			objResult.dashboard_date = dashboard_date;
			objResult.day_num = SBJSONUtils.getInt(obj, "day_num");

			SBTrainingDays.doSaveToDB(context, objResult);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return objResult;
	}

	public static void doSaveToDB(Context context, SBTrainingDays sbTrainingDays)
	{
		DBSBClass obj = DBSBClass.getInstanse(context);
		SQLiteDatabase db = obj.getWritableDatabase();

		String sDate = SBDateUtils.doubleToString(sbTrainingDays.dashboard_date);
		String[] scArgs = new String[]{sDate};

		ContentValues cv = new ContentValues();

		cv.put("date", sDate);
		cv.put("day_num", sbTrainingDays.day_num);

		db.insert("TTrainingDays", null, cv);
		obj.close();
	}

	public static SBTrainingDays[] getTrainingDays(Context context)
	{
		String sSelections = null;
		String[] sArrSelections = null;

		return SBTrainingDays.getTrainingDaysParam(context, sSelections, sArrSelections);
	}

	/**
	 * Matches the date by exact text, so dashboard_date must convert to the same string it was
	 * saved with.
	 */
	public static SBTrainingDays[] getTrainingDays(Context context, double dashboard_date)
	{
		String sSelections = "date = ?";
		String[] sArrSelections = new String[]{SBDateUtils.doubleToString(dashboard_date)};

		return SBTrainingDays.getTrainingDaysParam(context, sSelections, sArrSelections);
	}

	private static SBTrainingDays[] getTrainingDaysParam(Context context, String sSelections, String[] sArrSelections)
	{
		ArrayList<SBTrainingDays> list = new ArrayList<SBTrainingDays>();

		DBSBClass obj = DBSBClass.getInstanse(context);
		SQLiteDatabase db = obj.getWritableDatabase();

		String sTableName = "TTrainingDays";
		String[] sArrColumns = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = null;

		Cursor c = db.query(sTableName, sArrColumns, sSelections, sArrSelections, sGroupBy, sHaving, sOrderBy);

		if (c.moveToFirst())
		{
			do
			{
				SBTrainingDays obj2 = new SBTrainingDays();
				// The stored text is turned back into a double, so this value is whatever
				// SBDateUtils.stringToDouble gives for the saved string.
				obj2.dashboard_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("date")));
				obj2.day_num = c.getInt(c.getColumnIndex("day_num"));

				list.add(obj2);
			}
			while (c.moveToNext());
		}

		c.close();
		obj.close();

		return list.toArray(new SBTrainingDays[list.size()]);
	}

}
