// Stand-in for the real backend's data store (the real servers are not available): the data the
// stand-in HTTP and IM servers share, loaded from stubs/server/seed.json and changed by the app's calls.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    /** One user of the seed data (user codes and passwords: see README.md, "Seeded users"). */
    public static class User {
        public JsonObject json;
        public String userCode, umcLoginName, password, userId, userName, hydm, czydm, companyName, codeType, mobile;
        public double kyye, sdye, dfje;
        public JsonObject bank;
    }

    /** One bid on a lot. */
    public static class Bid {
        public String hydm;
        public double price;
        public long time;
        public String mx;
    }

    /** One lot (pp) of an auction session. */
    public static class Lot {
        public Session session;
        public JsonObject json;
        public String ppid;
        public double qpj, bjtd;
        public final List<Bid> bids = new ArrayList<>();
        public final Map<String, Double> entrust = new ConcurrentHashMap<>();
    }

    /** One auction notice with its session (wtid). */
    public static class Session {
        public JsonObject json;
        public String ggid, wtid, title, sellerNo, jjms, flag1, isFx;
        public long start, end;
        public final List<Lot> lots = new ArrayList<>();
        public final Set<String> quit = Collections.synchronizedSet(new LinkedHashSet<String>());
    }

    /** An uploaded file. */
    public static class FileEntry {
        public String id, name, contentType;
        public byte[] bytes;
        /** AttachmmentType number of an upload, its audio time and its rich text / location content. */
        public int attachType;
        public String time, cont;
    }

    private static Store instance;

    public final long startMillis = System.currentTimeMillis();
    public final JsonObject seed;
    public final List<User> users = new ArrayList<>();
    public final List<Session> sessions = new ArrayList<>();
    public final Map<String, Lot> lots = new LinkedHashMap<>();
    /** JSESSIONID (XHB login) → user code. */
    public final Map<String, String> jsessions = new ConcurrentHashMap<>();
    /** auth_token / access_token (sso/login-v2) and IM tokens → user code. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** hydm → joined session ids; reminders; followed sellers. */
    public final Map<String, Set<String>> joins = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> reminders = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> sellerFollows = new ConcurrentHashMap<>();
    /** czydm + "/" + type → followed category/region ids. */
    public final Map<String, Set<String>> categoryFollows = new ConcurrentHashMap<>();
    /** hydm → online sign-ups of previews (ggid). */
    public final Map<String, Set<String>> onlineSignUps = new ConcurrentHashMap<>();
    /** userId → ordered public accounts, attended apps (moduleId), refused app messages. */
    public final Map<String, Set<String>> publicOrders = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> attendedApps = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> refusedAppMsgs = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> refusedPnMsgs = new ConcurrentHashMap<>();
    public final List<JsonObject> ledger = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> contracts = new ArrayList<>();
    public final Map<String, JsonObject> comments = new ConcurrentHashMap<>();
    public final List<JsonObject> collections = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> feedbacks = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    public final Map<String, FileEntry> files = new ConcurrentHashMap<>();
    /** user id / chat id → attach id of its head picture. */
    public final Map<String, String> headPics = new ConcurrentHashMap<>();
    public final Map<String, String> pendingSms = new ConcurrentHashMap<>();
    /** The festival picture the splash shows (api/xapp/queryFestival.do), from the seed; null: none (hidden). */
    public volatile String festivalUrl;
    /** The advert pages of the start (api/xapp/loadingIndex.do): picture URLs, from the seed. */
    public final List<String> loadingImages = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000L);

    public static synchronized Store get() {
        if (instance == null) {
            instance = new Store(loadSeed());
        }
        return instance;
    }

    static synchronized void reset() {
        instance = null;
    }

    static JsonObject loadSeed() {
        String path = System.getProperty("stub.seed");
        File f = path != null ? new File(path) : null;
        if (f == null || !f.isFile()) {
            File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
            while (dir != null) {
                File c = new File(dir, "stubs/server/seed.json");
                if (c.isFile()) {
                    f = c;
                    break;
                }
                dir = dir.getParentFile();
            }
        }
        if (f == null || !f.isFile()) {
            throw new IllegalStateException("stub seed not found: set -Dstub.seed=<path of stubs/server/seed.json>");
        }
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stub seed unreadable: " + f, e);
        }
    }

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.json = o;
            u.userCode = s(o, "userCode");
            u.umcLoginName = s(o, "umcLoginName");
            u.password = s(o, "password");
            u.userId = s(o, "userId");
            u.userName = s(o, "userName");
            u.hydm = s(o, "hydm");
            u.czydm = s(o, "czydm");
            u.companyName = s(o, "companyName");
            u.codeType = s(o, "codeType");
            u.mobile = s(o, "mobile");
            JsonObject funds = o.getAsJsonObject("funds");
            u.kyye = funds.get("kyye").getAsDouble();
            u.sdye = funds.get("sdye").getAsDouble();
            u.dfje = funds.get("dfje").getAsDouble();
            u.bank = o.getAsJsonObject("bank").deepCopy();
            users.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            JsonObject o = e.getAsJsonObject();
            Session s = new Session();
            s.json = o;
            s.ggid = s(o, "ggid");
            s.wtid = s(o, "wtid");
            s.title = s(o, "title");
            s.sellerNo = s(o, "sellerNo");
            s.jjms = s(o, "jjms");
            s.flag1 = s(o, "flag1");
            s.isFx = s(o, "isFx");
            s.start = startMillis + o.get("startMin").getAsLong() * 60000L;
            s.start -= s.start % 60000L;
            s.end = s.start + o.get("durationMin").getAsLong() * 60000L;
            // A session meant to be running at the start stays running just after midnight too:
            // it then begins at the start of the day.
            if (s.start < startMillis && startMillis < s.end) {
                s.start = Math.max(s.start, dayStart(0));
            }
            // The hall reads a session as one day (jjrStr) with start and end times: keep it within its day.
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(s.start);
            day.set(Calendar.HOUR_OF_DAY, 23);
            day.set(Calendar.MINUTE, 59);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            s.end = Math.min(s.end, day.getTimeInMillis());
            for (JsonElement le : o.getAsJsonArray("lots")) {
                Lot l = new Lot();
                l.session = s;
                l.json = le.getAsJsonObject();
                l.ppid = s(l.json, "ppid");
                l.qpj = Double.parseDouble(s(l.json, "qpj"));
                l.bjtd = Double.parseDouble(s(l.json, "bjtd"));
                s.lots.add(l);
                lots.put(l.ppid, l);
            }
            sessions.add(s);
        }
        for (JsonElement e : seed.getAsJsonArray("joins")) {
            set(joins, s(e.getAsJsonObject(), "hydm")).add(s(e.getAsJsonObject(), "wtid"));
        }
        for (JsonElement e : seed.getAsJsonArray("reminders")) {
            set(reminders, s(e.getAsJsonObject(), "hydm")).add(s(e.getAsJsonObject(), "wtid"));
        }
        for (JsonElement e : seed.getAsJsonArray("sellerFollows")) {
            set(sellerFollows, s(e.getAsJsonObject(), "hydm")).add(s(e.getAsJsonObject(), "sellerNo"));
        }
        for (JsonElement e : seed.getAsJsonArray("categoryFollows")) {
            JsonObject o = e.getAsJsonObject();
            set(categoryFollows, s(o, "czydm") + "/" + s(o, "type")).add(s(o, "id"));
        }
        for (JsonElement e : seed.getAsJsonArray("bids")) {
            JsonObject o = e.getAsJsonObject();
            Lot l = lots.get(s(o, "ppid"));
            Bid b = new Bid();
            b.hydm = s(o, "hydm");
            b.price = Double.parseDouble(s(o, "price"));
            b.time = startMillis - o.get("minAgo").getAsLong() * 60000L;
            l.bids.add(b);
        }
        for (JsonElement e : seed.getAsJsonArray("ledger")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("time", dayStart(o.get("dayOffset").getAsInt()) + 10 * 3600000L);
            ledger.add(o);
        }
        for (JsonElement e : seed.getAsJsonArray("contracts")) {
            contracts.add(e.getAsJsonObject().deepCopy());
        }
        festivalUrl = seed.has("festivalUrl") ? s(seed, "festivalUrl") : null;
        seed.getAsJsonArray("loadingImages").forEach(e -> loadingImages.add(e.getAsString()));
        for (User u : users) {
            for (JsonElement e : seed.getAsJsonArray("apps")) {
                for (JsonElement a : e.getAsJsonObject().getAsJsonArray("apps")) {
                    JsonObject ao = a.getAsJsonObject();
                    if ("true".equals(s(ao, "isDefaultAttion"))) {
                        set(attendedApps, u.userId).add(s(ao, "moduleId"));
                    }
                }
            }
        }
    }

    // ---- helpers

    public static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static Set<String> set(Map<String, Set<String>> m, String key) {
        return m.computeIfAbsent(key, k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
    }

    /** The SMS verification code the stand-in "sends" (no SMS gateway here): -Dstub.sms.code, default 123456. */
    public static String smsCode() {
        return System.getProperty("stub.sms.code", "123456");
    }

    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public long dayStart(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startMillis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return c.getTimeInMillis();
    }

    public static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    public static long parseDay(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String money(double v) {
        return String.format("%.2f", v);
    }

    public static String price(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    // ---- users and sessions

    public User userByLogin(String name) {
        for (User u : users) {
            if (u.userCode.equals(name) || u.umcLoginName.equals(name) || u.mobile.equals(name)) {
                return u;
            }
        }
        return null;
    }

    public User userByCode(String code) {
        for (User u : users) {
            if (u.userCode.equals(code)) {
                return u;
            }
        }
        return null;
    }

    public User userById(String id) {
        for (User u : users) {
            if (u.userId.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public User userByHydm(String hydm) {
        for (User u : users) {
            if (u.hydm.equals(hydm)) {
                return u;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String code = tokens.get(token);
        return code == null ? null : userByCode(code);
    }

    public User userByJsession(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        String code = jsessions.get(id);
        return code == null ? null : userByCode(code);
    }

    public User userByName(String name) {
        for (User u : users) {
            if (u.userName.equals(name)) {
                return u;
            }
        }
        return null;
    }

    // ---- sellers and notices

    public JsonObject seller(String sellerNo) {
        for (JsonElement e : seed.getAsJsonArray("sellers")) {
            if (s(e.getAsJsonObject(), "sellerNo").equals(sellerNo)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject sellerByName(String name) {
        for (JsonElement e : seed.getAsJsonArray("sellers")) {
            if (s(e.getAsJsonObject(), "sellerName").equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public String sellerName(String sellerNo) {
        JsonObject s = seller(sellerNo);
        return s == null ? sellerNo : s(s, "sellerName");
    }

    public Session sessionByWtid(String wtid) {
        for (Session s : sessions) {
            if (s.wtid.equals(wtid)) {
                return s;
            }
        }
        return null;
    }

    public Session sessionByGgid(String ggid) {
        for (Session s : sessions) {
            if (s.ggid.equals(ggid)) {
                return s;
            }
        }
        return null;
    }

    /** 2 waiting, 3 running, 4 ended. */
    public String jjzt(Session s) {
        long now = System.currentTimeMillis();
        return now < s.start ? "2" : now < s.end ? "3" : "4";
    }

    public static String statusText(String jjzt) {
        return "2".equals(jjzt) ? "待开始" : "3".equals(jjzt) ? "进行中" : "已结束";
    }

    public boolean reverse(Session s) {
        return "1".equals(s.isFx);
    }

    /** Best bid: highest, or lowest for a reverse auction. */
    public Bid best(Lot l) {
        synchronized (l.bids) {
            Bid best = null;
            for (Bid b : l.bids) {
                if (best == null || (reverse(l.session) ? b.price < best.price : b.price > best.price)) {
                    best = b;
                }
            }
            return best;
        }
    }

    public Bid myBest(Lot l, String hydm) {
        synchronized (l.bids) {
            Bid best = null;
            for (Bid b : l.bids) {
                if (b.hydm.equals(hydm) && (best == null || (reverse(l.session) ? b.price < best.price : b.price > best.price))) {
                    best = b;
                }
            }
            return best;
        }
    }

    public JsonArray copyArray(String key) {
        return seed.getAsJsonArray(key).deepCopy();
    }

    public FileEntry putFile(String name, String contentType, byte[] bytes) {
        FileEntry f = new FileEntry();
        f.id = newId("att");
        f.name = name;
        f.contentType = contentType;
        f.bytes = bytes;
        files.put(f.id, f);
        return f;
    }
}
