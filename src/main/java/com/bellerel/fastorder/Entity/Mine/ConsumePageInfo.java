/*
 * Wraps a list of ConsumeRecord entries; getRecords returns null until setRecords is called.
 */
package com.bellerel.fastorder.Entity.Mine;

import java.util.List;

public class ConsumePageInfo {

    private List<ConsumeRecord> records;

    public List<ConsumeRecord> getRecords() {
        return records;
    }

    public void setRecords(List<ConsumeRecord> records) {
        this.records = records;
    }
}
