/*
 * Stores and loads exercise images in the TSportExerciseImage table, each identified by its index
 * within one exercise of one holder type and date. JSON image objects are parsed into this class
 * and upserted row by row, and queries rebuild objects from the table with the date converted back
 * from text. Each Context method opens the DBSBClass database, delegates to the SQLiteDatabase
 * method and closes it afterwards.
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

public class SBSportExerciseImage implements Serializable {
    public int sportexerciseholder_type_id;
    public double sportexerciseholder_date;
    public int sportexercise_id;
    /**
     * Position of the image within its exercise; read from the JSON key "index" and part of the
     * row key.
     */
    public int sportexerciseimage_index;
    public String thumb;
    public String url;

    /**
     * thumb and url start as empty strings rather than null.
     */
    public SBSportExerciseImage() {
        this.sportexerciseholder_type_id = 0;
        this.sportexerciseholder_date = 0;
        this.sportexercise_id = 0;
        this.sportexerciseimage_index = 0;
        this.thumb = "";
        this.url = "";
    }

    // Loads the first stored image for this exercise, or falls back to defaults if none exists.
    public SBSportExerciseImage(SQLiteDatabase db, int sportexercise_id, int sportexerciseholder_type_id, double sportexerciseholder_date) {
        SBSportExerciseImage[] sbSportExerciseImages = getSportExerciseImage(db, sportexercise_id, sportexerciseholder_type_id, sportexerciseholder_date);
        if (sbSportExerciseImages.length == 0) {
            this.sportexercise_id = sportexercise_id;
            this.sportexerciseholder_type_id = sportexerciseholder_type_id;
            this.sportexerciseholder_date = sportexerciseholder_date;
            this.sportexerciseimage_index = 0;
            this.thumb = "";
            this.url = "";
        } else {
            this.sportexercise_id = sportexercise_id;
            this.sportexerciseholder_type_id = sportexerciseholder_type_id;
            this.sportexerciseholder_date = sportexerciseholder_date;
            // Only the first row in query order is copied; the key fields come from the arguments,
            // so they are set even when no row matches.
            this.sportexerciseimage_index = sbSportExerciseImages[0].sportexerciseimage_index;
            this.thumb = sbSportExerciseImages[0].thumb;
            this.url = sbSportExerciseImages[0].url;
        }
    }

    /**
     * The filter names only sportexercise_id, so rows for that exercise under any holder type or
     * date match it.
     */
    private static void doClearTable(SQLiteDatabase db, int sportexercise_id) {
        DBSBClass.doClearTable(db, "TSportExerciseImage", "sportexercise_id = ?", new String[]{String.valueOf(sportexercise_id)});
    }

    /**
     * Parses a JSON array of images and saves each; on malformed JSON the loop stops and the
     * images already parsed and saved are returned, so a bad second element of three gives one
     * image.
     */
    public static SBSportExerciseImage[] parseSportExerciseImageArray(Context context, int sportexercise_id, int sportexerciseholder_type_id, double sportexerciseholder_date, String response) {
        ArrayList<SBSportExerciseImage> result = new ArrayList<>();
        SBSportExerciseImage item;
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                item = parseSportExerciseImage(context, sportexercise_id, sportexerciseholder_type_id, sportexerciseholder_date, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBSportExerciseImage[result.size()]);
    }

    /**
     * Same as the Context variant, on a database the caller keeps open.
     */
    public static SBSportExerciseImage[] parseSportExerciseImageArray(SQLiteDatabase db, int sportexercise_id, int sportexerciseholder_type_id, double sportexerciseholder_date, String response) {
        ArrayList<SBSportExerciseImage> result = new ArrayList<>();
        SBSportExerciseImage item;
        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                item = parseSportExerciseImage(db, sportexercise_id, sportexerciseholder_type_id, sportexerciseholder_date, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBSportExerciseImage[result.size()]);
    }

    /**
     * Exercise id, type and date come from the arguments; only index, thumb and url are read from
     * the JSON. A JSONException skips the save and returns what was filled so far.
     */
    public static SBSportExerciseImage parseSportExerciseImage(Context context, int sportexercise_id, int sportexerciseholder_type_id, double sportexerciseholder_date, String response) {
        SBSportExerciseImage result = new SBSportExerciseImage();
        try {
            JSONObject js = new JSONObject(response);
            result.sportexercise_id = sportexercise_id;
            result.sportexerciseimage_index = SBJSONUtils.getInt(js, "index");
            result.thumb = SBJSONUtils.getString(js, "thumb");
            result.url = SBJSONUtils.getString(js, "url");
            result.sportexerciseholder_date = sportexerciseholder_date;
            result.sportexerciseholder_type_id = sportexerciseholder_type_id;

            doSaveToDB(context, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static SBSportExerciseImage parseSportExerciseImage(SQLiteDatabase db, int sportexercise_id, int sportexerciseholder_type_id, double sportexerciseholder_date, String response) {
        SBSportExerciseImage result = new SBSportExerciseImage();
        try {
            JSONObject js = new JSONObject(response);
            result.sportexercise_id = sportexercise_id;
            result.sportexerciseimage_index = SBJSONUtils.getInt(js, "index");
            result.thumb = SBJSONUtils.getString(js, "thumb");
            result.url = SBJSONUtils.getString(js, "url");
            result.sportexerciseholder_date = sportexerciseholder_date;
            result.sportexerciseholder_type_id = sportexerciseholder_type_id;

            doSaveToDB(db, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Opens the writable database through DBSBClass, upserts, and closes the helper afterwards.
     */
    public static void doSaveToDB(Context context, SBSportExerciseImage sbSportExerciseImage) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        doSaveToDB(db, sbSportExerciseImage);
        dbsbClass.close();
    }

    // Inserts the row if no image with this index exists for the exercise, otherwise updates it.
    public static void doSaveToDB(SQLiteDatabase db, SBSportExerciseImage sbSportExerciseImage) {
        // Four-column key: for image index 2 of exercise 7 under type 1, the arguments are "2",
        // "7", "1" and the date string, in the order of the placeholders.
        String selection = "sportexerciseimage_index = ? and sportexercise_id = ? and sportexerciseholder_type_id = ? and sportexerciseholder_date = ?";
        int sportexercise_id = sbSportExerciseImage.sportexercise_id;
        int sportexerciseholder_type_id = sbSportExerciseImage.sportexerciseholder_type_id;
        // The date is converted the same way for the stored column and the match argument, keeping
        // them comparable.
        String sportexerciseholder_date = SBDateUtils.doubleToString(sbSportExerciseImage.sportexerciseholder_date);
        String selections[] = {String.valueOf(sbSportExerciseImage.sportexerciseimage_index), String.valueOf(sportexercise_id), String.valueOf(sportexerciseholder_type_id), sportexerciseholder_date};

        ContentValues cv = new ContentValues();
        cv.put("sportexerciseholder_type_id", sportexerciseholder_type_id);
        cv.put("sportexerciseholder_date", sportexerciseholder_date);
        cv.put("sportexercise_id", sportexercise_id);
        cv.put("sportexerciseimage_index", sbSportExerciseImage.sportexerciseimage_index);
        cv.put("thumb", sbSportExerciseImage.thumb);
        cv.put("url", sbSportExerciseImage.url);

        // No match inserts; any match is updated, with the key columns rewritten to the same
        // values.
        Cursor c = db.query("TSportExerciseImage", null, selection, selections, null, null, null);
        if (c.getCount() == 0) {
            db.insert("TSportExerciseImage", null, cv);
        } else {
            db.update("TSportExerciseImage", cv, selection, selections);
        }

        c.close();
    }

    /**
     * A null selection returns every image row.
     */
    public static SBSportExerciseImage[] getSportExerciseImage(SQLiteDatabase db) {
        return getSportExerciseImageParam(db, null, null);
    }

    /**
     * Matches all images of one exercise under one type and date, whatever their index.
     */
    public static SBSportExerciseImage[] getSportExerciseImage(Context context, int sportexercise_id, int sportexerciseholder_type_id, double sportexerciseholder_date) {
        return getSportExerciseImageParam(context, "sportexercise_id = ? and sportexerciseholder_type_id = ? and sportexerciseholder_date = ?", new String[]{String.valueOf(sportexercise_id), String.valueOf(sportexerciseholder_type_id), SBDateUtils.doubleToString(sportexerciseholder_date)});
    }

    public static SBSportExerciseImage[] getSportExerciseImage(SQLiteDatabase db, int sportexercise_id, int sportexerciseholder_type_id, double sportexerciseholder_date) {
        return getSportExerciseImageParam(db, "sportexercise_id = ? and sportexerciseholder_type_id = ? and sportexerciseholder_date = ?", new String[]{String.valueOf(sportexercise_id), String.valueOf(sportexerciseholder_type_id), SBDateUtils.doubleToString(sportexerciseholder_date)});
    }

    private static SBSportExerciseImage[] getSportExerciseImageParam(Context context, String selection, String[] selections) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        SBSportExerciseImage[] sbSportExerciseImages = getSportExerciseImageParam(db, selection, selections);
        dbsbClass.close();
        return sbSportExerciseImages;
    }

    /**
     * One object per row; an empty cursor gives an empty array, and the cursor is closed here
     * while the database is left open.
     */
    private static SBSportExerciseImage[] getSportExerciseImageParam(SQLiteDatabase db, String selection, String[] selections) {
        ArrayList<SBSportExerciseImage> result = new ArrayList<>();
        SBSportExerciseImage sbSportExerciseImage;
        Cursor c = db.query("TSportExerciseImage", null, selection, selections, null, null, null);
        if (c.moveToFirst()) {
            do {
                sbSportExerciseImage = new SBSportExerciseImage();
                sbSportExerciseImage.sportexercise_id = c.getInt(c.getColumnIndex("sportexercise_id"));
                sbSportExerciseImage.sportexerciseimage_index = c.getInt(c.getColumnIndex("sportexerciseimage_index"));
                sbSportExerciseImage.sportexerciseholder_type_id = c.getInt(c.getColumnIndex("sportexerciseholder_type_id"));
                // Stored date text is converted back to a double.
                sbSportExerciseImage.sportexerciseholder_date = SBDateUtils.stringToDouble(c.getString(c.getColumnIndex("sportexerciseholder_date")));
                sbSportExerciseImage.thumb = c.getString(c.getColumnIndex("thumb"));
                sbSportExerciseImage.url = c.getString(c.getColumnIndex("url"));

                result.add(sbSportExerciseImage);
            }
            while (c.moveToNext());
        }
        c.close();

        return result.toArray(new SBSportExerciseImage[result.size()]);
    }
}
