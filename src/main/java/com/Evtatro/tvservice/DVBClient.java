/*
 * Wraps a remote TV service that is reached by binding to it, exposing its tuning, playback,
 * recording, timeshift and scan calls as plain Java methods. connect() asks the platform to bind;
 * when the binding completes, mConnection stores the proxy in mService, registers mCallback, and
 * tells the listener it is connected. Service events then come back through mCallback and go to
 * the listener or to onEvent. Most methods forward directly to mService, but the favourite,
 * start-index and subtitle-visibility methods read or write the local "config" preferences
 * instead. Callers should wait for onConnected before using remote calls and finish with
 * disconnect().
 */
package com.Evtatro.tvservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Client side of a remote TV service, reached through a bound connection. Calls made while no
 * service is connected, or that fail with RemoteException, return 0, "" or null, so a failed
 * call cannot be told apart from a real 0 result.
 */
public class DVBClient
{
	/**
	 * Content URIs for the provider's service and event tables; syncDatabase passes only the path
	 * part of such a URI to the service.
	 */
	public static final Uri TABLE_CHANNEL = Uri.parse("content://com.Evtatro.tvservice.DVBDataProvider/srv_table");
	public static final Uri TABLE_EVENT = Uri.parse("content://com.Evtatro.tvservice.DVBDataProvider/evt_table");
	public static final String TAG = "DVBClient";
	/**
	 * Name of the private SharedPreferences file used for favourites, the start play index and the
	 * subtitle flag.
	 */
	private static String SHARE_CONFIG = "config";
	private static DVBClient client;
	
	/**
	 * Receives service events when set; while it is null, events go to onEvent instead, so a
	 * subclass can override that method.
	 */
	protected OnEventListener mOnEventListener;
  
	/**
	 * onConnected fires only after mCallback has been registered with the service; if registration
	 * throws, it is not called.
	 */
	public static interface OnEventListener 
	{
		public void onEvent(DVBClient client, DVBEvent event);

		public void onConnected(DVBClient client);
	}

	
	private Context mCtx = null;
	/**
	 * Set only when bindService accepts the request, so disconnect() unbinds only a binding that
	 * was actually made.
	 */
	private boolean mIsBound = false;
	/**
	 * Null until onServiceConnected and reset when the service goes away; every remote wrapper
	 * checks it before calling.
	 */
	private Itvservice mService = null;
												
	/**
	 * Only stores the context; nothing is bound until connect() is called.
	 */
	public DVBClient(Context context)
	{
		mCtx = context;
		mIsBound = false;
		
	}

