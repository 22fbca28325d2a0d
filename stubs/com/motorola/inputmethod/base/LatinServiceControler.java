/*
 * Stand-in for the maker's controller of its English main dictionary service: it starts the
 * stand-in dictionary (LatinMainDictionary) in this process and hands it out.
 */
package com.motorola.inputmethod.base;

import android.content.Context;

public class LatinServiceControler {

    private ILatinMainDecoderService mService;

    /** Starts the dictionary; the mode is the maker's and has no bearing on the stand-in. */
    public void start(Context context, int mode) {
        if (mService == null) {
            mService = new LatinMainDictionary();
        }
    }

    public void stop() {
        mService = null;
    }

    /** The dictionary, or null when it is not started. */
    public ILatinMainDecoderService getService() {
        return mService;
    }
}
