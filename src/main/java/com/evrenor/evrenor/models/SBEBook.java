/*
 * Converts e-book records between server JSON, the TEBook SQLite table and SBEBook objects.
 * Parsing fills an object from JSON, hands its page array to SBPages, reads those pages back by
 * book id, then inserts or updates the TEBook row. Reading queries TEBook and attaches each book's
 * pages through SBPages. Most operations come in pairs: the Context form opens a writable database
 * through DBSBClass, calls the SQLiteDatabase form and then closes DBSBClass, while the
 * SQLiteDatabase form works on a handle the caller already holds and leaves it open.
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

public class SBEBook implements Serializable {
    public int ebook_id;
    public String ebook_title;
    public String ebook_content;
    public String thumbnail;
    public int pages_count;
    /**
     * Null when the JSON had no pages array; otherwise the rows SBPages returns for this ebook_id,
     * so its length need not match pages_count.
     */
    public SBPages pages[];
    /**
     * This class only sets summary to an empty string or copies it from another SBEBook; neither
     * JSON nor TEBook supplies it here.
     */
    public String summary;

    public SBEBook(){
        ebook_id = 0;
        ebook_title = "";
        ebook_content = "";
        thumbnail = "";
        pages_count = 0;
        pages = null;
        summary = "";
    }

    /**
     * Loads the book with the given id; when no row matches, every field keeps its empty default,
     * including ebook_id 0 rather than the requested id, and when rows match only the first is
     * copied.
     */
    public SBEBook(Context context, int ebook_id){
        SBEBook eBooks[] = SBEBook.getEBook(context, ebook_id);
        if (eBooks.length == 0){
            this.ebook_id = 0;
            this.ebook_title = "";
            this.ebook_content = "";
            this.thumbnail = "";
            this.pages_count = 0;
            this.pages = null;
            this.summary = "";
        }
        else{
            this.ebook_id = eBooks[0].ebook_id;
            this.ebook_title = eBooks[0].ebook_title;
            this.ebook_content = eBooks[0].ebook_content;
            this.thumbnail = eBooks[0].thumbnail;
            this.pages_count = eBooks[0].pages_count;
            this.pages = eBooks[0].pages;
            this.summary = eBooks[0].summary;
        }
    }

    public SBEBook(SQLiteDatabase db, int ebook_id){
        SBEBook eBooks[] = SBEBook.getEBook(db, ebook_id);
        if (eBooks.length == 0){
            this.ebook_id = 0;
            this.ebook_title = "";
            this.ebook_content = "";
            this.thumbnail = "";
            this.pages_count = 0;
            this.pages = null;
            this.summary = "";
        }
        else{
            this.ebook_id = eBooks[0].ebook_id;
            this.ebook_title = eBooks[0].ebook_title;
            this.ebook_content = eBooks[0].ebook_content;
            this.thumbnail = eBooks[0].thumbnail;
            this.pages_count = eBooks[0].pages_count;
            this.pages = eBooks[0].pages;
            this.summary = eBooks[0].summary;
        }
    }

    /**
     * Parses a JSON array of e-book objects, saving each one as it goes; a response that is not a
     * JSON array yields an empty result, and if a later element fails, books already parsed and
     * saved are kept.
     */
    public static SBEBook[] parseEBookArray(Context context, String response){
        ArrayList<SBEBook> result = new ArrayList<>();
        SBEBook eBookItem;
        JSONArray jsArr;
        JSONObject jsItem;
        try {
            jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++){
                jsItem = jsArr.getJSONObject(i);
                // Each element is turned back into text because parseEBook takes a string, so
                // every book is parsed, its pages stored and its row upserted before the next
                // element is read.
                eBookItem = SBEBook.parseEBook(context, jsItem.toString());
                result.add(eBookItem);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBEBook[result.size()]);
    }

    /**
     * Same as the Context form, but every book and its pages are written through the given db; the
     * context is still passed on to SBPages.parsePages.
     */
    public static SBEBook[] parseEBookArray(SQLiteDatabase db, Context context, String response){
        ArrayList<SBEBook> result = new ArrayList<>();
        SBEBook eBookItem;
        JSONArray jsArr;
        JSONObject jsItem;
        try {
            jsArr = new JSONArray(response);
            for (int i = 0; i < jsArr.length(); i++){
                jsItem = jsArr.getJSONObject(i);
                eBookItem = SBEBook.parseEBook(db, context, jsItem.toString());
                result.add(eBookItem);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBEBook[result.size()]);
    }

    /**
     * Builds one book from a JSON object string and persists it; on a JSONException the save is
     * skipped and the object comes back with whatever fields were set before the failure, for
     * example all defaults with ebook_id 0 if the text is not a JSON object.
     */
    public static SBEBook parseEBook(Context context, String response){
        SBEBook result = new SBEBook();
        JSONObject js;
        JSONArray jsArr;
        String sThumbnail;
        try {
            js = new JSONObject(response);

            // The id is read first because the page parse and lookup below are keyed on it.
            result.ebook_id = SBJSONUtils.getInt(js, "id");
            result.ebook_title = SBJSONUtils.getString(js, "title");
            result.ebook_content = SBJSONUtils.getString(js, "content");

            sThumbnail = SBJSONUtils.getString(js, "thumbnail");
            result.thumbnail = sThumbnail;
            jsArr = SBJSONUtils.getJSONArray(js, "pages");
            if (jsArr != null){
                SBPages.parsePages(context, result.ebook_id, jsArr);
                // Pages are read back from storage after parsing rather than taken from the JSON,
                // so the object carries what SBPages holds for this id.
                result.pages = SBPages.getPages(context, result.ebook_id);
            }
            else{
                result.pages = null;
            }
            // Taken from the JSON as sent, not counted from the pages array.
            result.pages_count = SBJSONUtils.getInt(js, "pages_count");

            doSaveToDB(context, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static SBEBook parseEBook(SQLiteDatabase db, Context context, String response){
        SBEBook result = new SBEBook();
        JSONObject js;
        JSONArray jsArr;
        String sThumbnail;
        try {
            js = new JSONObject(response);
            result.ebook_id = SBJSONUtils.getInt(js, "id");
            result.ebook_title = SBJSONUtils.getString(js, "title");
            result.ebook_content = SBJSONUtils.getString(js, "content");
            sThumbnail = SBJSONUtils.getString(js, "thumbnail");
            result.thumbnail = sThumbnail;

            jsArr = SBJSONUtils.getJSONArray(js, "pages");
            if (jsArr != null){
                SBPages.parsePages(db, context, result.ebook_id, jsArr);

                result.pages = SBPages.getPages(db, result.ebook_id);
            }
            else{
                result.pages = null;
            }
            result.pages_count = SBJSONUtils.getInt(js, "pages_count");

            doSaveToDB(db, result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Opens a writable database for a single save and closes DBSBClass afterwards; for several
     * saves in a row the SQLiteDatabase overload avoids reopening.
     */
    public static void doSaveToDB(Context context, SBEBook ebook){
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        doSaveToDB(db, ebook);

        dbsbClass.close();
    }

    /**
     * Upserts keyed on id: matching rows are counted, then the row is inserted when there are none
     * or updated otherwise, so ebook_id 7 with an existing row runs an update on "id = ?" with
     * argument "7". summary is not among the stored columns.
     */
    public static void doSaveToDB(SQLiteDatabase db, SBEBook ebook){
        String selection = "id = ?";
        String[] selections = new String[]{String.valueOf(ebook.ebook_id)};

        ContentValues cv = new ContentValues();
        cv.put("id", ebook.ebook_id);
        cv.put("title", ebook.ebook_title);
        cv.put("content", ebook.ebook_content);
        cv.put("pages_count", ebook.pages_count);
        cv.put("thumbnail", ebook.thumbnail);

        // Pages are handed to SBPages before the book row is written, with whatever pages holds,
        // null included.
        SBPages.doSaveToDB(db, ebook.ebook_id, ebook.pages);

        Cursor c = db.query("TEBook", null, selection, selections, null, null, null);
        if(c.getCount() == 0){
            db.insert("TEBook", null, cv);
        }
        else{
            db.update("TEBook", cv, selection, selections);
        }
        c.close();
    }

    public static SBEBook[] getEBook(Context context, int ebook_id){
        String selection = "id = ?";
        String[] selections = new String[]{String.valueOf(ebook_id)};
        return getEBooksParam(context, selection, selections);
    }

    public static SBEBook[] getEBook(SQLiteDatabase db, int ebook_id){
        String selection = "id = ?";
        String[] selections = new String[]{String.valueOf(ebook_id)};
        return getEBooksParam(db, selection, selections);
    }

    /**
     * Passing null selection and arguments makes the query return every TEBook row.
     */
    public static SBEBook[] getEBooks(Context context){
        return getEBooksParam(context, null, null);
    }

    public static SBEBook[] getEBooks(SQLiteDatabase db){
        return getEBooksParam(db, null, null);
    }

    /**
     * Uses a writable database even though it only reads, then closes DBSBClass after the rows are
     * copied into objects.
     */
    private static SBEBook[] getEBooksParam(Context context, String selection, String[] selections){
        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        SBEBook result[] = SBEBook.getEBooksParam(db, selection, selections);

        dbsbClass.close();

        return result;
    }

    /**
     * Copies each cursor row into a new SBEBook; an empty cursor gives an empty array, not null.
     */
    private static SBEBook[] getEBooksParam(SQLiteDatabase db, String selection, String[] selections){
        ArrayList<SBEBook> result = new ArrayList<SBEBook>();

        Cursor c = db.query("TEBook", null, selection, selections, null, null, null);
        if (c.moveToFirst()) {
            do {
                SBEBook EBook = new SBEBook();

                EBook.ebook_id = c.getInt(c.getColumnIndex("id"));
                EBook.ebook_title = c.getString(c.getColumnIndex("title"));
                EBook.ebook_content = c.getString(c.getColumnIndex("content"));
                EBook.pages_count = c.getInt(c.getColumnIndex("pages_count"));
                EBook.thumbnail = c.getString(c.getColumnIndex("thumbnail"));

                // One SBPages lookup runs per book row, so loading all books queries pages once
                // per book.
                EBook.pages = SBPages.getPages(db, EBook.ebook_id);

                result.add(EBook);
            } while (c.moveToNext());
        }
        c.close();

        return result.toArray(new SBEBook[result.size()]);
    }
}
