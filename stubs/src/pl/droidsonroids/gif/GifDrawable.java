// Stand-in for android-gif-drawable's GifDrawable: the served AAR needs a native library built
// only for devices, so this shows the GIF's first frame.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Not Animatable, unlike the library's GifDrawable.
 */
public class GifDrawable extends BitmapDrawable {

    private boolean recycled;

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
        if (getBitmap() == null) {
            throw new IOException("not an image: " + id);
        }
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
        getBitmap().recycle();
    }
}
