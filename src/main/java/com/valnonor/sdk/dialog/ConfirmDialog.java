package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valnonor.sdk.sideview.HomeFloatWindow;

/**
 * Asks the player to confirm. kind 0: hiding the float button; kind 1: opening the in-app page.
 * Confirming calls the callback; cancelling only closes the dialog.
 */
public class ConfirmDialog extends AlertDialog {

    /**
     * Any kind other than 0 shows the page text. The callback runs on confirm only, and either
     * button closes the dialog.
     */
    public ConfirmDialog(Context context, final HomeFloatWindow.ConfirmCallback callback, int kind) {
        super(context);
        setTitle("提示");
        setMessage(kind == 0 ? "隐藏悬浮球后，重新登录游戏才会再显示，确定隐藏吗？" : "即将打开页面，是否继续？");
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}
