/*
 * Pages an array of word predictions through the two PredictionView children of a ViewFlipper. The
 * hidden child is filled with the next or previous page, then shown with a slide-and-fade
 * animation. Each page's start index is cached in mPageStartIndexs the first time the page is
 * reached going forward, so paging back reuses it, and each page's size is whatever setPredictions
 * reports. When paging forward past cached pages near the end of the loaded array, more
 * predictions are pulled from a PredictionProvider. initViews must run after inflation and before
 * setSuggestions or paging, because it creates the index list and finds the arrows and flipper.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;

/**
 * The word prediction list, shown page by page in a {@link ViewFlipper} with arrows to page backward and forward.
 * In single line mode, pages can also be flipped by a horizontal fling.
 */
public class TwoLinePredictionViewContainer 
extends LinearLayout implements View.OnTouchListener, Animation.AnimationListener, OnPredictionSelectedListener, BitmapManipulater {

    /**
     * Alpha values for ImageView.setAlpha(int), on a 0 to 255 scale: enabled arrows are fully
     * opaque, and disabled ones are dimmed to 64 of 255.
     */
    public static final int ARROW_ALPHA_ENABLED = 255;
    public static final int ARROW_ALPHA_DISABLED = 64;

    private ImageView mUpArrowBtn;
    private ImageView mDownArrowBtn;
    private ViewFlipper mFlipper;
    /**
     * Page shown, or -1 when no predictions are bound; whenever it is 0 or more, mPageStartIndexs
     * holds an entry at this index.
     */
    private int mCurrentPage = -1;
    private PredictionContainerCallback mService = null;
    
    /**
     * Start offset into mPredictions for each page reached so far, indexed by page number; cleared
     * whenever new suggestions are bound.
     */
    ArrayList<Integer> mPageStartIndexs = null;
    PredictionProvider mProvider = null;
    /**
     * May be swapped for a longer array from the provider during pageForward.
     */
    String[] mPredictions = null;
    
    //add for Animation
    private static int ANIMATION_TIME = 200;
    /**
     * The pair last chosen by loadAnimation and installed on the flipper.
     */
    private Animation mInAnimInUse;
    private Animation mOutAnimInUse;
    private Animation mInAnimPushLeft;
    private Animation mInAnimPushRight;
    private Animation mInAnimPushUp;
    private Animation mInAnimPushDown;
    private Animation mOutAnimPushLeft;
    private Animation mOutAnimPushRight;
    private Animation mOutAnimPushUp;
    private Animation mOutAnimPushDown;
    
    private boolean mIsSingleLine = true;
    private GestureDetector mGestureDetector = null;
    private int xOffsetForFlipper;
    
    /**
     * Read during construction; when this many or fewer loaded items remain past the current page,
     * pageForward asks the provider for more.
     */
    private int LOAD_MORE_CANDIDATES_TRIGGER = getResources().getInteger(R.integer.load_more_candidates_trigger);
    
    /**
     * Size of the first provider request, and how many extra items each later request adds.
     */
    final static int PROVIDER_LOAD_STEP = 64;
    
	public TwoLinePredictionViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	/**
	 * True gives horizontal animations and, if set before initViews, fling paging; false gives
	 * vertical animations.
	 */
	public void setMode(boolean mode) {
	    mIsSingleLine = mode;
	}
	
	public void initViews () {
	    // init array needed.
	    mPageStartIndexs = new ArrayList<Integer>();
		 mUpArrowBtn = (ImageView) findViewById(R.id.arrow_page_backward);
		 mDownArrowBtn = (ImageView) findViewById(R.id.arrow_page_forward);
		
		 mUpArrowBtn.setOnTouchListener(this);
		 mDownArrowBtn.setOnTouchListener(this);

		 mFlipper = (ViewFlipper) findViewById(R.id.prediction_flipper);
		 mFlipper.setMeasureAllChildren(true);

		 updateArrowStatus();

		 invalidate();
		 requestLayout();

		 // Each child reports page-relative selections to this container, which turns them into
		 // absolute indexes.
		 for (int i = 0; i < mFlipper.getChildCount(); i++) {
			 PredictionView cv = (PredictionView) (mFlipper.getChildAt(i));
			 cv.setOnPredictionSelectedListener(this);
			 if(mIsSingleLine) {
				 cv.setGestureDetector(getGestureDetector());
			 }
		 }
	}
	
	/**
	 * Created lazily and shared by both flipper children.
	 */
	private GestureDetector getGestureDetector() {
		if(mGestureDetector == null) {
			mGestureDetector = new GestureDetector (this.getContext(), new GestureDetector.SimpleOnGestureListener(){
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					float absVelocityX = Math.abs(velocityX);
					float absVelocityY = Math.abs(velocityY);
					// A fling counts only if horizontal speed exceeds 500 and beats vertical
					// speed. For example, vx=800, vy=300 pages backward, while vx=400 is ignored.
					if (velocityX > 500 && absVelocityY < absVelocityX) {// fling right
						return pageBackward(true);
					} else if (velocityX < -500 && absVelocityY < absVelocityX) {// fling left
						return pageForward(true);
					} 
					return false;
				}     
			});
			// Long-press detection is turned off, so a held finger is not reported as a long
			// press.
			mGestureDetector.setIsLongpressEnabled(false);
		}
		
		return mGestureDetector;
	}
	
	/**
	 * return current Page index.
	 * @return current page index, or -1 if there is none.
	 */
	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	/**
	 * backward to one prediction page if exsit.
	 * @param leftRight left right or updown animation.
	 * @return true if success, else false.
	 */
	public boolean pageBackward (boolean leftRight) {
		// Refuses when nothing is bound, on the first page, or while the flipper reports it is
		// flipping.
		if(mPredictions != null && mCurrentPage > 0 && !mFlipper.isFlipping()) {
			int child = mFlipper.getDisplayedChild();
			// With two children this picks the hidden one: 0 gives 1 and 1 gives 0.
			int childNext = (child + 1) % 2;
			PredictionView cvNext = (PredictionView) mFlipper.getChildAt(childNext);
			// The pre-decrement steps back one page, whose start is always cached because it was
			// reached earlier; the returned count becomes the new page size.
			mItemInCurrentPage = cvNext.setPredictions(mPredictions, mPageStartIndexs.get(--mCurrentPage));
			loadAnimation(leftRight, false);
			startAnimation();
			updateArrowStatus();
			return true;
		}
		return false;
	}
	/**
	 * forward to whether next page or get more text from the predictions provider if exsits.
	 * @param leftRight left right or updown animation.
	 * @return true if success, else false.
	 */
	public boolean pageForward (boolean leftRight) {		
		// if no page to forward then return;
		int endIndexOfCurrentPage = -1;
		// The current page's end is computed inside the guard. For example, a start of 12 with 6
		// items gives 18, and with 18 predictions loaded there is no next page.
		if(mPredictions == null || mCurrentPage < 0 || mFlipper.isFlipping() || 
				(endIndexOfCurrentPage = mPageStartIndexs.get(mCurrentPage) + mItemInCurrentPage) >= mPredictions.length) {
			return false;
		}
		
		int child = mFlipper.getDisplayedChild();
		int childNext = (child + 1) % 2;
		PredictionView cvNext = (PredictionView) mFlipper.getChildAt(childNext);
		
		// flip to next page
			mCurrentPage ++;
			// The page was already visited, for example after paging back, so its cached start is
			// reused.
			if(mPageStartIndexs.size() > mCurrentPage ) {
				// If next page index has been cached, pick it 
				mItemInCurrentPage = cvNext.setPredictions(mPredictions, mPageStartIndexs.get(mCurrentPage));
			} else {
				if(mProvider!= null) {
					// With a trigger of 8, for example, a length of 64 and an end of 60 leave 4
					// items, so 128 are requested; the new array replaces mPredictions before the
					// page is filled.
					if(mProvider.hasMorePredictions() && mPredictions.length - endIndexOfCurrentPage <= LOAD_MORE_CANDIDATES_TRIGGER) {
						mPredictions = mProvider.getPredictions(mPredictions.length + PROVIDER_LOAD_STEP);						
					}
				}
				// The new page starts where the current one ended; the add below appends, since in
				// this branch the list size equals mCurrentPage.
				mItemInCurrentPage = cvNext.setPredictions(mPredictions, endIndexOfCurrentPage);
				// else cache the start index of prediction candidates of next page.
				// next page index = this_page_index + num_items_in_page
				mPageStartIndexs.add(mCurrentPage, endIndexOfCurrentPage);
			}		
			// forward=true selects the push-left or push-up pair.
			loadAnimation(leftRight, true);
			startAnimation();
			updateArrowStatus();
			return true;
	}	
	
	/**
	 * The forward arrow reflects only loaded items; more are fetched from the provider only when
	 * paging forward.
	 */
	public void updateArrowStatus() {
		boolean backwardArrowEnabled = false;
		boolean forwardArrowEnabled = false;
		if(mCurrentPage > 0) {
			backwardArrowEnabled = true;
		}
		// The mCurrentPage check short-circuits, so mPredictions is not read when it is null after
		// clean or during initViews.
		if(mCurrentPage >= 0 && (mPageStartIndexs.get(mCurrentPage) + mItemInCurrentPage) < mPredictions.length) {
			forwardArrowEnabled = true;
		}
		if (backwardArrowEnabled) {
			enableArrow(mUpArrowBtn, true);
		} else {
			enableArrow(mUpArrowBtn, false);
		}

		if (forwardArrowEnabled) {
			enableArrow(mDownArrowBtn, true);
		} else {
			enableArrow(mDownArrowBtn, false);
		}
	}
	
	private void enableArrow(ImageView arrowBtn, boolean enable) {
	    arrowBtn.setEnabled(enable);
		if (enable) {
			arrowBtn.setAlpha(ARROW_ALPHA_ENABLED);
		} else {
			arrowBtn.setAlpha(ARROW_ALPHA_DISABLED);
		}
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    
		// The arrow is highlighted on down and cleared on up or cancel; the page turns only on up.
		// Returning true consumes the events, so the later ones still arrive.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundResource(R.drawable.arrow_left_right_highlight);
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundDrawable(null);
			if(v == mUpArrowBtn) {
				// Single line mode animates left-right; otherwise up-down.
				pageBackward(mIsSingleLine);
			} else if(v== mDownArrowBtn){
				pageForward(mIsSingleLine);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundDrawable(null);
			break;
		}
		return true;
	}

	/**
	 * Each direction's pair is built once and reused. Deltas are fractions of the view's own size:
	 * pushing left, the incoming page slides from +1 to 0 while fading in, and the outgoing one
	 * slides from 0 to -1 while fading out.
	 */
	public void loadAnimation(boolean leftRight, boolean forward) {
		if (leftRight) {
			if (forward) {
				if (mInAnimPushLeft == null) {
					mInAnimPushLeft = createAnimation(+1.0f, 0.0f,0.0f, 0.0f, 0.0f, 1.0f, ANIMATION_TIME);
					mOutAnimPushLeft = createAnimation(0.0f, -1.0f,0.0f, 0.0f, 1.0f, 0.0f, ANIMATION_TIME);
				}
				mInAnimInUse =mInAnimPushLeft;
				mOutAnimInUse = mOutAnimPushLeft;
			} else {
				if (mInAnimPushRight == null) {
					mInAnimPushRight = createAnimation(-1.0f, 0.0f,0.0f, 0.0f, 0.0f, 1.0f, ANIMATION_TIME);
					mOutAnimPushRight = createAnimation(0.0f, +1.0f,0.0f, 0.0f, 1.0f, 0.0f, ANIMATION_TIME);
				}
				mInAnimInUse =mInAnimPushRight;
				mOutAnimInUse =mOutAnimPushRight;
			}
		} else {
			if (forward) {
				if (mInAnimPushUp == null) {
					mInAnimPushUp = createAnimation(0.0f,0.0f,+1.0f, 0.0f, 0.0f, 1.0f, ANIMATION_TIME);
					mOutAnimPushUp = createAnimation(0.0f,0.0f,0.0f, -1.0f, 1.0f, 0.0f, ANIMATION_TIME);
				}
				mInAnimInUse =mInAnimPushUp;
				mOutAnimInUse =mOutAnimPushUp;
			} else {
				if (mInAnimPushDown == null) {
					mInAnimPushDown = createAnimation(0.0f,0.0f,-1.0f, 0.0f, 0.0f, 1.0f, ANIMATION_TIME);
					mOutAnimPushDown = createAnimation(0.0f,0.0f,0.0f, +1.0f, 1.0f, 0.0f, ANIMATION_TIME);
				}
				mInAnimInUse =mInAnimPushDown;
				mOutAnimInUse =mOutAnimPushDown;
			}			
		}
		// The listener is attached to the incoming animation only; its callbacks do nothing.
		mInAnimInUse.setAnimationListener(this);
		mFlipper.setInAnimation(mInAnimInUse);
		mFlipper.setOutAnimation(mOutAnimInUse);
	}
	
	private Animation createAnimation(float fromXDelta, float toXDelta, float fromYDelta, 
				float toYDelta, float fromAlpha, float toAlpha, long duration) {
		// Translation and alpha run together, with one duration set on the set.
		AnimationSet animationSet = new AnimationSet(this.getContext(),null);
		
		Animation translateAnimation = new TranslateAnimation( 
			Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta,
			Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
		
		Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(duration);
		return animationSet;
	}
	
	private void startAnimation() {
		// With two children, showNext always reveals the other child, which both paging methods
		// filled beforehand, so it serves backward paging too.
		mFlipper.showNext();
	}
	
	@SuppressWarnings("unused")
	private void stopAnimation() {
		mFlipper.stopFlipping();
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	/**
	 * Start offset of the shown page in mPredictions, or -1 when none is shown.
	 */
	protected int getActiveSuggestionIndex() {
	    int result = -1;
	    if(mCurrentPage >= 0) {
	        result = mPageStartIndexs.get(mCurrentPage);
	    }
	    return result;
	}

	/**
	 * Number of predictions the shown page holds, as returned by PredictionView.setPredictions.
	 */
	int mItemInCurrentPage = 0;
	
    @Override
    public void onPredictionSelected(int index, String suggestion) { 
        // The page index is converted to an absolute one: index 2 on a page starting at 12 gives
        // 14, and the text comes from mPredictions rather than the suggestion argument.
        int absIndex = index + mPageStartIndexs.get(mCurrentPage).intValue();
        if(mService != null) {
            mService.pickSuggestionManually(absIndex, mPredictions[absIndex]);
        }
    }
    
    public void clean() {
    	// Only acts when predictions are bound: it clears the shown child, resets the page state
    	// and dims both arrows.
    	if(mPredictions != null) {
	        PredictionView cv = (PredictionView) mFlipper.getChildAt(mFlipper.getDisplayedChild());
	        cv.clean();
	        mPredictions = null;
	        mCurrentPage = -1;
	        mItemInCurrentPage = 0;
	        updateArrowStatus();
    	}
    }
    
    public void setCallback(PredictionContainerCallback service) {
        mService = service;
    }
    
	public void setSuggestions(String[] suggestions) {
		// Does nothing when both are null; passing null over bound predictions clears the view and
		// sets the page to -1.
		if(suggestions != null || mPredictions != null) {
			// bind the Predictions
			this.mPredictions = suggestions;
			// clear cached page strat indexes.
			mPageStartIndexs.clear();
			// The shown child is filled directly, with no animation, and page 0 starts at offset
			// 0.
			PredictionView cv = ((PredictionView) mFlipper.getCurrentView());
			mItemInCurrentPage = cv.setPredictions(suggestions, 0);
			if(suggestions == null) {
				mCurrentPage = -1;
			} else {
				mCurrentPage = 0;
				// add the first page index.
				mPageStartIndexs.add(0,0);
			}
			updateArrowStatus();
		}
	}
    
	 public void setSuggestions(PredictionProvider provider) {
		 mProvider = provider;
		 // A null provider clears the view; otherwise the first PROVIDER_LOAD_STEP predictions are
		 // bound.
		 if(mProvider != null) {
			 setSuggestions(mProvider.getPredictions(PROVIDER_LOAD_STEP));
		 } else {
			 clean();
		 }
    }

	@Override
	public void releaseBitmaps() {
		// The hidden child releases its bitmaps as well as the shown one.
		for (int i = 0; i < mFlipper.getChildCount(); i++) {
			 PredictionView cv = (PredictionView) (mFlipper.getChildAt(i));
			 cv.releaseBitmaps();
		 }		
	}
}
