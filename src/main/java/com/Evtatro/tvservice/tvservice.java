/*
 * An Android bound service whose binder hands almost every call to a PadTVJni player object and
 * returns its result unchanged. onCreate builds that player as an anonymous subclass whose
 * callback overrides turn scan, signal, timeshift and language notices into DVBEvent objects,
 * which sendEvent pushes to every registered client callback. EIT event notices are instead
 * checked for duplicates and written to the event table through the content resolver. syncTable
 * copies event rows into the filedb schema of the same database. onCreate must run before any
 * binder call, since it creates the player and opens the database that open_device and syncTable
 * use.
 */
package com.Evtatro.tvservice;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.Evtatro.util.UsbDRV;

/**
 * Clients bind to get mBinder, register an ItvserviceCallback to receive events, and then drive
 * the player through the binder methods.
 */
public class tvservice extends Service {
	/**
	  * This is a list of callbacks that have been registered with the
	  * service.  Note that this is package scoped (instead of private) so
	  * that it can be accessed more efficiently from inner classes.
	  */
    final RemoteCallbackList<ItvserviceCallback> mCallbacks 
    = new RemoteCallbackList<ItvserviceCallback>();
    
    /**
     * Codes placed in DVBEvent.type by the player callbacks; MSG_FOUND_SIGNAL is also reused by
     * onTimeShiftingReady, which sets no value, so clients that only look at the type cannot tell
     * the two apart.
     */
    public static final int MSG_SCAN_PROGRESS     = 2;
    public static final int MSG_FOUND_CHANNEL     = 3;
    public static final int MSG_FOUND_SIGNAL       = 4;         /*signal parameter found*/

    public final int AOT_APPLICATION_INFO = 0x9F8021;     //CI application_info()
    public final int AOT_APPLICATION_INFO_ENQ = 0x9F8020; //CI application_info_enq()
    public final int AOT_CA_INFO = 0x9F8031;              //CA info
    public final int AOT_CI_READY = 0x000001;
    public final int AOT_MENU_LAST = 0x9F8809;

    /**
     * Only the path part of this Uri, "/evt_table", is used, as the table name that syncTable
     * accepts.
     */
    public static final Uri TABLE_EVENT = Uri.parse("content://com.amlogic.dvb.DVBDataProvider/evt_table");

