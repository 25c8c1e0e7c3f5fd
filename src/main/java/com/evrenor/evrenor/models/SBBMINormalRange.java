/*
 * Ties SBMinMaxRange to the fixed preference name BMI_NORMAL_RANGE, so the normal BMI range can be
 * parsed and read back as its own type. Each path builds an SBMinMaxRange with that name and
 * copies min and max into a new SBBMINormalRange.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

public class SBBMINormalRange extends SBMinMaxRange{
    private static final String      CURRENT_PREF_NAME = "BMI_NORMAL_RANGE";


    public SBBMINormalRange(){
        super.min = 0;
        super.max = 0;
    }

    /**
     * Loads the saved range through getBMINormalRange and copies its two bounds.
     */
    public SBBMINormalRange(Context context){
        SBBMINormalRange sbbmiNormalRange = getBMINormalRange(context);
        super.min = sbbmiNormalRange.min;
        super.max = sbbmiNormalRange.max;
    }

    public static SBBMINormalRange parseBMINormalRange(Context context, String response){
        SBMinMaxRange sbMinMaxRange = SBMinMaxRange.parseMinMaxRange(context, response, CURRENT_PREF_NAME);
        SBBMINormalRange res = new SBBMINormalRange();
        res.min = sbMinMaxRange.min;
        res.max = sbMinMaxRange.max;
        return res;
    }

    public static SBBMINormalRange getBMINormalRange(Context context){
        SBMinMaxRange sbMinMaxRange = new SBMinMaxRange(context, CURRENT_PREF_NAME);
        SBBMINormalRange sbbmiNormalRange = new SBBMINormalRange();
        sbbmiNormalRange.min = sbMinMaxRange.min;
        sbbmiNormalRange.max = sbMinMaxRange.max;
        return sbbmiNormalRange;
    }
}
