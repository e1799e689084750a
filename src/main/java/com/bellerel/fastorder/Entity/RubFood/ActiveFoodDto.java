/*
 * Serializable holder that pairs one Food with one MealActiveDto so both travel as a single
 * object; each has only a plain getter and setter and nothing is checked.
 */
package com.bellerel.fastorder.Entity.RubFood;

import com.bellerel.fastorder.Entity.Store.Food;

import java.io.Serializable;

public class ActiveFoodDto implements Serializable{
    private Food food;
    private MealActiveDto mealActiveDto;

    public Food getFood() {
        return food;
    }

    public void setFood(Food food) {
        this.food = food;
    }

    public MealActiveDto getMealActiveDto() {
        return mealActiveDto;
    }

    public void setMealActiveDto(MealActiveDto mealActiveDto) {
        this.mealActiveDto = mealActiveDto;
    }
}
