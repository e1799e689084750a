/*
 * Pairs a Food with an int count; num is 0 until setNum runs, and serializing an OrderFood also
 * serializes its Food, which must then be Serializable too.
 */
package com.bellerel.fastorder.Entity.Order;

import com.bellerel.fastorder.Entity.Store.Food;

import java.io.Serializable;

public class OrderFood implements Serializable {

    private Food food;

    private int num;

    public Food getFood() {
        return food;
    }

    public void setFood(Food food) {
        this.food = food;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
