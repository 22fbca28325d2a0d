package com.motorola.inputmethod.motosmarthandwriting;

import android.graphics.drawable.Drawable;

/**
 * Data structure for storing button attributes, these attributes are expected
 * to be changed frequently
 * <p>
 * - drawable content <br>
 * - output <br>
 * - type
 */
class MutableButtonAttachedInfo {
    // drawable for this button in normal state
    Drawable mDrawableContentNormal = null;
    // drawable for this button in pressed state
    Drawable mDrawableContentPressed = null;
    // output for this button
    String mOutput = null;
    // type of this button
    int mType = -1;

    /**
     * No argument is checked. Nulls and drawables are stored by reference as given, so changes to
     * a passed drawable show here too.
     */
    public MutableButtonAttachedInfo(
            Drawable drawableContentNormal,
            Drawable drawableContentPressed,
            String output,
            int type) {
        mDrawableContentNormal = drawableContentNormal;
        mDrawableContentPressed = drawableContentPressed;
        mOutput = output;
        mType = type;
    }

}
