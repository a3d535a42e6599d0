// Stand-in for the socket vendor's cloud service (a server, not a library): the 22 calls that
// util/HttpRequest makes, answered from state kept in memory. CloudHttpServer puts it on HTTP.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Users, SMS codes, sockets and messages, and the answers to the app's cloud calls. Every answer
 * is {"result":N} with the app's ResultCode values, plus "data" where the app reads one. All
 * methods lock this object; the command server locks it too, so a command and a cloud call never
 * interleave.
 */
public class Cloud {

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int PHONE_IS_REGISTERED = 2;
    public static final int CODE_EXPIRED = 4;
    public static final int CODE_WRONG = 5;
    public static final int ACCOUNT_NOT_EXIST = 6;
    public static final int PASSWORD_ERROR = 7;
    public static final int DEVICE_IS_ADDED = 8;
    public static final int NUMBER_FULL = 10;
    public static final int ALREADY_LATEST = 11;

    /** An SMS code is good for this long. */
    public static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;
    /** Where checkAppUpdate's download URL points (served by CloudHttpServer). */
    public static final String DOWNLOAD_BASE = "http://api.socket-vendor.example/download/";

    private final Random random = new Random();
    /**
     * Users, codes, sockets and messages are kept only in these in-memory maps, so they last until
     * reset() or the end of the process, whereas the real cloud service keeps its accounts between
     * runs.
     */
    private final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();
    private final Map<String, User> usersById = new LinkedHashMap<String, User>();
    private final Map<String, SmsCode> codes = new LinkedHashMap<String, SmsCode>();
    private final Map<String, SocketState> sockets = new LinkedHashMap<String, SocketState>();
    private final List<Message> messages = new ArrayList<Message>();
    private long nextMessageId = 1001;

    private int latestVersionCode;
    private File updateFile;
    private String updateTitle = "New version available";
    private String updateContent = "Bug fixes and improvements.";

    // ---- records ----

    public static class User {
        public final String id;
        public final String phone;
        public String passwordMd5;
        public String name;

        User(String id, String phone, String passwordMd5) {
            this.id = id;
            this.phone = phone;
            this.passwordMd5 = passwordMd5;
            this.name = phone;
        }
    }

    public static class SmsCode {
        public final String code;
        /** getVcode type: "1" register, "2" reset login password, "3" delete a device password. */
        public final String purpose;
        public long sentAt;

        SmsCode(String code, String purpose, long sentAt) {
            this.code = code;
            this.purpose = purpose;
            this.sentAt = sentAt;
        }
    }

    public static class Message {
        public final String id;
        public final String deviceId;
        /** 0 for the socket itself, else the accessory zone. */
        public final int zone;
        public final String event;
        public final String title;
        public final String detectorName;
        public final long time;

        Message(String id, String deviceId, int zone, String event, String title, String detectorName, long time) {
            this.id = id;
            this.deviceId = deviceId;
            this.zone = zone;
            this.event = event;
            this.title = title;
            this.detectorName = detectorName;
            this.time = time;
        }

        /**
         * What a push about this message carries (what util/MiPushMessageReceiver reads): content
         * {"alarmid": id, "data": base64 of {"deviceid": id without "PC", "event": code}}.
         */
        public String pushContent() {
            JSONObject data = new JSONObject();
            data.put("deviceid", deviceId);
            data.put("event", event);
            JSONObject content = new JSONObject();
            content.put("alarmid", id);
            content.put("data", Base64.getEncoder().encodeToString(data.toJSONString().getBytes(StandardCharsets.UTF_8)));
            return content.toJSONString();
        }
    }

    // ---- set-up for tests and runs ----

    public synchronized void setLatestVersion(int versionCode, File file, String title, String content) {
        latestVersionCode = versionCode;
        updateFile = file;
        if (title != null) {
            updateTitle = title;
        }
        if (content != null) {
            updateContent = content;
        }
    }

    public synchronized File updateFile() {
        return updateFile;
    }

    public synchronized User addUser(String phone, String password) {
        if (usersByPhone.containsKey(phone)) {
            throw new IllegalStateException("phone already registered: " + phone);
        }
        return createUser(phone, md5(password));
    }

    public synchronized User user(String phoneOrId) {
        User u = usersByPhone.get(phoneOrId);
        return u != null ? u : usersById.get(phoneOrId);
    }

