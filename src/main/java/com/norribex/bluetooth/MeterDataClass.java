/*
 * Sorts raw meter frames by length, builds the matching data object and hands it to one registered
 * callback. getInstance lazily creates a single shared instance under the class lock.
 * setOnDataCallback has to be called before loadData, because with no callback every frame is
 * parsed and then discarded.
 */
package com.norribex.bluetooth;

import com.norribex.bean.NoteContentDetailBean;
import com.norribex.bluetooth.obj.BaseLeyuDataObj;
import com.norribex.bluetooth.obj.PowerObj;

/**
 * 仪表数据: turns a complete frame from BleDataHandleClass into a data object.
 */
public class MeterDataClass {

    /**
     * Created on the first getInstance call and never reset.
     */
    private static MeterDataClass mMeterData;

    /**
     * Holds only one listener: a later setOnDataCallback replaces the earlier one, and passing
     * null stops delivery.
     */
    private MeterDataCallback mCallback;

    public interface MeterDataCallback {
        void onMeterData(BaseLeyuDataObj dataObject);
    }

    public static synchronized MeterDataClass getInstance() {
        if (mMeterData == null) {
            mMeterData = new MeterDataClass();
        }
        return mMeterData;
    }

    public void setOnDataCallback(MeterDataCallback callback) {
        mCallback = callback;
    }

    /**
     * A 34-byte measurement frame becomes a NoteContentDetailBean (DataMode), a 15-byte power frame
     * a PowerObj (LowPowerObjMode). Any other length, or a frame its parser leaves without a mode,
     * is dropped, so the callback always gets a mode to switch on.
     */
    public void loadData(byte[] data) {
        if (data == null) {
            return;
        }
        BaseLeyuDataObj dataObject = null;
        if (data.length == 34) {
            dataObject = new NoteContentDetailBean(data);
        } else if (data.length == 15) {
            dataObject = new PowerObj(data);
        }
        if (dataObject != null && dataObject.getDataObjMode() != null && mCallback != null) {
            mCallback.onMeterData(dataObject);
        }
    }
}
