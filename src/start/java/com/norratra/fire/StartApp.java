/*
 * Drives a full app start under Robolectric: Launcher opens the launcher activity and follows each
 * screen it starts, while onScreen prints each screen's visible texts. A dialog still showing over
 * the last screen is printed too, and the last screen is drawn into a PNG.
 */
package com.norratra.fire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: boots the app in Robolectric from its launcher entry, with the stand-in server
 * running, grants what it asks as a user would, follows the screens it opens, prints each screen's
 * name and visible texts, and saves the last screen as target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // Set before launch so the first screen is reported as well.
        Launcher.onScreen = activity -> System.out.println("screen " + activity.getClass().getSimpleName()
                + ": " + texts(activity.getWindow().getDecorView()));
        Activity last = Launcher.launch();
        // Runs the work still posted on the main looper, so a dialog the last screen posts is
        // already showing when it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, hence the isShowing test.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog over " + last.getClass().getSimpleName() + ": "
                    + texts(dialog.getWindow().getDecorView()));
        }
        // The target directory must exist, or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            draw(last.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen saved as " + png.getAbsolutePath());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // GONE and INVISIBLE views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents appear; empty
        // texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static Bitmap draw(View root) {
        int width = 1080;
        int height = 1920;
        // Measures and lays out at an exact 1080×1920, independent of the emulated screen size, so
        // the saved image always has that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A white base keeps areas the window leaves transparent from showing as transparent
        // pixels in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        return bitmap;
    }
}
