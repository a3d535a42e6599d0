package com.quateria.smartsocket.model;

import zuo.biao.library.base.BaseModel;

/**
 * One accessory (doorbell, smoke, gas ... detector) learned by a device. zone is its place on the
 * device (1-100), detectortype the 2 hex digits of its type ("0C" doorbell, "06" smoke ...), and
 * status 1 means online.
 */
public class DoorBell extends BaseModel {
    private int zone;    //防区号
    private String name;    //配件名称
    private String detectorid;    //配件ID
    private String detectortype;    //配件类型
    private int status;    //1在线

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetectorid() {
        return detectorid;
    }

    public void setDetectorid(String detectorid) {
        this.detectorid = detectorid;
    }

    public String getDetectortype() {
        return detectortype;
    }

    public void setDetectortype(String detectortype) {
        this.detectortype = detectortype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    protected boolean isCorrect() {
        return zone > 0 && zone <= 100;
    }
}
