package com.brinezo.gift.activities;

/** The coin tab: the tasks where the user earns coins. */
public class AdsWallFragment extends TasksFragment {
}
