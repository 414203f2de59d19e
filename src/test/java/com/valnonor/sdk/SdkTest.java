package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valnonor.example.GameActivity;
import com.valnonor.sdk.floatwindow.FloatWindow;
import com.valnonor.sdk.sideview.ForgetPasswordWindow;
import com.valnonor.sdk.sideview.HomeFloatWindow;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK in the example game against the stand-in platform server, started afresh for each
 * test on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * A fixed ANDROID_ID, so any value the SDK derives from the device is the same on every run.
     */
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";

    protected PlatformServer server;
    protected Application app;
    protected GameActivity game;
    /** The SDK's requests that wait, oldest first, while holdRequests(true) is on. */
    protected final List<Runnable> held = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() gives the address actually bound.
        server = new PlatformServer(PlatformServer.SEED).start(0);
        UConstants.API_BASE = server.url();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // the SDK's state is static: each test starts from a game that has not started it
        FloatWindow.floatButton = null;
        FloatWindow.logoutListener = null;
        HomeFloatWindow.instance = null;
        HomeFloatWindow.floatView = null;
        ForgetPasswordWindow.instance = null;
        ValnonorSDKAppService.loggedIn = false;
        // before a login the SDK holds an empty player: emptied here, not replaced, so that the
        // SDK's own starting value is what the first test meets
        ValnonorSDKAppService.userInfo.username = null;
        ValnonorSDKAppService.userInfo.trumpetusername = null;
        ValnonorSDKAppService.sessionId = null;
        ValnonorSDKAppService.roleData = null;
        ValnonorSDKAppService.deviceInfo.imeil = null;
        // Orders recorded by PayTask are static too and would leak into the next test.
        PayTask.orders.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the example game; the privacy agreement counts as accepted when asked. */
    protected ActivityController<GameActivity> startGame(boolean privacyAccepted) {
        if (privacyAccepted) {
            // Written before the activity is built, since setup() runs the game's start;
            // startGame(false) leaves no one logged in.
            app.getSharedPreferences("user_setting", 0).edit().putBoolean("isprivacy", false).commit();
        }
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        return controller;
    }

    /** The game started and logged in with the seed account; the float button is up. */
    protected void loggedIn() {
        startGame(true);
        waitFor(() -> FloatWindow.floatButton != null);
    }

    /** Logged in, and the home panel opened from the float button with the player's data. */
    protected LinearLayout openPanel() {
        loggedIn();
        return tapFloatButton();
    }

    /** Taps the float button and gives the home panel once it shows the player's data. */
    protected LinearLayout tapFloatButton() {
        FloatWindow.floatButton.performClick();
        waitFor(() -> HomeFloatWindow.floatView != null && HomeFloatWindow.floatView.isAttachedToWindow()
                && text(HomeFloatWindow.floatView, "user_name").length() > 5);
        return HomeFloatWindow.floatView;
    }

    /** Taps an entry of the home panel and gives the page it pushed. */
    protected LinearLayout open(String entry) {
        return open(HomeFloatWindow.floatView, entry);
    }

    /** Taps an entry of a page of the panel and gives the page it pushed. */
    protected LinearLayout open(View page, String entry) {
        int pages = HomeFloatWindow.instance.viewStack.size();
        click(page, entry);
        // Exactly one page must be pushed; an entry that starts the browser or a dialog fails
        // here.
        assertEquals(pages + 1, HomeFloatWindow.instance.viewStack.size());
        return top();
    }

    protected LinearLayout top() {
        // The last page of the stack is the one shown; an empty stack throws.
        return HomeFloatWindow.instance.viewStack.get(HomeFloatWindow.instance.viewStack.size() - 1);
    }

    protected <T extends View> T view(View root, String id) {
        T view = root.findViewById(MResource.getIdByName(app, "id", id));
        assertNotNull(id, view);
        return view;
    }

    protected String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    protected void type(View root, String id, String text) {
        ((TextView) view(root, id)).setText(text);
    }

    protected void click(View root, String id) {
        view(root, id).performClick();
        // The looper is run so the work the click posted has happened before the test checks.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass (the lists load one page per 2 s of the wall clock). */
    protected static void pass(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    /** Runs the main looper until the condition holds (requests run on real threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // A 10 s deadline (10^10 ns), so a reply that never comes fails the test instead of
        // hanging it.
        long deadline = System.nanoTime() + 10_000_000_000L;
        // Run once before checking, so a condition met by already-queued work passes without
        // sleeping.
        idle();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Waits for the next toast and gives its text. */
    protected static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Reset so the next call waits for a new toast instead of returning this one again.
        ShadowToast.reset();
        return text;
    }

    /** Points the SDK at a port where nothing listens, so that its requests fail. */
    protected static void pointAtAClosedPort() throws IOException {
        // The socket is closed before the port is used, so nothing listens on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            UConstants.API_BASE = "http://127.0.0.1:" + closed.getLocalPort();
        }
    }

    /** Holds the SDK's requests (true) until runHeld() sends them, or sends them at once again. */
    protected void holdRequests(boolean hold) {
        // With an executor set, Robolectric hands each AsyncTask's work to held instead of running
        // it; null restores the default.
        ShadowPausedAsyncTask.overrideExecutor(hold ? held::add : null);
    }

    /** Sends the oldest held request and hands its reply to the page, in the order they were made. */
    protected void runHeld() {
        // Removes from the front, so replies come in the order the requests were made; with none
        // held it throws.
        held.remove(0).run();
        idle();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The list scrolled to its last row and left to rest, as a player's fling does. */
    protected static void scrollToBottom(ListView list) throws Exception {
        // The list keeps its scroll listener in a private field, so it is read by reflection.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        int count = list.getAdapter().getCount();
        // First row 0 with all rows visible means the last row is on screen.
        listener.onScroll(list, 0, count, count);
        // The idle state is what makes the list ask for the next page.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    /** The row the list's adapter draws at the position. */
    protected static View row(ListView list, int position) {
        // A null convertView makes a new row each call, showing the adapter's data as it is now.
        return list.getAdapter().getView(position, null, list);
    }
}
