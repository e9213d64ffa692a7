package com.velrotro.imit.data.content;

import android.os.Environment;

/**
 * App-wide switches and the folders the app writes to.
 */
public class IMitConstant {
	/** true until the guide has been passed once in this process */
	public static boolean isFrist = true;
	/** false keeps the screen on while the main screen shows */
	public static boolean isLock = false;
	/** speak the current reading */
	public static boolean isVoice = false;

	public static String AppOutFiliePath = Environment.getExternalStorageDirectory().getPath() + "/iMit/";
	public static String AppExportData = AppOutFiliePath + "ExportData/";
	public static String AppExportPdf = AppOutFiliePath + "ExportPdf/";

	/** name of a recorded row; its number follows */
	public static final String DATA_NAME_BEGIN = "Data";
}
