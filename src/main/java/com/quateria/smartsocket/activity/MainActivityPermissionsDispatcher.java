/*
 * Routes the WRITE_EXTERNAL_STORAGE request for MainActivity. checkNotificationWithPermissionCheck
 * calls checkNotification when the permission is already held, shows the rationale when the system
 * advises it, and otherwise asks the system. The answer returns through
 * onRequestPermissionsResult, which calls checkNotification on a grant. On a denial it calls the
 * denied or never-ask handler, depending on whether a rationale would still be shown.
 */
package com.quateria.smartsocket.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    /**
     * The only request code handled in onRequestPermissionsResult; any other code falls through
     * and does nothing.
     */
    private static final int REQUEST_CHECKNOTIFICATION = 2;

    private static final String[] PERMISSION_CHECKNOTIFICATION = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivityPermissionsDispatcher() {
    }

    static void checkNotificationWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKNOTIFICATION)) {
            target.checkNotification();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKNOTIFICATION)) {
            target.showRationaleForStorage(new MainActivityCheckNotificationPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CHECKNOTIFICATION, REQUEST_CHECKNOTIFICATION);
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECKNOTIFICATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkNotification();
                } else {
                    // After a denial, no rationale means the user chose not to be asked again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKNOTIFICATION)) {
                        target.showNeverAskForStorage();
                    } else {
                        target.showDeniedForStorage();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class MainActivityCheckNotificationPermissionRequest implements PermissionRequest {
        /**
         * Holds the activity weakly so that a pending rationale dialog does not keep it alive.
         * proceed and cancel do nothing once the activity is gone.
         */
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityCheckNotificationPermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CHECKNOTIFICATION, REQUEST_CHECKNOTIFICATION);
        }

        @Override
        public void cancel() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForStorage();
        }
    }
}
