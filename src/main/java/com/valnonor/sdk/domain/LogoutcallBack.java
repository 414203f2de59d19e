package com.valnonor.sdk.domain;

/**
 * Handed to the host's logout listener when the player switches account.
 */
public class LogoutcallBack {
    /**
     * The name shown to the host for the account that was left.
     */
    public String username;
}
