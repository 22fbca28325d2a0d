package com.motorola.inputmethod.motosmarthandwriting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manage Google voice to text input engine.
 */
class GoogleVoiceManager extends VoiceKeyboardManager {

    // Extras added to the recognizer intent.
    private static final String EXTRA_RECOGNITION_CONTEXT
        = "android.speech.extras.RECOGNITION_CONTEXT";
    private static final String EXTRA_CALLING_PACKAGE = "calling_package";

    /**
     * Silence of 1000 ms ends the input.
     */
    private static final long INPUT_COMPLETE_SILENCE_LENGTH_DEFAULT_VALUE_MILLIS = 1000;
    private static final String EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS =
            "android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS";

    /**
     * Tag used to print debug log.
     */
    private static final String TAG = "###### GoogleVoiceManager ######";

    /**
     * Singleton instance of this class.
     */
    private static GoogleVoiceManager mInstance = null;

    /**
     * "Cancel" button in Google voice to text panel.
     */
    private TextView mButton = null;

    /**
     * Icon of Google voice to text panel, it may be microphone or waveform.
     */
    private ImageView mImageView;

    /**
     * Text below the icon.
     */
    private TextView mTitleView;

    /**
     * Progress bar shown below text.
     */
    private ProgressBar mProgress;

    /**
     * When the recorded audio was captured, the buffer caches the content.
     */
    private ByteArrayOutputStream mWaveBuffer = null;

    /**
     * Index of the voice wave buffer when speech started.
     */
    private int mSpeechStart;

    /**
     * Speech recognizer of Google voice to text.
     */
    private SpeechRecognizer mSpeechRecognizer = null;

    /**
     * ID list of drawables of each voice level.
     */
    private int mic_level_drawables[] = {
        R.drawable.speak_now_level0, R.drawable.speak_now_level1, R.drawable.speak_now_level2,
        R.drawable.speak_now_level3, R.drawable.speak_now_level4, R.drawable.speak_now_level5,
        R.drawable.speak_now_level6
    };

    /**
     * RMS value of the current speech.
     */
    private float mVolume;

    /** Syncronize object of mVolume. */
    private Byte[] mVolumeSyncObj = new Byte[0];

    /**
     * Listener of Google recognizer's events.
     */
    private RecognitionListener mRecognitionListener = new RecognitionListener() {
        public void onReadyForSpeech(Bundle params) {
            showListening();
        }
        public void onBeginningOfSpeech() {
            mSpeechEnded = false;
            // mark the start of the speech for buffer
            mSpeechStart = mWaveBuffer.size();
        }
        public void onEndOfSpeech() {
            mSpeechEnded = true;
            // Volume polling stops before the waveform replaces the level icon; otherwise the next
            // poll would overwrite it.
            mHandler.removeCallbacks(mUpdateVolumeRunnable);
            // working
            mCurrentStatus = 3;

            mHandler.post(new Runnable() {
                public void run() {
                    // The end index is read when the runnable runs, so bytes that arrive before
                    // then are included in the drawing.
                    showWorking(mWaveBuffer, mSpeechStart, mWaveBuffer.size());
                }
            });
        }
        public void onRmsChanged(float rmsdB) {
            // mVolume is written by the listener and read by updateVolumeLevel, so both sides take
            // this lock.
            synchronized (mVolumeSyncObj) {
                mVolume = rmsdB;
            }
        }

        public void onBufferReceived(byte[] buf) {
            // mWaveBuffer is allocated in startRecognition and nulled in onFinish, so buffers must
            // only arrive between the two.
            mWaveBuffer.write(buf, 0, buf.length);
        }
        public void onError(int error) {
            GoogleVoiceManager.this.onError(error);
        }
        public void onResults(Bundle resultsBundle) {
            if (mIsVoiceKeyboardShown) {
                List<String> results = resultsBundle
                            .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                // For each word of the best result, collect the words at the
                // matching positions of the other results as alternatives.
                Map<String, List<CharSequence>> alternatives =
                            new HashMap<String, List<CharSequence>>();
                if (results.size() >= 2) {
                    String words[][] = new String[results.size()][];
                    for (int i = 0; i < words.length; ++i) {
                        words[i] = results.get(i).split(" ");
                    }
                    for (int k = 0; k < words[0].length; ++k) {
                        // put replaces any earlier list, so a word repeated in the best result
                        // keeps only the alternatives found for its last occurrence.
                        alternatives.put(words[0][k], new ArrayList<CharSequence>());
                        for (int j = 1; j < words.length; j++) {
                            // Best and alternative results can differ in word count, so each
                            // best-result word k maps to the proportional slice [k*m/n, (k+1)*m/n)
                            // of an m-word alternative. Example: n=2, m=5 gives slices 0..1 and
                            // 2..4. When m < n some slices are empty: n=3, m=1 gives only word 2
                            // an alternative.
                            int begin = k * words[j].length / words[0].length;
                            int end = (k + 1) * words[j].length / words[0].length;
                            end = Math.min(words[j].length, end);
                            for (int i = begin; i < end; ++i) {
                                List<CharSequence> l =
                                            alternatives.get(words[0][k]);
                                // Alternatives per word have no duplicates and are capped at 6
                                // entries, whatever the number of results.
                                if (!l.contains(words[j][i]) && l.size() < 6) {
                                    l.add(words[j][i]);
                                }
                            }
                        }
                    }
                }
                // Trimming happens after the alternatives are built, so words from results past
                // the fifth can still appear as alternatives.
                if (results.size() > 5) {
                    results = results.subList(0, 5);
                }
                if (mVIListener != null) {
                    mVIListener.onVoiceResults(results, alternatives);
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        hideVoiceKeyboard();
                    }
                });
            }