    public synchronized String lastSmsCode(String phone) {
        SmsCode c = codes.get(phone);
        return c == null ? null : c.code;
    }

    /** Makes the phone's pending code older than its lifetime. */
    public synchronized void expireSmsCode(String phone) {
        SmsCode c = codes.get(phone);
        if (c != null) {
            c.sentAt -= CODE_LIFETIME_MS + 1000;
        }
    }

    /** A socket known to the cloud (added by nobody yet); id with or without "PC". */
    public synchronized SocketState addSocket(String deviceId, boolean online) {
        String id = bareId(deviceId);
        if (id == null) {
            throw new IllegalArgumentException("not a device id: " + deviceId);
        }
        SocketState s = sockets.get(id);
        if (s == null) {
            s = new SocketState(id, id.length() == 12 ? SocketState.TYPE_WIFI : SocketState.TYPE_GPRS, online, now());
            sockets.put(id, s);
        }
        s.online = online;
        return s;
    }

    public synchronized SocketState socket(String deviceId) {
        String id = bareId(deviceId);
        return id == null ? null : sockets.get(id);
    }

    public synchronized List<SocketState> sockets() {
        return new ArrayList<SocketState>(sockets.values());
    }

    /** Adds the socket to a user as the app's addDevice would; devicePassword may be null. */
    public synchronized SocketState addDeviceTo(String userId, String deviceId, String name, String devicePassword) {
        SocketState s = socket(deviceId);
        if (s == null) {
            s = addSocket(deviceId, true);
        }
        if (s.ownerId != null && !s.ownerId.equals(userId)) {
            throw new IllegalStateException(deviceId + " already belongs to user " + s.ownerId);
        }
        s.ownerId = userId;
        s.name = name == null ? s.id : name;
        s.passwordMd5 = devicePassword == null || devicePassword.isEmpty() ? "" : md5(devicePassword);
        return s;
    }

    /** Stores an event of the socket (zone 0) or of one of its accessories as a message. */
    public synchronized Message raiseEvent(String deviceId, int zone, String event, String title) {
        SocketState s = socket(deviceId);
        if (s == null) {
            throw new IllegalArgumentException("unknown device: " + deviceId);
        }
        String detectorName = "";
        if (zone > 0) {
            SocketState.Accessory a = s.accessory(zone);
            if (a == null) {
                throw new IllegalArgumentException("no accessory in zone " + zone + " of " + deviceId);
            }
            detectorName = a.name;
        }
        Message m = new Message(String.valueOf(nextMessageId++), s.id, zone, event, title, detectorName, now());
        messages.add(m);
        System.out.println("[cloud] event " + event + " \"" + title + "\" from " + s.fullId() + (zone > 0 ? " zone " + zone : "") + " -> message " + m.id);
        return m;
    }

    public synchronized List<Message> messages(String deviceId) {
        List<Message> list = new ArrayList<Message>();
        String id = deviceId == null ? null : bareId(deviceId);
        for (Message m : messages) {
            if (id == null || m.deviceId.equals(id)) {
                list.add(m);
            }
        }
        return list;
    }

    public synchronized void reset() {
        usersByPhone.clear();
        usersById.clear();
        codes.clear();
        sockets.clear();
        messages.clear();
        nextMessageId = 1001;
    }

    /** Runs due timings of every socket (called by StandIns every few seconds). */
    public synchronized void tick() {
        long now = now();
        for (SocketState s : sockets.values()) {
            s.runTimings(now);
        }
    }

    // ---- the cloud calls ----

    /** Answers POST /api.php/user/&lt;name&gt;; null for an unknown name. */
    public synchronized JSONObject handle(String name, Map<String, String> p) {
        switch (name) {
            case "registerSocketOperator": return getVcode(p);
            case "verificationSocketOperator": return register(p);
            case "checkLoginNameSocketUser": return login(p);
            case "socketForgetPassword": return forgetPassword(p);
            case "changePasswordByOld": return changePasswordByOld(p);
            case "changeUserName": return changeUserName(p);
            case "checkDeviceIsCanAdd": return checkDeviceIsCanAdd(p);
            case "socketAddDevice": return addDevice(p);
            case "socketGetDevicesList": return devicesList(p);
            case "getSocketDetail": return socketDetail(p);
            case "deleteSocketDevice": return deleteDevice(p);
            case "changeDeviceName": return changeDeviceName(p);
            case "changeSwitchName": return changeSwitchName(p);
            case "addDevicePassword": return addDevicePassword(p);
            case "changeDevicePassword": return changeDevicePassword(p);
            case "getSocketSettings": return socketSettings(p);
            case "getNextNumber": return nextNumber(p);
            case "getTimingList": return timingList(p);
            case "getSocketDetectorList": return detectorList(p);
            case "setDetectorName": return setDetectorName(p);
            case "getSocketMessageList": return messageList(p);
            case "deleteSocketMessage": return deleteMessage(p);
            case "getAlarmCallSettings": return alarmCallSettings(p);
            case "changeAlarmCallSettings": return changeAlarmCallSettings(p);
            case "checkAppUpdate": return checkAppUpdate(p);
            default: return null;
        }
    }

