/*
 * The parsed rebate reply: a String status and a list of entries. The same entry type serves both
 * modes, so a field a mode does not send stays null, or 0 for state.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The rebate list: in mode 0 the charges that may be claimed, in mode 1 the requests sent, with
 * their state (-1 refused, 0 waiting, 1 passed, 2 in progress) and the server's note.
 */
public class RatabeListResult {
    /**
     * A String status, unlike the int status of MessageListResult.
     */
    private String a;
    private List<CBean> c;

    public String getA() {
        return a;
    }

    public List<CBean> getC() {
        return c;
    }

    /**
     * An entry: the game, its image, times, amounts, state and the server's note (ext_pt). All
     * fields except state are Strings.
     */
    public static class CBean {
        private String gamename;
        private String image;
        private String time;
        private String money;
        private String date;
        private String user_amount;
        private String uptime;
        private int state;
        private String ext_pt;

        public String getGamename() {
            return gamename;
        }

        public String getImage() {
            return image;
        }

        public String getTime() {
            return time;
        }

        public String getMoney() {
            return money;
        }

        public String getDate() {
            return date;
        }

        /**
         * date and user_amount are the only fields with setters.
         */
        public void setDate(String date) {
            this.date = date;
        }

        public String getUser_amount() {
            return user_amount;
        }

        public void setUser_amount(String user_amount) {
            this.user_amount = user_amount;
        }

        public String getUptime() {
            return uptime;
        }

        public int getState() {
            return state;
        }

        public String getExt_pt() {
            return ext_pt;
        }
    }
}
