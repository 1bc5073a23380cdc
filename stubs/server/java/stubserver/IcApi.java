// Stand-in for the real iColleague backend (media/contact/OA/upload domains and the xmas gateway; the
// real server is not available): sso login, files, app store, public accounts, logs, feedback, update.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import static stubserver.BusiApi.err;
import static stubserver.Store.s;

public class IcApi {

    private final Store st = Store.get();

    private static final JsonObject SESSION_GONE = err("1011", "会话已失效，请重新登录");

    static JsonObject ok(String message, JsonElement data) {
        return Req.env("1000", message, data);
    }

    /** Returns a JsonObject (JSON reply) or a Store.FileEntry (file reply), or null when the path is unknown. */
    public Object handle(Req r) {
        String p = r.path;
        if (p.startsWith("emm_api/")) {
            p = "api/" + p.substring("emm_api/".length());
        }
        if (p.startsWith("icolleague-web/file/download/")) {
            return file(p.substring("icolleague-web/file/download/".length()));
        }
        if (p.startsWith("icolleague-web/file/headpic/upload/")) {
            return headUpload(r, p.substring("icolleague-web/file/headpic/upload/".length()));
        }
        if (p.startsWith("icolleague-web/file/headpic/")) {
            String id = p.substring("icolleague-web/file/headpic/".length());
            String att = st.headPics.get(id);
            return att != null ? st.files.get(att) : Images.avatar(id);
        }
        if (p.startsWith("icolleague-web/file/qrcode/")) {
            return Images.avatar("qr-" + p.substring("icolleague-web/file/qrcode/".length()));
        }
        if (p.startsWith("api/xapp/app/menu/")) {
            String code = p.substring("api/xapp/app/menu/".length()).replace(".do", "");
            JsonObject d = new JsonObject();
            d.addProperty("appCode", code);
            JsonObject menus = st.seed.getAsJsonObject("appMenus");
            d.add("menus", menus.has(code) ? menus.get(code).deepCopy() : new JsonArray());
            return ok("success", d);
        }
        if (p.startsWith("api/xapp/init/")) {
            return ok("success", new JsonObject());
        }
        Store.User u = r.user();
        switch (p) {
            case "icolleague-web/sso/login-v2":
                return login(r);
            case "icolleague-web/sso/auth":
                return ssoAuth(r);
            case "icolleague-web/sso/logout-v2": {
                st.tokens.remove(r.token());
                st.tokens.remove(r.header("auth_token"));
                return ok("已退出", null);
            }
            case "icolleague-web/sms": {
                if (!r.p("cellphone").matches("1\\d{10}")) {
                    return err("1100", "手机号码格式不正确");
                }
                String code = Store.smsCode();
                st.pendingSms.put(r.p("cellphone"), code);
                System.out.println("[stub backend] SMS code for " + r.p("cellphone") + ": " + code);
                return ok("验证码已发送", null);
            }
            case "icolleague-web/register":
            case "icolleague-web/password/reset":
                return registerOrReset(r, p.endsWith("register"));
            case "icolleague-web/thirdparty/xmasApi":
                return xmasApi(r, u);
            case "icolleague-web/qr/auth":
                if (u == null) {
                    return SESSION_GONE;
                }
                return r.has("authCode") ? ok("授权成功", null) : err("1001", "缺少授权码");
            case "icolleague-web/file/upload-v1":
            case "icolleague-web/file/upload":
            case "icolleague-web/file/upload-v3":
                return upload(r, p);
            case "icolleague-web/collections/add-v1": {
                if (u == null) {
                    return SESSION_GONE;
                }
                if (!r.has("type") || !r.has("content")) {
                    return err("1001", "缺少收藏内容");
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", st.newId("col"));
                c.addProperty("userId", u.userId);
                for (String k : new String[]{"type", "title", "content", "originatorId", "originatorName", "sourceUri", "sourceName"}) {
                    c.addProperty(k, r.p(k));
                }
                c.addProperty("createTime", System.currentTimeMillis());
                st.collections.add(c);
                return ok("收藏成功", c);
            }
            case "icolleague-web/collections/list-v1": {
                if (u == null) {
                    return SESSION_GONE;
                }
                JsonArray a = new JsonArray();
                synchronized (st.collections) {
                    for (JsonObject c : st.collections) {
                        if (s(c, "userId").equals(u.userId) && (!r.has("type") || r.p("type").equals(s(c, "type")))
                                && (!r.has("keyword") || s(c, "title").contains(r.p("keyword")) || s(c, "content").contains(r.p("keyword")))) {
                            a.add(c);
                        }
                    }
                }
                return ok("success", a);
            }
            case "icolleague-web/collections/delete-v1": {
                if (u == null) {
                    return SESSION_GONE;
                }
                int n = 0;
                for (String id : r.p("ids").split(",")) {
                    synchronized (st.collections) {
                        n += st.collections.removeIf(c -> s(c, "id").equals(id.trim()) && s(c, "userId").equals(u.userId)) ? 1 : 0;
                    }
                }
                return n > 0 ? ok("删除成功", null) : err("1006", "收藏不存在");
            }
            case "icolleague-web/device": {
                if (!r.has("devId")) {
                    return err("1001", "缺少设备号");
                }
                JsonObject d = new JsonObject();
                for (java.util.Map.Entry<String, String> e : r.params.entrySet()) {
                    d.addProperty(e.getKey(), e.getValue());
                }
                if (u != null) {
                    d.addProperty("userId", u.userId);
                }
                st.devices.put(r.p("devId"), d);
                return ok("success", null);
            }
            case "icolleague-web/message/status":
                return ImServer.messageStatus(r.p("msgId"));
            case "icolleague-web/user/checkicAdvertising": {
                // the seed's first advert for this member (by his session), else none
                for (JsonElement a : st.seed.getAsJsonArray("adverts")) {
                    if (u != null && a.getAsJsonObject().getAsJsonArray("userCodes").contains(new JsonPrimitive(u.userCode))) {
                        return ok("success", a.getAsJsonObject().deepCopy());
                    }
                }
                JsonObject d = new JsonObject();
                d.addProperty("isShow", 0);
                d.addProperty("url", "");
                d.addProperty("imgUrl", "");
                d.addProperty("content", "");
                d.addProperty("btnText", "");
                d.addProperty("logoUrl", "");
                return ok("success", d);
            }
            case "icolleague-web/syn/userinfo":
            case "icolleague-web/syn/userinfo-v2": {
                Store.User who = st.userById(r.p("userId"));
                if (who == null) {
                    return err("1006", "用户不存在");
                }
                return ok("success", userJson(who));
            }
            case "icolleague-web/org/user/list":
            case "icolleague-web/syn/search": {
                // every user, or those whose name, user code or department contains the keyword
                String kw = p.endsWith("search") ? r.p("keyword").trim() : "";
                JsonArray a = new JsonArray();
                for (Store.User who : st.users) {
                    if (kw.isEmpty() || who.userName.contains(kw) || who.userCode.contains(kw) || who.companyName.contains(kw)) {
                        a.add(userJson(who));
                    }
                }
                return ok("success", a);
            }
            case "api/xapp/update.do":
                return update(r);
            case "api/xapp/displayBoard.do":
                return displayBoard(r);
            case "api/xapp/queryFestival.do": {
                JsonObject d = new JsonObject();
                String festival = st.festivalUrl;
                d.addProperty("hidden", festival == null);
                d.addProperty("festivalUrl", festival == null ? "" : festival);
                return ok("success", d);
            }
            case "api/xapp/loadingIndex.do": {
                JsonArray pages = new JsonArray();
                synchronized (st.loadingImages) {
                    st.loadingImages.forEach(pages::add);
                }
                return ok("success", pages);
            }
            case "api/xapp/getAppList-v1.do":
            case "api/xapp/getAppList.do":
                return appList(p.endsWith("-v1.do"), u);
            case "api/xapp/getAttentionList.do":
                return attentionList(r);
            case "api/xapp/attentionApp.do":
            case "api/xapp/cancelAttentionApp.do": {
                Store.User who = st.userByLogin(r.p("username"));
                if (who == null) {
                    return err("1006", "用户不存在");
                }
                if (app(r.p("moduleId")) == null) {
                    return err("1006", "应用不存在");
                }
                if (p.contains("cancel")) {
                    Store.set(st.attendedApps, who.userId).remove(r.p("moduleId"));
                } else {
                    Store.set(st.attendedApps, who.userId).add(r.p("moduleId"));
                }
                return ok("success", null);
            }
            case "api/xapp/receiveLightAppMessage.do":
            case "api/xapp/refuseLightAppMessage.do": {
                Store.User who = st.userByLogin(r.p("username"));
                if (who == null) {
                    return err("1006", "用户不存在");
                }
                if (p.contains("refuse")) {
                    Store.set(st.refusedAppMsgs, who.userId).add(r.p("moduleId"));
                } else {
                    Store.set(st.refusedAppMsgs, who.userId).remove(r.p("moduleId"));
                }
                return ok("success", null);
            }
            case "api/xapp/registDeviceApp.do":
            case "api/xapp/bindDeviceApp.do":
            case "api/xapp/unbindDeviceApp.do":
                if (!r.has("username") && u == null) {
                    return err("1001", "缺少用户名");
                }
                return ok("success", null);
            case "api/xapp/readMessage.do":
            case "api/xapp/clearBadge.do":
                return ok("success", null);
            case "api/publicnumber/queryNotOrderedpn.do":
            case "api/publicnumber/queryOrderedpn.do": {
                Store.User who = who(r, u);
                if (who == null) {
                    return SESSION_GONE;
                }
                boolean ordered = p.contains("queryOrderedpn");
                JsonArray a = new JsonArray();
                for (JsonElement e : st.seed.getAsJsonArray("publicAccounts")) {
                    JsonObject pn = e.getAsJsonObject();
                    if (Store.set(st.publicOrders, who.userId).contains(s(pn, "id")) == ordered) {
                        a.add(pnJson(pn, who));
                    }
                }
                return ok("success", a);
            }
            case "api/publicnumber/queryPnDetail.do": {
                Store.User who = who(r, u);
                JsonObject pn = pn(r.p("publicNumberId"));
                if (who == null) {
                    return SESSION_GONE;
                }
                return pn == null ? err("1006", "公众号不存在") : ok("success", pnJson(pn, who));
            }
            case "api/publicnumber/orderpn.do": {
                Store.User who = who(r, u);
                JsonObject pn = pn(r.p("publicNumberId"));
                if (who == null) {
                    return SESSION_GONE;
                }
                if (pn == null) {
                    return err("1006", "公众号不存在");
                }
                Store.set(st.publicOrders, who.userId).add(s(pn, "id"));
                return ok("关注成功", ImServer.publicAccountChat(who, pn));
            }
            case "api/publicnumber/removepn.do": {
                Store.User who = who(r, u);
                if (who == null) {
                    return SESSION_GONE;
                }
                if (!Store.set(st.publicOrders, who.userId).remove(r.p("publicNumberId"))) {
                    return err("1006", "尚未关注该公众号");
                }
                return ok("已取消关注", null);
            }
            case "api/publicnumber/querypnmsg.do": {
                // the account's sent messages, as the seed keeps them (MessagePublicAccountHistoryMsg: id, msgType, sendDate, pnmsg)
                Store.User who = who(r, u);
                JsonObject pn = pn(r.p("publicNumberId"));
                if (who == null) {
                    return SESSION_GONE;
                }
                if (pn == null) {
                    return err("1006", "公众号不存在");
                }
                return ok("success", pn.has("history") ? pn.getAsJsonArray("history") : new JsonArray());
            }
            case "api/publicnumber/removepnmsg.do": {
                Store.User who = who(r, u);
                if (who == null) {
                    return SESSION_GONE;
                }
                if (pn(r.p("publicNumberId")) == null) {
                    return err("1006", "公众号不存在");
                }
                Set<String> refused = Store.set(st.refusedPnMsgs, who.userId);
                if ("0".equals(r.p("status"))) {
                    refused.add(r.p("publicNumberId"));
                } else {
                    refused.remove(r.p("publicNumberId"));
                }
                return ok("设置成功", null);
            }
            case "service-account/app/samenu/index": {
                JsonObject pn = pn(r.p("id"));
                if (pn == null) {
                    return err("1006", "公众号不存在");
                }
                JsonObject menu = new JsonObject();
                menu.addProperty("version", "1");
                menu.addProperty("isDisp", 1);
                JsonArray menus = new JsonArray();
                JsonObject m = new JsonObject();
                m.addProperty("name", "竞价公告");
                m.addProperty("type", 2);  // PublicAccountMenuBean.type: 2 opens the url (ChatActivity's menu)
                m.addProperty("url", "http://www.server.example:8080/pn/" + s(pn, "id") + "/notices");
                m.add("children", new JsonArray());
                menus.add(m);
                menu.add("menus", menus);
                return ok("success", menu);
            }
            case "api/feedback/upload.do":
            case "api/applog/upload.do": {
                if (!r.has("content") && !r.has("description") && r.files.isEmpty()) {
                    return err("1001", "内容不能为空");
                }
                JsonObject f = new JsonObject();
                for (java.util.Map.Entry<String, String> e : r.params.entrySet()) {
                    f.addProperty(e.getKey(), e.getValue());
                }
                JsonArray atts = new JsonArray();
                for (Req.Part part : r.files) {
                    atts.add(st.putFile(part.filename, part.contentType, part.bytes).id);
                }
                f.add("files", atts);
                st.feedbacks.add(f);
                JsonObject o = ok("success", null);
                o.addProperty("result", "success");
                return o;
            }
            case "api/performanceLog/upload.do":
            case "logger/app/user/log/upload": {
                try {
                    JsonObject in = JsonParser.parseString(r.bodyText()).getAsJsonObject();
                    st.logs.add(in);
                    return ok("success", new JsonPrimitive(in.has("data") ? in.getAsJsonArray("data").size() : 0));
                } catch (Exception e) {
                    return err("1001", "日志格式不正确");
                }
            }
            case "validateAndCacheCardInfo.json":
                return cardInfo(r);
            default:
                return null;
        }
    }

    // ---- login

    JsonObject userJson(Store.User u) {
        JsonObject d = new JsonObject();
        d.addProperty("userId", u.userId);
        d.addProperty("userCode", u.userCode);
        d.addProperty("userName", u.userName);
        d.addProperty("chName", u.userName);
        d.addProperty("cellphone", u.mobile);
        d.addProperty("deptName", u.companyName);
        d.addProperty("userStatus", "1");
        d.addProperty("activeStatus", "1");
        d.addProperty("photoId", u.userId);
        return d;
    }

    private JsonObject login(Req r) {
        Store.User u = st.userByLogin(r.p("userCode"));
        String pwd = Md5.sm4Decode(r.p("password"));
        if (u == null || pwd == null || !u.password.equals(pwd)) {
            return err("1010", "用户名或密码错误");
        }
        String session = Store.newToken();
        String access = Store.newToken();
        st.tokens.put(session, u.userCode);
        st.tokens.put(access, u.userCode);
        r.replyHeaders.put("auth_token", session);
        r.replyHeaders.put("access_token", access);
        return ok("登录成功", userJson(u));
    }

    private JsonObject ssoAuth(Req r) {
        Store.User u = st.userByLogin(r.p("userCode"));
        String pwd = r.p("password");
        String decoded = Md5.sm4Decode(pwd);
        if (u == null || !(u.password.equals(pwd) || u.password.equals(decoded))) {
            return err("1010", "用户名或密码错误");
        }
        String session = Store.newToken();
        st.tokens.put(session, u.userCode);
        r.replyHeaders.put("auth_token", session);
        return ok("success", null);
    }

    private JsonObject registerOrReset(Req r, boolean register) {
        String phone = r.p("cellphone");
        String code = st.pendingSms.get(phone);
        if (code == null || !code.equals(r.p("smsCode"))) {
            return err("1101", "验证码不正确");
        }
        String pwd = r.p("password");
        String decoded = Md5.sm4Decode(pwd);
        if (decoded != null) {
            pwd = decoded;
        }
        if (pwd.length() < 6) {
            return err("1001", "密码至少6位");
        }
        Store.User u = st.userByLogin(phone);
        if (register) {
            if (u != null) {
                return err("1001", "该手机号已注册");
            }
            JsonObject o = new JsonObject();
            Store.User n = new Store.User();
            n.json = o;
            n.userCode = phone;
            n.umcLoginName = phone;
            n.password = pwd;
            n.userId = st.newId("u");
            n.userName = phone;
            n.hydm = "H" + n.userId;
            n.czydm = "C" + n.userId;
            n.companyName = phone;
            n.codeType = "V";
            n.mobile = phone;
            n.bank = new JsonObject();
            n.bank.addProperty("accNO", "");
            n.bank.addProperty("lockFlag", "0");
            o.addProperty("umcCompanyCode", "UC" + n.userId);
            o.addProperty("memberNumber", "M" + n.userId);
            o.add("sessionMap", new JsonArray());
            JsonObject hypj = new JsonObject();
            hypj.addProperty("status", "0");
            hypj.addProperty("level", "1");
            hypj.addProperty("total_score", 0);
            hypj.addProperty("active_score", "0");
            o.add("hypj", hypj);
            st.users.add(n);
        } else {
            if (u == null) {
                return err("1006", "该手机号未注册");
            }
            u.password = pwd;
        }
        st.pendingSms.remove(phone);
        return ok(register ? "注册成功" : "密码已重置", null);
    }

    private JsonObject xmasApi(Req r, Store.User u) {
        String uri = r.p("apiUri");
        JsonObject para;
        try {
            para = JsonParser.parseString(r.has("apiPara") ? r.p("apiPara") : "{}").getAsJsonObject();
        } catch (Exception e) {
            return err("1001", "apiPara 格式不正确");
        }
        if (u == null) {
            return SESSION_GONE;
        }
        JsonObject d = new JsonObject();
        if (uri.endsWith("/api/password/verify")) {
            Store.User who = st.userByLogin(s(para, "username"));
            boolean good = who != null && who.password.equals(s(para, "password"));
            d.addProperty("code", good ? "1000" : "1010");
            d.addProperty("message", good ? "验证通过" : "密码错误");
        } else if (uri.endsWith("/rtzjty/authenticate_v1")) {
            String expected = dynamicCode(s(para, "userName"));
            System.out.println("[stub backend] dynamic code for " + s(para, "userName") + ": " + expected);
            Store.User who = st.userByLogin(s(para, "userName"));
            boolean pwdGood = who != null && who.password.equals(s(para, "password"));
            boolean good = pwdGood && expected.equals(s(para, "sharedSecret"));
            d.addProperty("result", good ? "success" : "fail");
            d.addProperty("message", good ? "验证通过" : pwdGood ? "动态口令错误" : "密码错误");
        } else if (para.has("xmas-biz-para")) {
            d.addProperty("result", "success");
            d.addProperty("message", "success");
            JsonArray list = new JsonArray();
            Store.User who = st.userByLogin(s(para, "xmas-biz-para"));
            if (who == null) {
                who = u;
            }
            JsonObject a = new JsonObject();
            a.addProperty("name", "可用余额");
            a.addProperty("value", Store.money(who.kyye));
            list.add(a);
            JsonObject b = new JsonObject();
            b.addProperty("name", "已参加场次");
            b.addProperty("value", String.valueOf(Store.set(st.joins, who.hydm).size()));
            list.add(b);
            d.add("dataList", list);
        } else {
            return err("1001", "未知的 apiUri: " + uri);
        }
        return ok("success", new JsonPrimitive(d.toString()));
    }

    /** The 6-digit dynamic password of a user for the current minute (printed by the server at each check). */
    public static String dynamicCode(String user) {
        long minute = System.currentTimeMillis() / 60000L;
        String h = Md5.hex(user + ":" + minute);
        return String.format("%06d", Long.parseLong(h.substring(0, 8), 16) % 1000000L);
    }

    // ---- files

    private Object file(String id) {
        int q = id.indexOf('?');
        if (q >= 0) {
            id = id.substring(0, q);
        }
        Store.FileEntry f = st.files.get(id);
        if (f != null) {
            return f;
        }
        if (id.startsWith("banner")) {
            return Images.avatar(id);
        }
        return err("1006", "文件不存在");
    }

    private Object upload(Req r, String path) {
        if (r.files.isEmpty() && r.has("cont")) {
            // rich text (webShare cards) and locations are uploaded as their content, without a file
            Req.Part cont = new Req.Part();
            cont.filename = "";
            cont.contentType = "text/plain";
            cont.bytes = r.p("cont").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            r.files.add(cont);
        }
        if (r.files.isEmpty()) {
            return err("1001", "没有上传文件");
        }
        Req.Part part = r.files.get(0);
        String name = part.filename;
        try {
            name = java.net.URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignored) {
        }
        Store.FileEntry f = st.putFile(name, part.contentType == null ? "application/octet-stream" : part.contentType, part.bytes);
        f.attachType = r.intP("type", 5);
        f.time = r.p("time");
        f.cont = r.p("cont");
        if (path.endsWith("upload")) {
            JsonObject o = ok("上传成功", new JsonPrimitive(f.id));
            o.addProperty("success", true);
            return o;
        }
        if (path.endsWith("upload-v3")) {
            JsonArray a = new JsonArray();
            a.add(f.id);
            return ok("上传成功", a);
        }
        JsonObject d = new JsonObject();
        d.addProperty("attachId", f.id);
        d.addProperty("fileName", name);
        d.addProperty("fileSize", part.bytes.length);
        d.addProperty("md5", Md5.hex(part.bytes));
        return ok("上传成功", d);
    }

    private Object headUpload(Req r, String id) {
        Store.User u = r.user();
        if (u == null) {
            return err("7001", "会话已失效");
        }
        if (r.files.isEmpty()) {
            return err("1001", "没有上传文件");
        }
        Req.Part part = r.files.get(0);
        Store.FileEntry f = st.putFile(part.filename, part.contentType == null ? "image/png" : part.contentType, part.bytes);
        st.headPics.put(id, f.id);
        JsonObject d = new JsonObject();
        d.addProperty("attachId", f.id);
        return ok("上传成功", d);
    }

    // ---- app store, update, banner

    private JsonObject update(Req r) {
        JsonObject v = st.seed.getAsJsonObject("appVersion");
        String mine = r.p("appVersion");
        boolean newer = compareVersion(s(v, "appVersion"), mine) > 0;
        JsonObject d = new JsonObject();
        d.addProperty("updatable", newer);
        d.addProperty("forceUpdate", newer && "1".equals(s(v, "forceUpdate")));
        d.addProperty("appVersion", s(v, "appVersion"));
        d.addProperty("url", s(v, "url"));
        d.addProperty("updateInfo", newer ? "发现新版本 " + s(v, "appVersion") : s(v, "updateInfo"));
        JsonObject o = Req.env("1000", "success", d);
        o.addProperty("result", "success");
        return o;
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    private JsonObject displayBoard(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("imgUrl", "http://www.server.example:8080/" + s(b, "imgUrl"));
            b.addProperty("imgHUrl", "http://www.server.example:8080/" + s(b, "imgHUrl"));
            a.add(b);
        }
        String md5 = Md5.hex(Req.env("1000", "success", a).toString());
        if (md5.equals(r.p("md5"))) {
            JsonObject o = Req.env("1000", "success", a);
            o.addProperty("unchanged", true);
            return o;
        }
        return Req.env("1000", "success", a);
    }

    private JsonObject app(String moduleId) {
        for (JsonElement c : st.seed.getAsJsonArray("apps")) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("apps")) {
                if (s(e.getAsJsonObject(), "moduleId").equals(moduleId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject appJson(JsonObject a, Store.User u) {
        JsonObject o = a.deepCopy();
        o.addProperty("moduleIco", "http://www.server.example:8080/icolleague-web/file/headpic/app" + s(a, "moduleId") + "?req=pn");
        o.addProperty("appIco", s(o, "moduleIco"));
        o.addProperty("publishTime", Store.fmt(Store.get().dayStart(-30), "yyyy-MM-dd"));
        o.addProperty("clientAppVersion", s(a, "version"));
        o.add("gatewayKeywords", new JsonArray());
        o.addProperty("installAmount", 100);
        if (u != null) {
            // isDefaultAttion stays as seeded (default apps can't be unfollowed); status 1 = the user follows it
            o.addProperty("status", Store.set(st.attendedApps, u.userId).contains(s(a, "moduleId")) ? 1 : 0);
            o.addProperty("isReceiveMsg", !Store.set(st.refusedAppMsgs, u.userId).contains(s(a, "moduleId")));
        }
        return o;
    }

    private JsonObject appList(boolean v1, Store.User u) {
        JsonArray cats = new JsonArray();
        for (JsonElement c : st.seed.getAsJsonArray("apps")) {
            JsonObject co = c.getAsJsonObject();
            JsonObject cat = new JsonObject();
            cat.addProperty("name", s(co, "name"));
            cat.addProperty("icoUrl", s(co, "icoUrl"));
            cat.addProperty("remark", s(co, "remark"));
            JsonArray apps = new JsonArray();
            for (JsonElement e : co.getAsJsonArray("apps")) {
                apps.add(appJson(e.getAsJsonObject(), u));
            }
            cat.add("oneLevelAppList", apps);
            cats.add(cat);
        }
        JsonObject o = Req.env("1000", "success", v1 ? cats : null);
        if (!v1) {
            o.add("categoryList", cats);
        }
        o.addProperty("result", "success");
        return o;
    }

    private JsonObject attentionList(Req r) {
        Store.User u = st.userByLogin(r.p("username"));
        if (u == null) {
            return err("1006", "用户不存在");
        }
        JsonArray cats = new JsonArray();
        for (JsonElement c : st.seed.getAsJsonArray("apps")) {
            JsonObject co = c.getAsJsonObject();
            JsonObject cat = new JsonObject();
            cat.addProperty("name", s(co, "name"));
            JsonArray apps = new JsonArray();
            for (JsonElement e : co.getAsJsonArray("apps")) {
                if (Store.set(st.attendedApps, u.userId).contains(s(e.getAsJsonObject(), "moduleId"))) {
                    apps.add(appJson(e.getAsJsonObject(), u));
                }
            }
            cat.add("oneLevelAppList", apps);
            cats.add(cat);
        }
        JsonObject o = Req.env("1000", "success", null);
        o.add("categoryList", cats);
        o.addProperty("result", "success");
        return o;
    }

    // ---- public accounts

    private Store.User who(Req r, Store.User u) {
        if (r.has("userId")) {
            Store.User x = st.userById(r.p("userId"));
            if (x != null) {
                return x;
            }
        }
        return u;
    }

    JsonObject pn(String id) {
        for (JsonElement e : st.seed.getAsJsonArray("publicAccounts")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject pnJson(JsonObject pn, Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(pn, "id"));
        o.addProperty("name", s(pn, "name"));
        o.addProperty("des", s(pn, "des"));
        o.addProperty("isOrder", Store.set(st.publicOrders, u.userId).contains(s(pn, "id")) ? "1" : "0");
        o.addProperty("isReceiveMsg", Store.set(st.refusedPnMsgs, u.userId).contains(s(pn, "id")) ? 0 : 1);
        o.addProperty("orderType", "0");
        return o;
    }

    /**
     * Unlike the public card-check service whose reply fields this copies, which reports each
     * card's own type, this stub always answers cardType DC. It also picks the bank from only four
     * fixed prefixes, so any other number gets BOC, even one that fails the 12-to-19-digit check.
     */
    private JsonObject cardInfo(Req r) {
        String no = r.p("cardNo");
        JsonObject o = new JsonObject();
        boolean valid = no.matches("\\d{12,19}");
        o.addProperty("validated", valid);
        o.addProperty("cardType", "DC");
        o.addProperty("bank", no.startsWith("6222") ? "ICBC" : no.startsWith("6217") ? "CCB" : no.startsWith("6228") ? "ABC" : "BOC");
        o.addProperty("key", no);
        o.addProperty("stat", "ok");
        o.add("messages", new JsonArray());
        return o;
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
