/*
 * Tests watching and changing channels on an app that Start.scanned has left playing channel 0,
 * "News One". onChannelSelected, bar clicks, swipes and an edited air file drive it. After each
 * change, settle lets the main looper catch up before the bar's name, logo, signal icon and
 * overlays are checked. The channel indexes and names used here are those the scan finds.
 */
package com.melneren.tv;

import static com.melneren.tv.Start.*;
import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Watching a channel and changing it. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

	@Test
	public void playingShowsNameLogoStarAndSignal() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		a.findViewById(R.id.button_screenmode).performClick(); // any bar action shows the bar
		settle();
		assertEquals("News One", channelName(a));
		// Backgrounds are compared by drawable constant state, through hasBackground.
		assertTrue(hasBackground(a.findViewById(R.id.image_channelImage), R.drawable.logo_newsone));
		// This channel is not a favorite, so the star is hidden while staying in the layout.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.image_favorite).getVisibility());
		// The signal icon differs by channel: signal_04 here and signal_03 for index 4.
		assertTrue(hasBackground(a.findViewById(R.id.image_signal), R.drawable.signal_04));
		assertFalse(shown(a, R.id.image_radio));

		a.onChannelSelected(4);
		a.findViewById(R.id.button_screenmode).performClick();
		settle();
		assertEquals("Kids TV", channelName(a));
		// Index 4 has no logo of its own, so the generic channel image is used.
		assertTrue(hasBackground(a.findViewById(R.id.image_channelImage), R.drawable.image_channel));
		assertTrue(hasBackground(a.findViewById(R.id.image_signal), R.drawable.signal_03));
		close(c);
	}

	@Test
	public void radioShowsItsIconAndScrambledShowsTheTip() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		a.onChannelSelected(2);
		settle();
		// Index 2 is a radio channel: the radio icon shows and the loading image does not.
		assertTrue(shown(a, R.id.image_radio));
		assertFalse(shown(a, R.id.image_loading));
		assertFalse(shown(a, R.id.encryption_tip));

		a.onChannelSelected(3);
		settle();
		assertEquals("Movie Plus", channelName(a));
		// Index 3 is scrambled, so the encryption tip shows.
		assertTrue(shown(a, R.id.encryption_tip));
		assertFalse(shown(a, R.id.image_radio));
		assertFalse("a scrambled service is not played", shown(a, R.id.image_loading));
		close(c);
	}

	@Test
	public void lostSignalShowsTheNoSignalScreen() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		assertFalse(shown(a, R.id.layout_no_signal));
		// the first transponder fades out while the tuner is closed
		File air = new File(a.getFilesDir(), "air.txt");
		// This starts from the checked-in air file and overwrites the copy in the app's files
		// directory. Only the second field of the 474000 line changes, to 0.
		String text = new String(Files.readAllBytes(Paths.get("stubs/air.txt")));
		Files.write(air.toPath(), text.replace("T 474000|85|2", "T 474000|0|2").getBytes());
		// Pausing closes the tuner and resuming opens it again, which is when the edited file
		// takes effect.
		c.pause().resume();
		assertTrue(runUntil(() -> shown(a, R.id.layout_no_signal)));
		// The channel stays selected while its signal is lost.
		assertEquals("News One", channelName(a));

		a.onChannelSelected(4);
		settle();
		// Selecting index 4 clears the no-signal screen.
		assertFalse(shown(a, R.id.layout_no_signal));
		close(c);
	}

	@Test
	public void horizontalSwipeChangesChannelAndWraps() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		swipe(a, 700, 300); // finger moves left: previous channel, wrapping to the last
		settle();
		// Wrapping from index 0 backwards lands on index 6, "US Kids".
		assertEquals("US Kids", channelName(a));
		swipe(a, 300, 700); // right: next, wrapping to the first
		settle();
		assertEquals("News One", channelName(a));
		swipe(a, 300, 700);
		settle();
		assertEquals("Sport HD", channelName(a));
		// A second step right from index 0 reaches index 1, which is both the name on the bar and
		// the client's current index.
		assertEquals(1, a.mDVBClient.getCurrentChannelIndex());
		close(c);
	}
}
