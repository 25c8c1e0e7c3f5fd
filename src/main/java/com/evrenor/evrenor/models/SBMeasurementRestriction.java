/*
 * Holds integer minimum or maximum bounds for one measurement and keeps them in the
 * TMeasurementRestriction table. A row there is identified by measurement_id together with is_min,
 * which is stored as 1 or 0. Parsing reads a JSON object, fills the bounds and upserts the row;
 * the database constructor and the getters read rows back. SBMeasurement calls
 * parseMeasurementRestriction and then this database constructor for both its min and its max.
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

/**
 * Minimum ou maximum requis de la mesure
 */
public class SBMeasurementRestriction implements Serializable {
    // ****************************************************
    // Variables d'instances
    // ****************************************************
    /**
     * Identifiant de la mesure à laquelle appartient cette contrainte
     */
    public int measurement_id;
    /**
     * <b>Valeur du tour de cou minimal/maximal</b>
     */
    public int neck;
    /**
     * <b>Valeur du tour de buste minimal/maximal</b>
     */
    public int bust;
    /**
     * <b>Valeur du tour de taille minimal/maximal</b>
     */
    public int waist;
    /**
     * <b>Valeur du tour de hanche minimal/maximal</b>
     */
    public int hips;
    /**
     * <b>Valeur du tour de biceps minimal/maximal</b>
     */
    public int biceps;
    /**
     * <b>Valeur du poids minimal/maximal</b>
     */
    public int weight;

    /**
     * <b>Si faux cette mesure concerne le max</b>
     */
    public boolean is_min;

    // ****************************************************
    // Constructeurs
    // ****************************************************
    /**
     * Constructeur vide par défaut
     */
    public SBMeasurementRestriction() {
        // Defaults to is_min false, so a default instance describes a maximum until is_min is set.
        this.measurement_id = 0;
        this.neck = 0;
        this.bust = 0;
        this.waist = 0;
        this.hips = 0;
        this.biceps = 0;
        this.weight = 0;
        this.is_min = false;
    }

    /**
     * Constructeur depuis la DB
     *
     * @param context        le contexte de l'application
     * @param the_measurement_id l'identifiant de la mesure
     * @param the_is_min     vrai pour la contrainte minimale, faux pour la maximale
     */
    public SBMeasurementRestriction(Context context, int the_measurement_id,
                                    boolean the_is_min) {
        SBMeasurementRestriction[] tmpR = SBMeasurementRestriction
                .getMeasurementRestriction(context, the_measurement_id,
                        the_is_min);
        // With no stored row the bounds are all zero, so a missing restriction looks the same as
        // one whose bounds are all zero.
        if (tmpR.length == 0) {
            this.measurement_id = the_measurement_id;
            this.neck = 0;
            this.bust = 0;
            this.waist = 0;
            this.hips = 0;
            this.biceps = 0;
            this.weight = 0;
            this.is_min = the_is_min;
        } else {
            // Takes the first matching row. measurement_id and is_min come from the arguments,
            // which equal the row's values because the query filters on both.
            this.measurement_id = the_measurement_id;
            this.neck = tmpR[0].neck;
            this.bust = tmpR[0].bust;
            this.waist = tmpR[0].waist;
            this.hips = tmpR[0].hips;
            this.biceps = tmpR[0].biceps;
            this.weight = tmpR[0].weight;
            this.is_min = the_is_min;
        }
    }

    // ****************************************************
    // Base de données
    // ****************************************************
    private static void doClearTable(Context context, int the_measurement_id) {
        // Deletes by measurement_id only, so both the min and the max row of that measurement are
        // removed.
        DBSBClass db_interface = DBSBClass.getInstanse(context);
        SQLiteDatabase DB = db_interface.getWritableDatabase();
        DBSBClass.doClearTable(DB, "TMeasurementRestriction",
                "measurement_id = ?",
                new String[]{String.valueOf(the_measurement_id)});
        db_interface.close();
    }

