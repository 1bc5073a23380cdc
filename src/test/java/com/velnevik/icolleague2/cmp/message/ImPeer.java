/*
 * Connects a second client to the IM server over Netty, using varint-length-framed protobuf
 * Messages, and logs in during construction. After that it sends requests and blocks for their
 * replies one at a time. The inbound handler splits traffic two ways: indication pushes add their
 * message records to received, and any other message with a nonzero sequence goes to a queue that
 * call polls. Replies are paired with requests only by arrival order, so calls must not overlap.
 * close shuts the channel and its event loop.
 */
package com.velnevik.icolleague2.cmp.message;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.LoginRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.SayRequest;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.ImServer;

/** A second IM member for the tests: logs in on the stand-in IM server, says things, and keeps what it is pushed. */
public final class ImPeer implements AutoCloseable {

    /**
     * Filled on the Netty event loop thread and read by test threads, hence a copy-on-write list.
     */
    public final List<MessageRecord> received = new CopyOnWriteArrayList<>();
    /**
     * A reply no call has taken stays here and would be returned to the next call.
     */
    private final LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<>();
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Channel ch;
    /**
     * Each call adds 2 before sending, so requests carry 3, 5, 7 and so on.
     */
    private int seq = 1;

    public ImPeer(String user, String password) throws Exception {
        ch = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel c) {
                // Inbound data passes the frame decoder and then the protobuf decoder; outbound
                // handlers run from the end, so a Message is encoded first and then gets its
                // length prefix.
                c.pipeline().addLast(new ProtobufVarint32FrameDecoder(), new ProtobufDecoder(Message.getDefaultInstance()),
                        new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(),
                        new SimpleChannelInboundHandler<Message>() {
                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, Message m) {
                                if (m.getType() == MSG.Message_Indication) {
                                    received.addAll(m.getIndication().getMsg().getMessageRecordList());
                                } else if (m.getSequence() != 0) {
                                    replies.add(m);
                                }
                            }
                        });
            }
        }).connect(ImServer.HOST, ImServer.PORT).sync().channel();
        Message r = call(MSG.Login_Request, Request.newBuilder().setLogin(LoginRequest.newBuilder().setUserCode(user).setPassword(password)));
        // The constructor throws unless the server accepts the login, so a constructed ImPeer is
        // logged in.
        if (!r.getResponse().getResultFlag()) {
            throw new IllegalStateException("peer login failed");
        }
    }

    public Message call(MSG type, Request.Builder req) throws InterruptedException {
        ch.writeAndFlush(Message.newBuilder().setType(type).setSequence(seq += 2).setRequest(req).build());
        // Waits up to 10 seconds and returns the first queued reply, without checking its
        // sequence.
        Message r = replies.poll(10, TimeUnit.SECONDS);
        if (r == null) {
            throw new IllegalStateException("no reply to " + type);
        }
        return r;
    }

    public Message say(String chatId, String text) throws InterruptedException {
        // Each say gets a fresh tempId from System.nanoTime.
        return call(MSG.Say_Request, Request.newBuilder().setSay(SayRequest.newBuilder().setChatId(chatId).setContent(text)
                .setTempId("peer" + System.nanoTime())));
    }

    /** Creates a searchable group of its own with the title and returns its chat id. */
    public String createGroup(String title) throws InterruptedException {
        Message r = call(MSG.CreateChat_Request, Request.newBuilder().setCreateChat(
                com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.CreateChatRequest.newBuilder().setTitle(title)
                        .setChatType(com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ChatType.Colleague)
                        .setTempId("peer" + System.nanoTime())));
        // The new chat's id comes from the create-chat response.
        return r.getResponse().getCreateChat().getChat().getChatId();
    }

    /** Asks to join the group with the verification text. */
    public Message apply(String chatId, String text) throws InterruptedException {
        return call(MSG.ApplyForJoinChat_Request, Request.newBuilder().setApplyForJoinChat(
                com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ApplyForJoinChatRequest.newBuilder()
                        .setChatId(chatId).setVerifyText(text)));
    }

    /** Tells the server that this member has read the messages (as the app does on showing them). */
    public void read(String... msgIds) {
        // Sent as an indication without waiting for any reply, so nothing is taken from the reply
        // queue.
        ch.writeAndFlush(Message.newBuilder().setType(MSG.SetMessageRead_Indication).setIndication(
                com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Indication.newBuilder().setSetMessageRead(
                        com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.SetMessageReadIndication.newBuilder()
                                .addAllMessageIdList(java.util.Arrays.asList(msgIds)))).build());
    }

    /** The last record pushed to this member whose content contains the text, or null. */
    public MessageRecord find(String text) {
        // Scans from the newest record back, so the latest match wins.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getContent().contains(text)) {
                return received.get(i);
            }
        }
        return null;
    }

    @Override
    public void close() {
        ch.close();
        // A zero quiet period with a one-second timeout lets shutdown finish quickly.
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }
}