    private JSONObject getVcode(Map<String, String> p) {
        String type = p.get("type");
        String phone = p.get("loginname");
        if ("3".equals(type)) {
            User u = usersById.get(p.get("userid"));
            if (u == null) {
                return result(ACCOUNT_NOT_EXIST);
            }
            phone = u.phone;
        } else if ("1".equals(type)) {
            if (empty(phone)) {
                return result(FAIL);
            }
            if (usersByPhone.containsKey(phone)) {
                return result(PHONE_IS_REGISTERED);
            }
        } else if ("2".equals(type)) {
            if (empty(phone)) {
                return result(FAIL);
            }
            if (!usersByPhone.containsKey(phone)) {
                return result(ACCOUNT_NOT_EXIST);
            }
        } else {
            return result(FAIL);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new SmsCode(code, type, now()));
        // The code is only printed to standard output, where a run or test reads it (or gets it
        // through lastSmsCode), whereas the real service sends it to the phone as an SMS.
        System.out.println("[cloud] SMS to " + phone + ": your verification code is " + code);
        return result(SUCCESS);
    }

    /** 0 when the phone's pending code for this purpose is code (and uses it up), else 4 or 5. */
    private int useCode(String phone, String purpose, String code) {
        SmsCode c = codes.get(phone);
        if (c == null || !c.purpose.equals(purpose) || !c.code.equals(code)) {
            return CODE_WRONG;
        }
        if (now() - c.sentAt > CODE_LIFETIME_MS) {
            return CODE_EXPIRED;
        }
        codes.remove(phone);
        return SUCCESS;
    }

    private JSONObject register(Map<String, String> p) {
        String phone = p.get("loginname");
        String password = p.get("password");
        if (empty(phone) || empty(password)) {
            return result(FAIL);
        }
        if (usersByPhone.containsKey(phone)) {
            return result(PHONE_IS_REGISTERED);
        }
        int r = useCode(phone, "1", p.get("invitationcode"));
        if (r != SUCCESS) {
            return result(r);
        }
        createUser(phone, password);
        return result(SUCCESS);
    }

    private JSONObject login(Map<String, String> p) {
        User u = usersByPhone.get(p.get("loginname"));
        if (u == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!u.passwordMd5.equalsIgnoreCase(nn(p.get("password")))) {
            return result(PASSWORD_ERROR);
        }
        JSONObject data = new JSONObject();
        data.put("userid", u.id);
        data.put("username", u.name);
        return result(SUCCESS, data);
    }

