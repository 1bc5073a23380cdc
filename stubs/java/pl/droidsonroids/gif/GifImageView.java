/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable). The served library decodes GIFs in
 * native code, which does not load on the JVM that hosts the app here, so this view hands on to ImageView: an
 * image resource or drawable is shown as it is (a GIF shows its first frame).
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
