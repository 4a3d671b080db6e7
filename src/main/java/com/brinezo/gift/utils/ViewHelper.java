/*
 * Small UI helpers: toasts, a spinning progress dialog, and turning an API error into a toast.
 */
package com.brinezo.gift.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.brinezo.gift.client.models.DCError;

public class ViewHelper {

    public static void toast(String message) {
        // Uses the application context, so network callbacks can call it without an activity at
        // hand.
        Toast.makeText(ContextHelper.sharedContext, message, Toast.LENGTH_SHORT).show();
    }

    public static ProgressDialog showDialog(Activity activity, String message, boolean cancelable) {
        // An indeterminate spinner with no title.
        return ProgressDialog.show(activity, null, message, true, cancelable);
    }

    /** True when there is no error; otherwise shows its detail. */
    public static boolean checkError(DCError error) {
        if (error == null) {
            return true;
        }
        toast(error.detail);
        return false;
    }
}
