/*
 * Settings screen for one socket device, identified by ValueUtil.deviceId. On creation it requests
 * the current settings over HTTP, and onHttpResponse fills the labels, the wake-word choice and
 * the three status switches from the reply. Each row click then either opens another activity or
 * builds a command with CmdDataUtil and sends it through a new SocketManager, and a response
 * listener turns the device's "result" code into a toast. The fields voiceControlStatus,
 * deviceMuteStatus and deviceAlarmStatus decide which value a toggle sends, and they change only
 * after a success reply. The dialog field links the voltage and temperature dialogs to
 * socketResponseListener, which uses the request code given at send time to pick the label it
 * updates.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DateTimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.interfaces.OnSocketResponseListener;
import com.quateria.smartsocket.model.SocketStatus;
import com.quateria.smartsocket.rev.SettingRev;
import com.quateria.smartsocket.util.CmdDataUtil;
import com.quateria.smartsocket.util.CommonUtil;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SocketManager;
import com.quateria.smartsocket.util.ValueUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

/**
 * 设备设置
 * ①、设备时间
 * ②、定时策略：进入定时时间设定
 * ③、大门铃
 * ④、设备密码：添加或删除设备密码。
 * ⑤、语音控制
 * ⑥、心跳时间设定：不能小于5
 * ⑦、高电压报警：110V~275V
 * ⑧、高溫報警：-20℃~100℃
 * ⑨、低溫報警：-20℃~55℃
 * ⑩、唤醒词设置
 * ⑪、电话报警设置
 * ⑫、设备静音
 * ⑬、设备报警
 * ⑭、修改WiFi
 */
public class SettingActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener, OnSocketResponseListener, OnHttpResponseListener {
    /**
     * Request codes for startActivityForResult. onActivityResult compares them to tell a
     * password-add result, a password-delete result and a Wi-Fi change result apart, so the three
     * values must stay distinct.
     */
    private static final int ADD_PASSWORD = 1;
    private static final int DELETE_PASSWORD = 2;
    private static final int CHANGE_WIFI = 3;

    /**
     * Kept as a field because initEvent makes this row visible only when the device type passed in
     * the intent is exactly "PC-WIFI".
     */
    private LinearLayout ll_change_wifi;

    private TextView tvHardware;
    private TextView tvPassword;
    private TextView tvAlarmVoltage;
    private TextView tvAlarmHighTemperature;
    private TextView tvAlarmLowTemperature;
    private TextView tvAwakeningWordSetting;

    /**
     * The switches only display state. They are checked from the status fields after the HTTP
     * reply and after each successful toggle, and their listener changes nothing but the text
     * style.
     */
    private Switch switchVoice;
    private Switch switchDeviceMute;//设备静音

    /**
     * This row is hidden in initEvent when CommonUtil.getDeviceHardware(hardware) is below 109.
     */
    private RelativeLayout ll_device_alarm;// 设备报警
    private Switch switchDeviceAlarm;// 设备报警

    /**
     * Read from the "socket_status" extra and passed on to TimingListActivity only when it is
     * non-null.
     */
    private SocketStatus socketStatus;
    /**
     * Holds the most recently built voltage or temperature dialog. socketResponseListener reads
     * its input text and dismisses it, so only the last opened dialog of these three is closed on
     * success.
     */
    private MaterialDialog dialog;


    /**
     * 0/1 flags that mirror the device: 1 means on. Each toggle sends the opposite of the current
     * value, and the flag flips only when the device reports success.
     */
    private int voiceControlStatus = 0;// 0：默认未打开语音控制
    private int deviceMuteStatus = 0;// 0：默认关闭设备静音
    private int deviceAlarmStatus = 0;// 0：默认关闭设备报警

    /**
     * Stored in fields rather than locals so that socketResponseListener can show the accepted
     * value once the device replies. The parse assigns the field before the range check, so a
     * rejected value can sit here until the next entry.
     */
    private int alarmHighTemperature;
    private int alarmLowTemperature;

    /**
     * Index into R.array.awakening_word. -1 leaves no item preselected in the single-choice
     * dialog. It is set only from a valid HTTP value (0..3) or after a successful send.
     */
    private int awakeningWord = -1;// 唤醒词下标，-1：未选择

