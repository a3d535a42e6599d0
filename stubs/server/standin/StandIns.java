// Entry point for the server and device stand-ins (not a library): starts the vendor cloud
// (HTTP, port 80) and the command server (TCP, port 25001) on 127.0.0.1 over one shared state.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Tests and StartApp use {@link #get()} (started once per JVM, on first use; the servers then run
 * until the JVM ends) and tests {@link #reset()} between cases. The app reaches the servers as
 * api.socket-vendor.example and cmd-server.example through stubs/hosts (-Djdk.net.hosts.file).
 */
public final class StandIns {

    public static final int CLOUD_PORT = 80;
    public static final int COMMAND_PORT = 25001;
    /** Event codes used by the convenience methods (the app draws codes outside its list red). */
    public static final String EVENT_ACCESSORY_ALARM = "1100";
    public static final String EVENT_DOORBELL = "5000";

    private static StandIns instance;

    private final Cloud cloud = new Cloud();

    private StandIns() {
    }

    /** The running stand-ins of this JVM, started (with no update on offer) on first use. */
    public static synchronized StandIns get() {
        if (instance == null) {
            StandIns s = new StandIns();
            s.startServers();
            instance = s;
        }
        return instance;
    }

    private void startServers() {
        try {
            CloudHttpServer http = new CloudHttpServer(cloud, CLOUD_PORT);
            try {
                new CommandServer(cloud, COMMAND_PORT);
            } catch (IOException e) {
                http.stop();
                throw e;
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the stand-in servers", e);
        }
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-timings");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleAtFixedRate(cloud::tick, 1, 5, TimeUnit.SECONDS);
        System.out.println("[standins] cloud on 127.0.0.1:" + CLOUD_PORT + ", command server on 127.0.0.1:" + COMMAND_PORT);
    }

    /** Forgets every user, code, socket and message (the update on offer stays). */
    public void reset() {
        cloud.reset();
    }

    /** The shared state, for anything the accessors below do not cover. */
    public Cloud cloud() {
        return cloud;
    }

    // ---- app update ----

    public void setLatestVersion(int versionCode, File updateFile) {
        cloud.setLatestVersion(versionCode, updateFile, null, null);
    }

    public void setLatestVersion(int versionCode, File updateFile, String title, String content) {
        cloud.setLatestVersion(versionCode, updateFile, title, content);
    }

    // ---- users and SMS codes ----

    /** Registers a user directly; returns the 8-digit user id. */
    public String addUser(String phone, String password) {
        return cloud.addUser(phone, password).id;
    }

    /** The user with this phone or id, or null. */
    public Cloud.User user(String phoneOrId) {
        return cloud.user(phoneOrId);
    }

    /** The last SMS code sent to the phone and not used yet, or null. */
    public String lastSmsCode(String phone) {
        return cloud.lastSmsCode(phone);
    }

    /** Ages the phone's pending code past its 5 minutes, so using it answers 4. */
    public void expireSmsCode(String phone) {
        cloud.expireSmsCode(phone);
    }

    // ---- sockets ----

    /** Adds the socket (created online if unknown) to the user, as the app's addDevice would. */
    public SocketState addDeviceTo(String userId, String deviceId, String name, String devicePassword) {
        return cloud.addDeviceTo(userId, deviceId, name, devicePassword);
    }

    /** The socket's state, or null. */
    public SocketState socket(String deviceId) {
        return cloud.socket(deviceId);
    }

    public void setOnline(String deviceId, boolean online) {
        synchronized (cloud) {
            socket(deviceId).online = online;
        }
    }

    /** Pairs an accessory with the socket as command 05 would; returns its zone. */
    public int addAccessory(String deviceId, String detectorId, String type, String name) {
        synchronized (cloud) {
            SocketState s = socket(deviceId);
            SocketState.Accessory a = new SocketState.Accessory();
            a.zone = 1;
            while (s.accessory(a.zone) != null) {
                a.zone++;
            }
            a.type = type.toUpperCase();
            a.detectorId = detectorId;
            a.name = name != null ? name : SocketState.accessoryTypeName(a.type) + " " + a.zone;
            s.accessories.add(a);
            return a.zone;
        }
    }

    // ---- events ----

    /** The accessory in zone raises its alarm. */
    public Cloud.Message raiseAccessoryAlarm(String deviceId, int zone) {
        synchronized (cloud) {
            SocketState.Accessory a = accessoryOf(deviceId, zone);
            return cloud.raiseEvent(deviceId, zone, EVENT_ACCESSORY_ALARM,
                    SocketState.accessoryTypeName(a.type) + " alarm: " + a.name);
        }
    }

    /** Someone presses the doorbell accessory in zone. */
    public Cloud.Message pressDoorbell(String deviceId, int zone) {
        synchronized (cloud) {
            SocketState.Accessory a = accessoryOf(deviceId, zone);
            return cloud.raiseEvent(deviceId, zone, EVENT_DOORBELL, "Doorbell pressed: " + a.name);
        }
    }

    private SocketState.Accessory accessoryOf(String deviceId, int zone) {
        SocketState s = socket(deviceId);
        SocketState.Accessory a = s == null ? null : s.accessory(zone);
        if (a == null) {
            throw new IllegalArgumentException("no accessory in zone " + zone + " of " + deviceId);
        }
        return a;
    }

    /** Messages of one socket (null = all), oldest first. */
    public List<Cloud.Message> messages(String deviceId) {
        return cloud.messages(deviceId);
    }
}
