// Stand-in for the ZLoading library's Z_TYPE (not served by any registry): only what this app calls.
package com.zyao89.view.zloading;

/** Kinds of loading animation. */
public enum Z_TYPE {
    /** A spinning ring. */
    SINGLE_CIRCLE
}
