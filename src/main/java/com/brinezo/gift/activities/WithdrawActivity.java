/*
 * Confirms a gift-card withdrawal. onCreate takes the chosen card's JSON from ParamsStore under
 * "giftcard" and shows its name, coin cost and thumbnail through Picasso. submit validates the
 * typed email and asks for confirmation in an AlertView. On "Yes", submitEmail posts giftId and
 * email to the withdraw endpoint. On success the returned profile replaces the cached one in
 * DataCenter, is saved, and the activity finishes.
 */
package com.brinezo.gift.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.brinezo.gift.R;
import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DCApiClientCallback;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.client.models.DCUserProfile;
import com.brinezo.gift.utils.ParamsStore;
import com.brinezo.gift.utils.ViewHelper;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity {

    public final static Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );

    JSONObject giftcard;
    EditText emailText;

    private boolean checkEmail(String email) {
        // matches() requires the whole string to fit the pattern, not just part of it.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        setTitle("Convertibility");

        // Read once here; submitEmail later needs its "id" key.
        giftcard = (JSONObject) ParamsStore.getInstance().touch("giftcard");

        emailText = findViewById(R.id.text_email);

        // One try covers all three fields, so a missing key leaves that field and the ones after
        // it unset.
        try {
            getTextView(R.id.text_name).setText(giftcard.getString("displayName"));
            getTextView(R.id.text_coins).setText(giftcard.getString("coinsCost"));

            Picasso.with(this).load(giftcard.getString("thumburl")).into(getImageView(R.id.img_card));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void submitEmail(String email) {
        final ProgressDialog dialog = ViewHelper.showDialog(this, "Loading...", false);

        JSONObject params = new JSONObject();
        try {
            params.put("giftId", giftcard.getString("id"));
            params.put("email", email);
            DCApiClient.post("rest/ad/withdraw/", params, new DCApiClientCallback() {
                @Override
                public void onGetResult(String jsonString, DCError error) {
                    // Dismissed before the error check, so the dialog closes on failure too.
                    dialog.dismiss();

                    if (!ViewHelper.checkError(error)) {
                        return;
                    }

                    try {
                        JSONObject resultJson = new JSONObject(jsonString);
                        JSONObject profileJson = resultJson.getJSONObject("profile");
                        // Gson maps the nested "profile" object onto DCUserProfile. If that key is
                        // missing, a JSONException is caught below and the activity stays open.
                        DCUserProfile profile = new Gson().fromJson(profileJson.toString(), DCUserProfile.class);

                        DataCenter.getInstance().currentUser.profile = profile;
                        // The new profile is assigned before save, so the saved state includes it;
                        // other screens read it when they redraw.
                        DataCenter.getInstance().save();

                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void submit(View view) {

        final String email = emailText.getText().toString();
        if (checkEmail(email)) {
            // Stays empty if displayName is missing, and the confirmation is still shown.
            String message = "";
            try {
                message = "Send " + giftcard.getString("displayName") + " to " + email;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AlertView alertView = new AlertView("Are you sure?", message, null, null, new String[]{"Yes", "Cancel"}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Position 0 is "Yes"; "Cancel" at position 1 just closes the alert.
                    if (position == 0) {
                        submitEmail(email);
                    }
                }
            });

            alertView.show();
        } else {
            ViewHelper.toast("Email is invalid");
        }
    }
}
