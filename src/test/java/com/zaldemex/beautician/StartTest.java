/*
 * Builds the launcher with Robolectric, follows it to the guide screen it opens on a first run,
 * draws that screen's window into a bitmap saved as target/start.png, and prints every visible
 * non-empty text in its view tree. Native graphics mode is what gives the drawn bitmap real pixels
 * instead of a blank canvas.
 */
package com.zaldemex.beautician;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldemex.beautician.ui.LauncherActivity;
import com.zaldemex.beautician.ui.guide.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** README's start command: launches the app, saves target/start.png and prints the first screen's text. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsTheGuide() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        GuideActivity guide = next(launcher, GuideActivity.class);
        View root = guide.getWindow().getDecorView();
        // The bitmap takes the decor view's width and height from the layout that setup() has
        // already run.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // FileOutputStream does not create missing folders, so target must exist before the PNG is
        // written.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("First screen: " + guide.getClass().getSimpleName() + "\n" + text);
        assertTrue(root.isShown());
    }

    /**
     * Walks the tree depth first in child order; a view that is not VISIBLE is skipped together
     * with its whole subtree, and a TextView with empty text adds nothing.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
