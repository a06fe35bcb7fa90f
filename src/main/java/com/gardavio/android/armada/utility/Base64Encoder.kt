/*
 * Converts a string's UTF-8 bytes into standard Base64 text, using a table built at each call with
 * '+', '/' and '=' padding.
 */
package com.gardavio.android.armada.utility

import java.io.ByteArrayOutputStream

object Base64Encoder {
    /**
     * 编码
     */
    fun encode(data: String): String {
        val dataByteArray = data.toByteArray(Charsets.UTF_8)
        val encodeByteArray = toBase64(dataByteArray)
        return String(encodeByteArray)
    }

    /**
     * 转化为base64编码
     */
    private fun toBase64(data: ByteArray): ByteArray {
        // Each table index is a 6-bit value: 0–25 are upper-case letters, 26–51 lower-case
        // letters, 52–61 digits, then '+' and '/'.
        val base64Table = CharArray(64)
        var index = 0
        for (c in 'A'..'Z') {
            base64Table[index++] = c
        }
        for (c in 'a'..'z') {
            base64Table[index++] = c
        }
        for (c in '0'..'9') {
            base64Table[index++] = c
        }
        base64Table[index++] = '+'
        base64Table[index] = '/'
        val base64 = ByteArrayOutputStream()
        // 缺失的字节数，决定末尾补 '=' 的个数
        var end = 0
        index = 0
        while (index < data.size) {
            var n = 0
            // Packs up to three bytes into the low 24 bits of n. A missing byte still shifts in
            // zeros and increments end.
            for (i in 0..2) {
                n = n shl 8
                if (index + i < data.size) {
                    n = n or (data[i + index].toInt() and 0xFF)
                } else {
                    ++end
                }
            }
            // Writes 4 - end characters, taking the top six bits each time. Example: a last block
            // holding only 0x4D gives end 2, so it writes 'T' and 'Q' and then two '='.
            for (i in 3 downTo end) {
                val sixbit = (n and 0xFC0000) shr 18
                base64.write(base64Table[sixbit].code)
                n = n shl 6
            }
            index += 3
        }
        var i = 0
        while (i < end) {
            base64.write('='.code)
            i++
        }
        return base64.toByteArray()
    }
}
