/*
 * Shows a TV parental-control settings screen guarded by a password that is kept in the "config"
 * shared preferences and defaults to "0000" when none is stored. onCreateView binds the views and
 * opens the password prompt; a matching entry opens a 6×6 grid of lock values, and a separate form
 * changes the stored password. The grid is a flat list in which index = row*6 + column: rows
 * follow the rating labels in abb, and columns follow the dimensions All, Fantasy violence,
 * Violence, Sex, Language and Dialogue. A grid click rewrites related cells by cascading rules and
 * passes every column back to its TVDimension.
 */
package com.melneren.tv;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Evtatro.util.TVDimension;

import java.util.ArrayList;

public class ParentControlFragment extends Fragment {
    private static String TAG = "ParentControlFragment";

    private RelativeLayout mLayoutPG;
    private RelativeLayout mLayoutPGDialog;
    private LinearLayout mLayoutPGPwd;
    private LinearLayout mLayoutPGNewPwd;
    private TextView mTextPwdDesc;
    private EditText mEditPGPwd;
    private EditText mEditPGOldPwd;
    private EditText mEditPGNewPwd;
    private EditText mEditPGRetypePwd;
    private Button mBtnPGSwitch;
    private GridView mGridPG;
    private Button mBtnPGPwdOK;
    private Button mBtnPGChangePwd;
    private Button mBtnPGNewPwdOK;

    /**
     * Created in ShowRatingView, so the grid click listener only works after the password has been
     * accepted; mArrayPG is the list it displays and the list every grid click edits in place.
     */
    private ParentControlAdapter mAdapaterPG;
    private ArrayList<Integer> mArrayPG;

    /**
     * Preference file and keys; the switch flag defaults to false and the password to "0000"
     * whenever they are read while missing.
     */
    private final String SHARE_FILE = "config";
    private final String SHARE_PARENT_CONTROL = "parent_control";
    private final String SHARE_PARENT_PWD = "parent_control_pwd";

    /**
     * Static, so shared by every instance of this fragment; loadRatingData replaces each array
     * with the TVDimension lock status for that dimension, one entry per label in abb.
     */
    private static int Rating_status_ALL[] = { 1, 1, 1, 1, 1, 1 };
    private static int Rating_status_FV[] = { -1, 1, -1, -1, -1, -1 };
    private static int Rating_status_V[] = { -1, -1, -1, 1, 1, 1 };
    private static int Rating_status_S[] = { -1, -1, -1, 1, 1, 1 };
    private static int Rating_status_L[] = { -1, -1, -1, 1, 1, 1 };
    private static int Rating_status_D[] = { -1, -1, -1, 1, 1, -1 };

    private final String abb[] = { "TV-Y", "TV-Y7", "TV-G", "TV-PG", "TV-14", "TV-MA" };

