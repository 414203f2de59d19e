package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.sideview.HomeFloatWindow;
import com.valnonor.sdk.util.MResource;

/**
 * The float button over the game. A tap opens the home panel and hides the button; the panel
 * shows it again when it closes.
 */
public class FloatWindow {
    // set by the host; told once when the player switches account
    public static OnLogoutListener logoutListener;

    public static ImageView floatButton;
    public static WindowManager windowManager;

    /**
     * Puts the button on the game's window (or shows it again).
     */
    public static void show(final Activity activity) {
        // Only one button ever exists. Later calls just make it visible again, so the window
        // params below are built and added once.
        if (floatButton != null) {
            floatButton.setVisibility(View.VISIBLE);
            return;
        }
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.format = PixelFormat.RGBA_8888;
        // Touches outside the button go on to the game, and the button never takes key focus from
        // it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.START | Gravity.TOP;
        float density = activity.getResources().getDisplayMetrics().density;
        // The button is a 48dp square placed 100dp down at the start edge. For example, density
        // 2.0 gives 96 px sides and y = 200 px.
        params.width = (int) (48 * density);
        params.height = (int) (48 * density);
        params.y = (int) (100 * density);

        floatButton = new ImageView(activity);
        floatButton.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_float"));
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays hidden while the panel is open. The null check below is needed
                // because close() may have removed the button before the panel reports back.
                floatButton.setVisibility(View.GONE);
                HomeFloatWindow.show(activity, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean isSuccess) {
                        // the panel closed
                        if (!isSuccess && floatButton != null) {
                            floatButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        windowManager.addView(floatButton, params);
    }

    /**
     * Takes the button away.
     */
    public static void close() {
        if (floatButton != null) {
            // Clearing the field makes the next show() build and add a fresh button instead of
            // showing a removed one.
            windowManager.removeView(floatButton);
            floatButton = null;
        }
    }

    /**
     * Takes the button and the open panel away (on switching account).
     */
    public static void hide() {
        close();
        // HomeFloatWindow.close() runs only when an instance exists and its firstLoad is false.
        if (HomeFloatWindow.instance != null && !HomeFloatWindow.instance.firstLoad) {
            HomeFloatWindow.close();
        }
    }

    public interface OnLogoutListener {
        void logoutSuccess(LogoutcallBack callBack);
    }
}
