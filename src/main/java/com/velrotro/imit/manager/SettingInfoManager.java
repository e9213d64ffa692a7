package com.velrotro.imit.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved settings: the address of the meter last connected over classic Bluetooth. setBTAddress,
 * setBTAddress_Last and getBtAddress_Last all work on that one value.
 */
public class SettingInfoManager {

	private static final String PREFS_NAME = "SettingInfo";
	private static final String KEY_BT_ADDRESS = "BTAddress";

	private static SettingInfoManager instance;
	private Context context;

	public static SettingInfoManager getInstance(Context context) {
		if (instance == null) {
			instance = new SettingInfoManager();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** The instance as the last getInstance(Context) left it. */
	public static SettingInfoManager getInstance() {
		return instance;
	}

	public void setBTAddress(String address) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_BT_ADDRESS, address).commit();
	}

	public void setBTAddress_Last(String address) {
		setBTAddress(address);
	}

	public String getBtAddress_Last() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_BT_ADDRESS, "");
	}
}
