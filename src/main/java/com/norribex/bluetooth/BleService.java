/*
 * Owns the app's single GATT connection. Creation starts an unfiltered scan, and the scan callback
 * connects. mGattCallback then moves the link through connection, service discovery and
 * notification setup, and closeBluetooth or close returns it to idle. mBluetoothGatt is the shared
 * state every method tests: it is non-null while a connection is being made or held, and null when
 * another may start. Bound clients reach the instance through LocalBinder and write with setByte
 * once services are discovered; everything else reaches them as broadcasts built by
 * broadcastUpdate.
 */
package com.norribex.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.norribex.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Scans for BLE devices, reports each one (DEVICE_SCANBLE) and connects to the first whose name
 * starts with "WLT" or whose address BleLibClass asks for, one device at a time. Its state and
 * every notification go out as com.ble.bluetooth.le.* broadcasts to BleLibClass, which hands the
 * bytes to BleDataHandleClass.
 */
public class BleService extends Service {
    /**
     * Prefix of every action and extra name, so a receiver must listen for full strings such as
     * com.ble.bluetooth.le.ACTION_DATA_AVAILABLE.
     */
    private static final String ACTION = "com.ble.bluetooth.le.";
    private LocalBinder mBinder = new LocalBinder();
    private BluetoothAdapter mAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * True only from STATE_CONNECTED until the link is closed; getAllDevices needs it, so a device
     * that is still connecting is not reported.
     */
    private boolean mConnected;
    /**
     * Created with the service, so it posts to the thread the service was built on, the main
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The three characteristics are filled by getUsefulCharactor after discovery and stay null
     * before it; setByte checks writeCharacteristic.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic readCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable value to it
     * makes the device send notifications.
     */
    private final String notifyUuid = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Only the service with this UUID is searched for characteristics.
     */
    private String typeuuid = "0000fff0-0000-1000-8000-00805f9b34fb";


    @Override
    public void onCreate() {
        super.onCreate();
        // Scanning starts here rather than on bind, so it runs from the moment the service is
        // created.
        this.init();
    }


