/*
 * Starts the input view in landscape and checks that the panel is 470 by 320. Each candidate,
 * association, symbol and function key must be shown with a non-empty rectangle inside that
 * screen, and the space key must type.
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

/** The landscape input view. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenLandscapeTest {

    @Test
    public void landscapeShowsItsOwnRowsAndKeysOnScreen() {
        ImeHost host = new ImeHost(true, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        View panel = host.find(R.id.hand_writing_panel);
        assertEquals(470, panel.getWidth());
        assertEquals(320, panel.getHeight());
        int[] ids = {R.id.Candidate6, R.id.Candidate10, R.id.Association8, R.id.Association13,
                R.id.ImageBackspace3, R.id.symbol3, R.id.ImageSymbolMode, R.id.ImageSwitch3,
                R.id.symbol1, R.id.symbol2, R.id.symbol4};
        Rect screen = new Rect(0, 0, 470, 320);
        for (int id : ids) {
            View v = host.find(id);
            Rect r = new Rect();
            // getGlobalVisibleRect is false for a view with no visible part, so a key pushed off
            // screen or clipped away fails here.
            assertTrue(v.isShown() && v.getGlobalVisibleRect(r) && screen.contains(r)
                    && r.width() > 0 && r.height() > 0);
        }
        host.tap(host.find(R.id.symbol3));
        assertEquals(" ", host.text());
    }
}
