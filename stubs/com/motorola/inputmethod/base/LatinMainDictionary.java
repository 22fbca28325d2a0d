/*
 * Stand-in for the maker's English main dictionary service: it answers from a small word list with
 * frequencies (latin_words.txt).
 */
package com.motorola.inputmethod.base;

public class LatinMainDictionary implements ILatinMainDecoderService {

    private static final int CODES_PER_POSITION = 16;

    private final WordList mWords = new WordList("latin_words.txt");
    private int mMaxWordsLength;

    @Override
    public void setMAXWordsLength(int maxWordsLength) {
        mMaxWordsLength = maxWordsLength;
    }

    @Override
    public int getPredictions(int codesSize, int[] codes, int[] freqs, char[] predictions) {
        int count = 0;
        int maxCount = Math.min(freqs.length, predictions.length / mMaxWordsLength);
        for (int w = 0; w < mWords.entries.size() && count < maxCount; w++) {
            String word = mWords.entries.get(w);
            if (word.length() < codesSize || word.length() >= mMaxWordsLength
                    || !matches(word, codesSize, codes)) {
                continue;
            }
            int row = count * mMaxWordsLength;
            word.getChars(0, word.length(), predictions, row);
            predictions[row + word.length()] = 0;
            freqs[count++] = mWords.frequencies.get(w);
        }
        return count;
    }

    private static boolean matches(String word, int codesSize, int[] codes) {
        for (int i = 0; i < codesSize; i++) {
            char letter = Character.toLowerCase(word.charAt(i));
            boolean found = false;
            for (int j = i * CODES_PER_POSITION; j < (i + 1) * CODES_PER_POSITION && codes[j] != -1;
                    j++) {
                found |= codes[j] == letter;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