    public static SBMeasurementRestriction[] parseMeasurementRestrictionArray(
            Context context, int the_measurement_id, boolean the_is_min,
            String response) {

        // Every element is saved with the same measurement_id and is_min, so each save updates the
        // same row. The database keeps the last element's values, while the returned array holds
        // every parsed element. A JSONException stops the loop and returns the items parsed so
        // far.
        ArrayList<SBMeasurementRestriction> result = new ArrayList<SBMeasurementRestriction>();

        try {
            JSONArray jsArr = new JSONArray(response);

            for (int i = 0; i < jsArr.length(); i++) {

                SBMeasurementRestriction item = SBMeasurementRestriction
                        .parseMeasurementRestriction(context,
                                the_measurement_id,
                                the_is_min, jsArr
                                        .getJSONObject(i).toString());
                result.add(item);
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return result.toArray(new SBMeasurementRestriction[result.size()]);
    }

    public static SBMeasurementRestriction parseMeasurementRestriction(
            Context context, int the_measurement_id,
            boolean the_is_min, String response) {

        SBMeasurementRestriction result = new SBMeasurementRestriction();

        try {
            JSONObject js = new JSONObject(response);

            // The owning id and the min/max flag come from the caller, not from the JSON.
            result.measurement_id = the_measurement_id;
            // data
            result.neck = SBJSONUtils.getInt(js, "neck");
            // Bounds are read as integers through SBJSONUtils.getInt, whereas SBMeasurement reads
            // its values as doubles.
            result.bust = SBJSONUtils.getInt(js, "bust");
            result.waist = SBJSONUtils.getInt(js, "waist");
            result.hips = SBJSONUtils.getInt(js, "hips");
            result.biceps = SBJSONUtils.getInt(js, "biceps");
            result.weight = SBJSONUtils.getInt(js, "weight");
            result.is_min = the_is_min;

            // Saving happens only after every read above has completed; on a JSONException the
            // partly filled object is returned unsaved.
            doSaveToDB(context, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Upserts one row keyed by measurement_id and is_min: it counts matching rows, inserts when
     * there are none and otherwise updates them.
     */
    public static void doSaveToDB(Context context,
                                  SBMeasurementRestriction the_measurement_restriction) {
        DBSBClass db_interface = DBSBClass.getInstanse(context);
        SQLiteDatabase DB = db_interface.getWritableDatabase();

        // recherche l'id et le is_min
        String where = "measurement_id = ? and is_min = ?";
        // is_min becomes the text "1" or "0" for the selection, the same encoding written to the
        // is_min column below. For example, the min row of measurement 7 is found with the
        // arguments "7" and "1".
        String[] args = {String.valueOf(the_measurement_restriction.measurement_id), String.valueOf(the_measurement_restriction.is_min ? 1 : 0)};

        ContentValues values = new ContentValues();
        values.put("measurement_id",
                the_measurement_restriction.measurement_id);
        values.put("neck", the_measurement_restriction.neck);
        values.put("bust", the_measurement_restriction.bust);
        values.put("waist", the_measurement_restriction.waist);
        values.put("hips", the_measurement_restriction.hips);
        values.put("biceps", the_measurement_restriction.biceps);
        values.put("weight", the_measurement_restriction.weight);
        values.put("is_min", the_measurement_restriction.is_min ? 1 : 0);

        // Update si existe
        Cursor c = DB.query("TMeasurementRestriction", null, where, args, null,
                null, null);
        if (c.getCount() == 0) {
            DB.insert("TMeasurementRestriction", null, values);
        } else {
            DB.update("TMeasurementRestriction", values, where, args);
        }
        c.close();

        db_interface.close();
    }

    /**
     * Les getter depuis la DB pour retourner un tableau d'éléments correspondants
     */
    public static SBMeasurementRestriction[] getMeasurementRestriction(Context context) {
        return getMeasurementRestrictionParam(context, null, null);
    }

    public static SBMeasurementRestriction[] getMeasurementRestriction(Context context,
                                                                       int the_measurement_id,
                                                                       boolean the_is_min) {

        // Builds the same two-key selection as doSaveToDB, so it finds exactly the rows that
        // method writes.
        return getMeasurementRestrictionParam(context,
                "measurement_id = ? and is_min = ?",
                new String[]{String.valueOf(the_measurement_id), String.valueOf(the_is_min ? 1 : 0)});
    }

    private static SBMeasurementRestriction[] getMeasurementRestrictionParam(Context context, String selection,
                                                                             String[] args) {
        ArrayList<SBMeasurementRestriction> result = new ArrayList<SBMeasurementRestriction>();

        DBSBClass db_interface = DBSBClass.getInstanse(context);
        SQLiteDatabase DB = db_interface.getWritableDatabase();

        // No sort order is given, so when several rows match, callers that take element 0 get
        // whichever row the database returns first.
        Cursor c = DB.query("TMeasurementRestriction", null, selection, args, null,
                null, null);

        if (c.moveToFirst()) {
            do {
                SBMeasurementRestriction temp = new SBMeasurementRestriction();
                temp.measurement_id = c.getInt(c
                        .getColumnIndex("measurement_id"));
                temp.neck = c.getInt(c.getColumnIndex("neck"));
                temp.bust = c.getInt(c.getColumnIndex("bust"));
                temp.waist = c.getInt(c.getColumnIndex("waist"));
                temp.hips = c.getInt(c.getColumnIndex("hips"));
                temp.biceps = c.getInt(c.getColumnIndex("biceps"));
                temp.weight = c.getInt(c.getColumnIndex("weight"));
                // Any stored is_min other than 1 reads as false, meaning a maximum.
                temp.is_min = (c.getInt(c.getColumnIndex("is_min")) == 1);

                result.add(temp);
            } while (c.moveToNext());
        }
        // The cursor and helper are closed after all rows are copied, so the returned objects hold
        // only plain values.
        c.close();
        db_interface.close();

        return result
                .toArray(new SBMeasurementRestriction[result.size()]);
    }

}
