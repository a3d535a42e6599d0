/*
 * Drives the device's Wi-Fi setup: on creation the multicast SmartLink sender starts broadcasting
 * the SSID and password, and a background thread advances the progress bar as a timeout. The
 * launching intent picks the mode: with an "imei" extra a new device is added, without one the
 * current device is only moved to another network. When onLinked sees the expected MAC, the sender
 * is stopped and either the screen finishes with RESULT_SUCCESS or, when adding, the server add
 * request runs and onHttpResponse sets the outcome. isConnecting is shared by the UI and the timer
 * thread, and clearing it is what ends the timer.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.interfaces.OnSocketResponseListener;
import com.quateria.smartsocket.rev.Result;
import com.quateria.smartsocket.util.CmdDataUtil;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SocketManager;
import com.quateria.smartsocket.util.ValueUtil;

import java.net.SocketTimeoutException;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

public class DeviceConnectActivity extends BaseActivity implements OnSmartLinkListener, OnHttpResponseListener {

    /**
     * Result codes for the caller, kept apart from RESULT_OK (-1), which is what the back-press
     * quit returns, and from RESULT_CANCELED (0).
     */
    public static final int RESULT_SUCCESS = -2;
    public static final int RESULT_FAIL = -3;
    private ProgressBar pbConnect;
    private TextView tvLoadTips;
    private ISmartLinker mSmartLinker;
    /**
     * Progress ticks so far; written by the timer thread and read by mHandler when it updates the
     * bar.
     */
    private int pro = 0;
    private String imei;
    private String deviceName;
    private String devicePassword;
    private String ssid;
    private String wifiPassword;
    /**
     * True from a successful start until a matching device links or the screen is destroyed; while
     * true the timer keeps counting and, on reaching the bar's max, fails the screen.
     */
    private boolean isConnecting = false;
    /**
     * Set when the intent carries no "imei" extra, meaning the device in ValueUtil.deviceId is
     * only being moved to another network rather than added.
     */
    private boolean isChangeWifi = false;

    /**
     * Runs on the thread that created the activity, so the bar is updated there rather than from
     * the timer thread; message 0 means "show the current pro".
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                pbConnect.setProgress(pro);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect);

        if (getIntent() != null) {
            if (getIntent().getStringExtra("imei") != null) {
                imei = getIntent().getStringExtra("imei");
                deviceName = getIntent().getStringExtra("deviceName");
                devicePassword = getIntent().getStringExtra("devicePassword");
            } else {
                isChangeWifi = true;
            }
            ssid = getIntent().getStringExtra("ssid");
            wifiPassword = getIntent().getStringExtra("wifiPassword");
        }

        mSmartLinker = MulticastSmartLinker.getInstance();
        ((MulticastSmartLinker)mSmartLinker).setMixType(2);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(R.id.top_view).init();
    }

    @Override
    public void initView() {
        pbConnect = findView(R.id.pbConnect);
        tvLoadTips = findView(R.id.tvLoadTips);
        // Starting the sender needs ssid and wifiPassword, so initView must run after onCreate has
        // read the intent; any exception from the library ends the screen with RESULT_FAIL at
        // once.
        try {
            mSmartLinker.setOnSmartLinkListener(this);
            mSmartLinker.start(getApplicationContext(), wifiPassword, ssid);
            isConnecting = true;

            // The timer only starts once the sender is running.
            start();
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_FAIL);
            finish();
        }
    }

    /**
     * Advances pro by one every 100 ms until the bar's max; with a max of 100 that is about ten
     * seconds. If isConnecting is still true when the loop ends, no matching device was found and
     * the screen fails; if it was cleared, by a match or by onDestroy, the loop breaks and nothing
     * more happens.
     */
    private void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int max = pbConnect.getMax();
                try {
                    while (pro < max) {
                        Message msg = new Message();
                        msg.what = 0;
                        if (!isConnecting) break;
                        pro++;
                        mHandler.sendMessage(msg);
                        Thread.sleep(100);
                    }
                    if (isConnecting) {
                        setResult(RESULT_FAIL);
                        finish();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }



    /**
     * Back does not leave directly: it asks whether to give up, and only the quit button finishes,
     * with RESULT_OK; the message wording depends on the mode.
     */
    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(context)
                .content(isChangeWifi ? R.string.give_up_change_wifi : R.string.give_up_adding_equipment)
                .positiveText(R.string.quit)
                .negativeText(R.string.continue_waiting)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Clearing isConnecting ends the timer loop, and the listener is detached before stopping so
     * the sender holds no callback to this activity afterwards.
     */
    @Override
    protected void onDestroy() {
        isConnecting = false;
        mSmartLinker.setOnSmartLinkListener(null);
        mSmartLinker.stop();
        super.onDestroy();
    }

    /**
     * A reply with an empty IP is ignored. In change-Wi-Fi mode only a MAC equal to
     * ValueUtil.deviceId counts; when adding, the MAC must equal the imei without its first two
     * characters, so an imei "AB1234" matches MAC "1234". Any other module that links is ignored
     * and the search keeps going.
     */
    @Override
    public void onLinked(SmartLinkedModule module) {
        String moduleIP = module.getIp();
        String mac = module.getMac();
        if (!StringUtil.isEmpty(moduleIP)) {
            if (isChangeWifi) {
                if (ValueUtil.deviceId.equals(mac)) {
                    mSmartLinker.setOnSmartLinkListener(null);
                    mSmartLinker.stop();

                    setResult(RESULT_SUCCESS);
                    finish();
                }
            } else if (StringUtil.getLength(imei, true) > 0
                    && StringUtil.get(mac).equals(imei.substring(2))) {
                // Detaching first keeps a later onLinked from sending addDevice a second time, and
                // stopping the timer keeps it from failing the screen before the reply arrives.
                mSmartLinker.setOnSmartLinkListener(null);
                mSmartLinker.stop();
                isConnecting = false;
                // The tip changes to Wi-Fi success while the server add request is still pending.
                tvLoadTips.setText(R.string.wifi_connect_success);

                // The reply to this request arrives in onHttpResponse, which decides the final
                // result.
                HttpRequest.addDevice(ValueUtil.userId, imei, imei.substring(2), deviceName, "PC-WIFI", devicePassword, 2, this);
            }
        }
    }

    /**
     * The library's own timeout ends the screen the same way as the progress timer running out.
     */
    @Override
    public void onTimeOut() {
        setResult(RESULT_FAIL);
        finish();
    }

    @Override
    public void onCompleted() {

    }

    private void checkDeviceIsOnline() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] buf = CmdDataUtil.getControlDoorbellCmdData("PC", imei.substring(2), 1, 5);//门铃控制指令数据

                SocketManager socketManager = new SocketManager(context);
                socketManager.sendCmdData(buf, 1, "", 3000, false, new OnSocketResponseListener() {
                    @Override
                    public void onSocketResponse(int requestCode, String resultJson, Exception e) {
                        boolean online = false;
                        if (e == null) {
                            try {
                                if (JSON.parseObject(resultJson).getInteger("result") == ResultCode.SocketCode.SUCCESS) {//在线
                                    online = true;
                                }
                            } catch (Exception ex) {
                            }
                        }

                        if (online) {
                            HttpRequest.addDevice(ValueUtil.userId, imei, imei.substring(2), deviceName, "PC-WIFI", devicePassword, 2, DeviceConnectActivity.this);
                        } else if (isConnecting) {
                            checkDeviceIsOnline();
                        }
                    }
                });
            }
        }, 2000);
    }

    /**
     * Only a success reply to the ADD_DEVICE_CODE request ends with RESULT_SUCCESS; every other
     * path, such as a parse error, a non-success result code, a timeout, a network failure or
     * another request code, shows a toast where one applies and finishes with RESULT_FAIL.
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        boolean added = false;
        if (e == null) {
            if (requestCode == ValueUtil.ADD_DEVICE_CODE) {//添加设备
                try {
                    Result result = JSON.parseObject(resultJson, Result.class);
                    if (result.getResult() == ResultCode.SUCCESS) {
                        added = true;

                        showShortToast(R.string.AddDeviceActivity_add_success);
                        setResult(RESULT_SUCCESS);
                        finish();
                    } else {
                        // The server's result code is appended to the message so the failure
                        // reason is visible.
                        showShortToast(getString(R.string.AddDeviceActivity_added_fail)+result.getResult());
                    }
                } catch (Exception ex) {
                    showShortToast(R.string.data_exception);
                }
            }
        } else if (e instanceof SocketTimeoutException) {
            showShortToast(R.string.time_out);
        } else {
            showShortToast(R.string.network_error);
        }

        if (!added) {
            setResult(RESULT_FAIL);
            finish();
        }
    }
}
