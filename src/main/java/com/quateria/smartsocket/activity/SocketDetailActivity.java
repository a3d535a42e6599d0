/*
 * Shows and controls one smart socket: it polls the device's status over HTTP, draws it into the
 * switch, sensor and alarm views, and sends control commands through SocketManager when the user
 * taps. Each button's tag holds its last known state as the string "0" or "1". A tap sends the
 * opposite state, and only after the device reports success does onSocketResponse flip the tag,
 * redraw the views and save the tags through SQLHelper. initStatus then prefers those saved
 * records over polled values when CommonUtil.isShowLoacl accepts them. onResume starts a
 * status-poll timer and, for online devices, a repeating reminder command whose interval adapts to
 * success or failure; onPause cancels both.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gongwen.marqueen.util.OnItemClickListener;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.interfaces.OnSocketResponseListener;
import com.quateria.smartsocket.model.SocketStatus;
import com.quateria.smartsocket.rev.Result;
import com.quateria.smartsocket.rev.SocketStatusRev;
import com.quateria.smartsocket.util.CmdDataUtil;
import com.quateria.smartsocket.util.CommonUtil;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SQLHelper;
import com.quateria.smartsocket.util.SocketManager;
import com.quateria.smartsocket.util.ValueUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

/**插座详情页面
 */
public class SocketDetailActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener, OnSocketResponseListener, OnHttpResponseListener{
    /**
     * Request codes passed to SocketManager.sendCmdData and handed back as the first argument of
     * onSocketResponse, where they select which tags and views to update. The clear-power,
     * current-trend and reminder calls reuse 1 and 0x03, but they pass their own anonymous
     * listeners, so their replies are handled there and not by the SWITCH_1 or SWITCH_3 branches.
     */
    private static final int SWITCH_1_CMD_FLAG      = 0x01;
    private static final int SWITCH_2_CMD_FLAG      = 0x02;
    private static final int SWITCH_3_CMD_FLAG      = 0x03;
    private static final int SWITCH_MAIN_CMD_FLAG   = 0x04;
    private static final int DOORBELL_CMD_FLAG      = 0x05;
    private static final int CHILD_LOCK_CMD_FLAG    = 0x06;
    private static final int SWITCH_USB_CMD_FLAG    = 0x07;
    private static final int ARM_CMD_FLAG    = 0x08;
    private static final int DISARM_CMD_FLAG    = 0x09;

    /**
     * Replaced from the "deviceid" extra in initData and used for control commands, status polls
     * and message lookups; the doorbell, trend, reminder and local-record calls use
     * ValueUtil.deviceId instead.
     */
    private String deviceId = "000000000000";//插座ID
    /**
     * Status-poll task and its timer. stopTimer sets both to null, and onResume checks for a null
     * timer to decide whether initTimer must run again.
     */
    private TimerTask task;
    private Timer timer;
    private Timer remindTimer;//震动器提醒
    /**
     * Period of the reminder timer in milliseconds. It starts at 60 s and RemindTimerTask switches
     * it between 60 s and 20 s. stopTimer does not reset it, so a resumed page starts with the
     * last interval chosen.
     */
    private long remindTime = 60*1000;//震动器提醒时间间隔
    private TimerTask remindTask;//震动器提醒task
    /**
     * True while no reminder schedule should run. initTimer sets it false and stopTimer sets it
     * true; a reminder reply checks it before rescheduling, so a reply that arrives after onPause
     * cannot start a new timer.
     */
    private boolean remindIsCancel = true;//提醒任务是否已结束
    /**
     * Cleared in initData when the "isonline" extra is anything but "1"; an offline device gets no
     * reminder timer in initTimer.
     */
    private boolean isOnline = true;//插座是否在线
    /**
     * First chosen from the IMEI length in initData, then overwritten by each successful status
     * reply; initTimer reads it to pick the poll period.
     */
    private String deviceType = "";//设备类型
    /**
     * Raw "hardware" extra; passed on to SettingActivity and used in initEvent to decide whether
     * the arm/disarm control appears.
     */
    private String hardware = "";//指令版本

