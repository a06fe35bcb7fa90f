/*
 * Decodes a local image file at a reduced size. A bounds-only pass reads the file's dimensions,
 * and calculateSampleScale picks a scale of at most 1. The inverse of that scale, rounded up,
 * becomes inSampleSize for the real decode in RGB_565.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File

import kotlin.math.ceil

class BitmapFileCache(context : Context) : AbstractImageCache(context){
    override fun decodeBitmap(key: String, maxWidth: Int, maxHeight: Int): Bitmap? {
        //先计算缩放比例
        val mediaFile = File(key)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(mediaFile.absolutePath, options)

        // For example, a 2000x1000 file with limits of 500x400 gives scales of 0.25 and 0.4; 0.4
        // is kept, and 1/0.4 = 2.5 rounds up to 3.
        options.inSampleSize =
            ceil((1f / calculateSampleScale(maxWidth, maxHeight, options.outWidth, options.outHeight)).toDouble())
                .toInt()
        options.inJustDecodeBounds = false
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeFile(mediaFile.absolutePath, options)
    }

    private fun calculateSampleScale(maxWidth: Int, maxHeight: Int, bitmapWidth: Int, bitmapHeight: Int): Float {
        var result = 1.0f
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return result
        }
        if (maxWidth > 0 && maxHeight > 0) {
            val scaleW = maxWidth.toFloat() / bitmapWidth
            val scaleH = maxHeight.toFloat() / bitmapHeight
            // The image shrinks only when both sides exceed their limits, and the larger scale
            // keeps it at least as big as one limit; if only one side exceeds its limit, the scale
            // stays 1.
            result = if (scaleW < 1 && scaleH < 1) {
                if (scaleW > scaleH) scaleW else scaleH
            } else {
                1f
            }
        } else if (maxWidth > 0) {
            result = maxWidth / bitmapWidth.toFloat()
        } else if (maxHeight > 0) {
            result = maxHeight / bitmapHeight.toFloat()
        }
        if (result > 1.0f) {
            result = 1.0f
        }
        return result
    }

}
