package com.motorola.inputmethod.motosmarthandwriting;

import com.motorola.inputmethod.motosmarthandwriting.LatinKeyboard.KEYBOARD;
import com.motorola.inputmethod.motosmarthandwriting.LatinKeyboard.KEYCODE;

/**
 * Keeps the current keyboard state id, the switch flag, the candybar flag and
 * the name of the activated Chinese input.
 *
 * Keyboard state id bits:
 *         0x000f - case / sub type of keyboard 0x20
 *         0x00f0 - keyboard type
 *         0x0f00 - symbol type
 *         0xf000 - language of keyboard 0x80
 */
public class InputMode {

    /**
     * All state is static and shared by every caller in the process.
     */
    private static int mKeyboardStateId;
    private static String mChineseInputName;
    private static boolean mSwitchLater = false;
    private static boolean mIsCandybar = false;

    /**
     * Set the switch-later flag.
     */
    public static void enableSwitchFlag() {
        mSwitchLater = true;
    }

    /**
     * Clear the switch-later flag.
     */
    public static void disableSwitchFlag() {
        mSwitchLater = false;
    }

    /**
     * @return - true: - the switch-later flag is set
     *           false: - it is not set
     */
    public static boolean isSwitchLater() {
        return mSwitchLater;
    }

    public static boolean isSymbolShifted() {
        // Of the symbol bits, only the shift bit counts.
        return (mKeyboardStateId & KEYBOARD.MASK_SYMBOL
                & KEYBOARD.FLAG_SYM_SHIFT) != 0;
    }

    public static boolean isBellItap() {
        // Compares the low byte, case and keyboard type together, with 0x21.
        return  (mKeyboardStateId & 0xff)
                == KEYBOARD.LATIN_KEYBOARD_BELL_ITAP;
    }

    public static void setCandybar() {
        mIsCandybar = true;
    }

    public static boolean isCandybar() {
        return mIsCandybar;
    }

    /**
     * Toggle the symbol bit that belongs to the given key code (EN_SYMBOL: FLAG_SYM_TYPE_CH,
     * which also clears FLAG_EMOTION; EMOTION: FLAG_EMOTION; SHIFT: FLAG_SYM_SHIFT).
     * Other key codes leave the state unchanged.
     * @return the new keyboard id
     */
    public static int switchSymbolKeyboard(int keyboardType) {
        int newType;
        switch (keyboardType) {
            case KEYCODE.EN_SYMBOL:
                newType = KEYBOARD.FLAG_SYM_TYPE_CH;
                // The emotion bit is cleared before the type bit is toggled. Example: 0xA20
                // becomes 0x220, then 0x020.
                mKeyboardStateId &= ~(KEYBOARD.FLAG_EMOTION);
                break;
            case KEYCODE.EMOTION:
                newType = KEYBOARD.FLAG_EMOTION;
                break;
            case KEYCODE.SHIFT:
                newType = KEYBOARD.FLAG_SYM_SHIFT;
                break;
            default:
                // newType 0 makes the test below false and the OR a no-op, so the state is
                // unchanged.
                newType = 0;
        }
        if ((mKeyboardStateId & newType) != 0) { // the bit is set already
            mKeyboardStateId &= ~(newType); //toggle it back
        } else {
            mKeyboardStateId |= newType; //set it to 1
        }
        return InputMode.getInputKeyboard();
    }

