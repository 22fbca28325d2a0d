/*
 * Adds a BitmapManipulater hook to the platform KeyboardView, so the symbol keyboard's drawing
 * buffer can be let go while the view stays in use. The two constructors pass straight to
 * KeyboardView.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The keyboard view under the symbol keyboard: the platform's KeyboardView, whose drawing buffer
 * can be released.
 */
public class SymbolKeyboardViewBase extends KeyboardView implements BitmapManipulater {

    public SymbolKeyboardViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SymbolKeyboardViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * KeyboardView.closing drops the view's drawing buffer, which is redrawn when needed.
     */
    @Override
    public void releaseBitmaps() {
        // Because this goes through the platform's closing, any other cleanup closing does also
        // runs here.
        super.closing();
    }
}
