package com.valnonor.sdk.domain;

/**
 * A plain reply: a is "1" on success, b the server's message.
 */
public class ABCResult {
    /**
     * a is a String, so success is the text "1".
     */
    private String a;
    private String b;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
