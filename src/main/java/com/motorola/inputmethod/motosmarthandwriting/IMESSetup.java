/*
 * Builds a settings screen for a handwriting input method and keeps each control in step with a
 * stored value. initUI opens the preference store first. Each get method then finds its views,
 * loads the stored value or the resource default into them, and attaches a listener. Each listener
 * writes the new value through putBooleanById or putIntegerById and then calls
 * MotoSmartHandWritingService.reloadSettings. The read and write helpers share one switch,
 * isUsingSharePreference, which chooses between a private SharedPreferences file and
 * Settings.System, and every key is taken from a string resource. Two dialogs, one to clear the
 * user dictionary and one to pick fuzzy pinyin options, are built on demand in onCreateDialog.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The activity is also the multi-choice listener of the fuzzy pinyin dialog, so each checkbox tap
 * there arrives in onClick(DialogInterface, int, boolean) at the end of the class.
 */
public class IMESSetup extends Activity implements
            DialogInterface.OnMultiChoiceClickListener {
    private Spinner mSpinnerUserDir;
    private Button mButtonClear;
    private SeekBar mSeekBarHWSpeed;
    private TextView mFastTextView;
    private TextView mSlowTextView;
    /**
     * Holds seven colour buttons, filled in the order of the ids in getImageButtonColors; the
     * stored pref_hw_color value is an index into this array.
     */
    private ImageButton[] mImageButtonColorArray = new ImageButton[7];
    /**
     * Holds four brush buttons, filled in the order of the ids in getImageButtonBrushs; the stored
     * pref_hw_brush value is an index into this array.
     */
    private ImageButton[] mImageButtonBrushArray = new ImageButton[4];
    private boolean mIsFuzzyOn;
    private AlertDialog mFuzzyDialog;
    /**
     * The key array and the default array are parallel: index i of mFuzzyIdArray names the
     * preference key, index i of mFuzzyDefaultIdArray holds its default, and mFuzzySelection uses
     * the same indexes.
     */
    private int[] mFuzzyIdArray;
    private int[] mFuzzyDefaultIdArray;
    private boolean [] mFuzzySelection;
    private CheckBox mCBWaterMarks;
    private Resources mResources;
    /**
     * Picks the backend for every read and write helper: true uses the private SharedPreferences
     * file, and false uses Settings.System with values stored as ints.
     */
    private boolean isUsingSharePreference = true;
    private SharedPreferences mPerfIMSetup;
    /**
     * Spinner position last stored; the listener compares against it, so only a real change is
     * written.
     */
    private int mLastUadSelection = 1;

    private final int DIALOG_CLEAR_UAD = 1;
    private final int DIALOG_FUZZY_PINYIN = 2;


    public IMESSetup() {
       // Both arrays hold eleven entries in the same order. A new fuzzy option must be added to
       // both at the same index, or the lookups in getFuzzySelection pair the wrong default or run
       // past the end of the shorter array.
       this.mFuzzyIdArray = new int[]{R.string.pref_fuzzy_Zh,
               R.string.pref_fuzzy_Sh, R.string.pref_fuzzy_Ch,
               R.string.pref_fuzzy_G, R.string.pref_fuzzy_H,
               R.string.pref_fuzzy_L, R.string.pref_fuzzy_eng,
               R.string.pref_fuzzy_ing, R.string.pref_fuzzy_iang,
               R.string.pref_fuzzy_uang, R.string.pref_fuzzy_ang};
       this.mFuzzyDefaultIdArray = new int[]{R.bool.pref_fuzzy_Zh,
               R.bool.pref_fuzzy_Sh, R.bool.pref_fuzzy_Ch,
               R.bool.pref_fuzzy_G, R.bool.pref_fuzzy_H,
               R.bool.pref_fuzzy_L, R.bool.pref_fuzzy_eng,
               R.bool.pref_fuzzy_ing, R.bool.pref_fuzzy_iang,
               R.bool.pref_fuzzy_uang, R.bool.pref_fuzzy_ang};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inputmethod_setup);
        initUI();
    }

    private void initUI() {
        this.mResources = this.getResources();
        // The preferences are opened here, before any control below reads a stored value; each
        // helper also opens them lazily if this was skipped.
        if (this.isUsingSharePreference) {
            this.mPerfIMSetup = this.getSharedPreferences(this.mResources
                    .getString(R.string.settings_file_name),
                    Context.MODE_PRIVATE);
        }
        getSpinnerUserDir();
        getButtonClear();
        getTextViewFuzzyIM();
        getSeekBarHWSpeed();
        getImageButtonColors();
        // setColorSelection indexes into the buttons found by getImageButtonColors, so it must run
        // after it; the same holds for the brush pair below.
        setColorSelection();
        getImageButtonBrushs();
        setBrushSelection();
        getCBWaterMarks();
    }

    private void getSpinnerUserDir() {
        // The view and its adapter are created once; later calls only reload the stored value and
        // reattach the listener.
        if (null == this.mSpinnerUserDir) {
            this.mSpinnerUserDir = (Spinner)this.findViewById(R.id.spinner_user_dirctory);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, mResources
                            .getStringArray(R.array.user_dir));
            adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            this.mSpinnerUserDir.setAdapter(adapter);
        }
        boolean isUserDir = this.getBooleanByResId(R.string.pref_userdir, R.bool.pref_userdir);
        // SetupUtil turns the stored boolean into a spinner position, and that position is kept so
        // the listener can tell a user change from the selection set here.
        this.mLastUadSelection = SetupUtil.getIntByBool(isUserDir);
        this.mSpinnerUserDir.setSelection(this.mLastUadSelection);
        this.mSpinnerUserDir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // A spinner reports the position set in code as well as positions the user picks.
                // Skipping an unchanged position avoids rewriting the same value and reloading
                // settings for nothing. The stored boolean is derived from the position with
                // SetupUtil.getBoolByInt.
                if ((mSpinnerUserDir != null)
                        && (position != mLastUadSelection)) {
                    putBooleanById(R.string.pref_userdir,SetupUtil.getBoolByInt(position));
                    MotoSmartHandWritingService.reloadSettings();
                    mLastUadSelection = position;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // nothing
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch (id) {
        // showDialog caches the dialog returned for this id, so it is built once and reused on
        // later clicks.
        case DIALOG_CLEAR_UAD:
            dialog = new AlertDialog.Builder(IMESSetup.this)
            .setIcon(R.drawable.clearuad_dialog_icon)
            .setTitle(R.string.clearUAD_dialog_title)
            .setMessage(R.string.clearUAD_dialog_warning)
            .setPositiveButton(R.string.alert_dialog_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // The clear goes through the UserDictionary instance for this window's
                            // context, and the toast reports success as soon as clearUAD returns.
                            UserDictionary userDictionary = UserDictionary
                                    .getInstance(getWindow().getContext());
                            userDictionary.clearUAD();
                            showUADClearedResult(R.string.clear_succeed);
                        }
            })
            .setNegativeButton(R.string.alert_dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                          // nothing
                        }
            })
            .create();
            return dialog;

        case DIALOG_FUZZY_PINYIN:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Stored fuzzy values are read into mFuzzySelection each time this dialog is built,
            // and that same array backs its checkboxes.
            this.getFuzzySelection();
            builder = builder.setTitle(R.string.alert_dialog_fuzzy_pinyin)
            .setMultiChoiceItems(R.array.fuzzy_pinyin, mFuzzySelection, IMESSetup.this)
            .setPositiveButton(R.string.alert_dialog_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Save writes each checkbox state under its own key, then derives the overall
                    // pref_fuzzy_On flag, and only then requests a reload, so the reload sees
                    // both. Cancel leaves the stored values untouched.
                    putFuzzySelection();
                    setFuzzyOnorOff();
                    MotoSmartHandWritingService.reloadSettings();
                }
            })
            .setNegativeButton(R.string.alert_dialog_cancel, null);
            // The dialog is kept in mFuzzyDialog so onClick can recognise taps that come from it.
            mFuzzyDialog = builder.create();
            // A closed dialog is dropped, so the next one is built again from the stored values
            // and cancelled changes are not kept.
            mFuzzyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    removeDialog(DIALOG_FUZZY_PINYIN);
                }
            });
            return mFuzzyDialog;

        default:
            // Any other id yields null, so no dialog is shown for it.
            return null;
        }
    }

    /**
     * Shows a short toast with the given string resource, for example clear_succeed after the
     * dictionary is cleared.
     */
    private void showUADClearedResult(int resID) {
        Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
    }

    private void getButtonClear() {
        if (null == this.mButtonClear) {
            this.mButtonClear = (Button)this
                    .findViewById(R.id.button_clear_userdir);
        }
        this.mButtonClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_CLEAR_UAD);
            }
        });
    }

    private void getTextViewFuzzyIM() {
        // The title and the summary share one listener, so a tap on either one opens the fuzzy
        // pinyin dialog.
        TextView viewFuzzyIM = (TextView)this
                .findViewById(R.id.fuzzy_im_setup);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_FUZZY_PINYIN);
            }
        };
        viewFuzzyIM.setOnClickListener(listener);
        TextView viewFuzzySummary = (TextView)this
                .findViewById(R.id.fuzzy_im_summary);
        viewFuzzySummary.setOnClickListener(listener);
    }

    private void getSeekBarHWSpeed() {
        if (null == this.mSeekBarHWSpeed) {
            this.mSeekBarHWSpeed = (SeekBar)this
                    .findViewById(R.id.seekbar_hw_speed);
        }
        // The thumb, the background and an empty progress drawable give the bar its look; the
        // stored speed is applied after them.
        this.mSeekBarHWSpeed.setThumb(this.mResources
                .getDrawable(R.drawable.im_thumb));
        Drawable drawableBackground = mResources
                .getDrawable(R.drawable.im_setup21);
        this.mSeekBarHWSpeed.setBackgroundDrawable(drawableBackground);
        this.mSeekBarHWSpeed.scrollTo(0, 9);
        this.mSeekBarHWSpeed.setProgressDrawable(mResources
                .getDrawable(R.drawable.empty));
        // Reads pref_hw_speed and falls back to the integer resource default when nothing is
        // stored.
        this.mSeekBarHWSpeed.setProgress(this.getIntegerByResId(
                R.string.pref_hw_speed, R.integer.pref_hw_speed));
        this.mSeekBarHWSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Every progress change is written and followed by a reload, including changes
                // made by setProgress in code.
                putIntegerById(R.string.pref_hw_speed, progress);
                MotoSmartHandWritingService.reloadSettings();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                //nothing
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
              //nothing
            }

        });
        this.mFastTextView = (TextView) this.findViewById(R.id.textview_fast);
        this.mSlowTextView = (TextView) this.findViewById(R.id.textview_slow);
        View.OnTouchListener textViewListener = new View.OnTouchListener() {

            // Touching the Fast label moves the bar to its maximum, and touching Slow moves it to
            // 0. For example, with a maximum of 10, Fast stores 10. Any other view keeps the
            // current progress. The value is written here, and when setProgress changes the bar it
            // also triggers onProgressChanged, which writes again and reloads.
            public boolean onTouch(View v, MotionEvent event) {
                if (mSeekBarHWSpeed != null) {
                    int value = mSeekBarHWSpeed.getProgress();
                    if (v == mFastTextView) {
                        value = mSeekBarHWSpeed.getMax();
                    } else if (v == mSlowTextView) {
                        value = 0;
                    }
                    putIntegerById(R.string.pref_hw_speed, value);
                    mSeekBarHWSpeed.setProgress(value);
                }
                // Returning true consumes every touch event, so each down, move or up on a label
                // repeats the write.
                return true;
            }

         };
         mFastTextView.setOnTouchListener(textViewListener);
         mSlowTextView.setOnTouchListener(textViewListener);
    }

    private void getImageButtonColors() {
        int[] buttonIds = new int[] { R.id.button_color_1, R.id.button_color_2,
                R.id.button_color_3, R.id.button_color_4, R.id.button_color_5,
                R.id.button_color_6, R.id.button_color_7 };

        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Matches the clicked view against the array to find its index, and that index is
                // what setColorSelect stores.
                for (int i = 0; i < mImageButtonColorArray.length; i++) {
                    if (v == mImageButtonColorArray[i]) {
                        setColorSelect(i);
                    }
                }
            }
        };

        for (int i = 0; i < this.mImageButtonColorArray.length; i++) {
            // Each button is looked up and made non-focusable only once; the click listener is
            // attached on every call.
            if (mImageButtonColorArray[i] == null) {
                mImageButtonColorArray[i] = (ImageButton)findViewById(buttonIds[i]);
                mImageButtonColorArray[i].setFocusable(false);
            }
            mImageButtonColorArray[i].setOnClickListener(clickListener);
        }
    }

    private void getImageButtonBrushs() {
        int[] buttonIds = new int[] { R.id.button_brush_1, R.id.button_brush_2,
                R.id.button_brush_3, R.id.button_brush_4 };

        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                for (int i = 0; i < mImageButtonBrushArray.length; i++) {
                    if (v == mImageButtonBrushArray[i]) {
                        setBrushSelect(i);
                    }
                }
            }
        };

        for (int i = 0; i < this.mImageButtonBrushArray.length; i++) {
            // As with the colours, each button is looked up once and the shared listener maps a
            // click back to its index.
            if (mImageButtonBrushArray[i] == null) {
                mImageButtonBrushArray[i] = (ImageButton)findViewById(buttonIds[i]);
                mImageButtonBrushArray[i].setFocusable(false);
            }
            mImageButtonBrushArray[i].setOnClickListener(clickListener);
        }
    }

    private void getCBWaterMarks() {
        if (null == this.mCBWaterMarks) {
            this.mCBWaterMarks = (CheckBox)this
                    .findViewById(R.id.checkbox_water_mark);
        }
        // A ColorStateList uses the first entry that matches: a checked box gets blue text, and
        // the empty state array matches every other state, giving black.
        ColorStateList csl = new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_checked },
                        new int[0] }, new int[] { Color.rgb(0, 0, 0xFF),
                        Color.BLACK });
        mCBWaterMarks.setTextColor(csl);
        mCBWaterMarks.setChecked(getBooleanByResId(R.string.pref_hw_watermark,
                R.bool.pref_hw_watermark));
        mCBWaterMarks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Writes the new checked state, then reloads so the service picks it up.
                putBooleanById(R.string.pref_hw_watermark, buttonView.isChecked());
                MotoSmartHandWritingService.reloadSettings();
            }
        });
    }

    private void getFuzzySelection() {
        // A new array is built on each call, so a dialog built from it starts from the stored
        // values and not from earlier unsaved taps.
        mFuzzySelection = new boolean[mFuzzyIdArray.length];
        for (int i = 0; i < mFuzzyIdArray.length; i++) {
            mFuzzySelection[i] = this.getBooleanByResId(mFuzzyIdArray[i],
                    mFuzzyDefaultIdArray[i]);
        }
    }

    private void putFuzzySelection() {
        // Writes each entry to the key at the same index in mFuzzyIdArray; it relies on
        // getFuzzySelection having filled the array for the current dialog.
        for (int i = 0; i < mFuzzySelection.length; i++) {
            this.putBooleanById(mFuzzyIdArray[i],mFuzzySelection[i]);
        }
    }

    private void setFuzzyOnorOff() {
        // The flag is on when at least one option is checked. For example, {false, true, false,
        // ...} gives true, while all false, or a null or empty array, gives false.
        mIsFuzzyOn = false;
        if (mFuzzySelection != null && mFuzzySelection.length > 0) {
            for (int i = 0; i < mFuzzySelection.length; i++) {
                if (mFuzzySelection[i]) {
                    mIsFuzzyOn = true;
                    break;
                }
            }
        }
        this.putBooleanById(R.string.pref_fuzzy_On, mIsFuzzyOn);
    }

    private boolean getBooleanByResId(int id , int defaultId) {
        if (this.mResources == null) {
            this.mResources = getResources();
        }
        // The resource default is read first and is returned unchanged when no stored value
        // exists.
        boolean defaultBoolean = mResources.getBoolean(defaultId);
        boolean returnBoolean = defaultBoolean;
        if (this.isUsingSharePreference) {
            if (this.mPerfIMSetup == null) {
                this.mPerfIMSetup = getSharedPreferences(mResources
                        .getString(R.string.settings_file_name),
                        Context.MODE_PRIVATE);
            }
            // The preference key is the text of the string resource, not the resource id number.
            returnBoolean = this.mPerfIMSetup.getBoolean(mResources
                    .getString(id), returnBoolean);
        } else {
            try {
                // Settings.System keeps ints, so the value is converted by SetupUtil. If the key
                // string or the setting is missing, the error is logged and the default is
                // returned.
                int intValue = Settings.System.getInt(getContentResolver(),
                        mResources.getString(id));
                returnBoolean = SetupUtil.getBoolByInt(intValue);
            } catch (Resources.NotFoundException e) {
                Log.e("SETUP", e.getMessage());
            } catch (Settings.SettingNotFoundException e) {
                Log.e("SETUP", e.getMessage());
            }
        }
        return returnBoolean;
    }

    private int getIntegerByResId(int id , int defaultId) {
        if (this.mResources == null) {
            this.mResources = getResources();
        }
        int defaultInt = mResources.getInteger(defaultId);
        int returnInt = defaultInt;
        if (this.isUsingSharePreference) {
            if (this.mPerfIMSetup == null) {
                this.mPerfIMSetup = getSharedPreferences(mResources
                        .getString(R.string.settings_file_name),
                        Context.MODE_PRIVATE);
            }
            // Works like the boolean reader, but the int from Settings.System is used as it is,
            // with no conversion.
            returnInt = this.mPerfIMSetup.getInt(mResources
                    .getString(id), defaultInt);
        } else {
            try {
                returnInt = Settings.System.getInt(getContentResolver(),
                                                   mResources.getString(id));
            } catch (Resources.NotFoundException e) {
                Log.e("SETUP", e.getMessage());
            } catch (Settings.SettingNotFoundException e) {
                Log.e("SETUP", e.getMessage());
            }
        }
        return returnInt;
    }

    private boolean putBooleanById(int id , boolean value) {
        boolean success = true;
        if (this.mResources == null) {
            this.mResources = getResources();
        }
        int intValue = SetupUtil.getIntByBool(value);
        if (this.isUsingSharePreference) {
            if (this.mPerfIMSetup == null) {
                this.mPerfIMSetup = getSharedPreferences(mResources
                        .getString(R.string.settings_file_name),
                        Context.MODE_PRIVATE);
            }
            try {
                // commit writes synchronously; any exception thrown while editing is caught and
                // reported as false instead of propagating.
                this.mPerfIMSetup.edit().putBoolean(
                        mResources.getString(id), value).commit();
            } catch (Exception e) {
                success = false;
            }
        } else {
            // In the Settings branch, the boolean is stored as the int computed above, and the
            // result of putInt is returned.
            success = Settings.System.putInt(getContentResolver(),
                    mResources.getString(id), intValue);
        }
        return success;
    }

    private boolean putIntegerById(int id , int value) {
        boolean success = true;
        if (this.mResources == null) {
            this.mResources = getResources();
        }
        if (this.isUsingSharePreference) {
            if (this.mPerfIMSetup == null) {
                this.mPerfIMSetup = getSharedPreferences(mResources
                        .getString(R.string.settings_file_name),
                        Context.MODE_PRIVATE);
            }
            try {
                // Uses the same two backends as putBooleanById; the int is stored unchanged in
                // either one.
                this.mPerfIMSetup.edit().putInt(
                        mResources.getString(id), value).commit();
            } catch (Exception e) {
                success = false;
            }
        } else {
            success = Settings.System.putInt(getContentResolver(),
                    mResources.getString(id), value);
        }
        return success;
    }

    private void setColorSelection() {
        if (mImageButtonColorArray != null) {
            if (mImageButtonColorArray.length > 0) {
                // selId is the stored index into the button array. For a stored 2, button 2 gets a
                // background alpha of 200 and the others get 0, so only the selected button is
                // highlighted. The stored value has to lie between 0 and 6 here.
                int selId = this.getIntegerByResId(R.string.pref_hw_color,
                        R.integer.pref_hw_color);
                for (int i = 0; i < mImageButtonColorArray.length; i++) {
                    ImageButton button = mImageButtonColorArray[i];
                    if (button != null) {
                        Drawable back = button.getBackground();
                        // Comparing view ids means only the button at index selId matches.
                        if (mImageButtonColorArray[selId].getId() == button
                                .getId()) {
                            back.setAlpha(200);
                        } else {
                            back.setAlpha(0);
                        }
                        button.setBackgroundDrawable(back);
                    }

                }

            }
        }
    }

    private void setColorSelect(int id) {
        // Every button is updated on each click: the clicked index is highlighted and stored, the
        // rest are cleared, and one reload follows the loop.
        for (int i = 0; i < this.mImageButtonColorArray.length; i++) {
            Drawable back = mImageButtonColorArray[i].getBackground();
            if (i == id) {
                back.setAlpha(200);
                this.putIntegerById(R.string.pref_hw_color, id);
            } else {
                back.setAlpha(0);
            }
            mImageButtonColorArray[i].setBackgroundDrawable(back);
        }
        MotoSmartHandWritingService.reloadSettings();
    }

    private void setBrushSelection() {
        if (mImageButtonBrushArray != null) {
            if (mImageButtonBrushArray.length > 0) {
                // Same as setColorSelection for the four brushes; the stored value has to lie
                // between 0 and 3.
                int selId = this.getIntegerByResId(R.string.pref_hw_brush,
                        R.integer.pref_hw_brush);
                for (int i = 0; i < mImageButtonBrushArray.length; i++) {
                    ImageButton button = mImageButtonBrushArray[i];
                    if (button != null) {
                        Drawable back = button.getBackground();
                        if (mImageButtonBrushArray[selId].getId() == button
                                .getId()) {
                            back.setAlpha(200);
                        } else {
                            back.setAlpha(0);
                        }
                        button.setBackgroundDrawable(back);
                    }

                }

            }
        }
    }

    /**
     * Same as setColorSelect for the four brushes, storing the clicked index under pref_hw_brush.
     */
    private void setBrushSelect(int id) {
        for (int i = 0; i < this.mImageButtonBrushArray.length; i++) {
            Drawable back = mImageButtonBrushArray[i].getBackground();
            if (i == id) {
                back.setAlpha(200);
                this.putIntegerById(R.string.pref_hw_brush, id);
            } else {
                back.setAlpha(0);
            }
            mImageButtonBrushArray[i].setBackgroundDrawable(back);
        }
        MotoSmartHandWritingService.reloadSettings();
    }

    public void onClick(DialogInterface dialog, int which,
            boolean isChecked) {
        // Taps are recorded only for the fuzzy dialog. Here which is the item index, and it lines
        // up with mFuzzySelection and mFuzzyIdArray only while the fuzzy_pinyin items keep that
        // order.
        if (dialog == this.mFuzzyDialog) {
            mFuzzySelection[which] = isChecked;
        }
    }
}
