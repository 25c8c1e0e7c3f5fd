/*
 * Keeps the user's account fields, interview answers, subscription flags, diary figures, two token
 * groups and a help flag as typed entries in the app's default SharedPreferences. Public getters
 * and setters pass a fixed key constant to private typed helpers, which fetch the default
 * preferences from the given Context on each call. Each setValue call commits one key. A key must
 * be read with the type it was written with: doubles are narrowed to float, booleans become int 1
 * or 0, and int lists become semicolon-terminated text. doParseJson copies a JSON object into the
 * account keys, and clear empties the whole default file.
 */
package com.evrenor.evrenor.bases;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import com.evrenor.evrenor.utils.SBJSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state, because every declared member is static and the store itself is the
 * default SharedPreferences. Two callers holding different Contexts of the same app therefore read
 * and write the same entries. Nothing is cached here, so a setter's committed write is seen by the
 * very next getter.
 */
public class SBBasePreferences {

	/**
	 * Account keys. In this class each key string equals its constant name and is the name stored
	 * on disk. Changing a string leaves earlier values behind under the old name, where no getter
	 * finds them.
	 */
	private static final String USER_AUTH_ID = "USER_AUTH_ID";
	private static final String USER_AUTH_EMAIL = "USER_AUTH_EMAIL";
	private static final String USER_AUTH_FIRST_NAME = "USER_AUTH_FIRST_NAME";
	private static final String USER_AUTH_LAST_NAME = "USER_AUTH_LAST_NAME";
	private static final String USER_AUTH_BIRTHDAY = "USER_AUTH_BIRTHDAY";
	private static final String USER_AUTH_LANGUAGE = "USER_AUTH_LANGUAGE";
	private static final String USER_AUTH_COUNTRY = "USER_AUTH_COUNTRY";
	/**
	 * The unit keys hold whatever strings the caller or doParseJson passes, and nothing in this
	 * class checks them against a set of allowed units.
	 */
	private static final String USER_AUTH_UNIT_MASS = "USER_AUTH_UNIT_MASS";
	private static final String USER_AUTH_UNIT_LENGTH = "USER_AUTH_UNIT_LENGTH";
	/**
	 * Read through getUserAuthAuthToken, whose fixed default is the empty string. doParseJson
	 * reads the current value and passes it as the fallback when a response carries no token.
	 */
	private static final String USER_AUTH_AUTH_TOKEN = "USER_AUTH_AUTH_TOKEN";
	private static final String USER_AUTH_PHONE = "USER_AUTH_PHONE";
	private static final String USER_AUTH_IP_ADDRESS = "USER_AUTH_IP_ADDRESS";
	private static final String USER_AUTH_IP_COUNTRY_CODE = "USER_AUTH_IP_COUNTRY_CODE";
	/**
	 * Gender is kept as an int, so it must be written by setUserAuthGender and read by
	 * getUserAuthGender. Reading this key as a String would throw ClassCastException.
	 */
	private static final String USER_AUTH_GENDER = "USER_AUTH_GENDER";
	/**
	 * Body measurements in centimetres. The feet and inch groups below are separate float keys,
	 * and this class never converts between units, so each group returns only what was last
	 * written to it.
	 */
	private static final String PROFILE_INTERVIEW_NECK_SIZE_CM = "PROFILE_INTERVIEW_NECK_SIZE_CM";
	private static final String PROFILE_INTERVIEW_BUST_SIZE_CM = "PROFILE_INTERVIEW_BUST_SIZE_CM";
	private static final String PROFILE_INTERVIEW_WAIST_SIZE_CM = "PROFILE_INTERVIEW_WAIST_SIZE_CM";
	private static final String PROFILE_INTERVIEW_HIPS_SIZE_CM = "PROFILE_INTERVIEW_HIPS_SIZE_CM";
	private static final String PROFILE_INTERVIEW_BICEPS_SIZE_CM = "PROFILE_INTERVIEW_BICEPS_SIZE_CM";
	/**
	 * Feet variants of the same five measurements, stored as independent floats.
	 */
	private static final String PROFILE_INTERVIEW_NECK_SIZE_FT = "PROFILE_INTERVIEW_NECK_SIZE_FT";
	private static final String PROFILE_INTERVIEW_BUST_SIZE_FT = "PROFILE_INTERVIEW_BUST_SIZE_FT";
	private static final String PROFILE_INTERVIEW_WAIST_SIZE_FT = "PROFILE_INTERVIEW_WAIST_SIZE_FT";
	private static final String PROFILE_INTERVIEW_HIPS_SIZE_FT = "PROFILE_INTERVIEW_HIPS_SIZE_FT";
	private static final String PROFILE_INTERVIEW_BICEPS_SIZE_FT = "PROFILE_INTERVIEW_BICEPS_SIZE_FT";
	/**
	 * Inch variants. Writing an inch value leaves the centimetre and feet keys as they were.
	 */
	private static final String PROFILE_INTERVIEW_NECK_SIZE_IN = "PROFILE_INTERVIEW_NECK_SIZE_IN";
	private static final String PROFILE_INTERVIEW_BUST_SIZE_IN = "PROFILE_INTERVIEW_BUST_SIZE_IN";
	private static final String PROFILE_INTERVIEW_WAIST_SIZE_IN = "PROFILE_INTERVIEW_WAIST_SIZE_IN";
	private static final String PROFILE_INTERVIEW_HIPS_SIZE_IN = "PROFILE_INTERVIEW_HIPS_SIZE_IN";
	private static final String PROFILE_INTERVIEW_BICEPS_SIZE_IN = "PROFILE_INTERVIEW_BICEPS_SIZE_IN";
	/**
	 * Written from a double but kept as a float. USER_PROFILE_PROGRAM_START_DATE is a different
	 * key with its own accessors, and the two never share a value.
	 */
	private static final String PROFILE_INTERVIEW_PROGRAM_START_DATE = "PROFILE_INTERVIEW_PROGRAM_START_DATE";
	/**
	 * The four product and disease text answers are plain strings, stored exactly as passed.
	 */
	private static final String PROFILE_INTERVIEW_OTHER_DISEASES = "PROFILE_INTERVIEW_OTHER_DISEASES";
	private static final String PROFILE_INTERVIEW_FAVORITE_PRODUCTS = "PROFILE_INTERVIEW_FAVORITE_PRODUCTS";
	private static final String PROFILE_INTERVIEW_NO_FAVORITE_PRODUCTS = "PROFILE_INTERVIEW_NO_FAVORITE_PRODUCTS";
	private static final String PROFILE_INTERVIEW_ALLERGY_PRODUCTS = "PROFILE_INTERVIEW_ALLERGY_PRODUCTS";
	/**
	 * The interview answers from here down to PROFILE_INTERVIEW_FEED_BABY_BREASTED are ints. This
	 * class stores any int unchanged, and the meaning of each value is left to the callers.
	 */
	private static final String PROFILE_INTERVIEW_EXERCISES = "PROFILE_INTERVIEW_EXERCISES";
	private static final String PROFILE_INTERVIEW_FITNESS = "PROFILE_INTERVIEW_FITNESS";
	private static final String PROFILE_INTERVIEW_DAY_EAT = "PROFILE_INTERVIEW_DAY_EAT";
	private static final String PROFILE_INTERVIEW_BREAKFAST = "PROFILE_INTERVIEW_BREAKFAST";
	private static final String PROFILE_INTERVIEW_COOK = "PROFILE_INTERVIEW_COOK";
	private static final String PROFILE_INTERVIEW_PUBLIC_EAT = "PROFILE_INTERVIEW_PUBLIC_EAT";
	private static final String PROFILE_INTERVIEW_VEGETARIAN = "PROFILE_INTERVIEW_VEGETARIAN";
	private static final String PROFILE_INTERVIEW_SPORT = "PROFILE_INTERVIEW_SPORT";
	private static final String PROFILE_INTERVIEW_AVERAGE_SLEEP_HOURS = "PROFILE_INTERVIEW_AVERAGE_SLEEP_HOURS";
	private static final String PROFILE_INTERVIEW_ALCOHOL = "PROFILE_INTERVIEW_ALCOHOL";
	private static final String PROFILE_INTERVIEW_SMOKING = "PROFILE_INTERVIEW_SMOKING";
	private static final String PROFILE_INTERVIEW_TIME_TOGO_SLEEP = "PROFILE_INTERVIEW_TIME_TOGO_SLEEP";
	private static final String PROFILE_INTERVIEW_WORKING_MODE = "PROFILE_INTERVIEW_WORKING_MODE";
	private static final String PROFILE_INTERVIEW_PRESENCE_DISEASES = "PROFILE_INTERVIEW_PRESENCE_DISEASES";
	private static final String PROFILE_INTERVIEW_DISEASES = "PROFILE_INTERVIEW_DISEASES";
	private static final String PROFILE_INTERVIEW_PREGNANT = "PROFILE_INTERVIEW_PREGNANT";
	private static final String PROFILE_INTERVIEW_FEED_BABY_BREASTED = "PROFILE_INTERVIEW_FEED_BABY_BREASTED";
	/**
	 * Holds a list of ints encoded as text, for example "1;3;5;". It is written by the list
	 * overload of setValue and decoded by getArrIntValue.
	 */
	private static final String PROFILE_INTERVIEW_WORKOUT_WEEK_DAYS = "PROFILE_INTERVIEW_WORKOUT_WEEK_DAYS";
	
