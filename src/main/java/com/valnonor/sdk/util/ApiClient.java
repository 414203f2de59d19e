/*
 * Sends every platform request through post, which adds the session and does the HTTP round trip,
 * and turns each reply into a bean through parse. Request bodies are built by params from
 * key-value pairs, or come ready as JSON from the caller for the SMS, real-name and trumpet calls.
 * The ResultCode calls wrap parse so that they never return null: resultCode keeps the server's
 * bean, and trumpetResult copies a TrumpetResult into a new one. The order calls hand back the raw
 * reply string for the payment code to read. Every call blocks on the network.
 */
package com.valnonor.sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.ChargeRecordResult;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.MessageListResult;
import com.valnonor.sdk.domain.PtbPayWay;
import com.valnonor.sdk.domain.RatabeListResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.TrumpetResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The platform server's calls. Each posts a JSON body (with the session, once logged in) to
 * UConstants.API_BASE plus its path, and parses the JSON reply into the bean its caller reads. A
 * failed request gives null, except where the caller reads the reply without a check: the
 * ResultCode calls then give a failure code, and receiveCoupon gives "".
 */
public class ApiClient {
    /**
     * One shared client, made on the first getInstance call. getInstance is synchronized so that
     * two threads can't each make their own.
     */
    private static ApiClient instance;
    /**
     * Gson instances can be shared across threads, so this one serves every parse.
     */
    private final Gson gson = new Gson();

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public LoginResult login(String username, String password) {
        return parse(post(UConstants.LOGIN, params("username", username, "password", password,
                "appid", ValnonorSDKAppService.appId, "gameid", ValnonorSDKAppService.gameId,
                "agentid", ValnonorSDKAppService.agentId)), LoginResult.class);
    }

    public MainfragmentResult getMainfragmentResult() {
        return parse(post(UConstants.HOME, params("gameid", ValnonorSDKAppService.gameId)), MainfragmentResult.class);
    }

    public ChargeRecordResult getChargeRecords(String page) {
        return parse(post(UConstants.CHARGE_RECORDS, params("page", page)), ChargeRecordResult.class);
    }

    public DealResult getCouponList(String page) {
        return parse(post(UConstants.COUPON_LIST, params("page", page, "gameid", ValnonorSDKAppService.gameId)), DealResult.class);
    }

    /**
     * The reply as it came ({"a":1,"b":message} on success), or "" when the request failed.
     */
    public String receiveCoupon(String cid) {
        String reply = post(UConstants.COUPON_RECEIVE, params("cid", cid));
        return reply == null ? "" : reply;
    }

    public GiftResult getGiftList(String page, int type) {
        return parse(post(UConstants.GIFT_LIST, params("page", page, "type", type + "",
                "gameid", ValnonorSDKAppService.gameId)), GiftResult.class);
    }

    public GiftReceiveResult receiveGift(String id) {
        return parse(post(UConstants.GIFT_RECEIVE, params("id", id)), GiftReceiveResult.class);
    }

    public MessageListResult getMessageList(String page) {
        return parse(post(UConstants.MESSAGE_LIST, params("page", page)), MessageListResult.class);
    }

    public ABCResult changePassword(String oldPassword, String newPassword) {
        return parse(post(UConstants.CHANGE_PASSWORD, params("oldpassword", oldPassword,
                "newpassword", newPassword)), ABCResult.class);
    }

    public ABCResult resetPassword(String phone, String code, String password) {
        return parse(post(UConstants.RESET_PASSWORD, params("phone", phone, "code", code,
                "password", password)), ABCResult.class);
    }

    /**
     * json: b the phone, z the agent or app id, c what the code is for ("1" phone, "5" password).
     */
    public ResultCode sendSmsCode(String json) {
        // The caller builds the JSON, so post only adds the session to it.
        return resultCode(post(UConstants.SMS_CODE, json));
    }

    public ABCResult bindPhone(String phone, String code) {
        return parse(post(UConstants.BIND_PHONE, params("phone", phone, "code", code)), ABCResult.class);
    }

    public ABCResult verifyPhoneCode(String phone, String code) {
        return parse(post(UConstants.VERIFY_PHONE, params("phone", phone, "code", code)), ABCResult.class);
    }

    /**
     * Moves the player's phone to a new number: the code sent to the old phone and the one sent to
     * the new phone.
     */
    public ABCResult changePhone(String oldCode, String newPhone, String newCode) {
        return parse(post(UConstants.CHANGE_PHONE, params("oldcode", oldCode, "phone", newPhone,
                "code", newCode)), ABCResult.class);
    }

    public ResultCode verifyRealName(String json) {
        return resultCode(post(UConstants.REAL_NAME, json));
    }

    public PtbPayWay getPtbPayWay() {
        return parse(post(UConstants.PAY_WAY, params("appid", ValnonorSDKAppService.appId)), PtbPayWay.class);
    }

    /**
     * The reply as it came: {"z":"1","c":pay page address}, or null when the request failed.
     */
    public String createWxOrder(int way, String payType, String amount, String username, String appId,
                                String imei, String channel, String token, String description,
                                String sessionId, String orderNo) {
        // Returned unparsed. null means the request failed, while a reply that is not JSON still
        // comes back as text.
        return post(UConstants.WX_ORDER, order(way, payType, amount, username, appId, imei, channel,
                token, description, sessionId, orderNo));
    }

