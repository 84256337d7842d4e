/*
 * Stand-in for android-gif-drawable's GifImageView (see GifDrawable): an ImageView that holds every
 * image it is given, from android:src, setImageResource or setImageDrawable, as a GifDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        setImageDrawable(getContext().getDrawable(resId));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Wraps non-GIF images too, unlike the library's view.
        super.setImageDrawable(drawable == null || drawable instanceof GifDrawable ? drawable : new GifDrawable(drawable));
    }
}
