/*
 * Builds each row from the shared devices list. At draw time it asks the manager which address is
 * connected, connecting, failed or disconnecting. The adapter keeps no state of its own, so when
 * the manager changes those addresses, the list must be redrawn before the rows show it. The
 * context must be a BluetoothActivity, because the row button casts to it and calls into it.
 */
package com.velrotro.bluetooth.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velrotro.bluetooth.activity.BluetoothActivity;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.bluetooth.model.BlueBox;
import com.velrotro.imitble.R;

import java.util.List;

/**
 * The device list of BluetoothActivity: each row shows a device's name and its connection state,
 * with a small button to disconnect the connected device or unpair another bonded one. Each row
 * view carries its BlueBox as its tag.
 */
public class ConnectionAdapter extends BaseAdapter {

	private Context context;
	private int layout;
	private List<BlueBox> devices;
	private BluetoothConnectionManager manager;

	public ConnectionAdapter(Context context, int layout, List<BlueBox> devices, BluetoothConnectionManager manager) {
		this.context = context;
		this.layout = layout;
		this.devices = devices;
		this.manager = manager;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// When the list passes a recycled row view, it is reused; every field below is set again,
		// so nothing from the row's earlier device stays visible.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		final BlueBox blueBox = devices.get(position);
		view.setTag(blueBox);
		((TextView) view.findViewById(R.id.device_name)).setText(blueBox.getName());
		TextView status = (TextView) view.findViewById(R.id.connect_status);
		Button action = (Button) view.findViewById(R.id.device_action_btn);
		String address = blueBox.getMacAddress();
		// The status checks run in order and the first match wins: a connected device shows
		// ConnectInfo3 even if its address also equals the failed address.
		final boolean connected = manager.isConnectedDevice(address);
		if (connected) {
			status.setText(R.string.Bluetooth_ConnectInfo3);
		} else if (address.equals(manager.getConnectingAddress())) {
			status.setText(R.string.Bluetooth_ConnectInfo1);
		} else if (address.equals(manager.getFailedAddress())) {
			status.setText(R.string.Bluetooth_ConnectInfo2);
		} else if (address.equals(manager.getDisconnectingAddress())) {
			status.setText(R.string.Bluetooth_ConnectInfo4);
		} else if (blueBox.getDevice().getBondState() == BluetoothDevice.BOND_BONDING) {
			status.setText(R.string.Bluetooth_Parinfo5);
		} else {
			status.setText("");
		}
		// The button follows the connected state first, then the bond state: a bonded device that
		// is not connected gets the unpair label, and an unbonded one has the button hidden.
		if (connected) {
			action.setText(R.string.blue_disconncect);
			action.setVisibility(View.VISIBLE);
		} else if (blueBox.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
			action.setText(R.string.blue_cancelpaire);
			action.setVisibility(View.VISIBLE);
		} else {
			action.setVisibility(View.GONE);
		}
		// connected is captured when the row is drawn, so a click acts on the state the row shows,
		// not on a state that changed later.
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (connected) {
					((BluetoothActivity) context).disConnectionDialog(blueBox);
				} else {
					((BluetoothActivity) context).removeBond(blueBox);
				}
			}
		});
		return view;
	}
}
