/*
 * Gathers a name, phone and logo URL through setters only; with no getters, the values can be read
 * back only by reflection.
 */
package com.bellerel.fastorder.Entity.Mine;

public class NameCardDto {

    private String name;

    private String phone;

    private String logoUrl;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
