/*
 * Keeps one min/max pair per type string in preferences through SBBasePreferences, under the keys
 * TYPE_MIN and TYPE_MAX built from the upper-cased type. parseMinMaxRange reads both values from a
 * JSON object and saves them; getMinMaxRange and the Context constructor read them back, giving
 * 0.0 for any key that was never saved.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.utils.SBJSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SBMinMaxRange implements Serializable {
    public double min;
    public double max;

    public SBMinMaxRange() {
        this.min = 0.0;
        this.max = 0.0;
    }

    public SBMinMaxRange(Context context, String type) {

        SBMinMaxRange sbMinMaxRanges = getMinMaxRange(context, type);

        this.min = sbMinMaxRanges.min;
        this.max = sbMinMaxRanges.max;
    }

    public static SBMinMaxRange parseMinMaxRange(Context context, String response, String type) {

        SBMinMaxRange result = new SBMinMaxRange();

        try {

            JSONObject js = new JSONObject(response);

            result.min = SBJSONUtils.getDouble(js, "min");
            result.max = SBJSONUtils.getDouble(js, "max");

            // Save to preference
            doSaveToPref(context, result, type.toUpperCase());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses type exactly as given, while getMinMaxRange upper-cases it, so a direct caller passing
     * "weight" writes weight_MIN, which getMinMaxRange("weight") never reads; parseMinMaxRange
     * upper-cases before calling.
     */
    public static void doSaveToPref(Context context, SBMinMaxRange sbMinMaxRange, String type) {
        SBBasePreferences.setUserDiaryExplanation(context, type.concat("_MIN"), sbMinMaxRange.min);
        SBBasePreferences.setUserDiaryExplanation(context, type.concat("_MAX"), sbMinMaxRange.max);
    }

    public static SBMinMaxRange getMinMaxRange(Context context, String type) {
        SBMinMaxRange sbMinMaxRange = new SBMinMaxRange();
        sbMinMaxRange.min = SBBasePreferences.getUserDiaryExplanation(context, type.toUpperCase().concat("_MIN"), 0.0);
        sbMinMaxRange.max = SBBasePreferences.getUserDiaryExplanation(context, type.toUpperCase().concat("_MAX"), 0.0);
        return sbMinMaxRange;
    }
}
