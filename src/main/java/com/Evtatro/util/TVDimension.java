package com.Evtatro.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * One parental-rating dimension: a row of dimension_table, read and written through
 * DVBDataProvider. Each row holds up to 16 values, each with an abbreviation and a lock (1 locked,
 * 0 open, -1 not defined for this dimension).
 */
public class TVDimension {
	private static final Uri TABLE_DIMENSION = Uri.parse("content://com.Evtatro.tvservice.DVBDataProvider/dimension_table");
	private static final int MAX_VALUES = 16;

	private Context context;
	private int dbId;
	private String[] abbrevs = new String[MAX_VALUES];
	private int[] locks = new int[MAX_VALUES];

	public TVDimension() {
	}

	/**
	 * One rating: the region, the dimension's index_j and the value's position in that dimension.
	 */
	public class VChipRating {
		public final int region;
		public final int dimension;
		public final int value;

		public VChipRating(int region, int dimension, int value) {
			this.region = region;
			this.dimension = dimension;
			this.value = value;
		}
	}

	/** Returns null when the region has no dimension of that name. */
	public static TVDimension selectByName(Context context, int ratingRegion, String name) {
		return select(context, "rating_region=? and name=?", String.valueOf(ratingRegion), name);
	}

	private static TVDimension select(Context context, String where, String... args) {
		Cursor c = context.getContentResolver().query(TABLE_DIMENSION, null, where, args, null);
		if (c == null)
			return null;
		TVDimension dm = null;
		if (c.moveToFirst()) {
			dm = new TVDimension();
			dm.context = context;
			dm.dbId = c.getInt(c.getColumnIndex("db_id"));
			for (int i = 0; i < MAX_VALUES; i++) {
				dm.abbrevs[i] = c.getString(c.getColumnIndex("abbrev" + i));
				dm.locks[i] = c.getInt(c.getColumnIndex("lock" + i));
			}
		}
		c.close();
		return dm;
	}

	private int indexOf(String abbrev) {
		for (int i = 0; i < MAX_VALUES; i++)
			if (abbrev.equals(abbrevs[i]))
				return i;
		return -1;
	}

	/** The lock of each named value, -1 where this dimension has no value of that name. */
	public int[] getLockStatus(String[] abbrevs) {
		int[] status = new int[abbrevs.length];
		for (int i = 0; i < abbrevs.length; i++) {
			int k = indexOf(abbrevs[i]);
			status[i] = k < 0 ? -1 : locks[k];
		}
		return status;
	}

	/** Stores the locks of the named values that this dimension has. */
	public void setLockStatus(String[] abbrevs, int[] status) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < abbrevs.length; i++) {
			int k = indexOf(abbrevs[i]);
			if (k >= 0) {
				locks[k] = status[i];
				values.put("lock" + k, status[i]);
			}
		}
		context.getContentResolver().update(TABLE_DIMENSION, values, "db_id=?", new String[] { String.valueOf(dbId) });
	}

	/**
	 * True when parental control is switched on and the rating's value is locked in its
	 * dimension.
	 */
	public static boolean isBlocked(Context context, VChipRating rating) {
		if (!context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("parent_control", false))
			return false;
		TVDimension dm = select(context, "rating_region=? and index_j=?", String.valueOf(rating.region),
				String.valueOf(rating.dimension));
		return dm != null && rating.value >= 0 && rating.value < MAX_VALUES && dm.locks[rating.value] == 1;
	}
}
