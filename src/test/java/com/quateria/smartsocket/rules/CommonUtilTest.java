/*
 * Checks CommonUtil's static rules on plain strings: which texts count as device and detector ids,
 * how decimals are cut to a number of places, how a hardware version string becomes a number, and
 * how fresh a timestamp must be to count as local status. Each test feeds matching and
 * non-matching values side by side, so the edge of each rule is pinned down.
 */
package com.quateria.smartsocket.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quateria.smartsocket.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class CommonUtilTest {

    @Test
    public void deviceIdIsPcWithFifteenDigitsOrTwelveLettersAndDigits() {
        assertTrue(CommonUtil.isDeviceId("PC861234567890123"));
        // Surrounding spaces and a lowercase prefix are accepted, so an id typed with stray spaces
        // still passes.
        assertTrue(CommonUtil.isDeviceId(" pcA1B2C3D4E5F6 "));
        // A 15-character id must be all digits; 16 digits is too long, and 11 letters and digits
        // is too short.
        assertFalse(CommonUtil.isDeviceId("PC86123456789012A"));
        assertFalse(CommonUtil.isDeviceId("PC8612345678901234"));
        assertFalse(CommonUtil.isDeviceId("PCA1B2C3D4E5F"));
        assertFalse(CommonUtil.isDeviceId("XYA1B2C3D4E5F6"));
        assertFalse(CommonUtil.isDeviceId(null));
    }

    @Test
    public void detectorIdIsNineDigitsOrTwentyLettersThenTwoHexDigits() {
        // Nine digits followed by two hex digits, "1a", make 11 characters.
        assertTrue(CommonUtil.isDetectorId("1234567891a"));
        assertTrue(CommonUtil.isDetectorId("abcdefghijABCDEFGHIJ0F"));
        assertFalse(CommonUtil.isDetectorId("12345678901G"));
        assertFalse(CommonUtil.isDetectorId("123456789G1"));
        // The twenty-character part must be all letters; a digit at position 20 rejects the id.
        assertFalse(CommonUtil.isDetectorId("abcdefghijABCDEFGHI10F"));
        assertFalse(CommonUtil.isDetectorId("  "));
    }

    @Test
    public void subZeroAndDotCutsWithoutRoundingAndDropsTrailingZeros() {
        assertEquals("1.23", CommonUtil.subZeroAndDot("1.239", 2));
        assertEquals("2.5", CommonUtil.subZeroAndDot("2.50", 2));
        // Cutting "3.004" to two places gives "3.00"; the trailing zeros and the dot are then
        // dropped, leaving "3".
        assertEquals("3", CommonUtil.subZeroAndDot("3.004", 2));
        assertEquals("220", CommonUtil.subZeroAndDot("220.7", 0));
        assertEquals("100", CommonUtil.subZeroAndDot("100", 2));
    }

    @Test
    public void hardwareVersionIsItsThreeDigitsBetweenVAndDash() {
        // The digits between "V" and "-" are joined: "1.2.0" gives 120.
        assertEquals(120, CommonUtil.getDeviceHardware("V1.2.0-20190801"));
        assertEquals(109, CommonUtil.getDeviceHardware("V1.0.9-1"));
        // Without a dash, or for null, the result is 0.
        assertEquals(0, CommonUtil.getDeviceHardware("V1.2.0"));
        assertEquals(0, CommonUtil.getDeviceHardware(null));
    }

    @Test
    public void localStatusIsShownForLessThanFiveSeconds() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The status time is text in "yyyy-MM-dd HH:mm:ss"; a stamp taken now passes and one six
        // seconds old does not.
        assertTrue(CommonUtil.isShowLoacl(format.format(new Date())));
        assertFalse(CommonUtil.isShowLoacl(format.format(new Date(System.currentTimeMillis() - 6000))));
    }
}
