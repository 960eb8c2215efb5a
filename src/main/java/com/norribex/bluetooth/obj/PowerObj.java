/*
 * Recognises the low-power frame by its length alone and marks it LowPowerObjMode; none of its
 * bytes are read.
 */
package com.norribex.bluetooth.obj;

/**
 * 电量数据: the 15-byte frame 5F AA F0 ... 2E. Its field layout is not known, so only its mode
 * is set.
 */
public class PowerObj extends BaseLeyuDataObj {

    /**
     * MeterDataClass already checks the same length, so this guard only matters for other callers.
     */
    public PowerObj(byte[] recData) {
        // Only a 15-byte frame is taken; any other length or null leaves the mode unset.
        if (recData != null && recData.length == 15) {
            setDataObjMode(DataObjMode.LowPowerObjMode);
        }
    }
}
