/*
 * Converts one body-measurement record between JSON, the TMeasurement table and Android parcels,
 * along with its media and its min and max restrictions. parseMeasurement reads a JSON object and
 * saves the media and restrictions through SBMedia and SBMeasurementRestriction under the
 * measurement id. It then reads them back from the database and upserts the measurement row; the
 * array variant does this for each element. The getters query TMeasurement and rebuild each
 * object, reloading the media and both restrictions for every row. Parcelable carries only the
 * scalar fields and the date, so media and restrictions do not cross a parcel.
 */
package com.evrenor.evrenor.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBJSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conteneur d'une mesure (avec un id) et associations des related (images, min/max)
 */
public class SBMeasurement implements Serializable, Parcelable {

    // ****************************************************
    // Variables d'instances
    // ****************************************************
    /**
     * Identifiant d'une mesure (clé primaire)
     */
    public int measurement_id;
    /**
     * <b>Valeur du poids</b>
     */
    public double weight;
    /**
     * <b>Valeur du tour de cou</b>
     */
    public double neck;
    /**
     * <b>Valeur du tour de buste</b>
     */
    public double bust;
    /**
     * <b>Valeur du tour de taille</b>
     */
    public double waist;
    /**
     * <b>Valeur du tour de hanche</b>
     */
    public double hips;
    /**
     * <b>Valeur du tour de biceps</b>
     */
    public double biceps;
    /**
     * <b>Date de la mesure</b>
     */
    public Calendar date;
    /**
     * <b>Date de la mesure au format string</b>
     */
    public String measurement_date;
    /**
     * Images associées à la mesure
     */
    public SBMedia[] measurement_media;
    /**
     * Contrainte minimale de la mesure
     */
    public SBMeasurementRestriction min;
    /**
     * Contrainte maximale de la mesure
     */
    public SBMeasurementRestriction max;

    // ****************************************************
    // Constructeurs
    // ****************************************************

    /**
     * Constructeur vide par défaut
     */
    public SBMeasurement() {
        // The no-arg instance is stamped with the current time, and measurement_date is derived
        // from that same Calendar so both date fields start from one instant.
        this.measurement_id = 0;
        this.weight = 0;
        this.neck = 0;
        this.bust = 0;
        this.waist = 0;
        this.hips = 0;
        this.biceps = 0;
        this.date = GregorianCalendar.getInstance();
        this.measurement_date = SBDateUtils.calendarToDateString(this.date);
        this.measurement_media = null;
        this.min = null;
        this.max = null;
    }

    /**
     * Constructeur depuis la DB
     *
     * @param context        le contexte de l'application
     * @param the_measurement_id l'identifiant de la mesure à charger
     */
    public SBMeasurement(Context context, int the_measurement_id) {
        // Only the first row with this id is used. measurement_date and date are null when no
        // row matches.
        SBMeasurement[] tmpM = SBMeasurement.getMeasurement(context,
                the_measurement_id);
        // With no match, every value is zero and the relations are null; only the requested id is
        // kept.
        if (tmpM.length == 0) {
            this.measurement_id = the_measurement_id;
            this.weight = 0;
            this.neck = 0;
            this.bust = 0;
            this.waist = 0;
            this.hips = 0;
            this.biceps = 0;
            this.measurement_date = null;
            this.measurement_media = null;
            this.min = null;
            this.max = null;
        } else {
            // Values are copied from the first returned row, and rows come back ordered by the
            // date column. The id is taken from the argument, which equals the row's id because
            // the query filters on it.
            this.measurement_id = the_measurement_id;
            this.weight = tmpM[0].weight;
            this.neck = tmpM[0].neck;
            this.bust = tmpM[0].bust;
            this.waist = tmpM[0].waist;
            this.hips = tmpM[0].hips;
            this.biceps = tmpM[0].biceps;
            this.measurement_date = tmpM[0].measurement_date;
            this.date = tmpM[0].date;
            this.measurement_media = tmpM[0].measurement_media;
            this.min = tmpM[0].min;
            this.max = tmpM[0].max;
        }

    }

