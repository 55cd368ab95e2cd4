/*
 * A parcelable event record that carries an event type, a text message, an integer value and the
 * service and event ids across Binder. ItvserviceCallback uses writeToParcel and readFromParcel to
 * move an event to a remote listener and back. Those two methods must handle the five fields in
 * the same order.
 */
package com.Evtatro.tvservice;

import android.os.Parcel;
import android.os.Parcelable;

public class DVBEvent implements Parcelable{
	/**
	 * General, signal and scan event types occupy 0 to 11, and the later groups start at 20, 30,
	 * 50, 60 and 70. Codes 74 to 78 continue straight on from the 70s group.
	 */
	public static final int EVENT_NO_SERVICE = 0;
	public static final int EVENT_NO_SIGNAL = 1;
	public static final int EVENT_SUBSCRIBE = 2;
	public static final int EVENT_RECORD = 3;
	public static final int EVENT_LOCKED_SERVICE = 4;
	public static final int EVENT_SCAN_PROGRESS = 5;
	public static final int EVENT_SCAN_SERVICE = 6;
	public static final int EVENT_SCAN_OK = 7;
	public static final int EVENT_SCAN_ERROR = 8;
	public static final int EVENT_SCAN_SIGNAL_INFO = 9;
	public static final int EVENT_SIGNAL_OK = 10;
	public static final int EVENT_NEW_EIT = 11;
	
	public static final int EVENT_TSHIFT_UPDATE_TIME = 20;
	public static final int EVENT_TSHIFT_STATUS_CHANGED = 21;
	public static final int EVENT_TSHIFT_READY = 22;
	public static final int EVENT_TSHIFT_ERROR = 23; 
	
	public static final int EVENT_RECORDING_NOTIFY = 30;
	public static final int EVENT_RECORDING_START = 31;
	public static final int EVENT_RECORDING_END = 32;
	public static final int EVENT_RECORDING_ERROR = 33;
	public static final int EVENT_IS_RECORDING = 34;
	
	public static final int EVENT_PVRPLAY_UPDATE_TIME = 50;
	public static final int EVENT_PVRPLAY_STATUS_CHANGED = 51;
	public static final int EVENT_PVRPLAY_READY = 52;
	public static final int EVENT_PVRPLAY_ERROR = 53;
	
	public static final int EVENT_AVDATA_MISSING = 60;
	public static final int EVENT_AVDATA_RESUME = 61;
	
	
	public static final int EVENT_SUBSCRIBEPLAY_NOTIFY = 70;
	public static final int EVENT_SUBSCRIBEPLAY_START = 71;
	public static final int EVENT_SUBSCRIBEPLAY_END = 72;
	public static final int EVENT_SUBSCRIBEPLAY_ERROR = 73;

	public static final int EVENT_TELETEXT_UPDATE = 74;
	public static final int EVENT_TELETEXT_ERRORPAGE = 75;
	
	public static final int EVENT_BLOCKED = 76;
	public static final int EVENT_UNBLOCKED = 77;
	
	public static final int EVENT_DEVICE_INIT_PROGRESS = 78;
	
	
	public static final int EVENT_VALUE_REC_ERR_CANNOT_OPEN_FILE   = 0x14000007;
	public static final int EVENT_VALUE_REC_ERR_CANNOT_WRITE_FILE  = 0x14000008;
	
	public DVBEvent() {
	}

	public DVBEvent(Parcel in) {
		this.readFromParcel(in);
	}
	/**
	 * Used by Parcel-based unmarshalling, including the Stub in ItvserviceCallback, to rebuild an
	 * event through the Parcel constructor.
	 */
	public static final Parcelable.Creator<DVBEvent> CREATOR = new Creator<DVBEvent>() {
		@Override
		public DVBEvent createFromParcel(Parcel source) {
			return new DVBEvent(source);
		}
		@Override
		public DVBEvent[] newArray(int size) {
			return new DVBEvent[size];
		}
	};
	public static Parcelable.Creator<DVBEvent> getCreator(){
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is type, msg, value, service_id, event_id, and readFromParcel reads in
		// exactly this order. Adding or moving a field in only one of the two methods shifts every
		// later read.
		dest.writeInt(type);
		dest.writeString(msg);
		dest.writeInt(value);
		dest.writeInt(service_id);
		dest.writeInt(event_id);
	}

    public void readFromParcel(Parcel in) {
    	 type = in.readInt();
    	 msg = in.readString();
    	 value = in.readInt();
    	 service_id =  in.readInt();
    	 event_id = in.readInt();
    }
    /**
     * type is checked against nothing here, so any int, not only the EVENT_ codes above, is
     * written and read back unchanged.
     */
    public int type;
    public String msg;
    public int value;
    public int service_id;
    public int event_id;
}
