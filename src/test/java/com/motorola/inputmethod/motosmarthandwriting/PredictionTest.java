/*
 * Exercises what follows a committed character or word on the full-screen panel. This covers
 * Chinese phrase predictions with an expand key, English completions with their trailing space,
 * and what picks teach. Strokes are drawn as coordinate lists on hand_writing_panel and recognized
 * after the service's handwriting speed. Results are read from the shown, non-empty Association
 * slots and from the Eng_Completion views. Every test first runs 900 ms so that the suggestion
 * engine has started.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Phrase predictions, word completions and the user dictionary. */
@RunWith(RobolectricTestRunner.class)
public class PredictionTest {

    /**
     * JUnit builds one instance per test method, so each test gets a fresh host and panel.
     */
    private final ImeHost host = new ImeHost(false, InputType.TYPE_CLASS_TEXT,
            EditorInfo.IME_ACTION_NONE);
    private final View panel = host.find(R.id.hand_writing_panel);

    public PredictionTest() {
        host.advance(900); // the suggestion engine starts 800 ms after creation
    }

    /** Writes the strokes and waits the recognition interval. */
    private void write(float[]... strokes) {
        for (float[] s : strokes) {
            // Each array is one stroke, given as x, y pairs in panel coordinates.
            host.stroke(panel, s);
        }
        // Waits the interval in force after the last stroke, plus 200 ms of slack.
        host.advance(host.service.getHandWritingSpeed() + 200);
    }

    /** 中: the left side, the top and right side in one stroke, the bottom, the vertical. */
    private void writeZhong() {
        write(new float[] {60, 80, 60, 160}, new float[] {60, 80, 160, 80, 160, 160},
                new float[] {60, 160, 160, 160}, new float[] {110, 40, 110, 220});
    }

    /** 大: a bar, a slant down to the left, a slant down to the right. */
    private void writeDa() {
        write(new float[] {40, 100, 180, 100}, new float[] {110, 40, 40, 200},
                new float[] {110, 110, 180, 200});
    }

    /** 人: a slant down to the left, then one down to the right. */
    private void writeRen() {
        write(new float[] {100, 60, 40, 200}, new float[] {80, 120, 160, 200});
    }

    /** t: a vertical, then a bar. */
    private void writeT() {
        write(new float[] {110, 40, 110, 200}, new float[] {60, 90, 160, 90});
    }

    /** o: a loop, drawn from its top anticlockwise back to the top. */
    private void writeO() {
        float[] loop = new float[26];
        for (int i = 0; i <= 12; i++) {
            // Thirteen points at 30° steps on a circle of radius 50 about (110, 120). Both i = 0
            // and i = 12 give (110, 70), the top. At i = 3 the point is (60, 120), so the pen goes
            // left first, which is anticlockwise on screen.
            loop[2 * i] = 110 - 50 * (float) Math.sin(Math.PI * i / 6);
            loop[2 * i + 1] = 120 - 50 * (float) Math.cos(Math.PI * i / 6);
        }
        write(loop);
    }

    /** The prediction slots shown, in the order of their ids. */
    private List<TextView> predictions() {
        List<TextView> shown = new ArrayList<TextView>();
        int[] ids = {R.id.Association1, R.id.Association2, R.id.Association3, R.id.Association4,
                R.id.Association5, R.id.Association6, R.id.Association7, R.id.Association8,
                R.id.Association9, R.id.Association10, R.id.Association11, R.id.Association12,
                R.id.Association13, R.id.Association14, R.id.Association15};
        for (int id : ids) {
            TextView tv = host.find(id);
            // Hidden slots and empty texts are skipped, so only visible predictions are returned.
            if (tv != null && tv.isShown() && tv.getText().length() > 0) {
                shown.add(tv);
            }
        }
        return shown;
    }

    private String predictionText() {
        StringBuilder sb = new StringBuilder();
        for (TextView tv : predictions()) {
            sb.append(tv.getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void chinesePredictionsFollowACharacterExpandAndPickOn() {
        writeZhong();
        assertEquals("中", host.text());
        assertEquals("国 国人 文 间", predictionText());
        View expand = host.find(R.id.Prediction_Expand_Button);
        assertEquals(View.VISIBLE, expand.getVisibility());

        host.tap(expand);
        host.advance(0);
        // Expanded, the list grows and ends with 午 and 心.
        assertTrue(predictionText(), predictionText().endsWith("午 心"));
        host.tap(expand); // folds back to the first predictions
        host.advance(0);
        assertEquals("国 国人 文 间", predictionText());

        host.tap(predictions().get(0));
        host.advance(200);
        assertEquals("中国", host.text());
        // Picking 国 commits 中国, and the predictions now follow 国.
        assertEquals("人 家", predictionText());
    }

    @Test
    public void englishCompletionAddsASpaceThatASeparatorMovesBehindIt() {
        writeT();
        writeO();
        assertEquals("to", host.text());
        TextView completion = host.find(R.id.Eng_Completion_5);
        assertEquals("too", completion.getText().toString());
        host.tap(completion);
        host.advance(200);
        assertEquals("too ", host.text());

        write(new float[] {265, 245, 275, 255}); // a short mark in the symbol region: 。
        host.tap(host.find(R.id.Candidate8));
        host.advance(200);
        // The full stop goes in before the space that the completion added.
        assertEquals("too。 ", host.text());
    }

    /** Types the letters on a hardware keyboard and picks the first completion. */
    private String complete(String letters) {
        host.editText.setText("");
        for (char c : letters.toCharArray()) {
            // KEYCODE_A plus the letter's offset gives its key code; an upper-case letter also
            // sends META_SHIFT_ON.
            host.key(KeyEvent.KEYCODE_A + Character.toLowerCase(c) - 'a',
                    Character.isUpperCase(c) ? KeyEvent.META_SHIFT_ON : 0);
        }
        host.tap(host.find(R.id.Eng_Completion_5));
        host.advance(200);
        return host.text();
    }

    @Test
    public void completionKeepsTheWrittenCaseAndAddsNoSpaceInEmailFields() {
        // Ap keeps the capital first letter and AP gives all capitals, each followed by a space.
        assertEquals("Apple ", complete("Ap"));
        assertEquals("APPLE ", complete("AP"));
        host.editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // startInput makes the service take the field's new input type; in an email field the
        // completion gets no trailing space.
        host.startInput();
        assertEquals("apple", complete("ap"));
    }

    @Test
    public void committedEnglishWordIsCompletedFirst() {
        writeT();
        writeO();
        host.tap(host.find(R.id.Prediction_Expand_Button));
        host.advance(0);
        TextView took = host.find(R.id.Eng_Completion_3);
        // Once the list is expanded, took sits in Eng_Completion_3.
        assertEquals("took", took.getText().toString());
        host.tap(took);
        host.advance(200);
        assertEquals("took ", host.text());

        writeT();
        writeO();
        // After took has been committed once, the same letters put it in the first completion
        // slot.
        assertEquals("took", ((TextView) host.find(R.id.Eng_Completion_5)).getText().toString());
    }

    @Test
    public void committedChinesePairIsPredictedFirst() {
        writeDa();
        // Before anything is learnt, 人 comes third after 大.
        assertEquals("家 学 人 小", predictionText());
        writeRen();
        host.tap(host.find(R.id.Candidate8));
        host.advance(200);
        assertEquals("大人", host.text());

        writeDa();
        // Committing 大人 moves 人 to the front of the predictions after 大.
        assertEquals("人 家 学 小", predictionText());
    }
}
