/*
 * Models an Android soft keyboard whose keys are built as LatinKey objects while the framework
 * Keyboard parses an XML layout, recording the switch key and every lowercase letter key as they
 * are created. Once enableShiftLock has found the layout's shift key, shift is tracked here as
 * off, on or locked, and each change recases the recorded letter keys' labels; without that call
 * the shift methods fall back to Keyboard. Nested classes hold integer constants for keyboard
 * types, key codes and resource ids, and two static helpers look up a letter's neighbouring keys
 * and sort key codes into function keys and others.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import java.util.ArrayList;
import java.util.List;

public class LatinKeyboard extends Keyboard
{
	public class IMESPACE 
	{
    	public static final int NORMAL = 0;
        public static final int EMAIL = 1;
        public static final int URL = 2;
	}

	/**
	 * Keyboard type codes packed as bit fields: bits 4 to 7 pick the layout family (MASK_LAYOUT),
	 * the low nibble the bell sub-mode (MASK_BELL), bits 8 to 11 the symbol variant (MASK_SYMBOL)
	 * and bits 12 to 15 the phone variant (MASK_PHONE), so 0x0021 is FLAG_BELL | BELL_ITAP and
	 * 0x0021 & MASK_BELL gives 1.
	 */
	public class KEYBOARD 
	{
		public static final int LATIN_KEYBOARD_INVALID = -1;
        public static final int LATIN_KEYBOARD_SYM_URL = 5;

        public static final int LATIN_KEYBOARD_QWERTY = 0x0010;
        /**
         * Shares the Latin QWERTY value, so these two types cannot be told apart by value.
         */
        public static final int PINYIN_KEYBOARD_QWERTY = LATIN_KEYBOARD_QWERTY;
        public static final int LATIN_KEYBOARD_BELL_ITAP = 0x0021;
        public static final int LATIN_KEYBOARD_BELL_TAP = 0x0022;
        public static final int LATIN_KEYBOARD_BELL_NUMBER = 0x0023;
        public static final int PINYIN_KEYBOARD_BELL = 0x0020;

        /**
         * 0x0300 is FLAG_SYMBOL | FLAG_SYM_TYPE_CH, 0x0500 adds FLAG_SYM_SHIFT instead, 0x0700
         * sets both and 0x0900 is FLAG_SYMBOL | FLAG_EMOTION.
         */
        public static final int LATIN_KEYBOARD_SYM_EN = 0x0100;
        public static final int LATIN_KEYBOARD_SYM_CH = 0x0300;
        public static final int LATIN_KEYBOARD_SYM_EN_SHIFT = 0x0500;
        public static final int LATIN_KEYBOARD_SYM_CH_SHIFT = 0x0700;
        public static final int LATIN_KEYBOARD_SYM_EMOTION = 0x0900;

        /**
         * Both phone types carry FLAG_PHONE (0x80) in the layout nibble plus FLAG_PHONE_NUMBER
         * (0x1000) or FLAG_PHONE_SYMBOL (0x2000) in the phone nibble.
         */
        public static final int LATIN_KEYBOARD_PHONE = 0x1080;
        public static final int LATIN_KEYBOARD_PHONE_SYMBOL = 0x2080;

        /**
         * Each symbol page is FLAG_BELL plus a low nibble of 9 to 12 (BELL_SYM_PAGE_1 to 4), so
         * bit 3 is set and MASK_BELL_SYMBOL detects it: 0x2b & 0x8 is non-zero while 0x23 & 0x8 is
         * zero.
         */
        public static final int LATIN_KEYBOARD_BELL_SYMBOL_PAGE_1 = 0x29;
        public static final int LATIN_KEYBOARD_BELL_SYMBOL_PAGE_2 = 0x2a;
        public static final int LATIN_KEYBOARD_BELL_SYMBOL_PAGE_3 = 0x2b;
        public static final int LATIN_KEYBOARD_BELL_SYMBOL_PAGE_4 = 0x2c;

        /**
         * Covers all sixteen bits used by the fields above.
         */
        public static final int KEYBOARD_MAX = 0xFFFF;

        public static final int FLAG_QWERTY = 1 << 4;
        public static final int FLAG_BELL = 1 << 5;
        public static final int FLAG_SYMBOL = 1 << 8;
        public static final int FLAG_SYM_TYPE_CH = 1 << 9;
        public static final int FLAG_SYM_SHIFT = 1 << 10;
        public static final int FLAG_EMOTION = 1 << 11;
        public static final int FLAG_PHONE_NUMBER = 1 << 12;
        public static final int FLAG_PHONE_SYMBOL = 1 << 13;
        public static final int FLAG_PHONE = 1 << 7;
        public static final int FLAG_BELL_SYMBOL_PAGE_1 = 1;
        public static final int FLAG_BELL_SYMBOL_PAGE_2 = 2;
        public static final int FLAG_BELL_SYMBOL_PAGE_3 = 3;
        public static final int FLAG_BELL_SYMBOL_PAGE_4 = 4;
        public static final int FLAG_HANDWRITING = 1 << 6;

        public static final int MASK_LAYOUT = 0xF0;
        public static final int MASK_BELL_SYMBOL = 0x8;
        public static final int MASK_BELL = 0xF;
        public static final int MASK_SYMBOL = 0xF << 8;
        public static final int MASK_PHONE = 0xF << 12;

        public static final int BELL_ITAP = 1;
        public static final int BELL_TAP = 2;
        public static final int BELL_NUMBER = 3;
        public static final int BELL_SYM_PAGE_1 = 9;
        public static final int BELL_SYM_PAGE_2 = 10;
        public static final int BELL_SYM_PAGE_3 = 11;
        public static final int BELL_SYM_PAGE_4 = 12;	
	}
	
	/**
	 * Several codes are character literals and equal that character's code, e.g. ENTER is 10 and
	 * SPACE is 32; most of the others are negative.
	 */
	public class KEYCODE 
	{
        public static final int INVALID = -65535;
        public static final int STROKE_SEPARATOR = '\'';
        public static final int PAUSE = ',';

        /**
         * SHIFT and ALT share -1, so a switch can list only one of them and any test for ALT also
         * matches the shift key.
         */
        public static final int SHIFT = -1;

        public static final int ALT = -1;
        public static final int DELETE = -5;
        public static final int ENTER = '\n';
        public static final int SYMBOL = -2;
        public static final int SPACE = ' ';
        public static final int MIC = 1000;

        public static final int CN_SYMBOL = -2002;
        public static final int EN_SYMBOL = -2003;

        public static final int COMMA = -2012;
        
        public static final int LOCK = -2001;
        public static final int SYM_EMOTION = -2005;

        public static final int TAP = -33;
        public static final int ITAP = -32;
        public static final int NUMBER = -34;
        public static final int BELL_SYMBOL = -35;
        public static final int BELL_SYMBOL_PAGE_UP = -36;
        public static final int BELL_SYMBOL_PAGE_DOWN = -37;
        public static final int BELL_EMOTION = -38;

        public static final int CN_BELL_LONG_PRESS = -111;
        public static final int SHIFT_LONG_PRESS = -112;
        public static final int SWITCH_LONG_PRESS = -113;
        public static final int LANG_SWITCH_LONG_PRESS = -114;

        public static final int EMOTION = -199;
        /**
         * EN and LANG_SWITCH are both -290, so isFunctionKey's LANG_SWITCH case covers EN too.
         */
        public static final int EN = -290;
        public static final int LANG_SWITCH = -290;
        public static final int VOICE = -291;
        public static final int URL = -2004;

        public static final int WAIT = ';';

        public static final int PUNC_TOGGLE = -2009;

        public static final int RETURN = -280;

        public static final int CN_BELL = -31;

        public static final int CENTER = -100;
        public static final int SWITCH = -102;
    }

    public class RESID 
    {
        public static final int INVALID_RES_ID = -1;
    }
	
	// Each row starts with a lowercase letter followed by its neighbouring keys on the layout
	static final private int[][] NeighborArray =
    {
        {97,113,119,115,122},
        {98,118,104,110},
        {99,120,102,118},
        {100,115,102},
        {101,119,114},
        {102,100,103},
        {103,102,104},
        {104,103,106},
        {105,117,111},
        {106,104,107},
        {107,106,108},
        {108,107},
        {109,110},
        {110,98,109},
        {111,105,112},
        {112,111},
        {113,119,97},
        {114,101,116,100,102},
        {115,97,100},
        {116,114,121},
        {117,121,105},
        {118,99,98},
        {119,113,101},
        {120,122,99},
        {121,116,117},
        {122,115,120}
    };

    /**
     * Icon that setShifted(true) and setShiftLocked put on the shift key.
     */
    private Drawable mShiftLockIcon;
    /**
     * Shift key's icon as captured by enableShiftLock, restored by setShifted(false).
     */
    private Drawable mOldShiftIcon;
    /**
     * Set only by enableShiftLock; while null, shift state is left to the framework Keyboard.
     */
    private Key mShiftKey;
    /**
     * Last key with code SWITCH created from the layout, or null if there is none.
     */
    private Key mSwitchKey;
    
    /**
     * Letter keys whose labels setTextKeysShifted recases, in layout order.
     */
    private List<Key> mTextKeys;

    /**
     * Values of mShiftState; isShifted treats ON and LOCKED alike.
     */
    private static final int SHIFT_OFF = 0;
    private static final int SHIFT_ON = 1;
    private static final int SHIFT_LOCKED = 2;

    private int mShiftState = SHIFT_OFF;
    /**
     * Layout resource id given to the XML-loading constructors; stays 0 for keyboards built from a
     * character list.
     */
    private int mXmlResId = 0;

    public int getXmlResId() {
		return mXmlResId;
	}


	/**
	 * Copies the letter's row into neighbor, then puts the key code as given in entry 0 so an
	 * uppercase press stays uppercase: 'E' gives index 4 and fills 'E', 'w', 'r'. neighbor needs
	 * at least five slots for the rows of 'a' and 'r'; slots past the row length keep earlier
	 * values, and non-letters leave the array untouched.
	 */
	static public void getNeighborKey(int keycode, int[] neighbor)
    {
        if(Character.isLetter(keycode))
        {
            // Letters outside a to z, such as accented ones, give an index outside 0 to 25 and are
            // dropped by the range check.
            int index = Character.toLowerCase(keycode) - 'a';
            if(index >= 0 && index < NeighborArray.length)
            {
                int codes[] = NeighborArray[index];
                for(int i = 0; i < codes.length; i++)
                    neighbor[i] = codes[i];

                // keep the original case of the pressed key
                neighbor[0] = keycode;
            }
        }
    }

    /**
     * Returns true only for the listed codes; everything else, including SHIFT (-1), SPACE and
     * letters, is not a function key.
     */
    static public boolean isFunctionKey(int keycode)
    {
        boolean isFunc = true;

        switch(keycode)
        {
        case KEYCODE.DELETE:
        case KEYCODE.SYMBOL:
        case KEYCODE.LANG_SWITCH:
        case KEYCODE.VOICE:
        case KEYCODE.CN_BELL:
        case KEYCODE.TAP:
        case KEYCODE.ITAP:
        case KEYCODE.NUMBER:
        case KEYCODE.BELL_SYMBOL:
        case KEYCODE.BELL_SYMBOL_PAGE_UP:
        case KEYCODE.BELL_SYMBOL_PAGE_DOWN:
        case KEYCODE.CN_SYMBOL:
        case KEYCODE.EN_SYMBOL:
        case KEYCODE.SYM_EMOTION:
        case KEYCODE.URL:
        case KEYCODE.EMOTION:
        case KEYCODE.SWITCH:
        case KEYCODE.RETURN:
        case KEYCODE.ENTER:
            isFunc = true;
            break;

        case KEYCODE.COMMA:
            // COMMA's answer depends on InputMode's current keyboard, so the same code can be
            // classed differently as the keyboard changes.
            if(InputMode.getInputKeyboard() == KEYBOARD.LATIN_KEYBOARD_QWERTY)
            {
                isFunc = true;
            }
            else
            {
                isFunc = false;
            }
            break;

        default:
            isFunc = false;
            break;
        }

        return isFunc;
    }
	
	/**
	 * Key built by createKeyFromXml for every layout key, adding an optional shift-lock release
	 * behaviour and moved hit areas for some keys.
	 */
	static class LatinKey extends Key
	{
	    private boolean mShiftLockEnabled;
	    public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
	    	super(res, parent, x, y, parser);
	    	// Clearing popupResId for an empty popupCharacters string keeps the key from being
	    	// treated as having a popup keyboard on long press.
	    	if(popupCharacters != null && popupCharacters.length() == 0)
	    		popupResId = 0;
	    }
	    
	    void enableShiftLock()
	    {
	        mShiftLockEnabled = true;
	    }
	    
	    @Override
	    public void onReleased(boolean inside)
	    {
	        // The framework's Key.onReleased flips pressed and, for sticky keys released inside,
	        // also on; with shift lock enabled only pressed flips, leaving on to setShifted and
	        // setShiftLocked.
	        if (!mShiftLockEnabled)
	        {
	            super.onReleased(inside);
	        }
	        else
	            pressed = !pressed;
	    }

	    
	    
	    @Override
	    public boolean isInside(int x, int y)
	    {
	        // Bottom-row keys, code -1 (SHIFT and ALT) and DELETE have their hit area lowered by a
	        // tenth of the key height, e.g. 6 pixels for a 60-pixel key, so touches just below the
	        // key still hit it.
	        if( (edgeFlags & EDGE_BOTTOM) != 0 || codes[0] == KEYCODE.ALT
	                || codes[0] == KEYCODE.DELETE )
	        {
	            y -= height/10;
	        }

	        // Code -1 moves the hit area left by a sixth of the width and DELETE moves it right,
	        // e.g. 15 pixels for a 90-pixel key.
	        if(codes[0] == KEYCODE.ALT)
	        {
	            x += width/6;
	        }

	        if(codes[0] == KEYCODE.DELETE)
	        {
	            x -= width/6;
	        }
	        return super.isInside(x, y);
	    }
	}

	public LatinKeyboard(Context context, int xmlLayoutResId)
	{
	    this(context, xmlLayoutResId, 0);
	    mXmlResId = xmlLayoutResId;
	}

	public LatinKeyboard(Context context, int layoutTemplateResId, int mode)
	{
	    super(context, layoutTemplateResId, mode);
	    mXmlResId = layoutTemplateResId;
	}

	/**
	 * The framework builds these character keys directly rather than through createKeyFromXml, so
	 * they are plain Key objects and are not collected in mTextKeys.
	 */
	public LatinKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding)
	{
	    super(context, layoutTemplateResId, characters, columns, horizontalPadding);
	}
	
	
    /**
     * Called by Keyboard for each key element while the layout is parsed inside the super
     * constructor. Keys coded with uppercase letters or other characters are not added to
     * mTextKeys and so are not recased by shift.
     */
    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser){

        Key key = new LatinKey(res, parent, x, y, parser);
        switch (key.codes[0])
        {

	    	case KEYCODE.SWITCH:
	    		mSwitchKey = key;
	    		break;
	        case KEYCODE.WAIT:
	            if(key.label != null && key.label.length() > 1)
	            	;
	            break;

	        case KEYCODE.PAUSE:
	            if(key.label != null && key.label.length() > 1)
	            	;
	            break;
        }

        // Created here rather than by a field initializer because this runs during the super
        // constructor, before initializers; an initializer would then replace the collected list.
        if(mTextKeys == null)
        {
            mTextKeys = new ArrayList<Key>();
        }

        if(key.codes[0] >= 'a' && key.codes[0] <= 'z')
        {
            mTextKeys.add(key);
        }
        return key;
    }

    /**
     * Recases each recorded letter key's label with the default locale; key codes are left as they
     * are, and every recorded key needs a non-null label.
     */
    private void setTextKeysShifted(boolean isShift)
    {
        if(isShift)
        {
            for(int i = 0; i < mTextKeys.size(); i++)
            {
                mTextKeys.get(i).label = mTextKeys.get(i).label.toString().toUpperCase();
            }
        }
        else
        {
            for(int i = 0; i < mTextKeys.size(); i++)
            {
                mTextKeys.get(i).label = mTextKeys.get(i).label.toString().toLowerCase();
            }
        }
    }
    
    /**
     * Gives the switch key two drawables as icon and preview icon; does nothing without a switch
     * key or Resources.
     */
    void setCandybarIcon(Resources r){
    	if(mSwitchKey != null && r != null){
    		mSwitchKey.icon = r.getDrawable(R.drawable.ime_close_normal);
    		mSwitchKey.iconPreview = r.getDrawable(R.drawable.ime_close_pressed);
    	}
    }
    
    /**
     * Must run before the shift methods use this class's own state: finds the key the framework
     * recorded as shift (index negative when none), saves its current icon for setShifted(false)
     * and switches its release to the lock behaviour; a second call would save whatever icon the
     * key has then.
     */
    void enableShiftLock()
    {
        int index = getShiftKeyIndex();
        if(index >= 0)
        {
            mShiftKey = getKeys().get(index);
            mOldShiftIcon = mShiftKey.icon;
            if (mShiftKey instanceof LatinKey)
                ((LatinKey)mShiftKey).enableShiftLock();
        }
    }
    
    public void updatePauseWaitStrings(Resources r) {}
    public void setSymbolLocked(boolean lock) { }
    /**
     * Returns true whatever setSymbolLocked was given.
     */
    public boolean isSymbolLocked() { return true; }
    
    /**
     * Locking sets on and SHIFT_LOCKED; unlocking clears on but leaves SHIFT_ON, so the keyboard
     * stays shifted until setShifted(false). Labels are not recased here, and nothing happens
     * before enableShiftLock.
     */
    void setShiftLocked(boolean shiftLocked)
    {
        if (mShiftKey != null)
        {
            if (shiftLocked)
            {
                mShiftKey.on = true;
                mShiftKey.icon = mShiftLockIcon;
                mShiftState = SHIFT_LOCKED;
            }
            else
            {
                mShiftKey.on = false;
                mShiftKey.icon = mShiftLockIcon;
                mShiftState = SHIFT_ON;
            }
        }
    }

    boolean isShiftLocked()
    {
        return mShiftState == SHIFT_LOCKED;
    }
    
    /**
     * From ON or LOCKED, turning shift off returns true; turning it on returns true only from OFF,
     * and from ON or LOCKED returns false and keeps any lock. on is not set when shift turns on,
     * and labels are recased on every call even when the state does not change.
     */
    @Override
    public boolean setShifted(boolean shiftState) {
        boolean shiftChanged = false;
        if (mShiftKey != null) {
            if (shiftState == false) {
                shiftChanged = mShiftState != SHIFT_OFF;
                mShiftState = SHIFT_OFF;
                mShiftKey.on = false;
                mShiftKey.icon = mOldShiftIcon;
            } else {
                if (mShiftState == SHIFT_OFF) {
                    // Always true here, since this branch is entered only from SHIFT_OFF.
                    shiftChanged = mShiftState == SHIFT_OFF;
                    mShiftState = SHIFT_ON;
                    mShiftKey.icon = mShiftLockIcon;
                }
            }
            setTextKeysShifted(shiftState);
        } else {
            // Before enableShiftLock finds a shift key, the framework's own shift handling
            // decides.
            shiftChanged = super.setShifted(shiftState);
        }
        return shiftChanged;
    }

    @Override
    public boolean isShifted()
    {
        
        // ON and LOCKED both count as shifted.
        if (mShiftKey != null)
        {
            return mShiftState != SHIFT_OFF;
        }
        else
        {
            return super.isShifted();
        }
    }

    
}
