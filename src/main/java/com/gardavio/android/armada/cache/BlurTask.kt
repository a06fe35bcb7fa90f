/*
 * Blurs an image off the main thread and hands the result to its ImageRequest: doInBackground runs
 * stackBlur on the first bitmap passed to execute, and onPostExecute, on the main thread, passes
 * the result to request.display. A recycled input or a failed blur yields null. stackBlur shrinks
 * the image by an integer factor and scales the radius down by the same factor. It then runs a
 * horizontal and a vertical sliding-window pass with triangular weights over the shrunken copy,
 * and returns that copy.
 */
package com.gardavio.android.armada.cache

import android.graphics.Bitmap
import android.os.AsyncTask
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

internal class BlurTask(private val request: ImageRequest) : AsyncTask<Bitmap, Any, Bitmap>() {

    override fun doInBackground(vararg params: Bitmap): Bitmap? {
        return blur(*params)
    }

    override fun onPostExecute(result: Bitmap?) {
        deliver(result)
    }

    protected fun blur(vararg params: Bitmap): Bitmap? {
        val bitmap = params[0]
        if (bitmap.isRecycled)
            return null
        // The radius of 25 is in original-image pixels; stackBlur divides it by the same factor it
        // shrinks the image by.
        return stackBlur(bitmap, 25)
    }

    protected fun deliver(bitmap: Bitmap?) {
        request.display(bitmap)
    }

