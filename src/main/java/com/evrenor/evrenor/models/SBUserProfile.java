/*
 * Holds the signed-in user's account and program profile and moves it between a server JSON
 * response, shared preferences reached through SBBasePreferences, and this in-memory object.
 * parseUserData fills a fresh instance from JSON and passes the nested training days, trackers and
 * subscriptions to their own parse helpers. It then calls doSaveToPreference to store the flat
 * fields. The Context constructor later rebuilds the same profile from storage. Timestamps and the
 * birthday are kept as doubles and passed to the preference setters and getters in that form.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.utils.SBImageUtils;
import com.evrenor.evrenor.utils.SBJSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SBUserProfile {

    public String first_name;
    public String last_name;
    public String role;
    public String avatar;
    public String email;
    public String phone;
    public double created;
    public double birthday;
    public int gender;
    public String lang;
    public String country;

    public int bmi;
    public int fat;
    public int days_to_goal;
    public int has_sport;
    public int trainings_per_week;
    /**
     * training_days, trackers and subscriptions stay null after the no-arg constructor, and after
     * parseUserData when the response lacks that key, so callers need a null check.
     */
    public SBTrainingDays[] training_days;
    public double program_start_date;
    public String program_meal_plan;
    public String program_fitness_plan;
    public SBTracker[] trackers;
    public SBSubscription subscriptions;
    public double health_sync_timestamp;

    /**
     * Starts strings empty, numbers at zero and the three nested fields null. parseUserData
     * returns these values for any field its JSON step never reaches.
     */
    public SBUserProfile() {
        this.first_name = "";
        this.last_name = "";
        this.role = "";
        this.avatar = "";
        this.email = "";
        this.phone = "";
        this.created = 0;
        this.birthday = 0;
        this.gender = 0;
        this.lang = "";
        this.country = "";

        this.bmi = 0;
        this.fat = 0;
        this.days_to_goal = 0;
        this.has_sport = 0;
        this.trainings_per_week = 0;
        this.training_days = null;
        this.program_start_date = 0;
        this.program_meal_plan = "";
        this.program_fitness_plan = "";
        this.trackers = null;
        this.subscriptions = null;
        this.health_sync_timestamp = 0;

    }

    /**
     * Rebuilds the profile from storage, passing "" or 0 as the fallback for each key that was
     * never saved. The nested arrays are read with the same 0 argument that parseUserData uses
     * when it writes them.
     */
    public SBUserProfile(Context context) {
        this.first_name = SBBasePreferences.getUserAuthFirstName(context, "");
        this.last_name = SBBasePreferences.getUserAuthLastName(context, "");
        this.role = SBBasePreferences.getUserProfileRole(context, "");
        this.avatar = SBBasePreferences.getUserProfileAvatar(context, "");
        this.email = SBBasePreferences.getUserAuthEmail(context, "");
        this.phone = SBBasePreferences.getUserAuthPhone(context, "");
        this.created = SBBasePreferences.getUserProfileCREATED(context, 0);
        this.birthday = SBBasePreferences.getUserAuthBirthday(context, 0);
        this.gender = SBBasePreferences.getUserAuthGender(context, 0);
        this.lang = SBBasePreferences.getUserAuthLanguage(context, "");
        this.country = SBBasePreferences.getUserAuthCountry(context, "");

        this.bmi = SBBasePreferences.getUserProfileBMI(context, 0);
        this.fat = SBBasePreferences.getUserProfileFat(context, 0);
        this.days_to_goal = SBBasePreferences.getUserProfileDaysToGoal(context, 0);
        this.has_sport = SBBasePreferences.getUserProfileHasSport(context, 0);
        this.trainings_per_week = SBBasePreferences.getUserProfileTrainingPerWeek(context, 0);
        this.training_days = SBTrainingDays.getTrainingDays(context, 0);
        this.program_start_date = SBBasePreferences.getUserProfileInterviewProgram_start_date(context, 0);
        this.program_meal_plan = SBBasePreferences.getUserProfileProgramMealPlan(context, "");
        this.program_fitness_plan = SBBasePreferences.getUserProfileProgramFitnessPlan(context, "");
        this.trackers = SBTracker.getTracker(context, 0);
        // Always non-null here, unlike after the no-arg constructor or a parseUserData call whose
        // response has no "subscriptions" object.
        this.subscriptions = new SBSubscription(context) {};
        this.health_sync_timestamp = SBBasePreferences.getUserProfileHealthSyncTimestamp(context, 0);

    }

    /**
     * Fills result field by field from the response; the JSON key "language" maps to lang. If a
     * JSONException escapes, the catch prints it and returns result with the fields assigned so
     * far and defaults for the rest. doSaveToPreference is then skipped.
     */
    public static SBUserProfile parseUserData(Context context, String response) {
        SBUserProfile result = new SBUserProfile();

        try {
            JSONObject js = new JSONObject(response);

            // The raw avatar string passes through SBImageUtils.getFileNameFromUrl, so avatar
            // holds that helper's output, not the JSON value as sent.
            result.avatar = SBImageUtils.getFileNameFromUrl(SBJSONUtils.getString(js, "avatar"));
            result.birthday = SBJSONUtils.getDouble(js, "birthday");
            result.bmi = SBJSONUtils.getInt(js, "bmi");
            result.country = SBJSONUtils.getString(js, "country");
            result.created = SBJSONUtils.getDouble(js, "created");
            result.days_to_goal = SBJSONUtils.getInt(js, "days_to_goal");
            result.email = SBJSONUtils.getString(js, "email");
            result.fat = SBJSONUtils.getInt(js, "fat");
            result.first_name = SBJSONUtils.getString(js, "first_name");
            result.gender = SBJSONUtils.getInt(js, "gender");
            result.has_sport = SBJSONUtils.getInt(js, "has_sport");
            result.health_sync_timestamp = SBJSONUtils.getDouble(js, "health_sync_timestamp");
            result.last_name = SBJSONUtils.getString(js, "last_name");
            result.lang = SBJSONUtils.getString(js, "language");
            result.phone = SBJSONUtils.getString(js, "phone");
            result.program_fitness_plan = SBJSONUtils.getString(js, "program_fitness_plan");
            result.program_start_date = SBJSONUtils.getDouble(js, "program_start_date");
            result.trainings_per_week = SBJSONUtils.getInt(js, "trainings_per_week");
            result.role = SBJSONUtils.getString(js, "role");
            result.program_meal_plan = SBJSONUtils.getString(js, "program_meal_plan");
            JSONArray jsArr = SBJSONUtils.getJSONArray(js, "training_days");
            // The array text goes to SBTrainingDays, and the list is read back with
            // getTrainingDays(context, 0) instead of using a return value. With no "training_days"
            // key, nothing is passed on and the field stays null.
            if (jsArr != null) {
                SBTrainingDays.parseTrainingDaysArray(context, 0, jsArr.toString());
                result.training_days = SBTrainingDays.getTrainingDays(context, 0);
            }
            jsArr = SBJSONUtils.getJSONArray(js, "trackers");
            // Trackers follow the same order: parse the array text, then read back with
            // getTracker(context, 0).
            if (jsArr != null) {
                SBTracker.parseTrackerArray(context, 0, jsArr.toString());
                result.trackers = SBTracker.getTracker(context, 0);
            }
            JSONObject jsObj = SBJSONUtils.getJSONObject(js, "subscriptions");
            // Subscriptions are parsed from the object text, then rebuilt through a new
            // SBSubscription(context).
            if (jsObj != null) {
                SBSubscription.parseSubscription(context,jsObj.toString());
                result.subscriptions = new SBSubscription(context) {};
            }
            // Runs last, after every field is set, so a JSON failure earlier in the method never
            // reaches this write.
            doSaveToPreference(context, result);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes only the scalar fields. Changes an instance makes to training_days, trackers or
     * subscriptions are not stored by this call.
     */
    public static void doSaveToPreference(Context context, SBUserProfile sbUserProfile) {
        SBBasePreferences.setUserAuthFirstName(context, sbUserProfile.first_name);
        SBBasePreferences.setUserAuthLastName(context, sbUserProfile.last_name);
        SBBasePreferences.setUserAuthEMAIL(context, sbUserProfile.email);
        SBBasePreferences.setUserProfileRole(context, sbUserProfile.role);
        SBBasePreferences.setUserProfileAvatar(context, sbUserProfile.avatar);
        SBBasePreferences.setUserAuthPhone(context, sbUserProfile.phone);
        SBBasePreferences.setUserProfileCREATED(context, sbUserProfile.created);

        SBBasePreferences.setUserAuthBirthday(context, sbUserProfile.birthday);
        SBBasePreferences.setUserAuthGender(context, sbUserProfile.gender);
        SBBasePreferences.setUserAuthLanguage(context, sbUserProfile.lang);
        SBBasePreferences.setUserAuthCountry(context, sbUserProfile.country);

        SBBasePreferences.setUserProfileBMI(context, sbUserProfile.bmi);
        SBBasePreferences.setUserProfileFat(context, sbUserProfile.fat);
        SBBasePreferences.setUserProfileDaysToGoal(context, sbUserProfile.days_to_goal);
        SBBasePreferences.setUserProfileHasSport(context, sbUserProfile.has_sport);
        SBBasePreferences.setUserProfileTrainingPerWeek(context, sbUserProfile.trainings_per_week);
        // Uses the setter whose getter SBUserProfileInterview also reads, so both classes see one
        // stored program start date.
        SBBasePreferences.setUserProfileInterviewProgram_start_date(context, sbUserProfile.program_start_date);
        SBBasePreferences.setUserProfileProgramMealPlan(context, sbUserProfile.program_meal_plan);
        SBBasePreferences.setUserProfileProgramFitnessPlan(context, sbUserProfile.program_fitness_plan);
        SBBasePreferences.setUserProfileHealthSyncTimestamp(context, sbUserProfile.health_sync_timestamp);
    }

}
