package com.valnonor.sdk.domain;

/**
 * Tells the page that opened another one how it ended.
 */
public interface HamePageMessage {
    /**
     * isSuccess is true when the opened page's action worked. Login also reports through this.
     */
    void sendMessage(boolean isSuccess);
}
