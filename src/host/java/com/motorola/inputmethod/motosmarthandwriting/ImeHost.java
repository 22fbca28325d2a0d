/*
 * The host's part, done as Android does it, under Robolectric: it creates the input method
 * service, hands in the pinyin decoder's binder for the app's decoder intent, connects a text
 * field through the service's own InputMethod interface, starts input and shows the input view.
 * Small helpers move the clock, touch views with MotionEvents and read the field.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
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

    public final ServiceController<MotoSmartHandWritingService> controller;
    public final MotoSmartHandWritingService service;
    public final EditText editText;
    public final InputMethod inputMethod;
    private long mDownTime;

    /** Starts the service on a portrait or landscape screen and shows it for a new text field. */
    public ImeHost(boolean landscape, int inputType, int imeOptions) {
        RuntimeEnvironment.setQualifiers(landscape ? "land" : "port");
        Application app = RuntimeEnvironment.getApplication();

        // The decoder is another app's service; its binder answers the app's decoder intent.
        Intent decoderIntent = new Intent("com.motorola.inputmethod.gpinyin.Decoder_Service")
                .setPackage("com.motorola.inputmethod.gpinyin");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(decoderIntent,
                new ComponentName("com.motorola.inputmethod.gpinyin",
                        PinyinDecoderService.class.getName()),
                Robolectric.buildService(PinyinDecoderService.class).create().get()
                        .onBind(decoderIntent));

        controller = Robolectric.buildService(MotoSmartHandWritingService.class).create();
        service = controller.get();
        inputMethod = (InputMethod) service.onCreateInputMethodInterface();
        // The system gives the method its window token (InputMethod.attachToken). Robolectric's
        // window manager can't link the service's window context to it, so the token is handed
        // to the service and its window the way attachToken does after that link.
        IBinder token = new Binder();
        ReflectionHelpers.setField(service, "mToken", token);
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, token));

        editText = new EditText(app);
        editText.setInputType(inputType);
        editText.setImeOptions(imeOptions);
        startInput();
        inputMethod.showSoftInput(InputMethod.SHOW_EXPLICIT, null);
        advance(0);
    }

    /** Connects the field, as when it gains focus. */
    public void startInput() {
        EditorInfo editorInfo = new EditorInfo();
        InputConnection ic = editText.onCreateInputConnection(editorInfo);
        inputMethod.bindInput(new InputBinding(ic, null, 0, 0));
        inputMethod.startInput(ic, editorInfo);
    }

    /** Puts the field in a focused activity window, so key events the method sends reach it. */
    public void attachField() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.get().setContentView(editText);
        activity.windowFocusChanged(true);
        editText.requestFocus();
        advance(0);
    }

    /** The service's window, which holds the input view when it is shown. */
    public View window() {
        return service.getWindow().getWindow().getDecorView();
    }

    /** A view of the service's window, or null when the window doesn't hold it. */
    public <T extends View> T find(int id) {
        return window().findViewById(id);
    }

    /** Moves the clock by ms, running what the main thread and the service's thread have due. */
    public void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("handler thread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Sends a touch event at (x, y) in v's own coordinates, through the window as Android does. */
    public void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        MotionEvent event = MotionEvent.obtain(mDownTime, now, action, loc[0] + x, loc[1] + y, 0);
        v.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws a stroke through the points x0, y0, x1, y1, ... on v, 10 ms from point to point. */
    public void stroke(View v, float... xy) {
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
        stroke(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    public String text() {
        return editText.getText().toString();
    }
}
