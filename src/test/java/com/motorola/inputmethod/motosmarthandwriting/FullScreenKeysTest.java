/*
 * Restarts input on one field with three input types and actions, and checks that the enter key's
 * label or icon and the comma and period keys follow each one. Email gives "@" and ".", a URI
 * search gives ".com" and an icon, and plain text with Send gives full-width punctuation.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The enter, comma and period keys follow the field. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenKeysTest {

    @Test
    public void enterLabelAndPunctuationKeysFollowTheField() {
        ImeHost host = new ImeHost(false, InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_GO);
        TextView enter = host.find(R.id.symbol4);
        assertEquals("Go", enter.getText().toString());
        host.tap(host.find(R.id.symbol1));
        host.tap(host.find(R.id.symbol2));
        assertEquals("@.", host.text());

        // The type and options are changed on the field first; startInput then hands the method a
        // new EditorInfo, because the method would otherwise still see the old one.
        host.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        host.editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        host.startInput();
        assertEquals("", enter.getText().toString());
        assertNotNull(enter.getCompoundDrawables()[0]);
        host.tap(host.find(R.id.symbol1));
        // The URI key appends ".com" after the earlier "@.".
        assertEquals("@..com", host.text());

        host.editText.setInputType(InputType.TYPE_CLASS_TEXT);
        host.editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        host.startInput();
        assertEquals("Send", enter.getText().toString());
        assertNull(enter.getCompoundDrawables()[0]);
        host.tap(host.find(R.id.symbol1));
        host.tap(host.find(R.id.symbol2));
        assertEquals("@..com，。", host.text());
    }
}
