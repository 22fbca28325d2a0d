/*
 * Implements a handwriting input surface that draws finger strokes into an offscreen ARGB bitmap,
 * which is shown as the view's own background. onSizeChanged creates that bitmap and paints the
 * bottom-aligned background, the symbol watermark and a dashed border into it; onTouchEvent then
 * feeds touch_start, touch_move and touch_up, which draw ink and collect the points of each
 * stroke. On touch_up the points go to the FullScreenHandWriting listener, and the event is then
 * forwarded to it. Every drawn area is merged into mDirtyRect so clear() repaints only those
 * pixels, and overlay methods paint or erase button backgrounds whose positions come from
 * screen-space resources shifted by mWindowVerticalOffset.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Drawing needs mCanvas, which stays null until the first onSizeChanged with a positive size, and
 * onSizeChanged and touch_up call the listener without a null check, so setOnTouchEventListner
 * must be called before layout and before any touch.
 */
class HandWritingPanel extends View implements BitmapManipulater {
    /**
     * Last point that was drawn to the canvas; -1 means clear() has run and no stroke has started
     * since, which touch_start uses to drop a leftover path.
     */
    private float mX = -1, mY = -1;

    /**
     * Minimum move on either axis, in pixels, before touch_move starts inking and before
     * touch_move_smooth adds a curve segment.
     */
    private float mDrawingThreshold = 0;

    private Paint mPaint;

    private Path mStrokePath;
    /**
     * Points of the stroke now being written, including historical samples; touch_up hands it to
     * the listener and then empties it.
     */
    private ArrayList<PointF> mStroke;
    /**
     * Set when the stroke ends on ACTION_UP or ACTION_POINTER_UP, so later MOVE and UP events of
     * the same gesture are ignored until the next ACTION_DOWN.
     */
    private boolean mStrokeFinished = false;

    /**
     * mBitmap is the view's background image and mCanvas draws into it; every stroke and overlay
     * is painted here and then shown through invalidate.
     */
    private Bitmap mBitmap = null;
    private Drawable mBackgroundDrawable = null;
    private Canvas mCanvas = null;

    // size by which invalidated rect is larger than actual drawing path.
    private int mStrokePadding = 10;

    // we need dirty rect for partial invalidation
    private Rect mDirtyRect;

    // The touch event listener callback.
    private FullScreenHandWriting mOnTouchEventListener;

    /**
     * Read once in init from the configuration: any orientation that is not portrait counts as
     * landscape and picks the Lan-prefixed dimensions.
     */
    private boolean mIsLandScapeMode;

    /**
     * Each flag records whether an overlay button background is painted, so show and hide calls
     * are idempotent and a soft clear() can repaint the overlays that were visible.
     */
    private boolean mIsPredictionExpanded;
    private boolean mIsPredictionOverDelShown;
    private boolean mIsEngCompletionShown;

    /**
     * Pointer ID of the stroke begin with ACTION_DOWN
     */
    private int mPointerID;

    /**
     * Becomes true on the first inked move and is reset only by clear(), so until then touch_move
     * waits for the threshold distance before drawing.
     */
    private boolean mDrawingStarted;

    /**
     * Display size in pixels (height plus a compensation in portrait), used as the clip and
     * background bounds that undo temporary clips.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private boolean mWatermarkShowing = false;

    /**
     * True only when nothing has been drawn since a hard clear; clear() returns early while it is
     * set, and touch_start and overlay drawing reset it.
     */
    private boolean mBackgroundCleaned = true;

    /**
     * Alternates on each inked move so touch_move draws and invalidates only every second event;
     * segments from skipped events stay in the path and are drawn with the next one.
     */
    private boolean mRefreshUIPending = true;

    private Paint mDashedPaint = null;
    private float[] mEnglishRegionLines = null;

    private Drawable mSymbolWaterMark = null;
    /**
     * Endpoints of the four dashed border lines, kept so clear() can redraw the border without
     * recomputing it.
     */
    private float[] mDarkBoundaryLines = null;

    /**
     * Area in view coordinates where an ACTION_DOWN is declined while no writing is in progress,
     * letting the touch reach whatever lies below; built in onSizeChanged.
     */
    Rect mFunctionButtonRegion = null;

    /**
     * Screen height minus view height; subtracting it turns a resource y in screen coordinates
     * into a y inside this view. With a 1920 px screen and a 1800 px view it is 120, so a top of
     * 1500 becomes 1380.
     */
    private int mWindowVerticalOffset;

    /**
     * View height minus the background's intrinsic height, so the background is drawn aligned to
     * the bottom of the view; 1800 minus 1600 puts its top at y 200.
     */
    private int mBackgroundVerticalOffset;

    /**
     * Each constructor delegates to init for paints, resources and orientation.
     */
    public HandWritingPanel(Context context) {
        super(context);
        init();
    }

    public HandWritingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HandWritingPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The padding grows with the brush so invalidated rectangles cover the whole line width; size
     * 8 gives a padding of 5. Before this is called the padding is 10 and the paint keeps its
     * default width.
     */
    public void setBrushSize(int size) {
        if (mPaint != null) {
            mPaint.setStrokeWidth(size);
            mStrokePadding = size / 2 + 1;
        }
    }

