// Stand-in for the smart socket's Wi-Fi module in pairing mode (a device, not a library).
// It listens on UDP 127.0.0.1:49999 (MulticastSmartLinker.MODULE_PORT) for the pairing packets
// that the com.hiflying.smartlink stand-in sends, records the SSID and password it received, and
// answers with its MAC and IP. Wire format: see the top of
// stubs/java/com/hiflying/smartlink/v7/MulticastSmartLinker.java.
// The app talks no other UDP to the module after pairing (util/UDPSocket is not used by any
// screen); after pairing, the socket is reached through the command server stand-in.
package standin;

import com.hiflying.smartlink.v7.MulticastSmartLinker;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class WifiModule {

    private final String mac;
    private final String ip;
    /** When set, the module answers only a configuration for this network (it could not join another). */
    private final String networkSsid;
    private final String networkPassword;
    private final DatagramSocket socket;
    private final Thread thread;
    private final CountDownLatch linked = new CountDownLatch(1);

    private volatile String receivedSsid;
    private volatile String receivedPassword;
    private volatile int receivedMixType = -1;
    private volatile int configCount;
    private volatile int answerCount;

    private WifiModule(String mac, String ip, String networkSsid, String networkPassword) {
        this.mac = mac;
        this.ip = ip;
        this.networkSsid = networkSsid;
        this.networkPassword = networkPassword;
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    MulticastSmartLinker.MODULE_PORT));
        } catch (SocketException e) {
            throw new UncheckedIOException("cannot listen on UDP port " + MulticastSmartLinker.MODULE_PORT, e);
        }
        thread = new Thread(this::serve, "wifi-module-" + mac);
        thread.setDaemon(true);
        thread.start();
    }

    /** Puts a module in pairing mode: it answers any configuration with this MAC and IP. */
    public static WifiModule startPairing(String mac, String ip) {
        return new WifiModule(mac, ip, null, null);
    }

    /**
     * Puts a module in pairing mode next to one Wi-Fi network: it answers only a configuration
     * with this SSID and password, and stays silent for any other (the linker then times out).
     */
    public static WifiModule startPairing(String mac, String ip, String networkSsid, String networkPassword) {
        return new WifiModule(mac, ip, networkSsid, networkPassword == null ? "" : networkPassword);
    }

    public String mac() {
        return mac;
    }

    public String ip() {
        return ip;
    }

    /** The SSID of the last configuration received, or null if none came. */
    public String receivedSsid() {
        return receivedSsid;
    }

    /** The password of the last configuration received, or null if none came. */
    public String receivedPassword() {
        return receivedPassword;
    }

    /** The mix type of the last configuration received, or -1 if none came. */
    public int receivedMixType() {
        return receivedMixType;
    }

    /** How many configuration packets arrived (the linker repeats until answered). */
    public int configCount() {
        return configCount;
    }

    /** How many answers the module sent. */
    public int answerCount() {
        return answerCount;
    }

    /** Waits until the module has answered a configuration; true if it did in time. */
    public boolean awaitLinked(long timeout, TimeUnit unit) throws InterruptedException {
        return linked.await(timeout, unit);
    }

    public boolean isPairing() {
        return !socket.isClosed();
    }

    /** Leaves pairing mode and frees the port. */
    public void stop() {
        socket.close();
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve() {
        byte[] buffer = new byte[1024];
        DatagramPacket in = new DatagramPacket(buffer, buffer.length);
        while (!socket.isClosed()) {
            try {
                in.setLength(buffer.length);
                socket.receive(in);
                String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                if (!take(text)) {
                    continue;
                }
                byte[] answer = (MulticastSmartLinker.LINKED_HEADER + "\nmac=" + mac + "\nip=" + ip)
                        .getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
                answerCount++;
                linked.countDown();
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("WifiModule " + mac + ": " + e);
                }
            }
        }
    }

    /** Records a configuration packet; true if the module should answer it. */
    private boolean take(String text) {
        String[] lines = text.split("\n");
        if (lines.length == 0 || !MulticastSmartLinker.CONFIG_HEADER.equals(lines[0].trim())) {
            return false;
        }
        String ssid = null;
        String password = "";
        int mix = 0;
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("ssid=")) {
                ssid = URLDecoder.decode(line.substring(5), StandardCharsets.UTF_8);
            } else if (line.startsWith("password=")) {
                password = URLDecoder.decode(line.substring(9), StandardCharsets.UTF_8);
            } else if (line.startsWith("mix=")) {
                try {
                    mix = Integer.parseInt(line.substring(4));
                } catch (NumberFormatException e) {
                    mix = 0;
                }
            }
        }
        if (ssid == null || ssid.isEmpty()) {
            return false;
        }
        receivedSsid = ssid;
        receivedPassword = password;
        receivedMixType = mix;
        configCount++;
        if (networkSsid == null) {
            return true;
        }
        return networkSsid.equals(ssid) && networkPassword.equals(password);
    }
}
