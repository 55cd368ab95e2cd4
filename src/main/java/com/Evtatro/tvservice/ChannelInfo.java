package com.Evtatro.tvservice;

/**
 * One service of the channel list as the native tuner reports it; the tuner fills the fields.
 */
public class ChannelInfo {
	public int ts_id;
	public int lcn;
	public int network_id;
	public int PmtId;
	public int ServiceId;
	public int Video_pid;
	public int Audio_pid;
	public int Video_Type;
	public int Audio_Type;
	public int sub_pid;
	public int composition_page_id;
	public int ancillary_page_id;
	public int[] aud_pidArray;
	public int[] aud_typeArray;
	public String[] aud_langArray;
	public int b_free_ca;
}
