package com.valnonor.sdk.domain;

/**
 * The reply to receiving a gift: status "1" with the gift's code, else the server's message.
 */
public class GiftReceiveResult {
    /**
     * status is compared as the String "1". When it is not, message holds the server's text.
     */
    private String status;
    private String code;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
