/*
 * Maps rows of the TSportWorkoutSet table to plain objects and back, where each row is keyed by an
 * exercise holder id, a date string, a type id and a set index. The parsing methods read JSON
 * supplied by a caller, write each parsed set into the table, and return the objects, so parsing
 * and saving happen in one step. Every operation comes in two forms. A Context form opens the
 * database through DBSBClass and closes it afterwards. An SQLiteDatabase form works on a handle
 * the caller already holds and leaves that handle open. All reads go through one query helper that
 * sorts rows by set index.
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

public class SBSportWorkoutSet implements Serializable{
    public int sportexerciseholder_id;
    public String sportexerciseholder_date;
    public int sportexerciseholder_type_id;
    public int num;
    /**
     * Stored in the sportworkoutset_value column, but read from and written to JSON under the key
     * "value".
     */
    public double sportworkoutset_value;
    public int bm_min;
    public int bm_max;
    /**
     * Position of the set within its holder, date and type. Together with those three fields it
     * forms the key that doSaveToDB matches on, and reads return sets sorted by it.
     */
    public int sportworkoutset_index;
    
    /**
     * sportexerciseholder_date is not set here, so it stays null.
     */
    public SBSportWorkoutSet() {
        this.sportexerciseholder_id = 0;
        this.num = 0;
        this.sportworkoutset_value = 0;
        this.bm_min = 0;
        this.bm_max = 0;
        this.sportworkoutset_index = 0;
    }

    /**
     * Loads the stored sets for the given holder, date and type and copies the first one, which
     * has the lowest set index because reads sort by index. When no set exists, it keeps the three
     * key arguments and zeroes every other field. Nothing is written to the database here.
     */
    public SBSportWorkoutSet(Context a_context,
                             int a_sportexerciseholder_id,
                             String a_sportexerciseholder_date,
                             int a_sportexerciseholder_type_id)
    {
        SBSportWorkoutSet[] sbSportWorkoutSetArray = SBSportWorkoutSet.getSportWorkoutSet(
                a_context,
                a_sportexerciseholder_id,
                a_sportexerciseholder_date,
                a_sportexerciseholder_type_id
        );
        // An empty result means no row matches. The key arguments are kept so that a later
        // doSaveToDB call would create the row under them.
        if (sbSportWorkoutSetArray.length == 0) {
            this.sportexerciseholder_id = a_sportexerciseholder_id;
            this.sportexerciseholder_date = a_sportexerciseholder_date;
            this.sportexerciseholder_type_id = a_sportexerciseholder_type_id;
            this.num = 0;
            this.sportworkoutset_value = 0;
            this.bm_min = 0;
            this.bm_max = 0;
            this.sportworkoutset_index = 0;
        } else {
            this.sportexerciseholder_id = sbSportWorkoutSetArray[0].sportexerciseholder_id;
            this.sportexerciseholder_date = sbSportWorkoutSetArray[0].sportexerciseholder_date;
            this.sportexerciseholder_type_id = sbSportWorkoutSetArray[0].sportexerciseholder_type_id;
            this.num = sbSportWorkoutSetArray[0].num;
            this.sportworkoutset_value = sbSportWorkoutSetArray[0].sportworkoutset_value;
            this.bm_min = sbSportWorkoutSetArray[0].bm_min;
            this.bm_max = sbSportWorkoutSetArray[0].bm_max;
            this.sportworkoutset_index = sbSportWorkoutSetArray[0].sportworkoutset_index;
        }
    }
    
    /**
     * Same lookup as the Context constructor, but on a database handle the caller opened; this
     * constructor neither opens nor closes it.
     */
    public SBSportWorkoutSet(SQLiteDatabase a_db,
                             int a_sportexerciseholder_id,
                             String a_sportexerciseholder_date,
                             int a_sportexerciseholder_type_id) 
    {
        SBSportWorkoutSet[] sbSportWorkoutSetArray = SBSportWorkoutSet.getSportWorkoutSet(
                a_db, 
                a_sportexerciseholder_id,
                a_sportexerciseholder_date,
                a_sportexerciseholder_type_id
        );
        if (sbSportWorkoutSetArray.length == 0) {
            this.sportexerciseholder_id = a_sportexerciseholder_id;
            this.sportexerciseholder_date = a_sportexerciseholder_date;
            this.sportexerciseholder_type_id = a_sportexerciseholder_type_id;
            this.num = 0;
            this.sportworkoutset_value = 0;
            this.bm_min = 0;
            this.bm_max = 0;
            this.sportworkoutset_index = 0;
        } else {
            this.sportexerciseholder_id = sbSportWorkoutSetArray[0].sportexerciseholder_id;
            this.sportexerciseholder_date = sbSportWorkoutSetArray[0].sportexerciseholder_date;
            this.sportexerciseholder_type_id = sbSportWorkoutSetArray[0].sportexerciseholder_type_id;
            this.num = sbSportWorkoutSetArray[0].num;
            this.sportworkoutset_value = sbSportWorkoutSetArray[0].sportworkoutset_value;
            this.bm_min = sbSportWorkoutSetArray[0].bm_min;
            this.bm_max = sbSportWorkoutSetArray[0].bm_max;
            this.sportworkoutset_index = sbSportWorkoutSetArray[0].sportworkoutset_index;
        }
    }
    
    /**
     * Replaces the stored sets for one holder, date and type with those in a JSON array of set
     * objects. It first deletes rows whose index is at or above the array length, then parses and
     * upserts each element. For an array of 3 sets, rows with index 3, 4 and so on are removed.
     * Rows 0 to 2 are overwritten only by elements whose "index" field carries that value.
     */
    public static SBSportWorkoutSet[] parseSportWorkoutSetArray(Context a_context,
                                                                int a_sportexerciseholder_id,
                                                                String a_sportexerciseholder_date,
                                                                int a_sportexerciseholder_type_id,
                                                                String a_json)
    {
        ArrayList<SBSportWorkoutSet> sbSportWorkoutSetArrayList = new ArrayList<SBSportWorkoutSet>();

        try {
            JSONArray jsonArray = new JSONArray(a_json);
            // An empty array skips the delete, so existing rows stay untouched. The database is
            // opened here only for the delete; each element's save opens it again through the
            // Context form of doSaveToDB.
            if (jsonArray.length() > 0) {
                DBSBClass dbsbClass = DBSBClass.getInstanse(a_context);
                SQLiteDatabase sqLiteDatabase = dbsbClass.getWritableDatabase();
                String whereClause = "sportexerciseholder_id = ? and sportexerciseholder_date = ? and sportexerciseholder_type_id = ? and sportworkoutset_index >= ?";
                // The array length is the cutoff: index values from ex_index upward count as sets
                // that no longer exist.
                int ex_index = jsonArray.length();
                String[] whereArgs = {String.valueOf(a_sportexerciseholder_id), a_sportexerciseholder_date, String.valueOf(a_sportexerciseholder_type_id), String.valueOf(ex_index)};
                sqLiteDatabase.delete("TSportWorkoutSet", whereClause, whereArgs);
                dbsbClass.close();
            }
            // A JSONException on any element ends the loop. Elements already parsed stay saved and
            // are returned; later ones are dropped.
            for (int i = 0; i < jsonArray.length(); i++) {
                SBSportWorkoutSet sbSportWorkoutSet = SBSportWorkoutSet.parseSportWorkoutSet(a_context,
                        a_sportexerciseholder_id,
                        a_sportexerciseholder_date,
                        a_sportexerciseholder_type_id,
                        jsonArray.getJSONObject(i).toString()
                );
                sbSportWorkoutSetArrayList.add(sbSportWorkoutSet);
            }
        } catch (JSONException e) {
            // Malformed JSON, or an element that is not an object, only prints the trace, and the
            // method returns whatever was collected, possibly an empty array. An unparsable array
            // leaves the table unchanged, because the delete never runs.
            e.printStackTrace();
        }
        return sbSportWorkoutSetArrayList.toArray(new SBSportWorkoutSet[sbSportWorkoutSetArrayList.size()]);
    }

    /**
     * Same replace-then-upsert flow as the Context form, but the delete and every save run on the
     * caller's handle.
     */
    public static SBSportWorkoutSet[] parseSportWorkoutSetArray(SQLiteDatabase a_db,
                                                                int a_sportexerciseholder_id,
                                                                String a_sportexerciseholder_date,
                                                                int a_sportexerciseholder_type_id,
                                                                String a_json)
    {
        ArrayList<SBSportWorkoutSet> sbSportWorkoutSetArrayList = new ArrayList<SBSportWorkoutSet>();

        try {
            JSONArray jsonArray = new JSONArray(a_json);
            if (jsonArray.length() > 0) {
                String whereClause = "sportexerciseholder_id = ? and sportexerciseholder_date = ? and sportexerciseholder_type_id = ? and sportworkoutset_index >= ?";
                int ex_index = jsonArray.length();
                String[] whereArgs = {String.valueOf(a_sportexerciseholder_id), a_sportexerciseholder_date, String.valueOf(a_sportexerciseholder_type_id), String.valueOf(ex_index)};
                a_db.delete("TSportWorkoutSet", whereClause, whereArgs);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                SBSportWorkoutSet sbSportWorkoutSet = SBSportWorkoutSet.parseSportWorkoutSet(a_db,
                        a_sportexerciseholder_id,
                        a_sportexerciseholder_date,
                        a_sportexerciseholder_type_id,
                        jsonArray.getJSONObject(i).toString()
                );
                sbSportWorkoutSetArrayList.add(sbSportWorkoutSet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sbSportWorkoutSetArrayList.toArray(new SBSportWorkoutSet[sbSportWorkoutSetArrayList.size()]);
    }

    /**
     * Builds one set from a JSON object, taking the three key fields from the arguments rather
     * than from the JSON, and saves it before returning it. Two JSON keys differ from the column
     * names: "value" fills sportworkoutset_value and "index" fills sportworkoutset_index.
     */
    public static SBSportWorkoutSet parseSportWorkoutSet(Context a_context,
                                                         int a_sportexerciseholder_id,
                                                         String a_sportexerciseholder_date,
                                                         int a_sportexerciseholder_type_id,
                                                         String a_json)
    {
        SBSportWorkoutSet sbSportWorkoutSet = new SBSportWorkoutSet();

        try {
            JSONObject jsonObject = new JSONObject(a_json);

            sbSportWorkoutSet.sportexerciseholder_id = a_sportexerciseholder_id;
            sbSportWorkoutSet.sportexerciseholder_date = a_sportexerciseholder_date;
            sbSportWorkoutSet.sportexerciseholder_type_id = a_sportexerciseholder_type_id;
            sbSportWorkoutSet.num = SBJSONUtils.getInt(jsonObject, "num");
            sbSportWorkoutSet.sportworkoutset_value = SBJSONUtils.getDouble(jsonObject, "value");
            sbSportWorkoutSet.bm_min = SBJSONUtils.getInt(jsonObject, "bm_min");
            sbSportWorkoutSet.bm_max = SBJSONUtils.getInt(jsonObject, "bm_max");
            sbSportWorkoutSet.sportworkoutset_index = SBJSONUtils.getInt(jsonObject, "index");

            SBSportWorkoutSet.doSaveToDB(a_context, sbSportWorkoutSet);

        } catch (JSONException e) {
            // If the text cannot be parsed as a JSON object, nothing is saved. The returned object
            // then keeps the no-argument constructor's values, with a null date and zero key ids.
            e.printStackTrace();
        }
        return sbSportWorkoutSet;
    }
    
    /**
     * Same as the Context form, but the save uses the caller's handle.
     */
    public static SBSportWorkoutSet parseSportWorkoutSet(SQLiteDatabase a_db,
                                                         int a_sportexerciseholder_id,
                                                         String a_sportexerciseholder_date,
                                                         int a_sportexerciseholder_type_id,
                                                         String a_json)
    {
        SBSportWorkoutSet sbSportWorkoutSet = new SBSportWorkoutSet();

        try {
            JSONObject jsonObject = new JSONObject(a_json);

            sbSportWorkoutSet.sportexerciseholder_id = a_sportexerciseholder_id;
            sbSportWorkoutSet.sportexerciseholder_date = a_sportexerciseholder_date;
            sbSportWorkoutSet.sportexerciseholder_type_id = a_sportexerciseholder_type_id;
            sbSportWorkoutSet.num = SBJSONUtils.getInt(jsonObject, "num");
            sbSportWorkoutSet.sportworkoutset_value = SBJSONUtils.getDouble(jsonObject, "value");
            sbSportWorkoutSet.bm_min = SBJSONUtils.getInt(jsonObject, "bm_min");
            sbSportWorkoutSet.bm_max = SBJSONUtils.getInt(jsonObject, "bm_max");
            sbSportWorkoutSet.sportworkoutset_index = SBJSONUtils.getInt(jsonObject, "index");

            SBSportWorkoutSet.doSaveToDB(a_db, sbSportWorkoutSet);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sbSportWorkoutSet;
    }

    /**
     * Opens the database through DBSBClass, delegates to the handle form, then closes it, so
     * callers need no open handle.
     */
    public static void doSaveToDB(Context a_context, SBSportWorkoutSet a_sbSportWorkoutSet) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(a_context);
        SQLiteDatabase sqLiteDatabase = dbsbClass.getWritableDatabase();
        SBSportWorkoutSet.doSaveToDB(sqLiteDatabase, a_sbSportWorkoutSet);
        dbsbClass.close();
    }
    
    /**
     * Upserts one set: the four key fields select the matching rows, and all eight fields are
     * written. For example, a set with holder 5, type 2 and index 1 updates the row with those
     * values and the same date if one exists; otherwise a new row is inserted.
     */
    public static void doSaveToDB(SQLiteDatabase a_db, SBSportWorkoutSet a_sbSportWorkoutSet) {

        String whereClause = "sportexerciseholder_id = ? and sportexerciseholder_date = ? and sportexerciseholder_type_id = ? and sportworkoutset_index = ?";
        int ex_id = a_sbSportWorkoutSet.sportexerciseholder_id;
        String ex_date = a_sbSportWorkoutSet.sportexerciseholder_date;
        int ex_type = a_sbSportWorkoutSet.sportexerciseholder_type_id;
        int tag_id = a_sbSportWorkoutSet.sportworkoutset_index;
        String[] whereArgs = {String.valueOf(ex_id), ex_date, String.valueOf(ex_type), String.valueOf(tag_id)};

        ContentValues contentValues = new ContentValues();
        contentValues.put("sportexerciseholder_id", a_sbSportWorkoutSet.sportexerciseholder_id);
        contentValues.put("sportexerciseholder_date", a_sbSportWorkoutSet.sportexerciseholder_date);
        contentValues.put("sportexerciseholder_type_id", a_sbSportWorkoutSet.sportexerciseholder_type_id);
        contentValues.put("num", a_sbSportWorkoutSet.num);
        contentValues.put("sportworkoutset_value", a_sbSportWorkoutSet.sportworkoutset_value);
        contentValues.put("bm_min", a_sbSportWorkoutSet.bm_min);
        contentValues.put("bm_max", a_sbSportWorkoutSet.bm_max);
        contentValues.put("sportworkoutset_index", a_sbSportWorkoutSet.sportworkoutset_index);

        // The query only counts matches. If more than one row matches, the update rewrites all of
        // them.
        Cursor cursor = a_db.query("TSportWorkoutSet", null, whereClause, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            a_db.insert("TSportWorkoutSet", null, contentValues);
        } else {
            a_db.update("TSportWorkoutSet", contentValues, whereClause, whereArgs);
        }
        
        cursor.close();
    }
    
    /**
     * A null where clause and null arguments make the query return every stored set.
     */
    public static SBSportWorkoutSet[] getSportWorkoutSet(
            Context a_context) {
        return getSportWorkoutSetParam(a_context, null, null);
    }
    
    /**
     * The date is bound as an argument, so it must equal the stored string exactly. Results come
     * back sorted by set index.
     */
    public static SBSportWorkoutSet[] getSportWorkoutSet(
            Context a_context, 
            int a_sportexerciseholder_id,
            String a_sportexerciseholder_date,
            int a_sportexerciseholder_type_id) 
    {
        String whereClause = "sportexerciseholder_id = ? and sportexerciseholder_date = ? and sportexerciseholder_type_id = ?";
        String[] whereArgs = {String.valueOf(a_sportexerciseholder_id), a_sportexerciseholder_date, String.valueOf(a_sportexerciseholder_type_id)};
        return SBSportWorkoutSet.getSportWorkoutSetParam(a_context, whereClause, whereArgs);
    }
    
    public static SBSportWorkoutSet[] getSportWorkoutSet(
            SQLiteDatabase a_db, 
            int a_sportexerciseholder_id,
            String a_sportexerciseholder_date,
            int a_sportexerciseholder_type_id) 
    {
        String whereClause = "sportexerciseholder_id = ? and sportexerciseholder_date = ? and sportexerciseholder_type_id = ?";
        String[] whereArgs = {String.valueOf(a_sportexerciseholder_id), a_sportexerciseholder_date, String.valueOf(a_sportexerciseholder_type_id)};
        return SBSportWorkoutSet.getSportWorkoutSetParam(a_db, whereClause, whereArgs);
    }
    
    /**
     * Opens the database for one read and closes it before returning the array it has already
     * built.
     */
    private static SBSportWorkoutSet[] getSportWorkoutSetParam(
            Context a_context, 
            String a_whereClause, 
            String[] a_whereArgs) 
    {
        DBSBClass dbsbClass = DBSBClass.getInstanse(a_context);
        SQLiteDatabase sqLiteDatabase = dbsbClass.getWritableDatabase();
        SBSportWorkoutSet[] sbSportWorkoutSetArray = getSportWorkoutSetParam(sqLiteDatabase, a_whereClause, a_whereArgs);
        dbsbClass.close();
        return sbSportWorkoutSetArray;
    }
    
    /**
     * Reads every matching row into a new object, ordered by sportworkoutset_index ascending, and
     * returns an empty array when nothing matches. Columns are looked up by name, so each named
     * column must exist in TSportWorkoutSet.
     */
    private static SBSportWorkoutSet[] getSportWorkoutSetParam(
            SQLiteDatabase a_db, 
            String a_whereClause, 
            String[] a_whereArgs) 
    {
        ArrayList<SBSportWorkoutSet> sbSportWorkoutSetArrayList = new ArrayList<SBSportWorkoutSet>();
        Cursor cursor = a_db.query("TSportWorkoutSet", null, a_whereClause, a_whereArgs, null, null, "sportworkoutset_index");
        // moveToFirst returns false on an empty cursor, which skips the do-while so no row is
        // read.
        if (cursor.moveToFirst()) {
            do {
                SBSportWorkoutSet sbSportWorkoutSet = new SBSportWorkoutSet();
                
                sbSportWorkoutSet.sportexerciseholder_id =  cursor.getInt(cursor.getColumnIndex("sportexerciseholder_id"));
                sbSportWorkoutSet.sportexerciseholder_date =  cursor.getString(cursor.getColumnIndex("sportexerciseholder_date"));
                sbSportWorkoutSet.sportexerciseholder_type_id =  cursor.getInt(cursor.getColumnIndex("sportexerciseholder_type_id"));
                sbSportWorkoutSet.num =  cursor.getInt(cursor.getColumnIndex("num"));
                sbSportWorkoutSet.sportworkoutset_value =  cursor.getDouble(cursor.getColumnIndex("sportworkoutset_value"));
                sbSportWorkoutSet.bm_min =  cursor.getInt(cursor.getColumnIndex("bm_min"));
                sbSportWorkoutSet.bm_max =  cursor.getInt(cursor.getColumnIndex("bm_max"));
                sbSportWorkoutSet.sportworkoutset_index =  cursor.getInt(cursor.getColumnIndex("sportworkoutset_index"));

                sbSportWorkoutSetArrayList.add(sbSportWorkoutSet);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sbSportWorkoutSetArrayList.toArray(new SBSportWorkoutSet[sbSportWorkoutSetArrayList.size()]);
    }
}
