package com.valnonor.sdk;

import com.valnonor.sdk.domain.DeviceInfo;
import com.valnonor.sdk.domain.RoleData;
import com.valnonor.sdk.domain.UserInfo;

/**
 * The SDK's shared state: the host's settings, the logged-in player and the session, read by every
 * page of the float panel.
 */
public class ValnonorSDKAppService {
    // the logged-in player (username, and the sub-account in use); empty until a player logs in
    public static UserInfo userInfo = new UserInfo();
    /**
     * sessionId and token are null until a login succeeds, and are then taken from the login
     * reply.
     */
    public static String sessionId;
    public static String token;

    // the host's settings, read from its manifest meta-data by ValnonorSDKManager
    public static String appId;
    /**
     * After readSettings, each of these is "" rather than null when its key is missing.
     */
    public static String gameId;
    public static String agentId;
    public static String cpsId;
    public static String serviceQq;
    public static String serviceWechat;
    public static String serviceTel;
    // which of the two add-sub-account buttons shows
    public static boolean showAddTrumpet1;

    /**
     * imeil stays null until onRequestPermissionsResult runs.
     */
    public static DeviceInfo deviceInfo = new DeviceInfo();
    // the game's role, reported by the host through ValnonorSDKManager.setRoleData
    public static RoleData roleData;

    /**
     * Set from the orientation when the manager starts.
     */
    public static boolean isLandscape;
    // true while a player is logged in: the pages then stack on HomeFloatWindow, else on
    // ForgetPasswordWindow
    public static boolean loggedIn;
    // quick login, kept in user_setting/isquicklogin
    public static boolean quickLogin;
    // the float button is on
    public static boolean floatEnabled;
    // set after the player switched account
    public static boolean accountSwitched;

    // limits given by the real-name verification
    public static int nrz;
    public static int frz;
    public static double limit;
}
