/*
 * Wraps one SQLiteOpenHelper and keeps its writable and readable handles, creating the event,
 * service and rating-dimension tables on each construction instead of in the helper's onCreate. An
 * empty dimension_table is seeded with built-in US rating dimensions, while one that already has
 * rows keeps them and their lock values. After close both getters return null. Loading the class
 * also loads a native library.
 */
package com.Evtatro.tvservice;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

public class DVBDatabase {

    private static final String TAG = "DVBDatabase";
    /**
     * Version passed to SQLiteOpenHelper; onUpgrade is empty, so moving from a lower version
     * changes no schema.
     */
    public static final int DVB_DB_VERSION = 2;
    private DatabaseHelper helper;
	private SQLiteDatabase  writableDB;
	private SQLiteDatabase  readableDB;
    private String          db_name;
    private int native_handle;

    static {
	// Runs once when the class is loaded; a missing library throws UnsatisfiedLinkError and the
	// class cannot be used.
	System.loadLibrary("PadTVdatabasejni");
    }

	public DVBDatabase(Context c, String name) {
		helper = new DatabaseHelper(c, name);
		// Both handles come from the same helper and are held until close.
		writableDB=helper.getWritableDatabase();
		readableDB=helper.getReadableDatabase();
		
		// create the tables this service needs
		builtinEPGTable();
		// fill the rating dimensions once; later opens keep the locks stored in them
		if (DatabaseUtils.queryNumEntries(writableDB, "dimension_table") == 0)
			builtinAtscDimensions();
	  
    }
    
	/**
	 * Closing the helper makes the getters below return null; a second call does nothing.
	 */
	public void close() {
		if (helper != null) {
		    helper.close();
		    helper = null;
		}
    }

	public int getNativeHandle() {
		// Returns 0 once the instance is closed.
		return helper != null ? native_handle : 0;
    }

	public SQLiteDatabase getWritableDatabase() {
		return helper != null ? writableDB : null;
	}
	public SQLiteDatabase getReadableDatabase() {
		return helper != null ? readableDB : null;
	}

    private int getAndroidSDKVersion()
    {
           int m = 0;
           try {
                  // SDK_INT is a plain int field, so the value read here is what is logged and
                  // returned.
                  m = Build.VERSION.SDK_INT;
           } catch (NumberFormatException e) {
           }
           Log.d(TAG, "getAndroidSDKVersion is " + m);
           return m;
    }
    
	private native int native_db_init(SQLiteDatabase db, String name, int write);

