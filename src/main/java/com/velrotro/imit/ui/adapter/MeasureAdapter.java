/*
 * Binds MeasureData rows into measure_item views for a ListView, inflating each view once and then
 * reusing it through a ViewHolder kept in the view's tag.
 */
package com.velrotro.imit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imitble.R;

import java.util.List;

/**
 * Rows of recorded readings: number, name, function, parameters, result and time. It shows the
 * list it was given, so callers add to that list and call notifyDataSetChanged.
 */
public class MeasureAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MeasureData> list;

	public MeasureAdapter(Context context, List<MeasureData> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id changes whenever rows are inserted or removed before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no view to recycle: inflate with the parent but
		// attachToRoot false so the ListView adds it itself, and look up the six TextViews once.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.measure_item, parent, false);
			holder = new ViewHolder();
			holder.number = (TextView) convertView.findViewById(R.id.measure_item_number);
			holder.name = (TextView) convertView.findViewById(R.id.measure_item_name);
			holder.function = (TextView) convertView.findViewById(R.id.measure_item_function);
			holder.parameters = (TextView) convertView.findViewById(R.id.measure_item_parameters);
			holder.result = (TextView) convertView.findViewById(R.id.measure_item_result);
			holder.time = (TextView) convertView.findViewById(R.id.measure_item_time);
			convertView.setTag(holder);
		} else {
			// A recycled view carries its holder in the tag, which avoids findViewById on each
			// bind.
			holder = (ViewHolder) convertView.getTag();
		}
		MeasureData data = list.get(position);
		// The number is 1-based and positional, e.g. the third row shows 3, whatever the reading's
		// name or id.
		holder.number.setText((position + 1) + "");
		holder.name.setText(data.getData_Name());
		holder.function.setText(data.getFunction());
		holder.parameters.setText(data.getParameters());
		holder.result.setText(data.getResult());
		holder.time.setText(data.getDateTime());
		return convertView;
	}

	static class ViewHolder {
		TextView number, name, function, parameters, result, time;
	}
}
