/*
 * Lists the Bluetooth states as plain constants, with no data or behaviour attached.
 */
package com.norribex.bluetooth;

/**
 * 蓝牙状态.
 */
public enum BluetoothStateClass {
    Connecting, Connected, Disconnect, Open, Close, Service
}
