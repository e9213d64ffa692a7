package com.norribex.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

/**
 * Test helper that plays the meter over Robolectric's Bluetooth shadows: it advertises, answers
 * the app's GATT connection with a service whose characteristic notifies, sends frames as
 * notifications and drops the link.
 */
public class BleMeterPlayer {

	public static final String MAC = "00:11:22:33:44:55";
	public static final String NAME = "DT-6650";

	public final BluetoothDevice device;
	public final BluetoothGattCharacteristic characteristic;
	private final BluetoothGattService service;
	public BluetoothGatt gatt;

	public BleMeterPlayer() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName(NAME);
		service = new BluetoothGattService(uuid(0xfff0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(uuid(0xfff2), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		characteristic = new BluetoothGattCharacteristic(uuid(0xfff1), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		characteristic.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(characteristic);
	}

	private static UUID uuid(int n) {
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", n));
	}

	/** Makes the meter show up in the running LE scan. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			scan.onLeScan(device, -50, new byte[0]);
		}
	}

	/** Accepts the GATT connection the app opened last. */
	public void acceptLink() {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		gatt = gatts.get(gatts.size() - 1);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(MAC);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends one frame as a notification, as the stack hands it to the app. */
	public void send(byte[] frame) {
		characteristic.setValue(frame);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, frame);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void dropLink() {
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
