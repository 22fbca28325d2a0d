package com.motorola.inputmethod.motosmarthandwriting;

/**
 * Receives a hand-picked phrase. phraseLen is passed alongside it, not derived here.
 */
interface PredictionContainerCallback {
    /**
     * Called when a suggestion is picked manually.
     * @param phraseLen the length of the word/phrase.
     * @param phrase the word/phrase.
     */
    public void pickSuggestionManually(int phraseLen, String phrase);
}
