package com.quateria.smartsocket.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {

    /**
     * Convert a IPv4 address from an integer to an InetAddress.
     * @param hostAddress an int corresponding to the IPv4 address in little-endian order.
     * @return InetAddress
     */
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = {(byte)(0xff & hostAddress),
                (byte)(0xff & (hostAddress >> 8)),
                (byte)(0xff & (hostAddress >> 16)),
                (byte)(0xff & (hostAddress >> 24))};

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            throw new AssertionError();
        }
    }

    /**
     * Returns the IPv4 address of an InetAddress in little-endian binary.
     */
    public static int inetAddressToInt(InetAddress addr)
            throws IllegalArgumentException {
        byte [] addressBytes = addr.getAddress();
        return  (addressBytes[3] & 0xff) << 24 |
                (addressBytes[2] & 0xff) << 16 |
                (addressBytes[1] & 0xff) << 8  |
                addressBytes[0] & 0xff;
    }
}
