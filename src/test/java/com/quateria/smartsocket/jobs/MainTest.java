package com.quateria.smartsocket.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateria.smartsocket.R;
import com.quateria.smartsocket.TestSupport;
import com.quateria.smartsocket.activity.MainActivity;
import com.quateria.smartsocket.util.SQLHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import q.rorbin.badgeview.QBadgeView;
import standin.StandIns;
import zuo.biao.library.util.DataKeeper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** The rows of the device list, each as the views of one SocketView. */
    static List<View> rows(MainActivity main) {
        List<View> rows = new ArrayList<>();
        // rv is null until the fragment has added its list, and rows is then empty rather than
        // failing.
        RecyclerView rv = find((ViewGroup) main.findViewById(R.id.flSocketFragment));
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    static String names(MainActivity main) {
        // Each name is followed by ';', so Kitchen and Garage give "Kitchen;Garage;" and a caller
        // can check for a whole name with contains.
        StringBuilder sb = new StringBuilder();
        for (View row : rows(main)) {
            sb.append(((TextView) row.findViewById(R.id.tvName)).getText()).append(';');
        }
        return sb.toString();
    }

    /**
     * Searches depth-first in child order and returns the first RecyclerView it finds; a nested
     * group is searched again only once it is known to hold one.
     */
    private static RecyclerView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof RecyclerView) {
                return (RecyclerView) v;
            }
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) {
                return find((ViewGroup) v);
            }
        }
        return null;
    }

    /**
     * field names a private QBadgeView in MainActivity; the number is -1 when the badge shows a
     * dot with no count.
     */
    private static int badge(MainActivity main, String field) throws Exception {
        Field f = MainActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return ((QBadgeView) f.get(main)).getBadgeNumber();
    }

    @Test
    public void listShowsCloudDevicesAndNextPollShowsStatusChange() {
        StandIns si = TestSupport.standIns();
        String user = TestSupport.logIn(si);
        si.addDeviceTo(user, "PCA1B2C3D4E5F6", "Kitchen", null);
        // The returned state is used to mark Garage offline before the list is first loaded.
        si.addDeviceTo(user, "PC123456789012345", "Garage", null).online = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.until(() -> names(main).length() > 0);
        assertTrue(names(main).contains("Kitchen;") && names(main).contains("Garage;"));
        View kitchen = rows(main).stream()
                .filter(r -> "Kitchen".contentEquals(((TextView) r.findViewById(R.id.tvName)).getText()))
                .findFirst().get();
        assertEquals("25℃", ((TextView) kitchen.findViewById(R.id.tvTemperature)).getText().toString());
        si.socket("A1B2C3D4E5F6").temperature = 31;
        // The list polls every 10 s while shown.
        TestSupport.until(() -> rows(main).stream().anyMatch(
                r -> "31℃".contentEquals(((TextView) r.findViewById(R.id.tvTemperature)).getText())));
    }

    @Test
    public void badgeCountsStoredMessagesAndFollowsBroadcasts() throws Exception {
        StandIns si = TestSupport.standIns();
        TestSupport.logIn(si);
        SQLHelper db = new SQLHelper(RuntimeEnvironment.getApplication());
        db.insert("1", "Smoke alarm", "A1B2C3D4E5F6", "1100", "1");
        db.insert("2", "Doorbell", "A1B2C3D4E5F6", "5000", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both stored messages are counted, whatever their last column holds.
        assertEquals(2, badge(main, "badge"));
        // An "add" broadcast raises the badge by one and toasts its title, and a "clear" broadcast
        // brings it back to zero.
        Intent added = new Intent(MainActivity.BROADCAST_ACTION).putExtra("add", 1).putExtra("title", "Water leak");
        main.sendBroadcast(added);
        TestSupport.untilToast("Water leak");
        assertEquals(3, badge(main, "badge"));
        main.sendBroadcast(new Intent(MainActivity.BROADCAST_ACTION).putExtra("clear", ""));
        // until's lambda cannot throw checked exceptions, so reflection failures are rethrown as
        // AssertionError.
        TestSupport.until(() -> {
            try {
                return badge(main, "badge") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void newerVersionIsOfferedOnceAndUserBadgeMarksIt() throws Exception {
        StandIns si = TestSupport.standIns();
        TestSupport.logIn(si);
        File apk = Files.createTempFile("update", ".apk").toFile();
        si.setLatestVersion(2, apk, "Version 2", "Faster lists");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.until(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
            assertEquals("Version 2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
            assertEquals("Faster lists", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
            // The user button shows a dot, -1, while an update is known.
            assertEquals(-1, badge(main, "badgeUpdate"));
            ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
            // Cancelling records that an update exists, which is what stops the offer on the next
            // start.
            assertEquals("1", DataKeeper.getSocketData("isHaveUpdate"));
            // Once known, the next start does not ask again but keeps the dot on the user button.
            ShadowDialog.reset();
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Advances the main looper by two seconds, so any delayed version check has time to
            // show a dialog, and none is expected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(null, ShadowDialog.getLatestDialog());
            assertEquals(-1, badge(again, "badgeUpdate"));
        } finally {
            // Resets the offered version so that later tests see no update.
            si.setLatestVersion(0, null);
        }
    }

    private static void back(MainActivity main) {
        // Down and up are both sent so the screen receives one complete back press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        TestSupport.logIn(TestSupport.standIns());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String hint = main.getString(R.string.press_again_to_exit);
        back(main);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s goes past the two-second window, so the next press counts as a first press
        // again and the activity stays open, while a third press right after it finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }
}
