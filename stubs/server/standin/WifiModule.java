// Stand-in for the smart socket's Wi-Fi module in pairing mode (a device, not a library).
// It listens on UDP 127.0.0.1:49999 (MulticastSmartLinker.MODULE_PORT) for the pairing packets
// that the com.hiflying.smartlink stand-in sends, records the SSID and password it received, and
// answers with its MAC and IP. Wire format: see the top of
// stubs/java/com/hiflying/smartlink/v7/MulticastSmartLinker.java.
// On a configuration it joins the network: the socket with its MAC is online in the stand-ins'
// shared state (a new socket becomes known), reached through the command server stand-in.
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

public final class WifiModule {

    private final String mac;
    private final String ip;
    private final DatagramSocket socket;
    private final Thread thread;

    private volatile String receivedSsid;
    private volatile String receivedPassword;

    private WifiModule(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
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
        return new WifiModule(mac, ip);
    }

    /** The SSID of the last configuration received, or null if none came. */
    public String receivedSsid() {
        return receivedSsid;
    }

    /** The password of the last configuration received, or null if none came. */
    public String receivedPassword() {
        return receivedPassword;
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
                StandIns.get().cloud().addSocket(mac, true);
                byte[] answer = (MulticastSmartLinker.LINKED_HEADER + "\nmac=" + mac + "\nip=" + ip)
                        .getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("WifiModule " + mac + ": " + e);
                }
            }
        }
    }

    /** Records a configuration packet; true if it was one (the module then answers it). */
    private boolean take(String text) {
        String[] lines = text.split("\n");
        if (lines.length == 0 || !MulticastSmartLinker.CONFIG_HEADER.equals(lines[0].trim())) {
            return false;
        }
        String ssid = null;
        String password = "";
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("ssid=")) {
                ssid = URLDecoder.decode(line.substring(5), StandardCharsets.UTF_8);
            } else if (line.startsWith("password=")) {
                password = URLDecoder.decode(line.substring(9), StandardCharsets.UTF_8);
            }
        }
        if (ssid == null || ssid.isEmpty()) {
            return false;
        }
        receivedSsid = ssid;
        receivedPassword = password;
        return true;
    }
}
