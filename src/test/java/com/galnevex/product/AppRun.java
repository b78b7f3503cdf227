/*
 * Builds HomeActivity through setup() and waits for a view with id live_coming_title to appear. It
 * then draws the whole window into a bitmap, writes it as a PNG, and prints every non-empty text
 * on screen. The wait matters because HomeActivity appends its live banner later, and only after
 * getLiveNotices answers successfully, so the news server must be answering at server_url.
 */
package com.galnevex.product;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnevex.product.home.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the app on HomeActivity against the news server at server_url (start
 * stubs/NewsServer.java first), prints the texts it shows and draws it to target/home.png.
 * Run it with `mvn -B test -Dtest=AppRun`; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void start() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Looping.until(() -> home.findViewById(R.id.live_coming_title) != null);
        View screen = home.getWindow().getDecorView();
        // Sized to the laid-out decor view; createBitmap rejects a zero size, so this relies on
        // setup having laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(screen);
        System.out.println("screen drawn to target/home.png");
    }

    private static void printTexts(View view) {
        // Empty texts are skipped, and a TextView, Button included, is printed without looking
        // inside it; any other view that is not a ViewGroup is ignored.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
