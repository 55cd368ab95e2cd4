/*
 * A Java front end to a native TV tuner library whose wrappers forward to static native methods;
 * the JNI libraries are loaded once when the class initializes. Methods that pass this into native
 * calls, such as open_device, playing, channel up and down, scanning, and the transponder and
 * country lists, hand the native side a reference to this object. The public empty methods such as
 * UpdateScanProgress, onFoundChannel and onFoundDVBEit are hooks a subclass can override. Device
 * initialization progress reaches every concrete subclass through the abstract
 * onDeviceInitProgress, called via DeviceInitProgress.
 */
package com.Evtatro.tvservice;

import android.util.Log;

/**
 * Declared abstract because onDeviceInitProgress has no body, so any instance passed as this to
 * native calls is a subclass object.
 */
public abstract class PadTVJni {
	
	private static final String TAG = "PadTVJni";
	
	/**
	 * Receives only the result code from DeviceInitProgress; the progress value is dropped on the
	 * way.
	 */
	public abstract void onDeviceInitProgress(int resultCode);
	
    /**
     * Passes this, the config path, the device number and the context object straight to
     * native_PadTV_Init and returns its status unchanged. Nothing is stored on the Java side.
     */
    public int open_device(String config_file,int device_no,Object context) {
        return native_PadTV_Init(this,config_file,device_no,context);
    }

    public int close_device() {
        return native_PadTV_Close();
    }
    
    public int getDev_no() {
    	return 0;
    }

    public int getStrength() {
    	return 0;
    }

    /**
     * Makes the same native call as get_quality, and both return native_Get_Quality's result as it
     * is.
     */
    public int getQuality() {
    	return native_Get_Quality();
    }
    
    /**
     * Identical to startPlay apart from logging: both call native_PadTV_PlayChannel with this and
     * the index.
     */
    public int setCurrentChannelIndex(int index)
    {
    	return native_PadTV_PlayChannel(this,index);
    }
    
    public int getCurrentChannelIndex()
    {
    	return native_Genia_get_channel_index();
    }
    
    public String getChannelName(int index)
    {
    	return native_Genia_get_channel_name(index);
    }
    
    public int getChannelfavor(int index)
    {
    	return 0;
    }
    
    public int setChannelfavor(int index,int fav)
    {
    	return 0;
    }
    
    public int SetChannelScreenMode(int index, int width, int height)
    {
    	return native_PadTV_SetChannelScreenMode(index, width, height);
    }
    
    public int getLNB(int type){
    	return 0;
    }
    
    public int setLNB(int avolt,int freq,int diseqc,int power,int diseqc12){
    	return 0;
    }
    
    public int getTransponderlist(int listtype)
    {
    	return native_Genia_get_transponder_list(this,listtype);
    }
    
    public void Get_Transponder_List(int freq,int listsize,int mode,int error)
    {
    }
    
    public int removeTransponder(int freq)
    {
    	return 0;
    }
    
    public int setTransponder(int freq, int polariztion, int symbol, int qam)
    {
    	return 0;
    }
    
    public int addTransponder(int freq, int polariztion, int symbol)
    {
    	return 0;
    }
    
    
    public int getAspectRatio()
    {
    	return 0;
    }
    
    public int setAspectRatio(int ratio)
    {
    	return 0;
    }
    
    /**
     * Logs, then starts a native scan with this as the object reference; stopSeachChannel is the
     * matching native stop.
     */
    public int startSearchChannel()
    {
    	Log.d(TAG,"*** ***native_PadTV_StartScan ");
    	return native_PadTV_StartScan(this);
    }
    
    public int manualSearchChannel(int freq)
    {
    	return 0;
    }
    
    
    public int stopSeachChannel()
    {
    	Log.d(TAG,"*** ***native_PadTV_StopScan ");
    	return native_PadTV_StopScan();
    }
    
    public int get_scan_mode()
    {
    	return 0;
    }
    
    public int set_scan_mode(int mode)
    {
    	return 0;
    }
    
    public int startSearchEPG()
    {
    	return 0;
    }
    
    public int stopSearchEPG()
    {
    	return 0;
    }
    
    public int getEpgWeekday()
    {
    	return 0;
    }
    
    public int setEpgWeekday(int week)
    {
    	return 0;
    }
    
    public int getEpgGuide(int index)
    {
    	return 0;
    }
    
