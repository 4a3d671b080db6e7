/*
 * Activity base whose helpers look up views by id, with the result type inferred from the generic
 * findViewById.
 */
package com.brinezo.gift.activities;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseActivity extends FragmentActivity {

    public TextView getTextView(int id) {
        return findViewById(id);
    }

    public ImageView getImageView(int id) {
        return findViewById(id);
    }
}
