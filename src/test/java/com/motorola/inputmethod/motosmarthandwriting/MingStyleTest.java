/*
 * Walks one session through the standard handwriting mode. The full-screen switch key replaces
 * hand_writing_panel with handwriting_panel; strokes then give candidates and picks commit text.
 * Prediction pages scroll, the punctuation, delete and enter keys act, and the symbol and smiley
 * keyboards open and close. switch_button finally returns to full screen. The helpers read the
 * candidate view's arrays and the current prediction page directly.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The standard (Ming-style) handwriting mode, reached from full screen by the switch key. */
@RunWith(RobolectricTestRunner.class)
public class MingStyleTest {

    private ImeHost host;

    /** Taps (x, y) of v and lets posted commits run. */
    private void tapAt(View v, float x, float y) {
        host.touch(v, MotionEvent.ACTION_DOWN, x, y);
        host.touch(v, MotionEvent.ACTION_UP, x, y);
        host.advance(200);
    }

    private PredictionView page() {
        // The flipper holds the prediction pages; the page now shown supplies the offsets and
        // rectangles that are read.
        return (PredictionView) ((ViewFlipper) host.find(R.id.prediction_flipper)).getCurrentView();
    }

    private String candidates() {
        CandidateView view = host.find(R.id.candidates);
        // Only the first mCandidateCount chars are live; the rest of mCandidates is not part of
        // the row.
        return new String(view.mCandidates, 0, view.mCandidateCount);
    }

    /** The symbol keyboard shows a page whose first key is first; its Back key closes it. */
    private void assertSymbolPageAndClose(String first) {
        // advance(0) runs work that is already due, so the keyboard is shown before it is checked.
        host.advance(0);
        // The symbol keyboard view is a private field of the service, read by reflection.
        SymbolKeyboardView kv = ReflectionHelpers.getField(host.service, "mSymbolKeyboardView");
        assertTrue(kv.isShown());
        List<Keyboard.Key> keys = kv.getKeyboard().getKeys();
        assertEquals(first, keys.get(0).label);
        for (Keyboard.Key k : keys) {
            if ("Back".contentEquals(k.label)) {
                tapAt(kv, k.x + k.width / 2, k.y + k.height / 2);
            }
        }
        assertTrue(!kv.isShown());
    }

    @Test
    public void switchWritePickPageKeysAndSwitchBack() {
        host = new ImeHost(false, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        host.attachField();
        final List<Integer> actions = new ArrayList<Integer>();
        // Records editor actions so the action sent by the enter key can be checked.
        host.editText.setOnEditorActionListener((v, action, event) -> actions.add(action));
        // The user dictionary knows 40 phrases after 中, more than a page of predictions.
        UserDictionary dictionary = UserDictionary.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 40; i++) {
            // 0x4e00 is the first CJK unified ideograph, so i gives 40 distinct two-character
            // phrases that start with 中.
            dictionary.addWord("\u4e2d" + (char) (0x4e00 + i), 1);
        }

        host.tap(host.find(R.id.ImageSwitch3));
        assertNull(host.find(R.id.hand_writing_panel));
        View panel = host.find(R.id.handwriting_panel);
        TextView enter = host.find(R.id.enter_button);
        // With IME_ACTION_SEND, the enter key is labelled Send.
        assertEquals("Send", enter.getText().toString());

        // 十 (right, down), recognized once the pen has rested 2.5 s (the default speed).
        host.advance(900); // the dictionaries start 800 ms after the service
        host.stroke(panel, 20, 100, 150, 100);
        host.stroke(panel, 85, 30, 85, 180);
        host.advance(2600);
        assertEquals("\u5341\u4e2d\u5343\u5e72\u624b", candidates()); // 十中千干手
        assertEquals("\u5341", host.text()); // composing
        // (28, 60) falls in the second candidate slot. Picking 中 replaces the composing 十 and
        // empties the row.
        tapAt(host.find(R.id.candidates), 28, 60); // the second: 中
        assertEquals("\u4e2d", host.text());
        assertEquals("", candidates());
        CandidateView candidateView = host.find(R.id.candidates);
        candidateView.setCandidate(new char[0], -1); // a negative count leaves every slot empty
        assertEquals("\uffff\uffff\uffff\uffff\uffff", new String(candidateView.mCandidates));

        int count = page().mItemDisplayed;
        // Fewer predictions fit on a page than exist, so paging forward is possible.
        assertTrue(count > 0 && count < page().mPredictions.length);
        host.tap(host.find(R.id.arrow_page_forward));
        host.advance(300);
        // Paging forward moves the offset by the number shown on the first page.
        assertEquals(count, page().mOffset);
        // The second rectangle on the new page holds prediction count + 1, which the pick appends
        // after 中.
        String phrase = "\u4e2d" + page().mPredictions[count + 1];
        Rect r = page().mPredictionRects.get(1);
        tapAt(page(), r.centerX(), r.centerY());
        assertEquals(phrase, host.text());

        for (int id : new int[] {R.id.comma_button, R.id.exclamation_button, R.id.space_button,
                R.id.delete_button}) {
            host.tap(host.find(id));
        }
        host.advance(0);
        // After space and delete, only the full-width comma and exclamation mark remain behind the
        // phrase.
        assertEquals(phrase + "\uff0c\uff01", host.text());
        host.tap(enter);
        // Enter passes the field's own action, SEND, to the editor listener.
        assertEquals(EditorInfo.IME_ACTION_SEND, (int) actions.get(0));

        host.tap(host.find(R.id.symbol_button));
        assertSymbolPageAndClose("\uff0c"); // the Chinese symbols
        host.tap(host.find(R.id.smile_button));
        assertSymbolPageAndClose(":-)");
        assertTrue(panel.isShown());

        host.tap(host.find(R.id.switch_button));
        assertNull(host.find(R.id.handwriting_panel));
        assertNotNull(host.find(R.id.hand_writing_panel));
    }
}
