/*
 * Groups the per-meal breakdown and the total breakdown for the diary, with no date key.
 * parseDiaryMealPlan hands each part to SBBreakdownMeals or SBBreakdownTotal, then fills the field
 * from that class's getter. getDiaryMealPlan reads both getters without any JSON.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

import com.evrenor.evrenor.utils.SBJSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SBDiaryMealPlan implements Serializable{
    public SBBreakdownMeals[] breakdown_meals = null;
    public SBBreakdownTotal breakdown_total = null;


    public SBDiaryMealPlan(){
    }


    public SBDiaryMealPlan(Context context){
        SBDiaryMealPlan mealPlan = SBDiaryMealPlan.getDiaryMealPlan(context);
        this.breakdown_total = mealPlan.breakdown_total;
        this.breakdown_meals = mealPlan.breakdown_meals;
    }


    /**
     * An empty array gives an empty result; a malformed string or an element that is not a JSON
     * object stops the loop, and the items parsed before it are returned.
     */
    public static SBDiaryMealPlan[] parseDiaryMealPlanArray(Context context, String stringResult) {
        ArrayList<SBDiaryMealPlan> result = new ArrayList<SBDiaryMealPlan>();

        JSONArray jsArr = null;

        try {
            jsArr = new JSONArray(stringResult);

            for(int i = 0; i < jsArr.length(); i++) {

                SBDiaryMealPlan item = SBDiaryMealPlan.parseDiaryMealPlan(context, jsArr.getJSONObject(i).toString());
                result.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toArray(new SBDiaryMealPlan[result.size()]);
    }


    public static SBDiaryMealPlan parseDiaryMealPlan(Context context, String stringResult) {
        SBDiaryMealPlan result = new SBDiaryMealPlan();

        try {
            JSONObject js = new JSONObject(stringResult);

            JSONArray jsArrBreakdowns = SBJSONUtils.getJSONArray(js, "breakdown_meals");

            // An absent part leaves its field null with no clearing call, while getDiaryMealPlan
            // still reads the getter for it.
            if(jsArrBreakdowns != null){
                SBBreakdownMeals.parseBreakdownMealsArray(context, jsArrBreakdowns.toString());
                result.breakdown_meals = SBBreakdownMeals.getBreakdownMeals(context);
            }

            JSONObject jsBreakdownTotal = SBJSONUtils.getJSONObject(js, "breakdown_total");

            if(jsBreakdownTotal != null){
                SBBreakdownTotal.parseBreakdownTotal(context, jsBreakdownTotal.toString());
                result.breakdown_total = SBBreakdownTotal.getBreakdownTotal(context);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    public static SBDiaryMealPlan getDiaryMealPlan(Context context){
        SBDiaryMealPlan mealPlan = new SBDiaryMealPlan();
        mealPlan.breakdown_meals = SBBreakdownMeals.getBreakdownMeals(context);
        mealPlan.breakdown_total = SBBreakdownTotal.getBreakdownTotal(context);

        return mealPlan;
    }


}
