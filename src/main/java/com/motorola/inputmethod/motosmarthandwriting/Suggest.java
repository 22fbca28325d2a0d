/*
 * Collects word suggestions for the handwriting IME from a user dictionary and a decoder service.
 * Each query first calls collectGarbage to empty the shared result lists and zero the priority
 * array, then hands a WordComposer to the dictionaries with this object as the callback. addWord
 * keeps mSuggestions ranked by frequency, reusing StringBuilders from a pool; addCombination
 * gathers extra words into mCombinations, dropping any already in mSuggestions. The returned list
 * is the shared mSuggestions field, so the next query clears it.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.motorola.inputmethod.base.ILatinMainDecoderService;
import com.motorola.inputmethod.base.LatinServiceControler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SmartHW IME suggest logic
 */
public class Suggest implements Dictionary.WordCallback {

    private static final String TAG = "suggestion";

    public static final int CORRECTION_NONE = 0;

    public static final int CORRECTION_BASIC = 1;

    public static final int CORRECTION_FULL = 2;

    /**
     * Indexed by digit value: '0' maps to entry 0, '7' to entry 7 ("pqrs7").
     */
    private static final String[] mKeyMaps = { "0", "1", "abc2", "def3",
            "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", };

    private Dictionary mUserDictionary;
    private ILatinMainDecoderService mMainDict;
    private LatinServiceControler mServiceControler;

    private Context mContext;

    /**
     * A digit returns its keypad letters plus the digit, for example '2' gives "abc2"; any other
     * character returns a one-character string of itself.
     */
    @Override
    public String getKeyMapping(char ch) {
        String s;
        if (ch >= '0' && ch <= '9') {
            s = mKeyMaps[ch - '0'];
        } else {
            char[] codes = new char[1];
            codes[0] = ch;
            s = new String(codes);
        }
        return s;
    }

    /**
     * Parallel to mSuggestions: priorities[k] is the frequency of the word at position k, kept in
     * descending order, with 0 marking an empty slot.
     */
    private int[] mPriorities;

    private int mPrefMaxSuggestions = 100;

    private List<CharSequence> mSuggestions = new ArrayList<CharSequence>();

    private List<CharSequence> mCombinations = new ArrayList<CharSequence>();

    // StringBuilder pool
    private List<CharSequence> mStringPool = new ArrayList<CharSequence>();

    public Suggest(Context context, int dictionaryResId) {
        this.mContext = context;
        mServiceControler = new LatinServiceControler();
        mPriorities = new int[mPrefMaxSuggestions];
        // Starts the decoder service that getPredictionsFromMainDict later fetches with
        // getService.
        mServiceControler.start(mContext, 1);
        for (int i = 0; i < mPrefMaxSuggestions; i++) {
            StringBuilder sb = new StringBuilder(32);
            mStringPool.add(sb);
        }

    }

    /**
     * Stops the decoder service. Should be called when the IME closes.
     */
    public void close() {
        mServiceControler.stop();
    }

    public void setUserDictionary(Dictionary userDictionary) {
        this.mUserDictionary = userDictionary;
    }

    /**
     * Get predications for Chinese
     *
     * @param prefixString
     *            prefix string
     * @return List of CharSequence word list
     */
    public List<CharSequence> getChinesePredictions(String prefixString) {

        collectGarbage();
        // Initialize its value as zero
        Arrays.fill(mPriorities, 0);

        // Only prefixes of one to three characters are looked up; anything else returns null, not
        // an empty list.
        if (prefixString == null || prefixString.length() == 0
                || prefixString.length() > 3) {
            return null;
        }

        WordComposer wordcomp = new WordComposer();
        // Each character becomes its own one-element code array, so every composer position has
        // exactly one candidate code.
        int[][] prefixChar = new int[prefixString.length()][1];
        for (int idx = 0; idx < prefixString.length(); idx++) {
            prefixChar[idx][0] = prefixString.codePointAt(idx);
            wordcomp.add(prefixChar[idx][0], prefixChar[idx]);
        }

        // Only the user dictionary is queried here; when it is absent the list stays empty after
        // collectGarbage.
        if (wordcomp.size() >= 1 && mUserDictionary != null) {
            mUserDictionary.getWords(wordcomp, this);
        }


        return mSuggestions;
    }

