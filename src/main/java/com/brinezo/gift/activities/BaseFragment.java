/*
 * Fragment base with typed view lookups inside the fragment's own inflated layout.
 */
package com.brinezo.gift.activities;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinezo.gift.R;

public class BaseFragment extends Fragment {

    /** Shows the title in the layout's text_title. */
    public void setTitle(String title) {
        getTextView(R.id.text_title).setText(title);
    }

    /**
     * Works only once the fragment's view exists, after onCreateView; before that getView()
     * returns null and this call throws.
     */
    public View getView(int id) {
        return getView().findViewById(id);
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public Button getButton(int id) {
        return (Button) getView(id);
    }
}
