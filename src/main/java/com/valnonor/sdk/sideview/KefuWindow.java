/*
 * Builds the customer-service page of the side panel. It inflates a landscape or portrait layout,
 * fills in the QQ, WeChat and phone contacts from ValnonorSDKAppService, and gives each entry an
 * action: open a QQ chat, copy the WeChat account, open the dialer, or copy the current role's
 * details to the clipboard. The FAQ and feedback entries push a WebSideView onto HomeFloatWindow
 * when the user is logged in, or onto ForgetPasswordWindow otherwise. Back and close follow the
 * same split. show() builds the page and returns the static rootView for the caller to add.
 */
package com.valnonor.sdk.sideview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.RoleData;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

import java.util.List;

public class KefuWindow implements View.OnClickListener {
    private static KefuWindow instance;
    /**
     * instance and rootView are static, so only the most recently built page is held, and every
     * new KefuWindow overwrites rootView.
     */
    public static LinearLayout rootView;
    private LayoutInflater inflater;
    private LinearLayout feedbackLayout;
    private TextView closeView, telText,wxText, qqText, roleCopyView, jumpProblemView;
    private ImageView backView;
    private Context context;

    public KefuWindow(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The orientation flag is read only here, so a page keeps the layout it was built with
        // until show() is called again.
        if (ValnonorSDKAppService.isLandscape) {
            rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_kefu_lan"), null);
        } else {
            rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_kefu_p"), null);
        }
        // Both layouts must define close and back under these resource names, because the
        // listeners are set straight on the looked-up views.
        closeView = rootView.findViewById(MResource.getIdByName(this.context, "id", "close"));
        closeView.setOnClickListener(this);

        backView = rootView.findViewById(MResource.getIdByName(this.context, "id", "back"));
        backView.setOnClickListener(this);

        // initViews reads rootView, so it must run after the layout has been inflated and assigned
        // above.
        initViews();
    }

    /**
     * Both branches end the same way: any old instance and view are dropped and a new KefuWindow
     * inflates a fresh rootView, which is returned.
     */
    public static LinearLayout show(Context context) {
        if (rootView == null) {
            instance = new KefuWindow(context);
        } else {
            instance = null;
            rootView = null;
            instance = new KefuWindow(context);
        }
        return rootView;
    }

