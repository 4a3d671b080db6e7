package com.bigkoo.alertview;

/** Stand-in for the AlertView library's listener: position is the tapped button's place among the destructive then the other buttons. */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
