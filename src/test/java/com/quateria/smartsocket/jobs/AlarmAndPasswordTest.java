/*
 * Checks the alarm-call setting and the device password screens against the StandIns fixture. It
 * covers turning the alarm call on and off, changing the alarm number, and adding, changing and
 * deleting the device password, including deletion by SMS code. Each test starts with a logged-in
 * user owning DEVICE, with ValueUtil.deviceId set and ValueUtil.devicePassword empty. setPassword
 * writes the same MD5 into the fixture and into ValueUtil so both sides agree. Answers come on
 * background threads, so the test waits for toasts, switch states or finishing.
 */
package com.quateria.smartsocket.jobs;

import static com.quateria.smartsocket.jobs.TimingTest.dialog;
import static com.quateria.smartsocket.jobs.TimingTest.s;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.TestSupport;
import com.quateria.smartsocket.activity.AddDevicePwActivity;
import com.quateria.smartsocket.activity.AlarmTelSettingActivity;
import com.quateria.smartsocket.activity.ChangePwActivity;
import com.quateria.smartsocket.activity.DevicePasswordActivity;
import com.quateria.smartsocket.activity.SettingActivity;
import com.quateria.smartsocket.util.ValueUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.SocketState;
import standin.StandIns;
import zuo.biao.library.util.MD5Util;

@RunWith(RobolectricTestRunner.class)
public class AlarmAndPasswordTest {
    private static final String DEVICE = "A1B2C3D4E5F6";
    private StandIns si;
    private SocketState socket;

