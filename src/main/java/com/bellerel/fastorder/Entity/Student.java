/*
 * Serializable holder for a Byte state and a stCardFront string; the boxed Byte lets state stay
 * null when it is not set.
 */
package com.bellerel.fastorder.Entity;

import java.io.Serializable;

public class Student implements Serializable {

    private Byte state;

    private String stCardFront;

    public Byte getState() {
        return state;
    }

    public void setState(Byte state) {
        this.state = state;
    }

    public String getStCardFront() {
        return stCardFront;
    }

    public void setStCardFront(String stCardFront) {
        this.stCardFront = stCardFront;
    }
}
