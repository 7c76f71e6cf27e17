// Stands in for pl.droidsonroids.gif (android-gif-drawable)'s GifImageView: an ImageView that
// shows a GIF resource as a GifDrawable (its first frame, see GifDrawable) and any other image
// resource as ImageView does.
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(int resId) {
        if (isGif(getResources(), resId)) {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } else {
            super.setImageResource(resId);
        }
    }

    /** Whether the resource's file starts with the GIF signature "GIF8". */
    private static boolean isGif(Resources res, int resId) {
        byte[] head = new byte[4];
        try (InputStream in = res.openRawResource(resId)) {
            int read = 0;
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
        } catch (IOException | Resources.NotFoundException e) {
            return false;
        }
        return head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
    }
}
