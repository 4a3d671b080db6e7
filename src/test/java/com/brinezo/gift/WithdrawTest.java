/*
 * Robolectric tests of redeeming a gift card from the Me tab. Each test first sets the user's coin
 * count directly in the stub server's stored profile, then opens the first card in
 * WithdrawActivity. It then enters an email and calls submit, which either shows a toast or opens
 * a confirm dialog. The outcome is checked on both sides: the app's DataCenter profile and the
 * server's profile. chooseCard must run before submit, because it launches the activity and fills
 * the main field.
 */
package com.brinezo.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinezo.gift.activities.MainTabActivity;
import com.brinezo.gift.activities.WithdrawActivity;
import com.brinezo.gift.client.DataCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends StubbedApp {

    private MainTabActivity main;

    /** Through the Me tab: the first card, chosen by a user with these coins on the server. */
    private WithdrawActivity chooseCard(int coins) {
        main = launch().get();
        // The first card costs 500 coins (asserted below), so 1200 coins is enough to redeem it
        // and 100 is not.
        server.profile(1).addProperty("coinCount", coins);
        click(main, R.id.tab_4);
        ListView cards = main.findViewById(R.id.list_cards);
        // The card list may have no adapter yet, and clicking position 0 needs one, so wait until
        // it is set.
        await(() -> cards.getAdapter() != null);
        cards.performItemClick(null, 0, 0);
        WithdrawActivity withdraw = started(main, WithdrawActivity.class);
        assertEquals("Amazon $5", text(withdraw, R.id.text_name));
        assertEquals("500", text(withdraw, R.id.text_coins));
        // The thumbnail URL points at the stub server's /cards/ PNG, so this waits for that image
        // to arrive.
        await(() -> ((ImageView) withdraw.findViewById(R.id.img_card)).getDrawable() != null);
        return withdraw;
    }

    private static AlertDialog submit(WithdrawActivity withdraw, String email) {
        ((EditText) withdraw.findViewById(R.id.text_email)).setText(email);
        withdraw.submit(null);
        // In a fresh test this is null when submit opened no alert dialog, which the invalid-email
        // case relies on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void confirmedRedeemTakesTheCostAndCloses() {
        WithdrawActivity withdraw = chooseCard(1200);
        submit(withdraw, "me@example.com").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(withdraw::isFinishing);
        // 1200 minus the 500 cost gives 700, and the same figure must appear on both the app side
        // and the server side.
        assertEquals(700, DataCenter.profile().coinCount);
        assertEquals(700, server.profile(1).get("coinCount").getAsInt());
    }

    @Test
    public void invalidEmailOrCancelSendsNothing() {
        WithdrawActivity withdraw = chooseCard(1200);
        // "me@example" has no domain suffix, so submit refuses it with a toast before any dialog
        // is shown.
        assertNull(submit(withdraw, "me@example"));
        assertEquals("Email is invalid", ShadowToast.getTextOfLatestToast());

        AlertDialog confirm = submit(withdraw, "me@example.com");
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling must not open any newer dialog, and the server's coins stay at 1200.
        assertSame(confirm, ShadowDialog.getLatestDialog());
        assertEquals(1200, server.profile(1).get("coinCount").getAsInt());
    }

    @Test
    public void tooFewCoinsShowsTheRefusalAndStays() {
        WithdrawActivity withdraw = chooseCard(100);
        submit(withdraw, "me@example.com").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server answers 400 with this detail for 100 coins against a cost of 500. The toast
        // may appear only after that round trip, hence the await.
        await(() -> "You don't have enough coins".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());
        assertEquals(100, server.profile(1).get("coinCount").getAsInt());
    }
}
