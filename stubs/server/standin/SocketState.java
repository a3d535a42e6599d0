// Stand-in for one smart socket as the vendor cloud and the command server know it (a device, not
// a library): its outlets, settings, timings, accessories and power readings, kept in memory.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * State of one socket. Every access goes through the owning {@link Cloud}'s lock; tests that read
 * fields directly should do so while no command is running (or through the synchronized getters).
 * Outlet slots: 1-3 are the sockets, 4 is USB (slot 0, the main switch, is derived: on when any
 * outlet is on).
 */
public class SocketState {

    public static final String TYPE_WIFI = "PC-WIFI";
    public static final String TYPE_GPRS = "PC-GPRS";
    /** Most accessories one socket takes (command 05 answers 3 beyond this). */
    public static final int MAX_ACCESSORIES = 16;

    /** Device id without the "PC" prefix: 12 hex characters (Wi-Fi MAC) or 15 digits (GPRS IMEI). */
    public final String id;
    public final String type;
    public boolean online;
    public String hardware = "V1.2.0-20190801";
    public String ccid = "89860000000000000000";

    /** User id of the owner, or null while nobody has added the socket. */
    public String ownerId;
    public String name = "";
    /** Device password as the MD5 the app sent, "" for none. */
    public String passwordMd5 = "";
    public int alarmCall;
    public int alarmSms;
    public String alarmNumber = "";

    public final boolean[] outlet = new boolean[5];
    /** Amperes drawn by each outlet while it is on (index as outlet). */
    public final double[] load = {0, 0.45, 0.20, 0.0, 0.10};
    /** Whether a plug is in sockets 1-3 (index 0 unused). */
    public final boolean[] plugged = {false, true, true, false};
    public boolean hasUsb = true;
    public boolean childLock;
    /** 1 armed, 2 disarmed. */
    public int armState = 2;
    /** Custom names of sockets 1-3 (index 0 unused). */
    public final String[] switchNames = {"", "", "", ""};
    public double voltage = 230.0;
    public double temperature = 25.0;
    public int signal = 4;
    public int wifiSignal = 3;
    public int lightIntensity = 2;
    public boolean externalPower = true;

    public int voiceControl = 1;
    public int awakeningWord = 1;
    public int deviceMute = 0;
    public int deviceAlarm = 1;
    public int heartbeatSeconds = 60;
    public String highVoltage = "250";
    public String highTemperature = "60";
    public String lowTemperature = "-10";
    /** Device clock minus real time, in ms, as set by command 02/53. */
    public long clockOffsetMillis;
    /** How often the socket was told to ring (command 04/03). */
    public int rings;
    /** How often the app's reminder poll (command 04/01) reached it. */
    public int reminders;

    public final List<Timing> timings = new ArrayList<Timing>();
    public final List<Accessory> accessories = new ArrayList<Accessory>();

    /** When the power count was last cleared (command 04/04). */
    public long powerClearedAt;
    private final List<long[]> history = new ArrayList<long[]>(); // {time ms, current in mA}

    public SocketState(String id, String type, boolean online, long now) {
        this.id = id;
        this.type = type;
        this.online = online;
        this.powerClearedAt = now;
        history.add(new long[]{now, 0});
    }

    public boolean isWifi() {
        return TYPE_WIFI.equals(type);
    }

    public String fullId() {
        return "PC" + id;
    }

    // ---- outlets and current ----

    public double current() {
        double amps = 0;
        for (int i = 1; i <= 4; i++) {
            if (outlet[i] && (i < 4 || hasUsb)) {
                amps += load[i];
            }
        }
        return amps;
    }

    public boolean mainOn() {
        for (int i = 1; i <= 4; i++) {
            if (outlet[i] && (i < 4 || hasUsb)) {
                return true;
            }
        }
        return false;
    }

    /** Switches slot 0 (all), 1-3 or 4 (USB), and records the new current. */
    public void setOutlet(int slot, boolean on, long now) {
        if (slot == 0) {
            for (int i = 1; i <= 4; i++) {
                outlet[i] = on;
            }
        } else {
            outlet[slot] = on;
        }
        noteCurrent(now);
    }

    /** Records the current now (call after changing outlets or loads). */
    public void noteCurrent(long now) {
        long milliAmps = Math.round(current() * 1000);
        long[] last = history.get(history.size() - 1);
        if (last[1] != milliAmps) {
            history.add(new long[]{Math.max(now, last[0]), milliAmps});
        }
    }

