// Stand-in for the com.hiflying.smartlink Wi-Fi pairing library's OnSmartLinkListener
// (not served by any registry): only what this app calls.
package com.hiflying.smartlink;

/**
 * Outcome of one pairing run. Every call arrives on the main thread.
 */
public interface OnSmartLinkListener {

    /** A module took the network settings and answered with its MAC and IP. */
    void onLinked(SmartLinkedModule module);

    /** The run ended after a module answered (comes right after onLinked). */
    void onCompleted();

    /** No module answered within the linker's timeout period. */
    void onTimeOut();
}
