/*
 * Maps one day's sport exercise record between server JSON, the TSportExerciseHolder table and an
 * in-memory object that also carries its goal, workout and exercise list. Parsing fills the scalar
 * fields and hands each nested goal, workout and exercises part to its own model's parser. It then
 * reads that part back, keyed by exercise_id, date and type, and upserts the scalar row. Loading
 * queries rows by date and type and rebuilds the nested parts from the same key. Each operation
 * has a Context form, which opens the DBSBClass database, delegates and closes it, and an
 * SQLiteDatabase form that works on a database the caller keeps open.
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

public class SBSportExerciseHolder implements Serializable {
    /**
     * Date held as a double; it is converted with SBDateUtils.doubleToString whenever it is
     * written to or matched against the database, which stores it as text.
     */
    public double sportexercise_date;
    public int sportexercise_type_id;
    public int	exercise_day_id;
    public int exercise_id;
    public int exercise_recommended_id;
    /**
     * goal, workout and exercises are not columns of the holder table; they are rebuilt from their
     * own models using exercise_id, date and type.
     */
    public SBSportGoal  goal;
    public double burned;
    public SBSportWorkout workout;
    public SBSportExercise[] exercises;

    /**
     * Empty holder used as the starting point for parsing and row loading; exercise_day_id starts
     * at -1 while the other ids start at 0.
     */
    public SBSportExerciseHolder() {
        this.sportexercise_date = 0;
        this.sportexercise_type_id = 0;
        this.exercise_day_id = -1;
        this.exercise_id = 0;
        this.exercise_recommended_id = 0;
        this.goal = null;
        this.burned = 0;
        this.workout = null;
        this.exercises = null;
    }

    // Loads the stored holder for this date and type, or falls back to defaults if none exists.
    public SBSportExerciseHolder(Context context, double sportexercise_date, int sportexercise_type_id) {
        SBSportExerciseHolder[] sbSportExerciseHolders = getSportExerciseHolder(context, sportexercise_date, sportexercise_type_id);
        if (sbSportExerciseHolders.length == 0) {
            this.sportexercise_date = sportexercise_date;
            this.sportexercise_type_id = sportexercise_type_id;
            this.exercise_day_id = -1;
            this.exercise_id = 0;
            this.exercise_recommended_id = 0;
            this.goal = null;
            this.burned = 0;
            this.workout = null;
            this.exercises = null;

        } else {
            this.sportexercise_date = sportexercise_date;
            this.sportexercise_type_id = sportexercise_type_id;
            // Only the first returned row is used; the query filters by date and type but not
            // exercise_id, so further rows for other exercises on that date are ignored.
            this.exercise_day_id = sbSportExerciseHolders[0].exercise_day_id;
            this.exercise_id = sbSportExerciseHolders[0].exercise_id;
            this.exercise_recommended_id = sbSportExerciseHolders[0].exercise_recommended_id;
            this.goal = sbSportExerciseHolders[0].goal;
            this.burned = sbSportExerciseHolders[0].burned;
            this.workout = sbSportExerciseHolders[0].workout;
            this.exercises = sbSportExerciseHolders[0].exercises;
        }
    }


    /**
     * Same as the Context constructor but on a database the caller already holds open, so nothing
     * is closed here.
     */
    public SBSportExerciseHolder(SQLiteDatabase db, double sportexercise_date, int sportexercise_type_id) {
        SBSportExerciseHolder[] sbSportExerciseHolders = getSportExerciseHolder(db, sportexercise_date, sportexercise_type_id);
        if (sbSportExerciseHolders.length == 0) {
            this.sportexercise_date = sportexercise_date;
            this.sportexercise_type_id = sportexercise_type_id;
            this.exercise_day_id = -1;
            this.exercise_id = 0;
            this.exercise_recommended_id = 0;
            this.goal = null;
            this.burned = 0;
            this.workout = null;
            this.exercises = null;

        } else {
            this.sportexercise_date = sportexercise_date;
            this.sportexercise_type_id = sportexercise_type_id;
            this.exercise_day_id = sbSportExerciseHolders[0].exercise_day_id;
            this.exercise_id = sbSportExerciseHolders[0].exercise_id;
            this.exercise_recommended_id = sbSportExerciseHolders[0].exercise_recommended_id;
            this.goal = sbSportExerciseHolders[0].goal;
            this.burned = sbSportExerciseHolders[0].burned;
            this.workout = sbSportExerciseHolders[0].workout;
            this.exercises = sbSportExerciseHolders[0].exercises;
        }
    }

    /**
     * Parses a JSON array of holders, saving each one as it goes. Malformed JSON ends the loop,
     * and the holders parsed before the failure are still returned and already stored, so an error
     * in element 3 of 5 yields a two-element array.
     */
    public static SBSportExerciseHolder[] parseSportExerciseHolderArray(SQLiteDatabase db, double sportexercise_date, int sportexercise_type_id, String response) {
        ArrayList<SBSportExerciseHolder> result = new ArrayList<>();
        SBSportExerciseHolder item;
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                item = parseSportExerciseHolder(db, sportexercise_date, sportexercise_type_id, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBSportExerciseHolder[result.size()]);
    }

    /**
     * Context variant; each element's save opens and closes the database separately.
     */
    public static SBSportExerciseHolder[] parseSportExerciseHolderArray(Context context, double sportexercise_date, int sportexercise_type_id, String response) {
        ArrayList<SBSportExerciseHolder> result = new ArrayList<>();
        SBSportExerciseHolder item;
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                item = parseSportExerciseHolder(context, sportexercise_date, sportexercise_type_id, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBSportExerciseHolder[result.size()]);
    }


    /**
     * Date and type come from the arguments, not from the JSON.
     */
    public static SBSportExerciseHolder parseSportExerciseHolder(Context context, double sportexercise_date, int sportexercise_type_id, String response) {
        SBSportExerciseHolder result = new SBSportExerciseHolder();
        try {
            JSONObject js = new JSONObject(response);
            result.sportexercise_date = sportexercise_date;
            result.sportexercise_type_id = sportexercise_type_id;
            // exercise_id must be set before the nested parts are handled, because it is part of
            // the key under which each nested part is parsed and read back.
            result.exercise_day_id = SBJSONUtils.getInt(js, "exercise_day_id");
            result.exercise_id = SBJSONUtils.getInt(js, "exercise_id");
            result.exercise_recommended_id = SBJSONUtils.getInt(js, "exercise_recommended_id");
            result.burned = SBJSONUtils.getDouble(js, "burned");

            // The goal is parsed and then re-read through the SBSportGoal constructor with the
            // same exercise_id, date string and type, rather than taken from the parser's return
            // value; with no goal object in the JSON, goal stays null.
            JSONObject jsObj = SBJSONUtils.getJSONObject(js, "goal");
            if (jsObj != null) {
                SBSportGoal.parseSportGoal(context, result.exercise_id, SBDateUtils.doubleToString(sportexercise_date), sportexercise_type_id, jsObj.toString());
                result.goal = new SBSportGoal(context, result.exercise_id, SBDateUtils.doubleToString(sportexercise_date), sportexercise_type_id);
            }

            jsObj = SBJSONUtils.getJSONObject(js, "workout");
            if (jsObj != null) {
                SBSportWorkout.parseSportWorkout(context, result.exercise_id, SBDateUtils.doubleToString(sportexercise_date), sportexercise_type_id, jsObj.toString());
                result.workout = new SBSportWorkout(context, result.exercise_id, SBDateUtils.doubleToString(sportexercise_date), sportexercise_type_id);
            }

            // Exercises are keyed by exercise_id and the raw double date, without the type.
            JSONArray jsonArray = SBJSONUtils.getJSONArray(js, "exercises");
            if (jsonArray != null) {
                SBSportExercise.parseSportExerciseArray(context, result.exercise_id, sportexercise_date, jsonArray.toString());
                result.exercises = SBSportExercise.getSportExercise(context, result.exercise_id, sportexercise_date);
            } else {
                result.exercises = null;
            }

            // Reached only when no JSONException was thrown above; on an exception the fields set
            // so far are kept, this row is not saved, and the partly filled holder is still
            // returned.
            doSaveToDB(context, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same as the Context variant, on a caller-held database that stays open.
     */
    public static SBSportExerciseHolder parseSportExerciseHolder(SQLiteDatabase db, double sportexercise_date, int sportexercise_type_id, String response) {
        SBSportExerciseHolder result = new SBSportExerciseHolder();
        try {
            JSONObject js = new JSONObject(response);
            result.sportexercise_date = sportexercise_date;
            result.sportexercise_type_id = sportexercise_type_id;
            result.exercise_day_id = SBJSONUtils.getInt(js, "exercise_day_id");
            result.exercise_id = SBJSONUtils.getInt(js, "exercise_id");
            result.exercise_recommended_id = SBJSONUtils.getInt(js, "exercise_recommended_id");
            result.burned = SBJSONUtils.getDouble(js, "burned");

            JSONObject jsObj = SBJSONUtils.getJSONObject(js, "goal");
            if (jsObj != null) {
                SBSportGoal.parseSportGoal(db, result.exercise_id, SBDateUtils.doubleToString(sportexercise_date), sportexercise_type_id, jsObj.toString());
                result.goal = new SBSportGoal(db, result.exercise_id, SBDateUtils.doubleToString(sportexercise_date), sportexercise_type_id);
            }

            jsObj = SBJSONUtils.getJSONObject(js, "workout");
            if (jsObj != null) {
                SBSportWorkout.parseSportWorkout(db, result.exercise_id, SBDateUtils.doubleToString(sportexercise_date), sportexercise_type_id, jsObj.toString());
                result.workout = new SBSportWorkout(db, result.exercise_id, SBDateUtils.doubleToString(sportexercise_date), sportexercise_type_id);
            }

            JSONArray jsonArray = SBJSONUtils.getJSONArray(js, "exercises");
            if (jsonArray != null) {
                SBSportExercise.parseSportExerciseArray(db, result.exercise_id, sportexercise_date, jsonArray.toString());
                result.exercises = SBSportExercise.getSportExercise(db, result.exercise_id, sportexercise_date);
            } else {
                result.exercises = null;
            }

            doSaveToDB(db, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Opens the writable database through DBSBClass, upserts, and closes the helper afterwards.
     */
    public static void doSaveToDB(Context context, SBSportExerciseHolder sbSportExerciseHolder) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        doSaveToDB(db, sbSportExerciseHolder);
        dbsbClass.close();
    }

    // Inserts the row if no match exists for date, type and exercise, otherwise updates it.
    public static void doSaveToDB(SQLiteDatabase db, SBSportExerciseHolder sbSportExerciseHolder) {
        // The row key is date, type and exercise_id, so one date and type can hold several rows,
        // one per exercise.
        String selection = "sportexercise_date = ? and sportexercise_type_id = ? and exercise_id = ?";
        // The same string conversion feeds both the stored value and the match argument, so a row
        // written here is found again by this selection.
        String sDate = SBDateUtils.doubleToString(sbSportExerciseHolder.sportexercise_date);
        String selections[] = {sDate, String.valueOf(sbSportExerciseHolder.sportexercise_type_id), String.valueOf(sbSportExerciseHolder.exercise_id)};

        // Only scalar columns are written; goal, workout and exercises are left to their own
        // models.
        ContentValues cv = new ContentValues();
        cv.put("sportexercise_date", sDate);
        cv.put("sportexercise_type_id", sbSportExerciseHolder.sportexercise_type_id);
        cv.put("exercise_day_id", sbSportExerciseHolder.exercise_day_id);
        cv.put("exercise_id", sbSportExerciseHolder.exercise_id);
        cv.put("exercise_recommended_id", sbSportExerciseHolder.exercise_recommended_id);
        cv.put("burned", sbSportExerciseHolder.burned);
        // Query-then-write: zero matches inserts a new row, otherwise every matching row is
        // updated with the same values.
        Cursor c = db.query("TSportExerciseHolder", null, selection, selections, null, null, null);
        if (c.getCount() == 0) {
            db.insert("TSportExerciseHolder", null, cv);
        } else {
            db.update("TSportExerciseHolder", cv, selection, selections);
        }
        c.close();
    }

    /**
     * A null selection makes the query return every holder row.
     */
    public static SBSportExerciseHolder[] getSportExerciseHolder(Context context) {
        return getSportExerciseHolderParam(context, null, null);
    }

    public static SBSportExerciseHolder[] getSportExerciseHolder(Context context, double sportexercise_date, int sportexercise_type_id) {
        String strDate = SBDateUtils.doubleToString(sportexercise_date);
        return getSportExerciseHolderParam(context, "sportexercise_date = ? and sportexercise_type_id = ?", new String[]{strDate, String.valueOf(sportexercise_type_id)});
    }

    public static SBSportExerciseHolder[] getSportExerciseHolder(SQLiteDatabase db, double sportexercise_date, int sportexercise_type_id) {
        String strDate = SBDateUtils.doubleToString(sportexercise_date);
        return getSportExerciseHolderParam(db, "sportexercise_date = ? and sportexercise_type_id = ?", new String[]{strDate, String.valueOf(sportexercise_type_id)});
    }

    private static SBSportExerciseHolder[] getSportExerciseHolderParam(Context context, String selection, String[] selections) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        SBSportExerciseHolder[] sbSportExerciseHolders = getSportExerciseHolderParam(db, selection, selections);
        dbsbClass.close();
        return sbSportExerciseHolders;
    }

    /**
     * Builds one holder per row; an empty cursor gives an empty array.
     */
    private static SBSportExerciseHolder[] getSportExerciseHolderParam(SQLiteDatabase db, String selection, String[] selections) {
        ArrayList<SBSportExerciseHolder> result = new ArrayList<>();
        SBSportExerciseHolder sbSportExerciseHolder;
        Cursor c = db.query("TSportExerciseHolder", null, selection, selections, null, null, null);
        if (c.moveToFirst()) {
            do {
                sbSportExerciseHolder = new SBSportExerciseHolder();
                // Date text is turned back into a double so it matches the in-memory form.
                sbSportExerciseHolder.sportexercise_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("sportexercise_date")));
                sbSportExerciseHolder.sportexercise_type_id = c.getInt(c.getColumnIndex("sportexercise_type_id"));
                sbSportExerciseHolder.exercise_day_id = c.getInt(c.getColumnIndex("exercise_day_id"));
                sbSportExerciseHolder.exercise_id = c.getInt(c.getColumnIndex("exercise_id"));
                sbSportExerciseHolder.exercise_recommended_id = c.getInt(c.getColumnIndex("exercise_recommended_id"));
                sbSportExerciseHolder.burned = c.getDouble(c.getColumnIndex("burned"));

                // Unlike parsing, goal and workout are always constructed here, so loaded holders
                // never have them null; their content depends on what the nested models find for
                // this key.
                sbSportExerciseHolder.goal = new SBSportGoal(db, sbSportExerciseHolder.exercise_id, SBDateUtils.doubleToString(sbSportExerciseHolder.sportexercise_date), sbSportExerciseHolder.sportexercise_type_id);
                sbSportExerciseHolder.workout = new SBSportWorkout(db, sbSportExerciseHolder.exercise_id, SBDateUtils.doubleToString(sbSportExerciseHolder.sportexercise_date), sbSportExerciseHolder.sportexercise_type_id);
                sbSportExerciseHolder.exercises = SBSportExercise.getSportExercise(db, sbSportExerciseHolder.exercise_id, sbSportExerciseHolder.sportexercise_date);

                result.add(sbSportExerciseHolder);
            }
            while (c.moveToNext());
        }
        // The cursor is closed here, while the database itself is left open for the caller.
        c.close();

        return result.toArray(new SBSportExerciseHolder[result.size()]);
    }
}
