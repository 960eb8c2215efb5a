/*
 * Checks getAqi against known PM2.5 and PM10 inputs, and getTypeForAqi against both edges of each
 * band.
 */
package com.norribex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** AQI by the HJ 633-2012 breakpoints: the larger sub-index, rounded up; six bands. */
public class AqiUtilTest {

    @Test
    public void breakpoints() {
        assertEquals(0, AqiUtil.getAqi(0, 0));
        assertEquals(50, AqiUtil.getAqi(35, 0));
        // 36 lies just past the point where 35 gives 50, and its fractional index is rounded up to
        // 52.
        assertEquals(52, AqiUtil.getAqi(36, 0));
        assertEquals(150, AqiUtil.getAqi(115, 0));
        assertEquals(500, AqiUtil.getAqi(500, 0));
        assertEquals(500, AqiUtil.getAqi(900, 0));
        assertEquals(300, AqiUtil.getAqi(0, 420));
        assertEquals(107, AqiUtil.getAqi(80, 120));
    }

    @Test
    public void bands() {
        // The bands end on 50, 100, 150, 200, 300 and 500, and the value after each end starts the
        // next band index.
        int[] aqi = {0, 50, 51, 100, 101, 150, 151, 200, 201, 300, 301, 500};
        int[] band = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
        for (int i = 0; i < aqi.length; i++) {
            assertEquals("aqi " + aqi[i], band[i], AqiUtil.getTypeForAqi(aqi[i]));
        }
    }
}
