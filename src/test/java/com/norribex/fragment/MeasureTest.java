package com.norribex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.norribex.RobolectricBase;
import com.norribex.bean.NoteContentDetailBean;
import com.norribex.dt_96_english.MainActivity;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.myview.BaselineView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.meter.Meter;

/** Job 9: measuring with the meter, in single and monitor mode, saved and uploaded. */
public class MeasureTest extends RobolectricBase {

    private MeasureFragment f;

    private static String content(BaselineView v) {
        return ReflectionHelpers.getField(v, "content");
    }

    private List<NoteContentDetailBean> readings() {
        return DataSupport.where("cacheFlag=?", "1").order("time_created asc").find(NoteContentDetailBean.class);
    }

    @Test
    public void measuresSavesUploadsAndReconnects() {
        signUp();
        MainActivity main = startMain();
        f = (MeasureFragment) main.getSupportFragmentManager().findFragmentByTag("MeasureFragment");
        assertEquals("Connecting…", f.bluetoothState.getText().toString());

        Meter meter = new Meter("AA:BB:CC:DD:EE:01", "WLT-96");
        meter.advertise();
        idle();
        assertEquals("Connected", f.bluetoothState.getText().toString());
        assertTrue(meter.notifying());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // Single mode: "measuring" until the finished frame, which shows its values.
        click(f.normal);
        click(f.measureNormal);
        assertEquals("Measuring…", f.measureNormal.getText().toString());
        meter.send(Meter.frame(0xF2, 40, 60, 20.5, 40.2, 2024, 3, 5, 9, 7));
        idle();
        assertEquals("Measuring…", f.measureNormal.getText().toString());
        assertEquals("0", content(f.pm2_5));
        meter.sendSplit(Meter.frame(Meter.DONE, 80, 120, 21.5, 45.3, 2024, 3, 5, 9, 8), 10, 25);
        idle();
        assertEquals("Start measuring", f.measureNormal.getText().toString());
        assertEquals("80", content(f.pm2_5));
        assertEquals("120", content(f.pm10));
        assertEquals("107", f.aqi.getText().toString());
        assertEquals("Three", f.aqiImv.text);
        assertEquals("Temperature 21.5℃", f.temprature.getText().toString());
        assertEquals("Humidity 45.3%", f.humidity.getText().toString());
        assertEquals("2024-03-05 09:08", f.time.getText().toString());
        waitFor(() -> readings().size() == 1 && readings().get(0).getEvent_id() != null);
        NoteContentDetailBean saved = readings().get(0);
        assertEquals(GlobleUserInfo.getInstance().getBean().getUser_id(), saved.getUser_id());
        assertEquals(1, saved.getFlag());

        // The same finished frame again updates that reading.
        click(f.measureNormal);
        meter.send(Meter.frame(Meter.DONE, 82, 121, 21.5, 45.3, 2024, 3, 5, 9, 8));
        idle();
        assertEquals(1, readings().size());
        assertEquals(82, readings().get(0).getPm2p5());

        // Monitor mode: every frame shows, 207 ends the run and is kept; a zero-PM end is not.
        click(f.control);
        click(f.measureNormal);
        assertEquals("Stop monitoring", f.measureNormal.getText().toString());
        meter.send(Meter.frame(0xF3, 30, 50, 22, 50, 2024, 3, 5, 9, 9));
        idle();
        assertEquals("30", content(f.pm2_5));
        assertEquals("Stop monitoring", f.measureNormal.getText().toString());
        meter.send(Meter.frame(Meter.DONE, 32, 52, 22, 50, 2024, 3, 5, 9, 10), Meter.power(80));
        idle();
        assertEquals("Start monitoring", f.measureNormal.getText().toString());
        assertEquals(2, readings().size());
        click(f.measureNormal);
        meter.send(Meter.frame(Meter.DONE, 0, 0, 22, 50, 2024, 3, 5, 9, 11));
        idle();
        assertEquals(2, readings().size());
        waitFor(() -> readings().get(1).getEvent_id() != null);

        // The link drops: the state shows it and scanning starts again.
        meter.leave();
        idle();
        assertEquals("Disconnected", f.bluetoothState.getText().toString());
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        meter.advertise();
        idle();
        assertEquals("Connected", f.bluetoothState.getText().toString());
    }
}
