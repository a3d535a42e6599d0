// Stand-in for the com.hiflying.smartlink Wi-Fi pairing library's v7.MulticastSmartLinker
// (not served by any registry): only what this app calls.
//
// Wire format (UDP on loopback, UTF-8 text, lines separated by '\n'):
//   The linker sends to 127.0.0.1:MODULE_PORT (49999), again every RESEND_MILLIS until a module
//   answers, stop() is called or the timeout period ends:
//       SMARTLINK CONFIG
//       mix=<mix type>
//       ssid=<URL-encoded SSID>
//       password=<URL-encoded password>
//   A module in pairing mode answers to the sender's address and port:
//       SMARTLINK LINKED
//       mac=<module MAC>
//       ip=<module IP>
//   The answer becomes onLinked then onCompleted on the main thread; no answer in time gives
//   onTimeOut. The module side is stubs/server/standin/WifiModule.
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class MulticastSmartLinker implements ISmartLinker {

    /** The UDP port a module in pairing mode listens on (on 127.0.0.1). */
    public static final int MODULE_PORT = 49999;
    public static final String CONFIG_HEADER = "SMARTLINK CONFIG";
    public static final String LINKED_HEADER = "SMARTLINK LINKED";
    public static final int TIMEOUT_MILLIS = 60000;
    public static final int RESEND_MILLIS = 300;

    private static MulticastSmartLinker instance;

    private volatile OnSmartLinkListener listener;
    private int mixType;
    private Run run;

    private MulticastSmartLinker() {
    }

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    /** Kept and sent with each configuration packet. */
    public synchronized void setMixType(int mixType) {
        this.mixType = mixType;
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void start(Context context, String password, String ssid) throws SocketException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (ssid == null || ssid.isEmpty()) {
            throw new IllegalArgumentException("ssid is empty");
        }
        stop();
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        socket.setSoTimeout(RESEND_MILLIS);
        run = new Run(socket, new Handler(context.getMainLooper()),
                configMessage(mixType, ssid, password == null ? "" : password));
        Thread thread = new Thread(run, "smartlink");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void stop() {
        if (run != null) {
            run.cancel();
            run = null;
        }
    }

    static String configMessage(int mixType, String ssid, String password) {
        return CONFIG_HEADER + "\nmix=" + mixType + "\nssid=" + encode(ssid) + "\npassword=" + encode(password);
    }

    /** Returns the module in a LINKED answer, or null if the text is no such answer. */
    static SmartLinkedModule parseAnswer(String text) {
        String[] lines = text.split("\n");
        if (lines.length == 0 || !LINKED_HEADER.equals(lines[0].trim())) {
            return null;
        }
        String mac = null;
        String ip = null;
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("mac=")) {
                mac = decode(line.substring(4));
            } else if (line.startsWith("ip=")) {
                ip = decode(line.substring(3));
            }
        }
        if (mac == null || mac.isEmpty()) {
            return null;
        }
        return new SmartLinkedModule(mac, ip);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** One pairing run: sends until answered, cancelled or timed out, then reports once. */
    private final class Run implements Runnable {

        private final DatagramSocket socket;
        private final Handler mainHandler;
        private final byte[] message;
        private volatile boolean cancelled;

        Run(DatagramSocket socket, Handler mainHandler, String message) {
            this.socket = socket;
            this.mainHandler = mainHandler;
            try {
                this.message = message.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        void cancel() {
            cancelled = true;
            // Closing wakes a blocked receive.
            socket.close();
        }

        @Override
        public void run() {
            long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
            SmartLinkedModule module = null;
            DatagramPacket out = new DatagramPacket(message, message.length,
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), MODULE_PORT));
            byte[] buffer = new byte[1024];
            DatagramPacket in = new DatagramPacket(buffer, buffer.length);
            try {
                while (!cancelled && module == null && System.currentTimeMillis() < deadline) {
                    try {
                        socket.send(out);
                        long waitUntil = Math.min(deadline, System.currentTimeMillis() + RESEND_MILLIS);
                        while (module == null && System.currentTimeMillis() < waitUntil) {
                            in.setLength(buffer.length);
                            socket.receive(in);
                            module = parseAnswer(new String(in.getData(), 0, in.getLength(), "UTF-8"));
                        }
                    } catch (SocketTimeoutException e) {
                        // No answer yet: send again.
                    } catch (IOException e) {
                        if (cancelled) {
                            return;
                        }
                        sleepQuietly(RESEND_MILLIS);
                    }
                }
            } finally {
                socket.close();
            }
            if (cancelled) {
                return;
            }
            if (module != null) {
                final SmartLinkedModule linked = module;
                deliver(new Delivery() {
                    @Override
                    public void to(OnSmartLinkListener l) {
                        l.onLinked(linked);
                    }
                });
                deliver(new Delivery() {
                    @Override
                    public void to(OnSmartLinkListener l) {
                        l.onCompleted();
                    }
                });
            } else {
                deliver(new Delivery() {
                    @Override
                    public void to(OnSmartLinkListener l) {
                        l.onTimeOut();
                    }
                });
            }
        }

        /** Posts to the main thread; the listener is read there, and a stopped run delivers nothing. */
        private void deliver(final Delivery delivery) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnSmartLinkListener l = listener;
                    if (!cancelled && l != null) {
                        delivery.to(l);
                    }
                }
            });
        }

        private void sleepQuietly(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                cancelled = true;
            }
        }
    }

    private interface Delivery {
        void to(OnSmartLinkListener listener);
    }
}
