/*
 * Runs the app's launch path as a walk-through rather than a check. WelcomeActivity is built from
 * a launcher intent, the looper is advanced past the splash, the guide pager is moved to its last
 * page and the start button is clicked. The intent that click starts is then used to build
 * MeterMainActivity. shot() draws each activity's decor view into a bitmap and writes it as a PNG,
 * and printTexts() prints every visible, non-empty text on the main screen. Nothing is asserted,
 * so the test fails only if a step throws.
 */
package com.velrotro.imit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imitble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: WelcomeActivity as the launcher starts it, on through the guide to
 * MeterMainActivity. Saves a PNG of each screen under target/screens/ and prints the main screen's texts.
 * Run with: mvn -q test -Dtest=LaunchApp (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher intent makes this start match a tap on the app's icon.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		ShadowLooper.idleMainLooper();
		shot(welcome, "1-splash");
		// One second of looper time takes the screen from the splash to the guide.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shot(welcome, "2-guide");
		((ViewPager) welcome.findViewById(R.id.main_viewPager)).setCurrentItem(4, false);
		ShadowLooper.idleMainLooper();
		shot(welcome, "3-guide-last");
		welcome.findViewById(R.id.welcome_start_btn).performClick();

		// Main is built from the intent the start button sent, so it gets the same extras it would
		// get in the app.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MeterMainActivity main = Robolectric.buildActivity(MeterMainActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		shot(main, "4-main");
		System.out.println("Main screen (" + main.getClass().getSimpleName() + ") shows:");
		printTexts(main.getWindow().getDecorView());
	}

	private static void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap is the size of the laid-out decor view, and createBitmap throws if the width
		// or height is zero; NATIVE graphics mode is what makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The result of mkdirs is not checked, and a directory that already exists is fine.
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file.getPath());
	}

	private static void printTexts(View view) {
		// A hidden view is skipped together with all of its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Walks depth first in child order, so the texts print in view-tree order.
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
