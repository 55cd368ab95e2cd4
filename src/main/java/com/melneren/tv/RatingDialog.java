/*
 * Shows a password prompt that cannot be cancelled and has no title bar. The OK button compares
 * the typed text with the password stored under "parent_control_pwd" in the "config" preferences,
 * which defaults to "0000". On a match it calls the hosting activity through RatingDialogListener;
 * otherwise it clears the field.
 */
package com.melneren.tv;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class RatingDialog extends DialogFragment {
	private Button mBtnOK;
	private EditText mEditPwd;
	private final String SHARE_FILE = "config";
	private final String SHARE_PARENT_CONTROL = "parent_control";
	private final String SHARE_PARENT_PWD = "parent_control_pwd";
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The back key and outside touches cannot dismiss the dialog, so it only closes through
		// what the activity does in onRatingPwdInput.
		this.setCancelable(false);
        // Inflate the layout for this fragment
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.rating_dialog, container);
        mBtnOK = (Button)layout.findViewById(R.id.btn_rating_ok);
        mBtnOK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The stored password is read again on each click, so a change saved while the
				// dialog is open applies to the next attempt.
				String pwd = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE).getString(SHARE_PARENT_PWD, "0000");
				// The hosting activity must implement RatingDialogListener, or this cast throws
				// ClassCastException.
				if(mEditPwd.getText().toString().equals(pwd))
					((RatingDialogListener)getActivity()).onRatingPwdInput();
				else
					mEditPwd.setText("");
			}
        	
        });
        mEditPwd = (EditText)layout.findViewById(R.id.edit_pwd);
        mEditPwd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEditPwd.setBackgroundResource(R.drawable.edit_pg_bg);
				// Returning false passes the touch on to the EditText, so focus and the cursor
				// still behave normally.
				return false;
			}
		});
        String pwd = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE).getString(SHARE_PARENT_PWD, "0000");
        // The hint shows "0000" only while the stored password is still the default.
        if(pwd.equals("0000")) mEditPwd.setHint("0000");
        return layout;
    }
    public interface RatingDialogListener{
        void onRatingPwdInput();
    }
}
