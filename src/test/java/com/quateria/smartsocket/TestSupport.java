package com.quateria.smartsocket;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quateria.smartsocket.util.ValueUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import zuo.biao.library.util.DataKeeper;

/** Shared steps of the job tests: fresh stand-ins, a logged-in user, waiting for answers. */
public final class TestSupport {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "secret123";

    private TestSupport() {
    }

    /** The stand-ins of this JVM with their state forgotten. */
    public static StandIns standIns() {
        StandIns si = StandIns.get();
        si.reset();
        return si;
    }

    /** Registers PHONE in the cloud and stores its login as the app does after logging in. */
    public static String logIn(StandIns si) {
        String userId = si.addUser(PHONE, PASSWORD);
        ValueUtil.userId = userId;
        DataKeeper.saveSocketData("phone", PHONE);
        DataKeeper.saveSocketData("password", PASSWORD);
        DataKeeper.saveSocketData("userid", userId);
        return userId;
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds (answers
     * come from background threads).
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in time");
    }

    /** Waits for a toast with exactly this text. */
    public static void untilToast(String text) {
        until(() -> ShadowToast.showedToast(text));
    }
}
