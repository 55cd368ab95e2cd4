/*
 * Robolectric tests of the channel list panel. A tap on a row plays that channel and sets the
 * current index. The favourite button toggles the favourite of the channel in the tapped row or,
 * before any tap, of the playing channel, on both the TV page and the Fav page. The EPG button
 * closes the list and opens the guide for the playing channel.
 */
package com.melneren.tv;

import static com.melneren.tv.Start.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Channel list and favourites, and changing channel by a tap in the list. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

	private static ListView list(MainActivity a) {
		return (ListView) a.findViewById(R.id.list_channel);
	}

	private static void tap(MainActivity a, int position) {
		// Passes a null view and id 0. Only the position reaches the list's item-click listener.
		list(a).performItemClick(null, position, 0);
	}

	@Test
	public void tapInTheListPlaysThatChannel() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		a.findViewById(R.id.button_channellist).performClick();
		assertTrue(shown(a, R.id.layout_channel));
		// A scan gives seven channels, all listed on the TV page.
		assertEquals(7, list(a).getAdapter().getCount());
		// On the TV page a row's position equals the channel index, so row 5 becomes current index
		// 5.
		tap(a, 5);
		settle();
		assertEquals("US Drama", channelName(a));
		assertEquals(5, a.mDVBClient.getCurrentChannelIndex());
		close(c);
	}

	@Test
	public void favouritesAreAddedAndRemovedByChannel() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		a.findViewById(R.id.button_channellist).performClick();
		a.findViewById(R.id.button_ex_fav).performClick(); // News One, the playing channel
		tap(a, 4);
		settle();
		a.findViewById(R.id.button_ex_fav).performClick(); // Kids TV
		// Favour flags are 1 for set and 0 for clear. Only channels 0 and 4 were toggled, so
		// channel 1 stays 0.
		assertEquals(1, a.mDVBClient.getChannelfavor(0));
		assertEquals(1, a.mDVBClient.getChannelfavor(4));
		assertEquals(0, a.mDVBClient.getChannelfavor(1));

		a.findViewById(R.id.button_fav).performClick();
		assertEquals(2, list(a).getAdapter().getCount());
		// Rows are maps keyed by ChannelAdapter constants. Row 1 of the Fav page is channel 4, not
		// channel 1.
		assertEquals("Kids TV", ((java.util.Map<?, ?>) list(a).getAdapter().getItem(1)).get(ChannelAdapter.ITEM_CHANNEL_NAME));
		// on the Fav page Kids TV is row 1; removing it must change Kids TV, not channel 1
		a.findViewById(R.id.button_ex_fav).performClick();
		// Only Kids TV is cleared. News One keeps its flag and channel 1 stays unset, which shows
		// the Fav page maps its row back to the right channel.
		assertEquals(0, a.mDVBClient.getChannelfavor(4));
		assertEquals(1, a.mDVBClient.getChannelfavor(0));
		assertEquals(0, a.mDVBClient.getChannelfavor(1));
		a.findViewById(R.id.button_fav).performClick();
		assertEquals(1, list(a).getAdapter().getCount());

		a.findViewById(R.id.button_tv).performClick();
		// Going back to the TV page lists all seven channels again, whatever the favourites are.
		assertEquals(7, list(a).getAdapter().getCount());
		close(c);
	}

	@Test
	public void epgButtonJumpsToTheGuide() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		a.findViewById(R.id.button_channellist).performClick();
		// The guide opens for News One, the channel still playing, and the list panel is hidden.
		a.findViewById(R.id.button_ex_epg).performClick();
		assertFalse(shown(a, R.id.layout_channel));
		assertTrue(shown(a, R.id.layout_epg));
		assertEquals("News One", text(a, R.id.text_ch_name));
		close(c);
	}
}
