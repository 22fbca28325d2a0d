/*
 * Builds the symbol keyboard from an XML layout with every key created as a SymbolKey, then shifts
 * all keys right and down by margins read from dimension resources and reports a height and
 * minimum width that include those margins. After loading, the keys whose first code selects a
 * symbol page (Chinese, English, smileys, URL) are kept in slots that setStickyKeyOn toggles by
 * index. The template constructor runs neither the sticky-key scan nor the margin steps.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

import java.util.List;

public class SymbolKeyboard extends Keyboard {

    static final int KEYCODE_ENTER = 10;
    static final int KEYCODE_TAB = 9;
    static final int KEYCODE_BACKWARD = -1002;
    static final int KEYCODE_FORWARD = -1001;
    static final int KEYCODE_SYMBOL_RETURN = -270;
    static final int KEYCODE_EMOTION_QUIT = -1004;
    static final int KEYCODE_EMOTIONS = -1003;
    static final int KEYCODE_URL_SYMBOLS = -1009;
    static final int KEYCODE_ENG_SYMBOLS = -2002;
    static final int KEYCODE_CHN_SYMBOLS = -2003;

    //left and right Chinese quotation marks
    static final int KEYCODE_LEFT_CHN_QUOTATION = 0x201C;
    static final int KEYCODE_RIGHT_CHN_QUOTATION = 0x201D;

    static final int STICKY_INDEX_CHN_SYMBOL = 0;
    static final int STICKY_INDEX_ENG_SYMBOL = 1;
    static final int STICKY_INDEX_SMILEYS = 2;
    static final int STICKY_INDEX_URL = 3;

    /**
     * Slots are indexed by the STICKY_INDEX_ constants; a slot stays null when the layout has no
     * key with the matching code.
     */
    private Key[] mStickyKeys = new Key[] { null, null, null, null, null };

    private int mMarginLeft;
    private int mMarginTop;
    private int mMarginRight;
    private int mMarginBottom;
    private int mTotalWidth;
    private int mTotalHeight;

    public SymbolKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);

        // Runs after super() so the parsed key list exists; the margin shift below moves these
        // same Key objects, so the stored references stay valid.
        findStickyKeys();

        Resources res = context.getResources();
        mMarginLeft   = (int) res.getDimension(R.dimen.keyboard_left_margin);
        mMarginTop    = (int) res.getDimension(R.dimen.keyboard_top_margin);
        mMarginRight  = (int) res.getDimension(R.dimen.keyboard_right_margin);
        mMarginBottom = (int) res.getDimension(R.dimen.keyboard_bottom_margin);

        // Example: a layout 480 pixels wide with 8-pixel left and right margins reports a minimum
        // width of 496.
        mTotalWidth = super.getMinWidth() + mMarginLeft + mMarginRight;
        mTotalHeight = super.getHeight() + mMarginTop + mMarginBottom;

        adjustKeyPositionBasedOnMargins();
    }

    public SymbolKeyboard(Context context, int layoutTemplateResId,
            CharSequence characters, int columns, int horizontalPadding) {
        super(context, layoutTemplateResId, characters, columns, horizontalPadding);
    }

    /**
     * Keys are matched by their first code only; if two keys share a sticky code, the later one in
     * the list wins.
     */
    private void findStickyKeys() {
        List<Key> keys = getKeys();
        for (int i = 0; i < keys.size(); i++) {
            Key k = keys.get(i);
            switch (k.codes[0]) {
            case KEYCODE_CHN_SYMBOLS:
                mStickyKeys[STICKY_INDEX_CHN_SYMBOL] = k;
                break;
            case KEYCODE_ENG_SYMBOLS:
                mStickyKeys[STICKY_INDEX_ENG_SYMBOL] = k;
                break;
            case KEYCODE_EMOTIONS:
                mStickyKeys[STICKY_INDEX_SMILEYS] = k;
                break;
            case KEYCODE_URL_SYMBOLS:
                mStickyKeys[STICKY_INDEX_URL] = k;
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        // The base Keyboard calls this while parsing the layout, so every key built from XML is a
        // SymbolKey.
        return new SymbolKey(res, parent, x, y, parser);
    }

    /**
     * index must be 0 to 4 or the array access throws; a slot with no matching key is ignored.
     */
    public void setStickyKeyOn(int index, boolean value) {
        Key k = mStickyKeys[index];
        if (k != null) {
            k.on = value;
        }
    }

    @Override
    public int getHeight() {
        return mTotalHeight;
    }

    @Override
    public int getMinWidth() {
        return mTotalWidth;
    }


    /**
     * Only the left and top margins move keys; the right and bottom margins only enlarge the
     * reported size.
     */
    private void adjustKeyPositionBasedOnMargins()
    {
        int leftMargin = mMarginLeft;
        int topMargin  = mMarginTop;

        for (int i = 0 ; i < getKeys().size() ; i++) {
            Key key = getKeys().get(i);
            key.x += leftMargin;
            key.y += topMargin;
        }
    }

    static class SymbolKey extends Key {
        public SymbolKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        @Override
        public boolean isInside(int x, int y) {
            // For the cancel key the touch is tested 10 pixels higher, which shifts its hit area
            // down: for a key spanning y 100 to 150, a touch at 155 is tested as 145.
            return super.isInside(x, codes[0] == Keyboard.KEYCODE_CANCEL ? y - 10 : y);
        }
    };
}
