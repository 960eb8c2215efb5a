/*
 * JUnit 4 tests of ToolUtil's static helpers: e-mail checking, MD5 hex digests, blank-text checks,
 * and conversion between minute-precision date text and epoch seconds, including a round trip
 * through both.
 */
package com.norribex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ToolUtilTest {

    @Test
    public void emailCheck() {
        assertTrue(ToolUtil.isEmail("li.ming+dt@mail.example.com"));
        assertFalse(ToolUtil.isEmail("li.ming@"));
        assertFalse(ToolUtil.isEmail("13800138000"));
        assertFalse(ToolUtil.isEmail("a b@c.com"));
        assertFalse(ToolUtil.isEmail(null));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // Digests are expected as 32 lowercase hex digits, and the empty string gets one too.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", ToolUtil.md5Encode("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", ToolUtil.md5Encode(""));
    }

    @Test
    public void textCheckAndTimes() {
        assertFalse(ToolUtil.checkString("  "));
        assertFalse(ToolUtil.checkString("null"));
        // getLongTime returns seconds: the test multiplies by 1000 before getCurrentTime, which
        // takes milliseconds.
        long seconds = ToolUtil.getLongTime("2024-03-05 09:07");
        assertEquals("2024-03-05", ToolUtil.getShowTime(seconds));
        assertEquals("2024-03-05 09:07", ToolUtil.getCurrentTime(seconds * 1000));
        // Text that does not parse gives 0 rather than an exception.
        assertEquals(0, ToolUtil.getLongTime("yesterday"));
    }
}
