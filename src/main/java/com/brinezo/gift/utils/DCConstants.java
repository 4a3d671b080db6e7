package com.brinezo.gift.utils;

public class DCConstants {
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    /** The app's code on the download page, the same "adswall" that registration sends. */
    public static final String APP_CODE = "adswall";

    /** The store this build is published in, sent in the user agent. */
    public static String getMarket() {
        return "googleplay";
    }
}
