/*
 * Drives the measure screen against a Meter object. The Meter advertises, the app connects and
 * turns on notifications, and frames sent by the Meter are parsed into the fragment's views.
 * Finished readings are stored as NoteContentDetailBean rows and uploaded. The first test runs one
 * sequence in order: connect, a single-mode run, a repeat of the same finished reading, a
 * monitor-mode run, then a dropped link and a reconnection. The second test covers a failed first
 * connection and the teardown when the Bluetooth service ends.
 */
package com.norribex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.norribex.RobolectricBase;
import com.norribex.bean.NoteContentDetailBean;
import com.norribex.bluetooth.BleLibClass;
import com.norribex.bluetooth.BleService;
import com.norribex.dt_96_english.MainActivity;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.myview.BaselineView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.meter.Meter;

/** Measuring with the meter, in single and monitor mode, saved and uploaded. */
public class MeasureTest extends RobolectricBase {

    /**
     * Set in each test by looking up the fragment that the main activity added under the tag
     * "MeasureFragment".
     */
    private MeasureFragment f;

    /**
     * Reads the BaselineView field named content by reflection, because the PM values are checked
     * through it and not through a TextView.
     */
    private static String content(BaselineView v) {
        return ReflectionHelpers.getField(v, "content");
    }

    /**
     * Only rows whose cacheFlag is "1", oldest first by time_created, so index 0 is the
     * single-mode reading and index 1 the monitor-mode one.
     */
    private List<NoteContentDetailBean> readings() {
        return DataSupport.where("cacheFlag=?", "1").order("time_created asc").find(NoteContentDetailBean.class);
    }

    @Test
    public void measuresSavesUploadsAndReconnects() {
        signUp();
        MainActivity main = startMain();
        f = (MeasureFragment) main.getSupportFragmentManager().findFragmentByTag("MeasureFragment");
        // No meter has advertised yet, so the label still shows the connecting state.
        assertEquals("Connecting…", f.bluetoothState.getText().toString());

        Meter meter = new Meter("AA:BB:CC:DD:EE:01", "WLT-96");
        meter.advertise();
        idle();
        assertEquals("Connected", f.bluetoothState.getText().toString());
        assertTrue(meter.notifying());
        // An empty list of LE scan callbacks means scanning stopped once the link came up.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // Single mode: "measuring" until the finished frame, which shows its values.
        click(f.normal);
        click(f.measureNormal);
        assertEquals("Measuring…", f.measureNormal.getText().toString());
        // A frame with code 0xF2 does not finish a single run: the button stays on measuring and
        // the PM2.5 view keeps 0.
        meter.send(Meter.frame(0xF2, 40, 60, 20.5, 40.2, 2024, 3, 5, 9, 7));
        idle();
        assertEquals("Measuring…", f.measureNormal.getText().toString());
        assertEquals("0", content(f.pm2_5));
        // The finished frame goes through sendSplit with 10 and 25 and must still yield every
        // value asserted below.
        meter.sendSplit(Meter.frame(Meter.DONE, 80, 120, 21.5, 45.3, 2024, 3, 5, 9, 8), 10, 25);
        idle();
        assertEquals("Start measuring", f.measureNormal.getText().toString());
        assertEquals("80", content(f.pm2_5));
        assertEquals("120", content(f.pm10));
        // 107 is AqiUtil.getAqi(80, 120), as AqiUtilTest also asserts. It lies in the 101 to 150
        // band, index 2, which the indicator labels Three.
        assertEquals("107", f.aqi.getText().toString());
        assertEquals("Three", f.aqiImv.text);
        assertEquals("Temperature 21.5℃", f.temprature.getText().toString());
        assertEquals("Humidity 45.3%", f.humidity.getText().toString());
        assertEquals("2024-03-05 09:08", f.time.getText().toString());
        // Saving and uploading finish after the display updates, so this waits for one row whose
        // event_id has been set.
        waitFor(() -> readings().size() == 1 && readings().get(0).getEvent_id() != null);
        NoteContentDetailBean saved = readings().get(0);
        assertEquals(GlobleUserInfo.getInstance().getBean().getUser_id(), saved.getUser_id());
        assertEquals(1, saved.getFlag());

        // The same finished frame again updates that reading.
        click(f.measureNormal);
        // This frame has the same 09:08 timestamp as the saved reading. The row count stays 1 and
        // pm2p5 becomes 82, so the repeat replaces the row and does not add one.
        meter.send(Meter.frame(Meter.DONE, 82, 121, 21.5, 45.3, 2024, 3, 5, 9, 8));
        idle();
        assertEquals(1, readings().size());
        assertEquals(82, readings().get(0).getPm2p5());

        // Monitor mode: every frame shows, 207 ends the run and is kept; a zero-PM end is not.
        click(f.control);
        click(f.measureNormal);
        assertEquals("Stop monitoring", f.measureNormal.getText().toString());
        // In monitor mode an intermediate frame is shown at once (PM2.5 30) and the run keeps
        // going.
        meter.send(Meter.frame(0xF3, 30, 50, 22, 50, 2024, 3, 5, 9, 9));
        idle();
        assertEquals("30", content(f.pm2_5));
        assertEquals("Stop monitoring", f.measureNormal.getText().toString());
        // The finished frame, sent together with a power frame, ends the run and becomes the
        // second stored row.
        meter.send(Meter.frame(Meter.DONE, 32, 52, 22, 50, 2024, 3, 5, 9, 10), Meter.power(80));
        idle();
        assertEquals("Start monitoring", f.measureNormal.getText().toString());
        assertEquals(2, readings().size());
        click(f.measureNormal);
        // A finished frame whose PM2.5 and PM10 are both 0 ends the run but is not stored, so the
        // count stays 2.
        meter.send(Meter.frame(Meter.DONE, 0, 0, 22, 50, 2024, 3, 5, 9, 11));
        idle();
        assertEquals(2, readings().size());
        waitFor(() -> readings().get(1).getEvent_id() != null);

        // The link drops: the state shows it and scanning starts again.
        meter.leave();
        idle();
        assertEquals("Disconnected", f.bluetoothState.getText().toString());
        // Scan callbacks are present again, which shows that scanning restarted after the drop and
        // lets the next advertise reconnect.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        meter.advertise();
        idle();
        assertEquals("Connected", f.bluetoothState.getText().toString());
    }

