/*
 * A parsed page of coupons: the paging numbers and the coupons on this page.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of coupons.
 */
public class DealResult {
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
     * One coupon. Its amounts and time stay Strings as the reply gives them.
     */
    public static class ListsBean {
        private String cid;
        private String coupon_money;
        private String pay_money;
        private String time;
        // 1 once claimed
        private int getstatus;

        public String getCid() {
            return cid;
        }

        public String getCoupon_money() {
            return coupon_money;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getTime() {
            return time;
        }

        public int getGetstatus() {
            return getstatus;
        }

        /**
         * The only setter, so the claim status is the one field that can change after parsing.
         */
        public void setGetstatus(int getstatus) {
            this.getstatus = getstatus;
        }
    }
}
