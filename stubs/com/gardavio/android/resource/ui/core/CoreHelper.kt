// Stand-in for the maker's resource library (com.gardavio.android.resource): CoreHelper encodes
// and decodes the payloads the servers send encoded. This one uses gzip and Base64: set() encodes
// text, get() decodes what set() made and gives null for anything else.
package com.gardavio.android.resource.ui.core

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object CoreHelper {

    @JvmStatic
    fun set(plain: String?): String? {
        if (plain == null) return null
        val bytes = ByteArrayOutputStream()
        GZIPOutputStream(bytes).use { it.write(plain.toByteArray(Charsets.UTF_8)) }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }

    @JvmStatic
    fun get(encoded: String?): String? {
        if (encoded.isNullOrEmpty()) return null
        return try {
            val zipped = Base64.decode(encoded, Base64.DEFAULT)
            GZIPInputStream(ByteArrayInputStream(zipped)).use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: Exception) {
            null
        }
    }
}
