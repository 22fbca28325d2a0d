/*
 * Caches keyboards and inflated views in one process-wide instance, with separate portrait and
 * landscape stores keyed by XML resource id. Lookups pick the store from the context's
 * orientation, return a cached entry when one matches, and otherwise build, store and return a new
 * one. resetCachedSkb empties every store so later lookups rebuild.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SkbPool {

    /**
     * Created lazily by getInstance on its first call.
     */
    private static SkbPool mInstance = null;

    private Vector<LatinKeyboard> mSoftKeyboards = null;
    private Map<Integer, View> mViews = null;

    private Vector<LatinKeyboard> mSoftKeyboardsLand = null;
    private Map<Integer, View> mViewsLand = null;

    private SkbPool() {
        mSoftKeyboards = new Vector<LatinKeyboard>();
        mViews = new HashMap<Integer, View>();
        mSoftKeyboardsLand = new Vector<LatinKeyboard>();
        mViewsLand = new HashMap<Integer, View>();
    }

    public static SkbPool getInstance() {
        if (mInstance == null) {
            mInstance = new SkbPool();
        }
        return mInstance;
    }

    public void resetCachedSkb() {
        mSoftKeyboards.clear();
        mSoftKeyboardsLand.clear();
        mViews.clear();
        mViewsLand.clear();
    }

    /**
     * Linear search of the orientation's list by resource id. With a null context the landscape
     * list is searched, and on a miss null is returned without building anything.
     */
    public synchronized LatinKeyboard getSoftKeyboard(Context context,
            int skbXmlId) {
        Vector<LatinKeyboard> keyboards = null;
        if (isPortrait(context)) {
            keyboards = mSoftKeyboards;
        } else {
            keyboards = mSoftKeyboardsLand;
        }
        LatinKeyboard keyboard = null;
        for (int i = 0; i < keyboards.size(); i++) {
            keyboard = keyboards.elementAt(i);
            if (keyboard.getXmlResId() == skbXmlId) {
                return keyboard;
            }
        }

        if (context != null) {
            keyboard = new LatinKeyboard(context, skbXmlId);
            if (keyboard != null) {
                keyboards.add(keyboard);
            }
        } else {
            keyboard = null;
        }
        return keyboard;
    }

    /**
     * A cached view is detached from its current parent before it is returned, so the caller can
     * attach it again. A miss inflates with no parent and caches the result; a null context or
     * inflater gives null, and a null context selects the landscape map.
     */
    public View getView(Context context, LayoutInflater inflater,
            int xmlViewResId) {
        Map<Integer, View> views = null;
        if (isPortrait(context)) {
            views = mViews;
        } else {
            views = mViewsLand;
        }
        View view = null;
        if (views.containsKey(xmlViewResId)) {
            view = views.get(xmlViewResId);
            if (view != null) {
                if (view != null) {
                    ViewParent vp = view.getParent();
                    if (vp != null) {
                        if (vp instanceof ViewGroup) {
                            ViewGroup vg = (ViewGroup) vp;
                            vg.removeView(view);
                        }
                    }
                }
                return view;
            }
        }
        if (context != null && inflater != null) {
            view = inflater.inflate(xmlViewResId, null);
            if (view != null) {
                views.put(xmlViewResId, view);
            }
        } else {
            view = null;
        }
        return view;
    }

    /**
     * Any orientation other than portrait, and a null context, count as landscape.
     */
    private boolean isPortrait(Context context) {
        boolean ret = false;
        if (context != null) {
            Configuration config = context.getResources().getConfiguration();
            if (Configuration.ORIENTATION_PORTRAIT == config.orientation) {
                ret = true;
            }
        }
        return ret;
    }

}
