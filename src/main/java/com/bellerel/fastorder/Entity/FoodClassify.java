/*
 * Describes one food category with an id, a name and a store id; FoodDto pairs it with the list of
 * Food items under it.
 */
package com.bellerel.fastorder.Entity;

public class FoodClassify {

    private Long id;

    private String name;

    private Long storeId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }
}
