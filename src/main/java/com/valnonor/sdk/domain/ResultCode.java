package com.valnonor.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of the SMS, real-name and sub-account calls. code is 1 on success and msg the server's
 * message; data carries the message of a refused real-name request, nrz, frz and lmit its limits;
 * datas and mdatas the sub-account reply and its list.
 */
public class ResultCode {
    /**
     * An int, so it is 1 on success and 0 when absent.
     */
    public int code;
    public String msg;
    public String data;
    /**
     * Strings here, while ValnonorSDKAppService keeps nrz and frz as ints and limit as a double,
     * so parse them when copying.
     */
    public String nrz;
    public String frz;
    public String lmit;
    /**
     * Both start non-null, so readers need no null check unless the fields are replaced.
     */
    public TrumpetResult datas = new TrumpetResult();
    public List<TrumpetResult.DataBean> mdatas = new ArrayList<>();
}
