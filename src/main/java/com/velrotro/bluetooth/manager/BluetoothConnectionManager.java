/*
 * Keeps one shared instance, and every getIntanse call points it at the caller's application
 * context. The device list is a single ArrayList that is handed out by reference to adapters and
 * callers; showBondedDevice, DeviceReceiver and clearDeviceList change it. A connect runs as
 * ConnectionTask: onPreExecute marks the address as connecting, doInBackground opens the socket,
 * and onPostExecute either records the failure or drops any earlier link, stores the socket and
 * starts the console session with a LinkLost hook. ConnectionAdapter reads the address fields to
 * pick each row's status text.
 */
package com.velrotro.bluetooth.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.widget.TextView;

import com.velrotro.bluetooth.adapter.ConnectionAdapter;
import com.velrotro.bluetooth.listeners.BluetoothChangeListener;
import com.velrotro.bluetooth.listeners.BuiltConnectionListener;
import com.velrotro.bluetooth.model.BlueBox;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imitble.R;
import com.velrotro.library.console.impl.ConsoleCenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The app's one classic Bluetooth manager: the device list (bonded and discovered devices), the
 * receiver that keeps it up to date, the RFCOMM link to the meter and the console session that
 * reads it. It also holds the connected flag that the BLE path sets as well.
 */
public class BluetoothConnectionManager {

	/** The serial-port profile. */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Action of the broadcast that carries a boolean extra "connection": true once a console
	 * session has started, false when a classic link is closed.
	 */
	public static final String ACTION_CONNECTION = "com.meterbox.broadcast.bluetooth.state.connection";

	private static BluetoothConnectionManager instance;

	private Context context;
	private BluetoothChangeListener bluetoothChangeListener;
	private BuiltConnectionListener builtConnectionListener;
	private List<BlueBox> deviceList = new ArrayList<BlueBox>();
	/**
	 * Keyed by the context that registered, so a context cannot register twice and unregistering
	 * finds that context's own receiver.
	 */
	private Map<Context, BroadcastReceiver> receivers = new HashMap<Context, BroadcastReceiver>();
	/**
	 * A classic link sets this, and so does the BLE path through setConnectioned.
	 * isConnectedDevice also needs a socket, so a BLE-only link marks no row as connected.
	 */
	private boolean connectioned = false;
	private boolean connecting = false;
	/**
	 * An empty string, not null, means no address; the adapter calls equals on its own address
	 * with these values, so they are kept non-null.
	 */
	private String connectingAddress = "";
	private String failedAddress = "";
	private String disconnectingAddress = "";
	private String connectedAddress = "";
	private BluetoothSocket socket;
	private ConsoleCenter sessionConsole;

	/**
	 * Creates the instance lazily and calls init on every call, so the stored context is the
	 * application context of the most recent caller.
	 */
	public static BluetoothConnectionManager getIntanse(Context context) {
		if (instance == null) {
			instance = new BluetoothConnectionManager();
		}
		instance.init(context);
		return instance;
	}

	public void init(Context context) {
		// Stores the application context so that the long-lived instance holds no Activity.
		this.context = context.getApplicationContext();
	}

