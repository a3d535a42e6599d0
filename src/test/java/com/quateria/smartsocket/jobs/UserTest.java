/*
 * Robolectric tests that drive the user info screen and each screen it opens: picking and cutting
 * an avatar, renaming, changing the login password, checking for and downloading an update, and
 * logging out. Each test logs in through TestSupport and opens UserInfoActivity, clicks a row,
 * then builds the child activity from the intent the parent recorded as started. A child's result
 * reaches the parent only when a test calls handBack, so parent-side effects are asserted after
 * that call. State is shared through the StandIns singleton, which holds user records and the
 * latest version, and through static ValueUtil fields and DataKeeper storage.
 */
package com.quateria.smartsocket.jobs;

import static com.quateria.smartsocket.TestSupport.PASSWORD;
import static com.quateria.smartsocket.TestSupport.PHONE;
import static com.quateria.smartsocket.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.TestSupport;
import com.quateria.smartsocket.activity.AboutActivity;
import com.quateria.smartsocket.activity.ChangePwActivity;
import com.quateria.smartsocket.activity.PersonalInfoActivity;
import com.quateria.smartsocket.activity.UserInfoActivity;
import com.quateria.smartsocket.util.ValueUtil;
import com.quateria.smartsocket.view.BaseDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import zuo.biao.library.ui.CutPictureActivity;
import zuo.biao.library.ui.SelectPictureActivity;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.MD5Util;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // and their click listeners are attached before the test touches them.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static UserInfoActivity userInfo() {
        // Logging in before opening gives the screen a current user; later asserts look that same
        // user up in StandIns by PHONE.
        TestSupport.logIn(TestSupport.standIns());
        return open(UserInfoActivity.class, null);
    }

    /** Hands the child screen's result back to the user info, as the system does. */
    private static void handBack(UserInfoActivity u, IntentForResult req, Activity child) {
        // Robolectric does not deliver a child's result by itself; passing the original request
        // intent lets the shadow find the request code the parent used, so the parent's
        // onActivityResult branch for that request runs.
        shadowOf(u).receiveResult(req.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String text(int res) {
        // Assertions compare against the app's own string resources, so a wording change in the
        // resources does not break the tests.
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void avatarIsPickedCutAndShown() throws Exception {
        UserInfoActivity u = userInfo();
        // A real 640x480 PNG is written so the picked path points at a file that decodes; the cut
        // step's output size is checked against it below.
        File png = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", png);
        ImageView head = u.findViewById(R.id.iv_head);
        Drawable before = head.getDrawable();
        head.performClick();
        // Clicking the avatar starts the picture picker for a result; the recorded request is used
        // both to open the picker and, in handBack, to route its result.
        IntentForResult pick = shadowOf(u).getNextStartedActivityForResult();
        SelectPictureActivity select = open(SelectPictureActivity.class, pick.intent);
        // The picker in turn asks the system gallery with ACTION_GET_CONTENT; feeding a file Uri
        // back to it plays the part of the user choosing the PNG.
        Intent gallery = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        handBack(u, pick, select);
        // Once the picked path arrives, the user info screen starts the cut screen, which is the
        // next request for a result.
        IntentForResult cutReq = shadowOf(u).getNextStartedActivityForResult();
        CutPictureActivity cut = open(CutPictureActivity.class, cutReq.intent);
        handBack(u, cutReq, cut);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // Only the bounds are decoded: the 640x480 input comes out of the cut screen as a 200x200
        // file, read from the RESULT_PICTURE_PATH extra.
        BitmapFactory.decodeFile(shadowOf(cut).getResultIntent().getStringExtra("RESULT_PICTURE_PATH"), o);
        assertEquals(200, o.outWidth);
        assertEquals(200, o.outHeight);
        // The head image changes after the cut result is handed back, not on the same call, so the
        // test polls until the drawable is a different object.
        until(() -> head.getDrawable() != before);

        // A pick that gives no file path is told, and nothing is cut.
        head.performClick();
        // This second pick is answered directly with RESULT_OK and an empty intent, so the parent
        // receives no path at all.
        pick = shadowOf(u).getNextStartedActivityForResult();
        shadowOf(u).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        TestSupport.untilToast(text(R.string.image_not_found));
        // No cut request follows the failed pick, so the queue of started-for-result activities is
        // empty.
        assertNull(shadowOf(u).getNextStartedActivityForResult());
    }

    @Test
    public void renamesUser() {
        UserInfoActivity u = userInfo();
        // The info row starts PersonalInfoActivity for a result; the new name only reaches this
        // screen through that result.
        u.findViewById(R.id.ll_user_info).performClick();
        IntentForResult req = shadowOf(u).getNextStartedActivityForResult();
        PersonalInfoActivity p = open(PersonalInfoActivity.class, req.intent);
        assertEquals(PHONE, ((TextView) p.findViewById(R.id.tvTel)).getText().toString());
        p.findViewById(R.id.ll_user_name).performClick();
        // The name is entered in a MaterialDialog input field and sent with its positive button.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getInputEditText().setText("Kitchen boss");
        d.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.untilToast(text(R.string.successfully_modified));
        // The user record in StandIns changes before any result is handed back, so the rename
        // reached the service on its own.
        assertEquals("Kitchen boss", StandIns.get().user(PHONE).name);
        handBack(u, req, p);
        // The header name shows the new value only after handBack delivers the personal screen's
        // result.
        assertEquals("Kitchen boss", ((TextView) u.findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void changesLoginPassword() {
        UserInfoActivity u = userInfo();
        u.findViewById(R.id.ll_change_pw).performClick();
        // The password screen is started with plain startActivity, not for a result, so
        // getNextStartedActivity is used.
        ChangePwActivity c = open(ChangePwActivity.class, shadowOf(u).getNextStartedActivity());
        ((EditText) c.findViewById(R.id.et_old_password)).setText("not-my-pw");
        ((EditText) c.findViewById(R.id.et_password)).setText("brandnew1");
        ((EditText) c.findViewById(R.id.et_password_again)).setText("brandnew1");
        // Both new-password fields match, so the wrong old password is the only check that can
        // fail here, giving the old-password error toast.
        c.findViewById(R.id.btn_ok).performClick();
        TestSupport.untilToast(text(R.string.old_password_error));
        ((EditText) c.findViewById(R.id.et_old_password)).setText(PASSWORD);
        // The device password gets a known value so the last assert can show that a login password
        // change leaves it untouched.
        ValueUtil.devicePassword = MD5Util.MD5("dev-pw");
        c.findViewById(R.id.btn_ok).performClick();
        TestSupport.untilToast(text(R.string.password_reset_complete));
        assertTrue(c.isFinishing());
        // The service keeps the MD5 of the new password; the comparison ignores case so upper- and
        // lowercase hex both pass.
        assertTrue(MD5Util.MD5("brandnew1").equalsIgnoreCase(StandIns.get().user(PHONE).passwordMd5));
        assertEquals(MD5Util.MD5("dev-pw"), ValueUtil.devicePassword); // the device password stays
    }

    @Test
    public void aboutChecksAndDownloadsUpdate() throws Exception {
        UserInfoActivity u = userInfo();
        // Latest version 0 with no file means the installed app is already newest.
        StandIns.get().setLatestVersion(0, null);
        u.findViewById(R.id.ll_about).performClick();
        AboutActivity a = open(AboutActivity.class, shadowOf(u).getNextStartedActivity());
        TextView check = a.findViewById(R.id.tvCheckUpdate);
        check.performClick();
        TestSupport.untilToast(text(R.string.AboutActivity_already_latest_version));

        File apk = File.createTempFile("update", ".apk");
        // 50000 bytes with one non-zero byte at 123, so a short or zero-filled download fails the
        // byte comparison.
        byte[] bytes = new byte[50000];
        bytes[123] = 7;
        Files.write(apk.toPath(), bytes);
        StandIns.get().setLatestVersion(99, apk, "Version 99", "Faster");
        // The finally block resets the shared latest version even when an assert fails, so later
        // tests see no pending update.
        try {
            check.performClick();
            // The update check answers asynchronously; the test waits until the newest dialog is
            // the app's BaseDialog.
            until(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("Version 99", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(text(R.string.new_version_detected), check.getText().toString());
            d.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
            // The download lands in the download folder under the app's external files dir,
            // keeping the served file's name.
            File got = new File(a.getExternalFilesDir(""), "download/" + apk.getName());
            until(got::isFile);
            assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
            // After the download, the stored isHaveUpdate value reads "0".
            assertEquals("0", DataKeeper.getSocketData("isHaveUpdate"));
        } finally {
            StandIns.get().setLatestVersion(0, null);
        }
    }

    @Test
    public void logsOut() {
        UserInfoActivity u = userInfo();
        u.findViewById(R.id.btnLogout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(u.isFinishing());
        // Logout finishes the screen with RESULT_OK, resets the stored userid to "0" and pauses
        // MiPush.
        assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
        assertEquals("0", DataKeeper.getSocketData("userid"));
        assertTrue(MiPushClient.isPaused());
    }
}
