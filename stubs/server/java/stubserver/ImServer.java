// Stand-in for the real IM server (not available): netty on 127.0.0.1:9090 speaking the project's
// protobuf IcolleagueProtocol with the framing of cmp.message.service.init.ClientInitializer
// (varint32 length + one Message). Replies carry the request's sequence + 1; pushes carry sequence 0.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Chat;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ChatMember;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ChatType;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Response;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.util.AttributeKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.Store.s;

public class ImServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = Integer.getInteger("stub.im.port", 9090);

    private static final AttributeKey<String> USER = AttributeKey.valueOf("stubUserId");

    /** One member of a chat. */
    static class Member {
        String userId, userName;
        int level = ChatMember.MemberLevel.Leaguer_VALUE;
        int active = 1;
        long lastAction;
        boolean dnd, feedback = true, top;
        int unread;
    }

    /** One chat with its members and records. */
    static class ChatData {
        String chatId, tempId, title = "", desc = "", creatorId, menu = "";
        ChatType type;
        int searchable = 1;
        int status = 1;
        long createTime, lastAction;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<MessageRecord> records = new ArrayList<>();
        final Map<String, Set<String>> deletedFor = new ConcurrentHashMap<>();
    }

    static final Map<String, ChatData> CHATS = new LinkedHashMap<>();
    /** msgId → reader userId → read time. */
    static final Map<String, Map<String, Long>> READS = new ConcurrentHashMap<>();
    /** apply record msgId → {chatId, userId}. */
    static final Map<String, String[]> APPLIES = new ConcurrentHashMap<>();
    static final Map<String, Set<Channel>> ONLINE = new ConcurrentHashMap<>();
    private static final AtomicLong CLOCK = new AtomicLong();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000L);
    private static boolean seeded;

    private EventLoopGroup boss, workers;
    private Channel server;

    public synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        seed();
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(2);
        ServerBootstrap b = new ServerBootstrap();
        b.group(boss, workers).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ChannelPipeline p = ch.pipeline();
                p.addLast("frameDecoder", new ProtobufVarint32FrameDecoder());
                p.addLast("protobufDecoder", new ProtobufDecoder(Message.getDefaultInstance()));
                p.addLast("frameEncoder", new ProtobufVarint32LengthFieldPrepender());
                p.addLast("protobufEncoder", new ProtobufEncoder());
                p.addLast("handler", new Handler());
            }
        });
        server = b.bind(HOST, PORT).sync().channel();
    }

    public synchronized void stop() {
        if (server != null) {
            server.close().syncUninterruptibly();
            server = null;
        }
        if (workers != null) {
            workers.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS);
            boss.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS);
            workers = null;
            boss = null;
        }
        ONLINE.clear();
    }

    static synchronized void reset() {
        synchronized (CHATS) {
            CHATS.clear();
        }
        READS.clear();
        APPLIES.clear();
        ONLINE.clear();
        seeded = false;
    }

    static long now() {
        long t = System.currentTimeMillis();
        return CLOCK.updateAndGet(prev -> Math.max(prev + 1, t));
    }

    static String newId(String prefix) {
        return prefix + IDS.incrementAndGet();
    }

    private static synchronized void seed() {
        if (seeded) {
            return;
        }
        seeded = true;
        Store st = Store.get();
        for (com.google.gson.JsonElement e : st.seed.getAsJsonArray("chats")) {
            JsonObject o = e.getAsJsonObject();
            ChatData c = new ChatData();
            c.chatId = s(o, "chatId");
            c.title = s(o, "title");
            c.desc = s(o, "desc");
            c.type = ChatType.forNumber(o.get("chatType").getAsInt());
            c.creatorId = s(o, "creatorId");
            c.searchable = o.get("searchable").getAsInt();
            c.createTime = st.startMillis - 86400000L;
            c.lastAction = c.createTime;
            for (com.google.gson.JsonElement me : o.getAsJsonArray("members")) {
                JsonObject mo = me.getAsJsonObject();
                Member m = member(s(mo, "userId"));
                m.level = mo.get("level").getAsInt();
                m.lastAction = c.createTime;
                c.members.put(m.userId, m);
            }
            for (com.google.gson.JsonElement re : o.getAsJsonArray("messages")) {
                JsonObject ro = re.getAsJsonObject();
                Store.User u = st.userById(s(ro, "userId"));
                MessageRecord r = MessageRecord.newBuilder().setMsgId(newId("m")).setChatId(c.chatId).setChatType(c.type)
                        .setContent(s(ro, "content")).setMessageType(IcolleagueProtocol.MessageType.Info)
                        .setType(MessageRecord.Type.Chating).setUserId(u.userId).setUserName(u.userName)
                        .setSendtime(st.startMillis - ro.get("minAgo").getAsLong() * 60000L).setTitle(c.title).build();
                c.records.add(r);
                c.lastAction = r.getSendtime();
            }
            CHATS.put(c.chatId, c);
        }
    }

    static Member member(String userId) {
        Member m = new Member();
        m.userId = userId;
        Store.User u = Store.get().userById(userId);
        m.userName = u != null ? u.userName : userId;
        m.lastAction = now();
        return m;
    }

    // ---- building messages

    static Chat chatFor(ChatData c, String viewer) {
        Chat.Builder b = Chat.newBuilder().setChatId(c.chatId).setChatType(c.type).setStatus(c.status).setDesc(c.desc)
                .setLastAction(c.lastAction).setCreateTime(c.createTime).setSearchable(Chat.Searchable.forNumber(c.searchable) == null
                        ? Chat.Searchable.Visible : Chat.Searchable.forNumber(c.searchable)).setMenu(c.menu);
        String creator = c.creatorId;
        String title = c.title;
        if (c.type == ChatType.Private) {
            for (Member m : c.members.values()) {
                if (!m.userId.equals(viewer)) {
                    creator = m.userId;
                    title = m.userName;
                }
            }
        }
        b.setCreatorId(creator == null ? "" : creator).setTitle(title == null ? "" : title);
        if (c.tempId != null) {
            b.setTempId(c.tempId);
        }
        Member me = c.members.get(viewer);
        if (me != null) {
            b.setIsDnd(me.dnd).setIsFeedback(me.feedback).setIsTop(me.top);
        }
        for (Member m : c.members.values()) {
            b.addChatMember(memberProto(c, m));
        }
        return b.build();
    }

    static ChatMember memberProto(ChatData c, Member m) {
        return ChatMember.newBuilder().setChatId(c.chatId).setUserId(m.userId).setUserName(m.userName)
                .setLastAction(m.lastAction).setMemberLevel(ChatMember.MemberLevel.forNumber(m.level))
                .setIsOuter(0).setActiveStatus(m.active).build();
    }

    static Message.Builder reply(Message req, boolean ok, String error) {
        Response.Builder rb = Response.newBuilder().setResultFlag(ok);
        if (error != null) {
            rb.setErrorDescription(error);
        }
        MSG type = MSG.forNumber(req.getType().getNumber() + 1);
        return Message.newBuilder().setType(type == null ? req.getType() : type).setSequence(req.getSequence() + 1).setResponse(rb);
    }

    static void send(Channel ch, Message m) {
        if (ch != null && ch.isActive()) {
            ch.writeAndFlush(m);
        }
    }

    /** Pushes records to every online channel of a user (Message_Indication, sequence 0, msgid set). */
    static void push(String userId, boolean alert, MessageRecord... records) {
        Set<Channel> chs = ONLINE.get(userId);
        if (chs == null || records.length == 0) {
            return;
        }
        IcolleagueProtocol.MsgIndication.Builder mi = IcolleagueProtocol.MsgIndication.newBuilder();
        for (MessageRecord r : records) {
            mi.addMessageRecord(r);
        }
        Message m = Message.newBuilder().setType(MSG.Message_Indication).setSequence(0).setMsgid(newId("push"))
                .setIndication(IcolleagueProtocol.Indication.newBuilder().setMsg(mi).setRing(alert
                        ? IcolleagueProtocol.Ring.alert : IcolleagueProtocol.Ring.quiet)).build();
        for (Channel ch : new ArrayList<>(chs)) {
            send(ch, m);
        }
    }

    static MessageRecord command(ChatData c, MessageRecord.Type type, String userId, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("chatId", c.chatId);
        o.addProperty("userId", userId);
        o.addProperty("value", value);
        o.addProperty("id", c.chatId);
        return MessageRecord.newBuilder().setMsgId(newId("cmd")).setChatId(c.chatId).setChatType(c.type)
                .setContent(o.toString()).setMessageType(IcolleagueProtocol.MessageType.Command).setType(type)
                .setUserId(userId).setUserName(member(userId).userName).setSendtime(now()).setTitle(c.title).build();
    }

    static void pushToMembers(ChatData c, String except, MessageRecord r) {
        for (Member m : new ArrayList<>(c.members.values())) {
            if (m.active == 1 && !m.userId.equals(except)) {
                push(m.userId, false, r);
            }
        }
    }

    // ---- calls from the HTTP side

    /** The "auser" price push of the bidding hall to every online bidder of the lot's session. */
    public static void pushAuctionPrice(Store.Lot l) {
        Store st = Store.get();
        Store.Bid best = st.best(l);
        for (Map.Entry<String, Set<String>> e : st.joins.entrySet()) {
            if (!e.getValue().contains(l.session.wtid)) {
                continue;
            }
            Store.User u = st.userByHydm(e.getKey());
            if (u == null || !ONLINE.containsKey(u.userId)) {
                continue;
            }
            Store.Bid mine = st.myBest(l, u.hydm);
            Double wt = l.entrust.get(u.hydm);
            JsonObject d = new JsonObject();
            d.addProperty("jssj", Store.fmt(l.session.end, "yyyy-MM-dd HH:mm:ss"));
            d.addProperty("hydm", best == null ? "" : best.hydm);
            d.addProperty("wtprice", wt == null ? "" : Store.price(wt));
            d.addProperty("dqj", best == null ? "" : Store.price(best.price));
            d.addProperty("myprice", mine == null ? "" : Store.price(mine.price));
            d.addProperty("ppid", l.ppid);
            d.addProperty("wtid", l.session.wtid);
            d.addProperty("jjzt", st.jjzt(l.session));
            JsonObject content = new JsonObject();
            content.addProperty("type", "auser");
            content.add("data", d);
            MessageRecord r = MessageRecord.newBuilder().setMsgId(newId("tp")).setChatId("xhb-hall").setChatType(ChatType.Sys)
                    .setContent(content.toString()).setMessageType(IcolleagueProtocol.MessageType.Notify)
                    .setType(MessageRecord.Type.ThirdParty).setUserId("system").setUserName("竞价大厅").setSendtime(now()).build();
            push(u.userId, false, r);
        }
    }

    /** The subscription chat of a public account (api/publicnumber/orderpn.do), as OfficeAccountChatBean. */
    public static JsonObject publicAccountChat(Store.User u, JsonObject pn) {
        seed();
        String chatId = "pn-" + s(pn, "id") + "-" + u.userId;
        ChatData c;
        synchronized (CHATS) {
            c = CHATS.get(chatId);
            if (c == null) {
                c = new ChatData();
                c.chatId = chatId;
                c.type = ChatType.Subscribe;
                c.title = s(pn, "name");
                c.desc = s(pn, "des");
                c.creatorId = s(pn, "id");
                c.createTime = now();
                c.lastAction = c.createTime;
                Member owner = new Member();
                owner.userId = s(pn, "id");
                owner.userName = s(pn, "name");
                owner.level = ChatMember.MemberLevel.Owner_VALUE;
                owner.lastAction = c.createTime;
                c.members.put(owner.userId, owner);
                c.members.put(u.userId, member(u.userId));
                CHATS.put(chatId, c);
            }
            c.status = 1;
        }
        JsonObject o = new JsonObject();
        o.addProperty("chatId", c.chatId);
        o.addProperty("chatType", c.type.getNumber());
        o.addProperty("creatorId", c.creatorId);
        o.addProperty("title", c.title);
        o.addProperty("isTop", 0);
        o.addProperty("menu", c.menu);
        o.addProperty("orderNumber", 0);
        JsonArray ms = new JsonArray();
        for (Member m : c.members.values()) {
            JsonObject mo = new JsonObject();
            mo.addProperty("chatId", c.chatId);
            mo.addProperty("userId", m.userId);
            mo.addProperty("memberLevel", m.level);
            mo.addProperty("userName", m.userName);
            ms.add(mo);
        }
        o.add("chatMembers", ms);
        return o;
    }

    /** icolleague-web/message/status: who has read a message and who has not. */
    public static JsonObject messageStatus(String msgId) {
        seed();
        synchronized (CHATS) {
            for (ChatData c : CHATS.values()) {
                for (MessageRecord r : c.records) {
                    if (r.getMsgId().equals(msgId)) {
                        Map<String, Long> reads = READS.getOrDefault(msgId, Collections.<String, Long>emptyMap());
                        JsonArray read = new JsonArray();
                        JsonArray unread = new JsonArray();
                        for (Member m : c.members.values()) {
                            if (m.userId.equals(r.getUserId())) {
                                continue;
                            }
                            JsonObject o = new JsonObject();
                            o.addProperty("userId", m.userId);
                            o.addProperty("userName", m.userName);
                            Long t = reads.get(m.userId);
                            o.addProperty("receiveTime", t == null ? 0 : t);
                            (t == null ? unread : read).add(o);
                        }
                        JsonObject d = new JsonObject();
                        d.add("read", read);
                        d.add("unread", unread);
                        return Req.env("1000", "success", d);
                    }
                }
            }
        }
        return Req.env("1006", "消息不存在", null);
    }

    // ---- the connection handler

    class Handler extends SimpleChannelInboundHandler<Message> {

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            unbind(ctx.channel());
            super.channelInactive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            cause.printStackTrace();
            ctx.close();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Message msg) {
            Channel ch = ctx.channel();
            String uid = ch.attr(USER).get();
            Message out;
            synchronized (CHATS) {
                out = process(ch, uid, msg);
            }
            if (out != null) {
                send(ch, out);
            }
        }
    }

    static void bind(Channel ch, String userId) {
        unbind(ch);
        ch.attr(USER).set(userId);
        ONLINE.computeIfAbsent(userId, k -> Collections.newSetFromMap(new ConcurrentHashMap<Channel, Boolean>())).add(ch);
    }

    static void unbind(Channel ch) {
        String old = ch.attr(USER).getAndSet(null);
        if (old != null) {
            Set<Channel> set = ONLINE.get(old);
            if (set != null) {
                set.remove(ch);
                if (set.isEmpty()) {
                    ONLINE.remove(old);
                }
            }
        }
    }

    private static Message process(Channel ch, String uid, Message msg) {
        Store st = Store.get();
        IcolleagueProtocol.Request req = msg.getRequest();
        switch (msg.getType()) {
            case Init_Request: {
                // Init answer, then the handshake (no payload cipher: alg "none"), which the client only keeps.
                send(ch, reply(msg, true, null).setResponse(Response.newBuilder().setResultFlag(true)
                        .setInit(IcolleagueProtocol.InitResponse.newBuilder().setServerTime(now()))).build());
                return Message.newBuilder().setType(MSG.HandShake_Indication).setSequence(0)
                        .setIndication(IcolleagueProtocol.Indication.newBuilder().setHandShake(
                                IcolleagueProtocol.HandShakeIndication.newBuilder().setAlg("none").setKey(ch.id().asShortText()))).build();
            }
            case Login_Request: {
                IcolleagueProtocol.LoginRequest l = req.getLogin();
                Store.User u = st.userByLogin(l.getUserCode());
                String pwd = l.getPassword();
                String dec = Md5.sm4Decode(pwd);
                if (u == null || !(u.password.equals(pwd) || u.password.equals(dec))) {
                    return reply(msg, false, "用户名或密码错误").build();
                }
                String token = Store.newToken();
                st.tokens.put(token, u.userCode);
                bind(ch, u.userId);
                Message.Builder b = reply(msg, true, null);
                b.getResponseBuilder().setLogin(IcolleagueProtocol.LoginResponse.newBuilder().setToken(token)
                        .setUserId(u.userId).setSessionId(ch.id().asShortText()));
                return b.build();
            }
            case SynSysMessage_Request: {
                Store.User u = st.userByToken(req.getSynSysMessage().getToken());
                if (u == null) {
                    return reply(msg, false, "token 无效，请重新登录").build();
                }
                bind(ch, u.userId);
                long last = req.getSynSysMessage().getLastAction();
                IcolleagueProtocol.SynSysMessageResponse.Builder sb = IcolleagueProtocol.SynSysMessageResponse.newBuilder().setServerTime(now());
                for (ChatData c : CHATS.values()) {
                    if (!c.members.containsKey(u.userId)) {
                        continue;
                    }
                    Member me = c.members.get(u.userId);
                    if (me.active == 1 || c.lastAction > last) {
                        sb.addChat(chatFor(c, u.userId));
                    }
                    Set<String> deleted = c.deletedFor.getOrDefault(u.userId, Collections.<String>emptySet());
                    List<MessageRecord> newer = new ArrayList<>();
                    for (MessageRecord r : c.records) {
                        if (r.getSendtime() > last && !deleted.contains(r.getMsgId())) {
                            newer.add(r.toBuilder().setCount(me.unread).build());
                        }
                    }
                    sb.addAllMessageRecord(newer.subList(Math.max(0, newer.size() - 50), newer.size()));
                }
                // the seeded app messages of the user (AppMsgVo in a third-party APP_MESSAGE record), once per sync time
                for (com.google.gson.JsonElement e : st.seed.getAsJsonArray("appMessages")) {
                    JsonObject o = e.getAsJsonObject();
                    long time = st.startMillis - o.get("minAgo").getAsLong() * 60000L;
                    if (time > last && o.getAsJsonArray("users").contains(new com.google.gson.JsonPrimitive(u.userId))) {
                        JsonObject content = new JsonObject();
                        content.addProperty("type", "APP_MESSAGE");
                        content.add("data", o.getAsJsonObject("data").deepCopy());
                        content.getAsJsonObject("data").addProperty("sendTime", time);
                        sb.addMessageRecord(MessageRecord.newBuilder().setMsgId(s(o.getAsJsonObject("data"), "messageId")).setChatId("APP_MESSAGE")
                                .setChatType(ChatType.Sys).setContent(content.toString()).setMessageType(IcolleagueProtocol.MessageType.Notify)
                                .setType(MessageRecord.Type.ThirdParty).setUserId("system").setUserName(s(o.getAsJsonObject("data"), "appName"))
                                .setSendtime(time).build());
                    }
                }
                Message.Builder b = reply(msg, true, null);
                b.getResponseBuilder().setSynSysMessage(sb);
                return b.build();
            }
            case OnLine_Request: {
                Store.User u = st.userByToken(req.getOnLine().getToken());
                if (u != null) {
                    bind(ch, u.userId);
                }
                return reply(msg, uid != null || u != null, uid != null || u != null ? null : "未登录").build();
            }
            case Ping_Request:
                return Message.newBuilder().setType(MSG.Ping_Response).setSequence(msg.getSequence() + 1).build();
            case Logout_Request: {
                st.tokens.remove(req.getLogout().getToken());
                unbind(ch);
                return reply(msg, true, null).build();
            }
            case RegisterDevice_Request:
                return reply(msg, uid != null, uid != null ? null : "未登录").build();
            case MsgReceived_Indication:
                return null;
            case SetMessageRead_Indication: {
                if (uid == null) {
                    return null;
                }
                Map<String, List<String>> bySender = new LinkedHashMap<>();
                Map<String, ChatData> chatOf = new LinkedHashMap<>();
                for (String id : msg.getIndication().getSetMessageRead().getMessageIdListList()) {
                    for (ChatData c : CHATS.values()) {
                        for (MessageRecord r : c.records) {
                            if (r.getMsgId().equals(id) && !r.getUserId().equals(uid)) {
                                READS.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).putIfAbsent(uid, now());
                                String key = r.getUserId() + "\u0000" + c.chatId;
                                bySender.computeIfAbsent(key, k -> new ArrayList<>()).add(id);
                                chatOf.put(key, c);
                            }
                        }
                    }
                }
                for (Map.Entry<String, List<String>> e : bySender.entrySet()) {
                    ChatData c = chatOf.get(e.getKey());
                    JsonObject o = new JsonObject();
                    o.addProperty("chatId", c.chatId);
                    o.addProperty("userId", uid);
                    JsonArray ids = new JsonArray();
                    for (String id : e.getValue()) {
                        ids.add(id);
                    }
                    o.add("msgIds", ids);
                    MessageRecord r = MessageRecord.newBuilder().setMsgId(newId("rd")).setChatId(c.chatId).setChatType(c.type)
                            .setContent(o.toString()).setMessageType(IcolleagueProtocol.MessageType.Command)
                            .setType(MessageRecord.Type.SetMessageRead).setUserId(uid).setUserName(member(uid).userName)
                            .setSendtime(now()).build();
                    push(e.getKey().substring(0, e.getKey().indexOf('\u0000')), false, r);
                }
                return null;
            }
            case SetRead_Indication: {
                ChatData c = CHATS.get(msg.getIndication().getSetRead().getChatId());
                if (uid != null && c != null && c.members.containsKey(uid)) {
                    c.members.get(uid).unread = 0;
                }
                return null;
            }
            default:
                break;
        }
        if (!msg.hasRequest()) {
            return null;
        }
        if (uid == null) {
            return reply(msg, false, "未登录").build();
        }
        switch (msg.getType()) {
            case Say_Request:
                return say(msg, uid);
            case CreateChat_Request:
                return createChat(msg, uid);
            case GetChat_Request: {
                ChatData c = CHATS.get(req.getGetChat().getChatId());
                if (c == null || !c.members.containsKey(uid)) {
                    return reply(msg, false, "会话不存在").build();
                }
                Message.Builder b = reply(msg, true, null);
                b.getResponseBuilder().setGetChat(IcolleagueProtocol.GetChatResponse.newBuilder().setChat(chatFor(c, uid)));
                return b.build();
            }
            case GetChatMember_Request: {
                ChatData c = CHATS.get(req.getGetChatMember().getChatId());
                Member m = c == null ? null : c.members.get(req.getGetChatMember().getUserId());
                if (m == null) {
                    return reply(msg, false, "成员不存在").build();
                }
                Message.Builder b = reply(msg, true, null);
                b.getResponseBuilder().setGetChatmember(IcolleagueProtocol.GetChatMemberResponse.newBuilder().setChatmember(memberProto(c, m)));
                return b.build();
            }
            case ModifyChat_Request:
                return modify(msg, uid);
            case QuitChat_Request: {
                ChatData c = active(req.getQuitChat().getChatId(), uid);
                if (c == null) {
                    return reply(msg, false, "会话不存在").build();
                }
                Member me = c.members.get(uid);
                if (me.level == ChatMember.MemberLevel.Owner_VALUE && activeCount(c) > 1) {
                    return reply(msg, false, "群主请先转让群").build();
                }
                me.active = 0;
                me.lastAction = now();
                c.lastAction = me.lastAction;
                pushToMembers(c, uid, command(c, MessageRecord.Type.ChangeMemberStatus, uid, "0"));
                return reply(msg, true, null).build();
            }
            case DissolveChat_Request: {
                ChatData c = active(req.getDissolveChat().getChatId(), uid);
                if (c == null || c.members.get(uid).level != ChatMember.MemberLevel.Owner_VALUE) {
                    return reply(msg, false, c == null ? "会话不存在" : "只有群主可以解散").build();
                }
                c.status = 0;
                c.lastAction = now();
                pushToMembers(c, uid, command(c, MessageRecord.Type.KickChat, uid, "0"));
                return reply(msg, true, null).build();
            }
            case TransferChat_Request: {
                ChatData c = active(req.getTransferChat().getChatId(), uid);
                Member to = c == null ? null : c.members.get(req.getTransferChat().getUserId());
                if (c == null || c.members.get(uid).level != ChatMember.MemberLevel.Owner_VALUE || to == null || to.active != 1) {
                    return reply(msg, false, "不能转让").build();
                }
                c.members.get(uid).level = ChatMember.MemberLevel.Leaguer_VALUE;
                to.level = ChatMember.MemberLevel.Owner_VALUE;
                c.creatorId = to.userId;
                c.lastAction = now();
                pushToMembers(c, null, command(c, MessageRecord.Type.ChangeManagerLevel, to.userId, "1"));
                pushToMembers(c, null, command(c, MessageRecord.Type.ChangeManagerLevel, uid, "3"));
                Message.Builder b = reply(msg, true, null);
                b.getResponseBuilder().setTransferChat(IcolleagueProtocol.TransferChatResponse.newBuilder().setInfo("已转让给" + to.userName));
                return b.build();
            }
            case ManageChatMember_Request: {
                IcolleagueProtocol.ManageChatMemberRequest m = req.getManageChatMember();
                ChatData c = active(m.getChatId(), uid);
                Member target = c == null ? null : c.members.get(m.getUserId());
                if (c == null || target == null || c.members.get(uid).level > ChatMember.MemberLevel.Admin_VALUE || target.level <= c.members.get(uid).level) {
                    return reply(msg, false, "没有权限").build();
                }
                switch (m.getManageChatMemberType()) {
                    case KickMember:
                        target.active = 0;
                        target.lastAction = now();
                        push(target.userId, false, command(c, MessageRecord.Type.QuitChat, target.userId, "0"));
                        pushToMembers(c, target.userId, command(c, MessageRecord.Type.ChangeMemberStatus, target.userId, "0"));
                        break;
                    case SetAdmin:
                    case CancelAdmin:
                        if (c.members.get(uid).level != ChatMember.MemberLevel.Owner_VALUE) {
                            return reply(msg, false, "只有群主可以设置管理员").build();
                        }
                        target.level = m.getManageChatMemberType() == IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.SetAdmin ? ChatMember.MemberLevel.Admin_VALUE : ChatMember.MemberLevel.Leaguer_VALUE;
                        target.lastAction = now();
                        pushToMembers(c, null, command(c, MessageRecord.Type.ChangeManagerLevel, target.userId, String.valueOf(target.level)));
                        break;
                    default:
                        return reply(msg, false, "未知操作").build();
                }
                c.lastAction = now();
                Message.Builder b = reply(msg, true, null);
                b.getResponseBuilder().setManageChatMember(IcolleagueProtocol.ManageChatMemberResponse.newBuilder()
                        .setChatId(c.chatId).setUserId(target.userId));
                return b.build();
            }
            case AddMember_Request: {
                ChatData c = active(req.getAddMember().getChatId(), uid);
                if (c == null || c.type == ChatType.Private) {
                    return reply(msg, false, "不能添加成员").build();
                }
                List<String> added = new ArrayList<>();
                for (String id : req.getAddMember().getUserIdList()) {
                    if (st.userById(id) == null) {
                        return reply(msg, false, "用户不存在: " + id).build();
                    }
                    Member m = c.members.get(id);
                    if (m == null) {
                        c.members.put(id, member(id));
                        added.add(id);
                    } else if (m.active == 0) {
                        m.active = 1;
                        m.lastAction = now();
                        added.add(id);
                    }
                }
                c.lastAction = now();
                for (String id : added) {
                    pushToMembers(c, null, command(c, MessageRecord.Type.JoinChat, id, "1"));
                }
                return reply(msg, true, null).build();
            }
            case SearchChat_Request: {
                String kw = req.getSearchChat().getKeyword();
                IcolleagueProtocol.SearchChatResponse.Builder sb = IcolleagueProtocol.SearchChatResponse.newBuilder();
                for (ChatData c : CHATS.values()) {
                    if (c.status == 1 && c.searchable >= 1 && (c.type == ChatType.Colleague || c.type == ChatType.Discuss)
                            && (c.title.contains(kw) || c.chatId.equals(kw))) {
                        sb.addChat(IcolleagueProtocol.ChatForSearch.newBuilder().setChatId(c.chatId).setTitle(c.title)
                                .setMemberSize(activeCount(c)).setDesc(c.desc));
                    }
                }
                Message.Builder b = reply(msg, true, null);
                b.getResponseBuilder().setSearchChat(sb);
                return b.build();
            }
            case ApplyForJoinChat_Request: {
                ChatData c = CHATS.get(req.getApplyForJoinChat().getChatId());
                if (c == null || c.status != 1) {
                    return reply(msg, false, "会话不存在").build();
                }
                Member me = c.members.get(uid);
                if (me != null && me.active == 1) {
                    return reply(msg, false, "已是群成员").build();
                }
                MessageRecord r = command(c, MessageRecord.Type.Apply, uid, req.getApplyForJoinChat().getVerifyText()).toBuilder()
                        .setMessageType(IcolleagueProtocol.MessageType.Inter_active).setMessageStatus(MessageRecord.MessageStatus.None).build();
                // a system notice to the managers; its content's "id" is what they answer with (InterActive)
                JsonObject applyContent = com.google.gson.JsonParser.parseString(r.getContent()).getAsJsonObject();
                applyContent.addProperty("id", r.getMsgId());
                applyContent.addProperty("disp", member(uid).userName + "申请加入" + c.title + "：" + req.getApplyForJoinChat().getVerifyText());
                // it belongs to no chat (the group is named in the content), so no group row shows or counts it
                r = r.toBuilder().clearChatId().setChatType(ChatType.Sys).setContent(applyContent.toString()).build();
                APPLIES.put(r.getMsgId(), new String[]{c.chatId, uid});
                for (Member m : c.members.values()) {
                    if (m.active == 1 && m.level <= ChatMember.MemberLevel.Admin_VALUE) {
                        push(m.userId, true, r);
                    }
                }
                Message.Builder b = reply(msg, true, null);
                b.getResponseBuilder().setApplyForJoinChat(IcolleagueProtocol.ApplyForJoinChatResponse.newBuilder().setInfo("申请已发送"));
                return b.build();
            }
            case InterActive_Request: {
                String[] ap = APPLIES.get(req.getInterActive().getId());
                if (ap == null) {
                    return reply(msg, false, "申请不存在").build();
                }
                ChatData c = active(ap[0], uid);
                if (c == null || c.members.get(uid).level > ChatMember.MemberLevel.Admin_VALUE) {
                    return reply(msg, false, "没有权限").build();
                }
                APPLIES.remove(req.getInterActive().getId());
                String info;
                if (req.getInterActive().getStatus() == MessageRecord.MessageStatus.Accept) {
                    Member m = c.members.get(ap[1]);
                    if (m == null) {
                        c.members.put(ap[1], member(ap[1]));
                    } else {
                        m.active = 1;
                    }
                    c.lastAction = now();
                    pushToMembers(c, null, command(c, MessageRecord.Type.JoinChat, ap[1], "1"));
                    info = "已同意";
                } else if (req.getInterActive().getStatus() == MessageRecord.MessageStatus.Refuse) {
                    info = "已拒绝";
                    // the requester hears the answer: an InterActive_Handle notice naming the request and its status
                    JsonObject o = new JsonObject();
                    o.addProperty("id", req.getInterActive().getId());
                    o.addProperty("value", String.valueOf(req.getInterActive().getStatus().getNumber()));
                    o.addProperty("chatId", c.chatId);
                    o.addProperty("disp", member(uid).userName + "拒绝了您加入" + c.title + "的申请");
                    push(ap[1], true, command(c, MessageRecord.Type.InterActive_Handle, uid, o.get("value").getAsString()).toBuilder()
                            .setChatType(ChatType.Sys).setContent(o.toString()).setMessageStatus(req.getInterActive().getStatus()).build());
                } else {
                    info = "已处理";
                }
                // the answering member's phones mark the notice answered (the same InterActive_Handle notice)
                JsonObject h = new JsonObject();
                h.addProperty("id", req.getInterActive().getId());
                h.addProperty("value", String.valueOf(req.getInterActive().getStatus().getNumber()));
                h.addProperty("chatId", c.chatId);
                push(uid, false, command(c, MessageRecord.Type.InterActive_Handle, uid, h.get("value").getAsString()).toBuilder()
                        .clearChatId().setChatType(ChatType.Sys).setContent(h.toString()).setMessageStatus(req.getInterActive().getStatus()).build());
                Message.Builder b = reply(msg, true, null);
                b.getResponseBuilder().setInterActive(IcolleagueProtocol.InterActiveResponse.newBuilder().setInfo(info));
                return b.build();
            }
            case ChatingMessage_Request: {
                IcolleagueProtocol.ChatingMessageRequest cm = req.getChatingMessage();
                ChatData c = CHATS.get(cm.getChatId());
                if (c == null || !c.members.containsKey(uid)) {
                    return reply(msg, false, "会话不存在").build();
                }
                long upper = cm.getEnd() > 0 ? cm.getEnd() : Long.MAX_VALUE;
                if (cm.getMid() > 0) {
                    upper = Math.min(upper, cm.getMid());
                }
                long lower = cm.getStart();
                int size = cm.getPageSize() > 0 ? cm.getPageSize() : 20;
                Set<String> deleted = c.deletedFor.getOrDefault(uid, Collections.<String>emptySet());
                List<MessageRecord> page = new ArrayList<>();
                for (MessageRecord r : c.records) {
                    if (r.getSendtime() > lower && r.getSendtime() < upper && !deleted.contains(r.getMsgId())) {
                        page.add(r);
                    }
                }
                page = page.subList(Math.max(0, page.size() - size), page.size());
                Message.Builder b = reply(msg, true, null);
                b.getResponseBuilder().setChatingMessage(IcolleagueProtocol.ChatingMessageResponse.newBuilder().addAllMessageRecord(page));
                return b.build();
            }
            case RescindMessage_Request: {
                ChatData c = active(req.getRescindMessage().getChatId(), uid);
                if (c == null) {
                    return reply(msg, false, "会话不存在").build();
                }
                String id = req.getRescindMessage().getMsgId();
                boolean removed = c.records.removeIf(r -> r.getMsgId().equals(id) && r.getUserId().equals(uid));
                if (!removed) {
                    return reply(msg, false, "只能撤回自己的消息").build();
                }
                JsonObject data = new JsonObject();
                JsonArray ids = new JsonArray();
                ids.add(id);
                data.add("msgIds", ids);
                JsonObject content = new JsonObject();
                content.addProperty("type", "DEL_MESSAGE");
                content.add("data", data);
                MessageRecord r = MessageRecord.newBuilder().setMsgId(newId("tp")).setChatId(c.chatId).setChatType(c.type)
                        .setContent(content.toString()).setMessageType(IcolleagueProtocol.MessageType.Notify)
                        .setType(MessageRecord.Type.ThirdParty).setUserId(uid).setUserName(member(uid).userName).setSendtime(now()).build();
                // every member, the sender's own devices included, takes the message off its screen
                pushToMembers(c, null, r);
                return reply(msg, true, null).build();
            }
            case DeleteMessage_Request: {
                ChatData c = CHATS.get(req.getDeleteMessage().getChatId());
                if (c == null || !c.members.containsKey(uid)) {
                    return reply(msg, false, "会话不存在").build();
                }
                c.deletedFor.computeIfAbsent(uid, k -> Collections.synchronizedSet(new LinkedHashSet<String>()))
                        .addAll(req.getDeleteMessage().getMsgIdList());
                // the deleting user's devices take the messages off their screens (DEL_MESSAGE to that user only)
                JsonObject delData = new JsonObject();
                JsonArray delIds = new JsonArray();
                for (String id : req.getDeleteMessage().getMsgIdList()) {
                    delIds.add(id);
                }
                delData.add("msgIds", delIds);
                JsonObject delContent = new JsonObject();
                delContent.addProperty("type", "DEL_MESSAGE");
                delContent.add("data", delData);
                push(uid, false, MessageRecord.newBuilder().setMsgId(newId("tp")).setChatId(c.chatId).setChatType(c.type)
                        .setContent(delContent.toString()).setMessageType(IcolleagueProtocol.MessageType.Notify)
                        .setType(MessageRecord.Type.ThirdParty).setUserId(uid).setUserName(member(uid).userName).setSendtime(now()).build());
                return reply(msg, true, null).build();
            }
            default:
                return reply(msg, false, "不支持的请求: " + msg.getType()).build();
        }
    }

    private static int activeCount(ChatData c) {
        int n = 0;
        for (Member m : c.members.values()) {
            n += m.active;
        }
        return n;
    }

    private static ChatData active(String chatId, String uid) {
        ChatData c = CHATS.get(chatId);
        if (c == null || c.status != 1) {
            return null;
        }
        Member m = c.members.get(uid);
        return m != null && m.active == 1 ? c : null;
    }

    private static Message say(Message msg, String uid) {
        IcolleagueProtocol.SayRequest say = msg.getRequest().getSay();
        ChatData c = active(say.getChatId(), uid);
        if (c == null) {
            return sayFailed(msg, "会话不存在或您已不在会话中");
        }
        if (say.getContent().isEmpty() && say.getAttachmentId().isEmpty()) {
            return sayFailed(msg, "消息内容为空");
        }
        Store st = Store.get();
        Member me = c.members.get(uid);
        long t = now();
        MessageRecord.Builder rb = MessageRecord.newBuilder().setMsgId(newId("m")).setChatId(c.chatId).setChatType(c.type)
                .setContent(say.getContent()).setMessageType(IcolleagueProtocol.MessageType.Info)
                .setType(say.hasType() ? say.getType() : MessageRecord.Type.Chating).setUserId(uid).setUserName(me.userName)
                .setSendtime(t).setTitle(c.title).setMessageStatus(MessageRecord.MessageStatus.Unread);
        if (!say.getAttachmentId().isEmpty()) {
            Store.FileEntry f = st.files.get(say.getAttachmentId());
            if (f == null) {
                return sayFailed(msg, "附件不存在");
            }
            IcolleagueProtocol.AttachmmentType at = IcolleagueProtocol.AttachmmentType.forNumber(f.attachType);
            String content;
            if (at == IcolleagueProtocol.AttachmmentType.RICHTEXT || at == IcolleagueProtocol.AttachmmentType.Location) {
                content = f.cont == null ? "" : f.cont;
            } else {
                JsonObject o = new JsonObject();
                o.addProperty("fileName", f.name);
                o.addProperty("fileSize", f.bytes.length);
                o.addProperty("md5", Md5.hex(f.bytes));
                o.addProperty("time", f.time == null ? "" : f.time);
                content = o.toString();
            }
            rb.setAttachment(IcolleagueProtocol.Attachment.newBuilder().setAttachId(f.id)
                    .setAttachmentType(at == null ? IcolleagueProtocol.AttachmmentType.APPLICATION : at).setContent(content));
        }
        MessageRecord record = rb.build();
        c.records.add(record);
        c.lastAction = t;
        me.lastAction = t;
        int others = 0;
        for (Member m : new ArrayList<>(c.members.values())) {
            if (m.active != 1 || m.userId.equals(uid)) {
                continue;
            }
            others++;
            m.unread++;
            MessageRecord.Builder out = record.toBuilder().setCount(m.unread).setUnread(m.unread);
            if (c.type == ChatType.Private) {
                out.setTitle(me.userName);
            }
            push(m.userId, !m.dnd, out.build());
        }
        Message.Builder b = reply(msg, true, null);
        b.getResponseBuilder().setSay(IcolleagueProtocol.SayResponse.newBuilder().setTempId(say.getTempId())
                .setMsgId(record.getMsgId()).setSendTime(t));
        return b.build();
    }

    /** A refused Say still names the sender's temporary id, so the client marks that message failed. */
    private static Message sayFailed(Message msg, String error) {
        Message.Builder b = reply(msg, false, error);
        b.getResponseBuilder().setSay(IcolleagueProtocol.SayResponse.newBuilder().setTempId(msg.getRequest().getSay().getTempId()));
        return b.build();
    }

    private static Message createChat(Message msg, String uid) {
        IcolleagueProtocol.CreateChatRequest cc = msg.getRequest().getCreateChat();
        Store st = Store.get();
        List<String> users = new ArrayList<>();
        for (String id : cc.getUserList()) {
            if (st.userById(id) == null) {
                return reply(msg, false, "用户不存在: " + id).build();
            }
            if (!id.equals(uid) && !users.contains(id)) {
                users.add(id);
            }
        }
        ChatType type = cc.hasChatType() ? cc.getChatType() : ChatType.Discuss;
        if (users.isEmpty() && type != ChatType.Colleague) {
            return reply(msg, false, "请选择成员").build();
        }
        ChatData c = null;
        if (type == ChatType.Private) {
            if (users.size() != 1) {
                return reply(msg, false, "单聊只能有一个对象").build();
            }
            for (ChatData x : CHATS.values()) {
                if (x.type == ChatType.Private && x.members.containsKey(uid) && x.members.containsKey(users.get(0))) {
                    c = x;
                }
            }
        }
        boolean created = c == null;
        if (c == null) {
            c = new ChatData();
            c.chatId = newId(type == ChatType.Private ? "p" : "c");
            c.type = type;
            c.creatorId = uid;
            c.createTime = now();
            c.lastAction = c.createTime;
            Member owner = member(uid);
            owner.level = type == ChatType.Private ? ChatMember.MemberLevel.Leaguer_VALUE : ChatMember.MemberLevel.Owner_VALUE;
            c.members.put(uid, owner);
            for (String id : users) {
                c.members.put(id, member(id));
            }
            if (!cc.getTitle().isEmpty()) {
                c.title = cc.getTitle();
            } else {
                StringBuilder t = new StringBuilder();
                for (Member m : c.members.values()) {
                    t.append(t.length() > 0 ? "、" : "").append(m.userName);
                }
                c.title = t.toString();
            }
            c.desc = cc.getDesc();
            c.searchable = cc.hasSearchable() ? cc.getSearchable().getNumber() : 1;
            c.members.get(uid).top = cc.getIsTop();
            CHATS.put(c.chatId, c);
        } else {
            c.status = 1;
            for (Member m : c.members.values()) {
                m.active = 1;
            }
        }
        c.tempId = cc.getTempId();
        Chat chat = chatFor(c, uid);
        c.tempId = null;
        if (created && type != ChatType.Private) {
            MessageRecord r = command(c, MessageRecord.Type.JoinChat, uid, "1");
            for (String id : users) {
                push(id, true, r);
            }
        }
        Message.Builder b = reply(msg, true, null);
        b.getResponseBuilder().setCreateChat(IcolleagueProtocol.CreateChatResponse.newBuilder().setChat(chat));
        return b.build();
    }

    private static Message modify(Message msg, String uid) {
        IcolleagueProtocol.ModifyChatRequest mr = msg.getRequest().getModifyChat();
        ChatData c = active(mr.getChatId(), uid);
        if (c == null) {
            return reply(msg, false, "会话不存在").build();
        }
        Member me = c.members.get(uid);
        for (IcolleagueProtocol.ModifyChat m : mr.getModifyCahtList()) {
            String v = m.getValue();
            switch (m.getChatField()) {
                case dnd:
                    me.dnd = "1".equals(v) || "true".equals(v);
                    push(uid, false, command(c, MessageRecord.Type.ChangeDnd, uid, me.dnd ? "1" : "0"));  // the member's own phones store it
                    break;
                case feedback:
                    me.feedback = "1".equals(v) || "true".equals(v);
                    break;
                case top:
                    me.top = "1".equals(v) || "true".equals(v);
                    push(uid, false, command(c, MessageRecord.Type.ChangeTop, uid, me.top ? "1" : "0"));
                    break;
                case title:
                case desc:
                case searchable: {
                    if (c.type != ChatType.Private && me.level > ChatMember.MemberLevel.Admin_VALUE) {
                        return reply(msg, false, "只有群主或管理员可以修改").build();
                    }
                    MessageRecord.Type t;
                    if (m.getChatField() == IcolleagueProtocol.ModifyChat.ChatField.title) {
                        if (v.trim().isEmpty()) {
                            return reply(msg, false, "名称不能为空").build();
                        }
                        c.title = v;
                        t = MessageRecord.Type.ChangeTitle;
                    } else if (m.getChatField() == IcolleagueProtocol.ModifyChat.ChatField.desc) {
                        c.desc = v;
                        t = MessageRecord.Type.ChangeDesc;
                    } else {
                        try {
                            c.searchable = Integer.parseInt(v);
                        } catch (NumberFormatException e) {
                            return reply(msg, false, "可见性取值错误").build();
                        }
                        t = MessageRecord.Type.ChangeSearchable;
                    }
                    c.lastAction = now();
                    pushToMembers(c, uid, command(c, t, uid, v));
                    break;
                }
                default:
                    return reply(msg, false, "不支持的字段").build();
            }
        }
        me.lastAction = now();
        return reply(msg, true, null).build();
    }
}
