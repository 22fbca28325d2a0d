/*
 * Draws strokes on the full-screen panel of a multi-line text field and reads the four-slot
 * candidate row, Candidate8 to Candidate11. Writing leaves the best candidate composing. A pick
 * commits it and reorders later results, and certain single strokes act as space, enter and
 * backspace instead of characters.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Strokes on the full-screen panel, recognized by the engine's table. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    private ImeHost host = new ImeHost(false,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
            EditorInfo.IME_ACTION_NONE);
    private View panel = host.find(R.id.hand_writing_panel);
    private int[] row = {R.id.Candidate8, R.id.Candidate9, R.id.Candidate10, R.id.Candidate11};

    /** Writes the strokes, waits the recognition interval and returns the candidate row. */
    private String write(float[]... strokes) {
        for (float[] s : strokes) {
            host.stroke(panel, s);
        }
        // Waits the current recognition interval, then 200 ms more so the result has reached the
        // row and the field.
        host.advance(host.service.getHandWritingSpeed());
        host.advance(200);
        StringBuilder sb = new StringBuilder();
        for (int id : row) {
            sb.append(((TextView) host.find(id)).getText());
        }
        return sb.toString();
    }

    /** 人: a slant down to the left, then one down to the right. */
    private String ren() {
        return write(new float[] {100, 60, 40, 200}, new float[] {80, 120, 160, 200});
    }

    private int composingStart() {
        // Returns -1 when the field has no composing span.
        return BaseInputConnection.getComposingSpanStart(host.editText.getText());
    }

    @Test
    public void strokesGiveCandidatesAndPicksCommitAndTeach() {
        assertEquals("人入八大", ren());
        assertEquals("人", host.text());
        // The top candidate is placed in the field as composing text starting at 0.
        assertEquals(0, composingStart());
        host.tap(host.find(R.id.Candidate8));
        host.advance(200);
        assertEquals("人", host.text());
        // Picking the shown candidate keeps the text but ends composition.
        assertEquals(-1, composingStart());

        ren();
        host.tap(host.find(R.id.Candidate11));
        host.advance(200);
        // Picking the fourth slot, 大, replaces the composing 人.
        assertEquals("人大", host.text());
        // Learnt: the picked one leads now; picking 人 again teaches it back.
        assertEquals("大人入八", ren());
        host.tap(host.find(R.id.Candidate9));
        host.advance(200);
        assertEquals("人大人", host.text());
        assertEquals("人入八大", ren());
    }

    @Test
    public void gesturesActAsSpaceEnterAndBackspace() {
        host.attachField();
        ren();
        write(new float[] {40, 250, 180, 250, 180, 150}); // right, then up: space
        assertEquals("人 ", host.text());
        write(new float[] {180, 100, 180, 250, 40, 250}); // down, then left: enter
        assertEquals("人 \n", host.text());
        write(new float[] {180, 100, 40, 100}); // to the left: backspace
        // The leftward stroke deletes the newline just entered.
        assertEquals("人 ", host.text());
    }
}
