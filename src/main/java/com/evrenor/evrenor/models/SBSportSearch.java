/*
 * Caches named sport search entries per date and free-day flag in the TSportSearch table.
 * parseSportSearch builds each entry from a JSON object carrying "id" and "name", adds the
 * caller's date and flag, and upserts it at once. getSportSearchParam reads entries back and can
 * drop listed ids. Dates stay doubles in memory and are stored as strings converted by
 * SBDateUtils, so reads and writes must convert the same way to match.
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

public class SBSportSearch implements Serializable
{
	public int sportsearch_id;
	public String sportsearch_name;
	/**
	 * Held as a double but written to and matched in the date column as SBDateUtils.doubleToString
	 * of this value.
	 */
	public double sportsearch_date;
	public boolean free_day;
	
	public SBSportSearch()
	{
		sportsearch_id = 0;
		sportsearch_name = "";
		sportsearch_date = 0;
		free_day = false;
	}
	
	/**
	 * Takes the id and name of the first stored entry for this date and flag, or 0 and an empty
	 * name if there is none. The date and flag always come from the arguments.
	 */
	public SBSportSearch(Context context, double date, boolean free_day)
	{
		SBSportSearch[] sbSportSearchs	= SBSportSearch.getSportSearch(context, date, free_day);
		if (sbSportSearchs.length == 0)
		{
			this.sportsearch_id = 0;
			this.sportsearch_name = "";
			this.sportsearch_date = date;
			this.free_day = free_day;
		}
		else
		{
			this.sportsearch_id = sbSportSearchs[0].sportsearch_id;
			this.sportsearch_name = sbSportSearchs[0].sportsearch_name;
			this.sportsearch_date = date;
			this.free_day = free_day;
		}
	}
	
	/**
	 * Parses and saves each array element. If an element is not an object, parsing stops, and the
	 * entries already parsed are returned and remain saved.
	 */
	public static SBSportSearch[] parseSportSearchArray(Context context, double date, boolean free_day, String response)
	{
		ArrayList<SBSportSearch> result = new ArrayList<SBSportSearch>();
		try
		{
			JSONArray jsArr = new JSONArray(response);
			SBSportSearch temp;
			for (int i = 0; i < jsArr.length(); i++)
			{
				temp = parseSportSearch(context, date, free_day, jsArr.getJSONObject(i).toString());
				result.add(temp);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result.toArray(new SBSportSearch[result.size()]);
	}
	
	/**
	 * On malformed JSON the returned entry keeps its defaults (id 0, empty name, date 0) and is
	 * not saved, because the fields are set only after parsing succeeds.
	 */
	public static SBSportSearch parseSportSearch(Context context, double date, boolean free_day, String response)
	{
		SBSportSearch result = new SBSportSearch();
		try
		{
			JSONObject js = new JSONObject(response);
			result.sportsearch_date = date;
			result.sportsearch_id = SBJSONUtils.getInt(js, "id");
			result.sportsearch_name = SBJSONUtils.getString(js, "name");
			result.free_day = free_day;
			doSaveToDB(context, result);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static void doSaveToDB(Context context, SBSportSearch sbSportSearch)
	{
		DBSBClass dbsbClass			= DBSBClass.getInstanse(context);
		SQLiteDatabase db			= dbsbClass.getWritableDatabase();
		// The upsert key is date plus id and leaves out free_day. Saving the same id and date with
		// the other flag therefore overwrites the stored flag instead of adding a second row.
		String selection			= "date = ? and id = ?";
		String sDate				= SBDateUtils.doubleToString(sbSportSearch.sportsearch_date);
		String[] selections			= new String[] {sDate,
													String.valueOf(sbSportSearch.sportsearch_id)};
		ContentValues cv			= new ContentValues();
		
		cv.put("date", sDate);
		cv.put("id", sbSportSearch.sportsearch_id);
		cv.put("name", sbSportSearch.sportsearch_name);
		// The flag is stored as 1 or 0, and the read path treats only 1 as true.
		cv.put("free_day", (sbSportSearch.free_day ? 1 : 0));
		
		Cursor c					= db.query("TSportSearch", null, selection, selections, null, null, null);
		if (c.getCount() == 0)
		{
			db.insert("TSportSearch", null, cv);
		}
		else
		{
			db.update("TSportSearch", cv, selection, selections);
		}
		c.close();
		dbsbClass.close();
	}
	
	public static SBSportSearch[] getSportSearch(Context context)
	{	
		return getSportSearchParam(context, null, null, null);
	}
	
	/**
	 * Returns the entries for the date and flag, minus any whose id is in notExists. An empty or
	 * null notExists excludes nothing.
	 */
	public static SBSportSearch[] getSportSearch(Context context, double date, boolean free_day, int[] notExists)
	{	
		return getSportSearchParam(context, "date = ? and free_day = ?", 
											new String[] {SBDateUtils.doubleToString(date),
														  String.valueOf(free_day ? 1 : 0)},
											notExists);
	}
	
	public static SBSportSearch[] getSportSearch(Context context, double date, boolean free_day)
	{	
		return getSportSearchParam(context, "date = ? and free_day = ?", 
											new String[] {SBDateUtils.doubleToString(date),
														  String.valueOf(free_day ? 1 : 0)},
											null);
	}
	
	/**
	 * The exclusion is applied in Java after the query returns, row by row, not in SQL. The cost
	 * grows with the number of rows times the length of notExists.
	 */
	private static SBSportSearch[] getSportSearchParam(Context context, String selection, String[] selections, int[] notExists)
	{
		ArrayList<SBSportSearch> result			= new ArrayList<SBSportSearch>();
		DBSBClass dbsbClass						= DBSBClass.getInstanse(context);
		SQLiteDatabase db						= dbsbClass.getWritableDatabase();
		Cursor c								= db.query("TSportSearch", null, selection, selections, null, null, null);
		SBSportSearch sbSportSearch;
		boolean isExists;
		if (c.moveToFirst())
		{
			do
			{
				sbSportSearch = new SBSportSearch();
				sbSportSearch.sportsearch_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("date")));
				sbSportSearch.sportsearch_id = c.getInt(c.getColumnIndex("id"));
				sbSportSearch.sportsearch_name = c.getString(c.getColumnIndex("name"));
				sbSportSearch.free_day = (c.getInt(c.getColumnIndex("free_day")) == 1);
				
				// skip rows whose id is in the exclusion list
				isExists = false;
				if (notExists != null)
				{
					for (int i = 0; i < notExists.length; i++)
					{
						// isExists holds only the last comparison, so the break is needed. With
						// notExists {3, 7} and id 3, the first comparison is true; without the
						// break, comparing with 7 would reset it to false and the row would be
						// kept.
						isExists = (sbSportSearch.sportsearch_id == notExists[i]);
						if (isExists)
						{
							break;
						}
					}
				}
				if (!isExists)
				{
					result.add(sbSportSearch);
				}
			} while (c.moveToNext());
		}
		c.close();
		dbsbClass.close();
		
		return result.toArray(new SBSportSearch[result.size()]);
	}
}
