/*
 * Collects an evaluation's content, flags and store id and name through setters only; because
 * there are no getters, these fields can be read back only by reflection.
 */
package com.bellerel.fastorder.Entity.Evaluate;

public class StoreEvaluateVo {

    private String content;

    private Byte anonymous;

    private Byte level;

    /**
     * Spelled storeid and storename, unlike storeId and storeName in Evaluate, so any name-based
     * field mapping sees these lowercase keys.
     */
    private Long storeid;

    private String storename;

    public void setContent(String content) {
        this.content = content;
    }

    public void setAnonymous(Byte anonymous) {
        this.anonymous = anonymous;
    }

    public void setLevel(Byte level) {
        this.level = level;
    }

    public void setStoreid(Long storeid) {
        this.storeid = storeid;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }
}
