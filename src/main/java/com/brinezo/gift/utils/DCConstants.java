package com.brinezo.gift.utils;

public class DCConstants {
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    /** The app's code, sent on registration and named in the download link. */
    public static final String APP_CODE = "adswall";

    /** The store this build is published in, sent in the user agent. */
    public static String getMarket() {
        return "googleplay";
    }
}
