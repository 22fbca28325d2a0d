package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Implements the prediction view.
 */
public class PredictionView extends View implements BitmapManipulater {

    /**
     * Index value meaning that no prediction is selected.
     */
    static final int NOT_A_PREDICTION = -1;

    /**
     * The prediction word list.
     */
    String mPredictions[] = null;

    /**
     * The rect of the prediction words.
     */
    ArrayList<Rect> mPredictionRects = null;

    /**
     * The displayed words
     */
    int mItemDisplayed = 0;

    /**
     * The first displayed words' index in the predictions
     */
    int mOffset = 0;

    /**
     * Off-screen canvas over mBitmap. All drawing goes into this bitmap, which is installed as the
     * view's background drawable.
     */
    Canvas mCanvas = null;

    Paint mPaint = null;

    /**
     * Padding added on both sides of every word. It is also part of each word's touch rect.
     */
    int mXGap;//used to measure interitem X-gap
    int mDescent;//text descent is used to center text item
    Bitmap mBitmap = null;
    Rect mDirtyRect = null;

    // Cached background drawables
    Drawable mPredictionBackground = null;
    Drawable mPredictionBackground_Pressed = null;

    /**
     * Fixed size read from dimens. The back buffer and onMeasure both use it, so the view never
     * resizes to its layout.
     */
    int mWidth = 0;
    int mHeight = 0;

    //value is NOT_A_PREDICTION or an index in the array of predictions
    int mCurrentPrediction = NOT_A_PREDICTION;

    /** Listener for callbacks when prediction selected */
    OnPredictionSelectedListener mOnPredictionSelectedListener = null;

    /*
     * Popup Preview of Prediction.
     */
    /** Whether preview has been enabled **/
    private boolean mKeyPopupPreviewEnabled;

    /** Main popup preview window **/
    private PopupWindow mPreviewPopup;

    /** Current text content to be shown of preview window **/
    private TextView mPreviewText;

