/*
 * Converts byte arrays to uppercase hex text, two digits a byte, using one static helper and a
 * shared digit table.
 */
package com.norribex.bluetooth;

/**
 * 蓝牙工具
 */
public class BleUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The bytes as hex text, two digits each without separators, e.g. 01 00 gives "0100"; null
     * gives "".
     */
    public static String dec_hex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The shift keeps the sign, so the mask is needed: byte 0xF0 is -16, -16 >> 4 is -1,
            // and -1 & 0x0f is 15, giving "F".
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}
