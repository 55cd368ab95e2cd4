/*
 * Robolectric tests of parental control. The settings PIN opens the on/off switch. Turning it on
 * shows a 36-cell rating grid whose clicks write lock values into the dimension table, and the
 * grid reads them back when the page opens again. A changed PIN replaces the old one. While a
 * locked rating plays, a dialog asks for the PIN, and no dialog appears while the activity is
 * paused. TVDimension.isBlocked is also checked directly.
 */
package com.melneren.tv;

import static com.melneren.tv.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.Evtatro.util.TVDimension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Parental control: the PIN, the rating grid, and the programme check. */
@RunWith(RobolectricTestRunner.class)
public class ParentalTest {
	/**
	 * Lock arrays in these tests follow this order, index 0 to 5.
	 */
	private static final String[] ABB = { "TV-Y", "TV-Y7", "TV-G", "TV-PG", "TV-14", "TV-MA" };

	private static void back(MainActivity a) {
		// Sends the back key straight to onKeyDown, not through the window.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Settings > Parental control, then the PIN. */
	private static void openWithPin(MainActivity a, String pin) throws Exception {
		// Settings item 2 opens the PIN page. settle lets it finish opening before the PIN is
		// typed.
		a.findViewById(R.id.button_setting).performClick();
		((ListView) a.findViewById(R.id.list_setting)).performItemClick(null, 2, 0);
		settle();
		((EditText) a.findViewById(R.id.edit_pwd)).setText(pin);
		a.findViewById(R.id.btn_pg_pwd_ok).performClick();
	}

	private static int[] locks(MainActivity a, String dimension) {
		// Region 1 holds the dimensions used here. getLockStatus gives -1 for a rating the
		// dimension does not define.
		return TVDimension.selectByName(a, 1, dimension).getLockStatus(ABB);
	}

	@Test
	public void pinOpensTheSwitchAndGridWhoseClicksAreStored() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		openWithPin(a, "1234");
		// A wrong PIN shows the error text and keeps the switch hidden. 0000 is the PIN this test
		// expects to be accepted at the start.
		assertTrue(shown(a, R.id.text_pwd_desc));
		assertFalse(shown(a, R.id.button_pg_switch));
		((EditText) a.findViewById(R.id.edit_pwd)).setText("0000");
		a.findViewById(R.id.btn_pg_pwd_ok).performClick();
		assertTrue(shown(a, R.id.button_pg_switch));
		assertFalse(shown(a, R.id.layout_pg));
		a.findViewById(R.id.button_pg_switch).performClick();
		assertTrue(shown(a, R.id.layout_pg));
		// The switch writes parent_control into the config preferences that TVDimension.isBlocked
		// reads.
		assertTrue(a.getSharedPreferences("config", 0).getBoolean("parent_control", false));

		GridView grid = (GridView) a.findViewById(R.id.grid_parentcontrol);
		// Six rows times six columns. A cell's position is row*6 + column.
		assertEquals(36, grid.getAdapter().getCount());
		grid.performItemClick(null, 3 * 6 + 2, 0); // Violence, TV-PG: stricter ratings get locked
		// Only values the dimension defines change. TV-PG stays open at 0 and the two ratings
		// after it become 1.
		assertArrayEquals(new int[] { -1, -1, -1, 0, 1, 1 }, locks(a, "Violence"));
		grid.performItemClick(null, 1 * 6 + 1, 0); // a cell the dimension lacks does nothing
		assertArrayEquals(new int[] { -1, -1, -1, 0, 1, 1 }, locks(a, "Violence"));
		grid.performItemClick(null, 2 * 6, 0); // All, TV-G: every dimension from TV-PG on
		// Clicking the All row changes every dimension, not only All. Dialogue keeps -1 where it
		// defines no TV-MA value.
		assertArrayEquals(new int[] { -1, -1, -1, 1, 1, 1 }, locks(a, "Violence"));
		assertArrayEquals(new int[] { -1, -1, -1, 1, 1, -1 }, locks(a, "Dialogue"));
		assertArrayEquals(new int[] { 0, 0, 0, 1, 1, 1 }, locks(a, "All"));

		// the grid reads the stored locks when the page opens again
		back(a);
		openWithPin(a, "0000");
		grid = (GridView) a.findViewById(R.id.grid_parentcontrol);
		// A cell's adapter item is its stored lock, so reopening shows 1 for the Violence cell set
		// above, -1 for an undefined one and 0 for an open one.
		assertEquals(1, grid.getAdapter().getItem(3 * 6 + 2));
		assertEquals(-1, grid.getAdapter().getItem(1 * 6 + 2));
		assertEquals(0, grid.getAdapter().getItem(2 * 6));
		close(c);
	}

	@Test
	public void changedPinReplacesTheOldOne() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		// An empty PIN is enough to reach the change-PIN button. The error for it is checked as
		// not yet shown once the change page opens.
		openWithPin(a, "");
		a.findViewById(R.id.btn_pg_change_pwd).performClick();
		assertTrue(shown(a, R.id.layout_pg_new_pwd));
		assertFalse("no error before OK", shown(a, R.id.text_pwd_desc));
		((EditText) a.findViewById(R.id.edit_old_pwd)).setText("0000");
		((EditText) a.findViewById(R.id.edit_new_pwd)).setText("4321");
		((EditText) a.findViewById(R.id.edit_retype_pwd)).setText("4312");
		// The new PIN and its retype differ (4321 against 4312), so the page stays open with the
		// error.
		a.findViewById(R.id.btn_pg_change_ok).performClick();
		assertTrue("a mismatch shows the error", shown(a, R.id.text_pwd_desc));
		assertTrue(shown(a, R.id.layout_pg_new_pwd));
		((EditText) a.findViewById(R.id.edit_retype_pwd)).setText("4321");
		a.findViewById(R.id.btn_pg_change_ok).performClick();
		assertFalse(shown(a, R.id.layout_pg_new_pwd));
		assertTrue(shown(a, R.id.layout_pg_pwd));

