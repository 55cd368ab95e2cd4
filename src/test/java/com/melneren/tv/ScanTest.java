/*
 * Tests the channel scan and what the app does on later starts. Each test begins at the first-run
 * guide through Start.started and reads results from the views and from mDVBClient. One test
 * checks a full scan and a relaunch that resumes the last channel. Another picks a later start
 * frequency, and the last stops a running scan with the button or the back key.
 */
package com.melneren.tv;

import static com.melneren.tv.Start.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Channel scan, and the later start that plays the last channel. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Test
	public void scanFindsTheAirsChannelsAndPlaysTheFirst() throws Exception {
		ActivityController<MainActivity> c = started();
		MainActivity a = c.get();
		scan(a);
		// the transponder without signal gives no channel
		assertEquals(a.getString(R.string.scan_channel, 7), text(a, R.id.text_scan_number));
		assertFalse(shown(a, R.id.text_scan_freq));
		assertTrue(a.findViewById(R.id.layout_country).isClickable());
		// Index 0 is the channel being played and index 6 is the last one found.
		assertEquals(7, a.mDVBClient.getChannelSize());
		assertEquals("News One", channelName(a));
		assertEquals("US Kids", a.mDVBClient.getChannelName(6));
		close(c);

		// a later start plays the last channel and shows the bar
		ActivityController<MainActivity> again = launch();
		// runUntil returns false after about ten seconds, so assertTrue turns a timeout into a
		// failure.
		assertTrue(runUntil(() -> shown(again.get(), R.id.control_bar)));
		assertEquals("News One", channelName(again.get()));
		assertFalse(shown(again.get(), R.id.layout_guide));
		close(again);
	}

	@Test
	public void scanCoversTheChosenStartFrequencyOnward() throws Exception {
		ActivityController<MainActivity> c = started();
		MainActivity a = c.get();
		a.findViewById(R.id.button_guide).performClick();
		runUntil(() -> a.findViewById(R.id.button_freq) != null);
		a.findViewById(R.id.button_freq).performClick();
		// Every country's flag id must resolve to a drawable, otherwise getDrawable throws.
		for (Map<String, Object> country : a.mAssetsUtil.getCountryList())
			assertNotNull(a.getDrawable((Integer) country.get(CountryAdapter.ITEM_COUNTRY_FLAG)));
		ListView freqs = (ListView) a.findViewById(R.id.list_freq);
		int at = 5; // 514000 kHz: past the first two transponders
		freqs.performItemClick(null, at, 0);
		// The frequency button shows the chosen frequency.
		assertEquals("514000", text(a, R.id.button_freq));
		a.findViewById(R.id.button_scan).performClick();
		assertTrue(runUntil(() -> text(a, R.id.text_scan_state).equals(a.getString(R.string.scan_state_finish))));
		// Starting at 514000 skips the earlier transponders, so only two channels remain, and "US
		// Drama" becomes index 0.
		assertEquals(2, a.mDVBClient.getChannelSize());
		assertEquals("US Drama", a.mDVBClient.getChannelName(0));
		close(c);
	}

	@Test
	public void stopOrBackEndsARunningScan() throws Exception {
		ActivityController<MainActivity> c = started();
		MainActivity a = c.get();
		a.findViewById(R.id.button_guide).performClick();
		runUntil(() -> a.findViewById(R.id.button_scan) != null);
		a.findViewById(R.id.button_scan).performClick();
		// The scan button toggles its label between stop and start.
		assertEquals(a.getString(R.string.scan_stop), text(a, R.id.button_scan));
		a.findViewById(R.id.button_scan).performClick();
		assertEquals(a.getString(R.string.scan_start), text(a, R.id.button_scan));
		settle();
		// Stopping straight away keeps no channels.
		assertEquals(0, a.mDVBClient.getChannelSize());
		assertFalse(shown(a, R.id.text_scan_state));

		a.findViewById(R.id.button_scan).performClick();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(a.getString(R.string.scan_start), text(a, R.id.button_scan));
		settle();
		// Back stops the scan partway, so fewer than the full seven channels are kept.
		assertTrue(a.mDVBClient.getChannelSize() < 7);
		assertFalse(shown(a, R.id.text_scan_state));
		close(c);
	}
}
