/*
 * Models a sport exercise tied to a holder id and holder date, and keeps it in the TSportExercise
 * table. JSON responses are parsed one object at a time: each exercise's images are stored and
 * read back through SBSportExerciseImage, then the exercise row is inserted or updated. Reads
 * query the same table and attach each row's images from the database. Each operation has two
 * overloads: the Context one opens a writable database through DBSBClass and closes it afterwards,
 * and the SQLiteDatabase one uses the caller's handle and leaves it open. The holder date is
 * always written and matched as the string from SBDateUtils.doubleToString, so lookups find a row
 * only when that conversion gives the same text.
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

/**
 * Serializable, so a whole exercise with its images array can be passed as one object; every field
 * is public and is set directly by the parsers and the database reader.
 */
public class SBSportExercise implements Serializable {

// region members
    public double sportexerciseholder_date;
    /**
     * Together with the holder date and exercise_id, identifies the row that doSaveToDB inserts or
     * updates.
     */
    public int sportexerciseholder_id;
	/**
	 * Filled from the JSON key "id" and stored in the column "id", not "exercise_id".
	 */
	public int  exercise_id;
	public String exercise_name;
	public String exercise_description;
	public int  workout_type;
	public String gender;
	public int  place;
	/**
	 * Written to the database as 1 or 0; reading treats only the value 1 as true.
	 */
	public boolean  weight_lifting;
	public String step1;
	public String step2;
	public String step3;
	public String step4;
	public String step5;
	public String breath1;
	public String breath2;
	public String breath3;
	public String breath4;
	public String breath5;
	public int  activity_type_id;
	public String main_icon;
	public String visual_image;
	public String video_id;
	public String male_video_id;
    /**
     * Stays null when the parsed JSON has no images array; otherwise it holds what
     * SBSportExerciseImage returns for this exercise, holder id and date.
     */
    public SBSportExerciseImage[] images;
//endregion

//region costructor
    public SBSportExercise(){
        this.sportexerciseholder_date = 0;
        this.sportexerciseholder_id = 0;
        this.exercise_id = 0;
        this.exercise_name = "";
        this.exercise_description = "";
        this.workout_type = 0;
        this.gender = "";
        this.place = 0;
        this.weight_lifting = false;
        this.step1 = "";
        this.step2 = "";
        this.step3 = "";
        this.step4 = "";
        this.step5 = "";
        this.breath1 = "";
        this.breath2 = "";
        this.breath3 = "";
        this.breath4 = "";
        this.breath5 = "";
        this.activity_type_id = 0;
        this.main_icon = "";
        this.visual_image = "";
        this.video_id = "";
        this.male_video_id = "";
        this.images = null;
    }

    /**
     * Loads the stored exercise for this holder id and date, using the caller's open database.
     */
    public SBSportExercise(SQLiteDatabase db, int sportexerciseholder_id, double sportexerciseholder_date){
        SBSportExercise[] sbSportExercises = getSportExercise(db, sportexerciseholder_id, sportexerciseholder_date);

        // No stored row: fields fall back to the empty defaults, but the holder id and date keep
        // the values asked for, so a later save is keyed to the right holder.
        if (sbSportExercises.length == 0){
            this.exercise_id = 0;
            this.sportexerciseholder_id = sportexerciseholder_id;
            this.sportexerciseholder_date = sportexerciseholder_date;
            this.exercise_name = "";
            this.exercise_description = "";
            this.workout_type = 0;
            this.gender = "";
            this.place = 0;
            this.weight_lifting = false;
            this.step1 = "";
            this.step2 = "";
            this.step3 = "";
            this.step4 = "";
            this.step5 = "";
            this.breath1 = "";
            this.breath2 = "";
            this.breath3 = "";
            this.breath4 = "";
            this.breath5 = "";
            this.activity_type_id = 0;
            this.main_icon = "";
            this.visual_image = "";
            this.video_id = "";
            this.male_video_id = "";
            this.images = null;
        }
        else
        {
            // Only the first matching row is copied. The query has no ordering, so with several
            // exercises under one holder and date, which one is used depends on the database.
            this.exercise_id = sbSportExercises[0].exercise_id;
            this.sportexerciseholder_id = sportexerciseholder_id;
            this.sportexerciseholder_date = sportexerciseholder_date;
            this.exercise_name = sbSportExercises[0].exercise_name;
            this.exercise_description = sbSportExercises[0].exercise_description;
            this.workout_type = sbSportExercises[0].workout_type;
            this.gender = sbSportExercises[0].gender;
            this.place = sbSportExercises[0].place;
            this.weight_lifting = sbSportExercises[0].weight_lifting;
            this.step1 = sbSportExercises[0].step1;
            this.step2 = sbSportExercises[0].step2;
            this.step3 = sbSportExercises[0].step3;
            this.step4 = sbSportExercises[0].step4;
            this.step5 = sbSportExercises[0].step5;
            this.breath1 = sbSportExercises[0].breath1;
            this.breath2 = sbSportExercises[0].breath2;
            this.breath3 = sbSportExercises[0].breath3;
            this.breath4 = sbSportExercises[0].breath4;
            this.breath5 = sbSportExercises[0].breath5;
            this.activity_type_id = sbSportExercises[0].activity_type_id;
            this.main_icon = sbSportExercises[0].main_icon;
            this.visual_image = sbSportExercises[0].visual_image;
            this.video_id = sbSportExercises[0].video_id;
            this.male_video_id = sbSportExercises[0].male_video_id;
            this.images = sbSportExercises[0].images;
        }
    }
//endregion

//region parser