	private BluetoothAdapter getAdapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	public boolean isBluetoothOpen() {
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public void setBluetoothStateChangeListener(BluetoothChangeListener listener) {
		bluetoothChangeListener = listener;
	}

	public void setBulitConnectionListener(BuiltConnectionListener listener) {
		builtConnectionListener = listener;
	}

	public ConnectionAdapter getDeviceListViewAdapter(Context context, int layout) {
		return new ConnectionAdapter(context, layout, deviceList, this);
	}

	public List<BlueBox> getDeviceList() {
		return deviceList;
	}

	public void clearDeviceList() {
		deviceList.clear();
	}

	/** Adds the bonded devices that are not listed yet. */
	public void showBondedDevice() {
		if (!isBluetoothOpen()) {
			return;
		}
		Set<BluetoothDevice> bonded = getAdapter().getBondedDevices();
		if (bonded != null) {
			for (BluetoothDevice device : bonded) {
				addDevice(device);
			}
		}
	}

	private BlueBox findBox(String address) {
		for (BlueBox box : deviceList) {
			// The match ignores case, so an address in upper or lower case finds the same row.
			if (box.getMacAddress().equalsIgnoreCase(address)) {
				return box;
			}
		}
		return null;
	}

	/**
	 * Returns the existing row when the address is already listed, so this path never lists a
	 * device twice.
	 */
	private BlueBox addDevice(BluetoothDevice device) {
		BlueBox box = findBox(device.getAddress());
		if (box == null) {
			box = new BlueBox(context, device);
			deviceList.add(box);
		}
		return box;
	}

	public void discoveryDevice() {
		if (isBluetoothOpen()) {
			getAdapter().startDiscovery();
		}
	}

	public void cancleDiscovery() {
		if (isBluetoothOpen()) {
			getAdapter().cancelDiscovery();
		}
	}

	/**
	 * Registers (true) or unregisters (false) on the given context the receiver of discovery, bond
	 * and adapter-state broadcasts; each context gets its own receiver.
	 */
	public void register(Context context, boolean register) {
		if (register) {
			if (!receivers.containsKey(context)) {
				BroadcastReceiver receiver = new DeviceReceiver();
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				context.registerReceiver(receiver, filter);
				receivers.put(context, receiver);
			}
		} else {
			BroadcastReceiver receiver = receivers.remove(context);
			if (receiver != null) {
				context.unregisterReceiver(receiver);
			}
		}
	}

	private class DeviceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A found device is offered to the filter only if it is not yet listed. With no
				// listener set, the filter step is skipped and every new device is added.
				if (findBox(device.getAddress()) == null) {
					BlueBox box = new BlueBox(BluetoothConnectionManager.this.context, device);
					if (bluetoothChangeListener == null || bluetoothChangeListener.deviceAddFilter(box)) {
						deviceList.add(box);
					}
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Adds the device if it is missing, then stores the BluetoothDevice from the
				// intent so that the row reads the new bond state.
				addDevice(device).setDevice(device);
				if (bluetoothChangeListener != null) {
					bluetoothChangeListener.stateChanged(device.getBondState(), device.getName(), device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if (state == BluetoothAdapter.STATE_ON) {
					// When the adapter turns on, bonded devices are listed again; when it turns
					// off, the list is emptied.
					showBondedDevice();
				} else if (state == BluetoothAdapter.STATE_OFF) {
					clearDeviceList();
				}
			}
			// Every action that reaches the receiver, including found devices and bond changes, is
			// also passed on through discoveryStateChnage.
			if (bluetoothChangeListener != null) {
				bluetoothChangeListener.discoveryStateChnage(action);
			}
		}
	}

	/**
	 * Opens an RFCOMM link to the serial-port profile of device off the main thread; the row text
	 * tv (if any) shows that it is connecting and then the outcome.
	 */
	public void startConnectionTask(Context context, BluetoothDevice device, TextView tv) {
		// Passes the application context, which onPostExecute casts to IMitApplication to get the
		// console.
		new ConnectionTask(context.getApplicationContext(), device, tv).execute();
	}

	private class ConnectionTask extends AsyncTask<Void, Void, BluetoothSocket> {

		private Context appContext;
		private BluetoothDevice device;
		private TextView tv;

		ConnectionTask(Context appContext, BluetoothDevice device, TextView tv) {
			this.appContext = appContext;
			this.device = device;
			this.tv = tv;
		}

		@Override
		protected void onPreExecute() {
			// Discovery is cancelled before connecting, and any earlier failure mark is cleared so
			// the row shows connecting instead.
			cancleDiscovery();
			failedAddress = "";
			setConnecting(true, device.getAddress());
			showStatus(R.string.Bluetooth_ConnectInfo1);
		}

		@Override
		protected BluetoothSocket doInBackground(Void... params) {
			BluetoothSocket s = null;
			try {
				// If socket creation throws, s stays null and nothing is closed. If connect
				// throws, the half-open socket is closed, and the null return tells onPostExecute
				// the attempt failed.
				s = device.createRfcommSocketToServiceRecord(SPP_UUID);
				s.connect();
				return s;
			} catch (IOException e) {
				if (s != null) {
					try {
						s.close();
					} catch (IOException e1) {
					}
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(BluetoothSocket s) {
			// The connecting mark is cleared whatever the outcome.
			setConnecting(false, "");
			if (s == null) {
				failedAddress = device.getAddress();
				showStatus(R.string.Bluetooth_ConnectInfo2);
				if (builtConnectionListener != null) {
					builtConnectionListener.connectionFailed(device);
				}
				return;
			}
			// Any earlier session and socket are closed before the new socket is stored; when no
			// socket is open, this does nothing and sends no broadcast.
			disconnectionAll();
			socket = s;
			connectedAddress = device.getAddress();
			disconnectingAddress = "";
			connectioned = true;
			showStatus(R.string.Bluetooth_ConnectInfo3);
			if (builtConnectionListener != null) {
				builtConnectionListener.connectionSuccess(device);
			}
			try {
				sessionConsole = ((IMitApplication) appContext).getConsole();
				// The session reads the socket's input stream, and LinkLost runs when that session
				// ends by itself.
				sessionConsole.startSession(appContext, s.getInputStream(), new LinkLost(s));
			} catch (IOException e) {
				// If the stream cannot be opened, the link is torn down at once, the connected
				// broadcast is not sent, and LinkLost's close sends the false one instead.
				new LinkLost(s).run();
				return;
			}
			sendConnectionBroadcast(true);
		}

		private void showStatus(int text) {
			if (tv != null) {
				tv.setText(text);
			}
		}
	}

	/** Runs when the session of socket s ends by itself: the meter is gone. */
	private class LinkLost implements Runnable {

		private BluetoothSocket s;

		LinkLost(BluetoothSocket s) {
			this.s = s;
		}

		@Override
		public void run() {
			// Acts only while s is still the current socket, so when an older session ends late it
			// cannot close a newer link.
			if (socket == s) {
				disconnectionAll();
			}
		}
	}

	private void sendConnectionBroadcast(boolean connection) {
		Intent intent = new Intent(ACTION_CONNECTION);
		intent.putExtra("connection", connection);
		context.sendBroadcast(intent);
	}

	public boolean isConnectioned() {
		return connectioned;
	}

	public void setConnectioned(boolean connectioned) {
		this.connectioned = connectioned;
	}

	/** Whether address is the device of the open classic link. */
	public boolean isConnectedDevice(String address) {
		// All three conditions must hold: the flag is set, a socket is open, and the address
		// matches connectedAddress ignoring case.
		return connectioned && socket != null && address.equalsIgnoreCase(connectedAddress);
	}

	public void setConnecting(boolean connecting, String address) {
		this.connecting = connecting;
		this.connectingAddress = address;
	}

	public String getConnectingAddress() {
		// Returns the address only while connecting is true; after setConnecting(false, ...) the
		// adapter sees an empty string.
		return connecting ? connectingAddress : "";
	}

	public String getFailedAddress() {
		return failedAddress;
	}

	public void setDisconnectingAddress(String address) {
		disconnectingAddress = address;
	}

	public String getDisconnectingAddress() {
		return disconnectingAddress;
	}

	/**
	 * Ends the console session and closes the classic link, if one is open; a BLE link is left as
	 * it is.
	 */
	public void disconnectionAll() {
		// The session is stopped before the socket is closed. The flag reset and the false
		// broadcast happen only when a socket was open.
		if (sessionConsole != null) {
			sessionConsole.stopSession();
			sessionConsole = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
			connectedAddress = "";
			connectioned = false;
			sendConnectionBroadcast(false);
		}
	}
}
