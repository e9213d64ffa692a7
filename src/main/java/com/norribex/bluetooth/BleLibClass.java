package com.norribex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.protocol.Protocol6650;

import java.util.UUID;

/**
 * The BLE link to the meter, one per process: LE scan, GATT connection, notifications on the
 * meter's notifying characteristic, and each notification decoded through MeterDataClass. Every
 * report reaches the one BluetoothLeCallback on the main thread.
 */
public class BleLibClass {

	/** a 34-byte frame plus the 3-byte ATT header */
	private static final int FRAME_MTU = 34 + 3;
	/** Client Characteristic Configuration descriptor, written to turn notifications on */
	private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static BleLibClass instance;

	private Context context;
	private Handler mainHandler;
	private BluetoothLeCallback callback;
	private BluetoothGatt gatt;
	private String address;

	public static synchronized BleLibClass getInstance() {
		if (instance == null) {
			instance = new BleLibClass();
		}
		return instance;
	}

	/** Takes the context for this run and routes decoded frames on as onDataObject. */
	public void initBLE(Context context) {
		this.context = context;
		mainHandler = new Handler(Looper.getMainLooper());
		MeterDataClass.getInstance().setOnDataCallback(new MeterDataClass.MeterDataCallback() {
			@Override
			public void onMeterData(Protocol6650 data) {
				if (callback != null) {
					callback.onDataObject(data);
				}
			}
		});
	}

	public void setBlueCallback(BluetoothLeCallback callback) {
		this.callback = callback;
	}

	public void startScanBleDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.stopLeScan(scanCallback);
		adapter.startLeScan(scanCallback);
	}

	public void stopScanBleDevice() {
		BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
	}

	public void connectDevice(String mac) {
		address = mac;
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		postState(BluetoothStateClass.Connecting);
		gatt = device.connectGatt(context, false, gattCallback);
	}

	/** Stops the scan and ends the link without reporting to the callback any more. */
	public void destroy() {
		callback = null;
		stopScanBleDevice();
		BluetoothGatt g = gatt;
		gatt = null;
		if (g != null) {
			g.disconnect();
			g.close();
			BluetoothConnectionManager.getIntanse(context).setConnectioned(false);
		}
	}

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onDevice(device, device.getName(), device.getAddress());
					}
				}
			});
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				postState(BluetoothStateClass.Connected);
				// services are discovered once the MTU answer is in (MTU requests came with API 21)
				if (Build.VERSION.SDK_INT < 21 || !g.requestMtu(FRAME_MTU)) {
					g.discoverServices();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				g.close();
				if (g == gatt) {
					gatt = null;
				}
				postState(BluetoothStateClass.Disconnect);
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
			g.discoverServices();
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			for (BluetoothGattService service : g.getServices()) {
				for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
					if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
						g.setCharacteristicNotification(ch, true);
						BluetoothGattDescriptor ccc = ch.getDescriptor(CCC_DESCRIPTOR);
						if (ccc != null) {
							// Service is reported when the write is answered
							ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							g.writeDescriptor(ccc);
						} else {
							postState(BluetoothStateClass.Service);
						}
						return;
					}
				}
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			postState(BluetoothStateClass.Service);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
			final byte[] data = ch.getValue().clone();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onDataByteCallBack(data);
					}
					MeterDataClass.getInstance().loadData(context, data);
				}
			});
		}
	};

	/** Marks the link in BluetoothConnectionManager, then tells the callback, on the main thread. */
	private void postState(final BluetoothStateClass state) {
		final String mac = address;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (state == BluetoothStateClass.Connected || state == BluetoothStateClass.Service) {
					BluetoothConnectionManager.getIntanse(context).setConnectioned(true);
				} else if (state == BluetoothStateClass.Disconnect) {
					BluetoothConnectionManager.getIntanse(context).setConnectioned(false);
				}
				if (callback != null) {
					callback.onConnectState(state, mac);
				}
			}
		});
	}

	public interface BluetoothLeCallback {
		void onInitState(boolean initok);

		void onDevice(BluetoothDevice device, String name, String mac);

		void onDataObject(Protocol6650 obj);

		void onConnectState(BluetoothStateClass state, String mac);

		void onDataByteCallBack(byte[] data);
	}
}
