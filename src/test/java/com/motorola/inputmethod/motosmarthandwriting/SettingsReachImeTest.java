/*
 * Changes settings through a live IMESSetup activity, then starts the input method with ImeHost
 * and checks their effects inside the service. Colour and brush reach the panel's paint, and speed
 * sets the recognition delay. The watermark box sets the panel's watermark flag, and the user
 * dictionary switch decides whether the enter gesture stores a word. The activity is built in a
 * field, so its clicks have written the preferences before startIme runs.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What IMESSetup stores, the user dictionary switched off included, reaches the running input
 * method.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsReachImeTest {
    private final IMESSetup setup = Robolectric.buildActivity(IMESSetup.class).setup().get();

    private static ImeHost startIme() {
        return new ImeHost(false, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
    }

    @Test
    public void colourBrushAndSpeedReachPaintAndInterval() {
        setup.findViewById(R.id.button_color_5).performClick();
        setup.findViewById(R.id.button_brush_4).performClick();
        long now = SystemClock.uptimeMillis();
        setup.findViewById(R.id.textview_fast).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));

        ImeHost host = startIme();
        View panel = host.find(R.id.hand_writing_panel);
        // The panel's private paint, like its watermark flag below, is read by reflection.
        Paint ink = ReflectionHelpers.getField(panel, "mPaint");
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(res.getColor(R.color.hwred), ink.getColor());
        // Colour button 5 maps to hwred and brush button 4 to hwbrush_largest.
        assertEquals(res.getDimensionPixelSize(R.dimen.hwbrush_largest), ink.getStrokeWidth(), 0);
        // Fast is 0.5 s after the stroke ends.
        host.stroke(panel, 50, 100, 100, 100, 150, 100, 200, 100);
        // At 400 ms nothing has been committed; by 600 ms the horizontal stroke has given 一.
        host.advance(400);
        assertEquals("", host.text());
        host.advance(200);
        assertEquals("一", host.text());
    }

    @Test
    public void watermarksFollowTheSetting() {
        ImeHost host = startIme();
        View panel = host.find(R.id.hand_writing_panel);
        // The panel has its bitmap once shown; the watermarks are drawn when input next starts.
        host.startInput();
        host.advance(0);
        assertTrue(ReflectionHelpers.<Boolean>getField(panel, "mWatermarkShowing"));
        setup.<View>findViewById(R.id.checkbox_water_mark).performClick();
        host.startInput();
        host.advance(0);
        // With the box unchecked, the next startInput draws no watermarks.
        assertFalse(ReflectionHelpers.<Boolean>getField(panel, "mWatermarkShowing"));
    }

    @Test
    public void userDictionaryOffInSetupStoresNoWords() {
        // Starts from an empty words table so that the counts below are exact.
        UserDictionary.getInstance(RuntimeEnvironment.getApplication()).clearUAD(); // its table
        Spinner userDir = setup.findViewById(R.id.spinner_user_dirctory);
        userDir.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ImeHost host = startIme();
        host.advance(900);
        host.editText.setText("hello");
        host.editText.setSelection(5);
        // The cursor sits after hello, yet nothing is stored because the dictionary is off.
        enterGesture(host);
        assertEquals(0, storedWords());

        userDir.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Input restarts after the change so that the service reads the setting again before the
        // gesture.
        host.startInput();
        enterGesture(host);
        // With the dictionary on, the same gesture stores one word.
        assertEquals(1, storedWords());
    }

    /** Down, then left: the enter gesture, which stores the word before the cursor. */
    private static void enterGesture(ImeHost host) {
        host.stroke(host.find(R.id.hand_writing_panel), 180, 100, 180, 250, 40, 250);
        // Waits the speed in force plus 200 ms so that the gesture has been acted on.
        host.advance(host.service.getHandWritingSpeed() + 200);
    }

    private static long storedWords() {
        SQLiteDatabase db = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("user_dictionary.db", 0, null);
        try {
            return DatabaseUtils.queryNumEntries(db, "words");
        } finally {
            db.close();
        }
    }
}
