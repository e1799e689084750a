/*
 * Joins a LegWork with the display name, logo and phone of its customer and of its taker, so a
 * single object carries what a leg work entry shows. None of these strings is derived from the
 * LegWork; each one is set separately and may be null.
 */
package com.bellerel.fastorder.Entity;

public class LegWorkDto {

    /**
     * The LegWork is held by reference, so edits made through getLegWork are seen by every holder
     * of that object.
     */
    private LegWork legWork;

    private String customerName;

    private String customerLogo;

    private String customerPhone;

    private String takerName;

    private String takerLogo;

    private String takerPhone;

    public LegWork getLegWork() {
        return legWork;
    }

    public void setLegWork(LegWork legWork) {
        this.legWork = legWork;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerLogo() {
        return customerLogo;
    }

    public void setCustomerLogo(String customerLogo) {
        this.customerLogo = customerLogo;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getTakerName() {
        return takerName;
    }

    public void setTakerName(String takerName) {
        this.takerName = takerName;
    }

    public String getTakerLogo() {
        return takerLogo;
    }

    public void setTakerLogo(String takerLogo) {
        this.takerLogo = takerLogo;
    }

    public String getTakerPhone() {
        return takerPhone;
    }

    public void setTakerPhone(String takerPhone) {
        this.takerPhone = takerPhone;
    }
}
