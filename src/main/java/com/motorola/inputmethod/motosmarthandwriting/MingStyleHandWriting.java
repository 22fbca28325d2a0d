/*
 * Drives a handwriting input panel for an input method service. Touch strokes from the panel are
 * fed point by point into the recognizer wrapper, and after a pause set by the handwriting-speed
 * setting a delayed task asks the service to recognize. The service pushes back candidate
 * characters and phrase or English predictions, which this class shows and commits when picked. A
 * row of function keys handles backspace and space with auto-repeat, fixed text, the symbol
 * keyboard and IME switching, while the enter key's look follows the editor's action. init must
 * run before onCreateInputView, because the view build calls onDestroy, which uses the timer.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.inputmethod.unif.HWRWrapper;

import java.util.Vector;

/**
 *
 * MingStyle HandWriting。
 *
 */
public class MingStyleHandWriting implements
    MotoSmartHandWritingService.HandWritingBase, CandidateView.onCandidateSelectedListener, PredictionContainerCallback
{
    static final String TAG = "MingStyleHandWriting";

    /**
     * Last candidate array from updateCandidateTexts; onCandidateSelected compares the picked char
     * to its first element, so it must hold at least one char before any selection.
     */
    private char[] mCandidates;

    private int mRecognizeMode;              //记录识别模式

    /**
     * Mode reported with the latest candidates or returned by the service after a pick;
     * pickSuggestionManually uses it to choose between Chinese phrase confirmation and a plain
     * commit. A full clean resets it to punctuation.
     */
    private int mMode;

    /**
     * Shared by all instances and loaded from resources on the first view build; zero means not
     * yet loaded.
     */
    private static int mSlopOverTolerance = 0;

    /**
     * Read from a resource flag; together with landscape orientation it keeps the prediction row
     * shown when the input view starts or finishes.
     */
    private boolean mForcePredictionViewShown;

    private boolean mIsLandScapeMode;

    private int SETUP_Rocog_Interval;        //设定书写速度，单位ms

    View.OnTouchListener mSlopOverDetector;

    private MotoSmartHandWritingService mService;

    private HWRWrapper mHWR;

    /**
     * Region handed to the recognizer as its punctuation rectangle; rebuilt on every view build
     * from resource dimensions and the display size.
     */
    private Rect mSymbolRegion = null;

    private FrameLayout mHandWritingContainer = null;

    private MingStyleHandWritingPanel mHandWritingPanel = null;

    private SymbolKeyboardView mSymbolKeyboardView = null;

    private LinearLayout mCPContainer = null;

    /**
     * Height of the prediction and candidate row, cached the first time the row is shown; -1 means
     * not yet measured.
     */
    private int mCPConatinerHeight = -1;

    private Handler mTimer;

    /**
     * Delayed recognition: posted on each stroke end and removed on each new stroke start, so it
     * runs only after the pen stays up for the configured interval.
     */
    private Runnable mTimeTask_Recognize;


    private CandidateView mCandidateView = null;

    private TwoLinePredictionViewContainer mPredictionViewContainer = null;

    /**
     * True while the prediction row is shown and its height has been taken off mContentTopInsets;
     * keeps that subtraction from repeating.
     */
    private boolean mPredictionVisible = false;

    /**
     * Prefixes given with the latest phrase predictions, indexed like the suggestions, used to
     * build the full phrase on a manual pick.
     */
    private Vector<String> mPrefixs;

    /**
     * Eleven fixed keys looked up by id; the array order is the index the function-key listener
     * tests, with 0 the delete id, 1 the space id and 5 to 10 the keys that commit fixed text.
     */
    private ImageView[] mFunctionButton = null;

    /**
     * Four slots; slot 3 is the enter key, slots 0 to 2 are tested by the mutable-key listener and
     * setImeOptions for their paired text.
     */
    private View[] mMutableFunctionButton = null;

    /**
     * Per-slot drawables, output text and a type value; setImeOptions compares the type with the
     * current editor value to skip rebuilding, and a null slot forces a rebuild.
     */
    private MutableButtonAttachedInfo[] mMutableButtonAttachedInfo = null;

    /**
     * Window y used as content and visible top inset when neither a reload nor a shown symbol
     * keyboard applies.
     */
    private int mContentTopInsets = 0;

    /**
     * Set at input start and finish so the next onComputeInsets re-reads the panel's position.
     */
    private boolean mNeedReloadContentTopInsets = true;

    public MingStyleHandWriting(MotoSmartHandWritingService service, HWRWrapper hwr)
    {
        mService = service;
        mHWR = hwr;
    }

    public void init()
    {
        // Same setting loadFromSetup re-reads, in milliseconds between pen lift and recognition.
        SETUP_Rocog_Interval = mService.getHandWritingSpeed();

        // Both modes start at punctuation, matching the state a full clean restores.
        mMode = HWRWrapper.MODE_PUNCTUATION;
        mRecognizeMode = HWRWrapper.MODE_PUNCTUATION;
        // The handler posts to the looper of the thread calling init, and the touch callbacks post
        // and remove on it.
        mTimer = new Handler();
        mTimeTask_Recognize = new Runnable(){

            public void run()
            {
                // The first recognition after the row was hidden shows the prediction row and
                // moves the top inset up by its height, e.g. panel top 800 and row height 120 give
                // an inset of 680.
                if (!mPredictionVisible)
                {
                    mCPContainer.setVisibility(View.VISIBLE);
                    mPredictionVisible = true;

                    if (mCPConatinerHeight == -1)
                    {
                        mCPConatinerHeight = mCPContainer.getHeight();
                    }

                    mContentTopInsets -= mCPConatinerHeight;
                }

                // Runs on every firing, with the mode last returned by setStrokeEnd.
                mService.instantRecognize(mRecognizeMode);
            }

        };
    }

    public View onCreateInputView(boolean isLandScapeMode)
    {
        // Builds only on first use or after an orientation change; otherwise the same view tree is
        // returned with its state.
        if (isLandScapeMode!=mIsLandScapeMode || mHandWritingContainer == null)
        {
            mIsLandScapeMode = isLandScapeMode;
            MotoSmartHandWritingService service = mService;

            Resources res = service.getResources();

            // Releases bitmaps and cancels pending recognition from the previous tree before a new
            // one is inflated.
            onDestroy();

            if (isLandScapeMode)
            {
                mHandWritingContainer = (FrameLayout)service.getLayoutInflater().inflate(
                    R.layout.mingstyle_container_landscape, null);
            }
            else
            {
                mHandWritingContainer = (FrameLayout)service.getLayoutInflater().inflate(
                    R.layout.mingstyle_container, null);
            }

            mCPContainer = (LinearLayout) mHandWritingContainer.findViewById(R.id.prediction_candidate_container);

            // The symbol region starts 15 pixels above and left of the writing-area dimensions and
            // extends to the full display width and height.
            int left = (int) res.getDimension(R.dimen.ms_wm_left) - 15;
            int top = (int) res.getDimension(R.dimen.ms_wm_top) - 15;
            int right = res.getDisplayMetrics().widthPixels;
            int bottom = res.getDisplayMetrics().heightPixels;

            mSymbolRegion = new Rect(left, top, right, bottom);

            // The recognizer gets the new region right away.
            updateRecognizingRegions();

            mHandWritingPanel = (MingStyleHandWritingPanel)mHandWritingContainer.findViewById(R.id.handwriting_panel);
            mHandWritingPanel.setOnTouchEventListner(this);
            // A fresh tree starts with the prediction row not counted in the insets.
            mPredictionVisible = false;
            mCandidateView = (CandidateView)mHandWritingContainer.findViewById(R.id.candidates);
            // Candidate picks come back through onCandidateSelected.
            mCandidateView.setOnCandidateSelectedListener(this);

            TwoLinePredictionViewContainer predictionViewConatiner = (TwoLinePredictionViewContainer) mCPContainer.findViewById(R.id.predictions_container);
            predictionViewConatiner.setMode(true);
            predictionViewConatiner.initViews();
            mPredictionViewContainer = predictionViewConatiner;
            // Prediction picks come back through pickSuggestionManually via this callback.
            mPredictionViewContainer.setCallback(this);

            // Cleared so initFunctionButton looks the keys up again in the new tree instead of
            // keeping views from the old layout.
            mFunctionButton = null;
            if (mSlopOverTolerance == 0)
            {
                mSlopOverTolerance = (int)res.getDimension(R.dimen.ms_slop_over_tolerance);
            }
            initFunctionButton();

            // All four slots start empty so the next setImeOptions call rebuilds every key look
            // for this tree.
            mMutableButtonAttachedInfo = new MutableButtonAttachedInfo[] {null, null ,null, null};

            mForcePredictionViewShown = res.getBoolean(R.bool.force_prediction_view_show);
        }

        return mHandWritingContainer;
    }

    public void onStartInputView()
    {
        setNeedReloadContentTopInsets();
    }

    public void onFinishInputView()
    {
        setNeedReloadContentTopInsets();
        // Dropped so onComputeInsets stops using a symbol keyboard from the finished session until
        // the symbol or smile key is pressed again.
        mSymbolKeyboardView = null;
    }

    @Override
    public void onSymbolKeyboardVisibilityChanged(boolean visible)
    {}

    /**
     * The count is always 64, whatever the value of expand.
     */
    public int requestedChinesePredictionCount(boolean expand)
    {
        return 64;
    }

    private void initFunctionButton()
    {
        // Each key is looked up in its own container; if any container is absent from the layout,
        // the method returns before any key gets a listener.
        final LinearLayout container_1 = (LinearLayout)mHandWritingContainer.findViewById(R.id.function_button_container_1);
        final LinearLayout container_2 = (LinearLayout)mHandWritingContainer.findViewById(R.id.function_button_container_2);
        final LinearLayout container_3 = (LinearLayout)mHandWritingContainer.findViewById(R.id.function_button_container_3);

        if (container_1 == null || container_2 == null || container_3 == null)
        {
            return;
        }

        // Lookups happen only when the array was cleared, which onCreateInputView does on each
        // build.
        if (mFunctionButton == null)
        {
            mFunctionButton = new ImageView[]
            {
                 //BS
                 (ImageView)container_2.findViewById(R.id.delete_button),

                 (ImageView)container_2.findViewById(R.id.space_button),

                 (ImageView)container_3.findViewById(R.id.smile_button),

                 //SwitchIME
                 (ImageView)container_2.findViewById(R.id.switch_button),

                 (ImageView)container_1.findViewById(R.id.symbol_button),

                 (ImageView)container_1.findViewById(R.id.interrogation_button),

                 (ImageView)container_1.findViewById(R.id.dot_button),

                 (ImageView)container_1.findViewById(R.id.quotation_button),

                 (ImageView)container_3.findViewById(R.id.comma_button),

                 (ImageView)container_3.findViewById(R.id.period_button),

                 (ImageView)container_3.findViewById(R.id.exclamation_button)

            };
        }

        // One listener instance serves all eleven keys, so its handler and repeat flag are shared
        // by backspace and space.
        View.OnTouchListener functionButtonListener = new View.OnTouchListener()
        {
            Handler handler = new Handler();

            // Set once a repeat task has fired, so the key release does not add one more action.
            boolean hasRepeated;

            // Each run acts once and reposts itself 50 ms later until a release or cancel removes
            // it.
            Runnable task_bs = new Runnable()
            {
                public void run()
                {
                    mService.handleBackspace();
                    repost(task_bs);
                    hasRepeated = true;
                }
            };

            Runnable task_space = new Runnable()
            {
                public void run()
                {
                    mService.handleCharacter(' ', null);
                    repost(task_space);
                    hasRepeated = true;
                }
            };

            private void repost(Runnable task)
            {
                handler.postDelayed(task, 50);
            }

            public boolean onTouch(View v, MotionEvent event)
            {
                ImageView[] funtionButton = mFunctionButton;

                switch (event.getAction())
                {
                    // Backspace and space start repeating after 400 ms held. Example: holding
                    // backspace 500 ms deletes at 400 and 450 ms and the release adds nothing; a
                    // 100 ms tap removes the task before it fires and deletes once on release.
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.ms_handwriting_function_key_hl_bg);
                        if (v == funtionButton[0])
                        {
                            mService.playSound(AudioManager.FX_KEYPRESS_DELETE);
                            handler.postDelayed(task_bs, 400);
                            hasRepeated = false;
                        }
                        else
                        {
                            mService.playSound(AudioManager.FX_KEYPRESS_STANDARD);
                            if (v == funtionButton[1])
                            {
                                handler.postDelayed(task_space, 400);
                                hasRepeated = false;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // Keys 5 to 10 return to their own background, all others to the
                        // function-key one. A cancel also stops repeating but performs no action.
                        if ((v == funtionButton[5]) ||
                            (v == funtionButton[6]) ||
                            (v == funtionButton[7]) ||
                            (v == funtionButton[8]) ||
                            (v == funtionButton[9]) ||
                            (v == funtionButton[10]))
                        {
                            v.setBackgroundResource(R.drawable.ms_handwriting_multable_key_bg);
                        }
                        else
                        {
                            v.setBackgroundResource(R.drawable.ms_handwriting_function_key_bg);
                        }

                        if (v == funtionButton[0])
                        {
                            handler.removeCallbacks(task_bs);
                        }
                        else if (v == funtionButton[1])
                        {
                            handler.removeCallbacks(task_space);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if ((v == funtionButton[5]) ||
                            (v == funtionButton[6]) ||
                            (v == funtionButton[7]) ||
                            (v == funtionButton[8]) ||
                            (v == funtionButton[9]) ||
                            (v == funtionButton[10]))
                        {
                            v.setBackgroundResource(R.drawable.ms_handwriting_multable_key_bg);
                        }
                        else
                        {
                            v.setBackgroundResource(R.drawable.ms_handwriting_function_key_bg);
                        }

                        funtionButton = mFunctionButton;
                        if (v == funtionButton[0])
                        {
                            handler.removeCallbacks(task_bs);
                            // Only a press that never repeated acts on release.
                            if (!hasRepeated)
                            {
                                mService.handleBackspace();
                            }
                        }
                        else if (v == funtionButton[1])
                        {
                            handler.removeCallbacks(task_space);
                            if (!hasRepeated)
                            {
                                mService.handleCharacter(' ', null);
                            }
                        }
                        else if (v == funtionButton[2])
                        {
                            // The returned view is kept so that onComputeInsets can use its
                            // position. The smile key then switches the keyboard to the smileys.
                            mSymbolKeyboardView = mService.showSymbolKeyboard(true);
                            mService.changeSymbolKeyboard(
                                    MotoSmartHandWritingService.KEYBOARD_SMILEYS);
                        }
                        else if (v == funtionButton[3])
                        {
                            mService.switchIMEs();
                        }
                        else if (v == funtionButton[4])
                        {
                            // Keeping the view lets onComputeInsets report its top as the inset
                            // while it is shown.
                            mSymbolKeyboardView = mService.showSymbolKeyboard(true);
                        }
                        else if (v == funtionButton[5])
                        {
                            mService.onText("\uff1f");
                            // After committing fixed text, clean(true) clears candidates and
                            // predictions but keeps the ink and recognition modes.
                            clean(true);
                        }
                        else if (v == funtionButton[6])
                        {
                            mService.onText(".");
                            clean(true);
                        }
                        else if (v == funtionButton[7])
                        {
                            mService.onText("'");
                            clean(true);
                        }
                        else if (v == funtionButton[8])
                        {
                            mService.onText("\uff0c");
                            clean(true);
                        }
                        else if (v == funtionButton[9])
                        {
                            mService.onText("\u3002");
                            clean(true);
                        }
                        else if (v == funtionButton[10])
                        {
                            mService.onText("\uff01");
                            clean(true);
                        }
                        break;
                }

                // Returning true keeps the rest of the gesture coming to this listener.
                return true;
            }
        };

        ImageView[] funtionButton = mFunctionButton;
        for (int i = 0, len = funtionButton.length; i < len; ++i)
        {
            funtionButton[i].setOnTouchListener(functionButtonListener);
        }

        // Only the enter slot is filled here; it is a TextView, so it can carry either a label or
        // a compound drawable.
        mMutableFunctionButton = new View[] {null, null ,null, container_2.findViewById(R.id.enter_button)};
        ((TextView)mMutableFunctionButton[3]).setTextColor(Color.WHITE);

        // Shared by all non-null mutable slots. Press swaps in the pressed drawable, release or
        // cancel the normal one; release then acts: enter calls handleEnter, the others commit
        // their stored text.
        View.OnTouchListener mutableButtonListener = new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                MutableButtonAttachedInfo attachedInfo;

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.ms_handwriting_function_key_hl_bg);
                        if (v == mMutableFunctionButton[3])
                        {
                            attachedInfo = mMutableButtonAttachedInfo[3];
                            // Slot 3 info is created by setImeOptions; a null pressed drawable
                            // means the key shows a text label, so only the background changes.
                            if (attachedInfo.mDrawableContentPressed != null)
                            {
                                int top = v.getPaddingTop();
                                int bottom = v.getPaddingBottom();
                                int width = v.getWidth();
                                Drawable enterDrawable = attachedInfo.mDrawableContentPressed;
                                // Centers a left compound drawable with equal side padding.
                                // Example: width 90 and drawable width 40 give 25 on each side.
                                int margins = (width - enterDrawable.getIntrinsicWidth()) / 2;

                                v.setPadding(margins, top, margins, bottom);
                                ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(enterDrawable, null, null, null);
                            }
                        }
                        else
                        {
                            // A view matching neither slot 0 nor slot 1 is treated as slot 2.
                            if (v == mMutableFunctionButton[0])
                            {
                                attachedInfo = mMutableButtonAttachedInfo[0];
                            }
                            else if (v == mMutableFunctionButton[1])
                            {
                                attachedInfo = mMutableButtonAttachedInfo[1];
                            }
                            else
                            {
                                attachedInfo = mMutableButtonAttachedInfo[2];
                            }

                            ((ImageView)v).setImageDrawable(attachedInfo.mDrawableContentPressed);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundResource(R.drawable.ms_handwriting_function_key_bg);
                        if (v == mMutableFunctionButton[3])
                        {
                            attachedInfo = mMutableButtonAttachedInfo[3];
                            if (attachedInfo.mDrawableContentNormal != null)
                            {
                                int top = v.getPaddingTop();
                                int bottom = v.getPaddingBottom();
                                int width = v.getWidth();
                                Drawable enterDrawable = attachedInfo.mDrawableContentNormal;
                                int margins = (width - enterDrawable.getIntrinsicWidth()) / 2;

                                v.setPadding(margins, top, margins, bottom);
                                ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(enterDrawable, null, null, null);
                            }
                        }
                        else
                        {
                            if (v == mMutableFunctionButton[0])
                            {
                                attachedInfo = mMutableButtonAttachedInfo[0];
                            }
                            else if (v == mMutableFunctionButton[1])
                            {
                                attachedInfo = mMutableButtonAttachedInfo[1];
                            }
                            else
                            {
                                attachedInfo = mMutableButtonAttachedInfo[2];
                            }

                            ((ImageView)v).setImageDrawable(attachedInfo.mDrawableContentNormal);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Release restores the normal look before acting, so the key does not stay
                        // highlighted.
                        v.setBackgroundResource(R.drawable.ms_handwriting_function_key_bg);

                        if (v == mMutableFunctionButton[3])
                        {
                            attachedInfo = mMutableButtonAttachedInfo[3];
                            if (attachedInfo.mDrawableContentNormal != null)
                            {
                                int top = v.getPaddingTop();
                                int bottom = v.getPaddingBottom();
                                int width = v.getWidth();
                                Drawable enterDrawable = attachedInfo.mDrawableContentNormal;
                                int margins = (width - enterDrawable.getIntrinsicWidth()) / 2;

                                v.setPadding(margins, top, margins, bottom);
                                ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(enterDrawable, null, null, null);
                            }

                            mService.handleEnter();
                        }
                        else
                        {
                            if (v == mMutableFunctionButton[0])
                            {
                                attachedInfo = mMutableButtonAttachedInfo[0];
                            }
                            else if (v == mMutableFunctionButton[1])
                            {
                                attachedInfo = mMutableButtonAttachedInfo[1];
                            }
                            else
                            {
                                attachedInfo = mMutableButtonAttachedInfo[2];
                            }

                            ((ImageView)v).setImageDrawable(attachedInfo.mDrawableContentNormal);

                            // Commits the text chosen for the current editor type, then clears
                            // candidate and prediction text only.
                            mService.onText(attachedInfo.mOutput);
                            clean(true);
                        }
                        break;
                }
                return true;
            }
        };

        View[] mutableButton = mMutableFunctionButton;
        for (int i = 0, len = mutableButton.length; i < len; ++i)
        {
            if (mutableButton[i] != null)
            {
                mutableButton[i].setOnTouchListener(mutableButtonListener);
            }
        }
    }

    /**
     * Keeps the array and mode for later picks and shows the first count entries;
     * isPinYinCandidates plays no part here.
     */
    public void updateCandidateTexts(char[] candidates, int count, int mode, boolean isPinYinCandidates)
    {
        mCandidates = candidates;
        mMode = mode;

        mCandidateView.setCandidate(candidates, count);

    }

    public void updateEngCompletionText(String[] predictions)
    {
        this.mPredictionViewContainer.setSuggestions(predictions);
    }

    public void updateRecognizingRegions()
    {
        // Sends the region built in onCreateInputView; mSymbolRegion must be set before this call.
        mHWR.HWRSetPuncRect(mSymbolRegion);
    }

    public void updatePredictionText(String[] predictions, Vector<String> prefixs, boolean expandPredictions)
    {
        // Only the prefixes are kept from the arguments; the container takes its suggestions from
        // the service.
        mPrefixs = prefixs;
        this.mPredictionViewContainer.setSuggestions(mService);
    }

    public boolean onTouchEvent(View v, MotionEvent event)
    {
        // Points go to the recognizer in view coordinates.
        float x = event.getX();
        float y = event.getY();

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A new stroke cancels pending recognition, so a multi-stroke character is
                // recognized only after the pause that follows its last stroke.
                mTimer.removeCallbacks(mTimeTask_Recognize);
                mHWR.addPoint(x, y);

                //hide the symbol keyboard once the user starts to write
                mService.showSymbolKeyboard(false);
                break;

            case MotionEvent.ACTION_MOVE:
                mHWR.addPoint(x, y);
                break;

            case MotionEvent.ACTION_UP:
                // The recognizer returns the mode used for the next stroke end and by the delayed
                // recognition.
                mRecognizeMode = mHWR.setStrokeEnd(mRecognizeMode);
                mTimer.postDelayed(mTimeTask_Recognize, SETUP_Rocog_Interval);
                break;
        }

        return true;
    }

    public void pickSuggestionManually(int index, String suggestion)
    {
        mCandidateView.clean();

        // An empty suggestion only clears the candidates.
        if (suggestion.length() > 0)
        {
            if (mMode == HWRWrapper.MODE_CHINESE)
            {
                // In Chinese mode the prefix at the same index is joined to the pick, e.g. prefix
                // P and pick S give phrase PS with S's length, which drives new phrase predictions
                // before confirming.
                String pref = mPrefixs.get(index);
                this.mService.updateChinesePhrasePrediction(pref+suggestion, suggestion.length(), true);
                this.mService.confirmCharacter(suggestion, pref+suggestion, false);
            }
            else
            {
                // Other modes commit the pick alone and clear the shown predictions.
                this.mService.confirmCharacter(suggestion, "", true);
                this.mPredictionViewContainer.clean();
            }
        }
    }

    public void onCandidateSelected(char text)
    {
        char[] cs = {text};

        // Picking any candidate but the first lets the service replace the recognized text and
        // report a new mode; picking the first commits it as a character.
        if (text != mCandidates[0])
        {
            mMode = mService.onCandidateSelected(new String(cs), true);
        }
        else
        {
            mService.handleCharacter(new String(cs), true, true);
        }

        mCandidateView.clean();
    }

    public void clean(boolean textOnly)
    {
        // A full clean also wipes the recognizer's points and the drawn ink and resets both modes
        // to punctuation; a text-only clean leaves writing state alone.
        if (!textOnly)
        {
            mHWR.clear();
            mHandWritingPanel.clear(true);
            mMode = HWRWrapper.MODE_PUNCTUATION;
            mRecognizeMode = HWRWrapper.MODE_PUNCTUATION;
        }

        mCandidateView.clean();
        mPredictionViewContainer.clean();
    }

    public void loadFromSetup()
    {
        // Re-reads the speed for the next stroke end; the brush color applies only once the panel
        // exists.
        SETUP_Rocog_Interval = mService.getHandWritingSpeed();
        if (mHandWritingPanel != null)
        {
            mHandWritingPanel.setBrushColor(mService.getBrushColor());
        }
    }

    public void onComputeInsets(InputMethodService.Insets outInsets)
    {
        final int[] loc = new int[2];
        // After a start or finish the panel top is re-read and cached; later calls use the symbol
        // keyboard top while it is in any state other than INVISIBLE, else the cached value, which
        // the recognition task may have lowered by the row height.
        if (mNeedReloadContentTopInsets)
        {
            mHandWritingPanel.getLocationInWindow(loc);
            mContentTopInsets = loc[1];
            mNeedReloadContentTopInsets = false;
        }
        else
        {
            if (mSymbolKeyboardView != null && (mSymbolKeyboardView.getVisibility() != View.INVISIBLE))
            {
                mSymbolKeyboardView.getLocationInWindow(loc);
            }
            else
            {
                loc[1] = mContentTopInsets;
            }
        }

        outInsets.contentTopInsets = loc[1];
        outInsets.visibleTopInsets = loc[1];
        // Only the content area takes touches, so touches above the reported inset go to the app
        // below.
        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_CONTENT;
    }

    public void onDestroy()
    {
        // mTimer must exist, so init has to run before this method or any view build.
        mTimer.removeCallbacks(mTimeTask_Recognize);
        if (mHandWritingPanel != null)
        {
            mHandWritingPanel.releaseBitmaps();
        }
        if (mCandidateView != null)
        {
            mCandidateView.releaseBitmaps();
        }
        if (mPredictionViewContainer != null)
        {
            mPredictionViewContainer.releaseBitmaps();
        }
    }

    public void onLocaleInfoChanged()
    {
        // Emptying slot 3 makes the next setImeOptions rebuild the enter key, so its label is
        // reloaded from resources.
        mMutableButtonAttachedInfo[3] = null;
    }

    public void setImeOptions(Resources res, EditorInfo attribute)
    {
        TextView enterButton = (TextView)mMutableFunctionButton[3];
        if (enterButton != null)
        {
            Drawable drawableContentNormal = null;
            Drawable drawableContentPressed = null;
            // Only the action bits and the no-enter flag count; with the flag set the value
            // matches no case and the default enter icon is used, e.g. IME_ACTION_SEARCH with
            // IME_FLAG_NO_ENTER_ACTION. A null editor gives 0, also the default.
            int options = attribute != null ? attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION) : 0;
            // The key is rebuilt only when the stored type differs, so repeated calls for the same
            // editor keep the current look.
            if (mMutableButtonAttachedInfo[3] == null || mMutableButtonAttachedInfo[3].mType != options)
            {
                // Clears any earlier icon and padding so a text label starts from a plain key.
                enterButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                int margins = 0;
                int top = enterButton.getPaddingTop();
                int bottom = enterButton.getPaddingBottom();
                // Centering here uses the resource key width, while the touch listener later uses
                // the measured view width.
                int width = (int)res.getDimension(R.dimen.ms_function_button_width);
                enterButton.setPadding(margins, top, margins, bottom);

                switch (options)
                {
                    // Keys that get a label store null drawables, so the touch listener leaves
                    // their content alone.
                    case EditorInfo.IME_ACTION_GO:
                        enterButton.setText(res.getText(R.string.label_go_key));
                        break;

                    case EditorInfo.IME_ACTION_SEARCH:
                        drawableContentNormal = res.getDrawable(R.drawable.ms_moto_search_icon);
                        drawableContentPressed = res.getDrawable(R.drawable.ms_moto_search_icon_press);
                        if (drawableContentNormal != null)
                        {
                            margins = (width - drawableContentNormal.getIntrinsicWidth()) / 2;
                        }
                        enterButton.setPadding(margins, top, margins, bottom);
                        enterButton.setCompoundDrawablesWithIntrinsicBounds(drawableContentNormal, null, null, null);
                        enterButton.setText(null);
                        break;

                    case EditorInfo.IME_ACTION_SEND:
                        enterButton.setText(res.getText(R.string.label_send_key));
                        break;

                    case EditorInfo.IME_ACTION_NEXT:
                        enterButton.setText(res.getText(R.string.label_next_key));
                        break;

                    case EditorInfo.IME_ACTION_DONE:
                        enterButton.setText(res.getText(R.string.label_done_key));
                        break;

                    default:
                        drawableContentNormal = res.getDrawable(R.drawable.ms_moto_enter_icon);
                        drawableContentPressed = res.getDrawable(R.drawable.ms_moto_enter_icon_blk);
                        if (drawableContentNormal != null)
                        {
                            margins = (width - drawableContentNormal.getIntrinsicWidth()) / 2;
                        }
                        enterButton.setPadding(margins, top, margins, bottom);
                        enterButton.setCompoundDrawablesWithIntrinsicBounds(drawableContentNormal, null, null, null);
                        enterButton.setText(null);
                        break;
                }

                // Stores the masked options as the type for the next comparison.
                mMutableButtonAttachedInfo[3] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, null, options);
            }

            ImageView commaButton = (ImageView)mMutableFunctionButton[0];
            ImageView periodButton = (ImageView)mMutableFunctionButton[1];
            ImageView questionButton = (ImageView)mMutableFunctionButton[2];
            if (commaButton != null && periodButton != null && questionButton != null)
            {
                // Text editors choose key text by variation: email gives "@", "." and "_", URI
                // gives ".com", "." and "/", any other the default fixed text. Non-text editors
                // and a null editor also get the defaults, stored with type 0.
                if (attribute == null || (attribute.inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_TEXT)
                {
                    int type = attribute != null ? (attribute.inputType & EditorInfo.TYPE_MASK_VARIATION) : 0;

                    if (mMutableButtonAttachedInfo[0] == null || mMutableButtonAttachedInfo[0].mType != type)
                    {
                        if (type == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
                            type == EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)
                        {
                            drawableContentNormal = res.getDrawable(R.drawable.ms_handwriting_a);
                            drawableContentPressed = res.getDrawable(R.drawable.ms_handwriting_a_press);
                            commaButton.setImageDrawable(drawableContentNormal);
                            mMutableButtonAttachedInfo[0] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, "@", type);

                            drawableContentNormal = res.getDrawable(R.drawable.ms_handwriting_dot);
                            drawableContentPressed = res.getDrawable(R.drawable.ms_handwriting_dot_press);
                            periodButton.setImageDrawable(drawableContentNormal);
                            mMutableButtonAttachedInfo[1] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, ".", type);

                            drawableContentNormal = res.getDrawable(R.drawable.ms_handwriting_line);
                            drawableContentPressed = res.getDrawable(R.drawable.ms_handwriting_line_press);
                            questionButton.setImageDrawable(drawableContentNormal);
                            mMutableButtonAttachedInfo[2] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, "_", type);
                        }
                        else if (type == EditorInfo.TYPE_TEXT_VARIATION_URI)
                        {
                            drawableContentNormal = res.getDrawable(R.drawable.ms_handwriting_com);
                            drawableContentPressed = res.getDrawable(R.drawable.ms_handwriting_com_press);
                            commaButton.setImageDrawable(drawableContentNormal);
                            mMutableButtonAttachedInfo[0] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, ".com", type);

                            drawableContentNormal = res.getDrawable(R.drawable.ms_handwriting_dot);
                            drawableContentPressed = res.getDrawable(R.drawable.ms_handwriting_dot_press);
                            periodButton.setImageDrawable(drawableContentNormal);
                            mMutableButtonAttachedInfo[1] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, ".", type);

                            drawableContentNormal = res.getDrawable(R.drawable.ms_handwriting_diagonal);
                            drawableContentPressed = res.getDrawable(R.drawable.ms_handwriting_diagonal_press);
                            questionButton.setImageDrawable(drawableContentNormal);
                            mMutableButtonAttachedInfo[2] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, "/", type);
                        }
                        else
                        {
                            // Default keys are rebuilt only when the slot is empty or holds
                            // another type, so drawables are not reloaded for each call.
                            if (mMutableButtonAttachedInfo[0] == null || mMutableButtonAttachedInfo[0].mType != 0)
                            {
                                drawableContentNormal = res.getDrawable(R.drawable.ms_handwriting_comma);
                                drawableContentPressed = res.getDrawable(R.drawable.ms_handwriting_comma_press);
                                commaButton.setImageDrawable(drawableContentNormal);
                                mMutableButtonAttachedInfo[0] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, "\uff0c", 0);

                                drawableContentNormal = res.getDrawable(R.drawable.ms_handwriting_period);
                                drawableContentPressed = res.getDrawable(R.drawable.ms_handwriting_period_press);
                                periodButton.setImageDrawable(drawableContentNormal);
                                mMutableButtonAttachedInfo[1] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, "\u3002", 0);

                                drawableContentNormal = res.getDrawable(R.drawable.ms_moto_question_icon);
                                drawableContentPressed = res.getDrawable(R.drawable.ms_moto_question_icon_press);
                                questionButton.setImageDrawable(drawableContentNormal);
                                mMutableButtonAttachedInfo[2] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, "\uff1f", 0);
                            }
                        }
                    }
                }
                else if (mMutableButtonAttachedInfo[0] == null || mMutableButtonAttachedInfo[0].mType != 0)
                {
                    drawableContentNormal = res.getDrawable(R.drawable.ms_handwriting_comma);
                    drawableContentPressed = res.getDrawable(R.drawable.ms_handwriting_comma_press);
                    commaButton.setImageDrawable(drawableContentNormal);
                    mMutableButtonAttachedInfo[0] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, "\uff0c", 0);

                    drawableContentNormal = res.getDrawable(R.drawable.ms_handwriting_period);
                    drawableContentPressed = res.getDrawable(R.drawable.ms_handwriting_period_press);
                    periodButton.setImageDrawable(drawableContentNormal);
                    mMutableButtonAttachedInfo[1] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, "\u3002", 0);

                    drawableContentNormal = res.getDrawable(R.drawable.ms_moto_question_icon);
                    drawableContentPressed = res.getDrawable(R.drawable.ms_moto_question_icon_press);
                    questionButton.setImageDrawable(drawableContentNormal);
                    mMutableButtonAttachedInfo[2] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, "\uff1f", 0);
                }
            }
        }
    }

    /**
     * Marks the inset for re-reading and hides the prediction row unless the resource flag forces
     * it and the view is in landscape; hiding clears mPredictionVisible so the next recognition
     * shows the row and subtracts its height again.
     */
    void setNeedReloadContentTopInsets()
    {
        mNeedReloadContentTopInsets = true;
        if (mPredictionVisible && (!mForcePredictionViewShown || !mIsLandScapeMode))
        {
            mCPContainer.setVisibility(View.INVISIBLE);
            mPredictionVisible = false;
        }
    }
}
