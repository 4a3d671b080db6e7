/*
 * Shows the current user's invite code, coin count and referral earnings, and offers several ways
 * to share the code: clipboard, the Facebook share dialog, a Twitter intent, email, SMS and
 * WhatsApp. onActivityCreated wires each button to its share method and writes the invite code
 * once. onResume redraws from the cached profile in DataCenter straight away, then again when
 * refreshProfile calls back. Every share text is built from the same profile invite code plus the
 * URL from downloadLink(). reloadUI relies on btnCoins, which onActivityCreated sets; the fragment
 * lifecycle runs that before onResume.
 */
package com.brinezo.gift.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brinezo.gift.R;
import com.brinezo.gift.client.DCApiCommonCallback;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.client.models.DCUserProfile;
import com.brinezo.gift.utils.DCConstants;
import com.brinezo.gift.utils.ViewHelper;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;

public class InvitingFragment extends BaseFragment {

    /**
     * Assigned in onActivityCreated and read by reloadUI on every resume and on every refresh
     * callback.
     */
    private Button btnCoins;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_invting_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("Inviting earnings");

        getView(R.id.view_copy_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyInviteCode(v);
            }
        });
        getView(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFacebook(v);
            }
        });
        getView(R.id.btn_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTwitter(v);
            }
        });
        getView(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareEmail(v);
            }
        });
        getView(R.id.btn_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMessage(v);
            }
        });
        getView(R.id.btn_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWhatsApp(v);
            }
        });

        // The invite code is written only here; reloadUI does not touch it, so a new code from a
        // refresh shows only after the view is created again.
        getTextView(R.id.text_invite_code).setText(DataCenter.getInstance().currentUser.profile.inviteCode);

        btnCoins = getButton(R.id.btn_coins);
        btnCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoinRecords(v);
            }
        });
    }

    public void showCoinRecords(View v) {
        startActivity(new Intent(getActivity(), CoinRecordsActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first call shows the cached profile at once, so the screen is filled while the
        // request runs. The callback ignores its error, so after a failed refresh the same cached
        // values are simply drawn again.
        reloadUI();
        DataCenter.getInstance().refreshProfile(new DCApiCommonCallback() {
            @Override
            public void onGetResult(Object object, DCError error) {
                reloadUI();
            }
        });
    }

    public void reloadUI() {
        // Concatenating with an empty string turns the count into a String, so setText gets text
        // whatever numeric type coinCount has.
        btnCoins.setText("" + (DataCenter.getInstance().currentUser.profile.coinCount));
        DCUserProfile profile = DataCenter.getInstance().currentUser.profile;

        // The "0.0" pattern keeps exactly one decimal: 7 becomes "7.0" and 12.34 becomes "12.3".
        DecimalFormat df = new DecimalFormat("0.0");
        getTextView(R.id.text_inviting_info).setText("You have invited " + profile.friendsCount
            + " friends\nGot " + df.format(profile.coinsFromFriends) + " coins from them");

        getTextView(R.id.text_share_percent)
            .setText("Share your referral code with your friends.\n" +
                "You will get " + profile.settings.friends_profit_percent + " percent of their rewards.");
    }

    public void copyInviteCode(View v) {
        // Uses the android.content clipboard service; the "simple text" label only describes the
        // clip and is not pasted.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text", DataCenter.getInstance().currentUser.profile.inviteCode);
        clipboard.setPrimaryClip(clip);
        ViewHelper.toast("Invite code has copied to your clipboard");
    }

    /**
     * Rebuilt on each call from a fixed base and DCConstants.APP_CODE; every share channel below
     * appends or links to it.
     */
    public String downloadLink() {
        return "http://app-home.example/downloadnow?a=" + DCConstants.APP_CODE;
    }

    public void shareFacebook(View v) {

        // canShow reports whether the dialog can present link content on this device; if it
        // cannot, only a toast is shown.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            String invitecode = DataCenter.profile().inviteCode;
            ShareLinkContent content = new ShareLinkContent.Builder()
                .setImageUrl(Uri.parse("http://s3.amazonaws.com/example-bucket/assets/splash_default.jpg"))
                .setContentTitle("Just 5 minutes every day to earn $1000 in a month")
                .setContentDescription(
                    "Just invite friends and download to earn $1000 in a month!" +
                        "My inviting code is " + invitecode)
                .setContentUrl(Uri.parse(downloadLink()))
                .build();

            ShareDialog shareDialog = new ShareDialog(getActivity());
            shareDialog.show(content);
        } else {
            ViewHelper.toast("Facebook not available");
        }
    }
    /**
     * Wraps the checked exception so callers can use the result inline. UTF-8 is a charset every
     * Java runtime must support. Spaces become '+' and reserved characters are percent-encoded, so
     * "a b&c" becomes "a+b%26c".
     */
    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + str);
        }
    }
    public void shareTwitter(View v) {
        String message = "Just invite friends and download to earn $1000 in a month!" +
                "My inviting code is " + DataCenter.profile().inviteCode;
        String url = downloadLink();
        // Both values are encoded so that '&', '=' or spaces inside them cannot split the query
        // into extra parameters.
        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                urlEncode(message), urlEncode(url));
        Uri uri = Uri.parse(tweetUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Narrow down to official Twitter app, if available:
        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities( intent, 0);
        // If several packages match, the last one wins. If none match, the intent stays
        // unrestricted and any handler for the web URL, such as a browser, opens it.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                intent.setPackage(info.activityInfo.packageName);
            }
        }

        startActivity(intent);

    }
    public void shareEmail(View v) {
        Uri uri = Uri.parse("mailto:");
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps; the subject and
        // body travel as extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
            "Make money easily using your phone!");
        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Just invite friends and download 5 minutes everyday to earn $1000 in a month!" +
                "Make money easily using your phone in free time! Get money as long as you register! " +
                "Make money easily by downloading apps, inviting friends and easy tasks!" +
                "Invite friends and get cash now! Download now~" +
                "My inviting code is " + DataCenter.profile().inviteCode +
                "\n" +
                downloadLink());

        // Wrapping the intent in a chooser lets the user pick the mail app each time, under the
        // chooser title "title".
        startActivity(Intent.createChooser(emailIntent,
            "title"));
    }
    public void shareMessage(View v) {
        // ACTION_VIEW on an sms: URI opens a messaging app; the body goes in the "sms_body" extra,
        // which messaging apps read as prefilled text.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));

        intent.putExtra("sms_body",
            "Just invite friends and download 5 minutes everyday to earn $1000 in a month!" +
                "Make money easily using your phone in free time! Get money as long as you register! " +
                "Make money easily by downloading apps, inviting friends and easy tasks!" +
                "Invite friends and get cash now! Download now~" +
                "My inviting code is " + DataCenter.profile().inviteCode +
                "\n" +
                downloadLink());
        startActivity(intent);
    }

    public void shareWhatsApp(View v) {
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        // Pinning the package means no other app is offered. If that app is missing, startActivity
        // throws ActivityNotFoundException, and the catch below turns it into a toast.
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(Intent.EXTRA_TEXT,
            "Just invite friends and download 5 minutes everyday to earn $1000 in a month!" +
                "Make money easily using your phone in free time! Get money as long as you register! " +
                "Make money easily by downloading apps, inviting friends and easy tasks!" +
                "Invite friends and get cash now! Download now~" +
                "My inviting code is " + DataCenter.profile().inviteCode +
                "\n" +
                downloadLink());
        try {
            startActivity(whatsappIntent);
        } catch (ActivityNotFoundException ex) {
            ViewHelper.toast("Whatsapp have not been installed.");
        }

    }

}
