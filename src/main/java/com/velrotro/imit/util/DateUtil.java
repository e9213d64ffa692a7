package com.velrotro.imit.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for recorded readings and records.
 */
public class DateUtil {

	/**
	 * The current date and time, e.g. "2014-05-06 13:45:09".
	 */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
