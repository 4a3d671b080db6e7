package com.brinezo.gift.utils;

import android.content.Context;

public class ContextHelper {
    /** The application context, set by DCApplication.onCreate. */
    public static Context sharedContext;
}
