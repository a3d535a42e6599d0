package com.quateria.smartsocket.jobs;

import static com.quateria.smartsocket.TestSupport.until;
import static com.quateria.smartsocket.TestSupport.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.TestSupport;
import com.quateria.smartsocket.activity.MessageActivity;
import com.quateria.smartsocket.activity.SocketDetailActivity;
import com.quateria.smartsocket.activity.ViewCurrentTrendActivity;
import com.quateria.smartsocket.util.CmdDataUtil;
import com.quateria.smartsocket.util.SQLHelper;
import com.quateria.smartsocket.util.SocketManager;
import com.quateria.smartsocket.util.ValueUtil;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SocketState;
import standin.StandIns;

/** J9 device detail and J10 current trend charts. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Device id without the PC prefix; open adds the prefix for the imei extra.
     */
    private static final String ID = "A1B2C3D4E5F6";
    private StandIns si;
    private SocketState s;
    /**
     * Holds only the detail activity; the trend activity's controller is local to its test and is
     * destroyed there.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        si = TestSupport.standIns();
        s = si.addDeviceTo(TestSupport.logIn(si), ID, "Desk", null);
        // These are static fields shared across the app, so they are set before every test and
        // none inherits a device id or password left by an earlier one.
        ValueUtil.deviceId = ID;
        ValueUtil.devicePassword = "";
    }

    @After
    public void tearDown() {
        // Null when a test fails before open assigns it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private SocketDetailActivity open(boolean online) {
        si.setOnline(ID, online);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SocketDetailActivity.class)
                .putExtra("deviceid", ID).putExtra("devicename", "Desk").putExtra("isonline", online ? "1" : "0")
                .putExtra("imei", "PC" + ID).putExtra("hardware", s.hardware);
        // setup takes the activity through create, start and resume and makes it visible, so the
        // screen is showing before the test acts on it.
        ActivityController<SocketDetailActivity> c = Robolectric.buildActivity(SocketDetailActivity.class, i).setup();
        controller = c;
        return c.get();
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
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof MaterialDialog) {
                return (MaterialDialog) shown.get(i);
            }
        }
    }

    private void device(Runnable change) {
        // Each change runs as one block under the cloud object's lock, so a change to several
        // fields at once, such as an outlet and a name, is seen together by anything else that
        // synchronises on it.
        synchronized (si.cloud()) {
            change.run();
        }
    }

    private <T> T read(java.util.function.Supplier<T> value) {
        // Reads take the same lock as device, so a value is never read halfway through a change.
        synchronized (si.cloud()) {
            return value.get();
        }
    }

    @Test
    public void showsStatusMarqueeAndSwitchesReachTheSocket() {
        // Outlet 1 is switched on and outlet 2 gets a custom name, while outlet 1 keeps the
        // default string resource as its label.
        device(() -> {
            s.setOutlet(1, true, System.currentTimeMillis());
            s.switchNames[2] = "Lamp";
        });
        // Two stored messages for this device; the marquee is expected to show the later-inserted
        // doorbell message as its first item.
        SQLHelper db = new SQLHelper(RuntimeEnvironment.getApplication());
        db.insert("11", "Smoke alarm", ID, "1100", "0");
        db.insert("12", "Doorbell pressed", ID, "5000", "1");
        SocketDetailActivity a = open(true);
        // Waits for the first status poll to fill the readings before any other view is checked.
        until(() -> "0.45A".equals(text(a, R.id.tv_electric)));
        assertEquals("230V", text(a, R.id.tv_Voltage));
        assertEquals("Lamp", text(a, R.id.tvSwitch2));
        assertEquals(str(R.string.socket_1), text(a, R.id.tvSwitch1));
        // Outlet 1 being on is enough for the main switch to show on; outlet 2 stays off.
        assertTrue(on(a, R.id.switch1) && on(a, R.id.switchMain));
        assertFalse(on(a, R.id.switch2));

        SimpleMarqueeView<?> marquee = a.findViewById(R.id.simpleMarqueeView);
        assertEquals("Doorbell pressed", ((TextView) marquee.getChildAt(0)).getText().toString());
        // Tapping the marquee opens the message list for this device id.
        marquee.performClick();
        Intent messages = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(ID, messages.getStringExtra("deviceid"));

        // the socket turns outlet 3 on by itself: the next status poll shows it
        device(() -> s.setOutlet(3, true, System.currentTimeMillis()));
        // No button is pressed here, so only the periodic status poll can bring the outlet 3
        // change onto the screen.
        until(() -> on(a, R.id.switch3));

        a.findViewById(R.id.btnSwitch2).performClick();
        until(() -> on(a, R.id.switch2));
        assertTrue(read(() -> s.outlet[2]));
        a.findViewById(R.id.btnSwitchUsb).performClick();
        until(() -> on(a, R.id.switchUsb));
        assertTrue(read(() -> s.outlet[4]));
        // Switching main off clears every outlet, so the relay status string reads all zeros,
        // including outlet 2, which had been turned on above.
        a.findViewById(R.id.btnSwitchMain).performClick();
        until(() -> !on(a, R.id.switchMain));
        assertFalse(read(() -> s.mainOn()));
        assertFalse(on(a, R.id.switch1) || on(a, R.id.switch3) || on(a, R.id.switchUsb));
        assertEquals("0000", read(() -> s.relayStatus()));
    }

    @Test
    public void childLockArmDoorbellClearPowerAndSocketName() {
        // Starts with the socket powered so that the child-lock step can be seen turning it off.
        device(() -> s.setOutlet(0, true, System.currentTimeMillis()));
        SocketDetailActivity a = open(true);
        until(() -> on(a, R.id.switchMain));

        a.findViewById(R.id.btnChildLock).performClick();
        assertEquals(str(R.string.open_child_lock), dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The button's tag becomes "1" once the socket confirms; turning the child lock on is
        // expected to switch main and outlet 1 off as well.
        until(() -> "1".equals(a.findViewById(R.id.btnChildLock).getTag()));
        assertTrue(read(() -> s.childLock));
        assertFalse(read(() -> s.mainOn()));
        assertFalse(on(a, R.id.switchMain) || on(a, R.id.switch1));

        a.findViewById(R.id.ivArm).performClick();
        // Arming is picked from the dialog's custom view, not from an action button.
        dialog().getCustomView().findViewById(R.id.ll_arm).performClick();
        until(() -> "1".equals(a.findViewById(R.id.ivArm).getTag()));
        assertEquals(1, (int) read(() -> s.armState));

        a.findViewById(R.id.btnDoorBell).performClick();
        until(() -> read(() -> s.rings) == 1);
        String[] reply = new String[1];
        // Sends the doorbell command directly so the callback's json can be compared with the
        // server's reply, byte for byte.
        new SocketManager(a).sendCmdData(CmdDataUtil.getControlDoorbellCmdData("PC", ID, 1), 1, "", 3000, false,
                (code, json, e) -> reply[0] = json);
        until(() -> reply[0] != null);
        assertEquals("{\"result\":0}", reply[0]); // only the bytes the server sent

        // Captured before the click, so a powerClearedAt at or after it proves the clear happened
        // during this test.
        long before = System.currentTimeMillis();
        a.findViewById(R.id.btnClearElectricity).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        untilToast(str(R.string.empty_successfully));
        assertEquals("0", text(a, R.id.tvElectricity));
        assertTrue(read(() -> s.powerClearedAt) >= before);

        // Tapping outlet 1's label opens a name prompt; confirming it renames both the label and
        // the socket's stored name at index 1.
        a.findViewById(R.id.tvSwitch1).performClick();
        MaterialDialog name = dialog();
        name.getInputEditText().setText("Heater");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        untilToast(str(R.string.successfully_modified));
        assertEquals("Heater", text(a, R.id.tvSwitch1));
        assertEquals("Heater", read(() -> s.switchNames[1]));
    }

    @Test
    public void offlineSocketIsToldNotConnected() {
        SocketDetailActivity a = open(false);
        // Opening an offline device shows this notice first, and it is dismissed before the
        // buttons are tried.
        assertEquals(str(R.string.device_is_offline), dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        a.findViewById(R.id.btnSwitch1).performClick();
        untilToast(str(R.string.device_not_connected));
        assertFalse(read(() -> s.outlet[1]));
        // Clears the recorded toasts so the next wait cannot be satisfied by the toast from the
        // switch press.
        ShadowToast.reset();
        a.findViewById(R.id.btnViewCurrentTrend).performClick();
        untilToast(str(R.string.device_not_connected));
        // No trend screen is started for an offline device.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The socket drew amps1 from two days ago until an hour ago and amps2 since (outlet 1). */
    @SuppressWarnings("unchecked")
    private void drew(double amps1, double amps2) throws Exception {
        // history is private on SocketState and is reached by reflection; each entry added here is
        // {start time in ms, milliamps}, for example 2.5 A stored as 2500.
        Field f = SocketState.class.getDeclaredField("history");
        f.setAccessible(true);
        long now = System.currentTimeMillis();
        synchronized (si.cloud()) {
            List<long[]> history = (List<long[]>) f.get(s);
            history.clear();
            history.add(new long[]{now - 2 * 86400000L, Math.round(amps1 * 1000)});
            history.add(new long[]{now - 3600000L, Math.round(amps2 * 1000)});
            // load and outlet are set as well, so the live reading for outlet 1 matches the newest
            // history value.
            s.load[1] = amps2;
            s.outlet[1] = true;
        }
    }

    private static List<Entry> entries(Activity a, int chart) {
        // Reads the points of the chart's first data set, which is the one these tests check.
        return ((LineChart) a.findViewById(chart)).getData().getDataSets().get(0).getEntries();
    }

    @Test
    public void currentTrendChartsShowWhatTheSocketMeasured() throws Exception {
        drew(2.5, 3.25);
        SocketDetailActivity a = open(true);
        a.findViewById(R.id.btnViewCurrentTrend).performClick();
        // The trend screen is started only after the detail screen's request finishes, so the test
        // waits until a start is queued.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent trend = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewCurrentTrendActivity.class.getName(), trend.getComponent().getClassName());
        // The captured intent is replayed into a fresh controller, since Robolectric does not
        // launch started activities by itself.
        ActivityController<ViewCurrentTrendActivity> tc = Robolectric.buildActivity(ViewCurrentTrendActivity.class, trend).setup();
        ViewCurrentTrendActivity t = tc.get();

        List<Entry> day = entries(t, R.id.lineDayChart);
        List<Entry> minute = entries(t, R.id.lineMinuteChart);
        // The day chart holds 48 points ending at x 24, and the minute chart holds 60 points
        // ending at x 10. Only the last two day points fall after the switch to 3.25 an hour ago,
        // while every minute point is inside that hour and reads 3.25.
        assertEquals(48, day.size());
        assertEquals(60, minute.size());
        assertEquals(2.5f, day.get(0).getY(), 0.001);
        assertEquals(2.5f, day.get(45).getY(), 0.001);
        assertEquals(3.25f, day.get(46).getY(), 0.001);
        assertEquals(24f, day.get(47).getX(), 0.001);
        assertEquals(3.25f, minute.get(0).getY(), 0.001);
        assertEquals(3.25f, minute.get(59).getY(), 0.001);
        assertEquals(10f, minute.get(59).getX(), 0.001);

        // refreshing asks the socket again
        drew(1.0, 0.75);
        t.findViewById(R.id.btnRefresh).performClick();
        until(() -> Math.abs(entries(t, R.id.lineMinuteChart).get(30).getY() - 0.75f) < 0.001);
        assertEquals(1.0f, entries(t, R.id.lineDayChart).get(10).getY(), 0.001);
        tc.pause().stop().destroy();
    }
}
