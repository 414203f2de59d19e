package com.valnonor.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valnonor.sdk.floatwindow.FloatWebActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClickUtil {
    // how long a tapped view stays disabled
    private static final long REPEAT_DELAY = 1000;

    /**
     * Disables the tapped view for a moment, so that a double tap sends one request.
     */
    public static void preventRepeatClick(final View view) {
        // The view's own queue re-enables it one second later, on the main thread.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, REPEAT_DELAY);
    }

    /**
     * Downloads the picture on a worker thread and shows it on the main thread; the view keeps its
     * own picture when the download fails. kind: 1 the avatar, 2 a game icon.
     */
    public static void loadImage(final String url, final ImageView imageView, final int kind) {
        // The pool has three threads. Further downloads wait in its queue.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    final Bitmap bitmap;
                    // decodeStream gives null for data it cannot decode. The view then keeps its
                    // picture.
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap != null) {
                        // setImageBitmap must run on the main thread, so it is posted to the view.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // kind appears only in this log line.
                    Logger.msg("图片加载失败(" + kind + "): " + url + " " + e);
                }
            }
        });
    }

    /**
     * Opens the in-app page that the bundle names (its "id", and "username" where given).
     */
    public static void startActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, FloatWebActivity.class);
        intent.putExtras(bundle);
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
