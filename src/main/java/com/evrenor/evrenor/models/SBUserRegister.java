/*
 * Plain holder for sign-up input with no logic. Unlike SBUserProfile, birthday is a String and the
 * phone code is a separate int.
 */
package com.evrenor.evrenor.models;

public class SBUserRegister {
    public String first_name;
    public String last_name;
    public String email;
    public String password;
    public String phone;
    public int phone_code;
    public String birthday;
    public int gender;
    public String lang;
    public String country;
    public int height;
    public int weight;
    public int goal_weight;
    public int activity_level;
    public int vegetarian;
    public String unit_length;
    public String unit_mass;

    public int subscribe;
}