	/**
	 * Subscription switches, stored as ints with no range check.
	 */
	private static final String USER_PROFILE_SUBSCRIPTIONS_NEWS = "USER_PROFILE_SUBSCRIPTIONS_NEWS";
	private static final String USER_PROFILE_SUBSCRIPTIONS_FOOD = "USER_PROFILE_SUBSCRIPTIONS_FOOD";
	private static final String USER_PROFILE_SUBSCRIPTIONS_SPORT = "USER_PROFILE_SUBSCRIPTIONS_SPORT";
	private static final String USER_PROFILE_SUBSCRIPTIONS_GENERAL = "USER_PROFILE_SUBSCRIPTIONS_GENERAL";

	/**
	 * Profile summary keys. BMI and fat are ints, so only whole numbers survive. CREATED,
	 * PROGRAM_START_DATE and HEALTH_SYNC_TIMESTAMP are floats written from doubles.
	 */
	private static final String USER_PROFILE_AVATAR = "USER_PROFILE_AVATAR";
	private static final String USER_PROFILE_BMI = "USER_PROFILE_BMI";
	private static final String USER_PROFILE_FAT = "USER_PROFILE_FAT";
	private static final String USER_PROFILE_CREATED = "USER_PROFILE_CREATED";
	private static final String USER_PROFILE_DAYS_TO_GOAL = "USER_PROFILE_DAYS_TO_GOAL";
	private static final String USER_PROFILE_HAS_SPORT = "USER_PROFILE_HAS_SPORT";
	private static final String USER_PROFILE_TRAINING_PER_WEEK = "USER_PROFILE_TRAINING_PER_WEEK";
	/**
	 * Accessed only through setUserProfile and getUserProfile, and it does not share storage with
	 * PROFILE_INTERVIEW_PROGRAM_START_DATE.
	 */
	private static final String USER_PROFILE_PROGRAM_START_DATE = "USER_PROFILE_PROGRAM_START_DATE";
	private static final String USER_PROFILE_PROGRAM_MEAL_PLAN = "USER_PROFILE_PROGRAM_MEAL_PLAN";
	private static final String USER_PROFILE_PROGRAM_FITNESS_PLAN = "USER_PROFILE_PROGRAM_FITNESS_PLAN";
	private static final String USER_PROFILE_HEALTH_SYNC_TIMESTAMP = "USER_PROFILE_HEALTH_SYNC_TIMESTAMP";
	private static final String USER_PROFILE_ROLE = "USER_PROFILE_ROLE";
	
	/**
	 * Diary range bounds, each a float written from a double. Min and max are separate keys, and
	 * nothing here checks that a min does not exceed its max.
	 */
	private static final String USER_DIARY_EXPLANATION_BMI_NORMAL_RANGE_MIN = "USER_DIARY_EXPLANATION_BMI_NORMAL_RANGE_MIN";
	private static final String USER_DIARY_EXPLANATION_BMI_NORMAL_RANGE_MAX = "USER_DIARY_EXPLANATION_BMI_NORMAL_RANGE_MAX";
	private static final String USER_DIARY_EXPLANATION_FAT_NORMAL_RANGE_MIN = "USER_DIARY_EXPLANATION_FAT_NORMAL_RANGE_MIN";
	private static final String USER_DIARY_EXPLANATION_FAT_NORMAL_RANGE_MAX = "USER_DIARY_EXPLANATION_FAT_NORMAL_RANGE_MAX";
	private static final String USER_DIARY_EXPLANATION_DRINK_RANGE_MIN = "USER_DIARY_EXPLANATION_DRINK_RANGE_MIN";
	private static final String USER_DIARY_EXPLANATION_DRINK_RANGE_MAX = "USER_DIARY_EXPLANATION_DRINK_RANGE_MAX";
	/**
	 * Prefix for the dynamic keys built by getUserDiaryExplanation and setUserDiaryExplanation.
	 * With prefName "WEIGHT" the built key is "USER_DIARY_EXPLANATION_WEIGHT", which is the same
	 * entry as USER_DIARY_EXPLANATION_WEIGHT, so both paths read and write one value.
	 */
	private static final String USER_DIARY_EXPLANATION_ = "USER_DIARY_EXPLANATION_";
	/**
	 * Diary type is an int key, unlike the float figures around it.
	 */
	private static final String USER_DIARY_EXPLANATION_DIARY_TYPE = "USER_DIARY_EXPLANATION_DIARY_TYPE";
	private static final String USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_CALORIES = "USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_CALORIES";
	private static final String USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_CARBOHYDRATES = "USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_CARBOHYDRATES";
	private static final String USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_PROTEINS = "USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_PROTEINS";
	private static final String USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_FATS = "USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_FATS";
	private static final String USER_DIARY_EXPLANATION_WEIGHT = "USER_DIARY_EXPLANATION_WEIGHT";
	private static final String USER_DIARY_EXPLANATION_HEIGHT = "USER_DIARY_EXPLANATION_HEIGHT";
	/**
	 * BMI name is a String and BMI healthy is an int. Reaching either through the float-typed
	 * getUserDiaryExplanation with prefName "BMI_NAME" or "BMI_HEALTHY" would make getFloat throw
	 * ClassCastException.
	 */
	private static final String USER_DIARY_EXPLANATION_BMI_NAME = "USER_DIARY_EXPLANATION_BMI_NAME";
	private static final String USER_DIARY_EXPLANATION_BMI_HEALTHY = "USER_DIARY_EXPLANATION_BMI_HEALTHY";
	private static final String USER_DIARY_EXPLANATION_LEAN_BODY_MASS = "USER_DIARY_EXPLANATION_LEAN_BODY_MASS";
	/**
	 * First token group: the access and refresh tokens are strings, the registered flag is an int
	 * 1 or 0, and the expiry is an int.
	 */
	private static final String USER_FITBIT_ACCESS_TOKEN = "USER_FITBIT_ACCESS_TOKEN";
	private static final String USER_FITBIT_REFRESH_TOKEN = "USER_FITBIT_REFRESH_TOKEN";
	private static final String USER_FITBIT_REGISTRED_ON_SERVER = "USER_FITBIT_REGISTRED_ON_SERVER";
	private static final String USER_FITBIT_EXPIRES_IN = "USER_FITBIT_EXPIRES_IN";
	