    /**
     * The Stub class provides the bound access.
     */
    private final Itvservice.Stub mBinder = new Itvservice.Stub() {
    	// Each binder method dereferences player, which is only set in onCreate, so none of them
    	// can be served before the service has been created.
    	public int SetDVBMode(int mode,int freq)
    	{
    		return player.SetDVBMode(mode,freq);
    	}
    	
    	// The EPG lock pair does nothing and always reports 0, without touching the player.
    	public int  EpgQueryLock()
    	{
    		return 0;
    	}
    	public int  EpgQueryUnLock()
    	{
    		return 0;
    	}
    	public int SetChannelScreenMode(int unit,int x, int y)
    	{
    		return player.SetChannelScreenMode(unit,x,y);
    	}
    	
    	public int set_scan_mode(int mode) {
    		return player.set_scan_mode(mode);
    	}

    	public int get_scan_mode() {
    		return player.get_scan_mode();
    	}

    	public int get_quality() {
    		return player.get_quality();
    	}

    	public int setAspectRatio(int ratio) {
    		
    		return player.setAspectRatio(ratio);
    	}

    	public int getAspectRatio() {
    		return player.getAspectRatio();
    	}

    	
    	public int startSearchChannel() {
    		return player.startSearchChannel();
    	}

    	public int createPipe(int freq) {
    		// The binder name createPipe maps to the player's CreatePipe; only the case differs.
    		return player.CreatePipe(freq);
    	}

    	public int scan_transponder(int mode, int para1, int para2, int para3) {
    		return player.scan_transponder(mode, para1, para2, para3);
    	}
    	public int setTransponder(int mode, int freq, int para1, int para2) {
    		return player.setTransponder(mode, freq, para1, para2);
    	
    		
    	}


    	public int addTransponder(int mode, int freq, int para1) {
    		
    		return player.addTransponder(mode, freq, para1);
    	}

    	public int removeTransponder(int transponderId) {
    		
    		return player.removeTransponder(transponderId);
    	}

    	public int stopSeachChannel() {
    		
    		return player.stopSeachChannel();
    	}

    	public int get_channel_subtitlelist(int itemId) {
    		return player.get_channel_subtitlelist(itemId);
    	}

    	public int set_channel_subtitlelist(int itemId) {
    		
    		return player.set_channel_subtitlelist(itemId);
    	}

    	public int get_channel_audiolist(int itemId) {
    		return player.get_channel_audiolist(itemId);
    	}

    	public int set_channel_audiolist(int itemId) {
    		
    		return player.set_channel_audiolist(itemId);	
    	}

    	public int get_channel_serviceId(int serviceId) {
    		return player.get_channel_serviceId(serviceId);
    	}

    	// Copies the player's channel record into a Bundle under fixed keys; when the player
    	// returns null for the id, the caller gets an empty Bundle rather than null, so clients
    	// must check for missing keys.
    	public Bundle get_channel_info(int channelId) {
    		
    		Bundle info = new Bundle();
    		ChannelInfo channelinfo = player.genia_get_channel_info(channelId);
    		if(channelinfo==null)
    			return info;
    		info.putInt("ts_id", channelinfo.ts_id);
    		info.putInt("lcn", channelinfo.lcn);
    		info.putInt("network_id", channelinfo.network_id);
    		info.putInt("PmtId", channelinfo.PmtId);
    		info.putInt("ServiceId", channelinfo.ServiceId);
    		info.putInt("Video_pid", channelinfo.Video_pid);
    		info.putInt("Audio_pid", channelinfo.Audio_pid);
    		info.putInt("Video_Type", channelinfo.Video_Type);
    		info.putInt("Audio_Type", channelinfo.Audio_Type);
    		info.putInt("sub_pid", channelinfo.sub_pid);
    		info.putInt("composition_page_id", channelinfo.composition_page_id);
    		info.putInt("ancillary_page_id", channelinfo.ancillary_page_id);
    		info.putIntArray("aud_pidArray", channelinfo.aud_pidArray);
    		info.putIntArray("aud_typeArray", channelinfo.aud_typeArray);
    		info.putStringArray("aud_langArray", channelinfo.aud_langArray);
    		info.putInt("b_free_ca", channelinfo.b_free_ca);
    		
    		return info;
    	}

    	public void setCurrentChannelIndex(int index) {
    		
    		player.setCurrentChannelIndex(index);
    	}

    	public int getCurrentChannelIndex() {
    		return player.getCurrentChannelIndex();
    	}

    	public String getChannelName(int itemId) {
    		return player.getChannelName(itemId);
    	}

    	public int getChannelfavor(int itemId) {
    		return player.getChannelfavor(itemId);
    	}

    	public int setChannelfavor(int itemId, int val) {
    		return player.setChannelfavor(itemId,val);
    	}

    	public int getChannelSize() {
    		return player.getChannelSize();
    	}

    	public int startPlay(int itemId) {
    		
    		return player.startPlay(itemId);
  
    	}

    	// Null callbacks are ignored here and in unregisterCallback, so passing null is a no-op.
    	public void registerCallback(ItvserviceCallback cb) {
    		if (cb != null)
    			mCallbacks.register(cb);
    	}

    	public void unregisterCallback(ItvserviceCallback cb) {
    		if (cb != null)
    			mCallbacks.unregister(cb);    		
    	}

		// The string passed as uri reaches syncTable as a table name and is compared with the path
		// of TABLE_EVENT, so "/evt_table" triggers a sync, while the full content Uri string
		// matches nothing and is silently ignored.
		public void syncDatabase(String uri, int id) {
			tvservice.this.syncTable(uri, id);
		}

		public int getCountrylist(){
			return player.getCountrylist();
		}
		public int startRecord(String path) {
			return player.startRecord(path);
		}

		public int startTimeShifting(int progId, String path) {
			return player.startTimeShifting(progId,path);
		}

		public int stopTimeShifting() {
			return player.stopTimeShifting();
		}

		public int stopPlay() {
			return player.stopPlay();
		}

		public int stopRecord() {
			return player.stopRecord();
		}

		public int seekTimeshift(int secondsToSeek, int flag) {
			return player.seekTimeshift(secondsToSeek, flag);
		}

		public int pauseTimeshift() {
			return player.pauseTimeshift();
		}

		public int resumeTimeshift() {
			return player.resumeTimeshift();
		}

		public int playTimeshift() {
			return player.playTimeshift();
		}

		public int fastForwardTimeshift(int speed) {
			return player.fastForwardTimeshift(speed);
		}

		public int fastBackwardTimeshift(int speed) {
			return player.fastBackwardTimeshift(speed);
		}


		public int getCountryIndex() {
			
			return player.getCountryIndex();
		}
		public int setCountryIndex(int countryCode) {
			return player.setCountryIndex(countryCode);
		}

		public int getTransponderlist(int index) {
			
			return player.getTransponderlist(index);
		}

		public int epg_get_utc_time() throws RemoteException {
			return player.get_utc_time();
		}

		public int getStrength() throws RemoteException {
			return player.getStrength();
		}

		public int getQuality() throws RemoteException {
			return player.getQuality();
		}

		public int getDev_no() throws RemoteException {
			return player.getDev_no();
		}

		public int getdvbInfo() throws RemoteException {
			
			return player.getdvbInfo();
		}

		public int setchannelDown() throws RemoteException {
			return player.setchannelDown();
		}

		public int setchannelUp() throws RemoteException {
			return player.setchannelUp();
		}

		public int setBackChannel() throws RemoteException {
			return player.setBackChannel();
		}

		public int open_device() throws RemoteException {

			// A new UsbDRV is made on each open_device call and replaces the static one, so the
			// last opened device's driver is the one kept.
			mUsbdrv = new UsbDRV(tvservice.this);

			String  path = tvservice.this.getFilesDir().getAbsolutePath();
			Log.d(TAG,"open_device path="+path);
			// Needs the database opened in onCreate; its native handle and the app files directory
			// are passed to the player.
			int hdb = DVBDataProvider.getDatabase().getNativeHandle();
			Log.d(TAG,"open_device hdb="+hdb);

			
	        return player.open_device(path,hdb,mUsbdrv); 
		}

		public int close_device() throws RemoteException {
			return player.close_device();
		}

		public int setProbe(int enable) {
			return player.setProbe(enable);
		}

		public int getPmtPid(int itemId) {
			return player.getPmtPid(itemId);
		}
     };
     
