/*
 * Declares the calls the tuner service serves: DVB mode and transponder setup, channel scan,
 * channel list, favourites and per-channel audio and subtitle lists, playback, recording and
 * time-shift control, EPG lock, country selection, signal readings, device open and close, and
 * callback registration. Stub is the Binder side that callers reach through asInterface. Its
 * constructor attaches the object under DESCRIPTOR. asInterface looks up the local interface under
 * that same descriptor and casts it. The result is the Stub only when it was attached to the
 * binder passed in.
 */
package com.Evtatro.tvservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the tuner service, one method for each call its Stub serves. The service
 * runs in the app's own process, so asInterface hands back the Stub itself and no parcel is used.
 */
public interface Itvservice extends IInterface {

	int SetDVBMode(int mode, int freq) throws RemoteException;
	int EpgQueryLock() throws RemoteException;
	int EpgQueryUnLock() throws RemoteException;
	int SetChannelScreenMode(int unit, int x, int y) throws RemoteException;
	int set_scan_mode(int mode) throws RemoteException;
	int get_scan_mode() throws RemoteException;
	int get_quality() throws RemoteException;
	int setAspectRatio(int ratio) throws RemoteException;
	int getAspectRatio() throws RemoteException;
	int startSearchChannel() throws RemoteException;
	int createPipe(int freq) throws RemoteException;
	int scan_transponder(int mode, int para1, int para2, int para3) throws RemoteException;
	int setTransponder(int mode, int freq, int para1, int para2) throws RemoteException;
	int addTransponder(int mode, int freq, int para1) throws RemoteException;
	int removeTransponder(int transponderId) throws RemoteException;
	int stopSeachChannel() throws RemoteException;
	int get_channel_subtitlelist(int itemId) throws RemoteException;
	int set_channel_subtitlelist(int itemId) throws RemoteException;
	int get_channel_audiolist(int itemId) throws RemoteException;
	int set_channel_audiolist(int itemId) throws RemoteException;
	int get_channel_serviceId(int serviceId) throws RemoteException;
	Bundle get_channel_info(int channelId) throws RemoteException;
	/**
	 * The only call here besides callback registration, unregistration and syncDatabase that
	 * returns nothing; setting the index gives no status back to the caller.
	 */
	void setCurrentChannelIndex(int index) throws RemoteException;
	int getCurrentChannelIndex() throws RemoteException;
	String getChannelName(int itemId) throws RemoteException;
	int getChannelfavor(int itemId) throws RemoteException;
	int setChannelfavor(int itemId, int val) throws RemoteException;
	int getChannelSize() throws RemoteException;
	int startPlay(int itemId) throws RemoteException;
	void registerCallback(ItvserviceCallback cb) throws RemoteException;
	void unregisterCallback(ItvserviceCallback cb) throws RemoteException;
	void syncDatabase(String uri, int id) throws RemoteException;
	int getCountrylist() throws RemoteException;
	int startRecord(String path) throws RemoteException;
	int startTimeShifting(int progId, String path) throws RemoteException;
	int stopTimeShifting() throws RemoteException;
	int stopPlay() throws RemoteException;
	int stopRecord() throws RemoteException;
	int seekTimeshift(int secondsToSeek, int flag) throws RemoteException;
	int pauseTimeshift() throws RemoteException;
	int resumeTimeshift() throws RemoteException;
	int playTimeshift() throws RemoteException;
	int fastForwardTimeshift(int speed) throws RemoteException;
	int fastBackwardTimeshift(int speed) throws RemoteException;
	int getCountryIndex() throws RemoteException;
	int setCountryIndex(int countryCode) throws RemoteException;
	int getTransponderlist(int index) throws RemoteException;
	int epg_get_utc_time() throws RemoteException;
	int getStrength() throws RemoteException;
	int getQuality() throws RemoteException;
	int getDev_no() throws RemoteException;
	int getdvbInfo() throws RemoteException;
	int setchannelDown() throws RemoteException;
	int setchannelUp() throws RemoteException;
	int setBackChannel() throws RemoteException;
	int open_device() throws RemoteException;
	int close_device() throws RemoteException;
	int setProbe(int enable) throws RemoteException;
	int getPmtPid(int itemId) throws RemoteException;

	public abstract static class Stub extends Binder implements Itvservice {
		/**
		 * Attaching and querying both use this constant, so the two always agree. Any other binder
		 * that carries this string must have attached an Itvservice for the cast in asInterface to
		 * hold.
		 */
		private static final String DESCRIPTOR = "com.Evtatro.tvservice.Itvservice";

		public Stub() {
			// Registers this object as the binder's local interface. Without it,
			// queryLocalInterface in asInterface would find nothing and every lookup would return
			// null.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static Itvservice asInterface(IBinder obj) {
			// A null binder yields null rather than an exception.
			if (obj == null)
				return null;
			// queryLocalInterface returns null when no local interface was attached under
			// DESCRIPTOR, and this method passes that null on. It builds no proxy for other
			// binders.
			return (Itvservice) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is itself the Binder, so it hands back itself.
			return this;
		}
	}
}
