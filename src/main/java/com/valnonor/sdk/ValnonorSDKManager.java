package com.valnonor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.domain.RoleData;
import com.valnonor.sdk.floatwindow.FloatWindow;
import com.valnonor.sdk.util.ApiClient;

/**
 * The SDK's entry, called from the game's Activity. getInstance reads the host's settings and asks
 * for the privacy agreement until the player accepted it; once it is accepted the host hears that
 * the SDK is ready.
 */
public class ValnonorSDKManager {
    /**
     * Holds the last manager made. It is null until getInstance is first called with an activity.
     */
    private static ValnonorSDKManager instance;

    public Activity activity;
    public OnInstanceLinstener listener;

    /**
     * With an activity: starts the SDK on it. With none: the SDK already started.
     */
    public static ValnonorSDKManager getInstance(Activity activity, OnInstanceLinstener listener) {
        if (activity != null) {
            new ValnonorSDKManager(activity, listener);
        }
        return instance;
    }

    private ValnonorSDKManager(Activity activity, OnInstanceLinstener listener) {
        // the start may go straight on to onRequestPermissionsResult, which reads the instance
        instance = this;
        this.activity = activity;
        this.listener = listener;
        // readSettings reads this.activity, so it must come after the assignment.
        readSettings();
        ValnonorSDKAppService.isLandscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        SharedPreferences preferences = activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
        ValnonorSDKAppService.quickLogin = preferences.getBoolean("isquicklogin", false);
        // "isprivacy" defaults to true, so a first start always shows the dialog.
        if (preferences.getBoolean("isprivacy", true)) {
            PrivacyDialog dialog = new PrivacyDialog(activity, listener);
            // Not cancelable, so back cannot close it and the player must answer.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // The method ignores its arguments, so nulls are fine here.
            onRequestPermissionsResult(0, null, null);
        }
    }

    /**
     * The host's settings, from its manifest's meta-data.
     */
    private void readSettings() {
        Bundle metaData;
        try {
            metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            metaData = null;
        }
        // Without meta-data every setting becomes "" and showAddTrumpet1 becomes true.
        if (metaData == null) {
            metaData = new Bundle();
        }
        ValnonorSDKAppService.appId = setting(metaData, "VALNONOR_APPID");
        ValnonorSDKAppService.gameId = setting(metaData, "VALNONOR_GAMEID");
        ValnonorSDKAppService.agentId = setting(metaData, "VALNONOR_AGENTID");
        ValnonorSDKAppService.cpsId = setting(metaData, "VALNONOR_CPSID");
        ValnonorSDKAppService.serviceQq = setting(metaData, "VALNONOR_SERVICE_QQ");
        ValnonorSDKAppService.serviceWechat = setting(metaData, "VALNONOR_SERVICE_WECHAT");
        ValnonorSDKAppService.serviceTel = setting(metaData, "VALNONOR_SERVICE_TEL");
        // Defaults to true when the key is absent.
        ValnonorSDKAppService.showAddTrumpet1 = metaData.getBoolean("VALNONOR_ADD_TRUMPET1", true);
    }

    // meta-data values that look like numbers come as numbers
    private static String setting(Bundle metaData, String key) {
        Object value = metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Goes on after the privacy agreement: reads the device id, then tells the host that the SDK is
     * ready.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ValnonorSDKAppService.deviceInfo.imeil = Settings.Secure.getString(
                instance.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (instance.listener != null) {
            instance.listener.onSuccess();
        }
    }

    /**
     * Stands in for the SDK's own sign-in screen: logs the player in at the platform server, keeps
     * the player and the session, and puts the float button up. The callback hears whether it
     * worked.
     */
    public void login(final String username, final String password, final HamePageMessage callback) {
        // The request runs off the main thread. onPostExecute runs on the main thread, where the
        // toast and the float button are handled.
        new AsyncTask<Void, Void, LoginResult>() {
            @Override
            protected LoginResult doInBackground(Void... voids) {
                return ApiClient.getInstance(activity).login(username, password);
            }

            @Override
            protected void onPostExecute(LoginResult result) {
                // Only "1" in a counts as success. A null result, meaning no reply, gets the
                // network message.
                if (result != null && "1".equals(result.a)) {
                    // Shared state is set before FloatWindow.show and the callback, so both see
                    // the logged-in player.
                    ValnonorSDKAppService.userInfo = result.c;
                    ValnonorSDKAppService.sessionId = result.sessionid;
                    ValnonorSDKAppService.token = result.token;
                    ValnonorSDKAppService.loggedIn = true;
                    ValnonorSDKAppService.floatEnabled = true;
                    FloatWindow.show(activity);
                    callback.sendMessage(true);
                } else {
                    Toast.makeText(activity, result == null ? "登录失败,请检查网络" : result.b, Toast.LENGTH_SHORT).show();
                    callback.sendMessage(false);
                }
            }
        }.execute();
    }

    /**
     * The game reports its role; the customer-service page copies it.
     */
    public void setRoleData(RoleData roleData) {
        // The object is kept by reference, so later changes by the host show through.
        ValnonorSDKAppService.roleData = roleData;
    }
}
