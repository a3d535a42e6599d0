/*
 * Drives SplashActivity under Robolectric to check where an app start leads. A fresh install shows
 * the guide once and then goes to login; a stored user id leads to the main screen; a stored "0"
 * leads to login. Each start builds a new splash and advances the main looper 1.6 s before reading
 * the started activity from the shadow. State is carried between starts by DataKeeper's
 * "versionCode" and "userid" entries and by the static ValueUtil.userId, so the order of saves
 * within a test matters.
 */
package com.quateria.smartsocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.quateria.smartsocket.activity.LoginActivity;
import com.quateria.smartsocket.activity.MainActivity;
import com.quateria.smartsocket.activity.SplashActivity;
import com.quateria.smartsocket.util.CommonUtil;
import com.quateria.smartsocket.util.ValueUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zuo.biao.library.util.DataKeeper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds a new splash through setup(), then advances the main looper clock by 1600 ms so work
     * posted with a shorter delay has run.
     */
    private static SplashActivity splashAfterDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return splash;
    }

    /**
     * Consumes the next started intent; if nothing was started the chained calls throw, which
     * fails the test.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunShowsGuideOnceThenLogin() {
        SplashActivity splash = splashAfterDelay();
        View enter = splash.findViewById(R.id.btn_guide_enter);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(LoginActivity.class.getName(), next(splash));

        // The guide belongs to the installed version: the next start goes straight to login.
        SplashActivity again = splashAfterDelay();
        assertEquals(View.GONE, again.findViewById(R.id.btn_guide_enter).getVisibility());
        assertEquals(LoginActivity.class.getName(), next(again));
    }

    @Test
    public void returningUserGoesToMainLoggedOutUserToLogin() {
        // Stores the current version code as the guide click in the first test leaves it, so this
        // start is not treated as a first run.
        DataKeeper.saveSocketData("versionCode", String.valueOf(CommonUtil.getVersionCode()));
        DataKeeper.saveSocketData("userid", "12345678");
        // Cleared first, so the assertion below shows that the splash loaded the stored id into
        // ValueUtil.userId.
        ValueUtil.userId = "";
        assertEquals(MainActivity.class.getName(), next(splashAfterDelay()));
        assertEquals("12345678", ValueUtil.userId);

        DataKeeper.saveSocketData("userid", "0"); // as logging out leaves it
        assertEquals(LoginActivity.class.getName(), next(splashAfterDelay()));
    }
}
