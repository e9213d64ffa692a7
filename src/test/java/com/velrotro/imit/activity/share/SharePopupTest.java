/*
 * Drives the share activity through the static fields it reads: a mode flag, a picture, given file
 * URIs, CSV rows, mail text and PDF tables. For each mode, the test checks which buttons are
 * visible and what each button sends through the chooser or writes under the export folders. It
 * also checks the toast reported for missing inputs, for unmounted storage and for a given file
 * that no longer exists. The inputs are filled in anew before every build because they are static
 * and cancel resets them. The last test calls the library's CSV and PDF writers and its picture
 * mail directly.
 */
package com.velrotro.imit.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norribex.util.AsyncUtil;
import com.norribex.util.CSVutils;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.ui.view.CustomProgressDialog;
import com.velrotro.imit.util.StaticClass;
import com.velrotro.imitble.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/** The share window in its four modes, and the library calls of the share path. */
@RunWith(RobolectricTestRunner.class)
public class SharePopupTest {
	/**
	 * All ten button ids, in the order their labels are joined when the visible buttons of a mode
	 * are listed.
	 */
	private static final int[] BUTTONS = { R.id.open_facebook_btn_photo, R.id.open_tweet_btn_photo,
			R.id.open_sina_btn_photo, R.id.open_tencent_btn_photo, R.id.open_email_btn_photo,
			R.id.open_albums_btn_photo, R.id.open_albums_btn_exprot, R.id.open_albums_btn_pdf,
			R.id.open_more_btn_share, R.id.open_cancel_share_btn_photo };

	@Before
	public void mounted() {
		// Every test starts with storage mounted; the save-picture case unmounts it only for its
		// failure check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** fills the window's inputs as a screen does (or leaves them empty) and opens it in a mode */
	private static SharePicPopupWindowForEdit open(int flag, boolean inputs) {
		// Resets every static input before building, because a previous case may have changed or
		// emptied them; when inputs is false, the picture and CSV rows stay null, so the buttons
		// find nothing to share.
		SharePicPopupWindowForEdit.SHARE_FLAG = flag;
		SharePicPopupWindowForEdit.small_Img = inputs ? Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888) : null;
		SharePicPopupWindowForEdit.dataPathStrings = null;
		SharePicPopupWindowForEdit.csvDataList = inputs ? rows(new String[] { "Data1", "PFC", "1.23kA" }) : null;
		SharePicPopupWindowForEdit.mailContent = "Board 3";
		SharePicPopupWindowForEdit.pdfDataList_titles = rows(new String[] { "Name", "Company", "Address", "Operator", "Date", "Serial Number", "Samples" });
		SharePicPopupWindowForEdit.pdfDataList_userinfo = rows(new String[] { "Board 3", "Acme", "Mill Rd", "Ann", "2024-05-01", "SN7", "1" });
		SharePicPopupWindowForEdit.pdfDataList_columns = rows(new String[] { "NO.", "Name", "Function", "Parameters", "Result", "Time" });
		SharePicPopupWindowForEdit.pdfDataList_measure = rows(new String[] { "1", "Data1", "PFC", "L-N", "1.23kA", "10:00" });
		return Robolectric.buildActivity(SharePicPopupWindowForEdit.class).setup().get();
	}

	private static List<String[]> rows(String[]... rows) {
		return new ArrayList<String[]>(Arrays.asList(rows));
	}

