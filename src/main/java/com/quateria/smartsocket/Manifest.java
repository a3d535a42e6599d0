/*
 * Holds the app's custom push-receive permission name as a string constant.
 */
package com.quateria.smartsocket;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.quateria.smartsocket.permission.MIPUSH_RECEIVE";
    }
}