    public void setBrushColor(int color) {
        if (mPaint != null) {
            mPaint.setColor(color);
        }
    }

    /**
     * Draws or erases the three watermark images; both paths do nothing until the canvas exists.
     */
    public void setDrawWatermarks(boolean drawWatermarks) {
        if (drawWatermarks) {
            drawWaterMark();
        } else {
            removeWaterMark();
        }
    }

    /**
     * Sets up the ink paint with round joins and caps so joined segments look continuous, and the
     * dashed paint with 5 px dashes and 5 px gaps at phase 1. The symbol watermark is kept at
     * alpha 160 of 255 so it shows faintly behind the ink.
     */
    public void init() {
        Resources res = getResources();

        if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsLandScapeMode = false;
        }
        else {
            mIsLandScapeMode = true;
        }

        mDrawingThreshold = res.getDimension(R.dimen.handwriting_panel_drawing_threshold);

        mBackgroundDrawable = res.getDrawable(R.drawable.hp_bg);

        mWindowVerticalOffset = 0;

        mIsPredictionExpanded = false;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mStrokePath = new Path();

        mDirtyRect = new Rect();
        mStroke = new ArrayList<PointF>();

        mDrawingStarted = false;

        mDashedPaint = new Paint();
        mDashedPaint.setAntiAlias(true);
        mDashedPaint.setColor(Color.GRAY);
        mDashedPaint.setStyle(Paint.Style.STROKE);
        mDashedPaint.setStrokeWidth(1);
        mDashedPaint.setPathEffect(new DashPathEffect(new float[] {5, 5, 5, 5}, 1));

        mSymbolWaterMark = res.getDrawable(R.drawable.fulscr_watermark_03);

