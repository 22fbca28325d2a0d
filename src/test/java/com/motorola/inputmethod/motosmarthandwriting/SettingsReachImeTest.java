package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import org.robolectric.annotation.GraphicsMode;

/** J15 and J13 off: what IMESSetup stores reaches the running input method. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsReachImeTest {
    private final IMESSetup setup = Robolectric.buildActivity(IMESSetup.class).setup().get();

    private static ImeHost startIme() {
        return new ImeHost(false, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
    }

    private static Bitmap panelBitmap(ImeHost host) {
        return ((BitmapDrawable) host.find(R.id.hand_writing_panel).getBackground()).getBitmap();
    }

    @Test
    public void j15_colourBrushAndSpeedReachPaintAndInterval() {
        setup.findViewById(R.id.button_color_5).performClick();
        setup.findViewById(R.id.button_brush_4).performClick();
        long now = SystemClock.uptimeMillis();
        setup.findViewById(R.id.textview_fast).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));

        ImeHost host = startIme();
        host.stroke(host.find(R.id.hand_writing_panel), 50, 100, 100, 100, 150, 100, 200, 100);
        Bitmap ink = panelBitmap(host);
        int thick = 0;
        for (int y = 80; y < 120; y++) {
            int p = ink.getPixel(125, y);
            thick += (Color.red(p) > 128 && Color.blue(p) < 128 && Color.green(p) < 128) ? 1 : 0;
        }
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(res.getColor(R.color.hwred), ink.getPixel(125, 100));
        assertEquals(res.getDimensionPixelSize(R.dimen.hwbrush_largest), thick, 1);
        // Fast is 0.5 s after the stroke ends.
        host.advance(400);
        assertEquals("", host.text());
        host.advance(200);
        assertEquals("一", host.text());
    }

    @Test
    public void j15_watermarksFollowTheSetting() {
        ImeHost host = startIme();
        // The panel has its size once shown; the watermarks are drawn when input next starts.
        host.startInput();
        host.advance(0);
        assertWatermarks(host, true);
        setup.<View>findViewById(R.id.checkbox_water_mark).performClick();
        host.startInput();
        host.advance(0);
        assertWatermarks(host, false);
    }

    private static void assertWatermarks(ImeHost host, boolean shown) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int[][] regions = {{R.dimen.wm_region1_left, R.dimen.wm_region1_top},
                {R.dimen.wm_region2_left, R.dimen.wm_region2_top},
                {R.dimen.wm_region3_left, R.dimen.wm_region3_top}};
        Bitmap panel = panelBitmap(host);
        int offset = res.getDisplayMetrics().heightPixels - panel.getHeight();
        for (int[] r : regions) {
            // A point inside each watermark's plate, near its top left corner.
            int p = panel.getPixel((int) res.getDimension(r[0]) + 12,
                    (int) res.getDimension(r[1]) - offset + 12);
            assertEquals(shown, Color.alpha(p) > 0 && Color.red(p) == Color.blue(p));
        }
        // The panel's background around them stays.
        assertEquals(255, Color.alpha(panel.getPixel(panel.getWidth() / 2, panel.getHeight() - 2)));
    }

    @Test
    public void j13_offInSetupStoresNoWords() {
        UserDictionary.getInstance(RuntimeEnvironment.getApplication()).clearUAD(); // its table
        Spinner userDir = setup.findViewById(R.id.spinner_user_dirctory);
        userDir.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ImeHost host = startIme();
        host.advance(900);
        host.editText.setText("hello");
        host.editText.setSelection(5);
        enterGesture(host);
        assertEquals(0, storedWords());

        userDir.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        host.startInput();
        enterGesture(host);
        assertEquals(1, storedWords());
    }

    /** Down, then left: the enter gesture, which stores the word before the cursor. */
    private static void enterGesture(ImeHost host) {
        host.stroke(host.find(R.id.hand_writing_panel), 180, 100, 180, 250, 40, 250);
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
