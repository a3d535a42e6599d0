/*
 * Robolectric tests for a socket's timer list and its detail screen. setUp adds one device for a
 * logged-in user and sets ValueUtil.deviceId, and timing() writes timers straight into that
 * SocketState under the cloud lock. Each test opens TimingListActivity and waits for its rows with
 * row(). To add or edit a timer it starts the detail screen from the list's recorded intent, sets
 * the hour and minute wheels, and then confirm() presses OK and hands RESULT_OK back to the list.
 * The checks compare screen text with the timers that SocketState.timing finds by type and number.
 */
package com.quateria.smartsocket.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.TestSupport;
import com.quateria.smartsocket.activity.TimingDetailActivity;
import com.quateria.smartsocket.activity.TimingListActivity;
import com.quateria.smartsocket.util.ValueUtil;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.SocketState;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TimingTest {
    private static final String DEVICE = "A1B2C3D4E5F6";
    private StandIns si;
    private SocketState socket;

    @Before
    public void setUp() {
        si = TestSupport.standIns();
        socket = si.addDeviceTo(TestSupport.logIn(si), DEVICE, "Desk", null);
        ValueUtil.deviceId = DEVICE;
    }

    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Each timer is built with socketNo 2 and period 2; a caller can change the returned object
     * afterwards, as one test does to set period 0. The add to the socket's list happens under the
     * cloud object's monitor.
     */
    private SocketState.Timing timing(int type, int number, int week, int hour, int minute) {
        SocketState.Timing t = new SocketState.Timing();
        t.type = type;
        t.number = number;
        t.socketNo = 2;
        t.period = 2;
        t.week = week;
        t.hour = hour;
        t.minute = minute;
        synchronized (si.cloud()) {
            socket.timings.add(t);
        }
        return t;
    }

    /**
     * Depth-first search that returns the first RecyclerView under v, or null.
     */
    static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Waits until the screen's list has n rows; returns row i (or null when n is 0). */
    static View row(Activity a, int n, int i) {
        // Polls until the adapter holds exactly n items and, when n is not 0, row i has a bound
        // view holder; only then is that holder looked up again and its item view returned.
        TestSupport.until(() -> {
            RecyclerView rv = recycler(a.getWindow().getDecorView());
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == n
                    && (n == 0 || rv.findViewHolderForAdapterPosition(i) != null);
        });
        return n == 0 ? null : recycler(a.getWindow().getDecorView()).findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void clickItem(MaterialDialog d, int i) {
        // Idles the main looper so the dialog's list is laid out before view holder i is looked
        // up; throws NullPointerException if position i has no holder.
        shadowOf(Looper.getMainLooper()).idle();
        d.getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    private TimingListActivity openList() {
        return Robolectric.buildActivity(TimingListActivity.class).setup().get();
    }

    /** Opens the detail screen the list started and sets the time on its wheels. */
    private TimingDetailActivity openDetail(Activity list, int hour, int minute) {
        // The detail screen is taken from the list's started-activity queue and must be a
        // TimingDetailActivity.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(TimingDetailActivity.class.getName(), started.getComponent().getClassName());
        TimingDetailActivity d = Robolectric.buildActivity(TimingDetailActivity.class, started).setup().get();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(d.findViewById(R.id.llDatePicker), wheels);
        // In depth-first child order under llDatePicker, the first wheel is the hour and the
        // second is the minute.
        wheels.get(0).setValue(hour);
        wheels.get(1).setValue(minute);
        return d;
    }

    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void confirm(TimingDetailActivity d, TimingListActivity list) {
        d.findViewById(R.id.btnOk).performClick();
        // Waits for the detail screen to finish and for its success toast, then returns RESULT_OK
        // to the list for the intent it started for a result, so the list can show the change.
        TestSupport.until(d::isFinishing);
        TestSupport.untilToast(s(R.string.execution_succeed));
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    @Test
    public void listsAddsAndEditsTimings() {
        // Type 1, number 1, week 31: bits 0 to 4 are set, Monday to Friday, so the row shows timed
        // open on socket 2 at 07:30.
        timing(1, 1, 31, 7, 30);
        TimingListActivity list = openList();
        View r = row(list, 1, 0);
        assertEquals(s(R.string.timed_open), text(r, R.id.tvName));
        assertEquals(s(R.string.socket_2), text(r, R.id.tvSocket));
        assertEquals("07:30", text(r, R.id.tvTime));
        assertEquals(s(R.string.monday_to_friday), text(r, R.id.tvWeek));

        // add: close all sockets every day at 22:15
        list.findViewById(R.id.btn_add_timing).performClick();
        TimingDetailActivity add = openDetail(list, 22, 15);
        ((RadioButton) add.findViewById(R.id.radioClose)).setChecked(true);
        ((NiceSpinner) add.findViewById(R.id.socketSpinner)).setSelectedIndex(3);
        add.findViewById(R.id.rlWeek).performClick();
        // Item 1 of the week menu is expected to give week 127, all seven bits set.
        clickItem(dialog(), 1);
        confirm(add, list);
        // The new timer is close type 0, number 1. Spinner index 3 is stored as socketNo 255,
        // period becomes 3, and the time is compared as minutes since midnight: 22*60+15 = 1335.
        SocketState.Timing added = socket.timing(0, 1);
        assertEquals(255, added.socketNo);
        assertEquals(3, added.period);
        assertEquals(127, added.week);
        assertEquals(22 * 60 + 15, added.hour * 60 + added.minute);
        assertEquals(s(R.string.socket_all), text(row(list, 2, 1), R.id.tvSocket));

        // edit the first one: only the time changes, its days stay Monday to Friday
        row(list, 2, 0).findViewById(R.id.llTiming).performClick();
        // Only the time changes: 6*60+5 = 365 minutes, while week stays 31.
        confirm(openDetail(list, 6, 5), list);
        SocketState.Timing edited = socket.timing(1, 1);
        assertEquals(6 * 60 + 5, edited.hour * 60 + edited.minute);
        assertEquals(31, edited.week);
        TestSupport.until(() -> "06:05".equals(text(row(list, 2, 0), R.id.tvTime)));
    }

    @Test
    public void togglesDeletesAndDeletesAll() {
        timing(1, 1, 31, 7, 30);
        // A close timer with week 0 and period 0 is shown as unopened.
        timing(0, 2, 0, 23, 0).period = 0;
        TimingListActivity list = openList();
        View r = row(list, 2, 1);
        assertEquals(s(R.string.unopened), text(r, R.id.tvWeek));
        r.findViewById(R.id.btnStatus).performClick();
        TestSupport.until(() -> socket.timing(0, 2).period == 1); // a one-off goes on as "once"
        // Turning the first timer off sets its period to 0, and its row then also shows unopened.
        row(list, 2, 0).findViewById(R.id.btnStatus).performClick();
        TestSupport.until(() -> socket.timing(1, 1).period == 0);
        TestSupport.until(() -> s(R.string.unopened).equals(text(row(list, 2, 0), R.id.tvWeek)));

        // Deleting row 1 needs confirmation; afterwards only the open timer is left, at row 0.
        row(list, 2, 1).findViewById(R.id.llDelete).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.until(() -> socket.timing(0, 2) == null);
        assertEquals(s(R.string.timed_open), text(row(list, 1, 0), R.id.tvName));

        // This timer is added to the socket state after the list has loaded, and clear all still
        // leaves the socket's list empty.
        timing(0, 3, 127, 20, 0);
        list.findViewById(R.id.btnClear).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.untilToast(s(R.string.successfully_deleted));
        assertTrue(socket.timings.isEmpty());
        // Waits for an empty adapter; row() returns null when n is 0.
        row(list, 0, 0);
    }

    @Test
    public void customDaysFollowTheWeekMask() {
        // 0b0100101 sets bits 0, 2 and 5, that is Monday, Wednesday and Saturday, which the row
        // lists in that order.
        timing(1, 1, 0b0100101, 7, 30); // bit 0 Monday ... bit 6 Sunday
        TimingListActivity list = openList();
        String shown = s(R.string.monday) + " " + s(R.string.wednesday) + " " + s(R.string.saturday);
        assertEquals(shown, text(row(list, 1, 0), R.id.tvWeek).trim());

        row(list, 1, 0).findViewById(R.id.llTiming).performClick();
        TimingDetailActivity edit = openDetail(list, 9, 0);
        assertEquals(shown, ((TextView) edit.findViewById(R.id.tvWeek)).getText().toString().trim());
        edit.findViewById(R.id.rlWeek).performClick();
        // Item 3 of the week menu opens a multi-choice dialog preselected at indices 0, 2 and 5,
        // the same bits as the mask.
        clickItem(dialog(), 3);
        MaterialDialog days = dialog();
        assertArrayEquals(new Integer[]{0, 2, 5}, days.getSelectedIndices());
        days.setSelectedIndices(new Integer[]{6, 1}); // Sunday, Tuesday
        days.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(s(R.string.tuesday) + " " + s(R.string.sunday),
                ((TextView) edit.findViewById(R.id.tvWeek)).getText().toString().trim());
        confirm(edit, list);
        // Indices 6 and 1 set bits 6 and 1: 64 + 2 = 66 = 0b1000010. The days are shown Tuesday
        // first whatever the selection order, and period stays 2.
        assertEquals(0b1000010, socket.timing(1, 1).week);
        assertEquals(2, socket.timing(1, 1).period);
    }

    @Test
    public void fullTimingsAndOfflineDeviceAreTold() {
        // Fifteen open timers, numbers 1 to 15, so adding another gives the 15-group toast and no
        // timer 16 is created.
        for (int n = 1; n <= 15; n++) {
            timing(1, n, 127, 7, n);
        }
        TimingListActivity list = openList();
        list.findViewById(R.id.btn_add_timing).performClick();
        TimingDetailActivity add = openDetail(list, 9, 0);
        add.findViewById(R.id.btnOk).performClick();
        TestSupport.untilToast(s(R.string.add_up_to_15_groups_timed_open));
        assertNull(socket.timing(1, 16));

        // Still on the same detail screen, switching to close while the device is offline gives
        // the not-connected toast, and no close timer 1 is created.
        si.setOnline(DEVICE, false);
        ((RadioButton) add.findViewById(R.id.radioClose)).setChecked(true);
        add.findViewById(R.id.btnOk).performClick();
        TestSupport.untilToast(s(R.string.device_not_connected));
        assertNull(socket.timing(0, 1));
    }
}
