/*
 * STAND-IN for the SDK's platform server, which can't be had here. A small HTTP server on
 * 127.0.0.1 that answers every ApiClient call from data kept in memory, loaded at start from
 * stubs/seed.json. It does the work each call asks: login hands out a session that picks the player,
 * lists are cut into pages, claims and gifts change the data, SMS codes are random and kept per
 * phone (it "sends" them by logging them; tests read them with lastCode), and so on.
 *
 * In-process: new PlatformServer(seed).start(0), then point UConstants.API_BASE at url().
 * As its own process: mvn -q compile exec:java [-Dexec.args="PORT"] (default port 8088).
 */
package com.valnonor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlatformServer {
    public static final Path SEED = Paths.get("stubs", "seed.json");
    private static final Path STATIC = Paths.get("stubs", "static");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Seed data;
    private final Map<String, Player> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    // every order asked for, newest last
    public final List<Map<String, String>> orders = new ArrayList<>();
    private HttpServer server;

    public PlatformServer(Path seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Seed.class);
        }
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(SEED).start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("stand-in platform server on " + server.url() + " (UConstants.API_BASE)");
    }

    public PlatformServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sdkapi/", this::api);
        server.createContext("/static/", this::file);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The SMS code last "sent" to the phone, or null. */
    public synchronized String lastCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized Player player(String username) {
        for (Player player : data.players) {
            if (player.username.equals(username)) {
                return player;
            }
        }
        return null;
    }

    private void file(HttpExchange exchange) throws IOException {
        Path path = STATIC.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        byte[] body = Files.isRegularFile(path) ? Files.readAllBytes(path) : new byte[0];
        exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
        Object reply;
        synchronized (this) {
            reply = answer(exchange.getRequestURI().getPath(), request == null ? new JsonObject() : request);
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, JsonObject q) {
        String call = path.substring("/sdkapi/".length());
        switch (call) {
            case "user/login":
                return login(s(q, "username"), s(q, "password"));
            case "sms/send":
                return sendSms(s(q, "b"), s(q, "c"));
            case "user/reset":
                return reset(s(q, "phone"), s(q, "code"), s(q, "password"));
            default:
        }
        Player p = sessions.get(s(q, "sessionid"));
        if (p == null) {
            // every other call needs the session of a logged-in player
            return map("a", "0", "b", "请重新登录", "code", "0", "msg", "请重新登录", "data", "请重新登录",
                    "z", "0", "status", "0", "message", "请重新登录");
        }
        switch (call) {
            case "user/home":
                return home(p);
            case "pay/records":
                return records(p, i(q, "page"));
            case "coupon/list":
                return coupons(p, i(q, "page"));
            case "coupon/receive":
                return claimCoupon(p, s(q, "cid"));
            case "gift/list":
                return gifts(p, i(q, "page"), i(q, "type"));
            case "gift/receive":
                return receiveGift(p, s(q, "id"));
            case "message/list":
                return messages(i(q, "page"));
            case "user/password":
                return changePassword(p, s(q, "oldpassword"), s(q, "newpassword"));
            case "phone/bind":
                return bindPhone(p, s(q, "phone"), s(q, "code"));
            case "phone/verify":
                return verifyPhone(p, s(q, "phone"), s(q, "code"));
            case "phone/change":
                return changePhone(p, s(q, "oldcode"), s(q, "phone"), s(q, "code"));
            case "user/realname":
                return realName(p, s(q, "r"), s(q, "id"));
            case "pay/way":
                return map("z", "1", "c", data.payway);
            case "pay/wx":
            case "pay/alipay":
                return order(p, call.equals("pay/wx"), q);
            case "rebate/list":
                return rebates(p, i(q, "mode"));
            case "rebate/submit":
                return submitRebate(p, q);
            case "trumpet/list":
                return map("code", "1", "msg", "", "data", p.trumpets);
            case "trumpet/add":
                return addTrumpet(p, s(q, "x"));
            case "trumpet/rename":
                return renameTrumpet(p, s(q, "username"), s(q, "nickname"));
            default:
                return null;
        }
    }

    private Object login(String username, String password) {
        Player p = player(username);
        if (p == null || !p.password.equals(password)) {
            return map("a", "0", "b", "用户名或密码错误");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, p);
        return map("a", "1", "b", "登录成功", "c", map("username", p.username, "trumpetusername", p.trumpetusername),
                "sessionid", session, "token", UUID.randomUUID().toString());
    }

    private Object home(Player p) {
        int newest = 0;
        for (Message m : data.messages) {
            newest = Math.max(newest, m.id);
        }
        Map<String, Object> uinfo = map("djq", p.djq, "money", p.money, "avatar", address(p.avatar),
                "mobile", p.phone.isEmpty() ? "0" : "1", "phone", mask(p.phone), "phone2", p.phone,
                "id_card", p.idcard.isEmpty() ? "0" : "1");
        Map<String, Object> other = map("last_new_id", newest, "url_gold_center", data.url_gold_center,
                "url_save_card", data.url_save_card);
        return map("a", "1", "b", "", "c", map("ginfo", map("pure_version", data.pure_version), "uinfo", uinfo,
                "other", other, "news", data.news));
    }

    private Object records(Player p, int page) {
        Map<String, Object> reply = page(p.charges, page, "now_page", "total_page", "data");
        reply.put("code", "1");
        return reply;
    }

    private Object coupons(Player p, int page) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Coupon c : data.coupons) {
            rows.add(map("cid", c.cid, "coupon_money", c.coupon_money, "pay_money", c.pay_money, "time", c.time,
                    "getstatus", p.claimed.contains(c.cid) ? 1 : 0));
        }
        return page(rows, page, "now_page", "total_page", "lists");
    }

    private Object claimCoupon(Player p, String cid) {
        for (Coupon c : data.coupons) {
            if (c.cid.equals(cid)) {
                if (!p.claimed.add(cid)) {
                    return map("a", 0, "b", "您已领取过该代金券");
                }
                return map("a", 1, "b", "领取成功");
            }
        }
        return map("a", 0, "b", "代金券不存在");
    }

    private Object gifts(Player p, int page, int type) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Gift g : data.gifts) {
            if (g.type == type) {
                String code = p.gifts.get(g.id);
                rows.add(map("id", g.id, "name", g.name, "excerpt", g.excerpt, "code", code == null ? "" : code,
                        "card_num", g.card_num, "remain_num", g.codes.size(),
                        "percentage", String.valueOf(g.codes.size() * 100 / g.card_num),
                        "getstatus", code == null ? "0" : "1"));
            }
        }
        return page(rows, page, "now_page", "total_page", "lists");
    }

    private Object receiveGift(Player p, String id) {
        for (Gift g : data.gifts) {
            if (g.id.equals(id)) {
                if (p.gifts.containsKey(id)) {
                    return map("status", "0", "message", "您已领取过该礼包");
                }
                if (g.codes.isEmpty()) {
                    return map("status", "0", "message", "礼包已领完");
                }
                String code = g.codes.remove(0);
                p.gifts.put(id, code);
                return map("status", "1", "code", code, "message", "领取成功");
            }
        }
        return map("status", "0", "message", "礼包不存在");
    }

    private Object messages(int page) {
        List<Message> newestFirst = new ArrayList<>(data.messages);
        newestFirst.sort((a, b) -> b.id - a.id);
        Map<String, Object> reply = page(newestFirst, page, "nowpage", "allnum", "c");
        reply.put("a", 1);
        return reply;
    }

    private Object changePassword(Player p, String oldPassword, String newPassword) {
        if (!p.password.equals(oldPassword)) {
            return map("a", "0", "b", "原密码错误");
        }
        if (newPassword.isEmpty()) {
            return map("a", "0", "b", "新密码不能为空");
        }
        p.password = newPassword;
        return map("a", "1", "b", "修改成功");
    }

    private Object sendSms(String phone, String kind) {
        if (!phone.matches("1\\d{10}")) {
            return map("code", 0, "msg", "手机号格式错误");
        }
        // "5": the code resets a password, so the phone must belong to a player
        if (kind.equals("5") && byPhone(phone) == null) {
            return map("code", 0, "msg", "该手机号未绑定账号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in SMS] " + phone + ": " + code);
        return map("code", 1, "msg", "发送成功");
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private Object reset(String phone, String code, String password) {
        Player p = byPhone(phone);
        if (p == null) {
            return map("a", "0", "b", "该手机号未绑定账号");
        }
        if (!codeMatches(phone, code)) {
            return map("a", "0", "b", "验证码错误");
        }
        if (password.isEmpty()) {
            return map("a", "0", "b", "新密码不能为空");
        }
        smsCodes.remove(phone);
        p.password = password;
        return map("a", "1", "b", "密码已重置,请重新登录");
    }

    private Object bindPhone(Player p, String phone, String code) {
        if (!codeMatches(phone, code)) {
            return map("a", "0", "b", "验证码错误");
        }
        smsCodes.remove(phone);
        p.phone = phone;
        return map("a", "1", "b", "绑定成功");
    }

    private Object verifyPhone(Player p, String phone, String code) {
        if (p.phone.isEmpty() || !p.phone.equals(phone) || !codeMatches(phone, code)) {
            return map("a", "0", "b", "验证码错误");
        }
        return map("a", "1", "b", "验证成功");
    }

    private Object changePhone(Player p, String oldCode, String phone, String code) {
        if (p.phone.isEmpty() || !codeMatches(p.phone, oldCode)) {
            return map("a", "0", "b", "原手机验证已失效,请重新验证");
        }
        if (!codeMatches(phone, code)) {
            return map("a", "0", "b", "验证码错误");
        }
        smsCodes.remove(p.phone);
        smsCodes.remove(phone);
        p.phone = phone;
        return map("a", "1", "b", "修改成功");
    }

    /**
     * Checks the id number's form (17 digits and a digit or X, a real birth date), records it, and
     * answers with the player's limits: nrz 1 (verified), frz 1 for a minor, lmit the monthly charge
     * limit in yuan (-1 none; a minor under 8 may not charge, under 16 200, under 18 400).
     */
    private Object realName(Player p, String name, String id) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        Date birth = null;
        if (id.matches("\\d{17}[\\dXx]")) {
            try {
                birth = format.parse(id.substring(6, 14));
            } catch (java.text.ParseException e) {
                birth = null;
            }
        }
        if (name.trim().isEmpty() || birth == null) {
            String msg = name.trim().isEmpty() ? "请输入真实姓名" : "身份证号码格式错误";
            return map("code", 0, "msg", msg, "data", msg);
        }
        int age = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())) / 10000
                - Integer.parseInt(id.substring(6, 14)) / 10000;
        if (Integer.parseInt(new SimpleDateFormat("MMdd").format(new Date())) < Integer.parseInt(id.substring(10, 14))) {
            age--;
        }
        p.idcard = id;
        p.realname = name;
        String limit = age >= 18 ? "-1" : age < 8 ? "0" : age < 16 ? "200" : "400";
        return map("code", 1, "msg", "认证成功", "data", "", "nrz", "1", "frz", age < 18 ? "1" : "0", "lmit", limit);
    }

    private Object order(Player p, boolean wx, JsonObject q) {
        double amount;
        try {
            amount = Double.parseDouble(s(q, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return map("z", "0", "b", "充值金额错误");
        }
        Map<String, String> order = new LinkedHashMap<>();
        for (String key : q.keySet()) {
            order.put(key, s(q, key));
        }
        order.put("player", p.username);
        orders.add(order);
        String orderId = s(q, "orderid");
        if (wx) {
            return map("z", "1", "c", url() + "/static/wxpay.html?orderid=" + orderId);
        }
        return map("z", "1", "c", "out_trade_no=" + orderId + "&total_amount=" + s(q, "amount")
                + "&subject=" + s(q, "body"));
    }

    private Object rebates(Player p, int mode) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (mode == 0) {
            for (Rebate r : p.rebates) {
                rows.add(map("gamename", r.gamename, "image", address(r.image), "time", r.time, "money", r.money,
                        "date", r.time, "user_amount", r.money));
            }
        } else {
            for (RebateRequest r : p.requests) {
                rows.add(map("gamename", r.gamename, "image", address(r.image), "date", r.date, "user_amount",
                        r.user_amount, "uptime", r.uptime, "money", r.user_amount, "state", r.state, "ext_pt", r.ext_pt));
            }
        }
        return map("a", "1", "b", "", "c", rows);
    }

    private Object submitRebate(Player p, JsonObject q) {
        if (s(q, "servername").isEmpty() || s(q, "rolename").isEmpty()) {
            return map("a", "0", "b", "请填写区服名和角色名");
        }
        RebateRequest r = new RebateRequest();
        r.gamename = data.gamename;
        r.image = data.gameimage;
        r.date = s(q, "date");
        r.user_amount = s(q, "amount");
        r.uptime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        r.state = 0;
        r.ext_pt = s(q, "note").isEmpty() ? null : s(q, "note");
        r.servername = s(q, "servername");
        r.roleid = s(q, "roleid");
        r.rolename = s(q, "rolename");
        p.requests.add(r);
        return map("a", "1", "b", "提交成功,请等待审核");
    }

    private Object addTrumpet(Player p, String nickname) {
        if (nickname.trim().isEmpty()) {
            return map("code", "0", "msg", "昵称不能为空");
        }
        for (Trumpet t : p.trumpets) {
            if (t.nickname.equals(nickname)) {
                return map("code", "0", "msg", "该昵称已存在");
            }
        }
        Trumpet t = new Trumpet();
        t.username = p.username + "_" + (p.trumpets.size() + 1);
        t.nickname = nickname;
        p.trumpets.add(t);
        return map("code", "1", "msg", "添加成功", "data", p.trumpets);
    }

    private Object renameTrumpet(Player p, String username, String nickname) {
        if (nickname.trim().isEmpty()) {
            return map("a", "0", "b", "昵称不能为空");
        }
        for (Trumpet t : p.trumpets) {
            if (t.username.equals(username)) {
                t.nickname = nickname;
                return map("a", "1", "b", "修改成功");
            }
        }
        return map("a", "0", "b", "小号不存在");
    }

    private Player byPhone(String phone) {
        for (Player p : data.players) {
            if (!phone.isEmpty() && p.phone.equals(phone)) {
                return p;
            }
        }
        return null;
    }

    // a page of the rows (pages of data.page_size rows, counted from 1), with its number and the count
    private Map<String, Object> page(List<?> rows, int page, String nowKey, String totalKey, String rowsKey) {
        int total = Math.max(1, (rows.size() + data.page_size - 1) / data.page_size);
        int from = Math.min(rows.size(), Math.max(0, (page - 1) * data.page_size));
        int to = Math.min(rows.size(), from + data.page_size);
        return map(nowKey, page, totalKey, total, rowsKey, new ArrayList<>(rows.subList(from, to)));
    }

    private String address(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : url() + path;
    }

    private static String mask(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static String s(JsonObject q, String key) {
        return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsString() : "";
    }

    private static int i(JsonObject q, String key) {
        try {
            return Integer.parseInt(s(q, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int n = 0; n < keysAndValues.length; n += 2) {
            map.put((String) keysAndValues[n], keysAndValues[n + 1]);
        }
        return map;
    }

    // ---- the seed file's shape (stubs/seed.json)

    static class Seed {
        int page_size;
        String pure_version;
        String url_gold_center;
        String url_save_card;
        String gamename;
        String gameimage;
        Map<String, Integer> payway;
        List<Player> players;
        List<Coupon> coupons;
        List<Gift> gifts;
        List<Message> messages;
        List<Map<String, String>> news;
    }

    public static class Player {
        public String username;
        public String password;
        public String trumpetusername;
        public String djq;
        public String money;
        public String avatar;
        public String phone = "";
        public String idcard = "";
        public String realname = "";
        public List<Trumpet> trumpets = new ArrayList<>();
        public List<Map<String, Object>> charges = new ArrayList<>();
        public List<Rebate> rebates = new ArrayList<>();
        public List<RebateRequest> requests = new ArrayList<>();
        public Set<String> claimed = new HashSet<>();
        // gift id -> the code handed out
        public Map<String, String> gifts = new HashMap<>();
    }

    public static class Trumpet {
        public String username;
        public String nickname;
    }

    static class Coupon {
        String cid;
        String coupon_money;
        String pay_money;
        String time;
    }

    static class Gift {
        String id;
        int type;
        String name;
        String excerpt;
        int card_num;
        List<String> codes;
    }

    static class Message {
        int id;
        String title;
        String content;
        String addtime;
    }

    static class Rebate {
        String gamename;
        String image;
        String time;
        String money;
    }

    public static class RebateRequest {
        public String gamename;
        public String image;
        public String date;
        public String user_amount;
        public String uptime;
        public int state;
        public String ext_pt;
        public String servername;
        public String roleid;
        public String rolename;
    }
}
