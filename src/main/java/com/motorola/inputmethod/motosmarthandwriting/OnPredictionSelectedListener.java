package com.motorola.inputmethod.motosmarthandwriting;

/**
 * Callback for the prediction list. Index and content describe the same selected entry.
 */
interface OnPredictionSelectedListener {
    /**
     * Called when an entry of the prediction list is selected.
     * @param index the index of the selected entry in the prediction list.
     * @param content the content of the selected entry.
     */
    public void onPredictionSelected(int index, String content);
}
