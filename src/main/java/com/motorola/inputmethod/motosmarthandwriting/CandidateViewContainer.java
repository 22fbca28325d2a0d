/*
 * Hosts a horizontally scrolling CombinationBar between optional left and right arrow buttons. The
 * constructor loads the arrow drawables, and initViews must run after the children are inflated to
 * find the bar and buttons. Each requestLayout call first recomputes which arrows are enabled from
 * the bar's scroll position and range. Arrow presses and the public word and page methods all
 * forward scroll requests to the bar.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * CandidateViewContainer provides candidate view
 */
public class CandidateViewContainer extends LinearLayout implements View.OnTouchListener {
    /**
     * Action codes that scroll() maps onto the bar's word-step and page-step scroll calls.
     */
    public static final int NEXT_WORD = 1;
    public static final int PREV_WORD = 2;
    public static final int NEXT_PAGE = 3;
    public static final int PREV_PAGE = 4;

    private CombinationBar mCombinations;
    private ImageButton mCombinationsButtonLeft;
    private ImageButton mCombinationsButtonRight;
    /**
     * Enabled and disabled images for each arrow, loaded once; enableArrow swaps between each
     * pair.
     */
    private Drawable mLeftArrow;
    private Drawable mRightArrow;
    private Drawable mLeftArrowDisable;
    private Drawable mRightArrowDisable;

    /**
     * @param context context
     * @param attrs attr
     */
    public CandidateViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeftArrow = context.getResources().getDrawable(R.drawable.moto_arrow_left);
        mRightArrow = context.getResources().getDrawable(R.drawable.moto_arrow_right);
        mLeftArrowDisable = context.getResources().getDrawable(R.drawable.ic_suggest_strip_scroll_left_arrow);
        mRightArrowDisable = context.getResources().getDrawable(R.drawable.ic_suggest_strip_scroll_right_arrow);
    }

    /**
     * Looks up the arrow buttons and the combination bar in the layout once
     * its content has been set.
     */
    public void initViews() {
        // Once the bar has been found, later calls do nothing; if the bar is not found, the
        // lookups run again on the next call.
        if (mCombinations != null)
            return;
        mCombinationsButtonLeft = (ImageButton) findViewById(R.id.combinations_left);
        if (mCombinationsButtonLeft != null) {
            mCombinationsButtonLeft.setOnTouchListener(this);
        }
        mCombinationsButtonRight = (ImageButton) findViewById(R.id.combinations_right);
        if (mCombinationsButtonRight != null) {
            mCombinationsButtonRight.setOnTouchListener(this);
        }
        mCombinations = (CombinationBar) findViewById(R.id.combinations);
    }

    @Override
    public void requestLayout() {
        if (mCombinations != null) {
            int width = mCombinations.getWidth();
            // Before the first layout the bar reports width 0, so its width is estimated as the
            // screen width minus both arrow widths, for example 1080 - 60 - 60 = 960.
            if (width==0) {                 // combination bar has no width yet
                width = getResources().getDisplayMetrics().widthPixels;
                if (mCombinationsButtonLeft != null) {
                    width -= mCombinationsButtonLeft.getLayoutParams().width;
                }
                if(mCombinationsButtonRight != null) {
                    width -= mCombinationsButtonRight.getLayoutParams().width;
                }
            }
            int span = mCombinations.computeHorizontalScrollRange();
            int scroll = mCombinations.getScrollX();
            int count = mCombinations.getSuggestionCount();
            // Left is enabled once the bar has scrolled past its start. Right is enabled while the
            // visible end is short of the content span: with scroll 0, width 960 and span 1500,
            // left is off and right is on. With no suggestions, both arrows are off.
            boolean enableLeft = scroll > 0 && count >=1;
            boolean enableRight = scroll+width < span && count >=1;
            if (mCombinationsButtonLeft != null) {
                mCombinationsButtonLeft.setVisibility(View.VISIBLE);
                enableArrow(mCombinationsButtonLeft,enableLeft);
            }
            if (mCombinationsButtonRight != null) {
                mCombinationsButtonRight.setVisibility(View.VISIBLE);
                enableArrow(mCombinationsButtonRight,enableRight);
            }

        }
        // The arrow state is set before the real layout request, so the new images and enabled
        // flags are part of that pass.
        super.requestLayout();
    }

    /**
     * Move one word backward in candidate view
     */
    public void backward() {
        scroll(PREV_WORD);
    }

    /**
     * Move one word forward in candidate view
     */
    public void forward() {
        scroll(NEXT_WORD);
    }

    /**
     * Show previous page of candidate view
     */
    public void pageUp() {
        scroll(PREV_PAGE);
    }

    /**
     * Show next page of candidate view
     */
    public void pageDown() {
        scroll(NEXT_PAGE);
    }


    /**
     * Requires initViews to have found the bar. A scroll range of 0 means there is nothing to
     * scroll, so the request is dropped; unknown codes are ignored.
     */
    private void scroll(int scrollTo) {
        int range = mCombinations.computeHorizontalScrollRange();
        boolean shouldScroll = range != 0;

        if (shouldScroll) {
            switch (scrollTo) {
                case NEXT_WORD:
                    mCombinations.scrollNextWord();
                    break;
                case PREV_WORD:
                    mCombinations.scrollPrevWord();
                    break;
                case NEXT_PAGE:
                    mCombinations.scrollNext();
                    break;
                case PREV_PAGE:
                    mCombinations.scrollPrev();
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Scrolls on the press rather than on release, always by a full page. Returning false lets
        // the button still handle the touch itself, such as its pressed state.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v == mCombinationsButtonRight) {
                mCombinations.scrollNext();
            } else if (v == mCombinationsButtonLeft) {
                mCombinations.scrollPrev();
            }

        }
        return false;
    }

    private void enableArrow(ImageButton arrowBtn, boolean enabled) {
        arrowBtn.setEnabled(enabled);
        // Clears the pressed state so an arrow disabled while being held is not left drawn as
        // pressed.
        if (!enabled)
            arrowBtn.setPressed(false);
        if (arrowBtn == mCombinationsButtonLeft)
            arrowBtn.setImageDrawable(enabled ? mLeftArrow : mLeftArrowDisable);
        else if (arrowBtn == mCombinationsButtonRight)
            arrowBtn.setImageDrawable(enabled ? mRightArrow : mRightArrowDisable);
    }
}
