/*
 * Sets up the app's shared services when the process starts: the database opens before anything
 * else runs, and one console is created and kept for the whole process.
 */
package com.velrotro.imit.app;

import android.app.Application;

import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.data.dao.MeasureDataDao;
import com.velrotro.library.console.impl.ConsoleCenter;

public class IMitApplication extends Application {

	private ConsoleCenter console;

	@Override
	public void onCreate() {
		super.onCreate();
		MeasureDataDao.init(this);
		console = new ConsoleCenter();
	}

	public ConsoleCenter getConsole() {
		return console;
	}

	public BluetoothConnectionManager getBluetoothConnectionManager() {
		// Returns whatever BluetoothConnectionManager.getIntanse hands back for this application;
		// no instance is kept here.
		return BluetoothConnectionManager.getIntanse(this);
	}

	/** ends the console's reading session */
	public void stopSession() {
		console.stopSession();
	}
}
