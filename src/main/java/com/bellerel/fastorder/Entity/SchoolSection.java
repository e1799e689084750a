/*
 * Groups a list of Dictionary entries under one tag name.
 */
package com.bellerel.fastorder.Entity;

import java.util.ArrayList;
import java.util.List;

public class SchoolSection {

    private String tagsName ;
    private List<Dictionary> tagInfoList ;

    public SchoolSection(String tagsName){
        this.tagsName = tagsName ;
        // Starts with an empty ArrayList, so getTagInfoList returns null only after
        // setTagInfoList(null). Callers can add entries straight to the returned list.
        tagInfoList = new ArrayList<Dictionary>() ;
    }


    public List<Dictionary> getTagInfoList() {
        return tagInfoList;
    }

    public void setTagInfoList(List<Dictionary> tagInfoList) {
        this.tagInfoList = tagInfoList;
    }

    public String getTagsName() {
        return tagsName;
    }

    public void setTagsName(String tagsName) {
        this.tagsName = tagsName;
    }
}
