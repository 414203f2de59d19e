/*
 * The parsed sub-account list. Both the list and its entries come with getters.
 */
package com.valnonor.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-account list: code "1" on success, msg the server's message, data the sub-accounts.
 */
public class TrumpetResult {
    private String code;
    private String msg;
    /**
     * Starts as an empty list rather than null, so a reply without data still reads as empty.
     */
    private List<DataBean> data = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String username;
        private String nickname;

        public String getUsername() {
            return username;
        }

        /**
         * username is the only field of an entry with a setter.
         */
        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
