/*
 * Checks the share sheet of the saved-record page, using one record and one measurement stored
 * through the DAO managers. The sheet opens from the page's right button, and its rows are picked
 * by position. Row 0 mails the record's CSV through a chooser, row 2 writes a PDF, and row 1
 * writes a CSV behind a loading dialog. Each export reports its file in a toast; the test takes
 * the path from that toast and reads the file back to check its content.
 */
package com.velrotro.imit.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norribex.ui.dialog.LoadDialog;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;
import com.velrotro.imitble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** A saved record's share sheet: e-mail, CSV export and PDF export. */
@RunWith(RobolectricTestRunner.class)
public class RecordHistoryShareTest {

	@Test
	public void shareSheetMailsAndExportsTheRecord() throws Exception {
		// External storage is reported as mounted so that the exports can write their files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RecordData rec = new RecordData();
		rec.setRecordName("Kitchen");
		rec.setCompany("Acme");
		rec.setAddress("1 Main St");
		rec.setOperator("Ann");
		rec.setDate("2024-05-01");
		rec.setStartTime("10:00:00");
		rec.setSerial("SN42");
		rec.setSamples(1);
		// The returned id links the measurement saved next to this record, and the page receives
		// the same id through the intent extras.
		int id = RecordDataDaoManager.getInstance().insert(rec);
		MeasureData m = new MeasureData();
		m.setData_Name("Data1");
		m.setFunction("PFC");
		m.setParameters("L-N");
		m.setResult("1.23kA");
		m.setDateTime("10:00:05");
		MeasureDataDaoManager.getInstance().save(id, Arrays.asList(m));
		Intent start = new Intent().putExtra("record_Id", id).putExtra("name", "Kitchen")
				.putExtra("record_object", rec);
		Activity a = Robolectric.buildActivity(RecordHistoryActivity.class, start).setup().get();

		// E-mail: a chooser, the record's CSV attached, the record name as text
		sheetItem(a, 0).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Kitchen", send.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Each field of the row is quoted, with the row number first and a single space in the
		// last column.
		assertTrue(read(streams.get(0).getPath()).contains(
				"\"1\",\"Data1\",\"PFC\",\"L-N\",\"1.23kA\",\"10:00:05\",\" \""));

		// Export PDF (first write into AppExportData): the record table and the measurement table
		sheetItem(a, 2).performClick();
		String pdf = awaitSavedPath(a);
		// The returned path must lie under the app's export folder and end in .pdf.
		assertTrue(pdf.startsWith(IMitConstant.AppExportData) && pdf.endsWith(".pdf"));
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf), 1);
		for (String cell : new String[] { "Serial Number", "SN42", "2024-05-01 10:00:00", "Parameters", "Data1", "1.23kA" }) {
			assertTrue(cell, text.contains(cell));
		}

		// Export CSV: the loading dialog while it runs, then the file and its path in a toast
		sheetItem(a, 1).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog is checked right after the click, before the export finishes and its
		// toast is awaited.
		assertTrue(loading instanceof LoadDialog && loading.isShowing());
		String csv = awaitSavedPath(a);
		assertFalse(loading.isShowing());
		assertTrue(csv.startsWith(IMitConstant.AppExportData));
		assertTrue(read(csv).contains("\"Kitchen\",\"Acme\",\"1 Main St\",\"Ann\",\"2024-05-01 10:00:00\",\"SN42\",\"1\""));
	}

	/**
	 * Reopens the sheet on every call and returns the i-th child of its content layout, so the
	 * order of rows in that layout decides which action each index means.
	 */
	private static View sheetItem(Activity a, int i) {
		a.findViewById(R.id.base_right_bt).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		return ((LinearLayout) sheet.findViewById(R.id.lLayout_content)).getChildAt(i);
	}

	/** waits for the export's toast ("saved to" line, then the path) and returns the path */
	private static String awaitSavedPath(Activity a) throws InterruptedException {
		// Counts toasts first so that a toast shown earlier is not taken for this export's toast;
		// polls 400 times at 25 ms, up to 10 s, idling the main looper each time so the background
		// result can post its toast.
		int before = ShadowToast.shownToastCount();
		for (int i = 0; i < 400 && ShadowToast.shownToastCount() == before; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast must be the save-path tip, then a newline, then the path; if it is not, the
		// assertion fails and reports the toast text.
		String tip = a.getString(R.string.save_path_tip) + "\n";
		assertTrue(toast, toast.startsWith(tip));
		return toast.substring(tip.length());
	}

	private static String read(String path) throws Exception {
		// Reads the whole file as UTF-8 so the quoted rows can be searched as text.
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}
}
