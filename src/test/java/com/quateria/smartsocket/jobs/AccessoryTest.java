/*
 * Exercises DoorBellActivity, the accessory list of one device, against the StandIns fixture. It
 * covers adding by a typed ID or by scanned QR text, renaming, opening the history, showing the QR
 * code and deleting. It also covers the refusals for a bad ID, a repeat, a full list and an
 * offline device. Each test starts from reset state, with a logged-in user owning DEVICE and
 * ValueUtil.deviceId set to it. Answers arrive on background threads, so the test waits for toasts
 * or for fixture state. Rows are read through TimingTest's shared helpers.
 */
package com.quateria.smartsocket.jobs;

import static com.quateria.smartsocket.jobs.TimingTest.clickItem;
import static com.quateria.smartsocket.jobs.TimingTest.dialog;
import static com.quateria.smartsocket.jobs.TimingTest.row;
import static com.quateria.smartsocket.jobs.TimingTest.s;
import static com.quateria.smartsocket.jobs.TimingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.TestSupport;
import com.quateria.smartsocket.activity.DoorBellActivity;
import com.quateria.smartsocket.activity.MessageActivity;
import com.quateria.smartsocket.activity.QrCodeActivity;
import com.quateria.smartsocket.activity.QrScanActivity;
import com.quateria.smartsocket.activity.SettingActivity;
import com.quateria.smartsocket.util.ValueUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SocketState;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AccessoryTest {
    private static final String DEVICE = "A1B2C3D4E5F6";
    private StandIns si;
    private SocketState socket;

    @Before
    public void setUp() {
        si = TestSupport.standIns();
        // The returned SocketState is the fixture's live record, so later assertions read what the
        // screen's requests changed on it.
        socket = si.addDeviceTo(TestSupport.logIn(si), DEVICE, "Desk", null);
        ValueUtil.deviceId = DEVICE;
        // Granted to the app before any screen opens, because the add button leads to
        // QrScanActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private DoorBellActivity open() {
        return Robolectric.buildActivity(DoorBellActivity.class).setup().get();
    }

    /** Clicks "add", and answers the scanner as the user did (typed ID or scanned text). */
    private void add(DoorBellActivity a, String typed, String scanned) {
        a.findViewById(R.id.btn_add_accessory).performClick();
        // The scanner is started for a result; its intent is kept so the answer can be handed back
        // with receiveResult.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(QrScanActivity.class.getName(), scan.getComponent().getClassName());
        if (scanned != null) {
            shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_result", scanned));
            return;
        }
        // RESULT_MANUAL_INPUT with no data makes the screen show an input dialog, which is filled
        // with the typed ID and confirmed here.
        shadowOf(a).receiveResult(scan, QrScanActivity.RESULT_MANUAL_INPUT, null);
        MaterialDialog input = dialog();
        input.getInputEditText().setText(typed);
        input.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void addsByTypedIdAndByQrFromSettings() {
        socket.hardware = "V1.3.0-20200101";
        si.addAccessory(DEVICE, "123456789", "0C", "Front door");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Waits until settings shows the device's hardware version, since the assertion below
        // expects it passed on in the "hardware" extra.
        TestSupport.until(() -> socket.hardware.equals(((TextView) settings.findViewById(R.id.tvHardware)).getText().toString()));
        settings.findViewById(R.id.ll_doorbell).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(DoorBellActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(socket.hardware, started.getStringExtra("hardware"));

        DoorBellActivity a = Robolectric.buildActivity(DoorBellActivity.class, started).setup().get();
        assertEquals("Front door", text(row(a, 1, 0), R.id.tvName));
        // An 11-character typed ID splits into a 9-character detector id and a 2-character type:
        // "98765432106" is stored as detector "987654321" with type "06", as accessory 2.
        add(a, "98765432106", null);
        TestSupport.untilToast(s(R.string.DoorBellActivity_add_success));
        assertEquals("987654321", socket.accessory(2).detectorId);
        assertEquals("06", socket.accessory(2).type);
        row(a, 2, 1);
        // Scanned text keeps its last two characters as the type, upper-cased, so "...0b" gives
        // type "0B" and the 20 characters before it become the detector id.
        add(a, null, "abcdefghijklmnopqrst0b");
        // No toast is awaited here; the fixture's accessory count shows the scanned add went
        // through.
        TestSupport.until(() -> socket.accessories.size() == 3);
        assertEquals("0B", socket.accessory(3).type);
        assertEquals("abcdefghijklmnopqrst", socket.accessory(3).detectorId);
        row(a, 3, 2);
    }

    @Test
    public void renamesShowsHistoryAndQrAndDeletes() {
        si.addAccessory(DEVICE, "123456789", "0C", "Front door");
        si.addAccessory(DEVICE, "555555555", "06", "Kitchen");
        si.pressDoorbell(DEVICE, 1);
        si.raiseAccessoryAlarm(DEVICE, 2);
        DoorBellActivity a = open();

        // Tapping llDoorbell opens an item menu; as used below, item 0 opens the history, item 1
        // renames and item 2 shows the QR code.
        row(a, 2, 0).findViewById(R.id.llDoorbell).performClick();
        clickItem(dialog(), 1);
        MaterialDialog rename = dialog();
        rename.getInputEditText().setText("Back door");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.untilToast(s(R.string.successfully_modified));
        assertEquals("Back door", socket.accessory(1).name);
        assertEquals("Back door", text(row(a, 2, 0), R.id.tvName));

        row(a, 2, 0).findViewById(R.id.llDoorbell).performClick();
        clickItem(dialog(), 2);
        Intent qr = shadowOf(a).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), qr.getComponent().getClassName());
        // The QR text is the detector id followed by the type: "123456789" + "0C" gives
        // "1234567890C".
        assertEquals("1234567890C", qr.getStringExtra("device_id"));

        row(a, 2, 0).findViewById(R.id.llDoorbell).performClick();
        clickItem(dialog(), 0);
        Intent history = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), history.getComponent().getClassName());
        // The history screen built from the menu's intent must have a first row, from the doorbell
        // press recorded for accessory 1.
        row(Robolectric.buildActivity(MessageActivity.class, history).setup().get(), 1, 0);

        // Deleting asks for confirmation first; afterwards accessory 1 is gone and "Kitchen" moves
        // up to the first row.
        row(a, 2, 0).findViewById(R.id.llDelete).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.untilToast(s(R.string.successfully_deleted));
        assertNull(socket.accessory(1));
        assertEquals("Kitchen", text(row(a, 1, 0), R.id.tvName));
    }

    @Test
    public void repeatFullAndNotConnectedAreTold() {
        si.addAccessory(DEVICE, "123456789", "0C", null);
        DoorBellActivity a = open();
        row(a, 1, 0);
        // The non-digit in the detector part makes "12345678X06" invalid, so nothing is added.
        add(a, "12345678X06", null);
        TestSupport.untilToast(s(R.string.DoorBellActivity_invalid_accessory_id));
        // The lower-case "0c" still matches the existing "123456789"/"0C" accessory, so the repeat
        // is caught regardless of case.
        add(a, "1234567890c", null);
        TestSupport.untilToast(s(R.string.DoorBellActivity_repeat_add));
        // One accessory already exists, so MAX_ACCESSORIES - 1 more with zero-padded 9-digit ids
        // fill the device.
        for (int i = 1; i < SocketState.MAX_ACCESSORIES; i++) {
            si.addAccessory(DEVICE, String.format("%09d", i), "06", null);
        }
        add(a, "22222222206", null);
        TestSupport.untilToast(s(R.string.DoorBellActivity_accessory_full));
        // With the device offline the add is refused as not connected, and the count stays at the
        // maximum.
        si.setOnline(DEVICE, false);
        add(a, "33333333306", null);
        TestSupport.untilToast(s(R.string.device_not_connected));
        assertEquals(SocketState.MAX_ACCESSORIES, socket.accessories.size());
    }
}