    class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context, String name) {
            // The null factory selects SQLite's default cursor factory.
            super(context, name, null, DVB_DB_VERSION);
        }

        /**
         * Left empty because builtinEPGTable creates the needed tables on every construction.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

    /**
     * Clears the table first, so calling it again replaces all dimensions rather than adding
     * duplicates. It inserts nine rows for rating region 1: index_j 0 to 7 plus an "All" row with
     * index_j -1.
     */
    public void builtinAtscDimensions(){
    	getWritableDatabase().execSQL("delete from dimension_table");
    	// The int array gives each value's lock; -1 is also what insertNewDimension writes for
    	// unused slots.
    	insertNewDimension(1, "US (50 states + possessions)", "Entire Audience", 0, new int[]{-1, -1, 0, 0, 0, 0},
    			new String[]{"", "None", "TV-G", "TV-PG", "TV-14", "TV-MA"},
    			new String[]{"", "None", "TV-G", "TV-PG", "TV-14", "TV-MA"});
    	insertNewDimension(1, "US (50 states + possessions)", "Dialogue", 1, new int[]{-1, -1, -1, 0, 0, -1},
    			new String[]{"", "D", "TV-G", "TV-PG", "TV-14", "TV-MA"},
    			new String[]{"", "D", "TV-G", "TV-PG", "TV-14", "TV-MA"});
    	insertNewDimension(1, "US (50 states + possessions)", "Language", 2, new int[]{-1, -1, -1, 0, 0, 0},
    			new String[]{"", "L", "TV-G", "TV-PG", "TV-14", "TV-MA"},
    			new String[]{"", "L", "TV-G", "TV-PG", "TV-14", "TV-MA"});
    	insertNewDimension(1, "US (50 states + possessions)", "Sex", 3, new int[]{-1, -1, -1, 0, 0, 0},
    			new String[]{"", "S", "TV-G", "TV-PG", "TV-14", "TV-MA"},
    			new String[]{"", "S", "TV-G", "TV-PG", "TV-14", "TV-MA"});
    	insertNewDimension(1, "US (50 states + possessions)", "Violence", 4, new int[]{-1, -1, -1, 0, 0, 0},
    			new String[]{"", "V", "TV-G", "TV-PG", "TV-14", "TV-MA"},
    			new String[]{"", "V", "TV-G", "TV-PG", "TV-14", "TV-MA"});
    	insertNewDimension(1, "US (50 states + possessions)", "Children", 5, new int[]{-1, 0, 0},
    			new String[]{"", "TV-Y", "TV-Y7"}, new String[]{"", "TV-Y", "TV-Y7"});
    	insertNewDimension(1, "US (50 states + possessions)", "Fantasy violence", 6, new int[]{-1, -1, 0},
    			new String[]{"", "FV", "TV-Y7"}, new String[]{"", "FV", "TV-Y7"});
    	insertNewDimension(1, "US (50 states + possessions)", "MPAA", 7, new int[]{-1, -1, 0, 0, 0, 0, 0, 0, 0},
    			new String[]{"", "N/A", "G", "PG", "PG-13", "R", "NC-17", "X", "NR"},
    			new String[]{"", "MPAA Rating Not Applicable", "Suitable for AllAges", "Parental GuidanceSuggested",
    			"Parents Strongly Cautioned", "Restricted, under 17 must be accompanied by adult",
    			"No One 17 and Under Admitted", "No One 17 and Under Admitted", "\u201cNot Rated by MPAA"});
    	insertNewDimension(1, "US (50 states + possessions)", "All", -1, new int[]{0, 0, 0, 0, 0, 0},
    			new String[]{"TV-Y", "TV-Y7", "TV-G", "TV-PG", "TV-14", "TV-MA"},
    			new String[]{"TV-Y", "TV-Y7", "TV-G", "TV-PG", "TV-14", "TV-MA"});
    }
    
    public void builtinEPGTable(){
    	// Errors are printed and swallowed, so construction goes on even if a table could not be
    	// created.
    	try{

    		Log.d(TAG, "builtinEPGTable is CREATE TABLE evt_table");
    		// IF NOT EXISTS keeps existing tables and their rows on every later construction.
    		getWritableDatabase().execSQL(" CREATE TABLE IF NOT EXISTS  evt_table (db_id integer primary key autoincrement, db_ts_id integer,network_id integer, db_srv_id integer, event_id integer,name text, start integer, end integer, descr text, items text, ext_descr text, rrt_ratings text)");
    		
    		Log.d(TAG, "builtinEPGTable is CREATE TABLE srv_table");
    		getWritableDatabase().execSQL(" CREATE TABLE IF NOT EXISTS  srv_table (db_id integer primary key autoincrement, db_ts_id integer,network_id integer, db_srv_id integer, name text,freq integer,bandwidth integer, pmt_pid integer,video_pid integer, video_fmt integer, aud_pid integer, aud_pids text, aud_fmts text, LCN integer,free_ca integer,encode_format integer, favorite integer, majorChannel integer,minorChannel integer)");

    		String command="";
    		
    		// Each dimension row holds up to 16 values, each stored as an abbrev, text and lock
    		// column triple numbered 0 to 15.
    		command =" CREATE TABLE IF NOT EXISTS dimension_table (db_id integer primary key autoincrement, rating_region integer,rating_region_name text, name text, index_j integer,graduated_scale integer,";
    		command+= "version integer, values_defined integer,abbrev0 text, text0 text, lock0 integer, abbrev1 text, text1 text, lock1 integer,abbrev2 text, text2 text, lock2 integer,abbrev3 text, text3 text, lock3 integer,";
    		command+= "abbrev4 text, text4 text, lock4 integer,  abbrev5 text, text5 text, lock5 integer, abbrev6 text, text6 text, lock6 integer, abbrev7 text, text7 text, lock7 integer,";
    		command+= "abbrev8 text, text8 text, lock8 integer, abbrev9 text, text9 text, lock9 integer, abbrev10 text, text10 text, lock10 integer, abbrev11 text, text11 text, lock11 integer, abbrev12 text, text12 text, lock12 integer,";
    		command+= "abbrev13 text, text13 text, lock13 integer, abbrev14 text, text14 text, lock14 integer,abbrev15 text, text15 text, lock15 integer)";
    		Log.d(TAG, "builtinEPGTable is CREATE TABLE dimension_table");
    		getWritableDatabase().execSQL(command);
    		
    	} catch (Exception e){
			e.printStackTrace();
		}
    }
    
    
	/**
	 * values_defined supplies the per-value lock numbers and, by its length, the value count;
	 * abbrev and text must be at least that long. Strings are placed in the SQL between single
	 * quotes.
	 */
	private void insertNewDimension(int rating_region,String rating_region_name,String name,int index_j,int[] values_defined,String[] abbrev,String[] text)
	{
		

		String command="";

		command= "insert into dimension_table(rating_region,rating_region_name,name,graduated_scale,";
		command +="values_defined,index_j,version,abbrev0,text0,lock0,abbrev1,text1,lock1,abbrev2,text2,lock2,";
		command +="abbrev3,text3,lock3,abbrev4,text4,lock4,abbrev5,text5,lock5,abbrev6,text6,lock6,";
		command +="abbrev7,text7,lock7,abbrev8,text8,lock8,abbrev9,text9,lock9,abbrev10,text10,lock10,";
		command +="abbrev11,text11,lock11,abbrev12,text12,lock12,abbrev13,text13,lock13,abbrev14,text14,lock14,";
		// graduated_scale and version are fixed at 0, and values_defined stores the array length,
		// so the Children dimension stores 3.
		command +="abbrev15,text15,lock15) values(" +rating_region+",'"+rating_region_name+ "','"+name+"',0,"+ values_defined.length +","+index_j+",0";
		  
		// 16 value slots; unused ones are filled with empty text and lock -1
		for (int i=0; i<16;i++)
		{
		   // For Children, slots 0 to 2 get TV-Y style entries and slots 3 to 15 get empty text
		   // with lock -1; if more than 16 entries are passed, the rest are dropped.
		   if (i< values_defined.length)
		   {
		      command += ",'"+abbrev[i]+"'";
		      command += ",'"+text[i]+"'";
		      // The lock is written as quoted text here, while unused slots get a bare integer.
		      command += ",'"+values_defined[i]+"'";
		   
		   } else
		    {
		      command += ",''";
		      command += ",''";
		      command += ","+(-1);
		    }
		 }

		command += ")";

		// One insert per dimension, run directly on the writable handle.
		getWritableDatabase().execSQL(command);
    	  
	}
   
}
