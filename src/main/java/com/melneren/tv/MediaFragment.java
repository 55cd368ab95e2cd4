/*
 * Shows a sliding panel listing .ts recordings found in the app's private files directory, along
 * with the free and total space of external storage. showMediaFragment rebuilds the shared list of
 * entry maps, refreshes the adapter and slides the panel in; hideMediaFragment slides it out.
 * Tapping a row opens the file with an external video viewer. showDialog builds a confirm dialog
 * which, for type 0, deletes the file whose entry name matches the given name and drops it from
 * the list. onCreateView must run first, since it creates the views, the list and the adapter that
 * the other methods use.
 */
package com.melneren.tv;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaFragment extends Fragment
{
	private static String TAG = "MediaFragment";

	private RelativeLayout mLayoutMedia;
	private ListView mListMedia;
	private ProgressBar mProgressStorage;
	private TextView mTextStorage;
	
	/**
	 * The adapter is built over mArrayMeida, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private MediaAdapter mAdapterMeida = null;
	private ArrayList<HashMap<String, Object>> mArrayMeida = null;
	private LayoutInflater mLayoutInflater = null;
	private String mDialogValue;
	private int mDialogType;
	/**
	 * The only message the UI handler acts on.
	 */
	private final int MSG_UPDATE_MEDIA_LIST = 13;
	
	AlertDialog popupDlg;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		Log.d(TAG,"onCreateView");
		View view = inflater.inflate(R.layout.media,container,false);

		mLayoutMedia = (RelativeLayout)view.findViewById(R.id.layout_media);
		mListMedia = (ListView)view.findViewById(R.id.list_media);
		mProgressStorage = (ProgressBar)view.findViewById(R.id.progress_storage);
		mTextStorage = (TextView)view.findViewById(R.id.text_storage);
		
		mListMedia.setOnItemClickListener(mMediaClickListener);
		mArrayMeida = new ArrayList<HashMap<String, Object>>();
		
		// The from and to arrays are stored by MediaAdapter, but its getView fills rows from the
		// map keys directly.
		mAdapterMeida = new MediaAdapter(getActivity(), mArrayMeida,
			R.layout.media_item,
			new String[] {MediaAdapter.ITEM_MEDIA_ICON, MediaAdapter.ITEM_MEDIA_NAME, MediaAdapter.ITEM_MEDIA_DATE},
			new int[] {R.id.image_media,R.id.text_media_name,R.id.text_media_time});
		mListMedia.setAdapter(mAdapterMeida);
		
		// The panel starts hidden; showMediaFragment makes it visible.
		mLayoutMedia.setVisibility(View.GONE);
		
		return view;
	}

	/**
	 * Opens the tapped entry's path as "video/mp4" through ACTION_VIEW and hides the panel; when
	 * no app handles the intent, the exception is logged and the panel stays open.
	 */
	private AdapterView.OnItemClickListener mMediaClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
		    try { 
		        intent.setDataAndType(Uri.parse(mArrayMeida.get(position).get(MediaAdapter.ITEM_MEDIA_PATH).toString()),"video/mp4"); 
		        startActivity(intent);
		        mLayoutMedia.setVisibility(View.GONE);
		    }  
		    catch (ActivityNotFoundException e) { 
		        Log.d(TAG, "" + e);
		    }
		}
	};

	/**
	 * Accepts directories and any file whose name ends with ".ts"; the caller drops directories
	 * itself.
	 */
	public class TSFileFilter implements FileFilter
	{
		public boolean accept(File file)
		{
			if(file.isDirectory()){
				return true;
			}else{
				return file.getName().endsWith(".ts");
			}
		}
	}
	
	/**
	 * Replaces the list contents with one map per .ts file directly in path, without descending
	 * into subdirectories.
	 */
	private void getMediaFiles(String path)
	{
		mArrayMeida.clear();
		
		File pathFile = new File(path);
		
		if(pathFile.exists()) {
			// The filter lets directories through so the loop below must skip them with
			// isDirectory.
			File[] potterFiles = (File[]) pathFile.listFiles(new TSFileFilter());
			if (potterFiles.length > 0) {
				for (File item: potterFiles){
					if(!item.isDirectory()){
						HashMap map = new HashMap();

						map.put(MediaAdapter.ITEM_MEDIA_PATH, item.getPath());
						map.put(MediaAdapter.ITEM_MEDIA_ICON, getVideoThumbnail(item.getPath(),
							160, 100,MediaStore.Images.Thumbnails.MICRO_KIND));
						// The last three characters, the ".ts" suffix, are cut: "news.ts" becomes
						// "news".
						map.put(MediaAdapter.ITEM_MEDIA_NAME, item.getName().substring(0,
							item.getName().length()-3));
						java.util.Date time = new java.util.Date(item.lastModified());
						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						map.put(MediaAdapter.ITEM_MEDIA_DATE,format.format(time));
						// Despite the duration key, this stores the file size in megabytes with
						// two decimals: 5,242,880 bytes gives "5.00MB".
						map.put(MediaAdapter.ITEM_MEDIA_DURATION,String.format("%.2fMB", 
						    (double)item.length() / 1024 / 1024));

						mArrayMeida.add(map);
						// One refresh message is posted per added file; each is handled later on
						// the handler's thread.
						mUpdateUIHandler.sendEmptyMessage(MSG_UPDATE_MEDIA_LIST);
					}
				}
			}
		}
	}

	/**
	 * Writes free and total external storage in whole gigabytes and sets the progress bar to the
	 * free percentage; nothing changes when storage is not mounted.
	 */
	private void getStorageSpace()
	{
		String storageState = Environment.getExternalStorageState();		
		if(storageState.equals(Environment.MEDIA_MOUNTED)) {
			File storageDir = Environment.getExternalStorageDirectory();
			StatFs fs = new StatFs(storageDir.getAbsolutePath());
			long block = fs.getBlockSize();
			long blocks = fs.getBlockCount();
			long available = fs.getAvailableBlocks();

			// Integer division truncates: 4096-byte blocks times 2,621,440 blocks is
			// 10,737,418,240 bytes, which gives 10 GB.
			int total = (int)(blocks*block/1024/1024/1024);
			int free = (int)(available*block/1024/1024/1024);

			mTextStorage.setText(""+free + "GB/" + total + "GB");
			// The progress bar shows the free share: 655,360 of 2,621,440 blocks available gives
			// 25.
			mProgressStorage.setProgress((int)(100*available/blocks));
		}
	}
	
	/**
	 * Runs notifyDataSetChanged for messages posted while the list is being rebuilt.
	 */
	Handler mUpdateUIHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
		    switch(msg.what) {
			case MSG_UPDATE_MEDIA_LIST:
				mAdapterMeida.notifyDataSetChanged();
				break;	
		    }
		}
	};

	public void hideMediaFragment()
	{
		mLayoutMedia.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out));
		mLayoutMedia.setVisibility(View.GONE);
	}
	
	/**
	 * The list is rebuilt and the storage text refreshed on every show, so files added or deleted
	 * since the last show are picked up.
	 */
	public void showMediaFragment(Context context)
	{
		Log.d(TAG,"showMediaFragment");
		// The path is the app's private files directory followed by a separator, not external
		// storage.
		String baseSDCardPath = context.getFilesDir() + File.separator;
		getMediaFiles(baseSDCardPath);
		mAdapterMeida.notifyDataSetChanged();
		getStorageSpace();
		mLayoutMedia.setVisibility(View.VISIBLE);
		mLayoutMedia.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_in));
	}

	// No thumbnail is generated; the adapter falls back to its default image
	private Bitmap getVideoThumbnail(String url, int width, int height, int kind)
	{
		Bitmap bitmap = null;
		return bitmap;
	}

	/**
	 * Only type 0, which is also the default when "type" is absent, reads the name and sets the
	 * delete text; other types show the dialog with the layout's own text.
	 */
	public void showDialog(Bundle bundle)
	{
		mDialogType = bundle.getInt("type",0);

		if(mDialogType == 0) {
			mDialogValue = bundle.getString("media_name");
		}
		
		// The dialog is shown before its content is added, and the custom layout is then added to
		// the open window.
		popupDlg = new AlertDialog.Builder(getActivity()).create();
		popupDlg.show();
        if (mLayoutInflater == null) {
            mLayoutInflater = (LayoutInflater)getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
        }
		
        View view = mLayoutInflater.inflate(R.layout.custom_dialog, null);
        popupDlg.addContentView(view, 
        	new ViewGroup.LayoutParams(
        	ViewGroup.LayoutParams.WRAP_CONTENT, 
        	ViewGroup.LayoutParams.WRAP_CONTENT));
        
        TextView textView = (TextView) view.findViewById(R.id.text_dialog);
        if(mDialogType == 0) {
	  	    textView.setText(
	  		   getActivity().getResources().getString(R.string.dialog_delete_text));
        }
	        
        Button buttonOk = (Button)view.findViewById(R.id.button_ok);
        Button buttonCancel = (Button)view.findViewById(R.id.button_cancel);
        if (buttonOk != null) {
			buttonOk.setOnClickListener(
			    new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (popupDlg != null) {
							// Deletes the first entry whose name equals mDialogValue and whose
							// path is an existing regular file, then stops; entries that share the
							// name but fail that check are passed over.
							for(int i=0;i<mArrayMeida.size();i++){
								HashMap itemArrayList = mArrayMeida.get(i);
								// Equality is on the name without its ".ts" suffix, as stored by
								// getMediaFiles.
								if(mDialogValue.equals(itemArrayList.get(MediaAdapter.ITEM_MEDIA_NAME).toString())){
									File pathFile = new File((mArrayMeida.get(i).get(
									    MediaAdapter.ITEM_MEDIA_PATH)).toString());
									if(pathFile.exists() && pathFile.isFile()){
										pathFile.delete();
										mArrayMeida.remove(i);
										mAdapterMeida.notifyDataSetChanged();
										// Leaving the loop right after remove keeps the index from
										// skipping the element that moved into slot i.
										break;
									}
								}
							}
							popupDlg.dismiss();
						}
					}
				}
			);
		}
		
        if (buttonCancel != null) {
            buttonCancel.setOnClickListener(new View.OnClickListener() 
            {
                @Override public void onClick(View v) 
                {
                    if (popupDlg != null) {
                        popupDlg.dismiss();
                    }
                }
	        });
	    }
	
        // Clearing the field on dismiss lets the button handlers see a closed dialog as null and
        // do nothing.
        popupDlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
        {
            @Override 
            public void onDismiss(DialogInterface dialog) 
            {
                popupDlg = null;
            }
        });
		
	}
	
    /**
     * Turns a Uri into a file system path: null gives null, a Uri with no scheme or the file
     * scheme gives its path, a content Uri is looked up through the resolver, and any other scheme
     * gives null.
     */
    public static String getRealFilePath(Context context, Uri uri) {
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		}else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		}else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// Queries only the DATA column and reads the first row; if the query returns no cursor
			// or no rows, or the column is absent, the result stays null.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

}
