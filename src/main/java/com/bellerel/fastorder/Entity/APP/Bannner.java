/*
 * Holds a logo image URL and a banner image URL as plain strings, read and written through getters
 * and setters with no checks.
 */
package com.bellerel.fastorder.Entity.APP;

public class Bannner {

    private String logoUrl;

    private String bannerUrl;

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }
}
