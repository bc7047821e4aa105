/* Stand-in for the app's own API server (R.string.test_host / online_host, http://127.0.0.1:8089/): answers every path of
 * cn.net.telridor.martin.net.services.* (api/auto/..., v5/base/...) with the envelope {status, detail, data} (status 0 = success),
 * all parameters read from the query, plus the image captcha (api/auto/captcha/image?captcha_id=), generated PNG images under
 * img/ and a plain HTML page for every other path (agreement, search, web tab, article pages).
 * State lives in memory and is built at start: three article categories, a tab config (HOME, WEB, MINE), the test user
 * 13800000000 with messages and a wallet. Every user gets the same seed when first created by a login.
 * Rules: SMS codes are 6 digits, valid 5 minutes, used once, dropped after 5 wrong tries (1911 expired, 1915 wrong, 1912 bad number);
 * from the third code sent to one number an image captcha is needed (1913 none, 1914 wrong); login answers a token that the
 * header X-Briletia-Access-Token must carry where login is needed (else 1004); a one-key (ShanYan) token signs in 13800000000
 * and works once; a WeChat code stands for the WeChat account itself (no WeChat server to swap it for an openid): unbound and
 * no phone -> 1917, phone bound to another WeChat -> 1918. Other codes of this stand-in: 1001 bad parameter, 1005 over balance,
 * 1923 search found nothing. Pages are 10 long (page_size where the API sends it); a page past the end is empty.
 * Start with ApiStubServer.start(8089) / stop(), or run main [port]. */
