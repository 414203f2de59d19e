/*
 * The parsed home-panel reply. Its status is a String, and c nests four parts: ginfo, the layout
 * choice; uinfo, the player; other, the message id and two links; news, a list. Only mobile,
 * phone, phone2 and id_card have setters, so only the binding and verification fields can change
 * after parsing.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The home panel's data: a is "1" on success; c holds the game, the player, other entries and news.
 */
public class MainfragmentResult {
    /**
     * A String: success is tested against "1", not a number.
     */
    private String a;
    private CBean c;

    public String getA() {
        return a;
    }

    public CBean getC() {
        return c;
    }

    /**
     * Any of its four parts may be absent from a reply and then stays null.
     */
    public static class CBean {
        private GinfoBean ginfo;
        private UinfoBean uinfo;
        private OtherBean other;
        private List<NewsBean> news;

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public OtherBean getOther() {
            return other;
        }

        public List<NewsBean> getNews() {
            return news;
        }

        public static class GinfoBean {
            // "0" for the plain layouts, else the _c ones
            private String pure_version;

            public String getPure_version() {
                return pure_version;
            }
        }

        /**
         * The player: vouchers, platform coins, avatar; mobile and id_card are "1" when bound and
         * verified, phone the masked number and phone2 the whole one.
         */
        public static class UinfoBean {
            /**
             * Vouchers and coins are Strings, so any arithmetic on them needs parsing first.
             */
            private String djq;
            private String money;
            private String avatar;
            private String mobile;
            private String phone;
            private String phone2;
            private String id_card;

            public String getDjq() {
                return djq;
            }

            public String getMoney() {
                return money;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getMobile() {
                return mobile;
            }

            /**
             * Setters exist for the bound-phone and ID fields, so these fields can be updated
             * after parsing.
             */
            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getPhone2() {
                return phone2;
            }

            public void setPhone2(String phone2) {
                this.phone2 = phone2;
            }

            public String getId_card() {
                return id_card;
            }

            public void setId_card(String id_card) {
                this.id_card = id_card;
            }
        }

        public static class OtherBean {
            // the newest message's id, for the message dot
            private int last_new_id;
            /**
             * Links that the home panel hands on as they are.
             */
            private String url_gold_center;
            private String url_save_card;

            public int getLast_new_id() {
                return last_new_id;
            }

            public String getUrl_gold_center() {
                return url_gold_center;
            }

            public String getUrl_save_card() {
                return url_save_card;
            }
        }

        /**
         * One news item: its title, date and link.
         */
        public static class NewsBean {
            private String post_title;
            private String post_date;
            private String openurl;

            public String getPost_title() {
                return post_title;
            }

            public String getPost_date() {
                return post_date;
            }

            public String getOpenurl() {
                return openurl;
            }
        }
    }
}
