// Stand-in for the xmas gateway methods the app store's H5 pages call through their request plug-ins
// (browser.plugins.RequestPlugin and browserplugin.plugin.ICRequestPlugin: actions request, upload, download).
// The page names the method in its url (http://127.0.0.1:8080/h5gw/<method>); the business parameters come as
// the form field xmas-json = {"biz":{...}}; the gateway answers JQEncrypt-encoded text, as the plug-ins decode it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

class H5Gateway {

    private final Store st = Store.get();

    /** method: appInfo (biz appCode), upload and fileUpload (parts upload-filenames), download (biz attUrl). */
    Object handle(String method, Req r) {
        try {
            return answer(method, r);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object answer(String method, Req r) throws Exception {
        JsonObject biz = biz(r);
        switch (method) {
            case "appInfo": {
                for (JsonElement c : st.seed.getAsJsonArray("apps")) {
                    for (JsonElement e : c.getAsJsonObject().getAsJsonArray("apps")) {
                        if (Store.s(e.getAsJsonObject(), "appCode").equals(Store.s(biz, "appCode"))) {
                            return encode(Req.env("1000", "success", e.getAsJsonObject().deepCopy()));
                        }
                    }
                }
                return encode(Req.env("1006", "应用不存在", null));
            }
            case "upload": {
                JsonArray a = new JsonArray();
                for (Req.Part part : r.files) {
                    if ("upload-filenames".equals(part.name)) {
                        Store.FileEntry f = st.putFile(part.filename, "application/octet-stream", part.bytes);
                        JsonObject o = new JsonObject();
                        o.addProperty("attachId", f.id);
                        o.addProperty("fileName", part.filename);
                        o.addProperty("fileSize", part.bytes.length);
                        a.add(o);
                    }
                }
                return encode(a.size() == 0 ? Req.env("1001", "没有上传文件", null) : Req.env("1000", "上传成功", a));
            }
            case "fileUpload": {
                // the file upload of XmasFileUploadPlugin, answered as configured (xmas-encryptdata false: plain)
                for (Req.Part part : r.files) {
                    if ("upload-filenames".equals(part.name)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("code", "1000");
                        o.addProperty("fileid", st.putFile(part.filename, "application/octet-stream", part.bytes).id);
                        return o;
                    }
                }
                return Req.env("1001", "没有上传文件", null);
            }
            case "download": {
                String url = Store.s(biz, "attUrl");
                return st.files.get(url.substring(url.lastIndexOf('/') + 1));
            }
            default:
                return null;
        }
    }

    private static JsonObject biz(Req r) throws Exception {
        String json = r.p("xmas-json");
        if (json == null || json.isEmpty()) {
            return new JsonObject();
        }
        if (!json.startsWith("{")) {
            json = URLDecoder.decode(json, "UTF-8");
        }
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        return o.has("biz") && o.get("biz").isJsonObject() ? o.getAsJsonObject("biz") : new JsonObject();
    }

    /** The gateway's reply encoding: gzip, base64, swap each byte pair, then swap the characters of a fixed mask. */
    static String encode(JsonObject reply) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(reply.toString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] b = Base64.getEncoder().encode(bos.toByteArray());
        for (int i = 0; i + 1 < b.length; i += 2) {
            byte t = b[i + 1];
            b[i + 1] = b[i];
            b[i] = t;
        }
        byte[] mask = {65, 77, 87, 99, 51, 110, 68, 53, 103, 83};
        for (int i = 0; i < b.length; i++) {
            for (int k = 0; k < mask.length; k++) {
                if (b[i] == mask[k]) {
                    b[i] = mask[mask.length - k - 1];
                    break;
                }
            }
        }
        return new String(b, StandardCharsets.US_ASCII);
    }
}
