/*
 * Runs getSsid on a WifiConfigActivity only once ACCESS_FINE_LOCATION is granted, and sends every
 * other outcome to the activity's rationale, denied or never-ask callbacks.
 * getSsidWithPermissionCheck is the entry point. A pending system request returns through
 * onRequestPermissionsResult and is matched by REQUEST_GETSSID.
 */
package com.quateria.smartsocket.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WifiConfigActivityPermissionsDispatcher {
  private static final int REQUEST_GETSSID = 3;

  private static final String[] PERMISSION_GETSSID = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

  private WifiConfigActivityPermissionsDispatcher() {
  }

  static void getSsidWithPermissionCheck(@NonNull WifiConfigActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETSSID)) {
      target.getSsid();
    } else {
      // If a rationale is due, the activity's dialog decides through the request object whether to
      // ask. Otherwise the system prompt appears at once.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETSSID)) {
        target.showRationaleForLocation(new WifiConfigActivityGetSsidPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GETSSID, REQUEST_GETSSID);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull WifiConfigActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETSSID:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getSsid();
      } else {
        // After a denial, no rationale means the user chose not to be asked again, so the settings
        // route is offered instead of another prompt.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETSSID)) {
          target.showNeverAskForLocation();
        } else {
          target.showDeniedForLocation();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class WifiConfigActivityGetSsidPermissionRequest implements PermissionRequest {
    /**
     * The weak reference lets the activity be collected while a rationale dialog holds this
     * request. proceed and cancel do nothing once it is gone.
     */
    private final WeakReference<WifiConfigActivity> weakTarget;

    private WifiConfigActivityGetSsidPermissionRequest(@NonNull WifiConfigActivity target) {
      this.weakTarget = new WeakReference<WifiConfigActivity>(target);
    }

    @Override
    public void proceed() {
      WifiConfigActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_GETSSID, REQUEST_GETSSID);
    }

    @Override
    public void cancel() {
      WifiConfigActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForLocation();
    }
  }
}