	/**
	 * Second token group, with the same layout and types as the one above. The two groups never
	 * share a key.
	 */
	private static final String USER_PRIDARIX_ACCESS_TOKEN = "USER_PRIDARIX_ACCESS_TOKEN";
	private static final String USER_PRIDARIX_REFRESH_TOKEN = "USER_PRIDARIX_REFRESH_TOKEN";
	private static final String USER_PRIDARIX_REGISTRED_ON_SERVER = "USER_PRIDARIX_REGISTRED_ON_SERVER";
	private static final String USER_PRIDARIX_EXPIRES_IN = "USER_PRIDARIX_EXPIRES_IN";
	
	
	/**
	 * Boolean flag, stored as int 1 or 0 through setUserWatchedHelp.
	 */
	private static final String USER_WATCHED_HELP = "USER_WATCHED_HELP";
	

	/**
	 * Writes one String entry and commits it synchronously, so the call blocks until the file
	 * write ends. A null KeyValue makes the editor remove the key, after which getStringValue
	 * returns its default.
	 */
	private static void setValue(Context context, String KeyCode,
			String KeyValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(KeyCode, KeyValue);
		ed.commit();
	}

	/**
	 * Int counterpart of the String writer. The boolean setters also land here, as 1 or 0.
	 */
	private static void setValue(Context context, String KeyCode, int KeyValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(KeyCode, KeyValue);
		ed.commit();
	}
	
	/**
	 * Float counterpart. Double-based setters cast before calling it, so a value such as
	 * 1234567.89 is stored as 1234567.875, the nearest float.
	 */
	private static void setValue(Context context, String KeyCode, float KeyValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putFloat(KeyCode, KeyValue);
		ed.commit();
	}

	/**
	 * Encodes the list as each element's decimal text followed by ";". For example, [1, 3, 5]
	 * becomes "1;3;5;" and an empty list becomes "". The separator after the last element is
	 * required, because getArrIntValue only takes text that sits before a ";". A null list or a
	 * null element throws NullPointerException before anything is committed.
	 */
	private static void setValue(Context context, String KeyCode,
			ArrayList<Integer> KeyValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		String str = "";
		for (int i = 0; i < KeyValue.size(); i++)
			str = str + KeyValue.get(i).toString() + ";";
		ed.putString(KeyCode, str);
		ed.commit();
	}

	/**
	 * Returns DefValue when the key is absent. If the key holds a non-String value, getString
	 * throws ClassCastException, so each key must keep one type across all of its writers.
	 */
	private static String getStringValue(Context context, String KeyCode, String DefValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getString(KeyCode, DefValue);
	}

	/**
	 * Returns DefValue for an absent key. A value of another type stored under the key makes
	 * getInt throw ClassCastException.
	 */
	private static int getIntValue(Context context, String KeyCode, int DefValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		int value = pref.getInt(KeyCode, DefValue);
		return value;
	}
	
	/**
	 * Same rule as getIntValue. An int stored under a float key is not widened; instead getFloat
	 * throws ClassCastException.
	 */
	private static float getFloatValue(Context context, String KeyCode, float DefValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		float value = pref.getFloat(KeyCode, DefValue);
		return value;
	}

	/**
	 * Decodes the text written by the list overload of setValue. It builds a new list on each
	 * call, so callers may change the result without touching the store.
	 */
	private static ArrayList<Integer> getArrIntValue(Context context, String KeyCode, ArrayList<Integer> DefValue) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String val = pref.getString(KeyCode, "");
		ArrayList<Integer> res = new ArrayList<Integer>();
		// An absent key returns the empty list here. An empty stored string skips the loop below
		// and also yields an empty list.
		if(val == "") return res;
		// Removes one element per pass. "1;3;5;" gives 1 and leaves "3;5;", then gives 3 and
		// leaves "5;", then gives 5 and leaves "". At that point indexOf returns -1 and the loop
		// ends. The test is > 0 rather than >= 0, so text that starts with ";" ends the loop at
		// once.
		while(val.indexOf(";") > 0) {
			// Integer.valueOf throws NumberFormatException when the text before the separator is
			// not a decimal int, for example "x;". Negative entries such as "-2;" parse normally.
			res.add(Integer.valueOf(val.substring(0, val.indexOf(";"))));
			val = val.substring(val.indexOf(";") + 1, val.length());
		}
			
