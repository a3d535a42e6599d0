package com.quateria.smartsocket.jobs;

import static com.quateria.smartsocket.TestSupport.PASSWORD;
import static com.quateria.smartsocket.TestSupport.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quateria.smartsocket.R;
import com.quateria.smartsocket.TestSupport;
import com.quateria.smartsocket.activity.LoginActivity;
import com.quateria.smartsocket.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import zuo.biao.library.util.DataKeeper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Builds a fresh login screen on each call, so a second attempt in the same test starts from
     * new fields and not from the previous activity.
     */
    private LoginActivity typeAndLogIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void logsInAndOpensMain() {
        StandIns si = TestSupport.standIns();
        String userId = si.addUser(PHONE, PASSWORD);
        LoginActivity login = typeAndLogIn(PHONE, PASSWORD);
        // Login finishes asynchronously; peek waits without consuming the queued start, which
        // getNextStartedActivity then takes.
        TestSupport.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(userId, DataKeeper.getSocketData("userid"));
        assertNotEquals(PASSWORD, DataKeeper.getSocketData("password")); // not kept in plain text
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreTold() {
        StandIns si = TestSupport.standIns();
        si.addUser(PHONE, PASSWORD);
        typeAndLogIn(PHONE, "wrong-pass");
        TestSupport.untilToast(RuntimeEnvironment.getApplication().getString(R.string.wrong_password));
        typeAndLogIn("13900000009", PASSWORD);
        TestSupport.untilToast(RuntimeEnvironment.getApplication().getString(R.string.account_does_not_exist));
    }
}
