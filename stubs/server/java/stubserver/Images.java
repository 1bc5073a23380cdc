// Stand-in for the real backend's image service (not available): a head picture, QR code or banner
// that nobody uploaded is a small PNG whose colour is derived from its id.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Images {

    private static final Map<String, Store.FileEntry> CACHE = new ConcurrentHashMap<>();

    private Images() {
    }

    public static Store.FileEntry avatar(String id) {
        int q = id.indexOf('?');
        final String key = q >= 0 ? id.substring(0, q) : id;
        return CACHE.computeIfAbsent(key, k -> {
            int rgb = 0xFF000000 | (k.hashCode() & 0x7F7F7F) | 0x303030;
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Store.FileEntry f = new Store.FileEntry();
            f.id = k;
            f.name = k + ".png";
            f.contentType = "image/png";
            f.bytes = out.toByteArray();
            return f;
        });
    }
}
