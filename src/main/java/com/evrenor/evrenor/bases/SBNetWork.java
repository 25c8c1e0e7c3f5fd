/*
 * Builds the addresses and JSON bodies of the app's REST calls and sends them over
 * HttpURLConnection, with every method static and no shared mutable state. A caller takes an
 * address from a getURL* builder, a body from a getJSON* builder where the call has one, and hands
 * both to getData, postData or putData. All addresses go through buildUrl and all sends through
 * doRequest, which returns a THTTPResult whose code and description the caller reads.
 * doShowDecodedErrorDescription turns a failed answer's text into a dialog or a log line.
 */
package com.evrenor.evrenor.bases;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evrenor.evrenor.models.SBFoodAddEatenProductPost;
import com.evrenor.evrenor.models.SBFoodAddProduct;
import com.evrenor.evrenor.models.SBSportWorkout;
import com.evrenor.evrenor.models.SBUserProfileInterview;
import com.evrenor.evrenor.models.SBUserRegister;
import com.evrenor.evrenor.models.SBWaterFragment;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.ErrorUtils;
import com.evrenor.evrenor.utils.SBDateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static access to the REST server. The getURL* builders give the address of each call (with the
 * auth_token query parameter whenever they take a Context), the getJSON* builders give the request
 * bodies, and getData/postData/putData send them. The transport never returns null: a failed
 * connection gives code -1 with an empty description, any other answer gives its code and body.
 */
public class SBNetWork {

    /**
     * The one setting for the server address; every API path is SERVER_URL + "/api/...".
     */
    public static final String SERVER_URL = System.getProperty("evrenor.server", "http://127.0.0.1:8089");

    /**
     * Tag for the warnings and errors this class logs through android.util.Log.
     */
    private static final String TAG = SBNetWork.class.getSimpleName();
    /**
     * Encodes every request body, JSON and form alike, so the byte length given to
     * setFixedLengthStreamingMode matches what is written.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    // Transport

    public static THTTPResult getData(String url) {
        // A null body makes doRequest skip setDoOutput and the Content-Type header, so the GET
        // goes out with no body.
        return doRequest("GET", url, null, null);
    }

    /**
     * The body must not be null: body.toString() would throw NullPointerException before any
     * connection is opened.
     */
    public static THTTPResult postData(String url, JSONObject body) {
        // The compact JSON text is encoded as UTF-8, and the same charset is named in the
        // Content-Type header.
        return doRequest("POST", url, "application/json; charset=UTF-8", body.toString().getBytes(UTF_8));
    }

