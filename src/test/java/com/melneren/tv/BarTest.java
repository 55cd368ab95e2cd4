/*
 * Robolectric tests of the on-screen bar. A tap shows the bar with the current HH:mm clock, and
 * the bar hides itself between 2.9 s and 3.1 s later. A second DOWN while it is up hides it at
 * once. A vertical drag changes STREAM_MUSIC volume and shows a percent overlay that also goes
 * after 3 s. Battery broadcasts pick the energy icon from level/scale.
 */
package com.melneren.tv;

import static com.melneren.tv.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Volume drag, the bar on a tap, its 3 s timeout, the clock and the battery icon. */
@RunWith(RobolectricTestRunner.class)
public class BarTest {

	/**
	 * Stamps each event with the current uptime, so the view sees a plausible event time. The
	 * Start overload does the dispatch.
	 */
	private static void touch(View v, int action, float x, float y) {
		Start.touch(v, SystemClock.uptimeMillis(), action, x, y);
	}

	@Test
	public void tapShowsTheBarWithTheClockUntilItHidesItself() throws Exception {
		ActivityController<MainActivity> c = started();
		MainActivity a = c.get();
		View video = a.findViewById(R.id.videoGLSurfaceViewID);
		touch(video, MotionEvent.ACTION_DOWN, 480, 270);
		touch(video, MotionEvent.ACTION_UP, 480, 270);
		assertTrue(shown(a, R.id.control_bar));
		assertTrue(shown(a, R.id.left_bar));
		// Formats the expected clock at assert time, so it matches what the bar shows in the same
		// minute.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()),
				((TextView) a.findViewById(R.id.text_time)).getText().toString());
		// Idling 2900 ms and then 200 ms more pins the hide delay between 2.9 s and 3.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(shown(a, R.id.control_bar));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(shown(a, R.id.control_bar));

		// a second tap while the bar is up hides it at once
		touch(video, MotionEvent.ACTION_DOWN, 480, 270);
		assertTrue(shown(a, R.id.control_bar));
		// A DOWN alone, with no UP, already toggles the bar off.
		touch(video, MotionEvent.ACTION_DOWN, 480, 270);
		assertFalse(shown(a, R.id.control_bar));
		close(c);
	}

	@Test
	public void verticalDragChangesTheVolumeWithAnOverlay() throws Exception {
		ActivityController<MainActivity> c = started();
		MainActivity a = c.get();
		android.media.AudioManager audio = (android.media.AudioManager) a.getSystemService(android.content.Context.AUDIO_SERVICE);
		// Starts at 5, so a raise shows as a value above 5 and there is room below the maximum.
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
		View video = a.findViewById(R.id.videoGLSurfaceViewID);
		touch(video, MotionEvent.ACTION_DOWN, 480, 400);
		// Moves to y 380, 360, 340, 320 and 300, which is 100 px upward in five steps.
		for (int y = 380; y >= 300; y -= 20)
			touch(video, MotionEvent.ACTION_MOVE, 480, y);
		touch(video, MotionEvent.ACTION_UP, 480, 300);
		int volume = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
		assertTrue("dragging up raises the volume", volume > 5);
		assertTrue(shown(a, R.id.layout_volume));
		int max = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
		// The overlay shows integer percent volume*100/max. For example, volume 8 of a maximum 15
		// gives 800/15 = 53, shown as "53%".
		assertEquals(volume * 100 / max + "%", ((TextView) a.findViewById(R.id.text_volume)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(shown(a, R.id.layout_volume));
		close(c);
	}

	@Test
	public void batteryBroadcastPicksTheIcon() throws Exception {
		ActivityController<MainActivity> c = started();
		MainActivity a = c.get();
		View energy = a.findViewById(R.id.image_energy);
		// Each row is level, scale and expected drawable. The icon follows the ratio, not the raw
		// level: 45 of 50 (90%) picks energy_85, while 60 of 100 picks energy_50.
		int[][] cases = { { 45, 50, R.drawable.energy_85 }, { 100, 100, R.drawable.energy_100 }, { 3, 100, R.drawable.energy_00 },
				{ 60, 100, R.drawable.energy_50 } };
		for (int[] k : cases) {
			app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", k[0]).putExtra("scale", k[1]));
			// Runs the main looper so the broadcast reaches the activity's receiver before the
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			// The failure message names the level/scale pair that picked the wrong icon.
			assertTrue(k[0] + "/" + k[1], hasBackground(energy, k[2]));
		}
		close(c);
	}
}
