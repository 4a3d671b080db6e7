/*
 * Writes debug messages to the Android log under the tag "DC".
 */
package com.brinezo.gift.utils;

import android.util.Log;

public class LogUtils {
    public static void dLog(String message) {
        Log.d("DC", message);
    }
}
