/*
 * Drives one BLE session on the main screen against a simulated meter. The bluetooth image opens
 * the search dialog, and the search starts one LE scan whose advertisements fill the device list.
 * Picking a row stops the scan and connects; the meter's acceptance enables notifications, hides
 * the dialog and sets the link flag. A sent frame then shows its reading, and a dropped link
 * brings the dialog and the bluetooth layout back. Each step depends on the state left by the one
 * before, because the dialog, its list and the shared connection manager carry over from step to
 * step.
 */
package com.velrotro.imit.activity.main;

import static com.velrotro.imit.protocol.Protocol6650RulesTest.frame;
import static com.velrotro.imit.protocol.Protocol6650RulesTest.reading;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.bluetooth.BleMeterPlayer;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imitble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

/** BLE from the main screen: search dialog, GATT link, readings, and back on link loss. */
@RunWith(RobolectricTestRunner.class)
public class MeterMainBleLinkTest {

	/**
	 * Reads a TextView's text under a given root, so one helper serves both the activity's decor
	 * view and the dialog's decor view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the work posted to the main looper, which scan results and list updates need before
	 * they can be checked.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchLinkReadAndLoseTheMeter() {
		BleMeterPlayer meter = new BleMeterPlayer();
		ActivityController<MeterMainActivity> controller = Robolectric.buildActivity(MeterMainActivity.class).setup();
		MeterMainActivity activity = controller.get();
		View root = activity.getWindow().getDecorView();
		idle();
		// Fetched once through its static accessor, so the link flag checked below is the one the
		// screen updates.
		BluetoothConnectionManager link = BluetoothConnectionManager.getIntanse(activity);

		root.findViewById(R.id.main_bluetooth_img).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View dv = dialog.getWindow().getDecorView();
		View search = dv.findViewById(R.id.dialog_image_search);
		ListView list = (ListView) dv.findViewById(R.id.dialog_listview);

		search.performClick();
		idle();
		assertNotNull(search.getAnimation());
		assertEquals(".", text(dv, R.id.tv_point));
		ShadowBluetoothAdapter scanner = shadowOf(BluetoothAdapter.getDefaultAdapter());
		// Exactly one registered callback shows that the search button started a single LE scan.
		assertEquals(1, scanner.getLeScanCallbacks().size());
		// a second report of the same meter adds no row
		meter.advertise();
		meter.advertise();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(BleMeterPlayer.NAME, text(row, R.id.dialoglistviewName));
		assertEquals(BleMeterPlayer.MAC, text(row, R.id.dialoglistviewMac));

		shadowOf(list).performItemClick(0);
		assertEquals(activity.getString(R.string.Bluetooth_ConnectInfo1), text(dv, R.id.Bluetooth_dialogTitle));
		// Choosing a device removes the scan callback before the link is made, so the list is
		// empty again.
		assertTrue(scanner.getLeScanCallbacks().isEmpty());
		idle();

		meter.acceptLink();
		// Accepting the link must lead the app to write the notification-enable value to the
		// meter's descriptor, since BLE notifications carry the frames checked next.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(meter.gatt).getLatestWrittenBytes());
		assertFalse(dialog.isShowing());
		assertTrue(link.isConnectioned());
		assertEquals(View.INVISIBLE, root.findViewById(R.id.main_bluetooth_layout).getVisibility());

		byte[] earth = frame(49);
		// Puts the value 1234 with code 0x02 at offset 4 of a type-49 frame, which the screen must
		// show as 12.34.
		reading(earth, 4, 1234, 0x02);
		meter.send(earth);
		assertEquals("12.34", text(root, R.id.main_recive_firstdata_tv));

		// Losing the link must reopen the same dialog, clear the link flag and hide the reading
		// again.
		meter.dropLink();
		assertTrue(dialog.isShowing());
		assertFalse(link.isConnectioned());
		assertEquals(View.VISIBLE, root.findViewById(R.id.main_bluetooth_layout).getVisibility());
		assertEquals(View.INVISIBLE, root.findViewById(R.id.main_recive_firstdata_tv).getVisibility());

		// searching again starts from an empty list
		search.performClick();
		// Both the adapter and the ListView report zero, so the row from the first search is gone
		// before new results arrive.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, list.getCount());
		meter.advertise();
		idle();
		assertEquals(1, list.getAdapter().getCount());

		// Taking the activity through pause, stop and destroy must leave no scan callback
		// registered.
		controller.pause().stop().destroy();
		assertTrue(scanner.getLeScanCallbacks().isEmpty());
	}
}
