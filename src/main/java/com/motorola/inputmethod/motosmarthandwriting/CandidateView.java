/*
 * A fixed vertical strip of up to five single-character candidates, drawn into an offscreen bitmap
 * that also serves as the view's background drawable. setCandidate and clean fill the character
 * slots, mark the whole view dirty and call drawBuffer, which repaints only the rows that lie
 * inside mDirtyRect. Touches map y to a row, highlight that row and schedule a delayed preview
 * popup through mHandler. On release, the listener receives the character. releaseBitmaps recycles
 * both bitmaps, after which drawBuffer does nothing because the background bitmap is null.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class CandidateView extends View implements BitmapManipulater {
    /**
     * This also fixes how many rows drawBuffer lays out, whatever the candidate count.
     */
    static final int MAX_CANDIDATE_COUNT = 5;
    static final int NOT_A_CANDIDATE = -1;
    /**
     * Marks an unused slot. drawBuffer draws no text for a slot holding this value.
     */
    static final char EMPTY_CHAR = '\uffff';
    char[] mCandidates = null;
    /**
     * Only rows below this count respond to touch (see getCandidateIndex).
     */
    int mCandidateCount = 0;

    Canvas mCanvas = null;
    Paint mPaint = null;
    Bitmap mBitmap = null;
    Bitmap mBackgroundBitmap = null;
    /**
     * The area to repaint on the next drawBuffer. Press and release add rows to it by union, and
     * drawBuffer empties it after each repaint.
     */
    Rect mDirtyRect = null;

    Drawable mCandidateBackground = null;
    Drawable mCandidateBackground_Pressed = null;

    int mWidth = 0;
    int mHeight = 0;
    int mCandidateWidth = 0;
    int mCandidateHeight = 0;
    int mCandidatePadding = 0;
    /**
     * Index of the highlighted row, or NOT_A_CANDIDATE when no row is pressed.
     */
    int mCurrentCandidate = NOT_A_CANDIDATE;
    
    /**
     * Lets clean skip a redraw when nothing has been shown since the last clean. setCandidate sets
     * it to false.
     */
    private boolean mCleared = true;

    onCandidateSelectedListener mOnCandidateSelectedListener = null;
    
    // Handling KeyView like Preview.
    private static final int MSG_SHOW_PREVIEW = 1;
    /**
     * Delay in milliseconds between pressing a row and the preview appearing.
     */
    static final int TIME_TO_SHOW_PREVIEW = 300;
    private boolean mKeyPopupPreviewEnabled;
    private PopupWindow mPreviewPopup;
    private TextView mPreviewText;
    private int mPreviewSize = 0;
    /**
     * When the message fires, it previews whichever row is current at that moment. Every path that
     * moves off a row removes the pending message first, so the index is a real slot by then.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PREVIEW:
                    showPreview(mCurrentCandidate);
                    break;
            }
        }
    };

    public interface onCandidateSelectedListener {
        void onCandidateSelected(char c);
    }

    public CandidateView(Context context) {
        super(context);
        init();
    }

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CandidateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Order matters here: dimensions must be read before the bitmap is created, and drawBackground
     * must run before drawBuffer, because drawBuffer skips work while the background bitmap is
     * null.
     */
    private void init() {
        Resources res = getResources();
        
        // -- Populate resources
        
        // Type
        mCandidates = new char[MAX_CANDIDATE_COUNT];
        
        // Background
        mCandidateBackground = res.getDrawable(R.drawable.moto_candidate_bg);
        mCandidateBackground_Pressed = res.getDrawable(R.drawable.moto_candidate_hl_bg);
        // Paint
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(res.getDimension(R.dimen.ms_candidate_text_size));
        paint.setTextAlign(Paint.Align.CENTER);
        mPaint = paint;

        mWidth = (int) res.getDimension(R.dimen.ms_candidate_view_width);
        mCandidateWidth = (int) res.getDimension(R.dimen.ms_candidate_width);
        mCandidateHeight = (int) res.getDimension(R.dimen.ms_candidate_height);
        mCandidatePadding = (int) res.getDimension(R.dimen.ms_candidate_padding);            
        mHeight = (int) res.getDimension(R.dimen.ms_candidate_view_height);
        
        // -- Create buffer
        
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // Background - Size dependent
        drawBackground();
        // Dirty region
        mDirtyRect = new Rect(0, 0, mWidth, mHeight);

        // -- Draw buffer
        
        drawBuffer();

        // -- Background
        
        setBackgroundDrawable(new BitmapDrawable(mBitmap));
        
        // -- Preview
        mKeyPopupPreviewEnabled = res.getBoolean(R.bool.popup_preview_enabled);
    }

    /**
     * Empties every slot and repaints the whole view. A second call in a row returns at once,
     * because mCleared is already true.
     */
    public void clean() {
        if (mCleared) {
            return;
        }
        
        // Clean candidates data;
        for (int i = 0; i < MAX_CANDIDATE_COUNT; i++) {
            mCandidates[i] = EMPTY_CHAR;        
        }
        mCandidateCount = 0;
        // Clean View
        mDirtyRect.set(0, 0, mWidth, mHeight);
        drawBuffer();
        mCleared = true;
    }

    /**
     * Caches the background drawable rendered at view size. The bitmap is rebuilt only when it is
     * missing or its size differs, and the old one is recycled first.
     */
    private void drawBackground() {
        int width = mWidth;
        int height = mHeight;
        Bitmap bitmap_bg = mBackgroundBitmap;
        
        if (bitmap_bg == null || bitmap_bg.getWidth() != width
                || bitmap_bg.getHeight() != height) {
            if (bitmap_bg != null) {
                bitmap_bg.recycle();
            }
            bitmap_bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap_bg);
            Drawable drawable_bg = mCandidateBackground;
            
            // With no drawable, the cached background stays a blank transparent bitmap.
            if (drawable_bg != null) {
                drawable_bg.setBounds(0, 0, width, height);
                drawable_bg.draw(canvas);
            }
            
            mBackgroundBitmap = bitmap_bg;
        }
    }

    /**
     * Sets the candidates to show; at most MAX_CANDIDATE_COUNT are kept.
     */
    public void setCandidate(char[] candidate, int candidateCount) {
        // Keeps at most MAX_CANDIDATE_COUNT candidates. The array must hold at least count
        // entries. A negative count leaves every slot empty and makes every touch miss.
        int count = Math.min(candidateCount, MAX_CANDIDATE_COUNT);
        // Example: a count of 7 copies 5 characters, while a count of 3 copies 3 and sets slots 3
        // and 4 to EMPTY_CHAR.
        mCandidateCount = count;
        for (int i = 0; i < count; i++) {
            mCandidates[i] = candidate[i];
        }
        for (int i = Math.max(count, 0); i < MAX_CANDIDATE_COUNT; i++) {
            mCandidates[i] = EMPTY_CHAR;        
        }

        // Update candidate view
        mDirtyRect.set(0, 0, mWidth, mHeight);
        drawBuffer();
        // Cleared is now false, so the next clean will actually reset and repaint.
        mCleared = false;
    }

    /**
     * A null listener is ignored, so this method cannot remove a listener once one is set.
     */
    public void setOnCandidateSelectedListener(onCandidateSelectedListener listener) {
        if (listener != null) {
            mOnCandidateSelectedListener = listener;
        }
    }

    /**
     * Clips to the dirty rect with REPLACE, repaints the background, then draws the highlight and
     * text for each row that lies fully inside the dirty rect. Finally it invalidates that area
     * and empties the rect.
     */
    private void drawBuffer() {
        if (!mDirtyRect.isEmpty() && mBackgroundBitmap != null) {
            Paint paint = mPaint;
            Canvas canvas = mCanvas;
            canvas.clipRect(mDirtyRect, Region.Op.REPLACE);
            canvas.drawBitmap(mBackgroundBitmap, 0.0f, 0.0f, paint);

            final Resources res = getResources();
            final int width = mWidth;
            final int height = mCandidateHeight;
            final int padding = mCandidatePadding;
            Rect candidateRegion = new Rect();

            for (int i = 0; i < MAX_CANDIDATE_COUNT; i++) {
                // Row i spans y from height*i to (i+1)*height - padding - 1. Example: with height
                // 40 and padding 4, row 2 covers 80 to 115.
                candidateRegion.set(0, height * i, width - 1, (i + 1) * height - padding - 1);
                
                if (!mDirtyRect.contains(candidateRegion)) {
                    continue;
                }
                
                // Translating to the row's top lets the highlight and text use row-local
                // coordinates. The translate at the end of the loop undoes it.
                canvas.translate(0, height * i);
                if (mCurrentCandidate == i) {
                    Drawable bk_hl = mCandidateBackground_Pressed;
                    if (bk_hl != null) {
                        bk_hl.setBounds(padding, padding, width - 1, height - padding - 1);
                        bk_hl.draw(canvas);
                    }
                    paint.setColor(res.getColor(R.color.hl_keyTextColor));
                } else {
                    paint.setColor(res.getColor(R.color.def_keyTextColor));
                }
                
                if (EMPTY_CHAR != mCandidates[i]) {
                    // Paint is centre-aligned, so x is the row's middle. The baseline is shifted
                    // so the glyph sits near the vertical centre: with height 40, text size 20 and
                    // descent 5, the baseline is 20 + 7.5 = 27.5.
                    canvas.drawText(mCandidates, i, 1, width / 2,
                            height / 2 + (paint.getTextSize() - paint.descent()) / 2, paint);
                }
                
                canvas.translate(0, -height * i);
            }

            invalidate(mDirtyRect);
            mDirtyRect.setEmpty();
        }
    }

    /**
     * Down and move change the highlight only when the row under the finger changes. Up selects
     * the row, while cancel releases it without selecting. The method always returns true, so the
     * view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        int x = (int) me.getX();
        int y = (int) me.getY();
        int action = me.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int index = getCandidateIndex(x, y);
                if (mCurrentCandidate != index) {
                    onCandidatePressed(index);
                }
            }
                break;
            case MotionEvent.ACTION_UP:
                onCandidateReleased(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                onCandidateReleased(false);
                
                break;
        }
        
        return true;
    }

    /**
     * x is ignored and the row is y divided by the candidate height. Example: with height 40, y of
     * 95 gives row 2, which is NOT_A_CANDIDATE when only two candidates are set.
     */
    private int getCandidateIndex(int x, int y) {
        if (y < 0 || y >= mHeight) {
            return NOT_A_CANDIDATE;
        }
        int index = y / mCandidateHeight;
        return index < mCandidateCount ? index : NOT_A_CANDIDATE;
    }

    /**
     * Marks both the old and the new row dirty so the highlight moves in one repaint, and cancels
     * any pending preview. If a preview is already showing it moves at once, otherwise it waits
     * TIME_TO_SHOW_PREVIEW. Leaving every row hides the preview.
     */
    private void onCandidatePressed(int index) {
        int width = mWidth;
        int height = mCandidateHeight;
        int padding = mCandidatePadding;
        if (NOT_A_CANDIDATE != mCurrentCandidate) {
            mDirtyRect.union(0, height * mCurrentCandidate, width, 
                    (mCurrentCandidate + 1) * height - padding - 1);
        }
        mCurrentCandidate = index;

        mHandler.removeMessages(MSG_SHOW_PREVIEW);
        if (NOT_A_CANDIDATE != index) {
            mDirtyRect.union(0, height * index, width, 
                    (index + 1) * height - padding - 1);

            if (mPreviewPopup != null && mPreviewPopup.isShowing()) {
                showPreview(index);
            } else {
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(MSG_SHOW_PREVIEW), TIME_TO_SHOW_PREVIEW);
            }
        } else {
            hidePreview();
        }
        drawBuffer();
    }

    private void onCandidateReleased(boolean selected) {
        hidePreview();

        // The index is saved before mCurrentCandidate is reset, so the listener still gets the
        // character of the released row.
        final int index = mCurrentCandidate;
        if (NOT_A_CANDIDATE != index) {
            int width = mWidth;
            int height = mCandidateHeight;
            int padding = mCandidatePadding;
    
            mDirtyRect.union(0, height * index, width, (index + 1) * height - padding - 1);
            mCurrentCandidate = NOT_A_CANDIDATE;
            drawBuffer();

            if (selected && mOnCandidateSelectedListener != null) {
                mOnCandidateSelectedListener.onCandidateSelected(mCandidates[index]);
            }
        }
    }

    /**
     * The view always requests its resource-defined size, ignoring the measure specs.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }
    
    /**
     * Builds the popup and its text view lazily on the first call, then places it above the view.
     * Example for x: with candidate width 60, index 2 and left padding 4, x is 116. y is the
     * view's top in the window minus the preview size.
     */
    private void showPreview(int index) {
        if (mKeyPopupPreviewEnabled) {
            if (null == mPreviewPopup) {
                Context context = getContext();
                mPreviewPopup = new PopupWindow(context);
    
                LayoutInflater inflate =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mPreviewText = (TextView) inflate.inflate(R.layout.candidate_preview, null);
    
                mPreviewPopup.setWindowLayoutMode(0, 0);
                mPreviewPopup.setContentView(mPreviewText);
                mPreviewPopup.setBackgroundDrawable(null);
    
                mPreviewSize = (int) getResources().getDimension(
                        R.dimen.ms_candidate_preview_view_size);
            }
            
            String word = new String(mCandidates, index, 1);
            mPreviewText.setText(word);
            final int popupPreviewX = mCandidateWidth * index 
                    - mPreviewText.getPaddingLeft();
            final int popupPreviewY = - mPreviewSize;
    
            int[] offsetInWindow = new int[2];
            getLocationInWindow(offsetInWindow);
    
            // A popup that is already visible is moved and resized in place rather than shown
            // again.
            if (mPreviewPopup.isShowing()) {
                mPreviewPopup.update(popupPreviewX, offsetInWindow[1] + popupPreviewY,
                        mPreviewSize, mPreviewSize);
            } else {
                mPreviewPopup.setWidth(mPreviewSize);
                mPreviewPopup.setHeight(mPreviewSize);
                mPreviewPopup.showAtLocation(this, Gravity.NO_GRAVITY,
                        popupPreviewX, offsetInWindow[1] + popupPreviewY);
            }
            mPreviewText.setVisibility(VISIBLE);
        }
    }

    /**
     * Removing the pending message as well keeps a delayed preview from appearing after release or
     * cancel.
     */
    private void hidePreview() {
        mHandler.removeMessages(MSG_SHOW_PREVIEW);
        if (mPreviewPopup != null && mPreviewPopup.isShowing()) {
            mPreviewPopup.dismiss();
        }
    }

    /**
     * After this, drawBuffer does nothing, because it checks that the background bitmap is not
     * null.
     */
    @Override
    public void releaseBitmaps() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mBackgroundBitmap != null) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
    }
}
