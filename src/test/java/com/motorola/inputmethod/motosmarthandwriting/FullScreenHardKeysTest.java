/*
 * Types on the hardware keyboard in portrait once the suggestion engine has started. It checks
 * that the last letter or digit stays composing in Candidate8, that a word completion is shown,
 * that space commits and that DEL deletes.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Letters and digits from a hardware keyboard; space and DEL. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenHardKeysTest {

    @Test
    public void lettersAndDigitsBecomeCandidatesWithPredictions() {
        ImeHost host = new ImeHost(false, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        host.advance(900); // the suggestion engine starts 800 ms after creation
        TextView candidate = host.find(R.id.Candidate8);
        TextView completion = host.find(R.id.Eng_Completion_5);
        host.key(KeyEvent.KEYCODE_H);
        host.key(KeyEvent.KEYCODE_E);
        assertEquals("he", host.text());
        // Typing "e" committed the "h"; "e" is still the composing candidate, and the completion
        // relies on the engine having started above.
        assertEquals("e", candidate.getText().toString());
        assertEquals("her", completion.getText().toString());
        assertEquals(View.VISIBLE, completion.getVisibility());

        host.key(KeyEvent.KEYCODE_5);
        assertEquals("5", candidate.getText().toString());
        host.key(KeyEvent.KEYCODE_SPACE);
        // Space commits the composing "5" and adds a space after it.
        assertEquals("he5 ", host.text());
        host.key(KeyEvent.KEYCODE_DEL);
        assertEquals("he5", host.text());
    }
}
