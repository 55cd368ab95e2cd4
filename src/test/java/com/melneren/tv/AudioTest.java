/*
 * Robolectric tests of the audio-track panel. One test checks that the panel lists each track's
 * language and that picking a track closes the panel, moves the channel's Audio_pid and changes
 * the recorded PID set. The other checks that after a scan with Czech Republic selected, the panel
 * offers only one track button.
 */
package com.melneren.tv;

import static com.melneren.tv.Start.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

/** Audio tracks. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	@Test
	public void audioButtonListsTheTracksAndPickingOneRestartsOnIt() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		// Channel 1 is the one with several tracks. The test reads languages at buttons 0 and 3,
		// so it has at least four.
		a.onChannelSelected(1);
		a.findViewById(R.id.button_audio).performClick();
		assertTrue(shown(a, R.id.layout_audio));
		assertEquals("eng", text(a, R.id.button_audio_track0));
		assertEquals("spa", text(a, R.id.button_audio_track3));
		assertTrue(shown(a, R.id.button_audio_track3));
		// Track buttons count from 0, so this is the third track. The next asserts expect its PID,
		// 516, to become the channel's Audio_pid.
		a.findViewById(R.id.button_audio_track2).performClick();
		assertFalse(shown(a, R.id.layout_audio));
		assertEquals(516, a.mDVBClient.get_channel_info(1).getInt("Audio_pid"));
		// Picking a track keeps the same channel playing.
		assertEquals("Sport HD", channelName(a));
		// The recorded set holds 516 in place of the first track's PID, so recording follows the
		// chosen track.
		assertEquals(Set.of(512, 513, 516), RecordTest.pids(RecordTest.record(a)));
		close(c);
	}

	@Test
	public void czechRepublicOffersTheFirstTrackOnly() throws Exception {
		ActivityController<MainActivity> c = started();
		MainActivity a = c.get();
		a.findViewById(R.id.button_guide).performClick();
		settle();
		// The list item clicked next is at position 1, which the following assert expects to be
		// CZECHREPUBLIC.
		a.findViewById(R.id.layout_country).performClick();
		((ListView) a.findViewById(R.id.list_country)).performItemClick(null, 1, 0);
		assertEquals("CZECHREPUBLIC", text(a, R.id.text_country_name));
		a.findViewById(R.id.button_scan).performClick();
		// Waits until the scan state text shows the finish string. runUntil returns false if that
		// never happens, and the assert fails.
		assertTrue(runUntil(() -> text(a, R.id.text_scan_state).equals(a.getString(R.string.scan_state_finish))));
		a.onChannelSelected(1);
		a.findViewById(R.id.button_audio).performClick();
		assertTrue(shown(a, R.id.button_audio_track0));
		assertFalse(shown(a, R.id.button_audio_track1));
		close(c);
	}
}
