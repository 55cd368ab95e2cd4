/*
 * Runs the full-screen player for a USB DVB tuner: it connects a DVBClient, opens the device on a
 * worker thread and plays channels into a VideoGLSurfaceView, while a control bar, fragment-based
 * lists and a settings panel are shown and hidden over the video. Client events, broadcasts and
 * worker results are turned into messages for mUpdateUIHandler, so view changes happen on the main
 * thread. mPageID records which panel is in front, and each hide method acts only when mPageID
 * names its own page, so a panel has to be hidden before mPageID moves on. onResume connects,
 * either at once or after the USB permission broadcast, and onPause stops playback and
 * disconnects. onCreate builds mDVBClient and mAssetsUtil only when external storage reports
 * mounted.
 */
package com.melneren.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.Evtatro.tvservice.DVBClient;
import com.Evtatro.tvservice.DVBEvent;
import com.Evtatro.tvservice.tvservice;
import com.Evtatro.util.AssetsUtil;
import com.Evtatro.util.TVDimension;
import com.Evtatro.util.UsbDRV;
import com.melneren.tv.view.RoundProgress;
import com.geniatech.dvbcodec.ui.VideoGLSurfaceView;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Receives two kinds of callback: the rating dialog reports a correct password, and the channel
 * list reports a picked channel or asks for the EPG page.
 */
