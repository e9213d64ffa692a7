/*
 * Checks the four text lines, the mark type and the CAD value that iMitDataObj builds from a
 * 24-byte distance-meter frame. Each test packs an error code, a mode, a unit and four big-endian
 * values with frame(), then compares the getters, mostly through assertLines. The tests cover
 * metres, feet and inch fractions, area, volume, angle and timer modes, the empty and overload
 * markers, error texts, and null or empty input.
 */
package com.norribex.bluetooth.obj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The four display lines iMitDataObj makes of a distance-meter frame. */
@RunWith(RobolectricTestRunner.class)
public class IMitDataObjLinesTest {

	/**
	 * Marks a value slot as empty: as the tests assert, an empty slot gives an empty line rather
	 * than null.
	 */
	private static final int EMPTY = 0xEFFFFFFF;
	/**
	 * Marks a value slot as overloaded: on a metre line it shows as "- - -m", and it decides what
	 * getMarkType returns.
	 */
	private static final int OL = 0xEFFFFFFE;

	/**
	 * Byte 4 holds the error, byte 5 the mode, byte 7 the unit and bytes 8..23 the four values,
	 * and byte 6 is always 2; exactly four values are read, so fewer throw
	 * ArrayIndexOutOfBoundsException and any extra ones are ignored.
	 */
	private static byte[] frame(int error, int mode, int unit, int... values) {
		byte[] f = new byte[24];
		f[4] = (byte) error;
		f[5] = (byte) mode;
		f[6] = 2;
		f[7] = (byte) unit;
		for (int i = 0; i < 4; i++) {
			for (int b = 0; b < 4; b++) {
				// The shift 24 - 8b writes the high byte first, so 1234 = 0x000004D2 in slot 0
				// becomes 00 00 04 D2 at bytes 8..11; the (byte) cast keeps the low eight bits, so
				// -1000 goes in as its two's-complement bytes.
				f[8 + i * 4 + b] = (byte) (values[i] >> (24 - 8 * b));
			}
		}
		return f;
	}

	/**
	 * Comparing all four lines at once, in order, means a null where text is expected (or the
	 * reverse) fails with the whole array shown.
	 */
	private static void assertLines(iMitDataObj o, String... expected) {
		assertArrayEquals(expected, new String[] { o.getStrDataline1(), o.getStrDataline2(),
				o.getStrDataline3(), o.getStrDataline4() });
	}

	@Test
	public void frameInMetres() {
		iMitDataObj o = new iMitDataObj(frame(0, 0x01, 1, 1234, EMPTY, 2500, 1000));
		// Unit 1 prints values as thousandths of a metre with three decimals, so 1234 gives
		// 1.234m; the EMPTY slot gives "".
		assertLines(o, "1.234m", "", "2.500m", "1.000m");
		assertEquals(0xF0, o.getMarkType());
		assertEquals(1000, o.getCADValue());
	}

	@Test
	public void feetAndInchFractions() {
		// The expected texts fit sixteenths taken down: 1000 (1 m) is 39.37 in, or 3 ft 3.37 in,
		// and 0.37 × 16 = 5.9 shows as 5/16, while 13 (0.51 in) gives 8/16, shown reduced as 1/2;
		// zero has no fraction, and a negative value gets a leading U+2010 hyphen.
		assertLines(new iMitDataObj(frame(0, 0x01, 5, 1000, 13, 0, -1000)),
				"3'03\" 5/16", "0'00\" 1/2", "0'00\"", "\u20103'03\" 5/16");
		// Unit 3 shows the same values as whole inches plus the fraction, with an in suffix.
		assertLines(new iMitDataObj(frame(0, 0x01, 3, 1000, 13, 0, -1000)),
				"39  5/16in", "0  1/2in", "0in", "\u201039  5/16in");
	}

	@Test
	public void feetAndInchRounding() {
		// ft is cut at three places (4.0488 -> 4.048), in is rounded at one
		assertEquals("4.048ft", new iMitDataObj(frame(0, 0x01, 4, 1234, 0, 0, 0)).getStrDataline1());
		// 1.234 m is 48.58 in, which rounds to 48.6.
		assertEquals("48.6in", new iMitDataObj(frame(0, 0x01, 2, 1234, 0, 0, 0)).getStrDataline1());
	}

	@Test
	public void areaVolumeAndAngleUnits() {
		assertLines(new iMitDataObj(frame(0, 0x03, 1, 2000, 1000, 2000, 2000000)),
				"2.000m", "1.000m", "2.000m", "2000.000m\u00B2");
		assertEquals("35.319ft\u00B3", new iMitDataObj(frame(0, 0x04, 4, 0, 0, 0, 1000)).getStrDataline4());
		// an empty first value turns the area modes' lines to square units
		assertEquals("1.500m\u00B2", new iMitDataObj(frame(0, 0x15, 1, EMPTY, 1500, 0, 0)).getStrDataline2());
		// In mode 0x08 the value counts tenths of a degree, so 123 gives 12.3°.
		assertEquals("12.3\u00B0", new iMitDataObj(frame(0, 0x08, 1, 123, 0, 0, 0)).getStrDataline1());
		// timer mode: seconds as two digits and a SEC mark
		iMitDataObj timer = new iMitDataObj(frame(0, 11, 1, 0, 5, 0, 0));
		assertEquals("05", timer.getStrDataline2());
		assertEquals("SEC", timer.getStrDataline3());
	}

	@Test
	public void overloadLineMark() {
		iMitDataObj o = new iMitDataObj(frame(0, 0x01, 1, 1000, 1000, OL, OL));
		assertEquals(2, o.getMarkType());
		assertEquals("- - -m", o.getStrDataline3());
		// the angle modes judge only lines 2..4
		assertEquals(0xF0, new iMitDataObj(frame(0, 0x0D, 1, OL, 0, 0, 0)).getMarkType());
		// In mode 0x0D an overloaded first value alone leaves the normal mark 0xF0 seen in
		// frameInMetres; overloading the second value as well gives 1.
		assertEquals(1, new iMitDataObj(frame(0, 0x0D, 1, OL, OL, 0, 0)).getMarkType());
	}

	@Test
	public void errorCodeText() {
		iMitDataObj o = new iMitDataObj(frame(0xD0, 0x01, 1, 0, 0, 0, 0));
		assertEquals(0xFF, o.getMarkType());
		assertLines(o, "", "", "Err", "Over Range");
		assertEquals("Triangular Relationship", new iMitDataObj(frame(0xCC, 0x01, 1, 0, 0, 0, 0)).getStrDataline4());
		assertNull(new iMitDataObj(frame(0x01, 0x01, 1, 0, 0, 0, 0)).getStrDataline4());
	}

	@Test
	public void blankUnitGivesNoTextForAValue() {
		// With unit 0 a real value gets null, while the EMPTY slot still gives an empty string.
		assertLines(new iMitDataObj(frame(0, 0x01, 0, 1234, EMPTY, 0, 0)), null, "", null, null);
	}

	@Test
	public void emptyInputLeavesNoLines() {
		// Null and zero-length input both leave every line null, and an empty frame keeps the mark
		// type at 0.
		assertLines(new iMitDataObj(null), null, null, null, null);
		iMitDataObj o = new iMitDataObj(new byte[0]);
		assertLines(o, null, null, null, null);
		assertEquals(0, o.getMarkType());
	}
}
