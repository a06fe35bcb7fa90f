/*
 * Turns a url into a local file path. Urls starting with a fixed prefix are treated as local: the
 * prefix is stripped and the path is returned only if that file exists. Any other url is fetched
 * over HttpURLConnection and streamed into a new file in a cache subdirectory, and the absolute
 * path is returned on success. Every failure returns null. The store and image cache are only
 * passed up to AbstractFileCache.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.TextUtils

import com.gardavio.android.armada.utility.Clock
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gold.miner.mania.StringFog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * download remote file to local cache store
 */
class FileDownloader internal constructor(private val context: Context, store: CacheStore, imageCache: AbstractImageCache) : AbstractFileCache(store, imageCache) {

    /**
     * Recomputed on each access. It uses the external cache directory when the external storage
     * state matches a fixed value and the SDK is 19 or higher, and falls back to the internal
     * cache directory otherwise. A plain file standing where the subdirectory should be is deleted
     * before mkdir.
     */
    private val diskCacheDirectory: File
        get() {
            var file: File? = null
            if (StringFog.decrypt("") == Environment.getExternalStorageState() && Build.VERSION.SDK_INT >= 19) {
                file = context.getExternalCacheDir()
            }
            if (file == null) {
                file = context.getCacheDir()
            }

            val dir = File(file, StringFog.decrypt(""))
            if (dir.exists()) {
                if (dir.isFile) {
                    dir.delete()
                }
                dir.mkdir()
            } else {
                dir.mkdir()
            }

            return dir
        }

    override fun download(url: String): String? {
        if (url.startsWith(StringFog.decrypt(""))) {
            // Only strips the prefix; nothing is copied, so the returned path points at the
            // existing file.
            val path = url.substring(StringFog.decrypt("").length, url.length)
            val file = File(path)

            return if (!file.exists()) null else path

        } else {

            var connection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            var file: File? = null
            var success = false

            try {
                val url = URL(url)

                connection = url.openConnection() as HttpURLConnection
                // A connect timeout of 30000 ms; no read timeout is set on the connection.
                connection.connectTimeout = 30000
                connection.requestMethod = StringFog.decrypt("")

                val path = url.getPath()
                var filename: String
                var digestHex = ""
                if (!TextUtils.isEmpty(path)) {
                    digestHex = DeviceInfoUtils.digestToHex(path.toByteArray())
                }
                if (!TextUtils.isEmpty(digestHex)) {
                    // The name combines the current time with a hex digest of the url path, so
                    // repeated downloads of the same path get different names. A url with an empty
                    // path is named by the time alone.
                    filename = Clock.now().toString() + StringFog.decrypt("") + digestHex
                } else {
                    filename = Clock.now().toString()
                }
                file = File(diskCacheDirectory, filename)
                if (file.exists()) {
                    file.delete()
                }

                val IO_BUFFER_SIZE = 1024
                // Only a 200 response writes a file; any other code leaves success false and the
                // method returns null.
                if (connection.responseCode == 200) {
                    inputStream = connection.inputStream
                    val buf = ByteArray(IO_BUFFER_SIZE)
                    outputStream = FileOutputStream(file)
                    var bytesRead = inputStream.read(buf, 0, IO_BUFFER_SIZE)
                    // read returns -1 at end of stream, which ends the copy loop.
                    while (bytesRead > 0) {
                        outputStream.write(buf, 0, bytesRead)
                        bytesRead = inputStream.read(buf, 0, IO_BUFFER_SIZE)
                    }
                    connection.disconnect()
                    inputStream.close()
                    outputStream.close()
                    success = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // These closes cover the exception path; on success the streams were already
                // closed above.
                if (inputStream != null) {
                    try {
                        inputStream.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                connection?.disconnect()
            }

            // The absolute path is returned only when the copy loop completed.
            return if (success && file != null) file.absolutePath else null
        }
    }
}
