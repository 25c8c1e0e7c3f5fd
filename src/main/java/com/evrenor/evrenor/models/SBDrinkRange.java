/*
 * A min/max range kept by SBMinMaxRange under the name DRINK_RANGE; parseDrinkRange and
 * getDrinkRange pass that same name, and each copies min and max into a new SBDrinkRange.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

public class SBDrinkRange extends SBMinMaxRange{

    private static final String CURRENT_PREF_NAME = "DRINK_RANGE";


    public SBDrinkRange(){
        min = 0;
        max = 0;
    }


    public SBDrinkRange(Context context){
        SBDrinkRange range = SBDrinkRange.getDrinkRange(context);
        this.min = range.min;
        this.max = range.max;
    }


    public static SBDrinkRange parseDrinkRange(Context context, String stringResult) {
        SBMinMaxRange result = SBMinMaxRange.parseMinMaxRange(context, stringResult, CURRENT_PREF_NAME);
        SBDrinkRange range = new SBDrinkRange();
        range.min = result.min;
        range.max = result.max;

        return range;
    }


    public static SBDrinkRange getDrinkRange(Context context){
        SBMinMaxRange minMax = new SBMinMaxRange(context, CURRENT_PREF_NAME);
        SBDrinkRange range = new SBDrinkRange();
        range.min = minMax.min;
        range.max = minMax.max;

        return range;
    }

}
