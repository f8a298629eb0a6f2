/*
 * Runs the launcher under Robolectric against a BackendServer on a free port, draws its window
 * into a PNG and prints the server URL, the screen size and every visible non-empty text. The
 * @BeforeClass hook must run first, since it starts the server and sets the backend.url system
 * property; @AfterClass stops the server and clears the property.
 */
package com.fenradex.vouch365;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenradex.vouch365.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (README "Start"), not a test: runs the launcher in Robolectric against the
 * backend stand-in, saves a PNG of the first screen to target/start-screen.png and prints the
 * texts it shows. Its name matches none of surefire's default patterns, so only
 * {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false} runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        LoopbackOnly.install();
        // Port 0 lets the server take any free port; port() reports the one chosen.
        server = new BackendServer(0);
        server.start();
        System.setProperty("backend.url", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopBackend() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("backend.url");
    }

    @Test
    public void start() throws Exception {
        PreSkipActivity activity = Robolectric.buildActivity(PreSkipActivity.class).setup().get();
        // Runs main-looper tasks due within 500 ms, so delayed startup work is done before the
        // capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View decor = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size and createBitmap rejects it, so it is
        // measured and laid out at the display size from the w360dp-h640dp qualifier.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Backend stand-in: " + System.getProperty("backend.url"));
        System.out.println("First screen: " + activity.getClass().getSimpleName()
                + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        printTexts(decor);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first; an INVISIBLE or GONE view is skipped together with all its
     * children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
