/*
 * Holds one row of the TArticle table and moves it between server JSON, the local SQLite database
 * and Java objects. Parsing reads the JSON fields, turns the thumbnail into a local image name
 * through SBImageUtils, and upserts the row, so every fully parsed article is also stored. Most
 * operations come in pairs. The Context form opens the database through the DBSBClass instance,
 * delegates to the SQLiteDatabase form and then closes the helper. The SQLiteDatabase form leaves
 * opening and closing to the caller. All reads go through getArticlesParam, which maps each cursor
 * row back to an object.
 */
package com.evrenor.evrenor.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.utils.SBImageUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SBArticle implements Serializable {
    /**
     * A lookup by id that matches no row leaves the defaults of 0 and empty strings, so article_id
     * 0 marks a missing article.
     */
    public int          article_id = 0;
    public String       article_title = "";
    public String       article_content = "";
    public String       type = "";
    public String       thumbnail = "";
    /**
     * Local image name derived from thumbnail during parsing and stored in the image column.
     */
    public String       article_image = "";
    public String       summary = "";

    public SBArticle() {

    }

    /**
     * Loads the article with the given id by copying the first matching row; with no match, every
     * field keeps its default.
     */
    public SBArticle(Context context, int _id) {
        SBArticle[] sb = getArticlesParam(context, "id = ?", new String[]{String.valueOf(_id)});
        if (sb.length == 0) {
            this.article_id = 0;
            this.article_title = "";
            this.article_content = "";
            this.type = "";
            this.thumbnail = "";
            this.article_image = "";
            this.summary = "";
        } else {
            this.article_id = sb[0].article_id;
            this.article_title = sb[0].article_title;
            this.article_content = sb[0].article_content;
            this.type = sb[0].type;
            this.thumbnail = sb[0].thumbnail;
            this.article_image = sb[0].article_image;
            this.summary = sb[0].summary;
        }
    }

    /**
     * Same lookup on a database the caller has already opened, which stays open afterwards.
     */
    public SBArticle(SQLiteDatabase db, int _id) {
        SBArticle[] sb = getArticlesParam(db, "id = ?", new String[]{String.valueOf(_id)});
        if (sb.length == 0) {
            this.article_id = 0;
            this.article_title = "";
            this.article_content = "";
            this.type = "";
            this.thumbnail = "";
            this.article_image = "";
            this.summary = "";
        } else {
            this.article_id = sb[0].article_id;
            this.article_title = sb[0].article_title;
            this.article_content = sb[0].article_content;
            this.type = sb[0].type;
            this.thumbnail = sb[0].thumbnail;
            this.article_image = sb[0].article_image;
            this.summary = sb[0].summary;
        }
    }

    /**
     * JSONObject getters throw when a key is missing or its value cannot be converted. The
     * exception is caught here, so the caller still gets an object holding the fields read so far,
     * and nothing is saved.
     */
    public static SBArticle parseArticle(Context context, String response) {
        long currentMs = System.currentTimeMillis();
        SBArticle result = new SBArticle();

        try {
            JSONObject js = new JSONObject(response);
            result.article_id = js.getInt("id");
            result.article_title = js.getString("title");
            result.article_content = js.getString("content");
            result.type = js.getString("type");
            result.thumbnail = js.getString("thumbnail");
            result.summary = js.getString("summary");

            // Times the image lookup: the first log line prints the start time in milliseconds,
            // and the second prints the elapsed milliseconds.
            Log.d("LOAD PRODUCTS", "IMAGE BEGIN - " + Long.toString(currentMs));
            result.article_image = SBImageUtils.getLocalImageName(context, result.thumbnail);
            Log.d("LOAD PRODUCTS", "IMAGE DONE - " + Long.toString(System.currentTimeMillis() - currentMs));

            // The save comes after the image name is set, so the stored row includes it.
            SBArticle.doSaveToDB(context, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same as the Context form, but it writes through the given database and does not close it.
     */
    public static SBArticle parseArticle(SQLiteDatabase db, Context context, String response) {
        long currentMs = System.currentTimeMillis();
        SBArticle result = new SBArticle();

        try {
            JSONObject js = new JSONObject(response);
            result.article_id = js.getInt("id");
            result.article_title = js.getString("title");
            result.article_content = js.getString("content");
            result.type = js.getString("type");
            result.thumbnail = js.getString("thumbnail");
            result.summary = js.getString("summary");

            Log.d("LOAD PRODUCTS", "IMAGE BEGIN - " + Long.toString(currentMs));
            result.article_image = SBImageUtils.getLocalImageName(context, result.thumbnail);
            Log.d("LOAD PRODUCTS", "IMAGE DONE - " + Long.toString(System.currentTimeMillis() - currentMs));

            SBArticle.doSaveToDB(db, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Each element is parsed and saved on its own, so elements handled before a failure stay in
     * the database. A malformed array string, or an element that is not an object, ends the loop
     * and returns the articles gathered so far. An element with missing keys is still added, as a
     * partly filled object.
     */
    public static SBArticle[] parseArticleArray(Context context, String response) {
        ArrayList<SBArticle> result = new ArrayList<>();

        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                SBArticle item = parseArticle(context, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBArticle[result.size()]);
    }

    /**
     * Same loop, writing through the given database.
     */
    public static SBArticle[] parseArticleArray(SQLiteDatabase db, Context context, String response) {
        ArrayList<SBArticle> result = new ArrayList<>();

        try {
            JSONArray jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++) {
                SBArticle item = parseArticle(db, context, jsArr.getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBArticle[result.size()]);
    }

    /**
     * Opens the writable database, saves and closes the helper, so each call opens and closes the
     * database once.
     */
    public static void doSaveToDB(Context context, SBArticle sbArticle) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        SBArticle.doSaveToDB(db, sbArticle);
        dbsbClass.close();
    }

    /**
     * Upsert keyed on id. A query counts the matching rows: 0 inserts a new row, otherwise every
     * row with that id is updated with all seven columns. For example, saving article 7 twice
     * gives one insert and then one update.
     */
    public static void doSaveToDB(SQLiteDatabase db, SBArticle sbArticle) {
        String selection = "id = ?";
        String[] selections = new String[]{String.valueOf(sbArticle.article_id)};

        ContentValues cv = new ContentValues();
        cv.put("id", sbArticle.article_id);
        cv.put("title", sbArticle.article_title);
        cv.put("content", sbArticle.article_content);
        cv.put("type", sbArticle.type);
        cv.put("thumbnail", sbArticle.thumbnail);
        cv.put("image", sbArticle.article_image);
        cv.put("summary", sbArticle.summary);

        // A null column list selects all columns; only the row count is used.
        Cursor c = db.query("TArticle", null, selection, selections, null, null, null);

        if (c.getCount() == 0) {
            db.insert("TArticle", null, cv);
        } else {
            db.update("TArticle", cv, selection, selections);
        }
        c.close();
    }

    /**
     * Returns all rows, using a null selection.
     */
    public static SBArticle[] getArticles(Context context) {
        return getArticlesParam(context, null, null);
    }

    public static SBArticle[] getArticles(SQLiteDatabase db) {
        return getArticlesParam(db, null, null);
    }

    /**
     * Returns the rows whose type column equals the given text.
     */
    public static SBArticle[] getArticles(Context context, String type) {
        return getArticlesParam(context, "type = ?", new String[]{type});
    }

    public static SBArticle[] getArticles(SQLiteDatabase db, String type) {
        return getArticlesParam(db, "type = ?", new String[]{type});
    }

    private static SBArticle[] getArticlesParam(Context context, String selection, String[] selections) {
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();
        SBArticle[] sbArticles = SBArticle.getArticlesParam(db, selection, selections);
        dbsbClass.close();

        return sbArticles;
    }

    /**
     * Returns an empty array, never null, when no row matches; columns are looked up by name on
     * every row.
     */
    private static SBArticle[] getArticlesParam(SQLiteDatabase db, String selection, String[] selections) {
        ArrayList<SBArticle> result = new ArrayList<>();

        Cursor c = db.query("TArticle", null, selection, selections, null, null, null);

        if (c.moveToFirst()) {
            do {
                SBArticle sbArticle = new SBArticle();

                sbArticle.article_id = c.getInt(c.getColumnIndex("id"));
                sbArticle.article_title = c.getString(c.getColumnIndex("title"));
                sbArticle.article_content = c.getString(c.getColumnIndex("content"));
                sbArticle.type = c.getString(c.getColumnIndex("type"));
                sbArticle.thumbnail = c.getString(c.getColumnIndex("thumbnail"));
                sbArticle.article_image = c.getString(c.getColumnIndex("image"));
                sbArticle.summary = c.getString(c.getColumnIndex("summary"));

                result.add(sbArticle);
            } while (c.moveToNext());
        }
        c.close();
        return result.toArray(new SBArticle[result.size()]);
    }
}
