/*
 * Stores one int diary type through SBBasePreferences. parseDiaryType reads the type key from JSON
 * and saves it. getDiaryType reads it back, with 0 when unset, and the Context constructor copies
 * that value.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.utils.SBJSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SBDiaryType implements Serializable{
    public int type = 0;


    public SBDiaryType(){
    }


    public SBDiaryType(Context context){
        SBDiaryType diaryType = SBDiaryType.getDiaryType(context);
        this.type = diaryType.type;
    }


    public static SBDiaryType parseDiaryType(Context context, String stringResult) {
        SBDiaryType result = new SBDiaryType();

        try {
            JSONObject js = new JSONObject(stringResult);

            result.type = SBJSONUtils.getInt(js, "type");

            // Reached only after parsing succeeds; if new JSONObject throws, type stays 0 and
            // nothing is saved.
            SBDiaryType.doSaveToPref(context, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    public static void doSaveToPref(Context context, SBDiaryType diaryType){
        SBBasePreferences.setUserDiaryExplanationDiaryType(context, diaryType.type);
    }


    public static SBDiaryType getDiaryType(Context context){
        SBDiaryType diaryType = new SBDiaryType();
        diaryType.type = SBBasePreferences.getUserDiaryExplanationDiaryType(context, 0);

        return diaryType;
    }

}
