// Stand-in for the socket vendor's command server and the sockets behind it (a server and devices,
// not a library): TCP on 127.0.0.1:25001, reached as cmd-server.example through stubs/hosts.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads one frame per connection, as util/CmdDataUtil builds it:
 * <pre>
 *   "+s2c" 0 L cmd 0 "PC" mac[6|7] userId[8] payload check
 * </pre>
 * L counts 25 fixed bytes plus the payload, so it matches the frame length for a 6-byte MAC
 * (Wi-Fi id "PC"+12 hex digits); a GPRS id ("PC"+15 digits) packs into 7 bytes (its last digit
 * dropped), one more than L. The check byte is (255 - (sum of all bytes before it) mod 256) &amp;
 * 0x73. Answers one JSON object and closes: {"result":0} (+ "data" for the current trend),
 * 1 for a bad frame or command, 101 when no user has added the socket or it is offline, and the
 * accessory codes 2 (already added) and 3 (full) for command 05.
 */
public class CommandServer {

    public static final int FAIL = 1;
    public static final int REPEAT_ADD_DETECTOR = 2;
    public static final int DETECTOR_IS_FULL = 3;
    public static final int DEVICE_NOT_CONNECTED = 101;

    private final Cloud cloud;
    private final ServerSocket server;
    private final ExecutorService executor;

