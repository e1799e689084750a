/*
 * Describes one grid entry: an Integer option code, an icon Drawable and a name.
 */
package com.bellerel.fastorder.Entity;

import android.graphics.drawable.Drawable;

public class GridOption {

    /**
     * Boxed Integer, so it stays null until setOption is called.
     */
    private Integer option ;
    private Drawable option_icon ;
    private String option_name ;

    public Integer getOption() {
        return option;
    }

    public void setOption(Integer option) {
        this.option = option;
    }

    public Drawable getOption_icon() {
        return option_icon;
    }

    public void setOption_icon(Drawable option_icon) {
        this.option_icon = option_icon;
    }

    public String getOption_name() {
        return option_name;
    }

    public void setOption_name(String option_name) {
        this.option_name = option_name;
    }
}
