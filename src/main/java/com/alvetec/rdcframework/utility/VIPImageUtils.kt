/*
 * Bitmap and digest helpers: rendering a drawable into a bitmap of a given size, decoding a
 * downsampled thumbnail from encoded image bytes, and producing a Base64 digest string of a byte
 * array.
 */
package com.alvetec.rdcframework.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.Base64
import androidx.core.content.ContextCompat
import app.strings.StringDecoder
import java.security.MessageDigest

object VIPImageUtils {
    /**
     * Doubles the power-of-two factor based on width alone; for example, width 4000 and reqSize
     * 500 step 2000, 1000 and 500 to give 8, so the decoded width is 500. A width at or below
     * reqSize gives 1.
     */
    private fun calculateSampleSize(options: BitmapFactory.Options, reqSize: Int): Int {
        var inSampleSize = 1
        val width = options.outWidth

        if (width > reqSize) {
            val halfWidth = width / 2

            while (halfWidth / inSampleSize >= reqSize) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Get bitmap from vector drawable
     */
    fun getBitmapFromVectorDrawable(context: Context, drawableId: Int, width: Int, height: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, drawableId) ?: return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The drawable is stretched to fill the requested size, whatever its own aspect ratio.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight())
        drawable.draw(canvas)

        return bitmap
    }

    fun getBitmapThumbFromBytes(image: ByteArray, reqSize: Int): Bitmap {
        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        // This bounds-only pass allocates no pixels and only fills in outWidth and outHeight.
        BitmapFactory.decodeByteArray(image, 0, image.size, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqSize)

        options.inJustDecodeBounds = false

        return BitmapFactory.decodeByteArray(image, 0, image.size, options)
    }

    fun getHashMD5(inputBytes: ByteArray): String {
        try {
            val digest = StringDecoder.decodeStringSecure("17746")
            // The algorithm name is decoded at run time; an unknown name throws and falls through
            // to the fallback below.
            val md: MessageDigest = MessageDigest.getInstance(digest)
            val bytes: ByteArray = md.digest(inputBytes)

            // Base64.DEFAULT wraps long output and ends with a newline, so callers comparing
            // strings get that trailing character.
            return Base64.encodeToString(bytes, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // On any failure a decoded fallback string is returned instead of an exception.
        return StringDecoder.decodeStringSecure("17747")
    }
}
