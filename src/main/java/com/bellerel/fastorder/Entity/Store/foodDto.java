/*
 * Groups a list of OrderFood lines under a type string for one store; id and storeid can be set
 * but are not read back here, while type and foods have both accessors.
 */
package com.bellerel.fastorder.Entity.Store;

import com.bellerel.fastorder.Entity.Order.OrderFood;

import java.util.List;

public class foodDto {

    private Long id;

    private Long storeid;

    private String type;

    private List<OrderFood> foods;

    public void setId(Long id) {
        this.id = id;
    }

    public void setStoreid(Long storeid) {
        this.storeid = storeid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<OrderFood> getFoods() {
        return foods;
    }

    public void setFoods(List<OrderFood> foods) {
        this.foods = foods;
    }
}