		return res;
	}
	
	/**
	 * Removes every entry in the default preferences file, not only the keys declared here, and
	 * commits synchronously. Afterwards each getter returns its default.
	 */
	public static void clear(Context context){
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.clear();
		ed.commit();
	}
	
	//Set USERAUTH
	
	public static void setUserAuthID(Context context, int ID) {
		// IDs are ints. doParseJson writes this key last of all its fields.
		SBBasePreferences.setValue(context, USER_AUTH_ID, ID);
	}

	public static void setUserAuthEMAIL(Context context, String Email) {
		SBBasePreferences.setValue(context, USER_AUTH_EMAIL, Email);
	}

	public static void setUserAuthFirstName(Context context,
			String First_Name) {
		SBBasePreferences.setValue(context, USER_AUTH_FIRST_NAME,
				First_Name);
	}

	public static void setUserAuthLastName(Context context, String Last_Name) {
		SBBasePreferences.setValue(context, USER_AUTH_LAST_NAME, Last_Name);
	}

	/**
	 * The double is cast to float before storage, so getUserAuthBirthday can return a value whose
	 * later digits differ from the one passed here.
	 */
	public static void setUserAuthBirthday(Context context, double Birthday) {
		SBBasePreferences.setValue(context, USER_AUTH_BIRTHDAY, (float)Birthday);
	}

	public static void setUserAuthLanguage(Context context, String Language) {
		SBBasePreferences.setValue(context, USER_AUTH_LANGUAGE, Language);
	}
	
	public static void setUserAuthCountry(Context context, String Country) {
		SBBasePreferences.setValue(context, USER_AUTH_COUNTRY, Country);
	}
	
	public static void setUserAuthUnitMass(Context context, String Unit_Mass) {
		SBBasePreferences.setValue(context, USER_AUTH_UNIT_MASS, Unit_Mass);
	}
	
	public static void setUserAuthUnitLength(Context context, String Unit_Length) {
		SBBasePreferences.setValue(context, USER_AUTH_UNIT_LENGTH, Unit_Length);
	}
	
	public static void setUserAuthAuthToken(Context context, String Auth_Token) {
		SBBasePreferences.setValue(context, USER_AUTH_AUTH_TOKEN, Auth_Token);
	}

	public static void setUserAuthPhone(Context context, String Phone) {
		SBBasePreferences.setValue(context, USER_AUTH_PHONE, Phone);
	}

	public static void setUserAuthIpAddress(Context context, String IP_Address) {
		SBBasePreferences.setValue(context, USER_AUTH_IP_ADDRESS, IP_Address);
	}

	public static void setUserAuthIpCountryCode(Context context, String IP_Country_Code) {
		SBBasePreferences.setValue(context, USER_AUTH_IP_COUNTRY_CODE, IP_Country_Code);
	}
	
	public static void setUserAuthGender(Context context, int Gender) {
		SBBasePreferences.setValue(context, USER_AUTH_GENDER, Gender);
	}

	//Get USERAUTH
	public static int getUserAuthID(Context context, int defValue) {
		// Returns defValue until setUserAuthID or doParseJson has stored an ID, and again after
		// clear.
		return getIntValue(context, USER_AUTH_ID, defValue);
	}
	
	public static String getUserAuthEmail(Context context, String defValue) {
		return getStringValue(context, USER_AUTH_EMAIL, defValue);
	}
	
	/**
	 * Joins the first and last names with one space, reading each with "" as its default. With
	 * only a first name X stored the result is "X ", and with neither stored it is a single space.
	 */
	public static String getUserAuthFullName(Context context, String defValue) {
		return (getUserAuthFirstName(context, "") + " " + getUserAuthLastName(context, ""));
	}
	
	public static String getUserAuthFirstName(Context context, String defValue) {
		return getStringValue(context, USER_AUTH_FIRST_NAME, defValue);
	}
	
	public static String getUserAuthLastName(Context context, String defValue) {
		return getStringValue(context, USER_AUTH_LAST_NAME, defValue);
	}
	
	public static double getUserAuthBirthday(Context context, double defValue) {
		// Widens the stored float back to double, so a birthday stored from 1234567.89 comes back
		// as 1234567.875.
		return (double)getFloatValue(context, USER_AUTH_BIRTHDAY, (float)defValue);
	}
	
	public static String getUserAuthLanguage(Context context, String defValue) {
		return getStringValue(context, USER_AUTH_LANGUAGE, defValue);
	}
	
	public static String getUserAuthCountry(Context context, String defValue) {
		return getStringValue(context, USER_AUTH_COUNTRY, defValue);
	}
	
	public static String getUserAuthUnitMass(Context context, String defValue) {
		return getStringValue(context, USER_AUTH_UNIT_MASS, defValue);
	}
	
	public static String getUserAuthUnitLength(Context context, String defValue) {
		return getStringValue(context, USER_AUTH_UNIT_LENGTH, defValue);
	}
	
	/**
	 * Takes no default from the caller. It returns "" when no token is stored, after a null was
	 * written, or after clear.
	 */
	public static String getUserAuthAuthToken(Context context) {
		return getStringValue(context, USER_AUTH_AUTH_TOKEN, "");
	}
	
	public static String getUserAuthPhone(Context context, String defValue) {
		return getStringValue(context, USER_AUTH_PHONE, defValue);
	}
	
	public static String getUserAuthIpAddress(Context context, String defValue) {
		return getStringValue(context, USER_AUTH_IP_ADDRESS, defValue);
	}
	
	public static String getUserAuthIpCountryCode(Context context, String defValue) {
		return getStringValue(context, USER_AUTH_IP_COUNTRY_CODE, defValue);
	}
	
	public static int getUserAuthGender(Context context, int defValue) {
		return getIntValue(context, USER_AUTH_GENDER, defValue);
	}
	

	//Get UserProfile
	
	public static float getUserProfileInterviewNeck_size_cm(Context context, float defValue) {
		// Each of the fifteen measurement getters reads its own float key. When that key is absent
		// it returns defValue and does not fall back to another unit's value.
		return getFloatValue(context, PROFILE_INTERVIEW_NECK_SIZE_CM,
				defValue);
	}

	public static float getUserProfileInterviewBust_size_cm(Context context, float defValue) {
		return getFloatValue(context, PROFILE_INTERVIEW_BUST_SIZE_CM,
				defValue);
	}
	
	public static float getUserProfileInterviewWaist_size_cm(Context context, float defValue) {
		return getFloatValue(context, PROFILE_INTERVIEW_WAIST_SIZE_CM,
				defValue);
	}
	
	public static float getUserProfileInterviewHips_size_cm(Context context, float defValue) {
		return getFloatValue(context, PROFILE_INTERVIEW_HIPS_SIZE_CM,
				defValue);
	}
	
	public static float getUserProfileInterviewBiceps_size_cm(Context context, float defValue) {
		return getFloatValue(context, PROFILE_INTERVIEW_BICEPS_SIZE_CM,
				defValue);
	}
	
	public static float getUserProfileInterviewNeck_size_ft(Context context, float defValue) {
		// Feet getter. When nothing was stored under the feet key it returns defValue, not a
		// converted centimetre value.
		return getFloatValue(context, PROFILE_INTERVIEW_NECK_SIZE_FT,
				defValue);
	}

	public static float getUserProfileInterviewBust_size_ft(Context context, float defValue) {
		return getFloatValue(context, PROFILE_INTERVIEW_BUST_SIZE_FT,
				defValue);
	}
	
	public static float getUserProfileInterviewWaist_size_ft(Context context, float defValue) {
		return getFloatValue(context, PROFILE_INTERVIEW_WAIST_SIZE_FT,
				defValue);
	}
	
	public static float getUserProfileInterviewHips_size_ft(Context context, float defValue) {
		return getFloatValue(context, PROFILE_INTERVIEW_HIPS_SIZE_FT,
				defValue);
	}
	
	public static float getUserProfileInterviewBiceps_size_ft(Context context, float defValue) {
		return getFloatValue(context, PROFILE_INTERVIEW_BICEPS_SIZE_FT,
				defValue);
	}
	
	public static float getUserProfileInterviewNeck_size_in(Context context, float defValue) {
		// Inch getter, with the same absent-key rule as the feet getters.
		return getFloatValue(context, PROFILE_INTERVIEW_NECK_SIZE_IN,
				defValue);
	}

	public static float getUserProfileInterviewBust_size_in(Context context, float defValue) {
		return getFloatValue(context, PROFILE_INTERVIEW_BUST_SIZE_IN,
				defValue);
	}
	
	public static float getUserProfileInterviewWaist_size_in(Context context, float defValue) {
		return getFloatValue(context, PROFILE_INTERVIEW_WAIST_SIZE_IN,
				defValue);
	}
	
	public static float getUserProfileInterviewHips_size_in(Context context, float defValue) {
		return getFloatValue(context, PROFILE_INTERVIEW_HIPS_SIZE_IN,
				defValue);
	}
	
	public static float getUserProfileInterviewBiceps_size_in(Context context, float defValue) {
		return getFloatValue(context, PROFILE_INTERVIEW_BICEPS_SIZE_IN,
				defValue);
	}
	
	public static double getUserProfileInterviewProgram_start_date(Context context, double defValue) {
		// Reads the float key and widens it to double. Any precision beyond a float's roughly
		// seven significant digits was already lost when setUserProfileInterviewProgram_start_date
		// stored the value.
		return (double)getFloatValue(context, PROFILE_INTERVIEW_PROGRAM_START_DATE,
				(float)defValue);
	}
	
	public static String getUserProfileInterviewOther_diseases(Context context, String defValue) {
		// String answer. It returns defValue when the key is absent, and also when the setter was
		// last called with null, because that removes the key.
		return getStringValue(context,
				PROFILE_INTERVIEW_OTHER_DISEASES, defValue);
	}
	
	public static String getUserProfileInterviewFavorite_products(Context context, String defValue) {
		return getStringValue(context,
				PROFILE_INTERVIEW_FAVORITE_PRODUCTS, defValue);
	}
	
	public static String getUserProfileInterviewNo_favorite_products(Context context, String defValue) {
		return getStringValue(context,
				PROFILE_INTERVIEW_NO_FAVORITE_PRODUCTS, defValue);
	}
	
	public static String getUserProfileInterviewAllergy_products(Context context, String defValue) {
		return getStringValue(context,
				PROFILE_INTERVIEW_ALLERGY_PRODUCTS, defValue);
	}
	
	public static int getUserProfileInterviewExercises(Context context, int defValue) {
		// The int answers from here down are returned exactly as stored, with no range check.
		return getIntValue(context, PROFILE_INTERVIEW_EXERCISES,
				defValue);
	}
	
	public static int getUserProfileInterviewFitness(Context context, int defValue) {
		return getIntValue(context, PROFILE_INTERVIEW_FITNESS,
				defValue);
	}
	
	public static int getUserProfileInterviewDay_eat(Context context, int defValue) {
		return getIntValue(context, PROFILE_INTERVIEW_DAY_EAT,
				defValue);
	}
	
	public static int getUserProfileInterviewBreakfast(Context context, int defValue) {
		return getIntValue(context, PROFILE_INTERVIEW_BREAKFAST,
				defValue);
	}
	
	public static int getUserProfileInterviewCook(Context context, int defValue) {
		return getIntValue(context, PROFILE_INTERVIEW_COOK,
				defValue);
	}
	
	public static int getUserProfileInterviewPublic_eat(Context context, int defValue) {
		return getIntValue(context, PROFILE_INTERVIEW_PUBLIC_EAT,
				defValue);
	}
	
	public static int getUserProfileInterviewVegetarian(Context context, int defValue) {
		return getIntValue(context, PROFILE_INTERVIEW_VEGETARIAN,
				defValue);
	}
	
	public static int getUserProfileInterviewSport(Context context, int defValue) {
		return getIntValue(context, PROFILE_INTERVIEW_SPORT,
				defValue);
	}
	
	public static int getUserProfileInterviewAverage_sleep_hours(Context context, int defValue) {
		return getIntValue(context,
				PROFILE_INTERVIEW_AVERAGE_SLEEP_HOURS, defValue);
	}
	
	public static int getUserProfileInterviewAlcohol(Context context, int defValue) {
		return getIntValue(context, PROFILE_INTERVIEW_ALCOHOL,
				defValue);
	}
	
	public static int getUserProfileInterviewSmoking(Context context, int defValue) {
		return getIntValue(context, PROFILE_INTERVIEW_SMOKING,
				defValue);
	}
	
	public static int getUserProfileInterviewTime_togo_sleep(Context context, int defValue) {
		return getIntValue(context,
				PROFILE_INTERVIEW_TIME_TOGO_SLEEP, defValue);
	}
	
	public static int getUserProfileInterviewWorking_mode(Context context, int defValue) {
		return getIntValue(context, PROFILE_INTERVIEW_WORKING_MODE,
				defValue);
	}
	
	public static int getUserProfileInterviewPresence_diseases(Context context, int defValue) {
		return getIntValue(context,
				PROFILE_INTERVIEW_PRESENCE_DISEASES, defValue);
	}
	
	public static int getUserProfileInterviewDiseases(Context context, int defValue) {
		return getIntValue(context,
				PROFILE_INTERVIEW_DISEASES, defValue);
	}
	
	public static int getUserProfileInterviewPregnant(Context context, int defValue) {
		return getIntValue(context, PROFILE_INTERVIEW_PREGNANT,
				defValue);
	}
	
	public static int getUserProfileInterviewFeed_baby_breasted(Context context, int defValue) {
		return getIntValue(context,
				PROFILE_INTERVIEW_FEED_BABY_BREASTED, defValue);
	}
	
	public static ArrayList<Integer> getUserProfileInterviewWorkout_week_days(Context context, ArrayList<Integer> defValue) {
		// Returns a list decoded from the stored text. When nothing is stored, the result is an
		// empty list.
		return getArrIntValue(context,
				PROFILE_INTERVIEW_WORKOUT_WEEK_DAYS, defValue);
	}
	
	//get Subcription
	
	public static int getUserProfileSubscriptionsNews(Context context, int defValue) {
		// Subscription getter returning the raw int flag.
		return getIntValue(context, USER_PROFILE_SUBSCRIPTIONS_NEWS,
				defValue);
	}
	
	public static int getUserProfileSubscriptionsFood(Context context, int defValue) {
		return getIntValue(context, USER_PROFILE_SUBSCRIPTIONS_FOOD,
				defValue);
	}
	
	public static int getUserProfileSubscriptionsSport(Context context, int defValue) {
		return getIntValue(context, USER_PROFILE_SUBSCRIPTIONS_SPORT,
				defValue);
	}
	
	public static int getUserProfileSubscriptionsGeneral(Context context, int defValue) {
		return getIntValue(context, USER_PROFILE_SUBSCRIPTIONS_GENERAL,
				defValue);
	}
	
	public static String getUserProfileAvatar(Context context, String defValue) {
		return getStringValue(context, USER_PROFILE_AVATAR,
				defValue);
	}
	
	public static int getUserProfileBMI(Context context, int defValue) {
		// Whole-number BMI. The matching setter takes an int, and getInt reads it back unchanged.
		return getIntValue(context, USER_PROFILE_BMI,
				defValue);
	}
	
	public static int getUserProfileFat(Context context, int defValue) {
		return getIntValue(context, USER_PROFILE_FAT,
				defValue);
	}
	
	public static double getUserProfileCREATED(Context context, double defValue) {
		// Creation value widened from the stored float, with the same precision limits as the
		// other float-backed doubles.
		return (double)getFloatValue(context, USER_PROFILE_CREATED,
				(float)defValue);
	}
	
	public static int getUserProfileDaysToGoal(Context context, int defValue) {
		return getIntValue(context, USER_PROFILE_DAYS_TO_GOAL,
				defValue);
	}
	
	public static int getUserProfileHasSport(Context context, int defValue) {
		return getIntValue(context, USER_PROFILE_HAS_SPORT,
				defValue);
	}
	
	public static int getUserProfileTrainingPerWeek(Context context, int defValue) {
		return getIntValue(context, USER_PROFILE_TRAINING_PER_WEEK,
				defValue);
	}
	
	public static double getUserProfile(Context context, double defValue) {
		// Reads USER_PROFILE_PROGRAM_START_DATE, the key written by setUserProfile, and widens it
		// from float to double.
		return (double)getFloatValue(context, USER_PROFILE_PROGRAM_START_DATE,
				(float) defValue);
	}
	
	public static String getUserProfileProgramMealPlan(Context context, String defValue) {
		return getStringValue(context, USER_PROFILE_PROGRAM_MEAL_PLAN,
				defValue);
	}
	
	public static String getUserProfileProgramFitnessPlan(Context context, String defValue) {
		return getStringValue(context, USER_PROFILE_PROGRAM_FITNESS_PLAN,
				defValue);
	}
	
	public static double getUserProfileHealthSyncTimestamp(Context context, double defValue) {
		// Widened from the stored float, so large values lose their low digits. At a magnitude of
		// 1500000001, neighbouring floats are 128 apart, so 1500000001 is stored and returned as
		// 1500000000.
		return (double)getFloatValue(context, USER_PROFILE_HEALTH_SYNC_TIMESTAMP,
				(float) defValue);
	}

	public static String getUserProfileRole(Context context, String defValue) {
		return getStringValue(context, USER_PROFILE_ROLE,
				defValue);
	}
	
	public static double getUserDiaryExplanationBmiNormalRangeMin(Context context, double defValue) {
		// Range bounds come back as doubles widened from floats. For example, 18.5 survives
		// exactly, while 24.9 returns as about 24.899999618530273.
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_BMI_NORMAL_RANGE_MIN,
				(float)defValue);
	}
	
	public static double getUserDiaryExplanationBmiNormalRangeMax(Context context, double defValue) {
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_BMI_NORMAL_RANGE_MAX,
				(float)defValue);
	}
	
	public static double getUserDiaryExplanationFatNormalRangeMin(Context context, double defValue) {
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_FAT_NORMAL_RANGE_MIN,
				(float)defValue);
	}
	
	public static double getUserDiaryExplanationFatNormalRangeMax(Context context, double defValue) {
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_FAT_NORMAL_RANGE_MAX,
				(float)defValue);
	}
	
	public static double getUserDiaryExplanationDrinkRangeMin(Context context, double defValue) {
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_DRINK_RANGE_MIN,
				(float)defValue);
	}
	
	public static double getUserDiaryExplanationDrinkRangeMax(Context context, double defValue) {
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_DRINK_RANGE_MAX,
				(float)defValue);
	}
	
	public static double getUserDiaryExplanation(Context context, String prefName, double defValue) {
		// Builds the key by appending prefName to USER_DIARY_EXPLANATION_. With prefName "HEIGHT"
		// it reads the same float entry as getUserDiaryExplanationHeight. A null prefName gives
		// the key "USER_DIARY_EXPLANATION_null".
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_ + prefName,
				(float)defValue);
	}

	public static int getUserDiaryExplanationDiaryType(Context context, int defValue) {
		// Diary type is read as an int, the type its setter writes.
		return getIntValue(context, USER_DIARY_EXPLANATION_DIARY_TYPE,
				defValue);
	}
	
	public static double getUserDiaryExplanationBreakdownTotalCalories(Context context, double defValue) {
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_CALORIES,
				(float)defValue);
	}
	
	public static double getUserDiaryExplanationBreakdownTotalCarbohydrates(Context context, double defValue) {
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_CARBOHYDRATES,
				(float)defValue);
	}
	
	public static double getUserDiaryExplanationBreakdownTotalProteins(Context context, double defValue) {
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_PROTEINS,
				(float)defValue);
	}
	
	public static double getUserDiaryExplanationBreakdownTotalFats(Context context, double defValue) {
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_FATS,
				(float)defValue);
	}
	
	public static double getUserDiaryExplanationWeight(Context context, double defValue) {
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_WEIGHT,
				(float)defValue);
	}
	
	public static double getUserDiaryExplanationHeight(Context context, double defValue) {
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_HEIGHT,
				(float)defValue);
	}
	
	public static String getUserDiaryExplanationBMIName(Context context, String defValue) {
		// BMI name is stored as text. The BMI healthy value below is an int under its own key.
		return getStringValue(context, USER_DIARY_EXPLANATION_BMI_NAME,
				defValue);
	}
	
	public static int getUserDiaryExplanationBMIHealthy(Context context, int defValue) {
		// Returns the int written by setUserDiaryExplanationBMIHealthy, or defValue when none was
		// written.
		return getIntValue(context, USER_DIARY_EXPLANATION_BMI_HEALTHY,
				defValue);
	}
	
	public static double getUserDiaryExplanationLeanBodyMass(Context context, double defValue) {
		return (double)getFloatValue(context, USER_DIARY_EXPLANATION_LEAN_BODY_MASS,
				(float)defValue);
	}
	

	public static String getUserFitbitAccessToken(Context context, String defValue) {
		// Token getters return the stored strings as given. They return defValue when no token was
		// stored or when a null was written.
		return getStringValue(context, USER_FITBIT_ACCESS_TOKEN, defValue);
	}
	
	public static String getUserFitbitRefreshToken(Context context, String defValue) {
		return getStringValue(context, USER_FITBIT_REFRESH_TOKEN, defValue);
	}
	
	public static boolean getUserFitbitRegistredOnServer(Context context, boolean defValue) {
		// Decodes the 1/0 int: only a stored 1 gives true, so 0 or any other int gives false. When
		// the key is absent, defValue is first turned into 1 or 0, so it comes back unchanged.
		return getIntValue(context, USER_FITBIT_REGISTRED_ON_SERVER, defValue?1:0) != 1?false:true;
	}
	
	public static int getUserFitbitExpiresIn(Context context, int defValue) {
		// Expiry int returned as stored. Nothing here compares it to a clock.
		return getIntValue(context, USER_FITBIT_EXPIRES_IN, defValue);
	}
	
	public static String getUserPridarixAccessToken(Context context, String defValue) {
		return getStringValue(context, USER_PRIDARIX_ACCESS_TOKEN, defValue);
	}
	
	public static String getUserPridarixRefreshToken(Context context, String defValue) {
		return getStringValue(context, USER_PRIDARIX_REFRESH_TOKEN, defValue);
	}
	
	public static boolean getUserPridarixRegistredOnServer(Context context, boolean defValue) {
		// Same 1/0 decoding as the first token group's registered flag, but on its own key.
		return getIntValue(context, USER_PRIDARIX_REGISTRED_ON_SERVER, defValue?1:0) != 1?false:true;
	}
	
	public static boolean getUserWatchedHelp(Context context, boolean defValue) {
		// Help flag, decoded the same way: a stored 1 is true, anything else is false, and an
		// absent key yields defValue.
		return getIntValue(context, USER_WATCHED_HELP, defValue?1:0) != 1?false:true;
	}
	
	public static int getUserPridarixExpiresIn(Context context, int defValue) {
		// Expiry int of the second token group, returned as stored.
		return getIntValue(context, USER_PRIDARIX_EXPIRES_IN, defValue);
	}
	
	//Set useProfileInterview
	
	public static void setUserProfileInterviewNeck_size_cm(Context context, float defValue) {
		// Measurement setters store the float unchanged under their own unit key. Here defValue is
		// the value stored.
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_NECK_SIZE_CM, defValue);
	}
	
	public static void setUserProfileInterviewBust_size_cm(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_BUST_SIZE_CM, defValue);
	}
	
	public static void setUserProfileInterviewWaist_size_cm(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_WAIST_SIZE_CM, defValue);
	}
	
	public static void setUserProfileInterviewHips_size_cm(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_HIPS_SIZE_CM, defValue);
	}
	
	public static void setUserProfileInterviewBiceps_size_cm(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_BICEPS_SIZE_CM, defValue);
	}
	
	public static void setUserProfileInterviewNeck_size_ft(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_NECK_SIZE_FT, defValue);
	}
	
	public static void setUserProfileInterviewBust_size_ft(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_BUST_SIZE_FT, defValue);
	}
	
	public static void setUserProfileInterviewWaist_size_ft(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_WAIST_SIZE_FT, defValue);
	}
	
	public static void setUserProfileInterviewHips_size_ft(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_HIPS_SIZE_FT, defValue);
	}
	
	public static void setUserProfileInterviewBiceps_size_ft(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_BICEPS_SIZE_FT, defValue);
	}
	
	public static void setUserProfileInterviewNeck_size_in(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_NECK_SIZE_IN, defValue);
	}
	
	public static void setUserProfileInterviewBust_size_in(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_BUST_SIZE_IN, defValue);
	}
	
	public static void setUserProfileInterviewWaist_size_in(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_WAIST_SIZE_IN, defValue);
	}
	
	public static void setUserProfileInterviewHips_size_in(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_HIPS_SIZE_IN, defValue);
	}
	
	public static void setUserProfileInterviewBiceps_size_in(Context context, float defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_BICEPS_SIZE_IN, defValue);
	}
	
	public static void setUserProfileInterviewProgram_start_date(Context context, double defValue) {
		// Narrows the double to float before storing, as the other date and timestamp setters do.
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_PROGRAM_START_DATE, (float) defValue);
	}
	
	public static void setUserProfileInterviewOther_diseases(Context context, String defValue) {
		// A null string removes the key rather than storing null.
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_OTHER_DISEASES, defValue);
	}
	
	public static void setUserProfileInterviewFavorite_products(Context context, String defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_FAVORITE_PRODUCTS, defValue);
	}
	
	public static void setUserProfileInterviewNo_favorite_products(Context context, String defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_NO_FAVORITE_PRODUCTS, defValue);
	}
	
	public static void setUserProfileInterviewAllergy_products(Context context, String defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_ALLERGY_PRODUCTS, defValue);
	}
	
	public static void setUserProfileInterviewExercises(Context context, int defValue) {
		// Int answers are stored without validation.
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_EXERCISES, defValue);
	}
	
	public static void setUserProfileInterviewFitness(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_FITNESS, defValue);
	}
	
	public static void setUserProfileInterviewDay_eat(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_DAY_EAT, defValue);
	}
	
	public static void setUserProfileInterviewBreakfast(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_BREAKFAST, defValue);
	}
	
	public static void setUserProfileInterviewCook(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_COOK, defValue);
	}
	
	public static void setUserProfileInterviewPublic_eat(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_PUBLIC_EAT, defValue);
	}
	
	public static void setUserProfileInterviewVegetarian(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_VEGETARIAN, defValue);
	}
	
	public static void setUserProfileInterviewSport(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_SPORT, defValue);
	}
	
	public static void setUserProfileInterviewAverage_sleep_hours(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_AVERAGE_SLEEP_HOURS, defValue);
	}
	
	public static void setUserProfileInterviewAlcohol(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_ALCOHOL, defValue);
	}
	
	public static void setUserProfileInterviewSmoking(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_SMOKING, defValue);
	}
	
	public static void setUserProfileInterviewTime_togo_sleep(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_TIME_TOGO_SLEEP, defValue);
	}
	
	public static void setUserProfileInterviewWorking_mode(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_WORKING_MODE, defValue);
	}
	
	public static void setUserProfileInterviewPresence_diseases(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_PRESENCE_DISEASES, defValue);
	}
	
	public static void setUserProfileInterviewDiseases(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_DISEASES, defValue);
	}
	
	public static void setUserProfileInterviewPregnant(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_PREGNANT, defValue);
	}
	
	public static void setUserProfileInterviewFeed_baby_breasted(Context context, int defValue) {
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_FEED_BABY_BREASTED, defValue);
	}
	
	public static void setUserProfileInterviewWorkout_week_days(Context context, ArrayList<Integer> defValue) {
		// Encodes the list as semicolon-terminated text. The list must not be null or contain null
		// elements.
		SBBasePreferences.setValue(context, PROFILE_INTERVIEW_WORKOUT_WEEK_DAYS, defValue);
	}
	

	/**
	 * Copies account fields from a JSON object into the auth keys, one committed write per field,
	 * in the order shown. Callers get no result and see no exception, because a JSONException is
	 * printed and swallowed.
	 */
	public static void doParseJson(Context context, JSONObject js) {
		try {
			// Each JSON name is written in upper case and lowered at runtime, so the object must
			// carry lowercase names. For example, "LAST_NAME" looks up "last_name".
			setUserAuthFirstName(context, SBJSONUtils.getString(js, "FIRST_NAME".toLowerCase()));
			setUserAuthLastName(context, SBJSONUtils.getString(js, "LAST_NAME".toLowerCase()));
			// The three-argument getString receives the currently stored token as its fallback.
			// That token is read before the write happens.
			setUserAuthAuthToken(context, SBJSONUtils.getString(js, "AUTH_TOKEN".toLowerCase(), getUserAuthAuthToken(context)));
			// The birthday double passes through setUserAuthBirthday, which narrows it to float.
			setUserAuthBirthday(context, SBJSONUtils.getDouble(js, "BIRTHDAY".toLowerCase()));
			setUserAuthCountry(context, SBJSONUtils.getString(js, "COUNTRY".toLowerCase()));
			setUserAuthEMAIL(context, SBJSONUtils.getString(js, "EMAIL".toLowerCase()));
			// Gender is read as an int, so it matches the int key that getUserAuthGender reads.
			setUserAuthGender(context, SBJSONUtils.getInt(js, "GENDER".toLowerCase()));
			setUserAuthIpAddress(context, SBJSONUtils.getString(js, "IP_ADDRESS".toLowerCase()));
			setUserAuthIpCountryCode(context, SBJSONUtils.getString(js, "IP_COUNTRY_CODE".toLowerCase()));
			setUserAuthLanguage(context, SBJSONUtils.getString(js, "LANGUAGE".toLowerCase()));
			setUserAuthPhone(context, SBJSONUtils.getString(js, "PHONE".toLowerCase()));
			setUserAuthUnitMass(context, SBJSONUtils.getString(js, "UNIT_MASS".toLowerCase()));
			setUserAuthUnitLength(context, SBJSONUtils.getString(js, "UNIT_LENGTH".toLowerCase()));
			// A missing or null field above stores the getter's default ("" or -1; the token keeps
			// the stored one), so the ID is still written. Only a missing or non-numeric ID itself
			// is not stored.
			setUserAuthID(context, js.getInt("ID".toLowerCase()));
		} catch (JSONException e) {
			// When control arrives here from the ID read, every earlier setter has already
			// committed. Nothing is rolled back, and the stored ID keeps its previous value.
			e.printStackTrace();
		}
	}
	
	//set Subcription
	
	public static void setUserProfileSubscriptionsNews(Context context, int defValue) {
		// Subscription setters store the int as given.
		SBBasePreferences.setValue(context, USER_PROFILE_SUBSCRIPTIONS_NEWS, defValue);
	}
	
	public static void setUserProfileSubscriptionsFood(Context context, int defValue) {
		SBBasePreferences.setValue(context, USER_PROFILE_SUBSCRIPTIONS_FOOD, defValue);
	}
	
	public static void setUserProfileSubscriptionsSport(Context context, int defValue) {
		SBBasePreferences.setValue(context, USER_PROFILE_SUBSCRIPTIONS_SPORT, defValue);
	}
	
	public static void setUserProfileSubscriptionsGeneral(Context context, int defValue) {
		SBBasePreferences.setValue(context, USER_PROFILE_SUBSCRIPTIONS_GENERAL, defValue);
	}
	
	public static void setUserProfileAvatar(Context context, String defValue) {
		// Avatar text is stored as passed, and null removes the key.
		SBBasePreferences.setValue(context, USER_PROFILE_AVATAR, defValue);
	}
	
	public static void setUserProfileBMI(Context context, int defValue) {
		// Stores a whole-number BMI, which getUserProfileBMI reads back with getInt.
		SBBasePreferences.setValue(context, USER_PROFILE_BMI, defValue);
	}
	
	public static void setUserProfileFat(Context context, int defValue) {
		SBBasePreferences.setValue(context, USER_PROFILE_FAT, defValue);
	}

	public static void setUserProfileCREATED(Context context, double defValue) {
		// Narrowed to float, so getUserProfileCREATED returns the nearest float to the value
		// passed.
		SBBasePreferences.setValue(context, USER_PROFILE_CREATED, (float) defValue);
	}
	
	public static void setUserProfileDaysToGoal(Context context, int defValue) {
		SBBasePreferences.setValue(context, USER_PROFILE_DAYS_TO_GOAL, defValue);
	}
	
	public static void setUserProfileHasSport(Context context, int defValue) {
		SBBasePreferences.setValue(context, USER_PROFILE_HAS_SPORT, defValue);
	}
	
	public static void setUserProfileTrainingPerWeek(Context context, int defValue) {
		SBBasePreferences.setValue(context, USER_PROFILE_TRAINING_PER_WEEK, defValue);
	}
	
	public static void setUserProfile(Context context, double defValue) {
		// Writes USER_PROFILE_PROGRAM_START_DATE, narrowed to float. getUserProfile reads it back.
		SBBasePreferences.setValue(context, USER_PROFILE_PROGRAM_START_DATE, (float) defValue);
	}
	
	public static void setUserProfileProgramMealPlan(Context context, String defValue) {
		SBBasePreferences.setValue(context, USER_PROFILE_PROGRAM_MEAL_PLAN, defValue);
	}
	
	public static void setUserProfileProgramFitnessPlan(Context context, String defValue) {
		SBBasePreferences.setValue(context, USER_PROFILE_PROGRAM_FITNESS_PLAN, defValue);
	}
	
	public static void setUserProfileHealthSyncTimestamp(Context context, double defValue) {
		// Narrowed to float, so values near 1500000000 are kept only to the nearest multiple of
		// 128.
		SBBasePreferences.setValue(context, USER_PROFILE_HEALTH_SYNC_TIMESTAMP, (float) defValue);
	}
	
	public static void setUserProfileRole(Context context, String defValue) {
		SBBasePreferences.setValue(context, USER_PROFILE_ROLE, defValue);
	}
	
	public static void setUserDiaryExplanationBmiNormalRangeMin(Context context, double defValue) {
		// Range bounds are narrowed to float, as the matching getters expect.
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_BMI_NORMAL_RANGE_MIN, (float)defValue);
	}
	
	public static void setUserDiaryExplanationBmiNormalRangeMax(Context context, double defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_BMI_NORMAL_RANGE_MAX, (float)defValue);
	}
	
	public static void setUserDiaryExplanationFatNormalRangeMin(Context context, double defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_FAT_NORMAL_RANGE_MIN, (float)defValue);
	}
	
	public static void setUserDiaryExplanationFatNormalRangeMax(Context context, double defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_FAT_NORMAL_RANGE_MAX, (float)defValue);
	}
	
	public static void setUserDiaryExplanationDrinkRangeMin(Context context, double defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_DRINK_RANGE_MIN, (float)defValue);
	}
	
	public static void setUserDiaryExplanationDrinkRangeMax(Context context, double defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_DRINK_RANGE_MAX, (float)defValue);
	}
	
	public static void setUserDiaryExplanation(Context context, String prefName, double defValue) {
		// Builds the same prefixed key as getUserDiaryExplanation and stores a float there. With
		// prefName "WEIGHT" it overwrites the value set by setUserDiaryExplanationWeight.
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_ + prefName, (float) defValue);
	}

	public static void setUserDiaryExplanationDiaryType(Context context, int defValue) {
		// Diary type is written as an int, the type its getter reads.
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_DIARY_TYPE, defValue);
	}
	
	public static void setUserDiaryExplanationBreakdownTotalCalories(Context context, double defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_CALORIES, (float)defValue);
	}
	
	public static void setUserDiaryExplanationBreakdownTotalCarbohydrates(Context context, double defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_CARBOHYDRATES, (float)defValue);
	}
	
	public static void setUserDiaryExplanationBreakdownTotalProteins(Context context, double defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_PROTEINS, (float)defValue);
	}
	
	public static void setUserDiaryExplanationBreakdownTotalFats(Context context, double defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_BREAKDOWN_TOTAL_FATS, (float)defValue);
	}
	
	public static void setUserDiaryExplanationWeight(Context context, double defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_WEIGHT, (float)defValue);
	}
	
	public static void setUserDiaryExplanationHeight(Context context, double defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_HEIGHT, (float)defValue);
	}
	
	public static void setUserDiaryExplanationBMIName(Context context, String defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_BMI_NAME, defValue);
	}
	
	public static void setUserDiaryExplanationBMIHealthy(Context context, int defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_BMI_HEALTHY, defValue);
	}
	
	public static void setUserDiaryExplanationLeanBodyMass(Context context, double defValue) {
		SBBasePreferences.setValue(context, USER_DIARY_EXPLANATION_LEAN_BODY_MASS, (float)defValue);
	}
	
	public static void setUserFitbitAccessToken(Context context, String defValue) {
		// Stores the token string as given. A null removes it, so the getter then returns its
		// default.
		SBBasePreferences.setValue(context, USER_FITBIT_ACCESS_TOKEN, defValue);
	}
	
	public static void setUserFitbitRefreshToken(Context context, String defValue) {
		SBBasePreferences.setValue(context, USER_FITBIT_REFRESH_TOKEN, defValue);
	}
	
	public static void setUserFitbitRegistredOnServer(Context context, boolean defValue) {
		// Writes true as 1 and false as 0. The getter maps them back, 1 to true and anything else
		// to false.
		SBBasePreferences.setValue(context, USER_FITBIT_REGISTRED_ON_SERVER, defValue?1:0);
	}
	
	public static void setUserFitbitExpiresIn(Context context, int defValue) {
		// Expiry int stored as given.
		SBBasePreferences.setValue(context, USER_FITBIT_EXPIRES_IN, defValue);
	}
	
	public static void setUserPridarixAccessToken(Context context, String defValue) {
		SBBasePreferences.setValue(context, USER_PRIDARIX_ACCESS_TOKEN, defValue);
	}
	
	public static void setUserPridarixRefreshToken(Context context, String defValue) {
		SBBasePreferences.setValue(context, USER_PRIDARIX_REFRESH_TOKEN, defValue);
	}
	
	public static void setUserPridarixRegistredOnServer(Context context, boolean defValue) {
		// Stored as int 1 or 0 to match getUserPridarixRegistredOnServer.
		SBBasePreferences.setValue(context, USER_PRIDARIX_REGISTRED_ON_SERVER, defValue?1:0);
	}
	
	public static void setUserPridarixExpiresIn(Context context, int defValue) {
		// Expiry int of the second token group, stored as given.
		SBBasePreferences.setValue(context, USER_PRIDARIX_EXPIRES_IN, defValue);
	}
	
	public static void setUserWatchedHelp(Context context, boolean defValue) {
		// Writes true as 1 and false as 0, the form getUserWatchedHelp decodes.
		SBBasePreferences.setValue(context, USER_WATCHED_HELP, defValue?1:0);
	}

}