    /**
     * Static, so it can be called without an instance. Like EpgQueryUnLock, it touches no Java
     * fields and just returns the native status.
     */
    public static int EpgQueryLock()
    {
    	return native_PadTV_EpgQueryLock();
    }
    
    public static int EpgQueryUnLock()
    {
    	return native_PadTV_EpgQueryUnLock();
    }
    
    
    public int startPlay(int index)
    {
    	Log.d(TAG,"===========startPlay==");
    	return native_PadTV_PlayChannel(this,index);
    }
    
    /**
     * Discards native_PadTV_PlayStop's return value and returns 0, so the result carries no native
     * status. startRecord and stopRecord do the same.
     */
    public int stopPlay()
    {
    	native_PadTV_PlayStop();
    	return 0;
    }
    
    public int setProbe(int index)
    {
    	return native_PadTV_SetProbe(index);
    }
    
    public int setBackChannel()
    {
    	return 0;
    }
    
    /**
     * Moves to the next channel entirely in native code, with this passed along. No Java-side
     * index is kept, so getCurrentChannelIndex asks native code afresh.
     */
    public int setchannelUp(){
    	return native_PadTV_PlayChannel_Up(this);
    }
    
    public int setchannelDown(){
    	return native_PadTV_PlayChannel_Down(this);
    }
    
    public int startRecord(String url)
    {
    	native_PadTV_RecordStart(url);
    	return 0;
    }
    
    public int stopRecord()
    {
    	native_PadTV_RecordStop();
    	return 0;
    }
    
    public int pauseTimeshift()
    {
    	return 0;
    }
    
    public int startTimeShifting(int size, String url)
    {
    	return 0;
    }
    
    public int resumeTimeshift()
    {
    	return 0;
    }
    
    public int playTimeshift()
    {
    	return 0;
    }

    public int fastForwardTimeshift(int speed)
    {
    	return 0;
    }
    
    public int fastBackwardTimeshift(int speed)
    {
    	return 0;
    }
    
    public int stopTimeShifting()
    {
    	return 0;
    }
    
    public int seekTimeshift(int timestamp,int wheel)
    {
    	return 0;
    }
    
    public int get_quality()
    {
    	return native_Get_Quality();
    }
    
    public int get_utc_time()
    {
    	return native_Get_UTC_Time();
    }
    
    public int set_channel_audiolist(int index)
    {
    	return native_Genia_set_channel_audiolist(index);
    }
    
    public int set_channel_subtitlelist(int index)
    {
    	return 0;
    }
    
    public int get_channel_audiolist(int index)
    {
    	return 0;
    }
    
    public int get_channel_subtitlelist(int index)
    {
    	return 0;
    }
    
    /**
     * Looks up the ChannelInfo through native code on every call and falls back to 0 when none is
     * returned for the index.
     */
    public int get_channel_serviceId(int index)
    {
    	ChannelInfo  pinfo = native_Genia_get_channel_info(index);
    	if( pinfo != null)
    	{
    		return pinfo.ServiceId;
    	}
    	else
    	{
    		return 0;
    	}
    }
    
    /**
     * Returns 0 when native code yields no ChannelInfo for index, like get_channel_serviceId.
     */
    public int getPmtPid(int index)
    {
    	ChannelInfo  pinfo = native_Genia_get_channel_info(index);
    	return pinfo != null ? pinfo.PmtId : 0;
    }
    
    /**
     * Returns the native result directly, which may be null, unlike the two id getters that map
     * null to 0.
     */
    public ChannelInfo  genia_get_channel_info(int index)
    {
    	return  native_Genia_get_channel_info(index);
    }
    
    public int getdvbInfo()
    {
    	return native_Genia_get_dvb_info();
    }
    
    public int SetDVBMode(int mode, int priority) {
		return native_PadTV_SetDVBMode(mode, priority);
	}
    
    /**
     * The argument order differs from the native signature: this goes last there, after freq,
     * modulation, maxSymbol (as fsymbol) and bandwidth.
     */
    public int scan_transponder(int  freq, int modulation, int maxSymbol, int bandwidth)
    {
    	return native_Genia_scan_transponder(freq, modulation, maxSymbol, bandwidth, this);
    }
    
    public int      getChannelSize()
    {
    	return native_Genia_get_channel_list_size();
    }
    
    public int   CreatePipe(int  pipe_type)
    {
		return native_PadTV_CreatePipe(pipe_type);
    }
    
