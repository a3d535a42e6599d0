/*
 * Runs SQLHelper against a real SQLite database under Robolectric, with each test expecting empty
 * tables at the start. The as helper sets the static ValueUtil.userId before every insert, and the
 * results show that rows are tied to the user current at insert and that reads filter by the user
 * current at read. Tests therefore switch that field back before each query. The status table is
 * checked separately: it holds one row per device, replaced on each insert.
 */
package com.quateria.smartsocket.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quateria.smartsocket.model.SocketStatus;
import com.quateria.smartsocket.util.CommonUtil;
import com.quateria.smartsocket.util.SQLHelper;
import com.quateria.smartsocket.util.ValueUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLHelperTest {
    private static final String A = "10000001";
    private static final String B = "10000002";

    private final SQLHelper sql = new SQLHelper(RuntimeEnvironment.getApplication());

    private void as(String user, String id, String device, String isAlarm) {
        ValueUtil.userId = user;
        // Every message gets the text "message " plus its id and the same fixed status, so message
        // lists can be checked by id alone.
        sql.insert(id, "message " + id, device, "1100", isAlarm);
    }

    @Test
    public void rowsCountAndClearPerUserAndDevice() {
        as(A, "1001", "dev1", "0");
        as(A, "1002", "dev2", "0");
        as(B, "1003", "dev1", "0");
        ValueUtil.userId = A;
        // An empty device id counts all of A's rows over both devices: 2, while B's row on dev1 is
        // left out.
        assertEquals(2, sql.getCountByDeviceid(""));
        assertEquals(1, sql.getCountByDeviceid("dev1"));
        assertEquals(List.of("1001", "1002"), sql.getValueList());

        // Only A's dev1 rows are cleared; B's row 1003 on the same device is still there at the
        // end.
        sql.clearTableByDeviceId("dev1");
        assertEquals(List.of("1002"), sql.getValueList());
        // delete removes a single message by its id, leaving A with no rows.
        sql.delete("1002");
        assertEquals(0, sql.getCountByDeviceid(""));
        ValueUtil.userId = B;
        assertEquals(List.of("1003"), sql.getValueList());
    }

    @Test
    public void latestThreeMessagesOfTheDeviceForTheUser() {
        for (String id : new String[]{"98", "99", "100", "101"}) { // newest by number, not text
            as(A, id, "dev1", "0");
        }
        as(A, "1005", "dev2", "0");
        as(B, "1006", "dev1", "0");
        ValueUtil.userId = A;
        // The three newest dev1 messages of A come back newest first; sorting the ids as text
        // would give 99, 98, 101 instead, since "99" sorts after "101".
        assertEquals(List.of("message 101", "message 100", "message 99"), sql.getMessageList("dev1"));
    }

    @Test
    public void alarmFlagIsSetPerMessageAndClearedPerDeviceAndUser() {
        as(A, "1001", "dev1", "0");
        ValueUtil.userId = A;
        // A message stored with isAlarm "0" does not raise the alarm flag.
        assertFalse(sql.checkIsAlarm("dev1"));
        as(A, "1002", "dev1", "1");
        as(A, "1003", "dev1", "1");
        as(A, "1004", "dev2", "1");
        as(B, "1005", "dev1", "1");
        ValueUtil.userId = A;
        assertTrue(sql.checkIsAlarm("dev1"));

        // Clearing touches only the current user's rows on dev1; A's dev2 alarm and B's dev1 alarm
        // stay set.
        sql.setNoAlarm("dev1");
        assertFalse(sql.checkIsAlarm("dev1"));
        assertTrue(sql.checkIsAlarm("dev2"));
        ValueUtil.userId = B;
        assertTrue(sql.checkIsAlarm("dev1"));
    }

    @Test
    public void statusRowIsReplacedPerDeviceAndStampedNow() {
        SocketStatus status = new SocketStatus();
        status.setDeviceid("dev1");
        status.setRelaystatus("1111");
        status.setChildlock("0");
        status.setAllpowerswitch("1");
        sql.insertStatus(status);
        status.setRelaystatus("1010");
        status.setChildlock("1");
        // The second insert for dev1 replaces the first row instead of adding another, so the read
        // below sees only the latest values.
        sql.insertStatus(status);

        SocketStatus stored = sql.getSocketStatus("dev1");
        assertEquals("1010", stored.getRelaystatus());
        assertEquals("1", stored.getChildlock());
        // The power switch value was the same in both inserts, so it reads "1".
        assertEquals("1", stored.getAllpowerswitch());
        // The update time travels in the hardware field, for isShowLoacl.
        assertTrue(CommonUtil.isShowLoacl(stored.getHardware()));
        // A device with no stored status row gives null.
        assertNull(sql.getSocketStatus("dev2"));
    }
}
