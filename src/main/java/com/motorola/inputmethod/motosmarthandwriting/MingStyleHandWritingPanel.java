/*
 * A fixed-size view that draws finger strokes into an off-screen ARGB bitmap, which is also its
 * background, so ink stays visible without being redrawn each frame. onTouchEvent sends down, move
 * and up events to touch_start, touch_move and touch_up. These draw into the bitmap through
 * mCanvas and invalidate only the touched area. The event is then passed to a MingStyleHandWriting
 * listener. mDirtyRect grows with every drawn area until clear restores just that region to the
 * background image. Each constructor runs init, which creates the paint, bitmap, canvas and path
 * that drawing needs.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view represents writing panel for Chinese handwriting IME.
 */
@SuppressWarnings("deprecation")
class MingStyleHandWritingPanel extends
        View implements BitmapManipulater {

    /**
     * A new stroke must move at least 4 pixels on either axis before touch_move adds segments to
     * it.
     */
    private static final float TOUCH_TOLERANCE = 4f;
    static final int DIMENS_FOR_ONE_BLUE_BTN = 7;

    /**
     * Last point added to the path, used by the tolerance check.
     */
    private float mX = 0f;
    private float mY = 0f;

    private Drawable mBackgroundDrawable = null;
    private Bitmap mBitmap;
    private Canvas mCanvas = null;
    private Paint mPaint;
    /**
     * Margin added around drawn bounds so the round caps of the 6-pixel default stroke fall inside
     * the invalidated and dirty areas.
     */
    private static final int mStrokePadding = 4;      // in pixels

    private Path mStrokePath;
    private Rect mDirtyRect;
    /**
     * Set by the first accepted move and reset only by clear, so only the first stroke after a
     * clear has to pass the tolerance.
     */
    private boolean mDrawingStarted;
    /**
     * Set to false once anything is drawn; clear does nothing while it is true, so repeated clears
     * skip redrawing.
     */
    private boolean mBackgroundCleaned = true;
    /**
     * Toggles on each accepted move so the path is flushed to the bitmap every second move.
     */
    private boolean mRefreshUIPending = false;

    private MingStyleHandWriting mOnTouchEventListener;

    public MingStyleHandWritingPanel(Context c) {
        super(c);
        init();
    }

    public MingStyleHandWritingPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MingStyleHandWritingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private int mWidth = 0;
    private int mHeight = 0;

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and reports the size from the dimension resources or
        // from the last onSizeChanged.
        setMeasuredDimension(mWidth, mHeight);
    }

    public void setBrushColor(int color) {
        // Affects only strokes drawn after the call; ink already in the bitmap keeps its color.
        if (mPaint != null)
            mPaint.setColor(color);
    }

    public void init() {
        Resources res = getResources();

        /* creates and sets a background drawable */
        mBackgroundDrawable = res.getDrawable(R.drawable.ms_hp_bg);

        /* creates the paint for the pen */
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(6);

        int w = (int) res.getDimension(R.dimen.ms_handwriting_panel_width);
        int h = (int) res.getDimension(R.dimen.ms_handwriting_panel_height);

        mWidth = w;
        mHeight = h;

        /* creates a bitmap and canvas for handwriting IME */
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The background image is painted into the bitmap first, so strokes sit on top of it and
        // clear can restore it by redrawing the drawable.
        mCanvas = new Canvas(mBitmap);

        /* sets the drawable as a background for the bitmap */
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setBounds(0, 0, w, h);
            mBackgroundDrawable.draw(mCanvas);
        }
        // The view's background is this bitmap, so drawing into mCanvas and invalidating is enough
        // to show new ink.
        setBackgroundDrawable(new BitmapDrawable(mBitmap));

        mStrokePath = new Path();
        mDirtyRect = new Rect();
        mDrawingStarted = false;
    }

    public void setOnTouchEventListner(MingStyleHandWriting handler) {
        mOnTouchEventListener = handler;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // When the new size equals the bitmap's size, the existing bitmap and its ink are kept.
        if (h == mBitmap.getHeight() && w == mBitmap.getWidth())
            return;

        mWidth = w;
        mHeight = h;

        // The old bitmap is recycled before it is replaced, so its ink is lost; the canvas is
        // pointed at the new bitmap instead of being recreated.
        releaseBitmaps();

        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        mCanvas.setBitmap(mBitmap);
        mBackgroundDrawable.setBounds(0, 0, w, h);
        mBackgroundDrawable.draw(mCanvas);
        setBackgroundDrawable(new BitmapDrawable(mBitmap));
    }

    public void touch_start(float x, float y) {
        mStrokePath.reset();
        mStrokePath.moveTo(x, y);
        mX = x;
        mY = y;
        Rect r = new Rect();
        // For a touch at (100, 50) this rectangle is (96, 46, 104, 54).
        r.set((int) x - mStrokePadding, (int) y - mStrokePadding,
                (int) x + mStrokePadding, (int) y + mStrokePadding);
        mDirtyRect.union(r);
        /* draw a dot for a touch */
        mPaint.setStyle(Paint.Style.FILL);
        mCanvas.drawCircle(x, y, mPaint.getStrokeWidth() / 2, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        invalidate(r);
        mBackgroundCleaned = false;
    }

    public void touch_move(float x, float y, MotionEvent event) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // Below the tolerance on both axes the point is not recorded and mX/mY stay put, so small
        // jitter adds up until it reaches 4 pixels.
        if (mDrawingStarted || dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            Path p = mStrokePath;

            // The samples batched since the last event are added first, in time order, so fast
            // strokes keep their shape; they are truncated to whole pixels.
            int hisCount = event.getHistorySize();
            for (int i = 0; i < hisCount; ++i) {
                p.lineTo((int) event.getHistoricalX(i),
                        (int) event.getHistoricalY(i));
            }

            p.lineTo(x, y);
            RectF tmpRect = new RectF();
            p.computeBounds(tmpRect, false);

            mX = x;
            mY = y;

            // draw on every second move, or at once when the pending path grows large
            if (mRefreshUIPending || (tmpRect.width() > 150.0f)
                    || (tmpRect.height() > 150.0f)) {
                // Bounds are widened by the padding and rounded to whole pixels before joining the
                // dirty area and the invalidate call.
                tmpRect.inset(-mStrokePadding, -mStrokePadding);
                Rect r = new Rect();
                tmpRect.round(r);
                mDirtyRect.union(r);

                mCanvas.drawPath(p, mPaint);

                // trigger a partial update
                invalidate(r);

                // restart the path from the last drawn point
                p.reset();
                p.moveTo(x, y);
                mRefreshUIPending = false;
            } else {
                // The segment stays in the path, so the next move draws it together with its own.
                mRefreshUIPending = true;
            }
            mDrawingStarted = true;
        }
    }

    /**
     * Draws what remains in the path since the last flush, plus the final point; if no flush
     * happened, the whole stroke from its start is drawn here.
     */
    public void touch_up(float x, float y) {
        mStrokePath.lineTo(x, y);
        mCanvas.drawPath(mStrokePath, mPaint);
        RectF tmpRect = new RectF();
        mStrokePath.computeBounds(tmpRect, false);
        tmpRect.inset(-mStrokePadding, -mStrokePadding);
        Rect r = new Rect();
        tmpRect.round(r);
        mDirtyRect.union(r);

        invalidate(r);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // getAction includes pointer index bits for multi-touch events, so secondary pointer
        // actions fall to the default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y, event);
                break;
            case MotionEvent.ACTION_UP:
                touch_up(x, y);
                break;
            default:
                break;
        }

        // The listener receives every event, including ignored ones, after the panel has drawn it.
        if (null != mOnTouchEventListener)
            mOnTouchEventListener.onTouchEvent(this, event);
        // Returning true keeps the gesture's move and up events coming to this view.
        return true;
    }

    /**
     * Cleans up the entire buffered stroke.
     */
    public void clear(boolean doHardClear) {
        if (!mBackgroundCleaned && mCanvas != null) {
            mDrawingStarted = false;
            // Clears the screen.
            mCanvas.clipRect(mDirtyRect, Region.Op.REPLACE);
            // Color 0 in SRC mode makes the clipped dirty area transparent; the background
            // drawable, still clipped, then restores only that area.
            mCanvas.drawColor(0, PorterDuff.Mode.SRC);

            mBackgroundDrawable.setBounds(0, 0, mWidth, mHeight);
            mBackgroundDrawable.draw(mCanvas);

            // Resets the clip to the whole view so later strokes are not limited to the old dirty
            // area.
            mCanvas.clipRect(0, 0, mWidth, mHeight, Region.Op.REPLACE);
            mDirtyRect.setEmpty();

            invalidate();
            mBackgroundCleaned = true;
        }
    }

    @Override
    public void releaseBitmaps() {
        // onSizeChanged calls this before allocating a new bitmap; mBitmap stays null until one is
        // created.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
