/*
 * Builds the account settings page in the floating window from a UinfoBean passed in by the
 * caller. initViews shows whether a phone is bound and whether real-name verification is done,
 * both checked as the string "1", along with the device IMEI text, and it sends every row's clicks
 * to this class's onClick. onClick matches the tapped view's id and pushes a sub-page through
 * HomeFloatWindow.addView. The phone and real-name sub-pages get a HamePageMessage callback that,
 * on success, updates this page's labels in place instead of rebuilding the page. The same
 * userInfo object is shared with those sub-pages.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.util.MResource;

public class SettingWindow implements View.OnClickListener {
    private LayoutInflater inflater;
    private static LinearLayout windowView;
    private Context context;
    private TextView closeButton;
    private ImageView backButton;
    private static SettingWindow instance;
    private RelativeLayout trumpetLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout realLayout;
    private TextView bindStatus;
    private TextView bindText;
    private TextView bindRealText;
    private TextView imeiText;
    /**
     * Shared with the phone sub-pages and updated by the real-name callback, so later taps see the
     * current flags.
     */
    private MainfragmentResult.CBean.UinfoBean userInfo;
    private RelativeLayout chargeLayout;
    private Handler handler = new Handler();

    /**
     * Always builds a new page; any earlier one is dropped from the static fields.
     */
    public static LinearLayout createView(Context context, MainfragmentResult.CBean.UinfoBean info) {
        if(windowView == null) {
            instance = new SettingWindow(context,info);
        } else {
            instance = null;
            windowView = null;
            instance = new SettingWindow(context, info);
        }
        return windowView;
    }

    public SettingWindow(Context context, MainfragmentResult.CBean.UinfoBean info) {
        super();
        this.context = context;
        this.userInfo = info;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowView = (LinearLayout) inflater.inflate(MResource.getIdByName(SettingWindow.this.context,
                "layout", "window_setting"), null);
        closeButton = windowView.findViewById(MResource.getIdByName(SettingWindow.this.context,
                "id", "close"));
        closeButton.setOnClickListener(this);
        backButton = windowView.findViewById(MResource.getIdByName(SettingWindow.this.context,
                "id", "back"));
        backButton.setOnClickListener(this);
        initViews();
    }

    private void initViews() {
        trumpetLayout = windowView.findViewById(MResource.getIdByName(SettingWindow.this.context,
                "id", "trumpet_re"));
        trumpetLayout.setOnClickListener(this);

        passwordLayout = windowView.findViewById(MResource.getIdByName(SettingWindow.this.context,
                "id", "password_re"));
        passwordLayout.setOnClickListener(this);

        phoneLayout = windowView.findViewById(MResource.getIdByName(SettingWindow.this.context,
                "id", "phone_re"));
        phoneLayout.setOnClickListener(this);

        bindStatus = windowView.findViewById(MResource.getIdByName(SettingWindow.this.context,
                "id", "bind_status"));

        bindRealText = windowView.findViewById(MResource.getIdByName(SettingWindow.this.context,
                "id", "bind_real"));

        bindText = windowView.findViewById(MResource.getIdByName(SettingWindow.this.context,
                "id", "bind_text"));

        realLayout = windowView.findViewById(MResource.getIdByName(SettingWindow.this.context,
                "id", "real_re"));
        realLayout.setOnClickListener(this);
        // Only "1" counts as bound; any other value leaves the layout's default texts in place.
        if (userInfo.getMobile().equals("1")) {
            bindStatus.setText(userInfo.getPhone());
            bindStatus.setTextColor(Color.parseColor("#333333"));
            bindText.setText("修改手机");
        }
        if (userInfo.getId_card().equals("1")) {
            // Turns off clicks for a verified account. The listener is set above, first, because
            // setOnClickListener would make the view clickable again.
            realLayout.setClickable(false);
            bindRealText.setTextColor(Color.parseColor("#333333"));
            bindRealText.setText("已实名");
        }

        imeiText = windowView.findViewById(MResource.getIdByName(SettingWindow.this.context,
                "id", "imei_text"));

        // Requires ValnonorSDKAppService.deviceInfo to be initialised before this page opens.
        imeiText.setText(ValnonorSDKAppService.deviceInfo.imeil);

        chargeLayout = windowView.findViewById(MResource.getIdByName(SettingWindow.this.context,
                "id", "charge_re"));
        chargeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(backButton.getId() == v.getId()) {
            HomeFloatWindow.popView();
        }
        if(closeButton.getId() == v.getId()) {
            HomeFloatWindow.closeAll();
        }

        // The trumpet page gets a callback that ignores its result, so nothing on this page
        // changes after it.
        if(trumpetLayout.getId() == v.getId()) {
            HomeFloatWindow.addView(TrumpetSideView.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean sucess) {

                }
            }));
        }

        if(passwordLayout.getId()==v.getId()){
            HomeFloatWindow.addView(PasswordWindow.show(context));
        }

        if (phoneLayout.getId() == v.getId()) {
            // The choice of sub-page is read on each tap from the shared userInfo, whose mobile
            // flag the bind page sets to "1" on success.
            if (userInfo.getMobile().equals("1")) {
                HomeFloatWindow.addView(UnbindSideView.show(context, userInfo, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean sucess) {
                        if (sucess) {
                            bindStatus.setText(userInfo.getPhone());
                            bindText.setText("修改手机");
                            bindStatus.setTextColor(Color.parseColor("#666666"));
                        }
                    }
                }));
            } else {
                // This applies the same label update as the unbind branch, showing whatever phone
                // userInfo holds when the callback runs.
                HomeFloatWindow.addView(PhoneBindWindow.show(context, userInfo, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean sucess) {
                        if(sucess){
                            bindStatus.setText(userInfo.getPhone());
                            bindText.setText("修改手机");
                            bindStatus.setTextColor(Color.parseColor("#666666"));
                        }
                    }
                }));
            }
        }

        // After a success the row is no longer clickable, so this branch is reached only while the
        // account is unverified.
        if (realLayout.getId() == v.getId()) {
            HomeFloatWindow.addView(RealNameWindow.createView(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean sucess) {
                    if (sucess) {
                        // Marks the shared userInfo as verified, so its flag matches the label
                        // change below.
                        userInfo.setId_card("1");
                        realLayout.setClickable(false);
                        bindRealText.setTextColor(Color.parseColor("#333333"));
                        bindRealText.setText("已实名");
                    }
                }
            }));
        }

        // The charge record page takes no callback, so this page is not updated after it closes.
        if(chargeLayout.getId()==v.getId()){
            HomeFloatWindow.addView(ChargeRecordWindow.show(context));
        }

    }
}
