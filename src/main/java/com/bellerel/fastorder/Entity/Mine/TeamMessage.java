/*
 * Holds a team message text and its creation time; its fields match Mine.Message, but the two
 * types are unrelated and cannot be used in place of each other.
 */
package com.bellerel.fastorder.Entity.Mine;

import java.util.Date;

public class TeamMessage {

    private String message;

    private Date createTime;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
