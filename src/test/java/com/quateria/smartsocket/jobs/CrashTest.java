/*
 * Checks that an uncaught exception on a background thread is written to a dated crash log and is
 * also passed to whatever default handler was installed before the crash handler. The check holds
 * even when the handler is initialised twice, and the JVM-wide handler is put back afterwards.
 */
package com.quateria.smartsocket.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.quateria.smartsocket.crash.CrashHandler;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Test
    public void crashIsLoggedAndHandedOn() throws Exception {
        // Saved so the finally block can restore it, since the default handler is global and later
        // tests in the same run would otherwise inherit the recording lambda or the crash handler.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        try {
            // Stands in for the earlier handler and records every throwable it is given, so the
            // number of deliveries can be counted.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
            // Installed twice (the application does it too): the crash must still reach the
            // earlier handler, once.
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            IllegalStateException boom = new IllegalStateException("boom in worker");
            Thread worker = new Thread(() -> {
                throw boom;
            }, "worker-7");
            worker.start();
            // The uncaught-exception handlers run on the dying worker thread itself, so join
            // returns only after both the log write and the hand-on have finished.
            worker.join();

            // A count of exactly one shows that the second init did not deliver the same crash
            // twice.
            assertEquals(1, handedOn.size());
            assertSame(boom, handedOn.get(0));
            // Locale.US keeps the yyyyMMdd digits ASCII whatever the default locale is, so the
            // name matches an eight-digit year-month-day file.
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            File log = new File(Environment.getExternalStorageDirectory(), "crash-" + day + ".log");
            String text = new String(Files.readAllBytes(log.toPath()));
            assertTrue(text, text.contains("worker-7") && text.contains("IllegalStateException: boom in worker"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
