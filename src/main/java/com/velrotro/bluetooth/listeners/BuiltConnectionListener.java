package com.velrotro.bluetooth.listeners;

import android.bluetooth.BluetoothDevice;

/**
 * Told how a classic Bluetooth connect attempt ended.
 */
public interface BuiltConnectionListener {

	public void connectionFailed(BluetoothDevice device);

	public void connectionSuccess(BluetoothDevice device);
}
