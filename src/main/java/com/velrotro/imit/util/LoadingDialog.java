package com.velrotro.imit.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.velrotro.imitble.R;

/**
 * A small dialog with a spinner and a message, shown while the app works in the background.
 */
public class LoadingDialog {

	private Dialog dialog;

	public void show(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
			DialogInterface.OnCancelListener listener) {
		dialog = new Dialog(context, R.style.Dialog_style);
		dialog.setContentView(R.layout.loading_dialog);
		((TextView) dialog.findViewById(R.id.loading_dialog_tv)).setText(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.setOnCancelListener(listener);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
