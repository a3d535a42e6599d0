/*
 * Holds the app's shared constants and three mutable globals. Each endpoint address is built by
 * appending a method name to URL, which itself extends PROJECT_URL, so changing the base changes
 * every endpoint at once. Most endpoints are paired with an int code, and the codes 1 through 22
 * are all distinct, which lets callers tell requests apart by code alone. The three non-final
 * fields near the end act as shared state for whatever code assigns and reads them.
 */
package com.quateria.smartsocket.util;

public class ValueUtil {

    public static final String PROJECT_URL = "http://api.smartplug.example";
    public static final String PUSH_IP = "push.smartplug.example";
    public static final int PORT = 25001;
    /**
     * Every *_URL below is this prefix plus a method name; for example, CHANGE_USER_NAME_URL is
     * URL followed by changeUserName.
     */
    public static final String URL = PROJECT_URL+ "/api.php/user/";
    /**
     * Codes are not assigned in declaration order (REGISTER is 1, LOGIN is 2, GET_VCODE is 3), so
     * a new code must be checked against all the existing ones; the next unused value is 23.
     */
    public static final int REGISTER_CODE = 1;
    public static final String REGISTER_URL = URL + "verificationSocketOperator";
    public static final int GET_VCODE_CODE = 3;
    public static final String GET_VCODE_URL = URL + "registerSocketOperator";
    public static final int LOGIN_CODE = 2;
    public static final String LOGIN_URL = URL + "checkLoginNameSocketUser";
    public static final int CHANGE_PASSWORD_CODE = 4;
    public static final String CHANGE_PASSWORD_URL = URL + "socketForgetPassword";
    public static final int ADD_DEVICE_CODE = 5;
    public static final String ADD_DEVICE_URL = URL + "socketAddDevice";
    public static final int GET_DEVICE_DETAIL_STATUS_CODE = 6;
    public static final String GET_DEVICE_DETAIL_STATUS_URL = URL + "getSocketDetail";
    /**
     * GET_DEVICES_LIST_URL, GET_MESSAGE_LIST_URL, GET_TIMING_LIST_URL and
     * GET_SOCKET_DETECTOR_LIST_URL have no matching code field, while DEVICES_LIST_REFRESH_CODE
     * has no matching URL.
     */
    public static final String GET_DEVICES_LIST_URL = URL + "socketGetDevicesList";
    public static final int DEVICES_LIST_REFRESH_CODE = 7;
    public static final int DELETE_DEVICE_CODE = 8;
    public static final String DELETE_DEVICE_URL = URL + "deleteSocketDevice";
    public static final int CHANGE_PASSWORD_BY_OLD_CODE = 9;
    public static final String CHANGE_PASSWORD_BY_OLD_URL = URL + "changePasswordByOld";
    public static final String GET_MESSAGE_LIST_URL = URL + "getSocketMessageList";
    public static final int DELETE_MESSAGE_CODE = 10;
    public static final String DELETE_MESSAGE_URL = URL + "deleteSocketMessage";
    public static final int ADD_DEVICE_PASSWORD_CODE = 11;
    public static final String ADD_DEVICE_PASSWORD_URL = URL + "addDevicePassword";
    public static final int CHANGE_DEVICE_PASSWORD_CODE = 12;
    public static final String CHANGE_DEVICE_PASSWORD_URL = URL + "changeDevicePassword";
    public static final int GET_NEXT_NUMBER_CODE = 13;
    public static final String GET_NEXT_NUMBER_URL = URL + "getNextNumber";
    public static final int CHANGE_USER_NAME_CODE = 14;
    public static final String CHANGE_USER_NAME_URL = URL + "changeUserName";
    public static final int SET_DETECTOR_NAME_CODE = 15;
    public static final String SET_DETECTOR_NAME_URL = URL + "setDetectorName";
    public static final int CHANGE_SWITCH_NAME_CODE = 16;
    public static final String CHANGE_SWITCH_NAME_URL = URL + "changeSwitchName";
    public static final int CHANGE_DEVICE_NAME_CODE = 17;
    public static final String CHANGE_DEVICE_NAME_URL = URL + "changeDeviceName";
    public static final int GET_SETTINGS_CODE = 18;
    public static final String GET_SETTINGS_URL = URL + "getSocketSettings";
    public static final int CHECK_APP_UPDATE_CODE = 19;
    public static final String CHECK_APP_UPDATE_URL = URL + "checkAppUpdate";
    public static final String GET_TIMING_LIST_URL = URL + "getTimingList";

    public static final int GET_ALARM_CALL_SETTINGS_CODE = 20;
    public static final String GET_ALARM_CALL_SETTINGS_URL = URL + "getAlarmCallSettings";
    public static final String GET_SOCKET_DETECTOR_LIST_URL = URL + "getSocketDetectorList";
    public static final int CHANGE_ALARM_CALL_SETTINGS_CODE = 21;
    public static final String CHANGE_ALARM_CALL_SETTINGS_URL = URL + "changeAlarmCallSettings";

    public static final int CHECK_DEVICE_IS_CAN_ADD_CODE = 22;
    public static final String CHECK_DEVICE_IS_CAN_ADD_URL = URL + "checkDeviceIsCanAdd";


    /**
     * CONNECT_WIFI_REQUEST_CODE is 100, outside the 1 to 22 range of the endpoint codes, so it
     * cannot collide with any of them.
     */
    public static final int SOCKET_TIME_OUT = 10;
    public static final int CONNECT_WIFI_REQUEST_CODE = 100;
    public static final int LOCAL_STATUS_DISPLAY_TIME = 5;
    /**
     * Unlike the constants above, these three are not final, so any code can overwrite them.
     * Readers see the last value assigned, or these starting values if none was assigned.
     */
    public static String userId = "00000000";
    public static String deviceId = "";
    public static String devicePassword = "0";
    /**
     * These are compile-time constants, so callers compile in their values and must be rebuilt if
     * the values change.
     */
    public static final String MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String MI_PUSH_APP_KEY = "YOUR_MI_PUSH_APP_KEY";

}
