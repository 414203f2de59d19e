package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of charge records: code "1" on success, total_page the number of pages.
 */
public class ChargeRecordResult {
    private String code;
    /**
     * An int, so it is 0 when the reply lacks it. data stays null then, because no list is made
     * here.
     */
    private int total_page;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        // date, pay way and amount
        private String d;
        private String paytype;
        private double b;

        public String getD() {
            return d;
        }

        public String getPaytype() {
            return paytype;
        }

        public double getB() {
            return b;
        }
    }
}
