/*
 * Lists the saved records in the right menu. The inner adapter holds no list of its own and reads
 * the fragment's records field. So onResume refreshes the rows by replacing that field and calling
 * notifyDataSetChanged, and a tap passes the chosen record on through Intent extras.
 */
package com.velrotro.imit.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.imit.activity.main.RecordHistoryActivity;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.manager.RecordDataDaoManager;
import com.velrotro.imitble.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The right menu of the main screen: the saved records, reloaded each time it resumes. A tap
 * opens the record's readings in RecordHistoryActivity.
 */
public class RightFragment extends Fragment {

	/**
	 * Starts empty so the adapter can count rows before the first onResume loads them.
	 */
	private List<RecordData> records = new ArrayList<RecordData>();
	private HistoryAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_layout, container, false);
		ListView listView = (ListView) view.findViewById(R.id.history_listview);
		// The empty view shows in place of the list while records has no entries.
		listView.setEmptyView(view.findViewById(R.id.history_empty));
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Looked up by position in the current records list, which matches the shown rows
				// because the adapter reads the same field.
				RecordData record = records.get(position);
				Intent intent = new Intent(getActivity(), RecordHistoryActivity.class);
				// The id, the name and the serialized record all go along; the last extra relies
				// on RecordData being Serializable.
				intent.putExtra("record_Id", record.getId());
				intent.putExtra("name", record.getRecordName());
				intent.putExtra("record_object", record);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh list replaces the old one on every resume, so records saved elsewhere appear
		// when the user returns to this screen.
		records = RecordDataDaoManager.getInstance().getRecordDatas();
		adapter.notifyDataSetChanged();
	}

	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the database _id, unlike MeasureAdapter, whose ids are positions.
			return records.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused without a holder, so the three TextViews are looked up again on
			// every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.history_item, parent, false);
			}
			RecordData record = records.get(position);
			((TextView) convertView.findViewById(R.id.history_item_name)).setText(record.getRecordName());
			((TextView) convertView.findViewById(R.id.history_item_time)).setText(record.getDate() + " " + record.getStartTime());
			((TextView) convertView.findViewById(R.id.history_item_samples)).setText(getString(R.string.record_samples, record.getSamples() + ""));
			return convertView;
		}
	}
}
