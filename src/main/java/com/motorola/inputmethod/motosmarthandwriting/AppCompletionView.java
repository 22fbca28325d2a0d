/*
 * A PredictionView variant that changes only its size. It overrides initSize to read its width and
 * height from the app completion dimension resources, and passes each constructor straight to the
 * parent.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

public class AppCompletionView extends PredictionView {
    public AppCompletionView(Context context) {
        super(context);
    }
    
    public AppCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AppCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initSize() {
        Resources res = getResources();
      
        // The dimension values are cast to int, so any fraction of a pixel is dropped rather than
        // rounded.
        mWidth = (int) res.getDimension(R.dimen.app_completion_width);
        mHeight = (int) res.getDimension(R.dimen.app_completion_height);
    }
}