    /**
     * Filled by loadRatingData in column order, so dm[c] is the dimension behind grid column c;
     * updateRatingData writes back through these entries and relies on them being loaded first.
     */
    private TVDimension[] dm = new TVDimension[6];
    /**
     * Handles the rating switch, the change-password and confirm buttons, and the password OK
     * button, which has no case of its own and reaches the default branch.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_pg_switch:
                // Reads the current flag and writes its inverse, so each press flips both the grid
                // visibility and the switch image; commit writes synchronously before the handler
                // returns.
                SharedPreferences preSettings = getActivity().getSharedPreferences(SHARE_FILE, Activity.MODE_PRIVATE);
                Boolean parentctrl = preSettings.getBoolean(SHARE_PARENT_CONTROL, false);
                SharedPreferences.Editor editor = preSettings.edit();

                if (parentctrl) {
                    mLayoutPG.setVisibility(View.INVISIBLE);
                    mBtnPGSwitch.setBackgroundResource(R.drawable.btn_pg_off);
                    editor.putBoolean(SHARE_PARENT_CONTROL, false);
                } else {
                    mLayoutPG.setVisibility(View.VISIBLE);
                    mBtnPGSwitch.setBackgroundResource(R.drawable.btn_pg_on);
                    editor.putBoolean(SHARE_PARENT_CONTROL, true);
                }
                editor.commit();
                break;
            case R.id.btn_pg_change_pwd:
                HidePwdDialog();
                ShowNewPwdDialog();
                break;
            // The new password is stored only when the old entry equals the stored one (or "0000"
            // if none is stored) and the two new entries are identical; otherwise the error text
            // is shown and the offending fields get the error background until touched.
            case R.id.btn_pg_change_ok:
                HidePwdDialog();
                ShowNewPwdDialog();
                SharedPreferences preSettings1 = getActivity().getSharedPreferences(SHARE_FILE, Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = preSettings1.edit();
                String szPwd = preSettings1.getString(SHARE_PARENT_PWD, "0000");
                String szOldPwd = mEditPGOldPwd.getText().toString();
                String szNewPwd = mEditPGNewPwd.getText().toString();
                String szReTypePwd = mEditPGRetypePwd.getText().toString();

                if (szOldPwd.equals(szPwd)) {
                    if (szReTypePwd.equals(szNewPwd)) {
                        HideNewPwdDialog();
                        ShowPwdDialog();
                        szPwd = szNewPwd;
                        editor1.putString(SHARE_PARENT_PWD, szPwd);
                        editor1.commit();
                    } else {
                        mTextPwdDesc.setVisibility(View.VISIBLE);
                        mEditPGNewPwd.setBackgroundResource(R.drawable.edit_pg_bg_error);
                        mEditPGRetypePwd.setBackgroundResource(R.drawable.edit_pg_bg_error);
                    }
                } else {
                    mTextPwdDesc.setVisibility(View.VISIBLE);
                    mEditPGOldPwd.setBackgroundResource(R.drawable.edit_pg_bg_error);
                }
                break;
            default:
                // Any other id, in practice the password OK button: a match hides the prompt and
                // builds the rating grid, while a mismatch keeps the prompt and marks the field.
                SharedPreferences preSettings2 = getActivity().getSharedPreferences(SHARE_FILE, Activity.MODE_PRIVATE);
                String pwd = preSettings2.getString(SHARE_PARENT_PWD, "0000");
                String szInputPwd = mEditPGPwd.getText().toString();
                if (szInputPwd.equals(pwd)) {// 创建家长控制信息框

                    HidePwdDialog();
                    ShowRatingView();
                } else {
                    mTextPwdDesc.setVisibility(View.VISIBLE);
                    mEditPGPwd.setBackgroundResource(R.drawable.edit_pg_bg_error);
                }
                break;
            }
        }

    };

    private AdapterView.OnItemClickListener mPGClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                int position, long id) {
            // Cells holding -1 ignore clicks; for other cells, column picks the dimension and
            // nElement the rating row, e.g. position 20 gives column 2 (Violence) and row 3
            // (TV-PG).
            int value = mArrayPG.get(position);
            if (value != -1) {
                int column = position % 6;
                int nElement = position / 6;
                Log.d(TAG, "mPGClickListener value=" + value + "column=" + column + ",row=" + nElement);
                switch (column) {
                // The cases have no break until case 0, so a click in column c runs the rules of
                // column c, then every lower column, and finally case 0; a Dialogue click
                // therefore also rewrites Language, Sex, Violence and Fantasy violence.
                case 5:// Dialogue

                    // When the clicked cell is 0, every non-negative cell in this column from the
                    // clicked row downward becomes 1, and value stays 0, so each following case
                    // repeats the same step for its own column.
                    if (value == 0) {
                        // set all TV-Y,
                        // TV-Y7,TV-G,TV-G,TV-14,TV-MA element value = 1
                        for (int i = position; i < mArrayPG.size(); i++) {
                            column = i % 6;
                            if (column == 5) {
                                value = 0;
                                if (mArrayPG.get(i) >= 0)
                                    mArrayPG.set(i, 1);
                            }
                        }
                    }
                    // Next, every non-negative cell in this column from row 0 through the clicked
                    // row becomes 0, the clicked cell included, even if it was just set to 1
                    // above. All-column cells in rows 3 through nElement are also cleared.
                    for (int i = 0; i <= position; i++) {
                        column = i % 6;
                        if (column == 5 && mArrayPG.get(i) >= 0) {// 自己修改的元素值,column为5，影响到TV-MA
                                                                                   // 对白元素值
                            mArrayPG.set(i, 0);
                        }

                        if (column == 0)// 受上级元素连带关系改变，column为0 ，影响到TV-MA 所有行
                            if (i / 6 <= nElement && i / 6 >= 3)
                                mArrayPG.set(i, 0);
                    }
                case 4:// language
                    if (value == 0) {
                        // set all TV-Y, TV-Y7,TV-G,TV-G,TV-14, element value =
                        // 1
                        for (int i = position; i < mArrayPG.size(); i++) {
                            column = i % 6;
                            if (column == 4) {
                                value = 0;
                                if (mArrayPG.get(i) >= 0)
                                    mArrayPG.set(i, 1);
                            }
                        }
                    }
                    for (int i = 0; i <= position; i++) {
                        column = i % 6;
                        if (column == 4 && mArrayPG.get(i) >= 0)
                            mArrayPG.set(i, 0);
                        if (column == 0)
                            if (i / 6 <= nElement && i / 6 >= 3)
                                mArrayPG.set(i, 0);
                    }
                case 3:// SEX
                    if (value == 0) {
                        // set all TV-Y, TV-Y7,TV-G,TV-G element value = 1
                        for (int i = position; i < mArrayPG.size(); i++) {
                            column = i % 6;
                            if (column == 3) {
                                value = 0;
                                if (mArrayPG.get(i) >= 0)
                                    mArrayPG.set(i, 1);
                            }
                        }
                    }
                    for (int i = 0; i <= position; i++) {
                        column = i % 6;
                        if (column == 3 && mArrayPG.get(i) >= 0) {
                            mArrayPG.set(i, 0);
                        }
                        if (column == 0)
                            if (i / 6 <= nElement && i / 6 >= 3)
                                mArrayPG.set(i, 0);

                    }

                case 2:// V
                    if (value == 0) {
                        // set all TV-Y, TV-Y7,TV-G element value = 1
                        for (int i = position; i < mArrayPG.size(); i++) {
                            column = i % 6;
                            if (column == 2) {
                                value = 0;
                                if (mArrayPG.get(i) >= 0)
                                    mArrayPG.set(i, 1);
                            }
                        }
                    }
                    for (int i = 0; i <= position; i++) {
                        column = i % 6;
                        if (column == 2 && mArrayPG.get(i) >= 0) {
                            mArrayPG.set(i, 0);
                        }
                        if (column == 0)
                            if (i / 6 <= nElement && i / 6 >= 3)
                                mArrayPG.set(i, 0);
                    }

                // Like the cases above, except that the All-column clearing covers every row from
                // 0 through nElement rather than starting at row 3.
                case 1:// FV
                    if (value == 0) {
                        // set all TV-Y, TV-Y7,TV-G element value = 1
                        for (int i = position; i < mArrayPG.size(); i++) {
                            column = i % 6;
                            if (column == 1) {
                                value = 0;
                                if (mArrayPG.get(i) >= 0)
                                    mArrayPG.set(i, 1);
                            }
                        }
                    }
                    for (int i = 0; i <= position; i++) {
                        column = i % 6;
                        if (column == 1 && mArrayPG.get(i) >= 0) {
                            mArrayPG.set(i, 0);
                        }

                        if (column == 0)
                            if (i / 6 <= nElement)
                                mArrayPG.set(i, 0);
                    }

                    // Runs only for clicks in rows 0 or 1. The first loop sets All cells in rows
                    // 0–1 at or after the position to 1 and turns a 0 in row 1 of this column into
                    // 1. The second loop then clears non-negative All cells up to the position
                    // and, for a row-1 click, turns a 1 back into 0 in that Fantasy-violence cell.
                    if (nElement <= 1) {// 根节点未选中，子孙节点无须被选中
                        // TV-Y节点
                        for (int i = position; i < mArrayPG.size(); i++) {
                            column = i % 6;
                            if (column == 0 && (i / 6) < 2)
                                mArrayPG.set(i, 1);
                            if (column == 1 && (i / 6) == 1 && mArrayPG.get(i) == 0)
                                mArrayPG.set(i, 1);
                        }
                        // 去除根节点时，恢复非根非叶节点
                        for (int i = 0; i < mArrayPG.size(); i++) {
                            column = i % 6;
                            int row = i / 6;
                            if (column == 0 && i <= position) {
                                if (mArrayPG.get(i) >= 0)
                                    mArrayPG.set(i, 0);
                            } else if (column == 1 && row == 1 && nElement == 1) {
                                if (mArrayPG.get(i) == 1) {
                                    mArrayPG.set(i, 0);
                                }
                            }
                        }
                    }
                case 0:// ALL// 递归最顶层
                    // Each loop above leaves column at the last index it visited, either position
                    // (remainder equal to the clicked column) or 35 (remainder 5). So only a
                    // direct click in column 0 passes this test, and it sets every non-negative
                    // cell from the position to the end to 1.
                    if (column == 0) {
                        for (int i = position; i < mArrayPG.size(); i++) {
                            if (mArrayPG.get(i) != -1) {
                                mArrayPG.set(i, 1);
                            }
                        }
                    }
                    // Runs for every click: in rows 2 through nElement, any 1 becomes 0. Example:
                    // a click at 18 (row 3, All) first sets 18–35 to 1; this loop then clears rows
                    // 2–3 (indices 12–23), leaving only rows 4–5 at 1.
                    for (int i = 0; i < mArrayPG.size(); i++) {
                        if (i / 6 > 1) {
                            if (i / 6 > nElement)// 有些根节点是被激活的
                                break;
                            if (mArrayPG.get(i) == 1)
                                mArrayPG.set(i, 0);
                        }
                    }
                    break;
                }

                // The cells were edited in place, so the adapter is redrawn from the same list
                // before updateRatingData copies the values back to the six dimensions.
                mAdapaterPG.notifyDataSetInvalidated();
                updateRatingData();
            }
        }
    };

    /**
     * Both hide helpers also hide the error text, so a message from a previous attempt does not
     * carry over to the next form.
     */
    private void HideNewPwdDialog() {
        mLayoutPGNewPwd.setVisibility(View.GONE);
        mTextPwdDesc.setVisibility(View.INVISIBLE);
    }

