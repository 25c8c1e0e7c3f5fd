/*
 * Loads the user's questionnaire answers from SBBasePreferences into public fields: body
 * measurements plus diet, lifestyle and health answers. The constructor calls initField once, and
 * initField can be called again on the same object to reload every field from storage. Nothing
 * here writes back. Each getter gets 0, "" or null as the fallback for a key that was never saved.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

import com.evrenor.evrenor.bases.SBBasePreferences;

import java.util.ArrayList;

public class SBUserProfileInterview {

    /**
     * Each body measure is kept as three floats, cm, ft and in, each read on its own. Nothing here
     * converts between them, so the sets agree only if they were saved in step.
     */
    public float neck_size_cm;
    public float bust_size_cm;
    public float waist_size_cm;
    public float hips_size_cm;
    public float biceps_size_cm;

    public float neck_size_ft;
    public float bust_size_ft;
    public float waist_size_ft;
    public float hips_size_ft;
    public float biceps_size_ft;

    public float neck_size_in;
    public float bust_size_in;
    public float waist_size_in;
    public float hips_size_in;
    public float biceps_size_in;

    /**
     * Answer fields from here are ints with a 0 fallback, so an unanswered question reads the same
     * as an answer saved as 0.
     */
    public int exercises;
    public int fitness;
    public int day_eat;
    public int breakfast;
    public int cook;
    public int public_eat;
    public int vegetarian;
    /**
     * Null when no week-day list was saved, because initField passes null as the fallback; check
     * before iterating.
     */
    public ArrayList<Integer> workout_week_days;
    /**
     * Read through the same getter SBUserProfile uses for its program_start_date, so both objects
     * show one stored value.
     */
    public double program_start_date;
    public int sport;
    /**
     * The product fields are single strings with an "" fallback and are not split or parsed here.
     */
    public String favorite_products;
    public String no_favorite_products;
    public String allergy_products;
    public int average_sleep_hours;
    public int alcohol;
    public int smoking;
    public int time_togo_sleep;
    public int working_mode;
    public int presence_diseases;
    public int diseases;
    public String other_diseases;
    public int pregnant;
    public int feed_baby_breasted;


    /**
     * Loads everything at construction, so a new instance mirrors current storage.
     */
    public SBUserProfileInterview(Context context) {
        initField(context);
    }

    /**
     * Reassigns every field from storage on each call, overwriting in-memory edits that were not
     * saved elsewhere.
     */
    public void initField(Context context) {
        this.neck_size_cm = SBBasePreferences.getUserProfileInterviewNeck_size_cm(context, 0);
        this.bust_size_cm = SBBasePreferences.getUserProfileInterviewBust_size_cm(context, 0);
        this.waist_size_cm = SBBasePreferences.getUserProfileInterviewWaist_size_cm(context, 0);
        this.hips_size_cm = SBBasePreferences.getUserProfileInterviewHips_size_cm(context, 0);
        this.biceps_size_cm = SBBasePreferences.getUserProfileInterviewBiceps_size_cm(context, 0);

        this.neck_size_ft = SBBasePreferences.getUserProfileInterviewNeck_size_ft(context, 0);
        this.bust_size_ft = SBBasePreferences.getUserProfileInterviewBust_size_ft(context, 0);
        this.waist_size_ft = SBBasePreferences.getUserProfileInterviewWaist_size_ft(context, 0);
        this.hips_size_ft = SBBasePreferences.getUserProfileInterviewHips_size_ft(context, 0);
        this.biceps_size_ft = SBBasePreferences.getUserProfileInterviewBiceps_size_ft(context, 0);

        this.neck_size_in = SBBasePreferences.getUserProfileInterviewNeck_size_in(context, 0);
        this.bust_size_in = SBBasePreferences.getUserProfileInterviewBust_size_in(context, 0);
        this.waist_size_in = SBBasePreferences.getUserProfileInterviewWaist_size_in(context, 0);
        this.hips_size_in = SBBasePreferences.getUserProfileInterviewHips_size_in(context, 0);
        this.biceps_size_in = SBBasePreferences.getUserProfileInterviewBiceps_size_in(context, 0);

        this.exercises = SBBasePreferences.getUserProfileInterviewExercises(context, 0);
        this.fitness = SBBasePreferences.getUserProfileInterviewFitness(context, 0);
        this.day_eat = SBBasePreferences.getUserProfileInterviewDay_eat(context, 0);
        this.breakfast = SBBasePreferences.getUserProfileInterviewBreakfast(context, 0);
        this.cook = SBBasePreferences.getUserProfileInterviewCook(context, 0);
        this.public_eat = SBBasePreferences.getUserProfileInterviewPublic_eat(context, 0);
        this.vegetarian = SBBasePreferences.getUserProfileInterviewVegetarian(context, 0);
        this.workout_week_days = SBBasePreferences.getUserProfileInterviewWorkout_week_days(context, null);
        this.program_start_date = SBBasePreferences.getUserProfileInterviewProgram_start_date(context, 0);
        this.sport = SBBasePreferences.getUserProfileInterviewSport(context, 0);
        this.favorite_products = SBBasePreferences.getUserProfileInterviewFavorite_products(context, "");
        this.no_favorite_products = SBBasePreferences.getUserProfileInterviewNo_favorite_products(context, "");
        this.allergy_products = SBBasePreferences.getUserProfileInterviewAllergy_products(context, "");
        this.average_sleep_hours = SBBasePreferences.getUserProfileInterviewAverage_sleep_hours(context, 0);
        this.alcohol = SBBasePreferences.getUserProfileInterviewAlcohol(context, 0);
        this.smoking = SBBasePreferences.getUserProfileInterviewSmoking(context, 0);
        this.time_togo_sleep = SBBasePreferences.getUserProfileInterviewTime_togo_sleep(context, 0);
        this.working_mode = SBBasePreferences.getUserProfileInterviewWorking_mode(context, 0);
        this.presence_diseases = SBBasePreferences.getUserProfileInterviewPresence_diseases(context, 0);
        this.diseases = SBBasePreferences.getUserProfileInterviewDiseases(context, 0);
        this.other_diseases = SBBasePreferences.getUserProfileInterviewOther_diseases(context, "");
        this.pregnant = SBBasePreferences.getUserProfileInterviewPregnant(context, 0);
        this.feed_baby_breasted = SBBasePreferences.getUserProfileInterviewFeed_baby_breasted(context, 0);

    }


}
