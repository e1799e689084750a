/*
 * TakerOrderVo extended with its list of OrderDetailVo detail lines.
 */
package com.bellerel.fastorder.Entity.VO;

import java.util.List;

public class NormalTakerOrderVo extends TakerOrderVo {

    private List<OrderDetailVo> details;

    public void setDetails(List<OrderDetailVo> details) {
        this.details = details;
    }
}
