package com.velrotro.library.console.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrotro.imit.protocol.Protocol6650;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.listener.DataReceiverListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * The reading side of the classic Bluetooth link. One session at a time reads the meter's byte
 * stream on its own thread, cuts it into frames, decodes each into a Protocol6650 and hands it to
 * the data receiver on the main thread.
 */
public class ConsoleCenter {

	private DataReceiverListener dataReceiverListener;
	private Session session;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void setDataReceiverListener(DataReceiverListener listener) {
		dataReceiverListener = listener;
	}

	/**
	 * Ends any running session and starts reading from in. If the stream ends or fails while the
	 * session is still wanted, lost runs on the main thread.
	 */
	public synchronized void startSession(Context context, InputStream in, Runnable lost) {
		stopSession();
		session = new Session(context.getApplicationContext(), in, lost);
		session.start();
	}

	public synchronized void stopSession() {
		if (session != null) {
			session.running = false;
			session.interrupt();
			try {
				session.in.close();
			} catch (IOException e) {
			}
			session = null;
		}
	}

	private void deliver(final Protocol6650 obj) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dataReceiverListener != null) {
					dataReceiverListener.dataReceive(new XReceiveMessage(obj));
				}
			}
		});
	}

	class Session extends Thread {

		volatile boolean running = true;
		final InputStream in;
		private final Context context;
		private final Runnable lost;
		/** Bytes read but not yet cut into a frame. */
		private byte[] pending = new byte[0];

		Session(Context context, InputStream in, Runnable lost) {
			this.context = context;
			this.in = in;
			this.lost = lost;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[256];
			try {
				int n;
				while (running && (n = in.read(buffer)) != -1) {
					cutFrames(buffer, n);
				}
			} catch (IOException e) {
			}
			if (running && lost != null) {
				handler.post(lost);
			}
		}

		/**
		 * Adds the bytes read to what is pending and cuts out every whole frame: byte 2 is 30,
		 * bytes 8..9 are 0x55 0xAA and byte 10 is the mode, 49..51 for a 30-byte frame, 52..54 for
		 * a 34-byte one. Bytes that cannot start a frame are dropped; a frame not yet whole waits
		 * for the next read.
		 */
		void cutFrames(byte[] data, int length) {
			byte[] all = new byte[pending.length + length];
			System.arraycopy(pending, 0, all, 0, pending.length);
			System.arraycopy(data, 0, all, pending.length, length);
			int start = 0;
			while (all.length - start >= 11) {
				int mode = all[start + 10];
				if (all[start + 2] != 30 || (all[start + 8] & 0xff) != 0x55 || (all[start + 9] & 0xff) != 0xaa
						|| mode < 49 || mode > 54) {
					start++;
					continue;
				}
				int size = mode <= 51 ? 30 : 34;
				if (all.length - start < size) {
					break;
				}
				byte[] frame = new byte[size];
				System.arraycopy(all, start, frame, 0, size);
				start += size;
				deliver(new Protocol6650(context, frame));
			}
			pending = new byte[all.length - start];
			System.arraycopy(all, start, pending, 0, pending.length);
		}
	}
}
