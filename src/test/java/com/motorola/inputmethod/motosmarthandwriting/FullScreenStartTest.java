/*
 * Builds the input method for a plain text field with no editor action and checks the full-screen
 * layout. The handwriting panel must fill the window's height. Each listed candidate, prediction,
 * backspace, symbol, mode and switch key must be shown, with a non-empty visible rectangle inside
 * the panel's bounds.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service starts and shows the full-screen view for a text field. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenStartTest {

    @Test
    public void startShowsPanelRowsAndKeysOnScreen() {
        ImeHost host = new ImeHost(false, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        View panel = host.find(R.id.hand_writing_panel);
        assertEquals(host.window().getHeight(), panel.getHeight());
        int[] ids = {R.id.Candidate8, R.id.Candidate11, R.id.Association11, R.id.Association15,
                R.id.ImageBackspace3, R.id.symbol3, R.id.ImageSymbolMode, R.id.ImageSwitch3,
                R.id.symbol1, R.id.symbol2, R.id.symbol4};
        // The rectangle is the panel's size placed at the origin, so each key's global rectangle
        // passes only when it lies within (0, 0) to (width, height).
        Rect screen = new Rect(0, 0, panel.getWidth(), panel.getHeight());
        for (int id : ids) {
            View v = host.find(id);
            Rect r = new Rect();
            assertTrue(v.isShown() && v.getGlobalVisibleRect(r) && screen.contains(r)
                    && r.width() > 0 && r.height() > 0);
        }
    }
}
