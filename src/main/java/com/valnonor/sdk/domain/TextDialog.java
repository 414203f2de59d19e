package com.valnonor.sdk.domain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a text, with a button that closes it.
 */
public class TextDialog extends AlertDialog {

    /**
     * With cancelable false only the button closes it. The null listener means the button just
     * dismisses.
     */
    public TextDialog(Context context, String text, boolean cancelable) {
        super(context);
        setMessage(text);
        setCancelable(cancelable);
        setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
    }
}
