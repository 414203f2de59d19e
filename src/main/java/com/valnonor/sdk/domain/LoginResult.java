package com.valnonor.sdk.domain;

/**
 * The login reply: a is "1" on success, b the server's message, c the player.
 */
public class LoginResult {
    /**
     * No defaults: c, sessionid and token stay null unless the reply carried them. login reads
     * them only when a is "1".
     */
    public String a;
    public String b;
    public UserInfo c;
    public String sessionid;
    public String token;
}