package cn.net.telridor.martin.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ApiStubServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String TEST_PHONE = "13800000000";
    private static final String TOKEN_HEADER = "X-Briletia-Access-Token";
    private static final int PAGE_SIZE = 10;
    private static final long SMS_CODE_LIFETIME_MS = 5 * 60 * 1000L;
    private static final int TOKEN_EXPIRES_IN = 30 * 24 * 3600;
    private static final int FREE_SMS_PER_PHONE = 2;
    private static final String[][] CATEGORIES = {{"1", "推荐"}, {"2", "新车"}, {"3", "用车"}};
    private static final int ARTICLES_PER_CATEGORY = 12;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final LocalDateTime SEED_TIME = LocalDateTime.of(2026, 12, 1, 9, 0);

    private static ApiStubServer sRunning;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final String base;
    private final List<Map<String, Object>> articles = new ArrayList<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByWechat = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Integer> smsSent = new HashMap<>();
    private final Map<String, String> imageCaptchas = new HashMap<>();
    private final Map<String, Boolean> usedOneKeyTokens = new HashMap<>();
    private int nextUserId = 10001;
    private String lastSmsCode;
    private String lastImageCaptcha;

    private static final class User {
        int id;
        String phone;
        String wechat;
        long balanceCents = 2550;
        long totalWithdrawnCents = 1350;
        Map<String, Object> account;
        final List<Map<String, Object>> receipts = new ArrayList<>();
        final List<Map<String, Object>> withdrawals = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        final List<Integer> readMessages = new ArrayList<>();
    }

    private static final class Session {
        final User user;
        final long expiresAt;

        Session(User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private static final class SmsCode {
        final String code;
        final long sentAt;
        int wrongTries;

        SmsCode(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private static final class ApiError extends Exception {
        final int status;

        ApiError(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    private ApiStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (String[] category : CATEGORIES) {
            for (int n = 1; n <= ARTICLES_PER_CATEGORY; n++) {
                int id = Integer.parseInt(category[0]) * 100 + n;
                List<Object> images = new ArrayList<>();
                for (int i = 0; i <= n % 3; i++) {
                    images.add(obj("image_url", base + "img/article_" + id + "_" + i + ".png"));
                }
                articles.add(obj("classify_id", category[0], "create_time", time(id), "display_count", 37 * id % 1000,
                        "images", images, "out_url", base + "article/" + id, "primary_theme", obj("theme", category[1]),
                        "summary", category[1] + "资讯第" + n + "篇", "id", id));
            }
        }
        createUser(TEST_PHONE);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port); a server already running on that port is kept. */
    public static synchronized void start(int port) throws IOException {
        if (sRunning != null) {
            if (sRunning.server.getAddress().getPort() == port) {
                return;
            }
            stop();
        }
        sRunning = new ApiStubServer(port);
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.server.stop(0);
            sRunning = null;
        }
    }

    /** Base URL of the running server, e.g. http://127.0.0.1:8089/. */
    public static synchronized String getBaseUrl() {
        return sRunning == null ? null : sRunning.base;
    }

    /** The last SMS code sent (what the user would read on the phone). */
    public static String getLastSmsCode() {
        ApiStubServer running = sRunning;
        if (running == null) {
            return null;
        }
        synchronized (running) {
            return running.lastSmsCode;
        }
    }

    /** The digits drawn on the last image captcha served. */
    public static String getLastImageCaptcha() {
        ApiStubServer running = sRunning;
        if (running == null) {
            return null;
        }
        synchronized (running) {
            return running.lastImageCaptcha;
        }
    }

    /** The digits drawn on the image captcha served for captchaId (null until it is served, or once used). */
    public static String getImageCaptcha(String captchaId) {
        ApiStubServer running = sRunning;
        if (running == null) {
            return null;
        }
        synchronized (running) {
            return running.imageCaptchas.get(captchaId);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("API stand-in listening on " + getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            while (body.read() != -1) {
                // requests carry everything in the query
            }
        }
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String method = exchange.getRequestMethod();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
        if (path.equals("api/auto/captcha/image")) {
            send(exchange, 200, "image/png", captchaImage(query.get("captcha_id")));
        } else if (path.startsWith("img/")) {
            send(exchange, 200, "image/png", plainImage(path));
        } else if (path.startsWith("api/") || path.startsWith("v5/")) {
            Map<String, Object> envelope;
            int httpStatus = 200;
            try {
                Object data;
                synchronized (this) {
                    data = answer(method + " " + path, query, token);
                }
                envelope = obj("status", 0, "detail", "", "data", data);
            } catch (ApiError e) {
                envelope = obj("status", e.status, "detail", e.getMessage(), "data", null);
                if (e.status == 404) {
                    httpStatus = 404;
                }
            } catch (RuntimeException e) {
                envelope = obj("status", 500, "detail", String.valueOf(e), "data", null);
                httpStatus = 500;
            }
            send(exchange, httpStatus, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } else {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h3>/" + path
                    + "</h3><p>Page served by the API stand-in.</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String call, Map<String, String> q, String token) throws ApiError {
        switch (call) {
            case "GET api/auto/sms":
                return sendSms(q.get("mobile"), q.get("captcha_id"), q.get("captcha_code"));
            case "POST api/auto/login":
                checkSmsCode(q.get("mobile"), q.get("sms_code"));
                return login(userByPhone(q.get("mobile")));
            case "POST api/auto/mobile_validate/login":
                return loginByOneKey(q.get("code"));
            case "POST api/auto/wechat/login":
                return loginByWechat(q.get("code"), q.get("mobile"), q.get("sms_code"));
            case "GET api/auto/delete_user":
                deleteUser(user(token));
                return obj();
            case "GET api/auto/user_info":
                return obj("user_info", userInfo(user(token)));
            case "GET api/auto/wallet":
                return wallet(user(token));
            case "POST api/auto/rc_account":
            case "PUT api/auto/rc_account":
                return editAccount(user(token), call.startsWith("POST"), q.get("real_name"), q.get("account_number"));
            case "GET api/auto/withdrawals":
                return obj("withdrawals", page(user(token).withdrawals, intParam(q, "page", 1), PAGE_SIZE));
            case "POST api/auto/withdrawals":
                return withdraw(user(token), q.get("amount"), intParam(q, "account_id", 0));
            case "POST api/auto/messages":
                return messages(user(token), intParam(q, "page", 1));
            case "GET api/auto/messages/unreadNo":
                return obj("unreadNo", unread(user(token)), "messages", new ArrayList<>());
            case "GET api/auto/rclist":
                return obj("rclist", page(user(token).receipts, intParam(q, "page", 1), PAGE_SIZE));
            case "GET api/auto/config/init":
                return appConfig();
            case "GET api/auto/search/rc":
                return search(q.get("key_word"));
            case "GET api/auto/clipboard/token":
                return tokenPopup(q.get("token"));
            case "GET v5/base/launch_config":
                return homePageInfo(q.get("city_id"));
            case "GET v5/base/article_news_classify":
                return homeArticles(q.get("classify_id"), intParam(q, "page", 1), intParam(q, "page_size", PAGE_SIZE));
            case "GET api/auto/my":
                return minePage(token);
            case "GET api/auto/user/medal":
                return obj("medals", Collections.singletonList(obj("id", 1, "name", "新手上路", "icon", base + "img/medal_1.png",
                        "level", userInfo(user(token)).get("level"))));
            default:
                throw new ApiError(404, "接口不存在: " + call);
        }
    }

    // ---- account ----

    private Object sendSms(String mobile, String captchaId, String captchaCode) throws ApiError {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new ApiError(1912, "短信验证码发送失败");
        }
        int sent = smsSent.containsKey(mobile) ? smsSent.get(mobile) : 0;
        if (sent >= FREE_SMS_PER_PHONE) {
            if (captchaId == null || captchaId.isEmpty()) {
                throw new ApiError(1913, "请输入图形验证码");
            }
            String expected = imageCaptchas.remove(captchaId);
            if (expected == null || !expected.equalsIgnoreCase(captchaCode)) {
                throw new ApiError(1914, "图形验证码错误");
            }
        }
        smsSent.put(mobile, sent + 1);
        lastSmsCode = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new SmsCode(lastSmsCode, System.currentTimeMillis()));
        return obj();
    }

    private void checkSmsCode(String mobile, String code) throws ApiError {
        SmsCode sms = mobile == null ? null : smsCodes.get(mobile);
        if (sms == null || System.currentTimeMillis() - sms.sentAt > SMS_CODE_LIFETIME_MS) {
            smsCodes.remove(mobile);
            throw new ApiError(1911, "短信验证码已过期");
        }
        if (!sms.code.equals(code)) {
            if (++sms.wrongTries >= 5) {
                smsCodes.remove(mobile);
            }
            throw new ApiError(1915, "短信验证码错误");
        }
        smsCodes.remove(mobile);
        smsSent.remove(mobile);
    }

    private Object loginByOneKey(String oneKeyToken) throws ApiError {
        if (oneKeyToken == null || oneKeyToken.isEmpty() || usedOneKeyTokens.containsKey(oneKeyToken)) {
            throw new ApiError(1001, "一键登录凭证无效");
        }
        usedOneKeyTokens.put(oneKeyToken, true);
        return login(userByPhone(TEST_PHONE));
    }

    private Object loginByWechat(String code, String mobile, String smsCode) throws ApiError {
        if (code == null || code.isEmpty()) {
            throw new ApiError(1001, "微信授权码为空");
        }
        // The WeChat code is used as the lookup key itself, so once bound, the same code signs
        // this user in on every later call, whereas a real WeChat authorization code works only
        // once and expires within minutes.
        User user = usersByWechat.get(code);
        if (user != null) {
            return login(user);
        }
        if (mobile == null || mobile.isEmpty()) {
            throw new ApiError(1917, "请绑定手机号");
        }
        User byPhone = usersByPhone.get(mobile);
        if (byPhone != null && byPhone.wechat != null) {
            throw new ApiError(1918, "手机号已绑定其他微信账号");
        }
        checkSmsCode(mobile, smsCode);
        user = userByPhone(mobile);
        user.wechat = code;
        usersByWechat.put(code, user);
        return login(user);
    }

    private Map<String, Object> login(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(user, System.currentTimeMillis() + TOKEN_EXPIRES_IN * 1000L));
        return obj("token", token, "expires_in", TOKEN_EXPIRES_IN, "user_info", userInfo(user));
    }

    private User user(String token) throws ApiError {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            sessions.remove(token);
            throw new ApiError(1004, "登录状态已过期，请重新登录");
        }
        return session.user;
    }

    private User userByPhone(String phone) {
        User user = usersByPhone.get(phone);
        return user != null ? user : createUser(phone);
    }

    private User createUser(String phone) {
        User user = new User();
        user.id = nextUserId++;
        user.phone = phone;
        for (int i = 1; i <= 12; i++) {
            long cents = 50L * i;
            user.receipts.add(obj("amount", cents / 100.0, "title", "阅读奖励", "amount_str", "+" + money(cents),
                    "rc_settle_at", time(i), "target", base + "article/" + (100 + i)));
        }
        user.withdrawals.add(obj("amount", 13.5, "title", "提现", "amount_str", "-13.50", "status", 1, "updated_at", time(2)));
        for (int i = 1; i <= 23; i++) {
            user.messages.add(obj("id", i, "title", "系统消息" + i, "content", "这是第" + i + "条消息",
                    "target", base + "message/" + i, "created_at", time(i)));
        }
        usersByPhone.put(phone, user);
        return user;
    }

    private void deleteUser(User user) {
        usersByPhone.remove(user.phone);
        if (user.wechat != null) {
            usersByWechat.remove(user.wechat);
        }
        sessions.values().removeIf(session -> session.user == user);
    }

    private Map<String, Object> userInfo(User user) {
        return obj("id", user.id, "user_type", 1, "nickname", "用户" + user.phone.substring(user.phone.length() - 4),
                "head_img", base + "img/avatar_" + user.id + ".png", "level_str", "LV1", "level_desc", "新手", "level_start", "0",
                "level_end", 100, "level_progress", "0.20", "is_level_max", false, "level", 1, "exp", 20, "starshine",
                (int) ((user.balanceCents + user.totalWithdrawnCents) / 100), "ranking", "1000+", "bind_wechat", user.wechat == null ? 0 : 1,
                "phone", user.phone);
    }

    private Object wallet(User user) {
        return obj("balance", user.balanceCents / 100.0, "rule_desc", "余额满0.01元即可提现，1-3个工作日到账", "unconfirmed", 0.0,
                "total_rc_amount", user.totalWithdrawnCents / 100.0, "rc_account", user.account, "unconfirmed_target",
                base + "wallet/unconfirmed");
    }

    private Object editAccount(User user, boolean create, String realName, String accountNumber) throws ApiError {
        if (realName == null || realName.isEmpty() || accountNumber == null || accountNumber.isEmpty()) {
            throw new ApiError(1001, "请填写姓名和账号");
        }
        if (create == (user.account != null)) {
            throw new ApiError(1001, create ? "已绑定提现账号" : "尚未绑定提现账号");
        }
        user.account = obj("id", user.id * 10 + 1, "real_name", realName, "account_number", accountNumber);
        return obj("rc_account", user.account);
    }

    private Object withdraw(User user, String amountText, int accountId) throws ApiError {
        if (user.account == null || !Integer.valueOf(accountId).equals(user.account.get("id"))) {
            throw new ApiError(1001, "提现账号不存在");
        }
        long cents;
        try {
            cents = Math.round(Double.parseDouble(amountText) * 100);
        } catch (NumberFormatException | NullPointerException e) {
            throw new ApiError(1001, "提现金额有误");
        }
        if (cents <= 0) {
            throw new ApiError(1001, "提现金额有误");
        }
        if (cents > user.balanceCents) {
            throw new ApiError(1005, "余额不足");
        }
        user.balanceCents -= cents;
        user.totalWithdrawnCents += cents;
        user.withdrawals.add(0, obj("amount", cents / 100.0, "title", "提现到" + user.account.get("account_number"),
                "amount_str", "-" + money(cents), "status", 0, "updated_at", LocalDateTime.now().format(TIME)));
        return obj();
    }

    private Object messages(User user, int page) {
        List<Map<String, Object>> items = page(user.messages, page, PAGE_SIZE);
        for (Map<String, Object> message : items) {
            if (!user.readMessages.contains(message.get("id"))) {
                user.readMessages.add((Integer) message.get("id"));
            }
        }
        return obj("unreadNo", unread(user), "messages", items);
    }

    private int unread(User user) {
        return user.messages.size() - user.readMessages.size();
    }

    // ---- config, home, mine ----

    private Object appConfig() {
        List<Object> tabs = new ArrayList<>();
        tabs.add(obj("type", 1, "title", "首页", "icon_url", base + "img/tab_home.png", "onfocus_icon_url",
                base + "img/tab_home_focus.png", "target", ""));
        tabs.add(obj("type", 4, "title", "商城", "icon_url", base + "img/tab_mall.png", "onfocus_icon_url",
                base + "img/tab_mall_focus.png", "target", base + "mall"));
        tabs.add(obj("type", 2, "title", "我的", "icon_url", base + "img/tab_mine.png", "onfocus_icon_url",
                base + "img/tab_mine_focus.png", "target", ""));
        return obj("tabs", tabs, "search_white_domains", Collections.singletonList("127.0.0.1"), "close_search_text", 0);
    }

    private Object search(String keyWord) throws ApiError {
        if (keyWord != null && !keyWord.isEmpty()) {
            for (Map<String, Object> article : articles) {
                if (((String) article.get("summary")).contains(keyWord)) {
                    return obj("button_txt", "立即前往", "link", article.get("out_url"), "supplier_id", 1, "goods_info", article);
                }
            }
        }
        throw new ApiError(1923, "没有找到相关内容");
    }

    /** A clipboard token "A" + article id opens that article's popup. */
    private Object tokenPopup(String token) throws ApiError {
        for (Map<String, Object> article : articles) {
            if (("A" + article.get("id")).equals(token)) {
                String image = (String) ((Map<?, ?>) ((List<?>) article.get("images")).get(0)).get("image_url");
                return obj("popup_info", obj("tips", "发现分享内容", "banner", image, "txt", article.get("summary"), "btn_txt", "立即查看",
                        "target", article.get("out_url"), "mid_info", obj("img", image, "txt", article.get("summary"), "desc",
                                ((Map<?, ?>) article.get("primary_theme")).get("theme")), "price", 0.0, "del_price", 0.0,
                        "popup_name", "token_" + article.get("id"), "popup_type", 1));
            }
        }
        throw new ApiError(1001, "口令无效");
    }

    private Object homePageInfo(String cityId) {
        List<Object> classifies = new ArrayList<>();
        for (int i = 0; i < CATEGORIES.length; i++) {
            String id = CATEGORIES[i][0];
            classifies.add(obj("list_ad_id", "pos_home_feed_" + id, "cars_ad_id", "pos_home_cars_" + id, "banner_ad_id", i == 0 ? "ad_banner" : "ad_banner_" + id,
                    "article_count", ARTICLES_PER_CATEGORY, "code", "classify_" + id, "create_time", 1764550800, "deleted", 0,
                    "id", Integer.parseInt(id), "note", "", "online_time", "2026-12-01 09:00:00", "recommended", i == 0 ? 1 : 0,
                    "sequence", i + 1, "status", 1, "theme", CATEGORIES[i][1], "update_time", 1764550800));
        }
        return obj("limit_number", obj("display_num", "1".equals(cityId) ? "4和9" : "不限行"),
                "search_title", Collections.singletonList(obj("content", "搜索车型、资讯", "title", "搜索")),
                "we_article_news_classify", classifies);
    }

    private Object homeArticles(String classifyId, int page, int pageSize) throws ApiError {
        List<Map<String, Object>> ofCategory = new ArrayList<>();
        for (Map<String, Object> article : articles) {
            if (article.get("classify_id").equals(classifyId)) {
                ofCategory.add(article);
            }
        }
        if (ofCategory.isEmpty()) {
            throw new ApiError(1001, "分类不存在");
        }
        List<Object> icons = new ArrayList<>();
        List<Object> cars = new ArrayList<>();
        if (page <= 1) {
            String[] services = {"违章查询", "油价", "保养", "洗车", "加油", "年检"};
            for (int i = 0; i < services.length; i++) {
                icons.add(obj("icon_url", base + "img/service_" + i + ".png", "jump_url", base + "service/" + i,
                        "service_title", services[i]));
            }
            String[] carNames = {"小型轿车", "紧凑型SUV", "新能源车", "MPV"};
            for (int i = 0; i < carNames.length; i++) {
                cars.add(obj("memo", (10 + 5 * i) + "万起", "name", carNames[i], "out_url", base + "car/" + i,
                        "thumb", base + "img/car_" + i + ".png"));
            }
        }
        return obj("articles", page(ofCategory, page, Math.max(1, Math.min(pageSize, 50))), "home_icons", icons, "hot_cars", cars);
    }

    private Object minePage(String token) {
        Session session = token == null ? null : sessions.get(token);
        User user = session == null || session.expiresAt < System.currentTimeMillis() ? null : session.user;
        List<Object> services = new ArrayList<>();
        services.add(obj("icon", base + "img/my_message.png", "target", "martin://message", "title", "消息中心", "limit_user_type", 2));
        services.add(obj("icon", base + "img/my_wallet.png", "target", base + "wallet", "title", "我的钱包", "limit_user_type", 2));
        services.add(obj("icon", base + "img/my_help.png", "target", base + "help", "title", "帮助", "limit_user_type", 1));
        services.add(obj("icon", base + "img/my_about.png", "target", base + "about", "title", "关于", "limit_user_type", 1));
        List<Object> navs = new ArrayList<>();
        navs.add(obj("title", "我的消息", "icon", base + "img/nav_message.png", "caption", user == null ? "" : unread(user) + "条未读",
                "flag", "", "target", "martin://message", "limit_user_type", 2));
        navs.add(obj("title", "意见反馈", "icon", base + "img/nav_feedback.png", "caption", "", "flag", "", "target",
                base + "feedback", "limit_user_type", 1));
        return obj("user_info", user == null ? null : userInfo(user), "unread_msg", user == null ? 0 : unread(user),
                "my_services", services, "navs", navs, "limit_user_type", 1);
    }

    // ---- helpers ----

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = (Math.max(page, 1) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static int intParam(Map<String, String> q, String name, int fallback) throws ApiError {
        String value = q.get(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "参数错误: " + name);
        }
    }

    private static String time(int hoursBack) {
        return SEED_TIME.minusHours(7L * hoursBack).format(TIME);
    }

    private static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // no kept-alive connections: a client's pooled connection would go stale when the server is stopped and started again
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- images (grey PNG written by hand: no AWT needed) ----

    /** Seven-segment masks (bit 0 = top, then upper right, lower right, bottom, lower left, upper left, middle). */
    private static final int[] DIGIT_SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    /** x, y, width, height of each segment in a 16 x 28 cell, stroke 3. */
    private static final int[][] SEGMENT_RECTS = {{0, 0, 16, 3}, {13, 0, 3, 14}, {13, 14, 3, 14}, {0, 25, 16, 3},
            {0, 14, 3, 14}, {0, 0, 3, 14}, {0, 13, 16, 3}};

    private byte[] captchaImage(String captchaId) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (this) {
            if (captchaId != null && !captchaId.isEmpty()) {
                imageCaptchas.put(captchaId, code);
            }
            lastImageCaptcha = code;
        }
        int width = 100, height = 40;
        byte[] grey = new byte[width * height];
        java.util.Arrays.fill(grey, (byte) 230);
        for (int i = 0; i < 300; i++) {
            grey[random.nextInt(grey.length)] = (byte) (120 + random.nextInt(100));
        }
        for (int d = 0; d < code.length(); d++) {
            int mask = DIGIT_SEGMENTS[code.charAt(d) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) != 0) {
                    int[] r = SEGMENT_RECTS[s];
                    fill(grey, width, 12 + d * 22 + r[0], 6 + r[1], r[2], r[3], 40);
                }
            }
        }
        return png(width, height, grey);
    }

    private static byte[] plainImage(String path) throws IOException {
        int size = 64;
        byte[] grey = new byte[size * size];
        java.util.Arrays.fill(grey, (byte) (60 + Math.floorMod(path.hashCode(), 140)));
        fill(grey, size, 16, 16, 32, 32, path.contains("focus") ? 20 : 245);
        return png(size, size, grey);
    }

    private static void fill(byte[] grey, int width, int x, int y, int w, int h, int value) {
        for (int row = y; row < y + h; row++) {
            java.util.Arrays.fill(grey, row * width + x, row * width + x + w, (byte) value);
        }
    }

    private static byte[] png(int width, int height, byte[] grey) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                deflater.write(0);
                deflater.write(grey, y * width, width);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerOut = new DataOutputStream(header);
        headerOut.writeInt(width);
        headerOut.writeInt(height);
        headerOut.write(new byte[]{8, 0, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