    /**
     * Set input keyboard to the given keyboard type.
     * In order to set the keyboard successfully, the keyboardType should be:
     * + Within range 0 ~ 0xfffe.
     * + The keyboard type or the symbol type is set.
     *
     * @param keyboardType - What keyboard type to be set.
     * @return true: - in case of set successfully.
     *         false: - in case of setting the keyboard failed
     */
    public static boolean setInputKeyboard(int keyboardType) {
        boolean result = false;

        //Check that the parameter is valid - within range 0 ~ 0xfffe
        if (isValidKeyboard(keyboardType)) {
            //If it is the keyboard type, delete the other state bits
            if ((keyboardType & KEYBOARD.MASK_LAYOUT) != 0) {
                // A keyboard type replaces the whole state, dropping symbol, case and language
                // bits.
                mKeyboardStateId = keyboardType;
            } else { // check if it is symbol set or not
                if (isSymbolKeyboard(keyboardType)) {// it is a symbol set/type
                    // clean up the symbol type in the old id
                    mKeyboardStateId &= ~(KEYBOARD.MASK_SYMBOL);
                    // The other bits of the argument are ORed in as well. Example: state 0x021
                    // with 0x400 becomes 0x421.
                    mKeyboardStateId |= keyboardType;
                } else {
                    return result; // neither keyboard type nor symbol set
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Function to check if it is a symbol set or not
     * Symbol keyboard has a bit set in the mask 0xf00
     * If no bit is set there, it is not a symbol set
     *
     * @param keyboardType - Type of keyboard to check with
     * @return true - it is a symbol keyboard
     *         false - not a symbol keyboard
     */
    public static boolean isSymbolKeyboard(int keyboardType) {
        return ((keyboardType & KEYBOARD.MASK_SYMBOL) != 0);
    }

    /**
     * Check if a given number is a valid keyboard type or not
     * valid if within the range 0 ~ 0xfffe
     *
     * @param keyboardType - number to be checked
     * @return true: -- if it is within the range
     *         false: -- if it is not valid
     */
    public static boolean isValidKeyboard(int keyboardType) {
        // 0xffff and negative values are rejected. 0 passes this check but fails both branches
        // below.
        if ((keyboardType > -1) && (keyboardType < KEYBOARD.KEYBOARD_MAX)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return current input keyboard
     *
     * @return - Current keyboard ID
     */
    public static int getInputKeyboard() {
        int currentKbId = 0;
        // If it is keyboard type symbol
        if (isSymbolKeyboard(mKeyboardStateId)) {
            // Return the symbol bits of the state
            currentKbId = mKeyboardStateId & KEYBOARD.MASK_SYMBOL;
            if ((currentKbId & KEYBOARD.FLAG_EMOTION) != 0) {
                // Any state with the emotion bit reports the emotion keyboard. Example: 0xC21
                // gives 0x900, and 0x421 gives 0x400.
                currentKbId = KEYBOARD.LATIN_KEYBOARD_SYM_EMOTION;
            }
        } else {  // If it is not in the symbol set
            /* return the keyboard type bits as the current keyboard Id
             * For keyboard 0x20 the low bits are added, for keyboard 0x80
             * the language bits are added.
             */
            currentKbId = mKeyboardStateId & KEYBOARD.MASK_LAYOUT;
            if (currentKbId == KEYBOARD.FLAG_BELL) {
                currentKbId |= mKeyboardStateId & KEYBOARD.MASK_BELL;
            } else if (currentKbId == KEYBOARD.FLAG_PHONE) {
                // Example: state 0x1080 gives 0x1080, and 0x023 gives 0x23.
                currentKbId |= mKeyboardStateId & KEYBOARD.MASK_PHONE;
            }
        }
        return currentKbId;
    }

    /**
     * To get the keyboard type to return back
     * @return keyboard type ID
     */
    public static int getReturnKeyboard() {
        return (mKeyboardStateId & KEYBOARD.MASK_LAYOUT);
    }

    /**
     * Tell whether the current input keyboard is the ITAP keyboard (0x21).
     *
     * @return true -- if it is the ITAP keyboard
     * @return false -- if it is not
     */
    public static boolean isItapMode() {
        // A set symbol bit makes this false.
        return (getInputKeyboard() == KEYBOARD.LATIN_KEYBOARD_BELL_ITAP);
    }

    /**
     * Get the key that associates with the highlight state
     * @return the needed key for the highlight state.
     */
    public static int getHighlightStateKey() {
        int keyId = KEYCODE.INVALID;
        int keyboardId = getInputKeyboard();
        // Any other keyboard returns KEYCODE.INVALID.
        switch (keyboardId) {
            case KEYBOARD.PINYIN_KEYBOARD_BELL:
                keyId = KEYCODE.CN_BELL;
                break;
            case KEYBOARD.LATIN_KEYBOARD_BELL_ITAP:
            case KEYBOARD.LATIN_KEYBOARD_BELL_TAP:
                keyId = KEYCODE.ITAP;
                break;
            case KEYBOARD.LATIN_KEYBOARD_BELL_NUMBER:
                keyId = KEYCODE.NUMBER;
                break;
            case KEYBOARD.LATIN_KEYBOARD_BELL_SYMBOL_PAGE_1:
            case KEYBOARD.LATIN_KEYBOARD_BELL_SYMBOL_PAGE_2:
            case KEYBOARD.LATIN_KEYBOARD_BELL_SYMBOL_PAGE_3:
            case KEYBOARD.LATIN_KEYBOARD_BELL_SYMBOL_PAGE_4:
                keyId = KEYCODE.BELL_SYMBOL;
                break;
            default:
                break;
        }
        return keyId;
    }

    public static String getActivatedChineseInputName() {
        return mChineseInputName;
    }

    public static void setActivatedChineseInputName(String name) {
        mChineseInputName = name;
    }
}
