package com.brinezo.gift.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** The popup that tells the user how many coins were earned and for what. */
public class GainCoins {

    public static void GainCoin(Integer coins, String description, Activity activity, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(activity)
                .setTitle("+" + coins + " coins")
                .setMessage(description)
                .setPositiveButton("OK", null)
                .setOnDismissListener(onDismiss)
                .show();
    }
}
