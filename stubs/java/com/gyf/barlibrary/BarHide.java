// Stand-in for com.gyf.barlibrary.BarHide (its library is not served by any registry): only what this app calls.
package com.gyf.barlibrary;

/** Which system bars ImmersionBar hides. */
public enum BarHide {
    /** Hide nothing. */
    FLAG_SHOW_BAR,
    /** Hide the navigation bar; it comes back for a while on a swipe from the edge. */
    FLAG_HIDE_NAVIGATION_BAR
}
