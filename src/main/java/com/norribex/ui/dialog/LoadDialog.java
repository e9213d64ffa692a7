package com.norribex.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.velrotro.imitble.R;

/**
 * The small "loading" box (a spinner and a line of text) shown while an export runs.
 */
public class LoadDialog extends Dialog {

	public LoadDialog(Context context) {
		super(context, R.style.Dialog_style);
		setContentView(R.layout.load_dialog);
	}
}
