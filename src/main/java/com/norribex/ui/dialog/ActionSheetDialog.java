/*
 * Builds a dialog anchored to the bottom of the screen. Its choice rows are created only when
 * show() runs, from the items collected before that. builder() must be called first, because it
 * creates the dialog and the content layout that setCancelable, setCanceledOnTouchOutside and
 * show() all use. Each row's click handler keeps that row's own 1-based number and SheetItem.
 */
package com.norribex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotro.imitble.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices at the bottom of the screen with a Cancel row under them: builder(), then
 * addSheetItem(...) for each choice, then show(). A tapped choice closes the sheet and calls its
 * listener with the choice's number, counting from 1.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	/**
	 * addSheetItem fills this list in call order, and show() turns each entry into one row, so the
	 * order here is the order on screen.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Inflates the sheet layout, makes Cancel close the dialog, and sizes the dialog full width
	 * and aligned to the bottom; it must run before any setter or show().
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.Dialog_style);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		// A row is 48 dp tall, converted to pixels; at density 2.0 each row is 96 px.
		float density = context.getResources().getDisplayMetrics().density;
		// Counting starts at 1, so index is the number the listener receives: the first item added
		// gives 1, the third gives 3.
		for (int i = 1; i <= sheetItemList.size(); i++) {
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(sheetItem.color.getColor());
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item's listener runs first, and only then does the sheet close.
					sheetItem.itemClickListener.onClick(index);
					dialog.dismiss();
				}
			});
			// Rows are added after whatever lLayout_content already holds; nothing here removes
			// earlier rows.
			lLayout_content.addView(textView);
		}
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		/**
		 * An ARGB colour with full alpha, passed unchanged to setTextColor.
		 */
		Blue(0xFF037BFF);

		private int color;

		private SheetItemColor(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}
	}

	private class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}
}
