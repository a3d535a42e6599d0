/*
 * Follows AddDeviceActivity through two ways of binding a device to the logged-in user. In the
 * first, the ID is read by QrScanActivity from a generated QR frame. In the second, a Wi-Fi device
 * goes through WifiConfigActivity, DeviceWifiReadyActivity and DeviceConnectActivity while the
 * fixture's WifiModule receives the network name and password. Screens started for a result are
 * built from their intents with next, and results are passed back by hand with receiveResult,
 * innermost screen first. Refusals for a short ID and for a device owned by another account are
 * also checked.
 */
package com.quateria.smartsocket.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.TestSupport;
import com.quateria.smartsocket.activity.AddDeviceActivity;
import com.quateria.smartsocket.activity.DeviceConnectActivity;
import com.quateria.smartsocket.activity.DeviceWifiReadyActivity;
import com.quateria.smartsocket.activity.QrScanActivity;
import com.quateria.smartsocket.activity.WifiConfigActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Cloud;
import standin.SocketState;
import standin.StandIns;
import standin.WifiModule;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * Builds the add screen and fills the ID, name and password fields; an empty string leaves
     * that field blank.
     */
    private static AddDeviceActivity fill(String id, String name, String password) {
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_device_id)).setText(id);
        ((EditText) add.findViewById(R.id.et_device_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_device_password)).setText(password);
        return add;
    }

    /** The screen the activity started for a result, started in turn; the intent is kept for the answer. */
    private static <T extends Activity> T next(Activity from, Class<T> type, Intent[] keep) {
        // getNextStartedActivityForResult consumes the entry, so each start can be read only once;
        // the class check fails early if the flow took another path.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        keep[0] = intent;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void scannedGprsDeviceIsAddedDirectly() throws Exception {
        StandIns si = TestSupport.standIns();
        String user = TestSupport.logIn(si);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Encodes the device ID into a 240×240 QR matrix and copies it pixel by pixel into an RGB
        // image, black for set modules and white otherwise.
        BitMatrix m = new QRCodeWriter().encode("PC123456789012345", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File frame = File.createTempFile("frame", ".png");
        ImageIO.write(img, "png", frame);
        // Set before the scan screen is built; the assertions below expect the scanner to finish
        // with the ID encoded in this frame.
        System.setProperty("qrscan.frame", frame.getPath());

        AddDeviceActivity add = fill("", "Hall", "abcd");
        add.findViewById(R.id.btn_scan).performClick();
        Intent[] scanIntent = new Intent[1];
        QrScanActivity scan = next(add, QrScanActivity.class, scanIntent);
        // The scanner finishes on its own, so the test waits for it, then forwards its result
        // intent to the add screen.
        TestSupport.until(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        shadowOf(add).receiveResult(scanIntent[0], Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals("PC123456789012345", ((TextView) add.findViewById(R.id.et_device_id)).getText().toString());

        add.findViewById(R.id.btn_add).performClick();
        TestSupport.untilToast(add.getString(R.string.AddDeviceActivity_add_success));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The fixture stores the device under the ID without its "PC" prefix, owned by the user,
        // with the given name and the MD5 of "abcd".
        SocketState s = si.socket("123456789012345");
        assertEquals(user, s.ownerId);
        assertEquals("Hall", s.name);
        assertEquals(Cloud.md5("abcd"), s.passwordMd5);
    }

    @Test
    public void wifiDeviceIsPairedBySmartLinkThenAdded() throws Exception {
        StandIns si = TestSupport.standIns();
        String user = TestSupport.logIn(si);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location permission and an active Wi-Fi connection with SSID "HomeNet" are set up, since
        // Android needs that permission to read the SSID that the config screen shows.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);

        // For this ID the add does not finish at once; WifiConfigActivity is started only after an
        // answer arrives, hence the wait.
        AddDeviceActivity add = fill("PCA1B2C3D4E5F6", "Desk", "");
        add.findViewById(R.id.btn_add).performClick();
        TestSupport.until(() -> shadowOf(add).peekNextStartedActivityForResult() != null);
        Intent[] wifiIntent = new Intent[1];
        Intent[] readyIntent = new Intent[1];
        Intent[] connectIntent = new Intent[1];
        WifiConfigActivity wifi = next(add, WifiConfigActivity.class, wifiIntent);
        assertEquals("HomeNet", ((TextView) wifi.findViewById(R.id.tv_ssid)).getText().toString());
        ((EditText) wifi.findViewById(R.id.et_password)).setText("wifi-pass");
        wifi.findViewById(R.id.btn_next).performClick();
        DeviceWifiReadyActivity ready = next(wifi, DeviceWifiReadyActivity.class, readyIntent);
        ((CheckBox) ready.findViewById(R.id.checkBoxOk)).setChecked(true);
        ready.findViewById(R.id.btn_next).performClick();

        // Started before DeviceConnectActivity is built so it is ready for pairing; stop in the
        // finally block ends it even when an assertion fails.
        WifiModule module = WifiModule.startPairing("A1B2C3D4E5F6", "192.168.1.50");
        try {
            Intent intent = shadowOf(ready).getNextStartedActivityForResult().intent;
            assertEquals(DeviceConnectActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<DeviceConnectActivity> c = Robolectric.buildActivity(DeviceConnectActivity.class, intent).setup();
            TestSupport.until(c.get()::isFinishing);
            assertEquals(DeviceConnectActivity.RESULT_SUCCESS, shadowOf(c.get()).getResultCode());
            ProgressBar bar = c.get().findViewById(R.id.pbConnect);
            // Progress is read after idling and again after 500 ms of real time, with the looper
            // idled both times.
            shadowOf(Looper.getMainLooper()).idle();
            int progress = bar.getProgress();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(progress, bar.getProgress()); // linking stopped the timer that fails the screen
            c.destroy();
            // The module must have received exactly the SSID shown and the password typed on the
            // config screen.
            assertEquals("HomeNet", module.receivedSsid());
            assertEquals("wifi-pass", module.receivedPassword());
            // Results go back innermost first: connect to ready, ready to Wi-Fi config, then
            // config to the add screen, which then reports success.
            shadowOf(ready).receiveResult(intent, DeviceConnectActivity.RESULT_SUCCESS, null);
        } finally {
            module.stop();
        }
        // By the time pairing succeeds, the fixture already shows the device owned by the user,
        // named and online.
        assertEquals(user, si.socket("A1B2C3D4E5F6").ownerId);
        assertEquals("Desk", si.socket("A1B2C3D4E5F6").name);
        assertTrue(si.socket("A1B2C3D4E5F6").online);
        shadowOf(wifi).receiveResult(readyIntent[0], shadowOf(ready).getResultCode(), null);
        shadowOf(add).receiveResult(wifiIntent[0], shadowOf(wifi).getResultCode(), null);
        TestSupport.untilToast(add.getString(R.string.AddDeviceActivity_add_success));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void invalidIdAndDeviceOfAnotherUserAreRefused() {
        StandIns si = TestSupport.standIns();
        TestSupport.logIn(si);
        // Binds the ID to a second account first, so adding it here must be refused and its name
        // left unchanged.
        si.addDeviceTo(si.addUser("13900000002", "other-pass"), "PC123456789012345", "Theirs", null);
        // A 7-character ID is refused as invalid before the taken ID is tried.
        AddDeviceActivity add = fill("PC12345", "Hall", "");
        add.findViewById(R.id.btn_add).performClick();
        TestSupport.untilToast(add.getString(R.string.AddDeviceActivity_invalid_device_id));
        ((EditText) add.findViewById(R.id.et_device_id)).setText("PC123456789012345");
        add.findViewById(R.id.btn_add).performClick();
        TestSupport.untilToast(add.getString(R.string.AddDeviceActivity_device_is_added));
        // A refused add leaves the screen open.
        assertFalse(add.isFinishing());
        assertEquals("Theirs", si.socket("123456789012345").name);
    }
}
