/*
 * Holds a regular and an introductory price string with getters only; its package-private
 * constructor limits creation to this package.
 */
package com.jalnelin.android.activity.user;

public class PriceForDisplay {

    private String regularPrice;
    private String introductoryPrice;


    PriceForDisplay(String regularPrice, String introductoryPrice) {
        this.regularPrice = regularPrice;
        this.introductoryPrice = introductoryPrice;
    }

    public String getIntroductoryPrice() {
        return introductoryPrice;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

}
