/*
 * Analytics stand-in: keeps the calls MeterMainActivity makes and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Does nothing: activity starts and stops are not recorded or sent.
 */
public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