    @Before
    public void setUp() {
        si = TestSupport.standIns();
        socket = si.addDeviceTo(TestSupport.logIn(si), DEVICE, "Desk", null);
        ValueUtil.deviceId = DEVICE;
        // Cleared because ValueUtil is static and a password from an earlier test would otherwise
        // carry over.
        ValueUtil.devicePassword = "";
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Types into the input dialog and confirms it (it stays open after a wrong entry). */
    private static MaterialDialog answer(MaterialDialog d, String value) {
        d.getInputEditText().setText(value);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        return d;
    }

    /**
     * Keeps the fixture's stored MD5 and the app's ValueUtil copy equal, as after the app has
     * loaded the device.
     */
    private void setPassword(String password) {
        socket.passwordMd5 = MD5Util.MD5(password);
        ValueUtil.devicePassword = socket.passwordMd5;
    }

    @Test
    public void alarmCallAndNumberAreShownAndChanged() {
        AlarmTelSettingActivity a = Robolectric.buildActivity(AlarmTelSettingActivity.class).setup().get();
        // The first alarm number shown is the account's phone, loaded asynchronously.
        TestSupport.until(() -> TestSupport.PHONE.equals(text(a, R.id.tvPhone)));
        // Turning the call on asks for no password, and the fixture's alarmCall becomes 1.
        a.findViewById(R.id.ll_tel).performClick();
        TestSupport.until(() -> ((Switch) a.findViewById(R.id.switchTel)).isChecked());
        assertEquals(1, socket.alarmCall);

        a.findViewById(R.id.ll_phone).performClick();
        // A malformed number gives a toast and a dialog to answer again, which then takes the
        // valid number.
        answer(dialog(), "12ab");
        TestSupport.untilToast(s(R.string.malformed_phone_number));
        answer(dialog(), "13912345678");
        TestSupport.until(() -> "13912345678".equals(text(a, R.id.tvPhone)));
        assertEquals("13912345678", socket.alarmNumber);
    }

    @Test
    public void turningAlarmCallOffAsksForTheDevicePassword() {
        socket.alarmCall = 1;
        setPassword("abcd12");
        AlarmTelSettingActivity a = Robolectric.buildActivity(AlarmTelSettingActivity.class).setup().get();
        TestSupport.until(() -> ((Switch) a.findViewById(R.id.switchTel)).isChecked());
        // Turning the call off asks for confirmation first, then for the device password in an
        // input dialog that stays open after a wrong entry.
        a.findViewById(R.id.ll_tel).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog d = answer(dialog(), "wrong1");
        TestSupport.untilToast(s(R.string.wrong_password));
        answer(d, "abcd12");
        TestSupport.until(() -> !((Switch) a.findViewById(R.id.switchTel)).isChecked());
        assertEquals(0, socket.alarmCall);
    }

    @Test
    public void addsChangesAndDeletesTheDevicePassword() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no password the field shows the not_added text.
        assertEquals(s(R.string.not_added), text(settings, R.id.tvPassword));
        settings.findViewById(R.id.ll_device_pw).performClick();
        // With no password set, this item opens AddDevicePwActivity for a result.
        Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(AddDevicePwActivity.class.getName(), started.getComponent().getClassName());
        AddDevicePwActivity add = Robolectric.buildActivity(AddDevicePwActivity.class, started).setup().get();
        type(add, R.id.et_password, "abcd12");
        type(add, R.id.et_password_again, "abcd13");
        add.findViewById(R.id.btn_ok).performClick();
        TestSupport.untilToast(s(R.string.inconsistent_password_entered_twice));
        type(add, R.id.et_password_again, "abcd12");
        add.findViewById(R.id.btn_ok).performClick();
        TestSupport.until(add::isFinishing);
        assertEquals(MD5Util.MD5("abcd12"), socket.passwordMd5);
        // Passing the add screen's result back makes settings replace the not_added text with an
        // empty one.
        shadowOf(settings).receiveResult(started, shadowOf(add).getResultCode(), null);
        assertEquals("", text(settings, R.id.tvPassword));

        // With a password set, the same item opens DevicePasswordActivity, built here from its
        // intent.
        settings.findViewById(R.id.ll_device_pw).performClick();
        started = shadowOf(settings).getNextStartedActivityForResult().intent;
        DevicePasswordActivity pw = Robolectric.buildActivity(DevicePasswordActivity.class, started).setup().get();
        pw.findViewById(R.id.ll_change_device_pw).performClick();
        ChangePwActivity change = Robolectric.buildActivity(ChangePwActivity.class,
                shadowOf(pw).getNextStartedActivity()).setup().get();
        // A wrong old password is refused with old_password_error, and the screen stays open for a
        // second try with the right one.
        type(change, R.id.et_old_password, "zzzz99");
        type(change, R.id.et_password, "wxyz34");
        type(change, R.id.et_password_again, "wxyz34");
        change.findViewById(R.id.btn_ok).performClick();
        TestSupport.untilToast(s(R.string.old_password_error));
        type(change, R.id.et_old_password, "abcd12");
        change.findViewById(R.id.btn_ok).performClick();
        TestSupport.until(change::isFinishing);
        assertEquals(MD5Util.MD5("wxyz34"), socket.passwordMd5);

        // Deleting asks for the current password: the old "abcd12" is now wrong, "wxyz34" deletes
        // it and the fixture's MD5 becomes empty.
        pw.findViewById(R.id.ll_delete_device_pw).performClick();
        MaterialDialog d = answer(dialog(), "abcd12");
        TestSupport.untilToast(s(R.string.wrong_password));
        answer(d, "wxyz34");
        TestSupport.until(pw::isFinishing);
        assertEquals("", socket.passwordMd5);
        // Passing the result back makes settings show not_added again.
        shadowOf(settings).receiveResult(started, shadowOf(pw).getResultCode(), null);
        assertEquals(s(R.string.not_added), text(settings, R.id.tvPassword));
    }

    @Test
    public void deletesByTheSmsCodeOnlyWhenItIsRightAndFresh() {
        setPassword("abcd12");
        DevicePasswordActivity pw = Robolectric.buildActivity(DevicePasswordActivity.class).setup().get();
        pw.findViewById(R.id.ll_forget_device_pw).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.untilToast(s(R.string.verification_code_sent));
        String code = si.lastSmsCode(TestSupport.PHONE);
        // Any six digits but the real code count as wrong; after expireSmsCode the real code is
        // refused as expired, and the 32-character MD5 stays in place.
        MaterialDialog d = answer(dialog(), code.equals("000000") ? "111111" : "000000");
        TestSupport.untilToast(s(R.string.verification_code_error));
        si.expireSmsCode(TestSupport.PHONE);
        answer(d, code);
        TestSupport.untilToast(s(R.string.verification_code_has_expired));
        assertEquals(32, socket.passwordMd5.length());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdown ends
        pw.findViewById(R.id.ll_forget_device_pw).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for a new input dialog rather than the earlier code dialog d, before typing the
        // freshly sent code.
        TestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != d
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText() != null);
        answer(dialog(), si.lastSmsCode(TestSupport.PHONE));
        TestSupport.until(pw::isFinishing);
        assertEquals("", socket.passwordMd5);
        // After deletion by code, ValueUtil.devicePassword holds "0" rather than an empty string.
        assertEquals("0", ValueUtil.devicePassword);
    }
}
