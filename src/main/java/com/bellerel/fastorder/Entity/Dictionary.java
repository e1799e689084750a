/*
 * Wraps a single string value, dicValue, with a getter and setter.
 */
package com.bellerel.fastorder.Entity;

public class Dictionary {

    private String dicValue;

    public String getDicValue() {
        return dicValue;
    }

    public void setDicValue(String dicValue) {
        this.dicValue = dicValue;
    }
}
