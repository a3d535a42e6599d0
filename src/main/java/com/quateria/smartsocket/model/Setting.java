/*
 * Plain BaseModel bean for device settings. It holds voice control, wake word, mute and alarm
 * switches as ints, hardware text, and alarm thresholds for current and temperature kept as
 * Strings. Setters store values as given, with no range or format checks.
 */
package com.quateria.smartsocket.model;

import zuo.biao.library.base.BaseModel;

public class Setting extends BaseModel {
	private String hardware;  //硬件属性
	private int voicecontrolstatus;     //语音控制0：停用1：启用
	/**
	 * Thresholds stay as text, so callers must parse them before comparing; a threshold that was
	 * never set reads as null.
	 */
	private String highvoltage;    //电流高压报警值
	private String hightemperature;
	private String lowtemperature;
	/**
	 * Int options read 0 until set, and nothing records whether a setter was ever called.
	 */
	private int awakeningword;   //唤醒词0小插  1布丁  2糯米
	private int devicemute;   //语音静音开关0：开1：关
	private int devicealarm;     //设备警报开关0：开1：关

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public int getVoicecontrolstatus() {
		return voicecontrolstatus;
	}

	public void setVoicecontrolstatus(int voicecontrolstatus) {
		this.voicecontrolstatus = voicecontrolstatus;
	}

	public String getHighvoltage() {
		return highvoltage;
	}

	public void setHighvoltage(String highvoltage) {
		this.highvoltage = highvoltage;
	}

	public String getHightemperature() {
		return hightemperature;
	}

	public void setHightemperature(String hightemperature) {
		this.hightemperature = hightemperature;
	}

	public String getLowtemperature() {
		return lowtemperature;
	}

	public void setLowtemperature(String lowtemperature) {
		this.lowtemperature = lowtemperature;
	}

	public int getAwakeningword() {
		return awakeningword;
	}

	public void setAwakeningword(int awakeningword) {
		this.awakeningword = awakeningword;
	}

	public int getDevicemute() {
		return devicemute;
	}

	public void setDevicemute(int devicemute) {
		this.devicemute = devicemute;
	}

	public int getDevicealarm() {
		return devicealarm;
	}

	public void setDevicealarm(int devicealarm) {
		this.devicealarm = devicealarm;
	}

	/**
	 * Returns false whatever the fields hold; no field is inspected.
	 */
	@Override
	protected boolean isCorrect() {
		return false;
	}
}