    public static SBSportExercise[] parseSportExerciseArray(Context context, int sportexerciseholder_id, double sportexerciseholder_date, String response) {

        // Collects one exercise per JSON array element, in array order.
        ArrayList<SBSportExercise> result = new ArrayList<SBSportExercise>();
        try {
            // If the response is not a valid array, or an element is not an object, the catch
            // below returns whatever was parsed before the failure, which may be an empty array.
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                // Each element is turned back into a string and parsed again, and each one is
                // saved to the database inside parseSportExercise.
                SBSportExercise item = SBSportExercise.parseSportExercise(context, sportexerciseholder_id, sportexerciseholder_date, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // An empty list gives a zero-length array, not null.
        return result.toArray(new SBSportExercise[result.size()]);
    }

    /**
     * Same as the Context overload, but every element is parsed and saved with the caller's
     * database handle, which stays open.
     */
    public static SBSportExercise[] parseSportExerciseArray(SQLiteDatabase db, int sportexerciseholder_id, double sportexerciseholder_date, String response) {

        ArrayList<SBSportExercise> result = new ArrayList<SBSportExercise>();
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                SBSportExercise item = SBSportExercise.parseSportExercise(db, sportexerciseholder_id, sportexerciseholder_date, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return result.toArray(new SBSportExercise[result.size()]);
    }

    /**
     * Fills a new exercise from one JSON object and saves it. The Context is used for the image
     * storage and for opening the database on each save.
     */
    public static SBSportExercise parseSportExercise(Context context, int sportexerciseholder_id, double sportexerciseholder_date, String response){
        SBSportExercise result = new SBSportExercise();
        try {
            JSONObject js = new JSONObject(response);
            result.sportexerciseholder_id = sportexerciseholder_id;
            result.sportexerciseholder_date = sportexerciseholder_date;
            // The JSON key "id" becomes exercise_id; the image rows below are keyed by it, so it
            // must be read before the images.
            result.exercise_id = SBJSONUtils.getInt(js, "id");
            result.exercise_name = SBJSONUtils.getString(js, "name");
            result.exercise_description = SBJSONUtils.getString(js, "description");
            result.workout_type = SBJSONUtils.getInt(js, "workout_type");
            result.gender = SBJSONUtils.getString(js, "gender");
            result.place = SBJSONUtils.getInt(js, "place");
            result.weight_lifting = SBJSONUtils.getBoolean(js, "weight_lifting");
            result.step1 = SBJSONUtils.getString(js, "step1");
            result.step2 = SBJSONUtils.getString(js, "step2");
            result.step3 = SBJSONUtils.getString(js, "step3");
            result.step4 = SBJSONUtils.getString(js, "step4");
            result.step5 = SBJSONUtils.getString(js, "step5");
            result.breath1 = SBJSONUtils.getString(js, "breath1");
            result.breath2 = SBJSONUtils.getString(js, "breath2");
            result.breath3 = SBJSONUtils.getString(js, "breath3");
            result.breath4 = SBJSONUtils.getString(js, "breath4");
            result.breath5 = SBJSONUtils.getString(js, "breath5");
            result.activity_type_id = SBJSONUtils.getInt(js, "activity_type_id");
            result.main_icon = SBJSONUtils.getString(js, "main_icon");
            result.visual_image = SBJSONUtils.getString(js, "visual_image");
            result.video_id = SBJSONUtils.getString(js, "video_id");
            result.male_video_id = SBJSONUtils.getString(js, "male_video_id");
            // Images are saved first and then read back from the database, so result.images holds
            // the stored rows for this exercise, holder id and date rather than the raw JSON.
            JSONArray jsonArray = SBJSONUtils.getJSONArray(js, "images");

            if (jsonArray != null){
                SBSportExerciseImage.parseSportExerciseImageArray(context, result.exercise_id, sportexerciseholder_id, sportexerciseholder_date, jsonArray.toString());
                result.images = SBSportExerciseImage.getSportExerciseImage(context, result.exercise_id , sportexerciseholder_id, sportexerciseholder_date);
            }
            else
            {
                // A missing images array leaves images null; image rows already in the database
                // for this exercise are not touched.
                result.images = null;
            }

            // save to db
            doSaveToDB(context, result);
        } catch (JSONException e) {
            // If parsing fails, the save below it is skipped, and the object is returned with
            // whatever fields were set before the error.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same steps as the Context overload on the caller's database handle: the images are written
     * and read back, then the exercise row is saved.
     */
    public static SBSportExercise parseSportExercise(SQLiteDatabase db, int sportexerciseholder_id, double sportexerciseholder_date, String response){
        SBSportExercise result = new SBSportExercise();
        try {
            JSONObject js = new JSONObject(response);
            result.sportexerciseholder_id = sportexerciseholder_id;
            result.sportexerciseholder_date = sportexerciseholder_date;
            result.exercise_id = SBJSONUtils.getInt(js, "id");
            result.exercise_name = SBJSONUtils.getString(js, "name");
            result.exercise_description = SBJSONUtils.getString(js, "description");
            result.workout_type = SBJSONUtils.getInt(js, "workout_type");
            result.gender = SBJSONUtils.getString(js, "gender");
            result.place = SBJSONUtils.getInt(js, "place");
            result.weight_lifting = SBJSONUtils.getBoolean(js, "weight_lifting");
            result.step1 = SBJSONUtils.getString(js, "step1");
            result.step2 = SBJSONUtils.getString(js, "step2");
            result.step3 = SBJSONUtils.getString(js, "step3");
            result.step4 = SBJSONUtils.getString(js, "step4");
            result.step5 = SBJSONUtils.getString(js, "step5");
            result.breath1 = SBJSONUtils.getString(js, "breath1");
            result.breath2 = SBJSONUtils.getString(js, "breath2");
            result.breath3 = SBJSONUtils.getString(js, "breath3");
            result.breath4 = SBJSONUtils.getString(js, "breath4");
            result.breath5 = SBJSONUtils.getString(js, "breath5");
            result.activity_type_id = SBJSONUtils.getInt(js, "activity_type_id");
            result.main_icon = SBJSONUtils.getString(js, "main_icon");
            result.visual_image = SBJSONUtils.getString(js, "visual_image");
            result.video_id = SBJSONUtils.getString(js, "video_id");
            result.male_video_id = SBJSONUtils.getString(js, "male_video_id");
            JSONArray jsonArray = SBJSONUtils.getJSONArray(js, "images");


            if (jsonArray != null){
                // The images and the exercise must go to the same handle, so they are parsed into
                // the database the caller passed in.
                SBSportExerciseImage.parseSportExerciseImageArray(db, result.exercise_id, sportexerciseholder_id, sportexerciseholder_date, jsonArray.toString());
                result.images = SBSportExerciseImage.getSportExerciseImage(db, result.exercise_id , sportexerciseholder_id, sportexerciseholder_date);
            }
            else
            {
                result.images = null;
            }

            // save to db
            doSaveToDB(db, result);
        } catch (JSONException e) {
            // As in the Context overload, a JSON error skips the save and returns the partly
            // filled object.
            e.printStackTrace();
        }
        return result;
    }
//endregion

//region db

    public static void doSaveToDB(Context context, SBSportExercise sbSportExercise){
        // Opens the shared DBSBClass instance for writing, runs the save, then closes it, so
        // callers need no handle of their own.
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        SBSportExercise.doSaveToDB(db, sbSportExercise);
        dbsbClass.close();
    }

    /**
     * Inserts or updates one row keyed by holder id, holder date and exercise id, writing every
     * field of the object.
     */
    public static void doSaveToDB(SQLiteDatabase db, SBSportExercise sbSportExercise){

        String filterSelection = "sportexerciseholder_id = ? and sportexerciseholder_date = ? and id = ?";
        // Converted once and used both in the filter and as the stored value, so the existence
        // check and a later read match the text just written.
        String sportExerciseHolderDateStr = SBDateUtils.doubleToString(sbSportExercise.sportexerciseholder_date);
        String[] filterSelectionArgs = new String[] {String.valueOf(sbSportExercise.sportexerciseholder_id), sportExerciseHolderDateStr, String.valueOf(sbSportExercise.exercise_id)};

        ContentValues cv = new ContentValues();
        cv.put("sportexerciseholder_id", sbSportExercise.sportexerciseholder_id);
        cv.put("sportexerciseholder_date", sportExerciseHolderDateStr);
        cv.put("id", sbSportExercise.exercise_id);
        cv.put("name", sbSportExercise.exercise_name);
        cv.put("description", sbSportExercise.exercise_description);
        cv.put("workout_type", sbSportExercise.workout_type);
        cv.put("gender", sbSportExercise.gender);
        cv.put("place", sbSportExercise.place);
        // Booleans are stored as integers; getSportExerciseParam turns 1 back into true.
        cv.put("weight_lifting", (sbSportExercise.weight_lifting == true? 1 : 0));
        cv.put("step1", sbSportExercise.step1);
        cv.put("step2", sbSportExercise.step2);
        cv.put("step3", sbSportExercise.step3);
        cv.put("step4", sbSportExercise.step4);
        cv.put("step5", sbSportExercise.step5);
        cv.put("breath1", sbSportExercise.breath1);
        cv.put("breath2", sbSportExercise.breath2);
        cv.put("breath3", sbSportExercise.breath3);
        cv.put("breath4", sbSportExercise.breath4);
        cv.put("breath5", sbSportExercise.breath5);
        cv.put("activity_type_id", sbSportExercise.activity_type_id);
        cv.put("main_icon", sbSportExercise.main_icon);
        cv.put("visual_image", sbSportExercise.visual_image);
        cv.put("video_id", sbSportExercise.video_id);
        cv.put("male_video_id", sbSportExercise.male_video_id);

        // Only the number of matching rows is used, to choose between insert and update.
        Cursor c = db.query("TSportExercise", null, filterSelection, filterSelectionArgs, null, null, null);
        int cnt = c.getCount();

        // Zero matches inserts a new row. Otherwise every row matching the three-part key is
        // overwritten with the same values.
        if (cnt == 0)
            db.insert("TSportExercise", null, cv);
        else
            db.update("TSportExercise", cv, filterSelection, filterSelectionArgs);

        // The cursor is closed only after the write, since it is still open while the insert or
        // update runs.
        c.close();
    }

    /**
     * Null selection and arguments mean no filter, so every stored exercise is returned.
     */
    public static SBSportExercise[] getSportExercise(SQLiteDatabase db){
        return getSportExerciseParam(db, null, null);
    }

    public static SBSportExercise[] getSportExercise(Context context, int sportexerciseholder_id, double sportexerciseholder_date){
        // Matches on holder id and the holder date string, so it can return several exercises with
        // different exercise ids.
        return getSportExerciseParam(context, "sportexerciseholder_id = ? and sportexerciseholder_date = ?", new String[]  {String.valueOf(sportexerciseholder_id), SBDateUtils.doubleToString(sportexerciseholder_date)});
    }
    /**
     * Same filter as the Context overload, run on the caller's handle without closing it.
     */
    public static SBSportExercise[] getSportExercise(SQLiteDatabase db, int sportexerciseholder_id, double sportexerciseholder_date){
        return getSportExerciseParam(db, "sportexerciseholder_id = ? and sportexerciseholder_date = ?", new String[] {String.valueOf(sportexerciseholder_id), SBDateUtils.doubleToString(sportexerciseholder_date)});
    }

    /**
     * Opens the database, runs the filtered read, and closes it before returning, so nothing
     * returned keeps the database open.
     */
    private static SBSportExercise[] getSportExerciseParam(Context context, String selection, String[] selectionArgs){
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        SBSportExercise[] sbSportExercises = getSportExerciseParam(db, selection, selectionArgs);

        dbsbClass.close();
        return sbSportExercises;
    }

    /**
     * Builds one exercise per matching row; the images of each row are loaded with the same
     * handle.
     */
    private static SBSportExercise[] getSportExerciseParam(SQLiteDatabase db, String selection, String[] selectionArgs){
        ArrayList<SBSportExercise> result = new ArrayList<SBSportExercise>();

        Cursor c = db.query("TSportExercise", null, selection, selectionArgs, null, null, null);

        // moveToFirst is false when nothing matches, so the loop is skipped and a zero-length
        // array is returned.
        if (c.moveToFirst())
        {
            do {
                SBSportExercise sbSportExercise = new SBSportExercise();

                sbSportExercise.sportexerciseholder_id = c.getInt(c.getColumnIndex("sportexerciseholder_id"));
                // The stored text date is turned back into a double, so a read followed by a save
                // keeps the same key when the conversions round-trip.
                sbSportExercise.sportexerciseholder_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("sportexerciseholder_date")));

                sbSportExercise.exercise_id = c.getInt(c.getColumnIndex("id"));
                sbSportExercise.exercise_name = c.getString(c.getColumnIndex("name"));
                sbSportExercise.exercise_description = c.getString(c.getColumnIndex("description"));
                sbSportExercise.workout_type = c.getInt(c.getColumnIndex("workout_type"));
                sbSportExercise.gender = c.getString(c.getColumnIndex("gender"));
                sbSportExercise.place = c.getInt(c.getColumnIndex("place"));
                // Any value other than 1, including 0 or null stored as 0, reads as false.
                sbSportExercise.weight_lifting = (c.getInt(c.getColumnIndex("weight_lifting")) == 1);
                sbSportExercise.step1 = c.getString(c.getColumnIndex("step1"));
                sbSportExercise.step2 = c.getString(c.getColumnIndex("step2"));
                sbSportExercise.step3 = c.getString(c.getColumnIndex("step3"));
                sbSportExercise.step4 = c.getString(c.getColumnIndex("step4"));
                sbSportExercise.step5 = c.getString(c.getColumnIndex("step5"));
                sbSportExercise.breath1 = c.getString(c.getColumnIndex("breath1"));
                sbSportExercise.breath2 = c.getString(c.getColumnIndex("breath2"));
                sbSportExercise.breath3 = c.getString(c.getColumnIndex("breath3"));
                sbSportExercise.breath4 = c.getString(c.getColumnIndex("breath4"));
                sbSportExercise.breath5 = c.getString(c.getColumnIndex("breath5"));
                sbSportExercise.activity_type_id = c.getInt(c.getColumnIndex("activity_type_id"));
                sbSportExercise.main_icon = c.getString(c.getColumnIndex("main_icon"));
                sbSportExercise.visual_image = c.getString(c.getColumnIndex("visual_image"));
                sbSportExercise.video_id = c.getString(c.getColumnIndex("video_id"));
                sbSportExercise.male_video_id = c.getString(c.getColumnIndex("male_video_id"));

                // Runs one more image query per row, so reading many exercises means as many image
                // lookups.
                sbSportExercise.images = SBSportExerciseImage.getSportExerciseImage(db, sbSportExercise.exercise_id , sbSportExercise.sportexerciseholder_id, sbSportExercise.sportexerciseholder_date);

                result.add(sbSportExercise);
            }
            while (c.moveToNext());
        }

        // The cursor is closed before the array is built; every value has already been copied into
        // the objects.
        c.close();

        return result.toArray(new SBSportExercise[result.size()]);
    }

//endregion

}
