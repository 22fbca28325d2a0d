/*
 * Checks that touches on the portrait writing panel that aren't handwriting reach the application
 * as private IME commands. A short tap arrives as one MOTION_CLICK, and a 600 ms hold arrives as
 * the raw down and up events.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Taps and long presses on the writing panel go to the application. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenPassThroughTest {

    @Test
    public void tapsAndLongPressesReachTheApplication() {
        List<String> commands = new ArrayList<>();
        EditText field = new EditText(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean onPrivateIMECommand(String action, Bundle data) {
                // The MotionEvent is stored in the Bundle under the command's own name. The record
                // keeps the name's last part, the action code and whole-number coordinates.
                MotionEvent e = data.getParcelable(action);
                commands.add(action.substring(action.lastIndexOf('.') + 1) + " "
                        + e.getAction() + " " + (int) e.getX() + "," + (int) e.getY());
                return true;
            }
        };
        ImeHost host = new ImeHost(false, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE, field);
        View panel = host.find(R.id.hand_writing_panel);
        host.tap(panel); // the middle, 160,235: over the application
        // The 400 ms let any work the tap posted run before the list is read.
        host.advance(400);
        assertEquals(List.of("MOTION_CLICK 1 160,235"), commands);

        host.touch(panel, MotionEvent.ACTION_DOWN, 100, 100);
        host.advance(600);
        host.touch(panel, MotionEvent.ACTION_UP, 100, 100);
        // Action codes 0 and 1 are ACTION_DOWN and ACTION_UP.
        assertEquals(List.of("MOTION_CLICK 1 160,235", "MOTION_EVENT 0 100,100",
                "MOTION_EVENT 1 100,100"), commands);
    }
}