    /**
     * The defaults apply only when the intent is null. Otherwise the extras overwrite them, and a
     * missing extra gives null; the "PC-WIFI".equals test in initEvent copes with that.
     */
    private String deviceType = "";
    private String hardware = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting, this);

        // The extras must be read before initView and initEvent, because initEvent uses deviceType
        // and hardware to decide which rows to show.
        if (getIntent() != null) {
            socketStatus = (SocketStatus) getIntent().getSerializableExtra("socket_status");
            deviceType = getIntent().getStringExtra("device_type");
            hardware = getIntent().getStringExtra("hardware");
        }

        initView();
        initData();
        initEvent();

        // The progress dialog is dismissed first thing in onHttpResponse, so every reply, error or
        // unknown request code clears it.
        showProgressDialog(R.string.loading);
        // This activity is the listener. The reply arrives in onHttpResponse, which acts only on
        // request code 18.
        HttpRequest.getSettings(ValueUtil.deviceId, this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Pads the status bar using the top_view placeholder view in the layout.
        mImmersionBar.statusBarView(R.id.top_view).init();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // A bottom drag in either direction behaves like the back button.
        onBackPressed();
    }


    //Event<<<<<<<<<<<<<<<<<<
    @Override
    public void initView() {
        tvHardware = findView(R.id.tvHardware);
        tvPassword = findView(R.id.tvPassword);
        tvAlarmVoltage = findView(R.id.tvAlarmVoltage);
        tvAlarmHighTemperature = findView(R.id.tvAlarmHighTemperature);
        tvAlarmLowTemperature = findView(R.id.tvAlarmLowTemperature);
        tvAwakeningWordSetting = findView(R.id.tvAwakeningWordSetting);

        // A device password counts as set only when it is exactly 32 characters long; any other
        // length, including null, shows "not added". The ll_device_pw click uses the same length
        // test to choose between delete and add.
        if (StringUtil.length(ValueUtil.devicePassword) != 32) {
            tvPassword.setText(R.string.not_added);
        }
    }

    @Override
    public void initData() {

    }


    @Override
    public void initEvent() {
        // Each findView(id, this) call registers this activity as the row's click listener, so
        // onClick can dispatch on the view id.
        findView(R.id.ll_device_time, this);
        findView(R.id.ll_timing_setting, this);
        findView(R.id.ll_device_pw, this);
        findView(R.id.ll_doorbell, this);
        findView(R.id.ll_voice_control, this);
        findView(R.id.ll_heart_time_setting, this);
        findView(R.id.ll_high_voltage, this);
        findView(R.id.ll_high_temperature, this);
        findView(R.id.ll_low_temperature, this);
        findView(R.id.ll_awakening_word_setting, this);
        findView(R.id.ll_alarm_tel, this);
        findView(R.id.ll_device_mute, this);

        ll_device_alarm = findView(R.id.ll_device_alarm, this);
        // Devices whose hardware value from CommonUtil is below 109 get no device-alarm row, so
        // changeDeviceAlarm cannot be reached for them.
        if(CommonUtil.getDeviceHardware(hardware) < 109){
            ll_device_alarm.setVisibility(View.GONE);
        }

        ll_change_wifi = findView(R.id.ll_change_wifi, this);
        if ("PC-WIFI".equals(deviceType)) {
            ll_change_wifi.setVisibility(View.VISIBLE);
        }

        switchVoice = findView(R.id.switchVoice);
        switchVoice.setOnCheckedChangeListener(changeListener);
        // voiceControlStatus is still 0 here, so the switch starts unchecked until onHttpResponse
        // sets the real value.
        switchVoice.setChecked(voiceControlStatus == 1);

        switchDeviceMute = findView(R.id.switchDeviceMute);
        switchDeviceMute.setOnCheckedChangeListener(changeListener);

        switchDeviceAlarm = findView(R.id.switchDeviceAlarm);
        switchDeviceAlarm.setOnCheckedChangeListener(changeListener);
    }


    /**
     * Shared by all three switches. It only swaps the text appearance between the true and false
     * styles; it sends no command and does not touch the status fields.
     */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                ((Switch) buttonView).setSwitchTextAppearance(context, R.style.s_true_small);
            } else {
                ((Switch) buttonView).setSwitchTextAppearance(context, R.style.s_false_small);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Each case either starts another activity or builds a dialog whose positive button sends
        // a device command. The numeric command codes and request codes are passed through to
        // CmdDataUtil and SocketManager unchanged.
        switch (v.getId()) {
            //发送设备时间
            case R.id.ll_device_time:
                DateTimePicker picker = new DateTimePicker(this, 3);
                picker.setTitleText(R.string.device_time_setting);
                picker.setTitleTextColor(getResources().getColor(R.color.text_gray));
                // The picker allows years 1900 to 2100. Their high part after division by 256 (7
                // or 8) fits in a single byte value.
                picker.setDateRangeStart(1900, 1, 1);
                picker.setDateRangeEnd(2100, 12, 30);
                picker.setTimeRangeStart(0, 0);
                picker.setTimeRangeEnd(23, 59);
                picker.setTopLineColor(0x99797979);
                picker.setLabelTextColor(0xFF4F4F4F);
                picker.setDividerColor(0xFF4F4F4F);
                picker.setTextColor(0xFF749FFF);
                picker.setSubmitTextColor(0xFF749FFF);
                picker.setCancelTextColor(0xFF749FFF);
                picker.setLabel(getString(R.string.year), getString(R.string.month), getString(R.string.day), getString(R.string.hour), getString(R.string.minute));
                picker.setCancelText(R.string.cancel);
                picker.setSubmitText(R.string.confirm);
                // Calendar months are 0-based while the picker's months are 1-based, hence the +1
                // when preselecting the current moment.
                Calendar now = Calendar.getInstance();
                picker.setSelectedItem(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
                picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                    @Override
                    public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                        // The year is split into a high and a low part in base 256. For example,
                        // 2024 gives 2024/256 = 7 and 2024 - 7*256 = 232, so the payload becomes
                        // 7, 232, month, day, hour, minute, 0. Integer.valueOf also accepts padded
                        // picker strings such as "08".
                        int tmpYear = Integer.valueOf(year);
                        int qutient = tmpYear / 256;
                        int remainder = tmpYear - qutient * 256;
                        byte[] cmdData = CmdDataUtil.getSettingCmdData("02", "PC", ValueUtil.deviceId, 53, new int[]{// 0x35
                                qutient, remainder, Integer.valueOf(month), Integer.valueOf(day),
                                Integer.valueOf(hour), Integer.valueOf(minute), 0});
                        SocketManager manager = new SocketManager(context);
                        // The reply goes to this activity's own onSocketResponse, which only shows
                        // a toast and updates no label.
                        manager.sendCmdData(cmdData, 1, getString(R.string.setting_time), SettingActivity.this);
                    }
                });
                picker.show();
                break;
            //定时设置
            case R.id.ll_timing_setting:
                Intent intent = new Intent(this, TimingListActivity.class);
                // The socket status extra is optional; TimingListActivity is started without it
                // when none was passed in.
                if (socketStatus != null) {
                    intent.putExtra("socket_status", socketStatus);
                }
                startActivity(intent);
                break;
            //大门铃
            case R.id.ll_doorbell:
                Intent openDoorbell = new Intent(this, DoorBellActivity.class);
                // Passes whatever tvHardware currently shows. That is the HTTP-loaded hardware
                // string once onHttpResponse has run, and the layout's initial text before then.
                openDoorbell.putExtra("hardware", StringUtil.get(tvHardware));
                startActivity(openDoorbell);
                break;
            //语音控制
            case R.id.ll_voice_control:
                // A confirmation is asked only when switching voice control off; switching it on
                // sends at once.
                if (voiceControlStatus == 1) {
                    new MaterialDialog.Builder(context)
                            .content(R.string.make_sure_to_turn_off_voice_control)
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    changeVoiceControl();
                                }
                            }).show();
                } else {
                    changeVoiceControl();
                }
                break;
            // 心跳时间设定
            case R.id.ll_heart_time_setting:
                // inputRange(1, 5) limits the entry to 1 to 5 characters. autoDismiss(false) keeps
                // the dialog open after confirm, so it closes only on cancel or on a device
                // success reply.
                new MaterialDialog.Builder(context)
                        .title(R.string.set_device_heartbeat_time)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(1, 5)
                        .input(getString(R.string.enter_heartbeat_time), null, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            }
                        }).autoDismiss(false).canceledOnTouchOutside(false)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Values under 5 are rejected with a toast and the dialog stays
                                // open for correction. Integer.valueOf throws on an empty or
                                // non-numeric string, because this parse is not wrapped in a try.
                                int heartbeatTime = Integer.valueOf(StringUtil.get(dialog.getInputEditText()));
                                if (heartbeatTime < 5) {
                                    showShortToast(R.string.heartbeat_time_error);
                                    return;
                                }
                                // The raw input text is sent rather than a reformatted number.
                                // Entering "030", for example, sends "030" as typed.
                                byte[] cmdData = CmdDataUtil.getSettingCmdData("02", "PC", ValueUtil.deviceId, 55, StringUtil.get(dialog.getInputEditText()));
                                SocketManager manager = new SocketManager(context);
                                // A dedicated listener is used so the heartbeat dialog is
                                // dismissed only when the device accepts the value. On failure it
                                // stays open for a retry.
                                manager.sendCmdData(cmdData, 1, getString(R.string.setting_heartbeat_time), new OnSocketResponseListener() {
                                    @Override
                                    public void onSocketResponse(int requestCode, String resp, Exception e) {
                                        if (e == null) {
                                            int result = -1;
                                            try {
                                                // If the reply is not JSON or has no "result", the
                                                // exception is swallowed and result stays -1, which
                                                // falls through to the setup-failed toast.
                                                result = JSON.parseObject(resp).getInteger("result");
                                            } catch (Exception ex) {

                                            }
                                            if (result == ResultCode.SocketCode.SUCCESS) {//设置成功
                                                dialog.dismiss();
                                                showShortToast(R.string.set_successfully);
                                            } else if (result == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {
                                                showShortToast(R.string.device_not_connected);
                                            } else {
                                                showShortToast(R.string.setup_failed);
                                            }
                                        } else {
                                            // Any IOException is reported as a timeout; all other
                                            // exceptions are reported as a plain failure.
                                            if (e instanceof IOException) {
                                                showShortToast(R.string.set_timeout);
                                            } else {
                                                showShortToast(R.string.setup_failed);
                                            }
                                        }
                                    }
                                });
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            //电话报警设置
            case R.id.ll_alarm_tel:
                startActivity(new Intent(context, AlarmTelSettingActivity.class));
                break;
            // 高电压报警
            case R.id.ll_high_voltage:
                // Assigned to the field so that socketResponseListener can read the entered text
                // for the label and dismiss this dialog on success. inputRange(3, 3) requires
                // exactly three characters.
                dialog = new MaterialDialog.Builder(context)
                        .title(getString(R.string.over_voltage_alarm) + "(V)")
                        .content(getString(R.string.range) + "110V~275V")
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(3, 3)
                        .input(null, null, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            }
                        }).autoDismiss(false).canceledOnTouchOutside(false)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                int alarmHighVoltage = Integer.valueOf(StringUtil.get(dialog.getInputEditText()));
                                // The accepted range 110 to 275 is inclusive. A value outside it
                                // shows the range and keeps the dialog open.
                                if (alarmHighVoltage < 110 || alarmHighVoltage > 275) {
                                    showShortToast(getString(R.string.voltage_range) + "110V~275V");
                                    return;
                                }
                                // %03d keeps the field at three digits. For example, 220 is sent
                                // as "220"; after the range check the value always has three
                                // digits anyway.
                                byte[] cmdData = CmdDataUtil.getSettingCmdData("02", "PC", ValueUtil.deviceId, 56, String.format("%03d", alarmHighVoltage));
                                SocketManager manager = new SocketManager(context);
                                // Request code 1 tells socketResponseListener to update the
                                // voltage label from this dialog's input.
                                manager.sendCmdData(cmdData, 1, getString(R.string.setting_high_voltage), socketResponseListener);
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            // 高温报警
            case R.id.ll_high_temperature:
                // The signed number type plus the digit key listener set after show() allow a
                // leading minus sign.
                dialog = new MaterialDialog.Builder(context)
                        .title(getString(R.string.high_temperature_alarm) + "(℃)")
                        .content(getString(R.string.range) + "-20℃~100℃")
                        .inputType(InputType.TYPE_NUMBER_FLAG_SIGNED)
                        .inputRange(1, 3)
                        .input(null, null, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            }
                        }).autoDismiss(false).canceledOnTouchOutside(false)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Parsing fails on inputs such as "-" or "--"; the toast asks for
                                // a valid temperature and the dialog stays open.
                                try {
                                    alarmHighTemperature = Integer.valueOf(StringUtil.get(dialog.getInputEditText()));
                                } catch (Exception e) {
                                    showShortToast(R.string.enter_correct_temperature);
                                    return;
                                }
                                if (alarmHighTemperature < -20 || alarmHighTemperature > 100) {
                                    showShortToast(getString(R.string.high_temperature_range) + "-20℃~100℃");
                                    return;
                                }
                                String temperature;
                                // Every sent value is three characters long. -9..-1 become "-0"
                                // plus the digit (-5 gives "-05"), and all others go through %03d
                                // (7 gives "007", -15 gives "-15", 100 gives "100").
                                if (alarmHighTemperature < 0 && alarmHighTemperature > -10) {
                                    temperature = "-0" + (-alarmHighTemperature);
                                } else {
                                    temperature = String.format("%03d", alarmHighTemperature);
                                }
                                byte[] cmdData = CmdDataUtil.getSettingCmdData("02", "PC", ValueUtil.deviceId, 57, temperature);
                                SocketManager manager = new SocketManager(context);
                                // Request code 2 makes socketResponseListener write
                                // alarmHighTemperature into the high-temperature label.
                                manager.sendCmdData(cmdData, 2, getString(R.string.setting_high_temperature), socketResponseListener);
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                // This runs after show() so the input EditText exists. It limits the keys to a
                // minus sign and digits.
                dialog.getInputEditText().setKeyListener(DigitsKeyListener.getInstance("-0123456789"));
                break;
            // 低温报警
            case R.id.ll_low_temperature:
                dialog = new MaterialDialog.Builder(context)
                        .title(getString(R.string.low_temperature_alarm) + "(℃)")
                        .content(getString(R.string.range) + "-20℃~55℃")
                        .inputType(InputType.TYPE_NUMBER_FLAG_SIGNED)
                        .inputRange(1, 3)
                        .input(null, null, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            }
                        }).autoDismiss(false).canceledOnTouchOutside(false)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                try {
                                    alarmLowTemperature = Integer.valueOf(StringUtil.get(dialog.getInputEditText()));
                                } catch (Exception e) {
                                    showShortToast(R.string.enter_correct_temperature);
                                    return;
                                }
                                // The low-temperature range is -20 to 55 inclusive, narrower at
                                // the top than the high alarm's 100.
                                if (alarmLowTemperature < -20 || alarmLowTemperature > 55) {
                                    showShortToast(getString(R.string.low_temperature_range) + "-20℃~55℃");
                                    return;
                                }
                                String temperature;
                                // Uses the same three-character encoding as the high alarm: -3
                                // gives "-03", 0 gives "000", and 55 gives "055".
                                if (alarmLowTemperature < 0 && alarmLowTemperature > -10) {
                                    temperature = "-0" + (-alarmLowTemperature);
                                } else {
                                    temperature = String.format("%03d", alarmLowTemperature);
                                }
                                byte[] cmdData = CmdDataUtil.getSettingCmdData("02", "PC", ValueUtil.deviceId, 58, temperature);
                                SocketManager manager = new SocketManager(context);
                                // Request code 3 reaches the final else in socketResponseListener,
                                // which treats any code other than 1 and 2 as the low-temperature
                                // case.
                                manager.sendCmdData(cmdData, 3, getString(R.string.setting_low_temperature), socketResponseListener);
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                // Like the high-temperature dialog, the digit filter has to be attached after
                // show().
                dialog.getInputEditText().setKeyListener(DigitsKeyListener.getInstance("-0123456789"));
                break;
            // 设备密码
            case R.id.ll_device_pw:
                // Uses the same 32-character test as initView: a set password leads to the delete
                // screen, otherwise the add screen opens.
                if (StringUtil.length(ValueUtil.devicePassword) == 32) {
                    startActivityForResult(new Intent(this, DevicePasswordActivity.class), DELETE_PASSWORD);
                } else {
                    startActivityForResult(new Intent(this, AddDevicePwActivity.class), ADD_PASSWORD);
                }
                break;
            // 修改WiFi
            case R.id.ll_change_wifi:
                // The result of this screen is compared with DeviceConnectActivity.RESULT_SUCCESS
                // in onActivityResult, not with RESULT_OK.
                startActivityForResult(new Intent(context, WifiConfigActivity.class), CHANGE_WIFI);
                break;
            // 唤醒词设置
            case R.id.ll_awakening_word_setting:
                new MaterialDialog.Builder(context)
                        .title(R.string.awakening_word_setting)
                        .items(R.array.awakening_word)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .autoDismiss(false)
                        .itemsCallbackSingleChoice(awakeningWord, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                return false;
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // An index of -1 means nothing is checked. The toast is shown and,
                                // because autoDismiss is off, the dialog stays open.
                                if (dialog.getSelectedIndex() == -1) {
                                    showShortToast(R.string.please_choose_a_wake_up_word);
                                    return;
                                }
                                // The device uses 1-based word numbers, so the third item (index
                                // 2) is sent as 3. onHttpResponse subtracts 1 to map the stored
                                // number back.
                                byte[] cmdData = CmdDataUtil.getSettingCmdData("02", "PC", ValueUtil.deviceId, 61, new int[]{dialog.getSelectedIndex() + 1});
                                SocketManager manager = new SocketManager(context);
                                manager.sendCmdData(cmdData, 2, getString(R.string.setting_wakeup_words), new OnSocketResponseListener() {
                                    @Override
                                    public void onSocketResponse(int requestCode, String resp, Exception e) {
                                        if (e == null) {
                                            int result = -1;
                                            try {
                                                result = JSON.parseObject(resp).getInteger("result");
                                            } catch (Exception ex) {

                                            }
                                            if (result == ResultCode.SocketCode.SUCCESS) {//设置成功
                                                // Only on success are the selected index and its
                                                // item text copied into the field and the label, so
                                                // a failure keeps the previous choice.
                                                awakeningWord = dialog.getSelectedIndex();
                                                tvAwakeningWordSetting.setText(dialog.getItems().get(awakeningWord));
                                                showShortToast(R.string.set_successfully);
                                                dialog.dismiss();
                                            } else if (result == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {
                                                showShortToast(R.string.device_not_connected);
                                            } else {
                                                showShortToast(R.string.setup_failed);
                                            }
                                        } else {
                                            if (e instanceof IOException) {
                                                showShortToast(R.string.set_timeout);
                                            } else {
                                                showShortToast(R.string.setup_failed);
                                            }
                                        }
                                    }
                                });
                                // The dialog closes right after sending, before the reply arrives.
                                // The callback then reads the selection and items from the already
                                // dismissed dialog object.
                                dialog.dismiss();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            // 设备静音
            case R.id.ll_device_mute:
                // Unlike voice control and alarm, the confirmation here is asked when turning mute
                // on (status 0). Turning it off is immediate.
                if(deviceMuteStatus == 0) {// 打开设备静音弹框
                    new MaterialDialog.Builder(context)
                            .content(R.string.turn_on_device_mute)
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    changeDeviceMute();
                                }
                            }).show();
                }else {
                    changeDeviceMute();
                }
                break;
            // 设备报警
            case R.id.ll_device_alarm:
                // A confirmation is asked only when switching the device alarm off.
                if(deviceAlarmStatus == 1){
                    new MaterialDialog.Builder(context)
                            .content(R.string.make_sure_to_turn_off_device_alarms)
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    changeDeviceAlarm();
                                }
                            }).show();
                }else {
                    changeDeviceAlarm();
                }
                break;
        }
    }

    /**
     * 设置语音控制打开和关闭
     */
    private void changeVoiceControl() {
        // Sends 0 when voice control is currently on and 1 otherwise. The toast text is chosen by
        // the same test.
        byte[] cmdData = CmdDataUtil.getSettingCmdData("02", "PC", ValueUtil.deviceId, 54, new int[]{voiceControlStatus == 1 ? 0 : 1});
        String sendTip = voiceControlStatus == 1 ? getString(R.string.turning_off_voice_control) : getString(R.string.opening_voice_control);
        SocketManager manager = new SocketManager(context);
        manager.sendCmdData(cmdData, 1, sendTip, new OnSocketResponseListener() {
            @Override
            public void onSocketResponse(int requestCode, String resp, Exception e) {
                if (e == null) {
                    int result = -1;
                    try {
                        result = JSON.parseObject(resp).getInteger("result");
                    } catch (Exception ex) {

                    }
                    // The flag and the switch flip only on success. A failure or timeout leaves
                    // both as they were, so the next click sends the same value again.
                    if (result == ResultCode.SocketCode.SUCCESS) {// 设置成功
                        if (voiceControlStatus == 1) {// 关闭语音控制
                            voiceControlStatus = 0;
                        } else {// 打开语音控制
                            voiceControlStatus = 1;
                        }
                        switchVoice.setChecked(voiceControlStatus == 1);
                        showShortToast(R.string.execution_succeed);
                    } else if (result == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {// 设备未连接
                        showShortToast(R.string.device_not_connected);
                    } else {
                        showShortToast(R.string.execution_failed);
                    }
                } else {
                    if (e instanceof IOException) {
                        showShortToast(R.string.execution_timeout);
                    } else {
                        showShortToast(R.string.execution_failed);
                    }
                }
            }
        });
    }

    /**
     * 设置设备静音打开和关闭
     */
    private void changeDeviceMute() {
        // Same toggle pattern as voice control: the payload is the opposite of the current mute
        // flag.
        byte[] cmdData = CmdDataUtil.getSettingCmdData("02", "PC", ValueUtil.deviceId, 63, new int[]{deviceMuteStatus == 1 ? 0 : 1});
        String sendTip = deviceMuteStatus == 1 ? getString(R.string.turning_off_device_mute) : getString(R.string.turning_on_device_mute);
        SocketManager manager = new SocketManager(context);
        manager.sendCmdData(cmdData, 1, sendTip, new OnSocketResponseListener() {
            @Override
            public void onSocketResponse(int requestCode, String resp, Exception e) {
                if (e == null) {
                    int result = -1;
                    try {
                        result = JSON.parseObject(resp).getInteger("result");
                    } catch (Exception ex) {

                    }
                    if (result == ResultCode.SocketCode.SUCCESS) {// 设置成功
                        if (deviceMuteStatus == 1) {// 关闭设备静音
                            deviceMuteStatus = 0;
                        } else {// 打开设备静音
                            deviceMuteStatus = 1;
                        }
                        // The switch is synced from the flag after the flip, so its checked state
                        // always follows the last confirmed device state.
                        switchDeviceMute.setChecked(deviceMuteStatus == 1);
                        showShortToast(R.string.execution_succeed);
                    } else if (result == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {// 设备未连接
                        showShortToast(R.string.device_not_connected);
                    } else {
                        showShortToast(R.string.execution_failed);
                    }
                } else {
                    if (e instanceof IOException) {
                        showShortToast(R.string.execution_timeout);
                    } else {
                        showShortToast(R.string.execution_failed);
                    }
                }
            }
        });
    }

    /**
     * 设置打开和关闭设备报警
     */
    private void changeDeviceAlarm() {
        // The alarm uses its own builder, getSettingAlarmCmdData, with the fixed "000" argument.
        // The last argument is 0xff when the alarm is currently on and 0x00 when it is off.
        byte[] cmdData = CmdDataUtil.getSettingAlarmCmdData("02", "PC", ValueUtil.deviceId,"000", deviceAlarmStatus == 1 ? 0xff : 0x00);
        String sendTip = deviceAlarmStatus == 1 ? getString(R.string.device_alarm_turned_off) : getString(R.string.opening_device_alarm);
        SocketManager manager = new SocketManager(context);
        manager.sendCmdData(cmdData, 1, sendTip, new OnSocketResponseListener() {
            @Override
            public void onSocketResponse(int requestCode, String resp, Exception e) {
                if (e == null) {
                    int result = -1;
                    try {
                        result = JSON.parseObject(resp).getInteger("result");
                    } catch (Exception ex) {

                    }
                    if (result == ResultCode.SocketCode.SUCCESS) {// 设置成功
                        if (deviceAlarmStatus == 1) {// 关闭设备报警
                            deviceAlarmStatus = 0;
                        } else {// 打开设备报警
                            deviceAlarmStatus = 1;
                        }
                        // As with the other toggles, the switch is updated only after the device
                        // confirms.
                        switchDeviceAlarm.setChecked(deviceAlarmStatus == 1);
                        showShortToast(R.string.execution_succeed);
                    } else if (result == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {// 设备未连接
                        showShortToast(R.string.device_not_connected);
                    } else {
                        showShortToast(R.string.execution_failed);
                    }
                } else {
                    if (e instanceof IOException) {
                        showShortToast(R.string.execution_timeout);
                    } else {
                        showShortToast(R.string.execution_failed);
                    }
                }
            }
        });
    }

    /***
     * 设备密码、修改WiFi的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes from the password screens. After an add the row text is cleared, leaving
        // it blank; after a delete it shows "not added" again.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_PASSWORD) {
                tvPassword.setText("");
            } else if (requestCode == DELETE_PASSWORD) {
                tvPassword.setText(R.string.not_added);
            }
        } else if (resultCode == DeviceConnectActivity.RESULT_SUCCESS) {
            if (requestCode == CHANGE_WIFI) {
                new MaterialDialog.Builder(context)
                        .content(R.string.config_wifi_success)
                        .positiveText(R.string.confirm).show();
            }
        }
    }

    //Event>>>>>>>>>>>>>>>>>>>>>

    //Net<<<<<<<<<<<<<<<<<<<<<

    /**
     * 执行命令回调函数
     */
    @Override
    public void onSocketResponse(int requestCode, String resp, Exception e) {
        // Used for commands sent with the activity itself as listener, such as the device time. It
        // only maps the result to a toast and keeps no state.
        if (e == null) {
            int result = -1;
            try {
                result = JSON.parseObject(resp).getInteger("result");
            } catch (Exception ex) {

            }
            if (result == ResultCode.SocketCode.SUCCESS) {
                showShortToast(R.string.set_successfully);
            } else if (result == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {
                showShortToast(R.string.device_not_connected);
            } else {
                showShortToast(R.string.setup_failed);
            }
        } else {
            if (e instanceof IOException) {
                showShortToast(R.string.set_timeout);
            } else {
                showShortToast(R.string.setup_failed);
            }
        }
    }

    /**
     * 执行命令回调函数
     */
    OnSocketResponseListener socketResponseListener = new OnSocketResponseListener() {
        @Override
        public void onSocketResponse(int requestCode, String resp, Exception e) {
            if (e == null) {
                int result = -1;
                try {
                    result = JSON.parseObject(resp).getInteger("result");
                } catch (Exception ex) {

                }
                // On success the dialog must be non-null before any label changes. Reading the
                // voltage input works here because that dialog is dismissed only afterwards.
                if (result == ResultCode.SocketCode.SUCCESS) {
                    if (dialog != null) {
                        // 1, 2 and 3 are the request codes passed by the voltage, high-temperature
                        // and low-temperature sends. The voltage label shows the typed text, while
                        // the temperature labels show the parsed fields (an entry of "-05", for
                        // example, shows as -5℃).
                        if (requestCode == 1) {
                            tvAlarmVoltage.setText(StringUtil.get(dialog.getInputEditText()) + "V");
                        } else if (requestCode == 2) {// 高温报警
                            tvAlarmHighTemperature.setText(alarmHighTemperature + "℃");
                        } else {// 低温报警
                            tvAlarmLowTemperature.setText(alarmLowTemperature + "℃");
                        }
                        dialog.dismiss();
                    }
                    showShortToast(R.string.set_successfully);
                } else if (result == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {
                    showShortToast(R.string.device_not_connected);
                } else {
                    showShortToast(R.string.setup_failed);
                }
            } else {
                if (e instanceof IOException) {
                    showShortToast(R.string.set_timeout);
                } else {
                    showShortToast(R.string.setup_failed);
                }
            }
        }
    };

    @Override
    public void onHttpResponse(int requestCode, String result, Exception e) {
        dismissProgressDialog();
        if (e == null) {
            // Only request code 18, the settings request from onCreate, is handled. Other codes
            // just dismiss the progress dialog.
            if (requestCode == 18) {
                try {
                    // A parse error, or a null data object when data fields are read, lands in the
                    // catch and shows the data-exception toast, leaving the labels unchanged.
                    SettingRev rev = JSON.parseObject(result, SettingRev.class);
                    if (rev.getResult() == ResultCode.SUCCESS) {
                        // Empty values leave the label at its layout default rather than showing a
                        // bare unit.
                        if (!StringUtil.isEmpty(rev.getData().getHighvoltage())) {
                            tvAlarmVoltage.setText(rev.getData().getHighvoltage() + "V");
                        }
                        if (!StringUtil.isEmpty(rev.getData().getHightemperature())) {
                            tvAlarmHighTemperature.setText(rev.getData().getHightemperature() + "℃");
                        }
                        if (!StringUtil.isEmpty(rev.getData().getLowtemperature())) {
                            tvAlarmLowTemperature.setText(rev.getData().getLowtemperature() + "℃");
                        }
                        // Converts the device's 1-based word number to an index. Stored values
                        // 1..4 map to 0..3; anything else, such as 0 giving -1, leaves
                        // awakeningWord and the label untouched.
                        int awakeningword = rev.getData().getAwakeningword() - 1;
                        if (awakeningword <= 3 && awakeningword >= 0) {
                            awakeningWord = awakeningword;
                            String[] awakeningWords = getResources().getStringArray(R.array.awakening_word);
                            tvAwakeningWordSetting.setText(awakeningWords[awakeningWord]);
                        }
                        tvHardware.setText(StringUtil.get(rev.getData().getHardware()));
                        // These loaded flags become the starting point for the next toggle.
                        // Without this reply all three stay 0, so the first toggle would always
                        // try to turn the feature on.
                        voiceControlStatus = rev.getData().getVoicecontrolstatus();
                        switchVoice.setChecked(voiceControlStatus == 1);
                        deviceMuteStatus = rev.getData().getDevicemute();
                        switchDeviceMute.setChecked(deviceMuteStatus == 1);
                        deviceAlarmStatus = rev.getData().getDevicealarm();
                        switchDeviceAlarm.setChecked(deviceAlarmStatus == 1);
                    } else {
                        // Any result other than ResultCode.SUCCESS shows the numeric result code
                        // appended to the load-failed message.
                        showShortToast(getString(R.string.failed_to_load) + rev.getResult());
                    }
                } catch (Exception ex) {
                    showShortToast(R.string.data_exception);
                }



            }
        } else {
            // SocketTimeoutException is reported as a timeout; every other transport error is
            // reported as a network error.
            if (e instanceof SocketTimeoutException) {
                showShortToast(R.string.time_out);
            } else {
                showShortToast(R.string.network_error);
            }
        }
    }
    //Net>>>>>>>>>>>>>>>>>>>>>

    @Override
    public Activity getActivity() {
        // Returns this activity as its own Activity.
        return this;
    }

}
