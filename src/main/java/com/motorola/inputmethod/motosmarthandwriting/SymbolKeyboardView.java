/*
 * Lets the base view draw the symbol keyboard, then paints over each function key (page switches,
 * smileys, delete, mode change, tab, enter, symbol return) with the function-key background plus
 * its label or icon. Other keys keep the base drawing. For each function key the canvas is moved
 * to the key's origin and moved back afterward, so the offset is unchanged between keys.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

import java.util.List;

public class SymbolKeyboardView extends SymbolKeyboardViewBase {

    static final int KEYCODE_OPTIONS = -100;

    public SymbolKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SymbolKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        Keyboard currentKeyboard = getKeyboard();

        super.setKeyboard(keyboard);

        if (currentKeyboard != null && currentKeyboard instanceof SymbolKeyboard
                && ! (keyboard instanceof SymbolKeyboard)) {
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Redraw the function keys with the function key background.
        final List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (int i = 0; i < keys.size(); i++) {
            Keyboard.Key k = keys.get(i);
            // Listed codes fall through to the redraw below; any other code skips to the next key.
            switch (k.codes[0]) {
                case SymbolKeyboard.KEYCODE_SYMBOL_RETURN:
                case SymbolKeyboard.KEYCODE_ENG_SYMBOLS:
                case SymbolKeyboard.KEYCODE_CHN_SYMBOLS:
                case SymbolKeyboard.KEYCODE_URL_SYMBOLS:
                case SymbolKeyboard.KEYCODE_EMOTIONS:
                case SymbolKeyboard.KEYCODE_EMOTION_QUIT:
                case Keyboard.KEYCODE_DELETE:
                case Keyboard.KEYCODE_MODE_CHANGE:
                case SymbolKeyboard.KEYCODE_TAB:
                case SymbolKeyboard.KEYCODE_ENTER:
                    break;
                default:
                    continue;
            }

            Drawable keyBackground = getResources().getDrawable(R.drawable.btn_function_key);
            boolean bNeedDraw = true;
            if (bNeedDraw) {
                // The key's pressed or on state selects the matching state of the background and
                // the icon.
                int[] drawableState = k.getCurrentDrawableState();
                Rect p = new Rect(0,0,0,0);
                // The origin moves to the key's top-left including view padding; the matching
                // translate at the end of this block is needed so later keys are not drawn offset.
                canvas.translate(k.x + getPaddingLeft(), k.y + getPaddingTop());
                if (keyBackground != null) {
                    keyBackground.setState(drawableState);
                    // The background padding defines the content area used to centre the label or
                    // icon; it stays zero when there is no background.
                    keyBackground.getPadding(p);
                    keyBackground.setBounds(0, 0, k.width, k.height);
                    keyBackground.draw(canvas);
                }

                // A label takes precedence over an icon; a key with neither gets only the
                // background.
                if (k.label != null) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setTextSize(18);
                    paint.setColor(0xFFFFFFFF);
                    paint.setTextAlign(Paint.Align.CENTER);
                    // The baseline is the content centre plus half of (text size minus descent): a
                    // 60-pixel key with no padding, 18-pixel text and a descent of 4 gives 30 + 7
                    // = 37.
                    canvas.drawText(k.label.toString(),
                            (k.width - p.left - p.right) / 2 + p.left,
                            (k.height - p.top - p.bottom) / 2 
                            + (paint.getTextSize() - paint.descent()) / 2 + p.top, 
                            paint);
                } else if (k.icon != null) {
                    // Centres the icon in the content area: an 80-pixel key with 10 pixels of
                    // padding each side and a 32-pixel icon gives (80 - 20 - 32) / 2 + 10 = 24.
                    int drawableX = (k.width - p.left - p.right - k.icon.getIntrinsicWidth()) / 2 + p.left;
                    int drawableY = (k.height - p.top - p.bottom - k.icon.getIntrinsicHeight()) / 2 + p.top;
                    canvas.translate(drawableX, drawableY);
                    k.icon.setState(drawableState);
                    k.icon.setBounds(0, 0, k.icon.getIntrinsicWidth(), k.icon.getIntrinsicHeight());
                    k.icon.draw(canvas);
                    // Undoes the icon offset before the key offset is undone below.
                    canvas.translate(-drawableX, -drawableY);
                }
                canvas.translate(-k.x - getPaddingLeft(), -k.y - getPaddingTop());
            }
        }
    }

    @Override
    public void closing(){
        super.closing();
    }
}
