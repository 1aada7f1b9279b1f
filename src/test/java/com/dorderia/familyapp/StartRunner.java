/*
 * Follows the app's launch chain the way the system would, and captures the first screen a user
 * works with. Each hop waits up to forty rounds of 250 ms (10 s) for an activity to start the next
 * one, and launches it with the same intent. It stops after eight hops, or when nothing more is
 * started. The last screen then settles for 2 s, its visible texts are printed, and its decor view
 * is drawn into a PNG. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.dorderia.familyapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorderia.familyapp.controllers.activitys.LaunchActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program as Android would: the stand-in backend (AppTestBase), then MainApplication
 * and the launcher LaunchActivity, following each activity it starts to the first screen a user
 * works with. Prints that screen's texts and saves it to target/start-screen.png. README's start
 * command runs it; the default test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), LaunchActivity.class);
        Activity current = launch(LaunchActivity.class, launch);
        System.out.println("screen: " + current.getClass().getName());
        // Eight hops bound the chain, so a screen that keeps starting others cannot loop forever.
        for (int step = 0; step < 8; step++) {
            Intent next = null;
            // Up to 40 rounds of 250 ms, or 10 s, for a slow request before the next screen
            // starts.
            for (int wait = 0; wait < 40 && next == null; wait++) {
                settle(250);
                next = nextStarted(current);
            }
            // An intent without a component cannot be turned into a class to launch, so the walk
            // ends there.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // asSubclass fails at once if the started component is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = launch(cls, next);
            System.out.println("screen: " + cls.getName());
        }
        settle(2000);
        View root = current.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("texts of " + current.getClass().getSimpleName() + ":\n" + texts);
        File png = new File("target/start-screen.png");
        // Width and height are at least 1, because a bitmap cannot have a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Invisible and gone views are skipped, together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out of the listing.
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
