/*
 * Feeds frames from a simulated, linked meter into the main screen and checks the views each frame
 * sets. The frames are a two-reading type-49 frame, a type-51 frame that shows OL and the alarm,
 * and type-54 frames that fill the RCD table or show a single reading. Before linking, the test
 * answers the activity's voice-data check so that a speech engine exists, and it turns voice on so
 * the current reading is spoken. Each frame changes screen state that the next assertions read.
 * Pausing must stop speech, and destroying the activity must close the GATT connection.
 */
package com.velrotro.imit.activity.main;

import static com.velrotro.imit.protocol.Protocol6650RulesTest.frame;
import static com.velrotro.imit.protocol.Protocol6650RulesTest.k;
import static com.velrotro.imit.protocol.Protocol6650RulesTest.p;
import static com.velrotro.imit.protocol.Protocol6650RulesTest.reading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.norribex.bluetooth.BleLibClass;
import com.norribex.bluetooth.BleMeterPlayer;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imitble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Live readings: frames from a linked meter reach the main screen's views, and are spoken. */
@RunWith(RobolectricTestRunner.class)
public class MeterMainReadingsTest {

	/**
	 * Set at the start of the test; every helper below looks views up on it, so it must be
	 * assigned first.
	 */
	private MeterMainActivity activity;

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Returns the drawable resource a view's background was created from; this is how the selected
	 * function tile is recognised.
	 */
	private int tile(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void framesUpdateTheMainScreen() throws Exception {
		BleMeterPlayer meter = new BleMeterPlayer();
		ActivityController<MeterMainActivity> controller = Robolectric.buildActivity(MeterMainActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();

		// the voice-data check is asked for; passing it brings up the speech engine
		ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		// Answering the check with the pass code is what lets the activity create its speech
		// engine, and idling afterwards runs that setup.
		shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		IMitConstant.isVoice = true;

		// Connects through the library singleton to the player's address rather than through the
		// search dialog, so the player can accept the link straight away.
		BleLibClass.getInstance().connectDevice(BleMeterPlayer.MAC);
		meter.acceptLink();

		byte[] earth = frame(49);
		reading(earth, 4, 1234, 0x02);
		// A second reading, 56 with code 0x01 at offset 7, must appear as 5.6 mA in the second
		// value field.
		reading(earth, 7, 56, 0x01);
		meter.send(earth);
		assertEquals("12.34", text(R.id.main_recive_firstdata_tv));
		assertEquals("Ω", text(R.id.main_firstunit_tv));
		assertEquals("5.6", text(R.id.main_recive_seconddata_tv));
		assertEquals("mA", text(R.id.main_secondunit_tv));
		assertEquals(R.drawable.function_selected, tile(R.id.function2));

		// the reading is spoken every 5 s
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Polls up to 120 times at 100 ms, about 12 s, because the reading is spoken on a timed
		// repeat and not when the frame arrives.
		for (int i = 0; i < 120 && !tts.getSpokenTextList().contains("12.34"); i++) {
			Thread.sleep(100);
		}
		assertTrue(tts.getSpokenTextList().contains("12.34"));

		byte[] lowOhm = frame(51);
		// Byte 17 gets 0x01 | 0x20, that is 0x21, and byte 18 gets 0x01; with these values the
		// screen must show OL, four dashes and the alarm image.
		p(lowOhm, 17, 0x01 | 0x20);
		p(lowOhm, 18, 0x01);
		meter.send(lowOhm);
		assertEquals("OL", text(R.id.main_recive_firstdata_tv));
		assertEquals("----", text(R.id.main_recive_seconddata_tv));
		assertEquals(View.VISIBLE, visibility(R.id.main_alarm_img));
		assertEquals(R.drawable.function_selected, tile(R.id.function3));

		// RCD auto test at 30 mA: the table fills step by step, with the x5 columns
		byte[] rcd = frame(54);
		meter.send(rcd);
		// A plain type-54 frame must clear the alarm that the previous frame raised.
		assertEquals(View.INVISIBLE, visibility(R.id.main_alarm_img));
		for (int step = 1; step <= 6; step++) {
			byte[] f = frame(54);
			p(f, 18, 0x02);
			// Step n sends the value n*10 with n as the last argument and byte 18 set to 0x02, so
			// the table fills one cell per frame: 30.0 lands in the third cell at step 3 while the
			// fourth is still empty.
			reading(f, 4, step * 10, step);
			meter.send(f);
			if (step == 3) {
				assertEquals("30.0", text(R.id.rcdvalue_tv3));
				assertEquals("", text(R.id.rcdvalue_tv4));
			}
		}
		assertEquals("10.0", text(R.id.rcdvalue_tv1));
		assertEquals("60.0", text(R.id.rcdvalue_tv6));
		assertEquals(View.VISIBLE, visibility(R.id.rcdvalue_linearlayout3));
		assertEquals(View.INVISIBLE, visibility(R.id.main_recive_firstdata_tv));
		assertEquals(View.VISIBLE, visibility(R.id.rcd_lay1_tx5));
		assertEquals(R.drawable.function_selected, tile(R.id.function6));

		k(rcd, 1, 2); // 300 mA: no x5 columns
		meter.send(rcd);
		assertEquals(View.INVISIBLE, visibility(R.id.rcd_lay1_tx5));

		// another sub-function shows the single reading
		k(rcd, 0, 1);
		reading(rcd, 4, 253, 0x10);
		meter.send(rcd);
		// The value 253 with code 0x10 must appear as 25.3 in the main field, and the RCD table
		// must be hidden again.
		assertEquals("25.3", text(R.id.main_recive_firstdata_tv));
		assertEquals(View.VISIBLE, visibility(R.id.main_recive_firstdata_tv));
		assertEquals(View.INVISIBLE, visibility(R.id.rcdvalue_linearlayout3));

		IMitConstant.isVoice = false;
		controller.pause();
		// With voice switched off again, pausing must leave the speech engine stopped.
		assertTrue(tts.isStopped());
		controller.stop().destroy();
		// Destroying the activity must close the simulated meter's GATT connection.
		assertTrue(shadowOf(meter.gatt).isClosed());
	}
}
