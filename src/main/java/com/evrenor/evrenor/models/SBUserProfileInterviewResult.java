/*
 * Mirrors SBUserProfileInterview field for field but types every answer as a String, including the
 * measurements, week-day list and start date. With no constructor or methods, every field starts
 * null and is set directly by whoever fills it.
 */
package com.evrenor.evrenor.models;

public class SBUserProfileInterviewResult {

    public String neck_size_cm;
    public String bust_size_cm;
    public String waist_size_cm;
    public String hips_size_cm;
    public String biceps_size_cm;

    public String neck_size_ft;
    public String bust_size_ft;
    public String waist_size_ft;
    public String hips_size_ft;
    public String biceps_size_ft;

    public String neck_size_in;
    public String bust_size_in;
    public String waist_size_in;
    public String hips_size_in;
    public String biceps_size_in;

    public String exercises;
    public String fitness;
    public String day_eat;
    public String breakfast;
    public String cook;
    public String public_eat;
    public String vegetarian;
    /**
     * One String here, where SBUserProfileInterview holds an ArrayList of Integer.
     */
    public String workout_week_days;
    public String program_start_date;
    public String sport;
    public String favorite_products;
    public String no_favorite_products;
    public String allergy_products;
    public String average_sleep_hours;
    public String alcohol;
    public String smoking;
    public String time_togo_sleep;
    public String working_mode;
    public String presence_diseases;
    public String diseases;
    public String other_diseases;
    public String pregnant;
    public String feed_baby_breasted;

}
