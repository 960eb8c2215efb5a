/*
 * Stand-in for the app's BLE air-quality meter, a device that can't be had: played through
 * Robolectric's Bluetooth shadows, it advertises to the app's scan, accepts the connection the app
 * opens, offers its service (0000fff0-..., one notify characteristic with the 2902 descriptor) and
 * notifies the frames its caller asks for once the app has switched notifications on: 34-byte
 * measurement frames 5F AA <status> .. 0D 0A and 15-byte power frames 5F AA F0 .. 2E. It answers
 * no command the app writes.
 */
package stubs.meter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class Meter {

    /** Status byte of a finished reading; 0xF2, 0xF3 and 0xFC come while measuring. */
    public static final int DONE = 0xCF;

    public final BluetoothDevice device;
    private final BluetoothGattCharacteristic notify;
    private final BluetoothGattDescriptor config = new BluetoothGattDescriptor(
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
    private BluetoothGatt gatt;

    /** A meter named e.g. "WLT-96" at the given address, switched on but not yet advertising. */
    public Meter(String address, String name) {
        this(address, name, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /** A meter whose notify characteristic reports these property flags (e.g. NOTIFY | READ). */
    public Meter(String address, String name, int properties) {
        notify = new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), properties, 0);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        notify.addDescriptor(config);
        // The app's connectGatt reaches the meter here; it answers a moment later, as a radio does.
        shadowOf(device).setGattConnectionInterceptor(g -> new Handler(Looper.getMainLooper()).post(() -> accept(g)));
    }

    /** One advertisement, seen by every scan running now. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            c.onLeScan(device, -50, new byte[0]);
        }
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(notify);
        config.setValue(null);
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).notifyConnection(device.getAddress());
    }

    /** Whether the app has switched the notifications on (descriptor written 01 00). */
    public boolean notifying() {
        return gatt != null && shadowOf(gatt).isConnected()
                && Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** Notifies each chunk in turn; nothing goes out unless notifications are on. */
    public boolean send(byte[]... chunks) {
        if (!notifying()) {
            return false;
        }
        for (byte[] chunk : chunks) {
            notify.setValue(chunk);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }
        return true;
    }

    /** Notifies the frame cut at the given offsets, one notification a piece. */
    public boolean sendSplit(byte[] frame, int... cuts) {
        byte[][] parts = new byte[cuts.length + 1][];
        int from = 0;
        for (int i = 0; i <= cuts.length; i++) {
            int to = i < cuts.length ? cuts[i] : frame.length;
            parts[i] = Arrays.copyOfRange(frame, from, to);
            from = to;
        }
        return send(parts);
    }

    /** The meter goes out of range: the link drops. */
    public void leave() {
        // Marked down first, so the app's own disconnect() inside its callback is not answered again.
        ReflectionHelpers.setField(shadowOf(gatt), "isConnected", false);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        gatt = null;
    }

    /**
     * A measurement frame: status, firmware 1, PM2.5 and PM10 (4 bytes each, big-endian), unit 1
     * (℃), temperature and humidity in tenths (2 bytes each), a spare byte, then the meter's clock
     * (year - 2000, month, day, hour, minute).
     */
    public static byte[] frame(int status, int pm2p5, int pm10, double temperature, double humidity,
                               int year, int month, int day, int hour, int minute) {
        byte[] f = new byte[34];
        f[0] = 0x5F;
        f[1] = (byte) 0xAA;
        f[2] = (byte) status;
        f[5] = 1;
        int4(f, 6, pm2p5);
        int4(f, 10, pm10);
        f[14] = 1;
        int2(f, 15, (int) Math.round(temperature * 10));
        int2(f, 17, (int) Math.round(humidity * 10));
        f[20] = (byte) (year - 2000);
        f[21] = (byte) month;
        f[22] = (byte) day;
        f[23] = (byte) hour;
        f[24] = (byte) minute;
        f[32] = 0x0D;
        f[33] = 0x0A;
        return f;
    }

    /** A power frame; the level goes in byte 3 (the app keeps the frame whole). */
    public static byte[] power(int level) {
        byte[] f = new byte[15];
        f[0] = 0x5F;
        f[1] = (byte) 0xAA;
        f[2] = (byte) 0xF0;
        f[3] = (byte) level;
        f[14] = 0x2E;
        return f;
    }

    private static void int4(byte[] f, int at, int v) {
        int2(f, at, v >>> 16);
        int2(f, at + 2, v);
    }

    private static void int2(byte[] f, int at, int v) {
        f[at] = (byte) (v >> 8);
        f[at + 1] = (byte) v;
    }
}
