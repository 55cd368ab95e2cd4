/*
 * Shows the about screen. It inflates the setting_about layout to fill its parent and puts the
 * app's version name, taken from the package manager, into the version text view. The text is
 * empty when the name is null or the package lookup fails.
 */
package com.melneren.tv;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

@SuppressLint("NewApi")
public class AboutFragment extends Fragment {
	private static String TAG = "AboutFragment";
	private TextView mTextAboutVersion;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the match-parent layout params are set by hand
		// on the next line.
		View view = inflater.inflate(R.layout.setting_about, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mTextAboutVersion = (TextView)view.findViewById(R.id.text_about_version);
		String versionName = "";
		try {
            PackageManager manager = getActivity().getPackageManager();
            versionName = manager.getPackageInfo(getActivity().getPackageName(), 0).versionName;
            if(versionName == null) {
        		versionName = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
        		e.printStackTrace();
        }
		mTextAboutVersion.setText(versionName);
		
		return view;
	}
}
