/*
 * Glide listener that resizes an ImageView to fit a loaded still image. When the drawable is
 * ready, it takes the bitmap's pixel size and passes it through a BoxCalculator built from the
 * screen size. It then copies the resulting width and height into the view's layout params and
 * requests a layout. Both callbacks return false, so Glide goes on to set the image on its target,
 * or to handle a failure, as it normally would.
 */
package com.lorvilia.editor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GlideRequestListener implements RequestListener<Drawable> {
    private BoxCalculator boxCalculator;
    private ImageView imageView;
    private int offset;
    private int maxHeight;

    /**
     * Each constructor builds its own BoxCalculator from the given screen size; the view passed in
     * is the one that gets resized.
     */
    public GlideRequestListener(ImageView imageView, int screenWidth, int screenHeight, int offset,int maxHeight) {
        this.boxCalculator = new BoxCalculator(screenWidth, screenHeight);
        this.imageView = imageView;
        this.offset = offset;
        this.maxHeight=maxHeight;
    }

    public GlideRequestListener(ImageView imageView, int screenWidth, int screenHeight, int offset) {
        this.boxCalculator = new BoxCalculator(screenWidth, screenHeight);
        this.imageView = imageView;
        this.offset = offset;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Precondition: the drawable must be a BitmapDrawable. This cast runs before the try, so
        // other drawable types throw a ClassCastException out of this callback. GifDrawable is
        // handled by GlideGifRequestListener.
        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
        try {
            // Sizes by the bitmap's pixel dimensions; errors from here on are only printed.
            BoxCalculator.Box to = boxCalculator.where(bitmap.getWidth(), bitmap.getHeight());
            Log.d("VideoPlayerViewV2", String.format("x %d y %d w %d h %d", to.x, to.y, to.width, to.height));
            Log.d("VideoPlayerViewV2", String.format("offset %d", offset));
            imageView.getLayoutParams().width = to.width;
            imageView.getLayoutParams().height = to.height;
            imageView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
