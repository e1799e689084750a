/*
 * Pairs an ActiveFoodDto with an Integer quantity and is Serializable, so it can be passed in
 * serialized form.
 */
package com.bellerel.fastorder.Entity.Order;

import com.bellerel.fastorder.Entity.RubFood.ActiveFoodDto;

import java.io.Serializable;

/**
 * Writing an instance succeeds only if its ActiveFoodDto, when not null, is itself serializable.
 */
public class OrderActiveFood implements Serializable{

    private ActiveFoodDto activeFoodDto;
    private Integer num;

    public ActiveFoodDto getActiveFoodDto() {
        return activeFoodDto;
    }

    public void setActiveFoodDto(ActiveFoodDto activeFoodDto) {
        this.activeFoodDto = activeFoodDto;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}