    private void initViews() {
        feedbackLayout = rootView.findViewById(MResource.getIdByName(context, "id", "fankui"));
        feedbackLayout.setOnClickListener(this);
        qqText = rootView.findViewById(MResource.getIdByName(context, "id", "qq_text"));
        wxText = rootView.findViewById(MResource.getIdByName(context, "id", "wx_text"));
        telText = rootView.findViewById(MResource.getIdByName(context, "id",
                "tel_text"));
        roleCopyView = rootView.findViewById(MResource.getIdByName(context, "id", "role_copy"));
        jumpProblemView = rootView.findViewById(MResource.getIdByName(context, "id", "jump_promble"));
        jumpProblemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FAQ URL depends on login state. A logged-in user is identified by username
                // and the page goes on HomeFloatWindow. Otherwise cpsId is sent and the page goes
                // on ForgetPasswordWindow's stack.
                if (ValnonorSDKAppService.loggedIn == true) {
                    HomeFloatWindow.addView(WebSideView.show(context, "常见问题",
                            "http://sdk2.gameportal.example/appview/server/index?username=" + ValnonorSDKAppService.userInfo.username));

                } else {
                    ForgetPasswordWindow.addPage(WebSideView.show(context, "常见问题",
                            "http://sdk2.gameportal.example/appview/server/index?cpsId=" + ValnonorSDKAppService.cpsId));

                }
            }
        });
        roleCopyView.setOnClickListener(this);
        // The labels are filled once, at construction, from the static service values, so changed
        // values only appear after a new show().
        qqText.setText("客服QQ:" + ValnonorSDKAppService.serviceQq);
        wxText.setText("微信号 " + " (" + ValnonorSDKAppService.serviceWechat + ")");
        telText.setText("投诉电话:" + ValnonorSDKAppService.serviceTel);
        qqText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openQqChat(ValnonorSDKAppService.serviceQq);

            }
        });
        wxText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                copyWechat(ValnonorSDKAppService.serviceWechat);
            }
        });

        telText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent intent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + ValnonorSDKAppService.serviceTel));
                context.startActivity(intent);
            }
        });
    }

    /**
     * 启动qq聊天
     */
    private void openQqChat(String qqno) {
        // 启动手机里安装的QQ
        Intent intent = null;
        // When neither QQ package is present, only a toast is shown and no intent is started.
        if (isQqInstalled(context)) {
            String uri = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqno;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "未安装手机qq", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 复制微信号到剪贴板
     */
    private void copyWechat(String wechat) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("simple text",
                ValnonorSDKAppService.serviceWechat));
        Toast.makeText(context, "已复制", Toast.LENGTH_LONG).show();
    }

    /**
     * Scans the installed packages and returns true at the first one whose name matches either QQ
     * package name, ignoring case. A null or empty list gives false.
     */
    public boolean isQqInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> allApps = pm.getInstalledPackages(0);
        if (allApps != null) {
            for (int i = 0; i < allApps.size(); i++) {
                PackageInfo app = allApps.get(i);
                String appName = app.packageName;
                if (appName.equalsIgnoreCase("com.tencent.qqlite")) {
                    return true;
                } else if (appName.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    public String buildWebUrl(String url) {
        // The timestamp is turned into whole seconds by dropping the last three digits of the
        // millisecond count, e.g. 1234567890123 becomes 1234567890.
        String logintime = String.valueOf(System.currentTimeMillis());
        logintime = logintime.substring(0,logintime.length() - 3);
        // The sign is an MD5 of username, app key and logintime joined in this order. The key
        // itself never goes into the URL; only the hash does.
        String sign = "username=" + ValnonorSDKAppService.userInfo.username + "&appkey=YOUR_APP_KEY&logintime=" + logintime;
        sign = Md5Util.md5(sign);
        // The query is started with '?', so url must have no query of its own. The result carries
        // gameid, username, logintime, sign and device=android.
        url += "?gameid=" + ValnonorSDKAppService.gameId + "&username=" + ValnonorSDKAppService.userInfo.username
                + "&logintime=" + logintime + "&sign=" + sign + "&" + "device=android";
        return url;
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id. Back pops one page and close shuts the panel, each on the
        // container that matches the login state.
        if (backView.getId() == v.getId()) {
            if (ValnonorSDKAppService.loggedIn == true) {
                HomeFloatWindow.popView();
            } else {
                ForgetPasswordWindow.removeLastPage();
            }
        }
        if (closeView.getId() == v.getId()) {
            if (ValnonorSDKAppService.loggedIn == true) {
                HomeFloatWindow.closeAll();
            } else {
                ForgetPasswordWindow.dismiss();
            }
        }
        if (feedbackLayout.getId() == v.getId()) {
            if (ValnonorSDKAppService.loggedIn == true) {
                HomeFloatWindow.addView(WebSideView.show(context, "问题反馈", buildWebUrl(UConstants.WEBVIEW_FEEDBACK)));
            } else {
                ForgetPasswordWindow.addPage(WebSideView.show(context, "问题反馈", buildWebUrl(UConstants.WEBVIEW_FEEDBACK)));
            }
        }
        if (roleCopyView.getId() == v.getId()) {
            RoleData data = ValnonorSDKAppService.roleData;
            // With no role data held, only a toast is shown and the clipboard is left unchanged.
            if (data == null) {
                Toast.makeText(context, "获取信息失败,请从游戏中获取", Toast.LENGTH_LONG).show();
            } else {
                // One line is built per field as label then value, eight lines in all, with no
                // newline after the last one.
                StringBuffer sb = new StringBuffer();
                sb.append("游戏id:").append(data.gid).append("\n");
                sb.append("区服id:").append(data.serverid).append("\n");
                sb.append("区服名:").append(data.servername).append("\n");
                sb.append("角色id:").append(data.roleid).append("\n");
                sb.append("角色名:").append(data.roleName).append("\n");
                sb.append("角色等级:").append(data.roleLevel).append("\n");
                sb.append("账号:").append(data.username).append("\n");
                sb.append("小号:").append(data.trname);
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("simple text", sb.toString()));
                Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
            }
        }
    }
}
