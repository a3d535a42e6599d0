// Stand-in for the com.hiflying.smartlink Wi-Fi pairing library's SmartLinkedModule
// (not served by any registry): only what this app calls.
package com.hiflying.smartlink;

/**
 * A module that answered a pairing run: its MAC and the IP it reported.
 */
public class SmartLinkedModule {

    private final String mac;
    private final String ip;

    public SmartLinkedModule(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }
}
