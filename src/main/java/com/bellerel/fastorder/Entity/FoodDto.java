/*
 * Groups a FoodClassify with a list of Food items, so a category and its foods travel together.
 */
package com.bellerel.fastorder.Entity;

import com.bellerel.fastorder.Entity.Store.Food;

import java.util.List;

public class FoodDto {

    private FoodClassify foodClassify;

    /**
     * The list is stored and returned as the same reference, so a change made through either the
     * setter's caller or the getter's caller is shared.
     */
    private List<Food> foods;

    public FoodClassify getFoodClassify() {
        return foodClassify;
    }

    public void setFoodClassify(FoodClassify foodClassify) {
        this.foodClassify = foodClassify;
    }

    public List<Food> getFoods() {
        return foods;
    }

    public void setFoods(List<Food> foods) {
        this.foods = foods;
    }
}