    /**
     * Sends the PNG bytes of the drawable's bitmap (the avatar task hands a BitmapDrawable, or
     * null when its file could not be decoded, which sends an empty body).
     */
    public static THTTPResult postData(String url, Drawable image) {
        // Stays empty when the drawable is not a BitmapDrawable, so a zero-length body is still
        // posted with the image/png type.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (image instanceof BitmapDrawable) {
            ((BitmapDrawable) image).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bytes);
        }
        // Quality 100 is passed to compress, which PNG, a lossless format, ignores; the byte count
        // is whatever the encoder writes.
        return doRequest("POST", url, "image/png", bytes.toByteArray());
    }

    /**
     * Same encoding and preconditions as the JSON postData; only the HTTP method differs.
     */
    public static THTTPResult putData(String url, JSONObject body) {
        return doRequest("PUT", url, "application/json; charset=UTF-8", body.toString().getBytes(UTF_8));
    }

    /**
     * Posts the form as application/x-www-form-urlencoded. Values are written as given: the caller
     * puts them already encoded (redirect_uri), so encoding them again would change them.
     */
    public static THTTPResult postFitBitPairData(String url, ContentValues form) {
        // Keys are not encoded either; an empty form gives an empty string, which is still sent as
        // a zero-length body.
        StringBuilder sb = new StringBuilder();
        // Pairs follow whatever order ContentValues.valueSet yields, so the server must not depend
        // on their order.
        for (Map.Entry<String, Object> entry : form.valueSet()) {
            // '&' goes before every pair but the first, e.g. {a=1, b=2} in that order becomes
            // "a=1&b=2".
            if (sb.length() > 0) sb.append('&');
            // StringBuilder.append(Object) writes a null value as the four letters "null".
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The form is posted to the given url as is, so any query string it carries is kept.
        return doRequest("POST", url, "application/x-www-form-urlencoded", sb.toString().getBytes(UTF_8));
    }

    /**
     * Unlike the getURL* builders, this address carries no query string and no auth_token.
     */
    public static String getFitBitTokenUrl() {
        // Follows the server setting in SERVER_URL, but sits under /oauth2 rather than /api.
        return SERVER_URL + "/oauth2/token";
    }

    /**
     * Shows the server's {"errors":{...}} messages in a dialog. A description that is empty, not
     * JSON or without an "errors" object shows nothing and is only logged.
     */
    public static void doShowDecodedErrorDescription(THTTPResult result, Context context, String description) {
        // A fresh result is built so that the dialog shows the passed description rather than
        // result.description; result only supplies the code.
        THTTPResult decoded = new THTTPResult();
        // A null result is reported with code -1, the same code doRequest gives when no connection
        // was made.
        decoded.code = result != null ? result.code : -1;
        decoded.description = description != null ? description : "";
        // An empty description skips ErrorUtils entirely; a null dialog from ErrorUtils falls
        // through to the log branch as well.
        AlertDialog dialog = decoded.description.length() > 0 ? ErrorUtils.alertDialogForHttpResult(context, decoded) : null;
        if (dialog != null) {
            dialog.show();
        } else {
            // Warning level, since nothing was shown to the user.
            Log.w(TAG, "HTTP " + decoded.code + ": " + decoded.description);
        }
    }

    // URLs

    public static String getURLUserAuth() {
        // A null Context makes buildUrl leave out auth_token, so this address is the bare path.
        return buildUrl(null, "/api/user/auth");
    }

    public static String getURLResetPassword() {
        // Also built without a Context, so no auth_token is appended.
        return buildUrl(null, "/api/user/reset-password");
    }

    public static String getURLUser(Context context) {
        // With a Context, buildUrl reads the stored token through SBBasePreferences and appends it
        // as the last parameter.
        return buildUrl(context, "/api/user");
    }

    public static String getURLUserRegister(Context context) {
        return buildUrl(context, "/api/user/register");
    }

    public static String getURLUserPassword(Context context) {
        return buildUrl(context, "/api/user/password");
    }

    public static String getURLUserProfile(Context context) {
        return buildUrl(context, "/api/user/profile");
    }

    public static String getURLUserProfileUpdate(Context context) {
        // The same address as getURLUserProfile; whether it reads or updates depends on the method
        // the caller sends it with.
        return buildUrl(context, "/api/user/profile");
    }

    public static String getURLUserProfileAvatarGet(Context context) {
        return buildUrl(context, "/api/user/avatar");
    }

    public static String getURLUserProfileInterview(Context context) {
        return buildUrl(context, "/api/user/interview");
    }

    public static String getURLUserSport(Context context) {
        return buildUrl(context, "/api/user/sport");
    }

    public static String getURLUserSubscribe(Context context) {
        return buildUrl(context, "/api/user/subscribe");
    }

    public static String getURLDashboard(Context context, double date) {
        // The date goes through SBDateUtils.doubleToString, so its text form is whatever that
        // helper gives, URL-encoded by buildUrl.
        return buildUrl(context, "/api/dashboard", "date", SBDateUtils.doubleToString(date));
    }

    public static String getURLCalendar(Context context, double date) {
        return buildUrl(context, "/api/calendar", "date", SBDateUtils.doubleToString(date));
    }

    public static String getURLWaterFragment(Context context, double date) {
        return buildUrl(context, "/api/water", "date", SBDateUtils.doubleToString(date));
    }

    public static String getURLWaterFragmentPost(Context context) {
        return buildUrl(context, "/api/water");
    }

    public static String getURLFoodDiary(Context context, double date) {
        return buildUrl(context, "/api/food/diary", "date", SBDateUtils.doubleToString(date));
    }

    public static String getURLFoodExplanation(Context context) {
        return buildUrl(context, "/api/food/explanation");
    }

    public static String getURLFoodMealPlan(Context context, double date) {
        return buildUrl(context, "/api/food/mealplan", "date", SBDateUtils.doubleToString(date));
    }

    public static String getURLFoodTypes(Context context, int mealId, double date) {
        // Parameters appear in this order, followed by auth_token.
        return buildUrl(context, "/api/food/types", "meal_id", String.valueOf(mealId), "date", SBDateUtils.doubleToString(date));
    }

    public static String getURLFoodProducts(Context context, int mealId, int foodTypeId, double date) {
        return buildUrl(context, "/api/food/products", "meal_id", String.valueOf(mealId),
                "food_type_id", String.valueOf(foodTypeId), "date", SBDateUtils.doubleToString(date));
    }

    public static String getURLFoodSearch(Context context, String query, int limit) {
        // A null query is sent as an empty value, and spaces become '+': query "green tea", limit
        // 20 gives ".../api/food/search?query=green+tea&limit=20&auth_token=...".
        return buildUrl(context, "/api/food/search", "query", query, "limit", String.valueOf(limit));
    }

    public static String getURLFoodAddProduct(Context context) {
        return buildUrl(context, "/api/food/product");
    }

    public static String getURLFoodAddEatenProduct(Context context) {
        return buildUrl(context, "/api/food/eaten");
    }

    public static String getURLSportCourse(Context context, double date) {
        return buildUrl(context, "/api/sport/courses", "date", SBDateUtils.doubleToString(date));
    }

    public static String getURLSportExercise(Context context, double date, int type) {
        return buildUrl(context, "/api/sport/exercises", "date", SBDateUtils.doubleToString(date), "type", String.valueOf(type));
    }

    public static String getURLSportSearch(Context context, double date, boolean freeDay, int offset, int limit, String query) {
        // freeDay is written as "true" or "false" by String.valueOf.
        return buildUrl(context, "/api/sport/search", "date", SBDateUtils.doubleToString(date), "free_day", String.valueOf(freeDay),
                "offset", String.valueOf(offset), "limit", String.valueOf(limit), "query", query);
    }

    public static String getURLSportAddWrokout(Context context) {
        return buildUrl(context, "/api/sport/workout");
    }

    public static String getURLSportFoodProducts(Context context, double date) {
        return buildUrl(context, "/api/sportfood/products", "date", SBDateUtils.doubleToString(date));
    }

    public static String getURLSportFoodSearch(Context context, String query, int limit) {
        return buildUrl(context, "/api/sportfood/search", "query", query, "limit", String.valueOf(limit));
    }

    public static String getURLSportFoodAddProduct(Context context) {
        return buildUrl(context, "/api/sportfood/product");
    }

    public static String getURLSportFoodAddEatenProduct(Context context) {
        return buildUrl(context, "/api/sportfood/eaten");
    }

    public static String getURLArticles(Context context, String type, int limit, int offset) {
        return buildUrl(context, "/api/articles", "type", type, "limit", String.valueOf(limit), "offset", String.valueOf(offset));
    }

    public static String getURLArticle(Context context, int id) {
        // The id is put into the path itself, not encoded, so a negative id gives e.g.
        // "/api/articles/-5".
        return buildUrl(context, "/api/articles/" + id);
    }

    public static String getURLEBooks(Context context, int limit, int offset) {
        return buildUrl(context, "/api/ebooks", "limit", String.valueOf(limit), "offset", String.valueOf(offset));
    }

    public static String getURLEBook(Context context, int id) {
        return buildUrl(context, "/api/ebooks/" + id);
    }

    public static String getURLRecipes(Context context, int offset, int limit) {
        return buildUrl(context, "/api/recipes", "offset", String.valueOf(offset), "limit", String.valueOf(limit));
    }

    public static String getURLRecipe(Context context, int recipeId) {
        return buildUrl(context, "/api/recipes/" + recipeId);
    }

    public static String getURLMeasurements(Context context) {
        return buildUrl(context, "/api/measurements");
    }

    public static String getURLMeasurement(Context context) {
        // Without an id this is "/api/measurement"; the overload below adds "/" and the id.
        return buildUrl(context, "/api/measurement");
    }

    public static String getURLMeasurement(Context context, int id) {
        return buildUrl(context, "/api/measurement/" + id);
    }

    public static String getURLTrackerStatistics(Context context, String type, double start, double end) {
        // The casts to long drop any fraction toward zero, so start 12345.7 is sent as "12345".
        return buildUrl(context, "/api/tracker/statistics", "type", type,
                "start", String.valueOf((long) start), "end", String.valueOf((long) end));
    }

    public static String getURLTrackerIntegrate(Context context) {
        return buildUrl(context, "/api/tracker/integrate");
    }

    public static String getURLTrackerDisconnect(Context context) {
        return buildUrl(context, "/api/tracker/disconnect");
    }

    // Bodies. Dates are sent as Unix seconds, as the callers hold them.

    public static JSONObject getJSONUserAuth(String login, String password) {
        // Android's JSONObject.put with a null value removes the key, so a null login or password
        // leaves that field out.
        JSONObject js = new JSONObject();
        try {
            js.put("login", login);
            js.put("password", password);
        } catch (JSONException e) {
            // The exception is only printed; the object is returned with the keys put so far.
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONResetPassword(String email) {
        JSONObject js = new JSONObject();
        try {
            // A null email gives an empty object {}.
            js.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * Null strings are left out, so the e-mail probe of JoinEvrenorActivity sends its e-mail and
     * the zero numbers only.
     */
    public static JSONObject getJSONUserRegister(SBUserRegister user) {
        // Each int, double or boolean field is always written, even when zero or false.
        JSONObject js = new JSONObject();
        try {
            // A put that throws stops the rest: with a NaN height, put throws JSONException, so
            // only the keys before it reach the server.
            js.put("first_name", user.first_name);
            js.put("last_name", user.last_name);
            js.put("email", user.email);
            js.put("password", user.password);
            js.put("phone", user.phone);
            js.put("phone_code", user.phone_code);
            js.put("birthday", user.birthday);
            js.put("gender", user.gender);
            js.put("lang", user.lang);
            js.put("country", user.country);
            js.put("height", user.height);
            js.put("weight", user.weight);
            js.put("goal_weight", user.goal_weight);
            js.put("activity_level", user.activity_level);
            js.put("vegetarian", user.vegetarian);
            js.put("unit_length", user.unit_length);
            js.put("unit_mass", user.unit_mass);
            js.put("subscribe", user.subscribe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONUserPassword(String oldPassword, String newPassword, String repeatPassword) {
        JSONObject js = new JSONObject();
        try {
            js.put("old_password", oldPassword);
            js.put("new_password", newPassword);
            // All three passwords are sent; comparing the new one with its repeat is left to the
            // server.
            js.put("re_new_password", repeatPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONUserProfileUpdate(String email, String phone) {
        JSONObject js = new JSONObject();
        try {
            js.put("email", email);
            js.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONUserProfileInterview(SBUserProfileInterview interview) {
        JSONObject js = new JSONObject();
        try {
            // Android's put(String, double) rejects NaN and infinity, so one such size aborts
            // every key after it.
            js.put("neck_size_cm", interview.neck_size_cm);
            js.put("bust_size_cm", interview.bust_size_cm);
            js.put("waist_size_cm", interview.waist_size_cm);
            js.put("hips_size_cm", interview.hips_size_cm);
            js.put("biceps_size_cm", interview.biceps_size_cm);
            js.put("neck_size_ft", interview.neck_size_ft);
            js.put("bust_size_ft", interview.bust_size_ft);
            js.put("waist_size_ft", interview.waist_size_ft);
            js.put("hips_size_ft", interview.hips_size_ft);
            js.put("biceps_size_ft", interview.biceps_size_ft);
            js.put("neck_size_in", interview.neck_size_in);
            js.put("bust_size_in", interview.bust_size_in);
            js.put("waist_size_in", interview.waist_size_in);
            js.put("hips_size_in", interview.hips_size_in);
            js.put("biceps_size_in", interview.biceps_size_in);
            js.put("exercises", interview.exercises);
            js.put("fitness", interview.fitness);
            js.put("day_eat", interview.day_eat);
            js.put("breakfast", interview.breakfast);
            js.put("cook", interview.cook);
            js.put("public_eat", interview.public_eat);
            js.put("vegetarian", interview.vegetarian);
            // A null array becomes an explicit JSON null, so this key is present while other null
            // fields are dropped.
            js.put("workout_week_days", interview.workout_week_days == null ? JSONObject.NULL : new JSONArray(interview.workout_week_days));
            js.put("program_start_date", interview.program_start_date);
            js.put("sport", interview.sport);
            js.put("favorite_products", interview.favorite_products);
            js.put("no_favorite_products", interview.no_favorite_products);
            js.put("allergy_products", interview.allergy_products);
            js.put("average_sleep_hours", interview.average_sleep_hours);
            js.put("alcohol", interview.alcohol);
            js.put("smoking", interview.smoking);
            js.put("time_togo_sleep", interview.time_togo_sleep);
            js.put("working_mode", interview.working_mode);
            js.put("presence_diseases", interview.presence_diseases);
            js.put("diseases", interview.diseases);
            js.put("other_diseases", interview.other_diseases);
            js.put("pregnant", interview.pregnant);
            js.put("feed_baby_breasted", interview.feed_baby_breasted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * Unlike the interview body, a null array here is sent as an empty list [] rather than null.
     */
    public static JSONObject getJSONUserProfileSport(int[] workoutDays) {
        JSONObject js = new JSONObject();
        try {
            JSONArray days = new JSONArray();
            if (workoutDays != null) {
                // Days are copied in the order given; duplicates are kept.
                for (int day : workoutDays) days.put(day);
            }
            js.put("workout_week_days", days);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONUserProfileSubscribe(boolean subscribe, boolean subscribe_sport, boolean subscribe_food, boolean subscribe_general) {
        JSONObject js = new JSONObject();
        try {
            js.put("subscribe", subscribe);
            js.put("subscribe_sport", subscribe_sport);
            js.put("subscribe_food", subscribe_food);
            js.put("subscribe_general", subscribe_general);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONWaterFragmentPost(SBWaterFragment water) {
        JSONObject js = new JSONObject();
        try {
            // The field water_date goes out under the key "date".
            js.put("date", water.water_date);
            js.put("amount", water.amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONFoodAddProduct(SBFoodAddProduct product) {
        JSONObject js = new JSONObject();
        try {
            // Model fields foodaddproduct_name and foodaddproduct_public are sent as "name" and
            // "public".
            js.put("name", product.foodaddproduct_name);
            js.put("manufacturer", product.manufacturer);
            js.put("amount", product.amount);
            // A NaN carbohydrate makes this put throw, so the object returned holds only name,
            // manufacturer and amount.
            js.put("carbohydrate", product.carbohydrate);
            js.put("fat", product.fat);
            js.put("protein", product.protein);
            js.put("calories", product.calories);
            // Null meals become an explicit JSON null, keeping the key.
            js.put("meals", product.meals == null ? JSONObject.NULL : new JSONArray(product.meals));
            js.put("favorite", product.favorite);
            js.put("public", product.foodaddproduct_public);
            js.put("approval", product.approval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONFoodAddEatenProduct(SBFoodAddEatenProductPost eaten) {
        JSONObject js = new JSONObject();
        try {
            js.put("food_id", eaten.food_id);
            js.put("food_qty", eaten.food_qty);
            js.put("food_type_id", eaten.food_type_id);
            // The field foodaddeatenproduct_date goes out as "date".
            js.put("date", eaten.foodaddeatenproduct_date);
            js.put("meal_id", eaten.meal_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * Null sets are sent as JSON null, which asks the server for an empty workout.
     */
    public static JSONObject getJSONSportAddWorkout(double date, int exercise_day_id, int exercise_id, SBSportWorkout[] sets) {
        JSONObject js = new JSONObject();
        try {
            // Put as a double, so the server receives it in JSON number form.
            js.put("date", date);
            js.put("exercise_day_id", exercise_day_id);
            js.put("exercise_id", exercise_id);
            if (sets == null) {
                js.put("sets", JSONObject.NULL);
            } else {
                JSONArray jsSets = new JSONArray();
                // Each element must not be null: reading set_num from a null set throws
                // NullPointerException, which this catch does not handle.
                for (SBSportWorkout set : sets) {
                    JSONObject jsSet = new JSONObject();
                    // The set_ prefix is dropped: set_num, set_value, set_bm_min and set_bm_max
                    // become num, value, bm_min and bm_max.
                    jsSet.put("num", set.set_num);
                    jsSet.put("value", set.set_value);
                    jsSet.put("bm_min", set.set_bm_min);
                    jsSet.put("bm_max", set.set_bm_max);
                    jsSets.put(jsSet);
                }
                // Every set is appended before the array is attached, so a throwing put inside the
                // loop leaves "sets" out altogether.
                js.put("sets", jsSets);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONSportFoodAddProduct(String name, String manufacturer, double amount, double carbohydrate, double fat, double protein, double calories, boolean favorite, boolean _public, boolean approval) {
        JSONObject js = new JSONObject();
        try {
            js.put("name", name);
            js.put("manufacturer", manufacturer);
            js.put("amount", amount);
            js.put("carbohydrate", carbohydrate);
            js.put("fat", fat);
            js.put("protein", protein);
            js.put("calories", calories);
            js.put("favorite", favorite);
            // The parameter is named _public because public is a reserved word in Java.
            js.put("public", _public);
            js.put("approval", approval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONSportFoodAddEatenProduct(double date, double food_qty, int food_id) {
        JSONObject js = new JSONObject();
        try {
            js.put("date", date);
            js.put("food_qty", food_qty);
            // Keys are put in the order date, food_qty, food_id, so a NaN quantity leaves out
            // food_id.
            js.put("food_id", food_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONMeasurement(int biceps, int hips, int waist, int bust, int neck, int weight) {
        JSONObject js = new JSONObject();
        try {
            // All six values are whole numbers, with no unit attached.
            js.put("biceps", biceps);
            js.put("hips", hips);
            js.put("waist", waist);
            js.put("bust", bust);
            js.put("neck", neck);
            js.put("weight", weight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONTrackerIntegrate(String tracker, String access_token, String refresh_token, int expires) {
        JSONObject js = new JSONObject();
        try {
            js.put("tracker", tracker);
            // A null token is dropped from the object rather than sent as null.
            js.put("access_token", access_token);
            js.put("refresh_token", refresh_token);
            // expires goes out as a plain integer, with no unit attached.
            js.put("expires", expires);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public static JSONObject getJSONTrackerDisconnect(String tracker) {
        JSONObject js = new JSONObject();
        try {
            // A null tracker gives an empty object {}.
            js.put("tracker", tracker);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    // Helpers

    /**
     * SERVER_URL + path, then the name/value pairs and, with a Context, the auth_token, all
     * URL-encoded. A null value is sent as an empty one.
     */
    private static String buildUrl(Context context, String path, String... params) {
        // SERVER_URL is read once at class load from the system property "evrenor.server", so
        // changing the property later has no effect.
        StringBuilder sb = new StringBuilder(SERVER_URL).append(path);
        if (context != null) {
            // A new, longer array is made rather than writing into the varargs array the caller
            // passed.
            String[] withToken = new String[params.length + 2];
            System.arraycopy(params, 0, withToken, 0, params.length);
            withToken[params.length] = "auth_token";
            // A null stored token gives "auth_token=" with an empty value.
            withToken[params.length + 1] = SBBasePreferences.getUserAuthAuthToken(context);
            params = withToken;
        }
        try {
            // Params are read as name/value pairs; with an odd count the last name has no value
            // and is dropped by the i + 1 bound.
            for (int i = 0; i + 1 < params.length; i += 2) {
                // Only values are URL-encoded; names and path are appended as given, and the first
                // pair is preceded by '?'.
                sb.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * One request over HttpURLConnection. The body of any answer is read, the error stream for
     * codes of 400 and above; no connection gives code -1 and description "".
     */
    private static THTTPResult doRequest(String method, String url, String contentType, byte[] body) {
        // The result starts as code -1 and an empty description and keeps those values when any
        // IOException occurs before the body is read.
        THTTPResult result = new THTTPResult();
        result.code = -1;
        result.description = "";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Connecting gives up after 15 seconds and each read after 30 seconds; either raises
            // an IOException caught below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // A fixed length sends the body without chunked encoding, with Content-Length set
                // to the byte count.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // Reading the code completes the exchange; a failure here also lands in the catch with
            // code -1.
            int code = connection.getResponseCode();
            // For 400 and above getInputStream would throw, so the error stream is read instead;
            // it can be null, which gives an empty description.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) bytes.write(buffer, 0, read);
                in.close();
            }
            result.code = code;
            // The body is decoded as UTF-8 whatever charset the response declares.
            result.description = bytes.toString("UTF-8");
        } catch (IOException e) {
            // Only the part before '?' is logged, so the query values, auth_token among them, stay
            // out of the log.
            Log.e(TAG, method + " " + url.split("\\?")[0] + " failed: " + e.getMessage());
        } finally {
            // Runs on success and failure alike, releasing the connection after every request.
            if (connection != null) connection.disconnect();
        }
        return result;
    }
}
