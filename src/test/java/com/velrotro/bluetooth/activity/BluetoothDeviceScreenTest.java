/*
 * Checks BluetoothActivity's device list against a Robolectric adapter that holds one bonded
 * meter. The tests cover what opening does with Bluetooth off, discovery and its spinner, a failed
 * connect, bonding an unbonded device before connecting, a tap on the connected device, the row's
 * action button with its dialog, a dropped link, and renaming by long press. setUp builds the
 * bonded meter and fetches the connection manager, and tearDown resets the manager's connection
 * state so each test starts unconnected. connect() treats the screen finishing as the sign of
 * success, and names are read back from the screen's SharedPreferences file, where renaming keeps
 * at most five entries.
 */
package com.velrotro.bluetooth.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.manager.SettingInfoManager;
import com.velrotro.imitble.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.velrotro.bluetooth.BluetoothClassicFlowTest.METER;
import static com.velrotro.bluetooth.BluetoothClassicFlowTest.text;
import static com.velrotro.bluetooth.BluetoothClassicFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device screen's rules: Bluetooth off, discovery, failed and bonding connects, the row's
 * Disconnect / Unpair button, a lost link, and renaming (at most five names kept).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceScreenTest {

	private Application app;
	private BluetoothAdapter adapter;
	private BluetoothDevice meter;
	private BluetoothConnectionManager manager;
	/**
	 * Set by open(); every open() builds a new activity, and list always belongs to the latest
	 * one.
	 */
	private BluetoothActivity screen;
	private ListView list;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		meter = ShadowBluetoothDevice.newInstance(METER);
		shadowOf(meter).setName("iMit 6650");
		shadowOf(meter).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(meter));
		// The tests set and read this manager's flags directly and expect the screen to see the
		// same state.
		manager = BluetoothConnectionManager.getIntanse(app);
	}

	@After
	public void tearDown() {
		// Drops any link and clears the connected flag and the disconnecting address, so one test
		// cannot leave the next one looking connected.
		manager.disconnectionAll();
		manager.setConnectioned(false);
		manager.setDisconnectingAddress("");
	}

	private void open() {
		// setup() runs create, start and resume, so the list is filled and discovery has started
		// by the time open returns.
		screen = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.bluetooth_listview);
	}

	private View row(int position) {
		// Builds a new row view from the adapter, so the row shows the adapter's state at the
		// moment of the call.
		return list.getAdapter().getView(position, null, list);
	}

	private void tap(int position) {
		// Goes through the list's item-click handling with a newly built row, passing the position
		// as the id too.
		list.performItemClick(row(position), position, position);
	}

	private void connect() throws Exception {
		open();
		tap(0);
		// Finishing the screen is how a successful connect shows, as in BluetoothClassicFlowTest.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Returns the newest broadcast; the disconnect tests expect it to carry connection false.
		return sent.get(sent.size() - 1);
	}

	private void clickDialog(int button) {
		// Idling afterwards runs whatever the button posted to the main looper before the test
		// checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bluetoothOffAsksToSwitchItOnAndHidesTheList() {
		shadowOf(adapter).setEnabled(false);
		open();
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
		// With Bluetooth off, the screen asks to enable it with request code 3 and hides the list.
		assertEquals(3, asked.requestCode);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void discoveryAddsFoundDevicesWhileTheSpinnerReplacesRefresh() {
		open();
		View spinner = screen.findViewById(R.id.bluetooth_search_pb);
		View refresh = screen.findViewById(R.id.bluetooth_refresh_btn);
		// Opening starts discovery at once, and the spinner takes the refresh button's place.
		assertTrue(adapter.isDiscovering());
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(View.GONE, refresh.getVisibility());

		BluetoothDevice found = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
		shadowOf(found).setName("Other meter");
		// A found device is appended after the bonded one, at position 1.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Other meter", text(row(1), R.id.device_name));
		// An unbonded row has no action button, while the bonded meter's button reads
		// blue_cancelpaire.
		assertEquals(View.GONE, row(1).findViewById(R.id.device_action_btn).getVisibility());
		assertEquals(app.getString(R.string.blue_cancelpaire), text(row(0), R.id.device_action_btn));

		// When discovery finishes, the spinner goes and refresh returns; clicking refresh shows
		// the spinner again.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(View.VISIBLE, refresh.getVisibility());
		refresh.performClick();
		assertEquals(View.VISIBLE, spinner.getVisibility());
	}

	@Test
	public void failedConnectIsShownOnTheRowAndTheScreenStays() throws Exception {
		final BluetoothSocket socket = meter.createRfcommSocketToServiceRecord(BluetoothConnectionManager.SPP_UUID);
		// Closing a socket for the meter ahead of time is how this test makes the connect fail.
		socket.close();
		open();
		// The tapped view is kept because the status is written into it; the later row(0) check
		// shows that the status is also kept in the list's data.
		final View tapped = row(0);
		list.performItemClick(tapped, 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(tapped, R.id.connect_status).equals(app.getString(R.string.Bluetooth_ConnectInfo2));
			}
		});
		assertEquals(app.getString(R.string.Bluetooth_ConnectInfo2), text(row(0), R.id.connect_status));
		// A failed connect leaves the screen open and the manager unconnected.
		assertFalse(screen.isFinishing());
		assertFalse(manager.isConnectioned());
	}

	@Test
	public void unbondedDeviceIsBondedThenConnected() throws Exception {
		BluetoothDevice fresh = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02");
		shadowOf(fresh).setBondState(BluetoothDevice.BOND_NONE);
		// setCreatedBond(true) lets createBond succeed, so the tap bonds the device at once.
		shadowOf(fresh).setCreatedBond(true);
		open();
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, fresh));
		ShadowLooper.idleMainLooper();
		tap(1);
		assertEquals(BluetoothDevice.BOND_BONDED, fresh.getBondState());
		// Bonding alone does not connect; the connect only follows the bond-state broadcast below.
		assertFalse(manager.isConnectioned());

		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, fresh));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertTrue(manager.isConnectioned());
		assertEquals("AA:BB:CC:DD:EE:02", SettingInfoManager.getInstance(app).getBtAddress_Last());
	}

	@Test
	public void tapOnTheConnectedDeviceOnlyShowsTheNotice() {
		manager.setConnectioned(true);
		// The address is stored in lower case, yet the upper-case meter still counts as the
		// connected device, so the comparison ignores case.
		SettingInfoManager.getInstance(app).setBTAddress(METER.toLowerCase());
		open();
		View tapped = row(0);
		list.performItemClick(tapped, 0, 0);
		assertEquals(app.getString(R.string.blue_isconnected), ShadowToast.getTextOfLatestToast());
		// The tap only shows a toast and starts no connect, so the status stays empty.
		assertEquals("", text(tapped, R.id.connect_status));
	}

	@Test
	public void disconnectButtonClosesTheLinkAndItsSession() throws Exception {
		connect();
		BluetoothSocket socket = meter.createRfcommSocketToServiceRecord(BluetoothConnectionManager.SPP_UUID);
		// The test expects this socket to be the link that the connect opened.
		assertTrue(socket.isConnected());
		open();
		// Reopening shows the connected row: ConnectInfo3 and a Disconnect button.
		assertEquals(app.getString(R.string.Bluetooth_ConnectInfo3), text(row(0), R.id.connect_status));
		assertEquals(app.getString(R.string.blue_disconncect), text(row(0), R.id.device_action_btn));

		row(0).findViewById(R.id.device_action_btn).performClick();
		// The neutral button confirms the row's action in these dialogs.
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(manager.isConnectioned());
		assertFalse(socket.isConnected());
		// Disconnecting clears the stored last address, broadcasts connection false, and turns the
		// row back to ConnectInfo4 with an Unpair button.
		assertEquals("", SettingInfoManager.getInstance(app).getBtAddress_Last());
		assertFalse(lastBroadcast().getBooleanExtra("connection", true));
		assertEquals(app.getString(R.string.Bluetooth_ConnectInfo4), text(row(0), R.id.connect_status));
		assertEquals(app.getString(R.string.blue_cancelpaire), text(row(0), R.id.device_action_btn));
	}

	@Test
	public void unpairButtonRemovesTheBondOfAnotherDevice() {
		// The meter is bonded but not connected, so its row button unpairs it.
		shadowOf(meter).setCreatedBond(true);
		open();
		row(0).findViewById(R.id.device_action_btn).performClick();
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(BluetoothDevice.BOND_NONE, meter.getBondState());
	}

	@Test
	public void unpairOfTheConnectedDeviceForgetsItAndRemovesTheBond() {
		// The meter is marked connected only through the manager and the settings, with no socket;
		// unpairing must both remove the bond and clear the stored address.
		manager.setConnectioned(true);
		SettingInfoManager.getInstance(app).setBTAddress(METER);
		shadowOf(meter).setCreatedBond(true);
		open();
		row(0).findViewById(R.id.device_action_btn).performClick();
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(BluetoothDevice.BOND_NONE, meter.getBondState());
		assertEquals("", SettingInfoManager.getInstance(app).getBtAddress_Last());
	}

	@Test
	public void meterGoingAwayEndsTheLink() throws Exception {
		connect();
		BluetoothSocket socket = meter.createRfcommSocketToServiceRecord(BluetoothConnectionManager.SPP_UUID);
		// Closing the feeder ends the app's input stream, and the manager must then treat the
		// meter as gone.
		shadowOf(socket).getInputStreamFeeder().close();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !manager.isConnectioned();
			}
		});
		assertFalse(socket.isConnected());
		// The drop also closes the socket and broadcasts connection false.
		assertFalse(lastBroadcast().getBooleanExtra("connection", true));
	}

	private SharedPreferences names() {
		// Mode 0 is Context.MODE_PRIVATE; the screen keeps the names in this file, keyed by
		// address.
		return app.getSharedPreferences(BluetoothActivity.PREFS_NAME, 0);
	}

	private void keepNames(String... addresses) {
		SharedPreferences.Editor editor = names().edit();
		for (String address : addresses) {
			editor.putString(address, "kept " + address);
		}
		// commit writes synchronously, so the names are in place before the screen opens.
		editor.commit();
	}

	private void renameMeter(String name) {
		open();
		// Calls the long-click listener directly; longPressOnARowRenamesWithoutConnecting covers
		// the touch route.
		list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void longPressOnARowRenamesWithoutConnecting() {
		open();
		View child = list.getChildAt(0);
		// Aims at the centre of the first drawn row, in the list's coordinates.
		float x = child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// the list's tap check runs first and only then schedules the long-press check
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout(), TimeUnit.MILLISECONDS);
		// After the long-press timeout the rename dialog opens, and the ACTION_UP that follows
		// must not count as a click.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Discovery still running and an empty status show that the long press started no connect.
		assertTrue(adapter.isDiscovering());
		assertEquals("", text(row(0), R.id.connect_status));
	}

	@Test
	public void renameIsKeptUnderTheAddressAndShownInTheList() {
		open();
		list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
		EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The field starts out holding the device's own name.
		assertEquals("iMit 6650", field.getText().toString());
		field.setText("Bench meter");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The name is stored under the meter's address, and the list shows it in place of the
		// device name.
		assertEquals("Bench meter", names().getString(METER, null));
		assertEquals("Bench meter", text(row(0), R.id.device_name));
	}

	@Test
	public void renamingANewDeviceWhenFiveAreKeptDropsOne() {
		keepNames("01:00:00:00:00:01", "01:00:00:00:00:02", "01:00:00:00:00:03", "01:00:00:00:00:04",
				"01:00:00:00:00:05");
		renameMeter("Bench meter");
		// Five other names were already kept, so adding the meter drops one to keep the count at
		// five; which one is dropped is not checked.
		assertEquals(5, names().getAll().size());
		assertEquals("Bench meter", names().getString(METER, null));
	}

	@Test
	public void renamingAKeptDeviceOverwritesItWithoutDropping() {
		keepNames(METER, "01:00:00:00:00:01", "01:00:00:00:00:02", "01:00:00:00:00:03", "01:00:00:00:00:04");
		renameMeter("Bench meter");
		assertEquals(5, names().getAll().size());
		assertEquals("Bench meter", names().getString(METER, null));
		// The meter already had a name, so its entry is overwritten and every other name, 04
		// included, stays.
		assertEquals("kept 01:00:00:00:00:04", names().getString("01:00:00:00:00:04", null));
	}
}
