/*
 * STAND-IN for the Alipay SDK's PayTask (a billing service that can't be had here). It pays
 * nothing: every payment answers unpaid, as a player who left the cashier (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String UNPAID = "6001";
    // the order strings handed to payV2, newest last
    public static final java.util.List<String> orders = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * The activity is ignored here; Alipay's PayTask shows its cashier in it.
     */
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        orders.add(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", UNPAID);
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
