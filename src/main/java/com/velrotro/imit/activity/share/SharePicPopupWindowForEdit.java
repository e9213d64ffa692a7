/*
 * Shows a translucent share panel whose visible buttons depend on the static SHARE_FLAG, then
 * sends, saves or exports data that other code places in the static fields before starting it.
 * Clicks go through onClick to shareNormal (flag -1 or any unlisted value) or sharePro (0, 1, 2),
 * which call the email, album, CSV and PDF helpers below. sharecompleted resets SHARE_FLAG to -1,
 * finishes the activity, recycles the bitmap and clears the Uri and CSV lists, so callers must
 * fill the fields again before each showing. New PDFs are built in the inner PdfTask behind a
 * progress dialog, and its onPostExecute runs the cleanup once the export ends.
 */
package com.velrotro.imit.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrotro.imit.data.content.IMitConstant;
import com.norribex.util.AsyncUtil;
import com.velrotro.imit.ui.view.CustomProgressDialog;
import com.velrotro.imit.util.StaticClass;
import com.velrotro.imitble.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs as an Activity so it can inflate the panel, show toasts and start chooser intents; it
 * serves as the click listener for its own buttons.
 */
public class SharePicPopupWindowForEdit extends Activity implements
		View.OnClickListener {

	/**
	 * All ten buttons get this activity as listener in onCreate; which ones stay visible, and
	 * which labels they carry, is decided there by SHARE_FLAG.
	 */
	private Button facebookButton, tweetButton, tencentButton, sinaButton,
			emailButton, cancelButton, albumsButton, exprotButton,
			moreShareButton, pdfButton;

	private byte[] bigImg;
	private LinearLayout shareLayout;
	private CustomProgressDialog progressDialog = null;// 加载对话框
	/**
	 * Created once per activity instance; sharePro and shareNormal read its status to decide
	 * whether the cleanup waits for the background export.
	 */
	private PdfTask pdfTask = null;
	/**
	 * -1 selects the normal layout and routing; 0, 1 and 2 select pro layouts. sharecompleted puts
	 * it back to -1, so a caller must set it again before each showing that needs a pro mode.
	 */
	public static int SHARE_FLAG = -1; // 分享标志
	/**
	 * Treated as absent when null or recycled. It is recycled by sharecompleted and also by
	 * ToImageSDcard right after it is written, so it must be set again before the next share.
	 */
	public static Bitmap small_Img;

	public static String SHARE_BIG_IMG = "";
	public static String SHARE_SMALL_IMG = "";

	/**
	 * Sent as EXTRA_TEXT by the multi-file send methods.
	 */
	public static String mailContent;
	public static int size;
	/**
	 * File Uris of existing files to share. The export methods use the path of the first entry as
	 * their copy source; the send methods append newly written files. sharecompleted clears it but
	 * leaves the object in place.
	 */
	public static ArrayList<Uri> dataPathStrings;
	/** csv数据结构 **/
	public static List<String[]> csvDataList;

	/** pdf数据结构 **/
	public static List<String[]> pdfDataList_titles;
	/**
	 * These four lists go straight to exportPdfDocument; sharecompleted does not clear them.
	 */
	public static List<String[]> pdfDataList_userinfo;
	public static List<String[]> pdfDataList_columns;
	public static List<String[]> pdfDataList_measure;

	/**
	 * Builds the panel and shapes it for the current SHARE_FLAG; the flag must be set before the
	 * activity starts, because it is read only here and in onClick.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.share_alert_dialog);
		getIntent();
		pdfTask = new PdfTask(SharePicPopupWindowForEdit.this);
		facebookButton = (Button) findViewById(R.id.open_facebook_btn_photo);
		tweetButton = (Button) findViewById(R.id.open_tweet_btn_photo);
		sinaButton = (Button) findViewById(R.id.open_sina_btn_photo);
		tencentButton = (Button) findViewById(R.id.open_tencent_btn_photo);
		emailButton = (Button) findViewById(R.id.open_email_btn_photo);
		albumsButton = (Button) findViewById(R.id.open_albums_btn_photo);
		cancelButton = (Button) findViewById(R.id.open_cancel_share_btn_photo);
		exprotButton = (Button) findViewById(R.id.open_albums_btn_exprot);
		moreShareButton = (Button) findViewById(R.id.open_more_btn_share);
		pdfButton = (Button) findViewById(R.id.open_albums_btn_pdf);

		shareLayout = (LinearLayout) findViewById(R.id.pop_share_layout);
		// Drawable alpha runs from 0 to 255, so 180 makes the panel about 70% opaque and lets the
		// screen behind show through.
		shareLayout.getBackground().setAlpha(180);
		cancelButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		tweetButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		tencentButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		albumsButton.setOnClickListener(this);
		exprotButton.setOnClickListener(this);
		moreShareButton.setOnClickListener(this);
		pdfButton.setOnClickListener(this);

		// Worked through: -1 leaves tencent (relabelled as general share), email, albums, export,
		// PDF and cancel; 0 leaves email, more, PDF and cancel; 1 adds export to that; 2 leaves
		// email, export, PDF and cancel. An unlisted value leaves every button visible.
		switch (SHARE_FLAG) {
		case -1:
			moreShareButton.setVisibility(View.GONE);
			facebookButton.setVisibility(View.GONE);
			tweetButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			tencentButton.setText(R.string.share_text_share_des);

			break;

		case 0:
			facebookButton.setVisibility(View.GONE);
			tweetButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			tencentButton.setVisibility(View.GONE);
			emailButton.setText(R.string.open_email);
			albumsButton.setVisibility(View.GONE);
			exprotButton.setVisibility(View.GONE);
			moreShareButton.setText(R.string.share_more_share);
			cancelButton.setText(R.string.user_dialog_cancel);
			break;

		case 1:
			facebookButton.setVisibility(View.GONE);
			tweetButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			tencentButton.setVisibility(View.GONE);
			albumsButton.setVisibility(View.GONE);
			emailButton.setText(R.string.open_email);
			exprotButton.setText(R.string.share_export_location);
			moreShareButton.setText(R.string.share_more_share);
			cancelButton.setText(R.string.user_dialog_cancel);

			break;

		case 2:
			facebookButton.setVisibility(View.GONE);
			tweetButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			tencentButton.setVisibility(View.GONE);
			albumsButton.setVisibility(View.GONE);
			moreShareButton.setVisibility(View.GONE);
			emailButton.setText(R.string.open_email);
			albumsButton.setText(R.string.open_albums);
			exprotButton.setText(R.string.share_text_export);
			moreShareButton.setText(R.string.share_more_share);
			cancelButton.setText(R.string.user_dialog_cancel);

			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Maps the flag to a handler so that the same button id can do different things per mode,
		// e.g. the email button sends one photo in normal mode but several files in pro mode.
		switch (SHARE_FLAG) {
		case -1:
			shareNormal(v);
			break;

		case 0:
			sharePro(v);
			break;

		case 1:
			sharePro(v);
			break;

		case 2:
			sharePro(v);
			break;

		default:
			shareNormal(v);
			break;
		}
	}

	/**
	 * In pro mode the email button uses sort 0 so the chooser targets mail clients, while the
	 * more-share button uses sort 1 for any receiver.
	 */
	private void sharePro(View v) {
		switch (v.getId()) {
		case R.id.open_email_btn_photo:
			sendSomeFilesToEmailOrOtherShare(v, 0);
			break;

		case R.id.open_albums_btn_photo:
			saveToPhotoBox(v);
			break;

		case R.id.open_albums_btn_exprot:
			exportToCSV();
			break;

		case R.id.open_albums_btn_pdf:
			exportToPDF();
			Log.w("PDF", "PDF=============PRO");
			break;

		case R.id.open_more_btn_share:
			sendCsvFileToOtherShare(v, 1);
			break;

		default:
			break;
		}
		// Runs after every click in pro mode, including ids that match no case. Any click
		// therefore closes the window and drops the static data, except a PDF export running in
		// the background: its onPostExecute does that when it is done.
		if (pdfTask.getStatus() != AsyncTask.Status.RUNNING) {
			sharecompleted();
		}
	}

	/**
	 * 分享csv文件
	 * 
	 * @param v
	 */
	private void sendCsvFileToOtherShare(View v, int shareSort) {
		// The panel has something to send only if at least one of the bitmap, the Uri list or the
		// CSV rows is present; otherwise it warns and returns without starting a chooser.
		if ((small_Img == null || small_Img.isRecycled())
				&& (dataPathStrings == null || dataPathStrings.isEmpty())
				&& (csvDataList == null || csvDataList.isEmpty())) {

			Toast toast = Toast.makeText(this, R.string.share_not_email,
					Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			if (dataPathStrings == null || dataPathStrings.isEmpty()) {
				dataPathStrings = new ArrayList<Uri>();
			}
			if (dataPathStrings == null || dataPathStrings.isEmpty()) {
				dataPathStrings = new ArrayList<Uri>();
			}

			// A fresh CSV is written into the temp folder under AppOutFiliePath; its Uri is added
			// only when the writer returned a non-empty path.
			if (csvDataList != null && !csvDataList.isEmpty()) {
				String path = StaticClass.MultimeterToCSV(csvDataList,
						IMitConstant.AppOutFiliePath + "iMit/temp/");
				if (!path.isEmpty()) {
					dataPathStrings.add(Uri.parse("file://" + path));
					
				}
				// The Uri list put under the same EXTRA_STREAM key below replaces this single Uri,
				// so the receiver gets the whole list.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
			}

			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_Title));
			intent.putExtra(Intent.EXTRA_TEXT, mailContent);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					dataPathStrings);
			intent.setType("csv/*");
			if (shareSort == 0) {
				intent.setType("message/rfc822");
			} else {
				intent.setType("*/*");
			}
			// If no activity can take the intent, the exception lands in the catch below and a
			// toast is shown instead.
			startActivity(Intent.createChooser(intent,
					"Meterbox iMit send email"));
		} catch (Exception e) {
			Toast.makeText(v.getContext(), R.string.share_not_email,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Normal-mode routing: the relabelled tencent button sends every available file to any image
	 * receiver, while the email button sends the single bitmap as a JPEG.
	 */
	private void shareNormal(View v) {
		// saveToPhotoBox, and a PDF export running in the background, call sharecompleted
		// themselves. This flag keeps it from running a second time here.
		boolean isSave = false;
		switch (v.getId()) {
		case R.id.open_tencent_btn_photo:
			sendSomeFilesToEmailOrOtherShare(v, 1);
			break;

		case R.id.open_email_btn_photo:
			sendPhotoToEmail(v);
			break;

		case R.id.open_albums_btn_photo:
			isSave = true;
			saveToPhotoBox(v);
			break;

		case R.id.open_albums_btn_exprot:
			exportToCSV();
			break;

		case R.id.open_albums_btn_pdf:
			exportToPDF();
			// The copy branch of exportToPDF and its toasts finish synchronously, so cleanup runs
			// here unless the task actually started.
			isSave = pdfTask.getStatus() == AsyncTask.Status.RUNNING;
			Log.w("PDF", "PDF=============Normal");
			break;

		default:
			break;
		}

		if (!isSave) {
			sharecompleted();
		}
	}

	/**
	 * 分享后处理
	 */
	private void sharecompleted() {
		// finish only requests that the activity close, so the statements below still run in this
		// call.
		SharePicPopupWindowForEdit.SHARE_FLAG = -1;
		SharePicPopupWindowForEdit.this.finish();

		// 回收内存
		if (SharePicPopupWindowForEdit.small_Img != null
				&& !SharePicPopupWindowForEdit.small_Img.isRecycled()) {
			SharePicPopupWindowForEdit.small_Img.recycle();
			// Only a hint to the VM, requested after the bitmap's pixel memory has been released.
			System.gc();
		}

		// 回收集合
		if (SharePicPopupWindowForEdit.dataPathStrings != null
				&& !SharePicPopupWindowForEdit.dataPathStrings.isEmpty()) {
			// Clearing keeps the same list object, so any other holder of this reference also sees
			// it empty.
			SharePicPopupWindowForEdit.dataPathStrings.clear();
		}
		if (SharePicPopupWindowForEdit.dataPathStrings != null
				&& !SharePicPopupWindowForEdit.dataPathStrings.isEmpty()) {
			SharePicPopupWindowForEdit.dataPathStrings.clear();
		}
		if (SharePicPopupWindowForEdit.csvDataList != null
				&& !SharePicPopupWindowForEdit.csvDataList.isEmpty()) {
			SharePicPopupWindowForEdit.csvDataList.clear();
		}

	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 * @return boolean
	 */
	public Boolean copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				// 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream outStream = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					outStream.write(buffer, 0, byteread);
				}
				inStream.close();
				outStream.close();
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 导出csv文件至导出数据目录
	 * 
	 */
	private void exportToCSV() {
		String path;
		// 如果有csv文件或数据则导出csv文件
		if (((dataPathStrings != null && dataPathStrings.size() > 0) || (csvDataList != null && !csvDataList
				.isEmpty()))) {
			// 如果导出csv文件的路径存在
			if (dataPathStrings != null && dataPathStrings.size() > 0
					&& dataPathStrings.get(0).getPath() != null
					&& dataPathStrings.get(0).getPath() != "") {
				// Takes the text after the last slash, e.g. a Uri path ending in temp/a.csv gives
				// a.csv. That name is appended directly to AppExportData, so the result lies
				// inside that folder only if the constant ends with a separator.
				final String filenameString = IMitConstant.AppExportData
						+ dataPathStrings
								.get(0)
								.getPath()
								.substring(
										dataPathStrings.get(0).getPath()
												.lastIndexOf("/") + 1);
				// The folder is created first because FileOutputStream in copyFile cannot create
				// missing parent folders and would make the copy fail.
				File destDir = new File(IMitConstant.AppExportData);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}

				if (copyFile(dataPathStrings.get(0).getPath(), filenameString)) {
					// On success the toast shows the target path on its second line.
					Toast.makeText(getBaseContext(),
							"2131361939\n" + filenameString, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getBaseContext(),
							R.string.share_info_save_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
			// 如果是生成新的csv文件
			else {
				if (csvDataList != null && !csvDataList.isEmpty()) {
					path = StaticClass.MultimeterToCSV(csvDataList,
							IMitConstant.AppExportData);
					if (!path.isEmpty()) {
						Toast.makeText(getBaseContext(),
								"2131361939\n" + path, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getBaseContext(),
								R.string.share_info_save_failed,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					path = StaticClass.MultimeterToCSV(csvDataList,
							IMitConstant.AppExportData);
					Toast.makeText(getBaseContext(),
							"2131361939\n" + path, Toast.LENGTH_SHORT).show();
				}
			}

		} else {
			Toast.makeText(getBaseContext(), R.string.share_not_share_data,
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * 导出PDF文件至导出目录
	 * 
	 */
	private void exportToPDF() {
		String path = "";
		// 如果有PDF文件或数据则导出PDF文件
		if (((dataPathStrings != null && dataPathStrings.size() > 0) || (csvDataList != null && !csvDataList
				.isEmpty()))) {
			// 如果导出PDF文件的路径存在
			if (dataPathStrings != null && dataPathStrings.size() > 0
					&& dataPathStrings.get(0).getPath() != null
					&& dataPathStrings.get(0).getPath() != "") {
				// Same file name extraction as in exportToCSV, appended to AppExportPdf.
				final String filenameString = IMitConstant.AppExportPdf
						+ dataPathStrings
								.get(0)
								.getPath()
								.substring(
										dataPathStrings.get(0).getPath()
												.lastIndexOf("/") + 1);
				File destDir = new File(IMitConstant.AppExportPdf);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}

				if (copyFile(dataPathStrings.get(0).getPath(), filenameString)) {
					Toast.makeText(getBaseContext(),
							"2131361939\n" + filenameString, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getBaseContext(),
							R.string.share_info_save_failed, Toast.LENGTH_SHORT)
							.show();
				}
				Log.w("PDF=========", "==" + filenameString);
			}
			// 如果是生成新的PDF文件
			else {
				// pdfTask is created once in onCreate, and an AsyncTask instance can execute only
				// once. The window stays behind its progress dialog, which cannot be cancelled,
				// until the export is done and then closes, so a second execute does not happen.
				if (csvDataList != null && !csvDataList.isEmpty()) {
					// 后台生成PDF文件
					pdfTask.execute();
				} else {
					path = StaticClass.MultimeterToCSV(csvDataList,
							IMitConstant.AppExportData);
					Toast.makeText(getBaseContext(),
							"2131361939\n" + path, Toast.LENGTH_SHORT).show();
				}
			}

		} else {
			Toast.makeText(getBaseContext(), R.string.share_not_share_data,
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * 保存图片至："/sdcard/DCIM/Camera"
	 */
	private void saveToPhotoBox(View v) {
		if (small_Img == null || small_Img.isRecycled()) {
			Toast toast = Toast.makeText(this, R.string.share_not_share_file,
					Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		boolean result = this.savePhotoProcess(v, small_Img,"abcd");
		if (result) {
			Toast.makeText(getBaseContext(), R.string.share_info_save_sucessed,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getBaseContext(), R.string.share_info_save_failed,
					Toast.LENGTH_SHORT).show();
		}
		sharecompleted();

	}

	/**
	 * Success means ToImageSDcard returned a real path: it returns "NoSDCard" when no card is
	 * present and "" after any exception.
	 */
	private boolean savePhotoProcess(View v, Bitmap bitmap, String remark) {
		boolean saved = false;
		if (bitmap != null) {
			try {
				String flag = this.ToImageSDcard(bitmap, Bitmap.CompressFormat.JPEG);
				saved = !flag.isEmpty() && !flag.equals("NoSDCard");
			} catch (Exception e) {
				saved = false;
			}
		}
		return saved;
	}

	/**
	 * 存储到SDCard
	 */
	public String ToImageSDcard(Bitmap bmp, Bitmap.CompressFormat format) {
		String flag = "";
		try {
			if (StaticClass.insSdcard()) {
				String dir = "/sdcard/DCIM/Camera" + File.separator;
				File destDir = new File(dir);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				// 命名规则：为日期 MMddyyyyHHmmss
				Date curDate = new Date(System.currentTimeMillis());
				SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyyHHmmss");
				String Daytime = formatter.format(curDate);
				String path = dir + Daytime;
				// Any format other than JPEG is given a .png extension, though the bytes are still
				// written in the requested format.
				if (format == Bitmap.CompressFormat.JPEG) {
					path += ".jpg";
				} else {
					path += ".png";
				}
				File file = new File(path);
				FileOutputStream output = new FileOutputStream(file);
				bmp.compress(format, 100, output);
				output.close();
				// The bitmap passed in is small_Img, so after this it counts as absent for every
				// later check, and the recycle in sharecompleted is skipped.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
					System.gc();
				}
				flag = path;
			} else {
				flag = "NoSDCard";
			}

		} catch (Exception e) {
			e.printStackTrace();
			flag = "";
		}
		return flag;

	}

	/**
	 * 发送图片给邮箱
	 */
	private void sendPhotoToEmail(View v) {
		if ((small_Img == null || small_Img.isRecycled())
				&& (dataPathStrings == null || dataPathStrings.isEmpty())) {

			Toast toast = Toast.makeText(this, R.string.share_not_share_file,
					Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		File file = saveShareImages(v);
		try {

			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, "Meterbox iMit");// 主题
			intent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + file.getPath()));

			intent.setType("image/jpeg");
			startActivity(Intent.createChooser(intent, "Choose Email Client"));
		} catch (Exception e) {
			Toast.makeText(v.getContext(), "system email error!",
					Toast.LENGTH_SHORT).show();
		}
		// 发送图片至邮箱后删除
		if (file.exists()) {
			// deleteOnExit removes the file only when the VM exits normally, so it stays readable
			// for the chosen app in the meantime.
			file.deleteOnExit();
		}
	}

	/**
	 * 分享至更多选择
	 * 
	 * @param v
	 */
	private void sendSomeFilesToEmailOrOtherShare(View v, int shareSort) {

		if ((small_Img == null || small_Img.isRecycled())
				&& (dataPathStrings == null || dataPathStrings.isEmpty())
				&& (csvDataList == null || csvDataList.isEmpty())) {
			Toast toast = Toast.makeText(this, R.string.share_not_email,
					Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);// 发送多个文件到邮箱处理
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_Title));// 主题
			// The list is replaced only when null or empty, so existing Uris are kept and new
			// files are appended after them.
			if (dataPathStrings == null || dataPathStrings.isEmpty()) {
				dataPathStrings = new ArrayList<Uri>();
			}
			// 分享图片
			if (small_Img != null && !small_Img.isRecycled()) {
				File file = saveShareImages(v);
				if (file.exists()) {
					dataPathStrings.add(Uri
							.parse("file://" + file.getPath()));
				}
			}
			// 分享csv文件
			if (csvDataList != null && !csvDataList.isEmpty()) {
				String path = StaticClass.MultimeterToCSV(csvDataList,
						IMitConstant.AppOutFiliePath + "iMit/temp/");
				if (!path.isEmpty()) {
					dataPathStrings.add(Uri.parse("file://" + path));
				}
			}
			intent.putExtra(Intent.EXTRA_TEXT, mailContent);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					dataPathStrings);
			intent.setType("image/*");
			if (shareSort == 0) {
				intent.setType("message/rfc822");
			}
			startActivity(Intent.createChooser(intent,
					"Meterbox iMit send email"));
		} catch (Exception e) {
			Toast.makeText(v.getContext(), R.string.share_not_email,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享至更多选择
	 */
	private void sendPDFToEmailOrOtherShare(int shareSort) {

		if ((small_Img == null || small_Img.isRecycled())
				&& (dataPathStrings == null || dataPathStrings.isEmpty())
				&& (csvDataList == null || csvDataList.isEmpty())) {
			Toast toast = Toast.makeText(this, R.string.share_not_email,
					Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);// 发送多个文件到邮箱处理
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_Title));// 主题
			if (dataPathStrings == null || dataPathStrings.isEmpty()) {
				dataPathStrings = new ArrayList<Uri>();
			}
			// 分享pdf文件
			if (csvDataList != null && !csvDataList.isEmpty()) {
				// The PDF is written into AppExportData from the four static row lists, but only
				// when csvDataList has rows, since that list is the gate.
				String path = AsyncUtil.getInstance().exportPdfDocument(
						pdfDataList_titles,
						pdfDataList_userinfo,
						pdfDataList_columns,
						pdfDataList_measure,
						IMitConstant.AppExportData);
				if (!path.isEmpty()) {
					dataPathStrings.add(Uri.parse("file://" + path));
				}
			}
			intent.putExtra(Intent.EXTRA_TEXT, mailContent);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					dataPathStrings);
			intent.setType("image/*");
			if (shareSort == 0) {
				intent.setType("message/rfc822");
			}
			startActivity(Intent.createChooser(intent,
					"Meterbox iMit send email"));
		} catch (Exception e) {
			Toast.makeText(this, R.string.share_not_email, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 分享至更多选择
	 * 
	 * @param v
	 */
	private void sendPDFToEmailOrOtherShare(View v, int shareSort) {
		if ((small_Img == null || small_Img.isRecycled())
				&& (dataPathStrings == null || dataPathStrings.isEmpty())
				&& (csvDataList == null || csvDataList.isEmpty())) {
			Toast toast = Toast.makeText(this, R.string.share_not_email,
					Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);// 发送多个文件到邮箱处理
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_Title));// 主题
			if (dataPathStrings == null || dataPathStrings.isEmpty()) {
				dataPathStrings = new ArrayList<Uri>();
			}
			// 分享图片
			if (small_Img != null && !small_Img.isRecycled()) {
				File file = saveShareImages(v);
				if (file.exists()) {
					dataPathStrings.add(Uri
							.parse("file://" + file.getPath()));
				}
			}
			// 分享pdf文件
			if (csvDataList != null && !csvDataList.isEmpty()) {
				String path = AsyncUtil.getInstance().exportPdfDocument(
						pdfDataList_titles,
						pdfDataList_userinfo,
						pdfDataList_columns,
						pdfDataList_measure,
						IMitConstant.AppExportData);
				if (!path.isEmpty()) {
					dataPathStrings.add(Uri.parse("file://" + path));
				}
			}
			intent.putExtra(Intent.EXTRA_TEXT, mailContent);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					dataPathStrings);
			intent.setType("image/*");
			if (shareSort == 0) {
				intent.setType("message/rfc822");
			}
			startActivity(Intent.createChooser(intent,
					"Meterbox iMit send email"));
		} catch (Exception e) {
			Toast.makeText(this, R.string.share_not_email, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Each call writes to the same fixed name, overwriting the previous image. The File is
	 * returned even when nothing was written (storage not mounted or an exception), so callers
	 * that care check exists().
	 */
	private File saveShareImages(View v) {
		String filepath = IMitConstant.AppOutFiliePath + "temp/";
		File destDir = new File(filepath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File file = new File(filepath, "from_MeterboxiMit.jpg");
		try {
			// Writing is attempted only when external storage is mounted; otherwise the file is
			// not touched.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bufferStream = new BufferedOutputStream(
						fos);
				small_Img.compress(Bitmap.CompressFormat.JPEG, 100,
						bufferStream);
				bufferStream.flush();
				bufferStream.close();
			}

		} catch (Exception e) {
			Toast.makeText(v.getContext(), "image save error!",
					Toast.LENGTH_SHORT).show();
		}
		return file;
	}

	/**
	 * Opens and at once closes a stream on a fixed name in AppExportData, which leaves an empty
	 * file or truncates an existing one; no CSV content is written.
	 */
	private File saveShareCsv(View v) {
		String filepath = IMitConstant.AppExportData;
		File destDir = new File(filepath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File file = new File(filepath, "from_MeterboxiMit.csv");
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bufferStream = new BufferedOutputStream(
						fos);
				bufferStream.flush();
				bufferStream.close();
			}

		} catch (IOException e) {
			Toast.makeText(v.getContext(), "csv save error!",
					Toast.LENGTH_SHORT).show();
		}
		return file;
	}

	/**
	 * The dialog is built once and reused; it cannot be cancelled, so the back key does not
	 * dismiss it while a PDF is being built.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(SharePicPopupWindowForEdit.this);
			progressDialog.setMessage("Sharing...");
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	/**
	 * Setting the field to null makes the next start build a new dialog instead of showing a
	 * dismissed one.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Dismissing here keeps the dialog from outliving its window. Cancelling the task means
	 * onCancelled runs in place of onPostExecute, so its toast and cleanup are skipped.
	 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		if (pdfTask != null && !pdfTask.isCancelled()) {
			pdfTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
	 * messages run on the UI thread. What 10 runs exportToPDF and what 11 sends a new PDF to mail
	 * clients.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				exportToPDF();
				break;
			case 11:
				sendPDFToEmailOrOtherShare(0);
				break;
			default:
				break;
			}
		}
	};

	/***
	 * AsyncTask
	 */
	class PdfTask extends AsyncTask<String, Integer, String> {
		private SharePicPopupWindowForEdit mainFrame = null;

		public PdfTask(SharePicPopupWindowForEdit mainFrame) {
			this.mainFrame = mainFrame;
		}

		@Override
		protected void onPreExecute() {
			Log.e("SHARE_PATH", "000======>" + "SHARE_PATH");
			startProgressDialog();
		}

		/**
		 * Any exception returns "", as exportPdfDocument does for the errors it catches itself, so
		 * the failure toast is shown.
		 */
		@Override
		protected String doInBackground(String... params) {
			String path = "";
			try {
				path = AsyncUtil.getInstance().exportPdfDocument(pdfDataList_titles,
						pdfDataList_userinfo, pdfDataList_columns,
						pdfDataList_measure, IMitConstant.AppExportData);
				
				Log.e("SHARE_PATH", "111======>" + "SHARE_PATH" + path);
			} catch (Exception e) {
				return "";
			} finally {
				Log.e("SHARE_PATH", "111======>" + "SHARE_PATH==" + path);
			}
			return path;
		}

		@Override
		protected void onPostExecute(String params) {
			stopProgressDialog();
			// The else branch is reached when the export failed ("").
			if (params != null && !params.isEmpty())
			{
				Toast.makeText(getBaseContext(),
						"2131361939\n" + params, Toast.LENGTH_SHORT)
						.show();
				Log.e("SHARE_PATH", "222======>" + "SHARE_PATH" + params);
			} 
			else 
			{
				Toast.makeText(getBaseContext(), R.string.share_not_share_data,
						Toast.LENGTH_SHORT).show();
			}
			sharecompleted();
		}
	}
}
