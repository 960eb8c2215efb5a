/*
 * Computes an air quality index from PM2.5 and PM10 concentrations and maps it to a level from 0
 * to 5. getAqi runs both values through the one interpolation routine, each with its own
 * breakpoint table paired index by index with IAQI, and getTypeForAqi then buckets the result.
 */
package com.norribex.util;

/**
 * 空气质量指数 by HJ 633-2012: the AQI is the larger of the PM2.5 and PM10 sub-indices, each
 * interpolated between the standard's 24-hour breakpoints (ug/m³) and rounded up.
 */
public class AqiUtil {

    /**
     * The sub-index at each breakpoint, parallel to PM2P5 and PM10, so all three tables must keep
     * the same length and order.
     */
    private static final int[] IAQI = {0, 50, 100, 150, 200, 300, 400, 500};
    private static final int[] PM2P5 = {0, 35, 75, 115, 150, 250, 350, 500};
    private static final int[] PM10 = {0, 50, 150, 250, 350, 420, 500, 600};

    public static int getAqi(int pm2p5, int pm10) {
        return Math.max(getIaqi(pm2p5, PM2P5), getIaqi(pm10, PM10));
    }

    private static int getIaqi(int c, int[] bp) {
        if (c <= 0) {
            return 0;
        }
        for (int i = 1; i < bp.length; i++) {
            if (c <= bp[i]) {
                // Linear interpolation inside the segment that holds c, for example PM2.5 50 lies
                // in 35..75, giving 50 / 40 * 15 + 50 = 68.75, which rounds up to 69.
                double iaqi = (double) (IAQI[i] - IAQI[i - 1]) / (bp[i] - bp[i - 1]) * (c - bp[i - 1]) + IAQI[i - 1];
                return (int) Math.ceil(iaqi);
            }
        }
        // Any concentration above the last breakpoint is capped at 500.
        return IAQI[IAQI.length - 1];
    }

    /**
     * 等级 0..5: excellent (<=50), good (<=100), light (<=150), moderate (<=200), heavy (<=300),
     * severe.
     */
    public static int getTypeForAqi(int aqi) {
        if (aqi <= 50) {
            return 0;
        } else if (aqi <= 100) {
            return 1;
        } else if (aqi <= 150) {
            return 2;
        } else if (aqi <= 200) {
            return 3;
        } else if (aqi <= 300) {
            return 4;
        }
        return 5;
    }
}
