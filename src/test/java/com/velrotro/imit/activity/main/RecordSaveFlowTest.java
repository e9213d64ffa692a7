/*
 * Covers recording on the main screen while the link flag in the shared connection manager is set.
 * Frames go straight into the meter data singleton, and each press of the record button adds a
 * named row. The right top button then opens the save screen, and the saved record appears in the
 * history menu and on its own page. A frame with its marker cleared still records a named row.
 * Measurements and records left with no fields set are purged when the main screen starts and when
 * leaving a recording is confirmed; the last test holds background tasks in a list so the loading
 * dialog can be seen before the purge runs.
 */
package com.velrotro.imit.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.bluetooth.MeterDataClass;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;
import com.velrotro.imitble.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording with a linked meter: rows added by the record button, saved as a record, listed in the
 * history menu and shown on the record's page; leaving a recording purges the nameless rows.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSaveFlowTest {

	private ActivityController<MeterMainActivity> controller;

	/** an EARTH frame as the meter sends it: 12.34 ohm */
	private static byte[] earthFrame() {
		// A 30-byte frame: byte 2 holds 30, bytes 8 and 9 the marker pair, byte 10 the type 49
		// that the rows show as EARTH, and bytes 12 to 14 the reading that the rows show starting
		// with 12.34.
		byte[] f = new byte[30];
		f[2] = 30;
		f[8] = 0x55;
		f[9] = (byte) 0xAA;
		f[10] = 49;
		f[12] = (byte) 0xD2;
		f[13] = 0x04;
		f[14] = 0x02;
		return f;
	}

	private MeterMainActivity startLinked() {
		// The link flag is set before the activity is built, so the screen starts in its linked
		// state.
		BluetoothConnectionManager.getIntanse(RuntimeEnvironment.getApplication()).setConnectioned(true);
		controller = Robolectric.buildActivity(MeterMainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	@After
	public void stopLoops() {
		// Pauses the activity when a test started one; tests that never called startLinked leave
		// the field null.
		if (controller != null) {
			controller.pause();
		}
	}

	@Test
	public void recordedRowsAreSavedAndShownInHistory() {
		MeterMainActivity main = startLinked();
		// Loads the frame directly, with the activity as context and no BLE involved; idling lets
		// the screen apply it.
		MeterDataClass.getInstance().loadData(main, earthFrame());
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 3; i++) {
			main.findViewById(R.id.main_recordBtn).performClick();
			ShadowLooper.idleMainLooper();
		}
		ListView rows = (ListView) main.findViewById(R.id.measure_data_listview);
		assertEquals(3, rows.getAdapter().getCount());
		MeasureData third = (MeasureData) rows.getAdapter().getItem(2);
		// Rows are named with the fixed prefix and a count starting at 1, so the third press gives
		// prefix + 3.
		assertEquals(IMitConstant.DATA_NAME_BEGIN + 3, third.getData_Name());
		assertEquals("EARTH", third.getFunction());
		assertTrue(third.getResult(), third.getResult().startsWith("12.34"));

		main.findViewById(R.id.topview_bt_right).performClick();
		Intent saveIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(SaveRecordActivity.class.getName(), saveIntent.getComponent().getClassName());
		// This start time is handed to the save screen and must later appear as the history item's
		// time.
		String start = saveIntent.getStringExtra("start_time");
		SaveRecordActivity save = Robolectric.buildActivity(SaveRecordActivity.class, saveIntent).setup().get();
		assertEquals(save.getString(R.string.save_record_start, start), text(save.findViewById(R.id.save_start_time)));
		// The sample count of 3 comes from the three rows recorded above.
		assertEquals(save.getString(R.string.record_samples, "3"), text(save.findViewById(R.id.save_samples)));
		type(save, R.id.save_record_name, "Kitchen");
		type(save, R.id.save_company, "ACME");
		type(save, R.id.save_address, "1 High St");
		type(save, R.id.save_operator, "Ann");
		type(save, R.id.save_serial, "SN42");
		save.findViewById(R.id.save_record_btn).performClick();
		assertTrue(save.isFinishing());

		// The main screen goes through pause and resume before the history menu is opened, and the
		// menu must then list one record.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.topview_bt_right).performClick();
		ShadowLooper.idleMainLooper();
		Fragment right = main.getSupportFragmentManager().findFragmentById(R.id.right_flt);
		ListView history = (ListView) right.getView().findViewById(R.id.history_listview);
		assertEquals(1, history.getAdapter().getCount());
		View item = history.getAdapter().getView(0, null, history);
		assertEquals("Kitchen", text(item.findViewById(R.id.history_item_name)));
		assertEquals(start, text(item.findViewById(R.id.history_item_time)));
		// Clicking the item must start the record page with the saved record, serial and sample
		// count included, as a serializable extra.
		shadowOf(history).performItemClick(0);

		Intent open = shadowOf(main).getNextStartedActivity();
		RecordData sent = (RecordData) open.getSerializableExtra("record_object");
		assertEquals("SN42", sent.getSerial());
		assertEquals(3, sent.getSamples());
		// The page is built from that same intent; it must show the record name on top and the
		// three stored rows in order.
		RecordHistoryActivity page = Robolectric.buildActivity(RecordHistoryActivity.class, open).setup().get();
		assertEquals("Kitchen", text(page.findViewById(R.id.base_top_tv)));
		ListView stored = (ListView) page.findViewById(R.id.measure_content);
		assertEquals(3, stored.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = stored.getAdapter().getView(i, null, stored);
			assertEquals(IMitConstant.DATA_NAME_BEGIN + (i + 1), text(row.findViewById(R.id.measure_item_name)));
			assertEquals("EARTH", text(row.findViewById(R.id.measure_item_function)));
		}
		page.findViewById(R.id.base_left_bt).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aFrameWithNoReadingStillRecordsANamedRow() {
		MeterMainActivity main = startLinked();
		byte[] noMarker = earthFrame();
		// Clearing byte 9 breaks the marker pair, yet the record button must still add a row named
		// prefix + 1.
		noMarker[9] = 0;
		MeterDataClass.getInstance().loadData(main, noMarker);
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.main_recordBtn).performClick();
		ShadowLooper.idleMainLooper();
		ListView rows = (ListView) main.findViewById(R.id.measure_data_listview);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(IMitConstant.DATA_NAME_BEGIN + 1, ((MeasureData) rows.getAdapter().getItem(0)).getData_Name());
	}

	@Test
	public void leavingARecordingPurgesNamelessRowsBehindALoadingDialog() throws Exception {
		MeasureDataDaoManager measures = MeasureDataDaoManager.getInstance();
		// A measurement and a record with no fields set, which the purge at startup must remove.
		measures.insert(new MeasureData());
		RecordDataDaoManager.getInstance().insert(new RecordData());
		MeterMainActivity main = startLinked();
		// the purge that starts with the main screen
		for (int i = 0; i < 100 && !(measures.getMeasureDatas(0).isEmpty()
				&& RecordDataDaoManager.getInstance().getRecordDatas().isEmpty()); i++) {
			Thread.sleep(50);
		}
		assertTrue(measures.getMeasureDatas(0).isEmpty());
		assertTrue(RecordDataDaoManager.getInstance().getRecordDatas().isEmpty());

		measures.insert(new MeasureData());
		final List<Runnable> background = new ArrayList<Runnable>();
		// From here on, async tasks are queued in the list instead of being run, so the pending
		// purge can be watched behind its dialog.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				background.add(task);
			}
		});
		// while recording (no refresh in between), the top-left button asks to leave it
		main.findViewById(R.id.main_recordBtn).performClick();
		main.findViewById(R.id.topview_bt_left).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.tip_recording_exit), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals(main.getString(R.string.record_delete), text(loading.findViewById(R.id.loading_dialog_tv)));

		// The row inserted above still exists, which shows that the delete waits for the queued
		// task.
		assertEquals(1, measures.getMeasureDatas(0).size());

		// Running the queued tasks by hand performs the purge; idling then delivers the result,
		// which must hide the dialog and restore the history and record button backgrounds.
		for (Runnable task : background) {
			task.run();
		}
		ShadowLooper.idleMainLooper();
		assertFalse(loading.isShowing());
		assertTrue(measures.getMeasureDatas(0).isEmpty());
		assertEquals(R.drawable.button_history_selector,
				shadowOf(main.findViewById(R.id.topview_bt_right).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.button_record_selector,
				shadowOf(main.findViewById(R.id.main_recordBtn).getBackground()).getCreatedFromResId());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Sets the field's text directly; no key events are sent.
	 */
	private static void type(SaveRecordActivity save, int id, String value) {
		((EditText) save.findViewById(id)).setText(value);
	}
}
