/*
 * Holds one status snapshot of a device as a plain BaseModel bean. It covers identity and hardware
 * details, signal levels, live electrical and temperature readings, hourly, daily and monthly
 * energy totals, custom switch names and two control states. Every value except voicecontrolstatus
 * and armanddisarmstatus is a String, so readings come in and go out as text, with no parsing,
 * units or range checks here. SocketStatusRev carries one instance in its data field, and callers
 * read the values back only through the getters.
 */
package com.quateria.smartsocket.model;

import zuo.biao.library.base.BaseModel;

public class SocketStatus extends BaseModel {
	/**
	 * String fields start as null and keep whatever text a setter passes, so callers must handle
	 * both null and non-numeric values before displaying or converting them.
	 */
	private String deviceid;    //设备名称/备注名
	private String devicetype;    //设备型号
	private String isonline;   //是否在线
	private String hardware;   //硬件版本
	private String ccid;   //CCID
	private String signal;     //信号的强弱
	private String wifisignal;    //wifi的信号强度
	/**
	 * Electrical readings are text; convert them before any arithmetic, and expect null for any
	 * reading that was never set.
	 */
	private String current;   //电流
	private String voltage;    //电压
	private String powervalue;   //功率
	private String lightintensity;   //光照强度
	/**
	 * Lock, relay and plug states are also Strings, so comparisons against them must be text
	 * comparisons, not numeric ones.
	 */
	private String childlock;    //童锁
	private String relaystatus;   //继电器状态
	private String plugstatus;     //关灯模式
	private String temperature;    //电线板当前温度
	private String externalpower;    //当前实时总功率
	/**
	 * The hourly, daily and monthly totals are independent fields; nothing here checks that they
	 * agree with each other or with externalpower.
	 */
	private String hourlypower;    //小时用电量
	private String daypower;     //日用电量
	private String monthlypower;    //月用电量
	private String allpowerswitch;   //总开关名字
	/**
	 * Each switch name has its own field rather than a list, so supporting another outlet means
	 * adding a field and its accessor pair.
	 */
	private String switchonename;    //一路开关自定义名
	private String switchtwoname;   //二路开关自定义名
	private String switchthreename;   //三路开关自定义名
	/**
	 * The two int fields start at 0, so a status whose setters never ran cannot be told apart from
	 * one explicitly set to 0.
	 */
	private int voicecontrolstatus;   //语音控制状态
	private int armanddisarmstatus;   //布防的状态

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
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

	public String getCcid() {
		return ccid;
	}

	public void setCcid(String ccid) {
		this.ccid = ccid;
	}

	public String getSignal() {
		return signal;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}

	public String getWifisignal() {
		return wifisignal;
	}

	public void setWifisignal(String wifisignal) {
		this.wifisignal = wifisignal;
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public String getVoltage() {
		return voltage;
	}

	public void setVoltage(String voltage) {
		this.voltage = voltage;
	}

	public String getPowervalue() {
		return powervalue;
	}

	public void setPowervalue(String powervalue) {
		this.powervalue = powervalue;
	}

	public String getLightintensity() {
		return lightintensity;
	}

	public void setLightintensity(String lightintensity) {
		this.lightintensity = lightintensity;
	}

	public String getChildlock() {
		return childlock;
	}

	public void setChildlock(String childlock) {
		this.childlock = childlock;
	}

	public String getRelaystatus() {
		return relaystatus;
	}

	public void setRelaystatus(String relaystatus) {
		this.relaystatus = relaystatus;
	}

	public String getPlugstatus() {
		return plugstatus;
	}

	public void setPlugstatus(String plugstatus) {
		this.plugstatus = plugstatus;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getExternalpower() {
		return externalpower;
	}

	public void setExternalpower(String externalpower) {
		this.externalpower = externalpower;
	}

	public String getHourlypower() {
		return hourlypower;
	}

	public void setHourlypower(String hourlypower) {
		this.hourlypower = hourlypower;
	}

	public String getDaypower() {
		return daypower;
	}

	public void setDaypower(String daypower) {
		this.daypower = daypower;
	}

	public String getMonthlypower() {
		return monthlypower;
	}

	public void setMonthlypower(String monthlypower) {
		this.monthlypower = monthlypower;
	}

	public String getAllpowerswitch() {
		return allpowerswitch;
	}

	public void setAllpowerswitch(String allpowerswitch) {
		this.allpowerswitch = allpowerswitch;
	}

	public String getSwitchonename() {
		return switchonename;
	}

	public void setSwitchonename(String switchonename) {
		this.switchonename = switchonename;
	}

	public String getSwitchtwoname() {
		return switchtwoname;
	}

	public void setSwitchtwoname(String switchtwoname) {
		this.switchtwoname = switchtwoname;
	}

	public String getSwitchthreename() {
		return switchthreename;
	}

	public void setSwitchthreename(String switchthreename) {
		this.switchthreename = switchthreename;
	}

	public int getVoicecontrolstatus() {
		return voicecontrolstatus;
	}

	public void setVoicecontrolstatus(int voicecontrolstatus) {
		this.voicecontrolstatus = voicecontrolstatus;
	}

	public int getArmanddisarmstatus() {
		return armanddisarmstatus;
	}

	public void setArmanddisarmstatus(int armanddisarmstatus) {
		this.armanddisarmstatus = armanddisarmstatus;
	}

	/**
	 * Returns false whatever the fields hold; no field is checked.
	 */
	@Override
	protected boolean isCorrect() {
		return false;
	}
}
