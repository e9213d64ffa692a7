/*
 * Drives the classic Bluetooth path end to end under Robolectric. A bonded meter is placed in the
 * shadow adapter, the device screen is opened over a paused main screen, its row is tapped, and a
 * frame is fed into the meter's RFCOMM socket. waitFor polls between steps because the connect and
 * the reading finish later. The checks follow the data from the stored last address and the
 * connection broadcast to the record name and the main screen's first reading. The static frame,
 * waitFor and text helpers are shared with BluetoothDeviceScreenTest.
 */
package com.velrotro.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.bluetooth.activity.BluetoothActivity;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.manager.RecordManager;
import com.velrotro.imit.manager.SettingInfoManager;
import com.velrotro.imitble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Classic Bluetooth end to end: the device screen lists the bonded meter, a tap connects it over
 * RFCOMM, the screen closes and the meter's frames reach the main screen's reading.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothClassicFlowTest {

	/**
	 * Address of the simulated meter; after a connect, the settings must hold it as the last
	 * address.
	 */
	public static final String METER = "00:11:22:33:44:55";

	/** A frame as the meter sends it: 30 bytes for modes 49..51, 34 for 52..54. */
	public static byte[] frame(int mode, int lo, int hi, int flag) {
		// Modes up to 51 give 30 bytes and higher modes give 34; only bytes 2, 8..10 and 12..14
		// are set, and the rest stay zero.
		byte[] f = new byte[mode <= 51 ? 30 : 34];
		f[2] = 30;
		f[8] = 0x55;
		f[9] = (byte) 0xAA;
		f[10] = (byte) mode;
		// The value goes low byte first: frame(49, 0xD2, 0x04, 0x02) carries 0x04D2 = 1234, which
		// the main screen shows as 12.34.
		f[12] = (byte) lo;
		f[13] = (byte) hi;
		f[14] = (byte) flag;
		return f;
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 250 rounds of a real 20 ms sleep (about five seconds) so work off the main thread
		// can finish; each round then idles the main looper so what that work posted runs, and the
		// loop stops as soon as done returns true.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Checking once more makes a timeout fail the test instead of falling through.
		assertTrue(done.call());
	}

	public static String text(View root, int id) {
		// The view with this id must be a TextView, or the cast throws.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void tapOnBondedMeterConnectsAndItsFramesReachTheMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice meter = ShadowBluetoothDevice.newInstance(METER);
		shadowOf(meter).setName("iMit 6650");
		shadowOf(meter).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(meter));

		ActivityController<MeterMainActivity> main = Robolectric.buildActivity(MeterMainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// Main is paused while the device screen is in front, and it is resumed only after that
		// screen is destroyed.
		main.pause();
		final ActivityController<BluetoothActivity> screen = Robolectric.buildActivity(BluetoothActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.bluetooth_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Only the one bonded device is listed, so row 0 is the meter.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("iMit 6650", text(row, R.id.device_name));

		list.performItemClick(row, 0, 0);
		// The row shows ConnectInfo1 straight after the tap, before the connect completes.
		assertEquals(app.getString(R.string.Bluetooth_ConnectInfo1), text(row, R.id.connect_status));
		// The device screen finishing itself is the sign that the connect succeeded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.get().isFinishing();
			}
		});
		// A successful connect stores the meter's address as the last one and sends a connection
		// broadcast whose extra is true.
		assertEquals(METER, SettingInfoManager.getInstance(app).getBtAddress_Last());
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.meterbox.broadcast.bluetooth.state.connection", sent.getAction());
		assertTrue(sent.getBooleanExtra("connection", false));

		// The meter sends an earth reading of 12.34 Ω.
		BluetoothSocket socket = meter.createRfcommSocketToServiceRecord(BluetoothConnectionManager.SPP_UUID);
		// The test expects the bytes written to this socket's input feeder to reach the app's read
		// of the meter's link.
		OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
		feeder.write(frame(49, 0xD2, 0x04, 0x02));
		feeder.flush();
		// The record manager naming its object dt6650 shows that the frame was decoded.
		final RecordManager records = RecordManager.getInstance(app, (IMitApplication) app);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "dt6650".equals(records.getObjectName());
			}
		});

		// The device screen is torn down before main resumes; the connection must outlive it, and
		// main's resume must show the last reading.
		screen.pause().stop().destroy();
		main.resume();
		ShadowLooper.idleMainLooper();
		MeterMainActivity meterMain = main.get();
		assertTrue(BluetoothConnectionManager.getIntanse(app).isConnectioned());
		assertEquals("12.34", text(meterMain.getWindow().getDecorView(), R.id.main_recive_firstdata_tv));
		main.pause().stop().destroy();
	}
}
