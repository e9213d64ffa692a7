/*
 * Feeds byte chunks to a ConsoleCenter session through a stub stream and collects every
 * Protocol6650 the session hands to its listener. The tests check that a frame split over two
 * reads is joined, that two frames in one read are cut by their modes' lengths, and that noise or
 * an unknown-mode header before a frame yields nothing. read polls until the session's end
 * callback runs, idling the main looper between sleeps so the listener and the callback get to
 * run.
 */
package com.velrotro.library.console.impl;

import com.velrotro.imit.protocol.Protocol6650;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.listener.DataReceiverListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static com.velrotro.bluetooth.BluetoothClassicFlowTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * How a console session cuts the meter's byte stream into frames, read through a stream that
 * returns the given chunks one read at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleCenterFramesTest {

	private List<Protocol6650> read(final byte[]... chunks) throws Exception {
		final List<Protocol6650> frames = new ArrayList<Protocol6650>();
		// A one-element array lets the anonymous end callback set the flag that the polling loop
		// reads.
		final boolean[] ended = { false };
		ConsoleCenter console = new ConsoleCenter();
		console.setDataReceiverListener(new DataReceiverListener() {
			public void connectionReport(XConnectionMessage m) {
			}

			public void dataReceive(XReceiveMessage m) {
				// Casts each message's object to Protocol6650 and keeps frames in the order they
				// are delivered.
				frames.add((Protocol6650) m.getObj());
			}

			public void dataSendReport(XSendMessage m) {
			}
		});
		InputStream in = new InputStream() {
			int next = 0;

			public int read() {
				// The single-byte read throws, so the stream gives data only through bulk reads.
				throw new UnsupportedOperationException();
			}

			// Each call returns exactly one whole chunk and then -1 at the end; a chunk longer
			// than the space after off in b makes arraycopy throw.
			public int read(byte[] b, int off, int len) {
				if (next == chunks.length) {
					return -1;
				}
				byte[] chunk = chunks[next++];
				System.arraycopy(chunk, 0, b, off, chunk.length);
				return chunk.length;
			}
		};
		console.startSession(RuntimeEnvironment.getApplication(), in, new Runnable() {
			public void run() {
				ended[0] = true;
			}
		});
		// Up to 250 rounds of 20 ms, about 5 s; idleMainLooper runs work posted to the main
		// thread, which lets the listener and the end callback run.
		for (int i = 0; i < 250 && !ended[0]; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("the session reports the end of the stream", ended[0]);
		return frames;
	}

	/**
	 * Joins the parts end to end in order, so several frames can arrive in a single read.
	 */
	private static byte[] join(byte[]... parts) {
		int size = 0;
		for (byte[] p : parts) {
			size += p.length;
		}
		byte[] all = new byte[size];
		int at = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, all, at, p.length);
			at += p.length;
		}
		return all;
	}

	@Test
	public void frameSplitAcrossReadsIsJoined() throws Exception {
		byte[] earth = frame(49, 0xD2, 0x04, 0x02);
		// head holds the first 9 bytes and tail the rest, so no single read carries a whole frame.
		byte[] head = new byte[9];
		byte[] tail = new byte[earth.length - 9];
		System.arraycopy(earth, 0, head, 0, 9);
		System.arraycopy(earth, 9, tail, 0, tail.length);

		List<Protocol6650> frames = read(head, tail);

		assertEquals(1, frames.size());
		assertEquals(49, frames.get(0).iFunction);
		assertEquals("12.34", frames.get(0).strValue1);
	}

	@Test
	public void twoFramesInOneReadAreCutByTheirModesLength() throws Exception {
		// A mode-52 frame followed by a mode-50 frame, of different lengths, arrive in one chunk;
		// both must come out, in order.
		List<Protocol6650> frames = read(join(frame(52, 0x30, 0x00, 0x00), frame(50, 0x10, 0x00, 0x00)));

		assertEquals(2, frames.size());
		assertEquals(52, frames.get(0).iFunction);
		assertEquals(50, frames.get(1).iFunction);
	}

	@Test
	public void noiseAndAHeaderOfUnknownModeBeforeAFrameAreDropped() throws Exception {
		byte[] unknownMode = frame(49, 0, 0, 0);
		// Byte 10 is set to 60, a mode none of the tests decode, so this header must be skipped.
		unknownMode[10] = 60;
		// The noise holds 30 and the 0x55 0xAA pair, yet it must not yield a frame.
		byte[] noise = { 7, 30, 0x55, (byte) 0xAA };

		List<Protocol6650> frames = read(join(noise, unknownMode, frame(51, 0x05, 0x00, 0x01)));

		assertEquals(1, frames.size());
		assertEquals(51, frames.get(0).iFunction);
	}
}
