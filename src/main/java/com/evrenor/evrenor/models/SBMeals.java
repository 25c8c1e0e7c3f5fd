package com.evrenor.evrenor.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.utils.SBDateUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conteneur de tous les repas d'une date donnée
 */
public class SBMeals implements Serializable {


    /**
     * <b>Timestamp correspondant à la date via SBDateUtils.stringToDouble()</b>
     */
    public double meals_date;
    /**
     * Repas de la date
     */
    public SBMeal[] meals;

    // ****************************************************
    // Constructeurs
    // ****************************************************

    /**
     * Constructeur vide par défaut
     */
    public SBMeals() {

        this.meals_date = 0;
        this.meals = null;
    }

    /**
     * Charge et garde les données de la DB
     *
     * @param context     le contexte de l'application
     * @param the_meals_date meal_date
     */
    public SBMeals(Context context, double the_meals_date) {
        // Only the first matching row is kept. If the date has no row, meals stays null, but
        // meals_date still takes the requested date.
        SBMeals[] tmpM = SBMeals.getMeals(context, the_meals_date);
        if (tmpM.length == 0) {
            this.meals_date = the_meals_date;
            this.meals = null;
        } else {
            this.meals_date = the_meals_date;
            this.meals = tmpM[0].meals;
        }
    }

    /**
     * Charge depuis une db déjà ouverte et garde les données
     *
     * @param DB              db déjà ouverte
     * @param the_meals_date meal_date
     */
    public SBMeals(SQLiteDatabase DB, double the_meals_date) {
        // Same as the Context constructor, but it reads through the caller's open database and
        // leaves it open.
        SBMeals[] tmpM = SBMeals.getMeals(DB, the_meals_date);
        if (tmpM.length == 0) {
            this.meals_date = the_meals_date;
            this.meals = null;
        } else {
            this.meals_date = the_meals_date;
            this.meals = tmpM[0].meals;
        }
    }

    // ****************************************************
    // Base de données
    // ****************************************************
    private static void doClearTable(Context context, double the_meals_date) {
        // Opens its own connection for the delete and closes it afterwards.
        DBSBClass db_interface = DBSBClass.getInstanse(context);
        SQLiteDatabase DB = db_interface.getWritableDatabase();
        doClearTable(DB, the_meals_date);
        db_interface.close();
    }

    private static void doClearTable(SQLiteDatabase DB, double the_meals_date) {
        // Deletes every TMeals row whose date column equals the argument.
        DBSBClass.doClearTable(DB, "TMeals", "date = ?",
                new String[]{SBDateUtils.doubleToString(the_meals_date)});
    }

    /**
     * Parsing + sauvegardes en DB des repas
     */
    public static SBMeals[] parseMealsArray(Context context, double the_meals_date, String response) {

        // The rows for this date are cleared before anything is parsed. A response that is not a
        // JSON array therefore leaves the date with no TMeals row. Otherwise each parsed entry
        // writes its row back.
        doClearTable(context, the_meals_date);

        ArrayList<SBMeals> result = new ArrayList<SBMeals>();

        try {
            JSONArray jsArr = new JSONArray(response);

            for (int i = 0; i < jsArr.length(); i++) {

                SBMeals item = SBMeals.parseMeals(context, the_meals_date, jsArr.getJSONObject(i)
                        .toString());
                result.add(item);
            }

        } catch (JSONException e) {

            // On a parse error, the entries read before it are returned and the rest are dropped.
            e.printStackTrace();
        }

        return result.toArray(new SBMeals[result.size()]);
    }

