/*
 * Holds the normal fat range as the min and max inherited from SBMinMaxRange, using
 * CURRENT_PREF_NAME as the key for both parsing and loading. Both static methods obtain a plain
 * SBMinMaxRange and copy its two bounds into a new SBFatNormalRange so callers get this type.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

public class SBFatNormalRange extends SBMinMaxRange {
    private static final String CURRENT_PREF_NAME = "FAT_NORMAL_RANGE";

    public SBFatNormalRange(){
        min = 0;
        max = 0;
    }

    /**
     * Loads through getFatNormalRange and copies its two bounds.
     */
    public SBFatNormalRange(Context context){
        SBFatNormalRange fatNormalRange = SBFatNormalRange.getFatNormalRange(context);
        min = fatNormalRange.min;
        max = fatNormalRange.max;
    }

    public static SBFatNormalRange parseFatNormalRange(Context context, String response){
        SBMinMaxRange fatNormalRange = SBMinMaxRange.parseMinMaxRange(context, response, CURRENT_PREF_NAME);
        SBFatNormalRange res = new SBFatNormalRange();
        res.min = fatNormalRange.min;
        res.max = fatNormalRange.max;
        return res;
    }

    public static SBFatNormalRange getFatNormalRange(Context context){
        SBMinMaxRange fatNormalRange = new SBMinMaxRange(context, CURRENT_PREF_NAME);
        SBFatNormalRange res = new SBFatNormalRange();
        res.min = fatNormalRange.min;
        res.max = fatNormalRange.max;
        return res;
    }
}
