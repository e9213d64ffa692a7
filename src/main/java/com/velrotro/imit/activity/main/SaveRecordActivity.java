/*
 * Reads start_time, size and measure_size from the launching intent, so the screen expects all
 * three extras. On save, it requires a non-blank record name, builds a RecordData from the form
 * and inserts it. It then uses the returned id to store the static measureDatasList under that
 * record, and closes the screen.
 */
package com.velrotro.imit.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotro.base.BaseActivity;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;
import com.velrotro.imitble.R;

/**
 * The save screen of a recording: shows its start time and number of samples, asks for the
 * record's name, company, address, operator and serial number, and stores the record with the
 * readings of MeterMainActivity.measureDatasList under it.
 */
public class SaveRecordActivity extends BaseActivity {

	private EditText nameEt, companyEt, addressEt, operatorEt, serialEt;
	private String startTime;
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCenterView(R.layout.save_record_layout);
		Bundle bd = getIntent().getExtras();
		startTime = bd.getString("start_time");
		// size is the int saved as the record's sample count; the count shown on screen comes from
		// the separate string extra measure_size.
		size = bd.getInt("size");
		setLeftButton(R.drawable.button_back2_selector, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTopText(getString(R.string.save_record_title));
		setLogoVisable(View.INVISIBLE);
		((TextView) findViewById(R.id.save_start_time)).setText(getString(R.string.save_record_start, startTime));
		((TextView) findViewById(R.id.save_samples)).setText(getString(R.string.record_samples, bd.getString("measure_size")));
		nameEt = (EditText) findViewById(R.id.save_record_name);
		companyEt = (EditText) findViewById(R.id.save_company);
		addressEt = (EditText) findViewById(R.id.save_address);
		operatorEt = (EditText) findViewById(R.id.save_operator);
		serialEt = (EditText) findViewById(R.id.save_serial);
		((Button) findViewById(R.id.save_record_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Only the name is trimmed and checked; the other fields are saved exactly as typed, even
		// when empty.
		String name = nameEt.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.record_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		RecordData record = new RecordData();
		record.setRecordName(name);
		record.setCompany(companyEt.getText().toString());
		record.setAddress(addressEt.getText().toString());
		record.setOperator(operatorEt.getText().toString());
		record.setSerial(serialEt.getText().toString());
		// start_time is "date time": the date goes to date, the rest to startTime.
		int space = startTime.indexOf(' ');
		// For a value "d t", space is 1, so the date gets "d" and the start time "t". With no
		// space, space is -1, so the date becomes "" and the start time the whole string.
		record.setDate(startTime.substring(0, space + 1).trim());
		record.setStartTime(startTime.substring(space + 1));
		record.setSamples(size);
		// insert returns the new record's id, which ties the readings to that record.
		int id = RecordDataDaoManager.getInstance().insert(record);
		// Saves MeterMainActivity's static list as it stands at this moment.
		MeasureDataDaoManager.getInstance().save(id, MeterMainActivity.measureDatasList);
		finish();
	}
}