    /**
     * Query the main dictionary service for predictions
     *
     * @param wc
     *            WordComposer of the user input
     * @param callback
     *            WordCallback to receive back predictions, see
     *            {@link Dictionary.WordCallback#addCombination(char[], int, int)}
     */
    private void getPredictionsFromMainDict(WordComposer wc,
            Dictionary.WordCallback callback) {
        int codesSize = wc.size();
        // The service writes word i into predicton starting at i * MAXWORDSLEN, zero-terminated,
        // and its frequency into freList[i].
        final int MAXWORDSLEN = 48;
        int[] freList = new int[MAXWORDSLEN];
        char[] predicton = new char[MAXWORDSLEN * 48];
        // Initialize the code as "-1" indicate empty
        int[] codes = new int[MAXWORDSLEN * 16];
        Arrays.fill(codes, -1);

        for (int i = 0; i < codesSize; i++) {
            // Convert the codes to lowercase
            for (int j = 0; j < wc.getCodesAt(i).length; j++) {
                // Position i owns slots i*16 onward in codes; unused slots keep -1. For example,
                // position 1 with codes {'A','B'} writes 'a' and 'b' to slots 16 and 17.
                codes[i * 16 + j] = Character.toLowerCase(wc.getCodesAt(i)[j]);
            }
        }

        try {
            mMainDict = mServiceControler.getService();
            // Stays -1 when the service is unavailable, so the loop below adds nothing.
            int count = -1;
            if (mMainDict != null) {
                mMainDict.setMAXWordsLength(MAXWORDSLEN);
                count = mMainDict.getPredictions(codesSize, codes, freList,
                        predicton);
            } else {
                Log.e(TAG, "The LatinService is not exist ......");
            }

            for (int i = 0; i < count; ++i) {
                // Results are read in order and reading stops at the first frequency below 1.
                if (freList[i] >= 1) {
                    // Find the length of the zero-terminated word
                    int j = 0;
                    for (j = 0; predicton[i * MAXWORDSLEN + j] != 0;) {
                        j++;
                    }
                    // Don't add the trailing zero
                    if (j > 0) {
                        // Empty entries are skipped so no zero-length combination is added.
                        callback.addCombination(predicton, i * MAXWORDSLEN, j);
                    }
                } else {
                    break;
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "The LatinService call failed", e);
        }
    }

    /**
     * Get prediction word pairs.
     *
     * @param preword
     *            the previous typed word
     * @return a list of predication words
     */
    public List<CharSequence> getEnglishWordCompletion(String preword) {
        collectGarbage();
        // Initialize its value as zero
        Arrays.fill(mPriorities, 0);

        if (preword == null || preword.length() == 0) {
            return null;
        }

        WordComposer wordcomp = new WordComposer();
        int[][] prefixChar = new int[preword.length()][1];
        for (int idx = 0; idx < preword.length(); idx++) {
            prefixChar[idx][0] = preword.codePointAt(idx);
            wordcomp.add(prefixChar[idx][0], prefixChar[idx]);
        }

        // The user dictionary runs first, so its words are already in mSuggestions when the main
        // dictionary's combinations arrive; addCombination then drops any repeats.
        if (wordcomp.size() >= 1) {
            if (mUserDictionary != null) {
                mUserDictionary.getWords(wordcomp, this);
            }
            getPredictionsFromMainDict(wordcomp, this);
        }

        // The order is: user dictionary predictions --> main dictionary.
        for (int i = 0; i < mCombinations.size() && i < 48; i++) {
            mSuggestions.add(mCombinations.get(i));
        }

        return mSuggestions;
    }

    @Override
    public boolean addCombination(char[] combination, int offset, int length) {
        StringBuilder sb = new StringBuilder(16);
        sb.setLength(0);
        sb.append(combination, offset, length);

        mCombinations.add(sb);
        String instr = new String(sb);
        // Linear scan of mSuggestions; on a match the new builder is removed from mCombinations
        // again, so a word appears only once.
        int uadidx = 0;
        for (; uadidx < mSuggestions.size(); uadidx++) {
            String sustr = mSuggestions.get(uadidx).toString();
            if (sustr == null) {
                continue;
            }
            if (sustr.compareTo(instr) == 0) {
                mCombinations.remove(sb);
                break;
            }
        }
        return true;
    }

    @Override
    public boolean addWord(char[] word, int offset, int length, int freq) {
        int pos = 0;
        int[] priorities = this.mPriorities;

        // Check the last one's priority and bail
        int prefMaxSuggestions = mPrefMaxSuggestions;
        // Priorities are zeroed per query, so a word needs frequency above 0, and above the
        // current last entry, to enter a full list.
        if (priorities[prefMaxSuggestions - 1] < freq) {
            // Insertion sort
            for (; pos < prefMaxSuggestions; pos++) {
                // Higher frequency goes first; on equal frequency the shorter word goes first. For
                // example, with priorities {50, 30} and an existing five-letter word at position
                // 1, a three-letter word of frequency 30 is inserted at position 1.
                if (priorities[pos] < freq
                        || (priorities[pos] == freq && length < mSuggestions
                                .get(pos).length())) {
                    break;
                }
            }
            if (pos < prefMaxSuggestions) {
                // Shifts the lower priorities down one slot and drops the last one so the array
                // stays mPrefMaxSuggestions long.
                System.arraycopy(priorities, pos, priorities, pos + 1,
                        prefMaxSuggestions - pos - 1);
                priorities[pos] = freq;
                int poolSize = mStringPool.size();
                StringBuilder sb = null;
                if (poolSize > 0) {
                    sb = (StringBuilder) mStringPool.remove(poolSize - 1);
                } else {
                    sb = new StringBuilder(32);
                }
                sb.setLength(0);
                sb.append(word, offset, length);
                mSuggestions.add(pos, sb);
                // Keeps the list at mPrefMaxSuggestions entries by removing the lowest-ranked word
                // and returning its builder to the pool.
                if (mSuggestions.size() > prefMaxSuggestions) {
                    CharSequence garbage = mSuggestions
                            .remove(prefMaxSuggestions);
                    if (garbage instanceof StringBuilder) {
                        mStringPool.add(garbage);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Collect all objects to reusable pool ArrayList of StringBuilders
     */
    private void collectGarbage() {
        int poolSize = mStringPool.size();
        int garbageSize = mSuggestions.size();
        // Moves StringBuilder entries back into the pool from the end of mSuggestions, stopping
        // once the pool holds mPrefMaxSuggestions.
        while (poolSize < mPrefMaxSuggestions && garbageSize > 0) {
            CharSequence garbage = mSuggestions.get(garbageSize - 1);
            if (garbage != null && garbage instanceof StringBuilder) {
                mStringPool.add(garbage);
                poolSize++;
            }
            garbageSize--;
        }
        if (poolSize == mPrefMaxSuggestions + 1) {
            Log.w(TAG, "String pool got too big: " + poolSize);
        }
        // Both lists are emptied even when some builders were not pooled, so every query starts
        // with no results.
        mSuggestions.clear();
        mCombinations.clear();
    }

}