 /**
  * Static, so it is shared by every instance of the service in the process.
  */
 private static UsbDRV mUsbdrv;
 private String TAG = "DVBService";

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so the anonymous player subclass can reach the content resolver in onFoundDVBEit.
        mcontext=this;


	    // On a fresh instance player is always null from its field initializer, so this guard
	    // always builds the player here.
	    if(player==null)
        	player = new PadTVJni() {

                public void onFoundSignal(int SignalFreq) { 
                	Log.d(TAG,"onFoundSignal "+SignalFreq);
                    DVBEvent evt = new DVBEvent();                       
                    evt.type = MSG_FOUND_SIGNAL;
                    evt.value = SignalFreq;
                    sendEvent(evt);                	
                }

                public void onFoundChannel(int index, String name) {

					Log.d(TAG,"onFoundChannel"+name);
					DVBEvent evt = new DVBEvent();                       
					evt.type = MSG_FOUND_CHANNEL;
					evt.value = index;
					evt.msg = name;
					sendEvent(evt);
					
				}

                // The message type goes into value, and the text and number are joined with ";",
                // so msg "scan" with value 40 gives "scan;40".
                public void UpdateScanProgress(int msgType, int value, String msg) {
                	
					Log.d(TAG,"updateprogress"+msg);
					DVBEvent evt = new DVBEvent();                       
					evt.type = MSG_SCAN_PROGRESS;
					evt.value = msgType;
					evt.msg = msg+";"+value;
					sendEvent(evt);
					
				}

                // Sent as event type 16 with MaxFreq as value; the other three numbers are joined
                // with ";", so MinFreq 100, offset 8 and bandwidth 8 give "100;8;8".
                public void Get_Transponder_List(int MaxFreq, int MinFreq, int offset_Mhz, int Bandwidth)
                {
                	
                    DVBEvent evt = new DVBEvent();                       
                	evt.type = 16;
                	evt.value = MaxFreq;
                	evt.msg = MinFreq+";"+offset_Mhz+";"+Bandwidth;
                	sendEvent(evt);
                }
                
                public void onDeviceInitProgress(int percent)
                {
                	 DVBEvent evt = new DVBEvent();                 	
                	 
                	evt.type = DVBEvent.EVENT_DEVICE_INIT_PROGRESS;
                	evt.value = percent;
                	Log.i(TAG, "onDeviceInitProgress value=="+percent);
                	sendEvent(evt);                	
                }
                
                public void OnLanguageCallBack(int index, int type, String iso, String lang)
                {
                	
                	DVBEvent evt = new DVBEvent();                 	
                	// type is not forwarded. The two strings are joined with "-", so "a" and "b"
                	// give "a-b".
                	evt.type = 17;
                	// The language index is what clients receive as the value.
                	evt.value = index;
                	evt.msg = iso+"-"+lang;
                	sendEvent(evt);
                	
                }

                // Country messages are accepted but dropped; no event reaches clients.
                public void onCountryMessage(String country, int db_id) {
                	
                	
                }

                // Writes an EIT event row unless one already exists with the same transport
                // stream, network, service and event ids; the query is built by joining the int
                // values into the selection text, and at most one row is fetched.
                public void
                onFoundDVBEit(
                	int	event_type,
                	int	ts_id,
                	int network_id,
                	int	service_id,
                	int	event_id,	
                	int	start_time,
                	int	duration,
                	String event_name,
                	String description,
                	String parent_rating)
                {
                	Uri mEvtUri = 
                		Uri.parse("content://com.Evtatro.tvservice.DVBDataProvider/evt_table");
                	ContentResolver cr = mcontext.getContentResolver();
                	Cursor c = cr.query(mEvtUri, null, 
                		"db_ts_id="+ts_id
						+" and network_id="+network_id
						+" and db_srv_id="+service_id
						+" and event_id="+event_id, null, "start limit 1");
                	// A null cursor skips the duplicate check, so the insert below still runs.
                	if(c!=null) {
						// the event is already stored
						if(c.getCount()>0)
						{
							c.close();
							return;
						}
						else
						c.close();
                	}
                	
                	// Only event types 10 and 12 are stored; any other type returns without
                	// writing.
                	if(event_type==10) {
						ContentValues	ct = new ContentValues();
						ct.put("db_ts_id",ts_id); 
						ct.put("network_id",network_id); 
						ct.put("db_srv_id",service_id); 
						ct.put("event_id",event_id); 
						ct.put("name", event_name);
						ct.put("start", start_time); 
						// The "end" column receives the duration as passed, not a computed end
						// time.
						ct.put("end",duration); 
						ct.put("descr", description); 
						// For type 10 the description goes to descr and the parental rating text
						// to ext_descr.
						ct.put("ext_descr", parent_rating);
						cr.insert(mEvtUri, ct);
                	}
                	else if(event_type==12) {
						// For type 12 the description is stored as rrt_ratings, and parent_rating
						// is not stored.
						ContentValues	ct = new ContentValues();
						ct.put("db_ts_id",ts_id); 
						ct.put("network_id",network_id); 
						ct.put("db_srv_id",service_id); 
						ct.put("event_id",event_id); 
						ct.put("name", event_name);
						ct.put("start", start_time); 
						ct.put("end",duration); 
						ct.put("rrt_ratings", description);
						cr.insert(mEvtUri, ct);

                	}
                } 
                 
                
                // Sent as event type 5 with the timeshift type as value and the time as decimal
                // text, so val 125 gives msg "125".
                public void onUpdateTimeShiftingTime(int type, int val)
                {
					Log.d(TAG, "onUpdateTimeShiftingTime: " + type+";"+val);
					DVBEvent dvbEvent = new DVBEvent();
					dvbEvent.type = 5;
					dvbEvent.value = type;
					dvbEvent.msg = Integer.toString(val);
					sendEvent(dvbEvent);
                }

                public void onTimeShiftingReady()
                {
					Log.d(TAG, "onTimeShiftingReady");
                    DVBEvent evt = new DVBEvent();                       
                    // Readiness reuses the found-signal code with no value or message.
                    evt.type = MSG_FOUND_SIGNAL;
                    sendEvent(evt);
                	
                }

			};        

