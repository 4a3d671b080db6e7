/*
 * Sends the invite code the user typed to the server, which pays the invite income; on success a
 * popup shows the coins earned, and closing that popup ends the screen.
 */
package com.brinezo.gift.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brinezo.gift.R;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.client.models.DCTask;
import com.brinezo.gift.client.models.DCUserProfile;
import com.brinezo.gift.utils.GainCoins;
import com.brinezo.gift.utils.StringUtils;
import com.brinezo.gift.utils.ViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** The user types a friend's invite code and earns the invite income. */
public class FillInviteCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_invite_code);
    }

    /**
     * Takes a View so it can serve as a click handler; the argument is never read, which is why
     * tests can pass null.
     */
    public void submit(View view) {
        // Trimmed, so surrounding spaces never reach the server.
        String code = ((EditText) findViewById(R.id.edit_invite_code)).getText().toString().trim();
        // Empty or blank input stops here, before any dialog is shown or request is sent.
        if (!StringUtils.valid(code)) {
            ViewHelper.toast("Please enter an invite code");
            return;
        }
        // A non-cancelable dialog holds the user while the claim is in flight; the callback
        // dismisses it first, whether or not the claim failed.
        final ProgressDialog dialog = ViewHelper.showDialog(this, "Loading...", false);
        JSONObject json = new JSONObject();
        try {
            json.put("inviteCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DCTask.claim("rest/invite/", json, new DCTask.DCTaskCallback() {
            @Override
            public void onGetResult(DCUserProfile profile, Integer coinCount, String coinDescription, DCError error) {
                dialog.dismiss();
                if (!ViewHelper.checkError(error)) {
                    return;
                }
                // DCTask.claim has already saved the new profile; dismissing this popup finishes
                // the activity.
                GainCoins.GainCoin(coinCount, coinDescription, FillInviteCodeActivity.this, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        finish();
                    }
                });
            }
        });
    }
}
