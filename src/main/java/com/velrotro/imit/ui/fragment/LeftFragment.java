package com.velrotro.imit.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velrotro.bluetooth.activity.BluetoothActivity;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imitble.R;

/**
 * The left menu of the main screen: spoken readings on/off, keep the screen on, and the entry to
 * the Bluetooth device screen.
 */
public class LeftFragment extends Fragment {

	private CheckBox voiceBox;
	private CheckBox screenBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_menu, container, false);
		voiceBox = (CheckBox) view.findViewById(R.id.left_menu_voice_cb);
		screenBox = (CheckBox) view.findViewById(R.id.left_menu_screen_cb);
		voiceBox.setChecked(IMitConstant.isVoice);
		screenBox.setChecked(!IMitConstant.isLock);
		voiceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				IMitConstant.isVoice = isChecked;
			}
		});
		screenBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isLock false keeps the screen on; the main screen applies it on resume
				IMitConstant.isLock = !isChecked;
			}
		});
		view.findViewById(R.id.left_menu_bluetooth_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BluetoothActivity.class));
			}
		});
		return view;
	}
}
