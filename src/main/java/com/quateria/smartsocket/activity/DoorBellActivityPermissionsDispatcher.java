/*
 * Gates DoorBellActivity's QR scan behind the camera permission: if it is granted the scan opens
 * at once, if the system says a rationale should be shown the activity receives a request object
 * to continue or cancel, and otherwise the system prompt is raised with request code 1. The
 * activity's permission result for that code is handled in onRequestPermissionsResult, which opens
 * the scan on grant or reports the denial.
 */
package com.quateria.smartsocket.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class DoorBellActivityPermissionsDispatcher {

    private static final int REQUEST_OPENQRSCAN = 1;

    private static final String[] PERMISSION_OPENQRSCAN = new String[]{"android.permission.CAMERA"};

    private DoorBellActivityPermissionsDispatcher() {
    }

    static void openQrScanWithPermissionCheck(DoorBellActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENQRSCAN)) {
            target.openQrScan();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENQRSCAN)) {
            target.showRationaleForCamera(new DoorBellActivityOpenQrScanPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENQRSCAN, REQUEST_OPENQRSCAN);
        }
    }

    static void onRequestPermissionsResult(DoorBellActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENQRSCAN:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openQrScan();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENQRSCAN)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly so a pending rationale does not keep a closed activity alive; both
     * actions do nothing if it is already gone.
     */
    private static final class DoorBellActivityOpenQrScanPermissionRequest implements PermissionRequest {
        private final WeakReference<DoorBellActivity> weakTarget;

        private DoorBellActivityOpenQrScanPermissionRequest(DoorBellActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            DoorBellActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_OPENQRSCAN, REQUEST_OPENQRSCAN);
        }

        @Override
        public void cancel() {
            DoorBellActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }
}
