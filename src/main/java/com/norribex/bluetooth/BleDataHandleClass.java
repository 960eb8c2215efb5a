/*
 * Reassembles the byte chunks of BLE notifications into fixed-length frames. AddBytes appends each
 * chunk to bufferData and calls protocalData, which looks only at the front of the buffer. It
 * checks the two header bytes, picks the frame length from the third byte and checks the trailer.
 * It then copies the frame out with getData, hands it to the callback and recurses for the next
 * frame. bufferData and datalength persist between calls in the one shared instance, so all chunks
 * must pass through the same object, in order.
 */
package com.norribex.bluetooth;

import android.util.Log;

import com.norribex.bluetooth.obj.DataObj;
import com.norribex.bluetooth.obj.PowerObj;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 数据处理
 */

public class BleDataHandleClass {
    /**
     * One shared parser, so bytes from successive chunks land in the same buffer.
     */
    private static BleDataHandleClass mHandleClass;

    /**
     *   完整数据回调
     */
    public interface BluetoothDataCallback {
        /**
         * Gets a fresh array of exactly 15 or 34 bytes, already removed from the buffer.
         */
        void onCompleteBytes(byte[] data);
    }

    /**
     * Null means frames are still parsed and logged but delivered to nobody.
     */
    private BluetoothDataCallback mDataCallback;
    /**
     *   存储数据信息
      */
    private List<Byte> bufferData = new ArrayList<>();

    /**
     * Frames start with these two bytes. The third byte picks the length: a 15-byte power frame
     * ends in 0x2e, and a 34-byte measurement frame ends in 0x0d 0x0a.
     */
    private byte dataStartByte1 = 0x5F;     //数据头
    private byte dataStartByte2 = (byte) 0xaA;
    private byte dataEndByte1 = (byte) 0x0d;   //数据尾
    private byte dataEndByte2 = (byte) 0x0a;
    private byte powerEndByte = (byte) 0x2e;

    /**
     * 0 means no frame type is known yet. It persists between calls, so a partial frame keeps its
     * length until more bytes arrive.
     */
    private int datalength;


    /**
     *   单例
     */
    public static synchronized BleDataHandleClass getInstance() {
        if (mHandleClass == null) {
            mHandleClass = new BleDataHandleClass();
        }
        return mHandleClass;
    }

    /**
     *   设置完整数据的回调; each complete frame is handed to it once, in arrival order.
     */
    public void setOnBluetoothDataCallback(BluetoothDataCallback callback) {
        mDataCallback = callback;
    }

    /**
     *   添加数据，同时调用数据处理
     */
    public void AddBytes(byte []datas){
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.length; i++) {
            bufferData.add(datas[i]);
        }
        // Parses after every chunk, because one frame may arrive split over several chunks.
        protocalData();
    }

    /**
     *   数据处理，根据协议进行数据组包
     */
    private void protocalData(){
        // 15 is the shortest frame, so a power frame is handled as soon as it is complete.
        if (bufferData.size()>=15){    //判断数据长度，是否大于最小包阈值
            if (bufferData.get(0)==dataStartByte1&&bufferData.get(1)==dataStartByte2){
                // An unknown type byte leaves datalength as it was; if that is 0, the whole buffer
                // is cleared below.
                switch (bufferData.get(2)){
                    // 0xcf, 0xfc, 0xf2 and 0xf3 all give 34-byte measurement frames; 0xf0 gives
                    // the 15-byte power frame.
                    case (byte) 0xcf:
                        datalength = 34;
                        break;
                    case (byte) 0xf0:
                        datalength = 15;
                        break;
                    case (byte) 0xfc:
                    case (byte) 0xf2:
                    case (byte) 0xf3:
                        datalength = 34;
                }
                // Example: a 20-byte chunk starting 5F AA CF sets datalength to 34 and stops here;
                // when a 14-byte chunk brings the buffer to 34 bytes, this check passes.
                if (datalength>0&&bufferData.size()>=datalength){
                    // A frame with a wrong trailer is dropped whole (datalength bytes), without a
                    // byte-by-byte resync.
                    if (datalength==34&&(bufferData.get(datalength-1)!=dataEndByte2||bufferData.get(datalength-2)!=dataEndByte1)){
                        remove(datalength);
                        return;
                    }else if (datalength==15&&bufferData.get(datalength-1)!=powerEndByte){
                        remove(datalength);
                        return;
                    }
                    byte[] data = getData(datalength);
                    if (datalength==15){  //电量数据
                        Log.e("----电量数据-----","数据为："+new PowerObj(data).toString());
                    }else if (datalength==34){   //测量数据
                        Log.e("----测量数据-----","数据为："+new DataObj(data).toString());
                    }
                    // Every frame is logged at error level, in hex through BleUtil.dec_hex.
                    Log.e("----完整数据-----","数据为："+ BleUtil.dec_hex(data)+"  ;长度为："+datalength);
                    if (mDataCallback != null) {
                        mDataCallback.onCompleteBytes(data);
                    }
                    // Reset before recursing so the next frame's type is read fresh. A 49-byte
                    // buffer yields a 34-byte and a 15-byte frame in one call.
                    datalength = 0;
                    protocalData();
                }else if (datalength<=0){
                    // A good header with an unknown type byte ends here, discarding everything
                    // buffered, including any later frames.
                    bufferData.clear();
                }
            }else {   //包头不对，清除头部的数据，直到包头位置
                // Drops the first byte, then everything up to the next 0x5F, and reads on from
                // there, so a frame that came after noise in the same chunk is not held back.
                bufferData.remove(0);
                while (bufferData.size()>0&&bufferData.get(0)!=dataStartByte1){
                    bufferData.remove(0);
                }
                protocalData();
            }
        }
    }

    /**
     *   数据组包，获得完整数据
     */
    private byte[] getData(int length){
        // Copies the first length bytes and then removes them, so the caller gets the frame and
        // the buffer starts at what followed.
        byte [] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = bufferData.get(i);
        }
        remove(length);
        return data;
    }

    /**
     * Each remove(0) shifts the list, so dropping num bytes costs num times the remaining length.
     */
    private void remove(int num){
        for (int i = 0; i < num; i++) {
            bufferData.remove(0);
        }
    }

}