    public CommandServer(Cloud cloud, int port) throws IOException {
        this.cloud = cloud;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "cmd-server");
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread(this::acceptLoop, "cmd-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void acceptLoop() {
        while (true) {
            try {
                final Socket s = server.accept();
                executor.execute(() -> serve(s));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(5000);
            JSONObject answer;
            try {
                byte[] frame = readFrame(s);
                answer = handle(frame);
            } catch (SocketTimeoutException e) {
                answer = Cloud.result(FAIL);
            }
            System.out.println("[cmd] -> " + answer.toJSONString());
            OutputStream out = s.getOutputStream();
            out.write(answer.toJSONString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            System.out.println("[cmd] connection error: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads L bytes, plus the one extra byte a 7-byte (GPRS) MAC brings when it comes. */
    private byte[] readFrame(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[512];
        int want = 6;
        while (buf.size() < want) {
            int n = in.read(chunk, 0, Math.min(chunk.length, want - buf.size()));
            if (n < 0) {
                return buf.toByteArray();
            }
            buf.write(chunk, 0, n);
            if (want == 6 && buf.size() >= 6) {
                want = Math.max(6, buf.toByteArray()[5] & 0xFF);
            }
        }
        byte[] frame = buf.toByteArray();
        if (frame.length >= 25 && checkOk(frame) && socketForMac(Arrays.copyOfRange(frame, 10, 16)) != null) {
            return frame; // a complete Wi-Fi frame
        }
        // Maybe a GPRS frame: wait briefly for its extra byte.
        s.setSoTimeout(300);
        try {
            int n = in.read(chunk, 0, 1);
            if (n > 0) {
                buf.write(chunk, 0, n);
            }
        } catch (SocketTimeoutException ignored) {
        }
        return buf.toByteArray();
    }

    static boolean checkOk(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum = (sum + frame[i]) & 0xFF;
        }
        return (frame[frame.length - 1] & 0xFF) == ((255 - sum) & 0x73);
    }

    /** The socket a MAC field names: 6 bytes = 12 hex digits; 7 bytes = the first 14 of 15 digits. */
    private SocketState socketForMac(byte[] mac) {
        StringBuilder hex = new StringBuilder();
        for (byte b : mac) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        if (mac.length == 6) {
            return cloud.socket(hex.toString());
        }
        SocketState found = null;
        for (SocketState s : cloud.sockets()) {
            if (s.id.length() == 15 && s.id.startsWith(hex.toString())) {
                if (found == null || (found.ownerId == null && s.ownerId != null)) {
                    found = s;
                }
            }
        }
        return found;
    }

    private JSONObject handle(byte[] f) {
        if (f.length < 25 || f[0] != '+' || f[1] != 's' || f[2] != '2' || f[3] != 'c' || f[4] != 0
                || f[7] != 0 || f[8] != 'P' || f[9] != 'C') {
            System.out.println("[cmd] bad frame " + hex(f));
            return Cloud.result(FAIL);
        }
        int macLength = f.length - (f[5] & 0xFF) + 6;
        if ((macLength != 6 && macLength != 7) || !checkOk(f)) {
            System.out.println("[cmd] bad length or check byte " + hex(f));
            return Cloud.result(FAIL);
        }
        int cmd = f[6] & 0xFF;
        byte[] mac = Arrays.copyOfRange(f, 10, 10 + macLength);
        String userId = SocketState.ascii(f, 10 + macLength, 8);
        byte[] payload = Arrays.copyOfRange(f, 18 + macLength, f.length - 1);
        synchronized (cloud) {
            SocketState s = socketForMac(mac);
            System.out.println("[cmd] " + String.format("%02X", cmd) + " for " + (s == null ? hex(mac) : s.fullId())
                    + " from user " + userId + " payload " + hex(payload));
            if (s == null || s.ownerId == null || !s.online) {
                return Cloud.result(DEVICE_NOT_CONNECTED);
            }
            if (!s.ownerId.equals(userId)) {
                return Cloud.result(FAIL);
            }
            JSONObject answer = Cloud.result(0);
            int result;
            try {
                result = apply(s, cmd, payload, answer);
            } catch (RuntimeException e) { // payload shorter than its command needs
                result = FAIL;
            }
            if (result != 0) {
                return Cloud.result(result);
            }
            return answer;
        }
    }

    private int apply(SocketState s, int cmd, byte[] p, JSONObject answer) {
        long now = Cloud.now();
        switch (cmd) {
            case 0x01: // arm (1) / disarm (2)
                if (p[0] != 1 && p[0] != 2) {
                    return FAIL;
                }
                s.armState = p[0];
                return 0;
            case 0x02:
                return settings(s, p, answer, now);
            case 0x03: { // [1, slot, value]
                int slot = p[1] & 0xFF;
                if (p[0] != 1 || slot > 4 || (slot == 4 && !s.hasUsb) || (p[2] != 0 && p[2] != 1)) {
                    return FAIL;
                }
                s.setOutlet(slot, p[2] == 1, now);
                return 0;
            }
            case 0x04: // [option1, option2]: 1 reminder poll, 3 ring, 4 clear the power count
                if (p[0] == 1) {
                    s.reminders++;
                } else if (p[0] == 3) {
                    s.rings++;
                } else if (p[0] == 4) {
                    s.powerClearedAt = now;
                } else {
                    return FAIL;
                }
                return 0;
            case 0x05:
                return addAccessory(s, p);
            case 0x06: { // [1, type, zone]
                SocketState.Accessory a = s.accessory(p[2] & 0xFF);
                if (p[0] != 1 || a == null || Integer.parseInt(a.type, 16) != (p[1] & 0xFF)) {
                    return FAIL;
                }
                s.accessories.remove(a);
                return 0;
            }
            default:
                return FAIL;
        }
    }

    /** [1, type, item, n, id (n bytes)]: the id is 9 digits or 20 letters. */
    private int addAccessory(SocketState s, byte[] p) {
        int n = p[3] & 0xFF;
        String detectorId = SocketState.ascii(p, 4, n);
        String type = String.format("%02X", p[1] & 0xFF);
        if (p[0] != 1 || p.length != 4 + n || !detectorId.matches("\\d{9}|[A-Za-z]{20}")) {
            return FAIL;
        }
        for (SocketState.Accessory a : s.accessories) {
            if (a.detectorId.equals(detectorId) && a.type.equals(type)) {
                return REPEAT_ADD_DETECTOR;
            }
        }
        if (s.accessories.size() >= SocketState.MAX_ACCESSORIES) {
            return DETECTOR_IS_FULL;
        }
        int zone = p[2] & 0xFF;
        if (zone < 1 || zone > 100 || s.accessory(zone) != null) {
            zone = 1;
            while (s.accessory(zone) != null) {
                zone++;
            }
        }
        SocketState.Accessory a = new SocketState.Accessory();
        a.zone = zone;
        a.type = type;
        a.detectorId = detectorId;
        a.name = SocketState.accessoryTypeName(type) + " " + zone;
        s.accessories.add(a);
        return 0;
    }

    /** Command 02: [count, then count blocks of (item, n, n values)]. */
    private int settings(SocketState s, byte[] p, JSONObject answer, long now) {
        int count = p[0] & 0xFF;
        int at = 1;
        List<int[]> blocks = new ArrayList<int[]>();
        for (int b = 0; b < count; b++) {
            int item = p[at] & 0xFF;
            int n = p[at + 1] & 0xFF;
            int[] block = new int[n + 1];
            block[0] = item;
            for (int i = 0; i < n; i++) {
                block[i + 1] = p[at + 2 + i] & 0xFF;
            }
            blocks.add(block);
            at += 2 + n;
        }
        if (at != p.length || count == 0) {
            return FAIL;
        }
        for (int[] b : blocks) { // check every block first, so a bad one changes nothing
            if (!valid(s, b)) {
                return FAIL;
            }
        }
        for (int[] b : blocks) {
            applySetting(s, b, answer, now);
        }
        return 0;
    }

    private static String text(int[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < b.length; i++) {
            sb.append((char) b[i]);
        }
        return sb.toString();
    }

    private static boolean valid(SocketState s, int[] b) {
        int n = b.length - 1;
        switch (b[0]) {
            case 0x2f: case 54: case 63:
                return n == 1 && b[1] <= 1;
            case 51: case 52:
                if (n == 2) { // delete one (number, 0) or all (0, 255)
                    int type = b[0] == 51 ? 1 : 0;
                    return (b[1] == 0 && b[2] == 255) || (b[2] == 0 && s.timing(type, b[1]) != null);
                }
                return n == 6 && b[1] >= 1 && b[1] <= 15 && (b[2] == 255 || (b[2] >= 1 && b[2] <= 3))
                        && b[3] <= 3 && b[4] <= 127 && b[5] <= 23 && b[6] <= 59;
            case 53:
                return n == 7 && b[3] >= 1 && b[3] <= 12 && b[4] >= 1 && b[4] <= 31 && b[5] <= 23 && b[6] <= 59;
            case 55:
                return text(b).matches("\\d{1,5}") && Integer.parseInt(text(b)) >= 5;
            case 56:
                return text(b).matches("\\d{3,4}");
            case 57: case 58:
                return text(b).matches("-?\\d{2,3}") && Integer.parseInt(text(b)) >= -20 && Integer.parseInt(text(b)) <= 100;
            case 59:
                return n == 1;
            case 61:
                return n == 1 && b[1] >= 1 && b[1] <= 4;
            case 64: // "000" then the flag
                return n == 4 && (b[4] == 0 || b[4] == 0xff);
            default:
                return false;
        }
    }

    private static void applySetting(SocketState s, int[] b, JSONObject answer, long now) {
        switch (b[0]) {
            case 0x2f: // child lock; locking switches everything off
                s.childLock = b[1] == 1;
                if (s.childLock) {
                    s.setOutlet(0, false, now);
                }
                break;
            case 51: case 52: {
                int type = b[0] == 51 ? 1 : 0;
                if (b.length == 3) {
                    if (b[2] == 255) {
                        s.timings.removeIf(t -> t.type == type);
                    } else {
                        s.timings.remove(s.timing(type, b[1]));
                    }
                    break;
                }
                SocketState.Timing t = s.timing(type, b[1]);
                if (t == null) {
                    t = new SocketState.Timing();
                    t.type = type;
                    t.number = b[1];
                    s.timings.add(t);
                }
                t.socketNo = b[2];
                t.period = b[3];
                t.week = b[4];
                t.hour = b[5];
                t.minute = b[6];
                break;
            }
            case 53: {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(b[1] * 256 + b[2], b[3] - 1, b[4], b[5], b[6], 0);
                s.clockOffsetMillis = c.getTimeInMillis() - now;
                break;
            }
            case 54:
                s.voiceControl = b[1];
                break;
            case 55:
                s.heartbeatSeconds = Integer.parseInt(text(b));
                break;
            case 56:
                s.highVoltage = String.valueOf(Integer.parseInt(text(b)));
                break;
            case 57:
                s.highTemperature = String.valueOf(Integer.parseInt(text(b)));
                break;
            case 58:
                s.lowTemperature = String.valueOf(Integer.parseInt(text(b)));
                break;
            case 59:
                answer.put("data", Base64.getEncoder().encodeToString(s.trend(now)));
                break;
            case 61:
                s.awakeningWord = b[1];
                break;
            case 63:
                s.deviceMute = b[1];
                break;
            case 64: // flag 0xff turns the device alarm off, 0x00 on
                s.deviceAlarm = b[4] == 0xff ? 0 : 1;
                break;
            default:
                break;
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.US, "%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
