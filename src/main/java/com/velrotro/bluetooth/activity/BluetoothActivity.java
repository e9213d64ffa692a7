/*
 * Activity that shows nearby and paired Bluetooth devices from the application's shared
 * BluetoothConnectionManager and lets the user connect, pair, rename, unpair or disconnect them.
 * Each time it resumes, it registers itself as the manager's listener, registers two broadcast
 * receivers, and restarts a scan; onPause undoes each of these. A tap connects to a paired device
 * or starts pairing an unpaired one. The tapped row's status label is kept in boundedTextView, so
 * that when a bond-state broadcast reports the pairing is done, a 500 ms Timer posts a connection
 * attempt back to the main thread. A successful connection stores the device address in
 * SettingInfoManager and closes the screen.
 */
package com.velrotro.bluetooth.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotro.base.BaseActivity;
import com.velrotro.bluetooth.adapter.ConnectionAdapter;
import com.velrotro.bluetooth.control.BluetoothBonder;
import com.velrotro.bluetooth.listeners.BluetoothChangeListener;
import com.velrotro.bluetooth.listeners.BuiltConnectionListener;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.bluetooth.model.BlueBox;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.manager.SettingInfoManager;
import com.velrotro.imitble.R;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothActivity extends BaseActivity implements BluetoothChangeListener,
		BuiltConnectionListener {

	/**
	 * Name of the SharedPreferences file that saveDeviceinfo writes. Keys are MAC addresses and
	 * values are the user's custom names.
	 */
	public static String PREFS_NAME = "BluetoothDeviceName";

	private ListView listView;
	private RelativeLayout bluetooth_refresh_layout;
	private LinearLayout layout;
	private TextView tv_bluetooth;
	private TextView tv_bluetooth_device;
	private ProgressBar pb_search;
	private Button btn_refresh;
	private Button btn_close;
	private View listviewlongVIew;
	private ConnectionAdapter connectionAdapter;

	private BluetoothConnectionManager btcManager = null;
	private OnBluetoothUICallback uilistener;
	/**
	 * Hint and title of the rename dialog. onCreate loads them from string resources; they stay
	 * empty until then.
	 */
	private String bluttoothMark = "";
	private String ReNamebluttooth = "";

	public enum BluetoothUI {

		searchbutton,

		listviewitem,

		listviewitemlongclick

	}

	private RotateAnimation anim_rotate = null;
	TextView blueText;
	int count = 0;

	private IntentFilter filter;
	private BluetoothReceiver bluetoothReceiver;
	/**
	 * Last device reported by a bond-state broadcast. connectionRunnable reads it when it runs, so
	 * it uses whatever device was stored most recently.
	 */
	private BluetoothDevice boundedDevice;
	/**
	 * Status label of the row the user last tapped. It is set in selectedToConnect and later
	 * changed to "connecting" once pairing finishes.
	 */
	private TextView boundedTextView;
	private IMitApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_layout);
		application = (IMitApplication) getApplication();
		// The manager comes from the application object rather than being created here, so its
		// connected flag and device list are read from that shared instance.
		btcManager = application.getBluetoothConnectionManager();
		initView();
		initAnim();
		setLisener();
		initBluetooth();
		setOnBluetoothUICallback(uilistener);
		bluttoothMark = RtoString(R.string.Bluetooth_Rename1);
		ReNamebluttooth = RtoString(R.string.Bluetooth_Rename2);

		// One filter for the manager's connection broadcast, pairing requests and bond changes.
		// BluetoothReceiver has branches only for the first and third, so pairing requests are
		// just logged.
		filter = new IntentFilter(BluetoothConnectionManager.ACTION_CONNECTION);
		filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		bluetoothReceiver = new BluetoothReceiver();

		// Asks the system to turn Bluetooth on with request code 3. The switch-on is picked up by
		// the adapter-state receiver's STATE_ON branch, not through an activity result.
		if (!btcManager.isBluetoothOpen()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 3);
		}
	}

	public void setOnBluetoothUICallback(OnBluetoothUICallback listener) {
		uilistener = listener;
	}

	private void initAnim() {
		// Pivot 0.5 relative to self rotates about the view's centre. The animation makes one
		// linear 0–360 turn every 500 ms and restarts forever.
		anim_rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim_rotate.setDuration(500);
		anim_rotate.setRepeatMode(Animation.RESTART);
		anim_rotate.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
		anim_rotate.setRepeatCount(Animation.INFINITE);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.bluetooth_listview);
		btn_refresh = (Button) findViewById(R.id.bluetooth_refresh_btn);
		btn_close = (Button) findViewById(R.id.bluetooth_close_btn);
		pb_search = (ProgressBar) findViewById(R.id.bluetooth_search_pb);
	}

	/**
	 * Registers this activity for both discovery and connection callbacks and takes a fresh
	 * adapter from the manager. onResume calls it again so the list is rebuilt from the manager's
	 * current data after returning to the screen.
	 */
	private void initBluetooth() {
		btcManager.setBluetoothStateChangeListener(this);
		btcManager.setBulitConnectionListener(this);
		connectionAdapter = btcManager.getDeviceListViewAdapter(this, R.layout.device_list);
		listView.setAdapter(connectionAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-enables the list in case checkBlueUI disabled it while Bluetooth was off.
		listView.setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners and the adapter must be in place before scanning starts, because the discovery
		// callbacks call notifyDataSetChanged on connectionAdapter.
		initBluetooth();
		registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		btcManager.register(this, true);
		// Paired devices are listed first so the screen is filled right away. startRefresh then
		// clears the list, lists them again and starts discovery.
		btcManager.showBondedDevice();
		checkBlueUI();
		connectionAdapter.notifyDataSetChanged();
		registerReceiver(bluetoothReceiver, filter);
		updateLanguage();
		startRefresh();
	}

	@Override
	protected void onPause() {
		Log.e("BluetoothActivity", "onPause");
		super.onPause();
		// Each receiver registered in onResume is removed here, and register(this, false) mirrors
		// register(this, true). Unregistering a receiver that was never registered throws, so
		// these calls must stay paired with onResume.
		unregisterReceiver(receiver);
		unregisterReceiver(bluetoothReceiver);
		btcManager.register(this, false);
		stopRefresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending timer so no ConnectionTask fires while the activity is being torn
		// down. A runnable that was already posted to connectionHandler is not removed.
		stopConnectionTask();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void updateLanguage() {
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("BluetoothActivity", "click");
			switch (v.getId()) {
			case R.id.bluetooth_refresh_btn:
				refreshDriviceList();
				break;
			case R.id.bluetooth_close_btn:
				finish();
				break;
			}
		}
	};

	/**
	 * A bonded device is handed to the manager to connect, with its status label. An unbonded
	 * device starts pairing instead, and the connection follows later through BluetoothReceiver. A
	 * device still bonding gets neither. The label is stored in every case, and any exception is
	 * only printed.
	 */
	private void selectedToConnect(BluetoothDevice device, TextView targetTV) {
		try {
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				btcManager.startConnectionTask(this, device, targetTV);
			} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				BluetoothBonder.createBond(device.getClass(), device);
			}
			boundedTextView = targetTV;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Refreshes the device list when the Bluetooth adapter is switched on or off
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is the default when the extra is absent. It matches neither branch, so
			// intermediate states such as turning on or off are ignored.
			if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
				Log.w("\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				listView.setEnabled(true);
				checkBlueUI();
				connectionAdapter.notifyDataSetChanged();
			} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
				Log.w("\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\u0631\ufffd");
				connectionAdapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * The spinner replaces the refresh button until stopRefresh swaps them back. Discovery results
	 * arrive later through discoveryStateChnage, which refreshes the adapter for each found
	 * device.
	 */
	private void refreshDriviceList() {
		Log.e("BluetoothActivity", "refreshDriviceList");
		try {
			pb_search.setVisibility(View.VISIBLE);
			btn_refresh.setVisibility(View.GONE);

			btcManager.clearDeviceList();
			btcManager.showBondedDevice();
			btcManager.discoveryDevice();
			Log.e("BluetoothActivity", "notify-----refreshDriviceList");
			connectionAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("refreshDriviceList()\ufffd\ufffd\ufffd\ufffd", "" + e.getMessage());
		}

	}

	@Override
	public boolean deviceAddFilter(BlueBox device) {
		listView.setEnabled(true);

		return true;
	}

	@Override
	public void discoveryStateChnage(String action) {
		if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {

		} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			// End of discovery is the only event that restores the refresh button and hides the
			// spinner.
			stopRefresh();

		} else if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {

		} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			Log.e("BluetoothActivity", "notify-----ACTION_BOND_STATE_CHANGED");
			connectionAdapter.notifyDataSetChanged();
		} else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
			Log.e("BluetoothActivity", "notify-----ACTION_FOUND");
			connectionAdapter.notifyDataSetChanged();
			Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78",
					"---------------------------------------------------\ufffd\ufffd\ufffd\u8c78");
		}
	}

	@Override
	public void stateChanged(int state, String deviceName, String deviceAddress) {
	}

	@Override
	public void connectionFailed(BluetoothDevice device) {
		Log.e("ConnectionTask\u05f4\u032c", "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd  connectionFailed");
		Log.e("BluetoothActivity", "notify-----connectionFailed");
		connectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void connectionSuccess(BluetoothDevice device) {
		Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f3\u0279\ufffd", "connectionSuccess");
		if (device != null) {
			SettingInfoManager.getInstance(BluetoothActivity.this.getApplicationContext()).setBTAddress(device.getAddress());
		}

		btcManager.setConnectioned(true);

		finish();
	}

	private void setLisener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Scanning is stopped before connecting. The connection service is stopped by its
				// action string, scoped to this package.
				pb_search.setVisibility(View.GONE);
				btn_refresh.setVisibility(View.VISIBLE);
				btcManager.cancleDiscovery();
				BluetoothActivity.this.getApplicationContext().stopService(new Intent("com.meterbox.service.bluetooth.connection").setPackage(getPackageName()));
				TextView tv = (TextView) view.findViewById(R.id.connect_status);
				BlueBox device = (BlueBox) view.getTag();

				// Connection and pairing are skipped only when the manager is already connected
				// and the row's MAC equals the last stored address, ignoring case. For example, a
				// stored "aa:bb:cc:dd:ee:ff" matches a row showing "AA:BB:CC:DD:EE:FF" and just
				// shows a toast.
				if (btcManager.isConnectioned() && SettingInfoManager.getInstance(BluetoothActivity.this.getApplicationContext()).getBtAddress_Last()
						.equalsIgnoreCase(device.getMacAddress())) {
					Toast.makeText(BluetoothActivity.this, R.string.blue_isconnected, Toast.LENGTH_SHORT).show();
				} else {
					selectedToConnect(device.getDevice(), tv);
				}
			}

		});
		// Long press opens the rename dialog for the device
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
				BlueBox device = (BlueBox) view.getTag();

				TextView deviceName = (TextView) view.findViewById(R.id.device_name);
				String name = deviceName.getText().toString();

				// The name currently shown in the row pre-fills the rename field.
				changeBlueShowName(device, view, name);

				connectionAdapter.notifyDataSetChanged();
				// Consumed, so the list does not also take the press as a tap that connects.
				return true;
			}
		});

		btn_refresh.setOnClickListener(clickListener);
		btn_close.setOnClickListener(clickListener);

	}

	/**
	 * OK renames the BlueBox in memory, saves the name under its MAC address and redraws the list.
	 * The negative button has no listener, so it only closes the dialog.
	 */
	protected void changeBlueShowName(final BlueBox device, View v, final String name) {

		final EditText puttxt = new EditText(this);
		puttxt.setText(name);
		puttxt.setHint(bluttoothMark);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(ReNamebluttooth);
		dialog.setView(puttxt);

		dialog.setPositiveButton(RtoString(R.string.Camera_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				final String newname = puttxt.getText().toString();
				device.setName(newname);
				Log.e("newname====>", newname);
				saveDeviceinfo(device.getMacAddress(), newname);
				btcManager.getDeviceList();
				// Sends both the invalidated and changed notifications so the list redraws its
				// rows and the new name appears.
				connectionAdapter.notifyDataSetInvalidated();
				connectionAdapter.notifyDataSetChanged();

			}
		});
		dialog.setNegativeButton(RtoString(R.string.Camera_retake), null);
		dialog.show();

	}

	/**
	 * Saving a name for a MAC that is already stored overwrites it without removing anything. A
	 * new MAC arriving when 5 or more entries exist first removes whichever key iteration over
	 * getAll() returns last, which depends on map order, not age. For example, with 5 names stored
	 * a sixth removes one and adds one, leaving 5. commit writes synchronously.
	 */
	private void saveDeviceinfo(String deviceMac, String devicename) {

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		Map<String, ?> maps = settings.getAll();
		SharedPreferences.Editor editor = settings.edit();
		// At most five custom names are kept; drop one before storing a new device
		if (!maps.containsKey(deviceMac)) {
			if (maps.size() >= 5) {
				Object lastKey = null;

					Set<String> keys=maps.keySet();
					if(keys!=null){
						for (Iterator<String> iterator =keys.iterator();iterator.hasNext();) {
							 lastKey = iterator.next();
						}
						editor.remove(lastKey.toString());

					}

			}

		}

		editor.putString(deviceMac, devicename);
		editor.commit();
	}

	private String RtoString(int i) {
		return getResources().getString(i);
	}

	/**
	 * Hides and disables the list while Bluetooth is off. Turning it back on only shows the list;
	 * onStart and the STATE_ON branch re-enable it.
	 */
	private void checkBlueUI() {
		if (btcManager.isBluetoothOpen()) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setEnabled(false);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Confirmation before unpairing. If the device is the current connection, the connecting
	 * state, stored last address, service, all connections and the application session are cleared
	 * before the bond is removed. Other devices are only unpaired.
	 */
	public void removeBond(final BlueBox device) {
		final String deviceStr = getString(R.string.blue_device);
		final String addressStr = getString(R.string.blue_address);
		final String cancelStr = getString(R.string.dcancle);
		new AlertDialog.Builder(BluetoothActivity.this).setTitle(R.string.blue_cancelpaire)
				.setMessage(deviceStr + device.getName() + "\n" + addressStr + device.getMacAddress())
				.setNeutralButton(getString(R.string.sure_to_exit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog_bt, int which) {

						try {
							BluetoothDevice bd = device.getDevice();
							if (btcManager.isConnectioned() && SettingInfoManager.getInstance(BluetoothActivity.this.getApplicationContext()).getBtAddress_Last()
									.equalsIgnoreCase(bd.getAddress())) {

								btcManager.setConnecting(false, "");
								SettingInfoManager.getInstance().setBTAddress_Last("");
								BluetoothActivity.this.getApplicationContext().stopService(new Intent("com.meterbox.service.bluetooth.connection").setPackage(getPackageName()));
								btcManager.disconnectionAll();
								application.stopSession();
							}
							BluetoothBonder.removeBond(bd.getClass(), bd);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Disconnecting does not check which device is connected: it records this device's address as
	 * disconnecting, then clears the stored address, stops the service, drops all connections and
	 * ends the session.
	 */
	public void disConnectionDialog(final BlueBox device) {
		final String deviceStr = getString(R.string.blue_device);
		final String addressStr = getString(R.string.blue_address);
		final String cancleStr = getString(R.string.blue_cancelpaire);
		final String cancelStr = getString(R.string.dcancle);
		final String disconncetStr = getString(R.string.blue_disconncect);
		new AlertDialog.Builder(BluetoothActivity.this)
				.setMessage(deviceStr + device.getName() + "\n" + addressStr + device.getMacAddress())
				.setNeutralButton(disconncetStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog_bt, int which) {

						try {

							btcManager.setConnecting(false, "");
							btcManager.setDisconnectingAddress(device.getDevice().getAddress());
							SettingInfoManager.getInstance().setBTAddress_Last("");
							BluetoothActivity.this.getApplicationContext().stopService(new Intent("com.meterbox.service.bluetooth.connection").setPackage(getPackageName()));
							btcManager.disconnectionAll();
							application.stopSession();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void startRefresh() {
		refreshDriviceList();
	}

	private void stopRefresh() {
		Log.e("BluetoothActivity", "\u0363\u05b9\u02e2\ufffd\u0084\u04ee\ufffd");
		btn_refresh.setVisibility(View.VISIBLE);
		pb_search.setVisibility(View.GONE);
		btcManager.cancleDiscovery();
	}

	/**
	 * The handler is created when the activity is constructed, so runnables posted to it run on
	 * that thread's looper. TimeOutTask uses this to call stopRefresh from the Timer thread.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			stopRefresh();
		}
	};
	private Timer timer = null;
	private TimeOutTask timeOutTask = null;
	private Handler connectionHandler = new Handler();
	private Timer connectionTimer = null;
	private ConnectionTask connectionTask = null;

	/** Connects to the device that has just been bonded. */
	private Runnable connectionRunnable = new Runnable() {

		@Override
		public void run() {
			btcManager.startConnectionTask(BluetoothActivity.this, boundedDevice, boundedTextView);
		}
	};

	/**
	 * Any pending attempt is cancelled first, so a burst of bond broadcasts leads to one
	 * connection 500 ms after the last one. A cancelled Timer cannot be reused, so a new one is
	 * created each time.
	 */
	private void startConnectionTask() {
		stopConnectionTask();
		connectionTimer = new Timer();
		connectionTask = new ConnectionTask();
		connectionTimer.schedule(connectionTask, 500);
	}

	/**
	 * Setting both fields to null after cancelling makes repeated calls, such as the one in
	 * onDestroy, do nothing.
	 */
	private void stopConnectionTask() {
		if (connectionTimer != null) {
			connectionTimer.cancel();
			connectionTimer = null;
		}
		if (connectionTask != null) {
			connectionTask.cancel();
			connectionTask = null;
		}
	}

	class BluetoothReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.w("\ufffd\ufffd\ufffd\u0575\ufffd\ufffd\u3ca5 action", intent.getAction() + "   " + intent.getBooleanExtra("connection", true));
			if (intent.getAction().equals(BluetoothConnectionManager.ACTION_CONNECTION)) {
				// Both values of the "connection" extra just refresh the rows; the extra only
				// changes the log text.
				if (intent.getBooleanExtra("connection", false)) {
					Log.e("BluetoothActivity", "notify-----BluetoothReceiver  true");
					connectionAdapter.notifyDataSetChanged();
				} else {
					Log.e("BluetoothActivity", "notify-----BluetoothReceiver  false");
					connectionAdapter.notifyDataSetChanged();
				}

			} else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				boundedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.e("BluetoothActivity", "BluetoothReceiver-----\ufffd\ufffd\u05f4\u032c " + boundedDevice.getBondState());
				// Only a completed bond triggers a connection, and only when the manager is not
				// already connected. Any failure updating the label is ignored, so the connection
				// is still scheduled.
				if (boundedDevice != null && boundedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
					// Newly bonded and not connected yet: connect automatically
					if (!btcManager.isConnectioned()) {
						Log.e("BluetoothActivity", "\ufffd\u8c78\ufffd\ufffd\ufffd\ufffd\u03e3\ufffddevice\ufffd\ufffd\u03aa\ufffd\u0563\ufffd " + boundedDevice.getName());
						try {
							boundedTextView.setText(R.string.connecting);
						} catch (Exception e) {
						}
						startConnectionTask();
					}
				}
			}
		}

	}

	public interface OnBluetoothUICallback {
		public void onUIView(BluetoothUI ui, Rect rect);
	}

	private class TimeOutTask extends TimerTask {

		public void run() {
			handler.post(runnable);
		}
	}

	/**
	 * TimerTask.run executes on the Timer's own thread. Posting to connectionHandler moves the
	 * manager call and the TextView update onto the main thread.
	 */
	private class ConnectionTask extends TimerTask {

		public void run() {
			connectionHandler.post(connectionRunnable);
		}
	}
}
