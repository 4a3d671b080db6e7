/*
 * Launches the app once against the stub server and prints the visible texts of the Coins, Invite
 * and Me tabs, to be read by eye rather than asserted.
 */
package com.brinezo.gift;

import android.widget.ListView;
import android.widget.TextView;

import com.brinezo.gift.activities.MainTabActivity;

import org.junit.Test;

/** The README's start command: the app's first start against the stub server, printing each tab. */
public class StartRun extends StubbedApp {

    @Test
    public void start() {
        MainTabActivity main = launch().get();
        System.out.println("== Coins tab");
        print(main, R.id.text_cell_guidance, R.id.text_cell_invitecode, R.id.text_cell_sign, R.id.text_cell_rate);

        click(main, R.id.tab_2);
        // Waits until the invite info has arrived from the server.
        await(() -> ((TextView) main.findViewById(R.id.text_inviting_info)).length() > 0);
        System.out.println("== Invite tab");
        print(main, R.id.text_invite_code, R.id.btn_coins, R.id.text_inviting_info, R.id.text_share_percent);

        click(main, R.id.tab_4);
        ListView cards = main.findViewById(R.id.list_cards);
        // The gift cards arrive asynchronously, and the adapter appears only once they have.
        await(() -> cards.getAdapter() != null);
        System.out.println("== Me tab");
        print(main, R.id.text_coins);
        for (int i = 0; i < cards.getAdapter().getCount(); i++) System.out.println(cards.getAdapter().getItem(i));
    }

    /**
     * Prints the text of each id in the order given, one per line.
     */
    private static void print(MainTabActivity main, int... ids) {
        for (int id : ids) System.out.println(((TextView) main.findViewById(id)).getText());
    }
}