    @Test
    public void failedLinkIsReleasedAndTheServiceEndFreesTheMeter() {
        MainActivity main = startMain();
        f = (MeasureFragment) main.getSupportFragmentManager().findFragmentByTag("MeasureFragment");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The first attempt fails (status 133): it is released and scanning starts again.
        Meter refusing = new Meter("AA:BB:CC:DD:EE:03", "WLT-96");
        // The interceptor posts a state change with status 133 and STATE_DISCONNECTED to the main
        // looper, so the failure reaches the GATT callback after the connect call has returned.
        shadowOf(refusing.device).setGattConnectionInterceptor(g -> new Handler(Looper.getMainLooper()).post(
                () -> shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED)));
        refusing.advertise();
        idle();
        assertEquals("Disconnected", f.bluetoothState.getText().toString());
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // A meter whose characteristic has combined flags gets its notifications switched on.
        Meter meter = new Meter("AA:BB:CC:DD:EE:03", "WLT-96",
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ);
        meter.advertise();
        idle();
        // This Meter has the same address, but its characteristic combines notify and read. The
        // notify bit must therefore be found among combined flags for notifications to end up on.
        assertTrue(meter.notifying());

        // The service ends: the link and the scan are released; Bluetooth then going off only shows.
        BleService service = ReflectionHelpers.getField(BleLibClass.getInstance(), "mBleService");
        // The service is taken from BleLibClass's private field and ended directly. Afterwards
        // notifications are off and no scan callback remains.
        service.onDestroy();
        assertFalse(meter.notifying());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Reports the binding as lost, then sends a STATE_OFF broadcast. With no service left, the
        // label still changes to Bluetooth is off.
        ServiceConnection connection = ReflectionHelpers.getField(BleLibClass.getInstance(), "mServiceConnection");
        connection.onServiceDisconnected(new ComponentName(main, BleService.class));
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals("Bluetooth is off", f.bluetoothState.getText().toString());
    }
}
