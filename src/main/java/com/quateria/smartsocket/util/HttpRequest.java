/*
 * Builds and sends the app's server calls. Each public method collects its arguments into a
 * Parameter list through addExistParameter, which leaves out entries whose key or value is empty.
 * Any password is hashed with MD5Util.MD5 before it is added. The list is then handed to the
 * HttpManager singleton's post, together with an endpoint path, a request code and the caller's
 * listener. The request code is a fixed ValueUtil constant for most calls, while the paged list
 * calls take it from the caller as what. No method keeps state between calls.
 */
package com.quateria.smartsocket.util;

import com.quateria.smartsocket.application.SocketApplication;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.model.Parameter;
import zuo.biao.library.util.MD5Util;
import zuo.biao.library.util.StringUtil;

public class HttpRequest {

    /**
     * Adds the pair only when StringUtil.isNotEmpty accepts both key and value, so optional
     * arguments such as an absent code are left out of the request rather than sent empty. Numeric
     * arguments pass through here as Objects too.
     */
    public static void addExistParameter(List<Parameter> javaList, String key, Object value){
        if (javaList == null){
            javaList = new ArrayList<>();
        }
        if (StringUtil.isNotEmpty(key, true) && StringUtil.isNotEmpty(value, true)){
            javaList.add(new Parameter(key,value));
        }
    }