    /**
     * The reply as it came: {"z":"1","c":order string for PayTask}, or null when the request failed.
     */
    public String createAlipayOrder(int way, String payType, String amount, String username, String appId,
                                    String imei, String channel, String token, String description,
                                    String sessionId, String orderNo) {
        return post(UConstants.ALIPAY_ORDER, order(way, payType, amount, username, appId, imei, channel,
                token, description, sessionId, orderNo));
    }

    public RatabeListResult getRebateList(int mode) {
        return parse(post(UConstants.REBATE_LIST, params("mode", mode + "")), RatabeListResult.class);
    }

    public ABCResult submitRebate(String date, String amount, String serverName, String roleId,
                                  String roleName, String note) {
        return parse(post(UConstants.REBATE_SUBMIT, params("date", date, "amount", amount,
                "servername", serverName, "roleid", roleId, "rolename", roleName, "note", note)), ABCResult.class);
    }

    public ResultCode getTrumpetList(String json) {
        return trumpetResult(post(UConstants.TRUMPET_LIST, json));
    }

    public ResultCode addTrumpet(String json) {
        return trumpetResult(post(UConstants.TRUMPET_ADD, json));
    }

    public ABCResult renameTrumpet(String name, String username) {
        return parse(post(UConstants.TRUMPET_RENAME, params("nickname", name, "username", username)), ABCResult.class);
    }

    /**
     * Maps the order arguments to the server's keys: description goes as body and orderNo as
     * orderid. Because sessionid is set here, post keeps this value and does not add the global
     * session. A null sessionId leaves the key out, and post then adds the global one.
     */
    private String order(int way, String payType, String amount, String username, String appId, String imei,
                         String channel, String token, String description, String sessionId, String orderNo) {
        return params("way", way + "", "paytype", payType, "amount", amount, "username", username,
                "appid", appId, "imei", imei, "channel", channel, "token", token, "body", description,
                "sessionid", sessionId, "orderid", orderNo);
    }

    private ResultCode resultCode(String reply) {
        // A failed request or an unreadable reply becomes failure(), so callers can read code and
        // msg without a null check.
        ResultCode result = parse(reply, ResultCode.class);
        return result == null ? failure() : result;
    }

    private ResultCode trumpetResult(String reply) {
        // A failed request or an unreadable trumpet reply becomes the same failure() result.
        TrumpetResult trumpets = parse(reply, TrumpetResult.class);
        if (trumpets == null) {
            return failure();
        }
        ResultCode result = new ResultCode();
        // The trumpet reply carries its code as text. Only "1" counts as success; anything else,
        // including a missing code, becomes 0. The whole bean goes into datas and its data into
        // mdatas.
        result.code = "1".equals(trumpets.getCode()) ? 1 : 0;
        result.msg = trumpets.getMsg();
        result.datas = trumpets;
        result.mdatas = trumpets.getData();
        return result;
    }

    /**
     * The result every ResultCode call gives on a network or parse failure: code 0, with the same
     * message in msg and data.
     */
    private static ResultCode failure() {
        ResultCode result = new ResultCode();
        result.code = 0;
        result.msg = "网络连接失败,请稍后再试";
        result.data = result.msg;
        return result;
    }

    /**
     * Takes keys and values in turns: ("page", "2") gives {"page":"2"}. An odd count fails with
     * ArrayIndexOutOfBoundsException on the last key. A null value leaves its key out, because
     * JSONObject.put removes a key that is given null. A null key throws JSONException, which is
     * rethrown as IllegalArgumentException.
     */
    private static String params(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    private <T> T parse(String reply, Class<T> type) {
        // A null from post passes through as null. Gson also gives null for an empty reply. A
        // reply that does not fit the type throws JsonSyntaxException, a RuntimeException, which
        // is logged with the reply and turned into null.
        if (reply == null) {
            return null;
        }
        try {
            return gson.fromJson(reply, type);
        } catch (RuntimeException e) {
            Logger.msg("返回数据解析失败: " + reply);
            return null;
        }
    }

    /**
     * Posts the JSON body, with the session added, and gives the reply, or null when the request
     * fails.
     */
    private String post(String path, String json) {
        HttpURLConnection connection = null;
        try {
            // The body is parsed again so that the session can be added. A malformed JSON string
            // throws JSONException here, and the call gives null without sending any request.
            JSONObject body = new JSONObject(json);
            // A sessionid the caller already put in, as the order calls do, is kept.
            if (!body.has("sessionid")) {
                body.put("sessionid", ValnonorSDKAppService.sessionId);
            }
            connection = (HttpURLConnection) new URL(UConstants.API_BASE + path).openConnection();
            // Connecting and each read wait at most 10 seconds before the call gives null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // try-with-resources closes the stream, which ends the request body before the
            // response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, gives null without reading the
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.msg(path + " 请求失败: " + connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // The reply is decoded as UTF-8, whatever charset the server names.
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Logger.msg(path + " 请求失败: " + e);
            return null;
        } finally {
            // The connection is released on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
