/*
 * Holds a min/max range that SBMinMaxRange parses and stores under the preference name in
 * CURRENT_PREF_NAME. This class only copies min and max into its own type.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

public class SBWaterPerKG extends SBMinMaxRange {

    private final static String CURRENT_PREF_NAME = "BMI_NORMAL_RANGE";

    public SBWaterPerKG() {
        this.min = 0;
        this.max = 0;
    }

    /**
     * Builds a temporary through getWaterPerKG and copies its bounds, so a new instance reflects
     * the stored range.
     */
    public SBWaterPerKG(Context context) {
        SBWaterPerKG sbWaterPerKG = getWaterPerKG(context);
        this.min = sbWaterPerKG.min;
        this.max = sbWaterPerKG.max;
    }


    public static SBWaterPerKG parseWaterPerKG(Context context, String response) {
        SBMinMaxRange sbMinMaxRange = SBMinMaxRange.parseMinMaxRange(context, response, CURRENT_PREF_NAME);
        SBWaterPerKG res = new SBWaterPerKG();
        res.min = sbMinMaxRange.min;
        res.max = sbMinMaxRange.max;
        return res;
    }

    public static SBWaterPerKG getWaterPerKG(Context context) {
        SBMinMaxRange sbMinMaxRange = new SBMinMaxRange(context, CURRENT_PREF_NAME);
        SBWaterPerKG sbWaterPerKG = new SBWaterPerKG();
        sbWaterPerKG.min = sbMinMaxRange.min;
        sbWaterPerKG.max = sbMinMaxRange.max;
        return sbWaterPerKG;
    }
}
