package com.quateria.smartsocket.model;

import zuo.biao.library.base.BaseModel;

/**
 * One device of the user's device list. Like SocketStatus, the readings are Strings kept as
 * received. The natural order puts online devices ("1") before offline ones, then sorts by name
 * and finally by device id, so the list keeps a stable order between refreshes.
 */
public class Socket extends BaseModel implements Comparable<Socket> {
    private String deviceid;    //设备ID
    private String devicename;    //设备名称/备注名
    private String imei;    //设备IMEI，"PC"开头
    private String isonline;    //是否在线，"1"在线
    private String hardware;    //硬件版本
    private String password;    //设备密码的MD5，没有密码时为空
    private String relaystatus;    //继电器状态
    private String allpowerswitch;    //总开关状态
    private String temperature;    //温度

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIsonline() {
        return isonline;
    }

    public void setIsonline(String isonline) {
        this.isonline = isonline;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRelaystatus() {
        return relaystatus;
    }

    public void setRelaystatus(String relaystatus) {
        this.relaystatus = relaystatus;
    }

    public String getAllpowerswitch() {
        return allpowerswitch;
    }

    public void setAllpowerswitch(String allpowerswitch) {
        this.allpowerswitch = allpowerswitch;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    /**
     * Online first, then by name (ignoring case, missing names last), then by device id.
     */
    @Override
    public int compareTo(Socket other) {
        boolean online = "1".equals(isonline);
        boolean otherOnline = "1".equals(other.isonline);
        if (online != otherOnline) {
            return online ? -1 : 1;
        }
        int byName = compareText(devicename, other.devicename);
        if (byName != 0) {
            return byName;
        }
        return compareText(deviceid, other.deviceid);
    }

    private static int compareText(String a, String b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        return a.compareToIgnoreCase(b);
    }

    @Override
    protected boolean isCorrect() {
        return deviceid != null && !deviceid.isEmpty();
    }
}
