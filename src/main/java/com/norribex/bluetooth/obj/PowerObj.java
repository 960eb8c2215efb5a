package com.norribex.bluetooth.obj;

import com.norribex.bluetooth.BleUtil;

/**
 * 电量数据: the 15-byte frame 5F AA F0 ... 2E. Its field layout is not known, so only the frame
 * is kept.
 */
public class PowerObj extends BaseLeyuDataObj {

    private byte[] data;

    public PowerObj(byte[] recData) {
        // Only a 15-byte frame is taken; any other length or null leaves the mode unset.
        if (recData != null && recData.length == 15) {
            setDataObjMode(DataObjMode.LowPowerObjMode);
            data = recData.clone();
        }
    }

    @Override
    public String toString() {
        return "PowerObj{" +
                "data=" + BleUtil.dec_hex(data) +
                '}';
    }
}
