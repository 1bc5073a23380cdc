// Stand-in for the real HTTP backend (not available): plain HTTP on 127.0.0.1:8080 (media/contact/
// OA/upload domains http://www.server.example:8080/ and the xmas gateway http://127.0.0.1:8080/) and
// HTTPS on 127.0.0.1:443 (https://portal.example/xhb/), both routed to BusiApi and IcApi.
// Served with netty, which sends reply header names exactly as written ("auth_token"), as the real
// server does (the JDK HttpServer would send "Auth_token").
package stubserver;

import com.google.gson.JsonObject;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BackendServer {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = Integer.getInteger("stub.http.port", 8080);
    public static final int HTTPS_PORT = Integer.getInteger("stub.https.port", 443);
    /** Port 80 serves the fixed http:// pages and documents the code names without a port (optional). */
    public static final int WEB_PORT = Integer.getInteger("stub.web.port", 80);

    private EventLoopGroup boss, workers;
    private Channel http, web, https;
    private ExecutorService pool;

    public synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        boss = new NioEventLoopGroup(1, new DefaultThreadFactory("stub-backend-boss", true));
        workers = new NioEventLoopGroup(2, new DefaultThreadFactory("stub-backend-io", true));
        http = listen(HTTP_PORT, null);
        try {
            web = listen(WEB_PORT, null);
        } catch (Exception e) {
            web = null;
            System.err.println("[stub backend] port " + WEB_PORT + " not served: " + e);
        }
        SSLContext ssl = sslContext();
        if (ssl != null) {
            https = listen(HTTPS_PORT, ssl);
        } else {
            System.err.println("[stub backend] no key store (-Dstub.keystore): HTTPS on " + HTTPS_PORT + " not started");
        }
    }

    private Channel listen(int port, SSLContext ssl) throws Exception {
        ServerBootstrap b = new ServerBootstrap();
        b.group(boss, workers).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                if (ssl != null) {
                    SSLEngine engine = ssl.createSSLEngine();
                    engine.setUseClientMode(false);
                    ch.pipeline().addLast(new SslHandler(engine));
                }
                ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(64 * 1024 * 1024), new Handler());
            }
        });
        return b.bind(HOST, port).sync().channel();
    }

    public synchronized void stop() {
        for (Channel c : new Channel[]{http, web, https}) {
            if (c != null) {
                c.close().awaitUninterruptibly();
            }
        }
        http = web = https = null;
        if (workers != null) {
            workers.shutdownGracefully(0, 1, TimeUnit.SECONDS);
            boss.shutdownGracefully(0, 1, TimeUnit.SECONDS);
            workers = boss = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /** Hands each whole request to the pool (the APIs may wait on the IM server) and writes its reply. */
    private class Handler extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest msg) {
            String method = msg.method().name();
            String uri = msg.uri();
            io.netty.handler.codec.http.HttpHeaders headers = msg.headers().copy();
            byte[] body = ByteBufUtil.getBytes(msg.content());
            boolean keepAlive = HttpUtil.isKeepAlive(msg);
            pool.execute(() -> {
                Req r = handle(method, uri, headers, body);
                byte[] bytes = r == null || r.replyBytes == null ? new byte[0] : r.replyBytes;
                FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                        HttpResponseStatus.valueOf(r == null ? 500 : r.status),
                        "HEAD".equals(method) ? Unpooled.EMPTY_BUFFER : Unpooled.wrappedBuffer(bytes));
                if (r != null) {
                    if (r.replyType != null) {
                        res.headers().set(HttpHeaderNames.CONTENT_TYPE, r.replyType);
                    }
                    for (Map.Entry<String, String> h : r.replyHeaders.entrySet()) {
                        res.headers().set(h.getKey(), h.getValue());
                    }
                }
                res.headers().set(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
                if (keepAlive) {
                    res.headers().set(HttpHeaderNames.CONNECTION, "keep-alive");
                    ctx.writeAndFlush(res);
                } else {
                    ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
                }
            });
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore");
        if (path == null || !new File(path).isFile()) {
            File dflt = new File("target/tls/stub-tls.jks");
            if (!dflt.isFile()) {
                return null;
            }
            path = dflt.getPath();
        }
        char[] pass = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private Req handle(String method, String uri, io.netty.handler.codec.http.HttpHeaders headers, byte[] body) {
        Req r = null;
        try {
            r = new Req(method, uri, headers, body);
            Object reply = route(r);
            if (reply instanceof JsonObject) {
                r.send(reply.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
            } else if (reply instanceof Store.FileEntry) {
                Store.FileEntry f = (Store.FileEntry) reply;
                String name = f.name == null ? f.id : f.name;
                r.replyHeaders.put("filename", URLEncoder.encode(name, "UTF-8"));
                r.replyHeaders.put("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(name, "UTF-8") + "\"");
                r.send(f.bytes, f.contentType == null ? "application/octet-stream" : f.contentType);
            } else if (reply instanceof String) {
                r.send(((String) reply).getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
            } else {
                r.status = 404;
                r.send(Req.env("404", "接口不存在: " + r.path, null).toString().getBytes(StandardCharsets.UTF_8),
                        "application/json;charset=UTF-8");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (r != null) {
                r.status = 500;
                r.send(Req.env("1005", "服务器内部错误: " + t, null).toString().getBytes(StandardCharsets.UTF_8),
                        "application/json;charset=UTF-8");
            }
        }
        return r;
    }

    private Object route(Req r) {
        String p = r.path;
        if (p.startsWith("xhb/")) {
            String rest = p.substring(4);
            if (rest.equals("app/wx-share.png")) {
                return Images.avatar("wx-share");
            }
            return new BusiApi().handle(rest, r);
        }
        if (p.startsWith("busi/") || p.equals("busiold") || p.equals("getPublicIdByCompanyName") || p.equals("getCompanyInfo")) {
            return new BusiApi().handle(p, r);
        }
        if (p.startsWith("h5gw/")) {
            return new H5Gateway().handle(p.substring("h5gw/".length()), r);
        }
        Object o = new IcApi().handle(r);
        if (o != null) {
            return o;
        }
        if (p.startsWith("webdocs/") || p.startsWith("bsp/upload/") || p.startsWith("ywsj/upload/")) {
            return document(r);
        }
        if (p.endsWith(".html") || p.endsWith(".htm") || p.contains("forgrtPassWordPage") || p.contains("resetWeakPsd")
                || p.startsWith("pn/") || p.startsWith("apps/")) {
            return page(r);
        }
        return null;
    }

    /** The documents of the download centre and the trade attachments, named by the request. */
    private static Store.FileEntry document(Req r) {
        String name = r.has("fileName") ? r.p("fileName") : r.path.substring(r.path.lastIndexOf('/') + 1);
        Store.FileEntry f = new Store.FileEntry();
        f.id = name;
        f.name = name;
        f.contentType = "application/octet-stream";
        // The body is generated text naming the Host header and the path, not the stored file's
        // bytes as the real download centre returns them.
        f.bytes = ("stand-in document " + r.header("Host") + "/" + r.path).getBytes(StandardCharsets.UTF_8);
        return f;
    }

    /** The web pages the app opens in its WebViews (privacy policy, agreements, password pages, app pages). */
    private static String page(Req r) {
        String host = r.header("Host");
        String title = r.path.substring(r.path.lastIndexOf('/') + 1);
        // Every page is the same generated HTML with only the title and the host/path filled in,
        // not the content of the real privacy, agreement, password or app page.
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3><p>" + host + "/" + r.path + "</p></body></html>";
    }
}
