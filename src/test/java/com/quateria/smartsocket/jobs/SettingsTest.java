/*
 * Robolectric tests for a socket's settings screen and for moving the socket to another Wi-Fi
 * network. setUp logs in, adds one device through StandIns and puts its id into the ValueUtil
 * fields that the screens read. Each test opens SettingActivity and waits for the hardware text to
 * load. It then drives rows, dialogs and pickers and checks both the shown values and the
 * SocketState fields, which are read while holding the cloud object's monitor. The Wi-Fi test
 * starts four activities by hand, each from the intent the previous one recorded, then feeds the
 * results back up the chain. Every activity opened through start() is wound down in tearDown.
 */
package com.quateria.smartsocket.jobs;

import static com.quateria.smartsocket.TestSupport.until;
import static com.quateria.smartsocket.TestSupport.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.TestSupport;
import com.quateria.smartsocket.activity.DeviceConnectActivity;
import com.quateria.smartsocket.activity.DeviceWifiReadyActivity;
import com.quateria.smartsocket.activity.SettingActivity;
import com.quateria.smartsocket.activity.WifiConfigActivity;
import com.quateria.smartsocket.util.ValueUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.SocketState;
import standin.StandIns;
import standin.WifiModule;

/** J11 device settings and J16 change a device's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Device id used by setUp, ValueUtil and setOnline.
     */
    private static final String ID = "A1B2C3D4E5F6";
    private StandIns si;
    private SocketState s;
    /**
     * Controllers for the activities opened through start(), kept so that tearDown can wind each
     * one down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        si = TestSupport.standIns();
        s = si.addDeviceTo(TestSupport.logIn(si), ID, "Desk", null);
        // The screens take the current device from these static fields, so they are set again
        // before each test.
        ValueUtil.deviceId = ID;
        ValueUtil.devicePassword = "";
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Takes each activity through pause, then stop, then destroy, the order Android uses
            // to wind an activity down.
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume with the given intent, and the controller is
        // recorded for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private SettingActivity open() {
        // The extras give the device type and the socket's hardware string; open() returns only
        // once the hardware row shows that same string, meaning the settings have loaded.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("device_type", "PC-WIFI").putExtra("hardware", s.hardware);
        SettingActivity a = start(SettingActivity.class, i);
        until(() -> s.hardware.equals(text(a, R.id.tvHardware)));
        return a;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean on(Activity a, int id) {
        return ((Switch) a.findViewById(id)).isChecked();
    }

    /** The last material dialog shown (a progress dialog may have come after it). */
    private static MaterialDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches backward from the newest shown dialog. The loop has no end test, so if no
        // MaterialDialog was shown it runs below index 0 and throws IndexOutOfBoundsException.
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof MaterialDialog) {
                return (MaterialDialog) shown.get(i);
            }
        }
    }

    private static void press(MaterialDialog d) {
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Taps a row, types the value into the dialog's input field and presses positive. Each step
     * calls dialog() again, which skips non-material dialogs, so a progress dialog shown in
     * between is never picked.
     */
    private static void input(Activity a, int row, String value) {
        a.findViewById(row).performClick();
        dialog().getInputEditText().setText(value);
        press(dialog());
    }

    /**
     * Reads socket state while holding the cloud object's monitor, so the read does not interleave
     * with code that changes the state under the same lock.
     */
    private <T> T read(Supplier<T> value) {
        synchronized (si.cloud()) {
            return value.get();
        }
    }

    /**
     * Collects every NumberPicker under v depth-first in child order; the date test relies on that
     * order being year, month, day, hour, minute.
     */
    private static void pickers(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                pickers(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void settingsAreShownAndSentToTheSocket() {
        SettingActivity a = open();
        // Starting values come from the device added in setUp; the screen appends V or ℃ to the
        // raw values.
        assertEquals("250V", text(a, R.id.tvAlarmVoltage));
        assertEquals("-10℃", text(a, R.id.tvAlarmLowTemperature));
        assertEquals("Hello Socket", text(a, R.id.tvAwakeningWordSetting));
        assertTrue(on(a, R.id.switchVoice) && on(a, R.id.switchDeviceAlarm));
        assertFalse(on(a, R.id.switchDeviceMute));

        // The screen shows 240V while the socket keeps the bare string "240".
        input(a, R.id.ll_high_voltage, "240");
        until(() -> "240V".equals(text(a, R.id.tvAlarmVoltage)));
        assertEquals("240", read(() -> s.highVoltage));

        a.findViewById(R.id.ll_awakening_word_setting).performClick();
        // Index 2 picks the third choice, shown as Smart Socket, and the socket stores 3, so the
        // stored value is the index plus one.
        dialog().setSelectedIndex(2);
        press(dialog());
        until(() -> "Smart Socket".equals(text(a, R.id.tvAwakeningWordSetting)));
        assertEquals(3, (int) read(() -> s.awakeningWord));

        a.findViewById(R.id.ll_device_alarm).performClick();
        press(dialog()); // confirm turning the alarm off
        until(() -> !on(a, R.id.switchDeviceAlarm));
        // Turning the alarm off stores 0 in deviceAlarm.
        assertEquals(0, (int) read(() -> s.deviceAlarm));

        a.findViewById(R.id.ll_device_time).performClick();
        // The time picker is a plain AlertDialog, so it is fetched with getLatestDialog rather
        // than dialog().
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        pickers(picker.getWindow().getDecorView(), wheels);
        // Values are in wheel order. Month 6 is given to the wheel as-is and later expected as
        // Calendar.JUNE, which is 5, so the month wheel counts from 1.
        int[] when = {2030, 6, 15, 8, 30};
        for (int i = 0; i < 5; i++) {
            wheels.get(i).setValue(when[i]);
        }
        // Clears earlier toasts so the success toast awaited next can only come from this set.
        ShadowToast.reset();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        untilToast(str(R.string.set_successfully));
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field first, so the expected instant has zero seconds and
        // milliseconds.
        c.clear();
        c.set(2030, Calendar.JUNE, 15, 8, 30);
        // The socket's clock is the real clock plus the stored offset; the check allows 10000 ms
        // of slack for time passing during the test.
        long deviceClock = System.currentTimeMillis() + read(() -> s.clockOffsetMillis);
        assertEquals(c.getTimeInMillis(), deviceClock, 10000);
    }

    @Test
    public void inputRulesAreCheckedBeforeSending() {
        SettingActivity a = open();
        // A heartbeat of 3 is refused with an error toast and the dialog stays open; the same
        // dialog then takes 30, which the socket stores as the integer 30.
        input(a, R.id.ll_heart_time_setting, "3");
        untilToast(str(R.string.heartbeat_time_error));
        dialog().getInputEditText().setText("30");
        press(dialog());
        untilToast(str(R.string.set_successfully));
        assertEquals(30, (int) read(() -> s.heartbeatSeconds));

        // 300 is outside 110V to 275V, so the toast names the range and the socket keeps its
        // earlier value of 250.
        input(a, R.id.ll_high_voltage, "300");
        untilToast(str(R.string.voltage_range) + "110V~275V");
        assertEquals("250", read(() -> s.highVoltage));

        // A lone minus sign is refused as a temperature; the next row then accepts a negative
        // value.
        input(a, R.id.ll_high_temperature, "-");
        untilToast(str(R.string.enter_correct_temperature));
        input(a, R.id.ll_low_temperature, "-5"); // sent as three characters, "-05"
        until(() -> "-5℃".equals(text(a, R.id.tvAlarmLowTemperature)));
        // The socket stores "-5" even though three characters were sent.
        assertEquals("-5", read(() -> s.lowTemperature));
    }

    @Test
    public void offlineSocketIsToldNotConnected() {
        // With the device offline, confirming mute gives the not-connected toast and leaves both
        // the switch and deviceMute unchanged.
        si.setOnline(ID, false);
        SettingActivity a = open();
        a.findViewById(R.id.ll_device_mute).performClick();
        press(dialog()); // confirm turning mute on
        untilToast(str(R.string.device_not_connected));
        assertFalse(on(a, R.id.switchDeviceMute));
        assertEquals(0, (int) read(() -> s.deviceMute));
    }

    @Test
    public void changesTheSocketsWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Location permission, a connected Wi-Fi network and an SSID are all set before the
        // settings screen opens, and the config screen later shows that SSID.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        SettingActivity settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_change_wifi).getVisibility());
        settings.findViewById(R.id.ll_change_wifi).performClick();
        // Robolectric only records started activities without launching them, so each next screen
        // is built from the recorded intent through start().
        Intent toConfig = shadowOf(settings).getNextStartedActivity();
        WifiConfigActivity config = start(WifiConfigActivity.class, toConfig);
        assertEquals(str(R.string.change_device_wifi), text(config, R.id.tvConnectWifi));
        assertEquals("HomeNet", text(config, R.id.tv_ssid));
        ((EditText) config.findViewById(R.id.et_password)).setText("wifi-pass-1");
        // Tapping next on the config screen, with the password filled in, records the intent for
        // the ready screen.
        config.findViewById(R.id.btn_next).performClick();
        Intent toReady = shadowOf(config).getNextStartedActivity();

        DeviceWifiReadyActivity ready = start(DeviceWifiReadyActivity.class, toReady);
        ((CheckBox) ready.findViewById(R.id.checkBoxOk)).setChecked(true);
        // The confirmation checkbox is ticked before next is pressed, and the recorded intent must
        // name DeviceConnectActivity.
        ready.findViewById(R.id.btn_next).performClick();
        Intent toConnect = shadowOf(ready).getNextStartedActivity();
        assertEquals(DeviceConnectActivity.class.getName(), toConnect.getComponent().getClassName());

        // The module starts listening for pairing before the connect screen starts, and the
        // finally block stops it even when an assertion fails.
        WifiModule module = WifiModule.startPairing(ID, "192.168.1.50");
        try {
            DeviceConnectActivity connect = start(DeviceConnectActivity.class, toConnect);
            // The connect screen finishes on its own with RESULT_SUCCESS, and the module has
            // received the SSID and password typed earlier.
            until(connect::isFinishing);
            assertEquals(DeviceConnectActivity.RESULT_SUCCESS, shadowOf(connect).getResultCode());
            assertEquals("HomeNet", module.receivedSsid());
            assertEquals("wifi-pass-1", module.receivedPassword());
        } finally {
            module.stop();
        }
        // the result goes back up through each screen
        shadowOf(ready).receiveResult(toConnect, DeviceConnectActivity.RESULT_SUCCESS, null);
        assertTrue(ready.isFinishing());
        // Each screen's own result code is passed up to the next screen, so success at the connect
        // screen reaches settings, which then shows the success dialog.
        shadowOf(config).receiveResult(toReady, shadowOf(ready).getResultCode(), null);
        assertTrue(config.isFinishing());
        shadowOf(settings).receiveResult(toConfig, shadowOf(config).getResultCode(), null);
        assertEquals(str(R.string.config_wifi_success), dialog().getContentView().getText().toString());

        // a failed change keeps the user on the Wi-Fi screen to try again
        WifiConfigActivity again = start(WifiConfigActivity.class, toConfig);
        // toConfig starts a fresh config screen, which is then handed RESULT_FAIL as the result
        // for the ready-screen intent.
        shadowOf(again).receiveResult(toReady, DeviceConnectActivity.RESULT_FAIL, null);
        assertFalse(again.isFinishing());
        assertEquals(str(R.string.config_wifi_fail), dialog().getTitleView().getText().toString());
    }
}
