/*
 * Describes one consume record as a plain bean: an amount, a goods description, type and state
 * flags and a creation time, collected in ConsumePageInfo's list.
 */
package com.bellerel.fastorder.Entity.Mine;

import java.math.BigDecimal;
import java.util.Date;

public class ConsumeRecord {

    private BigDecimal consume;

    private String goods;

    /**
     * type and state are nullable Byte wrappers limited to -128 to 127.
     */
    private Byte type;

    private Byte state;

    private Date createTime;

    public BigDecimal getConsume() {
        return consume;
    }

    public void setConsume(BigDecimal consume) {
        this.consume = consume;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public Byte getType() {
        return type;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public Byte getState() {
        return state;
    }

    public void setState(Byte state) {
        this.state = state;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
