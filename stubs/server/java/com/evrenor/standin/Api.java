/*
 * Part of the stand-in for the app's REST server (written from the app's callers: SBNetWork's
 * builders, the async tasks and the model parsers). Every endpoint the app calls, with its state
 * in memory. Success is HTTP 200 with JSON; errors are {"errors":{"<field>":"<message>"}}.
 */
package com.evrenor.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

final class Api {

    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final Map<String, String> errors;

        Fail(int code, String field, String message) {
            this(code, new LinkedHashMap<String, String>());
            errors.put(field, message);
        }

        Fail(int code, Map<String, String> errors) {
            super(errors.toString());
            this.code = code;
            this.errors = errors;
        }

        String body() {
            return o("errors", new JSONObject(errors)).toString();
        }
    }

    private static final String[] TRACKERS = {"fitbit", "pridarix"};
    private static final String[] SIZES = {"weight", "neck", "bust", "waist", "hips", "biceps"};
    private static final int[] SIZE_MIN = {30, 20, 50, 40, 50, 15};
    private static final int[] SIZE_MAX = {250, 70, 180, 180, 180, 70};
    private static final int[] PALETTE = {0x4CAF50, 0x2196F3, 0xFF9800, 0x9C27B0, 0xF44336, 0x009688, 0x795548, 0x3F51B5};

    private final JSONObject cat;
    private final Map<String, User> byEmail = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final List<JSONObject> customFoods = new ArrayList<>();
    private final Map<String, String> authCodes = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1, nextMeasurementId = 1, nextFoodId = 1001, nextAvatar = 1;

    Api(JSONObject catalog) {
        cat = catalog;
    }

    // ---- routing ----

    synchronized Object handle(StandInServer.Req r) throws Fail {
        String p = r.path, m = r.method;
        if (p.equals("/oauth2/token")) return oauthToken(r);
        if (m.equals("POST") && p.equals("/api/user/auth")) return login(r.json());
        if (m.equals("POST") && p.equals("/api/user/reset-password")) return resetPassword(r.json());
        if (m.equals("POST") && p.equals("/api/user/register")) return register(r.json(), r.remote);
        if (!p.startsWith("/api/")) throw new Fail(404, "path", "Unknown address " + p);
        User u = byToken.get(r.token);
        if (u == null) throw new Fail(401, "auth", "Your session has ended. Please sign in again.");
        LocalDate day = day(r.q("date"));
        switch (m + " " + p) {
            case "GET /api/user": return userJson(u, r.token);
            case "PUT /api/user/password": return changePassword(u, r.json());
            case "GET /api/user/profile": return profile(u);
            case "PUT /api/user/profile": return updateProfile(u, r.json());
            case "GET /api/user/avatar": return o("avatar", img(u.avatarName == null ? "avatar_placeholder" : u.avatarName));
            case "POST /api/user/avatar": return uploadAvatar(u, r);
            case "GET /api/user/interview": return u.interview;
            case "PUT /api/user/interview": return updateInterview(u, r.json());
            case "PUT /api/user/sport": return setTrainingDays(u, r.json().optJSONArray("workout_week_days"));
            case "POST /api/user/subscribe": return subscribe(u, r.json());
            case "GET /api/dashboard": return dashboard(u, day);
            case "GET /api/calendar": return calendar(u, day);
            case "GET /api/water": return o("amount", water(u, day));
            case "POST /api/water": return postWater(u, r.json());
            case "GET /api/food/diary": return foodDiary(u, day);
            case "GET /api/food/explanation": return explanation(u);
            case "GET /api/food/mealplan": return mealPlan(u, day);
            case "GET /api/food/types": return foodTypes(u, intQ(r, "meal_id"), day);
            case "GET /api/food/products": return foodProducts(u, intQ(r, "meal_id"), intQ(r, "food_type_id"), day);
            case "GET /api/food/search": return foodSearch(u, r.q("query"), intQ(r, "limit"), false);
            case "POST /api/food/product": return addFood(u, r.json(), false);
            case "POST /api/food/eaten": return logEaten(u, r.json(), false);
            case "GET /api/sport/courses": return courses(u, day);
            case "GET /api/sport/exercises": return exercises(u, day, intQ(r, "type"));
            case "GET /api/sport/search": return sportSearch(r);
            case "POST /api/sport/workout": return addWorkout(u, r.json());
            case "GET /api/sportfood/products": return sportFoodProducts(u, day);
            case "GET /api/sportfood/search": return foodSearch(u, r.q("query"), intQ(r, "limit"), true);
            case "POST /api/sportfood/product": return addFood(u, r.json(), true);
            case "POST /api/sportfood/eaten": return logEaten(u, r.json(), true);
            case "GET /api/articles": return articles(r.q("type"), intQ(r, "offset"), intQ(r, "limit"));
            case "GET /api/ebooks": return page(cat.optJSONArray("ebooks"), intQ(r, "offset"), intQ(r, "limit"), this::bookJson);
            case "GET /api/recipes": return page(cat.optJSONArray("recipes"), intQ(r, "offset"), intQ(r, "limit"), this::recipeJson);
            case "GET /api/measurements": return measurements(u);
            case "GET /api/measurement": return measurementJson(current(u, true));
            case "POST /api/measurement":
            case "PUT /api/measurement": return saveMeasurement(u, r.json());
            case "GET /api/tracker/statistics": return statistics(u, r);
            case "POST /api/tracker/integrate": return integrate(u, r.json());
            case "POST /api/tracker/disconnect": return disconnect(u, r.json());
            default: break;
        }
        if (m.equals("GET")) {
            String[] parts = p.split("/");
            if (parts.length == 4) {
                int id = toInt(parts[3]);
                switch (parts[2]) {
                    case "articles": return articleJson(byId(cat.optJSONArray("articles"), id, "article"));
                    case "ebooks": return bookJson(byId(cat.optJSONArray("ebooks"), id, "ebook"));
                    case "recipes": return recipeJson(byId(cat.optJSONArray("recipes"), id, "recipe"));
                    case "measurement":
                        for (User.Measurement ms : u.measurements) if (ms.id == id) return measurementJson(ms);
                        throw new Fail(404, "measurement", "No such measurement.");
                    default: break;
                }
            }
        }
        throw new Fail(404, "path", "Unknown address " + m + " " + p);
    }

    // ---- accounts ----

    private JSONObject login(JSONObject b) throws Fail {
        User u = byEmail.get(str(b, "login").toLowerCase());
        if (u == null || !u.password.equals(str(b, "password")))
            throw new Fail(401, "login", "The e-mail or the password is wrong.");
        return userJson(u, newToken(u));
    }

    private JSONObject resetPassword(JSONObject b) throws Fail {
        String email = str(b, "email").toLowerCase();
        if (!byEmail.containsKey(email)) throw new Fail(400, "email", "No account uses this e-mail address.");
        return o("email", email, "message", "A link to choose a new password was sent to " + email + ".");
    }

    private JSONObject register(JSONObject b, String ip) throws Fail {
        Map<String, String> err = new LinkedHashMap<>();
        String email = str(b, "email").toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) err.put("email", "Please enter a valid e-mail address.");
        else if (byEmail.containsKey(email)) err.put("email", "This e-mail address is already registered.");
        if (str(b, "password").length() < 6) err.put("password", "The password needs at least 6 characters.");
        if (str(b, "first_name").isEmpty()) err.put("first_name", "Please enter your first name.");
        LocalDate birthday = null;
        try {
            birthday = LocalDate.parse(str(b, "birthday"));
        } catch (Exception e) {
            err.put("birthday", "Please enter your date of birth.");
        }
        if (b.optInt("height") <= 0) err.put("height", "Please enter your height.");
        if (b.optInt("weight") <= 0) err.put("weight", "Please enter your weight.");
        if (!err.isEmpty()) throw new Fail(400, err);

        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.password = str(b, "password");
        u.firstName = str(b, "first_name");
        u.lastName = str(b, "last_name");
        u.phone = str(b, "phone");
        u.phoneCode = b.optInt("phone_code");
        u.birthday = birthday;
        u.gender = b.optInt("gender") == 1 ? 1 : 0;
        u.lang = str(b, "lang").isEmpty() ? "en" : str(b, "lang");
        u.country = str(b, "country");
        u.height = b.optInt("height");
        u.weight = b.optInt("weight");
        u.goalWeight = b.optInt("goal_weight") > 0 ? b.optInt("goal_weight") : u.weight;
        u.activityLevel = b.optInt("activity_level");
        u.vegetarian = b.optInt("vegetarian");
        u.unitLength = "in".equals(str(b, "unit_length")) ? "in" : "cm";
        u.unitMass = "lb".equals(str(b, "unit_mass")) ? "lb" : "kg";
        u.ip = ip;
        u.created = Instant.now().getEpochSecond();
        int sub = b.optInt("subscribe") > 0 ? 1 : 0;
        for (String k : new String[]{"news", "food", "sport", "general"}) u.subscriptions.put(k, sub);
        for (String t : TRACKERS) u.trackers.put(t, o("integration_timestamp", 0L, "is_default", false));
        u.trainingDays.add(1);
        u.trainingDays.add(3);
        u.trainingDays.add(5);
        u.interview = defaultInterview(u);
        byEmail.put(email, u);
        return userJson(u, newToken(u));
    }

    private String newToken(User u) {
        String t = hex(20);
        byToken.put(t, u);
        return t;
    }

    private JSONObject userJson(User u, String token) {
        return o("first_name", u.firstName, "last_name", u.lastName, "auth_token", token,
                "birthday", (double) secs(u.birthday), "country", u.country, "email", u.email, "gender", u.gender,
                "ip_address", u.ip, "ip_country_code", "", "language", u.lang, "phone", u.phone,
                "unit_mass", u.unitMass, "unit_length", u.unitLength, "id", u.id);
    }

    private JSONObject changePassword(User u, JSONObject b) throws Fail {
        String pw = str(b, "new_password");
        if (!u.password.equals(str(b, "old_password"))) throw new Fail(400, "old_password", "The current password is wrong.");
        if (pw.length() < 6) throw new Fail(400, "new_password", "The new password needs at least 6 characters.");
        if (!pw.equals(str(b, "re_new_password"))) throw new Fail(400, "re_new_password", "The new passwords do not match.");
        u.password = pw;
        byToken.values().removeIf(x -> x == u);
        return o("auth_token", newToken(u));
    }

    private JSONObject profile(User u) {
        JSONArray trackers = new JSONArray();
        for (String t : TRACKERS) {
            JSONObject s = u.trackers.get(t);
            trackers.put(o("tracker_id", t, "integration_timestamp", s.optLong("integration_timestamp"),
                    "is_default", s.optBoolean("is_default"),
                    "integration_link", StandInServer.SERVER_URL + "/oauth2/authorize?tracker=" + t));
        }
        double w = weight(u);
        StringBuilder plan = new StringBuilder();
        for (JSONObject c : list(cat.optJSONArray("courses"))) plan.append(plan.length() > 0 ? ", " : "").append(c.optString("name"));
        return o("avatar", img(u.avatarName == null ? "avatar_placeholder" : u.avatarName), "birthday", (double) secs(u.birthday),
                "bmi", Math.round(bmi(u)), "country", u.country, "created", (double) u.created,
                "days_to_goal", (int) Math.round(Math.abs(w - u.goalWeight) * 14), "email", u.email, "fat", Math.round(fat(u)),
                "first_name", u.firstName, "gender", u.gender, "has_sport", u.trainingDays.isEmpty() ? 0 : 1,
                "health_sync_timestamp", (double) healthSync(u), "last_name", u.lastName, "language", u.lang, "phone", u.phone,
                "program_fitness_plan", plan.toString(), "program_start_date", (double) u.created,
                "trainings_per_week", u.trainingDays.size(), "role", "user", "program_meal_plan", "Balanced",
                "training_days", trainingDays(u), "trackers", trackers, "subscriptions", new JSONObject(u.subscriptions));
    }

    private JSONObject updateProfile(User u, JSONObject b) throws Fail {
        String email = str(b, "email").toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Fail(400, "email", "Please enter a valid e-mail address.");
        User other = byEmail.get(email);
        if (other != null && other != u) throw new Fail(400, "email", "This e-mail address is already registered.");
        byEmail.remove(u.email);
        u.email = email;
        byEmail.put(email, u);
        u.phone = str(b, "phone");
        return profile(u);
    }

    private JSONObject uploadAvatar(User u, StandInServer.Req r) throws Fail {
        if (r.body.length == 0) throw new Fail(400, "avatar", "No picture was sent.");
        if (r.body.length < 8 || (r.body[0] & 0xff) != 0x89 || r.body[1] != 'P' || r.body[2] != 'N' || r.body[3] != 'G')
            throw new Fail(400, "avatar", "The picture must be a PNG image.");
        u.avatar = r.body;
        u.avatarName = "avatar_" + u.id + "_" + nextAvatar++;
        return o("avatar", img(u.avatarName));
    }

    private JSONObject defaultInterview(User u) {
        JSONObject js = new JSONObject();
        try {
            for (String part : new String[]{"neck", "bust", "waist", "hips", "biceps"})
                for (String unit : new String[]{"cm", "ft", "in"}) js.put(part + "_size_" + unit, 0.0);
            for (String k : new String[]{"exercises", "fitness", "day_eat", "breakfast", "cook", "public_eat", "vegetarian", "sport",
                    "average_sleep_hours", "alcohol", "smoking", "time_togo_sleep", "working_mode", "presence_diseases", "diseases",
                    "pregnant", "feed_baby_breasted"}) js.put(k, 0);
            js.put("vegetarian", u.vegetarian);
            js.put("program_start_date", (double) u.created);
            for (String k : new String[]{"favorite_products", "no_favorite_products", "allergy_products", "other_diseases"}) js.put(k, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return js;
    }

    private JSONObject updateInterview(User u, JSONObject b) throws Fail {
        JSONObject js = u.interview;
        try {
            for (String k : new ArrayList<>(keys(js))) {
                if (!b.has(k) || b.isNull(k)) continue;
                Object old = js.get(k);
                if (old instanceof String) js.put(k, b.optString(k));
                else if (old instanceof Integer) js.put(k, b.optInt(k));
                else js.put(k, b.optDouble(k, 0));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (b.optJSONArray("workout_week_days") != null) setTrainingDays(u, b.optJSONArray("workout_week_days"));
        return js;
    }

    private JSONObject setTrainingDays(User u, JSONArray days) throws Fail {
        TreeSet<Integer> set = new TreeSet<>();
        for (int i = 0; days != null && i < days.length(); i++) {
            int d = days.optInt(i, -1);
            if (d < 1 || d > 7) throw new Fail(400, "workout_week_days", "Training days are numbered 1 (Monday) to 7 (Sunday).");
            set.add(d);
        }
        u.trainingDays = new ArrayList<>(set);
        JSONObject res = o("training_days", trainingDays(u));
        if (set.isEmpty()) put(res, "warning", "No training day is chosen, so no workouts will be planned.");
        return res;
    }

    private JSONObject subscribe(User u, JSONObject b) {
        u.subscriptions.put("news", bool(b, "subscribe") ? 1 : 0);
        u.subscriptions.put("sport", bool(b, "subscribe_sport") ? 1 : 0);
        u.subscriptions.put("food", bool(b, "subscribe_food") ? 1 : 0);
        u.subscriptions.put("general", bool(b, "subscribe_general") ? 1 : 0);
        return o("subscriptions", new JSONObject(u.subscriptions));
    }

    // ---- measurements ----

    private JSONArray measurements(User u) {
        JSONArray a = new JSONArray();
        for (User.Measurement m : u.measurements) a.put(measurementJson(m));
        return a;
    }

    private User.Measurement current(User u, boolean required) throws Fail {
        if (u.measurements.isEmpty()) {
            if (required) throw new Fail(404, "measurement", "No measurement yet.");
            return null;
        }
        return u.measurements.get(u.measurements.size() - 1);
    }

    /** POST and PUT both save today's measurement: the one of today is edited, else a new one is added. */
    private JSONObject saveMeasurement(User u, JSONObject b) throws Fail {
        Map<String, String> err = new LinkedHashMap<>();
        int[] v = new int[SIZES.length];
        for (int i = 0; i < SIZES.length; i++) {
            v[i] = (int) b.optDouble(SIZES[i], 0);
            if (v[i] < 0 || v[i] > SIZE_MAX[i]) err.put(SIZES[i], "The " + SIZES[i] + " must be between 0 and " + SIZE_MAX[i] + ".");
        }
        if (!err.isEmpty()) throw new Fail(400, err);
        LocalDate today = LocalDate.now();
        User.Measurement m = current(u, false);
        if (m == null || !m.day.equals(today)) {
            m = new User.Measurement();
            m.id = nextMeasurementId++;
            m.day = today;
            u.measurements.add(m);
        }
        m.weight = v[0];
        m.neck = v[1];
        m.bust = v[2];
        m.waist = v[3];
        m.hips = v[4];
        m.biceps = v[5];
        return measurementJson(m);
    }

    private JSONObject measurementJson(User.Measurement m) {
        JSONObject min = new JSONObject(), max = new JSONObject();
        for (int i = 0; i < SIZES.length; i++) {
            put(min, SIZES[i], SIZE_MIN[i]);
            put(max, SIZES[i], SIZE_MAX[i]);
        }
        return o("id", m.id, "weight", m.weight, "neck", m.neck, "bust", m.bust, "waist", m.waist, "hips", m.hips,
                "biceps", m.biceps, "date", m.day.toString(), "media", new JSONArray(), "min", min, "max", max);
    }

    // ---- dashboard, calendar, water, explanation ----

    private JSONObject dashboard(User u, LocalDate day) throws Fail {
        JSONArray workout = new JSONArray();
        for (JSONObject c : coursesOn(u, day)) workout.put(o("id", c.optInt("id"), "name", c.optString("name"), "time", (int) courseMinutes(u, c, day)));
        // A free activity the user added that day, with its minutes (the dashboard shows one).
        Object custom = "";
        for (JSONObject a : list(cat.optJSONArray("activities"))) {
            JSONArray sets = u.workouts.get(workoutKey(day, -1, a.optInt("id")));
            if (sets != null) custom = o("exercise", o("id", a.optInt("id"), "name", a.optString("name")), "workout", o("time", minutes(a, sets)));
        }
        double eaten = nutrients(u, day, -1, false)[0], burned = burnedOn(u, day);
        int planIn = (int) dailyCalories(), planOut = (int) burnGoal(u, day);
        JSONArray calories = new JSONArray();
        calories.put(o("planned", planIn, "value", (int) Math.round(eaten), "percent", percent(eaten, planIn), "is_fitness", false));
        calories.put(o("planned", planOut, "value", (int) Math.round(burned), "percent", percent(burned, planOut), "is_fitness", true));
        User.Measurement last = current(u, false);
        return o("meal_plan", dashboardMeal(u, day), "workout", workout, "training_days", trainingDays(u),
                "custom_activity", custom,
                "water", o("planned", waterGoal(u), "value", (int) water(u, day)), "calories", calories,
                "tracker", o("steps", steps(u, day), "distance", distance(u, day), "sleep", sleep(day),
                        "weight_to_go", weight(u) - u.goalWeight),
                "health_sync_timestamp", (double) healthSync(u),
                "last_measurement_date", last == null ? "" : last.day.toString(),
                "next_measurement_timestamp", last == null ? 0L : secs(last.day) + 7 * 86400L);
    }

    /** The plan's next product: the first of the meal that has started last (or the first meal of the day). */
    private JSONObject dashboardMeal(User u, LocalDate day) {
        List<JSONObject> meals = list(cat.optJSONArray("meals"));
        JSONObject meal = meals.get(0);
        for (JSONObject m : meals) if (!LocalTime.parse(m.optString("start")).isAfter(LocalTime.now())) meal = m;
        for (JSONObject item : list(planFor(day).optJSONArray(meal.optString("id")))) {
            JSONObject f = food(u, item.optInt("food_id"));
            if (f == null) continue;
            int amount = item.optInt("amount");
            return o("type_id", f.optInt("type_id"), "id", f.optInt("id"), "name", f.optString("name"),
                    "info", amount + " " + f.optString("unit") + ", " + Math.round(kcal(f, amount)) + " kCal",
                    "is_eaten", eatenQty(u, day, meal.optInt("id"), f.optInt("id"), false) > 0, "qty", amount,
                    "recipe_id", item.optInt("recipe_id", -1), "meal_id", meal.optInt("id"), "meal_name", meal.optString("name"),
                    "meal_start", meal.optString("start"), "meal_end", meal.optString("end"));
        }
        return o("meal_id", meal.optInt("id"), "meal_name", "", "is_eaten", false);
    }

    private JSONObject calendar(User u, LocalDate day) {
        boolean food = false, training = false, measured = false;
        for (User.Eaten e : u.eaten) food |= e.day.equals(day);
        for (String k : u.workouts.keySet()) training |= k.startsWith(day + "|");
        for (User.Measurement m : u.measurements) measured |= m.day.equals(day);
        return o("date", (double) secs(day), "is_food", food, "is_training", training, "is_measurement", measured);
    }

    private double water(User u, LocalDate day) {
        Double v = u.water.get(day);
        return v == null ? 0 : v;
    }

    private JSONObject postWater(User u, JSONObject b) throws Fail {
        double amount = b.optDouble("amount", -1);
        if (amount < 0) throw new Fail(400, "amount", "The amount of water must be 0 or more.");
        LocalDate day = day(str(b, "date"));
        u.water.put(day, amount);
        return o("amount", amount);
    }

    private JSONObject explanation(User u) {
        double w = weight(u), bmi = bmi(u), fat = fat(u);
        boolean female = u.gender == 1;
        JSONArray breakdown = new JSONArray();
        double[] total = new double[4];
        for (JSONObject m : list(cat.optJSONArray("meals"))) {
            double[] g = {m.optDouble("max_cals"), m.optDouble("max_carbs"), m.optDouble("max_prots"), m.optDouble("max_fats")};
            for (int i = 0; i < 4; i++) total[i] += g[i];
            breakdown.put(o("name", m.optString("name"), "calories", g[0], "carbohydrates", g[1], "proteins", g[2], "fats", g[3],
                    "suggestion", m.optString("description")));
        }
        return o("weight", w, "height", (double) u.height, "bmi", Math.round(bmi),
                "bmi_name", bmi < 18.5 ? "Underweight" : bmi < 25 ? "Normal" : bmi < 30 ? "Overweight" : "Obese",
                "bmi_healthy", bmi >= 18.5 && bmi < 25 ? 1 : 0, "bmi_normal_range", o("min", 18.5, "max", 25.0),
                "fat", Math.round(fat), "fat_normal_range", o("min", female ? 21.0 : 8.0, "max", female ? 33.0 : 20.0),
                "lean_body_mass", Math.round(w * (100 - fat)) / 100.0, "unit_mass", u.unitMass, "unit_length", u.unitLength,
                "water_per_kg", o("min", 30.0, "max", 35.0), "drink_range", o("min", w * 30, "max", w * 35),
                "meal_plan", o("breakdown_meals", breakdown,
                        "breakdown_total", o("calories", total[0], "carbohydrates", total[1], "proteins", total[2], "fats", total[3])),
                "diary", o("type", 1));
    }

    // ---- food ----

    private JSONObject foodDiary(User u, LocalDate day) {
        JSONArray meals = new JSONArray();
        for (JSONObject m : list(cat.optJSONArray("meals"))) {
            double[] n = nutrients(u, day, m.optInt("id"), false);
            JSONObject js = mealJson(m, false);
            put(js, "goal", o("max_cals", m.optDouble("max_cals"), "max_carbs", m.optDouble("max_carbs"),
                    "max_prots", m.optDouble("max_prots"), "max_fats", m.optDouble("max_fats")));
            put(js, "eaten", o("cals", n[0], "carbs", n[1], "prots", n[2], "fats", n[3]));
            meals.put(js);
        }
        return o("meals", meals);
    }

    private JSONObject mealJson(JSONObject m, boolean drinkAsInt) {
        int id = m.optInt("id");
        return o("id", id, "name", m.optString("name"), "description", m.optString("description"), "start", m.optString("start"),
                "end", m.optString("end"), "slug", m.optString("slug"), "is_drink", drinkAsInt ? (Object) 0 : (Object) false,
                "small_icon", img("meal" + id + "_small"), "main_icon", img("meal" + id));
    }

    private JSONObject mealPlan(User u, LocalDate day) {
        JSONArray meals = new JSONArray();
        JSONObject plan = planFor(day);
        for (JSONObject m : list(cat.optJSONArray("meals"))) {
            JSONArray products = new JSONArray();
            for (JSONObject item : list(plan.optJSONArray(m.optString("id")))) {
                JSONObject f = food(u, item.optInt("food_id"));
                if (f == null) continue;
                int amount = item.optInt("amount");
                products.put(o("food_type_id", f.optInt("type_id"), "food_id", f.optInt("id"), "amount", amount,
                        "recipe_id", item.optInt("recipe_id", -1), "name", f.optString("name"), "calories", kcal(f, amount),
                        "is_selected", 1, "is_eaten", eatenQty(u, day, m.optInt("id"), f.optInt("id"), false) > 0 ? 1 : 0,
                        "info", amount + " " + f.optString("unit")));
            }
            JSONObject js = mealJson(m, true);
            put(js, "products", products);
            meals.put(js);
        }
        return o("meals", meals);
    }

    private JSONObject planFor(LocalDate day) {
        JSONArray plans = cat.optJSONArray("meal_plans");
        return plans.optJSONObject((int) Math.floorMod(day.toEpochDay(), (long) plans.length()));
    }

    private JSONObject foodTypes(User u, int mealId, LocalDate day) throws Fail {
        meal(mealId);
        JSONArray types = new JSONArray();
        for (JSONObject t : list(cat.optJSONArray("food_types"))) {
            if (!contains(t.optJSONArray("meals"), mealId)) continue;
            boolean eaten = false;
            for (User.Eaten e : u.eaten) {
                JSONObject f = food(u, e.food);
                eaten |= !e.sport && e.day.equals(day) && e.meal == mealId && f != null && f.optInt("type_id") == t.optInt("id");
            }
            int id = t.optInt("id");
            types.put(o("id", id, "name", t.optString("name"), "description", t.optString("description"), "is_drink", t.optInt("is_drink"),
                    "small_icon", img("type" + id + "_small"), "medium_icon", img("type" + id + "_medium"), "main_icon", img("type" + id),
                    "is_eaten", eaten ? 1 : 0));
        }
        return o("food_types", types);
    }

    private JSONObject foodProducts(User u, int mealId, int typeId, LocalDate day) throws Fail {
        meal(mealId);
        JSONArray products = new JSONArray();
        for (JSONObject f : foods(u)) {
            if (f.optInt("type_id") != typeId || !contains(f.has("meals") ? f.optJSONArray("meals") : typeMeals(typeId), mealId)) continue;
            products.put(productJson(u, f, mealId, day));
        }
        return o("products", products);
    }

    private JSONObject productJson(User u, JSONObject f, int mealId, LocalDate day) {
        double units = f.optDouble("units", 100), qty = eatenQty(u, day, mealId, f.optInt("id"), false);
        String unit = f.optString("unit", "g"), descr = fmt(units) + " " + unit;
        return o("id", f.optInt("id"), "name", f.optString("name"), "description", f.optString("description"),
                "type_id", f.optInt("type_id"), "category_id", f.optInt("type_id"), "recipe_id", f.optInt("recipe_id", -1),
                "is_drink", f.optInt("is_drink"), "glycemic_index", f.optInt("glycemic_index"), "image", img("food" + f.optInt("id")),
                "serving", o("metric_amount_loose", units, "metric_amount_gain", units, "metric_unit", unit, "number_of_units", units,
                        "measurement_description", descr, "calories", f.optDouble("calories"), "carbohydrate", f.optDouble("carbohydrate"),
                        "protein", f.optDouble("protein"), "fat", f.optDouble("fat"), "fats", f.optDouble("fat"), "serving_descr", descr),
                "serving_descr", descr, "is_favorite", f.optBoolean("favorite") ? 1 : 0, "is_eaten", qty > 0 ? 1 : 0,
                "eaten_qty", qty, "eaten_calories", share(f, "calories", qty), "eaten_fats", share(f, "fat", qty),
                "eaten_carbs", share(f, "carbohydrate", qty), "eaten_prots", share(f, "protein", qty));
    }

    private JSONObject sportProductJson(User u, JSONObject f, LocalDate day) {
        double qty = eatenQty(u, day, 0, f.optInt("id"), true);
        return o("id", f.optInt("id"), "name", f.optString("name"), "description", f.optString("description"),
                "is_drink", f.optInt("is_drink"), "fat", f.optDouble("fat"), "carbohydrate", f.optDouble("carbohydrate"),
                "protein", f.optDouble("protein"), "calories", f.optDouble("calories"), "image", img("food" + f.optInt("id")),
                "is_favorite", f.optBoolean("favorite") ? 1 : 0, "is_eaten", qty > 0 ? 1 : 0, "eaten_qty", qty,
                "eaten_calories", share(f, "calories", qty), "eaten_fats", share(f, "fat", qty),
                "eaten_carbs", share(f, "carbohydrate", qty), "eaten_prots", share(f, "protein", qty));
    }

    private JSONObject sportFoodProducts(User u, LocalDate day) {
        JSONArray products = new JSONArray();
        for (JSONObject f : foods(u)) if (f.optBoolean("sport")) products.put(sportProductJson(u, f, day));
        return o("products", products);
    }

    private JSONArray foodSearch(User u, String query, int limit, boolean sport) {
        JSONArray a = new JSONArray();
        String q = query.trim().toLowerCase();
        for (JSONObject f : foods(u)) {
            if (limit > 0 && a.length() >= limit) break;
            if (!f.optString("name").toLowerCase().contains(q)) continue;
            a.put(sport ? sportProductJson(u, f, LocalDate.now())
                    : o("id", f.optInt("id"), "name", f.optString("name"), "image", img("food" + f.optInt("id"))));
        }
        return a;
    }

    private JSONObject addFood(User u, JSONObject b, boolean sport) throws Fail {
        Map<String, String> err = new LinkedHashMap<>();
        if (str(b, "name").isEmpty()) err.put("name", "Please enter the product's name.");
        if (b.optDouble("amount", 0) <= 0) err.put("amount", "The amount must be more than 0.");
        for (String k : new String[]{"calories", "carbohydrate", "protein", "fat"})
            if (b.optDouble(k, 0) < 0) err.put(k, "The " + k + " can not be negative.");
        if (!err.isEmpty()) throw new Fail(400, err);
        JSONArray meals = b.optJSONArray("meals");
        if (meals == null || meals.length() == 0) meals = typeMeals(cat.optInt("custom_type_id"));
        String maker = str(b, "manufacturer");
        JSONObject f = o("id", nextFoodId++, "owner", u.id, "name", str(b, "name"), "description", maker,
                "type_id", cat.optInt("custom_type_id"), "units", b.optDouble("amount"), "unit", "g",
                "calories", b.optDouble("calories", 0), "carbohydrate", b.optDouble("carbohydrate", 0),
                "protein", b.optDouble("protein", 0), "fat", b.optDouble("fat", 0), "meals", meals,
                "favorite", bool(b, "favorite"), "sport", sport);
        customFoods.add(f);
        return sport ? sportProductJson(u, f, LocalDate.now()) : productJson(u, f, meals.optInt(0), LocalDate.now());
    }

    /** Logs a product as eaten; a quantity of 0 un-logs it. */
    private JSONObject logEaten(User u, JSONObject b, boolean sport) throws Fail {
        int foodId = b.optInt("food_id"), mealId = sport ? 0 : b.optInt("meal_id");
        double qty = b.optDouble("food_qty", 0);
        if (food(u, foodId) == null) throw new Fail(404, "food_id", "No such product.");
        if (!sport) meal(mealId);
        if (qty < 0) throw new Fail(400, "food_qty", "The quantity can not be negative.");
        LocalDate day = day(str(b, "date"));
        u.eaten.removeIf(e -> e.sport == sport && e.day.equals(day) && e.meal == mealId && e.food == foodId);
        if (qty > 0) {
            User.Eaten e = new User.Eaten();
            e.day = day;
            e.meal = mealId;
            e.food = foodId;
            e.qty = qty;
            e.sport = sport;
            u.eaten.add(e);
        }
        return o("food_id", foodId, "food_qty", qty, "date", day.toString());
    }

    private List<JSONObject> foods(User u) {
        List<JSONObject> all = list(cat.optJSONArray("foods"));
        for (JSONObject f : customFoods) if (f.optInt("owner") == u.id) all.add(f);
        return all;
    }

    private JSONObject food(User u, int id) {
        for (JSONObject f : foods(u)) if (f.optInt("id") == id) return f;
        return null;
    }

    private JSONObject meal(int id) throws Fail {
        for (JSONObject m : list(cat.optJSONArray("meals"))) if (m.optInt("id") == id) return m;
        throw new Fail(404, "meal_id", "No such meal.");
    }

    private JSONArray typeMeals(int typeId) {
        for (JSONObject t : list(cat.optJSONArray("food_types"))) if (t.optInt("id") == typeId) return t.optJSONArray("meals");
        return new JSONArray();
    }

    private double eatenQty(User u, LocalDate day, int meal, int food, boolean sport) {
        for (User.Eaten e : u.eaten)
            if (e.sport == sport && e.day.equals(day) && e.meal == meal && e.food == food) return e.qty;
        return 0;
    }

    /** Calories, carbohydrates, proteins and fats eaten that day in a meal (-1: all meals). */
    private double[] nutrients(User u, LocalDate day, int meal, boolean sport) {
        double[] n = new double[4];
        for (User.Eaten e : u.eaten) {
            JSONObject f = food(u, e.food);
            if (f == null || e.sport != sport || !e.day.equals(day) || (meal != -1 && e.meal != meal)) continue;
            n[0] += share(f, "calories", e.qty);
            n[1] += share(f, "carbohydrate", e.qty);
            n[2] += share(f, "protein", e.qty);
            n[3] += share(f, "fat", e.qty);
        }
        return n;
    }

    /** A product's nutrient for a quantity: the serving's value scaled by quantity / serving units. */
    private static double share(JSONObject f, String key, double qty) {
        return Math.round(f.optDouble(key, 0) * qty / f.optDouble("units", 100) * 10) / 10.0;
    }

    private static double kcal(JSONObject f, double qty) {
        return share(f, "calories", qty);
    }

    private double dailyCalories() {
        double sum = 0;
        for (JSONObject m : list(cat.optJSONArray("meals"))) sum += m.optDouble("max_cals");
        return sum;
    }

    // ---- sport ----

    /** On the user's training days every course is planned (warm-up, strength, cardio); on the other days none. */
    private List<JSONObject> coursesOn(User u, LocalDate day) {
        if (!u.trainingDays.contains(day.getDayOfWeek().getValue())) return new ArrayList<>();
        return list(cat.optJSONArray("courses"));
    }

    private JSONArray courses(User u, LocalDate day) {
        JSONArray a = new JSONArray();
        for (JSONObject c : coursesOn(u, day)) {
            double goal = 0, burned = 0;
            for (JSONObject ex : list(c.optJSONArray("exercises"))) {
                goal += goalCals(ex);
                burned += burned(ex, u.workouts.get(workoutKey(day, c.optInt("id"), ex.optInt("id"))));
            }
            int id = c.optInt("id");
            a.put(o("id", id, "name", c.optString("name"), "time", courseMinutes(u, c, day), "icon", "images/course" + id + ".png",
                    "image_path", "images/course" + id + "_big.png", "weight", c.optInt("weight"), "goal", goal, "burned", burned));
        }
        // The free activities are course -1: its exercise list (type=-1) holds those the user added that day.
        double minutes = 0, burned = 0;
        for (JSONObject ex : list(cat.optJSONArray("activities"))) {
            JSONArray sets = u.workouts.get(workoutKey(day, -1, ex.optInt("id")));
            minutes += minutes(ex, sets);
            burned += burned(ex, sets);
        }
        a.put(o("id", -1, "name", "Free activities", "time", minutes, "icon", "images/course_free.png",
                "image_path", "images/course_free_big.png", "weight", 99, "goal", 0, "burned", burned));
        return a;
    }

    private JSONArray exercises(User u, LocalDate day, int type) throws Fail {
        JSONArray a = new JSONArray();
        if (type == -1) {
            for (JSONObject ex : list(cat.optJSONArray("activities")))
                if (u.workouts.containsKey(workoutKey(day, -1, ex.optInt("id")))) a.put(holderJson(u, day, -1, ex));
            return a;
        }
        for (JSONObject ex : list(course(type).optJSONArray("exercises"))) a.put(holderJson(u, day, type, ex));
        return a;
    }

    private JSONArray sportSearch(StandInServer.Req r) {
        String q = r.q("query").trim().toLowerCase();
        boolean free = "true".equalsIgnoreCase(r.q("free_day")) || "1".equals(r.q("free_day"));
        List<JSONObject> all = new ArrayList<>();
        if (!free) for (JSONObject c : list(cat.optJSONArray("courses"))) all.addAll(list(c.optJSONArray("exercises")));
        all.addAll(list(cat.optJSONArray("activities")));
        JSONArray a = new JSONArray();
        int offset = intQ(r, "offset"), limit = intQ(r, "limit"), seen = 0;
        for (JSONObject ex : all) {
            if (!ex.optString("name").toLowerCase().contains(q) || seen++ < offset) continue;
            if (limit > 0 && a.length() >= limit) break;
            a.put(o("id", ex.optInt("id"), "name", ex.optString("name")));
        }
        return a;
    }

    /** Saves the sets of a workout; without sets it only makes sure the (empty) workout exists. */
    private JSONObject addWorkout(User u, JSONObject b) throws Fail {
        int dayId = b.optInt("exercise_day_id", -1), exId = b.optInt("exercise_id");
        List<JSONObject> pool = dayId == -1 ? list(cat.optJSONArray("activities")) : list(course(dayId).optJSONArray("exercises"));
        JSONObject ex = null;
        for (JSONObject e : pool) if (e.optInt("id") == exId) ex = e;
        if (ex == null) throw new Fail(404, "exercise_id", "No such exercise in this plan.");
        LocalDate day = day(str(b, "date"));
        String key = workoutKey(day, dayId, exId);
        JSONArray in = b.optJSONArray("sets");
        if (in == null) {
            if (!u.workouts.containsKey(key)) u.workouts.put(key, new JSONArray());
        } else {
            JSONArray sets = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                JSONObject s = in.optJSONObject(i);
                if (s == null) continue;
                if (s.optDouble("value", 0) < 0) throw new Fail(400, "sets", "A set's value can not be negative.");
                sets.put(o("num", s.optInt("num"), "value", s.optDouble("value", 0), "bm_min", s.optInt("bm_min"),
                        "bm_max", s.optInt("bm_max"), "index", i));
            }
            u.workouts.put(key, sets);
        }
        return holderJson(u, day, dayId, ex);
    }

    private JSONObject holderJson(User u, LocalDate day, int dayId, JSONObject ex) {
        JSONArray sets = u.workouts.get(workoutKey(day, dayId, ex.optInt("id")));
        if (sets == null) sets = new JSONArray();
        int weight = 0, bmMin = 0, bmMax = 0;
        for (int i = 0; i < sets.length(); i++) {
            JSONObject s = sets.optJSONObject(i);
            if (ex.optInt("workout_type") == 0) weight = Math.max(weight, (int) s.optDouble("value"));
            bmMin = bmMin == 0 ? s.optInt("bm_min") : Math.min(bmMin, s.optInt("bm_min"));
            bmMax = Math.max(bmMax, s.optInt("bm_max"));
        }
        return o("exercise_day_id", dayId, "exercise_id", ex.optInt("id"), "exercise_recommended_id", ex.optInt("id"),
                "burned", burned(ex, sets),
                "goal", o("sets_num", ex.optInt("sets_num", 1), "repeat_min", ex.optInt("repeat_min"), "repeat_max", ex.optInt("repeat_max"),
                        "cardio_min", ex.optInt("cardio_min"), "cardio_max", ex.optInt("cardio_max"), "cals", goalCals(ex)),
                "workout", o("sets_completed", sets.length(), "time", minutes(ex, sets), "cardio_min", bmMin, "cardio_max", bmMax,
                        "weight", weight, "sets", sets),
                "exercises", new JSONArray().put(exerciseJson(ex)));
    }

    private JSONObject exerciseJson(JSONObject ex) {
        int id = ex.optInt("id");
        JSONObject js = o("id", id, "name", ex.optString("name"), "description", ex.optString("description"),
                "workout_type", ex.optInt("workout_type"), "gender", "all", "place", ex.optInt("place"),
                "weight_lifting", ex.optBoolean("weight_lifting"), "activity_type_id", ex.optInt("workout_type"),
                "main_icon", img("exercise" + id + "_icon"), "visual_image", img("exercise" + id), "video_id", "", "male_video_id", "",
                "images", new JSONArray().put(o("index", 0, "thumb", img("exercise" + id + "_thumb"), "url", img("exercise" + id))));
        JSONArray steps = ex.optJSONArray("steps"), breaths = ex.optJSONArray("breaths");
        for (int i = 1; i <= 5; i++) {
            put(js, "step" + i, steps == null ? "" : steps.optString(i - 1, ""));
            put(js, "breath" + i, breaths == null ? "" : breaths.optString(i - 1, ""));
        }
        return js;
    }

    private JSONObject course(int id) throws Fail {
        for (JSONObject c : list(cat.optJSONArray("courses"))) if (c.optInt("id") == id) return c;
        throw new Fail(404, "type", "No such course.");
    }

    private static String workoutKey(LocalDate day, int dayId, int exId) {
        return day + "|" + dayId + "|" + exId;
    }

    private static boolean timed(JSONObject ex) {
        return ex.optInt("workout_type") >= 2;
    }

    /** Minutes of a workout: the sets' values for timed exercises, two minutes a set otherwise. */
    private static double minutes(JSONObject ex, JSONArray sets) {
        if (sets == null) return 0;
        if (!timed(ex)) return 2.0 * sets.length();
        double sum = 0;
        for (int i = 0; i < sets.length(); i++) sum += sets.optJSONObject(i).optDouble("value", 0);
        return sum;
    }

    /** Calories burned: "cals" per set, or per minute for timed exercises. */
    private static double burned(JSONObject ex, JSONArray sets) {
        if (sets == null) return 0;
        return timed(ex) ? ex.optDouble("cals") * minutes(ex, sets) : ex.optDouble("cals") * sets.length();
    }

    private static double goalCals(JSONObject ex) {
        return ex.optDouble("cals") * (timed(ex) ? ex.optInt("minutes") : ex.optInt("sets_num", 1));
    }

    private double courseMinutes(User u, JSONObject c, LocalDate day) {
        double sum = 0;
        for (JSONObject ex : list(c.optJSONArray("exercises")))
            sum += minutes(ex, u.workouts.get(workoutKey(day, c.optInt("id"), ex.optInt("id"))));
        return sum;
    }

    private double burnedOn(User u, LocalDate day) {
        double sum = 0;
        for (JSONObject c : list(cat.optJSONArray("courses")))
            for (JSONObject ex : list(c.optJSONArray("exercises")))
                sum += burned(ex, u.workouts.get(workoutKey(day, c.optInt("id"), ex.optInt("id"))));
        for (JSONObject ex : list(cat.optJSONArray("activities")))
            sum += burned(ex, u.workouts.get(workoutKey(day, -1, ex.optInt("id"))));
        return sum;
    }

    private double minutesOn(User u, LocalDate day) {
        double sum = 0;
        for (JSONObject c : list(cat.optJSONArray("courses"))) sum += courseMinutes(u, c, day);
        for (JSONObject ex : list(cat.optJSONArray("activities")))
            sum += minutes(ex, u.workouts.get(workoutKey(day, -1, ex.optInt("id"))));
        return sum;
    }

    private double burnGoal(User u, LocalDate day) {
        double sum = 0;
        for (JSONObject c : coursesOn(u, day)) for (JSONObject ex : list(c.optJSONArray("exercises"))) sum += goalCals(ex);
        return sum;
    }

    // ---- trackers ----

    /** Steps follow the day's workout minutes plus a weekday pattern; distance is 0.75 m a step. */
    private long steps(User u, LocalDate day) {
        return 5000 + Math.round(150 * minutesOn(u, day)) + Math.floorMod(day.toEpochDay(), 7L) * 400;
    }

    private long distance(User u, LocalDate day) {
        return Math.round(steps(u, day) * 0.75);
    }

    private static double sleep(LocalDate day) {
        return 6.5 + Math.floorMod(day.toEpochDay(), 4L) * 0.5;
    }

    private JSONObject statistics(User u, StandInServer.Req r) throws Fail {
        String type = r.q("type");
        LocalDate from = day(r.q("start")), to = day(r.q("end"));
        if (to.isBefore(from) || to.toEpochDay() - from.toEpochDay() > 62) throw new Fail(400, "end", "The period must be 0 to 62 days long.");
        double goal1, goal2 = 0, total1 = 0, total2 = 0;
        switch (type) {
            case "calories_sb": goal1 = dailyCalories(); goal2 = burnGoal(u, to); break;
            case "steps": goal1 = 10000; break;
            case "distance": goal1 = 7500; break;
            case "sleep": goal1 = 8; break;
            default: throw new Fail(400, "type", "Unknown statistics type " + type + ".");
        }
        JSONArray dates = new JSONArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            double v1, v2 = 0;
            switch (type) {
                case "calories_sb": v1 = Math.round(nutrients(u, d, -1, false)[0]); v2 = Math.round(burnedOn(u, d)); break;
                case "steps": v1 = steps(u, d); break;
                case "distance": v1 = distance(u, d); break;
                default: v1 = sleep(d); break;
            }
            total1 += v1;
            total2 += v2;
            dates.put(o("date", d.toString(), "day_name", d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                    "value1", v1, "value2", v2));
        }
        return o("goal1", goal1, "goal2", goal2, "total1", total1, "total2", total2, "dates", dates);
    }

    private JSONObject integrate(User u, JSONObject b) throws Fail {
        String t = tracker(u, b);
        if (!t.equals(accessTokens.get(str(b, "access_token"))))
            throw new Fail(400, "access_token", "The " + t + " access token is not valid.");
        for (JSONObject s : u.trackers.values()) put(s, "is_default", false);
        long now = Instant.now().getEpochSecond();
        u.trackers.put(t, o("integration_timestamp", now, "is_default", true, "access_token", str(b, "access_token"),
                "refresh_token", str(b, "refresh_token"), "expires", b.optInt("expires")));
        return o("tracker", t, "integration_timestamp", now);
    }

    private JSONObject disconnect(User u, JSONObject b) throws Fail {
        String t = tracker(u, b);
        u.trackers.put(t, o("integration_timestamp", 0L, "is_default", false));
        return o("tracker", t, "integration_timestamp", 0L);
    }

    private String tracker(User u, JSONObject b) throws Fail {
        String t = str(b, "tracker").toLowerCase();
        if (!u.trackers.containsKey(t)) throw new Fail(400, "tracker", "Unknown tracker " + t + ".");
        return t;
    }

    private long healthSync(User u) {
        long max = 0;
        for (JSONObject s : u.trackers.values()) max = Math.max(max, s.optLong("integration_timestamp"));
        return max;
    }

    /** The tracker's sign-in page: signs in at once and sends the browser back to the app with a fresh code. */
    synchronized String authorize(StandInServer.Req r) {
        String tracker = r.q("tracker").isEmpty() ? "fitbit" : r.q("tracker").toLowerCase();
        String code = hex(12);
        authCodes.put(code, tracker);
        String back = r.q("redirect_uri").isEmpty() ? "superbodyfitbitlogin://superbodyfitbitlogincallback" : r.q("redirect_uri");
        // Only code is added to the redirect. A state parameter sent with the request is not
        // passed back, which OAuth 2.0 requires when state is sent, and client_id and
        // response_type are not read.
        return back + (back.contains("?") ? "&" : "?") + "code=" + code;
    }

    private JSONObject oauthToken(StandInServer.Req r) throws Fail {
        Map<String, String> form = StandInServer.Req.form(r.text());
        form.putAll(r.query);
        String tracker = authCodes.remove(form.containsKey("code") ? form.get("code") : "");
        // OAuth 2.0 also ties a code to the client it was issued to and to its redirect_uri; here
        // only the single-use code and grant_type are checked. Failures also use the app's
        // {"errors":…} body rather than OAuth's "error" field.
        if (tracker == null) throw new Fail(400, "code", "The authorization code is unknown or was used already.");
        if (!"authorization_code".equals(form.get("grant_type")))
            throw new Fail(400, "grant_type", "Only the authorization_code grant is supported.");
        String access = hex(20);
        accessTokens.put(access, tracker);
        return o("access_token", access, "refresh_token", hex(20), "expires_in", 28800, "token_type", "Bearer");
    }

    // ---- content ----

    private JSONArray articles(String type, int offset, int limit) {
        JSONArray matching = new JSONArray();
        for (JSONObject a : list(cat.optJSONArray("articles")))
            if (type.isEmpty() || type.equals("all") || type.equals(a.optString("type"))) matching.put(a);
        return page(matching, offset, limit, this::articleJson);
    }

    private JSONObject articleJson(JSONObject a) {
        return o("id", a.optInt("id"), "title", a.optString("title"), "content", a.optString("content"), "type", a.optString("type"),
                "thumbnail", img("article" + a.optInt("id")), "summary", a.optString("summary"));
    }

    private JSONObject bookJson(JSONObject b) {
        int id = b.optInt("id");
        JSONArray pages = new JSONArray(), src = b.optJSONArray("pages");
        for (int i = 0; i < src.length(); i++)
            pages.put(o("id", id * 100 + i + 1, "content", src.optString(i).replace("src=\"/", "src=\"" + StandInServer.SERVER_URL + "/"),
                    "page_num", i + 1));
        return o("id", id, "title", b.optString("title"), "content", b.optString("content"), "thumbnail", img("book" + id),
                "pages", pages, "pages_count", pages.length());
    }

    private JSONObject recipeJson(JSONObject r) {
        String unit = r.optString("unit");
        return o("id", r.optInt("id"), "name", r.optString("name"), "serving_info", r.optString("serving_info"),
                "duration_prep_value", r.optInt("prep"), "duration_cook_value", r.optInt("cook"), "duration_ready_value", r.optInt("ready"),
                "duration_prep_unit", unit, "duration_cook_unit", unit, "duration_ready_unit", unit,
                "directions", indexed(r.optJSONArray("directions")), "ingredients", indexed(r.optJSONArray("ingredients")));
    }

    private static JSONArray indexed(JSONArray texts) {
        JSONArray a = new JSONArray();
        for (int i = 0; texts != null && i < texts.length(); i++) a.put(o("index", i + 1, "ingredient", texts.optString(i)));
        return a;
    }

    private interface Render {
        JSONObject apply(JSONObject item);
    }

    /** offset and limit as the app sends them; a limit of 0 means everything. */
    private static JSONArray page(JSONArray items, int offset, int limit, Render render) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(offset, 0); i < items.length() && (limit <= 0 || a.length() < limit); i++)
            a.put(render.apply(items.optJSONObject(i)));
        return a;
    }

    private static JSONObject byId(JSONArray items, int id, String what) throws Fail {
        for (JSONObject item : list(items)) if (item.optInt("id") == id) return item;
        throw new Fail(404, what, "No such " + what + ".");
    }

    // ---- images ----

    synchronized byte[] image(String file) {
        String name = file.replaceAll("\\.png$", "");
        for (User u : byEmail.values()) if (name.equals(u.avatarName)) return u.avatar;
        return StandInServer.solidPng(name.startsWith("avatar") ? 0x9E9E9E : PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)]);
    }

    private static String img(String name) {
        return StandInServer.SERVER_URL + "/images/" + name + ".png";
    }

    // ---- helpers ----

    private double weight(User u) {
        for (int i = u.measurements.size() - 1; i >= 0; i--) if (u.measurements.get(i).weight > 0) return u.measurements.get(i).weight;
        return u.weight;
    }

    private double bmi(User u) {
        return u.height <= 0 ? 0 : weight(u) / Math.pow(u.height / 100.0, 2);
    }

    /** Body fat estimate from BMI, age and sex (Deurenberg). */
    private double fat(User u) {
        int age = u.birthday.until(LocalDate.now()).getYears();
        return Math.max(0, 1.2 * bmi(u) + 0.23 * age - 10.8 * (u.gender == 0 ? 1 : 0) - 5.4);
    }

    private int waterGoal(User u) {
        return (int) Math.round(weight(u) * 30);
    }

    private static int percent(double value, int planned) {
        return planned <= 0 ? 0 : (int) Math.round(value * 100 / planned);
    }

    private static JSONArray trainingDays(User u) {
        JSONArray a = new JSONArray();
        for (int d : u.trainingDays) a.put(o("day_num", d));
        return a;
    }

    /** A day from "yyyy-MM-dd" or from Unix seconds (local zone); empty means today. */
    static LocalDate day(String s) throws Fail {
        s = s == null ? "" : s.trim();
        try {
            if (s.isEmpty()) return LocalDate.now();
            if (s.matches("\\d{4}-\\d{2}-\\d{2}")) return LocalDate.parse(s);
            return Instant.ofEpochSecond((long) Double.parseDouble(s)).atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (Exception e) {
            throw new Fail(400, "date", "Not a date: " + s);
        }
    }

    static long secs(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static int intQ(StandInServer.Req r, String key) {
        return toInt(r.q(key));
    }

    private static int toInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String str(JSONObject b, String key) {
        return b.isNull(key) ? "" : b.optString(key, "").trim();
    }

    private static boolean bool(JSONObject b, String key) {
        Object v = b.opt(key);
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).doubleValue() != 0;
        return "true".equalsIgnoreCase(String.valueOf(v)) || "1".equals(String.valueOf(v));
    }

    private static boolean contains(JSONArray a, int value) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optInt(i) == value) return true;
        return false;
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> res = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) res.add(a.optJSONObject(i));
        return res;
    }

    private static List<String> keys(JSONObject js) {
        List<String> res = new ArrayList<>();
        for (java.util.Iterator<String> it = js.keys(); it.hasNext(); ) res.add(it.next());
        return res;
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static JSONObject o(Object... kv) {
        JSONObject js = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(js, (String) kv[i], kv[i + 1]);
        return js;
    }

    private static void put(JSONObject js, String key, Object value) {
        try {
            js.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
