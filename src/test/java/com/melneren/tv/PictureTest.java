/*
 * Robolectric tests of picture handling. The loading image hides once a picture arrives, and the
 * screen mode follows the source's shape. The mode button cycles modes and each channel keeps its
 * own. The picture-size toggle survives a new launch. The decode setting flips share_hard_decode
 * and restarts playback. Share opens a send chooser while recording still produces the channel's
 * PIDs.
 */
package com.melneren.tv;

import static com.melneren.tv.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

/** What the renderer reports, screen modes and picture size, decode, and share. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	private static boolean hasImage(ImageView v, int drawable) {
		// Drawables loaded from the same resource share one ConstantState, so identity tells which
		// image is set without comparing pixels.
		return v.getDrawable().getConstantState() == v.getResources().getDrawable(drawable, null).getConstantState();
	}

	/** The video's width:height, as w*100/h. */
	private static int aspect(MainActivity a) {
		ViewGroup.LayoutParams lp = a.findViewById(R.id.videoGLSurfaceViewID).getLayoutParams();
		// Integer division truncates, so 16:9 gives 177, 4:3 gives 133 and 16:10 gives 160.
		return lp.width * 100 / lp.height;
	}

	@Test
	public void pictureHidesTheSpinnerAndPicksTheAspect() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		ImageView mode = (ImageView) a.findViewById(R.id.button_screenmode);
		assertFalse(shown(a, R.id.image_loading));
		assertTrue(hasImage(mode, R.drawable.btn_screen_16_9)); // 1920x1080
		assertEquals(177, aspect(a));

		a.onChannelSelected(6); // 640x480
		// Right after the switch the loading image shows. runUntil then waits for it to go.
		assertTrue("loading until the picture arrives", shown(a, R.id.image_loading));
		assertTrue(runUntil(() -> !shown(a, R.id.image_loading)));
		assertTrue(hasImage(mode, R.drawable.btn_screen_4_3));
		assertEquals(133, aspect(a));

		a.onChannelSelected(4); // 720x576 fits no mode: full screen
		assertTrue(runUntil(() -> !shown(a, R.id.image_loading)));
		assertTrue(hasImage(mode, R.drawable.btn_screen_full));
		View full = a.findViewById(R.id.id_Fulscreen);
		// Full mode sizes the video to the container's width, not to an aspect ratio.
		assertEquals(full.getWidth(), a.findViewById(R.id.videoGLSurfaceViewID).getLayoutParams().width);
		close(c);
	}

	@Test
	public void screenModeButtonCyclesAndIsStoredPerChannel() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		ImageView mode = (ImageView) a.findViewById(R.id.button_screenmode);
		// The cycle is 16:9, 16:10, full, 4:3 and back. Five clicks from 16:9 therefore end on
		// 16:10.
		mode.performClick(); // 16:9 -> 16:10
		assertTrue(hasImage(mode, R.drawable.btn_screen_16_10));
		assertEquals(160, aspect(a));
		mode.performClick();
		assertTrue(hasImage(mode, R.drawable.btn_screen_full));
		mode.performClick();
		assertTrue(hasImage(mode, R.drawable.btn_screen_4_3));
		mode.performClick();
		mode.performClick();
		assertTrue(hasImage(mode, R.drawable.btn_screen_16_10));

		a.onChannelSelected(6);
		// Channel 6 takes 4:3 from its own picture instead of the 16:10 just chosen on channel 0.
		assertTrue(runUntil(() -> hasImage(mode, R.drawable.btn_screen_4_3)));
		a.onChannelSelected(0);
		assertTrue(runUntil(() -> hasImage(mode, R.drawable.btn_screen_16_10)));
		// Returning to channel 0 restores its chosen 16:10, both the icon and the layout.
		assertEquals(160, aspect(a));
		close(c);
	}

	@Test
	public void pictureSizeButtonTogglesAndIsRemembered() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		View size = a.findViewById(R.id.button_adjust_picture);
		assertTrue(hasBackground(size, R.drawable.btn_adjust_picture));
		size.performClick();
		assertTrue(hasBackground(size, R.drawable.btn_adjust_picture_small));
		close(c);
		// A fresh activity shows the small-picture state, so the toggle is stored beyond the
		// closed instance.
		ActivityController<MainActivity> again = launch();
		assertTrue(hasBackground(again.get().findViewById(R.id.button_adjust_picture), R.drawable.btn_adjust_picture_small));
		again.get().findViewById(R.id.button_adjust_picture).performClick();
		assertTrue(hasBackground(again.get().findViewById(R.id.button_adjust_picture), R.drawable.btn_adjust_picture));
		close(again);
	}

	@Test
	public void decodeSettingTogglesAndRestartsPlayback() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		a.findViewById(R.id.button_setting).performClick();
		ListView list = (ListView) a.findViewById(R.id.list_setting);
		// Settings item 1 toggles hardware decode. Playback restarts, so the loading image shows
		// until the picture returns.
		list.performItemClick(null, 1, 0);
		assertTrue(a.getSharedPreferences("config", 0).getBoolean("share_hard_decode", false));
		assertTrue("playback restarts", shown(a, R.id.image_loading));
		assertTrue(runUntil(() -> !shown(a, R.id.image_loading)));
		// Builds the row's view from the adapter to read the icon it would show now.
		ImageView icon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.image_setting);
		assertTrue(hasImage(icon, R.drawable.setting_decode_on));

		list.performItemClick(null, 1, 0);
		assertFalse(a.getSharedPreferences("config", 0).getBoolean("share_hard_decode", true));
		assertTrue(runUntil(() -> !shown(a, R.id.image_loading)));
		icon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.image_setting);
		assertTrue(hasImage(icon, R.drawable.setting_decode_off));
		close(c);
	}

	@Test
	public void shareOpensTheChooserAndPlaybackKeepsRunning() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		a.findViewById(R.id.button_share).performClick();
		// The share button starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only a fixed ending of the shared text is checked, and the subject only needs to be
		// present.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://sharesdk.cn"));
		assertNotNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
		c.pause(); // the chooser covers the player
		// A recording started while paused still returns these three PIDs, which the test takes to
		// mean the stream keeps running behind the chooser.
		assertEquals(Set.of(256, 257, 258), RecordTest.pids(RecordTest.record(a)));
		c.resume();
		close(c);
	}
}
