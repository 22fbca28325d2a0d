/*
 * Lays out prediction words from mOffset across two rows, then repaints single words on later
 * passes. When mItemDisplayed is zero, drawBuffer places words left to right, wraps once to the
 * second row and stops at the first word that does not fit there, storing each word's touch
 * rectangle in mPredictionRects. Later passes reuse those rectangles to repaint only words inside
 * the dirty rectangle, highlighting mCurrentPrediction, and getPredictionIndex maps touches back
 * to word indexes with the same rectangles.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class TwoLinePredictionView extends PredictionView {

    /**
     * Gap above the text in each row, read from resources in init.
     */
    int mYGap;

    public TwoLinePredictionView(Context context) {
        super(context);
    }

    public TwoLinePredictionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoLinePredictionView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mYGap = (int)getResources().getDimension(R.dimen.ms_prediction_view_y_gap);
    }

    @Override
    protected int drawBuffer() {
        final Canvas canvas = mCanvas;
        final Rect dirtyRect = mDirtyRect;

        // REPLACE confines all drawing in this pass to the dirty area, so the full-size background
        // repaints only that area.
        canvas.clipRect(dirtyRect, Region.Op.REPLACE);
        mPredictionBackground.setBounds(0, 0, mWidth, mHeight);
        mPredictionBackground.draw(canvas);
        if (mPredictions != null) {
            int predictionOffset = mOffset;

            //update the layout info
            String[] predictions = mPredictions;
            final Paint paint = mPaint;

            int yOffset = 0;
            int xOffset = 0;
            int line = 0;
            int itemDiaplayed = 0;
            int len = predictions.length - predictionOffset;
            int lineHeight = mHeight / 2;

            // A zero count means no layout exists yet; an empty prediction list leaves it at zero,
            // so the next pass lays out again.
            if (mItemDisplayed == 0) { //empty, fill each item
                paint.setColor(getResources().getColor(R.color.def_keyTextColor));
                canvas.translate(0, mYGap);
                yOffset += mYGap;
                float posY = (lineHeight - mYGap) / 2
                    + (paint.getTextSize() - mDescent) / 2;
                for (int i = 0 ; i < len ; i++) {
                    canvas.translate(mXGap, 0);
                    xOffset += mXGap;
                    float wordWidth = paint.measureText(predictions[i + predictionOffset]);
                    if (xOffset + wordWidth < mWidth) {
                        canvas.drawText(predictions[i + predictionOffset], wordWidth / 2, posY, paint);
                        // Rectangles abut: with a 10-pixel gap and a 40-pixel first word, item 0
                        // spans x 0 to 60 and item 1 starts at 60. The top is 0 on row one and, on
                        // row two, yOffset, which by then equals lineHeight.
                        mPredictionRects.add(i, new Rect(xOffset - mXGap, line * yOffset,
                                (int)(xOffset + wordWidth + mXGap),
                                line * yOffset + lineHeight));
                        xOffset += wordWidth + mXGap;
                        canvas.translate(wordWidth + mXGap, 0);
                        itemDiaplayed = i + 1;
                    } else if (line == 0) {
                        // move to the second line and retry this item
                        canvas.translate(-xOffset, lineHeight - mYGap);
                        // yOffset becomes mYGap + lineHeight - mYGap = lineHeight, so the row-two
                        // origin sits at the row top, which getPredictionIndex relies on.
                        yOffset += lineHeight - mYGap;
                        line = 1;
                        xOffset = 0;
                        // Undoes the loop increment so the same word is retried on row two; a word
                        // that fails there too ends the layout.
                        --i;
                    } else {
                        break;
                    }
                }
                // Returns the canvas to its original origin using the summed offsets.
                canvas.translate(-xOffset, -yOffset);
                mItemDisplayed = itemDiaplayed;
            } else { // update item
                for (int i = 0; i < mItemDisplayed; i++) {
                    Rect r = mPredictionRects.get(i);
                    // Only words whose whole rectangle lies in the dirty area are repainted.
                    if (dirtyRect.contains(r)) {
                        // Row-one words are drawn mYGap below the top and row-two words at the row
                        // top, matching the layout pass.
                        int yPos = r.top == 0 ? mYGap : r.top;
                        canvas.translate(r.left + mXGap, yPos);
                        if (mCurrentPrediction == i) {
                            Drawable hl = mPredictionBackground_Pressed;
                            // The highlight covers the word's rectangle inset by 2 pixels, given
                            // relative to the text origin at r.left + mXGap.
                            hl.setBounds(-mXGap + 2, 2, r.width() - mXGap - 2, lineHeight - mYGap - 2);
                            hl.draw(canvas);
                            paint.setColor(getResources().getColor(R.color.hl_keyTextColor));
                        } else {
                            paint.setColor(getResources().getColor(R.color.def_keyTextColor));
                        }
                        canvas.drawText(predictions[i + predictionOffset],
                                (r.width() - mXGap * 2) / 2,
                                (lineHeight - mYGap) / 2 +
                                (paint.getTextSize() - mDescent) / 2,
                                paint);
                        canvas.translate(-(r.left + mXGap), -yPos);
                    }
                }
            }
        }
        invalidate(dirtyRect);
        // Cleared so the next pass starts with no pending dirty area.
        mDirtyRect.setEmpty();
        return mItemDisplayed;
    }

    @Override
    protected int getPredictionIndex(int x, int y) {
        for (int i = 0; i < mItemDisplayed; i++) {
            Rect r = mPredictionRects.get(i);
            if (r != null) {
            	// Both ends are inclusive, so an x on the shared edge of two abutting rectangles
            	// picks the lower index.
            	if (x >= r.left && x <= r.right) {
	            		// Row one accepts y up to its bottom and row two any y above mHeight / 2;
	            		// with mHeight 100, y 50 falls in row one and y 51 in row two.
	            		if ((r.top == 0 && y <= r.bottom)
	            			|| (r.top == mHeight / 2 && y > r.top)) {
	            			return i;
	            		}
	    	    	}
            }
        }
        return NOT_A_PREDICTION;
    }
}