    /**
     * Each element goes through parseMeasurement, so each one is also written to the database. A
     * JSONException stops the loop and returns the items parsed so far; an empty array gives an
     * empty result.
     */
    public static SBMeasurement[] parseMeasurementArray(Context context,
                                                        String response) {
        ArrayList<SBMeasurement> result = new ArrayList<SBMeasurement>();

        try {
            JSONArray jsArr = new JSONArray(response);

            for (int i = 0; i < jsArr.length(); i++) {
                SBMeasurement item = parseMeasurement(context, jsArr
                        .getJSONObject(i).toString());
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new SBMeasurement[result.size()]);
    }

    public static SBMeasurement parseMeasurement(Context context, String response) {
        // Starts from the default instance, so any field not reached before an exception keeps its
        // default, including a current-time date.
        SBMeasurement result = new SBMeasurement();
        JSONArray jsArr;
        JSONObject jsObj;
        try {
            JSONObject js = new JSONObject(response);

            // infos de base
            result.measurement_id = SBJSONUtils.getInt(js, "id");
            result.weight = SBJSONUtils.getDouble(js, "weight");
            result.neck = SBJSONUtils.getDouble(js, "neck");
            result.bust = SBJSONUtils.getDouble(js, "bust");
            result.waist = SBJSONUtils.getDouble(js, "waist");
            result.hips = SBJSONUtils.getDouble(js, "hips");
            result.biceps = SBJSONUtils.getDouble(js, "biceps");
            // The date text is kept as received and also converted to a Calendar; the text is what
            // doSaveToDB stores and what the getters sort and filter on.
            result.measurement_date = SBJSONUtils.getString(js, "date");
            result.date = SBDateUtils.dateStringToCalendar(result.measurement_date);
            // media
            jsArr = SBJSONUtils.getJSONArray(js, "media");
            // measurement_id must already be set here, because the media are stored and reloaded
            // under it. If no array is obtained, measurement_media stays null.
            if (jsArr != null) {
                SBMedia.parseMediaArray(context, result.measurement_id,
                        jsArr.toString());
                result.measurement_media = SBMedia.getMedia(context,
                        result.measurement_id);// depend de la mesure
            }
            // min
            jsObj = SBJSONUtils.getJSONObject(js, "min");
            // The min restriction is saved with is_min true and then rebuilt through the database
            // constructor, so result.min holds the stored row rather than the parsed object.
            // Without a min object, min stays null.
            if (jsObj != null) {
                SBMeasurementRestriction.parseMeasurementRestriction(context,
                        result.measurement_id, true, jsObj.toString());
                // relecture depuis la db
                result.min = new SBMeasurementRestriction(context,
                        result.measurement_id, true);
            }
            // max
            jsObj = SBJSONUtils.getJSONObject(js, "max");
            // Same sequence for the max restriction, stored with is_min false; without a max
            // object, max stays null.
            if (jsObj != null) {
                SBMeasurementRestriction.parseMeasurementRestriction(context,
                        result.measurement_id, false, jsObj.toString());
                // relecture depuis la db
                result.max = new SBMeasurementRestriction(context,
                        result.measurement_id, false);

            }

            // sauvegarde
            doSaveToDB(context, result);

        } catch (JSONException e) {
            // A failure here skips the save of the measurement row, even though media or
            // restrictions parsed before the failure are already stored.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Upserts one TMeasurement row keyed by id: it counts matching rows, inserts when there are
     * none and otherwise updates them. Only the scalar columns and the date text are written;
     * media and restrictions are stored by their own classes.
     */
    public static void doSaveToDB(Context context, SBMeasurement the_measurement) {
        DBSBClass db_interface = DBSBClass.getInstanse(context);
        SQLiteDatabase DB = db_interface.getWritableDatabase();

        // recherche l'id
        String where = "id = ?";
        String[] args = {String.valueOf(the_measurement.measurement_id)};

        ContentValues values = new ContentValues();
        values.put("id", the_measurement.measurement_id);
        values.put("weight", the_measurement.weight);
        values.put("neck", the_measurement.neck);
        values.put("bust", the_measurement.bust);
        values.put("waist", the_measurement.waist);
        values.put("hips", the_measurement.hips);
        values.put("biceps", the_measurement.biceps);
        // The column receives the measurement_date text, not the Calendar, so a null
        // measurement_date is stored as null.
        values.put("date", the_measurement.measurement_date);

        // Update si existe
        Cursor c = DB.query("TMeasurement", null, where, args, null, null, null);
        if (c.getCount() == 0) {
            DB.insert("TMeasurement", null, values);
        } else {
            DB.update("TMeasurement", values, where, args);
        }
        c.close();
        db_interface.close();
    }

    // ****************************************************
    // Getters DB
    // ****************************************************
    public static SBMeasurement[] getMeasurement(Context context) {
        return getMeasurementParam(context, null, null); // sans restriction
    }

    public static SBMeasurement[] getMeasurement(Context context,
                                                 int the_measurement_id) {
        // Returns an empty array when no row has this id, which the Context constructor turns into
        // a zeroed instance.
        return getMeasurementParam(context, "id = ?",
                new String[]{String.valueOf(the_measurement_id)});
    }

    public static SBMeasurement[] getMeasurement(Context context,
                                                 double the_date) {
        // The timestamp is converted with SBDateUtils.doubleToString and compared for equality
        // with the stored date text. Only rows whose saved text equals that conversion are
        // returned.
        return getMeasurementParam(context, "date = ?",
                new String[]{SBDateUtils.doubleToString(the_date)});
    }

    /**
     * Runs one query on TMeasurement ordered by the date column, which sorts as stored text, and
     * builds one object per row.
     */
    private static SBMeasurement[] getMeasurementParam(Context context,
                                                       String selection, String[] args) {
        // résultat
        ArrayList<SBMeasurement> result = new ArrayList<SBMeasurement>();

        DBSBClass db_interface = DBSBClass.getInstanse(context);
        SQLiteDatabase DB = db_interface.getWritableDatabase();

        // requête
        Cursor c = DB.query("TMeasurement", null, selection, args, null, null,
                "date");
        // remplissage
        if (c.moveToFirst()) {
            do {
                // depuis le cursor
                SBMeasurement temp = new SBMeasurement();
                temp.measurement_id = c.getInt(c.getColumnIndex("id"));
                temp.weight = c.getDouble(c.getColumnIndex("weight"));
                temp.neck = c.getDouble(c.getColumnIndex("neck"));
                temp.bust = c.getDouble(c.getColumnIndex("bust"));
                temp.waist = c.getDouble(c.getColumnIndex("waist"));
                temp.hips = c.getDouble(c.getColumnIndex("hips"));
                temp.biceps = c.getDouble(c.getColumnIndex("biceps"));
                temp.measurement_date = c.getString(c.getColumnIndex("date"));
                temp.date = SBDateUtils
                        .dateStringToCalendar(temp.measurement_date);
                // depuis la DB
                temp.measurement_media = SBMedia.getMedia(context,
                        temp.measurement_id);
                // Unlike parsing, both restrictions are always created here, so min and max are
                // never null on objects read from the database. A missing restriction row gives an
                // all-zero one with the requested is_min.
                temp.min = new SBMeasurementRestriction(context,
                        temp.measurement_id, true);
                temp.max = new SBMeasurementRestriction(context,
                        temp.measurement_id, false);
                // ajoute
                result.add(temp);
            } while (c.moveToNext());
        }
        // The cursor and helper are closed only after every row, including its media and
        // restriction lookups, has been read.
        c.close();
        db_interface.close();
        return result.toArray(new SBMeasurement[result.size()]);
    }

    // ****************************************************
    // Implémentation Parcelable
    // ****************************************************
    private SBMeasurement(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; changing one side
        // without the other shifts every later value. measurement_media, min and max are not in
        // the parcel and come back null.
        measurement_id = in.readInt();
        weight = in.readDouble();
        neck = in.readDouble();
        bust = in.readDouble();
        waist = in.readDouble();
        hips = in.readDouble();
        biceps = in.readDouble();
        measurement_date = in.readString();
        date = (Calendar) in.readSerializable();
    }

    /**
     * Required by the Parcelable contract; it builds instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SBMeasurement> CREATOR = new Parcelable.Creator<SBMeasurement>() {

        @Override
        public SBMeasurement[] newArray(int size) {
            return new SBMeasurement[size];
        }

        @Override
        public SBMeasurement createFromParcel(Parcel in) {
            return new SBMeasurement(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The date is written twice, as text and as the serialized Calendar, to match the reads in
        // the Parcel constructor.
        out.writeInt(measurement_id);
        out.writeDouble(weight);
        out.writeDouble(neck);
        out.writeDouble(bust);
        out.writeDouble(waist);
        out.writeDouble(hips);
        out.writeDouble(biceps);
        out.writeString(measurement_date);
        out.writeSerializable(date);
    }

    /**
     * Différents types de mesures disponibles
     *
     */
    public enum MeasurementType { NECK, BICEP, BUST, WAIST, HIP, WEIGHT }

    /**
     * Retourne la valeur d'un type de la liste choisi
     * @param type NECK, BICEP, BUST, WAIST, HIP ou WEIGHT
     * @return valeur du type
     */
    public double getValueOfType(MeasurementType type){
        // Maps each enum constant to its field; for example, BICEP returns biceps and HIP returns
        // hips, so a measurement with hips 98.5 gives 98.5 for HIP.
        double res = 0;
        switch (type) {
            case NECK:
                res = this.neck;
                break;
            case BICEP:
                res = this.biceps;
                break;
            case BUST:
                res = this.bust;
                break;
            case WAIST:
                res = this.waist;
                break;
            case HIP:
                res = this.hips;
                break;
            case WEIGHT:
                res = this.weight;
                break;
        }
        return res;
    }
}
