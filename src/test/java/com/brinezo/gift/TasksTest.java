/*
 * Tests the four coin tasks against the stub server: daily sign-in, reading the guide, filling in
 * an invite code and rating, plus the server setting that hides the rating cell. They check the
 * coins paid and that repeating a sign-in or a rating pays nothing.
 */
package com.brinezo.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.brinezo.gift.activities.FillInviteCodeActivity;
import com.brinezo.gift.activities.MainTabActivity;
import com.brinezo.gift.activities.WebViewActivity;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.utils.ContextHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TasksTest extends StubbedApp {

    private ActivityController<MainTabActivity> controller;
    private MainTabActivity main;

    @Before
    public void open() {
        controller = launch();
        main = controller.get();
    }

    /**
     * Coins in the locally saved profile, which each claim updates.
     */
    private static int coins() {
        return DataCenter.profile().coinCount;
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dailySignPaysOnceADay() {
        // Before signing in, the cell offers the sign-in income; afterwards it offers the same
        // amount for tomorrow.
        assertEquals("Tap to get 20 coins", text(main, R.id.text_cell_sign));
        click(main, R.id.cell_3);
        await(() -> coins() == 20);
        assertEquals("Get 20 coins tomorrow", text(main, R.id.text_cell_sign));
        assertEquals("+20 coins", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // A second sign-in on the same day is refused by the server with a toast, and the coins
        // stay at 20.
        click(main, R.id.cell_3);
        awaitToast("You have signed in today, come back tomorrow");
        assertEquals(20, coins());
    }

    @Test
    public void guidePaysAfterReturning() {
        click(main, R.id.cell_1);
        WebViewActivity guide = started(main, WebViewActivity.class);
        assertEquals("http://app-home.example/userguide", shadowOf((WebView) content(guide)).getLastLoadedUrl());
        // The guide pays 50 coins when the tab screen resumes after it.
        controller.pause().resume();
        await(() -> coins() == 50);
    }

    @Test
    public void inviteCodePaysTheUserAndTheOwner() {
        // a second device registers and fills in the first user's code
        DataCenter.getInstance().logout();
        // Clearing the stored device id makes the next launch register a new device, which is a
        // second user.
        ContextHelper.sharedContext.getSharedPreferences("device_id", 0).edit().clear().commit();
        main = launch().get();
        click(main, R.id.cell_2);
        FillInviteCodeActivity fill = started(main, FillInviteCodeActivity.class);
        // Blank input gives a toast and no progress dialog, so no request is sent.
        fill.submit(null);
        assertEquals("Please enter an invite code", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) fill.findViewById(R.id.edit_invite_code)).setText("GC1001");
        fill.submit(null);
        // The filler gets the 100-coin invite income, and the owner gains a friend.
        await(() -> coins() == 100);
        assertEquals(1, server.profile(1).get("friendsCount").getAsInt());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        await(fill::isFinishing);

        // from now on the owner gets 10 percent of what the friend earns
        click(main, R.id.cell_3);
        // Signing in pays the friend 20; the owner gets 10 percent of that, 2 coins, in both
        // coinCount and coinsFromFriends.
        await(() -> coins() == 120);
        assertEquals(2, server.profile(1).get("coinCount").getAsInt());
        assertEquals(2.0, server.profile(1).get("coinsFromFriends").getAsDouble(), 0);
    }

    @Test
    public void rateOpensTheMarketAndPaysOnce() {
        click(main, R.id.cell_4);
        // Rating first sends the user to the store page and then pays 30.
        assertEquals("market://details?id=com.brinezo.gift", shadowOf(main).getNextStartedActivity().getDataString());
        await(() -> coins() == 30);
        click(main, R.id.cell_4);
        awaitToast("You have got the coins of this task");
        assertEquals(30, coins());
    }

    @Test
    public void dRankHidesTheRateCell() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.cell_4).getVisibility());
        // d_rank set on the server reaches the app with the next resume's profile refresh and
        // hides the cell as INVISIBLE, which keeps its space in the layout.
        server.profile(1).getAsJsonObject("settings").addProperty("d_rank", true);
        controller.pause().resume();
        await(() -> main.findViewById(R.id.cell_4).getVisibility() == View.INVISIBLE);
    }
}
