package com.norribex.bluetooth;

/** States of the BLE link to the meter, in the order BleLibClass reports them. */
public enum BluetoothStateClass {
	Connecting, Connected, Service, Disconnect
}
