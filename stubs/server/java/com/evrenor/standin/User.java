/*
 * Part of the stand-in for the app's REST server (written from the app's callers): one user
 * account and everything the server keeps for it, in memory.
 */
package com.evrenor.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class User {
    int id;
    String email, password, firstName, lastName, phone = "", country = "", lang = "en", unitLength = "cm", unitMass = "kg", ip = "127.0.0.1";
    LocalDate birthday;
    int gender, height, weight, goalWeight, activityLevel, vegetarian, phoneCode;
    long created;
    byte[] avatar;
    String avatarName;
    JSONObject interview;
    List<Integer> trainingDays = new ArrayList<>();
    /** news, food, sport, general: 0 or 1. */
    Map<String, Integer> subscriptions = new LinkedHashMap<>();
    /** tracker name: {integration_timestamp, is_default, access_token, refresh_token, expires}. */
    Map<String, JSONObject> trackers = new LinkedHashMap<>();
    List<Measurement> measurements = new ArrayList<>();
    Map<LocalDate, Double> water = new HashMap<>();
    List<Eaten> eaten = new ArrayList<>();
    /** key day|exercise_day_id|exercise_id: the sets posted for that workout. */
    Map<String, JSONArray> workouts = new LinkedHashMap<>();

    static final class Measurement {
        int id;
        LocalDate day;
        int weight, neck, bust, waist, hips, biceps;
    }

    /** One logged product: meal 0 with sport = true is the sport-nutrition log. */
    static final class Eaten {
        LocalDate day;
        int meal, food;
        double qty;
        boolean sport;
    }
}