    	// Opened after the player exists; open_device and syncTable both rely on this database
    	// being open.
    	DVBDataProvider.openDatabase(this);
    }

    @Override
    public void onDestroy() {  	
        Log.d(TAG, "onDestroy");
        
        // Only the database is closed here; the player and the callback list are left as they are.
        DVBDataProvider.closeDatabase();
    }

    @Override
    public IBinder onBind(Intent intent) {
    	
    	// Every bind receives the same binder object.
    	return mBinder;
    }

    public boolean onUnBind(Intent intent) {
        Log.d(TAG, "onUnBind");
        // Returning false means no rebind is requested.
        return false;
    }

    public void onReBind(Intent intent) {
        Log.d(TAG, "onReBind");
    }

	public Context mcontext;
	private PadTVJni player = null;


	/**
	 * Called from the player callbacks; each event goes to every callback registered when the
	 * broadcast starts.
	 */
	private void sendEvent(DVBEvent evt) {
	    // Broadcast to all clients the new value.
	        final int N;
	        // beginBroadcast must be matched by finishBroadcast below, and N is the count taken at
	        // this moment, so callbacks registered during the loop miss this event.
	        N = mCallbacks.beginBroadcast();
	        Log.d(TAG, "Broadcast to clients:"+N);
	        for (int i=0; i<N; i++) {
	        	// A failing client only skips its own delivery, so one dead client does not stop
	        	// the rest from receiving the event.
	        	try {
		            mCallbacks.getBroadcastItem(i).onEvt(evt);
		        } catch (RemoteException e) {
		            // The RemoteCallbackList will take care of removing
		            // the dead object for us.
		        }
	        }
	        mCallbacks.finishBroadcast();
		
	}

	/**
	 * Refreshes the filedb copy of the event table with two separate statements, a delete and then
	 * an insert-select; a negative dbId replaces every filedb row with the main rows whose
	 * sub_flag is not 0, while dbId 7 deletes and re-copies only rows with db_id 7.
	 */
	private void syncTable(String table, int dbId) {
		Log.d(TAG, "sync table "+table+", db_id "+dbId);
		// Any table name other than the event path is logged and otherwise ignored.
		if(table.equals(TABLE_EVENT.getPath())) {
			if(dbId<0) {
				DVBDataProvider.getDatabase().getWritableDatabase().execSQL(
					"delete from "+"filedb"+"."+"evt_table");
				DVBDataProvider.getDatabase().getWritableDatabase().execSQL(
						"insert into "+"filedb"+"."+"evt_table"+
						" select * from "+"evt_table where sub_flag!=0");
			} else {
				DVBDataProvider.getDatabase().getWritableDatabase().execSQL(
					"delete from "+"filedb"+"."+"evt_table"+" where db_id="+dbId);
				DVBDataProvider.getDatabase().getWritableDatabase().execSQL(
					"insert into "+"filedb"+"."+"evt_table"+
					" select * from "+"evt_table"+" where db_id="+dbId);
			}
			Log.d(TAG, "Sync table done!");
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
        // Start requests only log; all work happens through the bound interface.
        Log.d(TAG, "onStart");
	
	}
}