    /** Timeout for show preview **/
    static final int TIME_TO_SHOW_PREVIEW = 300;
    private static final int MSG_SHOW_PREVIEW = 1;
    /* Handler used to delay showing the preview. */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This fires after the delay and previews whatever is selected at that moment, not
            // when the message was posted.
            switch (msg.what) {
                case MSG_SHOW_PREVIEW:
                    showPreview(mCurrentPrediction);
                    break;
            }
        }
    };

    // Used to check the finger slide gesture
    private GestureDetector mGestureDetector = null;

    public PredictionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PredictionView(Context context) {
        super(context);
        init();
    }

    public PredictionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {

        // Initialize the buffer size to be the same as defined in XML file
        initSize();

        Resources resources = getResources();

        mXGap = (int) resources.getDimension(R.dimen.ms_prediction_view_x_gap);
        mPredictionRects = new ArrayList<Rect>();
        mPredictionBackground = resources.getDrawable(R.drawable.moto_candidacy_bg);
        mPredictionBackground_Pressed = resources.getDrawable(R.drawable.moto_candidate_hl_bg);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize((int) (resources.getDimension(R.dimen.ms_prediction_view_text_size)));
        p.setTypeface(Typeface.DEFAULT);
        p.setTextAlign(Paint.Align.CENTER);
        // The descent is positive (below the baseline). Subtracting it when computing the baseline
        // centres the glyphs vertically.
        mDescent = (int) p.descent();

        mPaint = p;
        // initSize() must run first: Bitmap.createBitmap throws on a zero width or height.
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        mDirtyRect = new Rect(0, 0, mWidth, mHeight);
        // The first draw has no predictions, so only the background is painted.
        drawBuffer();
        BitmapDrawable bd = new BitmapDrawable(mBitmap);
        setBackgroundDrawable(bd);

        /*
         * init preview popup
         */
        mKeyPopupPreviewEnabled =
            resources.getBoolean(R.bool.popup_preview_enabled);
    }

    /**
     * Get the initial height and width.
     */
    protected void initSize() {
        Resources r = getResources();
        mWidth  = (int) r.getDimension(R.dimen.ms_prediction_view_width);
        mHeight = (int) r.getDimension(R.dimen.ms_prediction_view_height);
    }

    public void setGestureDetector(GestureDetector gd) {
        mGestureDetector = gd;
    }

    /**
     * Change the prediction list to words.
     * @param words  List of new {@link String} to display
     * @param offSet Offset prediction list by offSet
     * @return Number of predictions actually displayed
     * @see #drawBuffer()
     */
    public int setPredictions(String[] words, int offSet) {
        // Resetting mItemDisplayed to 0 makes drawBuffer lay the words out again. The full dirty
        // rect makes it repaint the background over the old words.
        mPredictions = words;
        mOffset = offSet;
        mItemDisplayed = 0;
        mCurrentPrediction = NOT_A_PREDICTION;
        mDirtyRect.set(0, 0, mWidth, mHeight);
        return drawBuffer();
    }

    /**
     * Draw the buffer of prediction list by measuring item count that can be accommodated and draw them on canvas
     * @return Number of predictions actually displayed
     */
    protected int drawBuffer() {

        Canvas canvas = mCanvas;
        Rect dirtyRect = mDirtyRect;
        // REPLACE discards any earlier clip. Only pixels inside the dirty rect are touched by the
        // draws below.
        canvas.clipRect(dirtyRect, Region.Op.REPLACE);

        // Draw Background
        if (mPredictionBackground != null) {
            mPredictionBackground.setBounds(0, 0, mWidth, mHeight);
            mPredictionBackground.draw(canvas);
        }


        // Draw Text
        if (mPredictions != null) {
            String[] pre = mPredictions;
            Paint p = mPaint;
            int offset = mOffset;
            // Number of words available from the offset. If offset is past the end, the layout
            // loop below does not run.
            int ppLength = pre.length - offset;

            // Baseline that centres the text, e.g. height 60, text size 30, descent 6 gives (60 +
            // 30 - 6) / 2 = 42.
            int y = (int) (mHeight + mPaint.getTextSize() - mDescent) / 2;
            if (mItemDisplayed == 0) {

                // Selectively render prediction items to fit width
                float x = 0.0f;
                int itemDiaplayed = 0;
                float totalWordWidth = 0.0f;
                ArrayList<Float> predictionItemWidth = new ArrayList<Float>();
                float xGap = 0.0f;

                // Separator drawn between items
                Resources r = getResources();
                Drawable d = r.getDrawable(R.drawable.moto_compart_line);
                int dHeight = d.getIntrinsicHeight();
                int dWidth = d.getIntrinsicWidth();
                int top = (mHeight - dHeight) / 2;

                // A word fits if the leading gap plus its width stays under mWidth. The trailing
                // gap and separator are not counted. E.g. gap 10, separator 2, width 400, words
                // 100/150/100: x goes 10 to 122, then 132 to 294, then 304 + 100 = 404 >= 400, so
                // two words are shown.
                for (int i = 0; i < ppLength; ++i) {
                    x += mXGap;
                    float itemWidth = p.measureText(pre[i + offset]);
                    if (x + itemWidth < mWidth) {
                        x += mXGap + itemWidth + dWidth;
                        totalWordWidth += itemWidth;
                        predictionItemWidth.add(itemWidth);
                        itemDiaplayed = i + 1;
                    } else {
                        // In case a really long item that cannot fit. Just render the first item
                        if (i == 0) {
                            // Keep its width so that the forced single item can still be drawn.
                            predictionItemWidth.add(itemWidth);
                        }
                        break;
                    }
                }
                // If no item fits, still show the first one without gaps
                if (ppLength != 0) {
                    // If not even the first word fits, show it alone, with zero gaps starting at x
                    // = 0, even though it overflows.
                    if (itemDiaplayed == 0) {
                        itemDiaplayed++;
                    } else {
                        xGap = mXGap;
                    }

                }

                // Render prediction candidates
                x = 0.0f;
                mPredictionRects.clear();
                p.setColor(this.getResources().getColor(
                        R.color.def_keyTextColor));
                // Each hit rect spans leading gap, word and trailing gap over the full height, so
                // neighbouring rects touch.
                for (int i = 0; i < itemDiaplayed; ++i) {
                    x += xGap;
                    float itemWidth = predictionItemWidth.get(i);
                    canvas.drawText(pre[i + offset], x + itemWidth / 2.0f, y,
                            p);
                    // This layout's rects replace the earlier ones, at 0..itemDiaplayed-1.
                    mPredictionRects.add(i, new Rect((int) (x - xGap), 0,
                            (int) (x + itemWidth + xGap),
                            mHeight));
                    x += itemWidth + xGap;
                    // A separator follows every drawn word, including the last.
                    d.setBounds((int) x, top, (int) x + dWidth, top + dHeight);
                    d.draw(canvas);
                    x += dWidth;
                }
                mItemDisplayed = itemDiaplayed;
            } else {
                // Selection-only redraw: the layout and rects from the last full pass are reused.
                for (int i = 0; i < mItemDisplayed; ++i) {
                    Rect r = mPredictionRects.get(i);
                    // Only words whose whole rect lies inside the dirty area are repainted.
                    // Callers must union a word's full rect before calling.
                    if (dirtyRect.contains(r)) {
                        if (mCurrentPrediction == i) {
                            // Draw hightlighted interval
                            Drawable hlDrawable = mPredictionBackground_Pressed;
                            if (hlDrawable != null) {
                                // The highlight is inset 4 px from the word's rect on every side.
                                hlDrawable.setBounds(r.left + 4, 4, r.left + r.width() - 4, mHeight - 4);
                                hlDrawable.draw(canvas);
                            }
                            p.setColor(this.getResources().getColor(
                                    R.color.hl_keyTextColor));
                        } else {
                            p.setColor(this.getResources().getColor(
                                    R.color.def_keyTextColor));
                        }
                        canvas.drawText(pre[i + offset], r.left + r.width() / 2, y, p);
                    }
                }
            }

        }
        // Only the dirty area is invalidated. The rect is then emptied, so the next caller starts
        // with nothing dirty.
        invalidate(dirtyRect);
        mDirtyRect.setEmpty();
        return mItemDisplayed;
    }

    /**
     * Called when prediction list is to acquire index of given (coord_x, coord_y)
     * @param x
     * @param y
     * @return index of prediction list for given coordinate or {@link #NOT_A_PREDICTION}
     * if (x, y) does not exist on any of the prediction words
     */
    protected int getPredictionIndex(int x, int y) {
        // Only x is tested and edges are inclusive. On a shared boundary the lower index wins.
        int prediction = NOT_A_PREDICTION;
        for (int i = 0; i < mItemDisplayed; ++i) {
            Rect item = mPredictionRects.get(i);
            if (item != null && x >= item.left && x <= item.right) {
                prediction = i;
                break;
            }
        }
        return prediction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
         // Before any setPredictions call there is nothing to hit, so touches are not consumed.
         if (mPredictions == null) {
             // Not initialized yet
             return false;
         }
         // Let the gesture detector consume the event first
         if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
             // A consumed gesture drops the selection, repainting the word, and any pending or
             // shown preview.
             if (mCurrentPrediction != NOT_A_PREDICTION)
                 mDirtyRect.union(mPredictionRects.get(mCurrentPrediction));
             mCurrentPrediction = NOT_A_PREDICTION;
             drawBuffer();
             hidePreview();
             return true;
         }

         int touchX = (int) event.getX();
         int touchY = (int) event.getY();
         int index;
         switch (event.getAction()) {
            // DOWN falls through so the first touch selects exactly as a move does.
            case MotionEvent.ACTION_DOWN:
                // no break
            case MotionEvent.ACTION_MOVE: {
                index = getPredictionIndex(touchX, touchY);
                // Work is done only when the finger crosses into a different word or leaves all
                // words.
                if (mCurrentPrediction != index) {
                    mHandler.removeMessages(MSG_SHOW_PREVIEW);
                    // Release previous selected rect.
                    if (mCurrentPrediction != NOT_A_PREDICTION) {
                        // Mark the old word dirty so it repaints in the normal colour.
                        mDirtyRect.union(mPredictionRects.get(mCurrentPrediction));
                    }
                    // Update to new selected rect.
                    mCurrentPrediction = index;
                    // mCurrentPrediction already holds the new index, so this pass draws the old
                    // word unhighlighted.
                    drawBuffer();
                    if (index != NOT_A_PREDICTION) {
                        // Draw new selected rect.
                        mDirtyRect.union(mPredictionRects.get(index));
                        drawBuffer();
                        // A visible popup follows the finger at once. Otherwise the preview waits
                        // TIME_TO_SHOW_PREVIEW ms and is cancelled if the selection changes first.
                        if (mPreviewPopup != null && mPreviewPopup.isShowing()) {
                            // update preview text
                            showPreview(index);
                        } else {
                            mHandler.sendMessageDelayed(mHandler
                                    .obtainMessage(MSG_SHOW_PREVIEW),
                                    TIME_TO_SHOW_PREVIEW);
                        }
                    } else {
                        hidePreview();
                    }
                }
                break;
            }
             case MotionEvent.ACTION_UP:
                 // The listener gets the displayed index plus the word at mOffset + index.
                 if (mOnPredictionSelectedListener != null && mCurrentPrediction != NOT_A_PREDICTION) {
                     mOnPredictionSelectedListener.onPredictionSelected(mCurrentPrediction, mPredictions[mOffset + mCurrentPrediction]);
                 }
                 hidePreview();
                 break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the selection, repainting the word, without notifying the listener.
                if (mCurrentPrediction != NOT_A_PREDICTION)
                    mDirtyRect.union(mPredictionRects.get(mCurrentPrediction));
                mCurrentPrediction = NOT_A_PREDICTION;
                drawBuffer();
                hidePreview();
                break;
         }

         // Returning true keeps the rest of this gesture's events coming here.
         return true;
     }

    /**
     * This listener to be attached to the prediction view, which is called when user
     * click one of the prediction candidates
     * @param listener
     */
    public void setOnPredictionSelectedListener(OnPredictionSelectedListener listener) {
        // A null listener is ignored, so once set a listener stays attached.
        if (listener != null) {
            mOnPredictionSelectedListener = listener;
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the size is always the dimens size.
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Clean the prediction candidates list
     * @see #setPredictions(String[], int)
     */
    public void clean() {
        // With predictions null and mItemDisplayed 0, the next draw paints background only, and
        // the next setPredictions lays out afresh.
        mPredictions = null;
        mItemDisplayed = 0;
        mCurrentPrediction = NOT_A_PREDICTION;
        mDirtyRect.set(0, 0, mWidth, mHeight);
        drawBuffer();
    }

    private void showPreview(int item) {
        if (mKeyPopupPreviewEnabled) {
            // The popup and its text view are created lazily on the first preview and then reused.
            if (mPreviewPopup == null) {
                Context context = getContext();
                mPreviewPopup = new PopupWindow(context);
                mPreviewText = (TextView) ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.prediction_preview, null);
                mPreviewPopup.setWindowLayoutMode(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mPreviewPopup.setContentView(mPreviewText);
                mPreviewPopup.setBackgroundDrawable(null);
            }

            String previewString = mPredictions[mOffset + item];
            mPreviewText.setText(previewString);
            // UNSPECIFIED specs give the text's natural size, which becomes the popup size.
            mPreviewText.measure(MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
                    0, MeasureSpec.UNSPECIFIED));
            int popupWidth = mPreviewText.getMeasuredWidth();
            int popupHeight = mPreviewText.getMeasuredHeight();

            // Centre the popup over the word, e.g. left 100, word width 80, popup width 120 gives
            // x = 100 - 20 = 80.
            Rect r = mPredictionRects.get(item);
            //place preview text with same center as current prediction button
            int popupPreviewX = r.left - (popupWidth - r.width()) / 2;
            // A negative y of the popup's height puts it directly above the view's top edge in
            // window coordinates.
            int popupPreviewY = -popupHeight;

            int[] offsetInWindow = new int[2];
            getLocationInWindow(offsetInWindow);
            // An open popup is moved and resized in place rather than shown again.
            if (mPreviewPopup.isShowing()) {
                mPreviewPopup.update(popupPreviewX, offsetInWindow[1]
                        + popupPreviewY, popupWidth, popupHeight);
            } else {
                mPreviewPopup.setWidth(popupWidth);
                mPreviewPopup.setHeight(popupHeight);
                mPreviewPopup.showAtLocation(this, Gravity.NO_GRAVITY,
                        popupPreviewX, offsetInWindow[1] + popupPreviewY);
            }
            mPreviewText.setVisibility(VISIBLE);
        }
    }

    private void hidePreview() {
        // Also drops a pending delayed show, so the preview cannot appear after the finger has
        // left.
        mHandler.removeMessages(MSG_SHOW_PREVIEW);
        if (mPreviewPopup != null && mPreviewPopup.isShowing()) {
            mPreviewPopup.dismiss();
        }
    }

    @Override
    public void releaseBitmaps() {
        // mBitmap is null afterwards, so repeated calls do nothing.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

}
