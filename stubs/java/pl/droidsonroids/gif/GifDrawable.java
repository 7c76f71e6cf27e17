// Stands in for pl.droidsonroids.gif (android-gif-drawable)'s GifDrawable. The library's decoder is
// native code, which cannot load here: this drawable shows the GIF's first frame, as BitmapFactory
// decodes it (or nothing when it cannot), and does not animate.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {

    GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    /** Would start the animation; the first frame is all there is to show. */
    public void start() {
    }

    /** Would stop the animation; the first frame stays. */
    public void stop() {
    }
}
