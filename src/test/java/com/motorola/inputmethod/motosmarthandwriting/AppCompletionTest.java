/*
 * Drives the landscape host with forty application completions and checks both ways of picking
 * one: tapping a shown item, and paging with DPAD_RIGHT then choosing with DPAD_CENTER. It then
 * checks that the completions bar leaves the input view's keys within the 470 by 320 screen, and
 * that space and handwriting still commit into the field.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application's completions in the landscape (full-screen) candidates view. */
@RunWith(RobolectricTestRunner.class)
public class AppCompletionTest {

    @Test
    public void completionsPickedByTapAndByArrowsAndCentre() {
        final List<String> picked = new ArrayList<String>();
        // The override records, in order, each completion the method commits to the field.
        EditText field = new EditText(RuntimeEnvironment.getApplication()) {
            @Override
            public void onCommitCompletion(CompletionInfo completion) {
                picked.add(completion.getText().toString());
            }
        };
        ImeHost host = new ImeHost(true, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE,
                field);
        // Forty completions are more than one page holds, which the mItemDisplayed check requires,
        // so paging has somewhere to go.
        String[] words = new String[40];
        CompletionInfo[] completions = new CompletionInfo[words.length];
        for (int i = 0; i < words.length; i++) {
            words[i] = "item" + i;
            completions[i] = new CompletionInfo(i, i, words[i]);
        }
        ViewFlipper flipper = host.find(R.id.prediction_flipper);
        assertTrue(!flipper.isShown());

        host.service.onDisplayCompletions(completions);
        host.advance(0);
        PredictionView page = (PredictionView) flipper.getCurrentView();
        assertTrue(page.isShown() && page.mItemDisplayed > 2 && page.mItemDisplayed < words.length);
        // The rectangle of the third shown item, which holds "item2" because the items start at
        // index 0.
        Rect r = page.mPredictionRects.get(2);
        host.touch(page, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        host.touch(page, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
        assertEquals(Arrays.asList("item2"), picked);
        // Picking a completion clears the page's predictions, so they are displayed again before
        // the arrow keys are tried.
        assertNull(page.mPredictions);

        host.service.onDisplayCompletions(completions);
        // first is how many items the first page showed, and paging right starts the next page
        // there. With 8 shown, the offset becomes 8 and DPAD_CENTER picks "item8".
        int first = ((PredictionView) flipper.getCurrentView()).mItemDisplayed;
        host.service.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The 300 ms let work the key posted run before the offset is read.
        host.advance(300);
        assertEquals(first, ((PredictionView) flipper.getCurrentView()).mOffset);
        host.service.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(Arrays.asList("item2", words[first]), picked);

        // The completions bar stays above the input view; the rows keep their screen positions.
        Rect screen = new Rect(0, 0, 470, 320);
        for (int id : new int[] {R.id.Candidate6, R.id.ImageSymbolMode, R.id.ImageSwitch3,
                R.id.symbol3, R.id.symbol4}) {
            Rect key = new Rect();
            assertTrue(host.find(id).getGlobalVisibleRect(key) && screen.contains(key));
        }
        host.tap(host.find(R.id.symbol3));
        assertEquals(" ", host.text());
        View panel = host.find(R.id.hand_writing_panel);
        // The two strokes make one character. Waiting the service's handwriting speed plus 200 ms
        // gives recognition time to fill the candidates before Candidate7 is tapped.
        host.stroke(panel, 100, 60, 40, 200); // 人, written as two slants
        host.stroke(panel, 80, 120, 160, 200);
        host.advance(host.service.getHandWritingSpeed() + 200);
        host.tap(host.find(R.id.Candidate7));
        host.advance(200);
        assertEquals(" 入", host.text());
    }
}
