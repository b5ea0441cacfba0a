// A stand-in for the kiosk's back-end server (ApiService.URL and the push websocket), which can't be
// had here: it answers every ApiService call from its own state (members and passwords, balances, QR
// login sessions, gift cabinets per machine, orders, notes left in the dispenser, an APK served with
// Range), and it has stand-in-only calls that play the member's phone (scan a QR, pay an order) and
// the operator. Each of those is a Java method and an HTTP path /standin/<name> with the same fields.
// Push (wsUrl(), MessagePusher's JSON): a socket names its machine ({"event":"machine","no"}) and
// joins a member's channel ({"event":"subscribe","channel":"user.<id>","token":"Bearer <token>"});
// balance changes go to the member's channel ("balance", {score}), a forced logout ("logout") too;
// "open_door" (a paid cabinet order) and "close" go to the machine.
// Runs in-process (start()) or standalone (main, port from args).
package standin;

import com.google.gson.Gson;
import com.milelix.recovery.bean.CabinetBean;
import com.milelix.recovery.bean.GiftBean;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public class ApiServer extends Dispatcher implements AutoCloseable {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private static final String[] GIFTS = {"保溫杯", "藍牙耳機", "行動電源", "電風扇", "咖啡機", "吹風機"};

    private static class Member {
        int id;
        String phone, password, token;
        double score;
    }

    private static class Machine {
        Member member;
        String cate = "16A";
        List<CabinetBean> cells = new ArrayList<>();
        int banknotes = 100;
    }

    private static class Order {
        String machine;
        Member member;
        CabinetBean cell;
        double score;
        int status;
    }

    private static class Qr {
        long created = System.currentTimeMillis();
        Member member;
        String code;
    }

    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Machine> machines = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Qr> qrs = new HashMap<>();
    private final Map<WebSocket, Member> channels = new HashMap<>();
    private final Map<WebSocket, String> sockets = new HashMap<>();
    private final byte[] apk = new byte[300 * 1024];
    private final List<String> requests = new ArrayList<>();
    private int version = 1, seq, apkRate;
    private boolean apkLink = true, apkPlain, apkCut;
    private long qrLifetime = 120_000;

    private ApiServer() {
        addMember("0912345678", "123456", 5000);
        addMember("0987654321", "654321", 800);
        new Random(1).nextBytes(apk);
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
    }

    public static ApiServer start() {
        return start(0);
    }

    public static ApiServer start(int port) {
        ApiServer s = new ApiServer();
        s.server.setDispatcher(s);
        try {
            s.server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in server: " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/push";
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private void addMember(String phone, String password, double score) {
        Member m = new Member();
        m.id = members.size() + 1;
        m.phone = phone;
        m.password = password;
        m.score = score;
        members.put(phone, m);
    }

    private Member member(String phone) {
        Member m = members.get(phone);
        if (m == null) throw new Refused(0, "帳號不存在");
        return m;
    }

    private Machine machine(String no) {
        return machines.computeIfAbsent(no, k -> {
            Machine m = new Machine();
            for (int i = 1; i <= 16; i++) {
                m.cells.add(cell(i, "" + i, 0, i <= GIFTS.length ? GIFTS[i - 1] : null, 500 * i));
            }
            return m;
        });
    }

    /** The member logged in on machine no. */
    private Member loggedIn(String no) {
        Member m = machine(no).member;
        if (m == null) throw new Refused(401, "請先登錄");
        return m;
    }

    private String next(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", ++seq);
    }

    private static String last(String payload) {
        return payload.substring(payload.lastIndexOf('/') + 1);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- stand-in-only calls ----

    /** A cell for setCabinets; giftName null gives a cell without a gift. */
    public CabinetBean cell(int id, String code, int status, String giftName, double price) {
        CabinetBean c = new CabinetBean();
        c.setId(id);
        c.setCode(code);
        c.setStatus(status);
        if (giftName != null) {
            GiftBean g = new GiftBean();
            g.setId(id);
            g.setName(giftName);
            g.setCode("G" + id);
            g.setPrice(price);
            g.setBanner(url() + "/standin/gift.png");
            g.setImage(List.of(g.getBanner(), g.getBanner()));
            g.setIntroduce(giftName + "，兌換後由櫃門取出");
            g.setAll_inventory(1);
            g.setInventory(1);
            c.setGift(g);
        }
        return c;
    }

    /** Sets machine no's category ("16A", "25", "16B") and cells. */
    public synchronized void setCabinets(String no, String cate, CabinetBean... cells) {
        Machine m = machine(no);
        m.cate = cate;
        m.cells = new ArrayList<>(List.of(cells));
    }

    /** The phone scans the login QR (payload or session id) as this member; returns the code it shows. */
    public synchronized String scanQr(String qr, String phone) {
        Qr q = qr(last(qr));
        q.member = member(phone);
        q.code = String.format("%04d", random.nextInt(10000));
        return q.code;
    }

    /** Ends login QR qr (payload or session id) at once. */
    public synchronized void expireQr(String qr) {
        qr(last(qr)).created = 0;
    }

    public synchronized void setQrLifetime(long millis) {
        qrLifetime = millis;
    }

    /** The phone of member phone pays a cabinet order (pay_qr payload or order_no) with points. */
    public synchronized void payOrder(String payQr, String phone) {
        Order o = orders.get(last(payQr));
        if (o == null || o.cell == null) throw new Refused(0, "訂單不存在");
        if (o.status == 1) throw new Refused(0, "訂單已支付");
        Member m = member(phone);
        if (m.score < o.score) throw new Refused(0, "積分不足");
        balance(m, -o.score);
        o.member = m;
        o.status = 1;
        o.cell.setStatus(1);
        push(sockets, o.machine, "open_door", null);
    }

    /** Path (and Range header, if any) of each request served so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The version code that version_update offers; 0: none published. */
    public synchronized void setVersion(int version) {
        this.version = version;
    }

    /** Whether version_update gives an apkUrl (false: none, null). */
    public synchronized void setApkLink(boolean link) {
        apkLink = link;
    }

    /** Serves the APK as a plain file server: Range ignored, no Content-Length (chunked). */
    public synchronized void setApkPlain(boolean plain) {
        apkPlain = plain;
    }

    /** The next APK response breaks off halfway through its body. */
    public synchronized void cutApkOnce() {
        apkCut = true;
    }

    /** The APK file served at version_update's apkUrl. */
    public byte[] apk() {
        return apk.clone();
    }

    /** Serves the APK at this many bytes per second (0: at full speed). */
    public synchronized void setApkRate(int bytesPerSecond) {
        apkRate = bytesPerSecond;
    }

    public synchronized double score(String phone) {
        return member(phone).score;
    }

    public synchronized void setScore(String phone, double score) {
        Member m = member(phone);
        balance(m, score - m.score);
    }

    public synchronized int banknotes(String no) {
        return machine(no).banknotes;
    }

    public synchronized void setBanknotes(String no, int banknotes) {
        machine(no).banknotes = banknotes;
    }

    /** The operator logs member phone out: its token and machine logins end, and it is told so. */
    public synchronized void forceLogout(String phone) {
        Member m = member(phone);
        m.token = null;
        machines.values().forEach(mc -> mc.member = mc.member == m ? null : mc.member);
        push(channels, m, "logout", null);
        channels.values().removeIf(x -> x == m);
    }

    /** The operator closes machine no's home screen. */
    public synchronized void pushClose(String no) {
        push(sockets, no, "close", null);
    }

    /** Whether a socket has joined member phone's channel. */
    public synchronized boolean subscribed(String phone) {
        return channels.containsValue(member(phone));
    }

    // ---- push ----

    private void balance(Member m, double change) {
        m.score += change;
        push(channels, m, "balance", map("score", m.score));
    }

    private <T> void push(Map<WebSocket, T> to, T who, String event, Object data) {
        String text = gson.toJson(map("event", event, "data", data));
        to.forEach((ws, x) -> {
            if (x.equals(who)) ws.send(text);
        });
    }

    private final WebSocketListener pushListener = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket ws, String text) {
            synchronized (ApiServer.this) {
                Map<?, ?> m = gson.fromJson(text, Map.class);
                if ("machine".equals(m.get("event"))) sockets.put(ws, (String) m.get("no"));
                if ("unsubscribe".equals(m.get("event"))) channels.remove(ws);
                if ("subscribe".equals(m.get("event"))) {
                    for (Member x : members.values()) {
                        if (("user." + x.id).equals(m.get("channel")) && ("Bearer " + x.token).equals(m.get("token"))) channels.put(ws, x);
                    }
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            onFailure(ws, null, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            synchronized (ApiServer.this) {
                channels.remove(ws);
                sockets.remove(ws);
            }
        }
    };

    // ---- HTTP ----

    @Override
    public synchronized MockResponse dispatch(RecordedRequest req) {
        HttpUrl url = req.getRequestUrl();
        String path = url.encodedPath(), no = req.getHeader("no");
        requests.add(req.getHeader("Range") == null ? path : path + " " + req.getHeader("Range"));
        Map<String, String> f = new HashMap<>();
        for (HttpUrl u : new HttpUrl[]{url, HttpUrl.get("http://form/?" + req.getBody().readUtf8())}) {
            for (String k : u.queryParameterNames()) f.put(k, u.queryParameter(k));
        }
        try {
            Object data = null;
            switch (path) {
                case "/api/login":
                    Member m = member(f.get("phone"));
                    if (!m.password.equals(f.get("password"))) throw new Refused(0, "密碼錯誤");
                    data = login(no, m);
                    break;
                case "/api/get_qr":
                    String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                    qrs.put(id, new Qr());
                    data = map("qrSessionId", id, "qrPayload", "standin://qr/" + id);
                    break;
                case "/api/qr_poll":
                    Qr q = qr(f.get("qrSessionId"));
                    data = map("status", expired(q) ? "expired" : q.member != null ? "scanned" : "waiting");
                    break;
                case "/api/qr_verify":
                    q = qr(f.get("qrSessionId"));
                    if (expired(q)) throw new Refused(0, "二維碼已過期");
                    if (q.member == null) throw new Refused(0, "請先用手機掃碼");
                    if (!q.code.equals(f.get("verifyCode"))) throw new Refused(0, "驗證碼錯誤");
                    qrs.remove(f.get("qrSessionId"));
                    data = login(no, q.member);
                    break;
                case "/api/get_gift_cabinet_goods_list":
                    Machine mc = machine(no);
                    data = map("machine_cate", map("name", mc.cate), "list", mc.cells);
                    break;
                case "/api/get_gift_cabinet_goods_info":
                    data = cellOf(no, f.get("gift_cabinet_id"));
                    break;
                case "/api/create_cabinet_order":
                    CabinetBean c = cellOf(no, f.get("gift_cabinet_id"));
                    if (c.getGift() == null) throw new Refused(0, "沒有可兌換商品");
                    if (c.getStatus() == 1 || c.getStatus() == 3) throw new Refused(0, "商品已被兌換");
                    Order o = new Order();
                    o.machine = no;
                    o.cell = c;
                    o.score = c.getGift().getPrice();
                    String orderNo = next("CO");
                    orders.put(orderNo, o);
                    data = map("order_no", orderNo, "pay_qr", "standin://pay/" + orderNo, "price", o.score);
                    break;
                case "/api/version_update":
                    if (version == 0) throw new Refused(0, "暫無可用版本");
                    data = map("version", version, "apkUrl", apkLink ? url() + "/standin/app.apk" : null);
                    break;
                case "/api/score_up":
                    m = loggedIn(no);
                    int score = Integer.parseInt(f.get("score"));
                    balance(m, score);
                    data = scoreOrder(no, m, score, 1);
                    break;
                case "/api/score_down":
                    m = loggedIn(no);
                    score = Integer.parseInt(f.get("score"));
                    if (m.score < score) throw new Refused(0, "餘額不足");
                    balance(m, -score);
                    data = scoreOrder(no, m, score, 0);
                    break;
                case "/api/score_down_result":
                    loggedIn(no);
                    o = orders.get(f.get("order_no"));
                    if (o == null || o.cell != null) throw new Refused(0, "訂單不存在");
                    if (o.status == 1) throw new Refused(0, "訂單已處理");
                    o.status = 1;
                    int paid = Integer.parseInt(f.get("banknote_num"));
                    machine(o.machine).banknotes -= paid;
                    if ("-1".equals(f.get("refund_status")) && o.score > paid * 1000) {
                        balance(o.member, o.score - paid * 1000);
                    }
                    break;
                case "/api/machine_setting":
                    loggedIn(no);
                    data = map("banknote_num", machine(no).banknotes);
                    break;
                case "/api/get_user_info":
                    m = loggedIn(no);
                    data = map("score", m.score, "phone", m.phone);
                    break;
                case "/push":
                    return new MockResponse().withWebSocketUpgrade(pushListener);
                case "/standin/force_logout":
                    forceLogout(f.get("phone"));
                    break;
                case "/standin/close":
                    pushClose(f.get("no"));
                    break;
                case "/standin/subscribed":
                    data = map("subscribed", subscribed(f.get("phone")));
                    break;
                case "/standin/app.apk":
                    return apk(req.getHeader("Range"));
                case "/standin/gift.png":
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
                case "/standin/scan_qr":
                    data = map("verifyCode", scanQr(f.get("qr"), f.get("phone")));
                    break;
                case "/standin/expire_qr":
                    expireQr(f.get("qr"));
                    break;
                case "/standin/qr_lifetime":
                    setQrLifetime(Long.parseLong(f.get("millis")));
                    break;
                case "/standin/pay_order":
                    payOrder(f.get("order"), f.get("phone"));
                    break;
                case "/standin/cabinets":
                    setCabinets(f.get("no"), f.get("cate"), gson.fromJson(f.get("cells"), CabinetBean[].class));
                    break;
                case "/standin/version":
                    setVersion(Integer.parseInt(f.get("version")));
                    break;
                case "/standin/apk_rate":
                    setApkRate(Integer.parseInt(f.get("rate")));
                    break;
                case "/standin/apk_link":
                    setApkLink(Boolean.parseBoolean(f.get("link")));
                    break;
                case "/standin/apk_plain":
                    setApkPlain(Boolean.parseBoolean(f.get("plain")));
                    break;
                case "/standin/cut_apk":
                    cutApkOnce();
                    break;
                case "/standin/score":
                    if (f.containsKey("score")) setScore(f.get("phone"), Double.parseDouble(f.get("score")));
                    data = map("score", score(f.get("phone")));
                    break;
                case "/standin/banknotes":
                    if (f.containsKey("banknotes")) setBanknotes(f.get("no"), Integer.parseInt(f.get("banknotes")));
                    data = map("banknote_num", banknotes(f.get("no")));
                    break;
                default:
                    if (!path.startsWith("/api/get_cabinet_order/")) return new MockResponse().setResponseCode(404);
                    orderNo = last(path);
                    o = orders.get(orderNo);
                    if (o == null || o.cell == null) throw new Refused(0, "訂單不存在");
                    data = map("order_no", orderNo, "status", o.status);
            }
            return json(1, "成功", data);
        } catch (Refused e) {
            return json(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            return json(0, "參數錯誤：" + e.getMessage(), null);
        }
    }

    private MockResponse json(int code, String msg, Object data) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(map("code", code, "msg", msg, "data", data)));
    }

    /** Logs machine no in as member m with a new token. */
    private Object login(String no, Member m) {
        m.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        machine(no).member = m;
        return map("access_token", m.token, "token_type", "Bearer",
                "user", map("id", m.id, "phone", m.phone, "score", m.score, "nickname", "會員" + m.id));
    }

    private Qr qr(String id) {
        Qr q = id == null ? null : qrs.get(id);
        if (q == null) throw new Refused(0, "二維碼不存在");
        return q;
    }

    private boolean expired(Qr q) {
        return System.currentTimeMillis() - q.created > qrLifetime;
    }

    private CabinetBean cellOf(String no, String id) {
        for (CabinetBean c : machine(no).cells) {
            if (String.valueOf(c.getId()).equals(id)) return c;
        }
        throw new Refused(0, "櫃格不存在");
    }

    /** A points order; status 0 until score_down_result reports it. */
    private Object scoreOrder(String no, Member m, int score, int status) {
        Order o = new Order();
        o.status = status;
        o.machine = no;
        o.member = m;
        o.score = score;
        String orderNo = next("SO");
        orders.put(orderNo, o);
        return map("order_no", orderNo, "score", score,
                "date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    private MockResponse apk(String range) {
        int n = apk.length, a = 0, b = n - 1;
        MockResponse r = new MockResponse().setHeader("Accept-Ranges", "bytes")
                .setHeader("Content-Type", "application/vnd.android.package-archive");
        if (range != null && !apkPlain) {
            String[] ab = range.replace("bytes=", "").split("-", -1);
            a = Integer.parseInt(ab[0].trim());
            if (!ab[1].isBlank()) b = Math.min(b, Integer.parseInt(ab[1].trim()));
            if (a >= n) return r.setResponseCode(416).setHeader("Content-Range", "bytes */" + n);
            r.setResponseCode(206).setHeader("Content-Range", "bytes " + a + "-" + b + "/" + n);
        }
        if (apkRate > 0) r.throttleBody(Math.max(1, apkRate / 10), 100, TimeUnit.MILLISECONDS);
        if (apkCut) r.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
        apkCut = false;
        Buffer body = new Buffer().write(apk, a, b - a + 1);
        return apkPlain ? r.setChunkedBody(body, 8192) : r.setBody(body);
    }
}
