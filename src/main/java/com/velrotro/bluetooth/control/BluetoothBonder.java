package com.velrotro.bluetooth.control;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Starts and removes a device's bond through the createBond / removeBond methods of the given
 * class, called by reflection.
 */
public class BluetoothBonder {

	public static boolean createBond(Class btClass, BluetoothDevice device) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(device);
	}

	public static boolean removeBond(Class btClass, BluetoothDevice device) throws Exception {
		Method removeBondMethod = btClass.getMethod("removeBond");
		return (Boolean) removeBondMethod.invoke(device);
	}
}
