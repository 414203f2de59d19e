/*
 * A host Activity for the SDK: its only content is a status TextView. It starts the SDK in
 * onCreate, and logs in from the SDK's ready callback. After a successful login it reports a fixed
 * role and registers a logout listener, and the status line follows each outcome.
 */
package com.valnonor.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.domain.RoleData;
import com.valnonor.sdk.floatwindow.FloatWindow;

/**
 * An example game hosting the SDK: it starts the SDK, logs in with the stand-in server's seed
 * account once the SDK is ready, reports its role and listens for the player switching account.
 */
public class GameActivity extends Activity {
    // the stand-in server's seed account (stubs/seed.json)
    public static final String USERNAME = "player01";
    public static final String PASSWORD = "abc123";

    public TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The only view of this Activity, rewritten by the login and logout callbacks.
        status = new TextView(this);
        status.setText("示例游戏: SDK 启动中");
        setContentView(status);
        // onSuccess fires once the privacy agreement is accepted, or straight away if it was
        // accepted before; only then is login called.
        ValnonorSDKManager.getInstance(this, new OnInstanceLinstener() {
            @Override
            public void onSuccess() {
                login();
            }
        });
    }

    /**
     * Only call this after the SDK was started with an activity: getInstance(null, null) just
     * returns the instance kept then.
     */
    public void login() {
        ValnonorSDKManager.getInstance(null, null).login(USERNAME, PASSWORD, new HamePageMessage() {
            @Override
            public void sendMessage(boolean isSuccess) {
                // On failure the SDK has already shown a toast, so only the status changes.
                if (!isSuccess) {
                    status.setText("示例游戏: 登录失败");
                    return;
                }
                // userInfo was replaced by the login reply before this callback ran.
                status.setText("示例游戏: " + ValnonorSDKAppService.userInfo.username + " 已登录");
                RoleData role = new RoleData();
                // gameId comes from the host's VALNONOR_GAMEID meta-data, and is empty if that is
                // missing.
                role.gid = ValnonorSDKAppService.gameId;
                role.serverid = "1";
                role.servername = "一区";
                role.roleid = "1001";
                role.roleName = "剑客";
                role.roleLevel = "30";
                role.username = ValnonorSDKAppService.userInfo.username;
                role.trname = ValnonorSDKAppService.userInfo.trumpetusername;
                ValnonorSDKManager.getInstance(null, null).setRoleData(role);
                // Registered only after a successful login; each new login replaces the previous
                // listener.
                FloatWindow.logoutListener = new FloatWindow.OnLogoutListener() {
                    @Override
                    public void logoutSuccess(LogoutcallBack callBack) {
                        status.setText("示例游戏: " + callBack.username + " 已退出, 请重新登录");
                    }
                };
            }
        });
    }
}