            // The status returns to idle even when the panel was hidden and no results were
            // delivered.
            mCurrentStatus = 0;
        }
        public void onPartialResults(Bundle partialResults) {}
        public void onEvent(int eventType, Bundle params) {}
    };

    private Whitelist mBlacklist;

    /**
     * Constructor.
     *
     * @param currentContext Current input method context.
     * @param inputListener  Object to receive voice input result.
     */
    private GoogleVoiceManager(MotoSmartHandWritingService currentContext,
                VoiceInputListener inputListener, int engineId) {
        super(currentContext, inputListener, engineId);
        initRecognizer(currentContext);
        mBlacklist = new Whitelist();
        // Fields that mBlacklist matches are reported as blacklisted by isBlacklistedField.
        mBlacklist.addApp("com.android.setupwizard");
    }

    /**
     * Return the singleton instance, creating it or binding it to the given
     * context and listener.
     */
    public static GoogleVoiceManager getInstance(MotoSmartHandWritingService currentContext,
                VoiceInputListener inputListener) {
        if (mInstance == null) {
            // Create a new instance.
            mInstance = new GoogleVoiceManager(currentContext, inputListener, 1);
        } else {
            // Update context and listener.
            if (mInstance.mContext != null) {
                Log.e(TAG, "Global instance is reused by onFinish() was not called"
                            + " in last usage!!");
                // A non-null mContext means the previous session was not finished. It is finished
                // here so its callbacks, recognizer and wave buffer are released before the
                // instance is rebound.
                mInstance.onFinish();
            }
            mInstance.mContext = currentContext;
            mInstance.mVIListener = inputListener;

            mInstance.initPopupWindow(currentContext);

            // A new recognizer is created for the new context. The wave buffer, nulled by
            // onFinish, is reallocated by startRecognition.
            mInstance.initRecognizer(currentContext);
        }
        return mInstance;
    }

    /**
     * Tell whether Google recognition is available, that is to say, the Google
     * voice search recognition service is installed and recognition is available.
     */
    @Override
    public boolean isRecognitionAvailable(Context context) {
        return isServiceAvailable(context)
                    && SpeechRecognizer.isRecognitionAvailable(context);
    }

    @Override
    public boolean isBlacklistedField(FieldContext context) {
        return mBlacklist.matches(context);
    }

    /**
     * Create the speech recognizer and set its recognition listener.
     */
    private void initRecognizer(Context context) {
        if (mSpeechRecognizer != null) {
            // The old recognizer is destroyed before it is replaced so it does not stay alive.
            mSpeechRecognizer.destroy();
        }
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
    }

    /**
     * Create Google voice view.
     * @return Google voice view.
     */
    @Override
    public View createVoiceKeyboardView() {
        View voiceKeyBoardView =
                View.inflate(mContext, R.layout.google_voice_view, null);
        mButton = (TextView) voiceKeyBoardView.findViewById(R.id.cancel);
        mButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        mImageView = (ImageView) voiceKeyBoardView.findViewById(R.id.image);
        mTitleView = (TextView) voiceKeyBoardView.findViewById(R.id.text);
        mProgress = (ProgressBar) voiceKeyBoardView.findViewById(R.id.progress);

        // set the height of google voice keyboard,
        // notice, the height of the button should be subtracted
        // explicitly as LinearLayout's height can not be aligned
        int height = getExpectedHeight();
        LinearLayout statusContainer = (LinearLayout) voiceKeyBoardView
                    .findViewById(R.id.status_container);
        int buttonHeight =
                    mContext.getResources().getDimensionPixelSize(
                                R.dimen.google_voice_button_height);
        // The status area gets the expected height minus the cancel button height, so the whole
        // panel adds up to the expected height.
        statusContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height - buttonHeight));
        return voiceKeyBoardView;
    }

    /**
     * Start recognizing with the Google speech recognizer.
     * @param fieldContext The field context.
     */
    @Override
    public void startRecognition(FieldContext fieldContext) {
        if (mContext == null || mVIListener == null) {
            Log.e(TAG, "Error starting recognition, invalid context or listener!!!");
            return;
        }
        if (!SpeechRecognizer.isRecognitionAvailable(mContext)) {
            // The panel is shown first because showErrorMessage draws only while the panel is
            // shown.
            showVoiceKeyboard();
            showErrorMessage(mContext.getResources().getText(
                        R.string.voice_not_available));
            return;
        }

        showVoiceKeyboard();

        // allocate buffer
        if (mWaveBuffer == null) {
            mWaveBuffer = new ByteArrayOutputStream();
        } else if (mWaveBuffer.size() > 0) {
            // reset keeps the allocated capacity. mSpeechStart is reset so a session without a
            // beginning-of-speech callback draws from offset 0.
            mWaveBuffer.reset();
        }
        mSpeechStart = 0;

        showStartState();

        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        i.putExtra(EXTRA_RECOGNITION_CONTEXT, fieldContext.getBundle());
        i.putExtra(EXTRA_CALLING_PACKAGE, "motoime");
        i.putExtra(EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS,
                INPUT_COMPLETE_SILENCE_LENGTH_DEFAULT_VALUE_MILLIS);

        String locale = getLocale();
        if (locale != null) {
            // In android, language tag uses '-' (e.g. en-US),
            // but Java language locale uses '_' (en_US).
            locale = locale.replaceFirst("_", "-");
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale);
        }
        mSpeechRecognizer.startListening(i);
    }

    /**
     * Called when the cancel button is clicked.
     *
     * Cancel means stopping and hiding current voice input session.
     */
    @Override
    public void onCancel() {
        super.onCancel();

        // While an error message is shown, only its pending auto-hide is dropped; the recognizer
        // is not cancelled.
        if (mIsErrorMessageShown) {
            mHandler.removeCallbacks(mHideErrorMessageRunnable);
            mIsErrorMessageShown = false;
        } else {
            mHandler.removeCallbacks(mUpdateVolumeRunnable);
            mSpeechRecognizer.cancel();
        }
    }

    /**
     * Called when this voice keyboard manager is no longer used; releases the
     * recognizer, the views and the wave buffer.
     */
    @Override
    public void onFinish() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateVolumeRunnable);
            mHandler.removeCallbacks(mHideErrorMessageRunnable);
        }
        mSpeechRecognizer.destroy();

        mButton = null;

        mImageView = null;
        mTitleView = null;
        mProgress = null;

        try {
            mWaveBuffer.close();
        } catch (Exception e) {
            Log.e(TAG, "Error closing the wave buffer!!!");
        }
        mWaveBuffer = null;

        super.onFinish();
    }

    /**
     * Restore the Google voice panel according to the current status.
     */
    @Override
    protected void onResume() {
        super.onResume();
        switch (mCurrentStatus) {
            case 1: // start
                showStartState();
                break;
            case 2: // listening
                showListening();
                break;
            case 3: // working
                // Status 3 is set only in onEndOfSpeech, after startRecognition has allocated the
                // wave buffer.
                showWorking(mWaveBuffer, mSpeechStart, mWaveBuffer.size());
                break;
            case 4: // error
                // The stored error number is replayed so the same message is shown again.
                onError(mErrorNo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int error) {
        // Stops level polling so it cannot overwrite the error icon.
        mHandler.removeCallbacks(mUpdateVolumeRunnable);
        super.onError(error);
    }

    /**
     * Make the Google voice panel enter "start state".
     */
    private void showStartState() {
        mImageView.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.mic_slash));
        mTitleView.setText(R.string.voice_initializing);
        mProgress.setVisibility(View.GONE);
        mButton.setText(R.string.cancel);
        // showWorking may leave FIT_XY; the icon needs FIT_CENTER back.
        if (mImageView.getScaleType() != ImageView.ScaleType.FIT_CENTER)
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mCurrentStatus = 1;
    }

    /**
     * In Google voice panel, make volume icon "microphone" and text "Speak now",
     * and start updating the volume level.
     */
    private void showListening() {
        if (mIsVoiceKeyboardShown) {
            mHandler.post(new Runnable() {
                public void run() {
                    showSpeakNow();
                }
            });
            // Removing first keeps a repeated call, such as the ready callback followed by
            // onResume, from starting a second polling loop.
            mHandler.removeCallbacks(mUpdateVolumeRunnable);
            mHandler.postDelayed(mUpdateVolumeRunnable, 50L);
        }

        // Status is set even when the panel is hidden, so onResume can restore the listening state
        // later.
        mCurrentStatus = 2;
    }

    /**
     * In Google voice panel, make volume icon "microphone",
     * and the text will be "Speak now".
     */
    private void showSpeakNow() {
        if (mIsVoiceKeyboardShown) {
            mImageView.setImageDrawable(mContext.getResources()
                    .getDrawable(mic_level_drawables[0]));
            mTitleView.setText(R.string.speak_now);
        }
    }

    /**
     * Update the Google voice panel according to the current voice volume. This
     * is called periodically while listening.
     */
    private void updateVolumeLevel() {
        final float MIN_MICPHONE_LEVEL = 15.0f;
        final float MAX_MICPHONE_LEVEL = 30.0f;
        float dB;
        synchronized (mVolumeSyncObj) {
            dB = mVolume;
        }
        int level = 0;
        int maxLevel = mic_level_drawables.length - 1;

        if (dB < MIN_MICPHONE_LEVEL) {
            level = 0;
        } else if (dB > MAX_MICPHONE_LEVEL) {
            level = maxLevel;
        } else {
            // Maps 15..30 dB linearly onto drawable levels 0..6, clamped at both ends. Example:
            // 22.5 dB gives round(7.5/15*6) = 3.
            level = Math.round((dB - MIN_MICPHONE_LEVEL)
                        / (MAX_MICPHONE_LEVEL - MIN_MICPHONE_LEVEL) * maxLevel);
        }

        // The polling runnable can still fire after onFinish has nulled the views, so nothing is
        // drawn then.
        if (mImageView != null && mContext != null
                && mContext.getResources() != null) {
            mImageView.setImageDrawable(mContext.getResources()
                        .getDrawable(mic_level_drawables[level]));
        }
    }

    /**
     * Show the recorded waveform and the "working" text.
     */
    private void showWorking(ByteArrayOutputStream waveBuf, int start, int end) {
        if (mIsVoiceKeyboardShown) {
            final int w = mContext.getResources().getDisplayMetrics().widthPixels;
            int h = mImageView.getHeight();
            // An unlaid-out view has height 0, so its natural height is measured. FIT_XY then
            // stretches the bitmap to the view.
            if (h <= 0) {
                mImageView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                h = mImageView.getMeasuredHeight();
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (w > 0 && h > 0) {
                Bitmap wave_bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(wave_bmp);
                // Starts drawing up to 3000 bytes before the marked speech start, clamped at 0.
                // Example: start 5000, end 9000 gives offset 2000, length 7000 bytes, which is
                // 3500 16-bit samples. An odd byte count drops the last byte.
                int adjust_start = start >= 3000 ?
                                start - 3000 : 0;
                drawWave(ByteBuffer.wrap(waveBuf.toByteArray(), adjust_start,
                            end - adjust_start).order(ByteOrder.nativeOrder()).asShortBuffer(),
                            canvas, w, h);
                mImageView.setImageBitmap(wave_bmp);
                mTitleView.setText(R.string.working);
                mProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    private void drawWave(ShortBuffer waveBuf, Canvas canvas, int w, int h) {
        // determine how many samples we process for each pixel
        int npw = 200;
        // Each bar averages 200 samples, and there are never more bars than pixel columns.
        // Example: 3500 samples gives 17 bars, and with w=1080 deltaX is about 63.5, so the stroke
        // is 3. Fewer than 200 samples gives 0 bars; deltaX is then a float division by zero
        // (infinite), but the loop never runs.
        int numSample = waveBuf.limit() / npw;
        int yMax = h / 2;
        // An average amplitude of 8192 reaches the full half-height. Example: h=200 gives yMax 100
        // and scaleY 81.92, so an average of 4096 draws 50 px. Values are clamped to yMax-2 to
        // stay inside the bitmap.
        float scaleY = 8192.0f / yMax;
        if (numSample > w) {
            numSample = w;
        }
        float deltaX = ((float) w) / numSample;
        float strokeWidth;
        if (deltaX > 3) {
            strokeWidth = 3;
        } else {
            strokeWidth = Math.max(1, deltaX - 0.05f);
        }

        int sign = 1;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setPathEffect(new CornerPathEffect(3));
        canvas.translate(0, yMax);
        float x = 0, y = 0;
        Path wavePath = new Path();
        wavePath.moveTo(x, y);
        for (int i = 0; i < numSample; i++) {
            y = getAverageAbs(waveBuf, i, npw);
            y = Math.min(y / scaleY, yMax - 2);
            // Bars alternate above and below the centre line, which the earlier translate placed
            // at yMax.
            y *= sign; // bottom half need to be negative.
            // Each bar is a horizontal segment at height y, from x to x+deltaX. The
            // CornerPathEffect rounds the joins between bars.
            wavePath.lineTo(x, y);
            x += deltaX;
            wavePath.lineTo(x, y);
            sign = -sign;
        }
        canvas.drawPath(wavePath, paint);
    }

    private int getAverageAbs(ShortBuffer waveBuf, int index, int npw) {
        int start = index * npw;
        int total = 0;
        for (int i = 0; i < npw; i++) {
            // Reads samples index*npw to index*npw+npw-1 with absolute get, so the buffer position
            // is untouched. These are always in range because numSample <= limit/npw. The sum of
            // at most 200*32768 fits in an int, and the result is truncated.
            total += Math.abs(waveBuf.get(start + i));
        }
        return total / npw;
    }

    /**
     * Convert returned error type of the recognizer to text id which will be
     * displayed to user.
     *
     * @return Text id.
     */
    @Override
    public int getErrorStringId(int error) {
        int id = R.string.could_not_connect;
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                id = R.string.audio_problem;
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                id = R.string.could_not_connect;
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                // usually caused by too long speech
                id = mSpeechEnded ? R.string.could_not_connect
                    : R.string.too_much_speech;
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                id = R.string.no_matches_found;
                break;
            case SpeechRecognizer.ERROR_SERVER:
                // if can connect to server, but server returns error
                id = R.string.server_error;
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                // no speech heard
                id = R.string.no_speech_heard;
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                // reported as voice search not installed
                id = R.string.voice_not_installed;
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                id = R.string.service_busy;
                break;
            // Every branch assigns id, so the initial value is never returned.
            default:
                id = R.string.voice_error;
                break;
        }
        return id;
    }

    /**
     * Show error message on Google voice keyboard.
     *
     * @param msg Message to show
     */
    @Override
    public void showErrorMessage(CharSequence msg) {
        if (mIsVoiceKeyboardShown) {
            mHandler.removeCallbacks(mHideErrorMessageRunnable);
            mHandler.post(new Runnable() {
                public void run() {
                    mImageView.setImageResource(R.drawable.caution);
                    if (mImageView.getScaleType() != ImageView.ScaleType.FIT_CENTER)
                        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    mTitleView.setText(msg);
                    mProgress.setVisibility(View.GONE);
                    mButton.setText(R.string.ok);
                    // The flag is set only when the runnable runs, so a cancel before that takes
                    // the recognizer-cancel branch.
                    mIsErrorMessageShown = true;
                }
            });
        }

        // The auto-hide is scheduled even when the panel is hidden. Removing the pending hide
        // first restarts the 2 s timer on each new message.
        mHandler.postDelayed(mHideErrorMessageRunnable, 2000L);
    }

    /**
     * Tell whether the Google voice search package provides a recognition service.
     */
    public static boolean isServiceAvailable(Context context) {
        List<ResolveInfo> infos =
                context.getPackageManager().queryIntentServices(
                new Intent(RecognitionService.SERVICE_INTERFACE), 0);
        if (infos == null) {
            return false;
        } else {
            for (int i = 0; i < infos.size(); ++i) {
                // Only a recognition service from this one package counts; any other installed
                // recognizer does not.
                if (infos.get(i).serviceInfo.packageName
                        .equals("com.google.android.voicesearch"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Reschedules itself every 50 ms until removed. Every path that leaves the listening state
     * (end of speech, error, cancel, finish) must remove it, or polling never stops.
     */
    private Runnable mUpdateVolumeRunnable = new Runnable() {
        public void run() {
            updateVolumeLevel();
            mHandler.postDelayed(mUpdateVolumeRunnable, 50L);
        }
    };
}
