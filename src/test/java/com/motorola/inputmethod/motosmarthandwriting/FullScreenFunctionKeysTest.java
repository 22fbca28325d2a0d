/*
 * Taps and holds the space, delete and enter keys of a multi-line field and checks the text after
 * each. It then switches the field to TYPE_NULL and checks that enter arrives as raw key events.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Space, delete and enter keys, with repeat on hold. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenFunctionKeysTest {

    /** Holds v down for ms. */
    private static void hold(ImeHost host, View v, long ms) {
        // Down and up at (10, 10) in the key's own coordinates, with the clock moved ms in between
        // so key repeat can run.
        host.touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        host.advance(ms);
        host.touch(v, MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void spaceDeleteAndEnterKeys() {
        ImeHost host = new ImeHost(false, InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_NONE);
        View space = host.find(R.id.symbol3);
        View delete = host.find(R.id.ImageBackspace3);
        View enter = host.find(R.id.symbol4);
        host.tap(space);
        hold(host, space, 500); // repeats at 400, 450 and 500 ms
        assertEquals("    ", host.text());

        host.key(KeyEvent.KEYCODE_A); // composing "a"
        host.tap(delete);
        // Counting from the asserts: the first delete takes the composing "a", the second removes
        // one of the four spaces, and the 450 ms hold removes two more, leaving one.
        assertEquals("    ", host.text());
        host.tap(delete);
        hold(host, delete, 450); // repeats at 400 and 450 ms
        assertEquals(" ", host.text());

        host.key(KeyEvent.KEYCODE_B);
        host.tap(enter);
        assertEquals(" b\n", host.text());

        List<Integer> keys = new ArrayList<>();
        // The listener records each key code and consumes the event, since the expression is
        // always true.
        host.editText.setOnKeyListener((v, keyCode, event) -> keys.add(keyCode) || true);
        host.editText.setInputType(InputType.TYPE_NULL);
        host.startInput();
        host.tap(enter);
        // Both the down and the up reach the listener, hence two ENTER codes.
        assertEquals(List.of(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER), keys);
    }
}
