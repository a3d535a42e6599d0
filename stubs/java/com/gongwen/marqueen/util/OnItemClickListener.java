// Stand-in for com.gongwen.marqueen.util.OnItemClickListener (its library is not served by any registry): only what this app calls.
package com.gongwen.marqueen.util;

import android.view.View;

/** Told which line of a marquee was clicked: its view, its data and its position. */
public interface OnItemClickListener<V extends View, E> {
    void onItemClickListener(V mView, E mData, int mPosition);
}
