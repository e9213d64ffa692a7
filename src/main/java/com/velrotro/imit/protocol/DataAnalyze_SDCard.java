package com.velrotro.imit.protocol;

/**
 * State of the RCD auto test that lasts across frames: the key settings chosen before a test,
 * the rated-current label, the readings stashed step by step, and the six table texts the main
 * screen shows.
 */
public class DataAnalyze_SDCard {

	/** table texts x1/2 0°, x1/2 180°, x1 0°, x1 180°, x5 0°, x5 180° ("" until filled) */
	public static String data1 = "";
	public static String data2 = "";
	public static String data3 = "";
	public static String data4 = "";
	public static String data5 = "";
	public static String data6 = "";

	/** F1..F4 key settings remembered while no test runs */
	public static int F1TEMP;
	public static int F2TEMP;
	public static int F3TEMP;
	public static int F4TEMP;
	/** rated-current label remembered while no test runs */
	public static String F2_VALUE = "";

	/** readings stashed by the auto steps */
	public static ValData ValData_0_1;
	public static ValData ValData_0_2;
	public static ValData ValData_1_1;
	public static ValData ValData_1_2;
	public static ValData ValData_5_1;
	public static ValData ValData_5_2;

	/** Empties the six table texts so the next test fills them again. */
	public static void initData() {
		data1 = "";
		data2 = "";
		data3 = "";
		data4 = "";
		data5 = "";
		data6 = "";
	}
}
