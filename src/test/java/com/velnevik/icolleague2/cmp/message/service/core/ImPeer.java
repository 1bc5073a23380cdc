package com.velnevik.icolleague2.cmp.message.service.core;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** The other member of a chat: a second IM client on the stand-in IM server, logged in and online. */
final class ImPeer implements AutoCloseable {

    private final NioEventLoopGroup group = new NioEventLoopGroup(1);
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
    private final Channel channel;
    private int sequence = 1;

    ImPeer(String userCode, String password) throws Exception {
        channel = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(), new ProtobufDecoder(Message.getDefaultInstance()),
                        new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(),
                        new SimpleChannelInboundHandler<Message>() {
                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, Message m) {
                                received.add(m);
                            }
                        });
            }
        }).connect("127.0.0.1", stubserver.ImServer.PORT).sync().channel();
        Message login = call(MSG.Login_Request, Request.newBuilder().setLogin(IcolleagueProtocol.LoginRequest.newBuilder()
                .setUserCode(userCode).setPassword(password).setOs("android_phone").setDeviceId("peer")));
        assertTrue(login.getResponse().getResultFlag());
        call(MSG.OnLine_Request, Request.newBuilder().setOnLine(IcolleagueProtocol.OnLineRequest.newBuilder()
                .setToken(login.getResponse().getLogin().getToken())));
    }

    /** Sends a request and waits for its answer (sequence + 1). */
    Message call(MSG type, Request.Builder request) throws InterruptedException {
        int seq = sequence += 2;
        channel.writeAndFlush(Message.newBuilder().setType(type).setSequence(seq).setRequest(request).build());
        return await(m -> m.getSequence() == seq + 1);
    }

    /** The next received message that matches, skipping others. */
    Message await(Predicate<Message> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Message m = received.poll(100, TimeUnit.MILLISECONDS);
            if (m != null && match.test(m)) {
                return m;
            }
        }
        fail("the peer received no matching message");
        return null;
    }

    @Override
    public void close() {
        channel.close();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }
}
