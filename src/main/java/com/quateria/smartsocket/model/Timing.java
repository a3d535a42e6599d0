package com.quateria.smartsocket.model;

import java.io.Serializable;

import zuo.biao.library.base.BaseModel;

/**
 * One timer of a device. type 1 opens and 0 closes; socketno is 1-3 or 255 for all sockets;
 * timingno is the device's timer number (1-15); period is 0 when switched off, else 1 once,
 * 2 repeating, 3 every day; week is the 7-bit day mask (bit 0 Monday ... bit 6 Sunday). hour and
 * minute are numeric Strings as received. Serializable because it travels in an Intent.
 */
public class Timing extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int timingno;    //定时编号
    private int type;    //1定时开 0定时关
    private int socketno;    //插座序号，255全部
    private int period;    //0未开启 1单次 2循环 3每天
    private int week;    //星期掩码
    private String hour;    //时
    private String minute;    //分

    public int getTimingno() {
        return timingno;
    }

    public void setTimingno(int timingno) {
        this.timingno = timingno;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSocketno() {
        return socketno;
    }

    public void setSocketno(int socketno) {
        this.socketno = socketno;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    @Override
    protected boolean isCorrect() {
        return timingno > 0 && timingno <= 15;
    }
}
