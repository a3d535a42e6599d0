/*
 * Checks every CmdDataUtil builder against a frame rebuilt independently: "+s2c", a zero, a length
 * byte, the command, a zero, "PC", the device id bytes, the 8 ASCII user id characters, the
 * payload and a final check byte. The check byte is (255 minus the low byte of the sum of all
 * earlier bytes) masked with 0x73. The user id comes from the static ValueUtil.userId, which is
 * set before each test.
 */
package com.quateria.smartsocket.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quateria.smartsocket.util.CmdDataUtil;
import com.quateria.smartsocket.util.ValueUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Command frames: "+s2c" 0 length cmd 0 "PC" mac userId payload check. */
public class CmdDataUtilTest {
    private static final String MAC = "A1B2C3D4E5F6";
    /**
     * The MAC text is packed two hex characters per byte, so "A1" becomes 0xA1.
     */
    private static final byte[] MAC_BYTES = {(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6};

    @Before
    public void user() {
        // Builders copy this static id into every frame, so it must be set before any frame is
        // built.
        ValueUtil.userId = "12345678";
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Values above 127 narrow to negative bytes, 255 to -1, which is the same bit pattern
            // the frame carries.
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static int expectedCheck(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            // Masking reads each byte unsigned; without it 0xA1 would add -95 to the sum.
            sum += frame[i] & 0xFF;
        }
        // Example: a sum of 0x1A3 keeps 0xA3 = 163, 255 - 163 = 92 = 0x5C, and 0x5C & 0x73 = 0x50.
        return (255 - (sum & 0xFF)) & 0x73;
    }

    /** Asserts the whole frame of a Wi-Fi socket: header, MAC, user, payload, length and check. */
    private static void assertFrame(byte[] frame, int cmd, byte[] payload) {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.writeBytes("+s2c".getBytes());
        head.write(0);
        // For MAC-addressed frames the length byte equals the whole frame length, check byte
        // included; write keeps only the low 8 bits.
        head.write(frame.length);
        head.write(cmd);
        head.write(0);
        head.writeBytes("PC".getBytes());
        head.writeBytes(MAC_BYTES);
        head.writeBytes("12345678".getBytes());
        head.writeBytes(payload);
        // Everything except the final byte must match exactly; the check byte is compared on its
        // own.
        assertArrayEquals(head.toByteArray(), Arrays.copyOf(frame, frame.length - 1));
        assertEquals(expectedCheck(frame), frame[frame.length - 1] & 0xFF);
    }

    @Test
    public void everyBuilderLaysOutItsPayloadWithLengthAndCheck() {
        // Command text "03" becomes command byte 0x03, and the payload for arguments 2 and 1 is 1,
        // 2, 1.
        assertFrame(CmdDataUtil.getControlCmdData("03", "PC", MAC, 2, 1), 0x03, bytes(1, 2, 1));
        // A doorbell call with a single value pads its second payload byte with 0; the arm builder
        // does the same with its one value.
        assertFrame(CmdDataUtil.getControlDoorbellCmdData("PC", MAC, 3), 0x04, bytes(3, 0));
        assertFrame(CmdDataUtil.getControlDoorbellCmdData("PC", MAC, 1, 5), 0x04, bytes(1, 5));
        assertFrame(CmdDataUtil.getArmAndDisArmCmdData("PC", MAC, 2), 0x01, bytes(2, 0));
        // The detector id text "1A" becomes the byte 0x1A, and 11, the length of the phone number,
        // precedes its ASCII digits.
        assertFrame(CmdDataUtil.getAddDetectorCmdData("PC", MAC, "1A", 4, "12345678901"), 0x05,
                concat(bytes(1, 0x1A, 4, 11), "12345678901".getBytes()));
        assertFrame(CmdDataUtil.getDeleteDetectorCmdData("PC", MAC, "1A", 3), 0x06, bytes(1, 0x1A, 3));
        // A setting block is laid out as a count of blocks (1), the item (0x3b), the number of
        // values (2), then the values 1 and 0.
        assertFrame(CmdDataUtil.getSettingCmdData("02", "PC", MAC, 0x3b, 1, 0), 0x02, bytes(1, 0x3b, 2, 1, 0));
        // With text, the byte after the item is the text length: 3 for "120".
        assertFrame(CmdDataUtil.getSettingCmdData("02", "PC", MAC, 55, "120"), 0x02,
                concat(bytes(1, 55, 3), "120".getBytes()));
        assertFrame(CmdDataUtil.getSettingAlarmCmdData("02", "PC", MAC, "13800000001", 1), 0x02,
                concat(bytes(1, 64, 4), "13800000001".getBytes(), bytes(1)));
        // Several blocks: the count byte says how many, each keeps its own item and count.
        assertFrame(CmdDataUtil.getSettingCmdData("02", "PC", MAC,
                        CmdDataUtil.getSetContents(51, 0, 255), CmdDataUtil.getSetContents(52, 0, 255)), 0x02,
                bytes(2, 51, 2, 0, 255, 52, 2, 0, 255));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return out.toByteArray();
    }

    @Test
    public void gprsIdPacksSevenMacBytesOneMoreThanTheLength() {
        // A 15-digit GPRS id is used instead of a MAC, which changes both the id bytes and the
        // length rule.
        byte[] frame = CmdDataUtil.getControlCmdData("03", "PC", "861234567890123", 0, 1);
        // The id starts at offset 10, after "+s2c", the zero, the length, the command, the zero
        // and "PC"; its digits pack in pairs as 0x86, 0x12 and so on for seven bytes.
        assertArrayEquals(bytes(0x86, 0x12, 0x34, 0x56, 0x78, 0x90, 0x12), Arrays.copyOfRange(frame, 10, 17));
        // Here the length byte is one less than the total frame length, unlike the MAC frames
        // above.
        assertEquals(frame.length - 1, frame[5] & 0xFF);
        assertEquals(expectedCheck(frame), frame[frame.length - 1] & 0xFF);
    }

    @Test
    public void checkByteHoldsForSumsOfOneHexDigit() {
        // The running sum is turned into hex text before it is inverted: sums below 0x10 give one
        // digit. arg2 steers the sum of the frame to the value wanted.
        byte[] zero = CmdDataUtil.getControlCmdData("03", "PC", MAC, 1, 0);
        // base is the sum of every byte except the check for arg2 = 0.
        int base = 0;
        for (int i = 0; i < zero.length - 1; i++) {
            base += zero[i] & 0xFF;
        }
        for (int sum : new int[]{0x00, 0x0A, 0x10, 0xFF}) {
            // arg2 adds its own value to the sum, and only the low byte matters, so (target -
            // base) & 0xFF lands the frame sum on the target.
            byte[] frame = CmdDataUtil.getControlCmdData("03", "PC", MAC, 1, (sum - base) & 0xFF);
            // Example: a sum of 0x0A gives 255 - 10 = 245 = 0xF5, and 0xF5 & 0x73 = 0x71.
            assertEquals("sum " + sum, (255 - sum) & 0x73, frame[frame.length - 1] & 0xFF);
        }
    }
}
