/*
 * Opens HTTP and HTTPS connections preconfigured for the tunnel authentication requests, builds
 * form-encoded bodies and reads reply streams as UTF-8 text. Both connection getters go through
 * setup, so every connection gets the same 15-second timeouts, no caching and, for POST, output
 * enabled with a form content type. A caller picks the getter with isHttps, writes buildParams
 * output as the body and hands the response stream to readStream.
 */
package com.velnevik.apptunnel.auth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 隧道认证请求用的HttpURLConnection工具
 */
public class HttpHelper {

    /**
     * In milliseconds, so 15000 is 15 seconds. The same value is used for both the connect and the
     * read timeout.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    public static boolean isHttps(String url) {
        return url != null && url.toLowerCase().startsWith("https");
    }

    /**
     * 打开一个https连接
     * @param headers 额外的请求头，可为null
     */
    public static HttpsURLConnection getHttpsConnection(String url, String method, Map<String, String> headers) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        setup(conn, method, headers);
        return conn;
    }

    /**
     * 打开一个http连接
     * @param headers 额外的请求头，可为null
     */
    public static HttpURLConnection getHttpConnection(String url, String method, Map<String, String> headers) throws IOException {
        // This cast also works for https addresses, because HttpsURLConnection extends
        // HttpURLConnection.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        setup(conn, method, headers);
        return conn;
    }

    private static void setup(HttpURLConnection conn, String method, Map<String, String> headers) throws IOException {
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        if ("POST".equalsIgnoreCase(method)) {
            // Without doOutput a POST body could not be written through getOutputStream.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        // Caller headers are set after the defaults, so a caller "Content-Type" replaces the form
        // type.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 把参数拼成表单格式 key1=value1&key2=value2，键值按charset做URL编码
     */
    public static String buildParams(Map<String, String> params, String charset) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return builder.toString();
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            // A null value is sent as empty, so {a=null} becomes "a=".
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                // Keys and values are encoded separately, so a '&' or '=' inside them cannot split
                // pairs. For example, {user="a b", pw="x&y"} in UTF-8 gives "user=a+b&pw=x%26y".
                builder.append(URLEncoder.encode(entry.getKey(), charset)).append("=").append(URLEncoder.encode(value, charset));
            } catch (UnsupportedEncodingException e) {
                // With an unknown charset name, the pair is appended unencoded.
                builder.append(entry.getKey()).append("=").append(value);
            }
        }
        return builder.toString();
    }

    /**
     * 按UTF-8读出整个流
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
        // All bytes are decoded at once, so a multi-byte character split across two 4096-byte
        // chunks still decodes correctly.
        return out.toString("UTF-8");
    }
}
