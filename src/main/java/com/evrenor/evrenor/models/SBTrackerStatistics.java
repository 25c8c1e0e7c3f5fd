/*
 * Turns a JSON statistics reply into SQLite rows and reads them back as objects holding goal and
 * total figures plus a list of per-day entries. parseTrackerStatistics drives the write path. It
 * clears TTrackerStatistics and passes the "dates" array to SBTrackerStatisticsDate to be stored
 * in TTrackerStatisticsDates. It then reloads the days matching the type and date range and
 * inserts the header row. On the read path getTrackerStatisticsParam loads every header row and
 * attaches to each the day list chosen by the caller's filter. Each DB method opens a DBSBClass,
 * works on its database and closes it before returning.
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

/*
   Parsed from an object with "goal1", "goal2", "total1", "total2"
   and a "dates" array of SBTrackerStatisticsDate items.
 */

public class SBTrackerStatistics implements Serializable
{
	public double                    goal1;
	public double                    goal2;
	public double                    total1;
	public double                    total2;
	public SBTrackerStatisticsDate[] dates;

	public SBTrackerStatistics()
	{
		this.goal1 = 0;
		this.goal2 = 0;
		this.total1 = 0;
		this.total2 = 0;
		this.dates = null;
	}

	/**
	 * Copies the first result of the filtered getTrackerStatistics, or zeros and null dates when
	 * the table has no row. The header query ignores type and range, so only the attached dates
	 * are filtered.
	 */
	public SBTrackerStatistics(Context context, final String type, final double start_date, final double end_date)
	{
		SBTrackerStatistics[] objs = SBTrackerStatistics.getTrackerStatistics(context, type, start_date, end_date);
		if (objs.length == 0)
		{
			this.goal1 = 0;
			this.goal2 = 0;
			this.total1 = 0;
			this.total2 = 0;
			this.dates = null;
		}
		else
		{
			this.goal1 = objs[0].goal1;
			this.goal2 = objs[0].goal2;
			this.total1 = objs[0].total1;
			this.total2 = objs[0].total2;
			this.dates = objs[0].dates;
		}
	}

