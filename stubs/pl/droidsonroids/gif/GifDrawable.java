/*
 * Stand-in for android-gif-drawable's GifDrawable: the real one decodes GIF frames with a native
 * library that can't load under Robolectric. This one wraps a single still image as the first and
 * only frame and keeps the animation state that the app starts, stops and rewinds.
 */
package pl.droidsonroids.gif;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class GifDrawable extends DrawableWrapper implements Animatable {
    private boolean running;

    public GifDrawable(Drawable firstFrame) {
        super(firstFrame);
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Rewinds to the first frame, which a still image always shows.
     */
    public void reset() {
        invalidateSelf();
    }
}
