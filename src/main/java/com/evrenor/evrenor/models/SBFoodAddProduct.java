/*
 * Holds the details of a food product: name, manufacturer, amount, the four nutrition values, meal
 * ids and favorite, public and approval flags.
 */
package com.evrenor.evrenor.models;

import java.util.ArrayList;

public class SBFoodAddProduct {
    public double amount;
    public boolean approval;
    public double calories;
    public double carbohydrate;
    public double fat;
    public boolean favorite;
    public String foodaddproduct_name;
    public boolean foodaddproduct_public;
    public String manufacturer;
    /**
     * Null after the no-argument constructor; the full constructor always sets a new list.
     */
    public ArrayList<Integer> meals;
    public double protein;

    public SBFoodAddProduct(){
        amount = 0;
        approval = false;
        calories = 0;
        carbohydrate = 0;
        fat = 0;
        favorite = false;
        foodaddproduct_name = "";
        foodaddproduct_public = false;
        manufacturer = "";
        meals = null;
        protein = 0;
    }

    /**
     * meals must not be null here, since its size is read; its elements are copied into a new
     * list, so later changes to the caller's list do not reach this object. The flag parameters
     * land in favorite, foodaddproduct_public and approval.
     */
    public SBFoodAddProduct(String name, String manufacturer, double amount, double carbohydrate, double fat, double protein, double calories, ArrayList<Integer> meals, boolean fovorite, boolean isPublic, boolean approve){
        this.amount = amount;
        this.approval = approve;
        this.calories = calories;
        this.carbohydrate = carbohydrate;
        this.fat = fat;
        this.favorite = fovorite;
        this.foodaddproduct_name = name;
        this.foodaddproduct_public = isPublic;
        this.manufacturer = manufacturer;
        this.meals = new ArrayList<Integer>();
        for (int i = 0; i < meals.size(); i++) {
            this.meals.add(meals.get(i));
        }
        this.protein = protein;
    }

}
