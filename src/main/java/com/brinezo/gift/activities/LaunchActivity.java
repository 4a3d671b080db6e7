/*
 * Chooses the first screen: a saved login goes straight to the tabs, and otherwise the device
 * registers first.
 */
package com.brinezo.gift.activities;

import android.content.Intent;
import android.os.Bundle;

import com.brinezo.gift.client.DCApiCommonCallback;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.utils.ViewHelper;

/** Registers this device on its first start, then opens the tabs. */
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DataCenter.getInstance().isLogin()) {
            openTabs();
            return;
        }
        DataCenter.getInstance().registerWithBlock(new DCApiCommonCallback() {
            @Override
            public void onGetResult(Object object, DCError error) {
                // If registration fails, the toast shows and the launcher stays open, with no
                // retry.
                if (ViewHelper.checkError(error)) {
                    openTabs();
                }
            }
        });
    }

    private void openTabs() {
        startActivity(new Intent(this, MainTabActivity.class));
        // Finishing removes the launcher, so Back from the tabs does not return here.
        finish();
    }
}
