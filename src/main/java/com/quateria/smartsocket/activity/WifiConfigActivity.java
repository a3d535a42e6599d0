/*
 * Lets the user choose the Wi-Fi network and password that a smart socket should join, then passes
 * both to DeviceWifiReadyActivity. onCreate picks the mode. An "imei" extra means first-time
 * setup, and the device extras are forwarded. With no imei the screen changes an existing device's
 * Wi-Fi. Each onStart checks the Wi-Fi connection and reads the current SSID, going through the
 * location-permission dispatcher on Android 9 and above; the denial callbacks disable Next.
 * Passwords are remembered per network in DataKeeper under "WIFI_PWD" plus the SSID: they are
 * saved on Next and restored in getSsid. The result from the next screen decides whether this
 * screen finishes and what it reports to its caller.
 */
package com.quateria.smartsocket.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.util.CommonUtil;
import com.quateria.smartsocket.util.ValueUtil;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.StringUtil;

/**
 * Paired with WifiConfigActivityPermissionsDispatcher, which calls getSsid and the three location
 * callbacks below by name from the same package. Renaming them or making them private breaks that
 * class.
 */
@RuntimePermissions
public class WifiConfigActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSsid, tvConnectWifi;
    private EditText etPassword;
    private ImageView ivViewPw;
    private Button btnNext;

    /**
     * Set only in setup mode, from the launching intent, and forwarded unchanged on Next. They
     * stay null when changing Wi-Fi, and StringUtil.get is used when they are sent.
     */
    private String deviceName, devicePassword, imei;


    /**
     * True while the password is shown in plain text. initEvent starts the field in that state,
     * and each tap on ivViewPw flips the icon, the transformation and this flag together.
     */
    private boolean isViewPw = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);

        if (getIntent() != null) {
            // A missing imei extra means change mode. isChangeWifi must be set here, before
            // initView, because initView reads it to choose the heading text.
            if (getIntent().getStringExtra("imei") != null) {
                imei = getIntent().getStringExtra("imei");
                deviceName = getIntent().getStringExtra("deviceName");
                devicePassword = getIntent().getStringExtra("devicePassword");
            } else {
                isChangeWifi = true;
            }
        }

        // Order matters: initEvent sets the transformation on etPassword, which initView looks up,
        // and initEvent assigns btnNext, which the editor listener uses.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(R.id.top_view)
                .init();
    }

    /**
     * Built once by showNotConnectWifiDialog and reshown on later onStart calls, so each return
     * without Wi-Fi reuses the same dialog instance.
     */
    private MaterialDialog dialog;

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * False in setup mode. When true, the device extras are not forwarded, and a failed attempt
     * keeps the user on this screen.
     */
    private boolean isChangeWifi = false;

    @Override
    public void initView() {//必须调用
        tvSsid = findView(R.id.tv_ssid);
        etPassword = findView(R.id.et_password);

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    EditTextUtil.hideKeyboard(context, etPassword);

                    // Pressing Done runs the same path as tapping Next. btnNext is already
                    // assigned by then because initEvent runs right after initView.
                    btnNext.callOnClick();
                }
                // Returning true marks every editor action as handled, not only Done.
                return true;
            }
        });

        tvConnectWifi = findView(R.id.tvConnectWifi);
        if (isChangeWifi)
            tvConnectWifi.setText(R.string.change_device_wifi);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {//必须调用

        findView(R.id.ivChangeWifi, this);
        btnNext = findView(R.id.btn_next, this);

        // The field starts with the password visible, matching isViewPw = true.
        etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        ivViewPw = findView(R.id.ivViewPw, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isViewPw) {
                    ivViewPw.setImageResource(R.mipmap.view_password_p);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivViewPw.setImageResource(R.mipmap.view_password);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                isViewPw = !isViewPw;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so coming back from the Wi-Fi settings screen re-checks the
        // connection and reads the SSID again.
        if (!CommonUtil.isWifiContected(context)) {
            showNotConnectWifiDialog();
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//Android 9.0 getSSID需要Location权限
                // The dispatcher calls getSsid at once if location is granted. Otherwise it shows
                // the rationale or asks the system, and the answer comes back through
                // onRequestPermissionsResult.
                WifiConfigActivityPermissionsDispatcher.getSsidWithPermissionCheck(this);
            } else {
                getSsid();
            }
        }
    }

    @Override
    protected void onPause() {
        EditTextUtil.hideKeyboard(this, findView(R.id.rl_connect_wifi));
        super.onPause();
    }


    private void showNotConnectWifiDialog() {
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(context)
                    .content(R.string.wifi_not_connected)
                    .positiveText(R.string.go_to_connect)
                    .negativeText(R.string.cancel)
                    .canceledOnTouchOutside(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Cancelling ends the screen, because no network can be configured
                            // without Wi-Fi.
                            finish();
                        }
                    })
                    .show();
        } else {
            dialog.show();
        }
    }


    @Override
    public void onClick(View v) {//仅使用view.getId或v.getId()作switch的case条件才可以使用switch，否则用if else
        switch (v.getId()) {
            case R.id.ivChangeWifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.btn_next:
                // Stores the typed password under a key built from the shown SSID. For example,
                // SSID "Home" gives the key "WIFI_PWDHome", and getSsid reads that same key to
                // prefill the field later.
                DataKeeper.saveSocketData("WIFI_PWD" + StringUtil.get(tvSsid), StringUtil.get(etPassword));

                Intent intent = new Intent(context, DeviceWifiReadyActivity.class);

                // Device extras are sent only in setup mode. In change mode the next screen
                // receives just ssid and wifiPassword.
                if (!isChangeWifi) {
                    intent.putExtra("imei", StringUtil.get(imei));
                    intent.putExtra("deviceName", StringUtil.get(deviceName));
                    intent.putExtra("devicePassword", StringUtil.get(devicePassword));
                }

                intent.putExtra("ssid", StringUtil.get(tvSsid));
                intent.putExtra("wifiPassword", StringUtil.get(etPassword));
                // The request code lets onActivityResult pick out the result from this launch.
                startActivityForResult(intent, ValueUtil.CONNECT_WIFI_REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Success and RESULT_SUCCESS are passed up to the caller and close this screen. Other result codes
        // keep the user here.
        if (requestCode == ValueUtil.CONNECT_WIFI_REQUEST_CODE) {

            //成功
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }

            //失败
            else if (resultCode == DeviceConnectActivity.RESULT_FAIL) {
                // When changing Wi-Fi, a failure keeps the user here with a dialog so they can
                // retry. In setup mode the RESULT_FAIL is passed up instead.
                if (isChangeWifi)
                    new MaterialDialog.Builder(context).title(R.string.config_wifi_fail)
                            .content(R.string.check_the_network)
                            .canceledOnTouchOutside(false)
                            .positiveText(R.string.confirm)
                            .show();
                else {
                    setResult(DeviceConnectActivity.RESULT_FAIL);
                    finish();
                }
            }

            else if (resultCode == DeviceConnectActivity.RESULT_SUCCESS) {
                setResult(DeviceConnectActivity.RESULT_SUCCESS);
                finish();
            }
        }
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public void getSsid() {
        // The saved password is loaded only when the SSID differs from the one already shown. This
        // keeps a password typed for the same network when onStart runs again.
        String ssid = CommonUtil.getSSID(context);

        if (!StringUtil.get(tvSsid).equals(ssid)) {
            etPassword.setText(DataKeeper.getSocketData("WIFI_PWD" + ssid));
        }
        tvSsid.setText(ssid);
        // An empty SSID leaves Next disabled. Otherwise Next is enabled, and if no password is
        // filled in, the keyboard opens on the password field after a 500 ms delay.
        if (StringUtil.isEmpty(tvSsid, true)) {
            btnNext.setEnabled(false);
        } else {
            if (StringUtil.isEmpty(etPassword, true)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditTextUtil.showKeyboard(context, etPassword);
                    }
                }, 500);
            }
            btnNext.setEnabled(true);
        }
    }


    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    void showRationaleForLocation(final PermissionRequest request) {
        new MaterialDialog.Builder(context).title(R.string.AddDeviceActivity_permission_request)
                .content(R.string.need_location_permission)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.AddDeviceActivity_allow)
                .negativeText(R.string.AddDeviceActivity_refuse)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.proceed();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Declining the rationale disables Next. request.cancel() then leads to
                        // showDeniedForLocation.
                        btnNext.setEnabled(false);
                        request.cancel();
                    }
                }).show();
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    void showDeniedForLocation() {
        btnNext.setEnabled(false);
        new MaterialDialog.Builder(context).title(R.string.location_permission_denied)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.re_allow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        WifiConfigActivityPermissionsDispatcher.getSsidWithPermissionCheck(WifiConfigActivity.this);
                    }
                })
                .negativeText(R.string.cancel).show();
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void showNeverAskForLocation() {
        // Reached when the user has blocked further prompts, so only the app settings page can
        // grant the permission. Next stays disabled until a later onStart reads the SSID.
        btnNext.setEnabled(false);
        new MaterialDialog.Builder(context).title(R.string.location_permission_denied)
                .content(R.string.manually_allow_location_permissions)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.go_to_set)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        Intent localIntent = new Intent();
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // A "package" URI with this app's name opens its details page in system
                        // settings.
                        localIntent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        startActivity(localIntent);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher acts only on its own request code and ignores any other.
        WifiConfigActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

    }
}
