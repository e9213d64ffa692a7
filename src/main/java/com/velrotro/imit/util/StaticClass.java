package com.velrotro.imit.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Storage helpers of the share and export paths: writing rows as a CSV file and asking whether
 * external storage is mounted.
 */
public class StaticClass {

	/**
	 * Writes each String[] as one CSV line (every cell quoted, UTF-8) into a new file named after
	 * the current time (MMddyyyyHHmmss.csv) in dir, which is created if missing.
	 * 
	 * @return the file's path, or "" when it could not be written
	 */
	public static String MultimeterToCSV(List<String[]> list, String dir) {
		try {
			File destDir = new File(dir);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyyHHmmss");
			String path = dir + formatter.format(new Date(System.currentTimeMillis())) + ".csv";
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(path), "UTF-8"));
			for (String[] row : list) {
				for (int i = 0; i < row.length; i++) {
					if (i > 0) {
						writer.write(",");
					}
					String cell = row[i] == null ? "" : row[i];
					writer.write("\"" + cell.replace("\"", "\"\"") + "\"");
				}
				writer.newLine();
			}
			writer.close();
			return path;
		} catch (Exception e) {
			return "";
		}
	}

	/** true when external storage is mounted (readable and writable) */
	public static boolean insSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
