/*
 * Records each position's array of possible codes in typed order, for dictionaries to read by
 * index. add keeps the caller's array itself, so later changes to that array show through.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import java.util.ArrayList;

/**
 * The codes typed so far, position by position.
 */
public class WordComposer {

    private final ArrayList<int[]> mCodes = new ArrayList<int[]>();

    /**
     * Adds a position: the primary code is the first of its codes.
     */
    public void add(int primaryCode, int[] codes) {
        mCodes.add(codes);
    }

    public int size() {
        return mCodes.size();
    }

    public int[] getCodesAt(int index) {
        return mCodes.get(index);
    }
}
