/*
 * Starts the app the way a device would and records where it lands. After starting StandInServer
 * and granting camera and storage permissions, it optionally stores a login taken from system
 * properties. It then builds the launcher activity named in the manifest and waits until that
 * activity starts another one or shows a dialog, dismissing a support AlertDialog with its
 * negative button. The next started screen is built and given three real seconds for its requests.
 * Its drawing is saved as target/screens/start.png, and its visible texts go to start.txt and
 * standard output.
 */
package com.example.belvavio.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.beixin.StandInServer;
import com.example.beixin.presenter.LoginPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run by name only (README): the stand-in servers, then the launcher activity
 * from the manifest, followed to the screen it reaches; its picture and visible texts go to
 * target/screens/. With -Dstart.user and -Dstart.password a stored login (school S001) is used.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so that the app's permission checks for the camera and storage pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (System.getProperty("start.user") != null) {
            // The stored login uses school S001, the start.password property or an empty password,
            // and an empty final argument.
            LoginPresenter.Companion.saveLoginInfo(app, System.getProperty("start.user"), System.getProperty("start.password", ""), "S001", "");
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName and asSubclass turn the manifest's class name into an Activity class; a
        // name that is not an Activity fails here with ClassCastException.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // The splash either starts the next activity or shows a dialog first, so the wait accepts
        // either.
        StartTest.await(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        // Only a support AlertDialog is dismissed, through its negative button; any other dialog
        // is left as is.
        if (update instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) update).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        Intent next = StartTest.started(app);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Three seconds of real time, for the screen's first requests to come back.
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View root = screen.getWindow().getDecorView();
        // 1080 by 1920 pixels matches the configured w360dp-h640dp at xxhdpi, which is 3x: 360 × 3
        // = 1080 and 640 × 3 = 1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // With NATIVE graphics mode the draw call fills the bitmap with real pixels.
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative, so it resolves against the working directory the tests run in.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first line names the launcher and the screen it reached, e.g. "SplashActivity ->
        // MainActivity".
        StringBuilder texts = new StringBuilder(splash.getClass().getSimpleName() + " -> " + screen.getClass().getSimpleName() + "\n");
        collect(root, texts);
        Files.write(new File(dir, "start.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(texts);
    }

    /**
     * Walks the tree depth first in child order. A view that is not VISIBLE is skipped with its
     * whole subtree, and an empty TextView contributes its hint instead.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
