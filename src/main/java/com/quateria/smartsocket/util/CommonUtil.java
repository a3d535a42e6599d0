/*
 * Static helpers with no shared state: they validate device, detector and phone-number strings,
 * trim numeric strings, read the app version and a locale tag, check Wi-Fi and its SSID, decide
 * whether a push channel is usable, and derive a hardware number from a firmware string. Version
 * lookups go through the SocketApplication singleton, and network checks take a Context. Several
 * methods catch their own exceptions and fall back to false, 0 or an empty string instead of
 * throwing.
 */
package com.quateria.smartsocket.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.quateria.smartsocket.application.SocketApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import zuo.biao.library.util.StringUtil;

public class CommonUtil {

    /**
     * True while timeob, in yyyy-MM-dd HH:mm:ss, is under ValueUtil.LOCAL_STATUS_DISPLAY_TIME
     * seconds old. Now is formatted and re-parsed with the same pattern so both sides drop
     * milliseconds; for example, a stamp 30 s old gives 30.
     */
    public static boolean isShowLoacl(String timeob){

        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date());

        long seconds = 0;
        try {
            seconds = ( format.parse(time).getTime() - format.parse(timeob).getTime() ) /1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds < ValueUtil.LOCAL_STATUS_DISPLAY_TIME;
    }

    /**
     * After trimming, accepts 17 characters (PC in any case plus 15 digits) or 14 characters (PC
     * plus 12 letters or digits). For example, pc123456789012345 passes, and any other length
     * fails.
     */
    public static boolean isDeviceId(String deviceId){

        if (StringUtil.isEmpty(deviceId,true)){
            return false;
        }

        deviceId = deviceId.trim();

        Pattern pattern_pc;

        int length = StringUtil.length(deviceId);
        if (length == 17) {
            pattern_pc = Pattern.compile("^[Pp][Cc]\\d{15}$");
        } else if (length == 14) {
            pattern_pc = Pattern.compile("^[Pp][Cc]([A-Z0-9a-z]{12})$");
        } else {
            return false;
        }

        return pattern_pc.matcher(deviceId).matches();
    }

    /**
     * Accepts 11 characters (9 digits, then two hex digits) or 22 characters (20 ASCII letters,
     * then two hex digits).
     */
    public static boolean isDetectorId(String detectorId){

        if (StringUtil.isEmpty(detectorId,true)){
            return false;
        }

        detectorId = detectorId.trim();

        Pattern pattern_detector;

        if (detectorId.length() == 11) {
            pattern_detector = Pattern.compile("^\\d{9}[0-9A-Fa-f][0-9A-Fa-f]$");
        } else if (detectorId.length() == 22) {
            pattern_detector = Pattern.compile("^([A-Za-z]{20})[0-9A-Fa-f][0-9A-Fa-f]$");
        } else {
            return false;
        }

        return pattern_detector.matcher(detectorId).matches();
    }

