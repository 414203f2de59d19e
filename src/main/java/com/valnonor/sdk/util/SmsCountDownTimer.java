package com.valnonor.sdk.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Locks the get-code button while an SMS code is on its way: the button is disabled and shows the
 * seconds left, and comes back when the time is up.
 */
public class SmsCountDownTimer extends CountDownTimer {
    private final Button button;
    private final CharSequence text;

    public SmsCountDownTimer(Context context, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        // The original label, put back when the count ends.
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division: 59400 ms left shows 59秒. The first tick arrives at start and shows the
        // full count.
        button.setText((millisUntilFinished / 1000) + "秒");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
