package com.motorola.inputmethod.motosmarthandwriting;

/**
 * We use an observer pattern to funnel the suggestions found in
 * {@link CombinationBar} back to the input method, where they are
 * committed.
 */
public interface CandidateCallback {

    /**
     * Pick suggestion manually
     */
    public void pickSuggestionManually(int index, CharSequence suggestion);

    /**
     * Filter word Candidates
     */
    public void setWordCandidateFilter(CharSequence existingWord);

    /**
     * Add word to user dictionary
     */
    public boolean addWordToDictionary(String word);
}
