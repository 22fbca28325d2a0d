/*
 * Opens the symbol keyboard from the full-screen symbol key and presses its keys with touch events
 * on the keyboard view. It checks the typed text, page changes and closing. page() names the
 * current page by its first key's label and the label of its lit key. For example, "， EN" is the
 * first Chinese page and ", 中" is the English one.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The symbol keyboard, opened from the handwriting view's symbols key. */
@RunWith(RobolectricTestRunner.class)
public class SymbolKeyboardTest {

    private ImeHost host;
    private SymbolKeyboardView kv;

    /** Touches the key with this label, as a finger does. */
    private void press(String label) {
        for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
            if (label.contentEquals(k.label)) {
                // Sends down and up at the key's centre in the view's coordinates, advancing 50 ms
                // after each.
                host.touch(kv, MotionEvent.ACTION_DOWN, k.x + k.width / 2, k.y + k.height / 2);
                host.advance(50);
                host.touch(kv, MotionEvent.ACTION_UP, k.x + k.width / 2, k.y + k.height / 2);
                host.advance(50);
                return;
            }
        }
        // Fails when no key on the current page has this label.
        throw new AssertionError("no key " + label);
    }

    /** The page shown: its first key's label and the label of its lit key. */
    private String page() {
        String lit = "-";
        for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
            if (k.on) {
                lit = k.label.toString();
            }
        }
        return kv.getKeyboard().getKeys().get(0).label + " " + lit;
    }

    @Test
    public void symbolsKeyOpensPagesThatTypeAndCloses() {
        host = new ImeHost(false, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                EditorInfo.IME_ACTION_NONE);
        host.attachField();
        final List<Integer> keyCodes = new ArrayList<>();
        // Records every key code sent to the field; returning false still lets the field handle
        // the key.
        host.editText.setOnKeyListener((v, code, event) -> keyCodes.add(code) && false);

        host.tap(host.find(R.id.ImageSymbolMode));
        host.advance(0);
        kv = ReflectionHelpers.getField(host.service, "mSymbolKeyboardView");
        assertTrue(kv.isShown());
        assertEquals("， EN", page());

        press("，");
        press("“”");
        press("“”");
        // Two presses of “” leave one pair in the text.
        assertEquals("，“”", host.text());

        press("EN");
        assertEquals(", 中", page());
        press("Shift");
        assertEquals("^ 中", page());
        press("中");
        // Shift carries across the language switch: 中 opens the 〔 Chinese page, and Shift again
        // returns to the first one.
        assertEquals("〔 EN", page());
        press("Shift");
        assertEquals("， EN", page());
        press("▶");
        assertEquals("〔 EN", page());
        press("◀");
        assertEquals("， EN", page());

        press(":-)");
        assertEquals(":-) :-)", page());
        press(":-)");
        press("URL");
        assertEquals("http:// URL", page());
        press(".com");
        press("Tab");
        press("Del");
        press("Enter");
        // The first :-) only opens the smiley page, and the second types. .com less one Del leaves
        // .co, and Enter adds a newline. Tab shows no text, but its key code reaches the listener.
        assertEquals("，“”:-).co\n", host.text());
        assertTrue(keyCodes.contains(KeyEvent.KEYCODE_TAB));

        press("Back");
        assertFalse(kv.isShown());
        // Back hides the keyboard, and the full-screen panel shows again.
        assertTrue(host.find(R.id.hand_writing_panel).isShown());
    }
}