    companion object {
        /**
         * Target length for the longer side: the shrink factor is each side divided by this with
         * integer division, taking the larger result.
         */
        private var sampleSize = 100

        // Downscales the bitmap and applies a stack blur to the scaled copy.
        fun stackBlur(original: Bitmap, radius: Int): Bitmap? {

            if (radius < 1) {
                return null
            }

            if (original.height <= 0 || original.width <= 0) {
                return null
            }

            var scaledBitmap: Bitmap? = null
            // For 1000x800 the factor is max(8, 10) = 10, giving a 100x80 copy; when both sides
            // are under 100 it is 0 and is raised to 1 below, so small images keep their size.
            var sampleSize = max(original.height / BlurTask.sampleSize, original.width / BlurTask.sampleSize)

            if (sampleSize <= 0) {
                sampleSize = 1
            }
            try {
                // A filter of false selects nearest-neighbour scaling; an exception is only
                // printed and leaves scaledBitmap null, which makes the method return null.
                scaledBitmap = Bitmap.createScaledBitmap(original, original.width / sampleSize, original.height / sampleSize, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (scaledBitmap == null) {
                return null
            }

            //Create a mutable Bitmap in case the original is immutable.
            if (!scaledBitmap.isMutable) {
                try {
                    // RGB_565 has no alpha channel, so the pixels read from this copy come back
                    // fully opaque.
                    scaledBitmap = scaledBitmap!!.copy(Bitmap.Config.RGB_565, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }

                if (scaledBitmap == null) {
                    return null
                }
            }

            var x: Int
            var y: Int
            var i: Int
            var p: Int
            var yp: Int
            var yi: Int
            var yw: Int
            // The radius shrinks with the image, for example 25 / 10 = 2 in the 1000x800 case, and
            // is never below 1.
            var radius = radius / sampleSize

            if (radius < 1) {
                radius = 1
            }

            val w = scaledBitmap!!.width
            val h = scaledBitmap.height
            val wm = w - 1
            val hm = h - 1
            val wh = w * h
            val pixels = IntArray(wh)
            scaledBitmap.getPixels(pixels, 0, w, 0, 0, w, h)
            // Window width of 2 * radius + 1 pixels, which is also the number of slots in the ring
            // buffer stack.
            val div = radius + radius + 1
            val r = IntArray(wh)
            val g = IntArray(wh)
            val b = IntArray(wh)
            var rsum1: Int
            var gsum1: Int
            var bsum1: Int
            var routsum: Int
            var goutsum: Int
            var boutsum: Int
            var rinsum: Int
            var ginsum: Int
            var binsum: Int
            // Holds where each step's entering pixel comes from: a column index in the horizontal
            // pass and a row start offset in the vertical pass; each pass fills it on its first
            // line and reuses it for the rest.
            val vmin = IntArray(max(w, h))
            // divsum becomes (radius + 1)^2, the total of the weights radius+1-|i| over the window
            // (1+2+3+2+1 = 9 for radius 2). dv then maps any weighted sum of 8-bit values, at most
            // 255 * divsum, straight to its weighted average without a division per pixel.
            var divsum = div + 1 shr 1
            divsum *= divsum
            val dv = IntArray(256 * divsum)
            var dvc_i = 0
            while (dvc_i < 256 * divsum) {
                dv[dvc_i] = dvc_i / divsum
                dvc_i++
            }

            yw = 0
            yi = 0
            // Ring buffer holding the RGB triple of every pixel under the window; stackpointer
            // marks the slot of the centre pixel.
            val stack = Array(div) { IntArray(3) }
            var stackpointer: Int
            var stackstart: Int
            var sir: IntArray
            var rbs: Int
            val r1 = radius + 1
            y = 0
            while (y < h) {
                rinsum = 0
                ginsum = 0
                binsum = 0

                routsum = 0
                goutsum = 0
                boutsum = 0
                rsum1 = 0
                gsum1 = 0
                bsum1 = 0
                // Primes the window for the row's first pixel: positions left of the edge repeat
                // column 0, and positions past the right edge repeat the last column. Each entry
                // is added with weight radius+1-|i|. Entries right of the centre go into the
                // in-sums, while the centre and the entries to its left go into the out-sums.
                i = -radius
                while (i <= radius) {
                    p = pixels[yi + min(wm, max(i, 0))]
                    sir = stack[i + radius]
                    sir[0] = (p and 0xff0000) shr 16
                    sir[1] = (p and 0x00ff00) shr 8
                    sir[2] = p and 0x0000ff
                    rbs = r1 - abs(i)
                    rsum1 += sir[0] * rbs
                    gsum1 += sir[1] * rbs
                    bsum1 += sir[2] * rbs
                    if (i > 0) {
                        rinsum += sir[0]
                        ginsum += sir[1]
                        binsum += sir[2]
                    } else {
                        routsum += sir[0]
                        goutsum += sir[1]
                        boutsum += sir[2]
                    }
                    ++i
                }
                stackpointer = radius

                x = 0
                while (x < w) {
                    // Steps whose sums fall outside the lookup table are skipped.
                    if (rsum1 < dv.size && gsum1 < dv.size && bsum1 < dv.size) {

                        r[yi] = dv[rsum1]
                        g[yi] = dv[gsum1]
                        b[yi] = dv[bsum1]

                        // Moving the window one step right lowers the weight of the centre and
                        // every left-side pixel by one, so subtracting the out-sums removes
                        // exactly that layer.
                        rsum1 -= routsum
                        gsum1 -= goutsum
                        bsum1 -= boutsum

                        // Adding div keeps the value non-negative before the modulus; the slot is
                        // the leftmost pixel of the current window, which now leaves the out-sums
                        // and is reused for the entering pixel.
                        stackstart = stackpointer - radius + div
                        sir = stack[stackstart % div]

                        routsum -= sir[0]
                        goutsum -= sir[1]
                        boutsum -= sir[2]

                        if (y == 0) {
                            // The entering pixel is radius+1 columns to the right of x, clamped to
                            // the last column.
                            vmin[x] = min(x + radius + 1, wm)
                        }
                        p = pixels[yw + vmin[x]]

                        sir[0] = (p and 0xff0000) shr 16
                        sir[1] = (p and 0x00ff00) shr 8
                        sir[2] = p and 0x0000ff

                        rinsum += sir[0]
                        ginsum += sir[1]
                        binsum += sir[2]

                        // Adding the in-sums raises by one the weight of every pixel right of the
                        // new centre, including the entering pixel at weight 1.
                        rsum1 += rinsum
                        gsum1 += ginsum
                        bsum1 += binsum

                        // The next pixel becomes the centre, so its values move from the in-sums
                        // to the out-sums.
                        stackpointer = (stackpointer + 1) % div
                        sir = stack[stackpointer % div]

                        routsum += sir[0]
                        goutsum += sir[1]
                        boutsum += sir[2]

                        rinsum -= sir[0]
                        ginsum -= sir[1]
                        binsum -= sir[2]

                        ++yi
                    }
                    ++x
                }
                yw += w
                ++y
            }
            // The vertical pass reads the horizontally blurred r, g and b arrays and writes into
            // pixels, using the same sliding scheme with rows in place of columns.
            x = 0
            while (x < w) {
                rinsum = 0
                ginsum = 0
                binsum = 0
                routsum = 0
                goutsum = 0
                boutsum = 0
                rsum1 = 0
                gsum1 = 0
                bsum1 = 0
                // yp starts radius rows above the first row, and max(0, yp) makes those positions
                // repeat row 0.
                yp = -radius * w
                i = -radius
                while (i <= radius) {
                    yi = max(0, yp) + x

                    sir = stack[i + radius]

                    sir[0] = r[yi]
                    sir[1] = g[yi]
                    sir[2] = b[yi]

                    rbs = r1 - abs(i)
                    rsum1 += r[yi] * rbs
                    gsum1 += g[yi] * rbs
                    bsum1 += b[yi] * rbs

                    if (i > 0) {
                        rinsum += sir[0]
                        ginsum += sir[1]
                        binsum += sir[2]
                    } else {
                        routsum += sir[0]
                        goutsum += sir[1]
                        boutsum += sir[2]
                    }

                    // Once i reaches hm, yp stops advancing, so window positions below the last
                    // row repeat the last row.
                    if (i < hm) {
                        yp += w
                    }
                    ++i
                }
                yi = x
                stackpointer = radius

                y = 0
                while (y < h) {

                    // Keeps the alpha byte already in pixels[yi] and replaces the RGB bytes with
                    // the weighted averages looked up in dv.
                    pixels[yi] = -0x1000000 and pixels[yi] or (dv[rsum1] shl 16) or (dv[gsum1] shl 8) or dv[bsum1]

                    rsum1 -= routsum
                    gsum1 -= goutsum
                    bsum1 -= boutsum

                    stackstart = stackpointer - radius + div
                    sir = stack[stackstart % div]

                    routsum -= sir[0]
                    goutsum -= sir[1]
                    boutsum -= sir[2]

                    if (x == 0) {
                        // Row start offset of the entering pixel, radius+1 rows below y, clamped
                        // to the last row.
                        vmin[y] = min(y + r1, hm) * w
                    }
                    p = x + vmin[y]

                    sir[0] = r[p]
                    sir[1] = g[p]
                    sir[2] = b[p]

                    rinsum += sir[0]
                    ginsum += sir[1]
                    binsum += sir[2]

                    rsum1 += rinsum
                    gsum1 += ginsum
                    bsum1 += binsum

                    stackpointer = (stackpointer + 1) % div
                    sir = stack[stackpointer]

                    routsum += sir[0]
                    goutsum += sir[1]
                    boutsum += sir[2]

                    rinsum -= sir[0]
                    ginsum -= sir[1]
                    binsum -= sir[2]

                    yi += w
                    ++y
                }

                ++x
            }
            scaledBitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            return scaledBitmap
        }
    }

}
