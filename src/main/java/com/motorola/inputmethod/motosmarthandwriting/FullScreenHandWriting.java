/*
 * Full-screen handwriting input for an input method service. It inflates a portrait or landscape
 * layout around a drawing panel, feeds strokes to the recognizer, and shows candidate characters,
 * phrase predictions, pinyin tone choices and English completions in text views laid over the
 * panel. Panel touches go through onTouchEvent, where a stroke that moves past a threshold, or
 * starts in the symbol region after ink exists, becomes confirmed and schedules recognition on the
 * shared Handler. A short tap outside the candidate region is instead sent to the application as a
 * private command, carried in one shared Bundle. Touches on the overlay buttons first pass a
 * transmission detector, which relays a second finger to the application, and then a slop-over
 * detector, which hands a stroke that leaves a button back to the panel. init must run before
 * onCreateInputView, and onUpdateApplicationAxis must build the regions before any touch reaches
 * onTouchEvent.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.inputmethod.unif.HWRWrapper;

import java.util.ArrayList;
import java.util.Vector;

public class FullScreenHandWriting implements MotoSmartHandWritingService.HandWritingBase {
    static final String TAG = "FullScreenHandWriting";

    /**
     * Values held in mPredictionStatus. RETRACTED means only the visible prediction row is shown.
     * The EXPANDED levels make the extra prediction groups visible, with level two showing both
     * portrait groups. The ENG_COMPLETION values record whether English completions are collapsed
     * to their single visible entry or popped up.
     */
    public static final short RETRACTED = 0;
    public static final short EXPANDED_LEVEL_ONE = 1;
    public static final short EXPANDED_LEVEL_TWO = 2;
    public static final short ENG_COMPLETION_RETRACTED = 3;
    public static final short ENG_COMPLETION_EXPANDED_LEVEL_ONE = 4;

    /**
     * Returned by isMemberOfPredictionGroupThree when the tapped view is not one of the five tone
     * slots. It lies outside 0..4, the valid indexes of mToneBytes, so a caller can test for it
     * before indexing.
     */
    private static final int NO_MATCH_TONES = 6;
    /**
     * Indexed by the tone slot position 0..4 that isMemberOfPredictionGroupThree returns. The byte
     * is passed as the last argument of HWRFuzzyPY2HZ in handleToneSelected.
     */
    private static final byte[] mToneBytes = {
            (byte) '5', (byte) '1', (byte) '2', (byte) '3', (byte) '4'
    };
    /**
     * Font-size multipliers, indexed by string length minus one through
     * getPredictionTextSizeRatio. For example, a three-character prediction reads index 2 and is
     * drawn at 0.45 times mTextViewTextSize.
     */
    private static final float[] PREDICTION_TEXT_RATIO_WITH_LENGTH = {
            1.0F, 0.6F, 0.45F, 0.56F, 0.45F, 0.45F, 0.33F, 0.33F
    };

    /**
     * Last valid index of the ratio table, so strings of eight or more characters all share the
     * final ratio.
     */
    private static final int PREDICTION_TEXT_RATIO_MAX_INDEX = 7;
    /**
     * Static, so it is read from resources on the first onCreateInputView and then kept. A button
     * touch becomes a handwriting stroke only once it is both outside the button and farther than
     * this many pixels from its down point on either axis.
     */
    private static int mSlopOverTolerance = 0;

    private HWRWrapper mHWR = null;
    private MotoSmartHandWritingService mService;
    private FrameLayout mHandWritingContainer = null;
    private HandWritingPanel mHandWritingPanel;

    private Rect mSymbolRegion = null;
    private Rect mEnglishLetterRegion = null;
    private Rect mCandidateRegion = null;

    /**
     * Index of the first candidate slot that is filled from mCandidates. Both layouts set it to 0,
     * so every candidate view is used.
     */
    private short mExpandableCandidateCount;
    /**
     * Number of candidate slots in the row: 4 in portrait and 5 in landscape, matching the length
     * of mCandidateTexts.
     */
    private short mCandidatesInOneLine;
    private TextView[] mCandidateTexts;
    private ViewGroup mCandidateGroupOne = null;
    private ViewGroup mCandidateGroupTwo = null;
    boolean mCandidatesPoppedup = false;
    /**
     * Characters from the recognizer or from a pinyin lookup. Only the first mCandidateCount
     * entries are meaningful; in pinyin mode each char is a pinyin id passed to HWRID2PY.
     */
    private char[] mCandidates;

    private ViewGroup mInvisibleEngCompletionGroup = null;
    private TextView[] mEngCompletionTexts;
    private View.OnTouchListener mEngCompletionListener = null;

    /**
     * Row width of the predictions. mPredictionTexts holds mExpandablePredictionCount slots for
     * the expanded groups, followed by this many visible slots: 10 + 5 = 15 in portrait and 6 + 6
     * = 12 in landscape.
     */
    private short mPredictionsInOneLine;
    private short mExpandablePredictionCount;
    private TextView[] mPredictionTexts;
    /**
     * Prediction view that sits over the delete button. Expanding to level one hides it, so that
     * the delete button stays reachable; level two, or a level two demoted to one, shows it.
     */
    private TextView mPredictionOverDeleteButton;
    private ViewGroup mPredictionGroupOne = null;
    private ViewGroup mPredictionGroupTwo = null;
    /**
     * Listener of the visible prediction row. populateInvisiblePredictionButtons reuses it for the
     * row of expanded slots next to the visible row.
     */
    private View.OnTouchListener mPredictionListener1 = null;
    private short mPredictionStatus;
    /**
     * When true, the next release on the expand button expands predictions or completions. When
     * false, that release collapses them.
     */
    private boolean mPredictionExpandable = false;
    private String[] mPredictions;

    /**
     * Fixed buttons, indexed by role in the listener: 0 types a space with auto-repeat, 1 opens
     * the symbol keyboard, and 2 switches input methods.
     */
    private ImageView[] mFunctionButton = null;
    /**
     * Index 0 and 1 are image buttons whose typed text depends on the editor's input variation,
     * and index 2 is the enter button whose face follows imeOptions. mMutableButtonAttachedInfo
     * holds, per index, the drawables, output text and the option value they were built for.
     */
    private View[] mMutableFunctionButton = null;
    private MutableButtonAttachedInfo[] mMutableButtonAttachedInfo = null;

    private View mCandidatePanel;
    /**
     * While true, the first five visible prediction slots show tone icons instead of words, and a
     * tap on them selects a tone rather than a phrase.
     */
    private boolean mIsTonesShown = false;
    private String mSelectedPinYin;

    /**
     * Set when a panel touch is taken as handwriting and cleared by the recognize task. While set,
     * the transmission detector passes every overlay touch straight to the slop-over detector, so
     * that buttons do not steal the strokes of a word being written.
     */
    private boolean mStrokeConfirmed = false;

    private Runnable mTimeTask_Recognize;
    private int[] mToneMedias;
    private int mCandiatePageOffset;
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Delay in milliseconds between the end of a confirmed stroke and recognition, from the
     * handwriting speed setting. loadFromSetup reloads it.
     */
    private int SETUP_Rocog_Interval;
    /**
     * Mode handed to the recognizer. setStrokeEnd replaces it at each stroke end, and clean(false)
     * or a tap in the candidate region resets it to MODE_PUNCTUATION.
     */
    private int mRecognizeMode;
    /**
     * Mode of the candidates now on screen. It comes from updateCandidateTexts or from the return
     * value of onCandidateSelected, and decides whether picking the top candidate fetches Chinese
     * predictions.
     */
    private int mMode;
    private boolean mIsLandScapeMode;
    /**
     * Pixel distance a panel touch must move on either axis before it counts as a stroke instead
     * of a tap or long press.
     */
    private int mStrokeConfirmThreshold;

    private int mCandidateCount = 0;
    /**
     * When true, candidatesClean returns at once. updateCandidateTexts sets it false whenever it
     * fills the row.
     */
    private boolean mCandidatesCleaned = true;
    private boolean mIsPinYinCandidates = false;
    /**
     * False while pinyin candidates are shown, and passed to onCandidateSelected so that picks
     * from that list are flagged differently from recognition results.
     */
    private boolean mNeedUpdateUserAdaption = true;
    /**
     * Allows updateCandidateTexts to reserve the last slot for the popup button. Only
     * handlePinYinSelected sets it, and clean(false) clears it.
     */
    private boolean mCandidateExpandable = false;
    private float mTextViewTextSize;
    private TextView mVisibleEngCompletionText;
    private Handler mTimer;
    /**
     * Parallel to mPredictions. Each entry is stored as the tag of the matching view and prepended
     * to the tapped prediction when it is committed.
     */
    private Vector<String> mPrefixs;
    /**
     * Returned by showSymbolKeyboard(true). onComputeInsets and the inset update read its position
     * and height, and onFinishInputView drops it.
     */
    private SymbolKeyboardView mSymbolKeyboardView = null;
    /**
     * One Bundle reused for every private command. onUpdateApplicationAxis stores the geometry
     * integers in it, and each forwarded event overwrites the parcelable under the action key.
     */
    private Bundle mTouchEventBundle = null;
    /**
     * Set when the symbol keyboard visibility has changed, so that the bundle's content inset is
     * recomputed before the next forwarded event.
     */
    private boolean mNeedUpdateContentTopInsetInBundle = false;
    /**
     * Screen-coordinate copy of a panel down event without ink. The long-press task replays it to
     * the application.
     */
    private MotionEvent mTouchDownEvent = null;
    /**
     * Top inset reported to the framework when the symbol keyboard is not shown. It is derived
     * from resources plus the vertical offset in onUpdateApplicationAxis.
     */
    private int mContentTopInsets = 0;

    /**
     * Delay in milliseconds before a tap is forwarded while in punctuation mode. A new panel down
     * cancels the pending task, so a quick second stroke turns the tap into writing.
     */
    private static final int mSendTouchEventInterval = 350;
    private Runnable mTimeTask_SendTouchEvent;
    private Runnable mTimeTask_performLongPress;
    /**
     * Both strings serve as private command names and as the Bundle keys under which the event is
     * stored.
     */
    static final String mSendTouchClickAction = "android.ime.command.MOTION_CLICK";
    static final String mSendTouchEventAction = "android.ime.command.MOTION_EVENT";

    public FullScreenHandWriting(MotoSmartHandWritingService service, HWRWrapper hwr) {
        mService = service;
        mHWR = hwr;
    }

    /**
     * Reads the speed setting and creates, on the calling thread, the Handler and the three
     * runnables that onTouchEvent posts. It must run before onCreateInputView, because that method
     * calls onDestroy, which removes callbacks from mTimer.
     */
    @Override
    public void init() {
        SETUP_Rocog_Interval = mService.getHandWritingSpeed();
        mRecognizeMode = HWRWrapper.MODE_PUNCTUATION;
        mMode = mRecognizeMode;
        mTouchEventBundle = new Bundle();
        mTimer = new Handler();
        // Runs SETUP_Rocog_Interval after a confirmed stroke ends, and any new panel down removes
        // it first. Clearing mStrokeConfirmed lets the next touch be judged afresh and gives the
        // buttons their own touches back.
        mTimeTask_Recognize = new Runnable() {
            @Override
            public void run() {
                mService.instantRecognize(mRecognizeMode);
                mStrokeConfirmed = false;
            }
        };
        // Handles a tap that was forwarded as a click. It drops ink and text views, collapses a
        // level-two expansion, refreshes the inset if the symbol keyboard changed, then sends the
        // click command with the up event already stored under the click key.
        mTimeTask_SendTouchEvent = new Runnable() {
            @Override
            public void run() {
                clean(false);
                if (mPredictionStatus == EXPANDED_LEVEL_TWO)
                    expandPredictions(EXPANDED_LEVEL_ONE);
                if (mNeedUpdateContentTopInsetInBundle)
                    updateContentTopInsetInTouchEventBundle();
                mService.performPrivateCommand(mSendTouchClickAction, mTouchEventBundle);
            }
        };
        // Posted 500 ms after a panel down that had no ink and fell outside the candidate region,
        // and removed by a stroke-confirming move or an up. It commits composing text and sends
        // the stored down to the application. It then installs a relay listener so that the rest
        // of the same gesture also reaches the application.
        mTimeTask_performLongPress = new Runnable() {
            @Override
            public void run() {
                mService.commitTyped(true);
                if (mTouchDownEvent != null) {
                    if (mNeedUpdateContentTopInsetInBundle)
                        updateContentTopInsetInTouchEventBundle();
                    mTouchEventBundle.putParcelable(mSendTouchEventAction, mTouchDownEvent);
                    mService.postPerformPrivateCommand(mTouchEventBundle,
                            MotoSmartHandWritingService.MSG_SEND_TOUCH_DOWN_EVENT);
                }
                mHandWritingPanel.setOnTouchListener(listener);
                clean(false);
            }
            // Forwards each non-move event in screen coordinates, so a held finger's release or
            // cancel still reaches the application while moves are dropped. It removes itself on
            // up or cancel, and later panel touches return to onTouchEvent.
            View.OnTouchListener listener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_MOVE) {
                        int[] loc = new int[2];
                        v.getLocationOnScreen(loc);
                        MotionEvent ev = MotionEvent.obtain(event);
                        ev.setLocation(ev.getX() + loc[0], ev.getY() + loc[1]);
                        mTouchEventBundle.putParcelable(mSendTouchEventAction, ev);
                        mService.postPerformPrivateCommand(mTouchEventBundle,
                                MotoSmartHandWritingService.MSG_SEND_TOUCH_EVENT);
                        if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                                event.getAction() == MotionEvent.ACTION_UP) {
                            mHandWritingPanel.setOnTouchListener(null);
                        }
                    }
                    return true;
                }
            };
        };
        // Created once and updated in place by onUpdateApplicationAxis, while mSymbolRegion is
        // replaced there with a new Rect.
        mCandidateRegion = new Rect();
        // Pixel distance in onTouchEvent that turns a panel touch into a confirmed stroke.
        mStrokeConfirmThreshold =
                (int) mService.getResources().getDimension(R.dimen.fs_srtroke_confirm_threshold);
    }

    /**
     * Returns the cached container when the orientation is unchanged. Otherwise it stops pending
     * tasks and frees the old panel's bitmaps through onDestroy, inflates the layout for the
     * orientation, sets the row sizes, and wires every button.
     */
    @Override
    public View onCreateInputView(boolean isLandScapeMode) {
        if (isLandScapeMode == mIsLandScapeMode && mHandWritingContainer != null) {
            return mHandWritingContainer;
        }
        mIsLandScapeMode = isLandScapeMode;
        MotoSmartHandWritingService service = mService;
        Resources res = service.getResources();
        onDestroy();
        if (!mIsLandScapeMode) {
            mHandWritingContainer = (FrameLayout) service.getLayoutInflater().inflate(
                    R.layout.hand_writing_container_moto, null);
            // Portrait sizes: 4 candidate slots and a prediction array of 10 hidden plus 5 visible
            // slots. Landscape below uses 5 candidates and 6 + 6 predictions.
            mCandidatesInOneLine = 4;
            mExpandableCandidateCount = 0;
            mPredictionsInOneLine = 5;
            mExpandablePredictionCount = 10;
            mTextViewTextSize = res.getDimension(R.dimen.TextViewTextSize);
        } else {
            mHandWritingContainer = (FrameLayout) service.getLayoutInflater().inflate(
                    R.layout.hand_writing_container_landscape_moto, null);
            mCandidatesInOneLine = 5;
            mExpandableCandidateCount = 0;
            mPredictionsInOneLine = 6;
            mExpandablePredictionCount = 6;
            mTextViewTextSize = res.getDimension(R.dimen.LandTextViewTextSize);
        }
        mHandWritingPanel =
                (HandWritingPanel) mHandWritingContainer.findViewById(R.id.hand_writing_panel);
        // Registers this object with the panel, which passes its own touch events to onTouchEvent.
        mHandWritingPanel.setOnTouchEventListner(this);
        if (mSlopOverTolerance == 0) {
            mSlopOverTolerance = (int) res.getDimension(R.dimen.slop_over_tolerance);
        }
        initCandidatePanel();
        // Null entries make the next setImeOptions rebuild all three mutable button faces on the
        // newly inflated views.
        mMutableButtonAttachedInfo = new MutableButtonAttachedInfo[] {
                null, null, null
        };
        // Tone drawables are recreated lazily by showTones for the new views.
        mToneMedias = null;
        mNeedUpdateContentTopInsetInBundle = false;
        return mHandWritingContainer;
    }

    private void initCandidatePanel() {
        // Looked up first because each init method below finds its views inside the candidate
        // panel.
        mCandidatePanel = mHandWritingContainer.findViewById(R.id.candidate_panel);
        mTransmissionDetector = initTransmissionDetector();
        mSlopOverDetector = initSlopOverDetector();
        initCandidateButtons();
        initPredictionButtons();
        initEngCompletionButtons();
        initExpandPredictionButton();
        initDeleteButton();
        initFunctionButtons();
    }

    /**
     * First listener consulted by every overlay button. A true result means the event was relayed
     * to the application or sent into the panel, and the button must not act on it.
     */
    View.OnTouchListener mTransmissionDetector;
    View.OnTouchListener mSlopOverDetector;

    /**
     * Relays a second finger on a button to the application as its own one-pointer gesture. The
     * first finger's view gets a cancel, composing text is committed, and the second pointer's
     * down, larger moves and up are posted in screen coordinates. Events of the first pointer
     * alone go on to mSlopOverDetector.
     */
    private View.OnTouchListener initTransmissionDetector() {
        View.OnTouchListener detector = new View.OnTouchListener() {
            int[] loc;
            int viewLeft;
            int viewTop;
            float lastTransimittedX;
            float lastTransimittedY;
            int pointer2ID;
            private final int ACTION_MOVE_THRESHOLD =
                    (int) mService.getResources().getDimension(R.dimen.send_action_move_event_threshold);
            private boolean transmissionStarted = false;
            private boolean isTransmitting = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // During confirmed handwriting no relaying happens; the slop-over detector decides
                // how the event is handled.
                if (mStrokeConfirmed) {
                    return mSlopOverDetector.onTouch(v, event);
                }
                int index;
                MotionEvent ev;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The view's screen origin is captured at each first down and converts the
                        // second pointer's view coordinates into screen coordinates for every
                        // relayed event.
                        loc = new int[2];
                        v.getLocationOnScreen(loc);
                        viewLeft = loc[0];
                        viewTop = loc[1];
                        return mSlopOverDetector.onTouch(v, event);
                    case MotionEvent.ACTION_POINTER_2_DOWN:
                        if(!isTransmitting && event.getPointerCount() >= 2){
                            // The cancel and commit happen once per gesture. A second finger that
                            // lifts and comes down again starts a new relayed gesture without
                            // another cancel.
                            if(!transmissionStarted){
                                MotionEvent e = MotionEvent.obtain(event);
                                e.setAction(MotionEvent.ACTION_CANCEL);
                                v.dispatchTouchEvent(e);
                                transmissionStarted = true;
                                mService.commitTyped(true);
                            }
                            // down by the second pointer
                            pointer2ID = event.getPointerId(1);
                            if (mNeedUpdateContentTopInsetInBundle)
                                updateContentTopInsetInTouchEventBundle();
                            // Moves are sent only when the pointer strays more than
                            // ACTION_MOVE_THRESHOLD from the last sent point. With a threshold of
                            // 10, a move from x=100 to 108 is dropped, while 112 is sent and
                            // becomes the new reference.
                            lastTransimittedX = event.getX(1);
                            lastTransimittedY = event.getY(1);
                            ev = MotionEvent.obtain(event.getDownTime(), event
                                    .getEventTime(), MotionEvent.ACTION_DOWN, lastTransimittedX
                                    + viewLeft, lastTransimittedY + viewTop, event.getMetaState());
                            mTouchEventBundle.putParcelable(mSendTouchEventAction, ev);
                            // Posted as a down event, which a later touch event never replaces.
                            mService.postPerformPrivateCommand(mTouchEventBundle,
                                    MotoSmartHandWritingService.MSG_SEND_TOUCH_DOWN_EVENT);
                            isTransmitting = true;
                        }
                        return true;
                    case MotionEvent.ACTION_POINTER_2_UP:
                        if (isTransmitting) {
                            // findPointerIndex returns -1 when the pointer is not in the event,
                            // and Math.max falls back to index 0 so that the up is still sent.
                            index = Math.max(event.findPointerIndex(pointer2ID), 0);
                            ev = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                    MotionEvent.ACTION_UP, event.getX(index) + viewLeft, event
                                            .getY(index) + viewTop, event.getMetaState());
                            mTouchEventBundle.putParcelable(mSendTouchEventAction, ev);
                            mService.postPerformPrivateCommand(mTouchEventBundle,
                                    MotoSmartHandWritingService.MSG_SEND_TOUCH_EVENT);
                            isTransmitting = false;
                        }
                        return true;
                    // Closes a relayed gesture left open when the last finger lifts. If a relay
                    // ever started, the up is swallowed so that the button does not act on it.
                    case MotionEvent.ACTION_UP:
                        if (isTransmitting) {
                            index = Math.max(event.findPointerIndex(pointer2ID), 0);
                            ev = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                    MotionEvent.ACTION_UP, event.getX(index) + viewLeft, event
                                            .getY(index) + viewTop, event.getMetaState());
                            mTouchEventBundle.putParcelable(mSendTouchEventAction, ev);
                            mService.postPerformPrivateCommand(mTouchEventBundle,
                                    MotoSmartHandWritingService.MSG_SEND_TOUCH_EVENT);
                            isTransmitting = false;
                        }
                        if (transmissionStarted) {
                            transmissionStarted = false;
                            return true;
                        }
                        return mSlopOverDetector.onTouch(v, event);
                    case MotionEvent.ACTION_MOVE:
                        if (isTransmitting) {
                            index = event.findPointerIndex(pointer2ID);
                            if (index >= 0) {
                                if (Math.abs(lastTransimittedX - event.getX(index)) > ACTION_MOVE_THRESHOLD
                                        || Math.abs(lastTransimittedY - event.getY(index)) > ACTION_MOVE_THRESHOLD) {
                                    lastTransimittedX = event.getX(index);
                                    lastTransimittedY = event.getY(index);
                                    ev = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                            MotionEvent.ACTION_MOVE,
                                            lastTransimittedX + viewLeft, lastTransimittedY + viewTop,
                                            event.getMetaState());
                                    mTouchEventBundle.putParcelable(mSendTouchEventAction, ev);
                                    mService.postPerformPrivateCommand(mTouchEventBundle,
                                            MotoSmartHandWritingService.MSG_SEND_TOUCH_EVENT);
                                }
                            }
                            return true;
                        }
                        // After the relay ends, moves of the remaining first finger are swallowed
                        // until that gesture finishes.
                        if (transmissionStarted) {
                            return true;
                        }
                        return mSlopOverDetector.onTouch(v, event);
                    case MotionEvent.ACTION_CANCEL:
                        if (isTransmitting) {
                            index = Math.max(event.findPointerIndex(pointer2ID), 0);
                            ev = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                    MotionEvent.ACTION_CANCEL,
                                    event.getX(index) + viewLeft, event.getY(index) + viewTop,
                                    event.getMetaState());
                            mTouchEventBundle.putParcelable(mSendTouchEventAction, ev);
                            mService.postPerformPrivateCommand(mTouchEventBundle,
                                    MotoSmartHandWritingService.MSG_SEND_TOUCH_EVENT);
                            isTransmitting = false;
                            transmissionStarted = false;
                            return true;
                        }
                        if (transmissionStarted) {
                            transmissionStarted = false;
                            return true;
                        }
                        return mSlopOverDetector.onTouch(v, event);
                    // Other pointer actions, such as a third finger, are consumed here and never
                    // reach the button.
                    default:
                        return true;
                }
            }
        };
        return detector;
    }

    /**
     * Decides whether a touch that began on a button stays a press or becomes part of the
     * handwriting. Depending on the down, it either lets the button handle the touch, or sends the
     * events to the panel in window coordinates and returns true.
     */
    private View.OnTouchListener initSlopOverDetector() {
        View.OnTouchListener detector = new View.OnTouchListener() {

            private int[] positionInWindow = new int[2];

            int startX;
            int startY;

            int viewWidth;
            int viewHeight;

            private boolean sloppedOver;
            boolean strokeFinished = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                boolean result = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The window position converts button-local coordinates into window
                        // coordinates, which is what onSlopOver and transmitEvent hand to the
                        // panel.
                        v.getLocationInWindow(positionInWindow);
                        // A press goes to the button unless a stroke is already confirmed, or the
                        // down lands in the symbol region while ink exists in punctuation mode. In
                        // that case the down is taken as handwriting over the buttons and sent to
                        // the panel at once.
                        if (!mStrokeConfirmed && (!mSymbolRegion.contains(positionInWindow[0] + x,
                                positionInWindow[1] + y)
                                || mHWR.isEmpty() || mRecognizeMode != HWRWrapper.MODE_PUNCTUATION)) {
                            sloppedOver = false;
                            startX = x;
                            startY = y;
                            viewWidth = v.getWidth();
                            viewHeight = v.getHeight();
                            mService.vibrate();
                        } else {
                            transmitEvent(v, event, x, y);
                            sloppedOver = true;
                            strokeFinished = false;
                            result = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!sloppedOver) {
                            // The touch stays a press while it is inside the view or within
                            // tolerance of its start. With a tolerance of 20 and a start at x=10,
                            // a move to x=-5 is outside the view but only 15 away, so it remains a
                            // press; a move to x=-15 slops over.
                            if ((x >= 0 && y >= 0 && x < viewWidth && y < viewHeight)
                                    || !(Math.abs(x - startX) > mSlopOverTolerance || Math
                                            .abs(y - startY) > mSlopOverTolerance)) {
                                break;
                            }
                            sloppedOver = true;
                            onSlopOver(v, event, x, y);
                            strokeFinished = false;
                            result = true;
                        } else if (!strokeFinished) {
                            transmitEvent(v, event, x, y);
                            result = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (sloppedOver) {
                            if (!strokeFinished) {
                                transmitEvent(v, event, x, y);
                                strokeFinished = true;
                            }
                            result = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        result = false;
                        break;
                    // A lifting extra finger ends the stroke given to the panel with a synthesized
                    // up at the current point, so that the panel's stroke is closed.
                    case MotionEvent.ACTION_POINTER_UP:
                        if (sloppedOver && !strokeFinished) {
                            strokeFinished = true;
                            MotionEvent e =
                                    MotionEvent.obtain(event.getDownTime(), event.getDownTime(),
                                            MotionEvent.ACTION_UP, x, y, event.getMetaState());
                            transmitEvent(v, e, x, y);
                        }
                        result = true;
                        break;
                    default:
                        break;
                }
                return result;
            }

            // Cancels the button, then replays the stroke into the panel from its original down
            // point. The cancel re-enters the button's listener chain, where this detector returns
            // false for it, so the button's own cancel branch restores its look. The panel then
            // receives a down at the recorded start and a move to the current point, both in
            // window coordinates.
            private void onSlopOver(View v, MotionEvent event, int x, int y) {
                mHandWritingPanel.setHandleTouchEvent(true);
                MotionEvent ev = MotionEvent.obtain(event);
                ev.setAction(MotionEvent.ACTION_CANCEL);
                v.dispatchTouchEvent(ev);
                ev.setAction(MotionEvent.ACTION_DOWN);
                ev.setLocation(startX + positionInWindow[0], startY + positionInWindow[1]);
                mHandWritingPanel.onTouchEvent(ev);
                ev.setAction(MotionEvent.ACTION_MOVE);
                ev.setLocation(positionInWindow[0] + x, positionInWindow[1] + y);
                mHandWritingPanel.onTouchEvent(ev);
            }

            // Rebuilds the event at window coordinates and passes it to the panel. Both times are
            // set to the down time, and only the action and point are kept from the source event.
            private void transmitEvent(View v, MotionEvent event, int x, int y) {
                MotionEvent ev =
                        MotionEvent.obtain(event.getDownTime(), event.getDownTime(), event
                                .getAction(), positionInWindow[0] + x, positionInWindow[1] + y,
                                event.getMetaState());
                mHandWritingPanel.onTouchEvent(ev);
            }
        };
        return detector;
    }

    /**
     * Landscape uses five candidate views and portrait four. On release, a pinyin candidate starts
     * a hanzi lookup with tones. The top recognition result, when no tones are shown, is
     * committed, and in Chinese mode a non-digit also fetches two rows of predictions and expands
     * them. Any other candidate goes to onCandidateSelected, whose returned mode becomes mMode.
     */
    public void initCandidateButtons() {
        if (mIsLandScapeMode) {
            mCandidateTexts = new TextView[] {
                    (TextView) mCandidatePanel.findViewById(R.id.Candidate6),
                    (TextView) mCandidatePanel.findViewById(R.id.Candidate7),
                    (TextView) mCandidatePanel.findViewById(R.id.Candidate8),
                    (TextView) mCandidatePanel.findViewById(R.id.Candidate9),
                    (TextView) mCandidatePanel.findViewById(R.id.Candidate10),
            };
        } else {
            mCandidateTexts = new TextView[] {
                    (TextView) mCandidatePanel.findViewById(R.id.Candidate8),
                    (TextView) mCandidatePanel.findViewById(R.id.Candidate9),
                    (TextView) mCandidatePanel.findViewById(R.id.Candidate10),
                    (TextView) mCandidatePanel.findViewById(R.id.Candidate11)
            };
        }
        View.OnTouchListener candidateListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each button listener consults the transmission detector first. A true result
                // means the event was relayed or became handwriting.
                if (mTransmissionDetector.onTouch(v, event)) {
                    return true;
                }
                TextView tv = ((TextView) v);
                CharSequence cs = tv.getText();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mService.playSound(AudioManager.FX_KEYPRESS_STANDARD);
                        tv.setTextColor(0xff333333);
                        tv.setBackgroundResource(R.drawable.handwriting_candidacy_button_press);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        tv.setTextColor(0xff333333);
                        tv.setBackgroundDrawable(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        tv.setTextColor(0xff333333);
                        tv.setBackgroundDrawable(null);
                        if (mIsPinYinCandidates) {
                            mSelectedPinYin = cs.toString();
                            handlePinYinSelected();
                        } else if (cs == null || cs.length() <= 0) {
                            break;
                        } else {
                            candidatesClean();
                            // Matching mCandidates[0] identifies the recognizer's best guess,
                            // which is committed directly. Other picks go through
                            // onCandidateSelected, which may adapt to the user's choice.
                            if (cs.charAt(0) == mCandidates[0] && mIsTonesShown == false) {
                                mService.handleCharacter(cs, true, true);
                                if (mMode == HWRWrapper.MODE_CHINESE && !MotoSmartHandWritingService.isNumber(cs.charAt(0))) {
                                    mPredictions =
                                            mService.getMoreChinesePreditions(2 * mPredictionsInOneLine);
                                    expandPredictions(EXPANDED_LEVEL_ONE);
                                }
                            } else {
                                // pick up a displaying candidate
                                mMode = mService.onCandidateSelected(cs, mNeedUpdateUserAdaption);
                                hideTones();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        };

        TextView[] candidateTexts = mCandidateTexts;
        // Starts at mExpandableCandidateCount, which is 0, so every candidate view gets the
        // listener.
        for (int i = mExpandableCandidateCount; i < candidateTexts.length; i++)
            candidateTexts[i].setOnTouchListener(candidateListener);
    }

    /**
     * Builds mPredictionTexts with null leading slots for the expanded groups, which
     * populateInvisiblePredictionButtons fills on the first expansion, so only the visible row
     * exists now. In landscape, the first visible slot serves as the view over the delete button
     * until the groups are inflated.
     */
    public void initPredictionButtons() {
        if (mIsLandScapeMode) {
            mPredictionTexts = new TextView[] {
                    null, null, null, null, null, null,
                    (TextView) mCandidatePanel.findViewById(R.id.Association8),
                    (TextView) mCandidatePanel.findViewById(R.id.Association9),
                    (TextView) mCandidatePanel.findViewById(R.id.Association10),
                    (TextView) mCandidatePanel.findViewById(R.id.Association11),
                    (TextView) mCandidatePanel.findViewById(R.id.Association12),
                    (TextView) mCandidatePanel.findViewById(R.id.Association13),
            };
            mPredictionOverDeleteButton = mPredictionTexts[6];
        } else {
            mPredictionTexts = new TextView[] {
                    null, null, null, null, null, null, null, null, null, null,
                    (TextView) mCandidatePanel.findViewById(R.id.Association11),
                    (TextView) mCandidatePanel.findViewById(R.id.Association12),
                    (TextView) mCandidatePanel.findViewById(R.id.Association13),
                    (TextView) mCandidatePanel.findViewById(R.id.Association14),
                    (TextView) mCandidatePanel.findViewById(R.id.Association15),
            };
        }
        // On release while tones are shown, a tap on a tone slot narrows the pinyin lookup.
        // Otherwise the tag prefix is joined with the tapped text, for example tag "中" and text
        // "国" give "中国". That phrase updates the prediction history and is confirmed. Candidates
        // are cleared only when predictions are not expanded.
        View.OnTouchListener predictionListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTransmissionDetector.onTouch(v, event)) {
                    return true;
                }
                TextView tv = ((TextView) v);
                CharSequence cs = tv.getText();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mService.playSound(AudioManager.FX_KEYPRESS_STANDARD);
                        tv.setTextColor(0xff333333);
                        tv.setBackgroundResource(R.drawable.handwriting_associate_button_press);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        tv.setTextColor(0xff333333);
                        tv.setBackgroundDrawable(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        tv.setTextColor(0xff333333);
                        tv.setBackgroundDrawable(null);
                        if (mIsTonesShown) {
                            // A position of 0..4 picks the tone. Taps on other slots return
                            // NO_MATCH_TONES and do nothing.
                            int index = isMemberOfPredictionGroupThree(tv);
                            if (index != NO_MATCH_TONES)
                                handleToneSelected(index);
                        } else {
                            if (cs != null && cs.length() > 0) {
                                String word = (String) tv.getTag();
                                if (word != null && word.length() > 0) {
                                    word += cs.toString();
                                    mService.updateChinesePhrasePrediction(word,
                                            cs.length(), true);
                                    mService.confirmCharacter(cs, word, false);
                                }
                                if (mPredictionStatus == RETRACTED)
                                    candidatesClean();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        TextView[] predictionTexts = mPredictionTexts;

        // Attaches to the visible row only: indexes 10..14 in portrait and 6..11 in landscape.
        for (int i = predictionTexts.length - mPredictionsInOneLine; i < predictionTexts.length; i++)
            predictionTexts[i].setOnTouchListener(predictionListener);
        mPredictionListener1 = predictionListener;
        mPredictionGroupOne = null;
        mPredictionGroupTwo = null;
    }

    /**
     * Sets up the single visible English completion view; the four popup views are created later
     * by populateInvisibleEngCompletionButtons. A tap commits the completion, clears the
     * candidates, and hides every completion view and the expand button. The visible view rests
     * with no background, and the popup views rest on the associate button drawable.
     */
    public void initEngCompletionButtons() {
        mVisibleEngCompletionText =
                (TextView) mCandidatePanel.findViewById(R.id.Eng_Completion_5);
        mEngCompletionListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTransmissionDetector.onTouch(v, event)) {
                    return true;
                }
                TextView tv = ((TextView) v);
                CharSequence cs = tv.getText();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mService.playSound(AudioManager.FX_KEYPRESS_STANDARD);
                        tv.setTextColor(0xff333333);
                        tv.setBackgroundResource(R.drawable.handwriting_associate_button_press);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        tv.setTextColor(0xff333333);
                        if (tv == mVisibleEngCompletionText) {
                            tv.setBackgroundDrawable(null);
                        } else {
                            tv.setBackgroundResource(R.drawable.handwriting_associate_button);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        tv.setTextColor(0xff333333);
                        if (tv == mVisibleEngCompletionText) {
                            tv.setBackgroundDrawable(null);
                        } else {
                            tv.setBackgroundResource(R.drawable.handwriting_associate_button);
                        }
                        if (cs != null && cs.length() > 0) {
                            mService.confirmCharacter(cs, "", true);
                            candidatesClean();
                            mVisibleEngCompletionText.setVisibility(View.INVISIBLE);
                            mHandWritingPanel.onEngCompletionHidden();
                            if (null != mInvisibleEngCompletionGroup
                                    && mInvisibleEngCompletionGroup.getVisibility() == View.VISIBLE) {
                                mInvisibleEngCompletionGroup.setVisibility(View.INVISIBLE);
                            }
                            mBtnExpandPrediction.setVisibility(View.INVISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        mVisibleEngCompletionText.setOnTouchListener(mEngCompletionListener);
        mInvisibleEngCompletionGroup = null;
        mEngCompletionTexts = null;
    }

    ImageView mBtnPopupCandidates;
    ImageView mBtnDropdownCandidates;
    ImageView mBtnExpandPrediction;

    /**
     * A toggle driven by mPredictionExpandable. The first release expands English completions or
     * Chinese predictions, and the next release collapses them. statusBeforeExpand records the
     * status at expansion, so that collapsing returns either to the single row or to level one.
     */
    public void initExpandPredictionButton() {
        mBtnExpandPrediction =
                (ImageView) mCandidatePanel.findViewById(R.id.Prediction_Expand_Button);
        mBtnExpandPrediction.setImageResource(R.drawable.moto_page_backward);
        mBtnExpandPrediction.setOnTouchListener(new View.OnTouchListener() {
            private short statusBeforeExpand;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTransmissionDetector.onTouch(v, event))
                    return true;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mService.playSound(AudioManager.FX_KEYPRESS_STANDARD);
                        ((ImageView) v).setImageResource(R.drawable.moto_page_forward);
                        v.setBackgroundResource(R.drawable.handwriting_associate_button_press);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageResource(R.drawable.moto_page_forward);
                        v.setBackgroundDrawable(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundDrawable(null);
                        if (mPredictionExpandable) {
                            if (mVisibleEngCompletionText.getVisibility() == View.VISIBLE) {
                                popupEngCompletions(true);
                            } else {
                                statusBeforeExpand = mPredictionStatus;
                                // Requests one row plus the hidden slots, less one for the expand
                                // button's slot: 5 + 10 - 1 = 14 in portrait and 6 + 6 - 1 = 11 in
                                // landscape.
                                mPredictions = mService.getMoreChinesePreditions(
                                        mPredictionsInOneLine + mExpandablePredictionCount - 1);
                                expandPredictions(EXPANDED_LEVEL_TWO);
                            }
                            ((ImageView) v).setImageResource(R.drawable.moto_page_forward);
                            mPredictionExpandable = false;
                        } else {
                            if (mVisibleEngCompletionText.getVisibility() == View.VISIBLE) {
                                popupEngCompletions(false);
                            } else if (statusBeforeExpand == RETRACTED) {
                                retractPredictions(true);
                                ((ImageView) v).setImageResource(R.drawable.moto_page_backward);
                                updateCandidateTexts();
                            } else {
                                expandPredictions(EXPANDED_LEVEL_ONE);
                            }
                            mPredictionExpandable = true;
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * A quick tap deletes once on release. Holding starts a first repeat after 400 ms and then one
     * every 50 ms, and hasRepeated stops the release from deleting again. A cancel stops the
     * repeat without deleting.
     */
    public void initDeleteButton() {
        ImageView btnBackspace = (ImageView) mCandidatePanel.findViewById(R.id.ImageBackspace3);
        btnBackspace.setOnTouchListener(new View.OnTouchListener() {
            boolean hasRepeated;
            Handler handler = new Handler();
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    mService.handleBackspace();
                    repost();
                    hasRepeated = true;
                }

            };

            private void repost() {
                handler.postDelayed(task, 50);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTransmissionDetector.onTouch(v, event))
                    return true;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mService.playSound(AudioManager.FX_KEYPRESS_DELETE);
                        v.setBackgroundResource(R.drawable.handwriting_moto_del_key_hl_bg);
                        ((ImageView) v).setImageResource(R.drawable.moto_delete_icon);
                        handler.postDelayed(task, 400);
                        hasRepeated = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundDrawable(null);
                        ((ImageView) v).setImageDrawable(null);
                        handler.removeCallbacks(task);
                        if (!hasRepeated)
                            mService.handleBackspace();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundDrawable(null);
                        ((ImageView) v).setImageDrawable(null);
                        handler.removeCallbacks(task);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Wires the three fixed buttons and the three mutable ones to two shared listeners, which tell
     * the buttons apart by identity against the arrays. When isCandybar() is true, the switch
     * button shows a close icon in every state.
     */
    public void initFunctionButtons() {
        ViewGroup container = (ViewGroup) mHandWritingContainer.findViewById(
                R.id.function_button_container);
        ImageView[] functionButtons = {
                (ImageView) container.findViewById(R.id.symbol3),
                (ImageView) container.findViewById(R.id.ImageSymbolMode),
                (ImageView) container.findViewById(R.id.ImageSwitch3)
        };
        mFunctionButton = functionButtons;
        if (mService.isCandybar()) {
            functionButtons[2].setImageResource(R.drawable.ime_close_normal);
        }
        // The space button uses the same repeat timing as delete: 400 ms before the first repeat
        // and then 50 ms steps. The symbol button keeps the returned keyboard view for the inset
        // calculations, and the third button switches input methods.
        View.OnTouchListener functionButtonListener = new View.OnTouchListener() {
            boolean hasRepeated;
            Handler handler = new Handler();
            Runnable task_space = new Runnable() {

                @Override
                public void run() {
                    mService.handleCharacter(' ', null);
                    repost(this);
                    hasRepeated = true;
                }

            };

            private void repost(Runnable task) {
                handler.postDelayed(task, 50);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTransmissionDetector.onTouch(v, event))
                    return true;

                // A non-clickable button swallows its touches without any visual or input effect.
                if (!v.isClickable())
                    return true;

                ImageView[] funtionButton = mFunctionButton;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int soundType = AudioManager.FX_KEYPRESS_STANDARD;
                        v.setBackgroundResource(R.drawable.handwriting_function_key_hl_bg);
                        if (v == funtionButton[0]) {
                            ((ImageView) v).setImageResource(R.drawable.moto_space_icon);
                            handler.postDelayed(task_space, 400);
                            hasRepeated = false;
                            soundType = AudioManager.FX_KEYPRESS_SPACEBAR;
                        } else if(v == funtionButton[1]){
                            ((ImageView) v).setImageResource(R.drawable.moto_symbol_icon);
                        } else {
                            if (mService.isCandybar()) {
                                ((ImageView) v).setImageResource(R.drawable.ime_close_pressed);
                            } else {
                                ((ImageView) v).setImageResource(R.drawable.moto_switch_icon_press);
                            }
                        }
                        mService.playSound(soundType);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.handwriting_function_key_bg);
                        if (v == funtionButton[0]) {
                            ((ImageView) v).setImageResource(R.drawable.moto_space_icon);
                            handler.removeCallbacks(task_space);
                            if (!hasRepeated)
                                mService.handleCharacter(' ', null);
                            break;
                        } else if(v == funtionButton[1]){
                            ((ImageView) v).setImageResource(R.drawable.moto_symbol_icon);
                            mSymbolKeyboardView = mService.showSymbolKeyboard(true);
                        } else {
                            if (mService.isCandybar()) {
                                ((ImageView) v).setImageResource(R.drawable.ime_close_normal);
                            } else {
                                ((ImageView) v).setImageResource(R.drawable.moto_switch_icon_normal);
                            }
                            mService.switchIMEs();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundResource(R.drawable.handwriting_function_key_bg);
                        if (v == funtionButton[0]) {
                            ((ImageView) v).setImageResource(R.drawable.moto_space_icon);
                            handler.removeCallbacks(task_space);
                        } else if(v == funtionButton[1]){
                            ((ImageView) v).setImageResource(R.drawable.moto_symbol_icon);
                        } else {
                            if (mService.isCandybar()) {
                                ((ImageView) v).setImageResource(R.drawable.ime_close_normal);
                            } else {
                                ((ImageView) v).setImageResource(R.drawable.moto_switch_icon_normal);
                            }
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        };
        int length = functionButtons.length;
        for (int i = 0; i < length; i++) {
            if (functionButtons[i] != null) {
                functionButtons[i].setOnTouchListener(functionButtonListener);
            }
        }
        // Index 2 is a text view used as the enter key, whose label or centered icon is set by
        // setImeOptions. Indexes 0 and 1 are images that type the mOutput text of their attached
        // info.
        mMutableFunctionButton = new View[] {
                container.findViewById(R.id.symbol1),
                container.findViewById(R.id.symbol2),
                container.findViewById(R.id.symbol4)
        };
        ((TextView) mMutableFunctionButton[2]).setTextColor(0xffffffff);

        // On release, the enter key calls handleEnter, and the other two type their attached
        // output. Both then clear the text views with clean(true), which keeps the recognizer and
        // the panel ink.
        View.OnTouchListener mutableButtonListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTransmissionDetector.onTouch(v, event))
                    return true;

                if (!v.isClickable())
                    return true;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int soundType = AudioManager.FX_KEYPRESS_STANDARD;
                        v.setBackgroundResource(R.drawable.handwriting_function_key_hl_bg);
                        if (v == mMutableFunctionButton[0]) {
                            ((ImageView) v).setImageDrawable(mMutableButtonAttachedInfo[0].mDrawableContentPressed);
                        } else if (v == mMutableFunctionButton[1]) {
                            ((ImageView) v).setImageDrawable(mMutableButtonAttachedInfo[1].mDrawableContentPressed);
                        } else {
                            // Centers the icon by equal side padding of (view width - icon width)
                            // / 2. For example, a width of 120 and an icon of 40 give 40 on each
                            // side. The pressed icon applies only when setImeOptions gave the key
                            // an icon rather than a label.
                            if (mMutableButtonAttachedInfo[2].mDrawableContentPressed != null) {
                                int top = v.getPaddingTop();
                                int bottom = v.getPaddingBottom();
                                int width = v.getWidth();
                                Drawable enterDrawable = mMutableButtonAttachedInfo[2].mDrawableContentPressed;
                                width = (width - enterDrawable.getIntrinsicWidth()) / 2;
                                int right = width;
                                v.setPadding(width, top, right, bottom);
                                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(enterDrawable, null, null, null);
                            }
                            soundType = AudioManager.FX_KEYPRESS_RETURN;
                        }
                        mService.playSound(soundType);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.handwriting_function_key_bg);
                        if (v == mMutableFunctionButton[2]) {
                            if (mMutableButtonAttachedInfo[2].mDrawableContentNormal != null) {
                                int top = v.getPaddingTop();
                                int bottom = v.getPaddingBottom();
                                int width = v.getWidth();
                                Drawable enterDrawable = mMutableButtonAttachedInfo[2].mDrawableContentNormal;
                                width = (width - enterDrawable.getIntrinsicWidth()) / 2;
                                int right = width;
                                v.setPadding(width, top, right, bottom);
                                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(enterDrawable, null, null, null);
                            }
                            mService.handleEnter();
                            clean(true);
                        } else {
                            MutableButtonAttachedInfo attachedInfo;
                            if (v == mMutableFunctionButton[0]) {
                                attachedInfo = mMutableButtonAttachedInfo[0];
                            } else {
                                attachedInfo = mMutableButtonAttachedInfo[1];
                            }
                            ((ImageView) v).setImageDrawable(attachedInfo.mDrawableContentNormal);
                            mService.onText(attachedInfo.mOutput);
                            clean(true);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundResource(R.drawable.handwriting_function_key_bg);
                        if (v == mMutableFunctionButton[0]) {
                            ((ImageView) v).setImageDrawable(mMutableButtonAttachedInfo[0].mDrawableContentNormal);
                        } else if (v == mMutableFunctionButton[1]) {
                            ((ImageView) v).setImageDrawable(mMutableButtonAttachedInfo[1].mDrawableContentNormal);
                        } else {
                            if (mMutableButtonAttachedInfo[2].mDrawableContentNormal != null) {
                                int top = v.getPaddingTop();
                                int bottom = v.getPaddingBottom();
                                int width = v.getWidth();
                                Drawable enterDrawable = mMutableButtonAttachedInfo[2].mDrawableContentNormal;
                                width = (width - enterDrawable.getIntrinsicWidth()) / 2;
                                int right = width;
                                v.setPadding(width, top, right, bottom);
                                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(enterDrawable, null, null, null);
                            }
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        };
        length = mMutableFunctionButton.length;
        for (int i = 0; i < length; i++) {
            if (mMutableFunctionButton[i] != null) {
                mMutableFunctionButton[i].setOnTouchListener(mutableButtonListener);
            }
        }
    }

    public void populateInvisibleCandidates() {
    }

    /**
     * Returns the position 0..4 of tv among the five slots starting at mExpandablePredictionCount,
     * which are where showTones puts the tone icons. In portrait, the view at index 12 returns 2.
     */
    private int isMemberOfPredictionGroupThree(TextView tv) {
        if (mPredictionTexts != null) {
            TextView[] predictionTexts = mPredictionTexts;
            for (int i = 0; i < 5; i++) {
                if (tv == predictionTexts[mExpandablePredictionCount + i])
                    return i;
            }
        }
        return NO_MATCH_TONES;
    }

    /**
     * Inflates the expanded prediction groups, fills the null leading slots of mPredictionTexts,
     * and inserts the groups just after the delete button among the panel's children so that they
     * draw above it, at absolute positions from resources. Landscape has one group of six slots,
     * and portrait has group one for slots 0..4 and group two for slots 5..9. The view over the
     * delete button moves to the last slot of the inflated groups.
     */
    public void populateInvisiblePredictionButtons() {
        MotoSmartHandWritingService service = mService;
        Resources res = service.getResources();
        TextView[] predictionTexts = mPredictionTexts;
        if (mIsLandScapeMode) {
            mPredictionGroupTwo = (ViewGroup) service.getLayoutInflater().inflate(
                    R.layout.prediction_group2_landscape, null);
            predictionTexts[0] =
                    (TextView) mPredictionGroupTwo.findViewById(R.id.Association1);
            predictionTexts[1] =
                    (TextView) mPredictionGroupTwo.findViewById(R.id.Association2);
            predictionTexts[2] =
                    (TextView) mPredictionGroupTwo.findViewById(R.id.Association3);
            predictionTexts[3] =
                    (TextView) mPredictionGroupTwo.findViewById(R.id.Association4);
            predictionTexts[4] =
                    (TextView) mPredictionGroupTwo.findViewById(R.id.Association5);
            predictionTexts[5] =
                    (TextView) mPredictionGroupTwo.findViewById(R.id.Association6);
            mPredictionOverDeleteButton = predictionTexts[5];

            View deleteButton = mCandidatePanel.findViewById(R.id.ImageBackspace3);
            // Insertion at index+1, and index+2 in portrait, places the groups directly after the
            // delete button in drawing order.
            int index = ((ViewGroup) mCandidatePanel).indexOfChild(deleteButton);
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                    (int) res.getDimension(R.dimen.LandPredictionTextViewGroupWidth),
                    (int) res.getDimension(R.dimen.LandPredictionTextViewGroupHeight),
                    (int) res.getDimension(R.dimen.LandPredictionGroupAbsOffsetX),
                    (int) res.getDimension(R.dimen.LandPredictionGroup2AbsOffsetY));
            ((ViewGroup) mCandidatePanel).addView(mPredictionGroupTwo, index + 1, layoutParams);
        } else {
            mPredictionGroupOne = (ViewGroup) service.getLayoutInflater().inflate(
                    R.layout.prediction_group1, null);
            mPredictionGroupTwo = (ViewGroup) service.getLayoutInflater().inflate(
                    R.layout.prediction_group2, null);

            predictionTexts[0] =
                    (TextView) mPredictionGroupOne.findViewById(R.id.Association1);
            predictionTexts[1] =
                    (TextView) mPredictionGroupOne.findViewById(R.id.Association2);
            predictionTexts[2] =
                    (TextView) mPredictionGroupOne.findViewById(R.id.Association3);
            predictionTexts[3] =
                    (TextView) mPredictionGroupOne.findViewById(R.id.Association4);
            predictionTexts[4] =
                    (TextView) mPredictionGroupOne.findViewById(R.id.Association5);
            predictionTexts[5] =
                    (TextView) mPredictionGroupTwo.findViewById(R.id.Association6);
            predictionTexts[6] =
                    (TextView) mPredictionGroupTwo.findViewById(R.id.Association7);
            predictionTexts[7] =
                    (TextView) mPredictionGroupTwo.findViewById(R.id.Association8);
            predictionTexts[8] =
                    (TextView) mPredictionGroupTwo.findViewById(R.id.Association9);
            predictionTexts[9] =
                    (TextView) mPredictionGroupTwo.findViewById(R.id.Association10);
            mPredictionOverDeleteButton = predictionTexts[9];

            View deleteButton = mCandidatePanel.findViewById(R.id.ImageBackspace3);
            int index = ((ViewGroup) mCandidatePanel).indexOfChild(deleteButton);
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.FILL_PARENT,
                    (int) res.getDimension(R.dimen.StaticTextViewHeight),
                    (int) res.getDimension(R.dimen.PredictionGroupAbsOffsetX),
                    (int) res.getDimension(R.dimen.PredictionGroup1AbsOffsetY));
            ((ViewGroup) mCandidatePanel).addView(mPredictionGroupOne, index + 1,
                    layoutParams);

            AbsoluteLayout.LayoutParams layoutParamsGroupTwo = new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.FILL_PARENT,
                    (int) res.getDimension(R.dimen.StaticTextViewHeight),
                    (int) res.getDimension(R.dimen.PredictionGroupAbsOffsetX),
                    (int) res.getDimension(R.dimen.PredictionGroup2AbsOffsetY));
            ((ViewGroup) mCandidatePanel).addView(mPredictionGroupTwo, index + 2,
                    layoutParamsGroupTwo);
        }
        // Used for the outer expanded slots. Unlike the row listener it neither handles tones nor
        // clears candidates, and it restores the associate background after a press.
        View.OnTouchListener predictionListener2 = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTransmissionDetector.onTouch(v, event)) {
                    return true;
                }
                TextView tv = ((TextView) v);
                CharSequence cs = tv.getText();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mService.playSound(AudioManager.FX_KEYPRESS_STANDARD);
                        tv.setTextColor(0xff333333);
                        tv.setBackgroundResource(R.drawable.handwriting_associate_button_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        tv.setTextColor(0xff333333);
                        tv.setBackgroundResource(R.drawable.handwriting_associate_button);
                        if (cs != null && cs.length() > 0) {
                            String word = (String) tv.getTag();
                            if (word != null && word.length() > 0) {
                                word += cs.toString();
                                mService.updateChinesePhrasePrediction(word, cs.length(), true);
                                mService.confirmCharacter(cs, word, false);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        tv.setTextColor(0xff333333);
                        tv.setBackgroundResource(R.drawable.handwriting_associate_button);
                        break;
                    default:
                        break;
                }
                return true;
            }
        };

        int len = predictionTexts.length;
        // In portrait, with a length of 15 and a row of 5, slots 0..4 get predictionListener2 and
        // slots 5..9 get the row listener. In landscape, with a length of 12 and a row of 6, the
        // first loop is empty and slots 0..5 get the row listener, after which slot 5 is switched
        // below.
        for (int i = 0; i < len - mPredictionsInOneLine * 2; i++)
            predictionTexts[i].setOnTouchListener(predictionListener2);
        for (int i = len - mPredictionsInOneLine * 2; i < len - mPredictionsInOneLine; i++)
            predictionTexts[i].setOnTouchListener(mPredictionListener1);
        if (mIsLandScapeMode)
            mPredictionOverDeleteButton.setOnTouchListener(predictionListener2);
        else
            mPredictionOverDeleteButton.setOnTouchListener(mPredictionListener1);
    }

    /**
     * Inflates the four popup completion views and inserts them at the visible completion view's
     * child index, placing them just before it in drawing order. mEngCompletionTexts then lists
     * the four new views followed by the visible one. Only the new views need the listener,
     * because the visible one already has it.
     */
    public void populateInvisibleEngCompletionButtons() {
        MotoSmartHandWritingService service = mService;
        Resources res = service.getResources();

        int index = ((ViewGroup) mCandidatePanel).indexOfChild(mVisibleEngCompletionText);
        AbsoluteLayout.LayoutParams layoutParams;
        if (mIsLandScapeMode) {
            mInvisibleEngCompletionGroup = (ViewGroup) service.getLayoutInflater().inflate(
                    R.layout.eng_completion_group_landscape, null);
            layoutParams = new AbsoluteLayout.LayoutParams(
                    (int) res.getDimension(R.dimen.LandEnglisCompletionGroupWidth),
                    (int) res.getDimension(R.dimen.LandEnglisCompletionGroupHeight),
                    (int) res.getDimension(R.dimen.LandEnglisCompletionGroupAbsX),
                    (int) res.getDimension(R.dimen.LandEnglisCompletionGroupAbsY));
        } else {
            mInvisibleEngCompletionGroup = (ViewGroup) service.getLayoutInflater().inflate(
                    R.layout.eng_completion_group, null);
            layoutParams = new AbsoluteLayout.LayoutParams(
                    (int) res.getDimension(R.dimen.EnglisCompletionGroupWidth),
                    (int) res.getDimension(R.dimen.EnglisCompletionGroupHeight),
                    (int) res.getDimension(R.dimen.EnglisCompletionGroupAbsX),
                    (int) res.getDimension(R.dimen.EnglisCompletionGroupAbsY));
        }
        ((ViewGroup) mCandidatePanel).addView(mInvisibleEngCompletionGroup, index, layoutParams);
        mEngCompletionTexts = new TextView[] {
                (TextView) mInvisibleEngCompletionGroup
                        .findViewById(R.id.Eng_Completion_1),
                (TextView) mInvisibleEngCompletionGroup
                        .findViewById(R.id.Eng_Completion_2),
                (TextView) mInvisibleEngCompletionGroup
                        .findViewById(R.id.Eng_Completion_3),
                (TextView) mInvisibleEngCompletionGroup
                        .findViewById(R.id.Eng_Completion_4),
                mVisibleEngCompletionText
        };

        for (int i = 0; i < mEngCompletionTexts.length - 1; i++)
            mEngCompletionTexts[i].setOnTouchListener(mEngCompletionListener);
    }

    private void popupCandidates(int pageOffset) {
        if (mCandidateGroupTwo == null)
            populateInvisibleCandidates();

        TextView[] candidateTexts = mCandidateTexts;

        int candidateOffset = pageOffset * (candidateTexts.length - 1);
        if (candidateOffset >= mCandidateCount || candidateOffset < 0)
            return;

        char[] candidates = mCandidates;

        for (int i = 0; i < candidateTexts.length - 1; i++) {
            if ((i + candidateOffset) < mCandidateCount) {
                char[] c = {
                        candidates[i + candidateOffset]
                };
                candidateTexts[i].setText(new String(c));
            } else {
                candidateTexts[i].setText("");
            }
        }

        if (pageOffset == 0) {
            if (mCandidateGroupOne != null)
                mCandidateGroupOne.setVisibility(View.VISIBLE);
            mCandidateGroupTwo.setVisibility(View.VISIBLE);
            candidateTexts[candidateTexts.length - 1].setText("");
        }
    }

    private void retractCandidates() {
        TextView[] candidateTexts = mCandidateTexts;
        char[] candidates = mCandidates;

        for (int i = 0; i < mCandidatesInOneLine - 1; i++) {
            char[] c = {
                    candidates[i]
            };
            candidateTexts[mExpandableCandidateCount + i].setText(new String(c));
        }

        mBtnDropdownCandidates.setClickable(false);
        mBtnDropdownCandidates.setImageResource(R.drawable.moto_page_backward_blk);
        mBtnPopupCandidates.setClickable(true);
        mBtnPopupCandidates.setImageResource(R.drawable.moto_page_backward);
        if (mCandidateGroupOne != null)
            mCandidateGroupOne.setVisibility(View.INVISIBLE);
        if (mCandidateGroupTwo != null)
            mCandidateGroupTwo.setVisibility(View.INVISIBLE);
        mCandidatesPoppedup = false;
    }

    /**
     * Runs only while candidates are marked as shown. It blanks every candidate view and then
     * stays a no-op until updateCandidateTexts fills the row again.
     */
    private void candidatesClean() {
        if (!mCandidatesCleaned) {
            if (mCandidatesPoppedup)
                retractCandidates();

            TextView[] candidateTexts = mCandidateTexts;
            for (int i = 0; i < candidateTexts.length; i++)
                if (candidateTexts[i] != null)
                    candidateTexts[i].setText("");
            mCandidatesCleaned = true;
        }
    }

    /**
     * Looks up hanzi for the chosen pinyin. num is an in/out count, with a capacity of 200 in and
     * the found count out. When more results exist than slots, the last slot stays blank for the
     * popup button. For example, 9 results with 4 slots show 3. Pinyin mode then ends, and the
     * tone icons are shown to narrow the list.
     */
    private void handlePinYinSelected() {
        short[] num = {
                200
        };
        char[] can = new char[200];
        mHWR.HWRFuzzyPY2HZ(num, can, mSelectedPinYin, (byte) '0');
        mCandidates = can;
        mCandidateCount = num[0];
        short itemsToDisplay = mCandidatesInOneLine;
        if (num[0] > mCandidatesInOneLine) {
            itemsToDisplay--;
            if (mBtnPopupCandidates != null)
                mBtnPopupCandidates.setVisibility(View.VISIBLE);
            mCandidateExpandable = true;
        } else if (mBtnPopupCandidates != null) {
            mBtnPopupCandidates.setVisibility(View.INVISIBLE);
        }

        TextView[] candidateTexts = mCandidateTexts;
        char[] c = new char[1];
        for (int i = 0; i < mCandidatesInOneLine; i++) {
            if (i < num[0] && i < itemsToDisplay) {
                c[0] = can[i];
                candidateTexts[mExpandableCandidateCount + i].setText(new String(c));
            } else {
                candidateTexts[mExpandableCandidateCount + i].setText("");
            }
            candidateTexts[mExpandableCandidateCount + i].setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextViewTextSize);
        }

        mIsPinYinCandidates = false;

        showTones();
    }

    /**
     * Repeats the lookup with the byte of the tapped tone, refills the candidate row, and hides
     * the tones. When at least one result came back, the first is sent to handleCharacter and
     * recorded as a one-character prediction context.
     */
    private void handleToneSelected(int index) {
        if (mCandidatesPoppedup)
            retractCandidates();

        short[] num = {
                200
        };
        char[] can = new char[200];
        mHWR.HWRFuzzyPY2HZ(num, can, mSelectedPinYin, mToneBytes[index]);
        mCandidates = can;
        mCandidateCount = num[0];

        short itemsToDisplay = mCandidatesInOneLine;
        if (num[0] > mCandidatesInOneLine) {
            itemsToDisplay--;
            if (mBtnPopupCandidates != null)
                mBtnPopupCandidates.setVisibility(View.VISIBLE);
        } else if (mBtnPopupCandidates != null) {
            mBtnPopupCandidates.setVisibility(View.INVISIBLE);
        }

        TextView[] candidateTexts = mCandidateTexts;
        char[] c = new char[1];
        for (int j = 0; j < mCandidatesInOneLine; j++) {
            if (j < num[0] && j < itemsToDisplay) {
                c[0] = can[j];
                candidateTexts[mExpandableCandidateCount + j].setText(new String(c));
            } else {
                candidateTexts[mExpandableCandidateCount + j].setText("");
            }
        }
        hideTones();
        if (num[0] != 0) {
            CharSequence text = candidateTexts[mExpandableCandidateCount].getText();
            mService.updateChinesePhrasePrediction(text.toString(), 1, false);
            mService.handleCharacter(text, false, false);
        }
    }

    /**
     * Maps a string length to its ratio with length minus one, clamped to 0..7. A length of 0 or 1
     * gives 1.0, and a length of 12 clamps to index 7 and gives 0.33.
     */
    private float getPredictionTextSizeRatio(int len) {
        len -= 1;
        if (len < 0)
            len = 0;
        else if (len > PREDICTION_TEXT_RATIO_MAX_INDEX)
            len = PREDICTION_TEXT_RATIO_MAX_INDEX;
        return PREDICTION_TEXT_RATIO_WITH_LENGTH[len];
    }

    /**
     * Fills the prediction views for the requested level and returns false for any other level or
     * for no predictions. Portrait level one fills from slot 5, covering group two and the visible
     * row, while level two fills from slot 0. The last slot is blanked while the expand button is
     * visible. Candidates are cleared first, because the expanded groups cover their area.
     */
    boolean expandPredictions(short level) {
        String[] predictions = mPredictions;

        if ((level != EXPANDED_LEVEL_ONE && level != EXPANDED_LEVEL_TWO)
                || predictions == null || predictions.length == 0)
            return false;

        if (mPredictionGroupTwo == null)
            populateInvisiblePredictionButtons();

        int len = predictions.length;
        int predictionsToDisplay = mExpandablePredictionCount + mPredictionsInOneLine;

        int textViewOffset = 0;
        int predictionOffset = 0;

        candidatesClean();
        mHandWritingPanel.onPredictionExpanded();

        boolean changedFromLevelTwoToLevelOne = false;

        // Landscape has one extra group, and portrait needs at least two rows of predictions, so
        // level two is demoted to one. The demotion keeps the view over the delete button visible
        // and leaves the expand button unchanged.
        if ((mIsLandScapeMode || len < mPredictionsInOneLine * 2) &&
                level == EXPANDED_LEVEL_TWO) {
            level = EXPANDED_LEVEL_ONE;
            changedFromLevelTwoToLevelOne = true;
        }

        if (level == EXPANDED_LEVEL_ONE) {
            if (mIsLandScapeMode) {
                if (!changedFromLevelTwoToLevelOne
                        && mBtnExpandPrediction.getVisibility() == View.VISIBLE) {
                    mBtnExpandPrediction.setVisibility(View.INVISIBLE);
                    mPredictionExpandable = false;
                }
            } else {
                textViewOffset += mPredictionsInOneLine;
                // In portrait, 10 or more predictions do not fit the 9 remaining slots, so the
                // expand button is offered for a second level.
                if (len > mPredictionsInOneLine * 2 - 1) {
                    mBtnExpandPrediction.setImageResource(R.drawable.moto_page_backward);
                    mBtnExpandPrediction.setVisibility(View.VISIBLE);
                    mPredictionExpandable = true;
                } else if (!changedFromLevelTwoToLevelOne) {
                    mBtnExpandPrediction.setVisibility(View.INVISIBLE);
                    mPredictionExpandable = false;
                }
            }
        }
        if (level == EXPANDED_LEVEL_TWO || changedFromLevelTwoToLevelOne)
            setPreButtonOverDelVisible(true);

        predictionsToDisplay -= textViewOffset;

        TextView[] predictionTexts = mPredictionTexts;
        if (mBtnExpandPrediction.getVisibility() == View.VISIBLE) {
            predictionsToDisplay -= 1;
            TextView lastPredictionTextView = predictionTexts[predictionTexts.length - 1];
            if(lastPredictionTextView.getText().length() > 0){
                lastPredictionTextView.setText(null);
            }
        }
        int prefixLen = mPrefixs.size();
        for (int i = 0; i < predictionsToDisplay; i++) {
            TextView prediction = predictionTexts[i + textViewOffset];
            // At level one the view over the delete button is hidden and skipped. predictionOffset
            // shifts the later predictions by one slot so that none is lost. For example, portrait
            // level one with 12 predictions hides slot 9 and puts predictions 0..3 in slots 5..8
            // and 4..7 in slots 10..13.
            if ((prediction == mPredictionOverDeleteButton) && level == EXPANDED_LEVEL_ONE
                    && !changedFromLevelTwoToLevelOne) {
                setPreButtonOverDelVisible(false);
                predictionOffset = 1;
            } else if ((i - predictionOffset) < len && (i - predictionOffset) < prefixLen
                    && predictions[i - predictionOffset] != null) {
                prediction.setText(predictions[i - predictionOffset]);
                prediction.setTag(mPrefixs.get(i - predictionOffset));
                int prediction_len = predictions[i - predictionOffset].length();
                prediction.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextViewTextSize * getPredictionTextSizeRatio(prediction_len));
            } else {
                prediction.setText("");
            }
        }

        if (!mIsLandScapeMode && textViewOffset == 0) {
            mPredictionGroupOne.setVisibility(View.VISIBLE);
            mPredictionGroupTwo.setVisibility(View.VISIBLE);
            mPredictionStatus = EXPANDED_LEVEL_TWO;
        } else {
            if (mPredictionGroupOne != null)
                mPredictionGroupOne.setVisibility(View.INVISIBLE);
            mPredictionGroupTwo.setVisibility(View.VISIBLE);
            mPredictionStatus = EXPANDED_LEVEL_ONE;
        }
        return true;
    }

    /**
     * With refresh set, rewrites all but the last visible slot from the current predictions and
     * prefixes, for example slots 10..13 in portrait. It then hides the expanded groups and the
     * view over delete, notifies the panel and marks the status RETRACTED.
     */
    private boolean retractPredictions(boolean refresh) {
        if (refresh) {
            TextView[] predictionTexts = mPredictionTexts;
            String[] predictions = mPredictions;
            int predictionsToDisplay = mPredictionsInOneLine;

            for (int i = 0; i < predictionsToDisplay - 1; i++) {
                int j = i + mExpandablePredictionCount;
                if (i < predictions.length && predictionTexts[j] != null) {
                    predictionTexts[j].setText(predictions[i]);
                    predictionTexts[j].setTag(mPrefixs.get(i));
                    int prediction_len = predictions[i].length();
                    predictionTexts[j].setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextViewTextSize * getPredictionTextSizeRatio(prediction_len));
                }
            }
        }
        if (mPredictionGroupOne != null)
            mPredictionGroupOne.setVisibility(View.INVISIBLE);
        if (mPredictionGroupTwo != null)
            mPredictionGroupTwo.setVisibility(View.INVISIBLE);
        mHandWritingPanel.onPredictionRetracted();
        if (mPredictionOverDeleteButton != null)
            setPreButtonOverDelVisible(false);
        mPredictionStatus = RETRACTED;
        return true;
    }

    /**
     * Always removes the tones. When predictions exist, it collapses them according to the status,
     * blanks the visible row, forgets the predictions and resets the expand button.
     */
    private void predictionsClean() {
        hideTones();
        if (mPredictions != null) {
            switch (mPredictionStatus) {
                case EXPANDED_LEVEL_ONE:
                case EXPANDED_LEVEL_TWO:
                    retractPredictions(false);
                    break;
                case ENG_COMPLETION_EXPANDED_LEVEL_ONE:
                    popupEngCompletions(false);
                    break;
                default:
                    break;
            }

            TextView[] predictionTexts = mPredictionTexts;
            for (int i = mExpandablePredictionCount, len = predictionTexts.length; i < len; i++)
                predictionTexts[i].setText("");
            mPredictions = null;
            mPredictionStatus = RETRACTED;
            mBtnExpandPrediction.setImageResource(R.drawable.moto_page_backward);
            mBtnExpandPrediction.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears candidates, predictions and the visible English completion, notifying the panel when
     * that completion was shown.
     */
    private void textViewClean() {
        candidatesClean();
        predictionsClean();
        if (mVisibleEngCompletionText.getVisibility() == View.VISIBLE) {
            mVisibleEngCompletionText.setVisibility(View.INVISIBLE);
            mHandWritingPanel.onEngCompletionHidden();
        }
    }

    /**
     * The panel is notified before the view changes, so it can account for the area the view
     * covers.
     */
    private void setPreButtonOverDelVisible(boolean isShow) {
        if (isShow) {
            mHandWritingPanel.onPredictionOverDelShown();
            mPredictionOverDeleteButton.setVisibility(View.VISIBLE);
        } else {
            mHandWritingPanel.onPredictionOverDelHidden();
            mPredictionOverDeleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing without predictions. Popping up fills the five completion views in array order,
     * so predictions[0] lands in the first popup view and predictions[4] in the visible one, with
     * missing ones blanked. Collapsing shows predictions[0] in the visible view and re-arms the
     * expand button.
     */
    public void popupEngCompletions(boolean popup) {
        if (mPredictions != null) {
            if (mInvisibleEngCompletionGroup == null) {
                populateInvisibleEngCompletionButtons();
            }
            String[] predictions = mPredictions;
            if (popup) {
                int len = predictions.length;
                for (int i = 0; i < mEngCompletionTexts.length; i++) {
                    if (i < len) {
                        mEngCompletionTexts[i].setText(predictions[i]);
                    } else {
                        mEngCompletionTexts[i].setText("");
                    }
                }
                mInvisibleEngCompletionGroup.setVisibility(View.VISIBLE);
                mPredictionStatus = ENG_COMPLETION_EXPANDED_LEVEL_ONE;
            } else {
                mVisibleEngCompletionText.setText(predictions[0]);
                mInvisibleEngCompletionGroup.setVisibility(View.INVISIBLE);
                mBtnExpandPrediction.setImageResource(R.drawable.moto_page_backward);
                mPredictionStatus = ENG_COMPLETION_RETRACTED;
                mPredictionExpandable = true;
            }
        }
    }

    /**
     * Blanks the first five visible prediction slots and sets a tone icon as each one's left
     * drawable, for example slots 10..14 in portrait.
     */
    private void showTones() {
        if (mToneMedias == null)
            mToneMedias = new int[] {
                    R.drawable.handwritting_tone_0, R.drawable.handwritting_tone_1,
                    R.drawable.handwritting_tone_2, R.drawable.handwritting_tone_3,
                    R.drawable.handwritting_tone_4
            };

        TextView[] predictionTexts = mPredictionTexts;
        for (int i = 0; i < mToneMedias.length; i++) {
            predictionTexts[mExpandablePredictionCount + i].setText("");
            predictionTexts[mExpandablePredictionCount + i].setCompoundDrawablesWithIntrinsicBounds(
                    mToneMedias[i], 0, 0, 0);
        }
        mIsTonesShown = true;
    }

    /**
     * Removes the tone icons only; the slots stay blank until new predictions are written.
     */
    private void hideTones() {
        if (mIsTonesShown) {
            if (mToneMedias != null) {
                TextView[] predictionTexts = mPredictionTexts;
                for (int i = 0; i < mToneMedias.length; i++) {
                    predictionTexts[mExpandablePredictionCount + i]
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            mIsTonesShown = false;
        }
    }

    /**
     * Fills the candidate row from mCandidates. The last slot is reserved for the popup button
     * only when expansion is allowed and more candidates exist than slots. Pinyin ids are
     * converted to text and sized by length, while characters use the base size. A shown English
     * completion is hidden unless the mode is English.
     */
    private void updateCandidateTexts() {
        char[] candidates = mCandidates;
        int count = mCandidateCount;
        boolean isPinYinCandidates = mIsPinYinCandidates;

        mCandidatesCleaned = false;
        int itemTodisplay;
        if (!mCandidateExpandable || count <= mCandidatesInOneLine) {
            itemTodisplay = mCandidatesInOneLine;
            if (mBtnPopupCandidates != null)
                mBtnPopupCandidates.setVisibility(View.INVISIBLE);
        } else {
            itemTodisplay = mCandidatesInOneLine - 1;
            if (mBtnPopupCandidates != null)
                mBtnPopupCandidates.setVisibility(View.VISIBLE);
        }

        TextView[] candidateTexts = mCandidateTexts;

        for (int i = 0; i < itemTodisplay; i++) {
            if (i < count) {
                if (isPinYinCandidates) {
                    String candidate = mHWR.HWRID2PY((short) candidates[i]);
                    candidateTexts[mExpandableCandidateCount + i].setText(candidate);
                    int candidate_len = candidate.length();
                    candidateTexts[mExpandableCandidateCount + i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mTextViewTextSize * getPredictionTextSizeRatio(candidate_len));
                } else {
                    candidateTexts[mExpandableCandidateCount + i].setText(
                            new String(candidates, i, 1));
                    candidateTexts[mExpandableCandidateCount + i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mTextViewTextSize);
                }
            } else {
                candidateTexts[mExpandableCandidateCount + i].setText("");
            }
        }
        if (mMode != HWRWrapper.MODE_ENGLISH &&
                mVisibleEngCompletionText.getVisibility() == View.VISIBLE) {
            mVisibleEngCompletionText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void updateCandidateTexts(char[] candidates, int count, int mode,
            boolean isPinYinCandidates) {
        mCandidates = candidates;
        mCandidateCount = count;
        mMode = mode;
        mIsPinYinCandidates = isPinYinCandidates;
        // Picks from a pinyin list do not feed user adaptation, so the flag is the inverse of
        // isPinYinCandidates.
        mNeedUpdateUserAdaption = !isPinYinCandidates;
        updateCandidateTexts();
    }

    /**
     * With expandPredictions set, shows level one at once. Otherwise it fills the visible row, and
     * more predictions than slots keep the last slot free for the expand button. For example, 7
     * predictions in portrait show 4 in slots 10..13. prefixs must hold at least as many entries
     * as are shown.
     */
    @Override
    public void updatePredictionText(String[] predictions, Vector<String> prefixs, boolean expandPredictions) {
        if (mMode == HWRWrapper.MODE_ENGLISH &&
                mVisibleEngCompletionText.getVisibility() == View.VISIBLE) {
            mVisibleEngCompletionText.setVisibility(View.INVISIBLE);
            mHandWritingPanel.onEngCompletionHidden();
        }

        mPredictions = predictions;
        mPrefixs = prefixs;

        if (expandPredictions) {
            expandPredictions(EXPANDED_LEVEL_ONE);
        } else {
            TextView[] predictionTexts = mPredictionTexts;
            int predictionCount = predictions.length;
            if (predictionCount > mPredictionsInOneLine) {
                predictionCount = mPredictionsInOneLine - 1;
                mBtnExpandPrediction.setVisibility(View.VISIBLE);
                mPredictionExpandable = true;
            } else {
                mBtnExpandPrediction.setVisibility(View.INVISIBLE);
                mPredictionExpandable = false;
            }

            hideTones();

            for (int i = 0; i < mPredictionsInOneLine; i++) {
                int j = i + mExpandablePredictionCount;
                if (i < predictionCount) {
                    predictionTexts[j].setText(predictions[i]);
                    predictionTexts[j].setTag(prefixs.get(i));
                    int prediction_len = predictions[i].length();
                    predictionTexts[j].setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextViewTextSize * getPredictionTextSizeRatio(prediction_len));
                } else {
                    predictionTexts[j].setText("");
                }
            }
        }
    }

    /**
     * English completions replace predictions, so in Chinese mode the visible prediction row is
     * blanked first. The first completion appears in the visible view, and the expand button is
     * offered only when at least two exist.
     */
    @Override
    public void updateEngCompletionText(String[] predictions) {
        if (mMode == HWRWrapper.MODE_CHINESE) {
            TextView[] predictionTexts = mPredictionTexts;
            for (int i = mExpandablePredictionCount, len = predictionTexts.length; i < len; i++)
                predictionTexts[i].setText("");
        }
        mPredictions = predictions;

        int len_sum = predictions != null ? predictions.length : 0;

        if (len_sum > 0) {
            mHandWritingPanel.onEngCompletionShown();
            mVisibleEngCompletionText.setText(predictions[0]);
            mVisibleEngCompletionText.setVisibility(View.VISIBLE);
        } else if (mVisibleEngCompletionText.getVisibility() == View.VISIBLE) {
            mVisibleEngCompletionText.setVisibility(View.INVISIBLE);
            mHandWritingPanel.onEngCompletionHidden();
        }

        if (len_sum > 1) {
            mBtnExpandPrediction.setVisibility(View.VISIBLE);
            mPredictionExpandable = true;
        } else {
            mBtnExpandPrediction.setVisibility(View.INVISIBLE);
            mPredictionExpandable = false;
        }
    }

    @Override
    public void updateRecognizingRegions() {
        mHWR.HWRSetPuncRect(mSymbolRegion);
    }

    /**
     * While the symbol keyboard is shown, the insets start at its window y. Otherwise they use the
     * stored mContentTopInsets. A touchable frame inset makes the whole window take touches.
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        if (mSymbolKeyboardView != null &&
                mSymbolKeyboardView.getVisibility() != View.INVISIBLE) {
            int[] loc = new int[2];
            mSymbolKeyboardView.getLocationInWindow(loc);
            outInsets.contentTopInsets = loc[1];
            outInsets.visibleTopInsets = loc[1];
        } else {
            outInsets.contentTopInsets = mContentTopInsets;
            outInsets.visibleTopInsets = mContentTopInsets;
        }
        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_FRAME;
    }

    /**
     * Rebuilds the symbol and candidate regions from resource dimensions shifted by dx and dy, and
     * widens the symbol region left and up by the boundary tolerance. For example, a left edge of
     * 300 with a tolerance of 10 and dx of 0 becomes 290. It then stores in the touch bundle the
     * panel's screen y, the IME content height, the display height and the window size, which the
     * forwarded commands carry.
     */
    public void onUpdateApplicationAxis(int dx, int dy) {
        Resources res = mService.getResources();

        int right, top, bottom, left;
        int region_boundary_tolerance = (int) res.getDimension(R.dimen.handwriting_region_boundary_tolerance);
        if (!mIsLandScapeMode) {
            left = (int) res.getDimension(R.dimen.sym_region_left) - region_boundary_tolerance + dx;
            right = (int) res.getDimension(R.dimen.sym_region_right) + dx;
            top = (int) res.getDimension(R.dimen.sym_region_top) - region_boundary_tolerance + dy;
            bottom = (int) res.getDimension(R.dimen.sym_region_bottom) + dy;
            mSymbolRegion = new Rect(left, top, right, bottom);

            left = (int) res.getDimension(R.dimen.can_region_left) + dx;
            right = (int) res.getDimension(R.dimen.can_region_right) + dx;
            top = (int) res.getDimension(R.dimen.can_region_top) + dy;
            bottom = (int) res.getDimension(R.dimen.can_region_bottom) + dy;
            mCandidateRegion.set(left, top, right, bottom);
            mContentTopInsets = (int) res.getDimension(R.dimen.content_top_insets) + dy;
        } else {
            left = (int) res.getDimension(R.dimen.Lan_sym_region_left) - region_boundary_tolerance + dx;
            right = (int) res.getDimension(R.dimen.Lan_sym_region_right) + dx;
            top = (int) res.getDimension(R.dimen.Lan_sym_region_top) - region_boundary_tolerance + dy;
            bottom = (int) res.getDimension(R.dimen.Lan_sym_region_bottom) + dy;
            mSymbolRegion = new Rect(left, top, right, bottom);

            left = (int) res.getDimension(R.dimen.Lan_can_region_left) + dx;
            right = (int) res.getDimension(R.dimen.Lan_can_region_right) + dx;
            top = (int) res.getDimension(R.dimen.Lan_can_region_top) + dy;
            bottom = (int) res.getDimension(R.dimen.Lan_can_region_bottom) + dy;
            mCandidateRegion.set(left, top, right, bottom);
            mContentTopInsets = (int) res.getDimension(R.dimen.lan_content_top_insets) + dy;
        }
        updateRecognizingRegions();

        int[] loc = new int[2];
        mHandWritingPanel.getLocationOnScreen(loc);
        mTouchEventBundle.putInt("STATUSBAR_HEIGHT", loc[1]);
        int content_top_insets;
        if (!mIsLandScapeMode) {
            // The value stored is screen height minus the top inset dimension, that is the height
            // of the IME area, not its top position.
            content_top_insets = (int) (res.getDimension(R.dimen.screen_height) -
                    res.getDimension(R.dimen.content_top_insets));
        } else {
            content_top_insets = (int) (res.getDimension(R.dimen.Lan_screen_height) -
                    res.getDimension(R.dimen.lan_content_top_insets));
        }
        mTouchEventBundle.putInt("INPUT_METHOD_CONTENT_TOP_INSETS", content_top_insets);
        mTouchEventBundle.putInt("SCREEN_HEIGHT", res.getDisplayMetrics().heightPixels);
        mTouchEventBundle.putInt("IME_WINDOW_SIZE",
                (int) res.getDimension(R.dimen.screen_height) + dy);
    }

    /**
     * Panel touch handler. It separates taps, long presses and strokes, schedules recognition
     * after confirmed strokes, and forwards taps outside the candidate region to the application.
     * It always returns true.
     */
    public boolean onTouchEvent(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new down cancels pending recognition and any pending tap, so that writing
                // continues the same character.
                mTimer.removeCallbacks(mTimeTask_Recognize);
                mTimer.removeCallbacks(mTimeTask_SendTouchEvent);
                mTouchStartX = x;
                mTouchStartY = y;
                final boolean hasPoints = !mHWR.isEmpty();
                if (!mStrokeConfirmed) {
                    // Ink plus punctuation mode plus a down in the symbol region confirms the
                    // stroke at once, so that short punctuation marks are never mistaken for taps.
                    if (hasPoints && mRecognizeMode == HWRWrapper.MODE_PUNCTUATION && mSymbolRegion.contains((int) x, (int) y)) {
                        mStrokeConfirmed = true;
                        mService.showSymbolKeyboard(false);
                    } else if (!hasPoints && !mCandidateRegion.contains((int) x, (int) y)) {
                        int[] loc = new int[2];
                        v.getLocationOnScreen(loc);
                        mTouchDownEvent = MotionEvent.obtain(event);
                        mTouchDownEvent
                                .setLocation(event.getX() + loc[0], event.getY() + loc[1]);
                        mTimer.postDelayed(mTimeTask_performLongPress, 500);
                    }
                    // Any writing collapses popped-up English completions and hides portrait group
                    // one, leaving the panel area under them free.
                    if (mPredictionStatus != RETRACTED &&
                            mPredictionStatus != ENG_COMPLETION_RETRACTED) {
                        if (mPredictionStatus == ENG_COMPLETION_EXPANDED_LEVEL_ONE) {
                            popupEngCompletions(false);
                        } else {
                            if (mPredictionGroupOne != null)
                                mPredictionGroupOne.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (mCandidatesPoppedup)
                        retractCandidates();
                }
                // fall-through
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving past the threshold on either axis makes this touch a stroke, so the long
                // press is dropped and the symbol keyboard closed.
                if (!mStrokeConfirmed &&
                        (Math.abs(x - mTouchStartX) > mStrokeConfirmThreshold ||
                        Math.abs(y - mTouchStartY) > mStrokeConfirmThreshold)) {
                    mStrokeConfirmed = true;
                    mTimer.removeCallbacks(mTimeTask_performLongPress);
                    mService.showSymbolKeyboard(false);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                // Each stroke end updates the recognizer's mode, even for a tap, before deciding
                // what the touch was.
                mRecognizeMode = mHWR.setStrokeEnd(mRecognizeMode);
                if (mStrokeConfirmed) {
                    mTimer.postDelayed(mTimeTask_Recognize, SETUP_Rocog_Interval);
                    break;
                }
                mTimer.removeCallbacks(mTimeTask_performLongPress);
                // An unconfirmed touch is a tap. Outside the candidate region it is stored in
                // screen coordinates and forwarded: after 350 ms in punctuation mode, so a
                // following stroke can still cancel it, and at once otherwise. Inside the region,
                // the tap's ink is discarded and the mode reset.
                if (!mCandidateRegion.contains((int) x, (int) y)) {
                    int[] loc = new int[2];
                    v.getLocationOnScreen(loc);
                    MotionEvent ev = MotionEvent.obtain(event);
                    ev.setLocation(loc[0] + x, loc[1] + y);
                    mTouchEventBundle.putParcelable(mSendTouchClickAction, ev);
                    if (mRecognizeMode == HWRWrapper.MODE_PUNCTUATION) {
                        mTimer.postDelayed(mTimeTask_SendTouchEvent, mSendTouchEventInterval);
                    } else {
                        mTimer.post(mTimeTask_SendTouchEvent);
                    }
                } else {
                    mHWR.clear();
                    mRecognizeMode = HWRWrapper.MODE_PUNCTUATION;
                    mHandWritingPanel.clear(false);
                    if (mPredictionStatus == EXPANDED_LEVEL_TWO)
                        expandPredictions(EXPANDED_LEVEL_ONE);
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Appends one stroke's points from the panel to the recognizer.
     */
    public void setStroke(ArrayList<PointF> stroke) {
        mHWR.addPoints(stroke);
    }

    /**
     * With textOnly false, it also drops the recognizer's ink and the panel drawing and resets
     * both modes and the candidate flags to their starting values.
     */
    @Override
    public void clean(boolean textOnly) {
        if (!textOnly) {
            mHWR.clear();
            mHandWritingPanel.clear(true);
            mRecognizeMode = HWRWrapper.MODE_PUNCTUATION;
            mMode = HWRWrapper.MODE_PUNCTUATION;
            mIsPinYinCandidates = false;
            mNeedUpdateUserAdaption = true;
            mCandidateExpandable = false;
        }
        textViewClean();
    }

    /**
     * Reapplies the settings: the recognition delay always, and brush size, color and watermark
     * only once the panel exists.
     */
    @Override
    public void loadFromSetup() {
        // Watermarks are first turned off; restoreWatermarks then reapplies the preference.
        boolean drawWaterMark = false;
        SETUP_Rocog_Interval = mService.getHandWritingSpeed();
        if (mHandWritingPanel != null) {
            mHandWritingPanel.setBrushSize(mService.getBrushSize());
            mHandWritingPanel.setBrushColor(mService.getBrushColor());
            mHandWritingPanel.setDrawWatermarks(drawWaterMark);
        }
        restoreWatermarks();
    }

    public void restoreWatermarks() {
        if (mHandWritingPanel != null) {
            mHandWritingPanel.setDrawWatermarks(IMESetupUtil.getprefhwwatermark());
        }
    }

    private void initFuzzyMap() {
        mHWR.initFuzzyMap();
        short setup_fuzzy = IMESetupUtil.getprefFuzzy();
        int[] fuzzy = new int[11];
        int i = 0;
        int mapLength = 0;
        while (setup_fuzzy > 0) {
            if ((setup_fuzzy & 1) != 0) {
                fuzzy[mapLength++] = i;
            }
            i++;
            setup_fuzzy >>= 1;
        }
        if (mapLength > 0) {
            int[] fuzzyMap = new int[mapLength];
            for (int j = 0; j < mapLength; ++j) {
                fuzzyMap[j] = fuzzy[j];
            }
            mHWR.setFuzzyMap(fuzzyMap, mapLength);
        }
    }

    /**
     * Stops every pending task so that none fires against a discarded view, and frees the panel's
     * bitmaps. onCreateInputView calls it before replacing the layout.
     */
    @Override
    public void onDestroy() {
        mTimer.removeCallbacks(mTimeTask_Recognize);
        mTimer.removeCallbacks(mTimeTask_SendTouchEvent);
        mTimer.removeCallbacks(mTimeTask_performLongPress);
        if (mHandWritingPanel != null)
            mHandWritingPanel.releaseBitmaps();
    }

    @Override
    public void onLocaleInfoChanged() {
        // Dropping the enter key's info forces the next setImeOptions to rebuild its label from
        // the new locale's resources.
        mMutableButtonAttachedInfo[2] = null;
    }

    /**
     * Sets the enter key's face from the action bits plus the no-enter flag, rebuilding only when
     * that value changes. A set no-enter flag matches no case and gets the default enter icon.
     * Text fields with an email variation get "@" and "." buttons, and URI fields get ".com" and
     * ".". Every other field falls back to full-width comma and period, cached with type 0.
     */
    @Override
    public void setImeOptions(Resources res, EditorInfo attribute) {
        ImageView commaButton = (ImageView) mMutableFunctionButton[0];
        ImageView periodButton = (ImageView) mMutableFunctionButton[1];
        TextView enterButton = (TextView) mMutableFunctionButton[2];
        if (commaButton == null || periodButton == null || enterButton == null)
            return;

        Drawable drawableContentNormal = null;
        Drawable drawableContentPressed = null;
        final int imeOptions = attribute != null ? (attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) : 0;
        if (mMutableButtonAttachedInfo[2] == null || mMutableButtonAttachedInfo[2].mType != imeOptions) {
            enterButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            int top = enterButton.getPaddingTop();
            int bottom = enterButton.getPaddingBottom();
            // The icon cases center their drawable inside enter_button_width. The label cases keep
            // the zero side padding set above.
            int width = (int) res.getDimension(R.dimen.enter_button_width);
            int right = 0;
            enterButton.setPadding(0, top, right, bottom);

            switch (imeOptions) {
                case EditorInfo.IME_ACTION_GO:
                    enterButton.setText(res.getText(R.string.label_go_key));
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    enterButton.setText(res.getText(R.string.label_next_key));
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    enterButton.setText(res.getText(R.string.label_done_key));
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    enterButton.setText(null);
                    drawableContentNormal = res.getDrawable(R.drawable.moto_search_icon);
                    drawableContentPressed = res.getDrawable(R.drawable.moto_search_icon_press);
                    width = (width - drawableContentNormal.getIntrinsicWidth()) / 2;
                    right = width;
                    enterButton.setPadding(width, top, right, bottom);
                    enterButton.setCompoundDrawablesWithIntrinsicBounds(drawableContentNormal, null, null, null);
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    enterButton.setText(res.getText(R.string.label_send_key));
                    break;
                default:
                    drawableContentNormal = res.getDrawable(R.drawable.moto_enter_icon);
                    drawableContentPressed = res.getDrawable(R.drawable.moto_enter_icon);
                    enterButton.setText(null);
                    width = (width - drawableContentNormal.getIntrinsicWidth()) / 2;
                    right = width;
                    enterButton.setPadding(width, top, right, bottom);
                    enterButton.setCompoundDrawablesWithIntrinsicBounds(drawableContentNormal, null, null, null);
                    break;
            }
            mMutableButtonAttachedInfo[2] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, null, imeOptions);
        }

        // A non-text input class skips the variation checks and falls through to the comma and
        // period faces.
        if (attribute == null || (attribute.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            final int inputOptions = attribute != null ? (attribute.inputType & InputType.TYPE_MASK_VARIATION) : 0;
            // An unchanged variation keeps the current faces. A change, for example from email to
            // plain text, falls through to the test below, which rebuilds them because the old
            // type is not 0.
            if (mMutableButtonAttachedInfo[0] != null && mMutableButtonAttachedInfo[0].mType == inputOptions)
                return;
            if (inputOptions == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                drawableContentNormal = res.getDrawable(R.drawable.handwriting_a);
                drawableContentPressed = res.getDrawable(R.drawable.handwriting_a);
                commaButton.setImageDrawable(drawableContentNormal);
                mMutableButtonAttachedInfo[0] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, "@", inputOptions);
                drawableContentNormal = res.getDrawable(R.drawable.handwriting_dot);
                drawableContentPressed = res.getDrawable(R.drawable.handwriting_dot);
                periodButton.setImageDrawable(drawableContentNormal);
                mMutableButtonAttachedInfo[1] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, ".", inputOptions);
                return;
            }
            if (inputOptions == InputType.TYPE_TEXT_VARIATION_URI) {
                drawableContentNormal = res.getDrawable(R.drawable.handwriting_com);
                drawableContentPressed = res.getDrawable(R.drawable.handwriting_com);
                commaButton.setImageDrawable(drawableContentNormal);
                mMutableButtonAttachedInfo[0] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, ".com", inputOptions);
                drawableContentNormal = res.getDrawable(R.drawable.handwriting_dot);
                drawableContentPressed = res.getDrawable(R.drawable.handwriting_dot);
                periodButton.setImageDrawable(drawableContentNormal);
                mMutableButtonAttachedInfo[1] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, ".", inputOptions);
                return;
            }
        }

        if (mMutableButtonAttachedInfo[0] == null || mMutableButtonAttachedInfo[0].mType != 0) {
            drawableContentNormal = res.getDrawable(R.drawable.handwriting_comma);
            drawableContentPressed = res.getDrawable(R.drawable.handwriting_comma);
            commaButton.setImageDrawable(drawableContentNormal);
            mMutableButtonAttachedInfo[0] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, "，", 0);
            drawableContentNormal = res.getDrawable(R.drawable.handwriting_period);
            drawableContentPressed = res.getDrawable(R.drawable.handwriting_period);
            periodButton.setImageDrawable(drawableContentNormal);
            mMutableButtonAttachedInfo[1] = new MutableButtonAttachedInfo(drawableContentNormal, drawableContentPressed, "。", 0);
        }
    }

    /**
     * Clears the text views for the new field and removes any relay listener left on the panel by
     * an earlier long press.
     */
    @Override
    public void onStartInputView() {
        clean(true);
        mHandWritingPanel.setOnTouchListener(null);
    }

    @Override
    public void onFinishInputView() {
        // Without a symbol keyboard view, onComputeInsets falls back to mContentTopInsets.
        mSymbolKeyboardView = null;
    }

    /**
     * An expansion asks for two rows: 10 in portrait and 12 in landscape. Otherwise it asks for
     * one more than a row, 6 or 7, so updatePredictionText can detect overflow and show the expand
     * button.
     */
    @Override
    public int requestedChinesePredictionCount(boolean expand) {
        return expand ? mPredictionsInOneLine * 2 : (mPredictionsInOneLine + 1);
    }

    @Override
    public void onSymbolKeyboardVisibilityChanged(boolean visible) {
        // Each visibility change flips the flag, and updateContentTopInsetInTouchEventBundle
        // clears it after recomputing.
        mNeedUpdateContentTopInsetInBundle = !mNeedUpdateContentTopInsetInBundle;
    }

    /**
     * Writes the content inset used by forwarded touches: the screen-height dimension minus the
     * top-inset dimension while the symbol keyboard is absent or invisible, and otherwise the
     * keyboard's height.
     */
    private void updateContentTopInsetInTouchEventBundle() {
        if (mSymbolKeyboardView == null ||
                mSymbolKeyboardView.getVisibility() == View.INVISIBLE) {
            Resources res = mService.getResources();
            int content_top_insets;
            if (!mIsLandScapeMode) {
                content_top_insets = (int) (res.getDimension(R.dimen.screen_height) -
                        res.getDimension(R.dimen.content_top_insets));
            } else {
                content_top_insets = (int) (res.getDimension(R.dimen.Lan_screen_height) -
                        res.getDimension(R.dimen.lan_content_top_insets));
            }
            mTouchEventBundle.putInt("INPUT_METHOD_CONTENT_TOP_INSETS", content_top_insets);
        } else {
            mTouchEventBundle.putInt("INPUT_METHOD_CONTENT_TOP_INSETS", mSymbolKeyboardView.getHeight());
        }
        mNeedUpdateContentTopInsetInBundle = false;
    }
}
