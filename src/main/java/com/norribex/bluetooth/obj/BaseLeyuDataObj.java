/*
 * Gives every parsed meter frame a common base: a LitePal model that is also Serializable. It
 * carries a non-column mode that MeterDataClass checks before delivery and that callbacks switch
 * on.
 */
package com.norribex.bluetooth.obj;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * 仪表数据对象的基类: a LitePal model whose mode tells what kind of frame it came from.
 */
public class BaseLeyuDataObj extends DataSupport implements Serializable {

    public enum DataObjMode {
        /** 测量数据 (34-byte frame) */
        DataMode,
        /** 电量数据 (15-byte frame) */
        LowPowerObjMode
    }

    /**
     * Not a column; null until a parser recognises its frame.
     */
    @Column(ignore = true)
    private DataObjMode dataObjMode;

    /**
     * A null result marks an unrecognised frame, and MeterDataClass drops objects in that state.
     */
    public DataObjMode getDataObjMode() {
        return dataObjMode;
    }

    public void setDataObjMode(DataObjMode dataObjMode) {
        this.dataObjMode = dataObjMode;
    }
}