public class MainActivity extends Activity 
	implements RatingDialog.RatingDialogListener, ChannelFragment.ChannelListListener  {
	private static String TAG = "MainActivity";
	/**
	 * Name of the private SharedPreferences file that holds the picture size flag, the first-run
	 * flag, the decode mode and the index of the last channel started.
	 */
	private static final String SHARE_FILE = "config";
	private static final String SHARE_PARENT_CONTROL = "parent_control";
	/**
	 * Boolean key. When true, TestPictureSize(1) and the small adjust icon are used. The adjust
	 * button flips it and onCreate reads it back.
	 */
	private final	String SHARE_PICTURE_SIZE    = "picture_size";
	/**
	 * Boolean key that defaults to true. initGuideView writes false the first time the device
	 * opens, so the guide appears only once.
	 */
	private static final String SHARE_FIRST_RUN = "first_run";
	private final String SHARE_COUNTRY = "share_country";
	private final String SHARE_FREQ = "share_freq";
	/**
	 * Broadcast action handled only while the activity is resumed. Its media_name extra is passed
	 * to the media fragment's dialog.
	 */
	public static final String ACTION_MEDIA_DELETE = "com.geniatech.padtv.media.delete";

	/**
	 * Boolean key toggled from the settings list. When it is true, startPlay passes 1 as the last
	 * ChangeChannel argument; otherwise it passes 0.
	 */
	private final String SHARE_HARD_DECODE = "share_hard_decode";

	/**
	 * Delivery system codes compared with getdvbInfo(). Only DVB_ATSC is tested, and it gates the
	 * rating check in checkProgramBlock.
	 */
	private final int DVB_DVBS    			=0;
	private final int DVB_ATSC	    		=1;
	private final int DVB_DVBT	    		=2;
	private final int DVB_DVBC	    		=3;
	private final int DVB_CLEAR_QAM    =4;
	
	/**
	 * Tokens for the full, now and next EPG queries.
	 */
	private final int TOKEN_FULL_EPG		=1;
	private final int TOKEN_NOW_EPG			=2;
	private final int TOKEN_NEXT_EPG		=3;
	
	/**
	 * Screen modes, also used as the per-channel values passed to SetChannelScreenMode. The
	 * screen-mode button cycles them in the order 4:3, 16:9, 16:10, full, and back to 4:3.
	 */
	private final static int SCREEN_MODE_4_3		= 1;
	private final static int SCREEN_MODE_16_9 	= 2;
	private final static int SCREEN_MODE_16_10	= 3;
	private final static int SCREEN_MODE_FULL_SCREEN	= 4;

	/**
	 * Values for mPageID. PAGE_BAR means only the control bar is up, PAGE_NULL means only the
	 * video shows, and every other value names the panel that a hide method will close.
	 */
	private final static int PAGE_SETTING			= 1;
	private final static int PAGE_SCAN				= 2;
	private final static int PAGE_SCAN_COUNTRIES	= 3;
	private final static int PAGE_SCAN_FREQS		= 4;
	private final static int PAGE_SCAN_START		= 5;
	private final static int PAGE_CHANNEL_LIST		= 6;
	private final static int PAGE_EPG				= 7;
	private final static int PAGE_BAR				= 8;
	private final static int PAGE_FAV_LIST			= 9;
	private final static int PAGE_MEDIA_LIST		= 10;
	private final static int PAGE_UPGRADE			= 11;
	private final static int PAGE_AUDIO_LIST		= 12;
	
	private final static int PAGE_ABOUT		= 13;
	private final static int PAGE_GUIDE		= 14;   
	private final int  PAGE_PARENT_CONTROL  = 15;
	

	private final static int PAGE_NULL		= 255;
	
	// Handler Msg ID
	private final int MSG_UPDATE_ENERGY		= 1;
	private final int MSG_UPDATE_MEDIA_LIST	= 13;

	private final int MSG_HIDE_BAR			= 2;
	
	
	private final int MSG_NEW_VERSION		= 4;
	private final int MSG_UPDATE_ERROR	    = 5;
	private final int MSG_UPDATE_SCAN	    = 6;
	private final int MSG_NEW_CHANNEL	    = 7;
	private final int MSG_SCAN_FINISHED		= 8;
	private final int MSG_EPG_UPDATED		= 9;
	private final int MSG_SIGNAL_QUALITY	= 10;
	private final int MSG_UPDATE_RECORD		= 11;
	private final int MSG_NO_SIGNAL			= 12;
	private final int MSG_HIDE_VOLUME		= 14;
	
	/**
	 * arg1 carries a 0 to 100 device init progress. It is posted only for the product ids listed
	 * in onEvent.
	 */
	private final int MSG_DEVICE_INIT_PROGRESS	 = 15;
	
	/**
	 * arg1 carries the open_device result. MSG_OPEN_DEVICE goes to initShow after the first
	 * connect; MSG_RE_OPEN_DEVICE goes to reInitShow after a USB reattach.
	 */
	private final int MSG_OPEN_DEVICE	 = 16;
	private final int MSG_RE_OPEN_DEVICE =17;
	private final int MSG_HIDE_ENCRYPTION =18;


	/**
	 * Thresholds used by onFling. A channel-changing fling needs horizontal travel above
	 * SWIPE_MIN_DISTANCE pixels, vertical drift below SWIPE_MIN_DISTANCE pixels and horizontal
	 * speed above SWIPE_THRESHOLD_VELOCITY.
	 */
	private final static int SWIPE_MIN_DISTANCE = 100;
	private final static int SWIPE_MAX_OFF_PATH = 100;
	private final static int SWIPE_THRESHOLD_VELOCITY = 10;
	/**
	 * Action of the PendingIntent handed to requestPermission. The user's answer comes back to
	 * mBroadcastReceiver with EXTRA_PERMISSION_GRANTED.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	static {
		// Loads the native DVBCodec library when the class is first loaded, before onCreate runs.
		System.loadLibrary("DVBCodec");
	}
	
	//  variable declare
	private int TIMEOUT = 3*1000;
	/**
	 * Created in onCreate only when storage is mounted. It is connected in onResume or after a
	 * permission grant, and closed and disconnected in onPause unless the share UI is opening.
	 */
	public DVBClient mDVBClient;
	/**
	 * logcat child process started in onCreate and destroyed in onDestroy.
	 */
	private Process mLogcat;
	
	private TextView mTextEncryptionTip;
	private ImageView mImageLoading;
	private AnimationDrawable mAnimationLoading;
	private ImageView mImageLoad;
	private ImageView mImageNull;
	private RelativeLayout progressLayout;
    private TextView  progressTxt;
    private ProgressBar intProgressBar0;
    /**
     * Round progress used for device init once mImageLoad is hidden. Before that, intProgressBar0
     * inside progressLayout shows the progress.
     */
    private RoundProgress intProgressBar1;

	private LinearLayout mLayoutNoDevice;
	private LinearLayout mLayoutNoSignal;
	private ImageView mImageFM;
	
	private RelativeLayout mLayoutControlbar;
	private LinearLayout mLayoutLeftbar;
	private LinearLayout mLayoutRightbar;
	
	private LinearLayout mLayoutSetting;
	private RelativeLayout mLayoutSettingContent;
	private RelativeLayout mLayoutSettingList;
	private ListView mListSetting;
	private SettingAdapter mAdapterSetting;
	/**
	 * Rows of the settings list, taken from AssetsUtil each time initSettingView runs.
	 */
	private ArrayList<HashMap<String, Object>> mArraySetting;
	
	private ImageView mImageRecord;

	private TextView mTextChannelName;
	private TextView mTextFirstEPG;
	private TextView mTextSecondEPG;
	private TextView mTextTime;
	private ImageView mImageChannelLogo;
	private TextView  mTextRecord;
	private ImageView mImageFav;
	private ImageView mImageEnergy;
	private ImageView mImageSignal;

	private RelativeLayout mLayoutVolume;
	private ImageView mImageVolume;
	private TextView mTextVolume;

	
	private Button mBtnRecord;
	private Button mBtnAdjustPicture;
	private Button  mBtnGuide;
	private ImageView  mBtnEPG;
	private ImageView  mBtnShare;
	private ImageView  mBtnChannelList;
	private ImageView  mBtnScreenMode;
	private ImageView  mBtnMedia;
	private ImageView  mBtnSetting;
	private ImageView  mBtnAudio;

	VideoGLSurfaceView mVideoGLSurfaceView;
	SharedPreferences m_Last;
	private LinearLayout mLayoutRecord;
	
	private LinearLayout mLayoutAudio;
	private Button mBtnAudioTrack0;
	private Button mBtnAudioTrack1;
	private Button mBtnAudioTrack2;
	private Button mBtnAudioTrack3;

	private ImageView mImageAudioDiv1;
	private ImageView mImageAudioDiv2;
	private ImageView mImageAudioDiv3;
	
	/**
	 * Starts at PAGE_NULL. The init methods, showBar and hideBar set it; the hide methods read it
	 * to decide whether they have anything to close.
	 */
	private int mPageID = PAGE_NULL;
	/**
	 * Start time of the current recording in milliseconds since the epoch; 0 when not recording.
	 * The record timer subtracts it from the current time.
	 */
	private long mRecordTime=0;
	
	/**
	 * Current aspect mode. The screen-mode button advances it and onSize resets it from the
	 * channel's stored mode or from the picture aspect.
	 */
	private int mScreenMode = SCREEN_MODE_4_3;
	
	/**
	 * Static handler created in hidNavigationbar. It posts mHideRunnable now and again after each
	 * system UI change.
	 */
	private static Handler sHandler;
	private GestureDetector mGestureDetector;
	private Context mContext;

	private ScanFragment mScanFregment;
	private AboutFragment mAboutFragment;
	private ParentControlFragment mPGFregment;
	
	/**
	 * Set true by startPlay and false by stopPlay.
	 */
	private boolean mVideoGLSurfaceViewIsPlaying = false;
	private boolean m_bIsPlaying = false;
	public AssetsUtil mAssetsUtil;
	
	/**
	 * True once open_device returned anything other than 100. It gates MSG_NO_SIGNAL handling and
	 * decides whether a detach closes the device.
	 */
	private boolean mIsConnected=false;
	/**
	 * True when the current channel has no video pid. It lets the radio image return when the
	 * signal comes back.
	 */
	private boolean mIsRaido =false;
	private boolean mIsRecord =false;
	/**
	 * True while a USB permission request is pending. It keeps onResume from asking twice and from
	 * connecting before the answer arrives.
	 */
	private boolean mIsShowPermission =false;

	private LayoutInflater mLayoutInflater=null;
	private boolean isMute =true;
	/**
	 * Set just before the share UI opens, so the onPause it causes leaves the device open. onPause
	 * always clears it afterwards.
	 */
	private boolean isPIP = false;
	/**
	 * Product id of the attached tuner, read in onResume. It picks the setting list variant and
	 * whether device init progress is shown.
	 */
	private int current_Device_ProductId=0;
	

	
	/**
	 * Registered in onCreate and unregistered in onDestroy. Turning the screen off finishes the
	 * activity; turning it on only logs.
	 */
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				Log.d(TAG, "screen off");
			    finish();
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				Log.d(TAG, "screen on");
			}
		}
	};

	
	/**
	 * Registered in onResume and unregistered in onPause, so battery, USB and media-delete
	 * broadcasts are handled only while the activity is in front.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (android.content.Intent.ACTION_BATTERY_CHANGED.equals(intent
					.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Battery percent from level and scale, in integer maths. For example, level 45 of
				// scale 50 gives 90.
				int data = level * 100 / scale;

				String str = data + "%";

				// The percent goes to the handler, where updateEnergyImage picks the battery icon.
				Message msg = mUpdateUIHandler.obtainMessage(MSG_UPDATE_ENERGY);
				msg.obj = str;
				msg.arg1 = data;
				mUpdateUIHandler.sendMessage(msg);

			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
				
				Log.d(TAG, intent.toString());
				// Playback is stopped and the device closed only if an open had succeeded. In both
				// cases the screen then shows the no-device layout and the activity finishes.
				if(mIsConnected){
					mIsConnected=false;
					stopPlay();
					mDVBClient.close_device();
				}
				
				// Panels and bars are cleared and the no-device layout is made visible before
				// finish, so that layout is what shows while the activity closes.
				hideAllViews();
				hideBar();
				mLayoutNoDevice.setVisibility(View.VISIBLE);
				mLayoutNoSignal.setVisibility(View.GONE);
				mImageFM.setVisibility(View.GONE);
				intProgressBar0.setVisibility(View.GONE);
				intProgressBar1.setVisibility(View.GONE);
				finish();
				
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent
							.getAction())) {
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				UsbManager usbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
				// Reopens only a device the app already holds permission for. Without permission
				// this broadcast does nothing.
				boolean granted=usbManager.hasPermission(usbDevice);
				Log.d(TAG,"ACTION_USB_DEVICE_ATTACHED hasPermission"+granted);
				if(granted){
					Log.d(TAG,"ACTION_USB_DEVICE_ATTACHED "+mIsConnected);
					if(!mIsConnected){
						// open_device blocks, so it runs on a new thread. Its result returns to
						// the main thread as MSG_RE_OPEN_DEVICE and is handled by reInitShow.
						new Thread(new Runnable (){

							@Override
							public void run() {
									int ret = mDVBClient.open_device();
								Log.d(TAG,"ACTION_USB_DEVICE_ATTACHED "+ret);
								Message msg = new Message();  
								msg.arg1 = ret;  
								msg.what = MSG_RE_OPEN_DEVICE;
								mUpdateUIHandler.sendMessage(msg); 
								
							}
							
						}).start();
						
					}
				}
				
			} else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(intent
					.getAction())) {
				Log.d(TAG, "ACTION_USB_ACCESSORY_ATTACHED");
			} else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(intent
					.getAction())) {
				Log.d(TAG, "ACTION_USB_ACCESSORY_DETACHED");

			} else if (ACTION_USB_PERMISSION.equals(intent
					.getAction())) {
				Log.d(TAG,"ACTION_USB_PERMISSION");
				// Clears the pending flag so a later onResume may ask again. On a grant, it
				// connects the client and attaches mEventListener, the same two steps onResume
				// takes when no request is pending.
				mIsShowPermission =false;
				boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
				if(granted){
						mDVBClient.connect();
						mDVBClient.setEventListener(mEventListener);				
				}
				Log.d(TAG,"ACTION_USB_PERMISSION permission="+granted);
			
			} else if (ACTION_MEDIA_DELETE.equals(intent
					.getAction())){
				 String name = intent.getStringExtra("media_name");
				Log.d(TAG, "ACTION_MEDIA_DELETE name=" + name);
				// Bundle for the media fragment's dialog: type 0 plus the name of the deleted
				// item.
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				bundle.putString("media_name", intent.getStringExtra("media_name"));
				MediaFragment mediaFragment = (MediaFragment) getFragmentManager()
						.findFragmentById(R.id.fragment_media);
				mediaFragment.showDialog(bundle);
			}
		}
	};

	
	/**
	 * One listener serves every button and dispatches on view id. The audio track and guide
	 * buttons are looked up only by initAudioList and initGuideView, so those branches check for
	 * null first.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "=========guild="+mBtnGuide.getId()+","+v.getId());
			if (v.getId() == mBtnSetting.getId()) {
				hideBar();
				initSettingView();
			} else if (v.getId() == mBtnChannelList.getId()) {
				hideBar();
				initChannelList(PAGE_CHANNEL_LIST);
			} else if (v.getId() == mBtnEPG.getId()) {
				hideBar();
				initEPGList();
			} else if (v.getId() == mBtnScreenMode.getId()) {
				// Steps to the next mode in the cycle. It stores that mode for the current channel
				// with SetChannelScreenMode(index, 1, mode) and resizes the surface;
				// Resize_Video(0, 0) means fill the screen.
				int i = mDVBClient.getCurrentChannelIndex();
				switch (mScreenMode) {
				case SCREEN_MODE_4_3:
					mScreenMode = SCREEN_MODE_16_9;
					mBtnScreenMode
							.setImageResource(R.drawable.btn_screen_16_9);
					mDVBClient.SetChannelScreenMode(i,1, SCREEN_MODE_16_9);
					Resize_Video(16,9);

					break;
				case SCREEN_MODE_16_9:
					mScreenMode = SCREEN_MODE_16_10;
					mBtnScreenMode
							.setImageResource(R.drawable.btn_screen_16_10);
					mDVBClient.SetChannelScreenMode(i,1, SCREEN_MODE_16_10);
					Resize_Video(16,10);
					break;
				case SCREEN_MODE_16_10:
					mScreenMode = SCREEN_MODE_FULL_SCREEN;
					mBtnScreenMode
							.setImageResource(R.drawable.btn_screen_full);
					mDVBClient.SetChannelScreenMode(i, 1,SCREEN_MODE_FULL_SCREEN);
					Resize_Video(0,0);
					break;
				case SCREEN_MODE_FULL_SCREEN:
					mScreenMode = SCREEN_MODE_4_3;
					mDVBClient.SetChannelScreenMode(i, 1,SCREEN_MODE_4_3);
					mBtnScreenMode.setImageResource(R.drawable.btn_screen_4_3);
					Resize_Video(4,3);
					break;
				default:
					break;
				}
				// showBar restarts the auto-hide timer, so the bar stays up for another TIMEOUT
				// after the mode change.
				showBar();
			} else if (v.getId() == mBtnAdjustPicture.getId()) {
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>mBtnAdjustPicture>");
				// Flips the stored picture-size flag, applies the new value through
				// TestPictureSize (1 when now set, 0 when cleared) and swaps the button image to
				// match.
				SharedPreferences  preferences = MainActivity.this.getSharedPreferences(SHARE_FILE,
						Context.MODE_PRIVATE);
				boolean bVal = preferences.getBoolean(SHARE_PICTURE_SIZE, false);
				if(!bVal){
					mVideoGLSurfaceView.TestPictureSize(1);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(SHARE_PICTURE_SIZE, true);
					editor.commit();
					 mBtnAdjustPicture.setBackgroundResource(R.drawable.btn_adjust_picture_small);
				}else{
					mVideoGLSurfaceView.TestPictureSize(0);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(SHARE_PICTURE_SIZE, false);
					editor.commit();
					 mBtnAdjustPicture.setBackgroundResource(R.drawable.btn_adjust_picture);
				}

				mVideoGLSurfaceView.setVisibility(View.INVISIBLE);
				mVideoGLSurfaceView.setVisibility(View.VISIBLE);
				
			} else if (v.getId() == mBtnRecord.getId()) {
				// Toggles recording. Stopping clears the timer text, hides the record layout and
				// cancels the pending MSG_UPDATE_RECORD before calling stopRecord.
				if(mIsRecord){
					mIsRecord = false;
					mRecordTime = 0;
					mBtnRecord.setBackgroundResource(R.drawable.btn_record_default);
					mTextRecord.setText("");
					mLayoutRecord.setVisibility(View.INVISIBLE);	
					mUpdateUIHandler.removeMessages(MSG_UPDATE_RECORD);
					mDVBClient.stopRecord();
				}else{
					mIsRecord = true;
					mRecordTime = System.currentTimeMillis();
					mBtnRecord.setBackgroundResource(R.drawable.btn_record_active);
					mLayoutRecord.setVisibility(View.VISIBLE);	
					mUpdateUIHandler.removeMessages(MSG_UPDATE_RECORD);
					// First timer tick after one second. Each MSG_UPDATE_RECORD then reschedules
					// itself until this branch or the stop branch removes it.
					mUpdateUIHandler.sendEmptyMessageDelayed(MSG_UPDATE_RECORD, 1000);

					
					Date date = new Date(mRecordTime);
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd-HHmmss");			
					String str=formatter.format(date);
					String path=mContext.getFilesDir() + File.separator;
					Log.d(TAG, "======path===="+path);
					// The file goes into the app files directory and is named after the start time
					// in local time, in the form PADTV_HD_media-yyyy-MM-dd-HHmmss.ts.
					String recordPath = path+"PADTV_HD_media"+"-"+str+".ts";
					Log.d(TAG, "======path===="+recordPath);
					mDVBClient.startRecord(recordPath);
				}
			} else if (v.getId() == mBtnMedia.getId()) {
				hideBar();
				initMediaList();

			} else if (v.getId() == mBtnShare.getId()) {
				directHideBar();
				// isPIP makes the onPause caused by the share UI skip stopping playback and
				// closing the device.
				isPIP =true; 
				showShare();

			} else if (v.getId() == mBtnAudio.getId()) {
				// The audio button opens its list without hiding the bar. hideBar later removes
				// the list along with the bars.
				initAudioList();

			} else if ((mBtnAudioTrack0 != null)
					&& (v.getId() == mBtnAudioTrack0.getId())) {
				// A track button restarts the current channel with audio index 0 to 3 selected,
				// then closes the list and shows the bar. The three branches below do the same for
				// the other tracks.
				stopPlay();
				mDVBClient.set_channel_audiolist(0);
				startPlay(mDVBClient.getCurrentChannelIndex());
				hideAudioList();
				showBar();
			} else if ((mBtnAudioTrack1 != null)
					&& (v.getId() == mBtnAudioTrack1.getId())) {
				stopPlay();
				mDVBClient.set_channel_audiolist(1);
				startPlay(mDVBClient.getCurrentChannelIndex());
				hideAudioList();
				showBar();
			} else if ((mBtnAudioTrack2 != null)
					&& (v.getId() == mBtnAudioTrack2.getId())) {
				stopPlay();
				mDVBClient.set_channel_audiolist(2);
				startPlay(mDVBClient.getCurrentChannelIndex());
				hideAudioList();
				showBar();
			} else if ((mBtnAudioTrack3 != null)
					&& (v.getId() == mBtnAudioTrack3.getId())) {
				stopPlay();
				mDVBClient.set_channel_audiolist(3);
				startPlay(mDVBClient.getCurrentChannelIndex());
				hideAudioList();
				showBar();
			}else if ((mBtnGuide != null)
					&& (v.getId() == mBtnGuide.getId())) {
				// The guide button leads straight into the scan page. initSettingView runs first
				// because it looks up mLayoutSettingContent, which initScanView fills.
				hideGuideView();				
				initSettingView();
				initScanView();
			}
		}
	};

	/**
	 * Callbacks from the DVB client. They change no views themselves; they only post messages, so
	 * all view work happens in mUpdateUIHandler.
	 */
	DVBClient.OnEventListener mEventListener = new DVBClient.OnEventListener() {

		@Override
		public void onConnected(DVBClient client) {
			// Opens the device on a new thread once the client reports a connection. The result
			// reaches initShow as MSG_OPEN_DEVICE.
			new Thread(new Runnable (){

				@Override
				public void run() {
					int ret = mDVBClient.open_device();
					Log.i(TAG,"open_device ret = "+ret);
					Message msg = new Message();  
					msg.arg1 = ret;  
					msg.what = MSG_OPEN_DEVICE;
					mUpdateUIHandler.sendMessage(msg);
					
				}
				
			}).start();
		}

		@Override
		public void onEvent(DVBClient client, DVBEvent dvbevent) {
			Log.d(TAG,"=============i================="+dvbevent.type);
			// Init progress events stop here whatever the product id; for ids not in the list they
			// are dropped.
			if (dvbevent.type == DVBEvent.EVENT_DEVICE_INIT_PROGRESS) {
				// device initialisation progress, shown only for these tuner models
				 if ((current_Device_ProductId == 42642)||
			        	   (current_Device_ProductId == 54930) || 
			        	   (current_Device_ProductId == 59025) || 
			        	   (current_Device_ProductId == 59026)) {
				Message msg_init = mUpdateUIHandler.obtainMessage(MSG_DEVICE_INIT_PROGRESS);
				msg_init.arg1=dvbevent.value;
				mUpdateUIHandler.sendMessage(msg_init);
				}
				return;
			}
			switch(dvbevent.type){
			// A found channel forwards its value and message, but the handler reads only the
			// client's current channel count.
			case tvservice.MSG_FOUND_CHANNEL:
				Message channelMsg = mUpdateUIHandler
				.obtainMessage(MSG_NEW_CHANNEL);
		         channelMsg.arg1 = dvbevent.value;
		         channelMsg.obj=dvbevent.msg;
		         mUpdateUIHandler.sendMessage(channelMsg);
				break;
			// Signal state in arg1. The handler treats 0 as no signal, 1 as signal back and 5 as
			// device lost.
			case tvservice.MSG_FOUND_SIGNAL:
				Message signalMsg = mUpdateUIHandler
				.obtainMessage(MSG_NO_SIGNAL);
		        signalMsg.arg1 = dvbevent.value;
		        mUpdateUIHandler.sendMessage(signalMsg);
		        break;
			default:
				// scan report: "<frequency>;<progress>", progress above 100 means finished
				String[] msgArray =dvbevent.msg.split(";");
				String freq=msgArray[0];
				String progressText=msgArray[1];
				int  progress= Integer.valueOf(progressText);
				Log.d(TAG, "==scan progress="+freq+","+progress);
				
				if (progress < 101) {
					Message scanMsg = mUpdateUIHandler
							.obtainMessage(MSG_UPDATE_SCAN);
					scanMsg.arg1 = progress;
					// The frequency text is inserted into the start_scan_freq string resource to
					// form the progress label.
					scanMsg.obj = String.format(
							getString(R.string.start_scan_freq), freq);
					Log.d(TAG, "=========scan progress==="+scanMsg.obj.toString());
					mUpdateUIHandler.sendMessage(scanMsg);
					
				} else {
					mUpdateUIHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
				}				
				break;
			}
		}
	};



	// GestureDetector
	private GestureDetector.OnGestureListener mGestureListener =  new GestureDetector.OnGestureListener() {

		// isX records whether the current drag is mainly horizontal; onScroll sets it and onFling
		// reads it. isDirection is only ever reset to false, so the direction is re-evaluated on
		// every scroll step.
		private boolean isDirection = false;
		private boolean isX = false;

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch-down toggles the bar. It hides the bar when shown, shows it over the bare
			// video, and from a panel page closes the panels and shows the bar. The true result
			// returns through mTouchListener, so the view keeps getting the rest of the gesture.
			switch (mPageID) {
			case PAGE_BAR:
				hideBar();
				break;
			case PAGE_NULL:
				showBar();
				break;
			default:
				hideChannelList();
				hideEPGList();
				hideAudioList();
				hideMediaList();
				hideSettingView();
				showBar();
				break;
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			isDirection = false; // reset isDirection
			// Only a horizontal drag can change channel. Example: x moves from 500 to 350 with
			// little vertical drift, and 150 > 100 gives changeChannel(-1); the same distance left
			// to right gives +1.
			if (isX) {
				if(e1!=null && e2!=null){
					Log.d(TAG,"Y ="+Math.abs(e1.getY()-e2.getY()));
					if (Math.abs(e1.getY()-e2.getY()) < SWIPE_MIN_DISTANCE && 
							Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						if(e1.getX()-e2.getX() > SWIPE_MIN_DISTANCE){
							Log.d(TAG, "onFling left");
							changeChannel(-1);
						}else if (e2.getX()-e1.getX() > SWIPE_MIN_DISTANCE){
						    Log.d(TAG, "onFling right");
						    changeChannel(1);
						} 
					}
				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.d(TAG, "onLongPress");

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (!isDirection) {
				// A step whose horizontal distance is at least its vertical distance marks the
				// drag horizontal. It becomes vertical only when the vertical step exceeds 5
				// pixels, so small jitter keeps the previous direction.
				if ((Math.abs(distanceX) / Math.abs(distanceY)) >= 1) {
					isX = true;
				} else if (Math.abs(distanceY) > 5) {
					isX = false;
				}
			}
			
			if (!isX ) {
				// Vertical drags change the volume. distanceY is positive while the finger moves
				// up, so dragging up raises it.
				adjustVolume((int) distanceY);
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.d(TAG, "onShowPress");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.d(TAG, "onShowPress");
			return false;
		}

	};

	/**
	 * Moves STREAM_MUSIC by one step, but only on calls where the scroll distance is an even
	 * number of pixels, and clamps the result to 0 to max. Example: distance 6 at volume 7 of 15
	 * sets 8 and shows 53%.
	 */
	private void adjustVolume(int distance) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		if (Math.abs(distance) % 2 == 0) {
			if (distance > 0) {
				currentVolume++;
			} else {
				currentVolume--;
			}

			if (currentVolume < 0) {
				currentVolume = 0;
			} else if (currentVolume > maxVolume) {
				currentVolume = maxVolume;
			}
			
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume, 0);

			showVolume(currentVolume, maxVolume);
		}

	}

	/**
	 * Toggles isMute and applies it to STREAM_MUSIC. isMute starts true, so the first call
	 * unmutes.
	 */
	private void muteVolume() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (isMute) {
			isMute = false;
			audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		} else {
			isMute = true;
		}
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
	}

	/**
	 * Picks one of four icons: full at max, level 2 from half of max, level 1 above 0, level 0 at
	 * 0. With max 15 the half mark is 7 by integer division, and volume 7 shows 46%. The overlay
	 * hides after TIMEOUT unless another change reschedules it.
	 */
	private void showVolume(int volume, int maxVolume) {
		if (mLayoutVolume.getVisibility() == View.GONE) {
			mLayoutVolume.setVisibility(View.VISIBLE);
		}
		if (volume == maxVolume) {
			mImageVolume.setBackgroundResource(R.drawable.image_volume_3);
		} else if (volume >= maxVolume / 2) {
			mImageVolume.setBackgroundResource(R.drawable.image_volume_2);
		} else if (volume > 0) {
			mImageVolume.setBackgroundResource(R.drawable.image_volume_1);
		} else if (volume == 0) {
			mImageVolume.setBackgroundResource(R.drawable.image_volume_0);
		}
		mTextVolume.setText(volume * 100 / maxVolume + "%");
		mUpdateUIHandler.removeMessages(MSG_HIDE_VOLUME);
		mUpdateUIHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, TIMEOUT);
	}

	/**
	 * Cancels the pending hide message before hiding, so a late message cannot act on a hidden
	 * overlay.
	 */
	private void hideVolume() {
		mUpdateUIHandler.removeMessages(MSG_HIDE_VOLUME);
		if (mLayoutVolume.getVisibility() == View.VISIBLE) {
			mLayoutVolume.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the navigation bar. From KITKAT on it also hides the status bar in immersive mode, so
	 * both stay hidden until the user swipes from an edge.
	 */
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			int mUIVisibility;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mUIVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE;
			} else {
				mUIVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			getWindow().getDecorView().setSystemUiVisibility(mUIVisibility);
		}
	};

	/**
	 * Steps through the channels with wrap-around. With 10 channels, index 9 plus 1 becomes 0 and
	 * index 0 minus 1 becomes 9; with no channels it returns without stopping playback.
	 */
	private void changeChannel(int number) {
		int channelSize = mDVBClient.getChannelSize();
		if (channelSize == 0) {
			return;
		}
		int currentChannelIndex = mDVBClient.getCurrentChannelIndex();

		currentChannelIndex = currentChannelIndex + number;

		// wrap around at both ends of the channel list
		if (currentChannelIndex < 0) {
			currentChannelIndex = channelSize - 1;
		} else if (currentChannelIndex >= channelSize) {
			currentChannelIndex = 0;
		}
		stopPlay();
		startPlay(currentChannelIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// The log goes to logcat.txt in the app files directory; any file left from the previous
		// run is deleted first.
		String path = new File(getFilesDir(), "logcat.txt").getAbsolutePath();
		 try{
			  File file=new File(path);
			  if(file.exists()){
	        	file.delete();		  
			  }
	          // Clears the log buffer and then starts logcat writing to logcat.txt in the files
	          // directory, replacing the previous file; onDestroy stops it. A failure to start
	          // logcat is ignored.
	          Runtime.getRuntime().exec(new String[] { "logcat", "-c"});//清除缓存
	          mLogcat = Runtime.getRuntime().exec(new String[] { "logcat" ,"-f", path });
	          
			  }catch(IOException e){
				  
			  }		
		super.onCreate(savedInstanceState);
		mContext = this;
		Log.d(TAG, "====onCreate===");
		setContentView(R.layout.activity_main);
		// Keeps the display on while this window is showing, so playback is not interrupted by the
		// screen timeout.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mTextEncryptionTip = (TextView) findViewById(R.id.encryption_tip);
		
		mImageLoading = (ImageView) findViewById(R.id.image_loading);
		mVideoGLSurfaceView = (VideoGLSurfaceView) findViewById(R.id.videoGLSurfaceViewID);
		// The video view gets the touch, click and size listeners. Its size events drive the
		// aspect choice in mOnEventListener.
		mVideoGLSurfaceView.setOnTouchListener(mTouchListener);
		mVideoGLSurfaceView.setOnClickListener(mClickListener);
		mVideoGLSurfaceView.setEventListener(mOnEventListener);
		mVideoGLSurfaceView.setLongClickable(true);

		mLayoutControlbar = (RelativeLayout) findViewById(R.id.control_bar);
		mLayoutLeftbar = (LinearLayout) findViewById(R.id.left_bar);
		mLayoutRightbar = (LinearLayout) findViewById(R.id.right_bar);
		
		mLayoutNoDevice = (LinearLayout) findViewById(R.id.layout_no_device);
		mLayoutNoSignal = (LinearLayout) findViewById(R.id.layout_no_signal);
		mImageLoad = (ImageView) findViewById(R.id.image_load);
		mImageFM= (ImageView) findViewById(R.id.image_radio);
		
		mTextChannelName = (TextView) findViewById(R.id.text_channelname);
		mTextFirstEPG = (TextView) findViewById(R.id.text_firstepg);
		mTextSecondEPG = (TextView) findViewById(R.id.text_secondepg);
		mTextTime = (TextView) findViewById(R.id.text_time);
		mImageChannelLogo = (ImageView) findViewById(R.id.image_channelImage);
		mImageFav = (ImageView) findViewById(R.id.image_favorite);

		mImageEnergy = (ImageView) findViewById(R.id.image_energy);
		mImageSignal = (ImageView) findViewById(R.id.image_signal);

		mBtnRecord = (Button) findViewById(R.id.button_record);
		mBtnRecord.setOnClickListener(mClickListener);

		mBtnEPG = (ImageView) findViewById(R.id.button_epg);
		mBtnEPG.setOnClickListener(mClickListener);

		mBtnChannelList = (ImageView) findViewById(R.id.button_channellist);
		mBtnChannelList.setOnClickListener(mClickListener);

		mBtnScreenMode = (ImageView) findViewById(R.id.button_screenmode);
		mBtnScreenMode.setOnClickListener(mClickListener);
		mScreenMode = SCREEN_MODE_4_3;
		mBtnScreenMode.setImageResource(R.drawable.btn_screen_4_3);

		mBtnAudio = (ImageView) findViewById(R.id.button_audio);
		mBtnAudio.setOnClickListener(mClickListener);

		mBtnMedia = (ImageView) findViewById(R.id.button_media);
		mBtnMedia.setOnClickListener(mClickListener);

		mBtnShare = (ImageView) findViewById(R.id.button_share);
		mBtnShare.setOnClickListener(mClickListener);

		mBtnSetting = (ImageView) findViewById(R.id.button_setting);
		mBtnSetting.setOnClickListener(mClickListener);
		
		mBtnAdjustPicture = (Button) findViewById(R.id.button_adjust_picture);
		mBtnAdjustPicture.setOnClickListener(mClickListener);
		
		mLayoutRecord = (LinearLayout) findViewById(R.id.layout_record);
		mImageRecord = (ImageView) findViewById(R.id.image_record);
		mTextRecord = (TextView) findViewById(R.id.text_record);

		mLayoutVolume = (RelativeLayout) findViewById(R.id.layout_volume);
		mImageVolume= (ImageView) findViewById(R.id.image_volume);
		mTextVolume = (TextView) findViewById(R.id.text_volume);
		progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		progressTxt = (TextView) findViewById(R.id.progress_txt);
		
		intProgressBar0 = (ProgressBar) findViewById(R.id.progressBar1);
		
		intProgressBar1 = (RoundProgress) findViewById(R.id.rp1);
		mImageNull = (ImageView) findViewById(R.id.image_null);
		
		// The detector receives events only from mTouchListener, and only when they come from the
		// video view.
		mGestureDetector = new GestureDetector(this, mGestureListener);

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) // 判断SD卡是否存在
		{
			String filesPath = this.getFilesDir().getAbsolutePath();
			Log.d(TAG, "path=" + savedInstanceState);
			// Loads the asset data the settings, scan and parental pages read. initSettingList(2)
			// is a starting value; onResume chooses again from the product id.
			mAssetsUtil = new AssetsUtil(this, filesPath);
			mAssetsUtil.initAssetsResource();
			mAssetsUtil.initCountryList();
			mAssetsUtil.initSettingList(2);
			mAssetsUtil.initPGList();
			mDVBClient = new DVBClient(this);
		
			// Restores the saved picture size and the matching button image before playback
			// starts.
			SharedPreferences  preferences = MainActivity.this.getSharedPreferences(SHARE_FILE,  Context.MODE_PRIVATE);
			boolean bVal = preferences.getBoolean(SHARE_PICTURE_SIZE, false);
			if(!bVal){
				mVideoGLSurfaceView.TestPictureSize(0);
				 mBtnAdjustPicture.setBackgroundResource(R.drawable.btn_adjust_picture);
			}else{
				
				mVideoGLSurfaceView.TestPictureSize(1);
				 mBtnAdjustPicture.setBackgroundResource(R.drawable.btn_adjust_picture_small);
			}
		
			hidNavigationbar();		
		
			IntentFilter screenFilter = new IntentFilter();
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenFilter.addAction(Intent.ACTION_SCREEN_ON);
			// Screen on and off broadcasts are watched for the whole life of the activity, not
			// just while it is resumed.
			registerReceiver(this.mScreenReceiver, screenFilter);
		}
	}

	/**
	 * Unregisters the screen receiver and kills the logcat process started in onCreate.
	 */
	public void onDestroy(){
		Log.d(TAG,"===onDestroy");
		unregisterReceiver(this.mScreenReceiver);
		if (mLogcat != null)
			mLogcat.destroy();
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPageID == PAGE_NULL) {
				showExitDialog();
			} else if (mPageID == PAGE_BAR) {
				hideBar();
			}else if (mPageID == PAGE_SCAN && mScanFregment.isStartScan()) {
				mDVBClient.stopSeachChannel();
				mScanFregment.hideStartFreq();
			} else {
				hideAllViews();
				showBar();
			}
		} else {
			ret = false;
		}

		return ret;
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
		filter.addAction(ACTION_USB_PERMISSION);
		filter.addAction(ACTION_MEDIA_DELETE);
		registerReceiver(mBroadcastReceiver, filter);

		// UsbDRV finds the tuner among the attached USB devices and supplies its product id.
		UsbDRV usbDrv = new UsbDRV(mContext);
		UsbDevice usbDevice = usbDrv.UsbDrv_getDevice();
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		if (usbDevice != null && !usbManager.hasPermission(usbDevice) && !mIsShowPermission) {
			mIsShowPermission = true;
			usbManager.requestPermission(usbDevice,
					PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0));
		}
		current_Device_ProductId = usbDrv.UsbDrv_GetProductId();
		if (current_Device_ProductId == 42625) {
			mAssetsUtil.initSettingList(1);
		} else {
			mAssetsUtil.initSettingList(2);
		}
		// without a pending permission request, connect right away
		if (!mIsShowPermission) {
			mDVBClient.connect();
			mDVBClient.setEventListener(mEventListener);
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		unregisterReceiver(mBroadcastReceiver);
		checkBlockHandler.removeCallbacks(programBlockCheck);
		hideAllViews();
		// keep the device open while the share dialog is in front
		if (!isPIP) {
			stopPlay();
			mDVBClient.close_device();
			mDVBClient.disconnect();
		}
		isPIP = false;
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

	/**
	 * Hides the bars now and again 5 seconds after any system UI visibility change, so they
	 * disappear again after the user brings them back.
	 */
	private void hidNavigationbar(){
		
		sHandler = new Handler();
		sHandler.post(mHideRunnable);

		getWindow().getDecorView()
				.setOnSystemUiVisibilityChangeListener(
						new View.OnSystemUiVisibilityChangeListener() {
							
							@Override
							public void onSystemUiVisibilityChange(int visibility) {
							
								sHandler.postDelayed(mHideRunnable, 5000);//5S
							}
						});
		
	}
	
	/**
	 * Runs when the decoder reports picture size and aspect. It hides the loading spinner and
	 * applies the screen mode stored for the channel, or one derived from the picture aspect when
	 * none is stored.
	 */
	private VideoGLSurfaceView.OnSizeEventListener mOnEventListener = new VideoGLSurfaceView.OnSizeEventListener()
	{

		@Override
		public void onSize(int width, int height, int nPicNum, int nPicDen)
		{
			Log.d(TAG, ">>>>>>>>>>>>>>>> onSize:" + width + "," + height + ",num" + nPicNum + ",nPicDen" + nPicDen);
			hideLoadingView();
			
			int i = mDVBClient.getCurrentChannelIndex();
			Log.d(TAG, "===width==="+i+","+width);
			// Called with 0 and 0, and the return value is used as the channel's stored mode; the
			// click handler passes 1 and the new mode instead.
			int nScreenMode = mDVBClient.SetChannelScreenMode(i,0, 0);
			// 0: no stored mode, pick one from the picture aspect ratio
			if(nScreenMode==0)
			{
				// Aspect is matched by cross-multiplying. 16 over 10 gives 160 equal to 160, 16
				// over 9 gives 144 equal to 144, and 4 over 3 gives 12 equal to 12. Any other
				// ratio, such as 5 over 4, fills the screen.
				if(nPicNum*10  == nPicDen*16)
				{
					
					mScreenMode = SCREEN_MODE_16_10;
					mBtnScreenMode.setImageResource(R.drawable.btn_screen_16_10);
					Resize_Video(16,10);
					
				}else if(nPicNum *9 == nPicDen *16)
				{
					
					mScreenMode = SCREEN_MODE_16_9;
					mBtnScreenMode.setImageResource(R.drawable.btn_screen_16_9);
					Resize_Video(16,9);
				}else if(nPicNum *3 == nPicDen *4)
				{
					
					mScreenMode = SCREEN_MODE_4_3;
					mBtnScreenMode.setImageResource(R.drawable.btn_screen_4_3);
					Resize_Video(4,3);
				}else
				{
					
					mScreenMode = SCREEN_MODE_FULL_SCREEN;
					mBtnScreenMode.setImageResource(R.drawable.btn_screen_full);
					Resize_Video(0,0);
				}
				
			}else if(nScreenMode==SCREEN_MODE_16_10)
			{
				
				mScreenMode = SCREEN_MODE_16_10;
				mBtnScreenMode.setImageResource(R.drawable.btn_screen_16_10);
				Resize_Video(16,10);
				
			}else if(nScreenMode==SCREEN_MODE_16_9)
			{
				
				mScreenMode = SCREEN_MODE_16_9;
				mBtnScreenMode.setImageResource(R.drawable.btn_screen_16_9);
				Resize_Video(16,9);
				
			}else if(nScreenMode==SCREEN_MODE_4_3)
			{
				
				mScreenMode = SCREEN_MODE_4_3;
				mBtnScreenMode.setImageResource(R.drawable.btn_screen_4_3);
				Resize_Video(4,3);
				
			}else 
			{
				
				mScreenMode = SCREEN_MODE_FULL_SCREEN;
				mBtnScreenMode.setImageResource(R.drawable.btn_screen_full);
				Resize_Video(0,0);
			}
			
		}
		
};
	
	// fits the video into the full screen layout keeping the given aspect ratio; 0 fills the screen
	private void Resize_Video(int picture_w, int picture_h){
		// Fits the chosen ratio inside the full-screen layout. On a 1920x1080 screen with 4:3,
		// 1920*3 = 5760 is greater than 1080*4 = 4320, so the height stays 1080 and the width
		// becomes 1440. The result is centred in the parent.
		int width=0,height=0;
		RelativeLayout fullscreenLayout = (RelativeLayout) findViewById(R.id.id_Fulscreen);
		int fullscreenW = fullscreenLayout.getWidth();
		int fullscreenH = fullscreenLayout.getHeight();
		
		width=fullscreenW;
		height=fullscreenH;
		if(picture_w==0||picture_h==0)
		{
			width=fullscreenW;
			height=fullscreenH;
		}else 
		{
		  if(fullscreenW*picture_h>fullscreenH*picture_w)
		  {
			  height=fullscreenH;
			  width=fullscreenH*picture_w/picture_h;			  
		  }
		  else
		  {  
			   width=fullscreenW;
			   height=fullscreenW*picture_h/picture_w;			   			   
		  }
			
		}

		 RelativeLayout.LayoutParams layoutParams = 
			      (RelativeLayout.LayoutParams)mVideoGLSurfaceView.getLayoutParams();
		 layoutParams.height = height;
		 layoutParams.width = width;
		 layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	      mVideoGLSurfaceView.setLayoutParams(layoutParams);
	}
	  
	  
	  /**
	   * Shared by the video view, the audio layout and the two setting layouts. It closes the open
	   * panel on any touch and passes touches on the video to the gesture detector.
	   */
	  View.OnTouchListener mTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;
				// touches are swallowed while the device initialisation progress is shown
				 if(progressLayout.getVisibility()==View.VISIBLE || intProgressBar1.getVisibility()==View.VISIBLE )
				 {
					 return ret;
				 }
				
				Log.d(TAG, "action="+event.getAction());
				Log.d(TAG, "id="+v.getId()+","+mVideoGLSurfaceView.getId());
				// While the no-device layout shows, no panel logic runs, but the touch is still
				// consumed because ret stays true.
				if(mLayoutNoDevice.getVisibility()!=View.VISIBLE){
					if (mPageID == PAGE_CHANNEL_LIST) {
						hideChannelList();
						showBar();
					} else if (mPageID == PAGE_EPG) {
						hideEPGList();
						showBar();
					} else if ((mLayoutAudio != null) && (mLayoutAudio.getId() == v.getId())) {
						hideAudioList();
						showBar();
					} else if (mPageID == PAGE_MEDIA_LIST) {
						hideMediaList();
						showBar();
						
					} else if ((mLayoutSettingContent != null) && (mLayoutSettingContent.getId() == v.getId())) {
						
						// A touch on the setting content area closes the scan fragment's country
						// and frequency lists, except on the scan page itself.
						if(mPageID == PAGE_SCAN ){
							if(mScanFregment != null  && mScanFregment.isStartScan()){
								// the scan page stays open
							}
						}else if( mScanFregment != null ){
							mScanFregment.hideCountryList();
							mScanFregment.hideFreqList();
						}

					} else if ((mLayoutSetting != null) && (mLayoutSetting.getId() == v.getId())) {
						if(mPageID == PAGE_SETTING ){
						   hideSettingView();
						   showBar();
					   }	
					} else if (mVideoGLSurfaceView.getId() == v.getId() ) {
						// Lifting a finger schedules the bar to hide after TIMEOUT. Any other
						// action cancels that, so the bar stays up while the finger is down.
						if(event.getAction() ==MotionEvent.ACTION_UP ){
						mUpdateUIHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR,
								TIMEOUT);
						}else{
						mUpdateUIHandler.removeMessages(MSG_HIDE_BAR);
						}
						ret = mGestureDetector.onTouchEvent(event);
						
					}else{
						// Touches on views no branch claims return false, so they fall through to
						// that view's own handling.
						ret =false;
					}
				}
				return ret;
			}
		};
		
		/**
		 * Built during field initialisation on the main thread, so every message runs there. This
		 * is where client, broadcast and worker results become view changes.
		 */
		Handler mUpdateUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {				
				case MSG_UPDATE_ENERGY:
					updateEnergyImage(msg.arg1);
					break;
				case MSG_HIDE_BAR:
					hideBar();
					break;
					//SIGNAL
				case MSG_SIGNAL_QUALITY:	
					 // Signal quality is read only while the bar is up. showBar posts this message
					 // once each time it runs.
					 if(mPageID ==PAGE_BAR){
						 int quality=mDVBClient.getQuality();
						 Log.d(TAG, "MSG_SIGNAL_QUALITY="+quality);						
						 updateSignalImage(quality);											 
					}
					break;
				// Elapsed milliseconds are formatted as mm:ss in UTC, so the device time zone
				// cannot shift them. For example, 754000 ms shows 12:34; the minutes start again
				// from 00 after an hour.
				case MSG_UPDATE_RECORD:
					long now=System.currentTimeMillis();
					long spent = now-mRecordTime;
					if(spent>=0){
					Date date = new Date (spent);
			        SimpleDateFormat formatter = new SimpleDateFormat ("mm:ss");
			        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
					String str=formatter.format(date);
			        Log.d(TAG,"Record time is "+ str);
			        mTextRecord.setText(str);
					}
					mUpdateUIHandler.sendEmptyMessageDelayed(MSG_UPDATE_RECORD, 1000);
					break;
				
				case MSG_NO_SIGNAL:

					Log.d(TAG, "MSG_NO_SIGNAL "+msg.arg1);
					// Signal events are ignored until an open has succeeded. Case 0 shows the
					// no-signal layout, case 1 removes it (restoring the radio image on radio
					// channels), and case 5 shows the no-device layout.
					if(mIsConnected){
					switch(msg.arg1){
					case 0:
						 if(mLayoutNoSignal.getVisibility() == View.GONE){
							 mLayoutNoSignal.setVisibility(View.VISIBLE);
							 mImageFM.setVisibility(View.GONE);
							 hideLoadingView();
						 }
						break;
					case 1:
						 if(mLayoutNoSignal.getVisibility() == View.VISIBLE){
							 mLayoutNoSignal.setVisibility(View.GONE);	
							 if(mIsRaido){
							 mImageFM.setVisibility(View.VISIBLE);
							 }
						 }															
						break;
				    case 5:
				    	 if(mLayoutNoDevice.getVisibility() == View.GONE){
    						 mLayoutNoDevice.setVisibility(View.VISIBLE);
    						 hideLoadingView();
    						 hideAllViews();
							}
						 break;
					default:
						break;					
					}
					}
					break;
					
					// Progress strictly between 0 and 100 shows a bar: the linear one while
					// mImageLoad is visible (initShow hides it) and the round one after. 0 or 100
					// hides whichever bar is showing.
					case MSG_DEVICE_INIT_PROGRESS:
					int progress=msg.arg1;
					if(mImageLoad.getVisibility() == View.VISIBLE){
						if(progress>0 && progress<100){
							if(progressLayout.getVisibility()!=View.VISIBLE){
								progressLayout.setVisibility(View.VISIBLE);	
								mImageNull.setVisibility(View.VISIBLE);						
							}
							intProgressBar0.setProgress(progress);
							progressTxt.setText(progress+"%");
						}else{
							if(progressLayout.getVisibility()==View.VISIBLE){
								progressLayout.setVisibility(View.GONE);				
								mImageNull.setVisibility(View.GONE);		
								}
						}
					}else{
						if(progress>0 && progress<100){
							if(intProgressBar1.getVisibility()!=View.VISIBLE){
								intProgressBar1.setVisibility(View.VISIBLE);	
								mImageNull.setVisibility(View.VISIBLE);						
							}
							intProgressBar1.setProgerss(progress);
						}else{
							if(intProgressBar1.getVisibility()==View.VISIBLE){
								intProgressBar1.setVisibility(View.GONE);				
								mImageNull.setVisibility(View.GONE);		
								}
						}
					}
					break;
				case MSG_OPEN_DEVICE:
					int ret=msg.arg1;
					initShow(ret);
					break;
				case MSG_RE_OPEN_DEVICE:
					int retStr=msg.arg1;
					reInitShow(retStr);
					
					break;
					
					// The scan messages update mScanFregment, the instance created by the latest
					// initScanView.
					case MSG_UPDATE_SCAN:
						int pro=msg.arg1;	
						Log.d(TAG, "===progress=="+pro+","+msg.obj.toString());
						mScanFregment.UpdateScanProgress(msg.arg1, msg.obj.toString());
						break;	
					case MSG_NEW_CHANNEL:
						mScanFregment.UpdateScanChannelNum(mDVBClient.getChannelSize());
							break;
						// When a scan finishes and found channels, playback starts from index 0.
						case MSG_SCAN_FINISHED:
							mScanFregment.ScanFinished();
							if (mDVBClient.getChannelSize() > 0) {
								startPlay(0);
							}
						break;
					case MSG_HIDE_VOLUME:
						hideVolume();
						break;
					default:
						// MSG_HIDE_ENCRYPTION and any other message
						mTextEncryptionTip.setVisibility(View.GONE);
						break;
				}
			}
		};

		
		//============about   callback ------------------------

		@Override
		 public void onChannelSelected(int index) {	
			  stopPlay();
			  startPlay(index);
		}

		@Override
		public void onShowEPG() {
			initEPGList();
		}

		/**
		 * Hides the spinner, tells the surface view to stop through ChangeChannel with 0, stops
		 * the client, then cycles the surface visibility from INVISIBLE to VISIBLE.
		 */
		public void stopPlay() {
			Log.d(TAG, "=====================stopPlay======================================");
			hideLoadingView();
			VideoGLSurfaceView.ChangeChannel(0, mVideoGLSurfaceView, 0);
			mDVBClient.stopPlay();
			mVideoGLSurfaceViewIsPlaying = false;
			mVideoGLSurfaceView.setVisibility(View.INVISIBLE);
			mVideoGLSurfaceView.setVisibility(View.VISIBLE);
		}

		/**
		 * Saves the index, then reads the channel info. A channel with b_free_ca equal to 1 only
		 * shows the encryption tip and nothing is started. Otherwise it shows the spinner, probes
		 * the channel, obtains a pipe from the surface view in hard or soft decode mode and passes
		 * it to the client before startPlay. In both cases the bar gets the name, logo, favourite
		 * mark and radio state, and the EPG lines are refreshed.
		 */
		private void startPlay(int index) {
			getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE).edit().putInt("startPlayIndex", index).apply();
			mVideoGLSurfaceView.setVisibility(View.INVISIBLE);
			Bundle bundle = mDVBClient.get_channel_info(index);
			int freeCa = bundle.getInt("b_free_ca");
			Log.i(TAG, "b_free_ca=" + freeCa);
			if (bundle.getInt("b_free_ca") == 1) {
				// encrypted channel, only the tip is shown
				mTextEncryptionTip.setVisibility(View.VISIBLE);
			} else {
				showLoadingView();
				mDVBClient.setProbe(index);
				int pipe;
				if (getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE).getBoolean(SHARE_HARD_DECODE, false)) {
					pipe = VideoGLSurfaceView.ChangeChannel(1, mVideoGLSurfaceView, 1);
				} else {
					pipe = VideoGLSurfaceView.ChangeChannel(1, mVideoGLSurfaceView, 0);
				}
				// The pipe id returned by the surface view is given to the client before
				// startPlay, so the stream has a destination when playback starts.
				mDVBClient.createPipe(pipe);
				mDVBClient.startPlay(index);
				mTextEncryptionTip.setVisibility(View.GONE);
			}
			mVideoGLSurfaceViewIsPlaying = true;
			mTextChannelName.setText(mDVBClient.getChannelName(index));
			// setChannelLogo returns -1 when the name has no logo, and the generic channel image
			// is used instead.
			int logoId = setChannelLogo(mDVBClient.getChannelName(index));
			if (logoId == -1) {
				mImageChannelLogo.setBackgroundResource(R.drawable.image_channel);
			} else {
				mImageChannelLogo.setBackgroundResource(logoId);
			}
			if (mDVBClient.getChannelfavor(mDVBClient.getCurrentChannelIndex()) == 0) {
				mImageFav.setVisibility(View.INVISIBLE);
			} else {
				mImageFav.setVisibility(View.VISIBLE);
			}
			Log.d(TAG, "== Video_pid ==" + bundle.getInt("Video_pid"));
			// no video pid means a radio channel
			if (bundle.getInt("Video_pid") == 0) {
				mIsRaido = true;
				mImageFM.setVisibility(View.VISIBLE);
				mVideoGLSurfaceView.setVisibility(View.VISIBLE);
				hideLoadingView();
			} else {
				mIsRaido = false;
				mImageFM.setVisibility(View.GONE);
				mLayoutNoSignal.setVisibility(View.GONE);
				mVideoGLSurfaceView.setVisibility(View.VISIBLE);
			}
			showEPG();
		}

		private void showBar() {
			// Sets PAGE_BAR and slides in only the bars that are INVISIBLE. It stamps the clock as
			// HH:mm, refreshes the EPG lines, restarts the auto-hide timer and asks for a signal
			// update.
			mPageID = PAGE_BAR;
			if (mLayoutControlbar.getVisibility() == View.INVISIBLE) {
				mLayoutControlbar.setVisibility(View.VISIBLE);
				mLayoutControlbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_in));
			}
			if (mLayoutLeftbar.getVisibility() == View.INVISIBLE) {
				mLayoutLeftbar.setVisibility(View.VISIBLE);
				mLayoutLeftbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
			}
			if (mLayoutRightbar.getVisibility() == View.INVISIBLE) {
				mLayoutRightbar.setVisibility(View.VISIBLE);
				mLayoutRightbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
			}
			Date date = new Date(System.currentTimeMillis());
			String time = new SimpleDateFormat("HH:mm").format(date);
			mTextTime.setText(time);
			showEPG();
			mUpdateUIHandler.removeMessages(MSG_HIDE_BAR);
			mUpdateUIHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, TIMEOUT);
			mUpdateUIHandler.sendEmptyMessage(MSG_SIGNAL_QUALITY);
		}

		private void hideBar() {
			// Returns to PAGE_NULL, cancels the auto-hide timer, slides out the bars that are
			// visible and removes the audio list.
			mPageID = PAGE_NULL;
			mUpdateUIHandler.removeMessages(MSG_HIDE_BAR);
			if (mLayoutControlbar.getVisibility() == View.VISIBLE) {
				mLayoutControlbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_out));
				mLayoutControlbar.setVisibility(View.INVISIBLE);
			}
			if (mLayoutLeftbar.getVisibility() == View.VISIBLE) {
				mLayoutLeftbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
				mLayoutLeftbar.setVisibility(View.INVISIBLE);
			}
			if (mLayoutRightbar.getVisibility() == View.VISIBLE) {
				mLayoutRightbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
				mLayoutRightbar.setVisibility(View.INVISIBLE);
			}
			if (mLayoutAudio != null) {
				mLayoutAudio.setVisibility(View.GONE);
			}
		}

		// same as hideBar, without the animations
		private void directHideBar() {
			mPageID = PAGE_NULL;
			mUpdateUIHandler.removeMessages(MSG_HIDE_BAR);
			if (mLayoutControlbar.getVisibility() == View.VISIBLE) {
				mLayoutControlbar.setVisibility(View.INVISIBLE);
			}
			if (mLayoutLeftbar.getVisibility() == View.VISIBLE) {
				mLayoutLeftbar.setVisibility(View.INVISIBLE);
			}
			if (mLayoutRightbar.getVisibility() == View.VISIBLE) {
				mLayoutRightbar.setVisibility(View.INVISIBLE);
			}
			if (mLayoutAudio != null) {
				mLayoutAudio.setVisibility(View.GONE);
			}
		}

		/**
		 * Calls every hide method. Each acts only when mPageID matches its page, so apart from the
		 * volume overlay at most one panel actually closes.
		 */
		private void hideAllViews() {
			hideVolume();
			hideChannelList();
			hideEPGList();
			hideAudioList();
			hideMediaList();
			hideScanView();
			hideAboutView();
			hidePGView();
			hideSettingView();
		}

		/**
		 * Looks up the audio buttons, labels one to four of them from the channel's aud_langArray
		 * and shows the matching dividers. With no array nothing opens and mPageID is unchanged;
		 * with more than four entries the list opens with no buttons shown.
		 */
		private void initAudioList() {
			String[] audioArray = mDVBClient.get_channel_info(mDVBClient.getCurrentChannelIndex())
					.getStringArray("aud_langArray");
			Log.d(TAG, "MainActivity--initAudioList audioArray=" + audioArray);
			if (audioArray != null) {
				mPageID = PAGE_AUDIO_LIST;
				mLayoutAudio = (LinearLayout) findViewById(R.id.layout_audio);
				mLayoutAudio.setOnTouchListener(mTouchListener);
				mBtnAudioTrack0 = (Button) findViewById(R.id.button_audio_track0);
				mBtnAudioTrack0.setOnClickListener(mClickListener);
				mBtnAudioTrack1 = (Button) findViewById(R.id.button_audio_track1);
				mBtnAudioTrack1.setOnClickListener(mClickListener);
				mBtnAudioTrack2 = (Button) findViewById(R.id.button_audio_track2);
				mBtnAudioTrack2.setOnClickListener(mClickListener);
				mBtnAudioTrack3 = (Button) findViewById(R.id.button_audio_track3);
				mBtnAudioTrack3.setOnClickListener(mClickListener);
				mImageAudioDiv1 = (ImageView) findViewById(R.id.image_audio_div1);
				mImageAudioDiv2 = (ImageView) findViewById(R.id.image_audio_div2);
				mImageAudioDiv3 = (ImageView) findViewById(R.id.image_audio_div3);
				int length = audioArray.length;
				Log.d(TAG, "MainActivity--initAudioList length=" + length);
				int countryIndex = mDVBClient.getCountryIndex();
				ArrayList<HashMap<String, Object>> countryList = mAssetsUtil.getCountryList();
				String countryName = null;
				// Any failure reading the country name, such as an index outside the list, leaves
				// an empty name, and all tracks are offered.
				try {
					countryName = countryList.get(countryIndex).get("country_name").toString();
				} catch (Exception e) {
					Log.e(TAG, "MainActivity--initAudioList ", e);
					countryName = "";
				}
				// only the first audio track is offered for this country
				if ("CZECHREPUBLIC".equals(countryName)) {
					length = 1;
				}
				Log.d(TAG, "MainActivity--initAudioList length=" + length + " countryName=" + countryName
						+ " countryIndex=" + countryIndex);
				switch (length) {
				case 1:
					mBtnAudioTrack0.setText(audioArray[0]);
					mBtnAudioTrack0.setVisibility(View.VISIBLE);
					break;
				case 2:
					mBtnAudioTrack0.setText(audioArray[0]);
					mBtnAudioTrack1.setText(audioArray[1]);
					mBtnAudioTrack0.setVisibility(View.VISIBLE);
					mBtnAudioTrack1.setVisibility(View.VISIBLE);
					mImageAudioDiv1.setVisibility(View.VISIBLE);
					break;
				case 3:
					mBtnAudioTrack0.setText(audioArray[0]);
					mBtnAudioTrack1.setText(audioArray[1]);
					mBtnAudioTrack2.setText(audioArray[2]);
					mBtnAudioTrack0.setVisibility(View.VISIBLE);
					mBtnAudioTrack1.setVisibility(View.VISIBLE);
					mBtnAudioTrack2.setVisibility(View.VISIBLE);
					mImageAudioDiv1.setVisibility(View.VISIBLE);
					mImageAudioDiv2.setVisibility(View.VISIBLE);
					break;
				case 4:
					mBtnAudioTrack0.setText(audioArray[0]);
					mBtnAudioTrack1.setText(audioArray[1]);
					mBtnAudioTrack2.setText(audioArray[2]);
					mBtnAudioTrack3.setText(audioArray[3]);
					mBtnAudioTrack0.setVisibility(View.VISIBLE);
					mBtnAudioTrack1.setVisibility(View.VISIBLE);
					mBtnAudioTrack2.setVisibility(View.VISIBLE);
					mBtnAudioTrack3.setVisibility(View.VISIBLE);
					mImageAudioDiv1.setVisibility(View.VISIBLE);
					mImageAudioDiv2.setVisibility(View.VISIBLE);
					mImageAudioDiv3.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				mLayoutAudio.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Hides every track button and divider so the next initAudioList starts from a clean list.
		 */
		private void hideAudioList() {
			if (mPageID == PAGE_AUDIO_LIST) {
				mBtnAudioTrack0.setVisibility(View.GONE);
				mBtnAudioTrack1.setVisibility(View.GONE);
				mBtnAudioTrack2.setVisibility(View.GONE);
				mBtnAudioTrack3.setVisibility(View.GONE);
				mImageAudioDiv1.setVisibility(View.GONE);
				mImageAudioDiv2.setVisibility(View.GONE);
				mImageAudioDiv3.setVisibility(View.GONE);
				mLayoutAudio.setVisibility(View.GONE);
			}
		}
		
		// ChannelFragment
		
		private void initChannelList(int position) {
			mPageID = position;
			ChannelFragment channelFragment = (ChannelFragment) getFragmentManager()
					.findFragmentById(R.id.fragment_channel);
			channelFragment.showChannelFragment();
		}

		private void hideChannelList() {
			if (mPageID == PAGE_CHANNEL_LIST || mPageID == PAGE_FAV_LIST) {
				ChannelFragment channelFragment = (ChannelFragment) getFragmentManager()
						.findFragmentById(R.id.fragment_channel);
				channelFragment.hideChannelFragment();
			}
		}

		// EPGFragement
		private void initEPGList() {
			mPageID = PAGE_EPG;
			EpgFragment epgFragment = (EpgFragment) getFragmentManager()
					.findFragmentById(R.id.fragment_epg);
			epgFragment.showEpgFragment();
		}

		private void hideEPGList() {
			if (mPageID == PAGE_EPG) {
				EpgFragment epgFragment = (EpgFragment) getFragmentManager()
						.findFragmentById(R.id.fragment_epg);
				epgFragment.hideEpgFragment();
			}
		}

		private void initMediaList() {
			mPageID = PAGE_MEDIA_LIST;
			MediaFragment mediaFragment = (MediaFragment) getFragmentManager()
					.findFragmentById(R.id.fragment_media);
			mediaFragment.showMediaFragment(mContext);

		}

		private void hideMediaList() {
			if (mPageID == PAGE_MEDIA_LIST) {
				MediaFragment mediaFragment = (MediaFragment) getFragmentManager()
						.findFragmentById(R.id.fragment_media);
				mediaFragment.hideMediaFragment();
			}
		}
		
		/**
		 * Clears the setting content area and adds a new AboutFragment to it. hideAboutView
		 * removes that fragment and closes the whole settings panel.
		 */
		private void initAboutView() {
			mPageID=PAGE_ABOUT;
			mLayoutSettingContent.setVisibility(View.VISIBLE);
			mLayoutSettingContent.removeAllViews();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			mAboutFragment = new AboutFragment();
			ft.add(R.id.layout_setting_content, mAboutFragment, "About");
			ft.commit();	
			
		}
		
		private void hideAboutView() {
			if ( mPageID == PAGE_ABOUT) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(mAboutFragment);
				ft.commit();	
				mLayoutSettingContent.removeAllViews();
				mLayoutSettingContent.setVisibility(View.INVISIBLE);
				mLayoutSetting.setVisibility(View.GONE);
		
			}
		}
		
		/**
		 * Same pattern as the about page, with a new ParentControlFragment.
		 */
		private void initPGView() {
			mPageID = PAGE_PARENT_CONTROL;
			mLayoutSettingContent.setVisibility(View.VISIBLE);
			mLayoutSettingContent.removeAllViews();
			
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			mPGFregment = new ParentControlFragment();
			ft.add(R.id.layout_setting_content, mPGFregment, "ParentControl");
			ft.commit();	
			
		}
		
		private void hidePGView() {
			if ( mPageID == PAGE_PARENT_CONTROL) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(mPGFregment);
				ft.commit();	
				mLayoutSettingContent.removeAllViews();
				mLayoutSettingContent.setVisibility(View.INVISIBLE);
				mLayoutSetting.setVisibility(View.GONE);
		
			}
		}
		
		/**
		 * Creates a new ScanFragment each time and keeps it in mScanFregment, which the scan
		 * progress messages and the back key use.
		 */
		private void initScanView() {
			Log.d(TAG, "=====initScanView=========");
			mPageID = PAGE_SCAN;
			mLayoutSettingContent.setVisibility(View.VISIBLE);
			mLayoutSettingContent.removeAllViews();
			
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			mScanFregment = new ScanFragment();
			ft.add(R.id.layout_setting_content, mScanFregment, "Scan");
			ft.commit();	
			
			
		}
		private void hideScanView() {
			if ( mPageID == PAGE_SCAN) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(mScanFregment);
				ft.commit();	
				mLayoutSettingContent.removeAllViews();
				mLayoutSettingContent.setVisibility(View.INVISIBLE);
				mLayoutSetting.setVisibility(View.GONE);
		
			}
		}
		
		
		/**
		 * Exit dialog that cannot be cancelled by back or an outside tap. Yes finishes the
		 * activity; no just closes the dialog.
		 */
		private void showExitDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_text))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.dialog_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							})
					.setNegativeButton(getString(R.string.dialog_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}

		/**
		 * Warning dialog whose only button finishes the activity.
		 */
		private void showWarnDialog(String str) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage(str)
					.setCancelable(false);
			builder.setPositiveButton(getString(R.string.dialog_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int id) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		// Setting value
		private void initSettingView() {
			mPageID = PAGE_SETTING;
			mLayoutSetting = (LinearLayout) findViewById(R.id.layout_setting);
			mLayoutSettingContent = (RelativeLayout) findViewById(R.id.layout_setting_content);
			mLayoutSettingList = (RelativeLayout) findViewById(R.id.layout_setting_list);
			mListSetting = (ListView) findViewById(R.id.list_setting);
			
			mLayoutSetting.setVisibility(View.VISIBLE);
			mLayoutSetting.setOnTouchListener(mTouchListener);
			mLayoutSettingContent.setOnTouchListener(mTouchListener);
			mLayoutSettingList.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 2));
			mLayoutSettingList.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.right_in));

			mListSetting.setOnItemClickListener(mSettingClickListener);
			mArraySetting = mAssetsUtil.getSettingList();
			mAdapterSetting = new SettingAdapter(this, mArraySetting,
					R.layout.setting_item, new String[] { "setting_icon",
							"setting_name" }, new int[] {
							R.id.image_setting, R.id.text_setting });
			mListSetting.setAdapter(mAdapterSetting);
			mAdapterSetting.setMode(0);
			mAdapterSetting.notifyDataSetChanged();
		}

		private void hideSettingView() {
			if (mPageID == PAGE_SETTING) {
				mLayoutSettingContent.removeAllViews();
				mLayoutSettingContent.setVisibility(View.INVISIBLE);
				mLayoutSetting.setVisibility(View.GONE);
			}
		}

		private AdapterView.OnItemClickListener mSettingClickListener = new AdapterView.OnItemClickListener() {
			private final int ITEM_SCAN 		= 0;
			private final int ITEM_PARENT_CONTROL 	= 1;
			private final int ITEM_UPGRADE 		= 2;
			private final int ITEM_ABOUT 		= 3;
			private final int ITEM_EXIT 		= 4;

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int index,
					long id) {
			
				// the setting list is locked while a scan is running
				if (PAGE_SCAN == mPageID) {
					if(mScanFregment.isStartScan()){
						return;
					}
				}
				// The clicked row is identified by its label in setting_name_array_atsc at that
				// position, compared with the item name strings.
				String[] settingName = mContext.getResources().getStringArray(
						R.array.setting_name_array_atsc);
				String curName = settingName[index];
				if (curName.equals(mContext.getResources().getString(R.string.setting_item_scan))) {
					initScanView();
				} else if (curName
						.equals(mContext.getResources().getString(R.string.setting_item_parentControl))) {
					initPGView();
				} else if (curName.equals(mContext.getResources().getString(R.string.setting_item_decode))) {

					// Toggles hard decoding and stores 10 or 11 under share_index_decode. It then
					// restarts the current channel so startPlay picks up the new mode, and marks
					// the row in the adapter.
					mPageID=PAGE_SETTING;
					
					mLayoutSettingContent.setVisibility(View.INVISIBLE);
					mLayoutSettingContent.removeAllViews();

					
					SharedPreferences settingsChannel = MainActivity.this.getSharedPreferences(SHARE_FILE,Context.MODE_PRIVATE);

					boolean hardVerValue = settingsChannel.getBoolean(SHARE_HARD_DECODE, false);
					settingsChannel.getInt("share_index_decode", -1);
					SharedPreferences.Editor editor=settingsChannel.edit();
					 
					 // toggle between hardware and software decoding
					 if (hardVerValue){
						    editor.putBoolean(SHARE_HARD_DECODE,false);	
						    editor.putInt("share_index_decode", 11);
					 }else
					 {
						 editor.putBoolean(SHARE_HARD_DECODE,true);	
					    editor.putInt("share_index_decode", 10);
				     }
					 editor.commit();

					stopPlay();
					startPlay(mDVBClient.getCurrentChannelIndex());
					
					mAdapterSetting.setDecode(index, !hardVerValue);
					mAdapterSetting.notifyDataSetChanged();
					
				} else if (curName.equals(mContext.getResources().getString(R.string.setting_item_about))) {
					initAboutView();
				} else if (curName.equals(mContext.getResources().getString(R.string.setting_item_exit))) {
					hideAllViews();
					showBar();
				}

				// Highlights the clicked row whichever item it was.
				mAdapterSetting.setSelected(index);
				mAdapterSetting.notifyDataSetChanged();
			}

		};

		/**
		 * With at least one channel, reads the current channel's service id, ts id and the
		 * client's UTC time, then fills the now and next lines.
		 */
		private void showEPG() {
			if (this.mDVBClient.getChannelSize() > 0) {
				int nCurID = this.mDVBClient.getCurrentChannelIndex();
				Bundle bundle = this.mDVBClient.get_channel_info(nCurID);
				int nSrvID = bundle.getInt("ServiceId");
				int nTSID = bundle.getInt("ts_id");
				int nowTime = this.mDVBClient.epg_get_utc_time();
				get_epg_now(nSrvID, nTSID, nowTime);
				get_epg_next(nSrvID, nTSID, nowTime);
			}
		}

		/**
		 * Queries events for the service that start after now, earliest first, and shows the first
		 * as "HH:mm--HH:mm name". No row, a null name or a null cursor all leave the line empty.
		 */
		private void get_epg_next(int nSrvID, int nTSID, int nowTime) {
			String strEPG = "";
			String evStartTime = "";
			String evEndTime = "";
			String evName = "";
			ContentResolver resolver = getContentResolver();
			Uri uri = DVBClient.TABLE_EVENT;
			String where = "db_srv_id=" + nSrvID + " and db_ts_id=" + nTSID
					+ " and start >" + nowTime;
			Cursor cur = resolver.query(uri, null, where, null, "start ASC");
			if (cur == null) {
				mTextSecondEPG.setText("");
			} else {
				if (cur.getCount() == 0) {
					Log.d(TAG, "######cur is cur.getCount() == 0 ");
				} else if (cur.moveToFirst()) {
					evStartTime = cur.getInt(cur.getColumnIndex("start")) + "";
					evEndTime = cur.getInt(cur.getColumnIndex("end")) + "";
					evName = cur.getString(cur.getColumnIndex("name"));
					if (evName != null) {
						strEPG = refresh_event_time(Integer
								.parseInt(evStartTime), Integer
								.parseInt(evEndTime))
								+ " " + evName;
					}
				}
				cur.close();
				mTextSecondEPG.setText(strEPG);

			}
		}

		// database time format
		private Date formate_event_time(int time) {
			// Event times are seconds since the epoch. Multiplying by 1000L in long arithmetic
			// avoids int overflow, since 1,700,000,000 seconds times 1000 is far beyond the int
			// range.
			Date date = new Date(time * 1000L);
			return date;
		}
		/**
		 * Both times are formatted as HH:mm in the device's time zone and joined by "--".
		 */
		private String refresh_event_time(int start_time, int end_time) {
			Date date_time = formate_event_time(start_time);
			Date end_date = formate_event_time(end_time);
			java.text.DateFormat dateformat1 = new SimpleDateFormat("HH:mm");
			String strTime = dateformat1.format(date_time);
			String endTime = dateformat1.format(end_date);
			return strTime + "--" + endTime;
		}

		/**
		 * Looks for the event running at nowTime, with start at or before it and end at or after
		 * it. The sort string also carries a one-row limit.
		 */
		private void get_epg_now(int nSrvID, int nTSID, int nowTime) {

			String strEPG = "";
			String evStartTime = "";
			String evEndTime = "";
			String evName = "";

			ContentResolver resolver = getContentResolver();
			Uri uri = DVBClient.TABLE_EVENT;
			String where = "db_srv_id=" + nSrvID + " and db_ts_id=" + nTSID
					+ " and start<=" + nowTime + " and end>=" + nowTime;

			Cursor cur = resolver.query(uri, null, where, null, "start limit 1");
			if (cur == null) {
				mTextFirstEPG.setText("");
			} else {
				if (cur.getCount() == 0) {
					Log.d(TAG, "######cur is cur.getCount() == 0 ");
				} else if (cur.moveToFirst()) {

					evStartTime = cur.getInt(cur.getColumnIndex("start")) + "";
					evEndTime = cur.getInt(cur.getColumnIndex("end")) + "";
					evName = cur.getString(cur.getColumnIndex("name"));
					if (evName != null) {
						strEPG = refresh_event_time(Integer
								.parseInt(evStartTime), Integer
								.parseInt(evEndTime))
								+ " " + evName;
					}

				}
				cur.close();
				mTextFirstEPG.setText(strEPG);
			}

		}

		// 100 means the device could not be opened
		private void initShow(int ret) {
			mImageLoad.setVisibility(View.GONE);
			if (ret == 100) {
				hideLoadingView();
				mLayoutNoDevice.setVisibility(View.VISIBLE);
				hideBar();
			} else {
				mIsConnected=true;
				mLayoutNoDevice.setVisibility(View.GONE);
				checkBlockHandler.removeCallbacks(programBlockCheck);
				checkBlockHandler.post(programBlockCheck);
				boolean bRet = initGuideView();
				if(!bRet){
				Log.d(TAG,"======(this.mDVBClient.getChannelSize() =="+mDVBClient.getChannelSize());
					if (this.mDVBClient.getChannelSize() <= 0) {
						hideLoadingView();
						mLayoutNoSignal.setVisibility(View.VISIBLE);
					} else {
						startPlay(mDVBClient.getCurrentChannelIndex());
						showBar();
					}
					hideGuideView();
				}
				
			}
			
		}
		/**
		 * After a reattach it marks the device connected, hides no-device and shows the bar; it
		 * does not restart playback.
		 */
		private void reInitShow(int ret) {
			if (ret != 100) {
				mIsConnected=true;
				mLayoutNoDevice.setVisibility(View.GONE);
				showBar();
			}
			
		}

		/**
		 * Six icons: exactly 100, then at least 80, 60, 40, 20 and 0. For example, 65 gives
		 * signal_03, and negative values leave the icon as it was.
		 */
		private void updateSignalImage(int quality) {
			if(quality == 100 ){		
				mImageSignal
				.setBackgroundResource(R.drawable.signal_05);
				return;
			} 
			if(quality >= 80 ){		
				mImageSignal
				.setBackgroundResource(R.drawable.signal_04);
				return;
			} 
			if(quality >= 60 ){		
				mImageSignal
				.setBackgroundResource(R.drawable.signal_03);
				return;
			} 
			if(quality >= 40 ){		
				mImageSignal
				.setBackgroundResource(R.drawable.signal_02);
				return;
			} 
			if( quality >= 20 ){		
				mImageSignal
				.setBackgroundResource(R.drawable.signal_01);
				return;
			} 
			if( quality >= 0 ){		
				mImageSignal
				.setBackgroundResource(R.drawable.signal_00);
				return;
			} 

		}

		/**
		 * Lowercases the name and removes spaces, then looks it up in channel_name_array and
		 * returns the resource at the same position in channel_id_array. "News 24" is matched as
		 * "news24". It returns -1 when nothing matches, and the last match wins if a name repeats.
		 */
		private int setChannelLogo(String channelName) {
			String[] arrayName = getResources().getStringArray(
					R.array.channel_name_array);
			channelName = channelName.toLowerCase().replaceAll(" ", "");
			Log.d(TAG, "channelName.toLowerCase().trim()=" + channelName);

			int id = -1;

			for (int i = 0; i < arrayName.length; i++) {

				if (channelName.equals(arrayName[i])) {
					Log.d(TAG, channelName + "," + arrayName[i]);
					TypedArray ids = getResources().obtainTypedArray(R.array.channel_id_array);
					id = ids.getResourceId(i, -1);
					ids.recycle();

				}
			}
			return id;
		}

		/**
		 * For example, 80 gives energy_75 and 3 gives energy_00. 0 or below leaves the icon
		 * unchanged.
		 */
		private void updateEnergyImage(int energy) {
			if (energy == 100) {
				mImageEnergy.setBackgroundResource(R.drawable.energy_100);
			} else if (energy >= 85) {
				mImageEnergy.setBackgroundResource(R.drawable.energy_85);
			} else if (energy >= 75) {
				mImageEnergy.setBackgroundResource(R.drawable.energy_75);
			} else if (energy >= 50) {
				mImageEnergy.setBackgroundResource(R.drawable.energy_50);
			} else if (energy >= 25) {
				mImageEnergy.setBackgroundResource(R.drawable.energy_25);
			} else if (energy >= 15) {
				mImageEnergy.setBackgroundResource(R.drawable.energy_15);
			} else if (energy >= 5) {
				mImageEnergy.setBackgroundResource(R.drawable.energy_05);				
			} else if (energy >0) {
				mImageEnergy.setBackgroundResource(R.drawable.energy_00);
			}
		}

		/**
		 * A linear interpolator keeps the spinner rotating at constant speed instead of easing in
		 * and out.
		 */
		private void showLoadingView() {
			Log.d( TAG,"showLoadingView......");
			mImageLoading.setVisibility(View.VISIBLE);
			Animation rotate = AnimationUtils.loadAnimation(this,
					R.anim.loading);
			LinearInterpolator lin = new LinearInterpolator();
			rotate.setInterpolator(lin);
			mImageLoading.startAnimation(rotate);
		}

		private void hideLoadingView() {
			mImageLoading.clearAnimation();
			mImageLoading.setVisibility(View.INVISIBLE);
		}

		private RelativeLayout mLayoutGuide;

		// shows the guide on the first run only; returns true when it is shown
		private boolean initGuideView() {
			Log.d(TAG, "initGuideView");
			mLayoutGuide = (RelativeLayout) findViewById(R.id.layout_guide);
			mBtnGuide=(Button)mLayoutGuide.findViewById(R.id.button_guide);
			mBtnGuide.setOnClickListener(mClickListener);
			boolean ret=false;
			
			SharedPreferences sp = this.getSharedPreferences(SHARE_FILE,Context.MODE_PRIVATE);
			
			 Log.d(TAG,"===="+"guild="+sp.getBoolean(SHARE_FIRST_RUN, true));
			if(!sp.getBoolean(SHARE_FIRST_RUN, true)){
				   
				mLayoutGuide.setVisibility(View.GONE);		
				ret =false;
			}else{
				 
				SharedPreferences.Editor editor=sp.edit();
				editor.putBoolean(SHARE_FIRST_RUN,false);				
				editor.commit();

				mLayoutGuide.setVisibility(View.VISIBLE);
				
				ret =true;
			}

			return ret;
		}
	
	/**
	 * mLayoutGuide stays null until initGuideView has run, so the guard makes this a no-op before
	 * the first open.
	 */
	private void hideGuideView() {
		Log.d(TAG,"hideGuideView mPageID="+mPageID+"=="+mLayoutGuide);
		if (mLayoutGuide != null) {
			mLayoutGuide.setVisibility(View.GONE);		
		}
	}

	private void showRatingDialog() {
		ratingDialog = new RatingDialog();
		ratingDialog.show(getFragmentManager(), "rating dialog");
	}

	private RatingDialog ratingDialog;
	private boolean isDayChanged = false;
	@Override
	public void onRatingPwdInput() {
		ratingDialog.dismiss();
		
		startPlay(mDVBClient.getCurrentChannelIndex());
	}

	/**
	 * Main-thread handler for the rating check loop. initShow starts the loop and onPause removes
	 * it.
	 */
	private Handler checkBlockHandler = new Handler();
	private boolean programBlocked = false;
	/**
	 * Runs every 2 seconds. It acts only when the blocked state changes: on a block it stops
	 * playback and asks for the password, and on an unblock it restarts the current channel.
	 */
	private Runnable programBlockCheck = new Runnable() {
		@Override
		public void run() {
			boolean isBlocked = checkProgramBlock();
			Log.d(TAG, "===bool==" + isBlocked + "programBlocked" + programBlocked);
			if (programBlocked != isBlocked) {
				programBlocked = isBlocked;
				if (programBlocked) {

					stopPlay();
					showRatingDialog();
					
				} else {
					startPlay(mDVBClient.getCurrentChannelIndex());
				}
			}
			checkBlockHandler.postDelayed(this, 2000);
		}
	};

	/**
	 * Checks only on ATSC: it reads the current event's rrt_ratings, builds a VChipRating from the
	 * first three space-separated integers and asks TVDimension.isBlocked. Missing channel info, a
	 * null cursor or no current event return false; when no rows were read, the result is
	 * isDayChanged.
	 */
	private boolean checkProgramBlock() {
		
		Cursor cursor = null;
		TVDimension mTVDim = null;
		TVDimension.VChipRating mVChipRating = null;
		String mName = null;
		String rtt_ratings = null;
		 int count = 0;
		Log.d(TAG, "====this.mDVBClient.getdvbInfo() =="+this.mDVBClient.getdvbInfo());
		if (this.mDVBClient.getdvbInfo() == DVB_ATSC) {
			int nCurID = this.mDVBClient.getCurrentChannelIndex();
			Bundle mBundle = this.mDVBClient.get_channel_info(nCurID);
			if (null == mBundle) {
				return false;
			}

			int srvid = mBundle.getInt("ServiceId");
			int tsid = mBundle.getInt("ts_id");
			int netid = mBundle.getInt("network_id");
			int nowTime = this.mDVBClient.epg_get_utc_time();

			formate_event_time(nowTime);
			ContentResolver resolver = getContentResolver();
			Uri uri = DVBClient.TABLE_EVENT;
			String where = "db_srv_id=" + srvid + " and db_ts_id=" + tsid
					+ " and start<=" + nowTime + " and end>=" + nowTime;

			cursor = resolver.query(uri, null, where, null, "start limit 1");
			if (cursor == null) {
				return false;
			}
			if (cursor.getCount() == 0) {
				Log.d(TAG,"=============EPG getCount() == 0 ");
				return false;
			}
			cursor.moveToFirst();
			// Reads every returned row and counts them; the name and rating of the last row are
			// the ones kept.
			while (!cursor.isAfterLast()) {
				do {
					rtt_ratings = cursor.getString(cursor.getColumnIndex("rrt_ratings"));
					mName = cursor.getString(cursor.getColumnIndex("name"));
					Log.d(TAG,"===mName=="+mName+"=rrt_ratings="+rtt_ratings );
					count++;
				} while (cursor.moveToNext() && !isDayChanged);
			}
			cursor.close();
			 if(count>0)
				{
					TVDimension.VChipRating[] ratings = new TVDimension.VChipRating[count];
					mTVDim = new TVDimension();
			}
		}

		boolean blocked;
		for (int i = 0; ; i++) {
			if (i >= count) {
				blocked = isDayChanged;
				break;
			}
			// Each pass parses the same kept rating string; for parts 1, 2 and 4 it builds
			// VChipRating(1, 2, 4). Fewer than three parts or a parse failure leave mVChipRating
			// null, and the loop ends after count passes with the isDayChanged result.
			String vstr[] = rtt_ratings.split(" ");
			Log.d(TAG,"===arrayOfString=="+vstr.length);
			if (vstr.length >= 3) {
			try {
				mVChipRating = mTVDim.new VChipRating(Integer.parseInt(vstr[0]), Integer.parseInt(vstr[1]), Integer.parseInt(vstr[2]));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			}
			if ((mVChipRating != null) && TVDimension.isBlocked(this, mVChipRating)) {
				blocked = true;
				break;
			}
		}
		return blocked;
	}
	
		/**
		 * Opens the one-key share UI with a fixed title, text, links, comment and site, and turns
		 * off single sign-on when authorising.
		 */
		private void showShare() {
			   OnekeyShare oks = new OnekeyShare();
			    //关闭sso授权
			    oks.disableSSOWhenAuthorize(); 

			    oks.setTitle("标题");
			    oks.setTitleUrl("http://sharesdk.cn");
			    oks.setText("我是分享文本");
			    oks.setUrl("http://sharesdk.cn");
			    oks.setComment("我是测试评论文本");
			    oks.setSite("MelneRen");
			    oks.setSiteUrl("http://sharesdk.cn");

			   // 启动分享GUI
			    oks.show(this);
			   }
}
