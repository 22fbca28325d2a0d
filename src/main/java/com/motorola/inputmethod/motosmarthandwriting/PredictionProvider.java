package com.motorola.inputmethod.motosmarthandwriting;

/**
 * Supplies prediction results to be shown as entries.
 */
interface PredictionProvider
{
    /**
     * Pull the predictions from the prediction provider.
     *
     * @param size The requested number of predictions.
     * @return an array of predictions.
     */
    public String[] getPredictions(int size);

    /**
     * @return true if more prediction is available.
     */
    public boolean hasMorePredictions();
}
