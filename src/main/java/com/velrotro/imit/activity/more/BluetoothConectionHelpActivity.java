package com.velrotro.imit.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velrotro.imitble.R;

/**
 * Help text on linking the meter to the phone, with a back button.
 */
public class BluetoothConectionHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_help_layout);
		findViewById(R.id.help_back_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
