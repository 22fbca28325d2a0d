/*
 * Runs a handwriting input method that turns recognition results, symbol-keyboard keys and
 * hardware key presses into text in the focused editor. A recognized top candidate is first held
 * in the composing buffer mComposing. commitTyped later commits it, either directly or through
 * messages posted to a background handler thread, and every direct editor call is wrapped in a
 * shared lock. Chinese phrase predictions come from the user dictionary and a bound decoder
 * service, and English completions come from a Suggest engine; both are set up on the background
 * thread after a delay. Two handwriting front ends behind HandWritingBase can be swapped at
 * runtime, and a symbol keyboard either overlays the handwriting view or replaces it.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import com.motorola.inputmethod.base.IPinyinDecoderService;
import com.motorola.inputmethod.base.MIMSBase;
import com.motorola.inputmethod.unif.HWRWrapper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Serves as the key listener for the symbol keyboard, the callback for the landscape completion
 * view, and the source of further predictions that the handwriting front ends request through
 * PredictionProvider.
 */
public class MotoSmartHandWritingService extends MIMSBase implements
        SymbolKeyboardViewBase.OnKeyboardActionListener, PredictionContainerCallback,
        PredictionProvider {

    /**
     * Derived in onStartInputView from the editor's input type. PASSWORD turns off every
     * prediction path, EMAIL selects the English symbol page and stops confirmCharacter from
     * adding a trailing space, and TYPE_NULL makes Enter go out as raw key events.
     */
    public enum Edit_Mode {
        NUMBER, EMAIL, PASSWORD, NORMAL, TYPE_NULL
    };

    /**
     * Bundle key under which the text payload of the commit, composing and dictionary messages
     * travels to the handler thread.
     */
    public static final String TEXT_CONETNT = "text_content";
    /**
     * Message codes for the handler built in createSecondaryThreadAndHandler. The text-changing
     * codes are posted with a 100 ms delay; the touch codes are sent with no delay through
     * postPerformPrivateCommand.
     */
    public static final int MSG_COMMIT_TEXT = 1;
    public static final int MSG_SET_COMPOSING_TEXT = 2;
    public static final int MSG_SAVE_WORD_TO_UAD = 3;
    public static final int MSG_SEND_TOUCH_DOWN_EVENT = 4;
    public static final int MSG_SEND_TOUCH_EVENT = 5;
    public static final int MSG_DELETE_COMPLEMENTARY_SPACE = 6;

    static final boolean DEBUG=false;

    /**
     * Compared against the top recognition candidate after it is narrowed to a short. A single
     * candidate equal to one of these runs backspace, space or enter instead of inserting text.
     */
    static final short GESTURE_BACKSPACE = -0x3400;
    static final short GESTURE_SPACE = -0x33FF;
    static final short GESTURE_ENTER = -0x33FE;

    /**
     * Slot 0 holds the full-screen front end and slot 1 the MingStyleHandWriting one. Each slot is
     * created on first use and reused by later switches, and onDestroy destroys whichever slots
     * exist.
     */
    private HandWritingBase[] mHandWritings = new HandWritingBase[] { null, null };
    private HandWritingBase mCurrentHandWriting = null;
    static final String TAG = "MotoSmartHandWritingService";
    private EditorInfo mEditorAttribute;
    /**
     * Number of characters read before the cursor when looking for the last English word or a word
     * to save to the user dictionary.
     */
    static final int MAX_TEXT_LENGTH_BEFORE_CURSOR = 30;
    /**
     * Limit on the Chinese key used for phrase prediction. Longer prefixes are cut to their last
     * seven characters, and shorter ones are extended backwards with Chinese characters already in
     * the editor.
     */
    static final int MAX_CHINESE_PREFIX_LENGTH = 7;
    private Suggest mSuggest;
    /**
     * Set when confirmCharacter appends a space after an English completion. commitTyped uses it
     * to move that space behind a sentence separator typed right after it. It is cleared by a
     * commit, backspace, enter and finishing the input view.
     */
    private boolean mComplementarySpaceAdded = false;
    private UserDictionary mUserDictionary;
    private HWRWrapper mHWR;
    private int mCandidateCount = 0;
    /**
     * Candidate list from the recognizer, or a single character built from a hardware key. Index 0
     * is the top candidate; onCandidateSelected compares a chosen candidate with it to decide
     * whether to update user adaption.
     */
    private char mCandidates[];

    /**
     * Whether the next Chinese quotation key gives an opening quote. It is reset to true for every
     * new input view.
     */
    private boolean mIsLeftQuote;

    /**
     * Recognition mode of the last top candidate or selected candidate. confirmCharacter takes the
     * English path only when this is MODE_ENGLISH.
     */
    private int mMode;
    public static final int KEYCODE_SPACE = 32;
    static final int NO_KEYBOARD = -1;
    static final int KEYBOARD_CHINESE = 0;
    static final int KEYBOARD_CHINESE_SHIFT = 1;
    static final int KEYBOARD_ENGLISH = 2;
    static final int KEYBOARD_ENGLISH_SHIFT = 3;
    static final int KEYBOARD_SMILEYS = 4;
    static final int KEYBOARD_URL = 5;
    /**
     * Indexed by the KEYBOARD_* constants. The forward and backward keys step the index by one, so
     * the order of this table is the order in which pages are paged through.
     */
    static final int KEYBOARD_XMLS[] = { R.xml.kbd_symbols_chinese,
            R.xml.kbd_symbols_chinese_shift, R.xml.kbd_symbols_english,
            R.xml.kbd_symbols_english_shift, R.xml.kbd_smileys, R.xml.kbd_symbols_url };
    /**
     * For each keyboard index, the argument passed to setStickyKeyOn when that keyboard is built;
     * for example, index 3 (English shift) passes 1.
     */
    static final int STICKY_KEYS_TABLE[] = { 0,
            0, 1, 1, 2, 3
    };
    /**
     * Static, so it is shared by all instances. It holds NO_KEYBOARD until a symbol keyboard is
     * set up, and is reset whenever onCreateInputView receives a different view object.
     */
    static int mCurrentKeyboard = NO_KEYBOARD;

    private Edit_Mode mEditMode;
    private FrameLayout mInputView = null;

    private TwoLinePredictionViewContainer mAppCompletionView = null;
    private CompletionInfo[] mCompletionInfo = null;

    /**
     * The English word before the cursor (letters and apostrophes) from the last completion
     * lookup. confirmCharacter compares the chosen completion with it to work out how much text to
     * replace, then clears it.
     */
    private String mEngPrefix;
    /**
     * Last list of predictions shown. For Chinese it runs parallel to mPrefixs, and
     * getChinesePrediction depends on the two having equal length when it appends more.
     */
    private String[] mPredictions;
    /**
     * For each Chinese prediction, the key suffix it was predicted from, kept at the same index as
     * the prediction.
     */
    private Vector<String> mPrefixs ;
    /**
     * The key of the last new-word Chinese lookup, reused by getMoreChinesePreditions to continue
     * the same search.
     */
    private String mFullLengthPrefix = null;

    private SymbolKeyboardView mSymbolKeyboardView = null;
    private SymbolKeyboard mSymbolKeyboards[];

    /**
     * Text shown as composing but not yet committed. commitTyped empties it once its contents are
     * committed or posted.
     */
    private StringBuilder mComposing = new StringBuilder();
    /**
     * Static caches filled from string resources the first time they are needed.
     */
    static String mWordSeparators = null;

    /**
     * Stays false until mInitSuggestion has run. Until then, every prediction method and
     * saveWordToUAD return without doing anything.
     */
    private boolean mSuggestEngineReady = false;
    /**
     * Progress through the prediction sources. For key suffix i, depth 2i means the user
     * dictionary was queried and 2i+1 means the decoder list for that suffix was fully taken.
     * PREDICTION_REACH_THE_END marks that every suffix is done.
     */
    private int mObtainedChinesePreditionDepth = -1;
    /**
     * How many decoder predictions of the current suffix were already taken when a lookup was cut
     * off at the requested count. The next lookup uses it as the start offset.
     */
    private int mPredictionsObtainedFromCurrentLevel = 0;
    static final int PREDICTION_REACH_THE_END = -1000;
    /**
     * Upper bound on the number of English completions handed to the front end.
     */
    static final int PREDICT_MAXNUM = 32;
    static final int NO_PREDICTION_OBTAINED = -1;

    private Locale mLocaleInfo = null;
    /**
     * True for the Traditional Chinese locale, zh_HK and zh_MO. It is passed to the decoder
     * service when predictions are fetched.
     */
    private boolean mIsTraditionalChinesePreferred = false;
    static String mSentenceSeparators = null;

    private IPinyinDecoderService mIPinyinDecoderService = null;
    private PinyinDecoderServiceConnection mPinyinDecoderServiceConnection;
    /**
     * Posted to the handler thread 800 ms after onCreate. The ready flag is set only after the
     * dictionary and Suggest exist and the bind has been requested. The decoder interface itself
     * arrives later in onServiceConnected, which is why getChinesePrediction also checks it for
     * null.
     */
    private Runnable mInitSuggestion = new Runnable() {
        @Override
        public void run() {
            initSuggest();
            startPinyinDecoderService();
            mSuggestEngineReady = true;
        }
    };
    private HandlerThread mHandlerThread = null;
    /**
     * Handler on the background thread. onDestroy and every post* helper use it without a null
     * check, so it has to be created in onCreate.
     */
    private Handler mCommitHandler = null;

    /**
     * Zero-length array used only as a monitor. Editor calls made from the main thread and the
     * handler thread synchronize on it so their edits do not interleave.
     */
    private byte[] lock = new byte[0];
    static final int MAX_TEXT_SIZE_FOR_UAD = 16 * 1024;

    /**
     * Static user-dictionary switch, reloaded from setup in onStartInputView. It gates both
     * dictionary lookups in getChinesePrediction and saves in saveWordToUAD.
     */
    static boolean mIsUadOn = false;
    /**
     * Static so that the static reloadSettings can raise it. It starts true, so the first
     * onStartInputView loads the settings.
     */
    private static boolean mSettingsChanged = true;

    private boolean mVibrateOn = false;
    private int mVibrationTime = 0;
    private boolean mSilentMode;
    private boolean mSoundOn;
    private boolean mIsLandScapeMode;
    /**
     * Chooses between view haptic feedback and the system vibrator in vibrate.
     */
    private boolean mSupportHapticFeedback = true;

    private boolean mIsCandybar = false;
    private boolean mIsOMSPlatform = false;

    private int SETUP_BrushColor;
    private int SETUP_BrushSize;
    private Vibrator mVibrator;

    /**
     * Re-reads the ringer mode on every ringer-mode broadcast, so playSound stays silent while the
     * phone is not in normal ringer mode.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRingerMode();
        }
    };
    private AudioManager mAudioManager = null;
    private final float FX_VOLUME = 1.0f;

    /**
     * The order matters. IMESetupUtil gets its resources and preferences before getImeCfgInt reads
     * a setting, and the background handler exists before the init runnable is posted to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IMESetupUtil.setResources(getResources());
        IMESetupUtil.setPreference(getSharedPreferences(getString(R.string.settings_file_name),
                MODE_PRIVATE));
        mHWR = HWRWrapper.getInstance(this);
        Handler secondaryThreadHandler = createSecondaryThreadAndHandler();
        // Dictionary and decoder setup is deferred off the main thread. Until it runs, recognition
        // still works but produces no predictions.
        secondaryThreadHandler.postDelayed(mInitSuggestion, 800);
        mPrefixs = new Vector<String>();

        // default corpus type
        mEditMode = Edit_Mode.NORMAL;
        mMode = HWRWrapper.MODE_PUNCTUATION;

        Configuration config = getResources().getConfiguration();
        // A private copy of the locale is kept; onConfigurationChanged compares the new
        // configuration's locale against it to detect a language change.
        Locale consigLocale = (Locale) config.locale.clone();
        updateDictPreference(consigLocale);
        // Vibration length for the vibrator fallback in vibrate.
        mVibrationTime = getImeCfgInt("ime_config_vibrate_duration");

        mSupportHapticFeedback = supportHapticFeedback();

        IntentFilter broadcastIntentFilter = new IntentFilter(
                "android.media.RINGER_MODE_CHANGED");
        registerReceiver(mReceiver, broadcastIntentFilter);

        mIsCandybar = supportCandybar();
        mIsOMSPlatform = isOMSPlatform();
    }

    /**
     * Example: zh_TW equals Locale.TRADITIONAL_CHINESE, so Traditional is preferred; zh_CN matches
     * none of the three checks, so it is not.
     */
    private void updateDictPreference(Locale consigLocale) {
        mLocaleInfo = consigLocale;
        mIsTraditionalChinesePreferred = consigLocale.equals(Locale.TRADITIONAL_CHINESE)
                || "zh_HK".equals(consigLocale.toString())
                || "zh_MO".equals(consigLocale.toString());
    }

    /**
     * The thread is started only once, but a new handler is bound to its looper on every call.
     * Messages run one after another on that thread, ordered by their due time.
     */
    private Handler createSecondaryThreadAndHandler() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("handler thread");
            mHandlerThread.start();
        }

        mCommitHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Empty or missing text is ignored. When the editor has no input type
                    // (TYPE_NULL) or no editor info, the text is committed one character at a
                    // time, so "ab" becomes two commits, "a" then "b".
                    case MSG_COMMIT_TEXT:
                        String commitText = msg.getData().getString(TEXT_CONETNT);
                        if (commitText != null && commitText.length() != 0) {
                            InputConnection ic = getCurrentInputConnection();
                            if (ic != null) {
                                synchronized (lock) {
                                    EditorInfo tmpEi = getCurrentInputEditorInfo();
                                    if (tmpEi != null && tmpEi.inputType != EditorInfo.TYPE_NULL) {
                                        ic.commitText(commitText, 1);
                                    } else {
                                        for (int i = 0; i < commitText.length(); i++) {
                                            CharSequence ch = commitText.subSequence(i, i + 1);
                                            ic.commitText(ch, 1);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Shows the posted string as composing text.
                    case MSG_SET_COMPOSING_TEXT:
                        String composingText = msg.getData().getString(TEXT_CONETNT);
                        if (composingText != null && composingText.length() != 0) {
                            InputConnection ic = getCurrentInputConnection();
                            if (ic != null) {
                                synchronized (lock) {
                                    ic.setComposingText(composingText, 1);
                                }
                            }
                        }
                        break;
                    // A null word makes saveWordToUAD read the word back from the editor. This
                    // message is posted after its commit with the same delay, so the committed
                    // text is already before the cursor when it runs.
                    case MSG_SAVE_WORD_TO_UAD:
                        String lastWord = msg.getData().getString(TEXT_CONETNT);
                        InputConnection ic = getCurrentInputConnection();
                        saveWordToUAD(ic, lastWord);
                        break;
                    // Both touch codes forward the whole bundle as a private motion-event command.
                    // Only MSG_SEND_TOUCH_EVENT messages are dropped from the queue when a newer
                    // one arrives.
                    case MSG_SEND_TOUCH_DOWN_EVENT:
                    case MSG_SEND_TOUCH_EVENT:
                        ic = getCurrentInputConnection();
                        if (ic != null) {
                            synchronized (lock) {
                                ic.performPrivateCommand(
                                        "android.ime.command.MOTION_EVENT", msg.getData());
                            }
                        }
                        break;
                    // Removes one character before the cursor, the space that commitTyped decided
                    // to move behind a separator.
                    case MSG_DELETE_COMPLEMENTARY_SPACE:
                        ic = getCurrentInputConnection();
                        if (ic != null) {
                            synchronized(lock) {
                                ic.deleteSurroundingText(1, 0);
                            }
                        }
                        break;
                    default:
                        // do nothing
                        break;
                }
            }
        };
        return mCommitHandler;
    }

    /**
     * Queued messages, and the init runnable if it has not started yet, are dropped before the
     * dictionary, the decoder binding, the front ends and the keyboard bitmaps are released.
     * Quitting the looper last stops the background thread.
     */
    @Override
    public void onDestroy() {
        mCommitHandler.removeMessages(MSG_COMMIT_TEXT);
        mCommitHandler.removeMessages(MSG_SET_COMPOSING_TEXT);
        mCommitHandler.removeMessages(MSG_SAVE_WORD_TO_UAD);
        mCommitHandler.removeMessages(MSG_SEND_TOUCH_DOWN_EVENT);
        mCommitHandler.removeMessages(MSG_SEND_TOUCH_EVENT);
        mCommitHandler.removeMessages(MSG_DELETE_COMPLEMENTARY_SPACE);
        // The runnable was posted to this same handler, so removing it here cancels it if it is
        // still waiting.
        mCommitHandler.removeCallbacks(mInitSuggestion);
        if (mPinyinDecoderServiceConnection != null) {
            unbindService(mPinyinDecoderServiceConnection);
        }
        if (mSuggest != null) {
            mSuggest.close();
        }
        for (int i = 0; i < mHandWritings.length; i++) {
            if (mHandWritings[i] != null) {
                mHandWritings[i].onDestroy();
            }
        }
        if (mSymbolKeyboardView != null) {
            mSymbolKeyboardView.releaseBitmaps();
        }

        unregisterReceiver(mReceiver);
        if (mHandlerThread != null) {
            mHandlerThread.getLooper().quit();
        }
        super.onDestroy();
    }

    /**
     * Runs on the handler thread as part of mInitSuggestion.
     */
    private void initSuggest() {
        mSuggest = new Suggest(this, NO_KEYBOARD);
        mUserDictionary = UserDictionary.getInstance(getBaseContext());
        mSuggest.setUserDictionary(mUserDictionary);
    }

    /**
     * Binds only while no decoder interface is held, reusing a single connection object. It
     * returns bindService's result, or true when the interface is already there.
     */
    private boolean startPinyinDecoderService() {
        if (null == mIPinyinDecoderService) {
            Intent serviceIntent = new Intent("com.motorola.inputmethod.gpinyin.Decoder_Service");
            serviceIntent.setPackage("com.motorola.inputmethod.gpinyin");
            if (mPinyinDecoderServiceConnection == null) {
                mPinyinDecoderServiceConnection = new PinyinDecoderServiceConnection();
            }
            return bindService(serviceIntent, mPinyinDecoderServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        return true;
    }

    /**
     * Creates the full-screen front end if no front end exists yet. The view is detached from any
     * old parent because the framework adds it again. When the view object differs from the last
     * one, the symbol keyboard state is reset so that it is rebuilt inside the new view when next
     * shown.
     */
    @Override
    public View onCreateInputView() {
        FrameLayout inputViewTmp;
        if (mCurrentHandWriting == null) {
            FullScreenHandWriting fs = new FullScreenHandWriting(this, mHWR);
            mHandWritings[0] = fs;
            mCurrentHandWriting = fs;
            fs.init();
        }

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsLandScapeMode = false;
        } else {
            mIsLandScapeMode = true;
        }
        inputViewTmp = (FrameLayout) mCurrentHandWriting.onCreateInputView(mIsLandScapeMode);
        if (inputViewTmp.getParent() != null) {
            ((ViewGroup) inputViewTmp.getParent()).removeView(inputViewTmp);
        }
        // A new view object means the old symbol keyboard view belonged to a different parent, so
        // all cached keyboards are dropped as well.
        if ((mInputView == null) || (mInputView != inputViewTmp)) {
            mInputView = inputViewTmp;
            mSymbolKeyboardView = null;
            mSymbolKeyboards = new SymbolKeyboard[] {
                    null, null, null, null, null, null
            };
            mCurrentKeyboard = NO_KEYBOARD;
        }

        return inputViewTmp;
    }

    /**
     * Inflates a new symbol keyboard view and starts it on the English page for EMAIL fields or
     * the Chinese page otherwise. Keyboards are cached in mSymbolKeyboards and shared by later
     * inflations until the input view changes.
     */
    private void initSymbolKeyboards() {
        SymbolKeyboardView skbv = (SymbolKeyboardView) getLayoutInflater().inflate(
                R.layout.symbolkeyboard_moto, null);
        if (skbv != null) {
            skbv.setOnKeyboardActionListener(this);

            // Apply the selected keyboard to the input view.
            int keyboardIndex = KEYBOARD_CHINESE;
            if (mEditMode == Edit_Mode.EMAIL) {
                keyboardIndex = KEYBOARD_ENGLISH;
            }
            // Each page is built once, on first use, with its sticky key switched on.
            if (mSymbolKeyboards[keyboardIndex] == null) {
                SymbolKeyboard skb = new SymbolKeyboard(this, KEYBOARD_XMLS[keyboardIndex]);
                skb.setStickyKeyOn(STICKY_KEYS_TABLE[keyboardIndex], true);

                skbv.setKeyboard(skb);
                mSymbolKeyboards[keyboardIndex] = skb;
            } else {
                skbv.setKeyboard(mSymbolKeyboards[keyboardIndex]);
            }

            skbv.setBackgroundResource(R.drawable.skb_bg);
            mCurrentKeyboard = keyboardIndex;
            mSymbolKeyboardView = skbv;
        }
    }

    /**
     * Only indexes from KEYBOARD_CHINESE to KEYBOARD_URL are accepted. The current keyboard and
     * out-of-range values are ignored, so stepping past either end with the forward or backward
     * key does nothing.
     */
    public void changeSymbolKeyboard(int keyboardIndex) {
        SymbolKeyboardView skbv = mSymbolKeyboardView;
        SymbolKeyboard skbs[] = mSymbolKeyboards;

        if (skbv == null) {
            Log.e(TAG, "Why changing symbol keyboard while mSymbolKeyboardView is null? " +
                    "Where does this come from??!!");
        }

        if ((mCurrentKeyboard == keyboardIndex) || keyboardIndex > KEYBOARD_URL
                || keyboardIndex < KEYBOARD_CHINESE) {
            // Don't change the keyboard.
            return;
        }
        // A page is built the first time it is reached and then reused.
        if (skbs[keyboardIndex] == null) {
            skbs[keyboardIndex] = new SymbolKeyboard(this, KEYBOARD_XMLS[keyboardIndex]);
            skbs[keyboardIndex].setStickyKeyOn(STICKY_KEYS_TABLE[keyboardIndex], true);
        }

        skbv.setKeyboard(skbs[keyboardIndex]);
        // Key previews are turned off only on the URL page.
        if (keyboardIndex == KEYBOARD_URL) {
            skbv.setPreviewEnabled(false);
        } else {
            skbv.setPreviewEnabled(true);
        }
        mCurrentKeyboard = keyboardIndex;
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        return true;
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        return false;
    }

    /**
     * Makes the input window fill the screen in both directions.
     */
    @Override
    public void onConfigureWindow(Window win, boolean isFullscreen, boolean isCandidatesOnly) {
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Pending composing text is committed asynchronously first. If the orientation matches the
     * current layout, only a locale change is handled and super is skipped, so the views are kept.
     * Otherwise the input view is finished and the framework rebuilds the views. Example: turning
     * the device to landscape while mIsLandScapeMode is false takes the rebuild branch.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        commitTyped(getCurrentInputConnection(), false);

        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && mIsLandScapeMode)
                || (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                    && !mIsLandScapeMode)) {
            if (mCurrentHandWriting != null) {
                if (!newConfig.locale.equals(mLocaleInfo)) {
                    mCurrentHandWriting.onLocaleInfoChanged();
                    updateDictPreference((Locale) newConfig.locale.clone());
                }
            }
        } else {
            onFinishInputView(false /* finishingInput */);
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Delegates to the current front end, which onCreateInputView creates if none exists.
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        mCurrentHandWriting.onComputeInsets(outInsets);
    }

    /**
     * Gives a candidates view only in landscape; in portrait it returns null. The completion view
     * is created once, detached from any old parent and starts hidden; onDisplayCompletions shows
     * it when there are app completions.
     */
    @Override
    public View onCreateCandidatesView() {
        TwoLinePredictionViewContainer candidatesView = null;
        if (mIsLandScapeMode) {
            if (mAppCompletionView == null) {
                mAppCompletionView = (TwoLinePredictionViewContainer) getLayoutInflater().inflate(
                        R.layout.app_completion_view, null);
                mAppCompletionView.initViews();
                mAppCompletionView.setMode(true);
                mAppCompletionView.setCallback(this);
            }
            if ((mAppCompletionView != null) && (mAppCompletionView.getParent() != null)) {
                ((ViewGroup) mAppCompletionView.getParent()).removeView(mAppCompletionView);
            }
            setCandidatesViewShown(false);
            mAppCompletionView.setVisibility(View.GONE);
            candidatesView = mAppCompletionView;
        }

        return candidatesView;
    }

    /**
     * Does nothing until an input view exists. Example: TYPE_CLASS_TEXT with
     * TYPE_TEXT_VARIATION_URI gives EMAIL, TYPE_CLASS_PHONE gives NUMBER, and any unlisted class
     * gives NORMAL.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        if (mInputView == null) {
            return;
        }
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_NULL:
                mEditMode = Edit_Mode.TYPE_NULL;
                break;
            case InputType.TYPE_CLASS_DATETIME:
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
                mEditMode = Edit_Mode.NUMBER;
                break;
            case InputType.TYPE_CLASS_TEXT: {
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    mEditMode = Edit_Mode.PASSWORD;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_URI
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    mEditMode = Edit_Mode.EMAIL;
                } else {
                    mEditMode = Edit_Mode.NORMAL;
                }
            }
                break;
            default:
                mEditMode = Edit_Mode.NORMAL;
        }

        mEditorAttribute = attribute;
        // Each field starts with an opening quote due and no composing text.
        mIsLeftQuote = true;
        mComposing.setLength(0);

        mCurrentHandWriting.onStartInputView();
        mCurrentHandWriting.setImeOptions(getResources(), mEditorAttribute);

        // Each field starts on the handwriting view rather than the symbol keyboard.
        showSymbolKeyboard(false);
        // While the flag is set, vibration, sound, the front end's setup and the user-dictionary
        // switch are read again from settings.
        if (mSettingsChanged) {
            mVibrateOn = getImeCfgBool("ime_config_vibrate");
            mSoundOn = getImeCfgBool("ime_config_sound");
            mCurrentHandWriting.loadFromSetup();
            mIsUadOn = IMESetupUtil.hasUserdir();
        }
    }

    /**
     * Acts only while text is composing. Example: composing range 5 to 6 with the cursor moved to
     * 3 means newSelStart differs from candidatesEnd, so the composing text is left in the editor
     * as plain text and the buffer and the front end's text are cleared. When the editor reports
     * no composing range (-1), any cursor movement has the same effect.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart,
                candidatesEnd);

        if (mComposing.length() <= 0) {
            return;
        }
        if (candidatesEnd != -1) {
            if ((newSelStart != candidatesEnd) || (newSelEnd != candidatesEnd)) {
                // the user moved away from the text being composed
                mComposing.setLength(0);
                mCurrentHandWriting.clean(true);
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    ic.finishComposingText();
                }
            }
        } else if ((newSelStart != oldSelStart) || (newSelEnd != oldSelEnd)) {
            // the cursor moved
            mComposing.setLength(0);
            mCurrentHandWriting.clean(true);
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        if (mInputView == null) {
            return;
        }
        // A visible symbol keyboard is hidden, which also restores the handwriting view; otherwise
        // the front end is cleaned completely, strokes included.
        if (mSymbolKeyboardView == null || mSymbolKeyboardView.getVisibility() == View.INVISIBLE) {
            mCurrentHandWriting.clean(false);
        } else {
            showSymbolKeyboard(false);
        }
        mCurrentHandWriting.onFinishInputView();
        mComplementarySpaceAdded = false;
    }

    /**
     * The completions are always stored so the pick methods can use them, but they are shown only
     * in landscape full-screen mode. If any entry is null or has empty text, the whole list is
     * rejected; for example, three completions whose second text is empty stop the loop at 1,
     * which is not 3, so nothing is shown.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        mCompletionInfo = completions;

        if (!mIsLandScapeMode || !isFullscreenMode() || mAppCompletionView == null) {
            return;
        }

        if (completions == null || completions.length == 0) {
            mAppCompletionView.clean();
            return;
        }

        int count = completions.length;
        String[] strCompletions = new String[count];

        int i;
        for (i = 0; i < count; i++) {
            if (completions[i] == null) {
                break;
            }
            CharSequence ch = completions[i].getText();
            if (ch != null && ch.length() > 0) {
                strCompletions[i] = ch.toString();
            } else {
                break;
            }
        }
        if (i == count) {
            mAppCompletionView.setSuggestions(strCompletions);
            if (mAppCompletionView.getVisibility() != View.VISIBLE) {
                mAppCompletionView.setVisibility(View.VISIBLE);
            }
            setCandidatesViewShown(true);
        } else {
            Log.e(TAG, "unexpected APP completions!!!");
        }
    }

    @Override
    public boolean canShowCandidateViewAtStartUp() {
        // Never show a candidate view after startup...
        return false;
    }

    /**
     * Acts only on a change of visibility; INVISIBLE means hidden. It returns the keyboard view,
     * or null when asked to hide a keyboard that was never built. Showing commits pending text and
     * cleans the front end first, so no handwriting text is left behind the keyboard.
     */
    public SymbolKeyboardView showSymbolKeyboard(boolean show) {
        if (show && mSymbolKeyboardView == null) {
            initSymbolKeyboards();
        } else if (!show && mSymbolKeyboardView == null) {
            return null;
        }
        SymbolKeyboardView skbv = mSymbolKeyboardView;
        if (show && skbv.getVisibility() == View.INVISIBLE) {
            commitTyped(getCurrentInputConnection(), false);
            mCurrentHandWriting.clean(false);

            if (mEditMode == Edit_Mode.EMAIL) {
                changeSymbolKeyboard(KEYBOARD_ENGLISH);
            } else {
                changeSymbolKeyboard(KEYBOARD_CHINESE);
            }

            skbv.setVisibility(View.VISIBLE);
            // In landscape the keyboard takes the input view's place in the same parent, and
            // full-screen mode is re-evaluated. In portrait it is overlaid at the bottom of the
            // input view.
            if (mIsLandScapeMode) {
                ViewGroup vg = (ViewGroup) mInputView.getParent();
                if (vg != null) {
                    vg.removeView(mInputView);
                    if (skbv.getParent() != null) {
                        ((ViewGroup) skbv.getParent()).removeView(skbv);
                    }
                    vg.addView(skbv);
                }
                getInputMethodService().updateFullscreenMode();
            } else {
                ViewParent symbolParentView = skbv.getParent();
                if (symbolParentView != mInputView && mInputView != null) {
                    if (symbolParentView != null) {
                        ((ViewGroup) symbolParentView).removeView(skbv);
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM);
                    mInputView.addView(skbv, params);
                }

                mCurrentHandWriting.onSymbolKeyboardVisibilityChanged(true);
            }
        } else if (!show && skbv.getVisibility() == View.VISIBLE) {
            // Hiding reverses the landscape swap and hides the completion view too. In portrait
            // the front end is told the keyboard has gone.
            skbv.setVisibility(View.INVISIBLE);
            skbv.closing();
            if (mIsLandScapeMode) {
                ViewGroup vg = (ViewGroup) skbv.getParent();
                if (vg != null) {
                    vg.removeView(skbv);
                    if (mInputView.getParent() != null) {
                        ((ViewGroup) mInputView.getParent()).removeView(mInputView);
                    }
                    vg.addView(mInputView);
                }
                getInputMethodService().updateFullscreenMode();

                if ((mAppCompletionView != null)
                        && (mAppCompletionView.getVisibility() != View.GONE)) {
                    setCandidatesViewShown(false);
                    mAppCompletionView.setVisibility(View.GONE);
                }
            } else {
                mCurrentHandWriting.onSymbolKeyboardVisibilityChanged(false);
            }
        }
        return skbv;
    }

    /**
     * Opens the setup activity by explicit class name. FLAG_ACTIVITY_NEW_TASK is needed because it
     * is started from a service, not from an activity.
     */
    public void doShowSetup() {
        String packageName = "com.motorola.inputmethod.motosmarthandwriting";
        String className = "com.motorola.inputmethod.motosmarthandwriting.IMESSetup";
        Intent gotoSetupIntent = new Intent();
        gotoSetupIntent.setClassName(packageName, className);
        gotoSetupIntent.setAction(Intent.ACTION_MAIN);
        gotoSetupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(gotoSetupIntent);
    }

    /**
     * The first call, made while no front end exists, only creates the requested style without
     * switching. Later calls switch only when the requested style differs from the current one;
     * for example, a "standardhandwriting" mode while slot 1 is current returns at once. A mode
     * matching neither prefix changes nothing.
     */
    @Override
    public void setInputMode(String mode) {
        if (mCurrentHandWriting == null) {
            if (mode.startsWith("fullscreenhandwriting")) {
                FullScreenHandWriting fs = new FullScreenHandWriting(this, mHWR);
                mHandWritings[0] = fs;
                mCurrentHandWriting = fs;
                fs.init();
            } else if (mode.startsWith("standardhandwriting")) {
                MingStyleHandWriting ms = new MingStyleHandWriting(this, mHWR);
                mHandWritings[1] = ms;
                mCurrentHandWriting = ms;
                ms.init();
                // This call is made only on this first-creation path, not when switchInternal
                // creates slot 1.
                mHWR.appyThreeRegionSolution(false);
            }
            return;
        } else {
            // The empty branches only let a real change of style fall through to switchInternal.
            if (mode.startsWith("fullscreenhandwriting")
                    && (mCurrentHandWriting != mHandWritings[0])) {
                // user is switching to full screen hand writing
            } else if (mode.startsWith("standardhandwriting")
                    && (mCurrentHandWriting != mHandWritings[1])) {
                // user is switching to 3-region hand writing
            } else {
                // the new mode does not change mode at all
                return;
            }
        }
        switchInternal();
    }

    /**
     * Switches to whichever slot is not current. A front end that already exists refreshes its
     * recognizing regions, and a new one is initialized. The new view takes the old view's place
     * in the same parent and gets its setup and editor options again. Pending text is committed
     * and the old front end is cleaned last.
     */
    public void switchInternal() {
        View inputViewTmp;
        HandWritingBase oldHW = mCurrentHandWriting;
        if (mCurrentHandWriting == mHandWritings[0]) {
            // switching from input mode#0
            if (mHandWritings[1] == null) {
                MingStyleHandWriting ms = new MingStyleHandWriting(this, mHWR);
                mHandWritings[1] = ms;
                mCurrentHandWriting = ms;
                ms.init();
            } else {
                mCurrentHandWriting = mHandWritings[1];
                mCurrentHandWriting.updateRecognizingRegions();
            }
        } else {
            // switching from input mode#1
            ((MingStyleHandWriting)oldHW).onFinishInputView();
            // Anything other than slot 0 is treated as the MingStyleHandWriting front end.
            if (mHandWritings[0] == null) {
                FullScreenHandWriting fs = new FullScreenHandWriting(this, mHWR);
                mHandWritings[0] = fs;
                mCurrentHandWriting = fs;
                fs.init();
            } else {
                mCurrentHandWriting = mHandWritings[0];
                mCurrentHandWriting.updateRecognizingRegions();
            }
        }
        inputViewTmp = mCurrentHandWriting.onCreateInputView(mIsLandScapeMode);
        mCurrentHandWriting.loadFromSetup();
        mCurrentHandWriting.setImeOptions(getResources(), mEditorAttribute);
        if (mInputView != null) {
            ViewGroup vg = (ViewGroup) mInputView.getParent();
            if (vg != null) {
                vg.removeView(mInputView);
                vg.addView(inputViewTmp);
            }
        }
        mInputView = (FrameLayout) inputViewTmp;
        commitTyped(getCurrentInputConnection(), false);
        oldHW.clean(false);
    }

    /**
     * Reached from onKey for key code -11.
     */
    public void switchIMEs() {
        this.switchInputMethod("nextlayout");
    }

    /**
     * Gives vibration and a click sound on every key press, with the delete sound for the delete
     * key.
     */
    @Override
    public void onPress(int primaryCode) {
        vibrate();
        playSound(primaryCode == Keyboard.KEYCODE_DELETE ? AudioManager.FX_KEYPRESS_DELETE
                : AudioManager.FX_KEYPRESS_STANDARD);
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * The key's text is appended and committed synchronously, so text from a multi-character key
     * reaches the editor in one commit.
     */
    @Override
    public void onText(CharSequence text) {
        mComposing.append(text);
        commitTyped(getCurrentInputConnection(), true);
    }

    /**
     * Page keys go to changeSymbolKeyboard, editing keys to their handlers, and everything else is
     * inserted through handleCharacter.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
            case SymbolKeyboard.KEYCODE_CHN_SYMBOLS:
                // the Chinese pages' language key: switch to the English symbols, keeping the
                // shift state
                changeSymbolKeyboard(mCurrentKeyboard == KEYBOARD_CHINESE_SHIFT
                        ? KEYBOARD_ENGLISH_SHIFT : KEYBOARD_ENGLISH);
                break;
            case SymbolKeyboard.KEYCODE_ENG_SYMBOLS:
                // the English pages' language key: switch to the Chinese symbols, keeping the
                // shift state
                changeSymbolKeyboard(mCurrentKeyboard == KEYBOARD_ENGLISH_SHIFT
                        ? KEYBOARD_CHINESE_SHIFT : KEYBOARD_CHINESE);
                break;
            case SymbolKeyboard.KEYCODE_URL_SYMBOLS:
                changeSymbolKeyboard(KEYBOARD_URL);
                break;
            case SymbolKeyboard.KEYCODE_EMOTION_QUIT:
                break;
            case SymbolKeyboard.KEYCODE_EMOTIONS:
                changeSymbolKeyboard(KEYBOARD_SMILEYS);
                break;
            case SymbolKeyboard.KEYCODE_BACKWARD:
                changeSymbolKeyboard(mCurrentKeyboard - 1);
                break;
            case SymbolKeyboard.KEYCODE_FORWARD:
                changeSymbolKeyboard(mCurrentKeyboard + 1);
                break;
            case SymbolKeyboard.KEYCODE_SYMBOL_RETURN:
                // toggle the shift state of the current symbol keyboard
                if (mCurrentKeyboard == KEYBOARD_ENGLISH_SHIFT) {
                    changeSymbolKeyboard(KEYBOARD_ENGLISH);
                } else if (mCurrentKeyboard == KEYBOARD_ENGLISH) {
                    changeSymbolKeyboard(KEYBOARD_ENGLISH_SHIFT);
                } else if (mCurrentKeyboard == KEYBOARD_CHINESE_SHIFT) {
                    changeSymbolKeyboard(KEYBOARD_CHINESE);
                } else if (mCurrentKeyboard == KEYBOARD_CHINESE) {
                    changeSymbolKeyboard(KEYBOARD_CHINESE_SHIFT);
                }
                // On the smiley and URL pages none of the branches above match, so this key does
                // nothing there.
                break;
            case -11:
                switchIMEs();
                break;
            case Keyboard.KEYCODE_DELETE:
                handleBackspace();
                break;
            case Keyboard.KEYCODE_CANCEL:
                handleClose();
                break;
            // Hides the symbol keyboard and returns to handwriting.
            case Keyboard.KEYCODE_MODE_CHANGE: {
                showSymbolKeyboard(false);
                break;
            }
            case '\t':
                // send a "TAB" keycode and hope the app can deal with it.
                sendDownUpKeyEvents(KeyEvent.KEYCODE_TAB);
                break;
            case '\n':
                handleEnter();
                break;
            // When an opening quote is due, the left quote is entered and a closing quote is due
            // next. Otherwise the key becomes the right quote and the next quote opens again.
            // Typing the right quote directly also makes the next quote an opening one.
            case SymbolKeyboard.KEYCODE_LEFT_CHN_QUOTATION:
                // left and right double quotes alternate
                if (!mIsLeftQuote) {
                    primaryCode = SymbolKeyboard.KEYCODE_RIGHT_CHN_QUOTATION;
                } else {
                    mIsLeftQuote = false;
                }
                if (primaryCode == SymbolKeyboard.KEYCODE_RIGHT_CHN_QUOTATION) {
                    mIsLeftQuote = true;
                }
                handleCharacter(primaryCode, keyCodes);
                break;
            case SymbolKeyboard.KEYCODE_RIGHT_CHN_QUOTATION:
                mIsLeftQuote = true;
                // fall through
            default:
                handleCharacter(primaryCode, keyCodes);
                break;
        }
    }

    /**
     * Sends a raw down and up pair under the lock; handleEnter uses it for editors whose input
     * type is TYPE_NULL.
     */
    private void keyDownUp(InputConnection ic, int keyEventCode) {
        if (ic != null) {
            synchronized (lock) {
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
            }
        }
    }

    @Override
    public void swipeRight() {
    }

    /**
     * Swipes on the symbol keyboard: left deletes and down closes; right and up do nothing.
     */
    @Override
    public void swipeLeft() {
        handleBackspace();
    }

    @Override
    public void swipeDown() {
        handleClose();
    }

    @Override
    public void swipeUp() {
    }

    /**
     * Every hardware key commits pending text synchronously first. D-pad keys clean the front end
     * and page through app completions, and space, enter and centre pick the active completion.
     * Any key not consumed there can still be taken by handleHardkeyboardChar before the framework
     * sees it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mInputView == null) {
            return false;
        }

        commitTyped(getCurrentInputConnection(), true);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mCurrentHandWriting.clean(false);
                // Consumed only while app completions are visible; otherwise the key continues to
                // the checks below.
                if (onNavigatingKey(keyCode)) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (onConfirmingKey()) {
                    return true;
                }
                break;
            default:
                break;
        }

        // If we want to do transformations on text being entered with a hard keyboard,
        // we need to process it here; otherwise let the framework handle the key.
        if (event != null && handleHardkeyboardChar(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True only while stored completions exist and the completion view is visible.
     */
    private boolean isAppCompletionsShown() {
        return mCompletionInfo != null && mAppCompletionView != null
                && mAppCompletionView.getVisibility() == View.VISIBLE;
    }

    /**
     * Some keys are pressed, we believe the intention of the user is to make the current component
     * idle and step to the next.
     * @return true if there is one component on the screen is waiting for these keys
     */
    private boolean onConfirmingKey() {

        boolean bNeedHandle = false;

        if (isAppCompletionsShown()) {
            // If App Completions are shown, pick the active suggestion
            pickDefaultSuggestion();
            bNeedHandle = true;
        }

        return bNeedHandle;
    }

    /**
     * Left and up page backward, right and down page forward, and the arrow state is refreshed
     * after a page change.
     */
    private boolean onNavigatingKey(int keyCode) {

        boolean bNeedHandle = false;

        if (isAppCompletionsShown()) {
            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                mAppCompletionView.pageBackward(true);
                bNeedHandle = true;
            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                mAppCompletionView.pageForward(true);
                bNeedHandle = true;
            } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                mAppCompletionView.pageBackward(true);
                bNeedHandle = true;
            } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                mAppCompletionView.pageForward(true);
                bNeedHandle = true;
            }

            if (bNeedHandle) {
                mAppCompletionView.updateArrowStatus();
            }
        }

        return bNeedHandle;
    }

    /**
     * Closes any open key popups of the symbol keyboard when input ends.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        if (mSymbolKeyboardView != null) {
            mSymbolKeyboardView.closing();
        }
    }

    /**
     * Public form that uses the current input connection.
     */
    public void commitTyped(boolean syncCommit) {
        commitTyped(getCurrentInputConnection(), syncCommit);
    }

    /**
     * Commits mComposing and empties it; syncCommit chooses direct editor calls or posted
     * messages. Example, assuming '.' is listed as a sentence separator: after "hello " with the
     * space flag set, composing "." is removed, the space before the cursor is deleted and ". " is
     * committed, so the editor ends with "hello. ".
     */
    private void commitTyped(InputConnection inputConnection, boolean syncCommit) {
        if (inputConnection == null) {
            return;
        }

        final int compLenth = mComposing.length();
        if (compLenth > 0) {

            if (mComplementarySpaceAdded && compLenth == 1 &&
                    isSentenceSeparator(mComposing.toString())) {
                // Delete the complementary space if a sentence separator is entered right
                // after it, and put the space behind the separator instead
                CharSequence currentCharBeforeCursor;
                synchronized(lock) {
                    // The composing text is cleared first so that the character read before the
                    // cursor is the committed space, not the separator being composed.
                    inputConnection.setComposingText("", 1);
                    currentCharBeforeCursor = inputConnection.getTextBeforeCursor(1, 0);
                }

                if (currentCharBeforeCursor != null && currentCharBeforeCursor.equals(" ")) {
                    if (syncCommit) {
                        synchronized(lock) {
                            inputConnection.deleteSurroundingText(1, 0);
                        }
                     } else {
                         // Posted before the commit below with the same delay, so the handler
                         // deletes the space before inserting ". ".
                         postDeleteComplementarySpace();
                     }
                    mComposing.append(" ");
                }
            }

            // Editors whose input type is TYPE_NULL get one commit per character.
            if (syncCommit) {
                synchronized (lock) {
                    EditorInfo tmpEi = getCurrentInputEditorInfo();
                    if (tmpEi != null && tmpEi.inputType != EditorInfo.TYPE_NULL) {
                        inputConnection.commitText(mComposing, 1);
                    } else {
                        for (int i = 0; i < mComposing.length(); i++) {
                            CharSequence ch = mComposing.subSequence(i, i + 1);
                            inputConnection.commitText(ch, 1);
                        }
                    }
                }
                // A word separator or Chinese character at the end means a word may have just
                // ended, so the word before the cursor is saved.
                if (isWordSeparator(mComposing.charAt(mComposing.length() - 1))
                        || isChineseCharacter(mComposing.charAt(mComposing.length() - 1))) {
                    // Save to the user dictionary when we see a Chinese character or a word
                    // separator
                    saveWordToUAD(inputConnection, null);
                }
            } else {
                // The posted copy is a snapshot, which lets the buffer be emptied right away even
                // though the editor changes about 100 ms later.
                postCommitText(mComposing.toString());
                if (isWordSeparator(mComposing.charAt(mComposing.length() -1))
                        || isChineseCharacter(mComposing.charAt(mComposing.length() -1))) {
                    postSaveWordToUAD(null);
                }
            }
            // From here on the composing text belongs to the editor or the handler queue.
            mComposing.setLength(0);
            mComplementarySpaceAdded = false;
        }
    }

    /**
     * The post* helpers all use a 100 ms delay, so messages posted in sequence run in the order
     * they were posted.
     */
    private void postCommitText(String commitString) {
        Message m = mCommitHandler.obtainMessage(MSG_COMMIT_TEXT);
        m.getData().putString(TEXT_CONETNT, commitString);
        mCommitHandler.sendMessageDelayed(m, 100);
    }

    private void postSetComposing(String commitString) {
        Message m = mCommitHandler.obtainMessage(MSG_SET_COMPOSING_TEXT);
        m.getData().putString(TEXT_CONETNT, commitString);
        mCommitHandler.sendMessageDelayed(m, 100);
    }

    private void postDeleteComplementarySpace() {
        Message m = mCommitHandler.obtainMessage(MSG_DELETE_COMPLEMENTARY_SPACE);
        mCommitHandler.sendMessageDelayed(m, 100);
    }

    private void postSaveWordToUAD(String lastWord) {
        Message m = mCommitHandler.obtainMessage(MSG_SAVE_WORD_TO_UAD);
        m.getData().putString(TEXT_CONETNT, lastWord);
        mCommitHandler.sendMessageDelayed(m, 100);
    }

    /**
     * With text composing, its last character is replaced by ch and everything is committed; for
     * example, composing "a" with ch "b" commits "b". With nothing composing, ch becomes the
     * composing text, which afterRecognition commits right away; otherwise it stays replaceable
     * until the user picks a candidate or moves on.
     */
    public void handleCharacter(CharSequence ch, boolean afterRecognition, boolean syncCommit) {
        InputConnection ic = getCurrentInputConnection();
        int composingLength = mComposing.length();
        if (composingLength > 0) {
            mComposing.deleteCharAt(composingLength - 1);
            mComposing.append(ch);
            commitTyped(ic, syncCommit);
        } else {
            mComposing.append(ch);
            if (ic != null) {
                if (afterRecognition) {
                    commitTyped(ic, syncCommit);
                } else {
                    if (syncCommit) {
                        synchronized (lock) {
                            ic.setComposingText(mComposing, 1);
                        }
                    } else {
                        postSetComposing(mComposing.toString());
                    }
                }
            }
        }
    }

    /**
     * Commits a chosen prediction or completion. The English path works out how much of mEngPrefix
     * is already in the editor (its length minus the composing length) and replaces only what
     * differs. Non-English modes commit the phrase and save the whole word. With nothing to
     * confirm, pending text is committed.
     */
    public void confirmCharacter(CharSequence ch, String word, boolean syncCommit) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null && ch != null && ch.length() > 0) {
            String completion = ch.toString();
            if (mMode == HWRWrapper.MODE_ENGLISH) {
                int composingLenth = mComposing.length();
                int prefixLenth = mEngPrefix.length();
                String strTmp = null;
                // A completion shorter than the prefix cannot extend it, so only the pending text
                // is committed.
                if (prefixLenth > completion.length()) {
                    Log.e(TAG, "prefix's length is larger than completion's length... are you kidding???");
                    Log.e(TAG, "prefix: " + mEngPrefix + ", completion: " + completion);
                    commitTyped(ic, true);
                } else {
                    if (composingLenth > prefixLenth) {
                        composingLenth = prefixLenth;
                    }

                    String cty = completion.substring(0, prefixLenth);
                    String mid = null;
                    int midLength = prefixLenth - composingLenth - 1;
                    if (midLength > 0) {
                        mid = mEngPrefix.substring(1, prefixLenth - composingLenth);
                    }

                    // Exact prefix match. Example: prefix "app" with composing "p" and completion
                    // "apple": "ap" is already committed, so "ple" is committed in place of the
                    // composing "p", giving "apple ".
                    if (cty.equals(mEngPrefix)) {
                        strTmp = completion.substring(prefixLenth - composingLenth, completion
                                .length());
                    } else if (cty.equalsIgnoreCase(mEngPrefix)) {
                        // An all-capital prefix keeps its capitals. Example: prefix "APP",
                        // composing length 1, completion "apple" commits "PLE", giving "APPLE ".
                        // If the inner letters differ in case, the already committed letters after
                        // the first are deleted and the completion minus its first letter is
                        // committed.
                        if (prefixLenth > 1 && mEngPrefix.equals(mEngPrefix.toUpperCase())) {
                            if (completion.equals(completion.toLowerCase())) {
                                strTmp = completion.substring(prefixLenth - composingLenth,
                                        completion.length()).toUpperCase();
                            } else if (mid != null && mid.length() != 0
                                    && !mid.equals(completion.substring(1, prefixLenth
                                                    - composingLenth))) {
                                int start = prefixLenth - composingLenth - 1;
                                if (start > 0) {
                                    ic.deleteSurroundingText(start, 0);
                                }
                                strTmp = completion.substring(1);
                            } else {
                                strTmp = completion.substring(prefixLenth - composingLenth,
                                        completion.length());
                            }
                        } else {
                            // Example: prefix "app" with composing length 1 and completion
                            // "Apple": the committed "ap" is deleted and the whole of "Apple"
                            // replaces the composing "p".
                            char prefixHeadChar = mEngPrefix.charAt(0);
                            char cantyHeadChar = completion.charAt(0);
                            if (prefixHeadChar == UserDictionary.toLowerCase(prefixHeadChar)
                                    && prefixHeadChar != cantyHeadChar) {
                                // For example, "apple" -> "Apple"
                                if (prefixLenth - composingLenth > 0) {
                                    ic.deleteSurroundingText(prefixLenth - composingLenth, 0);
                                }
                                strTmp = completion;
                            } else {
                                if (mid != null && mid.length() != 0
                                        && !mid.equals(completion.substring(1, prefixLenth
                                                - composingLenth))) {
                                    ic.deleteSurroundingText(prefixLenth - composingLenth - 1, 0);
                                    strTmp = completion.substring(1);
                                } else {
                                    if (prefixLenth - composingLenth > 0) {
                                        strTmp = completion.substring(prefixLenth - composingLenth,
                                                completion.length());
                                    } else {
                                        strTmp = mEngPrefix.substring(0, 1)
                                                + completion.substring(1);
                                    }
                                }

                            }
                        }
                    } else {
                        // find how many trailing characters of the prefix differ from the completion
                        int diffCount;
                        // Finds the smallest number of trailing prefix characters to drop so that
                        // the rest matches the completion, ignoring case. Example: prefix "appk"
                        // against "apple" matches "app" at diffCount 1. With composing length 1,
                        // nothing is deleted and "le" replaces the composing "k", giving "apple ".
                        for (diffCount = 1; diffCount < prefixLenth; diffCount++) {
                            String sub1 = completion.substring(0, prefixLenth - diffCount);
                            String sub2 = mEngPrefix.substring(0, prefixLenth - diffCount);
                            if (sub1.equalsIgnoreCase(sub2)) {
                                break;
                            }
                        }

                        if (composingLenth > 0) {
                            mComposing.setLength(0);
                        }

                        // Committed characters beyond the composing part are deleted from the
                        // editor before the rest of the completion is committed.
                        if (diffCount >= composingLenth) {
                            ic.deleteSurroundingText(diffCount - composingLenth, 0);
                        } else {
                            diffCount = composingLenth;
                            Log.e(TAG, "We should never reach here!!!!");
                        }

                        strTmp = completion.substring(prefixLenth - diffCount, completion.length());
                    }

                    if (composingLenth > 0) {
                        mComposing.setLength(0);
                    }

                    // Outside EMAIL fields a space follows the word, and the flag is set so that a
                    // separator typed next is put before that space.
                    if (strTmp != null && strTmp.length() > 0) {
                        if (mEditMode != Edit_Mode.EMAIL) {
                            strTmp += " ";
                            mComplementarySpaceAdded = true;
                        }

                        if (syncCommit) {
                            synchronized (lock) {
                                EditorInfo tmpEi = getCurrentInputEditorInfo();
                                if (tmpEi != null && tmpEi.inputType != EditorInfo.TYPE_NULL) {
                                    ic.commitText(strTmp, 1);
                                } else {
                                    for (int i = 0; i < strTmp.length(); i++) {
                                        CharSequence chars = strTmp.subSequence(i, i + 1);
                                        ic.commitText(chars, 1);
                                    }
                                }
                            }
                            saveWordToUAD(ic, completion);
                        } else {
                            postCommitText(strTmp);
                            postSaveWordToUAD(completion);
                        }
                    }
                    mEngPrefix = null;
                }
            } else {
                // word is the whole phrase. Example: composing "X", completion "YZ", word "XYZ":
                // the lengths 1 + 2 equal 3, so "X" is committed first and then "YZ". When they
                // differ, "XYZ" is committed in one piece.
                String strTmp = completion;
                if (mComposing.length() > 0) {
                    if ((mComposing.length() + strTmp.length()) == word.length()) {
                        commitTyped(ic, syncCommit);
                    } else {
                        strTmp = mComposing.substring(0) + strTmp;
                        mComposing.setLength(0);
                    }
                }
                if (strTmp.length() > 0) {
                    if (syncCommit) {
                        synchronized(lock) {
                            EditorInfo tmpEi = getCurrentInputEditorInfo();
                            if (tmpEi != null && tmpEi.inputType != EditorInfo.TYPE_NULL) {
                                ic.commitText(strTmp, 1);
                            } else {
                                for (int i = 0; i < strTmp.length(); i++) {
                                    CharSequence chars = strTmp.subSequence(i, i + 1);
                                    ic.commitText(chars, 1);
                                }
                            }
                            saveWordToUAD(ic, word);
                        }
                    } else {
                        postCommitText(strTmp);
                        postSaveWordToUAD(word);
                    }
                }
            }

        } else {
            // Nothing valid to confirm, so pending text is committed synchronously.
            commitTyped(true);
        }
    }

    /**
     * Symbol-key characters are upper-cased while the keyboard is shifted and committed
     * synchronously. A word separator also clears the front end's text.
     */
    public void handleCharacter(int primaryCode, int[] keyCodes) {
        if (mSymbolKeyboardView != null && mSymbolKeyboardView.isShifted()) {
            primaryCode = Character.toUpperCase(primaryCode);
        }
        mComposing.append((char) primaryCode);

        commitTyped(getCurrentInputConnection(), true);
        if (isWordSeparator(primaryCode)) {
            mCurrentHandWriting.clean(true);
        }
    }

    /**
     * Removes the last composing character if there is one; otherwise a DEL key event deletes from
     * the editor.
     */
    public void handleBackspace() {
        int length = mComposing.length();
        InputConnection ic = getCurrentInputConnection();
        if (length > 0) {
            mComposing.delete(length - 1, length);
            if (ic != null) {
                synchronized (lock) {
                    ic.setComposingText(mComposing, 1);
                }
            }
        } else {
            // The deleted character may be the complementary space, so the flag is dropped.
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            mComplementarySpaceAdded = false;
        }
        mCurrentHandWriting.clean(true);
    }

    /**
     * Editors whose input type is TYPE_NULL get a raw Enter key pair. Other editors get pending
     * text committed, the word before the cursor saved, and a newline sent as a key character.
     */
    public void handleEnter() {
        InputConnection ic = getCurrentInputConnection();

        if (mEditMode == Edit_Mode.TYPE_NULL) {
            keyDownUp(ic, KeyEvent.KEYCODE_ENTER);
        } else {
            commitTyped(ic, true);
            saveWordToUAD(ic, null);
            sendKeyChar('\n');
        }

        mComplementarySpaceAdded = false;
    }

    /**
     * Commits pending text synchronously before hiding the input window.
     */
    private void handleClose() {
        commitTyped(getCurrentInputConnection(), true);
        requestHideSelf(0);
        if (mSymbolKeyboardView != null) {
            mSymbolKeyboardView.closing();
        }
    }

    /**
     * Example: 0x3002 lies in 0x3000 to 0x303f, so it counts as a separator whatever the resource
     * string holds.
     */
    private boolean isWordSeparator(int code) {
        if (mWordSeparators == null) {
            mWordSeparators = getResources().getString(R.string.word_separators);
        }
        // CJK symbols and punctuation also separate words
        return mWordSeparators.contains(String.valueOf((char) code))
                || (code >= 0x3000 && code <= 0x303f);
    }

    /**
     * A containment test on the resource string; commitTyped passes a single-character string
     * here.
     */
    private boolean isSentenceSeparator(String str) {
        if (mSentenceSeparators == null) {
            mSentenceSeparators = getResources().getString(R.string.sentence_separators);
        }
        return mSentenceSeparators.contains(str);
    }

    /* Recognizes the current strokes in the given mode */
    public void instantRecognize(int mode) {
        // The strokes are recognized and the front end is cleaned before the result is used, so
        // the next stroke starts fresh.
        mHWR.setMode(mode);
        short ret = mHWR.recognize(0);

        mCandidates = mHWR.getCandidates();
        mCandidateCount = mHWR.getCandidatesCount();
        mCurrentHandWriting.clean(false);

        // Works only with return value 1 or 2 and at least one candidate. Gestures are checked
        // only for value 1 with exactly one candidate.
        if ((ret == 1 || ret == 2) && mCandidates != null && mCandidateCount > 0) {
            if (ret == 1 && mCandidateCount == 1) {
                short gesture = (short) mCandidates[0];
                if (gesture == GESTURE_BACKSPACE) {
                    handleBackspace();
                    return;
                }
                if (gesture == GESTURE_ENTER) {
                    handleEnter();
                    return;
                }
                if (gesture == GESTURE_SPACE) {
                    handleCharacter(KEYCODE_SPACE, null);
                    return;
                }
            }

            InputConnection ic = getCurrentInputConnection();
            // The previous composing character is committed asynchronously before the new top
            // candidate takes its place.
            commitTyped(ic, false);

            // Predictions and the new composing character follow only from return value 1; value 2
            // only commits pending text.
            if (ret == 1 && mCandidateCount > 0) {
                getPrediction(false);
            }
        }
    }

    /**
     * The top candidate sets the mode, fills the front end's candidate list, drives predictions
     * (digits excluded) and then becomes composing text that a later selection can replace.
     */
    private void getPrediction(boolean syncCommit) {
        char topCandidate = mCandidates[0];
        mMode = getRecognizeMode(topCandidate);
        mCurrentHandWriting.updateCandidateTexts(mCandidates, mCandidateCount, mMode, false);
        char[] ch = {topCandidate};
        if(!isNumber(topCandidate)) {
            updatePredictions(topCandidate);
        }
        handleCharacter(new String(ch), false, syncCommit);
    }

    /**
     * Builds a one-entry candidate list from the key's character so that getPrediction treats it
     * like a recognition result. Editors whose input type is TYPE_NULL always get false, which
     * leaves the key to the framework.
     */
    private boolean handleHardkeyboardChar(KeyEvent event) {
        mCandidates = new char[1];
        mCandidates[0] = (char) event.getUnicodeChar();
        mCandidateCount = 1;
        boolean handled = false;
        EditorInfo tmpEi = getCurrentInputEditorInfo();
        if (tmpEi != null && tmpEi.inputType != EditorInfo.TYPE_NULL) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_SPACE:
                    onKey(KEYCODE_SPACE, null);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_DEL:
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    handled = true;
                    break;
                default:
                    // Only letters, apostrophes and digits are taken here; other characters return
                    // false and go to the framework.
                    if (!isNumber(mCandidates[0]) && !isEnglishCharacter(mCandidates[0])) {
                        return handled;
                    }
                    mCurrentHandWriting.clean(false);
                    showSymbolKeyboard(false);
                    getPrediction(true);
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * Digits count as Chinese mode. Examples: '7' gives MODE_CHINESE, 'q' gives MODE_ENGLISH, ','
     * gives MODE_PUNCTUATION.
     */
    public static int getRecognizeMode(char c) {
        if (isChineseCharacter(c) || (c >= '0' && c <= '9'))
            return HWRWrapper.MODE_CHINESE;
        else if (isEnglishCharacter(c))
            return HWRWrapper.MODE_ENGLISH;
        else
            return HWRWrapper.MODE_PUNCTUATION;
    }

    /**
     * Replaces the composing top candidate with the chosen one. Chinese characters first refresh
     * phrase predictions and then commit asynchronously. English letters commit synchronously so
     * that the completion lookup finds the new word before the cursor. It returns the mode so the
     * caller knows which kind of candidate was taken.
     */
    public int onCandidateSelected(CharSequence candidate, boolean upUAD) {
        char c = candidate.charAt(0);

        mMode = getRecognizeMode(c);
        if (mMode == HWRWrapper.MODE_CHINESE) {
            if (isNumber(c)) {
                mCurrentHandWriting.clean(true);
                handleCharacter(candidate, true, true);
            } else {
                updateChinesePhrasePrediction(candidate.toString(), 0, true);
                handleCharacter(candidate, true, false);
            }
        } else if (mMode == HWRWrapper.MODE_ENGLISH) {
            handleCharacter(candidate, true, true);
            updateEnglishWordCompletion();
        } else {
            handleCharacter(candidate, true, true);
        }
        /**
         * update UAD at engine level
         */
        if (upUAD && c != mCandidates[0]) {
            // The recognizer is updated only when the user picked something other than its top
            // candidate.
            mHWR.updateUserAdaption(c);
        }

        return mMode;
    }

    /**
     * Takes the English word before the cursor as the key, drops a first result equal to the key,
     * and caps the list at PREDICT_MAXNUM. Example: key "app" with results "app", "apple", "apply"
     * gives "apple", "apply". With no results, null is passed to the front end.
     */
    private void updateEnglishWordCompletion() {
        if (!mSuggestEngineReady) {
            return;
        }

        if (mEditMode == Edit_Mode.PASSWORD) {
            return;
        }

        String key = getLastValidEnglishWord(getCurrentInputConnection());
        if (key != null) {
            mEngPrefix = key;

            mPredictions = null;
            String c1[] = null;
            List<CharSequence> result = mSuggest.getEnglishWordCompletion(key.toLowerCase());
            int pre_len = result == null ? 0 : result.size();
            // Only the first result is checked against the key.
            if (pre_len > 0 && key.equalsIgnoreCase(result.get(0).toString())) {
                result.remove(0);
                pre_len--;
            }
            if (pre_len > PREDICT_MAXNUM) {
                pre_len = PREDICT_MAXNUM;
            }
            if (pre_len > 0) {
                c1 = new String[pre_len];
                for (int j = 0; j < pre_len; j++) {
                    c1[j] = result.get(j).toString();
                }
            }
            mPredictions = c1;
            mCurrentHandWriting.updateEngCompletionText(c1);
        }
    }

    /**
     * Builds a Chinese key of at most seven characters and shows its predictions, or cleans the
     * front end's text when there are none. removePreComposingLength reduces both the text read
     * before the cursor and the part of the prefix assumed to be there already.
     */
    public void updateChinesePhrasePrediction(String prefix, int removePreComposingLength, boolean expandPredictions) {
        if (prefix == null || mEditMode == Edit_Mode.PASSWORD) {
            return;
        }

        String newPrefix = prefix;
        int prefixLength = prefix.length();
        // Example: prefix "Q" (one Chinese character) with 0 removed, and text before the cursor
        // "xyPQ" where P is Chinese. The scan starts at index 4 - 1 - 1 = 2, the P, prepends it,
        // then stops at y, giving the key "PQ".
        if (prefixLength < MAX_CHINESE_PREFIX_LENGTH) {
            CharSequence sentenceSeq = null;
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                synchronized (lock) {
                    sentenceSeq = ic.getTextBeforeCursor(MAX_CHINESE_PREFIX_LENGTH
                            - removePreComposingLength, 0);
                }
            }

            if (sentenceSeq != null) {
                int pre_len = sentenceSeq.length();
                // take out the chinese prefix for better predictions
                int i = pre_len - 1 - (prefixLength - removePreComposingLength);
                for (; i >= 0; i--) {
                    char c = sentenceSeq.charAt(i);
                    if (!isChineseCharacter(c))
                        break;

                    char[] ch = {c};
                    newPrefix = new String(ch) + newPrefix;
                }
            }
        } else if (prefixLength > MAX_CHINESE_PREFIX_LENGTH) {
            // A nine-character prefix keeps its last seven characters. A prefix of exactly seven
            // is used unchanged.
            newPrefix = newPrefix.substring(prefixLength -  MAX_CHINESE_PREFIX_LENGTH);
        }

        // The front end decides how many predictions to fetch, with a separate count for expanding
        // after a selection.
        getChinesePrediction(newPrefix, mCurrentHandWriting.requestedChinesePredictionCount(true),
                true);
        if(mPredictions != null) {
            mCurrentHandWriting.updatePredictionText(mPredictions, mPrefixs, expandPredictions);
        } else {
            mCurrentHandWriting.clean(true);
        }
    }

    /**
     * The candidate is not yet in the editor here, so the key is the candidate itself plus what
     * already precedes the cursor.
     */
    private void updatePredictions(char topCandidate) {
        if (!mSuggestEngineReady) {
            return;
        }

        if (mEditMode == Edit_Mode.PASSWORD) {
            return;
        }

        char[] ch = {topCandidate};
        String key = new String(ch);

        // Up to six Chinese characters right before the cursor are prepended, so the key is at
        // most seven characters long.
        if (mMode == HWRWrapper.MODE_CHINESE) {
            if (key != null && key.length() > 0) {
                CharSequence sentenceSeq = null;
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    synchronized (lock) {
                        sentenceSeq = ic.getTextBeforeCursor(MAX_CHINESE_PREFIX_LENGTH - 1, 0);
                    }
                }

                if (sentenceSeq != null) {
                    int pre_len = sentenceSeq.length();
                    for (int i = pre_len - 1; i >= 0; i--) {
                        char c = sentenceSeq.charAt(i);
                        if (!isChineseCharacter(c))
                            break;

                        char[] cs = {c};
                        key = new String(cs) + key;
                    }
                }

                getChinesePrediction(key, mCurrentHandWriting.requestedChinesePredictionCount(false),
                        true);
            }
            if (mPredictions != null) {
                mCurrentHandWriting.updatePredictionText(mPredictions, mPrefixs, false);
            }

        } else if (mMode == HWRWrapper.MODE_ENGLISH) {
            String c1[] = null;
            // For English, the key is the word before the cursor with the candidate added; it is
            // stored as mEngPrefix for confirmCharacter.
            String lastValidEnglishWord = getLastValidEnglishWord(getCurrentInputConnection());
            key = lastValidEnglishWord + key;

            mEngPrefix = key;
            List<CharSequence> result = mSuggest.getEnglishWordCompletion(key.toLowerCase());
            int pre_len = result == null ? 0 : result.size();
            if (pre_len > 0 && key.equalsIgnoreCase(result.get(0).toString())) {
                result.remove(0);
                pre_len--;
            }
            if (pre_len > PREDICT_MAXNUM) {
                pre_len = PREDICT_MAXNUM;
            }
            if (pre_len > 0) {
                c1 = new String[pre_len];
                for (int j = 0; j < pre_len; j++) {
                    c1[j] = result.get(j).toString();
                }
            }
            mPredictions = c1;
            mCurrentHandWriting.updateEngCompletionText(c1);
        }
    }

    /**
     * Walks the suffixes of fixedSpelling from the longest down. For each suffix it first adds
     * user-dictionary words that extend it, then decoder predictions, and stops once the list
     * reaches maxChinesePredictionCount. Example: for "AB", depth 0 is the dictionary for "AB", 1
     * the decoder for "AB", 2 the dictionary for "B" and 3 the decoder for "B"; reaching depth 3
     * marks the end.
     */
    private void getChinesePrediction(String fixedSpelling, int maxChinesePredictionCount,
            boolean onNewWord) {
        if ((!mSuggestEngineReady) || (mIPinyinDecoderService == null) || fixedSpelling == null
                || fixedSpelling.length() == 0) {
            return;
        }
        int fixedLen = 0;

        String[] predictions = null;

        String c1[] = null;
        int pre_len = 0;
        int uad_len;

        // A new word resets all progress and remembers the full key for later continuation calls.
        if (onNewWord) {
            mPredictions = null;
            mPrefixs.clear();
            fixedLen = 0;
            predictions = null;

            mObtainedChinesePreditionDepth = NO_PREDICTION_OBTAINED;
            mPredictionsObtainedFromCurrentLevel = 0;
            mFullLengthPrefix = fixedSpelling;
        } else {
            // A continuation appends after the existing list, so the predictions and their
            // prefixes have to line up one for one.
            if (mPredictions == null || mPrefixs == null
                    || mPredictions.length != mPrefixs.size()) {
                // Something goes wrong.
                Log.e(TAG, "Error when trying to get more Chinese predictions!!!");
                return;
            }
            fixedLen = mPredictions.length;
            predictions = mPredictions;
        }

        int his_len = fixedSpelling.length();
        for (int i = 0; i < his_len; i++) {
            String key = fixedSpelling.substring(i);
            // Each suffix's dictionary lookup happens at most once, because the depth moves past
            // 2i as soon as it is made.
            if (mIsUadOn && mObtainedChinesePreditionDepth < (i * 2)) {
                mObtainedChinesePreditionDepth = (i * 2);
                List<CharSequence> result = mSuggest.getChinesePredictions(key);
                uad_len = result == null ? 0 : result.size();
                int j, k;
                if (uad_len > 0) {
                    if (key.equalsIgnoreCase(result.get(0).toString())) {
                        result.remove(0);
                        uad_len--;
                    }
                }

                if (uad_len > 0) {
                    c1 = new String[uad_len];
                    for (j = 0; j < uad_len; j++) {
                        String word = result.get(j).toString();
                        // Keeps only words that extend the key and stores the remaining
                        // characters. Example: key "AB" with word "ABCD" keeps "CD"; "AB" and "AX"
                        // are removed. j is stepped back so the element that shifts into slot j is
                        // checked too.
                        if(word.length() > key.length()
                                && key.equalsIgnoreCase(word.substring(0, key.length()))) {
                            c1[j] = result.get(j).toString().substring(key.length());
                        } else{
                            result.remove(j);
                            uad_len--;
                            j--;
                        }
                    }
                    // The array is trimmed to the words that survived, or dropped when none did.
                    if(uad_len == 0) {
                        c1 = null;
                    } else if (uad_len < c1.length) {
                        c1 = Arrays.copyOf(c1, uad_len);
                    }
                }

                if (c1 != null && c1.length > 0) {
                    if (predictions == null) {
                        predictions = c1;
                    } else {
                        predictions = combineStrings(predictions, c1);
                    }
                    // Each prediction added in this step gets the current suffix as its prefix, at
                    // the matching index.
                    for (k = fixedLen; k < predictions.length; k++) {
                        mPrefixs.add(k, key); // For bubble UI
                    }
                    fixedLen = pre_len = predictions.length;
                    if (pre_len >= maxChinesePredictionCount) {
                        break;
                    }
                }
            }

            if (mObtainedChinesePreditionDepth < ((i * 2) + 1)) {
                List<String> result = null;
                c1 = null;
                pre_len = 0;
                int obtainedKey = 0;
                try {
                    obtainedKey = mPredictionsObtainedFromCurrentLevel;
                    int max = mIPinyinDecoderService.imGetPredictsNumNoUADWithTcPrefix(key);

                    // Example: 20 decoder predictions, a first call asking for 10: 10 are taken
                    // and 10 recorded as obtained, but the level stays open. A later call asking
                    // for 30 takes the remaining 20 - 10 = 10 from offset 10 and closes the level.
                    if (max <= maxChinesePredictionCount) {
                        pre_len = max - obtainedKey;
                        mObtainedChinesePreditionDepth = ((i * 2) + 1);
                        mPredictionsObtainedFromCurrentLevel = 0;
                    } else {
                        pre_len = maxChinesePredictionCount - obtainedKey;
                        mPredictionsObtainedFromCurrentLevel = maxChinesePredictionCount;
                    }

                    // Nothing is fetched when this suffix has no new predictions left.
                    if (pre_len > 0) {
                        result = mIPinyinDecoderService.imGetPredictListWithTcPreference(obtainedKey,
                                pre_len, key, mIsTraditionalChinesePreferred);
                    }
                } catch (RemoteException ex) {
                }

                // When the remote call fails or is never made, result stays null and no decoder
                // predictions are added for this suffix.
                pre_len = result == null ? 0 : pre_len;
                if (pre_len > 0) {
                    c1 = new String[pre_len];
                    for (int j = 0; j < pre_len; j++) {
                        c1[j] = result.get(j);
                    }
                }
                if (c1 != null && c1.length > 0) {
                    if (predictions == null) {
                        predictions = c1;
                    } else {
                        predictions = combineStrings(predictions, c1);
                    }
                    for (int k = fixedLen; k < predictions.length; k++) {
                        mPrefixs.add(k, key); // For bubble UI
                    }
                    fixedLen = pre_len = predictions.length;

                    if (pre_len >= maxChinesePredictionCount) {
                        break;
                    }
                }
            }

            c1 = null;
        }

        // Once the decoder level of the last suffix is done, no source is left, so
        // hasMorePredictions turns false.
        if (mObtainedChinesePreditionDepth >= (his_len * 2) - 1) {
            mObtainedChinesePreditionDepth = PREDICTION_REACH_THE_END;
        }
        mPredictions = predictions;
    }

    /**
     * Fetches more only when the current list is shorter than requested and the sources are not
     * exhausted; otherwise the existing list is returned unchanged.
     */
    public String[] getMoreChinesePreditions(int maxChinesePredictionCount) {
        if (null == mPredictions || mPredictions.length < maxChinesePredictionCount) {
            if (mObtainedChinesePreditionDepth != PREDICTION_REACH_THE_END) {
                getChinesePrediction(mFullLengthPrefix, maxChinesePredictionCount, false);
                return mPredictions;
            }
        }
        return mPredictions;
    }

    /**
     * Returns the case-insensitive index of str in strList, or -1 when either is empty or null.
     */
    private static int findString(String[] strList, String str) {
        int index = -1;
        if (strList != null && strList.length != 0 && str != null && str.length() != 0)
            for (int i=0;i<strList.length;i++){
                if (str.equalsIgnoreCase(strList[i])){
                    index=i;
                    break;
                }
            }
        return index;
    }

    /**
     * Appends to c1 the entries of c2 that are not already in it, ignoring case. Duplicates are
     * set to null inside the caller's c2 array. Example: c1 "ab", "cd" and c2 "CD", "ef" give
     * "ab", "cd", "ef".
     */
    private static String[] combineStrings(String[] c1, String[] c2) {
        int count = 0;
        String[] completions = null;
        if (c1 != null) {
            count += c1.length;
            if (c2 != null) {
                for (int i = 0; i < c2.length; i++) {
                    if (findString(c1, c2[i]) >= 0) {
                        c2[i] = null;
                    } else {
                        count++;
                    }
                }
            }
        } else if (c2 != null) {
            count += c2.length;
        }
        if (count > 0) {
            completions = new String[count];
            int count1 = c1.length;
            System.arraycopy(c1, 0, completions, 0, count1);
            if (c2 != null) {
                for (int i = 0; i < c2.length; i++) {
                    if (c2[i] != null) {
                        completions[count1++] = c2[i];
                    }
                }
            }
        }
        return completions;
    }

    /**
     * ASCII letters plus the apostrophe, so a word such as "don't" is read as one word.
     */
    public static boolean isEnglishCharacter(char c) {
        boolean result = false;
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
            || c == '\'') {
            result = true;
        }
        return result;
    }

    public static boolean isNumber(char c) {
        return c>='0' && c<='9';
    }

    /**
     * Scans back over up to 30 characters before the cursor and returns the trailing run of
     * English characters. Example: "say hello" gives "hello". Text ending in a space gives an
     * empty string, and no connection or no text gives null.
     */
    private String getLastValidEnglishWord(InputConnection ic) {
        if(ic == null)
            return null;
        String result = null;
        if(ic != null) {
            CharSequence sentenceSeq;
            synchronized(lock) {
                sentenceSeq = ic.getTextBeforeCursor(MAX_TEXT_LENGTH_BEFORE_CURSOR, 0);
            }

            if (sentenceSeq != null) {
                String prefix = sentenceSeq.toString();
                int start = prefix.length() - 1;
                for (; start >= 0; start--) {
                    char ch = prefix.charAt(start);
                    if (!isEnglishCharacter(ch))
                        break;
                }
                result = prefix.substring(start + 1);
            }
        }
        return result;
    }

    /**
     * The basic CJK Unified Ideographs block plus U+F900 to U+FAD9 of the CJK Compatibility
     * Ideographs.
     */
    public static boolean isChineseCharacter(char c) {
        return (c >= 0x4E00 && c <= 0x9FFF) || (c >= 0xF900 && c <= 0xFAD9);
    }


    /**
     * Saves either the given word or one read back from the text before the cursor. Only one
     * trailing space, newline or separator is skipped before the read. Two Chinese characters are
     * saved as a pair; otherwise a run of at least two English characters is saved.
     */
    private void saveWordToUAD(InputConnection ic, String lastEnglishWord) {
        if (!mSuggestEngineReady || ic == null) {
            return;
        }
        if (!mIsUadOn) {
            return;
        }


        if (!TextUtils.isEmpty(lastEnglishWord)) {
            mUserDictionary.addWord(lastEnglishWord, 1);
        } else {
            CharSequence sentenceSeq;
            synchronized (lock) {
                sentenceSeq = ic.getTextBeforeCursor(MAX_TEXT_LENGTH_BEFORE_CURSOR, 0);
            }

            if (sentenceSeq != null) {
                String prefix = sentenceSeq.toString();
                if (prefix == null)
                    return;

                int end = prefix.length();
                String result = null;
                if (end > 0) {
                    char c = prefix.charAt(end - 1);
                    // Only one trailing character is skipped. Example: "abc. " drops the space,
                    // but '.' is not English, so the run is empty and nothing is saved.
                    if (c == ' ' || c == '\n' || isWordSeparator(c)) {
                        end--;
                    }
                    int start = end;
                    // Example: text ending in two Chinese characters saves exactly those two,
                    // whatever comes before them.
                    if (start >= 2 && isChineseCharacter(prefix.charAt(start-1))
                            && isChineseCharacter(prefix.charAt(start-2))) {
                        result = prefix.substring(start - 2, end);
                        mUserDictionary.addWord(result, 1);
                        return;
                    }

                    // A single trailing Chinese character is stepped over, so "hello" followed by
                    // one Chinese character saves "hello".
                    if (start >= 2 && isChineseCharacter(prefix.charAt(start - 1))) {
                        start --;
                        end = start;
                    }
                    for (; start > 0; start--) {
                        char ch = prefix.charAt(start - 1);
                        if (!isEnglishCharacter(ch))
                            break;
                    }
                    // Single letters such as "a" are not saved.
                    if (end - start < 2) {
                        // At least 2 English characters should be put into UAD at one time.
                        return;
                    } else {
                        result = prefix.substring(start, end);
                    }
                }

                if (result != null && result.length() > 0) {
                    // Example: "Apple" is saved as "apple"; "APPLE" and "iPhone" are saved
                    // unchanged because they do not match this pattern.
                    String lowerCase = result.toLowerCase();
                    char headChar = result.charAt(0);
                    if (headChar != UserDictionary.toLowerCase(headChar)
                            && lowerCase.substring(1).equals(result.substring(1))) {
                        // If the heading character is upper case character and the other
                        // characters are low case, we treat this case
                        // as a word written in a lowcase, e.g. "Apple" -> "apple"
                        result = lowerCase;
                    }
                    mUserDictionary.addWord(result, 1);
                }
            }
        }
    }

    /**
     * Pending text is committed first so that the command acts on up-to-date editor content.
     */
    public boolean performPrivateCommand(String action, Bundle data) {

        InputConnection inputConnection = getCurrentInputConnection();
        boolean eventHandled = false;

        if (inputConnection != null) {
            // commit any pending text
            commitTyped(inputConnection, true);

            synchronized (lock) {
                // When mIsOMSPlatform is set, the command is turned into a synthesized tap instead
                // of being forwarded.
                if (mIsOMSPlatform) {
                    eventHandled = omsSendTouchEvents(data, inputConnection);
                } else {
                    eventHandled = inputConnection.performPrivateCommand(action, data);
                }
            }
        }

        return eventHandled;
    }

    /**
     * Reads a click MotionEvent from the bundle and sends a down and then an up touch at the same
     * coordinates, each with the current uptime. It returns false when the bundle holds no such
     * event.
     */
    private boolean omsSendTouchEvents(Bundle data, InputConnection inputConnection) {

        boolean eventHandled = false;

        MotionEvent event = data.getParcelable("android.ime.command.MOTION_CLICK");
        if (event != null) {
            float x = event.getX();
            float y = event.getY();
            long time = SystemClock.uptimeMillis();
            MotionEvent downTouch = MotionEvent.obtain(time, time,
                    MotionEvent.ACTION_DOWN, x, y, 0);
            time = SystemClock.uptimeMillis();
            MotionEvent upTouch = MotionEvent.obtain(time, time,
                    MotionEvent.ACTION_UP, x, y, 0);

            // The down event goes back in the incoming bundle, and the up event is sent in a fresh
            // bundle of its own.
            data.putParcelable("touch-event", downTouch);
            inputConnection.performPrivateCommand("send-touch-event", data);
            Bundle bundle = new Bundle();
            bundle.putParcelable("touch-event", upTouch);
            inputConnection.performPrivateCommand("send-touch-event", bundle);
            eventHandled = true;
        }

        return eventHandled;
    }

    /**
     * Touch messages are sent without delay. Down events always stay queued, while only the newest
     * pending move event is kept. It returns true whether or not the handler delivers the command.
     */
    public boolean postPerformPrivateCommand(Bundle data, int msgId) {
        // remove previous touch event so that handwriting is smooth
        if (MSG_SEND_TOUCH_EVENT == msgId) {
            mCommitHandler.removeMessages(MSG_SEND_TOUCH_EVENT);
        }

        Message m = mCommitHandler.obtainMessage(msgId);
        m.setData(data);
        mCommitHandler.sendMessage(m);
        return true;
    }

    /**
     * Makes the next onStartInputView reload settings.
     */
    public static void reloadSettings() {
        mSettingsChanged = true;
    }

    /**
     * Maps setting index 0 to 6 to a fixed list of colour resources; any other index gives the
     * blue one.
     */
    public int getBrushColor() {
        Resources res = getResources();
        int color = 0;
        int index = getImeCfgInt("ime_config_hwcolor");
        switch (index) {
            case 0:
                color = res.getColor(R.color.hwblue);
                break;
            case 1:
                color = res.getColor(R.color.hwyellow);
                break;
            case 2:
                color = res.getColor(R.color.hwchoc);
                break;
            case 3:
                color = res.getColor(R.color.hwblack);
                break;
            case 4:
                color = res.getColor(R.color.hwred);
                break;
            case 5:
                color = res.getColor(R.color.hwgreen);
                break;
            case 6:
                color = res.getColor(R.color.hwgray);
                break;
            default:
                // never goes here.
                color = res.getColor(R.color.hwblue);
                break;
        }
        return color;
    }

    /**
     * Maps the speed setting to a value that falls as the index grows.
     */
    public int getHandWritingSpeed() {
        Resources res = getResources();
        int step = res.getInteger(R.integer.pref_hw_speed_step);
        int min = res.getInteger(R.integer.pref_hw_speed_min);
        int max = res.getInteger(R.integer.pref_hw_speed_max);
        int rate = res.getInteger(R.integer.pref_hw_speed_rate);

        int index = getImeCfgInt("ime_config_hwspeed");

        // Example: step 10, min 2, max 12, rate 2, index 4: (10 - 4) x (10 / 10) + 2 = 8, divided
        // by 2 is 4.0, returned as 4000.
        float ret = ((step - index) * ((float) (max - min) / (float) step) + min) / (float) rate;
        return (int) (ret * 1000);
    }

    /**
     * Maps setting index 0 to 3 to brush sizes in pixels; any other index gives 8.
     */
    public int getBrushSize() {
        int index = getImeCfgInt("ime_config_hwbrush");
        Resources res = getResources();
        int val = 8;
        switch (index) {
            case 0:
                val = res.getDimensionPixelSize(R.dimen.hwbrush_smallest);
                break;
            case 1:
                val = res.getDimensionPixelSize(R.dimen.hwbrush_smaller);
                break;
            case 2:
                val = res.getDimensionPixelSize(R.dimen.hwbrush_larger);
                break;
            case 3:
                val = res.getDimensionPixelSize(R.dimen.hwbrush_largest);
                break;
            default:
                // never goes here.
                val = 8;
                break;
        }
        return val;
    }

    /**
     * Does nothing unless vibration is enabled. Haptic feedback ignores the global haptic setting
     * and needs an input view; otherwise the system vibrator runs for the configured time.
     */
    void vibrate() {
        if (!mVibrateOn) {
            return;
        }

        if (mSupportHapticFeedback) {
            if (null != mInputView) {
                mInputView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        } else {
            if (mVibrator == null) {
                mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (mVibrator != null) {
                mVibrator.vibrate(mVibrationTime);
            }
        }
    }

    /**
     * The first call fetches the audio manager and ringer mode. No sound is played when sound is
     * off or the ringer is not normal.
     */
    void playSound(int sound) {

        if (mAudioManager == null) {
            updateRingerMode();
        }

        if (!mSoundOn || mSilentMode) {
            return;
        }

        if (mAudioManager != null) {
            mAudioManager.playSoundEffect(sound, FX_VOLUME);
        }
    }

    /**
     * Vibrate and silent ringer modes both count as silent.
     */
    private void updateRingerMode() {

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioManager != null) {
            mSilentMode = (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
        }
    }

    /**
     * Commits the app completion at a valid index. The completion view is cleared even when the
     * index is out of range or no connection exists.
     */
    @Override
    public void pickSuggestionManually(int index, String word) {
        if (mCompletionInfo != null && index >= 0 && index < mCompletionInfo.length) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                CompletionInfo ci = mCompletionInfo[index];
                ic.commitCompletion(ci);
            }
        }
        mAppCompletionView.clean();
    }

    /**
     * Commits the completion the view has highlighted, then clears the view.
     */
    private void pickDefaultSuggestion() {
        if (mCompletionInfo != null) {
            int index = mAppCompletionView.getActiveSuggestionIndex();

            if (index >= 0 && index < mCompletionInfo.length) {
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    ic.commitCompletion(mCompletionInfo[index]);
                }
            }
        }
        mAppCompletionView.clean();
    }

    /**
     * Also true before any Chinese lookup, since NO_PREDICTION_OBTAINED differs from the end
     * marker.
     */
    @Override
    public boolean hasMorePredictions() {
        return mObtainedChinesePreditionDepth != PREDICTION_REACH_THE_END;
    }

    /**
     * Requests are served by continuing the last Chinese lookup.
     */
    @Override
    public String[] getPredictions(int count) {
        return getMoreChinesePreditions(count);
    }

    /**
     * Value read once in onCreate.
     */
    public boolean isCandybar() {
        return mIsCandybar;
    }

    /**
     * Stores the decoder interface once the bind completes; Chinese decoder predictions stay empty
     * until then.
     */
    public class PinyinDecoderServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIPinyinDecoderService = IPinyinDecoderService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Front-end contract: the service drives it through the input-view lifecycle, pushes
     * candidates and predictions to it, and asks it for view insets and prediction counts.
     */
    public interface HandWritingBase {
        /**
         * The service passes true after text-level events such as backspace, a word separator or a
         * cursor move, and false when strokes are used up or the view changes.
         */
        void clean(boolean textOnly);

        void init();

        void loadFromSetup();

        void onComputeInsets(InputMethodService.Insets outInsets);

        View onCreateInputView(boolean isLandScapeMode);

        void onDestroy();

        void onFinishInputView();

        void onLocaleInfoChanged();

        void onStartInputView();

        void onSymbolKeyboardVisibilityChanged(boolean visible);

        /**
         * The service passes true when expanding predictions after a candidate was selected, and
         * false for predictions that follow recognition.
         */
        int requestedChinesePredictionCount(boolean expand);

        void setImeOptions(Resources res, EditorInfo editorInfo);

        /**
         * getPrediction passes false for the last argument.
         */
        void updateCandidateTexts(char[] candidates, int candidateCount, int mode,
                boolean isPinYinCandidates);

        void updateEngCompletionText(String[] completions);

        void updatePredictionText(String[] predictions, Vector<String> prefixs, boolean expand);

        void updateRecognizingRegions();
    }
}
