/*
 * Shows a preparation step before Wi-Fi setup: the Next button follows the confirmation checkbox,
 * and pressing it forwards the intent's values to DeviceConnectActivity. An "imei" extra marks the
 * add-device mode and its absence the change-Wi-Fi mode; the device extras are passed on only in
 * add mode, so DeviceConnectActivity picks the same mode. Whatever result code the connect screen
 * returns is handed straight back to this screen's caller.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quateria.smartsocket.R;
import com.quateria.smartsocket.util.ValueUtil;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.StringUtil;

public class DeviceWifiReadyActivity extends BaseActivity {

    private String imei;
    private String deviceName;
    private String devicePassword;
    private String ssid;
    private String wifiPassword;
    private Button btnNext;
    private CheckBox checkBoxOk;
    private boolean isChangeWifi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_wifi_ready);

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
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent() {
        btnNext = findView(R.id.btn_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DeviceConnectActivity.class);
                // Leaving "imei" out is what makes DeviceConnectActivity treat the run as a
                // network change.
                if (!isChangeWifi) {
                    intent.putExtra("imei", StringUtil.get(imei));
                    intent.putExtra("deviceName", StringUtil.get(deviceName));
                    intent.putExtra("devicePassword", StringUtil.get(devicePassword));
                }
                intent.putExtra("ssid", StringUtil.get(ssid));
                intent.putExtra("wifiPassword", StringUtil.get(wifiPassword));
                startActivityForResult(intent, ValueUtil.CONNECT_WIFI_REQUEST_CODE);
            }
        });
        checkBoxOk = findView(R.id.checkBoxOk);
        // Next is enabled exactly while the box is checked.
        checkBoxOk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnNext.setEnabled(isChecked);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The connect screen's code (its success or fail code, RESULT_OK from quitting, or a
        // cancel) is passed on unchanged and this screen closes too, so the caller receives the
        // outcome in one step.
        if (requestCode == ValueUtil.CONNECT_WIFI_REQUEST_CODE) {
            setResult(resultCode);
            finish();
        }
    }
}