    private JSONObject forgetPassword(Map<String, String> p) {
        String phone = p.get("loginname");
        User u = usersByPhone.get(phone);
        if (u == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (empty(p.get("password"))) {
            return result(FAIL);
        }
        int r = useCode(phone, "2", p.get("invitationcode"));
        if (r != SUCCESS) {
            return result(r);
        }
        u.passwordMd5 = p.get("password");
        return result(SUCCESS);
    }

    private JSONObject changePasswordByOld(Map<String, String> p) {
        User u = usersById.get(p.get("userid"));
        if (u == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!u.passwordMd5.equalsIgnoreCase(nn(p.get("oldpassword")))) {
            return result(PASSWORD_ERROR);
        }
        if (empty(p.get("newpassword"))) {
            return result(FAIL);
        }
        u.passwordMd5 = p.get("newpassword");
        return result(SUCCESS);
    }

    private JSONObject changeUserName(Map<String, String> p) {
        User u = usersById.get(p.get("userid"));
        if (u == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (empty(p.get("username"))) {
            return result(FAIL);
        }
        u.name = p.get("username");
        return result(SUCCESS);
    }

    private JSONObject checkDeviceIsCanAdd(Map<String, String> p) {
        if (!usersById.containsKey(p.get("userid"))) {
            return result(ACCOUNT_NOT_EXIST);
        }
        String id = bareId(p.get("deviceid"));
        if (id == null) {
            return result(FAIL);
        }
        SocketState s = sockets.get(id);
        return result(s != null && s.ownerId != null ? DEVICE_IS_ADDED : SUCCESS);
    }

    private JSONObject addDevice(Map<String, String> p) {
        String userId = p.get("userid");
        if (!usersById.containsKey(userId)) {
            return result(ACCOUNT_NOT_EXIST);
        }
        String id = bareId(p.containsKey("deviceid") ? p.get("deviceid") : p.get("imei"));
        String imeiId = p.containsKey("imei") ? bareId(p.get("imei")) : id;
        if (id == null || !id.equals(imeiId)) {
            return result(FAIL);
        }
        SocketState s = sockets.get(id);
        if (s == null) {
            // A socket the cloud has not heard from yet: known from now on, offline until it connects.
            s = new SocketState(id, id.length() == 12 ? SocketState.TYPE_WIFI : SocketState.TYPE_GPRS, false, now());
            sockets.put(id, s);
        }
        if (s.ownerId != null) {
            return result(DEVICE_IS_ADDED);
        }
        s.ownerId = userId;
        s.name = empty(p.get("devicename")) ? s.fullId() : p.get("devicename");
        s.passwordMd5 = devicePassword(p.get("password"));
        return result(SUCCESS);
    }

    private JSONObject devicesList(Map<String, String> p) {
        String userId = p.get("userid");
        if (!usersById.containsKey(userId)) {
            return result(ACCOUNT_NOT_EXIST);
        }
        List<Object> rows = new ArrayList<Object>();
        for (SocketState s : sockets.values()) {
            if (userId.equals(s.ownerId)) {
                rows.add(s.listJson());
            }
        }
        return page(rows, p);
    }

    private JSONObject socketDetail(Map<String, String> p) {
        SocketState s = socket(p.get("deviceid"));
        if (s == null || s.ownerId == null) {
            return result(FAIL);
        }
        return result(SUCCESS, s.statusJson(now()));
    }

    /** The socket named by deviceid, if userid owns it (a missing userid is not checked). */
    private SocketState owned(Map<String, String> p) {
        SocketState s = socket(p.get("deviceid"));
        if (s == null || s.ownerId == null) {
            return null;
        }
        if (p.containsKey("userid") && !s.ownerId.equals(p.get("userid"))) {
            return null;
        }
        return s;
    }

    private JSONObject deleteDevice(Map<String, String> p) {
        SocketState s = owned(p);
        if (s == null || !p.containsKey("userid")) {
            return result(FAIL);
        }
        s.ownerId = null;
        s.name = "";
        s.passwordMd5 = "";
        s.alarmCall = 0;
        s.alarmSms = 0;
        s.alarmNumber = "";
        List<Message> kept = new ArrayList<Message>();
        for (Message m : messages) {
            if (!m.deviceId.equals(s.id)) {
                kept.add(m);
            }
        }
        messages.clear();
        messages.addAll(kept);
        return result(SUCCESS);
    }

    private JSONObject changeDeviceName(Map<String, String> p) {
        SocketState s = owned(p);
        if (s == null || empty(p.get("devicename"))) {
            return result(FAIL);
        }
        s.name = p.get("devicename");
        return result(SUCCESS);
    }

    private JSONObject changeSwitchName(Map<String, String> p) {
        SocketState s = owned(p);
        int n = toInt(p.get("switchnum"), -1);
        if (s == null || n < 1 || n > 3 || empty(p.get("switchname"))) {
            return result(FAIL);
        }
        s.switchNames[n] = p.get("switchname");
        return result(SUCCESS);
    }

    private JSONObject addDevicePassword(Map<String, String> p) {
        SocketState s = owned(p);
        String md5 = devicePassword(p.get("password"));
        if (s == null || md5.isEmpty() || !s.passwordMd5.isEmpty()) {
            return result(FAIL);
        }
        s.passwordMd5 = md5;
        return result(SUCCESS);
    }

    /** action 1: change (old, new); 2: delete with the password; 3: delete with an SMS code. */
    private JSONObject changeDevicePassword(Map<String, String> p) {
        SocketState s = owned(p);
        if (s == null) {
            return result(FAIL);
        }
        String action = nn(p.get("action"));
        if ("1".equals(action) || "2".equals(action)) {
            if (s.passwordMd5.isEmpty() || !s.passwordMd5.equalsIgnoreCase(nn(p.get("oldpassword")))) {
                return result(PASSWORD_ERROR);
            }
            if ("1".equals(action)) {
                String md5 = devicePassword(p.get("newpassword"));
                if (md5.isEmpty()) {
                    return result(FAIL);
                }
                s.passwordMd5 = md5;
            } else {
                s.passwordMd5 = "";
            }
            return result(SUCCESS);
        } else if ("3".equals(action)) {
            User owner = usersById.get(s.ownerId);
            int r = useCode(owner.phone, "3", p.get("vcode"));
            if (r != SUCCESS) {
                return result(r);
            }
            s.passwordMd5 = "";
            return result(SUCCESS);
        }
        return result(FAIL);
    }

    private JSONObject socketSettings(Map<String, String> p) {
        SocketState s = owned(p);
        return s == null ? result(FAIL) : result(SUCCESS, s.settingsJson());
    }

    private JSONObject nextNumber(Map<String, String> p) {
        SocketState s = owned(p);
        int type = toInt(p.get("type"), -1);
        if (s == null || (type != 0 && type != 1)) {
            return result(FAIL);
        }
        int n = s.nextTimingNumber(type);
        if (n < 0) {
            return result(NUMBER_FULL);
        }
        JSONObject data = new JSONObject();
        data.put("number", n);
        return result(SUCCESS, data);
    }

    private JSONObject timingList(Map<String, String> p) {
        SocketState s = owned(p);
        if (s == null) {
            return result(FAIL);
        }
        List<Object> rows = new ArrayList<Object>();
        for (int type = 1; type >= 0; type--) {
            for (int n = 1; n <= 15; n++) {
                SocketState.Timing t = s.timing(type, n);
                if (t != null) {
                    rows.add(t.toJson());
                }
            }
        }
        return page(rows, p);
    }

    private JSONObject detectorList(Map<String, String> p) {
        SocketState s = owned(p);
        if (s == null) {
            return result(FAIL);
        }
        List<Object> rows = new ArrayList<Object>();
        for (SocketState.Accessory a : s.accessories) {
            rows.add(a.toJson());
        }
        return page(rows, p);
    }

    private JSONObject setDetectorName(Map<String, String> p) {
        SocketState s = owned(p);
        SocketState.Accessory a = s == null ? null : s.accessory(toInt(p.get("zone"), -1));
        if (a == null || empty(p.get("name"))) {
            return result(FAIL);
        }
        a.name = p.get("name");
        return result(SUCCESS);
    }

    private JSONObject messageList(Map<String, String> p) {
        String userId = p.get("userid");
        if (!usersById.containsKey(userId)) {
            return result(ACCOUNT_NOT_EXIST);
        }
        String id = empty(p.get("deviceid")) ? null : bareId(p.get("deviceid"));
        int zone = toInt(p.get("zone"), 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        List<Object> rows = new ArrayList<Object>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            SocketState s = sockets.get(m.deviceId);
            if (s == null || !userId.equals(s.ownerId)) {
                continue;
            }
            if ((id != null && !id.equals(m.deviceId)) || (zone > 0 && m.zone != zone)) {
                continue;
            }
            SocketState.Accessory a = m.zone > 0 ? s.accessory(m.zone) : null;
            JSONObject o = new JSONObject();
            o.put("messageid", m.id);
            // Five characters (the zone, three digits, then "PC") before the bare device id:
            // MessageView deletes with getDeviceid().substring(5).
            o.put("deviceid", String.format("%03d", m.zone % 1000) + s.fullId());
            o.put("devicename", s.name);
            o.put("detectorname", a != null ? a.name : m.detectorName);
            o.put("zone", m.zone);
            o.put("title", m.title);
            o.put("event", m.event);
            o.put("time", format.format(new Date(m.time)));
            // Unread marks come from the pushes stored on the phone, not from the cloud.
            o.put("isread", true);
            rows.add(o);
        }
        return page(rows, p);
    }

    /** deviceid "0" = every device of the user; messageid "0" = every message of the device(s). */
    private JSONObject deleteMessage(Map<String, String> p) {
        String userId = p.get("userid");
        if (!usersById.containsKey(userId)) {
            return result(ACCOUNT_NOT_EXIST);
        }
        String device = nn(p.get("deviceid"));
        String messageId = nn(p.get("messageid"));
        String id = "0".equals(device) ? null : bareId(device);
        if (id == null && !"0".equals(device)) {
            return result(FAIL);
        }
        int removed = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            SocketState s = sockets.get(m.deviceId);
            if (s == null || !userId.equals(s.ownerId) || (id != null && !id.equals(m.deviceId))) {
                continue;
            }
            if ("0".equals(messageId) || messageId.equals(m.id)) {
                messages.remove(i);
                removed++;
            }
        }
        return result(removed > 0 || "0".equals(messageId) ? SUCCESS : FAIL);
    }

    private JSONObject alarmCallSettings(Map<String, String> p) {
        SocketState s = owned(p);
        return s == null ? result(FAIL) : result(SUCCESS, s.alarmJson());
    }

    private JSONObject changeAlarmCallSettings(Map<String, String> p) {
        SocketState s = owned(p);
        String key = nn(p.get("key"));
        String value = nn(p.get("value"));
        if (s == null) {
            return result(FAIL);
        }
        if ("alarmcall".equals(key) || "alarmsma".equals(key)) {
            if (!"0".equals(value) && !"1".equals(value)) {
                return result(FAIL);
            }
            if ("alarmcall".equals(key)) {
                s.alarmCall = Integer.parseInt(value);
            } else {
                s.alarmSms = Integer.parseInt(value);
            }
        } else if ("alarmnumber".equals(key)) {
            if (!value.matches("\\+?\\d{3,15}")) {
                return result(FAIL);
            }
            s.alarmNumber = value;
        } else {
            return result(FAIL);
        }
        return result(SUCCESS);
    }

    private JSONObject checkAppUpdate(Map<String, String> p) {
        int code = toInt(p.get("versioncode"), -1);
        if (code < 0) {
            return result(FAIL);
        }
        if (code >= latestVersionCode || updateFile == null) {
            return result(ALREADY_LATEST);
        }
        JSONObject data = new JSONObject();
        data.put("updatetitle", updateTitle);
        data.put("updatecontent", updateContent);
        data.put("downloadurl", DOWNLOAD_BASE + updateFile.getName());
        return result(SUCCESS, data);
    }

    // ---- helpers ----

    private User createUser(String phone, String passwordMd5) {
        String id;
        do {
            id = String.valueOf(10000000 + random.nextInt(90000000));
        } while (usersById.containsKey(id));
        User u = new User(id, phone, passwordMd5);
        usersByPhone.put(phone, u);
        usersById.put(id, u);
        return u;
    }

    /** range = page size, pagenum = page index from 0. */
    private static JSONObject page(List<Object> rows, Map<String, String> p) {
        int range = toInt(p.get("range"), 20);
        int pageNum = toInt(p.get("pagenum"), 0);
        JSONArray data = new JSONArray();
        if (range > 0 && pageNum >= 0) {
            long from = (long) range * pageNum;
            for (long i = from; i < rows.size() && i < from + range; i++) {
                data.add(rows.get((int) i));
            }
        }
        return result(SUCCESS, data);
    }

    static JSONObject result(int code) {
        JSONObject o = new JSONObject();
        o.put("result", code);
        return o;
    }

    static JSONObject result(int code, Object data) {
        JSONObject o = result(code);
        o.put("data", data);
        return o;
    }

    /** The device password as stored: the MD5 the app sent, or "" for none. */
    private static String devicePassword(String md5) {
        if (empty(md5) || md5.equalsIgnoreCase(md5(""))) {
            return "";
        }
        return md5;
    }

    /**
     * The device id without "PC", upper case: 12 hex digits (Wi-Fi MAC) or 15 digits (GPRS
     * IMEI); null for anything else.
     */
    public static String bareId(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        String id = deviceId.trim().toUpperCase(Locale.US);
        if (id.startsWith("PC") && (id.length() == 14 || id.length() == 17)) {
            id = id.substring(2);
        }
        if (id.matches("[0-9A-F]{12}") || id.matches("\\d{15}")) {
            return id;
        }
        return null;
    }

    /** Lower-case hex MD5 of the UTF-8 text, as the app's MD5Util makes it. */
    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
