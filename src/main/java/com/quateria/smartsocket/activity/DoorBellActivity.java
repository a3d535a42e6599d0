/*
 * Lists the current device's accessories in a fragment and adds new ones through a device command.
 * The add button asks for the camera and opens the scanner. A scanned ID, or one typed in the
 * input dialog reached from the scanner or the permission dialogs, goes to addDetector.
 * addDetector checks and splits the ID, offers the next zone from the fragment's list size, and
 * sends the command through SocketManager with this activity as listener. onSocketResponse turns
 * the device's result code into a message and reloads the fragment on success, so the fragment
 * added in initData is shared by both steps.
 */
package com.quateria.smartsocket.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.fragment.DoorBellRecyclerFragment;
import com.quateria.smartsocket.interfaces.OnSocketResponseListener;
import com.quateria.smartsocket.rev.Result;
import com.quateria.smartsocket.util.CmdDataUtil;
import com.quateria.smartsocket.util.CommonUtil;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SocketManager;
import com.quateria.smartsocket.util.ValueUtil;

import java.io.IOException;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

/**
 * Accessories (doorbells and detectors) of the device in ValueUtil.deviceId. The list is
 * DoorBellRecyclerFragment; an accessory is added by scanning its QR code or typing its ID
 * (9 digits or 20 letters, then 2 hex digits of its type), which is sent to the device as an
 * add-detector command.
 */
@RuntimePermissions
public class DoorBellActivity extends BaseActivity implements OnSocketResponseListener {

    /**
     * Both codes are 1 but do not clash. REQUEST_SCAN is an activity request code, while
     * CMD_ADD_DETECTOR is the code given to SocketManager and checked in onSocketResponse.
     */
    private static final int REQUEST_SCAN = 1;
    private static final int CMD_ADD_DETECTOR = 1;

    /**
     * Created in initData. addDetector reads its list count and onSocketResponse refreshes it, so
     * both rely on initData having run.
     */
    private DoorBellRecyclerFragment doorBellRecyclerFragment;