		((EditText) a.findViewById(R.id.edit_pwd)).setText("0000");
		a.findViewById(R.id.btn_pg_pwd_ok).performClick();
		// After the change the old PIN is refused and only the new one opens the switch.
		assertTrue(shown(a, R.id.text_pwd_desc));
		((EditText) a.findViewById(R.id.edit_pwd)).setText("4321");
		a.findViewById(R.id.btn_pg_pwd_ok).performClick();
		assertTrue(shown(a, R.id.button_pg_switch));
		close(c);
	}

	@Test
	public void lockedRatingStopsTheProgrammeUntilThePinIsGiven() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		openWithPin(a, "0000");
		a.findViewById(R.id.button_pg_switch).performClick();
		((GridView) a.findViewById(R.id.grid_parentcontrol)).performItemClick(null, 2 * 6, 0);
		// The All-row click has locked the stricter ratings in every dimension before leaving the
		// page.
		back(a);

		a.onChannelSelected(5); // US Drama, ATSC: its programme now is rated "1 4 3", Violence TV-PG
		// Runs two seconds of posted main-looper work so the playing programme's rating can be
		// checked and the dialog shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		DialogFragment ask = (DialogFragment) a.getFragmentManager().findFragmentByTag("rating dialog");
		assertNotNull(ask);
		assertTrue(ask.getDialog().isShowing());
		EditText pin = (EditText) ask.getDialog().findViewById(R.id.edit_pwd);
		pin.setText("1111");
		ask.getDialog().findViewById(R.id.btn_rating_ok).performClick();
		// A wrong PIN clears the field and leaves the dialog up.
		assertEquals("", pin.getText().toString());
		assertTrue(ask.getDialog().isShowing());
		pin.setText("0000");
		ask.getDialog().findViewById(R.id.btn_rating_ok).performClick();
		settle();
		assertNull(a.getFragmentManager().findFragmentByTag("rating dialog"));
		assertEquals("US Drama", channelName(a));
		assertFalse("playing again", shown(a, R.id.image_loading));
		// Four more seconds pass with no new dialog, so an accepted PIN is not asked for again for
		// the same programme.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull("the given PIN holds for this programme", a.getFragmentManager().findFragmentByTag("rating dialog"));

		a.onChannelSelected(0); // a DVB channel has no rating to check
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(a.getFragmentManager().findFragmentByTag("rating dialog"));
		close(c);
	}

	@Test
	public void theCheckStopsWhileTheActivityIsPaused() throws Exception {
		ActivityController<MainActivity> c = scanned();
		MainActivity a = c.get();
		a.onChannelSelected(5);
		// Paused before the switch is turned on and Violence is locked, so any check still running
		// while paused would find the programme blocked.
		c.pause();
		a.getSharedPreferences("config", 0).edit().putBoolean("parent_control", true).commit();
		TVDimension.selectByName(a, 1, "Violence").setLockStatus(ABB, new int[] { -1, -1, -1, 1, 1, 1 });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(a.getFragmentManager().findFragmentByTag("rating dialog"));
		// Resumed and settled so close starts from a running activity.
		c.resume();
		settle();
		close(c);
	}

	@Test
	public void ratingIsBlockedOnlyWhenSwitchedOnAndLocked() throws Exception {
		// Works on TVDimension alone, through the application context.
		host(true);
		android.content.Context ctx = app();
		TVDimension violence = TVDimension.selectByName(ctx, 1, "Violence");
		// Region 2 has no Violence row, so selectByName returns null.
		assertNull(TVDimension.selectByName(ctx, 2, "Violence"));
		// VChipRating is an inner class, so it is built on a TVDimension instance. Dimension 4 is
		// the one these asserts treat as Violence, and value 3 is TV-PG in the ABB order.
		TVDimension.VChipRating tvpg = violence.new VChipRating(1, 4, 3);
		TVDimension.VChipRating tv14 = violence.new VChipRating(1, 4, 4);
		// TV-Y is -1 in this dimension, so only TV-PG is written. TV-14 and TV-MA keep their
		// stored 0.
		violence.setLockStatus(new String[] { "TV-PG", "TV-Y" }, new int[] { 1, 1 });
		assertArrayEquals("a value the dimension lacks is not stored", new int[] { -1, -1, -1, 1, 0, 0 },
				TVDimension.selectByName(ctx, 1, "Violence").getLockStatus(ABB));
		// With parent_control off, isBlocked returns false before it reads any lock.
		assertFalse("switched off", TVDimension.isBlocked(ctx, tvpg));
		ctx.getSharedPreferences("config", 0).edit().putBoolean("parent_control", true).commit();
		assertTrue(TVDimension.isBlocked(ctx, tvpg));
		// Value 4, TV-14, is stored as 0 and is not blocked, since only a lock of exactly 1
		// blocks.
		assertFalse(TVDimension.isBlocked(ctx, tv14));
		assertFalse("another dimension", TVDimension.isBlocked(ctx, violence.new VChipRating(1, 3, 3)));
		// Region 2 has no row, so the lookup gives null and isBlocked is false.
		assertFalse("another region", TVDimension.isBlocked(ctx, violence.new VChipRating(2, 4, 3)));
	}
}