    /**
    *截取小数点后最多scale位（不四舍五入），并去掉末尾多余的0和小数点。
    *@param s 数字字符串
    *@param scale 小数点后保留几位
    *@return 处理后的结果
    */
    public static String subZeroAndDot(String s, int scale){
        if(s.contains(".")){
            // Digits after the dot are length - indexOf - 1. For example, 3.14159 with scale 2 has
            // 5 and is cut to 3.14; with scale 0, 3.7 is cut to "3." and ends as 3.
            if (s.length() - s.indexOf(".") - 1 > scale){
                s = s.substring(0, s.indexOf(".") + scale + 1);
            }
            // The pattern is anchored at the end, so every trailing zero goes: 4.000 with scale 2
            // is cut to 4.00, loses both zeros here and its dot on the next line, and ends as 4.
            // Strings without a dot keep their zeros.
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }


    /**
     * Writes message in the platform default charset to fileName under the external storage root,
     * creating the file if needed; any failure is only printed.
     */
    public static void saveFile(String message, String fileName) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            if (!file.exists()) {//如果文件不存在，创建文件
                file.createNewFile();
            }
            try (FileOutputStream out = new FileOutputStream(file,true)) {//true表示以追加形式写入
                out.write(message.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * 获取当前版本号
    */
    public static int getVersionCode(){
        // Stays 0 if the lookup fails; checkUpdate sends this value.
        int versionCode = 0;
        try {
            versionCode = SocketApplication.getInstance().getPackageManager().getPackageInfo(SocketApplication.getInstance().getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
    * 获取当前版本名
    */
    public static String getVersionName(){
        String versionName = "";
        try {
            versionName = SocketApplication.getInstance().getPackageManager().getPackageInfo(SocketApplication.getInstance().getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * zh with country CN gives zh-CN, zh with any other or no country gives zh-HK, and other
     * languages give the bare code, for example en for en_US.
     */
    public static String getLanguage(){
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())){
            if ("CN".equals(locale.getCountry())){
                return "zh-CN";
            }else {
                return "zh-HK";
            }
        }else {
            return locale.getLanguage();
        }
    }

    /**
    * 验证手机号码
    * @param number  手机号码
    * @param isoCode 国家代号
    */
    public static boolean isPhoneNumberValid(String number, String isoCode) {
        // Stays false when parsing throws, so unparseable and invalid numbers look the same to
        // callers.
        boolean isValid = false;

        // Get the singleton instance of the phone number library class.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // isoCode is only needed when parsing numbers in local format
            // without a country calling code.
            PhoneNumber numberProto = phoneUtil.parse(number, isoCode);
            isValid = phoneUtil.isValidNumber(numberProto);
        } catch (NumberParseException e) {
            System.err.println("isPhoneNumberValid NumberParseException was thrown: " + e.toString());
        }
        return isValid;
    }

    /**
     * True only for a connected Wi-Fi network; other connected networks such as mobile data do not
     * count.
     */
    public static boolean isWifiContected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static String getSSID(Context context){
        // On API 27 the name comes from the active network's extra info with quotes removed, or is
        // empty if nothing connected carries it. Other levels use WifiManager and strip quotes
        // only from API 19 on.
        if (Build.VERSION.SDK_INT == 27) {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected() && ni.getExtraInfo() != null) {
                return ni.getExtraInfo().replace("\"","");
            } else {
                return "";
            }
        }
        WifiManager wifiManager =(WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (android.os.Build.VERSION.SDK_INT < 19) {
            return info.getSSID();
        } else {
            return info.getSSID().replace("\"","");
        }
    }

    /**
     * True only when the system property read below parses to at least 8 and the version code of
     * the package checked below is at least 20401300. A failed lookup leaves its value at 0 and so
     * gives false.
     */
    public static boolean isUseHuaweiPush(Context context){
        int EMUI_API_LEVEL = 0;
        try {
            Class<?> clazz;
            // SystemProperties is hidden from the public SDK, so its static get(String) is reached
            // by reflection; a missing method or a non-numeric value is caught and leaves 0.
            clazz = Class.forName("android.os.SystemProperties");//通过反射获取SystemProperties的Class
            Method get = clazz.getDeclaredMethod("get", new Class<?>[] { String.class });//获取get()参数为String类型的方法
            EMUI_API_LEVEL = Integer.parseInt((String) get.invoke(clazz, new Object[] { "ro.build.hw_emui_api_level" }));//调用get方法,获取指定参数的值
        } catch (Exception e) {
            e.printStackTrace();
        }

        int HUAWEI_PUSH_VERSION = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.huawei.hwid", 0);
            if (packageInfo != null) {
                HUAWEI_PUSH_VERSION = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return (EMUI_API_LEVEL >= 8) && (HUAWEI_PUSH_VERSION >= 20401300);
    }

    /**
    * 根据sysVersion获取硬件版本号
    *@param sysVersion
    */
    public static int getDeviceHardware(String sysVersion){
        // Takes the text between the first V and the first -, splits it on dots and weights the
        // first three parts by 100, 10 and 1, so V2.0.5-beta gives 205. A missing -, fewer than
        // three parts or a non-numeric part leaves 0.
        int hardwareVersion = 0;
        try {
            sysVersion = sysVersion.substring(sysVersion.indexOf("V") + 1,sysVersion.indexOf("-"));
        String[] version = sysVersion.split("\\.");
            hardwareVersion = Integer.valueOf(version[0]) * 100 + Integer.valueOf(version[1]) * 10 + Integer.valueOf(version[2]);
        }catch (Exception e){
            e.printStackTrace();
        }
        return hardwareVersion;
    }
}
