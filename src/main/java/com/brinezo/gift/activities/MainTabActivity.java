/*
 * Hosts three tab fragments in one container and switches between them by hiding and showing, so
 * each keeps its state. Each fragment's tag is its index in the fragments array as a string, and
 * the current index is saved under "tab"; onCreate uses both to rebuild after the activity is
 * recreated. onTabClicked maps a tab view to an index and swaps the visible fragment.
 * setSelectedIndex redraws the tab bar and records currentTabIndex, which onSaveInstanceState
 * writes out. Four tab views exist, but tab_3 is hidden and tab_4 drives the third fragment.
 */
package com.brinezo.gift.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.brinezo.gift.R;

public class MainTabActivity extends BaseActivity {

    private AdsWallFragment adsWallFragment;
    private InvitingFragment invitingFragment;
    private MineFragment mineFragment;

    /**
     * Changed only by setSelectedIndex; onTabClicked reads it to know which fragment to hide, and
     * onSaveInstanceState stores it.
     */
    private int currentTabIndex;

    /**
     * Order is tab-index order, and the tags "0", "1" and "2" used when adding must keep matching
     * these positions.
     */
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        // After a configuration change the fragment manager has restored the fragments it held,
        // each under its tab index as tag; those are reused and only the missing ones are made.
        FragmentManager manager = getSupportFragmentManager();
        adsWallFragment = (AdsWallFragment) manager.findFragmentByTag("0");
        invitingFragment = (InvitingFragment) manager.findFragmentByTag("1");
        mineFragment = (MineFragment) manager.findFragmentByTag("2");
        if (adsWallFragment == null) adsWallFragment = new AdsWallFragment();
        if (invitingFragment == null) invitingFragment = new InvitingFragment();
        if (mineFragment == null) mineFragment = new MineFragment();
        fragments = new Fragment[]{adsWallFragment, invitingFragment, mineFragment};

        // Only the first tab is added up front; the other fragments are added the first time their
        // tab is picked. Restored fragments come back shown, so all but the saved tab's are hidden.
        if (savedInstanceState == null) {
            manager.beginTransaction()
                .add(R.id.fragment_container, adsWallFragment, "0")
                .commit();
            setSelectedIndex(0);
        } else {
            // getInt returns 0 when the key is absent, which falls back to the first tab.
            int index = savedInstanceState.getInt("tab");
            FragmentTransaction trx = manager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment.isAdded()) trx.hide(fragment);
            }
            // The saved tab's fragment is always added by this point, since a tab's fragment is
            // added before that tab becomes current.
            trx.show(fragments[index]).commit();
            setSelectedIndex(index);
        }
        // setSelectedIndex still sets this hidden tab's icon and text color, but they are never
        // seen.
        findViewById(R.id.tab_3).setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentTabIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so key handling is the same as in the base activity.
        return super.onKeyDown(keyCode, event);
    }

    public void onTabClicked(View view) {

        // Ids other than the three handled below leave the index at 0, which selects the first
        // tab.
        int index = 0;

        switch (view.getId()) {
            case R.id.tab_1:
                index = 0;
                break;
            case R.id.tab_2:
                index = 1;
                break;
            case R.id.tab_4:
                index = 2;
                break;
        }

        // Tapping the tab already shown skips the transaction; setSelectedIndex still runs and
        // redraws the same state.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                // Fragments are added lazily under their index as tag, so the first tap on tab_4
                // adds the third fragment under "2". That tag lets onCreate find it by
                // findFragmentByTag after recreation.
                trx.add(R.id.fragment_container, fragments[index], String.valueOf(index));
            }
            trx.show(fragments[index]).commit();
        }
        setSelectedIndex(index);
    }

    /**
     * Each case sets all four icons and label colors: the chosen tab gets its selected drawable
     * and main_color, the others their plain drawable and gray_normal. Index 2 highlights tab 4,
     * because tab 3 is hidden. Any other index changes no views but is still stored.
     */
    private void setSelectedIndex(int index) {
        switch (index) {
            case 0:
                getImageView(R.id.tab_img_1).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_coin_selected));
                getTextView(R.id.tab_txt_1).setTextColor(getResources().getColor(R.color.main_color));

                getImageView(R.id.tab_img_2).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_inviting));
                getTextView(R.id.tab_txt_2).setTextColor(getResources().getColor(R.color.gray_normal));

                getImageView(R.id.tab_img_3).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_task));
                getTextView(R.id.tab_txt_3).setTextColor(getResources().getColor(R.color.gray_normal));

                getImageView(R.id.tab_img_4).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_me));
                getTextView(R.id.tab_txt_4).setTextColor(getResources().getColor(R.color.gray_normal));
                break;
            case 1:
                getImageView(R.id.tab_img_1).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_coin));
                getTextView(R.id.tab_txt_1).setTextColor(getResources().getColor(R.color.gray_normal));

                getImageView(R.id.tab_img_2).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_inviting_selected));
                getTextView(R.id.tab_txt_2).setTextColor(getResources().getColor(R.color.main_color));

                getImageView(R.id.tab_img_3).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_task));
                getTextView(R.id.tab_txt_3).setTextColor(getResources().getColor(R.color.gray_normal));

                getImageView(R.id.tab_img_4).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_me));
                getTextView(R.id.tab_txt_4).setTextColor(getResources().getColor(R.color.gray_normal));
                break;
            case 2:
                getImageView(R.id.tab_img_1).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_coin));
                getTextView(R.id.tab_txt_1).setTextColor(getResources().getColor(R.color.gray_normal));

                getImageView(R.id.tab_img_2).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_inviting));
                getTextView(R.id.tab_txt_2).setTextColor(getResources().getColor(R.color.gray_normal));

                getImageView(R.id.tab_img_3).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_task));
                getTextView(R.id.tab_txt_3).setTextColor(getResources().getColor(R.color.gray_normal));

                getImageView(R.id.tab_img_4).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_me_selected));
                getTextView(R.id.tab_txt_4).setTextColor(getResources().getColor(R.color.main_color));
                break;
        }

        // Assigned last, so the next onTabClicked and onSaveInstanceState see the newly selected
        // tab.
        currentTabIndex = index;
    }

}