	/**
	 * Each element goes through parseTrackerStatistics, which clears the table before saving.
	 * Afterwards the table keeps only the last element's header, while the returned array has them
	 * all. A JSONException stops the loop and returns what was parsed so far.
	 */
	public static SBTrackerStatistics[] parseTrackerStatisticsArray(Context context, final String type, final double start_date, final double end_date, final String result)
	{
		ArrayList<SBTrackerStatistics> list = new ArrayList<SBTrackerStatistics>();

		try
		{
			JSONArray jsArr = new JSONArray(result);
			for (int i = 0; i < jsArr.length(); i++)
			{
				SBTrackerStatistics obj = SBTrackerStatistics.parseTrackerStatistics(context, type, start_date, end_date, jsArr.getJSONObject(i).toString());
				list.add(obj);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return list.toArray(new SBTrackerStatistics[list.size()]);
	}

	// DB
	private static void doClearTable(Context context)
	{
		DBSBClass obj = DBSBClass.getInstanse(context);
		SQLiteDatabase db = obj.getWritableDatabase();

		DBSBClass.doClearTable(db, "TTrackerStatistics", null, null);
		obj.close();
	}

	public static SBTrackerStatistics parseTrackerStatistics(Context context, final String type, final double start_date, final double end_date, final String result)
	{
		// Runs before parsing, so a reply that fails to parse still leaves no header row.
		SBTrackerStatistics.doClearTable(context);

		SBTrackerStatistics objResult = new SBTrackerStatistics();

		try
		{
			JSONObject obj = new JSONObject(result);
			objResult.goal1 = SBJSONUtils.getDouble(obj, "goal1", 0);
			objResult.goal2 = SBJSONUtils.getDouble(obj, "goal2", 0);
			objResult.total1 = SBJSONUtils.getDouble(obj, "total1", 0);
			objResult.total2 = SBJSONUtils.getDouble(obj, "total2", 0);

			JSONArray jsArrDatesVal = SBJSONUtils.getJSONArray(obj, "dates");
			if (jsArrDatesVal != null)
			{
				// The returned array is discarded and the days are reloaded from the table. The
				// result therefore holds every stored day of this type from start_date to
				// end_date, including days saved by earlier replies.
				SBTrackerStatisticsDate.parseTrackerStatisticsDateArray(context, type, jsArrDatesVal.toString()); // Parses the dates and saves them to the DB
				objResult.dates = SBTrackerStatisticsDate.getTrackerStatisticsDate(context, type, start_date, end_date);
			}
			else
			{
				objResult.dates = null;
			}

			// Skipped when a JSONException is thrown earlier, so the partly filled object is
			// returned without a header row being saved.
			SBTrackerStatistics.doSaveToDB(context, objResult);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return objResult;
	}

	/**
	 * Stores only the four numbers; dates live in TTrackerStatisticsDates and are attached when
	 * rows are read.
	 */
	public static void doSaveToDB(Context context, SBTrackerStatistics sbTrackerStatistics)
	{
		DBSBClass obj = DBSBClass.getInstanse(context);
		SQLiteDatabase db = obj.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put("goal1", sbTrackerStatistics.goal1);
		cv.put("goal2", sbTrackerStatistics.goal2);
		cv.put("total1", sbTrackerStatistics.total1);
		cv.put("total2", sbTrackerStatistics.total2);

		db.insert("TTrackerStatistics", null, cv);
		obj.close();
	}

	/**
	 * With no filter, every header gets all stored day rows of every type.
	 */
	public static SBTrackerStatistics[] getTrackerStatistics(Context context)
	{
		String sSelections = null;
		String[] sArrSelections = null;

		return SBTrackerStatistics.getTrackerStatisticsParam(context, sSelections, sArrSelections);
	}

	public static SBTrackerStatistics[] getTrackerStatistics(Context context, final String type, final double start_date, final double end_date)
	{
		String sSelections = "type = ? and (date >= ? and date <= ?)";
		String[] sArrSelections = new String[]{type, SBDateUtils.doubleToString(start_date), SBDateUtils.doubleToString(end_date)};

		return SBTrackerStatistics.getTrackerStatisticsParam(context, sSelections, sArrSelections);
	}

	private static SBTrackerStatistics[] getTrackerStatisticsParam(Context context, String sSelections, String[] sArrSelections)
	{
		ArrayList<SBTrackerStatistics> list = new ArrayList<SBTrackerStatistics>();

		DBSBClass obj = DBSBClass.getInstanse(context);
		SQLiteDatabase db = obj.getWritableDatabase();

		String sTableName = "TTrackerStatistics";
		String[] sArrColumns = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = null;

		// The selection only applies to the dates table
		Cursor c = db.query(sTableName, sArrColumns, null, null, sGroupBy, sHaving, sOrderBy);

		if (c.moveToFirst())
		{
			do
			{
				SBTrackerStatistics obj2 = new SBTrackerStatistics();

				// getColumnIndex gives -1 for an unknown column and getDouble then fails, so these
				// names must match the table's columns.
				obj2.goal1 = c.getDouble(c.getColumnIndex("goal1"));
				obj2.goal2 = c.getDouble(c.getColumnIndex("goal2"));
				obj2.total1 = c.getDouble(c.getColumnIndex("total1"));
				obj2.total2 = c.getDouble(c.getColumnIndex("total2"));

				obj2.dates = SBTrackerStatisticsDate.getTrackerStatisticsDate(context, sSelections, sArrSelections);

				list.add(obj2);
			}
			while (c.moveToNext());
		}

		c.close();

		obj.close();
		return list.toArray(new SBTrackerStatistics[list.size()]);
	}
}
