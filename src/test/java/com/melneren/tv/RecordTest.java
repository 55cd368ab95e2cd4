/*
 * Tests recording the playing channel to a transport-stream file and managing it from the
 * recordings page. Each test starts from Start.scanned, an app that has scanned and is playing,
 * then drives the real buttons and reads the views back. The record helper makes exactly one .ts
 * file, and pids parses it. The second test walks a single recording through listing, opening and
 * deleting, then rechecks the storage line against new disk stats.
 */
package com.melneren.tv;

import static com.melneren.tv.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Recording and the recordings page. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	/** Records the playing channel for a moment; returns the .ts file. */
	static File record(MainActivity a) throws Exception {
		// The first click starts recording and the second, below, stops it. The visibility check
		// accepts either shown or VISIBLE, since the layout may be set visible while an ancestor
		// hides it.
		a.findViewById(R.id.button_record).performClick();
		assertTrue(shown(a, R.id.layout_record) || a.findViewById(R.id.layout_record).getVisibility() == 0);
		Thread.sleep(1100); // the timer counts real time
		// Sleeping alone moves only the wall clock. Idling the paused main looper also runs the
		// timer's queued updates, so the label can change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// A range from 00:01 to 00:04 allows for scheduling jitter, because the real elapsed time
		// is only about one to two seconds.
		assertTrue(text(a, R.id.text_record), text(a, R.id.text_record).matches("00:0[1-4]"));
		a.findViewById(R.id.button_record).performClick();
		// Stopping clears the timer label.
		assertEquals("", text(a, R.id.text_record));
		// Only files with this prefix and suffix count. Exactly one must exist, so a leftover or a
		// second recording fails here.
		File[] files = a.getFilesDir().listFiles((d, n) -> n.startsWith("PADTV_HD_media-") && n.endsWith(".ts"));
		assertEquals(1, files.length);
		return files[0];
	}

	/** The pids of a transport stream's packets. */
	static Set<Integer> pids(File ts) throws Exception {
		byte[] b = Files.readAllBytes(ts.toPath());
		assertTrue(b.length > 0);
		// Transport stream packets are 188 bytes, so any partial packet at the end fails this
		// check.
		assertEquals(0, b.length % 188);
		Set<Integer> pids = new HashSet<>();
		for (int i = 0; i < b.length; i += 188) {
			// Each packet must begin with the sync byte 0x47. A misaligned file fails here rather
			// than yielding bogus pids.
			assertEquals(0x47, b[i] & 0xff);
			// The pid is 13 bits: the low 5 bits of byte 1 are the high part and byte 2 is the low
			// part.
			pids.add((b[i + 1] & 0x1f) << 8 | b[i + 2] & 0xff);
		}
		return pids;
	}

	@Test
	public void recordButtonWritesTheChannelsTransportStream() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		File ts = record(a);
		assertEquals(Set.of(256, 257, 258), pids(ts));
		close(c);
	}

	@Test
	public void recordingsAreListedOpenedAndDeleted() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		File ts = record(a);
		a.findViewById(R.id.button_media).performClick();
		assertTrue(shown(a, R.id.layout_media));
		// Both figures follow from the block counts that Start.host registers for external
		// storage.
		assertEquals("11GB/15GB", text(a, R.id.text_storage));
		ListView list = (ListView) a.findViewById(R.id.list_media);
		assertEquals(1, list.getAdapter().getCount());
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals(ts.getName().replace(".ts", ""), row.get(MediaAdapter.ITEM_MEDIA_NAME));
		// The row stores the file size in megabytes under ITEM_MEDIA_DURATION, to two decimals.
		// For example, 1,048,576 bytes gives "1.00MB".
		assertEquals(String.format("%.2fMB", ts.length() / 1024.0 / 1024), row.get(MediaAdapter.ITEM_MEDIA_DURATION));
		assertTrue(row.get(MediaAdapter.ITEM_MEDIA_DATE).toString().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		list.performItemClick(null, 0, 0);
		// Robolectric records the started intent instead of launching a player, so the test can
		// inspect its action and data.
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(ts.getPath(), open.getData().toString());
		assertFalse(shown(a, R.id.layout_media));

		a.findViewById(R.id.button_media).performClick();
		// getView builds a fresh row for position 0, so the delete control can be clicked without
		// laying out the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.layout_media_delete).performClick();
		settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.button_ok).performClick();
		assertFalse(ts.exists());
		// The adapter count drops to zero once the file is gone.
		assertEquals(0, list.getAdapter().getCount());

		// storage under 1 GB
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200_000, 100_000, 100_000);
		a.findViewById(R.id.button_media).performClick();
		assertEquals("0GB/0GB", text(a, R.id.text_storage));
		close(c);
	}
}