    /**
     * An empty hook that a subclass can override to receive a country name and id, like the other
     * empty callbacks that follow.
     */
    public void onCountryMessage(String countryname, int countryid){
    	
    }
    
    public int   getCountrylist()
    {
		return native_PadTV_GetCountryList(this);    	
    }
    
    /**
     * Pairs with getCountryIndex; both only relay the native index and status.
     */
    public int  setCountryIndex(int  index)
    {
		return native_PadTV_SetCountryIndex(index);
    }
    
    public int  getCountryIndex()
    {
		return native_PadTV_GetCountryIndex();
    }

    public void UpdateScanProgress(int type,int progress,String freq){
    }
    
    public void onFoundChannel(int index ,String name){
    	
    }
    
    public void OnLanguageCallBack(int index, int type, String iso, String lang){
    	
    }
    
    public void onTimeShiftingReady() {
    	
    }
	
	public void onUpdateTimeShiftingTime(int type, int totalsecond) {

	}
	
	public void onFoundDVBEit(int event_type, int ts_id, int network_id, int service_id, int event_id, int start_time, int duration, String event_name, String description, String parent_rating){
		
	}
	
	/**
	 * Forwards only resultcode to the abstract onDeviceInitProgress, so DeviceInitProgress(50, 0),
	 * for example, becomes onDeviceInitProgress(0).
	 */
	public void DeviceInitProgress(int progress, int resultcode){
		onDeviceInitProgress(resultcode);
	}
	
	public void onFoundSignal(int value){
		
	}
	 
	/**
	 * All natives are static, so those taking this_object receive the caller's instance as an
	 * argument, since a static native has no instance of its own.
	 */
	public static native   int    native_PadTV_Init(Object this_object, String config_file,int device_no,Object context);
	
	public static native   int   native_PadTV_Close();
	
	public static native   int   native_Get_Quality();
	
	public static native   int   native_Get_Strength();
	
	public static native   int   native_PadTV_SetChannelScreenMode(int channel, int width, int height);
	
	public static native   String   native_Genia_get_channel_name(int index);
	
	public static native   int   native_Genia_get_channel_index();

	public static native   int   native_Genia_get_transponder_list(Object this_object, int listtype);
	
	public static native   int   native_PadTV_PlayChannel(Object this_object,int index);
	
	public static native   int   native_PadTV_PlayAV(Object this_object, int arg1, int arg2, int arg3);
	
	public static native   int   native_PadTV_StartScan(Object this_object);
	
	public static native   int   native_PadTV_StopScan();
	
	public static native   int   native_PadTV_PlayStop();
	
	public static native   int   native_PadTV_SetProbe(int  ivalue);
	
	public static native   int   native_Get_UTC_Time();
	
	public static native   int   native_Genia_set_channel_audiolist(int index);
	
	public static native   ChannelInfo   native_Genia_get_channel_info(int index);
	
	public static native   int   native_Genia_get_dvb_info();
	
	public static native   int   native_PadTV_PlayChannel_Up(Object this_object);
	
	public static native   int   native_PadTV_PlayChannel_Down(Object this_object);
	
	public static native   int   native_Genia_scan_transponder(int  freq,int  modulation,int  fsymbol,int bandwidth,Object this_object);
	
	public static native   int   native_Genia_get_channel_list_size();
	
	public static native   int   native_PadTV_SetDVBMode(int TvType,int SelectType);
	
	public static native   int   native_PadTV_RecordStart(String url);
	
	public static native   int   native_PadTV_RecordStop();
	
	public static native   int   native_PadTV_CreatePipe(int  pipe_type);

	 // Load the tuner driver libraries before the JNI bridge
	 static {
		 // Runs once at class initialization. If any library fails to load, an
		 // UnsatisfiedLinkError is thrown and the class cannot be used.
		 System.loadLibrary("Dtmb");
		 System.loadLibrary("PTx1Drv");
		 System.loadLibrary("PTx2Drv");
		 System.loadLibrary("PadTV_jni");
	}
	

	
    /**
     * Declared after the static block, but a native is only bound when it is first called, so its
     * position relative to loadLibrary makes no difference.
     */
    public static native   int   native_PadTV_GetCountryList(Object this_object);
    
    public static native   int   native_PadTV_SetCountryIndex(int  index);
    
    public static native   int   native_PadTV_GetCountryIndex();
    
    public static native   int   native_PadTV_EpgQueryLock();
    
    public static native   int   native_PadTV_EpgQueryUnLock();
}
