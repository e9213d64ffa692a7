/*
 * Stand-in for the sliding-menu library's listener (this app's edition of that library has it):
 * a small working replacement written from its one caller, MeterMainActivity.
 */
package com.slidingmenu.lib;

/**
 * Told when the main screen (the content) goes out of or comes back into view.
 */
public interface ChangeMainUiListener {

	/**
	 * @param isShowMainPage false when a menu has opened, true when the content shows again
	 */
	public void changeTopButton(boolean isShowMainPage);
}