	public int addTransponder(int Frequency,int Symbol_rate ,int Type)
	{
		// The if guards the whole try statement, so with no service the method skips straight to
		// the fallback return. A RemoteException is swallowed without logging and ends at the same
		// return.
		if(mService!=null)
		try
		{
			return mService.addTransponder(Frequency,Symbol_rate,Type);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}	
	public int close_device()
	{
		if(mService!=null)
		try
		{
			return mService.close_device();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	public int createPipe(int type)
	{
		if(mService!=null)
		try
		{
			return mService.createPipe(type);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	public int epg_get_utc_time()
	{
		if(mService!=null)
		try
		{
			return mService.epg_get_utc_time();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}	
	/**
	 * Returns 0 without contacting the service; EpgQueryUnLock below does the same, so the pair
	 * locks nothing.
	 */
	public int EpgQueryLock()
	{
		return 0;
	}
	public int EpgQueryUnLock()
	{
		return 0;
	}

	public int fastBackwardTimeshift(int mode)
	{
		if(mService!=null)
		try
		{
			return mService.fastBackwardTimeshift(mode);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	public int fastForwardTimeshift(int mode)
	{
		if(mService!=null)
		try
		{
			return mService.fastForwardTimeshift(mode);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	
	/**
	 * The service calls this binder stub to push events, so it runs on a binder thread rather than
	 * necessarily the main thread. A listener that touches UI must switch threads itself.
	 */
	private ItvserviceCallback mCallback = new ItvserviceCallback.Stub()
	{
		public void onEvt(DVBEvent event)
		{
			if (mOnEventListener != null)
			{
				mOnEventListener.onEvent(DVBClient.this, event);
			}
			else
			{
				DVBClient.this.onEvent(event);
			}
		}
		
		
	};
	public int getAspectRatio()
	{
		if(mService!=null)
		try
		{
			return mService.getAspectRatio();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}

	public String getChannelName(int channel)
	{
		if(mService!=null)
		try
		{
			return mService.getChannelName(channel);
		}
		catch(RemoteException e)
		{
		}
		return "";		
	}

	public int getChannelSize()
	{
		if(mService!=null)
		try
		{
			return mService.getChannelSize();
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	/**
	 * The favourite flag is keyed by channel name, so channels with the same name share one entry.
	 * While disconnected, every index maps to the same fallback name. A channel that was never
	 * marked reads as 0.
	 */
	public int getChannelfavor(int index)
	{
		SharedPreferences settings = mCtx.getSharedPreferences(SHARE_CONFIG, Context.MODE_PRIVATE);
		return settings.getInt(getChannelName(index), 0);
	}
	public int getCountryIndex()
	{
		if(mService!=null)
		try
		{
			return mService.getCountryIndex();
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	public int getCountrylist()
	{
		if(mService!=null)
		try
		{
			return mService.getCountrylist();
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	/**
	 * Reads the "startPlayIndex" key, defaulting to 0. setCurrentChannelIndex does not write this
	 * key; it forwards to the service instead.
	 */
	public int getCurrentChannelIndex()
	{
		SharedPreferences settings = mCtx.getSharedPreferences(SHARE_CONFIG, Context.MODE_PRIVATE);
		return settings.getInt("startPlayIndex", 0);
	}
	public int getDev_no()
	{
		if(mService!=null)
		try
		{
			return mService.getDev_no();
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	public int getPmtPid(int serviceId)
	{
		if(mService!=null)
		try
		{
			return mService.getPmtPid(serviceId);
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	public int getQuality()
	{
		if(mService!=null)
		try
		{
			return mService.getQuality();
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	public int getStrength()
	{
		if(mService!=null)
		try
		{
			return mService.getStrength();
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	public int getTransponderlist(int list)
	{
		if(mService!=null)
		try
		{
			return mService.getTransponderlist(list);
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	public int getdvbInfo()
	{
		if(mService!=null)
		try
		{
			return mService.getdvbInfo();
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	public Bundle get_channel_info(int param)
	{
		if(mService!=null)
		try
		{
			return mService.get_channel_info(param);
		}
		catch(RemoteException e)
		{
		}
		return null;	
	}
	
	public int get_channel_serviceId(int param)
	{
		if(mService!=null)
		try
		{
			return mService.get_channel_serviceId(param);
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	public int get_channel_audiolist(int serviceId)
	{
		if(mService!=null)
		try
		{
			return mService.get_channel_audiolist(serviceId);
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	public int get_channel_subtitlelist(int serviceId)
	{
		if(mService!=null)
		try
		{
			return mService.get_channel_subtitlelist(serviceId);
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}	
	public int get_quality()
	{
		if(mService!=null)
		try
		{
			return mService.get_quality();
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	public int get_scan_mode()
	{
		if(mService!=null)
		try
		{
			return mService.get_scan_mode();
		}
		catch(RemoteException e)
		{
		}
		return 0;	
	}
	
	/**
	 * Defaults to false until setsubShow has stored a value.
	 */
	public boolean getsubShow()
	{
		SharedPreferences settings = mCtx.getSharedPreferences(SHARE_CONFIG, Context.MODE_PRIVATE);
		return settings.getBoolean("subShow", false);
	}
	
	/**
	 * Default event handler, used only when no listener is set; it just logs, so subclasses
	 * override it to react to events.
	 */
	public void onEvent(DVBEvent event)
	{
		Log.d("DVBClient", "onEvent");
	}	
	public int open_device()
	{
		if(mService!=null)
		try
		{
			return mService.open_device();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	
	public int pauseTimeshift()
	{
		if(mService!=null)
		try
		{
			return mService.pauseTimeshift();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}	

	public int playTimeshift()
	{
		if(mService!=null)
		try
		{
			return mService.playTimeshift();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}	
	public int removeTransponder(int index)
	{
		if(mService!=null)
		try
		{
			return mService.removeTransponder(index);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}	
	
	public int resumeTimeshift()
	{
		if(mService!=null)
		try
		{
			return mService.resumeTimeshift();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}	
	public int scan_transponder(int auto_search,int tuner_no,int scan_mode,int search_tv)
	{
		if(mService!=null)
		try
		{
			return mService.scan_transponder(auto_search, tuner_no, scan_mode, search_tv);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	public int seekTimeshift(int type,int mode)
	{
		if(mService!=null)
		try
		{
			return mService.seekTimeshift(type, mode);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	public int SetChannelScreenMode(int width,int height,int mode)
	{
		if(mService!=null)
		try
		{
			return mService.SetChannelScreenMode(width, height, mode);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}	
	public int SetDVBMode(int mode,int index)
	{
		if(mService!=null)
		try
		{
			return mService.SetDVBMode(mode, index);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	public int setAspectRatio(int aspect_ratio)
	{
		if(mService!=null)
		try
		{
			return mService.setAspectRatio(aspect_ratio);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	public int setBackChannel()
	{
		if(mService!=null)
		try
		{
			return mService.setBackChannel();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	
	/**
	 * Stores the favour value under the channel's current name with apply(), which writes to disk
	 * asynchronously. The method always returns 0, whatever happens.
	 */
	public int setChannelfavor(int index,int favor)
	{
		get_channel_serviceId(index);
		SharedPreferences settings = mCtx.getSharedPreferences(SHARE_CONFIG, Context.MODE_PRIVATE);
		String channelName = getChannelName(index);
		settings.edit().putInt(channelName, favor).apply();
		return 0;
	}
	
	public int setCountryIndex(int index)
	{
		if(mService!=null)
		try
		{
			return mService.setCountryIndex(index);
		}
		catch(RemoteException e)
		{
		}
		return 0;
	}
	
	/**
	 * Unlike most wrappers this returns nothing, so a missing service or a remote failure is
	 * invisible to the caller.
	 */
	public void setCurrentChannelIndex(int index)
	{
		if(mService!=null)
		try
		{
			 mService.setCurrentChannelIndex(index);
		}
		catch(RemoteException e)
		{
		}
		
	}
	
	/**
	 * Can be called before or after connect(), but onConnected reaches this listener only if it
	 * was set before the binding completed.
	 */
	public void setEventListener(OnEventListener l)
	{

		mOnEventListener = l;

		Log.d(TAG, "setEventListener:" + mOnEventListener);
	}
	public int setProbe(int mode)
	{
		if(mService!=null)
		try
		{
			return mService.setProbe(mode);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}	
	public int setTransponder(int tuner_number,int Frequency,int Symbol_rate,int Type)
	{
		if(mService!=null)
		try
		{
			return mService.setTransponder( tuner_number,Frequency,Symbol_rate,Type);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	
	public int set_channel_audiolist(int Number_index)
	{
		if(mService!=null)
		try
		{
			return mService.set_channel_audiolist(Number_index);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	public int set_scan_mode(int mode)
	{
		if(mService!=null)
		try
		{
			return mService.set_scan_mode(mode);
		}
		catch(RemoteException e)
		{
		}
		return 0;
	}
	public int set_channel_subtitlelist(int Number_index)
	{
		if(mService!=null)
		try
		{
			return mService.set_channel_subtitlelist(Number_index);
		}
		catch(RemoteException e)
		{
		}
		return 0;
	}
	public int setchannelDown()
	{
		if(mService!=null)
		try
		{
			return mService.setchannelDown();
		}
		catch(RemoteException e)
		{
		}
		return 0;
	}
	
	public int setchannelUp()
	{
		if(mService!=null)
		try
		{
			return mService.setchannelUp();
		}
		catch(RemoteException e)
		{
		}
		return 0;
	}
	
	public void setsubShow(boolean show)
	{
		SharedPreferences settings = mCtx.getSharedPreferences(SHARE_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("subShow", show);
		// commit() writes synchronously, unlike the apply() used in setChannelfavor, so the flag
		// is on disk when this returns.
		editor.commit();
	}
	public int startPlay(int svc_index)
	{
		if(mService!=null)
		try
		{
			return mService.startPlay(svc_index);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}	
	public int startRecord(String path)
	{
		if(mService!=null)
		try
		{
			return mService.startRecord(path);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	public int startSearchChannel()
	{
		if(mService!=null)
		try
		{
			return mService.startSearchChannel();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	
	public int startTimeShifting(int mode,String path)
	{
		if(mService!=null)
		try
		{
			return mService.startTimeShifting(mode, path);
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}

	public int stopPlay()
	{
		if(mService!=null)
		try
		{
			return mService.stopPlay();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	public int stopRecord()
	{
		if(mService!=null)
		try
		{
			return mService.stopRecord();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	public int stopSeachChannel()
	{
		if(mService!=null)
		try
		{
			return mService.stopSeachChannel();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	public int stopTimeShifting()
	{
		if(mService!=null)
		try
		{
			return mService.stopTimeShifting();
		}
		catch(RemoteException e)
		{
		}
		return 0;
		
	}
	/**
	 * Only uri.getPath() goes to the service; for TABLE_CHANNEL that is "/srv_table". The log line
	 * runs before the service check, so a null uri fails here even when disconnected.
	 */
	public void syncDatabase(Uri uri, int dbId)
	{
		Log.d(TAG, "syncDatabase, URI:" + uri.getPath() + ", db_id=" + dbId);

		if(mService!=null)
		try
		{
			 mService.syncDatabase(uri.getPath(), dbId);
		}
		catch(RemoteException e)
		{
		}

	}

	/**
	 * Platform callbacks for the binding. They set and clear mService, which every remote wrapper
	 * depends on.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{

			// Turns the raw binder into the Itvservice proxy used by all remote calls.
			mService = Itvservice.Stub.asInterface(service);

			try
			{
				// Registration must come first so events can flow; if it throws, mService stays
				// set but the listener never hears onConnected.
				mService.registerCallback(mCallback);
				Log.d(TAG, "register : " + mCallback);
				
				if (mOnEventListener != null)
				{
					mOnEventListener.onConnected(DVBClient.this);
				}
			}
			catch(RemoteException e)
			{
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Called when the service process goes away. Remote calls then return their fallbacks
			// until the platform reconnects and onServiceConnected runs again, which also
			// registers mCallback again.
			mService = null;
		}
	};
	
	/**
	 * Returns 0 when the bind request is accepted and -1 when it is refused. Acceptance does not
	 * mean the service is ready: mService stays null until onServiceConnected.
	 */
	public int connect()
	{
	    
		boolean ret;
		Log.d(TAG, "#DVBClient connect");		
		
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.melneren.tv", "com.Evtatro.tvservice.tvservice"));

		ret = mCtx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        
		if (ret)
		{
			mIsBound = true;
		}

		return ret ? 0 : -1;
	}

	/**
	 * Unbinds only when a bind succeeded, so calling it twice or without connect() does nothing;
	 * it always returns 0.
	 */
	public int disconnect()
	{

		if (mIsBound)
		{
			Log.d(TAG, "disconnect");
			mCtx.unbindService(mConnection);

			mIsBound = false;
		}

		return 0;
	}



}
