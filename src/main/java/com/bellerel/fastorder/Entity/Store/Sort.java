/*
 * Serializable category with an id and a sort name; the id has a getter only, so this code never
 * changes it.
 */
package com.bellerel.fastorder.Entity.Store;

import java.io.Serializable;

public class Sort implements Serializable {

    private Long id;

    private String sortName;

    public Long getId() {
        return id;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }
}
