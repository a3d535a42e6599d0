/*
 * Takes a device ID, name and optional password, checks them here, and then moves through a chain
 * of steps driven by answers. checkDevice saves the input into fields and asks the cloud.
 * onHttpResponse routes each answer by request code, and a successful check calls addDevice, which
 * either sends the add request back to the same listener or starts the Wi-Fi setup screen for a
 * result. onActivityResult handles both the QR scanner's answer, which fills the ID field, and the
 * Wi-Fi flow's outcome. Camera access for scanning goes through the generated permission
 * dispatcher and the annotated callbacks. checkDevice must set the saved fields before addDevice
 * reads them.
 */
package com.quateria.smartsocket.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.rev.Result;
import com.quateria.smartsocket.util.CommonUtil;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.ValueUtil;

import java.net.SocketTimeoutException;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

/**
 * Adds a device to the user's list. The device ID is scanned from the device's QR code or typed:
 * "PC" + 15 digits is a GPRS device (its IMEI), "PC" + 12 characters a Wi-Fi device (its MAC).
 * The cloud is first asked whether the device can be added. A GPRS device is then added at once;
 * a Wi-Fi device first gets the Wi-Fi network through WifiConfigActivity (which goes on to
 * DeviceWifiReadyActivity and DeviceConnectActivity, where it is added). RESULT_OK tells the
 * caller that a device was added.
 */
