package com.valnonor.sdk.util;

/**
 * The platform's addresses. API_BASE is the one setting: the host it names by default, or another
 * server (tests and the example point it at the stand-in server on 127.0.0.1).
 */
public class UConstants {
    /**
     * Not final, so tests can repoint it. Paths are appended directly, so it has no trailing slash
     * and each path starts with "/". The two page addresses below are fixed and do not follow it.
     */
    public static String API_BASE = "http://sdk2.gameportal.example";

    // the customer-service feedback page (KefuWindow adds the signed query)
    public static final String WEBVIEW_FEEDBACK = "http://sdk2.gameportal.example/appview/feedback/index";
    // the in-app page of the task centre and the monthly card (FloatWebActivity adds the id)
    public static final String WEBVIEW_PAGE = "http://sdk2.gameportal.example/appview/page/index";

    // the API's paths, each answered with JSON
    public static final String LOGIN = "/sdkapi/user/login";
    public static final String HOME = "/sdkapi/user/home";
    public static final String CHARGE_RECORDS = "/sdkapi/pay/records";
    public static final String COUPON_LIST = "/sdkapi/coupon/list";
    public static final String COUPON_RECEIVE = "/sdkapi/coupon/receive";
    public static final String GIFT_LIST = "/sdkapi/gift/list";
    public static final String GIFT_RECEIVE = "/sdkapi/gift/receive";
    public static final String MESSAGE_LIST = "/sdkapi/message/list";
    public static final String CHANGE_PASSWORD = "/sdkapi/user/password";
    public static final String RESET_PASSWORD = "/sdkapi/user/reset";
    public static final String SMS_CODE = "/sdkapi/sms/send";
    public static final String BIND_PHONE = "/sdkapi/phone/bind";
    public static final String VERIFY_PHONE = "/sdkapi/phone/verify";
    public static final String CHANGE_PHONE = "/sdkapi/phone/change";
    public static final String REAL_NAME = "/sdkapi/user/realname";
    public static final String PAY_WAY = "/sdkapi/pay/way";
    public static final String WX_ORDER = "/sdkapi/pay/wx";
    public static final String ALIPAY_ORDER = "/sdkapi/pay/alipay";
    public static final String REBATE_LIST = "/sdkapi/rebate/list";
    public static final String REBATE_SUBMIT = "/sdkapi/rebate/submit";
    public static final String TRUMPET_LIST = "/sdkapi/trumpet/list";
    public static final String TRUMPET_ADD = "/sdkapi/trumpet/add";
    public static final String TRUMPET_RENAME = "/sdkapi/trumpet/rename";
}
