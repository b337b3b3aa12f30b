/*
 * Runs the launcher once under Robolectric with native graphics. It first starts a local
 * registration endpoint and puts its address in the registration.url system property. The decor
 * view is laid out at a fixed 1080 by 1920, its visible texts are printed depth-first, and the
 * same layout is drawn into a bitmap for the image file.
 */
package com.app.thinkxgsm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import endpoint.RegistrationEndpoint;

/**
 * The host's part of a start: the registration stand-in, then the launcher activity. Prints the
 * texts on the screen and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        RegistrationEndpoint endpoint = new RegistrationEndpoint();
        // The property is set before the activity is built, so it is in place from the first
        // lifecycle call.
        System.setProperty("registration.url", endpoint.url());
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Exact specs fix the size, so the layout, the text positions checked in printTexts and
        // the 1080 by 1920 bitmap all agree.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start.png");
        endpoint.stop();
    }

    private static void printTexts(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Prints a text only if it is shown, non-empty and starts inside the 1080-pixel width.
        // This drops views placed off screen to the left or right.
        if (view instanceof TextView && view.isShown() && at[0] >= 0 && at[0] < 1080 && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
