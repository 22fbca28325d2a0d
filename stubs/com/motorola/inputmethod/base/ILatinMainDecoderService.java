/*
 * Stand-in for the interface of the maker's English main dictionary service, with the two calls
 * Suggest makes.
 */
package com.motorola.inputmethod.base;

import android.os.RemoteException;

public interface ILatinMainDecoderService {

    /** The length of one row of the predictions array that getPredictions fills. */
    void setMAXWordsLength(int maxWordsLength) throws RemoteException;

    /**
     * Fills predictions with zero-terminated rows of the set length, and freqs with their
     * frequencies, for the words whose letters match codes position by position (16 codes a
     * position, -1 unused). Returns the count of words written.
     */
    int getPredictions(int codesSize, int[] codes, int[] freqs, char[] predictions)
            throws RemoteException;
}
