/*
 * Feeds byte chunks to BleDataHandleClass and checks which whole frames reach its callback, then
 * parses one measurement frame with DataObj. Each test instance gets its own parser and list,
 * because the instance initializer wires the callback that appends every frame the parser emits,
 * so frames.size() counts emitted frames in order. A reading frame is 34 bytes long here, as the
 * slices 0–5, 5–20 and 20–34 show.
 */
package com.norribex.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norribex.RobolectricBase;
import com.norribex.bluetooth.obj.BaseLeyuDataObj;
import com.norribex.bluetooth.obj.DataObj;
import com.norribex.util.ToolUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.meter.Meter;

/** The frame parser and the measurement frame's fields. */
public class MeterFrameTest extends RobolectricBase {

    private final List<byte[]> frames = new ArrayList<>();
    private final BleDataHandleClass parser = new BleDataHandleClass();

    {
        parser.setOnBluetoothDataCallback(frames::add);
    }

    /**
     * Concatenates the arrays in order by growing a copy, so several frames can be handed to the
     * parser as one chunk.
     */
    private static byte[] join(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] p : parts) {
            int at = all.length;
            all = Arrays.copyOf(all, at + p.length);
            System.arraycopy(p, 0, all, at, p.length);
        }
        return all;
    }

    @Test
    public void splitFramesAreJoinedAndBackToBackFramesSeparated() {
        byte[] reading = Meter.frame(Meter.DONE, 80, 120, 21.5, 45.3, 2024, 3, 5, 9, 8);
        parser.AddBytes(Arrays.copyOfRange(reading, 0, 5));
        parser.AddBytes(Arrays.copyOfRange(reading, 5, 20));
        // The first 20 of 34 bytes make no frame yet; the parser must keep them until the last 14
        // arrive.
        assertEquals(0, frames.size());
        parser.AddBytes(Arrays.copyOfRange(reading, 20, 34));
        assertEquals(1, frames.size());
        assertArrayEquals(reading, frames.get(0));

        byte[] power = Meter.power(80);
        parser.AddBytes(join(power, reading));
        // Two frames in one chunk must come out as two callbacks, power first, so the total goes
        // from 1 to 3.
        assertEquals(3, frames.size());
        assertArrayEquals(power, frames.get(1));
        assertArrayEquals(reading, frames.get(2));
    }

    @Test
    public void frameWithBadTailIsDroppedAndTheNextOneRead() {
        byte[] bad = Meter.frame(0xF2, 1, 2, 0, 0, 2024, 3, 5, 9, 8);
        // Byte 33 is the last of the 34-byte frame; changing it spoils the tail, so the parser
        // drops this frame instead of emitting it.
        bad[33] = 0x0B;
        parser.AddBytes(bad);
        byte[] badPower = Meter.power(50);
        badPower[14] = 0x2F;
        parser.AddBytes(badPower);
        // Neither corrupted frame is emitted, yet the good frame after them must still be found,
        // so a rejected frame must not leave bytes behind that swallow the next one.
        assertEquals(0, frames.size());
        byte[] good = Meter.frame(0xF3, 3, 4, 0, 0, 2024, 3, 5, 9, 9);
        parser.AddBytes(good);
        assertEquals(1, frames.size());
        assertArrayEquals(good, frames.get(0));
    }

    @Test
    public void noiseBeforeAHeadIsSkipped() {
        byte[] reading = Meter.frame(Meter.DONE, 80, 120, 21.5, 45.3, 2024, 3, 5, 9, 8);
        // Four bytes come before the frame's head; the parser discards them and emits the frame
        // unchanged.
        parser.AddBytes(join(new byte[]{0x01, 0x5F, 0x02, 0x03}, reading));
        assertEquals(1, frames.size());
        assertArrayEquals(reading, frames.get(0));
    }

    @Test
    public void measurementFrameFields() {
        DataObj d = new DataObj(Meter.frame(Meter.DONE, 70000, 300, 26.1, 55.5, 2024, 3, 5, 9, 7));
        assertEquals(BaseLeyuDataObj.DataObjMode.DataMode, d.getDataObjMode());
        assertEquals(Meter.DONE, d.getStatusCode());
        assertEquals(1, d.getSolid());
        // 70000 is above 65535, so this checks that PM2.5 is read from more than two bytes.
        assertEquals(70000, d.getPm2p5());
        assertEquals(300, d.getPm10());
        assertEquals(1, d.getT_unit());
        assertEquals(26.1f, d.getTemperature(), 0.001);
        assertEquals(55.5f, d.getHumidity(), 0.001);
        assertEquals("2024-03-05 09:07", d.getDate());
        assertEquals(ToolUtil.getLongTime("2024-03-05 09:07"), d.getTime_created());
        assertEquals(500, d.getAqi());
        // A power frame cut to 15 bytes gives DataObj no mode, unlike the measurement frame above.
        assertNull(new DataObj(Arrays.copyOf(Meter.power(1), 15)).getDataObjMode());
    }
}
