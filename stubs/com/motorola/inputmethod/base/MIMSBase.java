/*
 * Stand-in for the maker's input method framework base class, which can't be had. It keeps only
 * what MotoSmartHandWritingService calls or overrides: the input method's configuration (read from
 * the app's default SharedPreferences, the file the settings screen writes), the platform flags of
 * a plain phone, full screen in landscape, and the switch between this input method's two
 * handwriting layouts.
 */
package com.motorola.inputmethod.base;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;

public abstract class MIMSBase extends InputMethodService {

    /** The layout id that switchInputMethod turns into the other handwriting layout. */
    private static final String NEXT_LAYOUT = "nextlayout";
    private static final String FULL_SCREEN_MODE = "fullscreenhandwriting";
    private static final String STANDARD_MODE = "standardhandwriting";

    private String mInputMode = FULL_SCREEN_MODE;

    private SharedPreferences getImeCfg() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** An integer configuration value; 0 where unset. */
    public int getImeCfgInt(String name) {
        return getImeCfg().getInt(name, 0);
    }

    /** A boolean configuration value; false where unset. */
    public boolean getImeCfgBool(String name) {
        return getImeCfg().getBoolean(name, false);
    }

    public boolean supportHapticFeedback() {
        return true;
    }

    public boolean supportCandybar() {
        return false;
    }

    public boolean isOMSPlatform() {
        return false;
    }

    /**
     * The framework runs its input methods full screen in landscape, where the application's own
     * view is covered and its completions are shown by the input method.
     */
    @Override
    public boolean isFullscreenMode() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public InputMethodService getInputMethodService() {
        return this;
    }

    /** Asked by the framework whether the candidates view may show when input starts. */
    public abstract boolean canShowCandidateViewAtStartUp();

    /** Tells the input method which of its layouts the framework selected. */
    public abstract void setInputMode(String mode);

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        setCandidatesViewShown(canShowCandidateViewAtStartUp());
    }

    @Override
    public void switchInputMethod(String id) {
        if (NEXT_LAYOUT.equals(id)) {
            mInputMode = mInputMode.startsWith(FULL_SCREEN_MODE) ? STANDARD_MODE : FULL_SCREEN_MODE;
            setInputMode(mInputMode);
        } else {
            super.switchInputMethod(id);
        }
    }
}
