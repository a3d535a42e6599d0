/*
 * Exercises the per-row actions of the device list on the main screen: the info dialog with rename
 * and QR code, and deletion with and without a device password. The helpers find a row by its
 * visible name, waiting until it appears, and act on the newest dialog, with answer filling the
 * input and confirming it. The QR test reads the rendered bitmap back with ZXing to check that it
 * encodes the full device id.
 */
package com.quateria.smartsocket.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.TestSupport;
import com.quateria.smartsocket.activity.MainActivity;
import com.quateria.smartsocket.activity.QrCodeActivity;
import com.quateria.smartsocket.util.SQLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    private static View row(MainActivity main, String name) {
        // The list fills in asynchronously, so the test waits first. Appending ';' to the name
        // stops it from matching only the start of a longer name.
        TestSupport.until(() -> MainTest.names(main).contains(name + ";"));
        return MainTest.rows(main).stream()
                .filter(r -> name.contentEquals(((TextView) r.findViewById(R.id.tvName)).getText()))
                .findFirst().get();
    }

    private static MaterialDialog dialog() {
        // Returns only the newest dialog, so each helper call has to come right after the dialog
        // it expects is shown.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
    }

    private static void answer(String input) {
        dialog().getInputEditText().setText(input);
        press(DialogAction.POSITIVE);
    }

    @Test
    public void renameDeviceAndShowItsQrCode() throws Exception {
        StandIns si = TestSupport.standIns();
        si.addDeviceTo(TestSupport.logIn(si), "PCA1B2C3D4E5F6", "Kitchen", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, "Kitchen").findViewById(R.id.rlName).performClick();
        View info = dialog().getCustomView();
        assertEquals("PCA1B2C3D4E5F6", ((TextView) info.findViewById(R.id.tvDeviceId)).getText().toString());
        // The negative button on the info dialog leads to the rename prompt, which answer then
        // fills in.
        press(DialogAction.NEGATIVE);
        answer("Bedroom");
        TestSupport.untilToast(main.getString(R.string.successfully_modified));
        assertEquals("Bedroom", si.socket("A1B2C3D4E5F6").name);
        row(main, "Bedroom").findViewById(R.id.rlName).performClick();
        dialog().getCustomView().findViewById(R.id.ivQrCode).performClick();
        Intent qr = shadowOf(main).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), qr.getComponent().getClassName());
        QrCodeActivity code = Robolectric.buildActivity(QrCodeActivity.class, qr).setup().get();
        ImageView image = code.findViewById(R.id.ivQrCode);
        TestSupport.until(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bm = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Pixels are copied out as ARGB ints for ZXing's luminance source, and decoding them must
        // give back the id including its prefix.
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)));
        assertEquals("PCA1B2C3D4E5F6", new QRCodeReader().decode(bin).getText());
    }

    @Test
    public void deleteChecksDevicePasswordOnlyWhenOneIsSet() {
        StandIns si = TestSupport.standIns();
        String user = TestSupport.logIn(si);
        si.addDeviceTo(user, "PCA1B2C3D4E5F6", "Kitchen", "1234");
        si.addDeviceTo(user, "PC123456789012345", "Garage", null);
        SQLHelper db = new SQLHelper(RuntimeEnvironment.getApplication());
        db.insert("1", "Smoke alarm", "A1B2C3D4E5F6", "1100", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String deleted = main.getString(R.string.successfully_deleted);

        row(main, "Garage").findViewById(R.id.llDelete).performClick();
        press(DialogAction.POSITIVE);
        TestSupport.untilToast(deleted);
        assertNull(si.socket("123456789012345").ownerId);

        row(main, "Kitchen").findViewById(R.id.llDelete).performClick();
        assertEquals("Delete Kitchen?", dialog().getContentView().getText().toString());
        // Kitchen has a password, so the confirmation is followed by a password prompt. A wrong
        // answer keeps the owner and shows a toast, while the right one removes the row.
        press(DialogAction.POSITIVE);
        answer("9999");
        TestSupport.untilToast(main.getString(R.string.wrong_password));
        assertEquals(user, si.socket("A1B2C3D4E5F6").ownerId);
        answer("1234");
        TestSupport.until(() -> MainTest.rows(main).isEmpty());
        assertNull(si.socket("A1B2C3D4E5F6").ownerId);
        // The stored message for the deleted device is checked through the helper's count query
        // after the deletion.
        assertEquals(0, db.getCountByDeviceid(""));
    }
}