    private void HidePwdDialog() {
        mLayoutPGPwd.setVisibility(View.GONE);
        mTextPwdDesc.setVisibility(View.INVISIBLE);

    }

    /**
     * Listeners are attached each time the form opens, replacing earlier ones; touching a field
     * restores its normal background after an error, and returning false leaves the touch to the
     * field itself.
     */
    private void ShowNewPwdDialog() {
        mLayoutPGPwd.setVisibility(View.GONE);
        mLayoutPGNewPwd.setVisibility(View.VISIBLE);

        mBtnPGNewPwdOK.setOnClickListener(mClickListener);
        mEditPGOldPwd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEditPGOldPwd.setBackgroundResource(R.drawable.edit_pg_bg);

                return false;
            }
        });
        mEditPGNewPwd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEditPGNewPwd.setBackgroundResource(R.drawable.edit_pg_bg);

                return false;
            }
        });
        mEditPGRetypePwd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEditPGRetypePwd.setBackgroundResource(R.drawable.edit_pg_bg);

                return false;
            }
        });
    }

    /**
     * Opens the dialog container and the password form. The hint shows the default password only
     * while the stored password still equals "0000" or none is stored.
     */
    private void ShowPwdDialog() {
        mLayoutPGDialog.setVisibility(View.VISIBLE);
        mLayoutPGPwd.setVisibility(View.VISIBLE);

        mBtnPGPwdOK.setOnClickListener(mClickListener);
        mBtnPGChangePwd.setOnClickListener(mClickListener);
        mEditPGPwd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEditPGPwd.setBackgroundResource(R.drawable.edit_pg_bg);

                return false;
            }
        });

        // HINT
        SharedPreferences preSettings1 = getActivity().getSharedPreferences(SHARE_FILE, Activity.MODE_PRIVATE);
        String pg_pwd = preSettings1.getString(SHARE_PARENT_PWD, "0000");
        if (pg_pwd.equals("0000"))
            mEditPGPwd.setHint("0000");
    }

    /**
     * Must follow a correct password: it wires the switch and the grid, loads fresh lock data and
     * builds the adapter over it, then sets the switch image and grid visibility from the stored
     * flag.
     */
    private void ShowRatingView() {
        mBtnPGSwitch.setVisibility(View.VISIBLE);
        mBtnPGSwitch.setOnClickListener(mClickListener);
        mGridPG.setOnItemClickListener(mPGClickListener);

        loadRatingData();

        mAdapaterPG = new ParentControlAdapter(getActivity(), mArrayPG, R.layout.pg_item,
                new String[] { "pg_item" }, new int[] { R.id.image_pg });

        mGridPG.setAdapter(mAdapaterPG);
        mAdapaterPG.notifyDataSetChanged();

        SharedPreferences preSettings = getActivity().getSharedPreferences(SHARE_FILE, Activity.MODE_PRIVATE);
        Boolean parentctrl = preSettings.getBoolean(SHARE_PARENT_CONTROL, false);
        if (parentctrl) {
            mBtnPGSwitch.setBackgroundResource(R.drawable.btn_pg_on);
            mLayoutPG.setVisibility(View.VISIBLE);
        } else {
            mBtnPGSwitch.setBackgroundResource(R.drawable.btn_pg_off);
            mLayoutPG.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads the six dimensions by name in grid column order and flattens their lock arrays row by
     * row, so each label in abb contributes six consecutive entries, one per dimension.
     */
    private void loadRatingData() {
        dm[0] = TVDimension.selectByName(getActivity(), 1, "All");
        Rating_status_ALL = dm[0].getLockStatus(abb);

        dm[1] = TVDimension.selectByName(getActivity(), 1, "Fantasy violence");
        Rating_status_FV = dm[1].getLockStatus(abb);

        dm[2] = TVDimension.selectByName(getActivity(), 1, "Violence");
        Rating_status_V = dm[2].getLockStatus(abb);

        dm[3] = TVDimension.selectByName(getActivity(), 1, "Sex");
        Rating_status_S = dm[3].getLockStatus(abb);

        dm[4] = TVDimension.selectByName(getActivity(), 1, "Language");
        Rating_status_L = dm[4].getLockStatus(abb);

        dm[5] = TVDimension.selectByName(getActivity(), 1, "Dialogue");
        Rating_status_D = dm[5].getLockStatus(abb);

        // change to ArrayList
        mArrayPG = new ArrayList<Integer>();

        for (int i = 0; i < 6; i++) {

            mArrayPG.add(Rating_status_ALL[i]);
            mArrayPG.add(Rating_status_FV[i]);
            mArrayPG.add(Rating_status_V[i]);
            mArrayPG.add(Rating_status_S[i]);
            mArrayPG.add(Rating_status_L[i]);
            mArrayPG.add(Rating_status_D[i]);

        }
    }

    /**
     * Reverses the flattening of loadRatingData: index i goes to array i%6 at row i/6, so index 20
     * lands in Rating_status_V[3]. Every dimension is then written back through dm, including
     * those the click did not change.
     */
    private void updateRatingData() {
        int row = 0;
        Log.d(TAG, "mArrayPG.size()=" + mArrayPG.size());
        for (int i = 0; i < mArrayPG.size(); i++) {

            int column = i % 6;
            row = i / 6;
            Log.d(TAG, String.format("index=%d,column=%d,row=%d ", i, column, row));
            switch (column) {
            case 0:// DVB-All
                Rating_status_ALL[row] = mArrayPG.get(i);
                break;
            case 1:// FV
                Rating_status_FV[row] = mArrayPG.get(i);
                break;
            case 2:// V
                Rating_status_V[row] = mArrayPG.get(i);
                break;
            case 3:// SEX
                Rating_status_S[row] = mArrayPG.get(i);
                break;
            case 4:// language
                Rating_status_L[row] = mArrayPG.get(i);
                break;
            case 5:// Dialogue
                Rating_status_D[row] = mArrayPG.get(i);
                break;
            }
        }

        dm[0].setLockStatus(abb, Rating_status_ALL);
        dm[1].setLockStatus(abb, Rating_status_FV);
        dm[2].setLockStatus(abb, Rating_status_V);
        dm[3].setLockStatus(abb, Rating_status_S);
        dm[4].setLockStatus(abb, Rating_status_L);
        dm[5].setLockStatus(abb, Rating_status_D);
    }

    /**
     * Builds the view and binds every widget before ShowPwdDialog runs, because that method
     * attaches listeners to those widgets and reads preferences through the hosting activity.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_parent_control, container, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLayoutPG = (RelativeLayout) v.findViewById(R.id.layout_pg);
        mLayoutPGDialog = (RelativeLayout) v.findViewById(R.id.layout_pg_dialog);
        mLayoutPGPwd = (LinearLayout) v.findViewById(R.id.layout_pg_pwd);
        mLayoutPGNewPwd = (LinearLayout) v.findViewById(R.id.layout_pg_new_pwd);
        mTextPwdDesc = (TextView) v.findViewById(R.id.text_pwd_desc);
        mEditPGPwd = (EditText) v.findViewById(R.id.edit_pwd);
        mEditPGOldPwd = (EditText) v.findViewById(R.id.edit_old_pwd);
        mEditPGNewPwd = (EditText) v.findViewById(R.id.edit_new_pwd);
        mEditPGRetypePwd = (EditText) v.findViewById(R.id.edit_retype_pwd);
        mBtnPGPwdOK = (Button) v.findViewById(R.id.btn_pg_pwd_ok);
        mBtnPGChangePwd = (Button) v.findViewById(R.id.btn_pg_change_pwd);
        mBtnPGNewPwdOK = (Button) v.findViewById(R.id.btn_pg_change_ok);
        mBtnPGSwitch = (Button) v.findViewById(R.id.button_pg_switch);
        mGridPG = (GridView) v.findViewById(R.id.grid_parentcontrol);

        // The screen always opens on the password prompt, and the rating grid stays unwired until
        // the entered password matches the stored one.
        ShowPwdDialog();

        return v;
    }
}
