/*
 * A parsed page of gifts: now_page and total_page for paging, and the gifts on it. Each gift
 * carries its id, texts, code, counts and claim state.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of gifts of one type.
 */
public class GiftResult {
    private int now_page;
    private int total_page;
    private List<ListsBean> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<ListsBean> getLists() {
        return lists;
    }

    /**
     * One gift. card_num and remain_num are ints, while percentage stays a String.
     */
    public static class ListsBean {
        private String id;
        private String name;
        private String excerpt;
        private String code;
        private String percentage;
        private int card_num;
        private int remain_num;
        // "0" until the player received it
        private String getstatus;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getCode() {
            return code;
        }

        /**
         * code and getstatus are the only fields with setters, so they are the ones that can
         * change after parsing, such as once a gift is received.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public String getPercentage() {
            return percentage;
        }

        public int getCard_num() {
            return card_num;
        }

        public int getRemain_num() {
            return remain_num;
        }

        public String getGetstatus() {
            return getstatus;
        }

        public void setGetstatus(String getstatus) {
            this.getstatus = getstatus;
        }
    }
}
