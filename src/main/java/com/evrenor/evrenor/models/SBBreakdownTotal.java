/*
 * Holds one set of four breakdown totals, kept in SBBasePreferences rather than a database table.
 * parseBreakdownTotal reads them from a JSON object and stores them through doSaveToPref.
 * getBreakdownTotal and the Context constructor read them back, passing 0 as the fallback value.
 * Because only one set is kept, each successful parse replaces the previous totals.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.utils.SBJSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SBBreakdownTotal implements Serializable {
    public double calories;
    public double carbohydrates;
    public double proteins;
    public double fats;

    public SBBreakdownTotal() {
        calories = 0;
        carbohydrates = 0;
        proteins = 0;
        fats = 0;
    }

    /**
     * getBreakdownTotal always returns an object, so unlike the SBBreakdownMeals constructor there
     * is no empty case to handle here.
     */
    public SBBreakdownTotal(Context c) {
        SBBreakdownTotal sbBreakdownTotal = getBreakdownTotal(c);
        calories = sbBreakdownTotal.calories;
        carbohydrates = sbBreakdownTotal.carbohydrates;
        proteins = sbBreakdownTotal.proteins;
        fats = sbBreakdownTotal.fats;
    }

    /**
     * If the string is not valid JSON, the all-zero object is returned and preferences are left
     * untouched. If a later getDouble throws, the fields read so far stay set on the returned
     * object, but nothing is saved.
     */
    public static SBBreakdownTotal parseBreakdownTotal(Context c, String s) {
        SBBreakdownTotal sbBreakdownTotal = new SBBreakdownTotal();
        try {
            JSONObject js = new JSONObject(s);
            sbBreakdownTotal.calories = SBJSONUtils.getDouble(js, "calories");
            sbBreakdownTotal.carbohydrates = SBJSONUtils.getDouble(js, "carbohydrates");
            sbBreakdownTotal.proteins = SBJSONUtils.getDouble(js, "proteins");
            sbBreakdownTotal.fats = SBJSONUtils.getDouble(js, "fats");
            doSaveToPref(c, sbBreakdownTotal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sbBreakdownTotal;
    }

    /**
     * Writes the four preference values in four separate calls, one per nutrient.
     */
    public static void doSaveToPref(Context c, SBBreakdownTotal sbBreakdownTotal) {
        SBBasePreferences.setUserDiaryExplanationBreakdownTotalCalories(c, sbBreakdownTotal.calories);
        SBBasePreferences.setUserDiaryExplanationBreakdownTotalCarbohydrates(c, sbBreakdownTotal.carbohydrates );
        SBBasePreferences.setUserDiaryExplanationBreakdownTotalProteins(c, sbBreakdownTotal.proteins);
        SBBasePreferences.setUserDiaryExplanationBreakdownTotalFats(c, sbBreakdownTotal.fats);
    }

    /**
     * Each getter receives 0 as its second argument, so totals that were never saved read back as
     * 0.
     */
    public static SBBreakdownTotal getBreakdownTotal(Context c) {
        SBBreakdownTotal sbBreakdownTotal = new SBBreakdownTotal();
        sbBreakdownTotal.calories = SBBasePreferences.getUserDiaryExplanationBreakdownTotalCalories(c, 0);
        sbBreakdownTotal.carbohydrates = SBBasePreferences.getUserDiaryExplanationBreakdownTotalCarbohydrates(c, 0);
        sbBreakdownTotal.proteins = SBBasePreferences.getUserDiaryExplanationBreakdownTotalProteins(c, 0);
        sbBreakdownTotal.fats = SBBasePreferences.getUserDiaryExplanationBreakdownTotalFats(c, 0);
        return sbBreakdownTotal;
    }
}
