/*
 * Holds four int subscription flags (news, sport, food and general) and moves them between JSON,
 * the user profile preferences in SBBasePreferences, and this object.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.utils.SBJSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SBSubscription implements Serializable{
    public int news;
    public int sport;
    public int food;
    public int general;
    
    public SBSubscription() {
        this.news = 0;
        this.sport = 0;
        this.food = 0;
        this.general = 0;
    }
    
    /**
     * Reads each flag from preferences, using 0 when none has been stored.
     */
    public SBSubscription(Context a_context) {
        this.news = SBBasePreferences.getUserProfileSubscriptionsNews(a_context, 0);
        this.sport = SBBasePreferences.getUserProfileSubscriptionsSport(a_context, 0);
        this.food = SBBasePreferences.getUserProfileSubscriptionsFood(a_context, 0);
        this.general = SBBasePreferences.getUserProfileSubscriptionsGeneral(a_context, 0);
    }
    
    /**
     * Parses the four flags from a JSON object and writes them to preferences before returning
     * them. If the text is not a JSON object, all flags stay 0 and nothing is saved.
     */
    public static SBSubscription parseSubscription(Context a_context, String a_json) {
        SBSubscription sbSubscription = new SBSubscription();
        try {
            JSONObject jsonObject = new JSONObject(a_json);
            sbSubscription.news = SBJSONUtils.getInt(jsonObject, "news");
            sbSubscription.food = SBJSONUtils.getInt(jsonObject, "food");
            sbSubscription.sport = SBJSONUtils.getInt(jsonObject, "sport");
            sbSubscription.general = SBJSONUtils.getInt(jsonObject, "general");
            SBSubscription.doSaveToPreference(a_context, sbSubscription);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sbSubscription;
    }

    /**
     * Writes each flag through its own preference setter; nothing here touches the database.
     */
    public static void doSaveToPreference(Context a_context, SBSubscription a_sbSubscription) {
        SBBasePreferences.setUserProfileSubscriptionsNews(a_context, a_sbSubscription.news);
        SBBasePreferences.setUserProfileSubscriptionsFood(a_context, a_sbSubscription.food);
        SBBasePreferences.setUserProfileSubscriptionsSport(a_context, a_sbSubscription.sport);
        SBBasePreferences.setUserProfileSubscriptionsGeneral(a_context, a_sbSubscription.general);
    }
}
