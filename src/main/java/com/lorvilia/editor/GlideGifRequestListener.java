/*
 * Glide listener that resizes an ImageView to fit a loaded GIF. When the resource is ready, it
 * passes the GIF's intrinsic size through a BoxCalculator built from the screen size. It then
 * writes the resulting width and height into the view's existing layout params and requests a
 * layout. Both callbacks return false, so Glide still delivers the resource to its target, or
 * handles a failure itself, as it normally would.
 */
package com.lorvilia.editor;

import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GlideGifRequestListener implements RequestListener<GifDrawable> {
    private BoxCalculator boxCalculator;
    private ImageView imageView;
    private int offset;
    private int maxHeight;


    /**
     * Each constructor builds its own BoxCalculator from the given screen size; the view passed in
     * is the one resized on success.
     */
    public GlideGifRequestListener(ImageView imageView, int screenWidth, int screenHeight, int offset) {
        this.boxCalculator = new BoxCalculator(screenWidth, screenHeight);
        this.imageView = imageView;
        this.offset = offset;
    }

    public GlideGifRequestListener(ImageView imageView, int screenWidth, int screenHeight, int offset,int maxHeight) {
        this.boxCalculator = new BoxCalculator(screenWidth, screenHeight);
        this.imageView = imageView;
        this.offset =offset;
        this.maxHeight=maxHeight;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
        // Any exception is only printed and false is still returned, so a sizing error does not
        // stop Glide from completing the load.
        try {
            BoxCalculator.Box to = boxCalculator.where(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
            Log.d("VideoPlayerViewV2", String.format("x %d y %d w %d h %d", to.x, to.y, to.width, to.height));
            // Edits the current layout params in place; if the view has none yet, the resulting
            // exception is caught above. requestLayout makes the new size take effect.
            imageView.getLayoutParams().width = to.width;
            imageView.getLayoutParams().height = to.height;
            imageView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