    /**
     * Sends the phone as loginname, the MD5 digest of password, and vcode under the key
     * invitationcode, tagged REGISTER_CODE.
     */
    public static void register(String phone,String password,String vcode,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"loginname",phone);
        addExistParameter(javaList,"password", MD5Util.MD5(password));
        addExistParameter(javaList,"invitationcode",vcode);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/verificationSocketOperator", ValueUtil.REGISTER_CODE,onHttpResponseListener);
    }

    /**
     * Besides loginname and the hashed password, sends the app's package name and the fixed OS tag
     * android; checkUpdate sends the same two fields.
     */
    public static void login(String phone,String password, OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"loginname",phone);
        addExistParameter(javaList,"password", MD5Util.MD5(password));
        addExistParameter(javaList,"packetname", SocketApplication.getInstance().getPackageName());
        addExistParameter(javaList,"phoneos","android");
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/checkLoginNameSocketUser",ValueUtil.LOGIN_CODE, onHttpResponseListener);
    }

    /**
     * userId and type are forwarded unchanged, and either may be left empty, since
     * addExistParameter skips empty values.
     */
    public static void getVcode(String phone,String userId,String type,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"loginname",phone);
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"type",type);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/registerSocketOperator", ValueUtil.GET_VCODE_CODE,onHttpResponseListener);
    }

    /**
     * The verification code goes under invitationcode, the same key register uses, and the new
     * password is sent as its MD5 digest.
     */
    public static void changeLoginPw(String phone,String password,String verficationCode,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"loginname",phone);
        addExistParameter(javaList,"password", MD5Util.MD5(password));
        addExistParameter(javaList,"invitationcode",verficationCode);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/socketForgetPassword", ValueUtil.CHANGE_PASSWORD_CODE,onHttpResponseListener);
    }

    /**
     * Shortcut for the full overload with addtype fixed at 1.
     */
    public static void addDevice(String userId, String imei, String deviceid, String devicename, String devicetype,String password,OnHttpResponseListener onHttpResponseListener){
        addDevice(userId, imei, deviceid, devicename, devicetype,password, 1,onHttpResponseListener);
    }


    /**
     * Sends every device field plus the hashed password and addtype; empty strings, such as an
     * absent imei, are dropped by addExistParameter.
     */
    public static void addDevice(String userId, String imei, String deviceid, String devicename, String devicetype,String password,int addtype,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"imei",imei);
        addExistParameter(javaList,"deviceid",deviceid);
        addExistParameter(javaList,"devicename",devicename);
        addExistParameter(javaList,"devicetype",devicetype);
        addExistParameter(javaList,"password", MD5Util.MD5(password));
        addExistParameter(javaList,"addtype",addtype);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/socketAddDevice", ValueUtil.ADD_DEVICE_CODE,onHttpResponseListener);
    }

    /**
     * Paged list: range and pageNum go out as range and pagenum, and what is used as the request
     * code.
     */
    public static void getDevicesList(String userId,int range,int pageNum, int what,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"range",range);
        addExistParameter(javaList,"pagenum",pageNum);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/socketGetDevicesList", what,onHttpResponseListener);
    }

    /**
     * Only the device id is sent; the request is tagged GET_DEVICE_DETAIL_STATUS_CODE.
     */
    public static void getDeviceDetailStatus(String deviceId,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"deviceid",deviceId);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/getSocketDetail", ValueUtil.GET_DEVICE_DETAIL_STATUS_CODE,onHttpResponseListener);
    }

    /**
     * Sends the user id and device id together, tagged DELETE_DEVICE_CODE.
     */
    public static void deleteDevice(String userId,String deviceId,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"deviceid",deviceId);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/deleteSocketDevice", ValueUtil.DELETE_DEVICE_CODE,onHttpResponseListener);
    }

    /**
     * Both the old and the new password are sent as MD5 digests, never as typed text.
     */
    public static void changePwByOld(String userId, String oldPassword, String newPassword, OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"oldpassword", MD5Util.MD5(oldPassword));
        addExistParameter(javaList,"newpassword",MD5Util.MD5(newPassword));
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/changePasswordByOld", ValueUtil.CHANGE_PASSWORD_BY_OLD_CODE,onHttpResponseListener);
    }

    /**
     * zone is sent alongside the paging fields range and pagenum for one user and device; what is
     * the caller's request code.
     */
    public static void getMessageList(String userId,String deviceId,int zone,int range,int pageNum,int what,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"deviceid",deviceId);
        addExistParameter(javaList,"zone",zone);
        addExistParameter(javaList,"range",range);
        addExistParameter(javaList,"pagenum",pageNum);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/getSocketMessageList", what,onHttpResponseListener);
    }

    /**
     * Identifies the message by user, device and message id together.
     */
    public static void deleteMessage(String userId,String deviceId,String messageId,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"deviceid",deviceId);
        addExistParameter(javaList,"messageid",messageId);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/deleteSocketMessage", ValueUtil.DELETE_MESSAGE_CODE,onHttpResponseListener);
    }

    /**
     * The device password is hashed the same way as the account passwords.
     */
    public static void addDevicePassword(String userId,String deviceId,String password,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"deviceid",deviceId);
        addExistParameter(javaList,"password",MD5Util.MD5(password));
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/addDevicePassword", ValueUtil.ADD_DEVICE_PASSWORD_CODE,onHttpResponseListener);
    }

    /**
     * action is forwarded as given. Both passwords are hashed while vCode is sent as typed, and an
     * empty vCode is left out.
     */
    public static void changeDevicePassword(String userId,String deviceId,String action,String oldPassword,String newPassword,String vCode,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"deviceid",deviceId);
        addExistParameter(javaList,"action",action);
        addExistParameter(javaList,"oldpassword",MD5Util.MD5(oldPassword));
        addExistParameter(javaList,"newpassword",MD5Util.MD5(newPassword));
        addExistParameter(javaList,"vcode",vCode);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/changeDevicePassword", ValueUtil.CHANGE_DEVICE_PASSWORD_CODE,onHttpResponseListener);
    }

    /**
     * type is sent as an int next to the device id, tagged GET_NEXT_NUMBER_CODE.
     */
    public static void getNextNumber(String deviceId,int type,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"deviceid",deviceId);
        addExistParameter(javaList,"type",type);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/getNextNumber", ValueUtil.GET_NEXT_NUMBER_CODE,onHttpResponseListener);
    }

    /**
     * Paged timer list keyed by device id only; no user id is sent.
     */
    public static void getTimingList(String deviceId,int range,int pageNum,int what,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"deviceid",deviceId);
        addExistParameter(javaList,"range",range);
        addExistParameter(javaList,"pagenum",pageNum);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/getTimingList", what,onHttpResponseListener);
    }

    /**
     * Sends the new display name under the key username.
     */
    public static void changeUserName(String userId,String userName,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"username",userName);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/changeUserName", ValueUtil.CHANGE_USER_NAME_CODE,onHttpResponseListener);
    }

    /**
     * Paged detector list for one device, using the same range and pagenum fields as the other
     * list calls.
     */
    public static void getSocketDetectorList(String deviceId,int range,int pageNum,int what,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"deviceid",deviceId);
        addExistParameter(javaList,"range",range);
        addExistParameter(javaList,"pagenum",pageNum);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/getSocketDetectorList", what,onHttpResponseListener);
    }

    /**
     * zone selects the detector and is sent with the new text under the key name.
     */
    public static void setDetectorName(String deviceId,int zone,String detectorName,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"deviceid",deviceId);
        addExistParameter(javaList,"zone",zone);
        addExistParameter(javaList,"name",detectorName);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/setDetectorName", ValueUtil.SET_DETECTOR_NAME_CODE,onHttpResponseListener);
    }

    /**
     * switchId is sent under the key switchnum, next to the device id and new name.
     */
    public static void changeSwitchName(String deviceId,int switchId,String switchName,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"deviceid",deviceId);
        addExistParameter(javaList,"switchnum",switchId);
        addExistParameter(javaList,"switchname",switchName);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/changeSwitchName", ValueUtil.CHANGE_SWITCH_NAME_CODE,onHttpResponseListener);
    }

    /**
     * Sends user id, device id and the new name under devicename, tagged CHANGE_DEVICE_NAME_CODE.
     */
    public static void changeDeviceName(String userId,String deviceId,String deviceName,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"deviceid",deviceId);
        addExistParameter(javaList,"devicename",deviceName);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/changeDeviceName", ValueUtil.CHANGE_DEVICE_NAME_CODE,onHttpResponseListener);
    }

    /**
     * Only the device id is sent; the request is tagged GET_SETTINGS_CODE.
     */
    public static void getSettings(String deviceId,OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"deviceid",deviceId);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/getSocketSettings", ValueUtil.GET_SETTINGS_CODE,onHttpResponseListener);
    }

    /**
     * Sends versioncode from CommonUtil.getVersionCode, which is 0 if the package lookup failed,
     * and language from CommonUtil.getLanguage, such as zh-CN. It also sends the same OS tag and
     * package name as login.
     */
    public static void checkUpdate(OnHttpResponseListener onHttpResponseListener){
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"versioncode", CommonUtil.getVersionCode());
        addExistParameter(javaList,"language", CommonUtil.getLanguage());
        addExistParameter(javaList,"phoneos","android");
        addExistParameter(javaList,"packetname", SocketApplication.getInstance().getPackageName());
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/checkAppUpdate", ValueUtil.CHECK_APP_UPDATE_CODE,onHttpResponseListener);
    }

    /**
     * 获取报警设置
     * @param userId
     * @param deviceId
     * @param onHttpResponseListener
     */
    public static void getAlarmCallSettings(String userId,String deviceId,OnHttpResponseListener onHttpResponseListener){
        // Sends the user and device id, tagged GET_ALARM_CALL_SETTINGS_CODE.
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"deviceid",deviceId);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/getAlarmCallSettings", ValueUtil.GET_ALARM_CALL_SETTINGS_CODE,onHttpResponseListener);
    }

    /**
     * 修改报警设置
     * @param userId
     * @param deviceId
     * @param key
     * @param value
     * @param onHttpResponseListener
     */
    public static void changeAlarmCallSettings(String userId,String deviceId,String key, String value, OnHttpResponseListener onHttpResponseListener){
        // key and value are passed through as plain strings, so one call sends one setting pair;
        // an empty value is dropped by addExistParameter rather than sent.
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"deviceid",deviceId);
        addExistParameter(javaList,"key",key);
        addExistParameter(javaList,"value",value);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/changeAlarmCallSettings", ValueUtil.CHANGE_ALARM_CALL_SETTINGS_CODE,onHttpResponseListener);
    }

    /**
     * 设备是否被别人绑定，可以绑定
     * @param userId
     * @param deviceId
     * @param onHttpResponseListener
     */
    public static void checkDeviceIsCanAdd(String userId,String deviceId,OnHttpResponseListener onHttpResponseListener){
        // Sends the user id with the device id, tagged CHECK_DEVICE_IS_CAN_ADD_CODE.
        List<Parameter> javaList = new ArrayList<Parameter>();
        addExistParameter(javaList,"userid",userId);
        addExistParameter(javaList,"deviceid",deviceId);
        HttpManager.getInstance().post(javaList,"http://api.socket-vendor.example/api.php/user/checkDeviceIsCanAdd", ValueUtil.CHECK_DEVICE_IS_CAN_ADD_CODE,onHttpResponseListener);
    }
}