    /**
     * Parsing + sauvegardes en DB des repas
     */
    public static SBMeals[] parseMealsArray(SQLiteDatabase DB, double the_meals_date, String response) {
        // Same order as the Context version: clear first, then each entry saves itself, all on the
        // caller's open database.
        doClearTable(DB, the_meals_date);

        ArrayList<SBMeals> result = new ArrayList<SBMeals>();

        try {
            JSONArray jsArr = new JSONArray(response);

            for (int i = 0; i < jsArr.length(); i++) {

                SBMeals item = SBMeals.parseMeals(DB, the_meals_date, jsArr.getJSONObject(i)
                        .toString());
                result.add(item);
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return result.toArray(new SBMeals[result.size()]);
    }

    public static SBMeals parseMeals(Context context, double the_meals_date, String response) {

        SBMeals result = new SBMeals();

        try {
            JSONObject js = new JSONObject(response);

            //data du repas donnée en paramètre
            result.meals_date = the_meals_date;

            //repas
            JSONArray jsArr;
            // getJSONArray throws when "meals" is absent. The catch then runs, meals stays null
            // and the date row is not saved.
            jsArr = js.getJSONArray("meals");
            if (jsArr != null) {
                SBMeal.parseMealArray(context, the_meals_date, jsArr.toString());
                // The meals are reloaded with SBMeal.getMeal after parseMealArray stores them,
                // rather than kept from the JSON.
                result.meals = SBMeal.getMeal(context, the_meals_date);
            } else {
                result.meals = null;
            }
            //sauvegarde
            doSaveToDB(context, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static SBMeals parseMeals(SQLiteDatabase DB, double the_meals_date, String response) {

        SBMeals result = new SBMeals();

        try {
            JSONObject js = new JSONObject(response);

            //data du repas donnée en paramètre
            result.meals_date = the_meals_date;

            //repas
            JSONArray jsArr;
            // Same behaviour as the Context version, but without opening or closing the database.
            jsArr = js.getJSONArray("meals");
            if (jsArr != null) {
                SBMeal.parseMealArray(DB, the_meals_date, jsArr.toString());
                result.meals = SBMeal.getMeal(DB, the_meals_date);
            } else {
                result.meals = null;
            }
            //sauvegarde
            doSaveToDB(DB, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void doSaveToDB(Context context, SBMeals the_meals) {
        DBSBClass db_interface = DBSBClass.getInstanse(context);
        SQLiteDatabase DB = db_interface.getWritableDatabase();
        doSaveToDB(DB, the_meals);
        db_interface.close();
    }

    /**
     * Only the date column is written, so the update branch rewrites the same value. The net
     * effect is that at least one row exists for the date.
     */
    public static void doSaveToDB(SQLiteDatabase DB, SBMeals the_meals) {
        // la sauvegarde en DB
        String where = "date = ?";
        String meals_date = SBDateUtils.doubleToString(the_meals.meals_date);
        String[] where_args = {meals_date};
        ContentValues cv = new ContentValues();
        cv.put("date", meals_date);

        //update si existe
        Cursor my_cursor = DB.query("TMeals", null, where, where_args, null, null,
                null);
        // Insert when no row holds this date, otherwise update the rows that do.
        if (my_cursor.getCount() == 0) {
            DB.insert("TMeals", null, cv);
        } else {
            DB.update("TMeals", cv, where, where_args);
        }
        my_cursor.close();
    }

    // ****************************************************
    // Getters DB
    // ****************************************************

    /**
     * @param context contexte de l'application
     * @return tous les meals de la db
     */
    public static SBMeals[] getMeals(Context context) {
        // A null selection with null arguments matches every TMeals row.
        return getMealsParam(context, null, null);
    }

    /**
     * @param DB db déjà ouverte
     * @return tous les meals de la db
     */
    public static SBMeals[] getMeals(SQLiteDatabase DB) {
        return getMealsParam(DB, null, null);
    }

    /**
     * Récupère les repas correspondant à une journée
     *
     * @param context     le contexte de l'application
     * @param the_meals_date la date des repas
     * @return tous les repas correspondants
     */
    public static SBMeals[] getMeals(Context context, double the_meals_date) {
        return getMealsParam(context, "date = ?",
                new String[]{SBDateUtils.doubleToString(the_meals_date)});
    }

    /**
     * Récupère les repas correspondant à une journée
     *
     * @param DB              db déjà ouverte
     * @param the_meals_date la date des repas
     * @return tous les repas correspondants
     */
    public static SBMeals[] getMeals(SQLiteDatabase DB, double the_meals_date) {
        return getMealsParam(DB, "date = ?",
                new String[]{SBDateUtils.doubleToString(the_meals_date)});
    }

    /**
     * Recherche par paramètres
     */
    private static SBMeals[] getMealsParam(Context context, String selection,
                                              String[] args) {

        DBSBClass db_interface = DBSBClass.getInstanse(context);
        // Opened writable even though it is only read. It is closed once every row and its meals
        // are loaded.
        SQLiteDatabase DB = db_interface.getWritableDatabase();

        SBMeals[] temp = getMealsParam(DB, selection, args);

        db_interface.close();

        return temp;
    }

    /**
     * Recherche par paramètres
     */
    private static SBMeals[] getMealsParam(SQLiteDatabase DB, String selection,
                                              String[] args) {
        ArrayList<SBMeals> result = new ArrayList<SBMeals>();

        Cursor c = DB.query("TMeals", null, selection, args, null,
                null, null);

        // One SBMeals per TMeals row, so two rows with the same date give two entries with the
        // same meals.
        if (c.moveToFirst()) {
            do {
                SBMeals temp = new SBMeals();

                temp.meals_date = SBDateUtils.stringToDouble(c.getString(c
                        .getColumnIndex("date")));

                // The stored date text is turned back into a double first, and that value keys the
                // meal lookup on the same open database.
                temp.meals = SBMeal.getMeal(DB, temp.meals_date);

                result.add(temp);
            } while (c.moveToNext());
        }

        c.close();

        return result.toArray(new SBMeals[result.size()]);
    }

}