    /** Ampere-seconds drawn between from and to (ms). */
    public double ampSeconds(long from, long to) {
        double sum = 0;
        for (int i = 0; i < history.size(); i++) {
            long start = Math.max(history.get(i)[0], from);
            long end = i + 1 < history.size() ? Math.min(history.get(i + 1)[0], to) : to;
            if (end > start) {
                sum += history.get(i)[1] / 1000.0 * (end - start) / 1000.0;
            }
        }
        return sum;
    }

    private double kwh(long from, long to) {
        return ampSeconds(from, to) * voltage / 3600.0 / 1000.0;
    }

    private static String two(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    public String relayStatus() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            sb.append(outlet[i] ? '1' : '0');
        }
        if (hasUsb) {
            sb.append(outlet[4] ? '1' : '0');
        }
        return sb.toString();
    }

    // ---- answers ----

    /** A row of socketGetDevicesList (the Socket model). */
    public JSONObject listJson() {
        JSONObject o = new JSONObject();
        o.put("deviceid", id);
        o.put("imei", fullId());
        o.put("devicename", name);
        o.put("devicetype", type);
        o.put("isonline", online ? "1" : "0");
        o.put("password", passwordMd5);
        o.put("hardware", hardware);
        o.put("relaystatus", relayStatus());
        o.put("allpowerswitch", mainOn() ? "1" : "0");
        o.put("childlock", childLock ? "1" : "0");
        o.put("temperature", String.format(Locale.US, "%.1f", temperature));
        return o;
    }

    /** The data of getSocketDetail (the SocketStatus model). */
    public JSONObject statusJson(long now) {
        JSONObject o = new JSONObject();
        o.put("deviceid", id);
        o.put("devicetype", type);
        o.put("isonline", online ? "1" : "0");
        o.put("hardware", hardware);
        o.put("ccid", isWifi() ? "" : ccid);
        o.put("signal", isWifi() ? "" : String.valueOf(signal));
        o.put("wifisignal", isWifi() ? String.valueOf(wifiSignal) : "");
        double amps = current();
        o.put("current", two(amps));
        o.put("voltage", String.format(Locale.US, "%.1f", voltage));
        o.put("powervalue", String.format(Locale.US, "%.1f", amps * voltage));
        o.put("lightintensity", String.valueOf(lightIntensity));
        o.put("childlock", childLock ? "1" : "0");
        o.put("relaystatus", relayStatus());
        StringBuilder plugs = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            plugs.append(plugged[i] ? '1' : '0');
        }
        o.put("plugstatus", plugs.toString());
        o.put("temperature", String.format(Locale.US, "%.1f", temperature));
        o.put("externalpower", externalPower ? "1" : "0");
        o.put("hourlypower", two(kwh(now - 3600000L, now)));
        o.put("daypower", two(kwh(startOfDay(now), now)));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay(now));
        c.set(Calendar.DAY_OF_MONTH, 1);
        o.put("monthlypower", two(kwh(Math.max(c.getTimeInMillis(), powerClearedAt), now)));
        o.put("allpowerswitch", mainOn() ? "1" : "0");
        o.put("switchonename", switchNames[1]);
        o.put("switchtwoname", switchNames[2]);
        o.put("switchthreename", switchNames[3]);
        o.put("voicecontrolstatus", voiceControl);
        o.put("armanddisarmstatus", armState);
        return o;
    }

    private static long startOfDay(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The data of getSocketSettings (the Setting model). */
    public JSONObject settingsJson() {
        JSONObject o = new JSONObject();
        o.put("hardware", hardware);
        o.put("voicecontrolstatus", voiceControl);
        o.put("highvoltage", highVoltage);
        o.put("hightemperature", highTemperature);
        o.put("lowtemperature", lowTemperature);
        o.put("awakeningword", awakeningWord);
        o.put("devicemute", deviceMute);
        o.put("devicealarm", deviceAlarm);
        return o;
    }

    /** The data of getAlarmCallSettings (the AlarmCallSettings model). */
    public JSONObject alarmJson() {
        JSONObject o = new JSONObject();
        o.put("alarmcall", alarmCall);
        o.put("alarmsma", alarmSms);
        o.put("alarmnumber", alarmNumber);
        return o;
    }

    /**
     * The current trend, 216 bytes: 48 half-hour averages over the last day, then 60 ten-second
     * averages over the last ten minutes, oldest first, each as (whole amperes, hundredths).
     */
    public byte[] trend(long now) {
        byte[] out = new byte[216];
        for (int i = 0; i < 48; i++) {
            long end = now - (47 - i) * 1800000L;
            putAmps(out, i * 2, ampSeconds(end - 1800000L, end) / 1800.0);
        }
        for (int i = 0; i < 60; i++) {
            long end = now - (59 - i) * 10000L;
            putAmps(out, 96 + i * 2, ampSeconds(end - 10000L, end) / 10.0);
        }
        return out;
    }

    private static void putAmps(byte[] out, int at, double amps) {
        long hundredths = Math.min(Math.round(amps * 100), 127 * 100 + 99);
        out[at] = (byte) (hundredths / 100);
        out[at + 1] = (byte) (hundredths % 100);
    }

    // ---- timings and accessories ----

    public Timing timing(int type, int number) {
        for (Timing t : timings) {
            if (t.type == type && t.number == number) {
                return t;
            }
        }
        return null;
    }

    /** Lowest timing number 1-15 not used by this type, or -1 when all 15 are taken. */
    public int nextTimingNumber(int type) {
        for (int n = 1; n <= 15; n++) {
            if (timing(type, n) == null) {
                return n;
            }
        }
        return -1;
    }

    public Accessory accessory(int zone) {
        for (Accessory a : accessories) {
            if (a.zone == zone) {
                return a;
            }
        }
        return null;
    }

    /** Runs the timings due at now (once per minute at most); "once" timings switch off after. */
    public void runTimings(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now + clockOffsetMillis);
        int dayBit = 1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7); // Monday bit 0 ... Sunday bit 6
        long minute = (now + clockOffsetMillis) / 60000L;
        for (Timing t : timings) {
            if (t.period == 0 || t.lastRunMinute == minute) {
                continue;
            }
            if (t.hour != c.get(Calendar.HOUR_OF_DAY) || t.minute != c.get(Calendar.MINUTE)) {
                continue;
            }
            if (t.week != 0 && (t.week & dayBit) == 0) {
                continue;
            }
            t.lastRunMinute = minute;
            setOutlet(t.socketNo == 255 ? 0 : t.socketNo, t.type == 1, now);
            if (t.period == 1) {
                t.period = 0;
            }
        }
    }

    /** One timing: type 1 opens, 0 closes; period 0 off, 1 once, 2 repeat, 3 every day. */
    public static class Timing {
        public int type;
        public int number;
        public int socketNo;
        public int period;
        /** Day mask: bit 0 Monday ... bit 6 Sunday; 0 for a one-off. */
        public int week;
        public int hour;
        public int minute;
        long lastRunMinute = -1;

        public JSONObject toJson() {
            JSONObject o = new JSONObject();
            o.put("timingno", number);
            o.put("type", type);
            o.put("socketno", socketNo);
            o.put("period", period);
            o.put("week", week);
            o.put("hour", hour);
            o.put("minute", minute);
            return o;
        }
    }

    /** One accessory ("detector") paired with the socket. */
    public static class Accessory {
        public int zone;
        /** Two upper-case hex digits, e.g. "0C" doorbell, "06" smoke. */
        public String type;
        public String detectorId;
        public String name;
        /** 1 online, 0 offline. */
        public int status = 1;

        public JSONObject toJson() {
            JSONObject o = new JSONObject();
            o.put("zone", zone);
            o.put("name", name);
            o.put("detectortype", type);
            o.put("detectorid", detectorId);
            o.put("status", status);
            return o;
        }
    }

    /** The plain-English name of an accessory type, for default names and message titles. */
    public static String accessoryTypeName(String type) {
        String t = type == null ? "" : type.toUpperCase(Locale.US);
        switch (t) {
            case "0C": return "Doorbell";
            case "06": return "Smoke detector";
            case "03": return "Gas detector";
            case "04": return "SOS button";
            case "05": return "Door sensor";
            case "07": return "Water leak detector";
            case "0B": return "Medical caller";
            case "09": return "Motion detector";
            case "01": return "Remote control";
            default: return "Accessory";
        }
    }

    static String ascii(byte[] b, int from, int len) {
        return new String(b, from, len, StandardCharsets.ISO_8859_1);
    }
}
