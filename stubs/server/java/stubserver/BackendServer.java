// Stand-in for the real HTTP backend (not available): plain HTTP on 127.0.0.1:8080 (media/contact/
// OA/upload domains http://www.server.example:8080/ and the xmas gateway http://127.0.0.1:8080/) and
// HTTPS on 127.0.0.1:443 (https://portal.example/xhb/), both routed to BusiApi and IcApi.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = Integer.getInteger("stub.http.port", 8080);
    public static final int HTTPS_PORT = Integer.getInteger("stub.https.port", 443);
    /** Port 80 serves the fixed http:// pages and documents the code names without a port (optional). */
    public static final int WEB_PORT = Integer.getInteger("stub.web.port", 80);

    private HttpServer http;
    private HttpServer web;
    private HttpsServer https;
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
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 64);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        try {
            web = HttpServer.create(new InetSocketAddress(HOST, WEB_PORT), 64);
            web.createContext("/", this::handle);
            web.setExecutor(pool);
            web.start();
        } catch (Exception e) {
            web = null;
            System.err.println("[stub backend] port " + WEB_PORT + " not served: " + e);
        }
        SSLContext ssl = sslContext();
        if (ssl != null) {
            https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.setExecutor(pool);
            https.start();
        } else {
            System.err.println("[stub backend] no key store (-Dstub.keystore): HTTPS on " + HTTPS_PORT + " not started");
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (web != null) {
            web.stop(0);
            web = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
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

    private void handle(HttpExchange ex) {
        Req r = null;
        try {
            r = new Req(ex);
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
            try {
                if (r != null) {
                    r.status = 500;
                    r.send(Req.env("1005", "服务器内部错误: " + t, null).toString().getBytes(StandardCharsets.UTF_8),
                            "application/json;charset=UTF-8");
                } else {
                    ex.sendResponseHeaders(500, -1);
                }
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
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
        f.bytes = ("stand-in document " + r.header("Host") + "/" + r.path).getBytes(StandardCharsets.UTF_8);
        return f;
    }

    /** The web pages the app opens in its WebViews (privacy policy, agreements, password pages, app pages). */
    private static String page(Req r) {
        String host = r.header("Host");
        String title = r.path.substring(r.path.lastIndexOf('/') + 1);
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3><p>" + host + "/" + r.path + "</p></body></html>";
    }
}
