/*
 * Robolectric tests of the tab bar and the Invite tab against the stub server. They check which
 * fragment each tab shows and how it colours its label, that no fragments are duplicated after the
 * activity is recreated, the invite numbers, copying the code, each share channel, and the coin
 * records screen.
 */
package com.brinezo.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinezo.gift.activities.CoinRecordsActivity;
import com.brinezo.gift.activities.MainTabActivity;
import com.brinezo.gift.client.DataCenter;
import com.google.gson.JsonObject;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InvitingTest extends StubbedApp {

    /**
     * The download link that every share text must include.
     */
    private static final String LINK = "http://app-home.example/downloadnow?a=adswall";
    private org.robolectric.android.controller.ActivityController<MainTabActivity> controller;
    private MainTabActivity main;

    @Before
    public void open() {
        controller = launch();
        main = controller.get();
    }

    private boolean shown(int id) {
        return main.findViewById(id).isShown();
    }

    private int colour(int id) {
        return ((android.widget.TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void tabsSwitchFragmentsAndColours() {
        int selected = main.getResources().getColor(R.color.main_color);
        int normal = main.getResources().getColor(R.color.gray_normal);
        // Tab 3 is expected to be hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tab_3).getVisibility());
        click(main, R.id.tab_2);
        assertTrue(shown(R.id.text_invite_code));
        assertFalse(shown(R.id.text_cell_sign));
        assertEquals(selected, colour(R.id.tab_txt_2));
        assertEquals(normal, colour(R.id.tab_txt_1));
        // getCreatedFromResId reports which drawable resource the icon was built from, which shows
        // that the selected icon is in use.
        assertEquals(R.drawable.tab_btn_inviting_selected,
                shadowOf(((ImageView) main.findViewById(R.id.tab_img_2)).getDrawable()).getCreatedFromResId());

        click(main, R.id.tab_1);
        assertTrue(shown(R.id.text_cell_sign));
        assertFalse(shown(R.id.text_invite_code));
        assertEquals(selected, colour(R.id.tab_txt_1));
        assertEquals(normal, colour(R.id.tab_txt_2));
    }

    private int shownFragments() {
        android.view.ViewGroup container = main.findViewById(R.id.fragment_container);
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) count++;
        }
        return count;
    }

    @Test
    public void tabsKeepOneFragmentEachAfterRotation() {
        click(main, R.id.tab_2);
        // Recreating the activity, as a rotation does, restores its fragments; idling lets the
        // restore finish before anything is counted.
        main = controller.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly one fragment may be visible after the restore.
        assertEquals(1, shownFragments());
        assertTrue(shown(R.id.text_invite_code));
        assertEquals(main.getResources().getColor(R.color.main_color), colour(R.id.tab_txt_2));
        click(main, R.id.tab_4);
        click(main, R.id.tab_1);
        assertEquals(1, shownFragments());
        // Tabs 1, 2 and 4 have each been opened, so the container must hold three fragments and no
        // more.
        assertEquals(3, ((android.view.ViewGroup) main.findViewById(R.id.fragment_container)).getChildCount());
        assertTrue(shown(R.id.text_cell_sign));
    }

    @Test
    public void invitingShowsTheServersNumbersAfterTheRefresh() {
        // The stub profile is changed before the tab opens, so the numbers shown must come from
        // the tab's refresh.
        JsonObject profile = server.profile(1);
        profile.addProperty("coinCount", 77);
        profile.addProperty("friendsCount", 3);
        profile.addProperty("coinsFromFriends", 12.34);
        click(main, R.id.tab_2);
        // Waits on the coin button because the refresh answers asynchronously.
        await(() -> text(main, R.id.btn_coins).equals("77"));
        assertEquals("GC1001", text(main, R.id.text_invite_code));
        // 12.34 coins from friends is shown with one decimal, as 12.3.
        assertEquals("You have invited 3 friends\nGot 12.3 coins from them", text(main, R.id.text_inviting_info));
        // 10 percent is the stub server's profit share.
        assertTrue(text(main, R.id.text_share_percent).contains("You will get 10 percent"));
        // The refresh also sets the push alias to the user id, 1.
        assertEquals("1", JPushInterface.alias);
    }

    @Test
    public void copyPutsTheCodeOnTheClipboard() {
        click(main, R.id.tab_2);
        click(main, R.id.view_copy_code);
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("GC1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private Intent share(int button) {
        click(main, button);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertInvites(String text) {
        assertTrue(text, text.contains("My inviting code is GC1001") && text.contains(LINK));
    }

    @Test
    public void eachChannelSharesTheCodeAndTheLink() {
        click(main, R.id.tab_2);
        // Facebook and Twitter are opened by URL, so the code and the link are read back from the
        // query parameters.
        Uri facebook = share(R.id.btn_facebook).getData();
        assertInvites(facebook.getQueryParameter("quote") + facebook.getQueryParameter("u"));
        Uri twitter = share(R.id.btn_twitter).getData();
        assertInvites(twitter.getQueryParameter("text") + twitter.getQueryParameter("url"));
        // Email goes through a chooser whose wrapped intent is a SENDTO carrying the text as an
        // extra.
        Intent email = share(R.id.btn_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertInvites(email.getStringExtra(Intent.EXTRA_TEXT));
        assertInvites(share(R.id.btn_message).getStringExtra("sms_body"));

        // From here on only resolvable activities can start, and WhatsApp is not installed under
        // Robolectric, so the app must show a toast instead.
        shadowOf(main.getApplication()).checkActivities(true);
        click(main, R.id.btn_whatsapp);
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coinRecordsListTheServersRecordsNewestFirst() {
        click(main, R.id.cell_4);
        // Rating pays 30 coins and adds a second record after the registration one.
        await(() -> DataCenter.profile().coinCount == 30);
        click(main, R.id.tab_2);
        click(main, R.id.btn_coins);
        ListView records = (ListView) content(started(main, CoinRecordsActivity.class));
        await(() -> records.getAdapter() != null);
        // Two records, with the rating listed above the older registration.
        assertEquals(2, records.getAdapter().getCount());
        assertTrue(records.getAdapter().getItem(0).toString().startsWith("+30  Rated the app\n"));
        assertTrue(records.getAdapter().getItem(1).toString().startsWith("0  Registered\n"));
    }
}
