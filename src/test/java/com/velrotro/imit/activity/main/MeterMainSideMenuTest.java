package com.velrotro.imit.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.slidingmenu.lib.SlidingMenu;
import com.velrotro.bluetooth.activity.BluetoothActivity;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.activity.more.BluetoothConectionHelpActivity;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imitble.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 8: the side menus, the left menu's switches and entry, the help screen, back on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MeterMainSideMenuTest {

	private ActivityController<MeterMainActivity> controller;
	private MeterMainActivity activity;
	private SlidingMenu menu;

	@Before
	public void setUp() {
		IMitConstant.isVoice = false;
		IMitConstant.isLock = false;
		controller = Robolectric.buildActivity(MeterMainActivity.class).setup();
		activity = controller.get();
		menu = activity.getSlidingMenu();
		ShadowLooper.idleMainLooper();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private int backgroundRes(int id) {
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		menu.dispatchTouchEvent(down);
		menu.dispatchTouchEvent(up);
		ShadowLooper.idleMainLooper();
	}

	private boolean keepsScreenOn() {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void menusSwitchesAndHelpFromTheMainScreen() {
		int width = menu.getWidth();
		View content = menu.getChildAt(2);
		assertTrue(keepsScreenOn());

		// top left opens the left menu: the content moves aside leaving a 90 px strip, back images on top
		view(R.id.topview_bt_left).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(view(R.id.left_flt).isShown());
		assertEquals(width - 90, content.getLeft());
		assertEquals(R.drawable.imit_home_button_back1, backgroundRes(R.id.topview_bt_left));
		assertEquals(R.drawable.imit_home_button_back2, backgroundRes(R.id.topview_bt_right));

		// flip both switches, then open the Bluetooth devices entry
		view(R.id.left_menu_voice_cb).performClick();
		view(R.id.left_menu_screen_cb).performClick();
		assertTrue(IMitConstant.isVoice);
		assertTrue(IMitConstant.isLock);
		view(R.id.left_menu_bluetooth_tv).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothActivity.class.getName(), next.getComponent().getClassName());
		controller.pause().resume();
		assertFalse(keepsScreenOn());

		// a tap on the strip shows the content again and restores the top buttons
		tap(width - 40, 300);
		assertFalse(view(R.id.left_flt).isShown());
		assertEquals(0, content.getLeft());
		assertEquals(R.drawable.button_information_selector, backgroundRes(R.id.topview_bt_left));
		assertEquals(R.drawable.button_history_selector, backgroundRes(R.id.topview_bt_right));

		// top right opens the history menu from the other side
		view(R.id.topview_bt_right).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(view(R.id.right_flt).isShown());
		assertEquals(90 - width, content.getLeft());
		tap(40, 300);
		assertFalse(view(R.id.right_flt).isShown());

		// not linked: the help button opens the help screen, whose back button closes it
		view(R.id.main_bluetooth_help_bt).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothConectionHelpActivity.class.getName(), next.getComponent().getClassName());
		BluetoothConectionHelpActivity help = Robolectric.buildActivity(BluetoothConectionHelpActivity.class, next)
				.setup().get();
		help.findViewById(R.id.help_back_bt).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void stripTapOnlyClosesTheMenuAndSwipesOpenNothing() {
		int width = menu.getWidth();
		view(R.id.topview_bt_left).performClick();
		ShadowLooper.idleMainLooper();
		// a tap inside the open menu leaves it open
		tap(40, 300);
		assertTrue(view(R.id.left_flt).isShown());
		// the strip shows the top-left button; the tap closes the menu and does not reach it
		View topLeft = view(R.id.topview_bt_left);
		int[] at = new int[2];
		topLeft.getLocationInWindow(at);
		int[] origin = new int[2];
		menu.getLocationInWindow(origin);
		tap(at[0] - origin[0] + topLeft.getWidth() / 2, at[1] - origin[1] + topLeft.getHeight() / 2);
		assertFalse(view(R.id.left_flt).isShown());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// touch mode NONE: a sideways swipe on the content opens no menu
		long t = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, width - 20, 300, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, width - 20, 300, 0));
		ShadowLooper.idleMainLooper();
		assertFalse(view(R.id.left_flt).isShown());
		assertEquals(R.drawable.button_information_selector, backgroundRes(R.id.topview_bt_left));
	}

	@Test
	public void backAsksToExitOrToLeaveTheRecording() {
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.imit_exit), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// recording (a reading taken over a live link): back asks to leave the recording instead
		BluetoothConnectionManager.getIntanse(activity).setConnectioned(true);
		view(R.id.main_recordBtn).performClick();
		ShadowLooper.idleMainLooper();
		activity.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.tip_recording_exit), shadowOf(dialog).getMessage().toString());
	}
}
