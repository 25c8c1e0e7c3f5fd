/*
 * Carries the values for one eaten-product entry: food, quantity, food type, meal and a date held
 * as a double.
 */
package com.evrenor.evrenor.models;

public class SBFoodAddEatenProductPost {
    public int food_id;
    public double food_qty;
    public int food_type_id;
    public double foodaddeatenproduct_date;
    public int meal_id;

    public SBFoodAddEatenProductPost(){
        food_id = 0;
        food_qty = 0;
        food_type_id = 0;
        foodaddeatenproduct_date = 0.0;
        meal_id = 0;
    }

    /**
     * Parameter order differs from field order: date and quantity come first, then meal, food type
     * and food ids, so positional callers must follow it.
     */
    public SBFoodAddEatenProductPost(double foodaddeatenproduct_date, double food_qty, int meal_id, int food_type_id, int food_id){
        this.food_id = food_id;
        this.food_qty = food_qty;
        this.food_type_id = food_type_id;
        this.foodaddeatenproduct_date = foodaddeatenproduct_date;
        this.meal_id = meal_id;

    }

}
