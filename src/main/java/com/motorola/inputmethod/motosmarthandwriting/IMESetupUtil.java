/*
 * Reads the handwriting and keypad settings from a SharedPreferences store, falling back to
 * defaults kept as resources, and turns some of them into ready-to-use values: a bit mask, a speed
 * factor, an ARGB color and a pixel size. Both sources are static fields set by setResources and
 * setPreference, so those calls must come first. Without resources every getter logs an error and
 * returns a hard-coded default. With resources but no preferences, the getters return the resource
 * defaults. The boolean and integer getters share getBooleanByResId and getIntegerByResId, which
 * look up a preference whose key is a string resource and whose default is a bool or integer
 * resource.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.util.BitSet;

public class IMESetupUtil {
    /**
     * Access value of tags in strings.xml or bools.xml
     */
    private static Resources mResources;

    /**
     * Set the value of getResource() to mResources to use
     * @param res
     */
    public static void setResources(Resources res) {
        // Shared by every static getter; while it is null each getter returns a hard-coded default
        // instead of reading resources.
        mResources = res;
    }

    /**
     * Shared preferences holding the handwriting settings
     */
    private static SharedPreferences mPerfIMSetup;

    /**
     * Set the shared preferences to mPerfIMSetup to use
     * @param pref
     */
    public static void setPreference(SharedPreferences pref) {
        // While this is null, getters return the resource defaults instead of stored values; it is
        // only consulted when resources are also set.
        mPerfIMSetup = pref;
    }

    /**
     * Field default value definitions
     */
    public static int INT_DEFAULT = 0;

    /**
     * Returned by getBooleanByResId when no resources are set; INT_DEFAULT plays the same role for
     * integers.
     */
    public static boolean BOOLEAN_DEFAULT = false;

    /**
     * Common log TAG for the whole module
     */
    public static String TAG = "IMESetupUtil";

    /**
     * Message about getResources().
     */
    private static String RESOURCES_NOT_EXIST = "The value of getResources()"
            + " not exist, use default value instead.";

    /**
     * Message about getContentResolver().
     */
    private static String RESOLVER_NOT_EXIST = "The value of getContentResolver()"
            + " not exist, use default value instead.";

    /**
     * Brush color default value
     */
    private static int COLOR_DEFAULT = 0xff0000ff;

    /**
     * Brush size default value
     */
    private static int BRUSH_DEFAULT = 8;

    /**
     * Handwriting speed default value
     */
    private static float SPEED_DEFAULT = 0.5f;

    /**
     * Check setup user dictionary (main dictionary)
     * @return the stored user dictionary setting
     */
    public static boolean hasUserdir() {
        return getBooleanByResId(R.string.pref_userdir, R.bool.pref_userdir);
    }

    /**
     * Get Fuzzy settings
     * @return short number(16bits): 1 stand for true, 0 for false, follow
     * priorities.
     */
    public static short getprefFuzzy() {
        // The order of these calls fixes the bit positions in the result, from Zh at bit 0 up to
        // ang at bit 10.
        BitSet bSet = new BitSet(11);
        bSet.set(0, getBooleanByResId(R.string.pref_fuzzy_Zh, R.bool.pref_fuzzy_Zh));
        bSet.set(1, getBooleanByResId(R.string.pref_fuzzy_Sh, R.bool.pref_fuzzy_Sh));
        bSet.set(2, getBooleanByResId(R.string.pref_fuzzy_Ch, R.bool.pref_fuzzy_Ch));
        bSet.set(3, getBooleanByResId(R.string.pref_fuzzy_G, R.bool.pref_fuzzy_G));
        bSet.set(4, getBooleanByResId(R.string.pref_fuzzy_H, R.bool.pref_fuzzy_H));
        bSet.set(5, getBooleanByResId(R.string.pref_fuzzy_L, R.bool.pref_fuzzy_L));
        bSet.set(6, getBooleanByResId(R.string.pref_fuzzy_eng, R.bool.pref_fuzzy_eng));
        bSet.set(7, getBooleanByResId(R.string.pref_fuzzy_ing, R.bool.pref_fuzzy_ing));
        bSet.set(8, getBooleanByResId(R.string.pref_fuzzy_iang, R.bool.pref_fuzzy_iang));
        bSet.set(9, getBooleanByResId(R.string.pref_fuzzy_uang, R.bool.pref_fuzzy_uang));
        bSet.set(10, getBooleanByResId(R.string.pref_fuzzy_ang, R.bool.pref_fuzzy_ang));

        // Eleven bits give a value from 0 to 2047, which fits in a short; for example, only Zh and
        // G enabled gives 1 + 8 = 9.
        return getShortFromBitSet(bSet);
    }

    /**
     * @param set
     *            input BitSet
     * @return a short
     */
    private static short getShortFromBitSet(BitSet set) {
        short sValue = 0;
        // length() is one past the highest set bit, so it is 0 when no option is enabled and 0 is
        // returned.
        if (set == null || set.length() <= 0)
            return sValue;

        for (int i = 0; i < set.length(); i++) {
            if (set.get(i)) {
                // Each set bit i is added once as 2 to the power i, which gives the same result as
                // OR-ing in 1 << i.
                sValue += (short)Math.pow(2, i);
            }
        }
        return sValue;
    }

    /**
     * "Watermark" setting
     */
    public static boolean getprefhwwatermark() {
        return getBooleanByResId(R.string.pref_hw_watermark, R.bool.pref_hw_watermark);
    }

    /**
     * "Speed" setting
     */
    public static float getprefhwSpeed() {
        float retValue;
        // Without resources the step, range and rate can't be read, so the fixed 0.5 is returned.
        if (mResources == null) {
            Log.e(TAG, RESOURCES_NOT_EXIST);
            retValue = SPEED_DEFAULT;
        } else {
            // The stored slider position, or the integer resource when nothing is stored.
            int intValue = getIntegerByResId(R.string.pref_hw_speed, R.integer.pref_hw_speed);

            int step = mResources.getInteger(R.integer.pref_hw_speed_step);
            int min = mResources.getInteger(R.integer.pref_hw_speed_min);
            int max = mResources.getInteger(R.integer.pref_hw_speed_max);
            int rate = mResources.getInteger(R.integer.pref_hw_speed_rate);

            // Inverts the position and maps it linearly from 0..step onto min..max, then divides
            // by rate, so a stored 0 gives max/rate and a stored step gives min/rate; for example,
            // with step 10, min 0, max 100, rate 100 and a stored 4 this gives 6, then 10 per
            // step, then 60, and finally 0.6.
            intValue = step - intValue;
            retValue = max - min;
            retValue /= step;
            retValue = min + intValue * retValue;
            retValue /= rate;
        }
        return retValue;
    }

    /**
     * "Color" setting
     */
    public static int getprefhwColor() {
        int color;
        if (mResources == null) {
            Log.e(TAG, RESOURCES_NOT_EXIST);
            color = COLOR_DEFAULT;
        } else {
            int idx = getIntegerByResId(R.string.pref_hw_color, R.integer.pref_hw_color);
            // The stored index picks one of seven color resources; 0 and any index outside 0 to 6
            // both give hwblue.
            switch (idx) {
                case 0:
                    color = mResources.getColor(R.color.hwblue);
                    break;
                case 1:
                    color = mResources.getColor(R.color.hwyellow);
                    break;
                case 2:
                    color = mResources.getColor(R.color.hwchoc);
                    break;
                case 3:
                    color = mResources.getColor(R.color.hwblack);
                    break;
                case 4:
                    color = mResources.getColor(R.color.hwred);
                    break;
                case 5:
                    color = mResources.getColor(R.color.hwgreen);
                    break;
                case 6:
                    color = mResources.getColor(R.color.hwgray);
                    break;
                default:
                    color = mResources.getColor(R.color.hwblue);
                    break;
            }
        }
        return color;
    }

    /**
     * "Brush" setting
     */
    public static int getprefhwbrush() {
        int brush;
        if (mResources == null) {
            Log.e(TAG, RESOURCES_NOT_EXIST);
            brush = BRUSH_DEFAULT;
        } else {
            int idx = getIntegerByResId(R.string.pref_hw_brush, R.integer.pref_hw_brush);
            // The switch has no default branch, so an index outside 0 to 3 keeps this value of 8
            // instead of reading a dimension.
            brush = BRUSH_DEFAULT;
            switch (idx) {
                case 0:
                    // getDimensionPixelSize converts the dimension to whole pixels for the current
                    // display density.
                    brush = mResources.getDimensionPixelSize(R.dimen.hwbrush_smallest);
                    break;
                case 1:
                    brush = mResources.getDimensionPixelSize(R.dimen.hwbrush_smaller);
                    break;
                case 2:
                    brush = mResources.getDimensionPixelSize(R.dimen.hwbrush_larger);
                    break;
                case 3:
                    brush = mResources.getDimensionPixelSize(R.dimen.hwbrush_largest);
                    break;
            }
        }
        return brush;
    }

    /**
     * Mixed mode setting for the QWERTY keypad
     */
    public static boolean isMixedmode() {
        return getBooleanByResId(R.string.pref_kp_mixedmode, R.bool.pref_kp_mixedmode);
    }

    /**
     * @param id
     *            : string resources id
     * @param defaultId
     *            : default value id
     * @return boolean for this tag
     */
    private static boolean getBooleanByResId(int id, int defaultId) {
        boolean defaultBoolean;
        // Without resources neither the key nor the default can be resolved, so preferences are
        // not consulted even if they are set.
        if (mResources == null) {
            Log.e(TAG, RESOURCES_NOT_EXIST);
            defaultBoolean = BOOLEAN_DEFAULT;
        } else {
            // The bool resource is the result both when preferences are missing and when the store
            // has no entry for the key.
            defaultBoolean = mResources.getBoolean(defaultId);
            if (mPerfIMSetup == null) {
                Log.e(TAG, RESOLVER_NOT_EXIST);
            } else {
                boolean returnBoolean = defaultBoolean;
                // If the key's string resource can't be found, the exception is logged and the
                // resource default is kept.
                try {
                    returnBoolean = mPerfIMSetup.getBoolean(
                            mResources.getString(id), defaultBoolean);
                } catch (Resources.NotFoundException e) {
                    Log.e(TAG, e.getMessage());
                }

                defaultBoolean = returnBoolean;
            }
        }
        return defaultBoolean;
    }

    /**
     * @param id
     *            : string resources id
     * @param defaultId
     *            : default value id
     * @return int for this tag
     */
    private static int getIntegerByResId(int id, int defaultId) {
        // Mirrors getBooleanByResId for ints: INT_DEFAULT of 0 without resources, the integer
        // resource when preferences are missing or lack the key, otherwise the stored int.
        int defaultInt;
        if (mResources == null) {
            Log.e(TAG, RESOURCES_NOT_EXIST);
            defaultInt = INT_DEFAULT;
        } else {
            defaultInt = mResources.getInteger(defaultId);
            if (mPerfIMSetup == null) {
                Log.e(TAG, RESOLVER_NOT_EXIST);
            } else {
                int returnInt = defaultInt;
                try {
                    returnInt = mPerfIMSetup.getInt(
                            mResources.getString(id), defaultInt);
                } catch (Resources.NotFoundException e) {
                    Log.e(TAG, e.getMessage());
                }

                defaultInt = returnInt;
            }
        }
        return defaultInt;
    }

}
