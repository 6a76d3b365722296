package com.garbenia.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Bitmap transformations of the app's own transforms: Glide's centre crop, and the top rounded corners that Glide lacks.
 */
public class TransformationUtils {

    public static Bitmap centerCrop(BitmapPool pool, Bitmap inBitmap, int width, int height) {
        return com.bumptech.glide.load.resource.bitmap.TransformationUtils.centerCrop(pool, inBitmap, width, height);
    }

    /**
     * Copies the bitmap with its two top corners rounded to the radius in pixels; the bottom
     * corners stay square.
     */
    public static Bitmap topRoundedCorners(BitmapPool pool, Bitmap inBitmap, int roundingRadius) {
        int width = inBitmap.getWidth();
        int height = inBitmap.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(inBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, width, height), roundingRadius, roundingRadius, paint);
        // Covers the rounded bottom corners with square ones.
        canvas.drawRect(new RectF(0, Math.min(roundingRadius, height), width, height), paint);
        canvas.setBitmap(null);
        return result;
    }
}
