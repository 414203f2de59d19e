/*
 * Shows a privacy consent dialog whose action button label doubles as its state. At the end of
 * onCreate the button is clicked once. That fills the details view with agreement text holding two
 * tappable links and relabels the button "不同意"; any later click on it ends the process. The close
 * control accepts only after that relabel. It stores isprivacy=false in the user_setting
 * preferences, calls ValnonorSDKManager.onRequestPermissionsResult and dismisses. While the label
 * is still "隐私协议", close only shows a toast.
 */
package com.valnonor.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.MResource;

public class PrivacyDialog extends AlertDialog {

    public TextView actionButton;
    public OnInstanceLinstener listener;
    public Activity hostActivity;
    public TextView detailsView;

    public PrivacyDialog(Activity context, OnInstanceLinstener listener) {
        super(context, MResource.getIdByName(context, "style", "MyDialogPriva"));
        this.hostActivity = context;
        this.listener = listener;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(MResource.getIdByName(getContext(), "layout", "privacy_dialog"));
        findViewById(MResource.getIdByName(getContext(), "id", "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label tells whether the agreement text has been shown yet, and close is
                // refused until it has.
                if (actionButton.getText().equals("隐私协议")) {
                    Toast.makeText(getContext(), "请先阅读协议与用户隐私协议。", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences preferences = getContext().getSharedPreferences("user_setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("isprivacy", false);
                    // commit writes synchronously, so the flag is already stored when the SDK
                    // manager callback below runs.
                    edit.commit();
                    // Hands request code 1 with null permission and result arrays to the SDK
                    // manager once the user has accepted.
                    ValnonorSDKManager.onRequestPermissionsResult(1, null, null);
                    dismiss();
                }
            }
        });
        detailsView = findViewById(MResource.getIdByName(getContext(), "id", "detailes"));
        actionButton = findViewById(MResource.getIdByName(getContext(), "id", "jump"));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionButton.getText().equals("隐私协议")) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("在您开始游戏前仔细阅读并充分理解《用户协议》《隐私协议》。若您已阅读、理解并同意上述条款内容，可点击已阅读并同意进入游戏，若您不同意上述条款内容，将无法进入游戏，可点击不同意并退出游戏。" +
                            "同时，本应用需获取以下权限才能正常使用");
                    // The text before the first bracket is 16 characters long. So 16–22 covers
                    // 《用户协议》 and 22–28 covers 《隐私协议》, each six characters including brackets. Any
                    // edit to the sentence before them means recomputing these offsets and the
                    // matching ClickableSpan ranges.
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Each link opens FloatWebActivity with a "title" and a "url" extra
                            // naming the page to show, started with FLAG_ACTIVITY_NEW_TASK.
                            Intent intent = new Intent(getContext(), FloatWebActivity.class);
                            intent.putExtra("title", "用户协议");
                            intent.putExtra("url", "http://sdk2.gameportal.example/sdkapicoupon/Agreement/xieyi");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                    }, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(getContext(), FloatWebActivity.class);
                            intent.putExtra("title", "隐私协议");
                            intent.putExtra("url", "https://www.gameportal.example/ysxy.html");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                    }, 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is what routes taps to ClickableSpan.onClick; without it
                    // the blue text renders but the links do nothing.
                    detailsView.setMovementMethod(LinkMovementMethod.getInstance());
                    detailsView.setText(spannableStringBuilder);
                    detailsView.setTextSize(12);
                    // After the relabel the first branch no longer matches, so the agreement text
                    // is built only once per dialog.
                    actionButton.setText("不同意");
                } else if (actionButton.getText().equals("不同意")) {
                    // Declining terminates the whole process, not just this dialog.
                    System.exit(0);
                }
            }
        });
        // First click fills in the agreement text and turns the button into "decline"
        actionButton.performClick();
    }
}
