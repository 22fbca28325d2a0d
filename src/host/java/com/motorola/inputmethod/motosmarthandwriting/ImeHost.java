/*
 * The host's part, done as Android does it, under Robolectric: it creates the input method
 * service, hands in the pinyin decoder's binder for the app's decoder intent, connects a text
 * field of an application window through the service's own InputMethod interface, starts input
 * and shows the input view. It passes hardware keys, cursor moves and configuration changes on
 * to the service as the framework does. Small helpers move the clock, touch views with
 * MotionEvents and read the field.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodSession;
import android.widget.EditText;

import com.motorola.inputmethod.base.PinyinDecoderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

public class ImeHost {

    /**
     * Kept so the caller can end the service's lifecycle, as Launcher does with destroy after
     * saving each screen.
     */
    public final ServiceController<MotoSmartHandWritingService> controller;
    public final MotoSmartHandWritingService service;
    public final EditText editText;
    public final InputMethod inputMethod;
    /**
     * Set by the createSession callback in the constructor. key and select dispatch through it, so
     * both rely on that callback having run.
     */
    private InputMethodSession mSession;
    /**
     * Down time of the last ACTION_DOWN sent by touch. Moves and the release reuse it, so every
     * event of one gesture shares the same down time.
     */
    private long mDownTime;

    /** Starts the service on a portrait or landscape screen and shows it for a new text field. */
    public ImeHost(boolean landscape, int inputType, int imeOptions) {
        this(landscape, inputType, imeOptions, null);
    }

    /** As above, for the given text field (e.g. one that acts on completions), or a new one. */
    public ImeHost(boolean landscape, int inputType, int imeOptions, EditText field) {
        // The qualifiers are set before anything is built, so the service and the field load
        // portrait or landscape resources from the start.
        RuntimeEnvironment.setQualifiers(landscape ? "land" : "port");
        Application app = RuntimeEnvironment.getApplication();

        // The decoder is another app's service; its binder answers the app's decoder intent.
        Intent decoderIntent = new Intent("com.motorola.inputmethod.gpinyin.Decoder_Service")
                .setPackage("com.motorola.inputmethod.gpinyin");
        // When the service binds the decoder intent, Robolectric answers with this binder, taken
        // from a decoder service created here just for that purpose.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(decoderIntent,
                new ComponentName("com.motorola.inputmethod.gpinyin",
                        PinyinDecoderService.class.getName()),
                Robolectric.buildService(PinyinDecoderService.class).create().get()
                        .onBind(decoderIntent));

        controller = Robolectric.buildService(MotoSmartHandWritingService.class).create();
        service = controller.get();
        // Calls go through the framework-facing interface rather than straight to the service, so
        // the service's own handling of binding, input start and showing runs.
        inputMethod = (InputMethod) service.onCreateInputMethodInterface();
        inputMethod.createSession(session -> mSession = session);

        // A field passed in keeps its overrides, which the completion and private-command tests
        // record through. Null means a plain new EditText.
        editText = field != null ? field : new EditText(app);
        editText.setInputType(inputType);
        editText.setImeOptions(imeOptions);
        // The field is put in a focused window before input is bound and started, so the
        // connection built next belongs to a field that can receive the method's key events.
        attachField();
        // The binding's connection is the framework's fallback, which sends keys to the field; a
        // field without a connection of its own (TYPE_NULL) is served through it.
        inputMethod.bindInput(new InputBinding(new BaseInputConnection(editText, false), null, 0, 0));
        startInput();

        // The system gives the method its window token (InputMethod.attachToken), and the window
        // is added when first shown, as on the platform the app targets. Robolectric's window
        // manager can't link the service's window context to the token, so the token is handed to
        // the service and its window the way attachToken does after that link.
        IBinder token = new Binder();
        ReflectionHelpers.setField(service, "mToken", token);
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, token));
        // The window token must already be set here, because the window is added when it is first
        // shown.
        inputMethod.showSoftInput(InputMethod.SHOW_EXPLICIT, null);
        // Runs what showing posted, so the input view is laid out and find returns its views once
        // the constructor returns.
        advance(0);
    }

    /** Connects the field (again, after its type or options changed), as when it gains focus. */
    public void startInput() {
        // A fresh EditorInfo on each call: the field's onCreateInputConnection fills in its
        // current input type and options, so the method sees a changed type or option only after
        // this call.
        EditorInfo editorInfo = new EditorInfo();
        InputConnection ic = editText.onCreateInputConnection(editorInfo);
        inputMethod.startInput(ic, editorInfo);
        advance(0);
    }

    /**
     * Puts the field in a focused activity window, so key events the method sends reach it. The
     * constructor does it; later calls find the field in its window and change nothing.
     */
    public void attachField() {
        // Repeat calls do nothing because of this parent check; setContentView would throw for a
        // view that already has a parent.
        if (editText.getParent() != null) {
            return;
        }
        // setup takes the activity through create, start and resume, so its window exists and can
        // take focus.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.get().setContentView(editText);
        activity.windowFocusChanged(true);
        editText.requestFocus();
        advance(0);
    }

    /** The service's window, which holds the input view when it is shown. */
    public View window() {
        // service.getWindow() is the method's dialog; the decor view of its platform Window is the
        // root the input view is placed under.
        return service.getWindow().getWindow().getDecorView();
    }

    /** A view of the service's window, or null when the window doesn't hold it. */
    public <T extends View> T find(int id) {
        return window().findViewById(id);
    }

    /** Moves the clock by ms, running what the main thread and the service's thread have due. */
    public void advance(long ms) {
        // Moving the clock runs the main-thread tasks that became due. The service's handler
        // thread is then idled, and the main looper once more, because work on that thread can
        // post results back to the main thread.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only loopers whose thread has exactly this name are idled; other background loopers
            // are left alone.
            if ("handler thread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends a touch event at (x, y) in v's own coordinates through the window, as Android does,
     * and runs what it made due.
     */
    public void touch(View v, int action, float x, float y) {
        // uptimeMillis follows the clock that advance moves, so event times line up with the
        // delays the handlers use.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        int[] loc = new int[2];
        // The view's offset turns its own coordinates into window coordinates. For v at (0, 100)
        // in the window, touch(v, ACTION_DOWN, 10, 10) sends (10, 110) from the root.
        v.getLocationInWindow(loc);
        MotionEvent event = MotionEvent.obtain(mDownTime, now, action, loc[0] + x, loc[1] + y, 0);
        // Dispatching from the root lets the hierarchy route the event and shift it into each
        // child's coordinates, as happens on a device.
        v.getRootView().dispatchTouchEvent(event);
        event.recycle();
        advance(0);
    }

    /** Draws a stroke through the points x0, y0, x1, y1, ... on v, 10 ms from point to point. */
    public void stroke(View v, float... xy) {
        // xy needs at least one x, y pair and an even length; otherwise an index runs past the
        // end. Example: stroke(v, 100, 60, 40, 200) sends down at (100, 60), a move to (40, 200)
        // 10 ms later, and up at (40, 200) 10 ms after that.
        touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            advance(10);
            touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        advance(10);
        touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** Taps the middle of v. */
    public void tap(View v) {
        // A single point, so this is a down, then an up at the same spot 10 ms later. If v hasn't
        // been laid out, its middle is (0, 0).
        stroke(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /**
     * Presses and releases a hardware key: the method gets it first, and the application's field
     * gets what the method leaves.
     */
    public void key(int keyCode) {
        key(keyCode, 0);
    }

    /** As above, with modifier keys held (e.g. KeyEvent.META_SHIFT_ON). */
    public void key(int keyCode, int metaState) {
        long now = SystemClock.uptimeMillis();
        // Down and up carry the same timestamp, so the press takes no time on the clock.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, metaState);
            mSession.dispatchKeyEvent(0, event, (seq, handled) -> {
                if (!handled) {
                    // Only events the method leaves unhandled reach the field, as the framework
                    // passes them on to the application.
                    editText.dispatchKeyEvent(event);
                }
            });
        }
        advance(0);
    }

    /** Moves the field's selection, as the user does, and reports it to the method. */
    public void select(int start, int end) {
        Editable text = editText.getText();
        // The old selection is read before it changes, because updateSelection reports both the
        // old and the new.
        int oldStart = Selection.getSelectionStart(text);
        int oldEnd = Selection.getSelectionEnd(text);
        editText.setSelection(start, end);
        // The composing bounds are -1 when the field has no composing text.
        mSession.updateSelection(oldStart, oldEnd, start, end,
                BaseInputConnection.getComposingSpanStart(text),
                BaseInputConnection.getComposingSpanEnd(text));
        advance(0);
    }

    /** Changes the configuration (e.g. "land", "+zh-rTW") and tells the service. */
    public void configure(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // A copy of the configuration, taken after the new qualifiers took effect, is passed on,
        // as the framework hands the service its new configuration.
        service.onConfigurationChanged(new Configuration(service.getResources().getConfiguration()));
        advance(0);
    }

    public String text() {
        return editText.getText().toString();
    }
}
