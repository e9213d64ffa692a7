/*
 * Builds every screen on one shared frame: onCreate removes the system title, inflates base_layout
 * and looks up the bar and centre views. Subclasses must call setCenterView and the bar setters
 * after super.onCreate, because those methods use the views found there.
 */
package com.velrotro.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrotro.imitble.R;

/**
 * An Activity with the app's own top bar (left button, logo, title, right button) above a
 * centre area that the screen fills with setCenterView.
 */
public class BaseActivity extends Activity {

	private Button leftButton;
	private Button rightButton;
	private TextView topText;
	private View logo;
	private FrameLayout center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_layout);
		leftButton = (Button) findViewById(R.id.base_left_bt);
		rightButton = (Button) findViewById(R.id.base_right_bt);
		topText = (TextView) findViewById(R.id.base_top_tv);
		logo = findViewById(R.id.base_logo);
		center = (FrameLayout) findViewById(R.id.base_center);
	}

	/**
	 * The centre is cleared first, so each call replaces the previous content instead of stacking
	 * on it; the new layout is attached directly to center.
	 */
	public void setCenterView(int layout) {
		center.removeAllViews();
		LayoutInflater.from(this).inflate(layout, center, true);
	}

	public void setLeftButton(int drawable, int text, View.OnClickListener listener) {
		setButton(leftButton, drawable, text, listener);
	}

	public void setRightButton(int drawable, int text, View.OnClickListener listener) {
		setButton(rightButton, drawable, text, listener);
	}

	/**
	 * A drawable or text id of 0 leaves that part as the layout defines it. The button is always
	 * made visible and always takes the given listener.
	 */
	private void setButton(Button button, int drawable, int text, View.OnClickListener listener) {
		if (drawable != 0) {
			button.setBackgroundResource(drawable);
		}
		if (text != 0) {
			button.setText(text);
		}
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	public void setTopText(String text) {
		topText.setText(text);
	}

	public void setLogoVisable(int visibility) {
		logo.setVisibility(visibility);
	}
}
