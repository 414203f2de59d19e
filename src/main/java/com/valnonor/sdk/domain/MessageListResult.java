package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of messages: a is 1 on success, nowpage the page, allnum the number of pages.
 */
public class MessageListResult {
    /**
     * An int here, so success is 1, not "1" as in the String replies.
     */
    private int a;
    private int nowpage;
    /**
     * allnum counts pages, not messages. nowpage equal to allnum means the last page.
     */
    private int allnum;
    private List<CBean> c;

    public int getA() {
        return a;
    }

    public int getNowpage() {
        return nowpage;
    }

    public int getAllnum() {
        return allnum;
    }

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {
        private String title;
        private String content;
        private String addtime;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