        if (mSymbolWaterMark != null) {
            mSymbolWaterMark.setAlpha(160);
        }
    }

    /**
     * Reads the size of three watermark regions and their orientation-specific positions, shifts
     * each top by mWindowVerticalOffset and paints the three images at alpha 160. Each
     * drawTextViewBackGround call also invalidates its area and adds it to mDirtyRect, so a later
     * clear() repaints these areas too.
     */
    public void drawWaterMark() {
        Resources res = getResources();
        if (mCanvas != null) {
            int alpha = 160;
            int region1_width = (int)res.getDimension(R.dimen.wm_region1_width);
            int region1_height = (int)res.getDimension(R.dimen.wm_region1_height);

            int region2_width = (int)res.getDimension(R.dimen.wm_region2_width);
            int region2_height = (int)res.getDimension(R.dimen.wm_region2_height);

            int region3_width = (int)res.getDimension(R.dimen.wm_region3_width);
            int region3_height = (int)res.getDimension(R.dimen.wm_region3_height);

            int region1_left;
            int region1_top;
            int region2_left;
            int region2_top;
            int region3_left;
            int region3_top;

            if (!mIsLandScapeMode) {
                region1_left = (int)res.getDimension(R.dimen.wm_region1_left);
                region1_top = (int)res.getDimension(R.dimen.wm_region1_top);

                region2_left = (int)res.getDimension(R.dimen.wm_region2_left);
                region2_top = (int)res.getDimension(R.dimen.wm_region2_top);

                region3_left = (int)res.getDimension(R.dimen.wm_region3_left);
                region3_top = (int)res.getDimension(R.dimen.wm_region3_top);
            } else {
                region1_left = (int)res.getDimension(R.dimen.Lan_wm_region1_left);
                region1_top = (int)res.getDimension(R.dimen.Lan_wm_region1_top);

                region2_left = (int)res.getDimension(R.dimen.Lan_wm_region2_left);
                region2_top = (int)res.getDimension(R.dimen.Lan_wm_region2_top);

                region3_left = (int)res.getDimension(R.dimen.Lan_wm_region3_left);
                region3_top = (int)res.getDimension(R.dimen.Lan_wm_region3_top);
            }

            Drawable waterMark_1 = res.getDrawable(R.drawable.fulscr_watermark_01);
            if (waterMark_1 != null) {
                waterMark_1.setAlpha(alpha);
            }
            drawTextViewBackGround(region1_left, region1_top - mWindowVerticalOffset,
                region1_width, region1_height, waterMark_1);

            Drawable waterMark_2 = res.getDrawable(R.drawable.fulscr_watermark_02);
            if (waterMark_2 != null) {
                waterMark_2.setAlpha(alpha);
            }
            drawTextViewBackGround(region2_left, region2_top - mWindowVerticalOffset,
                region2_width, region2_height, waterMark_2);

            Drawable waterMark_3 = res.getDrawable(R.drawable.fulscr_watermark_03);
            if (waterMark_3 != null) {
                waterMark_3.setAlpha(alpha);
            }
            drawTextViewBackGround(region3_left, region3_top - mWindowVerticalOffset,
                region3_width, region3_height, waterMark_3);

            mWatermarkShowing = true;
        }
    }

    /**
     * Recomputes the same three watermark rectangles as drawWaterMark and erases exactly their
     * union to transparent pixels.
     */
    void removeWaterMark() {
        if (mCanvas != null) {
            Resources res = getResources();
            int region1_width = (int)res.getDimension(R.dimen.wm_region1_width);
            int region1_height = (int)res.getDimension(R.dimen.wm_region1_height);

            int region2_width = (int)res.getDimension(R.dimen.wm_region2_width);
            int region2_height = (int)res.getDimension(R.dimen.wm_region2_height);

            int region3_width = (int)res.getDimension(R.dimen.wm_region3_width);
            int region3_height = (int)res.getDimension(R.dimen.wm_region3_height);

            int region1_left;
            int region1_top;
            int region2_left;
            int region2_top;
            int region3_left;
            int region3_top;

            if (!mIsLandScapeMode) {
                region1_left = (int)res.getDimension(R.dimen.wm_region1_left);
                region1_top = (int)res.getDimension(R.dimen.wm_region1_top);

                region2_left = (int)res.getDimension(R.dimen.wm_region2_left);
                region2_top = (int)res.getDimension(R.dimen.wm_region2_top);

                region3_left = (int)res.getDimension(R.dimen.wm_region3_left);
                region3_top = (int)res.getDimension(R.dimen.wm_region3_top);

            } else {
                region1_left = (int)res.getDimension(R.dimen.Lan_wm_region1_left);
                region1_top = (int)res.getDimension(R.dimen.Lan_wm_region1_top);

                region2_left = (int)res.getDimension(R.dimen.Lan_wm_region2_left);
                region2_top = (int)res.getDimension(R.dimen.Lan_wm_region2_top);

                region3_left = (int)res.getDimension(R.dimen.Lan_wm_region3_left);
                region3_top = (int)res.getDimension(R.dimen.Lan_wm_region3_top);
            }

            Rect r1 = new Rect(region1_left, region1_top - mWindowVerticalOffset,
                region1_left + region1_width, region1_top + region1_height - mWindowVerticalOffset);
            Rect r2 = new Rect(region2_left, region2_top - mWindowVerticalOffset,
                region2_left + region2_width, region2_top + region2_height - mWindowVerticalOffset);
            Rect r3 = new Rect(region3_left, region3_top - mWindowVerticalOffset,
                region3_left + region3_width, region3_top + region3_height - mWindowVerticalOffset);

            // The union lets a single clip cover all three rectangles even when they do not touch.
            Region region = new Region(r1);
            region.union(r2);
            region.union(r3);
            // The current clip is saved first because the REPLACE clip below would otherwise stay
            // in force and limit every later drawing to the watermark area.
            Rect clipRect = mCanvas.getClipBounds();

            mCanvas.clipPath(region.getBoundaryPath(), Region.Op.REPLACE);
            // With PorterDuff CLEAR the colour is ignored and the pixels become fully transparent
            // rather than showing the panel background.
            mCanvas.drawColor(res.getColor(R.color.empty), PorterDuff.Mode.CLEAR);
            mCanvas.clipRect(clipRect, Region.Op.REPLACE);

            mWatermarkShowing = false;
        }
    }

    /**
     * Must be set before the view is laid out, since onSizeChanged notifies this listener without
     * checking it.
     */
    public void setOnTouchEventListner(FullScreenHandWriting tel) {
        mOnTouchEventListener = tel;
    }

    /**
     * Rebuilds the bitmap only when it is missing or the size changed, so repeated layouts of the
     * same size keep the ink already drawn. It also derives both vertical offsets and the
     * function-button area, and notifies the listener before any drawing.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero or negative size cannot back a bitmap, so such a pass is skipped and the old
        // bitmap is kept.
        if (w <= 0 || h <= 0) {
            return;
        }

        if (mBitmap == null
            || h != mBitmap.getHeight() || w != mBitmap.getWidth()) {
            Resources res = getResources();

            mScreenWidth = res.getDisplayMetrics().widthPixels;
            mScreenHeight = res.getDisplayMetrics().heightPixels;

            if (!mIsLandScapeMode) {
                mScreenHeight += (int)res.getDimension(R.dimen.screen_height_compensation);
            }

            // Resource coordinates are measured from the top of the screen, while the view sits at
            // its bottom; this offset is subtracted from each of them.
            mWindowVerticalOffset = mScreenHeight - h;

            if (mIsLandScapeMode) {
                // The region runs from the first function button's x and the button row's y to the
                // configured screen width and height, moved into view coordinates.
                mFunctionButtonRegion = new Rect((int)res.getDimension(R.dimen.Lan_fun_1_X),
                    (int)res.getDimension(R.dimen.Lan_fun_button_Y) - mWindowVerticalOffset,
                    (int)res.getDimension(R.dimen.Lan_screen_width),
                    (int)res.getDimension(R.dimen.Lan_screen_height) - mWindowVerticalOffset);
            }
            else {
                mFunctionButtonRegion = new Rect((int)res.getDimension(R.dimen.fun_1_X),
                    (int)res.getDimension(R.dimen.fun_button_Y) - mWindowVerticalOffset,
                    (int)res.getDimension(R.dimen.screen_width),
                    (int)res.getDimension(R.dimen.screen_height) - mWindowVerticalOffset);
            }

            mBackgroundVerticalOffset = h - mBackgroundDrawable.getIntrinsicHeight();

            // The listener receives a negative y shift; with an offset of 120 it gets (0, -120).
            mOnTouchEventListener.onUpdateApplicationAxis(0, -mWindowVerticalOffset);

            // The old bitmap is recycled before the new one is created; the existing canvas is
            // then pointed at the new bitmap instead of being replaced.
            releaseBitmaps();

            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            if (mCanvas == null) {
                mCanvas = new Canvas(mBitmap);
            } else {
                mCanvas.setBitmap(mBitmap);
            }

            // draw background
            mBackgroundDrawable.setBounds(0, mBackgroundVerticalOffset, w, h);
            mBackgroundDrawable.draw(mCanvas);

            // draw symbol watermark
            if (mSymbolWaterMark != null) {
                // The symbol watermark uses its intrinsic size at the third watermark region's
                // position, and these bounds stay set, so clear() can redraw it with no new
                // setBounds.
                int width = mSymbolWaterMark.getIntrinsicWidth();
                int height = mSymbolWaterMark.getIntrinsicHeight();
                int left, top;
                if (mIsLandScapeMode)
                {
                    left = (int) res.getDimension(R.dimen.Lan_wm_region3_left);
                    top = (int) res.getDimension(R.dimen.Lan_wm_region3_top) - mWindowVerticalOffset;
                }
                else
                {
                    left = (int) res.getDimension(R.dimen.wm_region3_left);
                    top = (int) res.getDimension(R.dimen.wm_region3_top) -  mWindowVerticalOffset;
                }
                mSymbolWaterMark.setBounds(left, top, left + width, top + height);
                mSymbolWaterMark.draw(mCanvas);
            }

            // draw dashed boundary lines
            if (mDashedPaint != null) {
                // Insets the border by the padding on all sides; with a view of 1080 by 1800 and a
                // padding of 20 the top line runs from (20,20) to (1060,20). The 16 floats hold
                // four lines of four coordinates each.
                int offset = (int) res.getDimension(R.dimen.boundaryline_padding);
                mDarkBoundaryLines = new float[]
                {
                    offset, offset, w - offset, offset, // up
                    w - offset, offset, w - offset, h - offset, // right
                    w - offset, h - offset, offset, h - offset, // down
                    offset, h - offset, offset, offset // left
                };
                mCanvas.drawLines(mDarkBoundaryLines, 0, 16, mDashedPaint);
            }

            // Only the symbol watermark is painted on a new bitmap; the three-region watermarks
            // are not.
            mWatermarkShowing = false;

            // Showing the bitmap as the view background means every later draw into mCanvas
            // becomes visible once its area is invalidated.
            setBackgroundDrawable(new BitmapDrawable(mBitmap));

            // onEngCompletionShown records the flag even when no canvas exists yet; resetting it
            // here and calling again paints the overlay onto the new bitmap.
            if (mIsEngCompletionShown) {
                mIsEngCompletionShown = false;
                onEngCompletionShown();
            }
        }

    }

    /**
     * A path left over after clear() (mX below zero) is discarded first; otherwise the path is
     * empty here because touch_up rewinds it.
     */
    public void touch_start(float x, float y) {
        if ((mX < 0 || mY < 0) && !mStrokePath.isEmpty()) {
            mStrokePath.rewind();
        }
        mStrokePath.moveTo(x, y);
        mX = x;
        mY = y;

        Rect r = new Rect((int)x - mStrokePadding, (int)y - mStrokePadding,
            (int)x + mStrokePadding, (int)y + mStrokePadding);

        // A filled dot of the stroke width is drawn so a tap with no movement still leaves a mark;
        // the style goes back to STROKE because all later drawing uses it.
        mPaint.setStyle(Paint.Style.FILL);
        mCanvas.drawCircle(x, y, mPaint.getStrokeWidth() / 2, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);

        invalidate(r);
        mDirtyRect.union(r);

        mStroke.add(new PointF(x, y));

        mBackgroundCleaned = false;
    }

    /**
     * Smoothed variant of touch_move that draws quadratic curves between move events and does
     * nothing until touch_start has set a position.
     */
    public void touch_move_smooth(float x, float y, MotionEvent event, int pi) {
        if( mX < 0) {
            return;
        }

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // A curve segment is added only after the threshold move, but the points below are
        // recorded on every call.
        if (dx >= mDrawingThreshold || dy >= mDrawingThreshold) {
            Path p = mStrokePath;

            // The curve uses the previous point as control and ends at the midpoint; from (10,10)
            // to (30,50) it ends at (20,30), and the next segment starts there so successive
            // curves join smoothly.
            float tmpX = (mX + x) / 2;
            float tmpY = (mY + y) / 2;

            p.quadTo(mX, mY, tmpX, tmpY);

            RectF tmpRect = new RectF();
            p.computeBounds(tmpRect, false);
            tmpRect.inset(-mStrokePadding, -mStrokePadding);

            Rect r = new Rect();
            tmpRect.round(r);

            mCanvas.drawPath(p, mPaint);
            invalidate(r);

            mX = x;
            mY = y;

            mDirtyRect.union(r);

            // Only the newest segment is kept in the path, so each draw repaints a small area
            // instead of the whole stroke.
            p.rewind();
            p.moveTo(tmpX, tmpY);
        }
        {
            ArrayList<PointF> stroke = mStroke;
            // Historical samples batched into this event are added in order before the current
            // point so the recorded stroke keeps full resolution.
            int hisCount = event.getHistorySize();
            for (int i = 0; i < hisCount; ++i) {
                float hx = event.getHistoricalX(pi, i);
                float hy = event.getHistoricalY(pi, i);
                stroke.add(new PointF(hx, hy));
            }
            stroke.add(new PointF(x, y));
        }
    }

    /**
     * Before the first inked move since clear(), moves shorter than the threshold on both axes are
     * dropped and their points are not recorded; after it, every move is recorded and joined with
     * straight lines.
     */
    public void touch_move(float x, float y, MotionEvent event, int pi) {
        if (!mDrawingStarted && ((mX < 0 || mY < 0)
            || !(Math.abs(x - mX) >= mDrawingThreshold || Math.abs(y - mY) >= mDrawingThreshold))) {
            return;
        }
        Path p = mStrokePath;
        {
            ArrayList<PointF> stroke = mStroke;
            int hisCount = event.getHistorySize();
            for (int i = 0; i < hisCount; ++i) {
                float hx = event.getHistoricalX(pi, i);
                float hy = event.getHistoricalY(pi, i);
                stroke.add(new PointF(hx, hy));
                p.lineTo(hx, hy);
            }
        }

        p.lineTo(x, y);
        mStroke.add(new PointF(x, y));

        // Drawing happens on every second inked move; the path keeps accumulating in between, so
        // no segment is lost, and after a draw it is restarted at the current point.
        if (mRefreshUIPending) {

            RectF tmpRect = new RectF();
            p.computeBounds(tmpRect, false);
            tmpRect.inset(-mStrokePadding, -mStrokePadding);

            Rect r = new Rect();
            tmpRect.round(r);

            mCanvas.drawPath(p, mPaint);
            invalidate(r);

            mDirtyRect.union(r);

            p.rewind();

            p.moveTo(x, y);

            mRefreshUIPending = false;
        } else {
            mRefreshUIPending = true;
        }

        mDrawingStarted = true;
    }

    /**
     * Completes the path to the lift point and draws it, which also paints any segment left
     * undrawn by the alternating refresh in touch_move. The listener gets the finished point list,
     * which is cleared right after, so the same list object collects the next stroke; mX and mY
     * are left as they are.
     */
    public void touch_up(float x, float y) {

        mStrokePath.lineTo(x, y);
        mCanvas.drawPath(mStrokePath, mPaint);

        RectF tmpRect = new RectF();
        mStrokePath.computeBounds(tmpRect, false);
        tmpRect.inset(-mStrokePadding, -mStrokePadding);

        Rect r = new Rect();
        tmpRect.round(r);

        invalidate(r);
        mDirtyRect.union(r);

        mStrokePath.rewind();

        mStroke.add(new PointF(x, y));
        mOnTouchEventListener.setStroke(mStroke);

        mStroke.clear();
    }

    /**
     * Each handled event is passed on to the listener after the stroke has been updated;
     * ACTION_POINTER_UP is the exception, since the listener receives a made-up ACTION_UP in its
     * place. The raw getAction value is compared, without masking out the pointer index.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();

                // Returning false on ACTION_DOWN declines the gesture, so the view gets no more
                // events from it. Once writing has begun (mHandleTouchEvent is true) touches in
                // the button area are taken as ink; the flag is reset only by clear() or
                // setHandleTouchEvent.
                if (!mHandleTouchEvent && mFunctionButtonRegion.contains((int)x, (int)y)) {
                    return false;
                }

                mHandleTouchEvent = true;

                mStrokeFinished = false;
                // Only the first pointer is followed for the whole stroke.
                mPointerID = event.getPointerId(0);
                touch_start(x, y);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mStrokeFinished) {
                    return true;
                }
                int pi = 0;
                if (event.getPointerCount() > 1) {
                    // findPointerIndex gives -1 when the tracked pointer is gone; max with 0 then
                    // falls back to the first pointer.
                    pi = Math.max(event.findPointerIndex(mPointerID), 0);
                }
                float x = event.getX(pi);
                float y = event.getY(pi);
                touch_move(x, y, event, pi);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                if (mStrokeFinished) {
                    return true;
                }
                // A second pointer lifting ends the stroke at the tracked pointer's position, and
                // the flag makes the final ACTION_UP and any later moves return early.
                mStrokeFinished = true;
                int pi = Math.max(event.findPointerIndex(mPointerID), 0);
                float x = event.getX(pi);
                float y = event.getY(pi);
                touch_up(x, y);
                // report the pointer-up to the listener as an ACTION_UP
                MotionEvent e = MotionEvent.obtain(
                    event.getDownTime(),
                    event.getEventTime(),
                    MotionEvent.ACTION_UP,
                    x, y,
                    event.getMetaState());
                mOnTouchEventListener.onTouchEvent(this, e);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mStrokeFinished) {
                    return true;
                }
                // touch_up must run before the event is forwarded below, so the listener has the
                // stroke before it sees the up.
                touch_up(event.getX(), event.getY());
                mStrokeFinished = true;
                break;
            }

            default:
                break;
        }

        // Both branches return true, so every event that gets here is consumed whether or not a
        // listener is set.
        if (mOnTouchEventListener != null) {
            mOnTouchEventListener.onTouchEvent(this, event);
        } else {
            return true;
        }
        return true;
    }

    /**
     * Restores the pristine panel only inside mDirtyRect: the clipped pixels are replaced with
     * transparency, then the background, symbol watermark and dashed border are redrawn under the
     * same clip. A hard clear also drops all overlays and marks the panel clean; a soft clear
     * repaints the overlays that were showing, which adds their areas to mDirtyRect again. Both
     * reset the touch state so the next ACTION_DOWN starts afresh.
     */
    public void clear(boolean hard) {
        if (mBackgroundCleaned) {
            return;
        }

        if (mCanvas != null) {
            // clear everything

            mDrawingStarted = false;

            // With REPLACE the clip becomes exactly the dirty area, so none of the repaint below
            // reaches pixels that were never drawn on.
            mCanvas.clipRect(mDirtyRect, Region.Op.REPLACE);
            // SRC mode with a transparent colour replaces the pixels instead of blending, removing
            // ink that the background image alone would not cover.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);

            mBackgroundDrawable.setBounds(0, mBackgroundVerticalOffset, mScreenWidth, mScreenHeight - mWindowVerticalOffset);
            mBackgroundDrawable.draw(mCanvas);

            if (mSymbolWaterMark != null) {
                mSymbolWaterMark.draw(mCanvas);
            }

            if (mDashedPaint != null && mDarkBoundaryLines != null) {
                mCanvas.drawLines(mDarkBoundaryLines, 0, 16, mDashedPaint);
            }

            if (hard) {
                // clean all
                mIsEngCompletionShown = false;
                mIsPredictionExpanded = false;
                mIsPredictionOverDelShown = false;
                mBackgroundCleaned = true;
                invalidate(mDirtyRect);
                mDirtyRect.setEmpty();
            } else {
                // The old dirty area is copied before it is emptied, because the overlay redraws
                // below add fresh areas to mDirtyRect and the old area must still be invalidated.
                Rect backup = new Rect(mDirtyRect);
                mDirtyRect.setEmpty();

                // Each show method draws only when its flag is false, so the flag is reset first
                // to force the repaint.
                if (mIsEngCompletionShown) {
                    mIsEngCompletionShown = false;
                    onEngCompletionShown();
                }

                if (mIsPredictionExpanded) {
                    mIsPredictionExpanded = false;
                    onPredictionExpanded();
                }

                if (mIsPredictionOverDelShown) {
                    mIsPredictionOverDelShown = false;
                    onPredictionOverDelShown();
                }

                invalidate(backup);
            }

            // The clip goes back to the full screen size so later strokes are not limited to the
            // last dirty area.
            mCanvas.clipRect(0, 0, mScreenWidth, mScreenHeight, Region.Op.REPLACE);

            mWatermarkShowing = false;

            mHandleTouchEvent = false;

            if (mStroke.size() > 0) {
                mStroke.clear();
            }

            // A negative position tells touch_start to discard a leftover path and makes
            // touch_move_smooth ignore moves until the next touch_start.
            mX = -1;
            mY = -1;
        }
    }

    /**
     * The canvas is translated so the drawable can be bounded at the origin, then translated back,
     * which keeps the canvas matrix unchanged for later drawing. Its area is invalidated and added
     * to mDirtyRect; a null drawable draws nothing.
     */
    public void drawTextViewBackGround(int left, int top, int width, int height, Drawable d) {
        if (d != null) {
            int right = left + width;
            int bottom = top + height;

            mCanvas.translate(left, top);

            d.setBounds(0, 0, width, height);
            d.draw(mCanvas);

            invalidate(left, top, right, bottom);
            mCanvas.translate(-left, -top);

            mDirtyRect.union(left, top, right, bottom);
        }
    }

    /**
     * Repaints the background only inside the given rectangle (in view coordinates), then restores
     * the full-screen clip; this method does not invalidate or change mDirtyRect.
     */
    public void removedrawBackGround(int x, int y, int right, int bottom) {
        Rect r = new Rect(x, y, right, bottom);

        mCanvas.clipRect(r, Region.Op.REPLACE);
        mBackgroundDrawable.setBounds(0, mBackgroundVerticalOffset, mScreenWidth, mScreenHeight - mWindowVerticalOffset);
        mBackgroundDrawable.draw(mCanvas);
        mCanvas.clipRect(0, 0, mScreenWidth, mScreenHeight, Region.Op.REPLACE);
    }

    /**
     * The flag is set even when nothing was drawn because the canvas was missing; onSizeChanged
     * uses it to paint the overlay once the bitmap exists. The painted area is added to mDirtyRect
     * and marks the panel as not clean.
     */
    public void onEngCompletionShown() {
        if (!mIsEngCompletionShown && mCanvas != null) {
            int left;
            int top;
            int width;
            int height;

            if (mIsLandScapeMode)
            {
                left = (int) getResources().getDimension(R.dimen.LandEnglisCompletionButtonX);
                top = (int) getResources().getDimension(R.dimen.LandEnglisCompletionButton5Y);
                width = (int) getResources().getDimension(R.dimen.LandEnglisCompletionGroupWidth);
                height = (int) getResources().getDimension(R.dimen.LandEnglisCompletionGroupButtonHeight);
            } else {
                left = (int) getResources().getDimension(R.dimen.EnglisCompletionGroupAbsX);
                top = (int) getResources().getDimension(R.dimen.EnglisCompletionButton5Y);
                width = (int) getResources().getDimension(R.dimen.EnglisCompletionGroupButtonWidth);
                height = (int) getResources().getDimension(R.dimen.EnglisCompletionGroupButtonHeight);
            }

            // The overlay's screen-space top is shifted into view coordinates here, and the
            // reverse translate after drawing restores the canvas matrix.
            mCanvas.translate(left, top - mWindowVerticalOffset);

            Drawable eng_completion_bk = getContext().getResources().getDrawable(
                R.drawable.handwriting_associate_button);
            eng_completion_bk.setBounds(0, 0, width, height);
            eng_completion_bk.draw(mCanvas);

            mCanvas.translate(-left, -top + mWindowVerticalOffset);

            mDirtyRect.union(left, top - mWindowVerticalOffset, left + width, top + height - mWindowVerticalOffset);

            mBackgroundCleaned = false;
        }
        mIsEngCompletionShown = true;
    }

    /**
     * Erases the English completion background by redrawing the panel background in its rectangle;
     * the rectangle matches the one painted by onEngCompletionShown.
     */
    public void onEngCompletionHidden() {
        if (mIsEngCompletionShown && mCanvas != null) {
            int left;
            int top;
            int width;
            int height;

            if (mIsLandScapeMode) {
                left = (int) getResources().getDimension(R.dimen.LandEnglisCompletionButtonX);
                top = (int) getResources().getDimension(R.dimen.LandEnglisCompletionButton5Y) - mWindowVerticalOffset;
                width = (int) getResources().getDimension(R.dimen.LandEnglisCompletionGroupWidth);
                height = (int) getResources().getDimension(R.dimen.LandEnglisCompletionGroupButtonHeight);
            } else {
                left = (int) getResources().getDimension(R.dimen.EnglisCompletionGroupAbsX);
                top = (int) getResources().getDimension(R.dimen.EnglisCompletionButton5Y) - mWindowVerticalOffset;
                width = (int) getResources().getDimension(R.dimen.EnglisCompletionGroupButtonWidth);
                height = (int) getResources().getDimension(R.dimen.EnglisCompletionGroupButtonHeight);
            }

            Rect r = new Rect(left, top, left + width, top + height);

            mCanvas.clipRect(r, Region.Op.REPLACE);
            mBackgroundDrawable.setBounds(0, mBackgroundVerticalOffset, mScreenWidth, mScreenHeight - mWindowVerticalOffset);
            mBackgroundDrawable.draw(mCanvas);
            mCanvas.clipRect(0, 0, mScreenWidth, mScreenHeight, Region.Op.REPLACE);

            mIsEngCompletionShown = false;
        }

    }

    /**
     * Draws a row of identical button backgrounds, five in landscape and four in portrait, side by
     * side, by moving the canvas one button width per draw. deltaWidth holds the total row width;
     * with buttons 100 px wide in portrait it reaches 400, and the two inverse translates put the
     * matrix back. It uses mCanvas without a null check, so the bitmap must already exist.
     */
    public void onPredictionExpanded() {
        if (!mIsPredictionExpanded) {
            mCanvas.translate(0, -mWindowVerticalOffset);

            int width, height;
            int left = 0;
            int top = 0;

            Resources res = getResources();

            Drawable prediction_bk = res.getDrawable(R.drawable.handwriting_associate_button);

            int deltaWidth = 0;

            if (mIsLandScapeMode) {

                left = (int)res.getDimension(R.dimen.LandPredictionGroup2Button1X);
                top = (int)res.getDimension(R.dimen.LandPredictionGroup2AbsOffsetY);

                width = (int)res.getDimension(R.dimen.LandStaticTextViewWidth);
                height = (int)res.getDimension(R.dimen.LandStaticTextViewHeight);

                prediction_bk.setBounds(0, 0, width, height);
                mCanvas.translate(left, top);

                for (int i = 0; i < 5; i++) {
                    prediction_bk.draw(mCanvas);
                    mCanvas.translate(width, 0);
                    deltaWidth += width;
                }
            } else {

                left = (int)res.getDimension(R.dimen.PredictionGroup1Button1X);
                top = (int)res.getDimension(R.dimen.PredictionGroup2AbsOffsetY);

                width = (int)res.getDimension(R.dimen.StaticTextViewWidth);
                height = (int)res.getDimension(R.dimen.StaticTextViewHeight);

                prediction_bk.setBounds(0, 0, width, height);
                mCanvas.translate(left, top);

                for (int i = 0; i < 4; i++) {
                    prediction_bk.draw(mCanvas);
                    mCanvas.translate(width, 0);
                    deltaWidth += width;
                }
            }

            mCanvas.translate(-left - deltaWidth, 0 - top);

            mCanvas.translate(0, mWindowVerticalOffset);

            // The dirty area spans the whole row in view coordinates, so clear() repaints all of
            // it.
            mDirtyRect.union(left, top - mWindowVerticalOffset, left + deltaWidth, top + height - mWindowVerticalOffset);

            mIsPredictionExpanded = true;

            mBackgroundCleaned = false;
        }
    }

    /**
     * Restores the background over the prediction row; in landscape the width comes from the group
     * width resource, in portrait from the left edge across the screen width.
     */
    public void onPredictionRetracted() {
        if (mIsPredictionExpanded) {
            int left;
            int top;
            int width;
            int height;

            Resources res = getResources();
            if (mIsLandScapeMode) {

                left = (int)res.getDimension(R.dimen.LandPredictionGroup2Button1X);

                top = (int)(res.getDimension(R.dimen.LandPredictionGroup2AbsOffsetY) - mWindowVerticalOffset);

                width = (int)res.getDimension(R.dimen.LandPredictionTextViewGroupWidth);
                height = (int)res.getDimension(R.dimen.LandStaticTextViewHeight);
            } else {

                left = (int)res.getDimension(R.dimen.PredictionGroup1Button1X);

                top = (int)(res.getDimension(R.dimen.PredictionGroup2AbsOffsetY) - mWindowVerticalOffset);

                width = mScreenWidth;
                height = (int)res.getDimension(R.dimen.StaticTextViewHeight);
            }

            Rect r = new Rect(left, top, left + width, top + height);

            mCanvas.clipRect(r, Region.Op.REPLACE);
            mBackgroundDrawable.setBounds(0, mBackgroundVerticalOffset, mScreenWidth, mScreenHeight - mWindowVerticalOffset);
            mBackgroundDrawable.draw(mCanvas);
            mCanvas.clipRect(0, 0, mScreenWidth, mScreenHeight, Region.Op.REPLACE);

            mIsPredictionExpanded = false;
        }
    }

    /**
     * Paints a single button background at its own position; drawTextViewBackGround invalidates it
     * and adds it to mDirtyRect.
     */
    public void onPredictionOverDelShown() {
        if (!mIsPredictionOverDelShown) {
            int left;
            int top;
            int width, height;
            Resources res = getResources();
            if (mIsLandScapeMode)
            {
                left = (int) res.getDimension(R.dimen.LandPredictionGroup2Button6X);
                top = (int) res.getDimension(R.dimen.LandPredictionGroup2AbsOffsetY);
                width = (int) res.getDimension(R.dimen.LandStaticTextViewWidth);
                height = (int) res.getDimension(R.dimen.LandStaticTextViewHeight);
            } else {
                left = (int) res.getDimension(R.dimen.PredictionGroup1Button5X);
                top = (int) res.getDimension(R.dimen.PredictionGroup2AbsOffsetY);
                width = (int) res.getDimension(R.dimen.StaticTextViewWidth);
                height = (int) res.getDimension(R.dimen.StaticTextViewHeight);
            }

            drawTextViewBackGround(left, top - mWindowVerticalOffset, width, height,
                res.getDrawable(R.drawable.handwriting_associate_button));

            mIsPredictionOverDelShown = true;

            mBackgroundCleaned = false;
        }
    }

    /**
     * Uses the same rectangle as onPredictionOverDelShown, converted to right and bottom edges in
     * view coordinates.
     */
    public void onPredictionOverDelHidden() {
        if (mIsPredictionOverDelShown) {
            int left;
            int top;
            int width, height;
            if (mIsLandScapeMode)
            {
                left = (int) getResources().getDimension(R.dimen.LandPredictionGroup2Button6X);
                top = (int) getResources().getDimension(R.dimen.LandPredictionGroup2AbsOffsetY);
                width = (int) getResources().getDimension(R.dimen.LandStaticTextViewWidth);
                height = (int) getResources().getDimension(R.dimen.LandStaticTextViewHeight);
            } else {
                left = (int) getResources().getDimension(R.dimen.PredictionGroup1Button5X);
                top = (int) getResources().getDimension(R.dimen.PredictionGroup2AbsOffsetY);
                width = (int) getResources().getDimension(R.dimen.StaticTextViewWidth);
                height = (int) getResources().getDimension(R.dimen.StaticTextViewHeight);
            }

            removedrawBackGround(left, top - mWindowVerticalOffset, left + width, top + height - mWindowVerticalOffset);

            mIsPredictionOverDelShown = false;
        }
    }

    /**
     * Recycles and drops the bitmap; onSizeChanged calls it before making a new bitmap, and
     * drawing through mCanvas must not happen until one is set again.
     */
    @Override
    public void releaseBitmaps() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;

        }
    }

    /**
     * Set by the first accepted ACTION_DOWN and cleared by clear(); while true the function-button
     * area no longer declines touches.
     */
    boolean mHandleTouchEvent = false;

    public void setHandleTouchEvent (boolean value) {
        mHandleTouchEvent = value;
    }
}
