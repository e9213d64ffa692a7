package com.velrotro.bluetooth.listeners;

import com.velrotro.bluetooth.model.BlueBox;

/**
 * Told of what the Bluetooth receiver sees: devices found (true keeps one in the list), discovery
 * and bond actions, and bond state changes.
 */
public interface BluetoothChangeListener {

	public boolean deviceAddFilter(BlueBox device);

	public void discoveryStateChnage(String action);

	public void stateChanged(int state, String deviceName, String deviceAddress);
}
