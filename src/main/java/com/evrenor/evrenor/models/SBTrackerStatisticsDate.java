/*
 * Holds one day of tracker statistics and keeps such days in TTrackerStatisticsDates, one row per
 * date and type. parseTrackerStatisticsDateArray sends each element of a JSON array through
 * parseTrackerStatisticsDate. That method fills an object, tags it with the caller's type and
 * upserts it with doSaveToDB. Nothing here deletes from that table, so new replies overwrite or
 * add to earlier days. The getTrackerStatisticsDate overloads build an optional where clause and
 * all end in getTrackerStatisticsDateParam, which maps each cursor row back to an object.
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
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 One item of the "dates" array: "date", "day_name", "value1", "value2".
 * */

public class SBTrackerStatisticsDate implements Serializable
{
	private static final long serialVersionUID = 895015597343446L;
	public String  date;
	public String  type;
	public String  day_name;
	public double  value1;
	public double  value2;
	public boolean isValue1Rise;
	public boolean isValue2Rise;

	public SBTrackerStatisticsDate()
	{
		this.date = "";
		this.type = "";
		this.day_name = "";
		this.value1 = 0;
		this.value2 = 0;
	}

	/**
	 * Copies the first stored row of this type within the range, or empty values if there is none.
	 * With no ORDER BY, the first row is whichever SQLite returns first. type comes from the
	 * argument in both branches, which matches because the query already filters on it.
	 */
	public SBTrackerStatisticsDate(Context context, final String type, final double start_date, final double end_date)
	{
		SBTrackerStatisticsDate[] objs = SBTrackerStatisticsDate.getTrackerStatisticsDate(context, type, start_date, end_date);
		if (objs.length == 0)
		{
			this.date = "";
			this.type = type;
			this.day_name = "";
			this.value1 = 0;
			this.value2 = 0;
		}
		else
		{
			this.date = objs[0].date;
			this.type = type;
			this.day_name = objs[0].day_name;
			this.value1 = objs[0].value1;
			this.value2 = objs[0].value2;
		}
	}

	public Calendar getDateAsCalendar()
	{
		Calendar obj = SBDateUtils.dateStringToCalendar(this.date);
		return obj;
	}

	private static void doClearTable(Context context)
	{
		DBSBClass obj = DBSBClass.getInstanse(context);
		SQLiteDatabase db = obj.getWritableDatabase();

		DBSBClass.doClearTable(db, "TTrackerStatistics", null, null);
		obj.close();
	}

