// Stand-in for the real backend (not available): one parsed HTTP request of the stand-in backend
// (query, url-encoded form, multipart parts, JSON body, session headers) and the reply helpers.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.netty.handler.codec.http.HttpHeaders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses one request from its URI, headers and body. The path loses any scheme and host, is
 * percent-decoded with '+' kept as a literal plus, and loses its leading slashes. Query pairs and
 * url-encoded form pairs both land in params, so a later key overwrites an earlier one. Multipart
 * bodies are split on the boundary: parts with a filename go to files, other named parts become
 * params. The caller is found through Store by the JSESSIONID cookie, then the access_token or
 * access-token header, then auth_token. send only records the reply body and type for the server
 * to write out.
 */
public class Req {

    public static class Part {
        public String name, filename, contentType;
        public byte[] bytes;

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** The request headers (names compared case-insensitively). */
    public final HttpHeaders headers;
    public final String method;
    /** Path without the leading slash, e.g. "xhb/busi/saveAuction.do". */
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final List<Part> files = new ArrayList<>();
    public byte[] body = new byte[0];
    public int status = 200;
    /** Reply header names are sent exactly as given here (e.g. "auth_token"), as the real server sends them. */
    public final Map<String, String> replyHeaders = new LinkedHashMap<>();
    /** The reply set by {@link #send}. */
    byte[] replyBytes;
    String replyType;

    Req(String method, String uri, HttpHeaders headers, byte[] body) throws IOException {
        this.headers = headers;
        this.method = method;
        int q = uri.indexOf('?');
        String p = q < 0 ? uri : uri.substring(0, q);
        if (p.startsWith("http://") || p.startsWith("https://")) {
            int s = p.indexOf('/', p.indexOf("//") + 2);
            p = s < 0 ? "" : p.substring(s);
        }
        p = URLDecoder.decode(p.replace("+", "%2B"), "UTF-8");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        this.path = p;
        parseForm(q < 0 ? null : uri.substring(q + 1));
        this.body = body;
        String ct = headers.get("Content-Type");
        if (ct == null) {
            ct = "";
        }
        String lct = ct.toLowerCase();
        if (lct.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (lct.startsWith("multipart/")) {
            int b = ct.indexOf("boundary=");
            if (b >= 0) {
                String boundary = ct.substring(b + 9).trim();
                if (boundary.startsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                int semi = boundary.indexOf(';');
                if (semi >= 0) {
                    boundary = boundary.substring(0, semi);
                }
                parseMultipart(boundary);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                params.put(k, v);
            }
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            if (next == start) { // an empty part with no headers is skipped
                pos = next;
                continue;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            Part part = new Part();
            for (String h : headers.split("\r\n")) {
                String lh = h.toLowerCase();
                if (lh.startsWith("content-disposition")) {
                    part.name = attr(h, "name");
                    part.filename = attr(h, "filename");
                } else if (lh.startsWith("content-type")) {
                    part.contentType = h.substring(h.indexOf(':') + 1).trim();
                }
            }
            part.bytes = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, part.bytes, 0, part.bytes.length);
            if (part.filename != null) {
                files.add(part);
            } else if (part.name != null) {
                params.put(part.name, part.text());
            }
            pos = next;
        }
    }

    private static String attr(String header, String name) {
        String key = " " + name + "=\"";
        int i = header.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = header.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length();
        int e = header.indexOf('"', s);
        return e < 0 ? header.substring(s) : header.substring(s, e);
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return params.containsKey(name) && !params.get(name).isEmpty();
    }

    public int intP(String name, int def) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public String header(String name) {
        String v = headers.get(name);
        return v == null ? "" : v;
    }

    public String jsessionId() {
        List<String> all = headers.getAll("Cookie");
        if (all != null) {
            for (String line : all) {
                for (String c : line.split(";")) {
                    c = c.trim();
                    if (c.startsWith("JSESSIONID=") && c.length() > 11) {
                        return c.substring(11);
                    }
                }
            }
        }
        return "";
    }

    public String token() {
        String t = header("access_token");
        if (t.isEmpty()) {
            t = header("access-token");
        }
        return t;
    }

    /** The user of this call: XHB session cookie first, then the IC tokens. */
    public Store.User user() {
        Store st = Store.get();
        Store.User u = st.userByJsession(jsessionId());
        if (u == null) {
            u = st.userByToken(token());
        }
        if (u == null) {
            u = st.userByToken(header("auth_token"));
        }
        return u;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    // ---- replies

    public static JsonObject env(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    /** Sets the reply body and its content type; the server writes it with {@link #replyHeaders}. */
    void send(byte[] bytes, String contentType) {
        replyBytes = bytes;
        replyType = contentType;
    }
}
