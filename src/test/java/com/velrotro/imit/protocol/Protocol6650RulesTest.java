/*
 * Builds raw meter frames byte by byte and checks what Protocol6650 decodes from them: value text,
 * units, results and parameter strings, status texts and frames it leaves undecoded. frame lays
 * down a header whose byte 2 must be 30, the marker 0x55 0xAA at bytes 8 and 9 and the mode at
 * byte 10. k writes key bytes from byte 3 and p writes payload bytes counted from byte 8, so
 * payload 0 is 0x55 and payload 2 is the mode. The RCD test reads static fields of
 * DataAnalyze_SDCard that decoding fills frame after frame, so initData runs before every test.
 */
package com.velrotro.imit.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Decoding rules of Protocol6650, frame by frame as the meter sends them. */
@RunWith(RobolectricTestRunner.class)
public class Protocol6650RulesTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Called before every test because the RCD test checks DataAnalyze_SDCard fields that
		// decoding keeps across frames.
		DataAnalyze_SDCard.initData();
	}

	/** A frame of the given mode: 30 bytes for modes 49..51, 34 for 52..54. */
	public static byte[] frame(int mode) {
		// Modes up to 51 get 30 bytes and all higher modes get 34, so mode 52 and above have room
		// for payload bytes 16 to 25.
		byte[] f = new byte[mode <= 51 ? 30 : 34];
		f[2] = 30;
		f[8] = 0x55;
		f[9] = (byte) 0xAA;
		f[10] = (byte) mode;
		return f;
	}

	/** payload byte n (after 0x55 0xAA) */
	public static void p(byte[] f, int n, int v) {
		// Payload n is byte 8 + n; readings start at payload 4 (byte 12), and p(f, 2, v) would
		// overwrite the mode.
		f[8 + n] = (byte) v;
	}

	/** key byte i (before the marker) */
	public static void k(byte[] f, int i, int v) {
		// Key byte i is byte 3 + i, so keys 0 to 4 fill bytes 3 to 7, just before the marker.
		f[3 + i] = (byte) v;
	}

	/** a reading at payload n: 16-bit little-endian count and its flag byte */
	public static void reading(byte[] f, int n, int count, int flag) {
		// Example: 1234 is 0x04D2, so payload n gets 0xD2 and n + 1 gets 0x04; counts above 65535
		// lose their high bits to the byte casts.
		p(f, n, count & 0xFF);
		p(f, n + 1, count >> 8);
		p(f, n + 2, flag);
	}

	private Protocol6650 decode(byte[] f) {
		// Each call builds a new decoder over the same array, so tests change bytes in place and
		// decode again.
		return new Protocol6650(context, f);
	}

	@Test
	public void signDecimalPlacesAndFiveCharacterCut() {
		byte[] f = frame(49);
		reading(f, 4, 1234, 0x02);
		// 12345 with flag 0x03 is expected as 12.34mA, cut to five characters, while 1234 with
		// flag 0x02 gives 12.34Ω.
		reading(f, 7, 12345, 0x03);
		Protocol6650 p = decode(f);
		assertEquals("12.34Ω,12.34mA", p.strresults);

		// Setting bit 0x80 on flag 0x02 gives -12.34, cut to -12.3, yet the number is the raw
		// count -1234 with no decimal scaling.
		reading(f, 4, 1234, 0x82);
		reading(f, 7, 7, 0x00);
		p = decode(f);
		assertEquals("-12.3", p.strValue1);
		assertEquals(-1234, p.ValData1.getValD(), 0);
		assertEquals("7.0", p.strValue2);
	}

	@Test
	public void overloadAndNoDataMarks() {
		byte[] f = frame(51);
		reading(f, 4, 50, 0x01);
		// Payload 17 bit 0x01 marks the first reading OL and bit 0x20 marks the second as no data.
		p(f, 17, 0x01 | 0x20);
		Protocol6650 p = decode(f);
		assertEquals("OL", p.strValue1);
		assertEquals("----", p.strValue2);

		// both bits: the text says OL, the number carries the no-data mark
		p(f, 17, 0x11);
		p = decode(f);
		assertEquals("OL", p.strValue1);
		assertEquals(5.000001E06, p.ValData1.getValD(), 0);
	}

	@Test
	public void insulationUnitSwitchesToGigaohm() {
		byte[] f = frame(50);
		// Key 0 = 2 and key 3 = 3 are expected to give Terminal=500 and Reference=1.0MΩ in the
		// parameters.
		k(f, 0, 2);
		k(f, 3, 3);
		reading(f, 4, 1234, 0x12);
		reading(f, 7, 5000, 0x01);
		Protocol6650 p = decode(f);
		assertEquals("12.34GΩ,500.0V", p.strresults);
		assertEquals("Terminal=500,Reference=1.0MΩ", p.strparameters);

		// Only the flag changes: without bit 0x10 the first unit is MΩ, not GΩ.
		reading(f, 4, 1234, 0x02);
		assertEquals("MΩ", decode(f).strUnit1);
	}

	@Test
	public void voltageLineValues() {
		byte[] f = frame(52);
		reading(f, 4, 230, 0x00);
		reading(f, 7, 500, 0x01);
		reading(f, 10, 231, 0x00);
		// Bit 3 of payload 16 turns on the line values; payloads 19 and 21 are single-byte counts
		// for N-PE and L-N.
		p(f, 16, 0x08);
		p(f, 19, 2);
		p(f, 21, 229);
		Protocol6650 p = decode(f);
		assertEquals("VOLTAGE/PHASE,Voltage", p.strfunction);
		assertEquals("<230.0", p.strValue1);
		assertEquals("50.0HZ,L-PE=231.0V,N-PE=2.0V,L-N=229.0V", p.strresults);

		// phase sub-function puts the main reading first; without bit 3 the line values are dashes
		k(f, 0, 3);
		// Key 0 = 3 selects the Phase sub-function; the test clears bit 3 of payload 16 at the
		// same time.
		reading(f, 4, 230, 0x10);
		p(f, 16, 0x00);
		p = decode(f);
		assertEquals("VOLTAGE/PHASE,Phase", p.strfunction);
		assertEquals("230.0V,50.0HZ,L-PE=---V,N-PE=---V,L-N=---V", p.strresults);
	}

	@Test
	public void loopUlTextAndParameters() {
		byte[] f = frame(53);
		// Key 1 = 1 and key 3 = 1 are expected to give L-PE, PFC, Hi Amp and Zero=OK; the fourth
		// reading, 50, becomes the UL text.
		k(f, 1, 1);
		k(f, 3, 1);
		reading(f, 4, 150, 0x81);
		reading(f, 7, 1530, 0x01);
		reading(f, 10, 230, 0x00);
		reading(f, 13, 50, 0x00);
		Protocol6650 p = decode(f);
		assertEquals("UL:50 V", p.strUL);
		assertEquals(">15.0Ω,153.0A,UL=50 V", p.strresults);
		assertEquals("PFC=L-PE,PFC,Current=Hi Amp,Zero=OK", p.strparameters);

		// Key 0 = 1 and key 3 = 0 give L-N and PSC with no current part; payload 17 bit 0x40
		// blanks UL and makes Zero NG.
		k(f, 0, 1);
		k(f, 3, 0);
		p(f, 17, 0x40);
		p = decode(f);
		assertEquals("UL=---- V", p.strUL);
		assertTrue(p.strresults.endsWith("UL=---- V"));
		assertEquals("PFC=L-N,PSC,Zero=NG", p.strparameters);
	}

	@Test
	public void rcdAutoSequenceFillsTableAcrossFrames() {
		// An idle mode-54 frame with key 1 = 0 is expected to set F2_VALUE to 30mA.
		byte[] idle = frame(54);
		decode(idle);
		assertEquals("30mA", DataAnalyze_SDCard.F2_VALUE);

		Protocol6650 p = null;
		// Each of the six steps sends testing bit 0x02 in payload 18, a count of step × 10 and
		// flag = step, and is expected to fill data1 to data6 in turn; step 5 also sets the OL bit
		// in payload 17.
		for (int step = 1; step <= 6; step++) {
			byte[] f = frame(54);
			p(f, 18, 0x02); // testing
			reading(f, 4, step * 10, step);
			if (step == 5) {
				p(f, 17, 0x01);
			}
			p = decode(f);
		}
		assertEquals("10.0", DataAnalyze_SDCard.data1);
		assertEquals("OL", DataAnalyze_SDCard.data5);
		assertEquals("60.0", DataAnalyze_SDCard.data6);
		assertEquals("RCD,Auto", p.strfunction);
		assertTrue(p.strresults, p.strresults.startsWith("x1/2   0°  :10.0ms,x1/2   180°:20.0ms,"
				+ "x1     0°  :30.0ms,x1     180°:40.0ms,x5     0°  :OLms,x5     180°:60.0ms,UF:"));

		// the table stays until it is cleared; 300 mA has no x5 rows
		k(idle, 1, 2);
		// With key 1 = 2 (300 mA) the table read from the earlier steps stays, but the x5 rows are
		// left out of the results.
		p = decode(idle);
		assertEquals("40.0", p.strRCD4);
		assertFalse(p.strresults, p.strresults.contains("x5"));

		// a replayed step 1 with an emptied stash still decodes, and the table stays
		decode(frame(54));
		byte[] replay = frame(54);
		p(replay, 18, 0x42);
		reading(replay, 4, 10, 1);
		// The replay sets payload 18 to 0x42 after an idle frame; the first table value is still
		// expected to read 10.0.
		assertEquals("10.0", decode(replay).strRCD1);
	}

	@Test
	public void rcdManualSubFunctionShowsOneReading() {
		byte[] f = frame(54);
		k(f, 0, 1);
		// Key 0 = 1 with flag 0x90 is expected to give >25.3 in mS, plus a phase and dashed L-PE
		// line in the results.
		reading(f, 4, 253, 0x90);
		Protocol6650 p = decode(f);
		assertEquals(">25.3", p.strValue1);
		assertEquals("mS", p.strUnit1);
		assertTrue(p.strresults, p.strresults.startsWith("Phase=0°,>25.3mS,L-PE=---V"));

		// ramp reports in mA; unit code 2 means no data
		k(f, 0, 5);
		reading(f, 4, 253, 0x40);
		p = decode(f);
		assertEquals("----", p.strValue1);
		assertEquals("mA", p.strUnit1);
	}

	@Test
	public void statusAndTestResultTexts() {
		byte[] f = frame(49);
		// Payload 16 = 0xCA gives five status words, each ending in a comma; payload 18 = 0x07
		// gives Invalid and raises the alarm flag.
		p(f, 16, 0xCA);
		p(f, 18, 0x07);
		Protocol6650 p = decode(f);
		assertEquals("HV,Beep,Lock,Hold,Warn,", p.strstatus);
		assertEquals("Test Result=Invalid", p.strtestresult);
		assertTrue(p.bAlarmFlag);

		f = frame(50);
		// Key 1 = 1 and key 2 = 1 with payload 18 = 0x02 give no status words and the Testing
		// text.
		k(f, 1, 1);
		k(f, 2, 1);
		p(f, 18, 0x02);
		p = decode(f);
		assertEquals("", p.strstatus);
		assertEquals("Testing", p.strtestresult);

		f = frame(51);
		p(f, 16, 0x40);
		p = decode(f);
		assertEquals("Lock,", p.strstatus);
		assertEquals("Test Result=Valid", p.strtestresult);
	}

	@Test
	public void framesThatAreNotDecoded() {
		byte[] f = frame(49);
		reading(f, 4, 1234, 0x02);
		// With byte 2 at 29 nothing is decoded: strValue1 stays null and iFunction stays 0.
		f[2] = 29;
		Protocol6650 p = decode(f);
		assertNull(p.strValue1);
		assertEquals(0, p.iFunction);

		f[2] = 30;
		// Breaking the marker gives an empty strValue1, not null.
		f[9] = 0;
		assertEquals("", decode(f).strValue1);

		try {
			// A mode-52 header cut to 30 bytes is expected to throw, because a voltage frame is
			// read at offsets past byte 29.
			decode(java.util.Arrays.copyOf(frame(52), 30));
			throw new AssertionError("a 30-byte voltage frame must not decode");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}
}
