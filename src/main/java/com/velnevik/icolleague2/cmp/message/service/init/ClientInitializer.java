/*
 * Sets up each new socket channel. Inbound bytes are cut into length-prefixed frames and parsed as
 * Message, and outbound Message objects are serialized and given a length prefix. The last handler
 * passes decoded messages to NetWork's receiver, and it also turns channel close and errors into
 * updates of NetWork's connection state.
 */
package com.velnevik.icolleague2.cmp.message.service.init;

import com.velnevik.icolleague2.cmp.message.service.IMessageReceiver;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

/**
 * 客户端管道：every frame is one IcolleagueProtocol.Message, prefixed by its length as a protobuf
 * varint32. Inbound messages go to the receiver set on NetWork (IColleagueClient).
 */
public class ClientInitializer extends ChannelInitializer<SocketChannel> {

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // Inbound data passes through the handlers in the order they were added, so this frame
        // decoder first collects one whole frame and the protobuf decoder never sees a partial
        // message.
        pipeline.addLast("frameDecoder", new ProtobufVarint32FrameDecoder());
        pipeline.addLast("protobufDecoder", new ProtobufDecoder(IcolleagueProtocol.Message.getDefaultInstance()));
        // Outbound handlers run in reverse order, so the protobuf encoder serializes the message
        // first and this prepender then adds the varint32 length that the peer's frame decoder
        // expects.
        pipeline.addLast("frameEncoder", new ProtobufVarint32LengthFieldPrepender());
        pipeline.addLast("protobufEncoder", new ProtobufEncoder());
        pipeline.addLast("handler", new ClientHandler());
    }

    /**
     * 消息处理：hands each message on and marks the connection lost when the channel closes.
     */
    static class ClientHandler extends SimpleChannelInboundHandler<IcolleagueProtocol.Message> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, IcolleagueProtocol.Message message) throws Exception {
            // The receiver is looked up again for every message, so a receiver set later is used
            // at once; when none is set, the message is dropped.
            IMessageReceiver receiver = NetWork.getInstance().getMessageReceiver();
            if (receiver != null) {
                receiver.receiveMessage(message);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // A closed channel of an earlier connection must not drop the current one.
            if (!NetWork.getInstance().isConnected()) {
                NetWork.getInstance().disConnect();
            }
            super.channelInactive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            LogUtil.getInstance().infoLog("ClientHandler exceptionCaught:" + cause);
            // Closing the channel after logging leads to channelInactive, where the connection
            // state is updated.
            ctx.close();
        }
    }
}
