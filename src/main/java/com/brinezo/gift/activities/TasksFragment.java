/*
 * Lists reward tasks (reading the guide, filling an invite code, a daily sign-in and rating the
 * app) and claims their coins through DCTask.task. performWithTask shows a loading dialog, sends
 * the task key, and on success redraws and hands any reward to GainCoins. The guide reward is
 * claimed on return, not on click: opening the guide sets showingGuide, and the next onResume
 * clears the flag and claims "newbie". reloadUI reads the cached profile in DataCenter, and
 * onResume runs it before and after a profile refresh.
 */
package com.brinezo.gift.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brinezo.gift.R;
import com.brinezo.gift.client.DCApiCommonCallback;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.client.models.DCTask;
import com.brinezo.gift.client.models.DCUserProfile;
import com.brinezo.gift.utils.GainCoins;
import com.brinezo.gift.utils.LogUtils;
import com.brinezo.gift.utils.StringUtils;
import com.brinezo.gift.utils.ViewHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TasksFragment extends BaseFragment {

    /**
     * Set when the guide page is opened and cleared by the next onResume, which then claims the
     * guide task once.
     */
    private boolean showingGuide;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tasks_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("Tasks");

        getView(R.id.cell_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url",  "http://app-home.example/userguide");
                startActivity(intent);
                // Set after starting the activity, so the flag is already true when this fragment
                // resumes on return from the guide.
                showingGuide = true;
            }
        });
        getView(R.id.cell_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), FillInviteCodeActivity.class));
            }
        });
        getView(R.id.cell_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cell is never disabled; reloadUI only changes its text once today's sign-in
                // is recorded.
                performWithTask("dailySign");
            }
        });
        getView(R.id.cell_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open the Market
                Uri marketUri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                try {
                    startActivity(myAppLinkToMarket);

                    // Reached only if startActivity did not throw. The task is claimed when the
                    // market app opens, whether or not a rating is left.
                    performWithTask("rate");

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void performWithTask(String taskKey) {
        // The callback dismisses this dialog before checking the error, so it closes on failure
        // too.
        final ProgressDialog dialog = ViewHelper.showDialog(getActivity(), "Loading...", false);
        DCTask.task(taskKey, new DCTask.DCTaskCallback() {
            @Override
            public void onGetResult(DCUserProfile profile, Integer coinCount, String coinDescription, DCError error) {
                dialog.dismiss();

                // When checkError returns false, nothing is redrawn and no reward is shown.
                if (!ViewHelper.checkError(error)) {
                    return;
                }
                reloadUI();

                // The coin reward is shown only when StringUtils.valid accepts the description, so
                // a result without one just updates the cells.
                if (StringUtils.valid(coinDescription)) {
                    GainCoins.GainCoin(coinCount, coinDescription, getActivity(), null);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadUI();
        DataCenter.getInstance().refreshProfile(new DCApiCommonCallback() {
            @Override
            public void onGetResult(Object object, DCError error) {
                reloadUI();
            }
        });

        // The flag is cleared before the request starts, so another resume while the claim is in
        // flight does not send "newbie" again.
        if (showingGuide) {
            showingGuide = false;
            performWithTask("newbie");
        }
    }

    private boolean isSignedToday() {
        // Parses the stored sign time as UTC, then compares its calendar day with today's day in
        // the device zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date;
        try {
            String dateString = DataCenter.getInstance().currentUser.profile.signDate;
            if (StringUtils.valid(dateString)) {
                // Turning 'T' into a space and dropping 'Z' makes an ISO-8601 UTC timestamp fit
                // the pattern above.
                dateString = dateString.replace("T", " ").replace("Z", "");
            }
            // A null signDate makes parse throw, and the catch below reports not signed. Trailing
            // text such as fractional seconds is ignored, because parse reads only as far as the
            // pattern needs.
            date = df.parse(dateString);


            df = new SimpleDateFormat("yyyy-MM-dd");
            // Days are compared in local time: a sign-in at 23:30 UTC falls on the next local day
            // in a UTC+2 zone.
            df.setTimeZone(TimeZone.getDefault());

            if (date != null) {
                String formattedSignDate = df.format(date);
                String formattedDate = df.format(new Date());

                LogUtils.dLog("TASK:" + formattedSignDate);
                LogUtils.dLog("TASK:" + formattedDate);


                return formattedSignDate.equals(formattedDate);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    public void reloadUI() {
        DCUserProfile profile = DataCenter.getInstance().currentUser.profile;
        getTextView(R.id.text_cell_guidance).setText("Read the newer guidance to earn " + profile.settings.coin_read_guidance_income + " coins.");
        getTextView(R.id.text_cell_invitecode).setText("Fill in inviting code to earn " + profile.settings.coin_fill_invite_code_income + " coins.");
        getTextView(R.id.text_cell_rate).setText("Rate us 5 star to get " + profile.settings.coin_rate_income + " coins.");
        if (isSignedToday()) {
            getTextView(R.id.text_cell_sign).setText("Get " + profile.settings.coin_daily_sign_income + " coins tomorrow");
        } else {
            getTextView(R.id.text_cell_sign).setText("Tap to get " + profile.settings.coin_daily_sign_income + " coins");
        }

        // When d_rank is true the rate cell is hidden with INVISIBLE, which keeps its space in the
        // layout.
        if (profile.settings.d_rank) {
            getView(R.id.cell_4).setVisibility(View.INVISIBLE);
        } else {
            getView(R.id.cell_4).setVisibility(View.VISIBLE);
        }
    }

}
