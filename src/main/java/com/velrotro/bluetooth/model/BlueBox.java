package com.velrotro.bluetooth.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.velrotro.bluetooth.activity.BluetoothActivity;

/**
 * One row of the device list: a Bluetooth device and the name shown for it, which is the name
 * saved under its address in the prefs "BluetoothDeviceName", else the device's own.
 */
public class BlueBox {

	private Context context;
	private BluetoothDevice device;
	private String name;

	public BlueBox(Context context, BluetoothDevice device) {
		this.context = context;
		this.device = device;
		this.name = device.getName();
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public String getMacAddress() {
		return device.getAddress();
	}

	public String getName() {
		return context.getSharedPreferences(BluetoothActivity.PREFS_NAME, Context.MODE_PRIVATE).getString(device.getAddress(), name);
	}

	public void setName(String name) {
		this.name = name;
	}
}
