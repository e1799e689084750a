/*
 * Extends MealActive with store-side display fields (store name, restaurant, address detail and an
 * online flag). They are plain properties, stored exactly as given with no trimming or checks.
 */
package com.bellerel.fastorder.Entity.RubFood;

public class MealActiveDto extends MealActive{
    private String storeName;
    private String restaurant;
    private String addressdetial;
    /**
     * A boxed Byte, so it is null until set, and unboxing an unset value throws
     * NullPointerException.
     */
    private Byte isOnline;

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(String restaurant) {
        this.restaurant = restaurant;
    }

    public String getAddressdetial() {
        return addressdetial;
    }

    public void setAddressdetial(String addressdetial) {
        this.addressdetial = addressdetial;
    }

    public Byte getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Byte isOnline) {
        this.isOnline = isOnline;
    }
}