	/**
	 * The window empties its static list after sending; Robolectric's recorded intent still holds
	 * that list (a device would have parcelled it), so the test hands in one that keeps its items.
	 */
	private static ArrayList<Uri> kept(Uri first) {
		ArrayList<Uri> list = new ArrayList<Uri>() {
			@Override
			public void clear() {
			}
		};
		list.add(first);
		return list;
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/**
	 * Idles the main looper first so that toasts posted after the click are shown before the
	 * latest one is read.
	 */
	private static String lastToast() {
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void sendsThePictureAndFilesThroughTheChooser() throws Exception {
		// normal mode, E-mail: the picture as a JPEG in a plain send, through the chooser
		SharePicPopupWindowForEdit a = open(-1, true);
		a.findViewById(R.id.open_email_btn_photo).performClick();
		// The chooser wraps the actual send intent in EXTRA_INTENT, and that inner intent is what
		// gets checked.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("image/jpeg", mail.getType());
		byte[] jpg = Files.readAllBytes(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
		// The first two bytes FF D8 are the JPEG start-of-image marker, so the stream is a JPEG
		// file.
		assertTrue(jpg[0] == (byte) 0xFF && jpg[1] == (byte) 0xD8);
		assertTrue(a.isFinishing());

		// normal mode, Share: a given file, the picture and a CSV of the rows through a chooser
		Uri given = Uri.parse("file:///given/rec.csv");
		a = open(-1, true);
		SharePicPopupWindowForEdit.dataPathStrings = kept(given);
		a.findViewById(R.id.open_tencent_btn_photo).performClick();
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The given file comes first, then the picture file, then the CSV written from the rows.
		assertEquals(given, files.get(0));
		assertTrue(files.get(1).getPath().endsWith("from_MeterboxiMit.jpg"));
		assertEquals("\"Data1\",\"PFC\",\"1.23kA\"\n", read(files.get(2).getPath()));

		// pro mode, More: the files and the CSV to any app, with the mail text
		a = open(0, true);
		SharePicPopupWindowForEdit.dataPathStrings = kept(given);
		a.findViewById(R.id.open_more_btn_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// More sends to any type of app and carries the mail text as EXTRA_TEXT; the CSV comes
		// second, after the given file.
		assertEquals("*/*", send.getType());
		assertEquals("Board 3", send.getStringExtra(Intent.EXTRA_TEXT));
		files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertTrue(read(files.get(1).getPath()).startsWith("\"Data1\""));

		// pro mode, E-mail: typed as mail
		a = open(0, true);
		a.findViewById(R.id.open_email_btn_photo).performClick();
		send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// In pro mode the same E-mail button types the send as RFC 822 mail.
		assertEquals("message/rfc822", send.getType());
	}

	@Test
	public void savesThePictureAndExportsCsvAndPdf() throws Exception {
		// Save picture: JPEG under the literal /sdcard/DCIM/Camera (writable only where the
		// process may create /sdcard, e.g. as root; the file is removed again)
		File camera = new File("/sdcard/DCIM/Camera");
		// Whether /sdcard existed before the test decides whether the folders the save creates are
		// removed afterwards.
		boolean had = new File("/sdcard").exists();
		// no storage: the failure is told
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		open(-1, true).findViewById(R.id.open_albums_btn_photo).performClick();
		assertEquals(str(R.string.share_info_save_failed), lastToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SharePicPopupWindowForEdit a = open(-1, true);
		Bitmap picture = SharePicPopupWindowForEdit.small_Img;
		a.findViewById(R.id.open_albums_btn_photo).performClick();
		assertEquals(str(R.string.share_info_save_sucessed), lastToast());
		// A successful save must recycle the picture and close the window.
		assertTrue(picture.isRecycled() && a.isFinishing());
		// listFiles returns null when the folder could not be created; the file checks are then
		// skipped.
		File[] saved = camera.listFiles();
		if (saved != null) {
			for (File f : saved) {
				// Only .jpg files modified in the last 60 s are counted as this save's output,
				// checked and deleted.
				if (f.lastModified() >= System.currentTimeMillis() - 60000 && f.getName().endsWith(".jpg")) {
					assertEquals((byte) 0xFF, Files.readAllBytes(f.toPath())[0]);
					f.delete();
				}
			}
			if (!had) {
				camera.delete();
				camera.getParentFile().delete();
				new File("/sdcard").delete();
			}
		}

		// Export CSV: a new CSV of the rows under AppExportData, its path in the toast
		a = open(2, true);
		a.findViewById(R.id.open_albums_btn_exprot).performClick();
		// Drops the toast's fixed first line and its newline, leaving the path of the written
		// file.
		String path = lastToast().substring("2131361939\n".length());
		assertTrue(path.startsWith(IMitConstant.AppExportData));
		assertEquals("\"Data1\",\"PFC\",\"1.23kA\"\n", read(path));

		// Export PDF: built in the background behind the progress dialog; the window closes after
		a = open(1, true);
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.open_albums_btn_pdf).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Right after the click, the progress dialog must be showing and the window still open,
		// because the PDF is built in the background.
		assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
		assertTrue(!a.isFinishing());
		// Polls up to 400 times at 25 ms for the export's toast, idling the main looper so the
		// background result can post it.
		for (int i = 0; i < 400 && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		path = ShadowToast.getTextOfLatestToast().substring("2131361939\n".length());
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(path), 1);
		assertTrue(text, text.contains("Serial Number") && text.contains("Mill Rd") && text.contains("1.23kA"));
		assertTrue(!progress.isShowing() && a.isFinishing());
	}

	@Test
	public void eachModeLeavesItsButtons() {
		String[] expected = { "Share,E-mail,Save picture,Export CSV,Export PDF,Cancel",
				"E-mail,Export PDF,More,Cancel",
				"E-mail,Export to storage,Export PDF,More,Cancel",
				"E-mail,Export CSV,Export PDF,Cancel" };
		// flag runs from -1 to 2 and indexes expected with flag + 1, so the first line belongs to
		// mode -1.
		for (int flag = -1; flag <= 2; flag++) {
			Activity a = open(flag, true);
			StringBuilder shown = new StringBuilder();
			for (int id : BUTTONS) {
				Button b = (Button) a.findViewById(id);
				if (b.isShown()) {
					// A comma goes only between labels, never before the first one.
					shown.append(shown.length() > 0 ? "," : "").append(b.getText());
				}
			}
			assertEquals(expected[flag + 1], shown.toString());
		}
	}

	@Test
	public void cancelClosesAndDropsTheInputs() {
		for (int flag : new int[] { -1, 1 }) {
			Activity a = open(flag, true);
			Bitmap picture = SharePicPopupWindowForEdit.small_Img;
			a.findViewById(R.id.open_cancel_share_btn_photo).performClick();
			// In both modes, cancel must close the window, recycle the picture, empty the CSV rows
			// and set the mode back to -1.
			assertTrue(a.isFinishing() && picture.isRecycled());
			assertTrue(SharePicPopupWindowForEdit.csvDataList.isEmpty());
			assertEquals(-1, SharePicPopupWindowForEdit.SHARE_FLAG);
		}
	}

	@Test
	public void aGivenFileIsCopiedInsteadOfWritingANewOne() throws Exception {
		File given = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.csv");
		// A real three-byte file that each export must copy unchanged, under the same name, into
		// its own folder.
		Files.write(given.toPath(), "a,b".getBytes("UTF-8"));
		int[] buttons = { R.id.open_albums_btn_exprot, R.id.open_albums_btn_pdf };
		String[] dirs = { IMitConstant.AppExportData, IMitConstant.AppExportPdf };
		for (int i = 0; i < 2; i++) {
			Activity a = open(-1, true);
			SharePicPopupWindowForEdit.dataPathStrings = new ArrayList<Uri>(Arrays.asList(Uri.fromFile(given)));
			a.findViewById(buttons[i]).performClick();
			// Export CSV copies into the data folder and Export PDF into the PDF folder; both keep
			// the name rec.csv and report it in the toast.
			assertEquals("2131361939\n" + dirs[i] + "rec.csv", lastToast());
			assertEquals("a,b", read(dirs[i] + "rec.csv"));
		}
		// a given file that is gone: nothing is written in its place
		Activity a = open(-1, true);
		// A URI pointing at a file that does not exist must make the export fail with the
		// save-failed toast.
		SharePicPopupWindowForEdit.dataPathStrings = new ArrayList<Uri>(Arrays.asList(Uri.parse("file:///gone/x.csv")));
		a.findViewById(R.id.open_albums_btn_exprot).performClick();
		assertEquals(str(R.string.share_info_save_failed), lastToast());
	}

	@Test
	public void nothingToShareGivesEachButtonsToast() {
		// Each pair is a button and the toast it must give in normal mode when neither a picture
		// nor rows are given.
		int[][] normal = { { R.id.open_email_btn_photo, R.string.share_not_share_file },
				{ R.id.open_tencent_btn_photo, R.string.share_not_email },
				{ R.id.open_albums_btn_photo, R.string.share_not_share_file },
				{ R.id.open_albums_btn_exprot, R.string.share_not_share_data },
				{ R.id.open_albums_btn_pdf, R.string.share_not_share_data } };
		for (int[] button : normal) {
			Activity a = open(-1, false);
			a.findViewById(button[0]).performClick();
			assertEquals(str(button[1]), lastToast());
			// None of these buttons may start an activity.
			assertEquals(null, shadowOf(a).getNextStartedActivity());
		}
		Activity a = open(0, false);
		a.findViewById(R.id.open_more_btn_share).performClick();
		assertEquals(str(R.string.share_not_email), lastToast());
		// the library's picture mail: with no picture and no files only the toast
		AsyncUtil.getInstance().initAsync(a);
		// Called with neither a picture nor files, the library must only show the no-file toast.
		AsyncUtil.getInstance().sendPhotoToEmail(null, "x", null, null);
		assertEquals(str(R.string.share_not_share_file), lastToast());
		// no picture but files: the picture's save fails with its toast, no crash
		a = open(-1, false);
		SharePicPopupWindowForEdit.dataPathStrings = kept(Uri.parse("file:///given/rec.csv"));
		a.findViewById(R.id.open_email_btn_photo).performClick();
		// With files but no picture, saving the picture fails with this literal text and no crash
		// follows.
		assertEquals("image save error!", lastToast());
		// Clearing the toasts ensures the next check reads only the direct library call's toast.
		ShadowToast.reset();
		AsyncUtil.getInstance().sendPhotoToEmail(null, "x", kept(Uri.parse("file:///given/rec.csv")), null);
		assertEquals("image save error!", lastToast());
	}

	@Test
	public void libraryWritersAndMail() throws Exception {
		// CSVutils: a BOM, the quoted header from the map's values, one quoted row per bean
		MeasureData m1 = new MeasureData();
		m1.setData_Name("Data1");
		m1.setResult("0.5");
		MeasureData m2 = new MeasureData();
		m2.setData_Name("Data2");
		m2.setResult("7");
		MeasureData m3 = new MeasureData();
		m3.setData_Name("Board \"A\"");
		LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
		// Map keys are bean field names and values are header labels; the LinkedHashMap keeps the
		// columns in insertion order.
		columns.put("data_Name", "Name");
		columns.put("result", "Result");
		String dir = IMitConstant.AppOutFiliePath + "beans/";
		CSVutils writer = new CSVutils(RuntimeEnvironment.getApplication());
		File csv = writer.createCSVFile(Arrays.asList(m1, m2, m3), columns, dir, "list");
		assertEquals(dir + "list.csv", csv.getPath());
		// Expected output is a byte-order mark, the header, then one row per bean, with no newline
		// after the last row. Inner quotes are doubled, and the third bean's unset result becomes
		// an empty quoted field.
		assertEquals("\uFEFF\"Name\",\"Result\"\n\"Data1\",\"0.5\"\n\"Data2\",\"7\"\n\"Board \"\"A\"\"\",\"\"", read(csv.getPath()));

		// a folder that cannot be made: StaticClass and the PDF give "", CSVutils null
		String bad = csv.getPath() + "/sub/";
		// The path nests a folder under the CSV file just written, so the folder cannot be
		// created.
		assertEquals("", StaticClass.MultimeterToCSV(rows(new String[] { "x" }), bad));
		assertEquals(null, writer.createCSVFile(Arrays.asList(m1), columns, bad, "list"));
		List<String[]> one = rows(new String[] { "1", "2", "3", "4", "5", "6", "7" });
		// The same seven-column list serves as all four PDF tables; with the unusable folder the
		// method must return an empty string.
		assertEquals("", AsyncUtil.getInstance().exportPdfDocument(one, one, one, one, bad));

		// AsyncUtil.sendPhotoToEmail: the picture saved as JPEG and sent as one stream
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AsyncUtil.getInstance().initAsync(a);
		AsyncUtil.getInstance().sendPhotoToEmail(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "x", null, null);
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("image/jpeg", mail.getType());
		String jpg = ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
		// The library saves the picture under a fixed name in the temp folder of the app's output
		// path.
		assertEquals(IMitConstant.AppOutFiliePath + "temp/from_MeterboxiMit.jpg", jpg);
		// D8 as the second byte confirms the start-of-image marker of a JPEG.
		assertEquals((byte) 0xD8, Files.readAllBytes(new File(jpg).toPath())[1]);
	}
}
