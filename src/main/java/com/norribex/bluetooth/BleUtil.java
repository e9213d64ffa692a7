package com.norribex.bluetooth;

/** Byte helpers for the BLE frames. */
public class BleUtil {

	/** The bytes as upper-case hex text, two digits each, e.g. {0x55, (byte) 0xAA} gives "55AA". */
	public static String dec_hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
