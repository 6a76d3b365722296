/*
 * Glide bitmap transformation that rounds only the top corners by a fixed radius, handing the
 * drawing to TransformationUtils.topRoundedCorners. Equality, the hash code and the disk cache key
 * are all derived from the class ID plus the radius. As a result, Glide treats two instances with
 * the same radius as the same transformation when caching.
 */
package com.garbenia.app.utils

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.util.Preconditions
import com.bumptech.glide.util.Util
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * A [com.bumptech.glide.load.Transformation] that rounds only the top corners of an image.
 */
class TopRoundedCorners(private val roundingRadius: Int) : BitmapTransformation() {
    init {
        // A radius of zero or less fails here with IllegalArgumentException.
        Preconditions.checkArgument(roundingRadius > 0, "roundingRadius must be greater than 0.")
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The outWidth and outHeight values are not passed on; only the pool, the source bitmap
        // and the radius are.
        return TransformationUtils.topRoundedCorners(pool, toTransform, roundingRadius)
    }

    override fun equals(other: Any?): Boolean {
        return other is TopRoundedCorners && roundingRadius == other.roundingRadius
    }

    override fun hashCode(): Int {
        return Util.hashCode(
                ID.hashCode(), Util.hashCode(roundingRadius))
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        // The radius is written as 4 big-endian bytes, so 16 becomes 00 00 00 10 and each radius
        // yields a distinct cache key.
        messageDigest.update(
                ByteBuffer.allocate(4).putInt(roundingRadius).array())
    }

    companion object {
        private var ID = "com.bumptech.glide.load.resource.bitmap.TopRoundedCorners"
        /**
         * Encoded once with Glide's key charset, so every digest update feeds the same bytes.
         */
        private val ID_BYTES = ID.toByteArray(Key.CHARSET)
    }
}