    /**
     * The device's hardware version text, as SettingActivity shows it. Kept for version checks;
     * adding an accessory does not depend on it.
     */
    private String hardware = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_bell);
        // Only a non-null extra replaces the default, so hardware is never null.
        if (getIntent() != null && getIntent().getStringExtra("hardware") != null) {
            hardware = getIntent().getStringExtra("hardware");
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Ties the top_view placeholder to the status bar, as the other screens do.
        mImmersionBar.statusBarView(R.id.top_view).init();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // The fragment is added to flDoorBellFragment. commit is asynchronous, so the fragment's
        // view and list may not exist right after this returns.
        doorBellRecyclerFragment = DoorBellRecyclerFragment.createInstance();
        fragmentManager.beginTransaction().add(R.id.flDoorBellFragment, doorBellRecyclerFragment)
                .show(doorBellRecyclerFragment)
                .commit();
    }

    @Override
    public void initEvent() {
        // The add button starts the camera path. Typing the ID is reached from the scanner or from
        // the permission dialogs.
        findView(R.id.btn_add_accessory, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorBellActivityPermissionsDispatcher.openQrScanWithPermissionCheck(DoorBellActivity.this);
            }
        });
    }

    /**
     * Asks for the accessory ID by hand (QrScanActivity's manual input, or no camera).
     */
    private void showInputDialog() {
        // inputRange 11 to 22 matches the two ID forms, 9 digits plus 2 type digits and 20 letters
        // plus 2. material-dialogs keeps the confirm button disabled while the length is outside
        // that range.
        new MaterialDialog.Builder(context)
                .title(R.string.DoorBellActivity_add_accessory)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .inputRange(11, 22)
                .input(getString(R.string.DoorBellActivity_enter_accessory_id), null, new MaterialDialog.InputCallback() {
                    // The input callback is left empty; the text is read from the edit field when
                    // confirm is pressed.
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    }
                })
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        addDetector(StringUtil.get(dialog.getInputEditText()));
                    }
                })
                .show();
    }

    /**
     * Sends the add command. The last two characters of the ID are the type (for example "0C"
     * doorbell); the rest is the accessory's own ID. The device is offered the zone after the
     * listed accessories.
     */
    private void addDetector(String detectorId) {
        // The check sees the text as given, while the split below works on the trimmed text.
        if (!CommonUtil.isDetectorId(detectorId)) {
            showShortToast(R.string.DoorBellActivity_invalid_accessory_id);
            return;
        }
        String id = detectorId.trim();
        // Example: "1234567890c" gives type "0C" and ownId "123456789".
        String type = id.substring(id.length() - 2).toUpperCase(Locale.US);
        String ownId = id.substring(0, id.length() - 2);
        // The new zone is one past the current list size, so with 3 accessories listed the device
        // is offered zone 4. If the count cannot be read, zone 1 is used.
        int zone = 1;
        try {
            zone = doorBellRecyclerFragment.getListCount() + 1;
        } catch (Exception e) {
            // No list has been shown yet (its adapter is made with the first answer).
        }
        // The command goes to the device in ValueUtil.deviceId, with the prefix "PC", the type,
        // the zone and the accessory's own ID.
        byte[] cmdData = CmdDataUtil.getAddDetectorCmdData("PC", ValueUtil.deviceId, type, zone, ownId);
        // A new SocketManager sends each command and shows the given progress text; the reply
        // arrives in onSocketResponse with CMD_ADD_DETECTOR.
        new SocketManager(context).sendCmdData(cmdData, CMD_ADD_DETECTOR,
                getString(R.string.DoorBellActivity_adding_accessory), this);
    }

    @Override
    public void onSocketResponse(int requestCode, String resultJson, Exception e) {
        // Only answers to the add command are handled; any other code is dropped.
        if (requestCode != CMD_ADD_DETECTOR) {
            return;
        }
        if (e == null) {
            // Stays -1 when the reply cannot be parsed, which gives the failure message.
            int result = -1;
            try {
                result = JSON.parseObject(resultJson, Result.class).getResult();
            } catch (Exception ex) {
            }
            // Each known socket result has its own message. Only success reloads the list, so the
            // new accessory appears.
            if (result == ResultCode.SocketCode.SUCCESS) {
                showShortToast(R.string.DoorBellActivity_add_success);
                doorBellRecyclerFragment.refreshList("refresh");
            } else if (result == ResultCode.SocketCode.REPEAT_ADD_DETECTOR) {
                showShortToast(R.string.DoorBellActivity_repeat_add);
            } else if (result == ResultCode.SocketCode.DETECTOR_IS_FULL) {
                showShortToast(R.string.DoorBellActivity_accessory_full);
            } else if (result == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {
                showShortToast(R.string.device_not_connected);
            } else {
                showShortToast(R.string.DoorBellActivity_add_failed);
            }
        } else if (e instanceof IOException) {
            // Socket timeouts are IOExceptions too, so any I/O failure is reported as a timeout
            // and other exceptions as a plain failure.
            showShortToast(R.string.DoorBellActivity_add_timeout);
        } else {
            showShortToast(R.string.DoorBellActivity_add_failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            if (resultCode == RESULT_OK && data != null) {
                // A scanned ID goes straight to addDetector without being shown for editing; an
                // invalid one gets the invalid-ID toast there.
                addDetector(StringUtil.get(data.getStringExtra("scan_result")));
            } else if (resultCode == QrScanActivity.RESULT_MANUAL_INPUT) {
                // Choosing manual input in the scanner opens the text dialog instead.
                showInputDialog();
            }
        }
    }

    /**
     * Reached only through the generated dispatcher, after CAMERA has been granted.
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
        // Without the camera the ID can still be typed.
        new MaterialDialog.Builder(context)
                .title(R.string.camera_permission_denied)
                .content(R.string.camera_permission_denied_enter_id)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.re_allow)
                .negativeText(R.string.DoorBellActivity_enter_manually)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Retrying goes through the permission check again, so the rationale or
                        // the system prompt can return.
                        DoorBellActivityPermissionsDispatcher.openQrScanWithPermissionCheck(DoorBellActivity.this);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showInputDialog();
                    }
                })
                .show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showNeverAskForCamera() {
        // With never-ask-again set, the system no longer prompts, so the two choices are the app's
        // settings page or typing the ID.
        new MaterialDialog.Builder(context)
                .title(R.string.camera_permission_denied)
                .content(R.string.manually_allow_camera_permissions)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.go_to_set)
                .negativeText(R.string.DoorBellActivity_enter_manually)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showInputDialog();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the dispatcher call openQrScan or the matching denial method.
        DoorBellActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
