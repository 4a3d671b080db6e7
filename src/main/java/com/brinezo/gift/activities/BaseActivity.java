package com.brinezo.gift.activities;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseActivity extends FragmentActivity {

    public TextView getTextView(int id) {
        return (TextView) findViewById(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) findViewById(id);
    }
}
