package com.velrotro.imit.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.velrotro.imitble.R;

/**
 * A spinner with a message line, shown while the share window builds a PDF.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.Dialog_style);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	public void setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
	}
}
