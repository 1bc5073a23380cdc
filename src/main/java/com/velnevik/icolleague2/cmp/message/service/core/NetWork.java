/*
 * Singleton wrapper around one Netty socket channel. connect() reads host and port from
 * ConfigUtil, connects through a Bootstrap on a single NioEventLoopGroup, resets the request
 * sequences and sends the init request. sendMessage writes straight to the channel and silently
 * drops the message when the channel is absent or inactive. disConnect() closes the channel and
 * clears the ALG state and the cached network-available flag. The receiver set here is the object
 * that incoming messages are handed to.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.IMessageReceiver;
import com.velnevik.icolleague2.cmp.message.service.init.ClientInitializer;
import com.velnevik.icolleague2.cmp.message.service.request.InitRequestTool;
import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.log.LogUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * 单例的网络类，用来连接主机和发送消息
 *
 */
public class NetWork {
    private static NetWork instance;

    /**
     * Created once in the constructor and reused by every connect(), so reconnecting does not
     * create new event-loop threads.
     */
    private EventLoopGroup group;
    private Bootstrap bootstrap;
    private Channel channel;
    private ChannelFuture writeFuture;
    private String host;
    private int port;
    private IMessageReceiver messageReceiver;
    /**
     * Refreshed from channel.isActive() on each isConnected() call; it is not read anywhere in
     * this class.
     */
    private boolean isConnected;


    private NetWork() {
        group = new NioEventLoopGroup();
    }

    public static synchronized NetWork getInstance() {
        if (instance == null) {
            instance = new NetWork();
        }
        return instance;
    }

    public void setMessageReceiver(IMessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    public IMessageReceiver getMessageReceiver() {
        return this.messageReceiver;
    }

    /**
     * 连接服务器
     *
     * @throws Exception
     */
    public void connect() throws Exception {
        host = ConfigUtil.getInst().getImHost();
        try {
            // If the configured port is not a number, the exception is printed and port keeps its
            // previous value, which is 0 before any successful parse.
            port = Integer.parseInt(ConfigUtil.getInst().getImPort());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        bootstrap = new Bootstrap();
        bootstrap.group(group)
                .channel(NioSocketChannel.class).
                handler(new ClientInitializer());
        // sync() blocks the caller until the connection completes, and throws if the connection
        // fails, in which case no init request is sent.
        channel = bootstrap.connect(host, port).sync().channel();
        //重置序号
        SequenceContext.getInstance().resetRequestSequenceMap();

        // The init request is sent only after the sequence reset, so it goes out right after the
        // sequences start again; it is also written directly, bypassing the request queues.
        IcolleagueProtocol.Message initRequestMessage = InitRequestTool.buildInitRequestMessage();
        this.getInstance().sendMessage(initRequestMessage);

        LogUtil.getInstance().infoLog(" 发送消息 测试一下端口和域名" + host + "==" + port);
    }

    public void disConnect() {
        // Setting the field to null makes isConnected() return false straight away, so later sends
        // are dropped until connect() runs again.
        if (channel != null) {
            channel.closeFuture();
            channel.close();
            channel = null;
        }
        ALGContext.getInstance().setAlgPojo(null);
        CacheUtil.getInstance().setNetWorkAvailable(false);
    }

    public boolean isConnected() {
        if (channel == null) {
            return false;
        }
        isConnected = channel.isActive();
        return isConnected;
    }

    /**
     * 只发送，不做任何其它事情（检查请求队列、放入请求队列）
     *
     * @param message
     */
    public void sendMessage(final IcolleagueProtocol.Message message) {
        //连接不可用时不发送
        if (!isConnected()) {
            return;
        }
        if (message == null) {
            return;
        }
        // writeAndFlush returns at once; the result is only known when the future completes, on
        // the event-loop thread.
        writeFuture = channel.writeAndFlush(message);
        // cause() is read once the write completes, so a failure that completes later is
        // logged here.
        writeFuture.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                Throwable cause = future.cause();
                if (cause != null) {
                    LogUtil.getInstance().infoLog(" 发送消息 writeAndFlush cause:" + cause.toString());
                }
            }
        });

    }
}
