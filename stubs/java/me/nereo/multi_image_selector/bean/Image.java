// Stand-in for me.nereo.multi_image_selector.bean.Image (multi-image-selector library, not served by any
// registry). One picture: its file path, name and time.
package me.nereo.multi_image_selector.bean;

import java.io.Serializable;

public class Image implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    public String name;
    public long time;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Image)) {
            return false;
        }
        Image other = (Image) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
