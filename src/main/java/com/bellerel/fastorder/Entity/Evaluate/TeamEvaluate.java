/*
 * Holds one team evaluation with its id, text, anonymous and level flags and creation time;
 * TeamEvaluateDto wraps it with the team, a name, a logo and a reply.
 */
package com.bellerel.fastorder.Entity.Evaluate;

import java.util.Date;

public class TeamEvaluate {

    private Long id;

    private String content;

    /**
     * Byte wrappers, so anonymous and level may be null when the source supplied no value.
     */
    private Byte anonymous;

    private Byte level;

    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Byte getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Byte anonymous) {
        this.anonymous = anonymous;
    }

    public Byte getLevel() {
        return level;
    }

    public void setLevel(Byte level) {
        this.level = level;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
