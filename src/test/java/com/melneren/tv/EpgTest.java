/*
 * Robolectric tests of programme guide data. The bar shows the playing channel's now and next
 * titles and updates on a channel change. The EPG page labels its seventh day tab with the weekday
 * six days ahead and lists that day's events when it is picked. The event table keeps one row per
 * event when channels are revisited.
 */
package com.melneren.tv;

import static com.melneren.tv.Start.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Evtatro.tvservice.DVBClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/** Now and next in the bar, the EPG page's day tabs, and each EIT event stored once and read back. */
@RunWith(RobolectricTestRunner.class)
public class EpgTest {

	private static String names(ListView list) {
		// Appends ';' after every title, so startsWith("Morning News;") matches only a first row
		// whose title is exactly that.
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			out.append(((Map<?, ?>) adapter.getItem(i)).get(EPGAdapter.ITEM_EPG_CONTENT)).append(';');
		return out.toString();
	}

	@Test
	public void barShowsNowAndNext() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		// Only the text after the last space is pinned, so whatever the bar puts before the title
		// is not checked here.
		assertTrue(text(a, R.id.text_firstepg).endsWith(" Morning News"));
		assertTrue(text(a, R.id.text_secondepg).endsWith(" Weather"));
		a.onChannelSelected(1);
		assertTrue(text(a, R.id.text_firstepg).endsWith(" Football Live"));
		assertTrue(text(a, R.id.text_secondepg).endsWith(" Tennis Open"));
		close(c);
	}

	@Test
	public void epgPageListsTheChannelsEventsForEachDay() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		a.findViewById(R.id.button_epg).performClick();
		assertTrue(shown(a, R.id.layout_epg));
		assertEquals("News One", text(a, R.id.text_ch_name));
		Calendar day = Calendar.getInstance();
		// The seventh tab is today plus six days. If today is Monday, the short weekday is "Sun",
		// shown upper-cased as "SUN".
		day.add(Calendar.DATE, 6);
		assertEquals(new SimpleDateFormat("EE").format(day.getTime()).toUpperCase(), text(a, R.id.button_day7));
		ListView list = (ListView) a.findViewById(R.id.list_epg);
		// Polls until the first row is Morning News, since the list may fill after the click
		// returns.
		assertTrue(runUntil(() -> names(list).startsWith("Morning News;")));
		a.findViewById(R.id.button_day7).performClick();
		assertTrue(runUntil(() -> names(list).contains("Evening News (day 6)")));
		// Checked after the day-6 title appears, so the first day's rows have been replaced, not
		// added to.
		assertFalse(names(list).contains("Morning News;"));
		close(c);
	}

	@Test
	public void eitEventsAreStoredOnceEach() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		// Leaving channel 0 and coming back would store its events again if rows were not
		// de-duplicated.
		a.onChannelSelected(1);
		a.onChannelSelected(0);
		Cursor cur = a.getContentResolver().query(DVBClient.TABLE_EVENT, null, "db_srv_id=101 and db_ts_id=1", null, null);
		// Eight rows for service 101 on transport stream 1 after two visits means each event is
		// stored once.
		assertEquals(8, cur.getCount());
		cur.close();
		// one row's URI reads the event table; an unknown URI is refused
		Cursor row = a.getContentResolver().query(Uri.withAppendedPath(DVBClient.TABLE_EVENT, "3"), null, "db_id=3", null, null);
		assertEquals(1, row.getCount());
		row.close();
		// A path segment that is not a row number does not match the provider's URIs and is
		// rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> a.getContentResolver().delete(Uri.withAppendedPath(DVBClient.TABLE_EVENT, "x"), null, null));
		close(c);
	}
}
