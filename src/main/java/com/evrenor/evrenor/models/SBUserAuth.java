/*
 * Collects the user's stored auth and profile values from SBBasePreferences into one object. The
 * constructor calls initField, which copies all fourteen values at that moment. Later changes to
 * the preferences are not seen until initField runs again, and setting a field here writes nothing
 * back.
 */
package com.evrenor.evrenor.models;

import android.content.Context;

import com.evrenor.evrenor.bases.SBBasePreferences;

public class SBUserAuth
{
	/**
	 * Key strings, one per user auth result field. initField does not use them; it reads through
	 * the named SBBasePreferences getters instead.
	 */
	public static final String USER_AUTH_RESULT_AUTH_TOKEN     = "AUTH_TOKEN";
	public static final String USER_AUTH_RESULT_ID             = "ID";
	public static final String USER_AUTH_RESULT_EMAIL          = "EMAIL";
	public static final String USER_AUTH_RESULT_FIRST_NAME     = "FIRST_NAME";
	public static final String USER_AUTH_RESULT_LAST_NAME      = "LAST_NAME";
	public static final String USER_AUTH_RESULT_GENDER         = "GENDER";
	public static final String USER_AUTH_RESULT_BIRTHDAY       = "BIRTHDAY";
	public static final String USER_AUTH_RESULT_LANGUAGE       = "LANGUAGE";
	public static final String USER_AUTH_RESULT_COUNTRY        = "COUNTRY";
	public static final String USER_AUTH_RESULT_PHONE          = "PHONE";
	public static final String USER_AUTH_RESULT_IP_ADDRESS     = "IP_ADDRESS";
	public static final String USER_AUTH_RESULT_IP_COUNTRY_CODE= "IP_COUNTRY_CODE";
	public static final String USER_AUTH_RESULT_UNIT_MASS      = "UNIT_MASS";
	public static final String USER_AUTH_RESULT_UNIT_LENGTH    = "UNIT_LENGTH";

	public String auth_token;
	public int id;
	public String email;
	public String first_name;
	public String last_name;
	public int gender;
	public double birthday;
	public String lang;
	public String country;
	public String phone;
	public String ip_addres;
	public String ip_country_code;
	public String unit_mass;
	public String unit_length;

	public SBUserAuth(Context context)
	{
		this.initField(context);
	}

	public void initField(Context context)
	{
		this.auth_token = SBBasePreferences.getUserAuthAuthToken(context);
		// Every getter except the token's takes a second argument as its default: -1 for id, 0 for
		// gender and birthday, and an empty string for the text fields. What auth_token holds when
		// unset depends on SBBasePreferences.
		this.id = SBBasePreferences.getUserAuthID(context, -1);
		this.email = SBBasePreferences.getUserAuthEmail(context, "");
		this.first_name = SBBasePreferences.getUserAuthFirstName(context, "");
		this.last_name = SBBasePreferences.getUserAuthLastName(context, "");
		this.gender = SBBasePreferences.getUserAuthGender(context, 0);
		this.birthday = SBBasePreferences.getUserAuthBirthday(context, 0);
		this.lang = SBBasePreferences.getUserAuthLanguage(context, "");
		this.country = SBBasePreferences.getUserAuthCountry(context, "");
		this.phone = SBBasePreferences.getUserAuthPhone(context, "");
		this.ip_addres = SBBasePreferences.getUserAuthIpAddress(context, "");
		this.ip_country_code = SBBasePreferences.getUserAuthIpCountryCode(context, "");
		this.unit_mass = SBBasePreferences.getUserAuthUnitMass(context, "");
		this.unit_length= SBBasePreferences.getUserAuthUnitLength(context, "");
	}
}
