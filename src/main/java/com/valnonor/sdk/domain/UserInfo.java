package com.valnonor.sdk.domain;

/**
 * The logged-in player: its username and the sub-account it plays with.
 */
public class UserInfo {
    /**
     * Both are null in the empty instance ValnonorSDKAppService starts with. A successful login
     * replaces that instance.
     */
    public String username;
    public String trumpetusername;
}
