/*
 * Stores e-book pages: JSON page objects are parsed into SBPages, the images referenced in their
 * HTML content are passed to SBImageUtils.getLocalImage, and each page is upserted into TPages
 * keyed by (ebook_id, id). Most operations come in two forms. The Context form gets the database
 * from DBSBClass, delegates to the SQLiteDatabase form and then closes the helper. The
 * SQLiteDatabase form works on the caller's open handle and leaves it open, so many pages can be
 * written through one handle. Reads go through getPagesParam, which returns one object per
 * matching row.
 */
package com.evrenor.evrenor.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.utils.SBImageUtils;
import com.evrenor.evrenor.utils.SBJSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SBPages implements Serializable {

    // Declare
    public int pages_id;
    public String pages_content;
    public int page_num;
    public int ebook_id;

    public SBPages() {
        this.pages_id = 0;
        this.pages_content = "";
        this.page_num = 0;
        this.ebook_id = 0;
    }

    /**
     * Gives an empty page that already belongs to an e-book; every other field stays empty or
     * zero.
     */
    public SBPages(int ebook_id) {
        this.pages_id = 0;
        this.pages_content = "";
        this.page_num = 0;
        this.ebook_id = ebook_id;
    }

    /**
     * Loads the page with this (ebook_id, id) pair; when no row matches, every field is zero or
     * empty, and ebook_id is set to 0 rather than to the argument.
     */
    public SBPages(Context context, int ebook_id, int _id) {

        SBPages[] sb = getPage(context, ebook_id, _id);

        if (sb.length == 0) {
            this.pages_id = 0;
            this.pages_content = "";
            this.page_num = 0;
            this.ebook_id = 0;
        } else {
            this.pages_id = sb[0].pages_id;
            this.pages_content = sb[0].pages_content;
            this.page_num = sb[0].page_num;
            this.ebook_id = sb[0].ebook_id;
        }
    }

    /**
     * Same lookup as the Context constructor, but it runs on a database handle the caller owns and
     * keeps open.
     */
    public SBPages(SQLiteDatabase db, int ebook_id, int _id) {

        SBPages[] sb = getPage(db, ebook_id, _id);

        if (sb.length == 0) {
            this.pages_id = 0;
            this.pages_content = "";
            this.page_num = 0;
            this.ebook_id = 0;
        } else {
            this.pages_id = sb[0].pages_id;
            this.pages_content = sb[0].pages_content;
            this.page_num = sb[0].page_num;
            this.ebook_id = sb[0].ebook_id;
        }
    }


    /**
     * Each element goes through the single-object parsePages, so each page is saved before the
     * next one is read. If an element is not a JSON object, the exception is printed and the pages
     * before it are returned; the initial new SBPages() is only overwritten, never added.
     */
    public static SBPages[] parsePages(Context context, int ebook_id, JSONArray jsArr) {

        SBPages sbPages = new SBPages();
        ArrayList<SBPages> result = new ArrayList<>();

        try {

            for (int i = 0; i < jsArr.length(); i++) {
                JSONObject js = jsArr.getJSONObject(i);

                sbPages = parsePages(context, ebook_id, js);

                result.add(sbPages);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBPages[result.size()]);

    }

    /**
     * Same as the Context form, but pages are written through db; context is still needed for
     * image loading.
     */
    public static SBPages[] parsePages(SQLiteDatabase db, Context context, int ebook_id, JSONArray jsArr) {

        SBPages sbPages = new SBPages();
        ArrayList<SBPages> result = new ArrayList<>();

        try {

            for (int i = 0; i < jsArr.length(); i++) {
                JSONObject js = jsArr.getJSONObject(i);

                sbPages = parsePages(db, context, ebook_id, js);

                result.add(sbPages);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBPages[result.size()]);

    }

    /**
     * Content is read twice: once through SBJSONUtils.getString for the field, and once through
     * js.getString for image loading. js.getString throws when "content" is missing; the page is
     * then not saved, page_num stays 0, and the partly filled object is still returned and added
     * by the array form.
     */
    public static SBPages parsePages(Context context, int ebook_id, JSONObject js) {

        SBPages result = new SBPages();

        try {

            result.pages_id = SBJSONUtils.getInt(js, "id");
            result.pages_content = SBJSONUtils.getString(js, "content");
            doLoadImagesFromStringBody(context, js.getString("content"));
            result.page_num = SBJSONUtils.getInt(js, "page_num");
            result.ebook_id = ebook_id;

            doSaveToDB(context, ebook_id, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Same steps as the Context form, but the upsert goes through the caller's db.
     */
    public static SBPages parsePages(SQLiteDatabase db, Context context, int ebook_id, JSONObject js) {

        SBPages result = new SBPages();

        try {

            result.pages_id = SBJSONUtils.getInt(js, "id");
            result.pages_content = SBJSONUtils.getString(js, "content");
            doLoadImagesFromStringBody(context, js.getString("content"));
            result.page_num = SBJSONUtils.getInt(js, "page_num");
            result.ebook_id = ebook_id;

            doSaveToDB(db, ebook_id, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Saves pages in array order; each page gets its own open and close of the helper through the
     * single-page form.
     */
    public static void doSaveToDB(Context context, int ebook_id, SBPages[] sbPages) {
        for (int i = 0; i < sbPages.length; i++) {
            doSaveToDB(context, ebook_id, sbPages[i]);
        }
    }

    public static void doSaveToDB(SQLiteDatabase db, int ebook_id, SBPages[] sbPages) {
        for (int i = 0; i < sbPages.length; i++) {
            doSaveToDB(db, ebook_id, sbPages[i]);
        }
    }

    public static void doSaveToDB(Context context, int ebook_id, SBPages sbPages) {

        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        doSaveToDB(db, ebook_id, sbPages);

        dbsbClass.close();
    }

    /**
     * Upsert on (ebook_id, id): inserts when no row matches, otherwise updates every matching row.
     * The ebook_id argument, not sbPages.ebook_id, is both matched and written. Only the cursor is
     * closed here, never db.
     */
    public static void doSaveToDB(SQLiteDatabase db, int ebook_id, SBPages sbPages) {

        String selection = "ebook_id = ? and id = ?";

        String[] selections = new String[2];
        selections[0] = String.valueOf(ebook_id);
        selections[1] = String.valueOf(sbPages.pages_id);

        ContentValues cv = new ContentValues();

        cv.put("id", sbPages.pages_id);
        cv.put("page_num", sbPages.page_num);
        cv.put("content", sbPages.pages_content);
        cv.put("ebook_id", ebook_id);

        Cursor c = db.query("TPages", null, selection, selections, null, null, null);

        if (c.getCount() == 0) {
            db.insert("TPages", null, cv);
        } else {
            db.update("TPages", cv, selection, selections);
        }

        c.close();
    }

    /**
     * Returns the rows matching both ids; the array is empty when none exist.
     */
    public static SBPages[] getPage(Context context, int ebook_id, int _id) {
        return getPagesParam(
                context
                , "ebook_id = ? and id = ?"
                , new String[]{String.valueOf(ebook_id), String.valueOf(_id)});
    }

    public static SBPages[] getPage(SQLiteDatabase db, int ebook_id, int _id) {
        return getPagesParam(
                db
                , "ebook_id = ? and id = ?"
                , new String[]{String.valueOf(ebook_id), String.valueOf(_id)});
    }

    public static SBPages[] getPages(Context context, int ebook_id) {
        return getPagesParam(
                context
                , "ebook_id = ?"
                , new String[]{String.valueOf(ebook_id)});
    }

    public static SBPages[] getPages(SQLiteDatabase db, int ebook_id) {
        return getPagesParam(
                db
                , "ebook_id = ?"
                , new String[]{String.valueOf(ebook_id)});
    }

    private static SBPages[] getPagesParam(Context context, String selection, String[] selections) {

        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        SBPages[] sbPages = getPagesParam(db, selection, selections);

        dbsbClass.close();

        return sbPages;
    }

    /**
     * orderBy is null, so pages are not sorted by page_num. db stays open for the caller; only the
     * cursor is closed.
     */
    private static SBPages[] getPagesParam(SQLiteDatabase db, String selection, String[] selections) {

        ArrayList<SBPages> result = new ArrayList<>();

        Cursor c = db.query("TPages", null, selection, selections, null, null, null);

        if (c.moveToFirst()) {

            do {
                SBPages sbPages = new SBPages();

                sbPages.pages_id = c.getInt(c.getColumnIndex("id"));
                sbPages.pages_content = c.getString(c.getColumnIndex("content"));
                sbPages.page_num = c.getInt(c.getColumnIndex("page_num"));
                sbPages.ebook_id = c.getInt(c.getColumnIndex("ebook_id"));

                result.add(sbPages);
            } while (c.moveToNext());
        }

        c.close();

        return result.toArray(new SBPages[result.size()]);
    }

    /**
     * Walks each "<img" ... ">" span in body and passes its src value to getLocalImage. Only a
     * double-quoted src attribute is read. The src search is not limited to the tag's own '>'. A
     * body with no "<img" does nothing.
     */
    public static void doLoadImagesFromStringBody(Context context, String body) {
        String _imageTagBegin = "<img";
        String _imageTagEnd = ">";

        // With no "<img" in body, imgTagBegin is -1 and the loop never runs; indexOf treats a
        // negative start as 0.
        int imgTagBegin = body.indexOf(_imageTagBegin, 0);
        int imgTagEnd = body.indexOf(_imageTagEnd, imgTagBegin);

        int srcTagBegin, srcTagEnd;

        while (imgTagBegin >= 0 && imgTagEnd >= 0) {

            if (imgTagBegin >= 0 && imgTagEnd >= 0) {
                // Adding 5 skips the five characters of src=" so the substring starts at the value
                // itself. With no double-quoted src left in the body, the tag is skipped.
                srcTagBegin = body.indexOf("src=\"", imgTagBegin) + 5;
                srcTagEnd = body.indexOf("\"", srcTagBegin);

                // Worked case: for <p><img src="a.png"></p>, "<img" is at 3 and src=" is at 8, so
                // srcTagBegin is 13, the closing quote is at 18 and src is a.png. A missing src="
                // gives -1 + 5 = 4, which fails this test.
                if (srcTagBegin >= 5 && srcTagEnd >= 0) {
                    String src = body.substring(srcTagBegin, srcTagEnd);

                    // The returned value is not used here; only the call itself matters to this
                    // method.
                    SBImageUtils.getLocalImage(context, src);
                }

                // Keep the next search start inside the string
                if (imgTagEnd + 2 > body.length()) {
                    imgTagEnd = body.length() - 1;
                }

                // The next search starts after this tag's '>', so each tag is visited once. When
                // no further "<img" exists, imgTagBegin becomes -1 and the loop ends.
                imgTagBegin = body.indexOf(_imageTagBegin, imgTagEnd + 1);
                imgTagEnd = body.indexOf(_imageTagEnd, imgTagBegin);

            }
        }
    }
}
