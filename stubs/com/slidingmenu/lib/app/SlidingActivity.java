/*
 * A small working replacement of the sliding-menu library's activity, written from what
 * MeterMainActivity calls. It is not the library's code.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window holds a SlidingMenu: setContentView fills the content, and
 * setBehindContentView the left menu. onCreate sets no content, so a subclass can still ask for
 * window features after super.onCreate. Each layout is in the window as soon as it is set, so
 * fragments can be put into views of the menus.
 */
public class SlidingActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		View content = getLayoutInflater().inflate(layoutResID, slidingMenu, false);
		slidingMenu.setContent(content);
		attach();
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(layoutResID);
		attach();
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		slidingMenu.showSecondaryMenu();
	}

	/** puts the sliding menu into the window the first time a layout is set */
	private void attach() {
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}
}
