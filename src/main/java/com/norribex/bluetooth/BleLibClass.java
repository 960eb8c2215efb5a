/*
 * Keeps one shared bridge between the app and the bound BleService, reporting connection state and
 * decoded meter data to a single listener. initBLE checks for BLE support, registers a receiver
 * for the service's broadcasts and binds the service. The receiver turns each broadcast into a
 * state change and a callback, and auto-connects to scanned devices whose names match. Incoming
 * bytes pass through BleDataHandleClass, which hands complete byte arrays to MeterDataClass, which
 * delivers parsed objects to the listener. Scan, connect and send calls do nothing until the
 * binding completes, and destroy undoes what initBLE set up.
 */
package com.norribex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.norribex.bluetooth.obj.BaseLeyuDataObj;
import com.norribex.util.LogUtil;

import java.util.List;

/**
 * Used as a process-wide singleton through getInstance; all of its state lives on that one
 * instance.
 */
public class BleLibClass
{
	/**
	 * Compared against the string form of each GATT service UUID; only a service with an exactly
	 * equal string is used for writing or notifications.
	 */
	private String typeuuid = "";
	// 设备名称中带有这个名称就可以连接
	private String dtName = "";
	/**
	 * Second name fragment checked next to dtName when a scan result arrives; it is not set
	 * anywhere in this class.
	 */
	private String dtName2 = "";
	/**
	 * Created on the thread that builds the instance; it runs the delayed rescans, and destroy
	 * clears everything posted to it.
	 */
	protected Handler mHandler = new Handler();
	/**
	 * Set true only when the device reports the BLE feature; it blocks a second initBLE and guards
	 * unregister and unbind in destroy.
	 */
	private boolean isInit;
	private boolean isDebug = false;
	private final String TAG = super.getClass().getSimpleName();
	private Context mContext;
	/**
	 * Counts adapter STATE_OFF broadcasts since the last STATE_ON, which limits automatic
	 * re-enable attempts.
	 */
	private int openBleCount;
	private BluetoothLeCallback bleCallback;
	/**
	 * Last state reported to the listener; getBleState returns it.
	 */
	private BluetoothStateClass bleState = BluetoothStateClass.Disconnect;

	private static BleLibClass myble = null;
	/**
	 * Null until onServiceConnected runs, and null again after disconnect or destroy, so the
	 * public service calls check it first.
	 */
	private BleService mBleService;

	/**
	 * Becomes true only when services are discovered, not when the GATT link first connects.
	 */
	private boolean mConnected;

	/**
	 * Address of the device whose services were discovered most recently; sendData always writes
	 * to this device.
	 */
	private String LastAddress;

	protected BleDataHandleClass handleData;

	protected MeterDataClass meterData;

	public interface BluetoothLeCallback
	{
		public void onInitState(boolean isInit);

		public void onConnectState(BluetoothStateClass state, String Address);

		public void onDataObject(BaseLeyuDataObj dataObject);

	}