	/**
	 * Nothing is cleared first. A JSONException stops the loop: elements already handled stay
	 * saved and returned, and later ones are dropped. An empty array saves nothing.
	 */
	public static SBTrackerStatisticsDate[] parseTrackerStatisticsDateArray(Context context, final String type, final String result)
	{
		ArrayList<SBTrackerStatisticsDate> list = new ArrayList<SBTrackerStatisticsDate>();

		try
		{
			JSONArray jsArr = new JSONArray(result);
			for (int i = 0; i < jsArr.length(); i++)
			{
				SBTrackerStatisticsDate obj = SBTrackerStatisticsDate.parseTrackerStatisticsDate(context, type, jsArr.getJSONObject(i).toString());
				list.add(obj);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return list.toArray(new SBTrackerStatisticsDate[list.size()]);
	}

	public static SBTrackerStatisticsDate parseTrackerStatisticsDate(Context context, final String type, final String result)
	{
		SBTrackerStatisticsDate objResult = new SBTrackerStatisticsDate();
		try
		{
			// If the text is not a JSON object, the exception fires before any field is set or
			// saved. A default object with empty strings and zero values is then returned unsaved.
			JSONObject obj = new JSONObject(result);

			objResult.date = SBJSONUtils.getString(obj, "date");
			// type comes from the caller, not the JSON, and together with date forms the key
			// doSaveToDB matches on.
			objResult.type = type;
			objResult.day_name = SBJSONUtils.getString(obj, "day_name");
			objResult.value1 = SBJSONUtils.getDouble(obj, "value1", 0);
			objResult.value2 = SBJSONUtils.getDouble(obj, "value2", 0);

			SBTrackerStatisticsDate.doSaveToDB(context, objResult);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return objResult;
	}

	/**
	 * Upserts on date and type: a count query picks insert for a new pair, or update of every
	 * matching row otherwise. Example: saving date D with type "steps" twice leaves one row
	 * holding the second call's values, while D with another type adds a second row.
	 */
	public static void doSaveToDB(Context context, SBTrackerStatisticsDate sbTrackerStatisticsDate)
	{
		DBSBClass obj = DBSBClass.getInstanse(context);
		SQLiteDatabase db = obj.getWritableDatabase();

		String where = "date = ? and type =?";
		// Both values become bind arguments, and Android's SQLite binding rejects null values, so
		// date and type must be non-null here.
		String whereArgs[] = new String[]{sbTrackerStatisticsDate.date, sbTrackerStatisticsDate.type};

		ContentValues cv = new ContentValues();

		cv.put("date", sbTrackerStatisticsDate.date);
		cv.put("type", sbTrackerStatisticsDate.type);
		cv.put("day_name", sbTrackerStatisticsDate.day_name);
		cv.put("value1", sbTrackerStatisticsDate.value1);
		cv.put("value2", sbTrackerStatisticsDate.value2);

		String sTableName = "TTrackerStatisticsDates";
		String[] sArrColumns = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = null;

		Cursor c = db.query(sTableName, sArrColumns, where, whereArgs, sGroupBy, sHaving, sOrderBy);

		if (c.getCount() == 0)
		{
			db.insert("TTrackerStatisticsDates", null, cv);
		}
		else
		{
			db.update("TTrackerStatisticsDates", cv, where, whereArgs);
		}
		c.close();
		obj.close();
	}

	public static SBTrackerStatisticsDate[] getTrackerStatisticsDate(Context context)
	{
		String sSelections = null;
		String[] sArrSelections = null;

		return SBTrackerStatisticsDate.getTrackerStatisticsDateParam(context, sSelections, sArrSelections);
	}

	/**
	 * Uses the same filter text as SBTrackerStatistics, with bounds converted by
	 * SBDateUtils.doubleToString and compared against the stored date column.
	 */
	public static SBTrackerStatisticsDate[] getTrackerStatisticsDate(Context context, final String type, final double start_date, final double end_date)
	{
		String sSelections = "type = ? and (date >= ? and date <= ?)";
		String sArrSelections[] = new String[]{type, SBDateUtils.doubleToString(start_date), SBDateUtils.doubleToString(end_date)};

		return SBTrackerStatisticsDate.getTrackerStatisticsDate(context, sSelections, sArrSelections);

	}

	public static SBTrackerStatisticsDate[] getTrackerStatisticsDate(Context context, String sSelections, String[] sArrSelections)
	{
		return SBTrackerStatisticsDate.getTrackerStatisticsDateParam(context, sSelections, sArrSelections);
	}

	/**
	 * A null selection with null args returns every row, in SQLite's own order since no ORDER BY
	 * is given.
	 */
	private static SBTrackerStatisticsDate[] getTrackerStatisticsDateParam(Context context, String sSelections, String[] sArrSelections)
	{
		ArrayList<SBTrackerStatisticsDate> list = new ArrayList<SBTrackerStatisticsDate>();

		DBSBClass obj = DBSBClass.getInstanse(context);
		SQLiteDatabase db = obj.getWritableDatabase();

		String sTableName = "TTrackerStatisticsDates";
		String[] sArrColumns = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = null;

		Cursor c = db.query(sTableName, sArrColumns, sSelections, sArrSelections, sGroupBy, sHaving, sOrderBy);

		if (c.moveToFirst())
		{
			do
			{
				SBTrackerStatisticsDate obj2 = new SBTrackerStatisticsDate();
				obj2.date = c.getString(c.getColumnIndex("date"));
				obj2.type = c.getString(c.getColumnIndex("type"));
				obj2.day_name = c.getString(c.getColumnIndex("day_name"));
				obj2.value1 = c.getDouble(c.getColumnIndex("value1"));
				obj2.value2 = c.getDouble(c.getColumnIndex("value2"));

				list.add(obj2);
			}
			while (c.moveToNext());
		}
		c.close();

		obj.close();
		return list.toArray(new SBTrackerStatisticsDate[list.size()]);
	}
}
