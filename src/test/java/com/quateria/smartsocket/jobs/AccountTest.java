/*
 * Covers registration and password reset through RegisterActivity and ForgetPwActivity against the
 * StandIns cloud. Each flow requests an SMS code, then submits the code and the password twice,
 * and checks the toast given for each refusal. The correct code is read back from the fixture with
 * lastSmsCode. A wrong code is made by choosing other six digits, and an expired one by calling
 * expireSmsCode. Success is checked on the activity's result and on the password MD5 the fixture
 * stored.
 */
package com.quateria.smartsocket.jobs;

import static com.quateria.smartsocket.TestSupport.PHONE;
import static com.quateria.smartsocket.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.quateria.smartsocket.R;
import com.quateria.smartsocket.TestSupport;
import com.quateria.smartsocket.activity.ForgetPwActivity;
import com.quateria.smartsocket.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import zuo.biao.library.util.MD5Util;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String NEW_PW = "newpass456";

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Resolves the string resource, then waits up to the shared timeout for a toast with exactly
     * that text.
     */
    private static void toast(int res) {
        TestSupport.untilToast(RuntimeEnvironment.getApplication().getString(res));
    }

    /** Types the form (code, password twice) and presses the button. */
    private static void submit(Activity a, String code, String pw, String pwAgain, int button) {
        type(a, R.id.et_vcode, code);
        type(a, R.id.et_password, pw);
        type(a, R.id.et_password_again, pwAgain);
        a.findViewById(button).performClick();
    }

    /**
     * Opens a fresh register screen and requests a code for the phone; callers wait for whichever
     * toast the request leads to.
     */
    private static RegisterActivity registerScreen(String phone) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_id, phone);
        a.findViewById(R.id.btn_get_vcode).performClick();
        return a;
    }

    @Test
    public void registersWithSmsCode() {
        StandIns si = TestSupport.standIns();
        RegisterActivity a = registerScreen(PHONE);
        toast(R.string.verification_code_sent);
        TextView getCode = a.findViewById(R.id.btn_get_vcode);
        // Once a code is sent, the button is disabled and shows a countdown whose text ends in
        // "s".
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("s"));

        submit(a, si.lastSmsCode(PHONE), TestSupport.PASSWORD, TestSupport.PASSWORD, R.id.btn_register);
        toast(R.string.registration_success);
        // Success finishes the screen with RESULT_OK and the phone in the result, for the caller
        // to fill in.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(PHONE, shadowOf(a).getResultIntent().getStringExtra("phone"));
        // The fixture keeps only the password's MD5, compared here ignoring hex case.
        assertTrue(MD5Util.MD5(TestSupport.PASSWORD).equalsIgnoreCase(si.user(PHONE).passwordMd5));
    }

    @Test
    public void registerErrorsAreTold() {
        StandIns si = TestSupport.standIns();
        si.addUser("13900000002", "whatever1");
        registerScreen("13900000002");
        toast(R.string.phone_number_is_already_registered);

        RegisterActivity a = registerScreen(PHONE);
        toast(R.string.verification_code_sent);
        String code = si.lastSmsCode(PHONE);
        submit(a, code, "abcdef12", "abcdef13", R.id.btn_register);
        // Checked without waiting: the mismatch toast is already shown when performClick returns.
        assertTrue(ShadowToast.showedToast(a.getString(R.string.inconsistent_password_entered_twice)));
        // Any six digits other than the real code count as wrong; the choice avoids landing on the
        // real code.
        submit(a, code.equals("000000") ? "111111" : "000000", "abcdef12", "abcdef12", R.id.btn_register);
        toast(R.string.verification_code_error);
        // After expiry the real code draws the expired message instead of the wrong-code one, and
        // no user has been created by any of these attempts.
        si.expireSmsCode(PHONE);
        type(a, R.id.et_vcode, code);
        a.findViewById(R.id.btn_register).performClick();
        toast(R.string.verification_code_has_expired);
        assertNull(si.user(PHONE));
    }

    @Test
    public void resetsForgottenPassword() {
        StandIns si = TestSupport.standIns();
        si.addUser(PHONE, TestSupport.PASSWORD);
        ForgetPwActivity a = Robolectric.buildActivity(ForgetPwActivity.class).setup().get();
        type(a, R.id.et_id, "13900000003");
        a.findViewById(R.id.btnGetVcode).performClick();
        // An unregistered phone is refused before any code is sent.
        toast(R.string.account_does_not_exist);

        type(a, R.id.et_id, PHONE);
        a.findViewById(R.id.btnGetVcode).performClick();
        toast(R.string.verification_code_sent);
        String code = si.lastSmsCode(PHONE);
        submit(a, code.equals("000000") ? "111111" : "000000", NEW_PW, NEW_PW, R.id.btn_ok);
        toast(R.string.verification_code_error);
        submit(a, code, NEW_PW, NEW_PW, R.id.btn_ok);
        toast(R.string.password_reset_complete);
        // The screen finishes after the success toast, so it is awaited; the result carries the
        // new plain password back to the caller.
        until(a::isFinishing);
        assertEquals(NEW_PW, shadowOf(a).getResultIntent().getStringExtra("password"));
        assertTrue(MD5Util.MD5(NEW_PW).equalsIgnoreCase(si.user(PHONE).passwordMd5));
    }
}
