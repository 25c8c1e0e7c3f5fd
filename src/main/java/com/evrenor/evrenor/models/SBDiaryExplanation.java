/*
 * Holds the user's weight, height, BMI and fat figures, units and several nested ranges, all kept
 * through SBBasePreferences with no date key, so only one explanation is stored at a time.
 * parseDiaryExplanation reads a JSON string and passes each nested object to its own model's
 * parser. It rebuilds that field from the model and saves the scalar values through doSaveToPref.
 * getDiaryExplanation reads everything back with 0 or empty defaults, and the Context constructor
 * copies that snapshot.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.utils.SBJSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SBDiaryExplanation implements Serializable{
    public double weight = 0;
    public double height = 0;
    /**
     * bmi and fat are ints, so they are read with getInt and stored without a fraction, while
     * weight, height and lean_body_mass are doubles.
     */
    public int bmi = 0;
    public String bmi_name = "";
    public int bmi_healthy = 0;
    public SBBMINormalRange bmi_normal_range = null;
    public int fat = 0;
    public SBFatNormalRange fat_normal_range = null;
    public double lean_body_mass = 0;
    public String unit_mass = "";
    public String unit_length = "";
    public SBWaterPerKG water_per_kg = null;
    public SBDrinkRange drink_range = null;
    public SBDiaryMealPlan meal_plan = null;
    public SBDiaryType diary = null;




    public SBDiaryExplanation(){
    }


    /**
     * Copies what getDiaryExplanation reads from storage; the nested objects are shared by
     * reference with that temporary instance.
     */
    public SBDiaryExplanation(Context context){
        SBDiaryExplanation diaryExplanation = SBDiaryExplanation.getDiaryExplanation(context);
        this.weight = diaryExplanation.weight;
        this.height = diaryExplanation.height;
        this.bmi = diaryExplanation.bmi;
        this.bmi_name = diaryExplanation.bmi_name;
        this.bmi_healthy = diaryExplanation.bmi_healthy;
        this.bmi_normal_range = diaryExplanation.bmi_normal_range;
        this.fat = diaryExplanation.fat;
        this.fat_normal_range = diaryExplanation.fat_normal_range;
        this.lean_body_mass = diaryExplanation.lean_body_mass;
        this.unit_mass = diaryExplanation.unit_mass;
        this.unit_length = diaryExplanation.unit_length;
        this.water_per_kg = diaryExplanation.water_per_kg;
        this.drink_range = diaryExplanation.drink_range;
        this.meal_plan = diaryExplanation.meal_plan;
        this.diary = diaryExplanation.diary;
    }


    /**
     * A JSONException leaves the fields already set on the returned object and skips doSaveToPref,
     * though any nested parsers that ran before the failure have already been called.
     */
    public static SBDiaryExplanation parseDiaryExplanation(Context context, String stringResult) {
        SBDiaryExplanation result = new SBDiaryExplanation();

        try {
            JSONObject js = new JSONObject(stringResult);

            result.weight = SBJSONUtils.getDouble(js, "weight");
            result.height = SBJSONUtils.getDouble(js, "height");
            result.bmi = SBJSONUtils.getInt(js, "bmi");
            result.bmi_name = SBJSONUtils.getString(js, "bmi_name");
            result.bmi_healthy = SBJSONUtils.getInt(js, "bmi_healthy");


            JSONObject jsBMINormalRange = SBJSONUtils.getJSONObject(js, "bmi_normal_range");

            // Every nested object follows the same order: parse first, then fill the field through
            // the model's Context constructor rather than from the JSON object itself; an absent
            // object leaves the field null and calls no clearing method.
            if(jsBMINormalRange != null){
                SBBMINormalRange.parseBMINormalRange(context, jsBMINormalRange.toString());
                result.bmi_normal_range = new SBBMINormalRange(context);

            } else {
                result.bmi_normal_range = null;
            }



            result.fat = SBJSONUtils.getInt(js, "fat");

            JSONObject jsFatRange = SBJSONUtils.getJSONObject(js, "fat_normal_range");

            if(jsFatRange != null){
                SBFatNormalRange.parseFatNormalRange(context, jsFatRange.toString());
                result.fat_normal_range = new SBFatNormalRange(context);

            } else {
                result.fat_normal_range = null;
            }

            result.lean_body_mass = SBJSONUtils.getDouble(js, "lean_body_mass");
            result.unit_mass = SBJSONUtils.getString(js, "unit_mass");
            result.unit_length = SBJSONUtils.getString(js, "unit_length");

            JSONObject jsWaterPerKg = SBJSONUtils.getJSONObject(js, "water_per_kg");

            if(jsWaterPerKg != null){
                SBWaterPerKG.parseWaterPerKG(context, jsWaterPerKg.toString());
                result.water_per_kg = new SBWaterPerKG(context);

            } else {
                result.water_per_kg = null;
            }

            JSONObject jsDrinkRange = SBJSONUtils.getJSONObject(js, "drink_range");

            if(jsDrinkRange != null){
                SBDrinkRange.parseDrinkRange(context, jsDrinkRange.toString());
                result.drink_range = new SBDrinkRange(context);

            } else {
                result.drink_range = null;
            }


            // The JSON key is meal_plan, but it maps to the undated SBDiaryMealPlan, not the dated
            // SBMealPlan that SBDashboard uses.
            JSONObject jsDiaryMealPlan = SBJSONUtils.getJSONObject(js, "meal_plan");

            if(jsDiaryMealPlan != null){
                SBDiaryMealPlan.parseDiaryMealPlan(context, jsDiaryMealPlan.toString());
                result.meal_plan = new SBDiaryMealPlan(context);

            } else {
                result.meal_plan = null;
            }


            JSONObject jsDiaryType = SBJSONUtils.getJSONObject(js, "diary");

            if(jsDiaryType != null){
                SBDiaryType.parseDiaryType(context, jsDiaryType.toString());
                result.diary = new SBDiaryType(context);

            } else {
                result.diary = null;
            }

            SBDiaryExplanation.doSaveToPref(context, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Writes only the scalar fields; nested objects are not written here, and
     * SBDiaryType.parseDiaryType, for one, saves itself. bmi and fat go through the setUserProfile
     * setters and the units through the setUserAuth setters, the same ones getDiaryExplanation
     * reads, so parsing an explanation overwrites those values for any other code using them.
     */
    public static void doSaveToPref(Context context, SBDiaryExplanation diaryExplanation) {

        SBBasePreferences.setUserDiaryExplanationWeight(context, diaryExplanation.weight);
        SBBasePreferences.setUserDiaryExplanationHeight(context, diaryExplanation.height);
        SBBasePreferences.setUserProfileBMI(context, diaryExplanation.bmi);
        SBBasePreferences.setUserDiaryExplanationBMIName(context, diaryExplanation.bmi_name);
        SBBasePreferences.setUserDiaryExplanationBMIHealthy(context, diaryExplanation.bmi_healthy);
        SBBasePreferences.setUserProfileFat(context, diaryExplanation.fat);
        SBBasePreferences.setUserDiaryExplanationLeanBodyMass(context, diaryExplanation.lean_body_mass);
        SBBasePreferences.setUserAuthUnitMass(context, diaryExplanation.unit_mass);
        SBBasePreferences.setUserAuthUnitLength(context, diaryExplanation.unit_length);
    }


    /**
     * Unset preferences give 0 for numbers and an empty string for text; nested objects come from
     * each model's getter, so no JSON is needed.
     */
    public static SBDiaryExplanation getDiaryExplanation(Context context){
        SBDiaryExplanation diaryExplanation = new SBDiaryExplanation();
        diaryExplanation.weight = SBBasePreferences.getUserDiaryExplanationWeight(context, 0);
        diaryExplanation.height = SBBasePreferences.getUserDiaryExplanationHeight(context, 0);
        diaryExplanation.bmi = SBBasePreferences.getUserProfileBMI(context, 0);
        diaryExplanation.bmi_name = SBBasePreferences.getUserDiaryExplanationBMIName(context, "");
        diaryExplanation.bmi_healthy = SBBasePreferences.getUserDiaryExplanationBMIHealthy(context, 0);
        diaryExplanation.bmi_normal_range = SBBMINormalRange.getBMINormalRange(context);
        diaryExplanation.fat = SBBasePreferences.getUserProfileFat(context, 0);
        diaryExplanation.fat_normal_range = SBFatNormalRange.getFatNormalRange(context);
        diaryExplanation.lean_body_mass = SBBasePreferences.getUserDiaryExplanationLeanBodyMass(context, 0);
        diaryExplanation.unit_mass = SBBasePreferences.getUserAuthUnitMass(context, "");
        diaryExplanation.unit_length = SBBasePreferences.getUserAuthUnitLength(context, "");
        diaryExplanation.water_per_kg = SBWaterPerKG.getWaterPerKG(context);
        diaryExplanation.drink_range = SBDrinkRange.getDrinkRange(context);
        diaryExplanation.meal_plan = SBDiaryMealPlan.getDiaryMealPlan(context);
        diaryExplanation.diary = SBDiaryType.getDiaryType(context);

        return diaryExplanation;
    }
}
