package com.bellezo.rusumat.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The app's start command (README, "Start"): runs the app in Robolectric against the backend
 * stand-in, from the manifest's launcher activity on, following each activity the app starts.
 * Every screen's visible texts are printed and its picture is saved under target/screens/.
 * It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private int screen;

    @Test
    public void start() throws Exception {
        // TestSupport started the backend stand-in and pointed the URL settings at it before the
        // application was created.
        BackendServer backend = TestSupport.backend();
        System.out.println("=== backend stand-in at " + backend.apiUrl());
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = show(launch);
        // The splash screen leaves after its timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity = follow(activity);
        // A guest sign-in, as the get-started screen offers it.
        View skip = activity.findViewById(R.id.skipReg);
        if (skip != null) {
            skip.performClick();
            activity = follow(activity);
        }
    }

    /**
     * Shows each activity the app starts from here on, until it starts none, and returns the last.
     */
    private Activity follow(Activity activity) throws Exception {
        for (int i = 0; i < 10; i++) {
            Intent next = null;
            for (int wait = 0; wait < 100 && next == null; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) Thread.sleep(50);
            }
            if (next == null) {
                return activity;
            }
            activity = show(next);
        }
        return activity;
    }

    private Activity show(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(intent.getComponent() != null
                ? intent.getComponent().getClassName() : info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets the screen's requests answer and its images load.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        String name = String.format("%02d-%s", ++screen, type.getSimpleName());
        System.out.println("=== screen " + name + ": " + String.join(" | ", texts));
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Views off the screen, such as the pages of the tabs not selected, are not visible.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            // An empty field shows its hint.
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