    /**
     * Its tag is "1" when armed and "2" when disarmed; the arm dialog reads it to highlight the
     * current mode.
     */
    private ImageView ivArmAndDisarm;
    private ImageView iv_signal;//信號
    private ImageView iv_source;//電源
    private ImageView ivSocket1;//插座类型1
    private ImageView ivSocket2;//插座类型2
    private ImageView ivSocket3;//插座类型3
    private ImageView ivSocketStatus1;//插座状态1
    private ImageView ivSocketStatus2;//插座状态2
    private ImageView ivSocketStatus3;//插座状态3
    private ImageView ivSocketStatusAll;
    private ImageView ivUsb1;
    private ImageView ivUsb2;
    private ImageView ivUsb3;
    private ImageView ivLightProgress;
    private TextView tvDeviceName;//名称
    private TextView tv_electric;
    private TextView tv_power;
    private TextView tv_temperature;//温度
    private TextView tv_Voltage;
    private RelativeLayout rlSocket;
    private RelativeLayout llSwitchUsb;
    private Switch switch1;
    private Switch switch2;
    private Switch switch3;
    private Switch switchMain;
    private Switch switchUsb;
    private SimpleMarqueeView<String> marqueeView;
    private SimpleMF<String> marqueeFactory;
    /**
     * Plays the doorbell sound loaded in initView; released in onDestroy.
     */
    private SoundPool soundPool;
    private SQLHelper sqlHelper;
    /**
     * Last successfully polled status, null until the first poll succeeds. It is passed to
     * SettingActivity and read by RemindTimerTask to choose its command argument.
     */
    private SocketStatus socketStatus;
    /**
     * The tags on these buttons hold "0" or "1" and mirror relay, child-lock and main-switch
     * state. onClick reads them to choose the value to send, and onSocketResponse flips them after
     * a success.
     */
    private ImageView btnSwitch1;
    private ImageView btnSwitch2;
    private ImageView btnSwitch3;
    private ImageView btnSwitchMain;
    private ImageView btnSwitchUsb;
    private ImageView btnChildLock;
    private TextView tvSwitch1;
    private TextView tvSwitch2;
    private TextView tvSwitch3;
    private TextView tvElectricity;
    private TextView tvCarbonEmission;
    /**
     * Shared by all five switches; it swaps the text style when the checked state changes,
     * including changes made by setChecked in initStatus and onSocketResponse.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                ((Switch)buttonView).setSwitchTextAppearance(context, R.style.s_true);
            }else{
                ((Switch)buttonView).setSwitchTextAppearance(context, R.style.s_false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run first because initData and initEvent both write to the views it
        // looks up. initData has to precede initEvent so that hardware is set before initEvent
        // decides whether to hide the arm icon.
        super.onCreate(savedInstanceState);
        setActivityName("SocketDetailActivity");
        setContentView(R.layout.activity_socket_detail, this);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Pads the status bar area using the top_view placeholder in the layout.
        mImmersionBar.statusBarView(R.id.top_view)
                .init();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {//只要从右往左或从左往右滑动就结束Activity，其它功能可以这样扩展
        onBackPressed();
    }

    @Override
    public void initView() {
        iv_signal = findView(R.id.iv_signal);
        iv_source = findView(R.id.iv_source);
        ivSocket1 = findView(R.id.ivSocket1);
        ivSocket2 = findView(R.id.ivSocket2);
        ivSocket3 = findView(R.id.ivSocket3);
        ivSocketStatus1 = findView(R.id.ivSocketStatus1);
        ivSocketStatus2 = findView(R.id.ivSocketStatus2);
        ivSocketStatus3 = findView(R.id.ivSocketStatus3);
        ivSocketStatusAll = findView(R.id.ivSocketStatusAll);
        ivLightProgress = findView(R.id.ivLightProgress);
        ivUsb1 = findView(R.id.ivUsb1);
        ivUsb2 = findView(R.id.ivUsb2);
        ivUsb3 = findView(R.id.ivUsb3);
        tvDeviceName = findView(R.id.tvDeviceName);
        tv_temperature = findView(R.id.tv_temperature);
        tv_Voltage = findView(R.id.tv_Voltage);
        tv_electric = findView(R.id.tv_electric);
        tv_power = findView(R.id.tv_power);
        // Passing this makes the status panel clickable; onClick opens the message history from
        // it.
        rlSocket = findView(R.id.rlSocket, this);
        llSwitchUsb = findView(R.id.llSwitchUsb);
        marqueeView = findView(R.id.simpleMarqueeView);

        // Allows up to 10 simultaneous streams on the system audio stream. The doorbell sample
        // loaded next is played on btnDoorBell taps.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(this, R.raw.doorbell, 1);

        switch1 = findView(R.id.switch1);
        switch2 = findView(R.id.switch2);
        switch3 = findView(R.id.switch3);
        switchMain = findView(R.id.switchMain);
        switchUsb = findView(R.id.switchUsb);

        // Every switch uses the same listener, so the checked or unchecked style stays consistent
        // across them.
        switch1.setOnCheckedChangeListener(onCheckedChangeListener);
        switch2.setOnCheckedChangeListener(onCheckedChangeListener);
        switch3.setOnCheckedChangeListener(onCheckedChangeListener);
        switchMain.setOnCheckedChangeListener(onCheckedChangeListener);
        switchUsb.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void initData() {
        // Without a "deviceid" extra, deviceId, isOnline, deviceType and hardware keep their field
        // defaults, and only sqlHelper is created.
        if(getIntent() != null && getIntent().getStringExtra("deviceid") != null) {
            deviceId = getIntent().getStringExtra("deviceid");
            tvDeviceName.setText(getIntent().getStringExtra("devicename"));
            // Any value but "1", including a missing extra, marks the device offline and shows a
            // notice. The page still opens and still polls, but initTimer then starts no reminder
            // timer.
            if(!"1".equals(getIntent().getStringExtra("isonline"))) {
                isOnline = false;
                new MaterialDialog.Builder(context)
                        .content(R.string.device_is_offline)
                        .positiveText(R.string.confirm)
                        .show();
            }
            // An IMEI of length 14, as StringUtil.getLength measures it with its true flag, means
            // "PC-WIFI"; any other length, including a missing IMEI, means "PC-GPRS". For example,
            // a 15-digit IMEI gives "PC-GPRS" and a 10 s poll period.
            if(StringUtil.getLength(getIntent().getStringExtra("imei"), true) == 14) {
                deviceType = "PC-WIFI";
            }else{
                deviceType = "PC-GPRS";
            }
            hardware = getIntent().getStringExtra("hardware");
        }

        // Created here because initStatus, onResume and every command reply read or write local
        // records through it.
        sqlHelper = new SQLHelper(context);
    }

    @Override
    public void initEvent() {
        findView(R.id.btn_setting, this);
        btnSwitch1 = findView(R.id.btnSwitch1, this);
        btnSwitch2 = findView(R.id.btnSwitch2, this);
        btnSwitch3 = findView(R.id.btnSwitch3, this);
        btnSwitchMain = findView(R.id.btnSwitchMain, this);
        btnSwitchUsb = findView(R.id.btnSwitchUsb, this);
        findView(R.id.btnDoorBell, this);
        btnChildLock = findView(R.id.btnChildLock, this);
        tvSwitch1 = findView(R.id.tvSwitch1, this);
        tvSwitch2 = findView(R.id.tvSwitch2, this);
        tvSwitch3 = findView(R.id.tvSwitch3, this);
        findView(R.id.btnClearElectricity, this);
        tvElectricity = findView(R.id.tvElectricity, this);
        tvCarbonEmission = findView(R.id.tvCarbonEmission, this);
        findView(R.id.btnViewCurrentTrend, this);
        ivArmAndDisarm = findView(R.id.ivArm, this);

        // Devices whose value from CommonUtil.getDeviceHardware is below 0x72 get no arm/disarm
        // control.
        if(CommonUtil.getDeviceHardware(hardware) < 0x72){//撤布防
            ivArmAndDisarm.setVisibility(View.GONE);
        }

        // Tapping the scrolling message line opens the same message history as tapping the status
        // panel.
        marqueeView.setOnItemClickListener(new OnItemClickListener<TextView, String>() {
            @Override
            public void onItemClickListener(TextView mView, String mData, int mPosition) {

                Intent intent = new Intent(SocketDetailActivity.this, MessageActivity.class);
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("INTENT_TITLE", StringUtil.get(tvDeviceName));
                startActivity(intent);
            }
        });

        // Every control starts as "0" (off) until the first status poll replaces these tags; the
        // arm icon starts at "2", the disarmed value.
        btnSwitch1.setTag("0");
        btnSwitch2.setTag("0");
        btnSwitch3.setTag("0");
        btnSwitchMain.setTag("0");
        btnSwitchUsb.setTag("0");
        btnChildLock.setTag("0");
        ivArmAndDisarm.setTag("2");//默認撤防
    }

    /**
     * Draws one polled status into every view and resets the tags to match, so the next tap
     * toggles from the device's reported state. It writes locally saved values into the passed
     * object before drawing. An exception thrown partway, for example from a non-numeric number
     * field, stops the redraw at that point and is caught in onHttpResponse.
     */
    private void initStatus(final SocketStatus socketStatus){

        // Signal is drawn as 0–4 bars for PC-WIFI and 0–5 bars otherwise. An empty value or an
        // out-of-range number shows the zero-bar icon, and a non-numeric value throws from
        // Integer.valueOf.
        if("PC-WIFI".equals(socketStatus.getDevicetype())) {
            //WIFI信號
            int signal = 0;
            if(!StringUtil.isEmpty(socketStatus.getWifisignal())){
                signal = Integer.valueOf(socketStatus.getWifisignal());
            }
            if (signal == 4) {
                iv_signal.setImageResource(R.mipmap.wifi_4);
            } else if (signal == 3) {
                iv_signal.setImageResource(R.mipmap.wifi_3);
            } else if (signal == 2) {
                iv_signal.setImageResource(R.mipmap.wifi_2);
            } else if (signal == 1) {
                iv_signal.setImageResource(R.mipmap.wifi_1);
            } else {
                iv_signal.setImageResource(R.mipmap.wifi_0);
            }
        }else{
            //GPRS信號
            int signal = 0;
            if(!StringUtil.isEmpty(socketStatus.getSignal())){
                signal = Integer.valueOf(socketStatus.getSignal());
            }
            if (signal == 5) {
                iv_signal.setImageResource(R.mipmap.signal_5);
            } else if (signal == 4) {
                iv_signal.setImageResource(R.mipmap.signal_4);
            } else if (signal == 3) {
                iv_signal.setImageResource(R.mipmap.signal_3);
            } else if (signal == 2) {
                iv_signal.setImageResource(R.mipmap.signal_2);
            } else if (signal == 1) {
                iv_signal.setImageResource(R.mipmap.signal_1);
            } else {
                iv_signal.setImageResource(R.mipmap.signal_0);
            }
        }

        //电流
        if(StringUtil.isEmpty(socketStatus.getCurrent())){
            // An empty reading shows the unknown string. Otherwise the value goes through
            // CommonUtil.subZeroAndDot, with 2 as the second argument for current and 0 for
            // voltage and power, and gets its unit appended.
            tv_electric.setText(R.string.unknown);
        }else{
            tv_electric.setText(CommonUtil.subZeroAndDot(socketStatus.getCurrent(), 2) + "A");
        }
        //电压
        if(StringUtil.isEmpty(socketStatus.getVoltage())){
            tv_Voltage.setText(R.string.unknown);
        }else{
            tv_Voltage.setText(CommonUtil.subZeroAndDot(socketStatus.getVoltage(), 0) + "V");
        }
        //功率
        if(StringUtil.isEmpty(socketStatus.getPowervalue())){
            tv_power.setText(R.string.unknown);
        }else{
            tv_power.setText(CommonUtil.subZeroAndDot(socketStatus.getPowervalue(), 0) + "W");
        }

        //插座名称
        if(StringUtil.isEmpty(socketStatus.getSwitchonename(), true)){
            // A name that StringUtil.isEmpty treats as empty with its true flag falls back to the
            // default label for that outlet; the same rule applies to outlets 2 and 3.
            tvSwitch1.setText(R.string.socket_1);
        }else{
            tvSwitch1.setText(socketStatus.getSwitchonename());
        }
        if(StringUtil.isEmpty(socketStatus.getSwitchtwoname(), true)){
            tvSwitch2.setText(R.string.socket_2);
        }else {
            tvSwitch2.setText(socketStatus.getSwitchtwoname());
        }
        if(StringUtil.isEmpty(socketStatus.getSwitchthreename(), true)){
            tvSwitch3.setText(R.string.socket_3);
        }else {
            tvSwitch3.setText(socketStatus.getSwitchthreename());
        }

        //USB开关
        if(StringUtil.getLength(socketStatus.getRelaystatus(), true) == 3){//不显示USB开关
            // A relay string of exactly 3 characters means no USB relay, so the USB switch row is
            // hidden; any other length shows it. For example, "1011" shows the row with USB on.
            llSwitchUsb.setVisibility(View.GONE);
        }else{
            llSwitchUsb.setVisibility(View.VISIBLE);
        }

        //RlSocket背景
        if("1".equals(socketStatus.getIsonline())){
            //是否报警
            if(sqlHelper.checkIsAlarm(socketStatus.getDeviceid())){
                // The online background depends on whether SQLHelper has an alarm recorded for
                // this device.
                rlSocket.setBackgroundResource(R.mipmap.socket_detail_alarm);
            }else {
                rlSocket.setBackgroundResource(R.mipmap.socket_detail_online);
            }
            //在线状态下允许存本地状态的插座状态不刷新
            SocketStatus localSocketStatus = sqlHelper.getSocketStatus(ValueUtil.deviceId);
            // A record saved by onSocketResponse under ValueUtil.deviceId overrides the polled
            // relay, child-lock and main-switch values when CommonUtil.isShowLoacl accepts its
            // hardware field, so the state last set from this page is what gets drawn.
            if(localSocketStatus != null && CommonUtil.isShowLoacl(localSocketStatus.getHardware())){
                socketStatus.setRelaystatus(localSocketStatus.getRelaystatus());
                socketStatus.setChildlock(localSocketStatus.getChildlock());
                socketStatus.setAllpowerswitch(localSocketStatus.getAllpowerswitch());
            }
            //儿童锁
            if("1".equals(socketStatus.getChildlock())){
                btnChildLock.setImageResource(R.mipmap.child_lock_on);
            }else {
                btnChildLock.setImageResource(R.mipmap.child_lock_off);
            }
            // An empty child-lock value becomes tag "0", so the next tap asks to turn the lock on.
            btnChildLock.setTag(StringUtil.isEmpty(socketStatus.getChildlock()) ? "0" : socketStatus.getChildlock());

            //插座状态
            if(!StringUtil.isEmpty(socketStatus.getRelaystatus()) && socketStatus.getRelaystatus().length() >= 3){//有三个插座
                // The leading space fills index 0 of the split, so relayStatus[1] to
                // relayStatus[4] hold relay characters 1 to 4. For example, "1010" gives socket 1
                // on, socket 2 off, socket 3 on and USB off. Strings shorter than 3 leave the
                // outlet views and tags untouched.
                String[] relayStatus = (" " + socketStatus.getRelaystatus()).split("");
                ivSocketStatus1.setImageResource("1".equals(relayStatus[1]) ? R.mipmap.min_socket_open : R.mipmap.min_socket_close);
                ivSocketStatus2.setImageResource("1".equals(relayStatus[2]) ? R.mipmap.min_socket_open : R.mipmap.min_socket_close);
                ivSocketStatus3.setImageResource("1".equals(relayStatus[3]) ? R.mipmap.min_socket_open : R.mipmap.min_socket_close);
                // USB is the fourth character and is read only when present; with exactly 3
                // characters the USB icons, switch and tag keep their previous values.
                if(socketStatus.getRelaystatus().length() >= 4) {//USB
                    if ("1".equals(relayStatus[4])) {
                        ivUsb1.setImageResource(R.mipmap.usb_detail_on);
                        ivUsb2.setImageResource(R.mipmap.usb_detail_on);
                        ivUsb3.setImageResource(R.mipmap.usb_detail_on);
                    } else {
                        ivUsb1.setImageResource(R.mipmap.usb_detail_off);
                        ivUsb2.setImageResource(R.mipmap.usb_detail_off);
                        ivUsb3.setImageResource(R.mipmap.usb_detail_off);
                    }
                    switchUsb.setChecked("1".equals(relayStatus[4]) ? true : false);
                    btnSwitchUsb.setTag(relayStatus[4]);
                }
                // Tags take the raw characters, so the next tap in onClick sends the inverse of
                // what was just drawn.
                switch1.setChecked("1".equals(relayStatus[1]) ? true : false);
                switch2.setChecked("1".equals(relayStatus[2]) ? true : false);
                switch3.setChecked("1".equals(relayStatus[3]) ? true : false);
                btnSwitch1.setTag(relayStatus[1]);
                btnSwitch2.setTag(relayStatus[2]);
                btnSwitch3.setTag(relayStatus[3]);
            }
            // Only "1" counts as on for the main switch; the tag falls back to "0" when the value
            // is empty.
            if("1".equals(socketStatus.getAllpowerswitch())){
                ivSocketStatusAll.setImageResource(R.mipmap.max_socket_open);
                switchMain.setChecked(true);
            }else{
                ivSocketStatusAll.setImageResource(R.mipmap.max_socket_close);
                switchMain.setChecked(false);
            }
            btnSwitchMain.setTag(StringUtil.isEmpty(socketStatus.getAllpowerswitch()) ? "0" : socketStatus.getAllpowerswitch());
            //插座是否有插上插头,1有，0没有
            if(!StringUtil.isEmpty(socketStatus.getPlugstatus()) && socketStatus.getPlugstatus().length() == 3){
                String[] plugStatus = (" " + socketStatus.getPlugstatus()).split("");
                ivSocket1.setImageResource("1".equals(plugStatus[1]) ? R.mipmap.socket_used : R.mipmap.socket_unuse);
                ivSocket2.setImageResource("1".equals(plugStatus[2]) ? R.mipmap.socket_used : R.mipmap.socket_unuse);
                ivSocket3.setImageResource("1".equals(plugStatus[3]) ? R.mipmap.socket_used : R.mipmap.socket_unuse);
            }
            //光亮强度
            if("1".equals(socketStatus.getLightintensity())){
                ivLightProgress.setImageResource(R.mipmap.light_progress_4);
            }else if("2".equals(socketStatus.getLightintensity())){
                ivLightProgress.setImageResource(R.mipmap.light_progress_3);
            }else if("3".equals(socketStatus.getLightintensity())){
                ivLightProgress.setImageResource(R.mipmap.light_progress_2);
            }else {
                ivLightProgress.setImageResource(R.mipmap.light_progress_1);
            }


        }else{
            // An offline device is drawn with everything off and no plugs, and every outlet, USB,
            // main and child-lock tag is reset to "0", so a tap would request "on".
            rlSocket.setBackgroundResource(R.mipmap.socket_detail_offline);
            btnChildLock.setImageResource(R.mipmap.child_lock_off);
            btnChildLock.setTag("0");
            //插座状态
            ivSocketStatus1.setImageResource(R.mipmap.min_socket_close);
            ivSocketStatus2.setImageResource(R.mipmap.min_socket_close);
            ivSocketStatus3.setImageResource(R.mipmap.min_socket_close);
            switch1.setChecked(false);
            switch2.setChecked(false);
            switch3.setChecked(false);
            switchUsb.setChecked(false);
            btnSwitch1.setTag("0");
            btnSwitch2.setTag("0");
            btnSwitch3.setTag("0");
            btnSwitchUsb.setTag("0");
            ivSocketStatusAll.setImageResource(R.mipmap.max_socket_close);
            switchMain.setChecked(false);
            ivUsb1.setImageResource(R.mipmap.usb_detail_off);
            ivUsb2.setImageResource(R.mipmap.usb_detail_off);
            ivUsb3.setImageResource(R.mipmap.usb_detail_off);
            btnSwitchMain.setTag("0");
            //插座是否有插上插头
            ivSocket1.setImageResource(R.mipmap.socket_unuse);
            ivSocket2.setImageResource(R.mipmap.socket_unuse);
            ivSocket3.setImageResource(R.mipmap.socket_unuse);
            //光亮强度
            ivLightProgress.setImageResource(R.mipmap.light_progress_1);
        }

        //插座用电量
        SocketStatus powerCostSocketStatus = sqlHelper.getSocketStatus("electricity"+ValueUtil.deviceId);
        // After a successful clear, onClick stores a record under "electricity" plus the id. While
        // CommonUtil.isShowLoacl accepts that record's hardware field, the polled monthly figure
        // is replaced by "0.00".
        if(powerCostSocketStatus != null && CommonUtil.isShowLoacl(powerCostSocketStatus.getHardware())){//显示本地的
            socketStatus.setMonthlypower("0.00");
        }

        // Carbon emission is monthly power times 0.785; for example, "10" gives 7.85 before
        // subZeroAndDot formats it with 2 as its second argument. An empty value leaves both texts
        // as they were.
        if(!StringUtil.isEmpty(socketStatus.getMonthlypower())){
            tvElectricity.setText(CommonUtil.subZeroAndDot(socketStatus.getMonthlypower(), 2));
            tvCarbonEmission.setText(CommonUtil.subZeroAndDot((Float.valueOf(socketStatus.getMonthlypower()) * 0.785) + "", 2));
        }

        //布防状态
        SocketStatus armAndDisArmSocketStatus = sqlHelper.getSocketStatus("armanddisarm"+ValueUtil.deviceId);
        // A saved arm record keeps its state, "1" or "2", in the relaystatus field, and it is
        // parsed back to an int here.
        if(armAndDisArmSocketStatus != null && CommonUtil.isShowLoacl(armAndDisArmSocketStatus.getHardware())){//显示本地的
            socketStatus.setArmanddisarmstatus(Integer.valueOf(armAndDisArmSocketStatus.getRelaystatus()));
        }

        // Only 1 counts as armed; any other value shows the disarmed icon. The tag receives the
        // number as a string, which the arm dialog compares with "1".
        if(socketStatus.getArmanddisarmstatus()==1){
            ivArmAndDisarm.setImageResource(R.mipmap.arm);
        }else {
            ivArmAndDisarm.setImageResource(R.mipmap.disarm);
        }
        ivArmAndDisarm.setTag(socketStatus.getArmanddisarmstatus()+"");

        //温度
        if(StringUtil.isEmpty(socketStatus.getTemperature()) || socketStatus.getTemperature().equals("254.0")){
            // A missing temperature, or the exact string "254.0", shows unknown. Otherwise every
            // "+" is removed before formatting and the ℃ sign is appended.
            tv_temperature.setText(R.string.unknown);
        }else{
            tv_temperature.setText(CommonUtil.subZeroAndDot(socketStatus.getTemperature().replace("+", ""), 0)+"℃");
        }

        //是否有外部电源
        if("1".equals(socketStatus.getExternalpower())){
            // Only "1" shows the external-power icon; an empty or other value shows the no-power
            // icon.
            iv_source.setImageResource(R.mipmap.power);
        }else {
            iv_source.setImageResource(R.mipmap.power_no);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_setting:
                // "socket_status" is added only after a poll has succeeded; before that,
                // SettingActivity gets only the type and hardware.
                Intent intent = new Intent(this, SettingActivity.class);
                if(socketStatus != null){
                    intent.putExtra("socket_status", socketStatus);
                }
                intent.putExtra("device_type", deviceType);
                intent.putExtra("hardware", hardware);
                startActivity(intent);
                break;
            case R.id.btnChildLock:
                // Both the prompt wording and the value sent come from the tag: with tag "1" the
                // prompt offers to close the lock and confirming sends 0; otherwise it offers to
                // open it and sends 1.
                String childLockTip = "1".equals(btnChildLock.getTag()) ? getString(R.string.close_child_lock) : getString(R.string.open_child_lock);
                new MaterialDialog.Builder(context)
                        .content(childLockTip)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The setting command carries a single value, 0 to turn the lock
                                // off or 1 to turn it on, read from the tag when the user
                                // confirms.
                                byte[] cmd = CmdDataUtil.getSettingCmdData("02", "PC", deviceId, 0x2f
                                        , new int[]{"1".equals(btnChildLock.getTag())?0:1});
                                new SocketManager(context).sendCmdData(cmd, CHILD_LOCK_CMD_FLAG, getString(R.string.executing), SocketDetailActivity.this);
                            }
                        })
                        .show();
                break;
            case R.id.btnSwitch1:
                // Outlets are addressed as 1–3, the main switch as 0 and USB as 4. Each request
                // code brings the reply back to the matching branch of onSocketResponse.
                byte[] controlCmdData = CmdDataUtil.getControlCmdData("03", "PC", deviceId, 1, "1".equals(btnSwitch1.getTag())?0:1);
                new SocketManager(context).sendCmdData(controlCmdData, SWITCH_1_CMD_FLAG, getString(R.string.executing), this);
                break;
            case R.id.btnSwitch2:
                controlCmdData = CmdDataUtil.getControlCmdData("03", "PC", deviceId, 2, "1".equals(btnSwitch2.getTag())?0:1);
                new SocketManager(context).sendCmdData(controlCmdData, SWITCH_2_CMD_FLAG, getString(R.string.executing), this);
                break;
            case R.id.btnSwitch3:
                controlCmdData = CmdDataUtil.getControlCmdData("03", "PC", deviceId, 3, "1".equals(btnSwitch3.getTag())?0:1);
                new SocketManager(context).sendCmdData(controlCmdData, SWITCH_3_CMD_FLAG, getString(R.string.executing), this);
                break;
            case R.id.btnSwitchMain:
                controlCmdData = CmdDataUtil.getControlCmdData("03", "PC", deviceId, 0, "1".equals(btnSwitchMain.getTag())?0:1);
                new SocketManager(context).sendCmdData(controlCmdData, SWITCH_MAIN_CMD_FLAG, getString(R.string.executing), this);
                break;
            case R.id.btnSwitchUsb:
                controlCmdData = CmdDataUtil.getControlCmdData("03", "PC", deviceId, 4, "1".equals(btnSwitchUsb.getTag())?0:1);
                new SocketManager(context).sendCmdData(controlCmdData, SWITCH_USB_CMD_FLAG, getString(R.string.executing), this);
                break;
            case R.id.btnDoorBell:
                // Plays the loaded sound ID 1 once, at full volume on both channels and at normal
                // rate, then sends the doorbell command; the sound plays whether or not the
                // command succeeds.
                soundPool.play(1, 1, 1, 0, 0, 1);
                byte[] cmdData = CmdDataUtil.getControlDoorbellCmdData("PC", ValueUtil.deviceId, 0x03);
                new SocketManager(context).sendCmdData(cmdData, DOORBELL_CMD_FLAG, getString(R.string.executing), this);
                break;
            case R.id.tvSwitch1:
                changeSwitchName(1, tvSwitch1);
                break;
            case R.id.tvSwitch2:
                changeSwitchName(2, tvSwitch2);
                break;
            case R.id.tvSwitch3:
                changeSwitchName(3, tvSwitch3);
                break;
            case R.id.btnClearElectricity:
                // Asks for confirmation before sending the clear-power command; cancelling sends
                // nothing.
                new MaterialDialog.Builder(context)
                        .content(R.string.clear_power_consumption)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                byte[] cmdData = CmdDataUtil.getControlDoorbellCmdData("PC", ValueUtil.deviceId, 4);
                                // This reply is handled by its own listener, so request code 1
                                // does not collide with the SWITCH_1 branch of onSocketResponse.
                                new SocketManager(context).sendCmdData(cmdData, 1, getString(R.string.clearing_power_consumption), new OnSocketResponseListener() {
                                    @Override
                                    public void onSocketResponse(int reqeust, String json, Exception e) {
                                        if(e == null) {
                                            // The code stays -1 when the reply cannot be parsed or
                                            // has no "result", and then falls through to the
                                            // failure toast.
                                            int code = -1;
                                            try {
                                                JSONObject jsonObject = JSON.parseObject(json);
                                                code = jsonObject.getInteger("result");
                                            } catch (Exception ex) {
                                            }
                                            if (code == ResultCode.SocketCode.SUCCESS) {
                                                tvElectricity.setText("0");
                                                tvCarbonEmission.setText("0");
                                                // Saved so that initStatus can find a record under
                                                // "electricity" plus the id and show 0.00 instead of
                                                // the polled monthly figure.
                                                SocketStatus socketStatus = new SocketStatus();
                                                socketStatus.setDeviceid("electricity"+ValueUtil.deviceId);
                                                socketStatus.setRelaystatus("");
                                                socketStatus.setChildlock("");
                                                socketStatus.setAllpowerswitch("");
                                                sqlHelper.insertStatus(socketStatus);
                                                showShortToast(R.string.empty_successfully);
                                            } else if (code == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {
                                                showShortToast(R.string.device_not_connected);
                                            } else {
                                                showShortToast(R.string.empty_failed);
                                            }
                                        }else{
                                            // Any IOException, a socket timeout included, shows
                                            // the timeout message; every other exception shows the
                                            // generic failure.
                                            if(e instanceof IOException) {
                                                showShortToast(R.string.empty_timeout);
                                            } else {
                                                showShortToast(R.string.empty_failed);
                                            }
                                        }
                                    }
                                });
                            }
                        })
                        .show();

                break;
            case R.id.btnViewCurrentTrend:
                // Requests the current-trend data; the reply is decoded right here instead of in
                // onSocketResponse.
                byte[] settingCmdData = CmdDataUtil.getSettingCmdData("02", "PC", ValueUtil.deviceId, 0x3b
                        , new int[]{0x01});
                new SocketManager(context).sendCmdData(settingCmdData, 0x03, getString(R.string.getting_current_trend), false, new OnSocketResponseListener() {
                    @Override
                    public void onSocketResponse(int reqeust, String json, Exception e) {
                        if(e == null) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(json);
                                int result = jsonObject.getInteger("result");
                                byte[] data = jsonObject.getBytes("data");

                                if(result == ResultCode.SocketCode.SUCCESS){
                                    // The data is split into a 96-byte first block and a 120-byte
                                    // block covering bytes 96 to 215. copyOf and copyOfRange pad
                                    // with zeros when the data is shorter, while data under 96
                                    // bytes, or missing, throws into the data_exception catch.
                                    byte[] dayData = Arrays.copyOf(data, 96);
                                    byte[] minData = Arrays.copyOfRange(data, 96, 216);

                                    List<Float> oneDay = new ArrayList<>();
                                    // Each pair of bytes is a whole part followed by a hundredths
                                    // part, so bytes 3 and 25 give 3.25. The first block yields 48
                                    // values and the second 60.
                                    for (int i = 0; i < dayData.length/2; i++) {
                                        float integer = Float.valueOf(dayData[i*2]);
                                        float decimal = Float.valueOf(dayData[i*2+1]);
                                        oneDay.add((float) (integer+decimal*0.01));
                                    }
                                    List<Float> tenMinute = new ArrayList<>();
                                    for (int i = 0; i < minData.length/2; i++) {
                                        float integer = Float.valueOf(minData[i*2]);
                                        float decimal = Float.valueOf(minData[i*2+1]);
                                        tenMinute.add((float) (integer+decimal*0.01));
                                    }

                                    // Both lists are ArrayLists, which are Serializable, so the
                                    // casts let them travel as intent extras to
                                    // ViewCurrentTrendActivity.
                                    Intent intent = new Intent(SocketDetailActivity.this, ViewCurrentTrendActivity.class);
                                    intent.putExtra("one_day", (Serializable) oneDay);
                                    intent.putExtra("ten_minute", (Serializable) tenMinute);
                                    startActivity(intent);
                                }else if (result == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {
                                    showShortToast(R.string.device_not_connected);
                                } else {
                                    showShortToast(R.string.execution_failed);
                                }
                            }catch (Exception ex){
                                showShortToast(R.string.data_exception);
                            }
                        }else{
                            // An IOException shows the timeout text; any other error shows
                            // execution_failed.
                            if(e instanceof IOException) {
                                showShortToast(R.string.execution_timeout);
                            } else {
                                showShortToast(R.string.execution_failed);
                            }
                        }
                    }
                });
                break;
            case R.id.rlSocket:
                // Opens the message history for this device, titled with the name shown on the
                // page.
                Intent intentSee = new Intent(this, MessageActivity.class);
                intentSee.putExtra("deviceid", deviceId);
                intentSee.putExtra("INTENT_TITLE", StringUtil.get(tvDeviceName));
                startActivity(intentSee);
                break;
            case R.id.tvElectricity:
                // The toast shows the full text of the view, which may be narrower on screen.
                showShortToast(String.format(getString(R.string.power_consumption),StringUtil.get(tvElectricity)));
                break;
            case R.id.tvCarbonEmission:
                showShortToast(String.format(getString(R.string.carbon_emission_show),StringUtil.get(tvCarbonEmission)));
                break;
            case R.id.ivArm:

                // The dialog uses a custom layout with separate arm and disarm rows; each row
                // sends its command and the dialog stays open.
                final MaterialDialog dialog = new MaterialDialog.Builder(context)
                        .customView(R.layout.dialog_arm_disarm, false)
                        .show();
                // The transparent window background lets the custom layout's own background show
                // without the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                WindowManager.LayoutParams params =  dialog.getWindow().getAttributes();
                // The width is a third of the screen width, truncated: a 1080-pixel-wide display
                // gives 356 pixels (356.4 cut down).
                params.width = (int) (size.x *0.33);
                dialog.getWindow().setAttributes(params);

                LinearLayout lldisarm = dialog.getCustomView().findViewById(R.id.ll_disarm);
                LinearLayout llarm = dialog.getCustomView().findViewById(R.id.ll_arm);
                // These four views are kept in fields so onSocketResponse can re-highlight the
                // open dialog when an arm or disarm command succeeds.
                ivArm = dialog.getCustomView().findViewById(R.id.iv_arm);
                ivDisarm = dialog.getCustomView().findViewById(R.id.iv_disarm);
                tvArm = dialog.getCustomView().findViewById(R.id.tv_arm);
                tvDisarm = dialog.getCustomView().findViewById(R.id.tv_disarm);

                lldisarm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Value 2 requests disarm and 1 requests arm, the same values the arm tag
                        // uses.
                        byte[] controlCmdData = CmdDataUtil.getArmAndDisArmCmdData("PC", deviceId, 2);
                        new SocketManager(context).sendCmdData(controlCmdData, DISARM_CMD_FLAG, getString(R.string.executing), SocketDetailActivity.this);
                    }
                });

                llarm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        byte[] controlCmdData = CmdDataUtil.getArmAndDisArmCmdData("PC", deviceId, 1);
                        new SocketManager(context).sendCmdData(controlCmdData, ARM_CMD_FLAG, getString(R.string.executing), SocketDetailActivity.this);

                    }
                });
                // Only the current mode is highlighted; the other row keeps the look defined by
                // its layout.
                if("1".equals(ivArmAndDisarm.getTag())){
                    ivArm.setImageResource(R.mipmap.arm_p);
                    tvArm.setTextColor(ContextCompat.getColor(context, R.color.switch_color));
                }else {
                    ivDisarm.setImageResource(R.mipmap.disarm_p);
                    tvDisarm.setTextColor(ContextCompat.getColor(context, R.color.switch_color));
                }

                break;
        }
    }

    /**
     * Views of the most recently opened arm/disarm dialog, null until it is first opened;
     * onSocketResponse checks for null before restyling them.
     */
    private ImageView ivArm;
    private ImageView ivDisarm;
    private TextView tvArm;
    private TextView tvDisarm;

    /**
     * Opens an input dialog filled with the current label and sends the new name for outlet idx
     * over HTTP. Because autoDismiss is off, the dialog stays open on failure and closes only
     * after a success or a cancel. The label on the page changes only after the server returns
     * ResultCode.SUCCESS.
     */
    private void changeSwitchName(final int idx, final TextView textView){
        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .title(String.format(getString(R.string.modify_socket_name), idx))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .inputRange(1, 20)
                .input(getString(R.string.input_socket_name), StringUtil.get(textView), new MaterialDialog.InputCallback() {
                    // Left empty because input() requires a callback; the text is read from the
                    // edit box when the user confirms.
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                    }
                })
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        // The progress dialog covers the request and is dismissed first thing in
                        // the response, whatever the outcome.
                        showProgressDialog(R.string.modifying_socket_name);
                        HttpRequest.changeSwitchName(ValueUtil.deviceId, idx, StringUtil.get(dialog.getInputEditText()), new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String result, Exception e) {
                                dismissProgressDialog();
                                if(e == null) {
                                    // Replies carrying any other request code are ignored, leaving
                                    // the dialog open.
                                    if (requestCode == ValueUtil.CHANGE_SWITCH_NAME_CODE) {
                                        try {
                                            Result switchNameResult = JSON.parseObject(result, Result.class);

                                            if (switchNameResult.getResult() == ResultCode.SUCCESS) {
                                                textView.setText(StringUtil.get(dialog.getInputEditText()));
                                                dialog.dismiss();
                                                showShortToast(R.string.successfully_modified);
                                            } else {
                                                // The numeric result code is appended to the failure
                                                // message.
                                                showShortToast(getString(R.string.fail_to_edit) + switchNameResult.getResult());
                                            }
                                        } catch (Exception ex) {
                                            showShortToast(R.string.data_exception);
                                        }
                                    }
                                }else{
                                    // Only SocketTimeoutException shows the timeout text; other
                                    // network exceptions show network_error.
                                    if(e instanceof SocketTimeoutException) {
                                        showShortToast(R.string.time_out);
                                    }else{
                                        showShortToast(R.string.network_error);
                                    }
                                }
                            }
                        });
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show()
                ;
        // Select-all runs 100 ms after show(), so the pre-filled name ends up selected and typing
        // replaces it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                materialDialog.getInputEditText().selectAll();
            }
        }, 100);
    }

    @Override
    public void onSocketResponse(int reqeust, String json, Exception e) {
        if(e == null) {
            // The code stays -1 when the reply cannot be parsed, which leads to the generic
            // failure toast.
            int code = -1;
            try {
                JSONObject jsonObject = JSON.parseObject(json);
                code = jsonObject.getInteger("result");
            }catch (Exception ex){
            }
            if(code == ResultCode.SocketCode.SUCCESS){
                switch (reqeust) {
                    case SWITCH_1_CMD_FLAG:
                        // The tag is flipped, not read from the reply; this works because onClick
                        // sent the inverse of the old tag.
                        btnSwitch1.setTag("1".equals(btnSwitch1.getTag())?"0":"1");
                        if("1".equals(btnSwitch1.getTag())){
                            ivSocketStatus1.setImageResource(R.mipmap.min_socket_open);
                            switch1.setChecked(true);
                        }else {
                            ivSocketStatus1.setImageResource(R.mipmap.min_socket_close);
                            switch1.setChecked(false);
                        }
                        break;
                    case SWITCH_2_CMD_FLAG:
                        btnSwitch2.setTag("1".equals(btnSwitch2.getTag())?"0":"1");
                        if("1".equals(btnSwitch2.getTag())){
                            ivSocketStatus2.setImageResource(R.mipmap.min_socket_open);
                            switch2.setChecked(true);
                        }else {
                            ivSocketStatus2.setImageResource(R.mipmap.min_socket_close);
                            switch2.setChecked(false);
                        }
                        break;
                    case SWITCH_3_CMD_FLAG:
                        btnSwitch3.setTag("1".equals(btnSwitch3.getTag())?"0":"1");
                        if("1".equals(btnSwitch3.getTag())){
                            ivSocketStatus3.setImageResource(R.mipmap.min_socket_open);
                            switch3.setChecked(true);
                        }else {
                            ivSocketStatus3.setImageResource(R.mipmap.min_socket_close);
                            switch3.setChecked(false);
                        }
                        break;
                    case SWITCH_MAIN_CMD_FLAG:
                        // The main switch drives every outlet and USB. Its new tag is copied to
                        // all four tags so that later taps and the saved relay string agree with
                        // it.
                        btnSwitchMain.setTag("1".equals(btnSwitchMain.getTag())?"0":"1");
                        if("1".equals(btnSwitchMain.getTag())){
                            ivSocketStatusAll.setImageResource(R.mipmap.max_socket_open);
                            switchMain.setChecked(true);
                            ivUsb1.setImageResource(R.mipmap.usb_detail_on);
                            ivUsb2.setImageResource(R.mipmap.usb_detail_on);
                            ivUsb3.setImageResource(R.mipmap.usb_detail_on);
                            ivSocketStatus1.setImageResource(R.mipmap.min_socket_open);
                            ivSocketStatus2.setImageResource(R.mipmap.min_socket_open);
                            ivSocketStatus3.setImageResource(R.mipmap.min_socket_open);
                            switch1.setChecked(true);
                            switch2.setChecked(true);
                            switch3.setChecked(true);
                            switchUsb.setChecked(true);
                        }else {
                            ivSocketStatusAll.setImageResource(R.mipmap.max_socket_close);
                            switchMain.setChecked(false);
                            ivUsb1.setImageResource(R.mipmap.usb_detail_off);
                            ivUsb2.setImageResource(R.mipmap.usb_detail_off);
                            ivUsb3.setImageResource(R.mipmap.usb_detail_off);
                            ivSocketStatus1.setImageResource(R.mipmap.min_socket_close);
                            ivSocketStatus2.setImageResource(R.mipmap.min_socket_close);
                            ivSocketStatus3.setImageResource(R.mipmap.min_socket_close);
                            switch1.setChecked(false);
                            switch2.setChecked(false);
                            switch3.setChecked(false);
                            switchUsb.setChecked(false);
                        }
                        btnSwitch1.setTag(btnSwitchMain.getTag());
                        btnSwitch2.setTag(btnSwitchMain.getTag());
                        btnSwitch3.setTag(btnSwitchMain.getTag());
                        btnSwitchUsb.setTag(btnSwitchMain.getTag());
                        break;
                    case CHILD_LOCK_CMD_FLAG:
                        // Turning the lock on also marks the main switch, every outlet and USB as
                        // off; turning it off leaves them as they were.
                        btnChildLock.setTag("1".equals(btnChildLock.getTag())?"0":"1");
                        btnChildLock.setImageResource("1".equals(btnChildLock.getTag()) ? R.mipmap.child_lock_on : R.mipmap.child_lock_off);
                        if("1".equals(btnChildLock.getTag())){//儿童锁打开，关闭所有
                            ivSocketStatusAll.setImageResource(R.mipmap.max_socket_close);
                            switchMain.setChecked(false);
                            ivUsb1.setImageResource(R.mipmap.usb_detail_off);
                            ivUsb2.setImageResource(R.mipmap.usb_detail_off);
                            ivUsb3.setImageResource(R.mipmap.usb_detail_off);
                            ivSocketStatus1.setImageResource(R.mipmap.min_socket_close);
                            ivSocketStatus2.setImageResource(R.mipmap.min_socket_close);
                            ivSocketStatus3.setImageResource(R.mipmap.min_socket_close);
                            switch1.setChecked(false);
                            switch2.setChecked(false);
                            switch3.setChecked(false);
                            switchUsb.setChecked(false);
                            btnSwitchMain.setTag("0");
                            btnSwitch1.setTag("0");
                            btnSwitch2.setTag("0");
                            btnSwitch3.setTag("0");
                            btnSwitchUsb.setTag("0");
                        }
                        break;
                    case SWITCH_USB_CMD_FLAG:
                        btnSwitchUsb.setTag("1".equals(btnSwitchUsb.getTag())?"0":"1");
                        if("1".equals(btnSwitchUsb.getTag())){
                            ivUsb1.setImageResource(R.mipmap.usb_detail_on);
                            ivUsb2.setImageResource(R.mipmap.usb_detail_on);
                            ivUsb3.setImageResource(R.mipmap.usb_detail_on);
                            switchUsb.setChecked(true);
                        }else {
                            ivUsb1.setImageResource(R.mipmap.usb_detail_off);
                            ivUsb2.setImageResource(R.mipmap.usb_detail_off);
                            ivUsb3.setImageResource(R.mipmap.usb_detail_off);
                            switchUsb.setChecked(false);
                        }
                        break;
                    case ARM_CMD_FLAG:
                        // Arm and disarm set fixed tags rather than flipping, and restyle the
                        // dialog views when a dialog has been opened.
                        ivArmAndDisarm.setTag("1");
                        ivArmAndDisarm.setImageResource(R.mipmap.arm);
                        if(ivArm != null) {
                            ivArm.setImageResource(R.mipmap.arm_p);
                            tvArm.setTextColor(ContextCompat.getColor(context, R.color.switch_color));
                            ivDisarm.setImageResource(R.mipmap.disarm);
                            tvDisarm.setTextColor(ContextCompat.getColor(context, R.color.btn_color));
                        }
                        break;
                    case DISARM_CMD_FLAG:
                        ivArmAndDisarm.setTag("2");
                        ivArmAndDisarm.setImageResource(R.mipmap.disarm);
                        if(ivArm != null) {
                            ivArm.setImageResource(R.mipmap.arm);
                            tvArm.setTextColor(ContextCompat.getColor(context, R.color.btn_color));
                            ivDisarm.setImageResource(R.mipmap.disarm_p);
                            tvDisarm.setTextColor(ContextCompat.getColor(context, R.color.switch_color));
                        }
                        break;
                    default:
                        break;
                }

                //本地存储状态
                SocketStatus localSocketStatus = new SocketStatus();
                // Arm state is saved under "armanddisarm" plus the id, with the state in
                // relaystatus. Every other command, the doorbell included, saves the outlet and
                // USB tags as one string together with the child lock and main switch.
                if(reqeust == DISARM_CMD_FLAG) {
                    localSocketStatus.setDeviceid("armanddisarm" + ValueUtil.deviceId);
                    localSocketStatus.setRelaystatus("2");
                }else if(reqeust == ARM_CMD_FLAG){
                    localSocketStatus.setDeviceid("armanddisarm" + ValueUtil.deviceId);
                    localSocketStatus.setRelaystatus("1");
                }else {
                    localSocketStatus.setDeviceid(ValueUtil.deviceId);
                    // The characters go in the order outlet 1, 2, 3 and then USB, for example
                    // "1101", which is the order initStatus reads them back.
                    localSocketStatus.setRelaystatus(btnSwitch1.getTag().toString() + btnSwitch2.getTag().toString() + btnSwitch3.getTag().toString() + btnSwitchUsb.getTag().toString());
                    localSocketStatus.setChildlock(btnChildLock.getTag().toString());
                    localSocketStatus.setAllpowerswitch(btnSwitchMain.getTag().toString());
                }
                sqlHelper.insertStatus(localSocketStatus);

                // The success toast follows the local save for every request code, the doorbell
                // and the default branch included.
                showShortToast(R.string.execution_succeed);
            }else if (code == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {
                showShortToast(R.string.device_not_connected);
            } else {
                showShortToast(R.string.execution_failed);
            }
        }else{
            // An IOException shows the timeout text; any other exception shows the generic
            // failure.
            if(e instanceof IOException) {
                showShortToast(R.string.execution_timeout);
            } else {
                showShortToast(R.string.execution_failed);
            }
        }
    }
    /**
     * Polls the status right away and then every 5 s for PC-WIFI or every 10 s otherwise; the
     * replies arrive in onHttpResponse. Online devices also get the reminder timer, which fires
     * right away and then every remindTime.
     */
    private void initTimer() {
        task = new TimerTask() {
            public void run() {
                HttpRequest.getDeviceDetailStatus(deviceId, SocketDetailActivity.this);
            }
        };

        timer = new Timer();
        if("PC-WIFI".equals(deviceType)) {
            timer.schedule(task, Calendar.getInstance().getTime(), 5 * 1000);
        }else{
            timer.schedule(task, Calendar.getInstance().getTime(), 10 * 1000);
        }

        // isOnline comes only from the start intent, so a device that comes online while the page
        // is open gets reminders only if it was online at start.
        if(isOnline) {//只有在线插座有震动器提醒
            remindIsCancel = false;
            remindTask = new RemindTimerTask();
            remindTimer = new Timer();
            remindTimer.schedule(remindTask,Calendar.getInstance().getTime(), remindTime);
        }
    }

    /**
     * Cancels both timers and both tasks and sets them to null; onResume relies on the null timer
     * to restart. Setting remindIsCancel stops a reminder reply already in flight from
     * rescheduling.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (remindTimer != null) {
            remindTimer.cancel();
            remindTimer = null;
        }
        if (remindTask != null) {
            remindTask.cancel();
            remindTask = null;
        }

        remindIsCancel = true;
    }

    @Override
    protected void onResume() {
        // The loading dialog stays up until a poll reply reaches onHttpResponse, which dismisses
        // it on every reply.
        showProgressDialog(R.string.loading);

        // stopTimer in onPause sets the timer to null, so each resume starts polling afresh and a
        // repeated onResume does not add a second timer.
        if (timer == null) {
            initTimer();
        }

        // A new factory is built on each resume so that messages stored while the page was away
        // appear.
        marqueeFactory = new SimpleMF<String>(this);
        // Stored messages scroll in red. With none, a fixed prompt is shown without scrolling and
        // in the normal message colour.
        if(sqlHelper.getCountByDeviceid(deviceId) > 0) {
            List<String> list = sqlHelper.getMessageList(deviceId);
            marqueeFactory.setData(list);
            marqueeView.setMarqueeFactory(marqueeFactory);

            //通知栏字颜色
            marqueeView.setTextColor(Color.RED);
            //开始滚动
            marqueeView.startFlipping();
        }else{
            marqueeFactory.setData(Arrays.asList(getString(R.string.view_message_history)));
            marqueeView.setMarqueeFactory(marqueeFactory);

            marqueeView.setTextColor(getResources().getColor(R.color.text_message));
            // onStart runs before onResume, so this stop wins over the start in onStart when only
            // the prompt is shown.
            marqueeView.stopFlipping();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Polling and reminders stop whenever the page leaves the foreground and restart in
        // onResume.
        stopTimer();
        marqueeView.stopFlipping();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes scrolling when the page becomes visible again; onResume may stop it once more
        // when there are no messages.
        marqueeView.startFlipping();
    }

    @Override
    public void onStop() {
        super.onStop();
        marqueeView.stopFlipping();
    }

    @Override
    protected void onDestroy() {
        // Frees the loaded doorbell sound; any tap after this point would hit a released pool.
        soundPool.release();

        super.onDestroy();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        dismissProgressDialog();
        if (e == null) {
            if (requestCode == ValueUtil.GET_DEVICE_DETAIL_STATUS_CODE) {
                try {
                    SocketStatusRev socketStatusRev = JSON.parseObject(resultJson, SocketStatusRev.class);
                    if (socketStatusRev.getResult() == ResultCode.SUCCESS) {
                        // Kept for SettingActivity and RemindTimerTask. deviceType is refreshed
                        // here so that the next initTimer picks the poll period that matches it.
                        socketStatus = socketStatusRev.getData();
                        deviceType = socketStatusRev.getData().getDevicetype();
                        initStatus(socketStatusRev.getData());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Sends a reminder command on each run, with 0x05 as the last argument for PC-WIFI and 0x0a
     * otherwise. Replies retune the schedule: a success moves it to 60 s and any failure to 20 s.
     * A change cancels the current timer and starts a new one that fires at once; for example, at
     * 60 s a timeout sets 20 s and resends right away, and the next success restores 60 s.
     */
    private class RemindTimerTask extends TimerTask {
        @Override
        public void run() {
            byte[] cmdData;
            // Before the first successful poll socketStatus is null, so the non-WIFI argument is
            // used.
            if(socketStatus != null && "PC-WIFI".equals(socketStatus.getDevicetype())) {
                cmdData = CmdDataUtil.getControlDoorbellCmdData("PC", ValueUtil.deviceId, 0x01, 0x05);
            }else {
                cmdData = CmdDataUtil.getControlDoorbellCmdData("PC", ValueUtil.deviceId, 0x01, 0x0a);
            }
            // No progress text is given, and the reply goes to this listener, so request code 1
            // does not collide with the SWITCH_1 branch of onSocketResponse.
            new SocketManager(context).sendCmdData(cmdData, 1, "", false, new OnSocketResponseListener() {
                @Override
                public void onSocketResponse(int reqeust, String json, Exception e) {
                    if(e == null) {
                        int code = -1;
                        try {
                            JSONObject jsonObject = JSON.parseObject(json);
                            code = jsonObject.getInteger("result");
                        }catch (Exception ex){}
                        try {
                            if (code == ResultCode.SocketCode.SUCCESS) {
                                // Reschedules only when the interval actually changes and
                                // reminders are still active, so a run of successes or a run of
                                // failures leaves the running timer alone.
                                if (!remindIsCancel && remindTime != 60 * 1000) {
                                    remindTime = 60 * 1000;
                                    if (remindTimer != null) {
                                        remindTimer.cancel();
                                    }
                                    // A fresh Timer and task are needed because a cancelled Timer,
                                    // or a TimerTask that was already scheduled, cannot be
                                    // scheduled again.
                                    remindTimer = new Timer();
                                    remindTask = new RemindTimerTask();
                                    remindTimer.schedule(remindTask, Calendar.getInstance().getTime(), remindTime);
                                }
                            } else {
                                // A reply with any result code other than SUCCESS, or one that
                                // could not be parsed, counts as a failure and moves the interval
                                // to 20 s.
                                if (!remindIsCancel && remindTime != 20 * 1000) {
                                    remindTime = 20 * 1000;
                                    if (remindTimer != null) {
                                        remindTimer.cancel();
                                    }
                                    remindTimer = new Timer();
                                    remindTask = new RemindTimerTask();
                                    remindTimer.schedule(remindTask, Calendar.getInstance().getTime(), remindTime);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }else{
                        // An exception, such as a timeout or other I/O error, also moves the
                        // interval to 20 s; exceptions thrown while rescheduling are swallowed.
                        try {
                            if (!remindIsCancel && remindTime != 20 * 1000) {
                                remindTime = 20 * 1000;
                                if (remindTimer != null) {
                                    remindTimer.cancel();
                                }
                                remindTimer = new Timer();
                                remindTask = new RemindTimerTask();
                                remindTimer.schedule(remindTask, Calendar.getInstance().getTime(), remindTime);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            });

        }
    }
}
