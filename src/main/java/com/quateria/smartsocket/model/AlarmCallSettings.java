/*
 * Plain bean for alarm call settings, with two int switches and a number string; it has no
 * validation and no parent class, and its int fields read 0 until set.
 */
package com.quateria.smartsocket.model;

public class AlarmCallSettings {
	private int alarmcall;    //报警电话开关
	private int alarmsma;  //报警短信开关
	private String alarmnumber;  //报警电话号码及短信号码

	public int getAlarmcall() {
		return alarmcall;
	}

	public void setAlarmcall(int alarmcall) {
		this.alarmcall = alarmcall;
	}

	public int getAlarmsma() {
		return alarmsma;
	}

	public void setAlarmsma(int alarmsma) {
		this.alarmsma = alarmsma;
	}

	public String getAlarmnumber() {
		return alarmnumber;
	}

	public void setAlarmnumber(String alarmnumber) {
		this.alarmnumber = alarmnumber;
	}
}
