// Stand-in for the real XHB business backend (https://portal.example/xhb/ and the xmas gateway's xhb/
// calls; the real server is not available): answers the busi/ endpoints from the Store's data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static stubserver.Store.s;

public class BusiApi {

    private final Store st = Store.get();

    static JsonObject ok(JsonElement data) {
        return Req.env("1000", "success", data);
    }

    static JsonObject err(String code, String message) {
        return Req.env(code, message, null);
    }

    static JsonObject msgData(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject resultData(String result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        return o;
    }

    private static final JsonObject NOT_LOGGED_IN = err("4003", "会话已失效，请重新登录");

    /** name: the path after "xhb/" (e.g. "busi/saveAuction.do", "bsp/oauth/token"). */
    public JsonObject handle(String name, Req r) {
        String n = name.endsWith(".do") ? name.substring(0, name.length() - 3) : name;
        Store.User u = r.user();
        switch (n) {
            case "bsp/oauth/token":
                return oauth(r);
            case "busi/jfscore":
                return jfscore(r);
            case "busi/getSysdate":
                return ok(new com.google.gson.JsonPrimitive(Store.fmt(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss")));
            case "busi/selectBiddingNoticeList":
                return noticeList(r);
            case "busi/selectNotice":
                return selectNotice(r);
            case "busi/getAuctionPubmsg":
                return auctionPubmsg(r, u);
            case "busi/getSellerAgreement":
                return sellerAgreement(r);
            case "busi/selectResNotice":
                return resNotice(r);
            case "busi/selectResDetail":
                return resDetail(r, u);
            case "busi/selectMarketNoticeList":
                return marketList(r);
            case "busi/selectMarketNoticeDetail":
                return marketDetail(r);
            case "busi/showPpwz":
            case "busi/showPpwzJq":
                return showPpwz(r);
            case "busi/getRecentBidList":
                return recentBids(r);
            case "busi/bankInfoDetails": {
                JsonObject d = new JsonObject();
                d.add("detail", st.copyArray("banks"));
                return ok(d);
            }
            case "getPublicIdByCompanyName": {
                JsonObject s = st.sellerByName(r.p("companyName"));
                if (s == null) {
                    return ok(new com.google.gson.JsonPrimitive("null"));
                }
                JsonObject d = new JsonObject();
                d.addProperty("publicId", s(s, "publicId"));
                return ok(d);
            }
            case "getCompanyInfo": {
                JsonObject s = st.sellerByName(r.p("companyName"));
                if (s == null) {
                    return err("1006", "未找到该企业");
                }
                JsonObject d = new JsonObject();
                d.addProperty("content", s(s, "content"));
                return ok(d);
            }
            case "busi/selectSeller":
                return selectSeller(r);
            case "busi/selectTypeSignUp":
                return typeSignUp(u);
            default:
                break;
        }
        if (u == null) {
            return NOT_LOGGED_IN;
        }
        switch (n) {
            case "busi/competitiveList":
                return competitiveList(r, u);
            case "busi/saveAuction":
                return saveAuction(r, u);
            case "busi/quitWt": {
                Store.Session s = st.sessionByWtid(r.p("wtid"));
                if (s == null || !Store.set(st.joins, u.hydm).contains(s.wtid)) {
                    return ok(resultData("0", "未参加该场次"));
                }
                s.quit.add(u.hydm);
                return ok(resultData("1", "已退出场次"));
            }
            case "busi/selectSignUpByDate":
                return signUpByDate(r, u);
            case "busi/selectUserInfo": {
                JsonObject d = new JsonObject();
                d.addProperty("kyye", Store.money(u.kyye));
                d.addProperty("sdye", Store.money(u.sdye));
                d.addProperty("dfje", Store.money(u.dfje));
                return ok(d);
            }
            case "busi/getHypj": {
                Store.User who = r.has("uCode") ? byCompanyCode(r.p("uCode")) : u;
                if (who == null) {
                    who = u;
                }
                return ok(who.json.getAsJsonObject("hypj").deepCopy());
            }
            case "busi/addAuctionSignUp":
            case "busi/delAuctionSignUp": {
                Store.Session s = st.sessionByWtid(r.p("wtid"));
                if (s == null) {
                    return Req.env("1006", "场次不存在", msgData("场次不存在"));
                }
                if (n.startsWith("busi/add")) {
                    Store.set(st.reminders, u.hydm).add(s.wtid);
                    return ok(msgData("订阅成功"));
                }
                Store.set(st.reminders, u.hydm).remove(s.wtid);
                return ok(msgData("已取消订阅"));
            }
            case "busi/addSellerSignUp":
            case "busi/delSellerSignUp": {
                JsonObject s = st.seller(r.p("hzhydm"));
                if (s == null) {
                    return Req.env("1006", "卖家不存在", msgData("卖家不存在"));
                }
                if (n.startsWith("busi/add")) {
                    Store.set(st.sellerFollows, u.hydm).add(s(s, "sellerNo"));
                    return ok(msgData("关注成功"));
                }
                Store.set(st.sellerFollows, u.hydm).remove(s(s, "sellerNo"));
                return ok(msgData("已取消关注"));
            }
            case "busi/selectSellerSignUp": {
                JsonArray a = new JsonArray();
                for (String no : Store.set(st.sellerFollows, u.hydm)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("sellerNo", no);
                    o.addProperty("sellerName", st.sellerName(no));
                    a.add(o);
                }
                return ok(a);
            }
            case "busi/joinAuction": {
                Store.Session s = st.sessionByWtid(r.p("wtid"));
                if (s == null) {
                    return ok(msgData("场次不存在"));
                }
                if ("4".equals(st.jjzt(s))) {
                    return ok(msgData("该场次已结束"));
                }
                if ("1".equals(s(s.json, "buyerzg")) && "V".equals(u.codeType)) {
                    return ok(msgData("该场次仅限企业会员参加"));
                }
                return ok(msgData("ok"));
            }
            case "busi/firmJoinAuction":
                return firmJoin(r, u);
            case "busi/toWithdrawal": {
                JsonObject d = new JsonObject();
                d.addProperty("kyye", Store.money(u.kyye));
                d.addProperty("accNO", s(u.bank, "accNO"));
                d.addProperty("bankPhone", s(u.bank, "bankPhone"));
                d.addProperty("khh", s(u.bank, "khh"));
                d.addProperty("dq", s(u.bank, "dq"));
                return ok(d);
            }
            case "busi/doWithdrawal":
                return withdraw(r, u);
            case "busi/sendNote": {
                if (!r.p("mobile").matches("1\\d{10}")) {
                    return err("1001", "手机号码格式不正确");
                }
                String code = Store.smsCode();
                st.pendingSms.put(r.p("mobile"), code);
                // No SMS is sent here. The code is only printed to standard output and held in
                // pendingSms, where the real service texts it to the given mobile number.
                System.out.println("[stub backend] SMS code for " + r.p("mobile") + ": " + code);
                return Req.env("1000", "验证码已发送", null);
            }
            case "busi/bankLock": {
                if (!smsOk(r.p("mobile"), r.p("code"))) {
                    return err("1101", "验证码不正确");
                }
                if (r.p("accNO").length() < 12) {
                    return err("1001", "银行卡号不正确");
                }
                u.bank.addProperty("accNO", r.p("accNO"));
                u.bank.addProperty("bankPhone", r.p("mobile"));
                u.bank.addProperty("bankCode", r.p("bankCode"));
                u.bank.addProperty("khh", bankName(r.p("bankCode")));
                u.bank.addProperty("lockFlag", "1");
                return Req.env("1000", "绑定成功", null);
            }
            case "busi/sendBankUnlock": {
                if (!smsOk(r.p("mobile"), r.p("code"))) {
                    return err("1101", "验证码不正确");
                }
                clearBank(u);
                JsonObject d = new JsonObject();
                d.addProperty("message", "解绑成功");
                d.addProperty("lockFlag", "1");
                return Req.env("1000", "解绑成功", d);
            }
            case "busi/bankBind": {
                JsonObject d = new JsonObject();
                if ("1".equals(r.p("bindFlag"))) {
                    if (r.p("accNO").isEmpty() || r.p("khh").isEmpty()) {
                        d.addProperty("message", "请填写开户行和账号");
                        d.addProperty("lockFlag", "0");
                        return Req.env("1001", "请填写开户行和账号", d);
                    }
                    u.bank.addProperty("accNO", r.p("accNO"));
                    u.bank.addProperty("khh", r.p("khh"));
                    u.bank.addProperty("dq", r.p("dq"));
                    u.bank.addProperty("lockFlag", "1");
                    d.addProperty("message", "绑定成功");
                } else {
                    clearBank(u);
                    d.addProperty("message", "解绑成功");
                }
                d.addProperty("lockFlag", "1");
                return Req.env("1000", s(d, "message"), d);
            }
            case "busi/getMyFundsDetails":
                return funds(r, u);
            case "busi/getContractList":
                return contracts(r, u);
            case "busi/getBuyerInvoice": {
                // the member's invoice details from the seed; the type from his contracts
                JsonObject d = u.json.has("invoice") ? u.json.getAsJsonObject("invoice").deepCopy() : new JsonObject();
                String t = "1";
                for (JsonObject c : st.contracts) {
                    if (s(c, "hydm").equals(u.hydm)) {
                        t = s(c, "invoicetype");
                    }
                }
                d.addProperty("invoicetype", t);
                return ok(d);
            }
            case "busi/getContractDetail":
                return contractDetail(r, u);
            case "busiold": {
                if ("updateStatus4Move".equals(r.p("serviceMethodName"))) {
                    JsonObject c = contract(u, r.p("fphm"));
                    if (c == null) {
                        return Req.env("1006", "合同不存在", msgData("合同不存在"));
                    }
                    // arrival confirmed: the contract is completed (okStr 6) and can be rated
                    c.addProperty("dhqr", "1");
                    c.addProperty("okStr", "6");
                    return ok(msgData("确认成功"));
                }
                return err("1001", "未知的服务");
            }
            case "busi/comment":
                return comment(r, u);
            case "busi/getComment": {
                JsonObject c = st.comments.get(r.p("hth"));
                if (c == null) {
                    return err("1006", "暂无评价");
                }
                return ok(c.deepCopy());
            }
            case "busi/selectMySignUpPushed":
                return mySignUps(r, u);
            case "busi/getFLGZ":
                return getFlgz(r, u);
            case "busi/doFLGZ": {
                String type = r.p("type");
                Set<String> set = Store.set(st.categoryFollows, u.czydm + "/" + type);
                set.clear();
                for (String id : r.p("dlids").split(",")) {
                    if (!id.trim().isEmpty()) {
                        set.add(id.trim());
                    }
                }
                return Req.env("1000", "保存成功", null);
            }
            case "busi/commitTypeSignUp": {
                Set<String> set = Store.set(st.categoryFollows, u.czydm + "/1");
                set.clear(); // the lists are the whole selection
                for (String id : (r.p("dlid1") + "," + r.p("dlid2")).split(",")) {
                    if (!id.trim().isEmpty()) {
                        set.add(id.trim());
                    }
                }
                return Req.env("1000", "保存成功", null);
            }
            case "busi/onlineSignUp": {
                JsonObject p = preview(r.p("ggid"));
                JsonObject d = new JsonObject();
                if (p == null || !"1".equals(s(p, "isZxbm"))) {
                    d.add("msg", msgData("该预告不支持在线报名"));
                    return ok(d);
                }
                d.add("msg", msgData(Store.set(st.onlineSignUps, u.hydm).contains(s(p, "ggid")) ? "已报名" : "可报名"));
                d.addProperty("ggid", s(p, "ggid"));
                d.addProperty("membName", u.companyName);
                return ok(d);
            }
            case "busi/onlineSignUpCommit": {
                JsonObject p = preview(r.p("ggid"));
                if (p == null) {
                    return ok(msgData("预告不存在"));
                }
                if (r.p("lxrxm").isEmpty() || r.p("lxdh").isEmpty()) {
                    return Req.env("1001", "请填写联系人和电话", msgData("请填写联系人和电话"));
                }
                Store.set(st.onlineSignUps, u.hydm).add(s(p, "ggid"));
                return ok(msgData("success"));
            }
            case "busi/showContractPay": {
                JsonObject c = contract(u, r.p("hthm"));
                return c == null ? err("1006", "合同不存在") : ok(c.deepCopy());
            }
            default:
                return err("1001", "未知接口: " + name);
        }
    }

    // ---- login

    private JsonObject oauth(Req r) {
        Store.User u = st.userByLogin(r.p("username"));
        if (!"password".equals(r.p("grant_type"))) {
            return err("1001", "不支持的授权方式");
        }
        if (u == null || !u.password.equals(r.p("password"))) {
            return err("1010", "用户名或密码错误");
        }
        // A right but weak password (under 8 characters, or without both letters and digits) must be changed first.
        if (!u.password.matches("(?=.*[A-Za-z])(?=.*\\d).{8,}")) {
            return err("900010", "密码强度较弱，请先修改密码");
        }
        String jsid = Store.newToken().toUpperCase();
        st.jsessions.put(jsid, u.userCode);
        JsonObject d = new JsonObject();
        d.addProperty("umcLoginName", u.umcLoginName);
        d.addProperty("JSESSIONID", jsid);
        d.addProperty("hydm", u.hydm);
        d.addProperty("czydm", u.czydm);
        d.add("sessionMap", u.json.get("sessionMap").deepCopy());
        JsonObject company = new JsonObject();
        company.addProperty("companyName", u.companyName);
        company.addProperty("umcCompanyCode", s(u.json, "umcCompanyCode"));
        JsonObject bspUser = new JsonObject();
        bspUser.addProperty("codeType", u.codeType);
        JsonObject map = new JsonObject();
        map.add("bspCompany", company);
        map.add("bspUser", bspUser);
        JsonObject summary = new JsonObject();
        summary.addProperty("name", u.userName);
        summary.addProperty("memberNumber", s(u.json, "memberNumber"));
        summary.add("userInfoMap", map);
        JsonObject info = new JsonObject();
        info.add("userSummary", summary);
        d.add("userInfo", info);
        return Req.env("1000", "登录成功", d);
    }

    private JsonObject jfscore(Req r) {
        Store.User u = null;
        for (Store.User x : st.users) {
            if (x.czydm.equals(r.p("czyU"))) {
                u = x;
            }
        }
        if (u == null) {
            return err("1006", "操作员不存在");
        }
        String sign = Md5.hex(r.p("type") + "YOUR_SIGN_KEY" + r.p("czyU"));
        if (!sign.equalsIgnoreCase(r.p("sign"))) {
            return err("1001", "签名错误");
        }
        JsonObject hypj = u.json.getAsJsonObject("hypj");
        if ("jf_register".equals(r.p("type")) && !hypj.has("registered")) {
            hypj.addProperty("registered", true);
            hypj.addProperty("active_score", String.valueOf(Integer.parseInt(s(hypj, "active_score")) + 1));
        }
        return ok(hypj.deepCopy());
    }

    private Store.User byCompanyCode(String code) {
        for (Store.User x : st.users) {
            if (s(x.json, "umcCompanyCode").equals(code) || x.userCode.equals(code)) {
                return x;
            }
        }
        return null;
    }

    // ---- notices

    private String mode(Store.Session s) {
        return st.reverse(s) ? "反向竞价" : "1".equals(s.jjms) ? "公开增价" : "自由报价";
    }

    JsonObject noticeItem(Store.Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("noticeId", s.ggid);
        o.addProperty("ggid", s.ggid);
        o.addProperty("wtid", s.wtid);
        o.addProperty("productName", s.title);
        o.addProperty("startDate", Store.fmt(s.start, "yyyy-MM-dd HH:mm:ss"));
        o.addProperty("endDate", Store.fmt(s.end, "yyyy-MM-dd HH:mm:ss"));
        o.addProperty("kssj", Store.fmt(s.start, "HH:mm:ss"));
        o.addProperty("ckxxs", s(s.json, "ckxxs"));
        o.addProperty("sellerName", st.sellerName(s.sellerNo));
        o.addProperty("seller", s.sellerNo);
        o.addProperty("hzjc", st.sellerName(s.sellerNo));
        o.addProperty("jjms", s.jjms);
        o.addProperty("biddingMode", mode(s));
        o.addProperty("pzlx", s(s.json, "pzlx"));
        o.addProperty("ssdl", s(s.json, "ssdl"));
        o.addProperty("bond", s(s.json, "bzj"));
        o.addProperty("goodsNum", String.valueOf(s.lots.size()));
        o.addProperty("playBidStatus", Store.statusText(st.jjzt(s)));
        double total = 0;
        JsonArray pp = new JsonArray();
        for (Store.Lot l : s.lots) {
            JsonObject p = new JsonObject();
            p.addProperty("biddingMode", mode(s));
            p.addProperty("biddingStatus", Store.statusText(st.jjzt(s)));
            p.addProperty("proName", s(l.json, "pm"));
            p.addProperty("totalWeight", s(l.json, "zzl"));
            p.addProperty("valueUnit", s(l.json, "jjdw"));
            p.addProperty("biddingPrice", s(l.json, "qpj"));
            p.addProperty("no", l.ppid);
            pp.add(p);
            total += Double.parseDouble(s(l.json, "zzl"));
        }
        o.add("ppList", pp);
        o.addProperty("total", Store.price(total));
        o.addProperty("totalUnit", s.lots.isEmpty() ? "" : s(s.lots.get(0).json, "jjdw"));
        return o;
    }

    private List<Store.Session> sortedSessions() {
        List<Store.Session> list = new ArrayList<>(st.sessions);
        list.sort(Comparator.comparingLong(x -> x.start));
        return list;
    }

    private static <T> List<T> page(List<T> list, Req r) {
        int size = r.intP("pageSize", 0);
        if (size <= 0) {
            return list;
        }
        int no = Math.max(1, r.intP("pageNo", 1));
        int from = (no - 1) * size;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private JsonObject noticeList(Req r) {
        List<Store.Session> list = new ArrayList<>();
        if (r.has("bidDateStart") || r.has("bidDateEnd")) {
            long from = r.has("bidDateStart") ? Store.parseDay(r.p("bidDateStart")) : Long.MIN_VALUE;
            long to = r.has("bidDateEnd") ? Store.parseDay(r.p("bidDateEnd")) + 86400000L : Long.MAX_VALUE;
            if ((r.has("bidDateStart") && from < 0) || (r.has("bidDateEnd") && to < 86400000L)) {
                return err("1001", "日期格式不正确");
            }
            for (Store.Session s : sortedSessions()) {
                if (s.start >= from && s.start < to) {
                    list.add(s);
                }
            }
        } else {
            long today = st.dayStart(0);
            long now = System.currentTimeMillis();
            for (Store.Session s : sortedSessions()) {
                long day = Store.parseDay(Store.fmt(s.start, "yyyy-MM-dd"));
                if (day == Store.parseDay(Store.fmt(now, "yyyy-MM-dd")) || (s.start <= now && now < s.end) || day == today) {
                    list.add(s);
                }
            }
        }
        JsonArray a = new JsonArray();
        for (Store.Session s : page(list, r)) {
            a.add(noticeItem(s));
        }
        return ok(a);
    }

    private boolean matches(String text, String key) {
        return key.isEmpty() || text.contains(key);
    }

    private JsonObject selectNotice(Req r) {
        String type = r.p("noticeType");
        String kw = r.p("keyWord");
        String pzlx = r.p("pzlx");
        JsonArray a = new JsonArray();
        int total = 0;
        if ("0".equals(type)) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("previews")) {
                JsonObject p = e.getAsJsonObject();
                String text = s(p, "ggmc") + st.sellerName(s(p, "sellerNo")) + p.getAsJsonArray("items");
                if (matches(text, kw) && matches(text, lastPart(pzlx))) {
                    list.add(p);
                }
            }
            total = list.size();
            for (JsonObject p : page(list, r)) {
                a.add(previewItem(p));
            }
        } else if ("1".equals(type)) {
            List<Store.Session> list = new ArrayList<>();
            for (Store.Session s : sortedSessions()) {
                StringBuilder text = new StringBuilder(s.title + st.sellerName(s.sellerNo) + s(s.json, "pzlx"));
                for (Store.Lot l : s.lots) {
                    text.append(s(l.json, "pm"));
                }
                if (matches(text.toString(), kw) && (pzlx.isEmpty() || s(s.json, "pzlx").startsWith(pzlx)
                        || s(s.json, "pzlx").contains(lastPart(pzlx)))) {
                    list.add(s);
                }
            }
            total = list.size();
            for (Store.Session s : page(list, r)) {
                a.add(noticeItem(s));
            }
        } else {
            return err("1001", "noticeType 参数错误");
        }
        JsonObject d = new JsonObject();
        d.add(type, a);
        d.addProperty("totalRecords", total);
        return ok(d);
    }

    private static String lastPart(String path) {
        int i = path.lastIndexOf('/');
        return i < 0 ? path : path.substring(i + 1);
    }

    private JsonObject auctionPubmsg(Req r, Store.User u) {
        Store.Session s = st.sessionByGgid(r.p("ggid"));
        if (s == null) {
            return err("1006", "公告不存在");
        }
        String hydm = u != null ? u.hydm : r.p("membId");
        JsonObject d = new JsonObject();
        d.addProperty("gzmj", String.valueOf(Store.set(st.sellerFollows, hydm).contains(s.sellerNo)));
        d.addProperty("gzcc", String.valueOf(Store.set(st.reminders, hydm).contains(s.wtid)));
        d.addProperty("isJoin", String.valueOf(Store.set(st.joins, hydm).contains(s.wtid)));
        d.addProperty("pzlx", s(s.json, "pzlx"));
        JsonArray wtBean = new JsonArray();
        JsonArray ppl = new JsonArray();
        for (Store.Lot l : s.lots) {
            JsonObject w = new JsonObject();
            w.addProperty("pm", s(l.json, "pm"));
            w.addProperty("qpj", s(l.json, "qpj"));
            w.addProperty("sl", s(l.json, "zzl"));
            w.addProperty("zl", s(l.json, "zzl"));
            w.addProperty("jjdwStr", "元/" + s(l.json, "jjdw"));
            w.addProperty("jjfs", mode(s));
            w.addProperty("mjfwfstr", "0");
            JsonObject first = l.json.getAsJsonArray("items").get(0).getAsJsonObject();
            w.addProperty("cz", s(first, "cz"));
            w.addProperty("gg", s(first, "gg"));
            wtBean.add(w);
            JsonObject p = new JsonObject();
            Store.Bid best = st.best(l);
            p.addProperty("id", l.ppid);
            p.addProperty("bpfs", s(l.json, "bpfs"));
            p.addProperty("cjj", best == null ? "" : Store.price(best.price));
            p.addProperty("qpj", s(l.json, "qpj"));
            p.addProperty("jjdw", s(l.json, "jjdw"));
            p.addProperty("jjzt", st.jjzt(s));
            p.addProperty("zbhy", best != null && "4".equals(st.jjzt(s)) ? best.hydm : "");
            p.addProperty("zzl", s(l.json, "zzl"));
            JsonArray items = new JsonArray();
            for (JsonElement ie : l.json.getAsJsonArray("items")) {
                JsonObject i = ie.getAsJsonObject().deepCopy();
                i.addProperty("flag2", s(l.json, "flag2"));
                items.add(i);
            }
            p.add("jyitem", items);
            ppl.add(p);
        }
        d.add("wtBean", wtBean);
        JsonObject pp = new JsonObject();
        pp.addProperty("wtid", s.wtid);
        pp.add("list", ppl);
        d.add("pp", pp);
        JsonObject proc = new JsonObject();
        proc.addProperty("ggmc", s.title);
        proc.addProperty("ggid", Long.parseLong(s.ggid));
        proc.addProperty("fbrq", Store.fmt(s.start - 86400000L, "yyyy-MM-dd"));
        proc.addProperty("ggny", s(s.json, "agreement"));
        d.add("proclamation", proc);
        JsonObject pub = new JsonObject();
        pub.addProperty("hzmc", st.sellerName(s.sellerNo));
        pub.addProperty("hydm", s.sellerNo);
        pub.addProperty("wtid", s.wtid);
        pub.addProperty("title", s.title);
        pub.addProperty("buyerZg", s(s.json, "buyerzg"));
        pub.addProperty("dfyj", s(s.json, "bzj"));
        d.add("pubmsg", pub);
        JsonObject wt = new JsonObject();
        wt.addProperty("jjzt", st.jjzt(s));
        wt.addProperty("kssj", Store.fmt(s.start, "yyyy-MM-dd HH:mm:ss"));
        wt.addProperty("jssj", Store.fmt(s.end, "yyyy-MM-dd HH:mm:ss"));
        wt.addProperty("jjr", Store.fmt(s.start, "yyyy-MM-dd"));
        wt.addProperty("pm", s.lots.isEmpty() ? "" : s(s.lots.get(0).json, "pm"));
        wt.addProperty("seller", st.sellerName(s.sellerNo));
        wt.addProperty("wtmc", s.title);
        wt.addProperty("id", s.wtid);
        wt.addProperty("ppsize", String.valueOf(s.lots.size()));
        double total = 0;
        for (Store.Lot l : s.lots) {
            total += Double.parseDouble(s(l.json, "zzl"));
        }
        wt.addProperty("weightStr", Store.price(total) + "吨");
        wt.addProperty("numberStr", String.valueOf(s.lots.size()));
        wt.addProperty("jjms", s.jjms);
        wt.addProperty("flag1", s.flag1);
        wt.addProperty("buyerzg", s(s.json, "buyerzg"));
        wt.addProperty("mfsf", s(s.json, "mfsf"));
        wt.addProperty("yearMoney", "false");
        wt.addProperty("dfyj", s(s.json, "bzj"));
        wt.addProperty("agentSettlement", "0");
        wt.addProperty("hydm", s.sellerNo);
        wt.addProperty("bzj", s(s.json, "bzj"));
        d.add("jyAuctionWt", wt);
        return ok(d);
    }

    private JsonObject sellerAgreement(Req r) {
        Store.Session s = st.sessionByWtid(r.p("wtid"));
        if (s == null) {
            return err("1006", "场次不存在");
        }
        JsonObject d = new JsonObject();
        d.addProperty("tbbz", s(s.json, "agreement"));
        // pictures and attachments of the agreement as the seed gives them ({path, newfile[, oldfile]})
        d.add("imagefile", s.json.has("agreementImages") ? s.json.getAsJsonArray("agreementImages").deepCopy() : new JsonArray());
        d.add("fjfile", s.json.has("agreementFiles") ? s.json.getAsJsonArray("agreementFiles").deepCopy() : new JsonArray());
        return ok(d);
    }

    JsonObject preview(String ggid) {
        for (JsonElement e : st.seed.getAsJsonArray("previews")) {
            if (s(e.getAsJsonObject(), "ggid").equals(ggid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject previewItem(JsonObject p) {
        JsonObject o = new JsonObject();
        long kh = st.dayStart(p.get("dayOffset").getAsInt());
        o.addProperty("ggid", s(p, "ggid"));
        o.addProperty("ggmc", s(p, "ggmc"));
        o.addProperty("khrqstart", Store.fmt(kh, "yyyy-MM-dd") + " 00:00:00");
        o.addProperty("khrqend", Store.fmt(kh + (p.get("khDays").getAsInt() - 1) * 86400000L, "yyyy-MM-dd") + " 23:59:59");
        o.addProperty("khsjtime", s(p, "khsjtime"));
        o.addProperty("ckxxs", s(p, "ckxxs"));
        o.addProperty("hzmc", st.sellerName(s(p, "sellerNo")));
        o.addProperty("jjdq", s(p, "jjdq"));
        return o;
    }

    private JsonObject resNotice(Req r) {
        List<JsonObject> list = new ArrayList<>();
        String jjdq = r.p("jjdq");
        long from = r.has("rqStart1") ? Store.parseDay(r.p("rqStart1")) : Long.MIN_VALUE;
        long to = r.has("rqEnd1") ? Store.parseDay(r.p("rqEnd1")) + 86400000L : Long.MAX_VALUE;
        for (JsonElement e : st.seed.getAsJsonArray("previews")) {
            JsonObject p = e.getAsJsonObject();
            long kh = st.dayStart(p.get("dayOffset").getAsInt());
            boolean dq = jjdq.isEmpty();
            for (String x : jjdq.split(",")) {
                dq |= x.trim().equals(s(p, "jjdq"));
            }
            if (dq && kh >= from && kh < to) {
                list.add(p);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject p : page(list, r)) {
            a.add(previewItem(p));
        }
        return ok(a);
    }

    private JsonObject resDetail(Req r, Store.User u) {
        JsonObject p = preview(r.p("ggid"));
        if (p == null) {
            return err("1006", "预告不存在");
        }
        String hydm = u != null ? u.hydm : r.p("membId");
        JsonObject d = previewItem(p);
        long kh = st.dayStart(p.get("dayOffset").getAsInt());
        long jj = st.dayStart(p.get("jjrqDayOffset").getAsInt());
        d.addProperty("isZxbm", s(p, "isZxbm"));
        d.addProperty("gzmj", String.valueOf(Store.set(st.sellerFollows, hydm).contains(s(p, "sellerNo"))));
        d.addProperty("khrqStart", Store.fmt(kh, "yyyy-MM-dd"));
        d.addProperty("khrqEnd", Store.fmt(kh + (p.get("khDays").getAsInt() - 1) * 86400000L, "yyyy-MM-dd"));
        d.addProperty("jjrq", Store.fmt(jj, "yyyy-MM-dd"));
        d.addProperty("jrqtime", s(p, "jrqtime"));
        d.addProperty("bzj", s(p, "bzj"));
        d.addProperty("hydm", s(p, "sellerNo"));
        d.addProperty("fbr", st.sellerName(s(p, "sellerNo")));
        d.addProperty("zysm", s(p, "zysm"));
        d.addProperty("fplx", s(p, "fplx"));
        d.addProperty("fpsl", s(p, "fpsl"));
        d.addProperty("tbbz", s(p, "tbbz"));
        d.addProperty("vedioInfo", s(p, "vedioInfo"));
        d.add("ygWzList", p.getAsJsonArray("items").deepCopy());
        JsonArray ck = new JsonArray();
        for (String one : s(p, "ckxxs").split("#")) {
            String[] f = one.split(",");
            if (f.length >= 5) {
                JsonObject c = new JsonObject();
                c.addProperty("ckname", f[0]);
                c.addProperty("ckadd", f[2]);
                c.addProperty("lng", f[3]);
                c.addProperty("lat", f[4]);
                ck.add(c);
            }
        }
        d.add("ckaddList", ck);
        d.add("lxrList", p.getAsJsonArray("lxr").deepCopy());
        d.add("textList", p.has("files") ? p.getAsJsonArray("files").deepCopy() : new JsonArray());
        d.add("imgList", new JsonArray());
        return ok(d);
    }

    private JsonObject marketList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("marketNotices")) {
            list.add(e.getAsJsonObject());
        }
        JsonArray a = new JsonArray();
        for (JsonObject m : page(list, r)) {
            JsonObject o = new JsonObject();
            o.addProperty("ggid", s(m, "ggid"));
            o.addProperty("ggmc", s(m, "ggmc"));
            o.addProperty("fbsj", Store.fmt(st.dayStart(m.get("dayOffset").getAsInt()) + 9 * 3600000L, "yyyy-MM-dd HH:mm:ss"));
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject marketDetail(Req r) {
        for (JsonElement e : st.seed.getAsJsonArray("marketNotices")) {
            JsonObject m = e.getAsJsonObject();
            if (s(m, "ggid").equals(r.p("ggid"))) {
                JsonObject o = new JsonObject();
                o.addProperty("ggmc", s(m, "ggmc"));
                o.addProperty("ggny", s(m, "ggny"));
                o.addProperty("fbrq", Store.fmt(st.dayStart(m.get("dayOffset").getAsInt()), "yyyy-MM-dd"));
                return ok(o);
            }
        }
        return err("1006", "公告不存在");
    }

    private JsonObject showPpwz(Req r) {
        Store.Lot l = st.lots.get(r.p("ppid"));
        if (l == null) {
            return err("1006", "拍品不存在");
        }
        JsonArray a = new JsonArray();
        for (JsonElement e : l.json.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject().deepCopy();
            i.addProperty("remark_full", s(i, "bz"));
            a.add(i);
        }
        return ok(a);
    }

    private JsonObject recentBids(Req r) {
        Store.Lot l = st.lots.get(r.p("ppid"));
        if (l == null) {
            return err("1006", "拍品不存在");
        }
        List<Store.Bid> bids;
        synchronized (l.bids) {
            bids = new ArrayList<>(l.bids);
        }
        Collections.reverse(bids);
        JsonArray a = new JsonArray();
        for (Store.Bid b : bids) {
            JsonObject o = new JsonObject();
            o.addProperty("CJSJ", Store.fmt(b.time, "HH:mm:ss"));
            o.addProperty("CJ", Store.price(b.price));
            o.addProperty("HYDM", b.hydm);
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject selectSeller(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("sellers")) {
            JsonObject s = e.getAsJsonObject();
            if (matches(s(s, "sellerName"), r.p("sellerName"))) {
                JsonObject o = new JsonObject();
                o.addProperty("sellerNo", s(s, "sellerNo"));
                o.addProperty("sellerName", s(s, "sellerName"));
                a.add(o);
            }
        }
        return ok(a);
    }

    private JsonObject typeSignUp(Store.User u) {
        JsonArray a = new JsonArray();
        Set<String> mine = u == null ? Collections.<String>emptySet() : Store.set(st.categoryFollows, u.czydm + "/1");
        for (JsonElement e : st.seed.getAsJsonArray("categories")) {
            for (JsonElement e2 : e.getAsJsonObject().getAsJsonArray("list")) {
                for (JsonElement e3 : e2.getAsJsonObject().getAsJsonArray("list")) {
                    JsonObject c = e3.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("flid", s(c, "classId"));
                    o.addProperty("mc", s(c, "name"));
                    o.addProperty("flmc", s(e2.getAsJsonObject(), "name"));
                    o.addProperty("isDz", mine.contains(s(c, "classId")) ? "1" : "0");
                    o.addProperty("flag", "竞价区域");
                    a.add(o);
                }
            }
        }
        return ok(a);
    }

    // ---- hall and bids

    private boolean sameDay(long a, long b) {
        return Store.fmt(a, "yyyy-MM-dd").equals(Store.fmt(b, "yyyy-MM-dd"));
    }

    private JsonObject competitiveList(Req r, Store.User u) {
        String jjms = r.p("jjms");
        boolean fx = "1".equals(r.p("isFx"));
        long now = System.currentTimeMillis();
        JsonArray a = new JsonArray();
        for (Store.Session s : sortedSessions()) {
            boolean today = sameDay(s.start, now) || (s.start <= now && now < s.end);
            if (!today || st.reverse(s) != fx || (!jjms.isEmpty() && !fx && !jjms.equals(s.jjms))) {
                continue;
            }
            if (!Store.set(st.joins, u.hydm).contains(s.wtid) || s.quit.contains(u.hydm)) {
                continue;
            }
            a.add(hallGroup(s, u));
        }
        return ok(a);
    }

    private JsonObject hallGroup(Store.Session s, Store.User u) {
        JsonObject g = new JsonObject();
        g.addProperty("id", s.wtid);
        g.addProperty("ggid", s.ggid);
        g.addProperty("ggmc", s.title + " 场次" + s.wtid + " " + st.sellerName(s.sellerNo));
        g.addProperty("wtmc", s.title);
        g.addProperty("hydm", s.sellerNo);
        g.addProperty("jjrStr", Store.fmt(s.start, "yyyy-MM-dd"));
        g.addProperty("flag1", s.flag1);
        g.addProperty("ppsize", String.valueOf(s.lots.size()));
        StringBuilder ids = new StringBuilder();
        JsonArray pl = new JsonArray();
        for (Store.Lot l : s.lots) {
            pl.add(hallLot(l, u.hydm));
            ids.append(l.ppid).append(',');
        }
        g.addProperty("ppids", ids.toString());
        g.add("pplist", pl);
        g.addProperty("yearMoney", false);
        return g;
    }

    JsonObject hallLot(Store.Lot l, String hydm) {
        Store.Session s = l.session;
        JsonObject p = new JsonObject();
        Store.Bid best = st.best(l);
        Store.Bid mine = st.myBest(l, hydm);
        Double wt = l.entrust.get(hydm);
        p.addProperty("wtid", s.wtid);
        p.addProperty("ppid", l.ppid);
        p.addProperty("fullPpid", l.ppid);
        p.addProperty("pm", s(l.json, "pm"));
        p.addProperty("zzl", s(l.json, "zzl"));
        p.addProperty("jjdw", s(l.json, "jjdw"));
        p.addProperty("qpj", s(l.json, "qpj"));
        p.addProperty("dqj", best == null ? "" : Store.price(best.price));
        p.addProperty("myprice", mine == null ? "" : Store.price(mine.price));
        p.addProperty("wtprice", wt == null ? "" : Store.price(wt));
        p.addProperty("bjjt", best != null && best.hydm.equals(hydm) ? "领先" : "落后");
        p.addProperty("jjzt", st.jjzt(s));
        p.addProperty("bpfs", s(l.json, "bpfs"));
        p.addProperty("kssj", Store.fmt(s.start, "HH:mm:ss"));
        p.addProperty("jssj", Store.fmt(s.end, "HH:mm:ss"));
        p.addProperty("bjtd", s(l.json, "bjtd"));
        p.addProperty("flag1", s.flag1);
        p.addProperty("flag2", s(l.json, "flag2"));
        p.addProperty("jjms", s.jjms);
        JsonArray items = new JsonArray();
        for (JsonElement e : l.json.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject().deepCopy();
            i.addProperty("cz_full", s(i, "cz"));
            i.addProperty("gg_full", s(i, "gg"));
            i.addProperty("pm_full", s(i, "pm"));
            i.addProperty("mp_format", s(i, "hsdj"));
            i.addProperty("hsdj_format", s(i, "hsdj"));
            i.addProperty("sl2_format", s(i, "sl2"));
            i.addProperty("remark_full", s(i, "bz"));
            items.add(i);
        }
        p.add("items", items);
        p.addProperty("itemnum", String.valueOf(items.size()));
        return p;
    }

    private JsonObject saveAuction(Req r, Store.User u) {
        String cjType = r.p("cjType");
        Store.Lot l = st.lots.get(r.p("ppid"));
        if (l == null) {
            return err("1006", "拍品不存在");
        }
        Store.Session s = l.session;
        // refusals carry myMaxCj too: the direct, entrust and reverse screens read it with the result
        if (!Store.set(st.joins, u.hydm).contains(s.wtid) || s.quit.contains(u.hydm)) {
            return ok(withMax(resultData("0", "您未参加该场次，不能出价"), l, u));
        }
        if (!"3".equals(st.jjzt(s))) {
            return ok(withMax(resultData("0", "2".equals(st.jjzt(s)) ? "竞价尚未开始" : "竞价已结束"), l, u));
        }
        double price;
        try {
            price = Double.parseDouble(r.p("price"));
        } catch (NumberFormatException e) {
            return err("1001", "价格格式不正确");
        }
        synchronized (l.bids) {
            Store.Bid best = st.best(l);
            switch (cjType) {
                case "5": {
                    if (l.entrust.remove(u.hydm) == null) {
                        return Req.env("1006", "没有可取消的委托", resultData("0", "没有可取消的委托"));
                    }
                    return Req.env("1000", "委托已取消", resultData("1", "委托已取消"));
                }
                case "3": {
                    double min = best == null ? l.qpj : best.price + l.bjtd;
                    if (price < min) {
                        return ok(withMax(resultData("0", "出价不能低于" + Store.price(min)), l, u));
                    }
                    bid(l, u.hydm, price, null);
                    runEntrusts(l, u.hydm);
                    return ok(withMax(resultData("1", "出价成功"), l, u));
                }
                case "0": {
                    double base = best == null ? l.qpj : best.price;
                    if (price < base + l.bjtd) {
                        return ok(withMax(resultData("0", "委托价不能低于" + Store.price(base + l.bjtd)), l, u));
                    }
                    l.entrust.put(u.hydm, price);
                    if (best == null || !best.hydm.equals(u.hydm)) {
                        bid(l, u.hydm, best == null ? l.qpj : best.price + l.bjtd, null);
                    }
                    runEntrusts(l, u.hydm);
                    return ok(withMax(resultData("1", "委托成功"), l, u));
                }
                case "10": {
                    double max = best == null ? l.qpj : best.price - l.bjtd;
                    if (price > max) {
                        return ok(withMax(resultData("0", "报价不能高于" + Store.price(max)), l, u));
                    }
                    bid(l, u.hydm, price, null);
                    return ok(withMax(resultData("1", "报价成功"), l, u));
                }
                case "2": {
                    if (price < l.qpj) {
                        return ok(resultData("0", "报价不能低于起拍价" + Store.price(l.qpj)));
                    }
                    bid(l, u.hydm, price, null);
                    return ok(resultData("1", "报价成功"));
                }
                case "9":
                case "6": {
                    String mx = r.p("mxStr");
                    double sum = 0, weight = 0;
                    for (String part : mx.split(",")) {
                        if (part.trim().isEmpty()) {
                            continue;
                        }
                        String[] f = part.split("#");
                        if (f.length != 2) {
                            return err("1001", "明细格式不正确");
                        }
                        double w = itemWeight(l, f[0]);
                        if (w < 0) {
                            return err("1001", "明细物资不存在: " + f[0]);
                        }
                        sum += Double.parseDouble(f[1]) * w;
                        weight += w;
                    }
                    if (weight <= 0) {
                        return err("1001", "缺少明细报价");
                    }
                    double avg = Math.round(sum / weight * 100) / 100.0;
                    double min = "9".equals(cjType) && best != null ? best.price + l.bjtd : l.qpj;
                    if (avg < min) {
                        return ok(resultData("0", "加权均价不能低于" + Store.price(min)));
                    }
                    bid(l, u.hydm, avg, mx);
                    return ok(resultData("1", "报价成功，加权均价" + Store.price(avg)));
                }
                default:
                    return err("1001", "未知的出价类型");
            }
        }
    }

    private double itemWeight(Store.Lot l, String itemPpid) {
        for (JsonElement e : l.json.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            if (s(i, "ppid").equals(itemPpid)) {
                // the weight the bid screens use: flag2 "0" weighs by sl2, any other value by sl1
                String w = "0".equals(s(l.json, "flag2")) ? s(i, "sl2") : s(i, "sl1");
                return Double.parseDouble(w.isEmpty() ? "0" : w);
            }
        }
        return -1;
    }

    private JsonObject withMax(JsonObject data, Store.Lot l, Store.User u) {
        Store.Bid mine = st.myBest(l, u.hydm);
        data.addProperty("myMaxCj", "1".equals(s(data, "result")) && mine != null ? Store.price(mine.price) : "");
        return data;
    }

    private void bid(Store.Lot l, String hydm, double price, String mx) {
        Store.Bid b = new Store.Bid();
        b.hydm = hydm;
        b.price = price;
        b.time = System.currentTimeMillis();
        b.mx = mx;
        l.bids.add(b);
        ImServer.pushAuctionPrice(l);
    }

    /** Entrusted bids of the other bidders answer a new price, one step at a time, up to their limit. */
    private void runEntrusts(Store.Lot l, String lastBidder) {
        for (int guard = 0; guard < 1000; guard++) {
            Store.Bid best = st.best(l);
            String next = null;
            double nextPrice = 0;
            for (java.util.Map.Entry<String, Double> e : l.entrust.entrySet()) {
                if (best != null && e.getKey().equals(best.hydm)) {
                    continue;
                }
                double p = best == null ? l.qpj : best.price + l.bjtd;
                if (e.getValue() >= p && (next == null || e.getValue() > l.entrust.get(next))) {
                    next = e.getKey();
                    nextPrice = p;
                }
            }
            if (next == null) {
                return;
            }
            bid(l, next, nextPrice, null);
        }
    }

    private JsonObject signUpByDate(Req r, Store.User u) {
        List<Store.Session> list = new ArrayList<>();
        for (Store.Session s : sortedSessions()) {
            if (Store.set(st.reminders, u.hydm).contains(s.wtid)) {
                list.add(s);
            }
        }
        JsonArray a = new JsonArray();
        for (Store.Session s : page(list, r)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.wtid);
            o.addProperty("ggid", s.ggid);
            o.addProperty("kssjstr", Store.fmt(s.start, "yyyy年MM月dd日 HH时mm分"));
            o.addProperty("pm", s.lots.isEmpty() ? s.title : s(s.lots.get(0).json, "pm"));
            o.addProperty("jjmsstr", mode(s));
            o.addProperty("hyqc", st.sellerName(s.sellerNo));
            o.addProperty("jjzt", st.jjzt(s));
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject firmJoin(Req r, Store.User u) {
        Store.Session s = st.sessionByWtid(r.p("wtid"));
        if (s == null) {
            return err("1006", "场次不存在");
        }
        if (r.p("jmrxm").trim().isEmpty() || !r.p("sjhm").matches("1\\d{10}")) {
            return err("1001", "请填写竞买人姓名和正确的手机号码");
        }
        if (Store.set(st.joins, u.hydm).contains(s.wtid) && !s.quit.contains(u.hydm)) {
            return err("1001", "您已参加该场次");
        }
        double bzj = Double.parseDouble(s(s.json, "bzj"));
        if (u.kyye < bzj) {
            return err("1001", "可用余额不足，请先充值");
        }
        u.kyye -= bzj;
        u.sdye += bzj;
        JsonObject e = new JsonObject();
        e.addProperty("hydm", u.hydm);
        e.addProperty("type", "2");
        e.addProperty("amount", Store.money(bzj));
        e.addProperty("state", "已冻结");
        e.addProperty("typeShow", "保证金冻结");
        e.addProperty("time", System.currentTimeMillis());
        st.ledger.add(e);
        s.quit.remove(u.hydm);
        Store.set(st.joins, u.hydm).add(s.wtid);
        return Req.env("1000", "报名成功", null);
    }

    private JsonObject withdraw(Req r, Store.User u) {
        double je;
        try {
            je = Double.parseDouble(r.p("je"));
        } catch (NumberFormatException e) {
            return err("1001", "金额格式不正确");
        }
        if (je <= 0) {
            return err("1001", "金额必须大于0");
        }
        if (r.has("mobile")) {
            if (!smsOk(r.p("mobile"), r.p("code"))) {
                return err("1101", "验证码不正确");
            }
        } else if (r.p("accNO").isEmpty()) {
            return err("1001", "请填写收款账号");
        }
        if (s(u.bank, "accNO").isEmpty() && r.p("accNO").isEmpty()) {
            return err("1001", "请先绑定银行卡");
        }
        if (je > u.kyye) {
            return err("1001", "可用余额不足");
        }
        u.kyye -= je;
        JsonObject e = new JsonObject();
        e.addProperty("hydm", u.hydm);
        e.addProperty("type", "2");
        e.addProperty("amount", Store.money(je));
        e.addProperty("state", "处理中");
        e.addProperty("typeShow", "提现");
        e.addProperty("time", System.currentTimeMillis());
        st.ledger.add(e);
        JsonObject d = new JsonObject();
        d.addProperty("result", "success");
        d.addProperty("kyye", Store.money(u.kyye));
        return Req.env("1000", "提现申请已提交", d);
    }

    private boolean smsOk(String mobile, String code) {
        String sent = st.pendingSms.get(mobile);
        if (sent != null && sent.equals(code)) {
            st.pendingSms.remove(mobile);
            return true;
        }
        return false;
    }

    private String bankName(String code) {
        for (JsonElement e : st.seed.getAsJsonArray("banks")) {
            if (s(e.getAsJsonObject(), "bankCode").equals(code)) {
                return s(e.getAsJsonObject(), "bankName");
            }
        }
        return code;
    }

    private void clearBank(Store.User u) {
        for (String k : new String[]{"accNO", "bankPhone", "khh", "dq", "bankCode"}) {
            u.bank.addProperty(k, "");
        }
        u.bank.addProperty("lockFlag", "0");
    }

    private JsonObject funds(Req r, Store.User u) {
        String type = r.p("type");
        List<JsonObject> list = new ArrayList<>();
        synchronized (st.ledger) {
            for (JsonObject e : st.ledger) {
                if (s(e, "hydm").equals(u.hydm) && ("0".equals(type) || type.isEmpty() || type.equals(s(e, "type")))) {
                    list.add(e);
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray a = new JsonArray();
        for (JsonObject e : page(list, r)) {
            JsonObject o = new JsonObject();
            o.addProperty("typeShow", s(e, "typeShow"));
            o.addProperty("moneyShow", ("1".equals(s(e, "type")) ? "+" : "-") + s(e, "amount"));
            o.addProperty("rq", Store.fmt(e.get("time").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
            o.addProperty("stateShow", s(e, "state"));
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject contract(Store.User u, String fphm) {
        for (JsonObject c : st.contracts) {
            if (s(c, "fphm").equals(fphm) && s(c, "hydm").equals(u.hydm)) {
                return c;
            }
        }
        return null;
    }

    private JsonObject contracts(Req r, Store.User u) {
        String dhqr = r.p("dhqr");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.contracts) {
            if (s(c, "hydm").equals(u.hydm) && (dhqr.isEmpty() || dhqr.equals(s(c, "dhqr")))) {
                list.add(c);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject c : page(list, r)) {
            JsonObject o = c.deepCopy();
            o.remove("items");
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject contractDetail(Req r, Store.User u) {
        JsonObject c = contract(u, r.p("contractNo"));
        if (c == null) {
            return err("1006", "合同不存在");
        }
        JsonObject d = new JsonObject();
        d.add("itemList", c.getAsJsonArray("items").deepCopy());
        JsonObject k = new JsonObject();
        k.addProperty("FPHM_", s(c, "fphm"));
        k.addProperty("HZMC_", s(c, "hzmc"));
        k.addProperty("CREATETIME", Store.fmt(st.dayStart(c.get("createDayOffset").getAsInt()) + 11 * 3600000L, "yyyy-MM-dd HH:mm:ss"));
        k.addProperty("ONLINEPAYMENT", s(c, "onlinePayment"));
        k.addProperty("JSFS_", s(c, "jsfs"));
        k.addProperty("SL1_", s(c, "sl1"));
        k.addProperty("SL2_", s(c, "sl2"));
        k.addProperty("JJDW", s(c, "jjdw"));
        d.add("contract", k);
        JsonObject show = new JsonObject();
        show.addProperty("okStr", s(c, "okStr"));
        show.addProperty("unitPrice", s(c, "mjdjs"));
        show.addProperty("jsje", s(c, "jsje"));
        d.add("showlist", show);
        return ok(d);
    }

    private JsonObject comment(Req r, Store.User u) {
        JsonObject in;
        try {
            in = JsonParser.parseString(r.p("data")).getAsJsonObject();
        } catch (Exception e) {
            return err("1001", "评价数据格式不正确");
        }
        String hth = s(in, "hth");
        JsonObject c = contract(u, hth);
        if (c == null) {
            return err("1006", "合同不存在");
        }
        JsonArray scores = in.has("countScoreUser") ? in.getAsJsonArray("countScoreUser") : new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonElement e : scores) {
            JsonObject o = new JsonObject();
            o.addProperty("pfType", s(e.getAsJsonObject(), "pfType"));
            int pf = (int) Double.parseDouble(s(e.getAsJsonObject(), "pf").isEmpty() ? "0" : s(e.getAsJsonObject(), "pf"));
            o.addProperty("pf", pf);
            list.add(o);
        }
        JsonObject stored = new JsonObject();
        stored.add("list", list);
        JsonObject su = new JsonObject();
        su.addProperty("remark", s(in, "remark"));
        stored.add("scoreUser", su);
        st.comments.put(hth, stored);
        // the contract list shows "已评价" for a completed contract (okStr 6) whose mjScore is "1"
        c.addProperty("mjScore", "1");
        return Req.env("1000", "评价成功", null);
    }

    private JsonObject mySignUps(Req r, Store.User u) {
        JsonArray a = new JsonArray();
        if ("0".equals(r.p("lx"))) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("previews")) {
                JsonObject p = e.getAsJsonObject();
                if (Store.set(st.sellerFollows, u.hydm).contains(s(p, "sellerNo"))
                        || Store.set(st.onlineSignUps, u.hydm).contains(s(p, "ggid"))) {
                    list.add(p);
                }
            }
            for (JsonObject p : page(list, r)) {
                a.add(previewItem(p));
            }
            return ok(a);
        }
        List<Store.Session> list = new ArrayList<>();
        for (Store.Session s : sortedSessions()) {
            if (Store.set(st.reminders, u.hydm).contains(s.wtid) || Store.set(st.sellerFollows, u.hydm).contains(s.sellerNo)) {
                list.add(s);
            }
        }
        for (Store.Session s : page(list, r)) {
            JsonObject o = new JsonObject();
            o.addProperty("ggid", s.ggid);
            o.addProperty("ssdl", s(s.json, "ssdl"));
            o.addProperty("kssj", Store.fmt(s.start, "yyyy-MM-dd HH:mm:ss"));
            o.addProperty("jjms", st.reverse(s) ? "3" : s.jjms);
            o.addProperty("hzjc", st.sellerName(s.sellerNo));
            o.addProperty("ggmc", s.title);
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject getFlgz(Req r, Store.User u) {
        String type = r.p("type");
        Set<String> mine = Store.set(st.categoryFollows, u.czydm + "/" + type);
        JsonArray a = new JsonArray();
        if ("2".equals(type)) {
            for (JsonElement e : st.seed.getAsJsonArray("regions")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("gzStatus", mine.contains(s(o, "ID_")) ? "1" : "0");
                a.add(o);
            }
            return ok(a);
        }
        if (!"1".equals(type)) {
            return err("1001", "type 参数错误");
        }
        for (JsonElement e : st.seed.getAsJsonArray("categories")) {
            JsonObject top = e.getAsJsonObject().deepCopy();
            for (JsonElement e2 : top.getAsJsonArray("list")) {
                for (JsonElement e3 : e2.getAsJsonObject().getAsJsonArray("list")) {
                    JsonObject c = e3.getAsJsonObject();
                    c.addProperty("gzStatus", mine.contains(s(c, "classId")) ? "1" : "0");
                }
            }
            a.add(top);
        }
        return ok(a);
    }
}