    /**
     * Starts scanning as soon as the service is created. leScanCallback is declared below, but
     * field initializers run at construction, before onCreate, so it is already set here.
     */
    private void init() {
        LogUtil.e("11111111111111", "11111111111111111");
        // 获取蓝牙设备管理器
        final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null)
            mAdapter = bluetoothManager.getAdapter();
        // 如果蓝牙未打开则打开
        if (!mAdapter.isEnabled()) {
            mAdapter.enable();
        }
        // No filter is given, so every advertising device reaches onLeScan until a connection
        // stops the scan.
        mAdapter.startLeScan(leScanCallback);
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        // 当一个「BLE」远端设备被发现时调用，扫描回调
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.e("BlueTooth", "设备名:" + device.getName() + "  ;地址：" + device.getAddress() + "  ;距离:" + rssi);
            // The name must be non-null and start with "WLT"; other advertisers are ignored.
            if (null != device && device.getName() != null && device.getName().startsWith("WLT")) {
                //己方蓝牙的名字或者地址 WLT
                connect(device);
            }
            // Every scanned device is broadcast, matching or not, with its name, its signal
            // strength and, through broadcastUpdate, its address.
            Intent intent = new Intent(ACTION + "DEVICE_SCANBLE");
            intent.putExtra(ACTION + "DEVICE_NAME", device.getName());
            intent.putExtra(ACTION + "DEVICE_RSSI", rssi);
            broadcastUpdate(intent, device.getAddress());

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Posted, so the client's ServiceConnection holds the service before DEVICE_INIT arrives.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                broadcastUpdate(new Intent(ACTION + "DEVICE_INIT"), null);
            }
        });
        // Every bind returns the same binder, and each bind posts another DEVICE_INIT.
        return mBinder;
    }

    /**
     * Bound clients get this same service instance and call its methods directly.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    //    创建蓝牙连接并得到蓝牙的gatt实例
    private void connect(BluetoothDevice device) {
        // One device at a time: while a connection is open, further requests are ignored.
        if (mBluetoothGatt != null) {
            return;
        }
        // autoConnect is false, so this is one direct connection attempt. Scanning stops once a
        // handle is returned.
        mBluetoothGatt = device.connectGatt(BleService.this, false, mGattCallback);
        if (null != mBluetoothGatt) {
            LogUtil.e("222222222222222", "2222222222222222222");
            //连接上后，就可以停止搜索
            mAdapter.stopLeScan(leScanCallback);
            // DEVICE_CONNCETING is sent once the handle exists, before any state callback reports
            // the link up.
            broadcastUpdate(new Intent(ACTION + "DEVICE_CONNCETING"), device.getAddress());
        }
    }

    /**
     * Returns false for a null adapter or an address that checkBluetoothAddress rejects, such as
     * one in lowercase hex. A true result means a handle exists, which is also the case when an
     * earlier connection was already open, since the private connect then returns without trying.
     */
    public boolean connect(String address) {
        if (mAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        connect(mAdapter.getRemoteDevice(address));
        return mBluetoothGatt != null;
    }

    /**
     * Only asks the link to drop and keeps the handle; onConnectionStateChange then sees the
     * disconnect and calls closeBluetooth.
     */
    public void disconnect(String address) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Unlike disconnect, this frees the handle immediately, so a new connect can start before any
     * broadcast.
     */
    public void close(String address) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            mConnected = false;
        }
    }

    /**
     * Null without a handle; the list holds services only after discovery, which
     * ACTION_GATT_SERVICES_DISCOVERED announces.
     */
    public List<BluetoothGattService> getSupportedGattServices(String address) {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    /**
     * A no-op without a handle; the characteristic must already carry its value.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, String address) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Only sets local delivery on the handle; unlike getUsefulCharactor, it writes no descriptor.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled, String address) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        }
    }

    /**
     * Scanning while connected still broadcasts each device, but connect ignores it because the
     * handle exists.
     */
    public void startScanBleDevice() {
        mAdapter.startLeScan(leScanCallback);
    }

    public void stopScanBleDevice() {
        mAdapter.stopLeScan(leScanCallback);
    }

    /**
     * The address of the connected device, or none.
     */
    public String[] getAllDevices() {
        // While connecting, the handle exists but mConnected is false, so this returns an empty
        // array.
        if (mConnected && mBluetoothGatt != null) {
            return new String[]{mBluetoothGatt.getDevice().getAddress()};
        }
        return new String[0];
    }

    public void enableBle() {
        mAdapter.enable();
    }

    // Package-scoped: BleLibClass registers its receiver as not exported.
    private void broadcastUpdate(Intent intent, String address) {
        // The address extra may be null, as for DEVICE_INIT.
        intent.putExtra(ACTION + "DEVICE_ADDRESS", address);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    //连接后的一些回调
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // 当连接状态更改时调用
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // A state change reported with an error status (a failed attempt or a dropped link) is
            // a disconnection: the handle is released so the next scan can connect again.
            if (BluetoothGatt.GATT_SUCCESS == status) {
                if (BluetoothProfile.STATE_CONNECTED == newState) {//如果状态为“已连接”
                    if (mBluetoothGatt != null) {
                        // Set before discovery starts, so getAllDevices reports the device while
                        // its services are still unknown.
                        mConnected = true;
                        broadcastUpdate(new Intent(ACTION + "ACTION_GATT_CONNECTED"), gatt.getDevice().getAddress());
                        // Characteristics are looked up only after discovery finishes, in
                        // onServicesDiscovered.
                        mBluetoothGatt.discoverServices();//获取服务
                    }
                } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                    if (mBluetoothGatt != null) {
                        // The handle is released before the broadcast, so by the time it is sent
                        // getAllDevices already returns none and connect will accept a new device.
                        closeBluetooth();
                        broadcastUpdate(new Intent(ACTION + "ACTION_GATT_DISCONNECTED"), gatt.getDevice().getAddress());
                    }
                }
            } else if (mBluetoothGatt != null) {
                closeBluetooth();
                broadcastUpdate(new Intent(ACTION + "ACTION_GATT_DISCONNECTED"), gatt.getDevice().getAddress());
            }
        }

        //（发现已提供的服务） onServicesDiscovered（BluetoothGatt gatt, int status）当蓝牙设备是否提供了我们请求的服务时调用
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Runs before the broadcast, so when SERVICES_DISCOVERED arrives the write
            // characteristic is already set and setByte works.
            getUsefulCharactor();
            broadcastUpdate(new Intent(ACTION + "ACTION_GATT_SERVICES_DISCOVERED"), gatt.getDevice().getAddress());
        }

        // 特征值的读取结果
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Read results are only logged; nothing is broadcast for them.
            super.onCharacteristicRead(gatt, characteristic, status);
            LogUtil.e("Bluetooth", "CharacteristicRead--: status=" + status + "  ;数据: " + BleUtil.dec_hex(characteristic.getValue()));
        }

        // 表明特征值写操作的结果
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Write results are only logged, so the outcome of a setByte shows up only in the log.
            LogUtil.e("Bluetooth", "Characteristicwrite--: status=" + status + "  ;数据: "
                    + BleUtil.dec_hex(characteristic.getValue()));
        }

        // 对方发送过来的消息;特征值进行变更时调用
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.e("Bluetooth", "Characteristicchange--: 数据: "
                    + BleUtil.dec_hex(characteristic.getValue()) + "  ;长度=" + characteristic.getValue().length);
            // Each notification payload is broadcast unchanged, in arrival order; BleLibClass hands
            // it to BleDataHandleClass.
            Intent intent = new Intent(ACTION + "ACTION_DATA_AVAILABLE");
            intent.putExtra(ACTION + "INTENT_EXTRA_DATA", characteristic.getValue());
            broadcastUpdate(intent, gatt.getDevice().getAddress());

        }

        //获取到一个描述符上的读的结果
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                // Decodes the descriptor value as UTF-8 text, for logging only.
                LogUtil.e("Bluetooth", "Descriptorread--: status=" + status + "  ;数据: " + new String(descriptor.getValue(), "utf-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 当notification被激活，一个描述符价值写的结果将会回调
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            StringBuffer buffer = new StringBuffer();
            // Appends each byte as a signed decimal. The enable value 01 00 logs as "10", and a
            // byte 0xFF would log as -1.
            for (int i = 0; i < descriptor.getValue().length; i++) {
                buffer.append(Integer.valueOf(descriptor.getValue()[i]));

            }
            LogUtil.e("字符串", buffer.toString());
            LogUtil.e("Bluetooth", "Descriptorwrite--: status=" + status + "  ;数据: " + BleUtil.dec_hex(descriptor.getValue()) + "  ;uuid="
                    + descriptor.getUuid() + "  ;长度=" + descriptor.getValue().length);
            //onDescriptorWrite--: 数据: 0100   就是打开notify了

        }

        // 当一个可靠写入交易被完成时调用的回调
        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);

        }

        // 当一个远程设备的RSSI 已被读取后回调
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            Log.e("Bluetooth", "ReadRemote--: status=" + status + "  ;数据: " + rssi);
        }
    };


    /**
     * Picks the read, write and notify characteristics from the first service whose UUID string
     * equals typeuuid; both strings are lowercase.
     */
    private void getUsefulCharactor() {     //获取特征值
        for (BluetoothGattService service : mBluetoothGatt.getServices()) {
            if (service.getUuid().toString().equals(typeuuid)) {
                for (BluetoothGattCharacteristic bc : service.getCharacteristics()) {
                    int charaProp = bc.getProperties();
                    // Each flag of the property mask is tested, so a characteristic with combined
                    // flags such as READ|NOTIFY goes into each matching field.
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                        // When several characteristics share a property, the last one in the
                        // service's list wins.
                        readCharacteristic = bc;
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                        writeCharacteristic = bc;
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notifyCharacteristic = bc;
                        //开启notify属性。
                        mBluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
                        // setCharacteristicNotification above only turns on local delivery to
                        // onCharacteristicChanged; writing this descriptor asks the device itself
                        // to notify.
                        for (BluetoothGattDescriptor d : notifyCharacteristic.getDescriptors()) {
                            if (d.getUuid().toString().equals(notifyUuid)) {
                                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                // Only the first matching descriptor is written, and its result
                                // arrives in onDescriptorWrite.
                                mBluetoothGatt.writeDescriptor(d);
                                break;
                            }
                        }
                    }
                }
                // Services after the first match are not examined.
                break;
            }
        }
    }

    /**
     * Disconnects, then closes to release the client handle. Nulling the field makes setByte and
     * the callback null checks skip until a new connect, and lets the next device connect.
     */
    public void closeBluetooth() { //回收资源。。。确保能进行下次连接
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            mConnected = false;
        }
    }

    /**
     * Silently drops the bytes until a write characteristic has been found and a connection is
     * open. Only one write is issued, and its result arrives in onCharacteristicWrite.
     */
    public void setByte(byte[] bytes) {
        if (writeCharacteristic != null && mBluetoothGatt != null) {
            writeCharacteristic.setValue(bytes);
            mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        // Releases the scan and the link; close() drops the connection and no callback follows it.
        stopScanBleDevice();
        close(null);
        super.onDestroy();
    }
}
