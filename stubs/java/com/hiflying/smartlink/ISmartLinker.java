// Stand-in for the com.hiflying.smartlink Wi-Fi pairing library's ISmartLinker
// (not served by any registry): only what this app calls.
package com.hiflying.smartlink;

import android.content.Context;

import java.net.SocketException;

/**
 * Sends a Wi-Fi network's SSID and password to a module in pairing mode and reports the module
 * that answers. See com.hiflying.smartlink.v7.MulticastSmartLinker for the wire format.
 */
public interface ISmartLinker {

    /** The listener for the current and later runs; null detaches it. */
    void setOnSmartLinkListener(OnSmartLinkListener listener);

    /**
     * Starts a pairing run in the background (a running one is stopped first). Note the order:
     * password before SSID.
     *
     * @throws IllegalArgumentException if context is null or ssid is empty
     * @throws SocketException if no UDP socket can be opened
     */
    void start(Context context, String password, String ssid) throws SocketException;

    /** Ends the current run; none of its callbacks arrive after this. */
    void stop();
}
