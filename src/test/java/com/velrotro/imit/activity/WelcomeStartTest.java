/*
 * Checks WelcomeActivity's two start paths, chosen by IMitConstant.isFrist. A first start shows a
 * splash, then a five-page guide whose last page offers a start button that leads to
 * MeterMainActivity. A later start goes straight to the main screen after one second. Both tests
 * first store a nameless record holding one nameless and one named measure row. They then check
 * that starting the welcome screen removes the record and the nameless row but keeps the named
 * row. The first-start test also checks how the main screen looks with no meter connected.
 */
package com.velrotro.imit.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;
import com.velrotro.imitble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeStartTest {

	@Test
	public void firstStartShowsSplashThenGuideThenMainScreen() {
		// isFrist is static, so each test sets it before building the activity.
		IMitConstant.isFrist = true;
		int nameless = storeNamelessRows();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Idling first lets the purge started with the screen finish before the check.
		assertPurged(nameless);

		View splash = welcome.findViewById(R.id.guide_iv1);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// The splash consumes a touch, and one second of looper time later it is gone.
		assertTrue(splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, splash.getVisibility());

		ViewPager pager = (ViewPager) welcome.findViewById(R.id.main_viewPager);
		ViewGroup dots = (ViewGroup) welcome.findViewById(R.id.main_viewGroup);
		View start = welcome.findViewById(R.id.welcome_start_btn);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, dots.getChildCount());
		// Dot 0 starts with the selected drawable.
		assertEquals(R.drawable.visio_home_pages_down, dotOf(dots, 0));
		for (int page = 1; page < 5; page++) {
			assertEquals(View.GONE, start.getVisibility());
			// Each page change marks that page's dot as selected and clears the previous one; the
			// start button stays hidden until the last page.
			pager.setCurrentItem(page);
			assertEquals(R.drawable.visio_home_pages_down, dotOf(dots, page));
			assertEquals(R.drawable.visio_home_pages, dotOf(dots, page - 1));
		}
		assertEquals(View.VISIBLE, start.getVisibility());

		start.performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MeterMainActivity.class.getName(), next.getComponent().getClassName());
		// Clicking start opens MeterMainActivity and finishes the welcome screen.
		assertTrue(welcome.isFinishing());

		MeterMainActivity main = Robolectric.buildActivity(MeterMainActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		// With no meter connected, the main screen shows the Bluetooth image, the failure mark and
		// the help button, and hides the first reading.
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_bluetooth_img).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_bluetooth_fail).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_bluetooth_help_bt).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_recive_firstdata_tv).getVisibility());
	}

	@Test
	public void laterStartGoesStraightToMainScreen() {
		IMitConstant.isFrist = false;
		int nameless = storeNamelessRows();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertPurged(nameless);
		// A later start sets up no guide adapter and starts nothing before the delay.
		assertNull(((ViewPager) welcome.findViewById(R.id.main_viewPager)).getAdapter());
		assertNull(shadowOf(welcome).getNextStartedActivity());

		// After one second of looper time, main is started and the welcome screen finishes.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MeterMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	/** one nameless record holding one nameless and one named row; returns the record's id */
	private static int storeNamelessRows() {
		// insert returns the new record's id, which both measure rows point at.
		int recordId = RecordDataDaoManager.getInstance().insert(new RecordData());
		MeasureDataDaoManager.getInstance().insert(measure(recordId, null));
		// A name built from DATA_NAME_BEGIN makes this the named row, the one that must survive
		// the purge.
		MeasureDataDaoManager.getInstance().insert(measure(recordId, IMitConstant.DATA_NAME_BEGIN + 1));
		return recordId;
	}

	private static MeasureData measure(int recordId, String name) {
		MeasureData data = new MeasureData();
		data.setRecordId(recordId);
		data.setData_Name(name);
		return data;
	}

	private static void assertPurged(int recordId) {
		// Only the record's named row stays, and the record table ends empty, which also requires
		// that it held no other records beforehand.
		assertEquals(1, MeasureDataDaoManager.getInstance().getMeasureDatas(recordId).size());
		assertEquals(0, RecordDataDaoManager.getInstance().getRecordDatas().size());
	}

	private static int dotOf(ViewGroup dots, int index) {
		// Reads which drawable resource the dot's background was made from, which tells selected
		// and plain dots apart.
		return shadowOf(dots.getChildAt(index).getBackground()).getCreatedFromResId();
	}
}
