/*
 * Exposes one SQLite database through Android's ContentProvider interface, mapping a fixed set of
 * URI paths to table names for insert, query, update and delete, and letting query also run a
 * whole SQL statement passed as the selection. onCreate first copies a bundled database asset to
 * disk when no copy exists, then calls openDatabase to build the shared DVBDatabase. The database,
 * its file path, the attach flag and the open counter are static, so all provider instances and
 * all callers of openDatabase and closeDatabase share them. Opens and closes must be paired: only
 * the last close writes evt_table back and drops the connection, after which the CRUD methods
 * return 0 or null.
 */
package com.Evtatro.tvservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DVBDataProvider extends ContentProvider {

	private static SharedPreferences mSharedPref;
	private static final String TAG = "DVBDataProvider";

	/**
	 * Root URI used as the target of every change notification and as the base of the URI returned
	 * by insert.
	 */
	private static final Uri CONTENT_URI = Uri
			.parse("content://com.Evtatro.tvservice.DVBDataProvider");
	/**
	 * Resolves through URI_MATCHER to RAW_SQL, so a query on it runs the selection string as a
	 * read statement.
	 */
	public static final Uri RD_URL = Uri
			.parse("content://com.Evtatro.tvservice.DVBDataProvider/rd_db");
	/**
	 * Resolves to EXEC_SQL, the same code as the exec_sql path.
	 */
	public static final Uri WR_URL = Uri
			.parse("content://com.Evtatro.tvservice.DVBDataProvider/wr_db");

	private static final int DB_VERSION = 6;
	private static final String DB_VERSION_FIELD = "DATABASEVERSION";
	private final static String DB_NAME = "dvb.db";

	private static final String AUTHORITY = "com.Evtatro.tvservice.DVBDataProvider";

	private static final int NET = 1;
	private static final int NET_ID = 2;
	private static final int TS = 3;
	private static final int TS_ID = 4;
	private static final int SRV = 5;
	private static final int SRV_ID = 6;
	private static final int EVT = 7;
	private static final int EVT_ID = 8;
	private static final int COUNTRY = 9;
	private static final int COUNTRY_ID = 10;
	private static final int FREQ = 11;
	private static final int FREQ_ID = 12;
	private static final int REC = 13;
	private static final int REC_ID = 14;
	private static final int GRP_MAP = 15;
	private static final int GRP_MAP_ID = 16;
	private static final int SUBTITLE = 17;
	private static final int SUBTITLE_ID = 18;
	private static final int TELETEXT = 19;
	private static final int TELETEXT_ID = 20;
	private static final int RAW_SQL = 21;
	private static final int DIMENSION = 22;
	private static final int DIMENSION_ID = 23;
	private static final int SAT_PARA = 24;
	private static final int SAT_PARA_ID = 25;
	private static final int EXEC_SQL = 26;
	private static final int IMPORT_DB = 27;
	private static final int EXPORT_DB = 28;

	/**
	 * Number of openDatabase calls not yet matched by closeDatabase; the real open happens at 0
	 * and the write-back at 1.
	 */
	private static int openCount = 0;

	private static final UriMatcher URI_MATCHER;
	
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		
		// The "/#" patterns match a numeric last segment; getTableName maps them to the same table
		// as the plain path, so the row filter comes from selection alone.
		URI_MATCHER.addURI(AUTHORITY, "srv_table", SRV);
		URI_MATCHER.addURI(AUTHORITY, "srv_table/#", SRV_ID);
		URI_MATCHER.addURI(AUTHORITY, "evt_table", EVT);
		URI_MATCHER.addURI(AUTHORITY, "evt_table/#", EVT_ID);
		URI_MATCHER.addURI(AUTHORITY, "country_table", COUNTRY);
		URI_MATCHER.addURI(AUTHORITY, "country_table/#", COUNTRY_ID);
		URI_MATCHER.addURI(AUTHORITY, "freq_table", FREQ);
		URI_MATCHER.addURI(AUTHORITY, "freq_table/#", FREQ_ID);
		URI_MATCHER.addURI(AUTHORITY, "dimension_table", DIMENSION);
		URI_MATCHER.addURI(AUTHORITY, "exec_sql", EXEC_SQL);
		URI_MATCHER.addURI(AUTHORITY, "import_db", IMPORT_DB);
		URI_MATCHER.addURI(AUTHORITY, "export_db", EXPORT_DB);
		URI_MATCHER.addURI(AUTHORITY, "rd_db", RAW_SQL);
		URI_MATCHER.addURI(AUTHORITY, "wr_db", EXEC_SQL);
	}
	
	private static DVBDatabase mDB;
	/**
	 * Set from the helper's getPath on first open; it is the file attached as filedb.
	 */
	private static String mFileDBPath;
	/**
	 * Keeps the attach and evt_table load to once per open/close cycle; closeDatabase clears it on
	 * the last close.
	 */
	private static boolean isAttached=false;

	public DVBDataProvider() {
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// After the last closeDatabase mDB is null, so writes are ignored and report zero rows.
		if (mDB == null) {
			return 0;
		}

		String tableName = getTableName(URI_MATCHER.match(uri));

		if (tableName == null)
			throw new IllegalArgumentException("Unkown URI: " + uri);

		// A null selection deletes every row of the table, per SQLiteDatabase.delete.
		int count = mDB.getWritableDatabase().delete(tableName, selection,
				selectionArgs);

		// Notifies on the root URI rather than the request URI, so one notification covers changes
		// to any table.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);

		return count;
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (mDB == null) {
			return null;
		}
		String tableName = getTableName(URI_MATCHER.match(uri));

		if (tableName == null)
			throw new IllegalArgumentException("Unkown URI: " + uri);

		// SQLiteDatabase.insert returns -1 on failure, which then becomes the last segment of the
		// returned URI.
		long rowId = mDB.getWritableDatabase().insert(tableName, "", values);

		// The returned URI is the root plus the row id, with no table segment.
		Uri inserted_uri = Uri.withAppendedPath(CONTENT_URI, "" + rowId);

		getContext().getContentResolver().notifyChange(CONTENT_URI, null);

		return inserted_uri;
	}

	@Override
	public boolean onCreate() {
		Log.d(TAG,"DVBDataProvider onCreate");
		// Must run before openDatabase so that, on first start, the helper opens the copied file
		// instead of creating an empty database.
		importDB(getContext());
		openDatabase(getContext());
		// Reports success only if openDatabase built the shared database.
		return mDB != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (mDB == null) {
			return null;
		}
		
		int tableId=URI_MATCHER.match(uri);
		String tableName = getTableName(tableId);

		// These four codes have no table name but are handled below, so only they bypass the
		// unknown-URI check.
		if ((tableName == null) && (tableId != EXEC_SQL) && (tableId != RAW_SQL)
				&& (tableId != IMPORT_DB) && (tableId != EXPORT_DB))
			throw new IllegalArgumentException("Unkown URI: " + uri);
		
		if (tableId == RAW_SQL){
			// The selection is the entire SQL text and selectionArgs are not passed; the caller
			// owns and must close the returned cursor.
			return mDB.getReadableDatabase().rawQuery(selection, null);
		}else if (tableId == EXEC_SQL){
			Log.d(TAG,"DVBDataProvider excute raw sql");
			// execSQL runs one statement and yields no rows, so this branch always returns null.
			mDB.getWritableDatabase().execSQL(selection);
			return null;
		}else if (tableId == IMPORT_DB){
			Log.d(TAG,"Import database from "+selection);
			return null;
		}else if (tableId == EXPORT_DB){
			return null;
		}else{

			Cursor cur = mDB.getReadableDatabase().query(tableName, projection,
					selection, selectionArgs, null, null, sortOrder);

			if (cur != null) {
				// Lets a cursor observer hear the root-URI notifications sent by insert, update
				// and delete.
				cur.setNotificationUri(getContext().getContentResolver(), uri);
			}	
			return cur;
		}
		
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (mDB == null) {
			return 0;
		}

		String tableName = getTableName(URI_MATCHER.match(uri));

		if (tableName == null)
			throw new IllegalArgumentException("Unkown URI: " + uri);

		int count = mDB.getWritableDatabase().update(tableName, values,
				selection, selectionArgs);

		getContext().getContentResolver().notifyChange(CONTENT_URI, null);

		return count;
	}

	/**
	 * Returns null for codes with no table, including DIMENSION_ID and the SQL and import/export
	 * codes, which callers treat as unknown unless query handles them.
	 */
	private String getTableName(int tableId) {
		String tableName;
		switch (tableId) {
		case DIMENSION:
			tableName = "dimension_table";
			break;
		case SAT_PARA:
			tableName = "sat_para_table";
			break;
		case TS:
			tableName = "ts_table";
			break;
		case SRV:
		case SRV_ID:
			tableName = "srv_table";
			break;
		case EVT:
		case EVT_ID:
			tableName = "evt_table";
			break;
		case COUNTRY:
		case COUNTRY_ID:
			tableName = "country_table";
			break;
		case FREQ:
		case FREQ_ID:
			tableName = "freq_table";
			break;
		case REC:
			tableName = "rec_table";
			break;
		case GRP_MAP:
			tableName = "grp_map_table";
			break;
		case SUBTITLE:
			tableName = "subtitle_table";
			break;
		case TELETEXT:
			tableName = "teletext_table";
			break;			
		case NET:
			tableName = "net_table";
			break;
		default:
			tableName = null;
		}
		return tableName;	
	}
