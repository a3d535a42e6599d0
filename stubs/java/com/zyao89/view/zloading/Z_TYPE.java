// Stand-in for com.zyao89.view.zloading.Z_TYPE (its library is not served by any registry): only what this app calls.
package com.zyao89.view.zloading;

/** Kinds of loading animation. */
public enum Z_TYPE {
    /** A spinning ring. */
    SINGLE_CIRCLE
}
