package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the AlertView UI library, which no registry serves: an android.app.AlertDialog whose buttons
 * are the destructive then the other buttons, then cancel (three in all at most). A tap reports the button's
 * position among the destructive and other buttons, or -1 for cancel.
 */
public class AlertView {

    public enum Style { Alert }

    private final AlertDialog.Builder builder;
    private final OnItemClickListener listener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        this.listener = listener;
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        List<String> buttons = new ArrayList<>();
        if (destructive != null) buttons.addAll(Arrays.asList(destructive));
        if (others != null) buttons.addAll(Arrays.asList(others));
        for (int i = 0; i < buttons.size(); i++) {
            addButton(i, buttons.get(i), i);
        }
        if (cancel != null) {
            addButton(buttons.size(), cancel, -1);
        }
    }

    private void addButton(int slot, String text, final int position) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onItemClick(AlertView.this, position);
            }
        };
        if (slot == 0) builder.setPositiveButton(text, onClick);
        else if (slot == 1) builder.setNegativeButton(text, onClick);
        else builder.setNeutralButton(text, onClick);
    }

    public void show() {
        builder.show();
    }
}