/**
 * Any failure, including a missing asset, is only logged, so onCreate still goes on to open
 * whatever database the helper finds.
 */
private void importDB(Context context){
    	
    	try {
				 
				 
		    	File f = new File("/data/data/com.melneren.tv/databases");
		    	
				// mkdir creates only the last path element, so the parent directory must already
				// exist.
				if(!f.exists()){
					f.mkdir();
				}
				 
            // The asset is opened before the existence check, so it is closed in both branches
            // below.
            InputStream myInput = context.getResources().getAssets().open(DB_NAME);
            
            // copy the bundled database from the assets only on first start
            File  dbfile=new File("/data/data/com.melneren.tv/databases/"+DB_NAME);
            
            if (!dbfile.exists()){
            	    Log.d(TAG,">>>>>>>>>>>>>>>> importDB from Asset " + DB_NAME);
 		 	 	   OutputStream myOutput = new FileOutputStream("/data/data/com.melneren.tv/databases/"+DB_NAME);
 		 	 	   byte[] buffer = new byte[1024];
 		 	 	   int length;
 		             // Copies in 1 KB chunks until read returns -1 at end of stream; a 2500-byte
 		             // asset takes writes of 1024, 1024 and 452 bytes.
 		             while ((length = myInput.read(buffer))>0){
 		 	 	    	myOutput.write(buffer, 0, length);
 		 	 	   }
 		 	 	   myInput.close();
 		 	 	   myOutput.close();
  
            } else {
            	myInput.close();
            }
            
            
    	} catch (Exception e) {
    		Log.w(TAG, "importDB: " + e);
    	}
    }
	
	/**
	 * Replaces the in-memory evt_table with the rows of filedb.evt_table, which needs filedb
	 * attached on this connection and both tables to have the same column order for select *.
	 */
	private static void loadDBFromFile() {
		Log.d(TAG,"Loading database from file " +getFileDBPath()+  " to memory...");
  
		// Does nothing while mDB is still null.
		if (getDatabase() != null) { 
			getDatabase().getWritableDatabase().execSQL("delete from evt_table");
			getDatabase().getWritableDatabase().execSQL("insert into evt_table select * from filedb.evt_table");
			Log.d(TAG,"Loading Done!");
		}
	}
	
	/**
	 * Pairs with openDatabase. With two opens, the first close only lowers the count from 2 to 1,
	 * and the second writes evt_table back, detaches filedb, closes and nulls mDB.
	 */
	public static void closeDatabase(){
	
	        // on the last close, write evt_table back to the attached file database
	        if (openCount == 1 ){
	
	        	 // Reads the row count only for the log line; the cursor is closed at once.
	        	 Cursor cur = mDB.getReadableDatabase().rawQuery("select * from evt_table",null);
	        	 if (cur != null ){
						Log.d(TAG,"###### closeDatabase cur is cur.getCount() " + cur.getCount());
						
						cur.close();
					} else {
						Log.d(TAG,"######  cur is null == 0 ");
					}
	        	Log.d("########","##### closeDatabase#####");
	        	
	            	mDB.getWritableDatabase().execSQL("drop table if exists filedb.evt_table"); 
	        		// Drop and recreate as select copies the current rows and column layout of
	        		// evt_table into the file database.
	        		mDB.getWritableDatabase().execSQL("create table filedb.evt_table as select * from evt_table"); 
	        		mDB.getWritableDatabase().execSQL("detach database filedb");
	        		 		
	            isAttached = false;
	            mDB.close();
	            mDB = null;
	        }
	        // A close with no open leaves the count at 0 and touches no database.
	        openCount--;
	        if (openCount < 0)
	            openCount = 0;
		
	}
	
	/**
	 * Only the first unmatched call builds the database; later calls only raise the count, and
	 * each must be balanced by closeDatabase.
	 */
	public static void openDatabase(Context context){
		 
			// on the first open, attach the database file and copy evt_table from it
			if (openCount == 0 ) {
				Log.d(TAG,">>>>>>>>>>>>>>>> openDatabase >>>>>>>>>>>>>>>>>>>>");
				// A temporary instance used only to learn the file path and run the attach; it is
				// closed before the shared instance is made.
				DVBDatabase db = new DVBDatabase(context, DB_NAME);
	 
				mFileDBPath = db.getReadableDatabase().getPath();
					
				if (!isAttached) {
					isAttached=true;
						
					Log.d(TAG,"attach database.........." + mFileDBPath);
					// The path is placed inside quotes in the SQL text, so a path containing a
					// single quote would break the statement.
					db.getWritableDatabase().execSQL("attach database '" + mFileDBPath + "' as filedb");
					
					Log.d(TAG,"load data from file to memory.........."); 
					loadDBFromFile();
				}
				
				db.close(); 
			
			// The constructor also runs table creation and dimension seeding.
			mDB = new DVBDatabase(context, DB_NAME);
		
		}
		// Counted on every call, including the first.
		openCount++;
	}
	
	public static DVBDatabase getDatabase() {
		return mDB;
	}
	
	public static String getFileDBPath() {
		return mFileDBPath;
	}
	  
}
