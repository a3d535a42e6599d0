/*
 * Gates the QR-scan action on the camera permission. If the permission is already held, the scan
 * opens at once. If a rationale is due, the activity gets a request object that can either re-ask
 * or cancel. Otherwise the system prompt is shown with request code 0. The activity forwards the
 * permission result here, and that result is routed to the scan, a "never ask again" message or a
 * plain denial message.
 */
package com.quateria.smartsocket.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AddDeviceActivityPermissionsDispatcher {
    private static final String[] PERMISSION_OPENQRSCAN = {"android.permission.CAMERA"};
    private static final int REQUEST_OPENQRSCAN = 0;

    private AddDeviceActivityPermissionsDispatcher() {
    }

    static void openQrScanWithPermissionCheck(AddDeviceActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENQRSCAN)) {
            target.openQrScan();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENQRSCAN)) {
            target.showRationaleForCamera(new AddDeviceActivityOpenQrScanPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENQRSCAN, REQUEST_OPENQRSCAN);
        }
    }

    /**
     * Results for other request codes are ignored, so only prompts raised by this class are
     * handled.
     */
    static void onRequestPermissionsResult(AddDeviceActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_OPENQRSCAN) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.openQrScan();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENQRSCAN)) {
            target.showNeverAskForCamera();
        } else {
            target.showDeniedForCamera();
        }
    }

    /**
     * Holds the activity weakly, so a pending rationale does not keep a destroyed activity alive;
     * both callbacks do nothing once it has been collected.
     */
    private static final class AddDeviceActivityOpenQrScanPermissionRequest implements PermissionRequest {
        private final WeakReference<AddDeviceActivity> weakTarget;

        @Override
        public void cancel() {
            AddDeviceActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForCamera();
        }

        private AddDeviceActivityOpenQrScanPermissionRequest(AddDeviceActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AddDeviceActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, AddDeviceActivityPermissionsDispatcher.PERMISSION_OPENQRSCAN, REQUEST_OPENQRSCAN);
        }
    }
}
