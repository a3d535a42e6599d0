package com.quateria.smartsocket.model;

import zuo.biao.library.base.BaseModel;

/**
 * One platform message (an alarm or event of a device or one of its accessories). time is
 * yyyyMMddHHmmss, and deviceid carries a 5-character prefix before the device id.
 * isread starts true: a message counts as unread only while its id is kept in the local
 * message table (see MessageRecyclerFragment.changeList), unless the server says otherwise.
 */
public class Message extends BaseModel {
    private String messageid;    //消息ID
    private String deviceid;    //设备ID(带前缀)
    private String devicename;    //设备名称
    private String detectorname;    //配件名称
    private String title;    //消息标题
    private String event;    //事件码
    private String time;    //时间 yyyyMMddHHmmss
    private boolean isread = true;    //是否已读

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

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

    public String getDetectorname() {
        return detectorname;
    }

    public void setDetectorname(String detectorname) {
        this.detectorname = detectorname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    @Override
    protected boolean isCorrect() {
        return messageid != null && !messageid.isEmpty();
    }
}
