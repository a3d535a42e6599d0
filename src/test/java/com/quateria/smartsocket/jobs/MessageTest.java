/*
 * Robolectric tests for the message screen and for pushed messages. The first test seeds cloud
 * messages through StandIns and unread rows through SQLHelper. It then drives MessageActivity
 * through listing, the detail dialog, deleting one message, read-all and clear, and after each
 * step checks the list, the cloud messages and the local unread store. The second test sends push
 * broadcasts to a running MainActivity and checks the toast, the badge count, the stored unread
 * row, and that a click opens MessageActivity. Helpers walk the view tree to find views, force a
 * layout so RecyclerView rows exist, and read a private field by reflection.
 */
package com.quateria.smartsocket.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.TestSupport;
import com.quateria.smartsocket.activity.MainActivity;
import com.quateria.smartsocket.activity.MessageActivity;
import com.quateria.smartsocket.util.SQLHelper;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import q.rorbin.badgeview.Badge;
import standin.Cloud;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Device id shared by both tests; it is stored and looked up locally with its first two
     * characters dropped by substring(2), while the detail text is expected to contain it in full.
     */
    private static final String DEVICE = "PCA1B2C3D4E5F6";

    /**
     * Robolectric's application, used for strings, SQLHelper instances, broadcasts, and the shadow
     * that records popups and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the first RecyclerView inside the message fragment container, or null if none has
     * been attached yet.
     */
    private static RecyclerView list(MessageActivity activity) {
        return find(activity.findViewById(R.id.flMessageFragment), RecyclerView.class);
    }

    /**
     * Depth-first, pre-order search: v itself is tested first, then each child of a ViewGroup in
     * index order, so the first match in layout order wins; returns null when nothing under v
     * matches.
     */
    private static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Rows become children only after a measure and layout pass, so this forces one inside a fixed
     * 1080 by 5000 frame and reads the rows laid out there; because the result grows as data
     * arrives, it also works as a polling condition.
     */
    private static List<String> titles(MessageActivity activity) {
        RecyclerView rv = list(activity);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvMessage)).getText().toString());
        }
        return out;
    }

    /**
     * Casts the newest dialog Robolectric recorded, which throws ClassCastException if that dialog
     * is not a MaterialDialog.
     */
    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the edit menu and taps the item with this title. */
    private void menu(MessageActivity activity, int title) {
        activity.findViewById(R.id.btnEdit).performClick();
        // Idling the main looper runs the work the click posted, so the popup exists before it is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView items = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared with the wanted label through their string form; the first match
            // is clicked and the method returns, so any later duplicates are ignored.
            if (app.getString(title).equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + app.getString(title));
    }

    /**
     * getDeclaredField only sees fields declared on the runtime class itself, so a field inherited
     * from a superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void listsDetailsDeletesReadsAllAndClears() {
        // Logs a user in and gives them one device with one accessory, then has that accessory
        // raise an alarm and ring the doorbell, creating two cloud messages.
        StandIns si = TestSupport.standIns();
        String userId = TestSupport.logIn(si);
        si.addDeviceTo(userId, DEVICE, "Living room", null);
        int zone = si.addAccessory(DEVICE, "12345678901", "01", "Hall sensor");
        Cloud.Message alarm = si.raiseAccessoryAlarm(DEVICE, zone);
        Cloud.Message bell = si.pressDoorbell(DEVICE, zone);
        // Both arrived as pushes before, so they are unread on the phone.
        new SQLHelper(app).insert(alarm.id, alarm.title, DEVICE.substring(2), alarm.event, "1");
        new SQLHelper(app).insert(bell.id, bell.title, DEVICE.substring(2), bell.event, "0");

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Waits for the asynchronous load; the doorbell message, created second, is expected above
        // the alarm.
        TestSupport.until(() -> titles(activity).size() == 2);
        assertEquals(List.of(bell.title, alarm.title), titles(activity));
        // Given that order, row index 1 is the alarm, and its device and accessory names come from
        // the device and accessory added above.
        View alarmRow = list(activity).getChildAt(1);
        assertEquals("Living room", ((TextView) alarmRow.findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("Hall sensor", ((TextView) alarmRow.findViewById(R.id.tvDetectorName)).getText().toString());

        // Detail: opening the unread alarm shows its data and marks it read on the phone.
        alarmRow.findViewById(R.id.rlMessage).performClick();
        assertEquals(alarm.title, latestDialog().getTitleView().getText().toString());
        String detail = latestDialog().getContentView().getText().toString();
        assertTrue(detail, detail.contains("Hall sensor") && detail.contains("Living room") && detail.contains(DEVICE));
        latestDialog().dismiss();
        // Only the doorbell id is left in the unread store, so opening the detail removed the
        // alarm's row.
        assertEquals(List.of(bell.id), new SQLHelper(app).getValueList());

        // Delete one: the unread doorbell message goes from the cloud, the list and the unread store.
        list(activity).getChildAt(0).findViewById(R.id.llDelete).performClick();
        // The positive button confirms the delete, which finishes asynchronously, so the success
        // toast is awaited before the cloud is checked.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.untilToast(app.getString(R.string.successfully_deleted));
        assertEquals(List.of(alarm.id), si.messages(null).stream().map(m -> m.id).toList());
        TestSupport.until(() -> titles(activity).equals(List.of(alarm.title)));
        assertEquals(0, new SQLHelper(app).getCountByDeviceid(""));

        // Read all: the unread rows stored on the phone go and the badges are told to refresh.
        new SQLHelper(app).insert(alarm.id, alarm.title, DEVICE.substring(2), alarm.event, "1");
        menu(activity, R.string.label_read_all);
        assertEquals(0, new SQLHelper(app).getCountByDeviceid(""));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked, so any earlier broadcasts in the run do not affect
        // this test.
        assertEquals("badge_changed", sent.get(sent.size() - 1).getAction());

        // Clear: confirmed, the cloud forgets the user's messages and the list empties.
        menu(activity, R.string.clear);
        // With messages present, clear needs the positive confirmation; afterwards the cloud holds
        // none and no rows are laid out.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.untilToast(app.getString(R.string.cleared_successfully));
        assertEquals(0, si.messages(null).size());
        assertEquals(0, titles(activity).size());

        // Clearing an empty list asks nothing and says there are no messages.
        menu(activity, R.string.clear);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_message_record)));
    }

    /**
     * Builds the broadcast that the push SDK's receiver listens for, limited to this app's
     * package. It then idles the main looper so the receiver and any UI work it posts finish
     * before the caller asserts.
     */
    private void push(String type, String title, String content, String account) {
        Intent push = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName());
        push.putExtra(PushMessageReceiver.EXTRA_TYPE, type);
        push.putExtra(PushMessageReceiver.EXTRA_TITLE, title);
        push.putExtra(PushMessageReceiver.EXTRA_CONTENT, content);
        push.putExtra(PushMessageReceiver.EXTRA_ACCOUNT, account);
        app.sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pushIsStoredCountedToldAndOpensMessages() throws Exception {
        StandIns si = TestSupport.standIns();
        String userId = TestSupport.logIn(si);
        si.addDeviceTo(userId, DEVICE, "Living room", null);
        int zone = si.addAccessory(DEVICE, "12345678901", "01", "Hall sensor");
        // MainActivity is started before any push arrives, so the badge begins at zero and the
        // later count of 1 comes from the push alone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badge is a private field, read through field().
        Badge badge = (Badge) field(main, "badge");
        assertEquals(0, badge.getBadgeNumber());

        Cloud.Message alarm = si.raiseAccessoryAlarm(DEVICE, zone);
        // An arrived push addressed to the logged-in user carries the alarm's pushContent; the
        // title is then toasted, the badge shows one, and the alarm id is stored as unread.
        push(PushMessageReceiver.TYPE_ARRIVED, alarm.title, alarm.pushContent(), userId);
        assertTrue(ShadowToast.showedToast(alarm.title));
        assertEquals(1, badge.getBadgeNumber());
        SQLHelper sql = new SQLHelper(app);
        assertEquals(List.of(alarm.id), sql.getValueList());
        // checkIsAlarm is given the shortened device id, the same form the row was stored under.
        assertTrue(sql.checkIsAlarm(DEVICE.substring(2)));

        // A clicked push with the same content starts MessageActivity, which is read back from the
        // shadow's queue of started activities.
        push(PushMessageReceiver.TYPE_CLICKED, alarm.title, alarm.pushContent(), userId);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
    }
}
