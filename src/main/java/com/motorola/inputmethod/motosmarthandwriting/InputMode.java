package com.motorola.inputmethod.motosmarthandwriting;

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
        // 0xf00 & 0x400 is 0x400, so only that symbol bit counts.
        return (mKeyboardStateId & 0xf00
                & 0x400) != 0;
    }

    public static boolean isBellItap() {
        // Compares the low byte, case and keyboard type together, with 0x21.
        return  (mKeyboardStateId & 0xff)
                == 33;
    }

    public static void setCandybar() {
        mIsCandybar = true;
    }

    public static boolean isCandybar() {
        return mIsCandybar;
    }

    /**
     * Toggle the symbol bit that belongs to the given key code
     * (-2003: 0x200, which also clears 0x800; -199: 0x800; -1: 0x400).
     * Other key codes leave the state unchanged.
     * @return the new keyboard id
     */
    public static int switchSymbolKeyboard(int keyboardType) {
        int newType;
        switch (keyboardType) {
            case -2003:
                newType = 0x200;
                // -2003 clears 0x800 before toggling 0x200. Example: 0xA20 becomes 0x220, then
                // 0x020.
                mKeyboardStateId &= ~(0x800);
                break;
            case -199:
                newType = 0x800;
                break;
            case -1:
                newType = 0x400;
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
            if ((keyboardType & 0xf0) != 0) {
                // A keyboard type replaces the whole state, dropping symbol, case and language
                // bits.
                mKeyboardStateId = keyboardType;
            } else { // check if it is symbol set or not
                if (isSymbolKeyboard(keyboardType)) {// it is a symbol set/type
                    // clean up the symbol type in the old id
                    mKeyboardStateId &= ~(0xf00);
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
        return ((keyboardType & 0xf00) != 0);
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
        if ((keyboardType > -1) && (keyboardType < 0xffff)) {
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
            currentKbId = mKeyboardStateId & 0xf00;
            if ((currentKbId & 0x800) != 0) {
                // Any state with 0x800 reports 0x900. Example: 0xC21 gives 0x900, and 0x421 gives
                // 0x400.
                currentKbId = 0x900;
            }
        } else {  // If it is not in the symbol set
            /* return the keyboard type bits as the current keyboard Id
             * For keyboard 0x20 the low bits are added, for keyboard 0x80
             * the language bits are added.
             */
            currentKbId = mKeyboardStateId & 0xf0;
            if (currentKbId == 0x20) {
                currentKbId |= mKeyboardStateId & 0xf;
            } else if (currentKbId == 0x80) {
                // Example: state 0x1080 gives 0x1080, and 0x023 gives 0x23.
                currentKbId |= mKeyboardStateId & 0xf000;
            }
        }
        return currentKbId;
    }

    /**
     * To get the keyboard type to return back
     * @return keyboard type ID
     */
    public static int getReturnKeyboard() {
        return (mKeyboardStateId & 0xf0);
    }

    /**
     * Tell whether the current input keyboard is the ITAP keyboard (0x21).
     *
     * @return true -- if it is the ITAP keyboard
     * @return false -- if it is not
     */
    public static boolean isItapMode() {
        // 33 is 0x21. A set symbol bit makes this false.
        return (getInputKeyboard() == 33);
    }

    /**
     * Get the key that associates with the highlight state
     * @return the needed key for the highlight state.
     */
    public static int getHighlightStateKey() {
        int keyId = -65535;
        int keyboardId = getInputKeyboard();
        // Ids are decimal: 32..35 are 0x20..0x23, and 41..44 are 0x29..0x2C. Any other id returns
        // -65535.
        switch (keyboardId) {
            case 32:
                keyId = -31;
                break;
            case 33:
            case 34:
                keyId = -32;
                break;
            case 35:
                keyId = -34;
                break;
            case 41:
            case 42:
            case 43:
            case 44:
                keyId = -35;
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
