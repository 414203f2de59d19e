/*
 * Starts GameActivity under Robolectric with native graphics, with the SDK's API base pointed at a
 * PlatformServer, and walks through three steps: the privacy dialog, the login, and the home
 * panel. The player's actions are taken through clickText, which finds a view by its text in any
 * window. Asynchronous work is waited out with waitFor, which keeps draining the main looper while
 * it polls. After each step, show prints the texts of every visible window and composes them into
 * one PNG under target.
 */
package com.valnonor.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.floatwindow.FloatWindow;
import com.valnonor.sdk.sideview.HomeFloatWindow;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the example game under Robolectric against the stand-in platform server, and shows what
 * came on screen: the texts of every window are printed, and a picture of each step is written to
 * target/example-*.png. Run: mvn test -Dtest=ExampleStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        // The server is started before API_BASE is set, because the value assigned is the started
        // server's URL.
        PlatformServer server = new PlatformServer(PlatformServer.SEED).start(0);
        UConstants.API_BASE = server.url();
        System.out.println("stand-in platform server: " + server.url());
        try {
            // setup() runs onCreate, which starts the SDK. Preferences start empty under
            // Robolectric, so isprivacy falls back to true and the privacy dialog is up for the
            // first picture.
            Robolectric.buildActivity(GameActivity.class).setup();
            show("1-privacy");

            // the player accepts the agreement; the game logs in and the float button comes up
            clickText("已阅读并同意");
            // The login runs in an AsyncTask, and FloatWindow.floatButton is only read here.
            // waitFor must keep idling the main looper so that onPostExecute can run and the
            // button can come up.
            waitFor(() -> FloatWindow.floatButton != null);
            show("2-logged-in");

            FloatWindow.floatButton.performClick();
            // A non-null floatView alone is not enough: the panel must also be attached to a
            // window before it can be drawn.
            waitFor(() -> HomeFloatWindow.floatView != null && HomeFloatWindow.floatView.isAttachedToWindow());
            show("3-home-panel");
        } finally {
            // This runs even when a step throws, so a failed wait or a missing view still shuts
            // the server.
            server.stop();
        }
    }

    /**
     * Windows are searched in the order WindowManagerGlobal names them, and only the first match
     * is clicked. The looper is idled at once so that work posted by the click has run before the
     * caller goes on. If no window shows the text, an AssertionError is thrown.
     */
    private static void clickText(String text) {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View found = find(WindowManagerGlobal.getInstance().getRootView(name), text);
            if (found != null) {
                found.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /**
     * Depth-first, in pre-order, and returns the first hit. contentEquals compares the text's
     * characters, so styled text still matches a plain String; null means nothing in this subtree
     * matched.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls against a 10000 ms wall-clock deadline. For example, if the condition first holds on
     * the third check, there are two rounds of idle and 10 ms sleep, then one last idle.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // This last idle runs whatever the change that satisfied the condition posted, such as a
        // layout pass, before the caller takes a picture.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the texts of the windows on screen and writes a picture of the screen. */
    private static void show(String step) throws Exception {
        // Idling first lets pending layout finish, so window widths are real.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + step);
        List<View> windows = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            // Hidden windows are left out, and so are windows not laid out yet (width 0).
            if (root.getVisibility() == View.VISIBLE && root.getWidth() > 0) {
                windows.add(root);
            }
        }
        // the game's window first, the SDK's windows over it
        windows.sort(Comparator.comparingInt(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type));
        // The lowest-typed window sets the picture's size. This line throws if no visible window
        // was found.
        View screen = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            StringBuilder texts = new StringBuilder();
            collect(window, texts);
            System.out.println("[window] " + texts);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            // Horizontally centred windows, such as dialogs, are drawn centred on both axes; the
            // others are drawn at their x and y. For example, a 200-pixel-wide centred window on a
            // 320-pixel screen goes at x = 60.
            boolean centered = (params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
            // save and restore keep each window's translation from adding onto the next one's.
            canvas.save();
            canvas.translate(centered ? (screen.getWidth() - window.getWidth()) / 2f : params.x,
                    centered ? (screen.getHeight() - window.getHeight()) / 2f : params.y);
            window.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory, so the target folder must already exist,
        // or FileOutputStream throws.
        File file = new File("target/example-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: " + file.getPath());
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // An EditText reports its hint rather than its typed text, and empty texts are
            // skipped. Each text is appended as " | text".
            CharSequence text = view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.append(" | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
