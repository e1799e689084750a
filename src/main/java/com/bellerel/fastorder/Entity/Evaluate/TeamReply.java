package com.bellerel.fastorder.Entity.Evaluate;

import java.util.Date;

public class TeamReply {

    private String content;

    private Date createTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
