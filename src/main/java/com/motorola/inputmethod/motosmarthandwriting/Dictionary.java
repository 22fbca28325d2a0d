/*
 * Abstract source of candidate words: a subclass reads each position of a WordComposer and reports
 * every match through the WordCallback, which also turns a typed code into the letters it stands
 * for.
 */
package com.motorola.inputmethod.motosmarthandwriting;

/**
 * A dictionary that hands the words matching what was typed to a callback.
 */
public abstract class Dictionary {

    /**
     * Receives the words a dictionary finds.
     */
    public interface WordCallback {
        /** A word of a ranked dictionary, with its frequency. */
        boolean addWord(char[] word, int offset, int length, int freq);

        /** A word of the main dictionary, in the order it arrives. */
        boolean addCombination(char[] combination, int offset, int length);

        /** The letters a typed code stands for. */
        String getKeyMapping(char ch);
    }

    public abstract void getWords(WordComposer composer, WordCallback callback);
}
