/*
 * Lists the measurements stored for one record and lets the user share or export them. onCreate
 * takes the record id, display name and record object from the launching intent's extras and loads
 * that record's measurements into the list. It also registers callbacks on the shared async helper
 * that toggle a loading dialog and toast the saved file path. The share button opens an action
 * sheet whose three choices rebuild the export rows on each tap: measurements are re-read by id,
 * while the record fields come from the object passed in.
 */
package com.velrotro.imit.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.norribex.ui.dialog.ActionSheetDialog;
import com.norribex.ui.dialog.LoadDialog;
import com.norribex.util.AsyncUtil;
import com.velrotro.base.BaseActivity;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.ui.adapter.MeasureAdapter;
import com.velrotro.imitble.R;

import java.util.ArrayList;
import java.util.List;

public class RecordHistoryActivity extends BaseActivity {

	private ListView listView;
	private List<MeasureData> list;
	private MeasureAdapter adapter;
	private int id = 0;
	private String name = "";
	private MeasureDataDaoManager manager;
	private Intent intent;
	private RecordData data;
	private LoadDialog loadDialog;
	private AsyncUtil asyncUtil;

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	/**
	 * Depends on extras under record_Id, name and record_object; getExtras returns null when the
	 * intent carries none.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCenterView(R.layout.measuredata_layout);
		manager = MeasureDataDaoManager.getInstance();
		listView = (ListView) findViewById(R.id.measure_content);
		intent = this.getIntent();
		Bundle bd = this.intent.getExtras();
		id = bd.getInt("record_Id");
		name = bd.getString("name");
		data = (RecordData) bd.getSerializable("record_object");
		list = manager.getMeasureDatas(id);
		setLeftButton(R.drawable.button_back2_selector, 0, new MyListener());
		setRightButton(R.drawable.button_share_selector, 0, new ShareListener());
		setTopText(name);
		setLogoVisable(View.INVISIBLE);
		adapter = new MeasureAdapter(RecordHistoryActivity.this, list);
		listView.setAdapter(adapter);
		loadDialog = new LoadDialog(RecordHistoryActivity.this);
		initAsync();
	}

	/**
	 * Registers this activity with the helper and sets its CSV and PDF callbacks. Both show a
	 * string resource, a line break and then the saved path, and both show the loading dialog on
	 * Pre and dismiss it on Post.
	 */
	private void initAsync() {
		asyncUtil = AsyncUtil.getInstance();
		asyncUtil.initAsync(this);
		asyncUtil.setOnCsvCallBack(new AsyncUtil.OnCsvCallBack() {
			/**
			 * 异步执行的时候CSV文件路径值
			 */
			@Override
			public void returnCsv(String path) {
				// 保存路径提示文字资源
				Toast.makeText(
						RecordHistoryActivity.this.getApplicationContext(),
						RecordHistoryActivity.this.getString(2131361939) + "\n" + path, Toast.LENGTH_LONG)
						.show();
			}

			/**
			 * 异步执行的时候CSV的状态
			 */
			@Override
			public void returnCsvState(AsyncUtil.AsyncState state) {
				// States other than Pre and Post leave the dialog as it is.
				switch (state) {
				case Pre:
					loadDialog.show();
					break;
				case Post:
					loadDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		asyncUtil.setOnPdfCallBack(new AsyncUtil.OnPdfCallBack() {

			/**
			 * 异步执行的时候PDF文件路径值
			 */
			@Override
			public void returnPdf(String path) {
				// 保存路径提示文字资源
				Toast.makeText(
						RecordHistoryActivity.this.getApplicationContext(),
						RecordHistoryActivity.this.getString(2131361939) + "\n" + path, Toast.LENGTH_LONG)
						.show();
			}

			/**
			 * 异步执行的时候PDF的状态
			 */
			@Override
			public void returnPdfState(AsyncUtil.AsyncState state) {
				switch (state) {
				case Pre:
					loadDialog.show();
					break;
				case Post:
					loadDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Header labels for the PDF tables: titles names the seven record fields in the order
	 * shareUserToPdf fills them, and columns names the six cells of each measurement row.
	 */
	String[] titles = { "Name", "Company", "Address", "Operator", "Date",
			"Serial Number", "Samples" };
	String[] columns = { "NO.", "Name", "Function", "Parameters", "Result",
			"Time" };

	/**
	 * @Title: shareToPdf
	 * @Description: 把固定的字符串内容包装成列表
	 * @return List<String[]> 只含传入内容的列表
	 */
	private List<String[]> shareToPdf(String[] content) {
		// Wraps a single array as a one-row table; for example, titles becomes a list holding just
		// that seven-label row.
		List<String[]> list = new ArrayList<String[]>();
		list.add(content);
		return list;
	}

	/**
	 * Builds the one-row record table in titles order. The date cell joins date and start time
	 * with a space, and the sample count becomes text by concatenation.
	 */
	private List<String[]> shareUserToPdf(int id, RecordData recordData) {
		List<String[]> list = new ArrayList<String[]>();
		String[] recordStr = { recordData.getRecordName(),
				recordData.getCompany(), recordData.getAddress(),
				recordData.getOperator(),
				recordData.getDate() + " " + recordData.getStartTime(),
				recordData.getSerial(), recordData.getSamples() + "" };
		list.add(recordStr);
		return list;
	}

	/**
	 * Reads the record's measurements again and numbers them from 1, so the third stored
	 * measurement gets NO. 3; an empty result gives an empty table.
	 */
	private List<String[]> shareMeasureToPdf(int id, RecordData recordData) {
		List<String[]> list = new ArrayList<String[]>();
		MeasureDataDaoManager manager = MeasureDataDaoManager.getInstance();
		List<MeasureData> measureDatas = manager.getMeasureDatas(id);

		for (int i = 0; i < measureDatas.size(); i++) {
			int number = i + 1;
			MeasureData measure = measureDatas.get(i);
			String[] strarr = new String[6];
			strarr[0] = number + "";
			strarr[1] = measure.getData_Name();
			strarr[2] = measure.getFunction();
			strarr[3] = measure.getParameters();
			strarr[4] = measure.getResult();
			strarr[5] = measure.getDateTime();
			list.add(strarr);
		}
		return list;
	}

	/**
	 * @Title: shareToCSV
	 * @Description: 获取到分享的文件的内容数据
	 * @return List<String[]> 包含固定头和动态数据
	 */
	private List<String[]> shareToCSV(int id, RecordData recordData) {
		// Assembles rows in file order: the title row, the record row, the column row, then one
		// row per measurement, so two measurements give five rows. The title and column rows are
		// each a single cell of tab-separated labels, while the data rows have separate cells.
		List<String[]> list = new ArrayList<String[]>();
		MeasureDataDaoManager manager = MeasureDataDaoManager.getInstance();
		List<MeasureData> measureDatas = manager.getMeasureDatas(id);
		String[] recordStr = { recordData.getRecordName(),
				recordData.getCompany(), recordData.getAddress(),
				recordData.getOperator(), recordData.getDate() + " " + recordData.getStartTime(),
				recordData.getSerial(), recordData.getSamples() + "" };

		list.add(title);
		list.add(recordStr);
		list.add(column);
		for (int i = 0; i < measureDatas.size(); i++) {
			int number = i + 1;
			MeasureData measure = measureDatas.get(i);
			String[] strarr = new String[7];
			strarr[0] = number + "";
			strarr[1] = measure.getData_Name();
			strarr[2] = measure.getFunction();
			strarr[3] = measure.getParameters();
			strarr[4] = measure.getResult();
			strarr[5] = measure.getDateTime();
			// Measurement rows here carry a seventh cell holding one space, one cell more than the
			// PDF measurement rows.
			strarr[6] = " ";
			list.add(strarr);
		}
		return list;
	}

	/**
	 * Each is a one-element array whose single string holds the labels separated by tabs, with a
	 * trailing tab.
	 */
	String[] title = { "Name\tCompany\tAddress\tOperator\tDate\tSerial_Number\tSamples\t" };
	String[] column = { "NO.\tName\tFunction\tParameters\tResult\tTime\t" };

	/**
	 * Back button handler: finishes the activity without setting a result.
	 */
	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			RecordHistoryActivity.this.finish();
		}
	}

	/**
	 * Opens a cancellable action sheet with email, CSV and PDF entries; each entry builds its rows
	 * when tapped, so the measurements are those stored at that moment.
	 */
	class ShareListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			ActionSheetDialog actionSheetDialog = new ActionSheetDialog(
					RecordHistoryActivity.this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem(
							getString(R.string.exportToEmail),
							ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								// Passes the record name and the CSV rows to the helper's share
								// method, with null for the other two arguments.
								@Override
								public void onClick(int which) {
									/**
									 * 发送邮件
									 */
									asyncUtil
											.sendSomeFilesToEmailOrOtherShare(
													null,
													name,
													null,
													RecordHistoryActivity.this
															.shareToCSV(id,
																	data));
								}
							})
					.addSheetItem(
							getString(R.string.share_text_export),
							ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// 执行导出csv
									asyncUtil.exportToCSV(null, shareToCSV(id,
											data));
								}
							})
					.addSheetItem(getString(R.string.share_pdf_export),
							ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
								// The PDF export receives the full CSV rows followed by four
								// tables in order: record header, record row, column header and
								// measurement rows.
								@Override
								public void onClick(int which) {
									/**
									 * 执行导出pdf
									 */
									asyncUtil.exportToPDF(null,
											shareToCSV(id, data),
											shareToPdf(titles),
											shareUserToPdf(id, data),
											shareToPdf(columns),
											shareMeasureToPdf(id, data));
								}
							});

			actionSheetDialog.show();
		}
	}
}
