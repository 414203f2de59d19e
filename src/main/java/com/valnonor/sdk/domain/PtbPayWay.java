package com.valnonor.sdk.domain;

/**
 * The pay ways of the coin charge: z "1" on success; c the WeChat and Alipay channel codes.
 */
public class PtbPayWay {
    /**
     * z is the String "1". wx and zfb are ints, 0 when absent.
     */
    private String z;
    private CBean c;

    public String getZ() {
        return z;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private int wx;
        private int zfb;

        public int getWx() {
            return wx;
        }

        public int getZfb() {
            return zfb;
        }
    }
}