	public void initBLE(Context context)
	{
		if (isInit == false)
		{
			showLog("");
			mContext = context;
			// 判断当前平台是否支持蓝牙ble才能使用;
			if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				isInit = false;
			} else
			{
				isInit = true;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
				{
					mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
				} else
				{
					// Before API 33 a receiver is exported: only holders of the app's signature permission reach it.
					mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
							mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
				}
				Intent gattServiceIntent = new Intent(mContext, BleService.class);
				// Binding is asynchronous, so scan or connect calls made straight after initBLE
				// find mBleService still null and do nothing.
				mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
				loadMeter();
			}
		}
	}

	public boolean isInit()
	{
		return isInit;
	}

	/**
	 * Links the data chain: raw chunks go into handleData, complete frames go to meterData, and
	 * parsed objects go to the current listener.
	 */
	private void loadMeter()
	{
		meterData = MeterDataClass.getInstance();
		handleData = BleDataHandleClass.getInstance();
		handleData.setOnBluetoothDataCallback(new BleDataHandleClass.BluetoothDataCallback()
		{
			@Override
			public void onCompleteBytes(byte[] data)
			{
				meterData.loadData(data);
			}

		});

		meterData.setOnDataCallback(new MeterDataClass.MeterDataCallback()
		{
			@Override
			public void onMeterData(BaseLeyuDataObj dataObject)
			{
				// The listener is read at delivery time, so a listener set after initBLE still
				// receives data.
				if (bleCallback != null)
				{
					bleCallback.onDataObject(dataObject);
				}
			}
		});
	}

	public static synchronized BleLibClass getInstance()
	{
		if (myble == null)
		{
			myble = new BleLibClass();
		}
		return myble;
	}

	// **************************************************************************************
	// 服务连接与广播*****************************************************************************
	// **************************************************************************************
	private final ServiceConnection mServiceConnection = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service)
		{
			// The cast works only because BleService runs in this process and returns its
			// LocalBinder.
			mBleService = ((BleService.LocalBinder) service).getService();
			showLog("服务初始化成功");
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			mBleService = null;
		}
	};
	// 用来接收BleService所发送过来的广播
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, final Intent intent)
		{
			final String action = intent.getAction();
			// Broadcasts that carry no address, such as adapter state changes, leave Address null,
			// and it is passed to the listener as null.
			final String Address = intent.getStringExtra("com.ble.bluetooth.le.DEVICE_ADDRESS");
			// This check stands alone and the else-if chain below is separate, but each action
			// string matches at most one branch.
			if ("com.ble.bluetooth.le.DEVICE_CONNCETING".equals(action))
			{
				mConnected = false;
				bleState = BluetoothStateClass.Connecting;
				showLog("");
				if (bleCallback != null)
				{
					bleCallback.onConnectState(bleState, Address);
				}
			}

			if ("com.ble.bluetooth.le.ACTION_GATT_CONNECTED".equals(action))
			{
				// 连接成功
				showLog("");
				bleState = BluetoothStateClass.Connected;
				if (bleCallback != null)
				{
					bleCallback.onConnectState(bleState, Address);
				}
			} else if ("com.ble.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action))
			{
				mConnected = false;
				// 断开连接
				bleState = BluetoothStateClass.Disconnect;
				if (bleCallback != null)
				{
					bleCallback.onConnectState(bleState, Address);
				}

				// Scanning starts again after a disconnect so that the scan branch can reconnect
				// to a matching device.
				startScanBleDevice();

				showLog("" + Address);
			} else if ("com.ble.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
			{
				mConnected = true;
				// 发现服务
				bleState = BluetoothStateClass.Service;
				showLog("");
				LastAddress = Address;
				if (bleCallback != null)
				{
					bleCallback.onConnectState(bleState, Address);
				}
				// Turns on notifications for the discovered device, which lets
				// ACTION_DATA_AVAILABLE broadcasts arrive.
				displayGattServices(mBleService.getSupportedGattServices(Address), Address);
			} else if ("com.ble.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action))
			{
				// 返回数据
				byte[] readData = intent.getByteArrayExtra("com.ble.bluetooth.le.INTENT_EXTRA_DATA");
				// Stays null if BLE was not supported, because loadMeter never ran in that case.
				if (handleData != null)
				{
					handleData.AddBytes(readData);
				}
			} else if ("com.ble.bluetooth.le.DEVICE_SCANBLE".equals(action))
			{
				int Rssi = intent.getIntExtra("com.ble.bluetooth.le.DEVICE_RSSI", 0);
				String devicename = intent.getStringExtra("com.ble.bluetooth.le.DEVICE_NAME");
				showLog(devicename + "");
				LogUtil.e("", "name="+devicename);
				// 通过获取name 并且和当前提供的name作比较可以以此获取目标name 符合条件的开始进行连接等操作
				 if (devicename != null && isConnect() == false)
				 {
				 if (devicename.contains(dtName) || devicename.contains(dtName2))
				 {
				 connectDevice(Address);
				 }
				 }
			} else if ("com.ble.bluetooth.le.DEVICE_INIT".equals(action))
			{
				showLog("蓝牙初始化完成");
				if (bleCallback != null)
				{
					bleCallback.onInitState(true);
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			{
				showLog(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) + "");
			}

			// This is read for every action; intents without EXTRA_STATE give ERROR, which matches
			// neither branch below.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			if (state == BluetoothAdapter.STATE_ON)
			{
				// A successful power-on resets the retry budget for later STATE_OFF events.
				openBleCount = 0;
				if (bleCallback != null)
				{
					try
					{
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					bleState = BluetoothStateClass.Open;
					// 蓝牙开启后：搜索、停止、再搜索
					mHandler.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							int state = BluetoothAdapter.getDefaultAdapter().getState();
							if (state == BluetoothAdapter.STATE_ON)
							{
								if (mBleService != null)
								{
									showLog("STATE_ON\u5173\u95ed\u540e\u518d\u5f00\u542f\u641c\u7d2211111111111111111111");
									startScanBleDevice();
									mHandler.postDelayed(new Runnable()
									{

										@Override
										public void run()
										{
											showLog("STATE_ON\u5173\u95ed\u540e\u518d\u5f00\u542f\u641c\u7d22222222222222222222");
											stopScanBleDevice();
											mHandler.postDelayed(new Runnable()
											{

												@Override
												public void run()
												{
													int state = BluetoothAdapter.getDefaultAdapter().getState();
													if (state == BluetoothAdapter.STATE_ON)
													{
														startScanBleDevice();
														showLog("STATE_ON\u5173\u95ed\u540e\u518d\u5f00\u542f\u641c\u7d223333333333");
													}
												}
											}, 3000);
										}
									}, 3000);
								}
							}
						}
					}, 2000);

					// The listener gets Open right away, before any of the delayed scans have run.
					bleCallback.onConnectState(bleState, Address);
				}

			}
			else if (state == BluetoothAdapter.STATE_OFF)
			{
				bleState = BluetoothStateClass.Close;
				if (bleCallback != null)
				{
					bleCallback.onConnectState(bleState, Address);
				}

				// Worked example: the first STATE_OFF makes the count 1 and calls enableBle, the
				// second makes it 2 and calls it again, and the third makes it 3, so no further
				// attempt is made until STATE_ON resets the count.
				openBleCount++;
				showLog(openBleCount + "");
				if (openBleCount < 3 && mBleService != null)
				{
					showLog("重新开启蓝牙");
					mBleService.enableBle();
				}
			}

		}
	};

	/**
	 * Lists the service's custom actions plus the system adapter state change, which feeds the
	 * STATE_ON and STATE_OFF handling.
	 */
	private static IntentFilter makeGattUpdateIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ble.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.ble.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.ble.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.ble.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.ble.bluetooth.le.DEVICE_CONNCETING");
		intentFilter.addAction("com.ble.bluetooth.le.DEVICE_SCANBLE");
		intentFilter.addAction("com.ble.bluetooth.le.DEVICE_INIT");
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;
	}

	/**
	 * Unregister and unbind run only when initBLE registered and bound, because doing so without
	 * registration throws.
	 */
	public void destroy()
	{
		showLog("");
		if (mGattUpdateReceiver != null && isInit)
		{
			mContext.unregisterReceiver(mGattUpdateReceiver);
		}

		if (mServiceConnection != null && isInit)
		{
			stopScanBleDevice();
			mContext.unbindService(mServiceConnection);
		}

		// The delayed scans and the unbound service end here too.
		mHandler.removeCallbacksAndMessages(null);
		// The unbind above does not call onServiceDisconnected, so the reference is cleared here
		// by hand.
		mBleService = null;
		isInit = false;
		// Clearing the listener stops any further callbacks, including from broadcasts already
		// queued.
		bleCallback = null;
	}

	// **************************************************************************************
	// 开始检测搜索蓝牙*****************************************************************************
	// **************************************************************************************

	public void startScanBleDevice()
	{
		showLog("");
		if (mBleService != null)
		{
			mBleService.startScanBleDevice();
		}
	}

	// **************************************************************************************
	// 停止检测搜索蓝牙*****************************************************************************
	// **************************************************************************************
	public void stopScanBleDevice()
	{
		showLog("");
		if (mBleService != null)
		{
			mBleService.stopScanBleDevice();
		}
	}

	// **************************************************************************************
	// 获取当前已搜索到的所有设备*****************************************************************************
	// **************************************************************************************
	public String[] getDeviceList()
	{
		// Returns null while unbound, which isConnect treats the same as an empty list.
		return mBleService == null ? null : mBleService.getAllDevices();
	}

	// **************************************************************************************
	// 连接设备*****************************************************************************
	// **************************************************************************************
	public void connectDevice(String Address)
	{
		showLog("");
		if (mBleService != null)
		{
			mBleService.connect(Address);
		}
	}

	// **************************************************************************************
	// 断开并关闭设备*****************************************************************************
	// **************************************************************************************
	public void disconnectDevice(String Address)
	{
		showLog("");
		if (mBleService != null)
		{
			// Disconnects first and then closes the GATT for that address, so the service releases
			// it.
			mBleService.disconnect(Address);
			mBleService.close(Address);
		}
	}

	// **************************************************************************************
	// 设置设备名称用于搜索功能**********************************************************************
	// **************************************************************************************
	public void setBleName(String name)
	{
		dtName = name;
	}

	public void sendforData()
	{
		sendData(new byte[] {});
	}

	public void closeDevice()
	{
		sendData(new byte[] {});
	}

	public void startOrStopDevice()
	{
		sendData(new byte[] {});
	}

	public void setDevice()
	{
		sendData(new byte[] {});
	}

	public void escDevice()
	{
		sendData(new byte[] {});
	}

	/**
	 * Commands are dropped without notice while isConnect is false, and nothing queues them for
	 * later.
	 */
	public void sendData(byte[] bytes)
	{
		if (isConnect())
		{
			sendBytes(bytes, getLastAddress());
		}
	}

	// **************************************************************************************
	// 发送字节*****************************************************************************
	// **************************************************************************************
	private void sendBytes(byte[] bytes, String Address)
	{
		// mBleService is not null here, because isConnect returns true only after getDeviceList
		// has found it non-null.
		BluetoothGattCharacteristic write = getWriteCharacteristic(mBleService.getSupportedGattServices(Address), Address);
		if (write != null)
		{
			write.setValue(bytes);
			mBleService.writeCharacteristic(write, Address);
		}
	}

	/**
	 * The inner break leaves only the characteristic loop, so if several services match, the first
	 * writable characteristic of the last matching service that has one is returned.
	 */
	private BluetoothGattCharacteristic getWriteCharacteristic(List<BluetoothGattService> gattServices, String Address)
	{
		BluetoothGattCharacteristic BlueWrite = null;
		if (gattServices == null)
			return null;
		// Loops through available GATT Services.
		for (BluetoothGattService gattService : gattServices)
		{
			String uuid = gattService.getUuid().toString();

			if (!uuid.equals(typeuuid))
			{
				continue;
			}
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			// Loops through available Characteristics.
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
			{
				final int charaProp = gattCharacteristic.getProperties();
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
				{
					BlueWrite = gattCharacteristic;
					break;
				}
			}
		}
		return BlueWrite;
	}

	/**
	 * Enables notification on each notifying characteristic of the first service whose UUID
	 * matches, then leaves through the labelled break.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices, String Address)
	{
		if (gattServices == null)
			return;
		String uuid = null;
		// Loops through available GATT Services.
		Exit:
		for (BluetoothGattService gattService : gattServices)
		{
			uuid = gattService.getUuid().toString();
			if (!uuid.equals(typeuuid))
			{
				continue;
			}
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			// Loops through available Characteristics.
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
			{
				final int charaProp = gattCharacteristic.getProperties();
				// A characteristic that allows both notify and write takes this branch, so
				// notification is still enabled on it.
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
				{
					showLog("得到 PROPERTY_NOTIFY");
					mBleService.setCharacteristicNotification(gattCharacteristic, true, Address);
				} else if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
				{
					showLog("");
				}
			}
			break Exit;
		}

	}

	// 获取当前连接的最新设备
	public String getLastAddress()
	{
		return LastAddress;
	}

	public BluetoothStateClass getBleState()
	{
		return bleState;
	}

	/**
	 * Checks a true flag against the service's device list and clears it when the list is null or
	 * empty, so an unbound service counts as disconnected.
	 */
	public boolean isConnect()
	{

		if (mConnected)
		{
			String[] ads = getDeviceList();
			if (ads == null || ads.length == 0)
			{
				mConnected = false;
			}
		}
		return mConnected;
	}

	public void setEnableLog(boolean debug)
	{
		isDebug = debug;
	}

	private void showLog(String msg)
	{
		// Messages are logged at error level, and only after setEnableLog(true).
		if (isDebug)
			Log.e(TAG, msg);
	}

	/**
	 * Holds only one listener, so each call replaces the previous one.
	 */
	public void setBlueCallback(BluetoothLeCallback callback)
	{
		if (bleCallback != null)
		{
			bleCallback = null;
		}
		showLog("注册新的监听：" + callback);
		bleCallback = callback;
	}
}
