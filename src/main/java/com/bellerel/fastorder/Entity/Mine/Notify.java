/*
 * Holds a title and a notify text, both plain strings that are null until set and never checked.
 */
package com.bellerel.fastorder.Entity.Mine;

public class Notify {

    private String title;

    private String notify;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }
}
