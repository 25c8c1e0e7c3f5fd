/*
 * Maps media records between JSON responses, the SQLite table TMedia and plain objects keyed by a
 * measurement id. Parsing runs from parseMediaArray into parseMedia, which fills an object,
 * replaces a non-empty path with the result of SBImageUtils.getLocalImage, and upserts the object
 * through doSaveToDB before returning it. Reads run through getMedia into getMediaParam, which
 * builds one object per TMedia row. The Context constructor reads back the stored rows, so it only
 * finds data after a parse or save for that measurement has run.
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

/**
 * Each TMedia column maps to one public field: the id column is held in media_id, size in
 * media_size and created in media_created.
 */
public class SBMedia implements Serializable {

    // Declare
    public int measurement_id;
    public int media_id;
    public int album_id;
    public String filename;
    public String path;
    public String extension;
    public String mime_type;
    public int media_size;
    public int media_created;

    public SBMedia() {
        this.measurement_id = 0;
        this.media_id = 0;
        this.album_id = 0;
        this.filename = "";
        this.path = "";
        this.extension = "";
        this.mime_type = "";
        this.media_size = 0;
        this.media_created = 0;
    }

    /**
     * Takes the first row that getMedia returns for measurement_id; the query sets no order, so
     * when several rows exist, which one is picked depends on SQLite. With no rows, every field is
     * empty or zero except measurement_id, which keeps the argument.
     */
    public SBMedia(Context context, int measurement_id) {

        SBMedia[] sbMedias = getMedia(context, measurement_id);

        if (sbMedias.length == 0) {
            this.measurement_id = measurement_id;
            this.media_id = 0;
            this.album_id = 0;
            this.filename = "";
            this.path = "";
            this.extension = "";
            this.mime_type = "";
            this.media_size = 0;
            this.media_created = 0;
        } else {
            this.measurement_id = measurement_id;
            this.media_id = sbMedias[0].media_id;
            this.album_id = sbMedias[0].album_id;
            this.filename = sbMedias[0].filename;
            this.path = sbMedias[0].path;
            this.extension = sbMedias[0].extension;
            this.mime_type = sbMedias[0].mime_type;
            this.media_size = sbMedias[0].media_size;
            this.media_created = sbMedias[0].media_created;
        }
    }

    /**
     * Parses response as a JSON array and passes each element through parseMedia, so each element
     * is also written to TMedia. If an element is not an object, the exception is printed and only
     * the items parsed before it are returned; for example, a three-element array whose second
     * element is a number yields one item.
     */
    public static SBMedia[] parseMediaArray(Context context, int measurement_id, String response) {

        ArrayList<SBMedia> result = new ArrayList<>();

        try {
            JSONArray jsArr = new JSONArray(response);

            for (int i = 0; i < jsArr.length(); i++) {
                SBMedia sbMedia = parseMedia(context, measurement_id, jsArr.getJSONObject(i).toString());
                result.add(sbMedia);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBMedia[result.size()]);
    }

    /**
     * Always returns a new object: if response is not a JSON object, every field keeps the
     * no-argument defaults, measurement_id included, and nothing is saved.
     */
    public static SBMedia parseMedia(Context context, int measurement_id, String response) {

        SBMedia result = new SBMedia();

        try {

            JSONObject js = new JSONObject(response);

            result.measurement_id = measurement_id;
            result.media_id = SBJSONUtils.getInt(js, "id");
            result.album_id = SBJSONUtils.getInt(js, "album_id");
            result.filename = SBJSONUtils.getString(js, "filename");
            String sPath = SBJSONUtils.getString(js, "path");
            // The stored path is whatever getLocalImage returns, not the server value; an empty
            // path skips the call and is stored empty.
            if (!"".equals(sPath)) {   // 원본 이미지가 저장된 경우
                sPath = SBImageUtils.getLocalImage(context, sPath);
            }
            result.path = sPath;
            result.extension = SBJSONUtils.getString(js, "extension");
            result.mime_type = SBJSONUtils.getString(js, "mime_type");
            result.media_size = SBJSONUtils.getInt(js, "size");
            result.media_created = SBJSONUtils.getInt(js, "created");

            // Save To DB
            doSaveToDB(context, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Upsert keyed on the pair (measurement_id, id): a query counts the matching rows, then the
     * method inserts when there are none and otherwise updates every matching row with all
     * columns. For example, measurement 7 with media 3 already stored is overwritten in place,
     * while media 4 adds a new row.
     */
    public static void doSaveToDB(Context context, SBMedia sbMedia) {

        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        String selection = "measurement_id = ? and id = ?";

        String[] selections = new String[2];
        selections[0] = String.valueOf(sbMedia.measurement_id);
        selections[1] = String.valueOf(sbMedia.media_id);

        ContentValues cv = new ContentValues();
        cv.put("measurement_id", sbMedia.measurement_id);
        cv.put("id", sbMedia.media_id);
        cv.put("album_id", sbMedia.album_id);
        cv.put("filename", sbMedia.filename);
        cv.put("path", sbMedia.path);
        cv.put("extension", sbMedia.extension);
        cv.put("mime_type", sbMedia.mime_type);
        cv.put("size", sbMedia.media_size);
        cv.put("created", sbMedia.media_created);

        Cursor c = db.query("TMedia", null, selection, selections, null, null, null);

        if (c.getCount() == 0) {
            db.insert("TMedia", null, cv);
        } else {
            db.update("TMedia", cv, selection, selections);
        }

        c.close();
        // Each call obtains the database again and closes the helper here, after the cursor.
        dbsbClass.close();
    }


    /**
     * A null selection and null arguments make the query return every row of TMedia.
     */
    public static SBMedia[] getMedia(Context context) {
        return getMediaParam(context, null, null);
    }

    public static SBMedia[] getMedia(Context context, int measurement_id) {
        String selection = "measurement_id = ?";
        String[] selections = {String.valueOf(measurement_id)};
        return getMediaParam(context, selection, selections);
    }

    private static SBMedia[] getMediaParam(Context context, String selection, String[] selections) {

        ArrayList<SBMedia> result = new ArrayList<>();

        DBSBClass dbsbClass = DBSBClass.getInstanse(context);
        SQLiteDatabase db = dbsbClass.getWritableDatabase();

        // orderBy is null, so row order is not specified; columns are looked up by name for each
        // row.
        Cursor c = db.query("TMedia", null, selection, selections, null, null, null);
        if (c.moveToFirst()) {

            do {
                SBMedia sbMedia = new SBMedia();

                sbMedia.measurement_id = c.getInt(c.getColumnIndex("measurement_id"));
                sbMedia.media_id = c.getInt(c.getColumnIndex("id"));
                sbMedia.album_id = c.getInt(c.getColumnIndex("album_id"));
                sbMedia.filename = c.getString(c.getColumnIndex("filename"));
                sbMedia.path = c.getString(c.getColumnIndex("path"));
                sbMedia.extension = c.getString(c.getColumnIndex("extension"));
                sbMedia.mime_type = c.getString(c.getColumnIndex("mime_type"));
                sbMedia.media_size = c.getInt(c.getColumnIndex("size"));
                sbMedia.media_created = c.getInt(c.getColumnIndex("created"));

                result.add(sbMedia);
            } while (c.moveToNext());
        }
        c.close();
        dbsbClass.close();

        return result.toArray(new SBMedia[result.size()]);
    }

}