@RuntimePermissions
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the scanner's answer from
     * the Wi-Fi flow's by them, so the two must stay distinct.
     */
    private static final int REQUEST_SCAN = 1;
    private static final int REQUEST_WIFI_CONFIG = 2;

    /**
     * devicetype sent to the cloud for a GPRS device; DeviceConnectActivity sends "PC-WIFI" for a
     * Wi-Fi device.
     */
    private static final String DEVICE_TYPE_GPRS = "PC-GPRS";

    /**
     * Bound in initView; checkDevice, onActivityResult and onPause read them, so initView has to
     * run before any click or result can arrive.
     */
    private EditText etDeviceId;
    private EditText etDeviceName;
    private EditText etDevicePassword;

    /**
     * The checked input, kept from the check until the device is added.
     */
    private String imei;
    private String deviceName;
    private String devicePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Uses the base class's immersion bar to tie the top_view placeholder to the status bar,
        // so the layout is not drawn under it.
        mImmersionBar.statusBarView(R.id.top_view).init();
    }

    @Override
    public void initView() {
        etDeviceId = findView(R.id.et_device_id);
        etDeviceName = findView(R.id.et_device_name);
        etDevicePassword = findView(R.id.et_device_password);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // Passing this registers the activity as the click listener; onClick then tells the two
        // buttons apart by view id.
        findView(R.id.btn_scan, this);
        findView(R.id.btn_add, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                // The class generated for @RuntimePermissions calls openQrScan at once when CAMERA
                // is granted. Otherwise it asks for the permission and routes the answer to the
                // rationale, denied or never-ask method below.
                AddDeviceActivityPermissionsDispatcher.openQrScanWithPermissionCheck(this);
                break;
            case R.id.btn_add:
                checkDevice();
                break;
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before pausing so it does not stay open over the next screen,
        // such as the scanner or the Wi-Fi setup.
        EditTextUtil.hideKeyboard(this, etDeviceId);
        super.onPause();
    }

    /**
     * Checks the input, then asks the cloud whether the device can be added (request 22).
     */
    private void checkDevice() {
        // The trimmed ID is checked first. Each failed check shows one toast and returns without
        // touching the saved fields or sending anything.
        String id = StringUtil.get(etDeviceId).trim();
        if (!CommonUtil.isDeviceId(id)) {
            showShortToast(R.string.AddDeviceActivity_invalid_device_id);
            return;
        }
        String name = StringUtil.get(etDeviceName).trim();
        if (StringUtil.isEmpty(name, true)) {
            showShortToast(R.string.enter_device_name);
            return;
        }
        // The device password is optional; when given it follows the rules of AddDevicePwActivity.
        String password = StringUtil.get(etDevicePassword);
        // The password is not trimmed, so spaces count toward its length. Example: an empty
        // password skips both checks, "ab1" fails at 3 characters, and "ab 12" passes the length
        // check but still has to pass the letters-or-digits check.
        if (password.length() > 0) {
            if (password.length() < 4) {
                showShortToast(R.string.device_password_less_than_4_digits);
                return;
            }
            if (!StringUtil.isNumberOrAlpha(password)) {
                showShortToast(R.string.only_contain_letters_or_numbers);
                return;
            }
        }

        // "pc" is accepted as typed; the ID is kept in upper case, as a MAC is compared in
        // DeviceConnectActivity.
        imei = id.toUpperCase(Locale.US);
        // The three fields are written only here, after every check has passed, and addDevice
        // reads them once the cloud answers.
        deviceName = name;
        devicePassword = password;

        // The dialog stays up until onHttpResponse, which dismisses it first on every answer.
        // substring(2) drops the two-letter prefix, so a GPRS ID sends only its 15 digits.
        showProgressDialog(R.string.AddDeviceActivity_checking_device);
        HttpRequest.checkDeviceIsCanAdd(ValueUtil.userId, imei.substring(2), this);
    }

    /**
     * Length alone tells the two kinds apart: "PC" plus 15 digits is 17 characters, while "PC"
     * plus a 12-character MAC is 14, which falls to the Wi-Fi branch.
     */
    private boolean isGprsDevice(String imei) {
        return StringUtil.length(imei) == 17;
    }

    /**
     * Called once the cloud allows the device.
     */
    private void addDevice() {
        // A GPRS device is added with one more request. It sends both the full ID and the ID
        // without its prefix, and the answer comes back to onHttpResponse as the add request.
        if (isGprsDevice(imei)) {
            showProgressDialog(R.string.AddDeviceActivity_adding_device);
            HttpRequest.addDevice(ValueUtil.userId, imei, imei.substring(2), deviceName, DEVICE_TYPE_GPRS, devicePassword, this);
        } else {
            // The Wi-Fi flow receives the saved input as extras and reports back under
            // REQUEST_WIFI_CONFIG. The extra keys are what the next screen reads, so they must
            // change together.
            Intent intent = new Intent(context, WifiConfigActivity.class);
            intent.putExtra("imei", imei);
            intent.putExtra("deviceName", deviceName);
            intent.putExtra("devicePassword", devicePassword);
            startActivityForResult(intent, REQUEST_WIFI_CONFIG);
        }
    }

    /**
     * RESULT_OK is set before finish so the caller learns that a device was added; both the GPRS
     * answer and the Wi-Fi flow end here.
     */
    private void addSucceeded() {
        showShortToast(R.string.AddDeviceActivity_add_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // Dismissed before any branch so the progress dialog closes on errors, bad data and every
        // result alike.
        dismissProgressDialog();
        if (e != null) {
            // A SocketTimeoutException gets its own message; any other exception is shown as a
            // general network error, and nothing further happens.
            if (e instanceof SocketTimeoutException) {
                showShortToast(R.string.time_out);
            } else {
                showShortToast(R.string.network_error);
            }
            return;
        }
        int result;
        try {
            // A reply that does not parse, or that parses to null so getResult throws, ends here
            // as a data error.
            result = JSON.parseObject(resultJson, Result.class).getResult();
        } catch (Exception ex) {
            showShortToast(R.string.data_exception);
            return;
        }
        // The request code tells the check answer from the add answer; any other code is ignored
        // after parsing.
        if (requestCode == ValueUtil.CHECK_DEVICE_IS_CAN_ADD_CODE) {
            if (result == ResultCode.SUCCESS) {
                addDevice();
            } else if (result == ResultCode.DEVICE_IS_ADDED) {
                showShortToast(R.string.AddDeviceActivity_device_is_added);
            } else {
                // The raw result code is appended to the message, so a code of 5 shows the text
                // followed by 5.
                showShortToast(getString(R.string.AddDeviceActivity_cannot_add) + result);
            }
        } else if (requestCode == ValueUtil.ADD_DEVICE_CODE) {
            if (result == ResultCode.SUCCESS) {
                addSucceeded();
            } else if (result == ResultCode.DEVICE_IS_ADDED) {
                showShortToast(R.string.AddDeviceActivity_device_is_added);
            } else {
                showShortToast(getString(R.string.AddDeviceActivity_added_fail) + result);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            if (resultCode == RESULT_OK && data != null) {
                // The scanned text is put into the field even when it is invalid, so the user can
                // correct it there. The keyboard then opens on whichever field needs input next.
                String scanResult = StringUtil.get(data.getStringExtra("scan_result")).trim();
                etDeviceId.setText(scanResult);
                if (!CommonUtil.isDeviceId(scanResult)) {
                    showShortToast(R.string.AddDeviceActivity_invalid_device_id);
                    EditTextUtil.showKeyboard(context, etDeviceId);
                } else {
                    EditTextUtil.showKeyboard(context, etDeviceName);
                }
            } else if (resultCode == QrScanActivity.RESULT_MANUAL_INPUT) {
                // The scanner's manual-input choice only opens the keyboard on the ID field.
                EditTextUtil.showKeyboard(context, etDeviceId);
            }
        } else if (requestCode == REQUEST_WIFI_CONFIG) {
            // WifiConfigActivity passes on DeviceConnectActivity's answer.
            if (resultCode == DeviceConnectActivity.RESULT_SUCCESS) {
                addSucceeded();
            } else if (resultCode == DeviceConnectActivity.RESULT_FAIL) {
                // There is only a confirm button and no dismissal by touching outside, so the user
                // has to acknowledge the failure.
                new MaterialDialog.Builder(context)
                        .title(R.string.AddDeviceActivity_add_fail_title)
                        .content(R.string.check_the_network)
                        .canceledOnTouchOutside(false)
                        .positiveText(R.string.confirm)
                        .show();
            } else if (resultCode == RESULT_OK) {
                // RESULT_OK is tested only after the two DeviceConnectActivity codes and is read
                // as the flow being left without adding. Any other result code shows nothing.
                showShortToast(R.string.AddDeviceActivity_add_cancelled);
            }
        }
    }

    /**
     * Package-private because the generated dispatcher calls it. It is reached only through
     * openQrScanWithPermissionCheck, never directly.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void openQrScan() {
        startActivityForResult(new Intent(context, QrScanActivity.class), REQUEST_SCAN);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationaleForCamera(final PermissionRequest request) {
        // proceed asks the system for the permission again; cancel leads the dispatcher to
        // showDeniedForCamera.
        new MaterialDialog.Builder(context)
                .title(R.string.AddDeviceActivity_permission_request)
                .content(R.string.need_camera_permission)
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
                        request.cancel();
                    }
                })
                .show();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showDeniedForCamera() {
        // The ID can still be typed, so a denial only explains and offers to ask again.
        new MaterialDialog.Builder(context)
                .title(R.string.camera_permission_denied)
                .content(R.string.camera_permission_denied_enter_id)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.re_allow)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Asking again goes through the same permission check, so the rationale or
                        // the system prompt can appear once more.
                        AddDeviceActivityPermissionsDispatcher.openQrScanWithPermissionCheck(AddDeviceActivity.this);
                    }
                })
                .show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showNeverAskForCamera() {
        // After never-ask-again the system shows no prompt, so the only way on is the app's
        // settings page, opened from the package name.
        new MaterialDialog.Builder(context)
                .title(R.string.camera_permission_denied)
                .content(R.string.manually_allow_camera_permissions)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.go_to_set)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result must be forwarded so that the dispatcher can call openQrScan or one of the
        // denial methods.
        AddDeviceActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
