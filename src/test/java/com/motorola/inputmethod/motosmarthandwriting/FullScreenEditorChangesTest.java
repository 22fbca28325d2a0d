/*
 * Checks, in portrait, that moving the cursor away drops the composing text and clears the
 * candidate. It also checks that rotating to landscape rebuilds the 470-wide panel without
 * bringing the composition back, and that after a switch to Chinese a new input start relabels the
 * Go key.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A cursor moved away abandons the composition; a rotation rebuilds the view; a new locale
 * relabels the keys.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenEditorChangesTest {

    /**
     * BaseInputConnection reports -1 when the field has no composing span.
     */
    private static int composingStart(ImeHost host) {
        return BaseInputConnection.getComposingSpanStart(host.editText.getText());
    }

    @Test
    public void cursorMovedAwayAndRotation() {
        ImeHost host = new ImeHost(false, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        host.key(KeyEvent.KEYCODE_H);
        host.key(KeyEvent.KEYCODE_E); // "h" committed, "e" composing
        assertEquals(1, composingStart(host));

        host.select(0, 0);
        assertEquals(-1, composingStart(host));
        assertEquals("", ((TextView) host.find(R.id.Candidate8)).getText().toString());
        // With the cursor at 0, the "a" lands before the kept "he", giving "ahe".
        host.key(KeyEvent.KEYCODE_A);
        assertEquals("ahe", host.text());

        host.configure("land");
        View panel = host.find(R.id.hand_writing_panel);
        assertEquals(470, panel.getWidth());
        assertTrue(host.find(R.id.Candidate6).isShown());
        host.advance(100);
        assertEquals(-1, composingStart(host));
        assertEquals("ahe", host.text());
    }

    @Test
    public void localeChangeRelabelsTheEnterKey() {
        ImeHost host = new ImeHost(false, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_GO);
        TextView enter = host.find(R.id.symbol4);
        assertEquals("Go", enter.getText().toString());
        host.configure("zh");
        // Input is restarted, as when the field regains focus, before the label is read.
        host.startInput();
        assertEquals("前往", enter.getText().toString());
    }
}
