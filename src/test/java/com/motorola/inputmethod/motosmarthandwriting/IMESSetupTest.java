/*
 * Drives the IMESSetup activity under Robolectric and checks that each control writes its setting
 * to the default shared preferences. A newly opened activity must then show the stored value
 * again. Tests open a fresh activity with open(), act on a control, run the main looper with
 * idle(), then read prefs() or count the user dictionary's rows with storedWords(). Dialogs are
 * reached through ShadowAlertDialog's latest dialog, and toasts through ShadowToast.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: each control stores its setting in the file the service reads. */
@RunWith(RobolectricTestRunner.class)
public class IMESSetupTest {
    /**
     * The preference and database helpers both use this application context, so they read the
     * files the activity writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private IMESSetup open() {
        // setup() takes the activity through create, start and resume, so the layout and initial
        // selections are in place before a view is touched.
        return Robolectric.buildActivity(IMESSetup.class).setup().get();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so posted listener work has finished
        // before an assertion reads what it stored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long storedWords() {
        // Counts rows in the words table of user_dictionary.db; closing in finally releases the
        // handle even when the count throws.
        SQLiteDatabase db = app.openOrCreateDatabase("user_dictionary.db", 0, null);
        try {
            return DatabaseUtils.queryNumEntries(db, "words");
        } finally {
            db.close();
        }
    }

    @Test
    public void userDictionarySpinnerStoresOnOff() {
        Spinner spinner = open().findViewById(R.id.spinner_user_dirctory);
        idle();
        // Position 0 is on, and the key is still absent, so on is what a missing key means.
        assertEquals("on by default", 0, spinner.getSelectedItemPosition());
        assertFalse(prefs().contains("pref_userdir"));
        spinner.setSelection(1);
        idle();
        // The default of true passed to getBoolean makes this fail if selecting position 1 wrote
        // nothing.
        assertFalse(prefs().getBoolean("pref_userdir", true));
        assertEquals(1, ((Spinner) open().findViewById(R.id.spinner_user_dirctory))
                .getSelectedItemPosition());
    }

    @Test
    public void fuzzyPinyinEntryOpensTheDialogCancelDropsChangesSaveStores() {
        IMESSetup setup = open();
        setup.findViewById(R.id.fuzzy_im_setup).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Checks the first fuzzy pinyin item, then cancels, which must leave pref_fuzzy_Zh
        // unwritten.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs().contains("pref_fuzzy_Zh"));

        // The summary line opens the same dialog; its first item being unchecked shows the
        // cancelled choice was not kept anywhere.
        setup.findViewById(R.id.fuzzy_im_summary).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertFalse("the cancelled choice is gone", list.isItemChecked(0));
        list.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle();
        // Saving stores every item, the unchecked first as false and the checked second as true,
        // and also sets pref_fuzzy_On.
        assertFalse(prefs().getBoolean("pref_fuzzy_Zh", true));
        assertTrue(prefs().getBoolean("pref_fuzzy_Sh", false));
        assertTrue(prefs().getBoolean("pref_fuzzy_On", false));
    }

    @Test
    public void clearDialogCancelKeepsOkClears() {
        UserDictionary.getInstance(app).addWord("hello", 1);
        IMESSetup setup = open();
        setup.findViewById(R.id.button_clear_userdir).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        idle();
        // Cancel leaves the one stored word and shows no toast.
        assertEquals(1, storedWords());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        setup.findViewById(R.id.button_clear_userdir).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK empties the words table and confirms with the clear_succeed toast.
        assertEquals(0, storedWords());
        assertEquals(app.getString(R.string.clear_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speedBarAndFastSlowLabelsStoreTheSpeed() {
        IMESSetup setup = open();
        SeekBar bar = setup.findViewById(R.id.seekbar_hw_speed);
        assertEquals(app.getResources().getInteger(R.integer.pref_hw_speed), bar.getProgress());
        // A single touch-down on the fast label moves the bar to its top, 4, and stores it. Slow
        // stores 0, and setProgress(3) stores at once without a looper run.
        touch(setup, R.id.textview_fast);
        assertEquals(4, bar.getProgress());
        assertEquals(4, prefs().getInt("ime_config_hwspeed", -1));
        touch(setup, R.id.textview_slow);
        assertEquals(0, prefs().getInt("ime_config_hwspeed", -1));
        bar.setProgress(3);
        assertEquals(3, prefs().getInt("ime_config_hwspeed", -1));
    }

    private static void touch(IMESSetup setup, int id) {
        // Only an ACTION_DOWN at (5, 5) is sent, so the labels pass only if they act on the down
        // event rather than on a full click.
        long now = SystemClock.uptimeMillis();
        setup.findViewById(id).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void colourAndBrushButtonsHighlightAndStoreTheChoice() {
        IMESSetup setup = open();
        assertHighlighted(setup, 0, 0);
        setup.findViewById(R.id.button_color_3).performClick();
        setup.findViewById(R.id.button_brush_4).performClick();
        // Stored values are zero-based indexes: button_color_3 stores 2 and button_brush_4 stores
        // 3.
        assertEquals(2, prefs().getInt("ime_config_hwcolor", -1));
        assertEquals(3, prefs().getInt("ime_config_hwbrush", -1));
        assertHighlighted(setup, 2, 3);
        assertHighlighted(open(), 2, 3);
    }

    private static void assertHighlighted(IMESSetup setup, int colour, int brush) {
        int[] colours = {R.id.button_color_1, R.id.button_color_2, R.id.button_color_3,
                R.id.button_color_4, R.id.button_color_5, R.id.button_color_6, R.id.button_color_7};
        int[] brushes = {R.id.button_brush_1, R.id.button_brush_2, R.id.button_brush_3,
                R.id.button_brush_4};
        // The highlight is read from background alpha: 200 for the chosen button and 0 for every
        // other one, so exactly one button per row is lit.
        for (int i = 0; i < colours.length; i++) {
            assertEquals("colour " + i, i == colour ? 200 : 0,
                    setup.findViewById(colours[i]).getBackground().getAlpha());
        }
        for (int i = 0; i < brushes.length; i++) {
            assertEquals("brush " + i, i == brush ? 200 : 0,
                    setup.findViewById(brushes[i]).getBackground().getAlpha());
        }
    }

    @Test
    public void watermarkBoxStoresItsState() {
        CheckBox box = open().findViewById(R.id.checkbox_water_mark);
        assertTrue("on by default", box.isChecked());
        box.performClick();
        // performClick both toggles the box and stores the new state; the default of true makes a
        // missing write fail.
        assertFalse(prefs().getBoolean("pref_hw_watermark", true));
        assertFalse(((CheckBox) open().findViewById(R.id.checkbox_water_mark)).isChecked());
    }
}
