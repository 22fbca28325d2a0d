/*
 * The start command: runs the app in its host, Robolectric, as Android would start it. It starts
 * the input method for a text field (ImeHost), shows its full-screen view in portrait and in
 * landscape, and opens the settings screen (the method's settings activity), printing what it
 * started and saving a PNG of each screen under target/.
 */
package com.motorola.inputmethod.motosmarthandwriting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The Robolectric runner builds the Android environment that ImeHost and the activities need.
 * Native graphics mode makes draw produce real pixels, so the saved PNGs show the screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        // Robolectric brings up its Android environment through its JUnit runner.
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Each failure's stack trace is printed first; the exit code is 0 only when the whole run
        // succeeded.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        // Each orientation gets a new host, and its service is destroyed once the screen is saved,
        // before the next host is built.
        for (boolean landscape : new boolean[] { false, true }) {
            ImeHost host = new ImeHost(landscape, InputType.TYPE_CLASS_TEXT,
                    EditorInfo.IME_ACTION_NONE);
            String name = landscape ? "landscape" : "portrait";
            save(host.window(), "target/input-method-" + name + ".png");
            System.out.println("Started MotoSmartHandWritingService for a text field, " + name
                    + ": target/input-method-" + name + ".png");
            host.controller.destroy();
        }
        // The loop leaves landscape qualifiers in place, so portrait is restored before the
        // settings activity is built.
        RuntimeEnvironment.setQualifiers("port");
        Activity setup = Robolectric.buildActivity(IMESSetup.class).setup().get();
        save(setup.getWindow().getDecorView(), "target/settings.png");
        System.out.println("Opened IMESSetup: target/settings.png");
    }

    private static void save(View view, String file) throws IOException {
        // The bitmap takes the view's laid-out size; a view with zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The stream is closed even if compressing fails. The target directory must already exist,
        // or opening the file throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
