/*
 * Holds one grid option for the personal page: an Integer option code, its icon drawable and its
 * display name, exposed through plain getters and setters with no checks.
 */
package com.bellerel.fastorder.Entity;

import android.graphics.drawable.Drawable;

/**
 * 个人界面的网格选项实体类
 */
public class MineGridOption {
    /**
     * A boxed Integer, so it stays null until set.
     */
    private Integer option;
    private Drawable option_icon;
    private String option_name;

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
